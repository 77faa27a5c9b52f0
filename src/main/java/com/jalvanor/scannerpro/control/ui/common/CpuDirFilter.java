package com.jalvanor.scannerpro.control.ui.common;

import java.io.File;
import java.io.FileFilter;
import java.util.regex.Pattern;

/**
 * Accepts the per-core sysfs entries "cpu0", "cpu1", ... and nothing else.
 */
class CpuDirFilter implements FileFilter {
  @Override
  public boolean accept(File file) {
    // Pattern.matches tests the whole name, so "cpufreq" or "cpu0x" are rejected.
    return Pattern.matches("cpu[0-9]+", file.getName());
  }
}

/*
 * Reports the core count rounded to 2, 4 or 8, taken from the runtime on API 17 and above and
 * otherwise from counting CPU entries under sysfs.
 */
package com.jalvanor.scannerpro.control.ui.common;

import android.os.Build;

import java.io.File;

import app.scanner.util.DebugLog;

public class CpuUtils {

  public static int getCoreCount(){
    int mCoreCount = Build.VERSION.SDK_INT >= 17 ? Runtime.getRuntime().availableProcessors() : countCpuDirs();
    // Round the core count up to 2, 4 or 8
    if (mCoreCount > 2 && mCoreCount <= 4){
      mCoreCount = 4;
    }
    else if(mCoreCount > 4){
      mCoreCount = 8;
    }
    else{
      // Counts of 0, 1 and 2 all become 2.
      mCoreCount = 2;
    }
    DebugLog.log("Number of core = " + mCoreCount);
    return mCoreCount;
  }

  private static int countCpuDirs() {
    // Starts at 1 so a failed listing, where listFiles returns null and reading length throws,
    // still yields a count.
    int coreCount = 1;
    try {
      File cpuInfoDir = new File("/sys/devices/system/cpu/");
      File[] files = cpuInfoDir.listFiles(new CpuDirFilter());
      coreCount = files.length;
    } catch (Exception e) {}
    return coreCount;
  }
}

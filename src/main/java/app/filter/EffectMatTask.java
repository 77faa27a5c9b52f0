/*
 * Processes one horizontal band of the owner's source matrix and stores the result in this task's
 * slot of a shared results array. For COLOR2, when the owner has a black-and-white result, the
 * matching band of it is passed as a mask.
 */
package app.filter;

import android.os.Bundle;

import app.scanner.util.DebugLog;

import org.opencv.core.Mat;

class EffectMatTask implements Runnable {

  final EffectProcessor.FilterType type;
  /**
   * Shared across tasks. Each task writes only index threadIndex, so the array needs one slot per
   * thread.
   */
  final Mat[] results;
  final Bundle bundle;
  final int threadIndex;
  final int rowsPerThread;
  final ScanFilter owner;

  EffectMatTask(ScanFilter owner, int threadIndex, int rowsPerThread, EffectProcessor.FilterType type, Mat[] results, Bundle bundle) {
    this.owner = owner;
    this.threadIndex = threadIndex;
    this.rowsPerThread = rowsPerThread;
    this.type = type;
    this.results = results;
    this.bundle = bundle;
  }

  @Override
  public void run() {
      // Example: with rowsPerThread 333 and 3 cores, thread 2 covers rows 666 up to the end, which
      // absorbs the leftover row of 1000.
      int startRow = threadIndex * rowsPerThread;
      // The last slice takes all remaining rows
      int endRow = threadIndex == (owner.cores - 1) ? owner.sourceMat.rows() : startRow + rowsPerThread;
      DebugLog.log("getEffectMat: startRow = " + startRow + ", endRow = " + endRow);
      Mat threadInput;
      if ((type == EffectProcessor.FilterType.COLOR2) && (owner.bwResult != null)) {
        threadInput = owner.sourceMat.submat(startRow, endRow, 0, owner.sourceMat.cols());
        // The mask band uses the same row bounds, so its pixels line up with the input band.
        Mat maskMat = owner.bwResult.submat(startRow, endRow, 0, owner.bwResult.cols());
        results[threadIndex] = owner.applyEffectWithMask(type, threadInput, maskMat, bundle);
        return;
      }

      threadInput = owner.sourceMat.submat(startRow, endRow, 0, owner.sourceMat.cols());
      results[threadIndex] = owner.applyEffect(type, threadInput, bundle);
  }
}

/*
 * Callback for a confirmed prompt; delete confirmations pass targetId, zeros and null.
 */
package com.jalvanor.scannerpro.control.ui.common;

public interface OnConfirmListener {
  void onConfirm(int targetId, int resultCode, int data, String text);
}

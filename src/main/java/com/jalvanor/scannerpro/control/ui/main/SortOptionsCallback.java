/*
 * Declares an empty public interface with no methods.
 */
package com.jalvanor.scannerpro.control.ui.main;

public interface SortOptionsCallback {
}

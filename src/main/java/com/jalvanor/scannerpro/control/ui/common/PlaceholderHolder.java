/*
 * An empty package-private class with no fields or methods.
 */
package com.jalvanor.scannerpro.control.ui.common;

class PlaceholderHolder {
}

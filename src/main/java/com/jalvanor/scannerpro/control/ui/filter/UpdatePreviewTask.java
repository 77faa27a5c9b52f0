/*
 * Saves the current processed preview as the thumbnail of the previously shown page, then makes
 * the page at the given position the new last page.
 */
package com.jalvanor.scannerpro.control.ui.filter;

import android.graphics.Bitmap;

import com.jalvanor.scannerpro.control.ui.camera.image.BitmapSaver;
import com.jalvanor.scannerpro.sdk.filter.BitmapRecycler;
import app.scanner.util.DebugLog;

class UpdatePreviewTask implements Runnable {
	
	final FilterFragment owner;

	final int position;

	UpdatePreviewTask(FilterFragment owner, int position) {
		this.owner = owner;
		this.position = position;
	}

	@Override
	public void run() {
		DebugLog.log("onPageSelected Update preview page: " + owner.lastPage.getContrast());
		Bitmap thumbBitmap = owner.processedBitmap;
		// A mutable copy is saved and then recycled, so owner.processedBitmap itself stays usable.
		thumbBitmap = thumbBitmap.copy(thumbBitmap.getConfig(), true);
		// Store a copy of the current preview as the previous page's thumbnail
		BitmapSaver.saveBitmap(thumbBitmap, owner.lastPage.getThumbUri());
		// The thumbnail went to the old lastPage's URI, so lastPage only advances afterwards.
		owner.lastPage = owner.getPages().get(position);
		BitmapRecycler.recycle(thumbBitmap);
	}
}

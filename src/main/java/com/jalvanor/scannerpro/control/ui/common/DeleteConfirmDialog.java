/*
 * Wraps a ConfirmDialog preset with the delete icon, a delete title and the given message, or a
 * default warning when the message is empty. Confirming, through DeleteConfirmListener or this
 * class's own onClick, calls callback.onConfirm with the stored targetId, which is 0 unless
 * setTargetId ran first, plus zeros and null text.
 */
package com.jalvanor.scannerpro.control.ui.common;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.jalvanor.scannerpro.R;

public class DeleteConfirmDialog implements DialogInterface.OnClickListener	{
	ConfirmDialog dialog;
	public DeleteConfirmDialog(Context context, OnConfirmListener callback,String message){
		this.callback = callback;
		dialog = new ConfirmDialog(context);
		dialog.setIconResId(R.drawable.popup_delete)
						.setTitle(context.getString(R.string.delete))
						.setMessage(TextUtils.isEmpty(message)?context.getString(R.string.selected_docs_cannot_be_recovered_after_deleting):message).setListener(new DeleteConfirmListener(this));
	
	}

	public void onDismiss() {

	}

	OnConfirmListener callback;
	int targetId = 0;

	public void setTargetId(int idTarget) {
		targetId = idTarget;
	}

	public void showDialog(int type) {
		dialog.show();
}


	@Override
	public void onClick(DialogInterface dialogInterface, int i) {
		if (i==DialogInterface.BUTTON_POSITIVE) {
			callback.onConfirm(targetId, 0, 0, null);
		}
		else {
			dialogInterface.cancel();
		}
	}
}

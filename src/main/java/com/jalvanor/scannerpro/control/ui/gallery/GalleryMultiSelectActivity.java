package com.jalvanor.scannerpro.control.ui.gallery;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import java.util.ArrayList;

/**
 * Lets the user pick one or more images through the system picker and returns them to the caller
 * as the Uri list extra "KEY_EXTRA_URIS" (RESULT_OK), or RESULT_CANCELED when none was picked.
 */
public class GalleryMultiSelectActivity extends AppCompatActivity {

    /**
     * Results with any other request code go to super and are otherwise ignored.
     */
    static final int REQUEST_PICK_IMAGES = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a re-creation the picker is already open.
        if (savedInstanceState == null) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
            pick.setType("image/*");
            pick.addCategory(Intent.CATEGORY_OPENABLE);
            // With multiple selection the picker may return items in ClipData, while a single pick
            // may come only through getData().
            pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            startActivityForResult(pick, REQUEST_PICK_IMAGES);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK_IMAGES) {
            return;
        }
        ArrayList<Uri> uris = new ArrayList<>();
        if (resultCode == RESULT_OK && data != null) {
            // When both are set, ClipData takes precedence over getData().
            ClipData clip = data.getClipData();
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount(); i++) {
                    uris.add(clip.getItemAt(i).getUri());
                }
            } else if (data.getData() != null) {
                uris.add(data.getData());
            }
        }
        // A cancelled picker, null data and an empty selection all end as RESULT_CANCELED with no
        // extra.
        if (uris.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            Intent result = new Intent();
            result.putParcelableArrayListExtra("KEY_EXTRA_URIS", uris);
            setResult(RESULT_OK, result);
        }
        // The activity has no UI of its own, so it finishes as soon as a result is set.
        finish();
    }
}

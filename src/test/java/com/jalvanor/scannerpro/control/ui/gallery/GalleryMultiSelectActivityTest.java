/*
 * Checks the image picker activity: on start it must ask the system with GET_CONTENT for images
 * with multiple selection allowed, and once a result comes back it must finish, passing the picked
 * URIs in KEY_EXTRA_URIS or passing a cancel on. pick builds the activity, checks the outgoing
 * request, delivers the given result and returns the shadow so the result can be read.
 */
package com.jalvanor.scannerpro.control.ui.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class GalleryMultiSelectActivityTest {

    private final Uri first = Uri.parse("content://media/external/images/media/1");
    private final Uri second = Uri.parse("content://media/external/images/media/2");

    /**
     * Each call builds a fresh activity, so one test can pick more than once.
     */
    private ShadowActivity pick(int resultCode, Intent data) {
        GalleryMultiSelectActivity activity = Robolectric.buildActivity(GalleryMultiSelectActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        Intent picker = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertEquals("image/*", picker.getType());
        assertTrue(picker.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        shadow.receiveResult(picker, resultCode, data);
        assertTrue(activity.isFinishing());
        return shadow;
    }

    /** Several picked images come back, in order, as the KEY_EXTRA_URIS list. */
    @Test
    public void returnsPickedImages() {
        Intent data = new Intent();
        // The URIs are returned in ClipData item order: first, then second.
        ClipData clip = ClipData.newRawUri("images", first);
        clip.addItem(new ClipData.Item(second));
        data.setClipData(clip);
        ShadowActivity shadow = pick(Activity.RESULT_OK, data);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        ArrayList<Uri> uris = shadow.getResultIntent().getParcelableArrayListExtra("KEY_EXTRA_URIS");
        assertEquals(Arrays.asList(first, second), uris);
    }

    @Test
    public void singlePickWithoutClipDataAndCancel() {
        // A single pick in the intent's data without ClipData becomes a one-item list; a cancel
        // with null data is passed back as RESULT_CANCELED.
        ShadowActivity shadow = pick(Activity.RESULT_OK, new Intent().setData(first));
        assertEquals(Arrays.asList(first), shadow.getResultIntent().getParcelableArrayListExtra("KEY_EXTRA_URIS"));

        assertEquals(Activity.RESULT_CANCELED, pick(Activity.RESULT_CANCELED, null).getResultCode());
    }
}

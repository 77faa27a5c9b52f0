package com.jalvanor.scannerpro.control.ui.camera;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.jalvanor.scannerpro.R;
import com.jalvanor.scannerpro.control.ui.camera.live.LiveCameraFragment;
import com.jalvanor.scannerpro.model.ScanStorage;

import java.io.File;
import java.util.ArrayList;

import app.scanner.util.DebugLog;

/**
 * The app's own camera screen. It hosts LiveCameraFragment with this intent's extras as its
 * arguments (KEY_ACTION, KEY_ACTION_NEW_FROM, KEY_DOCUMENT_ID), so they reach the page preview, and
 * keeps the pages captured so far. Photos picked in the gallery arrive as EXTRA_PAGE_URI_LIST and
 * go on to the page preview with the same extras.
 */
public class LiveCameraActivity extends AppCompatActivity {
    private final ArrayList<ScanPage> pages = new ArrayList<>();
    private LiveCameraFragment fragment;
    private Uri cameraUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Gallery picks skip the camera: the extras go on unchanged to the page preview and this
        // screen closes.
        if (getIntent().hasExtra("EXTRA_PAGE_URI_LIST")) {
            Intent intent = new Intent(this, PagePreviewActivity.class);
            intent.putExtras(getIntent());
            startActivity(intent);
            finish();
            return;
        }
        // After a recreation the fragment already exists; adding another would stack two on the
        // content view.
        fragment = (LiveCameraFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (fragment == null) {
            fragment = new LiveCameraFragment();
            fragment.setArguments(getIntent().getExtras());
            // commitNow attaches the fragment at once, so the permission request below can go
            // through it.
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        }
        // The fragment handles the answer, under request code 1.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            fragment.requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
        }
    }

    /**
     * The live list, not a copy; callers change this screen's pages directly.
     */
    public ArrayList<ScanPage> getPages() {
        return pages;
    }

    @Override
    public void onBackPressed() {
        // Back is left entirely to the fragment; this method never finishes the activity itself.
        fragment.onBackPressed();
    }

    /**
     * Hands the scan to the phone's camera app: its photo is written to a new file under the data
     * folder, shared through the app's FileProvider, and goes to the page preview.
     */
    public void openNativeCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Checked first, so a phone with no camera app gets a message instead of an exception.
        if (intent.resolveActivity(getPackageManager()) == null) {
            Toast.makeText(this, R.string.no_applications_to_perform_this_action, Toast.LENGTH_SHORT).show();
            return;
        }
        File file = new File(ScanStorage.DATA_DIR + File.separator + System.currentTimeMillis());
        // Other apps are given a content uri from the FileProvider; newer Android refuses to share
        // a file uri with them.
        cameraUri = FileProvider.getUriForFile(this, "com.jalvanor.scannerpro.provider", file);
        DebugLog.log("Camera uri: " + cameraUri);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        // Every app that could take the intent gets read and write access, since any of them may
        // handle it.
        for (ResolveInfo resolveInfo : getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)) {
            grantUriPermission(resolveInfo.activityInfo.packageName, cameraUri,
                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        try {
            startActivityForResult(intent, 992);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.no_applications_to_perform_this_action, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // cameraUri is only set in openNativeCamera and not kept across a process restart; a
        // result arriving then is ignored.
        if (requestCode == 992 && resultCode == RESULT_OK && cameraUri != null) {
            Intent intent = new Intent(this, PagePreviewActivity.class);
            // Carries the action and document extras on, so the preview saves to the same target.
            if (getIntent().getExtras() != null) {
                intent.putExtras(getIntent().getExtras());
            }
            ArrayList<Uri> uris = new ArrayList<>();
            uris.add(cameraUri);
            intent.putParcelableArrayListExtra("EXTRA_PAGE_URI_LIST", uris);
            startActivity(intent);
            finish();
        }
    }
}

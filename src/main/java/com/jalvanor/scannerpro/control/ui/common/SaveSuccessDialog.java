/*
 * Shows the paths of just-saved files and offers to open a single file or share all of them with
 * other apps. show needs at least one path. It sets button visibility and labels from the path
 * count and the first file's extension, then writes the paths into the text view, grouping
 * multiple files under their folder. Each button click dismisses the dialog. Open and share also
 * log an analytics event and build a view or send intent whose content URIs come from
 * FileProvider, with read permission granted.
 */
package com.jalvanor.scannerpro.control.ui.common;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvanor.scannerpro.R;
import com.google.firebase.analytics.FirebaseAnalytics;
import org.apache.commons.io.FilenameUtils;

import java.io.File;
import java.util.ArrayList;

public class SaveSuccessDialog implements DialogInterface.OnClickListener, View.OnClickListener {
    private AlertDialog dialog;
    /**
     * Has id negativeButton in the layout; it opens the file and is shown only for a single saved
     * file.
     */
    private View openButton;
    private TextView shareButton;
    private TextView filePathText;
    private Context context;

    /**
     * Set by show and read by the click handler, so show must run before any button can be
     * pressed.
     */
    private ArrayList<String> filePaths;
    private FirebaseAnalytics analytics;


    public SaveSuccessDialog(Context context) {
        this.context = context;
        View content = LayoutInflater.from(context).inflate(R.layout.dialog_save_success, null, false);
        openButton = content.findViewById(R.id.negativeButton);
        View closeButton = content.findViewById(R.id.positiveButton);
        shareButton = (TextView) content.findViewById(R.id.middleButton);

        openButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        filePathText = (TextView) content.findViewById(R.id.tvFilePath);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(content);
        dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        analytics = FirebaseAnalytics.getInstance(context);
    }


    /**
     * Requires a non-empty list, because the first path is read before any size check.
     */
    public void show(ArrayList<String> filePaths) {
        this.filePaths = filePaths;
        File file = new File(this.filePaths.get(0));
        // The open button needs exactly one path that exists as a regular file; a single directory
        // path, or two files, hides it.
        if (this.filePaths.size() == 1 && file.isFile()) {
            // Only 1 file is saved, allow show it from here
            openButton.setVisibility(View.VISIBLE);
            shareButton.setText(R.string.share);
        } else {
            // Several files saved, or the saved path is not a single file
            openButton.setVisibility(View.GONE);
            // The label's file type follows the first file only, and its count is the number of
            // paths.
            if (FilenameUtils.getExtension(file.getName()).equalsIgnoreCase("pdf")) {
                shareButton.setText(context.getString(R.string.share_files, String.valueOf(this.filePaths.size())));
            } else {
                shareButton.setText(context.getString(R.string.share_images, String.valueOf(this.filePaths.size())));
            }
        }
        // The external storage root in each shown path is replaced by a readable storage label.
        String root = Environment.getExternalStorageDirectory().getPath();
        if (this.filePaths.size() == 1) {
            this.filePathText.setText(this.filePaths.get(0).replaceFirst(root, context.getString(R.string.device_storage)));
        } else {
            StringBuilder sb = new StringBuilder();
            String dir = "";
            // Files are grouped by runs of the same parent folder. For /r/A/1.jpg, /r/A/2.jpg and
            // /r/B/3.jpg the text is a bold A/ header, two indented names, a blank line, a bold B/
            // header and 3.jpg. A folder that appears again after another folder gets a second
            // header.
            for (int i = 0; i < this.filePaths.size(); i++) {
                File f = new File(this.filePaths.get(i));
                if (!f.getParent().equals(dir)) {
                    if (dir.length() > 0) {
                        sb.append("<br>");
                    }
                    dir = f.getParent();
                    sb.append("<b>").append(dir.replaceFirst(root, context.getString(R.string.device_storage)))
                            .append(File.separator).append("</b>").append("<br>");
                }
                sb.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;").append(f.getName());
                if (i < this.filePaths.size() - 1) {
                    sb.append("<br>");
                }
            }
            // The overload with flags exists from Android N; older versions use the one-argument
            // form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                this.filePathText.setText(Html.fromHtml(sb.toString(), Html.FROM_HTML_MODE_LEGACY));
            } else {
                this.filePathText.setText(Html.fromHtml(sb.toString()));
            }
        }
        dialog.show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    @Override
    public void onClick(View v) {
        File file = new File(filePaths.get(0));
        dialog.dismiss();
        switch (v.getId()) {
            case R.id.middleButton:
                Bundle params = new Bundle();
                String item_id = "";
                Intent shareIntent = new Intent();
                // Several paths go as a list of content URIs in one SEND_MULTIPLE intent; one path
                // uses SEND with a single stream.
                if (filePaths.size() > 1) {
                    shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                    ArrayList<Uri> imageUris = new ArrayList<>();
                    for (String saveT : filePaths) {
                        File f = new File(saveT);
                        imageUris.add(FileProvider.getUriForFile(context, "com.jalvanor.scannerpro.provider", f));
                    }
                    shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
                } else {
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_STREAM,
                            FileProvider.getUriForFile(context, "com.jalvanor.scannerpro.provider", file));
                }
                // The MIME type comes from the first file and is applied to the whole share.
                if (FilenameUtils.getExtension(file.getName()).equalsIgnoreCase("pdf")) {
                    shareIntent.setType("application/pdf");
                    item_id = "ITEM_ID_SAVE_SUCCESS_DIALOG_SHARE_PDF";
                } else {
                    shareIntent.setType("image/*");
                    item_id = "ITEM_ID_SAVE_SUCCESS_DIALOG_SHARE_IMAGE";
                }
                params.putString(FirebaseAnalytics.Param.ITEM_ID, item_id);
                params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "CONTENT_TYPE_ACTION");
                analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
                // Grants the receiving app read access to the FileProvider URIs, which it could
                // not open otherwise.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                context.startActivity(Intent.createChooser(shareIntent, context.getResources().getString(R.string.share)));
                break;

            case R.id.negativeButton:
                params = new Bundle();
                item_id = "ITEM_ID_SAVE_SUCCESS_DIALOG_OPEN_FILE";
                params.putString(FirebaseAnalytics.Param.ITEM_ID, item_id);
                params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "CONTENT_TYPE_ACTION");
                analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
                Uri saveFileUri = FileProvider.getUriForFile(context, "com.jalvanor.scannerpro.provider", file);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                if (FilenameUtils.getExtension(file.getName()).equalsIgnoreCase("pdf")) {
                    intent.setDataAndType(saveFileUri, "application/pdf");
                } else {
                    intent.setDataAndType(saveFileUri, "image/*");
                }
                // NO_HISTORY keeps the viewer activity out of the back stack once the user leaves
                // it.
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // When no app on the device handles the type, ActivityNotFoundException is turned
                // into a short toast instead of a crash.
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(context, R.string.no_applications_to_perform_this_action, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
}

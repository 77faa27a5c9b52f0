/*
 * Lists each cloud provider in a row with an icon, a name and a button. The screen either uploads
 * the files passed in the launching intent or, with none, acts as a settings screen for signing in
 * and out. onCreate reads the "key_file_path" extra into filePaths, fileNames and hasFilePaths,
 * which ProviderAdapter, ProviderButtonListener and SignInSuccessTask read later to pick the
 * button's action. Sign-in is completed in onActivityResult for Google Drive and Evernote, and in
 * onResume for Dropbox.
 */
package com.jalvanor.scannerpro.control.ui.upload;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evernote.client.android.EvernoteSession;
import com.jalvanor.scannerpro.R;
import com.jalvanor.scannerpro.control.cloudproviders.CloudProvider;
import com.jalvanor.scannerpro.control.cloudproviders.CloudProviders;
import com.jalvanor.scannerpro.control.cloudproviders.cloudstorage.DropboxProvider;
import com.jalvanor.scannerpro.control.cloudproviders.cloudstorage.EvernoteProvider;
import com.jalvanor.scannerpro.control.cloudproviders.cloudstorage.GoogleDriveProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UploadToCloudActivity extends AppCompatActivity {

    /**
     * Paths from the launching intent, null when the extra is absent. They are handed unchanged to
     * the provider's upload call.
     */
    ArrayList<String> filePaths;
    /**
     * Comma-separated file names. For example, /a/x.pdf and /b/y.jpg give "x.pdf, y.jpg". Used in
     * the toolbar title and in the uploading toast.
     */
    StringBuilder fileNames;
    /**
     * True only when at least one path was passed. It decides whether a signed-in provider's
     * button uploads or signs out.
     */
    boolean hasFilePaths = false;

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are routed by request code to the provider whose sign-in produced them. Each
        // provider is looked up by name and cast to its concrete type.
        if(requestCode == 100) {
            ((GoogleDriveProvider)CloudProviders.getProvider(this.getApplicationContext(), "GOOGLE_DRIVE")).onSignInResult(resultCode);
        } else if(requestCode == EvernoteSession.REQUEST_CODE_LOGIN) {
            ((EvernoteProvider)CloudProviders.getProvider(this.getApplicationContext(), "EVERNOTE")).onLoginResult(resultCode);
        }

    }

    public void onConfigurationChanged(Configuration data) {super.onConfigurationChanged(data); }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_to_cloud);

        Toolbar toolbar = findViewById(R.id.main_toolbar);
        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_48dp);
        }
        TextView toolbarTitle = findViewById(R.id.toolbar_title);

        // construct the view
        ListView lsView = findViewById(R.id.lsView);
        ProviderAdapter adapter =
                new ProviderAdapter(this, R.layout.activity_upload_to_cloud_list_item, CloudProviders.getProviders(getApplicationContext()));
        lsView.setAdapter(adapter);
        Intent intent = getIntent();
        filePaths = intent.getStringArrayListExtra("key_file_path");
        // An empty list is treated like a missing one, so the screen shows the cloud-settings
        // title.
        hasFilePaths = ((filePaths != null) && (filePaths.size() > 0));
        fileNames = new StringBuilder();
        if (hasFilePaths) {
            // The first name goes in without a separator and each later one is prefixed with ", ",
            // so there is no trailing comma.
            File file = new File(filePaths.get(0));
            fileNames.append(file.getName());
            for (int i = 1; i < filePaths.size(); i++) {
                file = new File(filePaths.get(i));
                fileNames.append(", ").append(file.getName());
            }
            // The title is the upload string, a space, then the joined names.
            String title = getString(R.string.upload) + " " + fileNames.toString();
            toolbarTitle.setText(title);
        } else {
            toolbarTitle.setText(getString(R.string.cloud_settings));
        }

    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Dropbox sign-in is completed on every resume rather than in onActivityResult. The cast
        // assumes the provider registered as "DROP_BOX" is a DropboxProvider.
        DropboxProvider dropboxProvider = (DropboxProvider) CloudProviders.getProvider(getApplicationContext(), "DROP_BOX");
        dropboxProvider.completeSignIn();
    }

    /**
     * Binds each CloudProvider to a list row. It keeps its own reference to the list so getView
     * can index it by position.
     */
    class ProviderAdapter extends ArrayAdapter<CloudProvider> {
        private List<CloudProvider> providers;

        ProviderAdapter(Context context, int textViewResourceId,
                        List<CloudProvider> objects) {
            super(context, textViewResourceId, objects);
            this.providers = objects;
        }

        @NonNull
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            View v = convertView;

            // Reuses the recycled row when one is given; otherwise it inflates the row layout
            // without a parent.
            if (v == null) {
                LayoutInflater vi=(LayoutInflater)getContext().getSystemService
                        (Context.LAYOUT_INFLATER_SERVICE);
                v=vi.inflate(R.layout.activity_upload_to_cloud_list_item, null);

            }

            final CloudProvider provider = providers.get(position);

            ImageView img = v.findViewById(R.id.icon);
            img.setImageResource(provider.getIconResId());

            // set the text
            TextView textView = v.findViewById(R.id.list_item);
            textView.setText(provider.getDisplayName());

            // set the button
            final Button button = v.findViewById(R.id.button);
            // Not signed in gives 0 (sign in), signed in with files gives 2 (upload), and signed
            // in without files gives 1 (sign out). These are the modes ProviderButtonListener
            // dispatches on.
            int buttonMode;
            if (!provider.isSignedIn()) {
                button.setText(R.string.sign_in);
                buttonMode = 0;
            } else if(hasFilePaths) {
                button.setText(R.string.upload);
                buttonMode = 2;
            } else {
                button.setText(R.string.sign_out);
                buttonMode = 1;
            }
            button.setTag(R.id.button_type, buttonMode);
            // A fresh listener is attached on every bind, so a recycled row's button acts on the
            // provider at this position, not the one it showed before.
            button.setOnClickListener(new ProviderButtonListener(this, button, provider));

            return v;
        }
    }
}

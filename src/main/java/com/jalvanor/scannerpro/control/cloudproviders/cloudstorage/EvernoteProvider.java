/*
 * Signs in through one EvernoteSession built with the provider and uploads each file as a new
 * note. The file's bytes are read fully into memory and hashed with MD5, then attached as a
 * resource that the note's ENML content points to by that hash. upload goes straight to the upload
 * service when the session is logged in; otherwise it signs in first and lets
 * UploadAfterSignInCallback start the upload. onLoginResult answers the callback stored by the
 * latest signIn, so signIn has to come first.
 */
package com.jalvanor.scannerpro.control.cloudproviders.cloudstorage;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.evernote.client.android.EvernoteSession;
import com.evernote.edam.type.Data;
import com.evernote.edam.type.Note;
import com.evernote.edam.type.Resource;
import com.evernote.edam.type.ResourceAttributes;
import com.jalvanor.scannerpro.R;
import com.jalvanor.scannerpro.control.cloudproviders.CloudProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

/**
 * Evernote's sign-in screen answers the activity with request code
 * EvernoteSession.REQUEST_CODE_LOGIN (14390), which UploadToCloudActivity hands to onLoginResult.
 * Each file is uploaded as a note titled with the file name that holds the file.
 */
public class EvernoteProvider extends CloudProvider {
    private static final String CONSUMER_KEY = "YOUR_EVERNOTE_CONSUMER_KEY";
    private static final String CONSUMER_SECRET = "YOUR_EVERNOTE_CONSUMER_SECRET";
    /**
     * The session holds the login state that upload, signOut and uploadFile all read.
     */
    final EvernoteSession session;
    /**
     * Only the callback of the latest signIn is kept; a second signIn before the result replaces
     * it.
     */
    AuthCallback callback = null;

    public EvernoteProvider(Context c) {
        super(c);
        session = new EvernoteSession.Builder(c).build(CONSUMER_KEY, CONSUMER_SECRET);
    }

    @Override
    public String getId() {
        return "EVERNOTE";
    }

    @Override
    public int getIconResId() {
        return R.drawable.evernote_icon;
    }

    @Override
    public String getDisplayName() {
        return "Evernote";
    }

    @Override
    public void signIn(Activity activity, AuthCallback callback) {
        this.callback = callback;
        session.authenticate(activity);
    }

    public void onLoginResult(int resultCode) {
        // Success needs both RESULT_OK and a logged-in session. If either is missing, the stored
        // flag is cleared and an error is reported.
        if (resultCode == Activity.RESULT_OK && session.isLoggedIn()) {
            setSignedIn(true);
            callback.onSuccess();
        } else {
            Log.d("easy_scanner", "Evernote sign in fail");
            setSignedIn(false);
            callback.onError("Evernote sign in fail");
        }
    }

    @Override
    public void signOut(Activity activity) {
        session.logOut();
        setSignedIn(false);
    }

    @Override
    public void uploadFile(String file) throws IOException {
        File f = new File(file);
        FileInputStream fileInputStream = new FileInputStream(f.getPath());
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int num;
        // The file is read in 1024-byte chunks until read returns -1, so the whole file sits in
        // memory at once.
        while ((num = fileInputStream.read(buffer)) != -1) {
            byteArrayOutputStream.write(buffer, 0, num);
        }
        fileInputStream.close();
        byte[] content = byteArrayOutputStream.toByteArray();
        // The type is guessed from the name's extension, so "scan.jpg" gives image/jpeg. An
        // unknown extension falls back to a generic binary type.
        String mime = URLConnection.guessContentTypeFromName(f.getName());
        if (mime == null)
            mime = "application/octet-stream";
        byte[] hash;
        try {
            // The body hash has to be the MD5 of exactly these bytes, because the note content
            // refers to the resource by it.
            hash = MessageDigest.getInstance("MD5").digest(content);
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
        Data data = new Data();
        data.setBody(content);
        data.setBodyHash(hash);
        ResourceAttributes attributes = new ResourceAttributes();
        attributes.setFileName(f.getName());
        Resource resource = new Resource();
        resource.setData(data);
        resource.setMime(mime);
        resource.setAttributes(attributes);

        Note note = new Note();
        note.setTitle(f.getName());
        note.addToResources(resource);
        // BigInteger(1, hash) reads the digest as a positive number, and %032x pads it with
        // leading zeros to 32 hex digits. A digest whose first byte is 0 therefore still gives the
        // full 32 characters the en-media hash must match.
        note.setContent("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\">"
                + "<en-note><en-media type=\"" + mime + "\" hash=\""
                + String.format("%032x", new BigInteger(1, hash)) + "\"/></en-note>");
        try {
            // Any note-store failure is rethrown as an IOException naming the file, which
            // CloudUploadService counts as a failed file.
            session.getEvernoteClientFactory().getNoteStoreClient().createNote(note);
        } catch (Exception e) {
            throw new IOException("Evernote upload of " + f.getName() + " failed", e);
        }
    }

    @Override
    public void upload(Activity activity, ArrayList<String> uploadFiles) {
        // This checks the session's own state, not the stored isSignedIn flag.
        if (session.isLoggedIn()) {
            startUploadService(activity, uploadFiles);
        } else {
            signIn(activity, new UploadAfterSignInCallback(this, activity, uploadFiles));
        }
    }
}

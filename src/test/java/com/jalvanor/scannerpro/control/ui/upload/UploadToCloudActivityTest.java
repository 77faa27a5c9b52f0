/*
 * Robolectric tests for the cloud settings and upload screen, covering four providers in a fixed
 * order. Each test clears the app-wide provider list by reflection, so CloudProviders builds a
 * fresh list for the new application. Without file paths the screen manages sign-in. With paths
 * passed through start, a button uploads the files through CloudUploadService. hostSignInScreen
 * plays the host's part when a provider opens a sign-in screen for a result, and runUploadService
 * starts the queued service and waits for its toast. Uploaded files are then read back from a
 * "cloud" folder under external storage and compared byte for byte with the local copies.
 */
package com.jalvanor.scannerpro.control.ui.upload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvanor.scannerpro.R;
import com.jalvanor.scannerpro.control.cloudproviders.CloudProvider;
import com.jalvanor.scannerpro.control.cloudproviders.CloudProviders;
import com.jalvanor.scannerpro.control.cloudproviders.CloudUploadService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class UploadToCloudActivityTest {
    /**
     * Index i names row i of the list and provider i in CloudProviders.getProviders, so the three
     * must stay in the same order.
     */
    private static final String[] NAMES = {"Google Drive", "OneDrive", "Dropbox", "Evernote"};
    /**
     * Folder under the cloud directory for each provider, by index. The path is passed through
     * String.format with the file name, so only the Evernote entry changes: for "a.pdf" it gives
     * "Evernote/a.pdf", and the file is expected at cloud/Evernote/a.pdf/a.pdf.
     */
    private static final String[] STORES = {"GoogleDrive/Easy Scanner", "OneDrive", "Dropbox", "Evernote/%s"};

    private Context app;
    private File cloud;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The tests only read this folder; they expect the providers to write uploads under it.
        cloud = new File(Environment.getExternalStorageDirectory(), "cloud");
        // the providers are app-wide; each test has a new application
        Field providers = CloudProviders.class.getDeclaredField("providers");
        providers.setAccessible(true);
        // The field is static, so set takes a null instance; the next getProviders call then
        // builds the list again for this application.
        providers.set(null, null);
    }

    @Test
    public void cloudSettingsSignInAndOut() {
        ActivityController<UploadToCloudActivity> controller = Robolectric.buildActivity(UploadToCloudActivity.class).setup();
        UploadToCloudActivity activity = controller.get();
        assertEquals("Cloud settings", text(activity.findViewById(R.id.toolbar_title)));
        ListView list = activity.findViewById(R.id.lsView);
        // Four rows are expected to be laid out, one per provider.
        assertEquals(4, list.getChildCount());
        for (int i = 0; i < 4; i++) {
            assertEquals(NAMES[i], text(list.getChildAt(i).findViewById(R.id.list_item)));
            assertTrue(((ImageView) list.getChildAt(i).findViewById(R.id.icon)).getDrawable() != null);
            Button button = list.getChildAt(i).findViewById(R.id.button);
            assertEquals("Sign in", text(button));
            button.performClick();
            // The click may start a sign-in screen for a result; hostSignInScreen runs it, returns
            // its result code, and then pauses and resumes the activity before the button is read
            // again.
            hostSignInScreen(controller);
            assertEquals(NAMES[i], "Sign out", text(button));
            assertEquals("Signed in to " + NAMES[i], ShadowToast.getTextOfLatestToast());
            button.performClick();
            assertEquals("Sign in", text(button));
            // Signing out through the row also updates the shared provider object that
            // getProviders returns.
            assertFalse(CloudProviders.getProviders(app).get(i).isSignedIn());
        }
    }

    @Test
    public void signOutWithoutSessionStaysSignedOut() {
        // signed in on an earlier run: this run has no session, so sign-out signs in first, then out
        for (CloudProvider provider : CloudProviders.getProviders(app)) {
            provider.setSignedIn(true);
        }
        // Only the first two rows are clicked. No paths are passed, so the buttons stay in sign-in
        // and sign-out mode instead of upload mode.
        ListView list = Robolectric.setupActivity(UploadToCloudActivity.class).findViewById(R.id.lsView);
        for (int i = 0; i < 2; i++) {
            list.getChildAt(i).findViewById(R.id.button).performClick();
            assertFalse(NAMES[i], CloudProviders.getProviders(app).get(i).isSignedIn());
        }
    }

    @Test
    public void uploadSignsInFirstAndStoresBothFiles() throws Exception {
        // file returns the absolute path, which is what the activity receives through the intent
        // extra.
        String a = file("a.pdf", "first page");
        String b = file("b.jpg", "second page");
        // signed in on an earlier run: the buttons upload, and each provider signs in again first
        for (CloudProvider provider : CloudProviders.getProviders(app)) {
            provider.setSignedIn(true);
        }
        ActivityController<UploadToCloudActivity> controller = start(a, b);
        // The title lists the file names without their folders, joined by ", ".
        assertEquals("Upload a.pdf, b.jpg", text(controller.get().findViewById(R.id.toolbar_title)));
        ListView list = controller.get().findViewById(R.id.lsView);
        for (int i = 0; i < 4; i++) {
            Button button = list.getChildAt(i).findViewById(R.id.button);
            assertEquals("Upload", text(button));
            button.performClick();
            hostSignInScreen(controller);
            // Every provider is expected to report both names in one toast.
            assertEquals("a.pdf, b.jpg uploaded to " + NAMES[i], runUploadService());
            for (String name : new String[] {"a.pdf", "b.jpg"}) {
                // For Google Drive this gives cloud/GoogleDrive/Easy Scanner/a.pdf.
                File stored = new File(cloud, String.format(STORES[i], name) + "/" + name);
                // The path is the failure message, and the local file in filesDir is compared with
                // the stored copy.
                assertArrayEquals(stored.getPath(), Files.readAllBytes(new File(app.getFilesDir(), name).toPath()),
                        Files.readAllBytes(stored.toPath()));
            }
        }
    }

    @Test
    public void missingFileIsReported() throws Exception {
        String a = file("a.pdf", "first page");
        // The second path is never created, so one of the two uploads has no source file.
        ActivityController<UploadToCloudActivity> controller = start(a, new File(app.getFilesDir(), "gone.pdf").getPath());
        // Row 1 is OneDrive, per NAMES.
        Button button = ((ListView) controller.get().findViewById(R.id.lsView)).getChildAt(1).findViewById(R.id.button);
        button.performClick();
        // The first click signs in and, since files are given, turns the button to Upload; the
        // second click starts the upload.
        button.performClick();
        assertEquals("Could not upload gone.pdf to OneDrive", runUploadService());
        // The missing file does not stop the file that does exist from being stored.
        assertTrue(new File(cloud, "OneDrive/a.pdf").exists());
    }

    @Test
    public void buttonModes() {
        // not signed in: sign in (0), which turns to upload (2) when there are files
        Button drive = ((ListView) start(file("a.pdf", "x")).get().findViewById(R.id.lsView)).getChildAt(0).findViewById(R.id.button);
        assertEquals("Sign in", text(drive));
        drive.performClick();
        assertEquals("Upload", text(drive));
        // signed in, no files: sign out (1)
        ListView list = Robolectric.setupActivity(UploadToCloudActivity.class).findViewById(R.id.lsView);
        assertEquals("Sign out", text(list.getChildAt(0).findViewById(R.id.button)));
        assertEquals("Sign in", text(list.getChildAt(1).findViewById(R.id.button)));
    }

    @Test
    public void driveFolderIsFoundNotMadeTwice() throws Exception {
        // The activity is only needed as the context for signIn and signOut.
        Activity activity = Robolectric.setupActivity(UploadToCloudActivity.class);
        CloudProvider drive = CloudProviders.getProvider(app, "GOOGLE_DRIVE");
        // Results are ignored; the test checks only the folder tree that the uploads leave behind.
        CloudProvider.AuthCallback ignore = new CloudProvider.AuthCallback() {
            public void onSuccess() {
            }

            public void onError(String message) {
            }
        };
        // A folder with the target's name under .trash must not be picked up. It has to stay
        // empty, and a separate top-level Easy Scanner folder must hold the uploads.
        File trashed = new File(cloud, "GoogleDrive/.trash/Easy Scanner");
        trashed.mkdirs();
        drive.signIn(activity, ignore);
        drive.uploadFile(file("a.pdf", "x"));
        // signing out drops the cached folder, so the next upload searches again
        drive.signOut(activity);
        drive.signIn(activity, ignore);
        drive.uploadFile(file("b.pdf", "y"));
        // Both uploads land in one folder even though the folder was looked up twice.
        assertArrayEquals(new String[] {"a.pdf", "b.pdf"}, sorted(new File(cloud, "GoogleDrive/Easy Scanner").list()));
        assertArrayEquals(new String[] {".trash", "Easy Scanner"}, sorted(new File(cloud, "GoogleDrive").list()));
        assertEquals(0, trashed.list().length);
    }

    private ActivityController<UploadToCloudActivity> start(String... paths) {
        Intent intent = new Intent(app, UploadToCloudActivity.class);
        // The activity reads its files from this key as a string array list; an empty or missing
        // list gives the settings mode.
        intent.putStringArrayListExtra("key_file_path", new ArrayList<>(Arrays.asList(paths)));
        return Robolectric.buildActivity(UploadToCloudActivity.class, intent).setup();
    }

    /** What the host does while a provider's sign-in screen is up: runs it and hands back its result. */
    private void hostSignInScreen(ActivityController<UploadToCloudActivity> controller) {
        // Returns null when the click started no activity for a result; then the method only
        // cycles pause and resume.
        ShadowActivity.IntentForResult screen = shadowOf(controller.get()).getNextStartedActivityForResult();
        if (screen != null) {
            Activity signIn;
            try {
                // setup drives the sign-in activity's lifecycle so that it sets its result, whose
                // code is read next. An unknown class name fails the test with an AssertionError.
                signIn = Robolectric.buildActivity(Class.forName(screen.intent.getComponent().getClassName())
                        .asSubclass(Activity.class), screen.intent).setup().get();
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
            // Feeds the sign-in screen's result code back to the upload screen with no data
            // intent, as onActivityResult would see it.
            shadowOf(controller.get()).receiveResult(screen.intent, shadowOf(signIn).getResultCode(), null);
        }
        // Cycles the screen through pause and resume, as returning from another screen does,
        // before the test reads the buttons.
        controller.pause().resume();
    }

    /** Runs the upload service the screen started, as the host would, and returns what it told the user. */
    private String runUploadService() throws InterruptedException {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // The next started service must be the upload service; getNextStartedService also takes it
        // off the recorded queue.
        assertEquals(CloudUploadService.class.getName(), intent.getComponent().getClassName());
        int toasts = ShadowToast.shownToastCount();
        // Start flags 0 and start id 1.
        Robolectric.buildService(CloudUploadService.class, intent).create().startCommand(0, 1);
        // Polls up to 200 times, 25 ms apart (about five seconds), until a new toast appears.
        // Sleeping gives other threads time, and idling runs what they post to the main looper. If
        // no toast appears, the previous toast's text is returned and the caller's assertion fails
        // on it.
        for (int i = 0; i < 200 && ShadowToast.shownToastCount() == toasts; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    private String file(String name, String content) {
        File f = new File(app.getFilesDir(), name);
        // Creates or overwrites the file in filesDir with the UTF-8 bytes; any I/O error fails the
        // test.
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(content.getBytes("UTF-8"));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return f.getPath();
    }

    /**
     * Takes Object so that findViewById results can be passed without a cast at each call.
     */
    private static String text(Object view) {
        return ((TextView) view).getText().toString();
    }

    private static String[] sorted(String[] names) {
        // Sorts in place, because File.list gives names in no set order.
        Arrays.sort(names);
        return names;
    }
}

/*
 * Exercises the home screen: the document list and its empty state, the drawer and its links, view
 * mode, sorting, search and selection, rename and delete, the first-launch guide, the rate prompt,
 * a hidden build-info toast and the import of old project folders. Each test starts from an
 * emptied storage root, adds documents through ScanNode and then launches MainActivity with start,
 * as the launcher does. With the Choreographer paused, frames run only as the clock moves, so draw
 * steps the clock before rendering. tapText and inWindows search every window root, topmost first,
 * so popups and dialogs are reached as well as the activity.
 */
package com.jalvanor.scannerpro.control.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.view.GravityCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.SearchView;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.scanner.util.SharedPrefs;

import com.jalvanor.scannerpro.R;
import com.jalvanor.scannerpro.control.ui.common.OverScrollBounceBehavior;
import com.jalvanor.scannerpro.control.ui.common.RateDialog;
import com.jalvanor.scannerpro.control.ui.licenses.ActivityLicense;
import com.jalvanor.scannerpro.control.ui.settings.SettingActivity;
import com.jalvanor.scannerpro.control.ui.tourguide.FrameLayoutWithHole;
import com.jalvanor.scannerpro.model.ScanNode;
import com.jalvanor.scannerpro.model.ScanStorage;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Storage root for the current test, set before each test.
     */
    ScanNode root;

    @Before
    public void emptyStorage() throws Exception {
        root = emptyRoot();
    }

    /** Mounted storage that holds no document: its root. */
    public static ScanNode emptyRoot() throws Exception {
        new File(ScanStorage.DATA_DIR).getParentFile().mkdirs();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ScanStorage.init(RuntimeEnvironment.getApplication());
        ScanNode root = ScanStorage.getInstance().getRoot();
        // Names are gathered first and removed in one call.
        ArrayList<String> names = new ArrayList<>();
        for (ScanNode node : root.getChildren()) {
            names.add(node.getFileName());
        }
        root.removeChildren(names);
        return root;
    }

    static MainActivity start() {
        // the add button bounces for ever: frames run only as a test moves the clock, or idling never ends
        ShadowChoreographer.setPaused(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The activity is launched with the package's launcher intent, and the main looper is
        // idled once so work posted during setup has run.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    static void draw(Activity activity, String name) throws Exception {
        // frames run as the clock moves; the thumbnails are decoded on Picasso's threads meanwhile
        for (int i = 0; i < 30; i++) {
            // A real 100 ms sleep lets other threads progress while the shadow clock also moves
            // 100 ms; 30 rounds come to 3 seconds of screen time.
            Thread.sleep(100);
            ShadowSystemClock.advanceBy(Duration.ofMillis(100));
            ShadowLooper.idleMainLooper();
        }
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target directory is created before the PNG is written to it.
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    static Bitmap page(int color) {
        // A 60x80 solid-colour image, used both as a page image and as the second image each page
        // is given.
        Bitmap bitmap = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    @Test
    public void homeShowsEmptyStateThenTheDocumentsOnStorage() throws Exception {
        MainActivity activity = start();
        // With storage empty, the empty-folder view shows.
        assertEquals(View.VISIBLE, activity.emptyFolderContainer.getVisibility());
        // the Remote Config fetch has stored the defaults the app sets
        assertEquals(1.0f, SharedPrefs.getFloat(activity, "KEY_PREVIEW_FILTER_SCALE", 0f), 0f);
        draw(activity, "home-empty");

        // "Receipts" gets two pages, coloured rgb(200,0,40) and rgb(200,60,40), and "Letter" one.
        for (String[] doc : new String[][] {{"Receipts", "2"}, {"Letter", "1"}}) {
            ScanNode node = root.addChild(2, null, null, null);
            node.setName(doc[0]);
            for (int i = 0; i < Integer.parseInt(doc[1]); i++) {
                node.addChild(3, page(Color.rgb(200, 60 * i, 40)), page(Color.WHITE), null);
            }
        }
        // A fresh start reads the new documents from storage.
        activity = start();
        assertEquals(View.GONE, activity.emptyFolderContainer.getVisibility());
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        assertEquals(2, list.getAdapter().getItemCount());
        draw(activity, "home-documents");
        for (int i = 0; i < 2; i++) {
            View item = list.getChildAt(i);
            String name = ((TextView) item.findViewById(R.id.tvName)).getText().toString();
            // The page count label: "2 pages" for two, "1 page" for one.
            assertEquals(name.equals("Receipts") ? "2 pages" : "1 page",
                    ((TextView) item.findViewById(R.id.tvNum)).getText().toString());
            assertTrue(((TextView) item.findViewById(R.id.tvTime)).getText().length() > 0);
            assertNotNull(name, ((ImageView) item.findViewById(R.id.imageView)).getDrawable());
        }
    }

    @Test
    public void drawerOpensSettingsAndLicences() throws Exception {
        MainActivity activity = start();
        shadowOf(activity).clickMenuItem(android.R.id.home);
        draw(activity, "home-drawer");
        assertTrue(activity.drawerLayout.isDrawerVisible(GravityCompat.START));

        // Settings must start SettingActivity; the licences item's intent is then used to build
        // the licences screen.
        activity.navigationView.getMenu().performIdentifierAction(R.id.nav_settings, 0);
        assertEquals(SettingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.navigationView.getMenu().performIdentifierAction(R.id.nav_licenses, 0);
        Intent licences = shadowOf(activity).getNextStartedActivity();
        ActivityLicense page = Robolectric.buildActivity(ActivityLicense.class, licences).setup().get();
        WebView web = page.findViewById(R.id.webView);
        assertEquals("file:///android_asset/licenses.html", shadowOf(web).getLastLoadedUrl());
        // the host's web engine is not here: it reports the page loaded, as the phone's would
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        // The WebView is expected to become visible once the page reports it has finished loading.
        assertEquals(View.VISIBLE, web.getVisibility());
    }

    /** Adds documents named as given, one page each, the later ones newer. */
    void documents(String... names) throws Exception {
        for (String name : names) {
            ScanNode node = root.addChild(2, null, null, null);
            node.setName(name);
            node.addChild(3, page(Color.GRAY), page(Color.WHITE), null);
            // A 20 ms pause between documents gives each later one a later time, so newest-first
            // order follows the order of the names.
            Thread.sleep(20);
        }
    }

    /**
     * Measures and lays the list out at 1080x1920 so its rows are bound, then reads each shown
     * row's name top to bottom; rows that do not fit are left out.
     */
    static List<String> shownNames(MainActivity activity) {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tvName)).getText().toString());
        }
        return names;
    }

    /** Taps the row showing the text in whatever popup window or dialog is up. */
    static void tapText(Activity activity, int text) {
        tapText(activity.getString(text));
    }

    /**
     * Window roots are searched from last to first, so the most recently added popup or dialog is
     * tried before the activity. The first matching text view is walked up to its nearest
     * clickable ancestor, which is clicked and the main looper idled; an AssertionError is thrown
     * if no window shows the text.
     */
    static void tapText(String wanted) {
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        String[] names = windows.getViewRootNames();
        for (int w = names.length - 1; w >= 0; w--) {
            View hit = find(windows.getRootView(names[w]), wanted);
            if (hit != null) {
                while (!hit.isClickable()) {
                    hit = (View) hit.getParent();
                }
                hit.performClick();
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("not shown: " + wanted);
    }

    /** The view with the id in the topmost window that holds one. */
    static View inWindows(int id) {
        // Only a view that is actually shown counts, so a hidden view with the same id in a lower
        // window is passed over.
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        String[] names = windows.getViewRootNames();
        for (int w = names.length - 1; w >= 0; w--) {
            View hit = windows.getRootView(names[w]).findViewById(id);
            if (hit != null && hit.isShown()) {
                return hit;
            }
        }
        throw new AssertionError("not shown: " + id);
    }

    /**
     * Depth-first search for the first TextView whose whole text equals the given one.
     */
    static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View hit = find(((ViewGroup) view).getChildAt(i), text);
                if (hit != null) {
                    return hit;
                }
            }
        }
        return null;
    }

    @Test
    public void homeListTogglesViewSortsSearchesAndSelects() throws Exception {
        documents("Beta", "alpha", "Gamma");
        MainActivity activity = start();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // newest first by default; grid at first
        assertEquals(Arrays.asList("Gamma", "alpha", "Beta"), shownNames(activity));
        assertEquals(2, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        activity.findViewById(R.id.toolbar_more_action).performClick();
        tapText(activity, R.string.view_as_list);
        assertEquals(1, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());

        activity.findViewById(R.id.toolbar_more_action).performClick();
        tapText(activity, R.string.sort_by);
        tapText(activity, R.string.sort_by_name);
        tapText(activity, R.string.order_ascending);
        tapText(activity, R.string.ok);
        // Sorting by name ascending puts "alpha" before "Beta", so the order ignores case.
        assertEquals(Arrays.asList("alpha", "Beta", "Gamma"), shownNames(activity));
        draw(activity, "home-list-by-name");

        // both are kept across a restart
        activity = start();
        list = activity.findViewById(R.id.recycler_view);
        // One column and name order are expected to survive a restart.
        assertEquals(1, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        assertEquals(Arrays.asList("alpha", "Beta", "Gamma"), shownNames(activity));

        SearchView search = activity.findViewById(R.id.toolbar_search);
        search.setIconified(false);
        // "AM" matches only "Gamma", so search ignores case; "zz" matches nothing and brings up
        // the empty-result view; an empty query with the search closed shows all three again.
        search.setQuery("AM", false);
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("Gamma"), shownNames(activity));
        search.setQuery("zz", false);
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, activity.emptySearchResultView.getVisibility());
        search.setQuery("", false);
        search.setIconified(true);
        ShadowLooper.idleMainLooper();
        assertEquals(3, shownNames(activity).size());

        // A long press enters selection with that one document; select all then counts all three.
        list.getChildAt(0).performLongClick();
        ShadowLooper.idleMainLooper();
        assertEquals("1 selected", activity.selectedTitle.getText().toString());
        activity.findViewById(R.id.toolbar_select_all).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("3 selected", activity.selectedTitle.getText().toString());
        draw(activity, "home-selected");
    }

    @Test
    public void documentSheetRenamesWithDateSuggestionAndFilteredName() throws Exception {
        documents("Letter");
        MainActivity activity = start();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        shownNames(activity);
        // The row's action button opens its sheet, whose rename field starts with the current
        // name.
        list.getChildAt(0).findViewById(R.id.actionContainer).performClick();
        ShadowLooper.idleMainLooper();
        inWindows(R.id.btRename).performClick();
        ShadowLooper.idleMainLooper();
        EditText input = (EditText) inWindows(R.id.input);
        assertEquals("Letter", input.getText().toString());
        // pasted at once or typed key by key: the reserved characters are dropped
        input.setText("Bills/<2026>?_");
        assertEquals("Bills2026_", input.getText().toString());
        input.setText("");
        for (char key : "Bills/<2026>?_".toCharArray()) {
            input.getText().append(key);
        }
        assertEquals("Bills2026_", input.getText().toString());
        String today = DateFormat.format("yyyy-MM-dd", new Date()).toString();
        draw(activity, "home-rename");
        // Tapping the suggestion with today's date appends it to the typed name; the new label
        // must also show after a restart.
        tapText(today);
        inWindows(R.id.positiveButton).performClick();
        ShadowLooper.idleMainLooper();
        DocumentListAdapter adapter = (DocumentListAdapter) list.getAdapter();
        assertEquals(1, adapter.getItemCount());
        assertEquals("Bills2026_" + today, adapter.documents.get(0).getLabel());
        assertEquals(Arrays.asList("Bills2026_" + today), shownNames(start()));
    }

    @Test
    public void rowOfADocumentLeftWithoutPagesDropsItsThumbnail() throws Exception {
        documents("Letter");
        MainActivity activity = start();
        draw(activity, "home-thumbnail");
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        assertNotNull(((ImageView) list.getChildAt(0).findViewById(R.id.imageView)).getDrawable());
        // its only page is removed: the same row is bound again with no image path
        ScanNode letter = root.getChildren().get(0);
        letter.removeChildren(new ArrayList<>(Arrays.asList(letter.getChildren().get(0).getFileName())));
        activity.loadData();
        assertEquals(Arrays.asList("Letter"), shownNames(activity));
        assertNull(((ImageView) list.getChildAt(0).findViewById(R.id.imageView)).getDrawable());
    }

    @Test
    public void overScrollBounceReturnsAListThatIsTheTargetsOnlyChild() throws Exception {
        FrameLayout target = new FrameLayout(RuntimeEnvironment.getApplication());
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        target.addView(list);
        OverScrollBounceBehavior bounce = new OverScrollBounceBehavior();
        // The 30 passed to onNestedScroll is the horizontal amount left unconsumed; it moves the
        // target's only child 30 pixels left, and after the scroll stops ten 100 ms steps bring it
        // back to 0.
        bounce.onStartNestedScroll(null, target, target, target, View.SCROLL_AXIS_HORIZONTAL);
        bounce.onNestedScroll(null, target, target, 0, 0, 30, 0);
        assertEquals(-30f, list.getTranslationX(), 0f);
        bounce.onStopNestedScroll(null, target, target);
        for (int i = 0; i < 10; i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(100));
            ShadowLooper.idleMainLooper();
        }
        assertEquals(0f, list.getTranslationX(), 0f);
    }

    @Test
    public void deletesTheSelectedDocumentsFromListAndStorage() throws Exception {
        // Newest first the rows read Older, Old, Keep; the first two are selected and deleted,
        // leaving Keep in the list and in storage.
        documents("Keep", "Old", "Older");
        MainActivity activity = start();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        shownNames(activity);
        // newest first: Older, Old, Keep
        list.getChildAt(0).performLongClick();
        // The list is laid out again after selection starts, so the second row is bound before it
        // is clicked.
        shownNames(activity);
        list.getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("2 selected", activity.selectedTitle.getText().toString());
        activity.findViewById(R.id.btDelete).performClick();
        ShadowLooper.idleMainLooper();
        inWindows(R.id.positiveButton).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(1, root.getChildren().size());
        assertEquals("Keep", root.getChildren().get(0).getLabel());
    }

    /** The tour guide's overlay, when one is on the window. */
    static ViewGroup guide(Activity activity) {
        // Only the decor view's direct children are checked for the guide's overlay; null means no
        // guide is shown.
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof FrameLayoutWithHole) {
                return (ViewGroup) decor.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void firstLaunchGuideHighlightsTheAddButtonOnceAndItsTapOpensTheAddMenu() throws Exception {
        MainActivity activity = start();
        draw(activity, "home-guide");
        ViewGroup overlay = guide(activity);
        assertNotNull(overlay);
        // The overlay shows both the greeting and the start-scanning text.
        assertNotNull(find(overlay, activity.getString(R.string.halo)));
        assertNotNull(find(overlay, activity.getString(R.string.start_scanning)));
        // a tap on the add button in the hole
        int[] fab = new int[2];
        activity.addFabMenu.getMenuIconView().getLocationInWindow(fab);
        float x = fab[0] + activity.addFabMenu.getMenuIconView().getWidth() / 2f;
        float y = fab[1] + activity.addFabMenu.getMenuIconView().getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        overlay.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        overlay.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        draw(activity, "home-guide-tapped");
        assertNull(guide(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.coverView).getVisibility());
        assertTrue(activity.addFabMenu.isOpened());

        // On the next start the guide must not come back, even after 2 seconds.
        activity = start();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertNull(guide(activity));
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static boolean ratePrompt() {
        // True only while the newest dialog is a RateDialog and is showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof RateDialog && dialog.isShowing();
    }

    @Test
    public void ratePromptAfterTenResumesAndAWeekThenNeverAgainOnceAnswered() throws Exception {
        Application app = app();
        // One day is 86,400,000 ms.
        long day = 24 * 60 * 60 * 1000L;
        // With the stored resume count at 9, the first start shows no prompt and the second does;
        // after Later, the next start shows none.
        SharedPrefs.setInt(app, "KEY_PREFERENCE_NO_RESUME", 9);
        start();
        assertFalse(ratePrompt());
        MainActivity activity = start();
        assertTrue(ratePrompt());
        tapText(activity, R.string.later);
        // the dismissal is reported once the next frame has run
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertFalse(ratePrompt());
        start();
        assertFalse(ratePrompt());

        SharedPrefs.setBoolean(app, "KEY_PREFERENCE_RATE_CLICKED", false);
        // With rating not yet clicked, a prompt shown 6 days ago keeps it hidden, while 8 days ago
        // brings it back.
        SharedPrefs.setLong(app, "KEY_PREFERENCE_RATE_SHOWED_TIME", System.currentTimeMillis() - 6 * day);
        start();
        assertFalse(ratePrompt());
        SharedPrefs.setLong(app, "KEY_PREFERENCE_RATE_SHOWED_TIME", System.currentTimeMillis() - 8 * day);
        activity = start();
        // Tapping Rate must open the store page with ACTION_VIEW and store that rating was
        // clicked.
        tapText(activity, R.string.rate);
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.jalvanor.scannerpro", market.getDataString());
        assertTrue(SharedPrefs.getBoolean(app, "KEY_PREFERENCE_RATE_CLICKED", false));
    }

    @Test
    public void drawerLinksEndAtTheirIntents() throws Exception {
        MainActivity activity = start();
        Menu menu = activity.navigationView.getMenu();
        menu.performIdentifierAction(R.id.nav_contact_us, 0);
        // Contact opens a chooser whose wrapped intent is a mailto SENDTO.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertTrue(mail.getDataString().endsWith("support@examplesoft.example"));

        menu.performIdentifierAction(R.id.nav_policy, 0);
        Intent policy = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, policy.getAction());
        assertEquals("https://www.examplesoft.example/privacy-policy", policy.getDataString());

        String storePage = "https://play.google.com/store/apps/details?id=com.jalvanor.scannerpro";
        menu.performIdentifierAction(R.id.nav_share, 0);
        // Share opens a chooser around a plain-text send of the store's web page.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals(storePage, share.getStringExtra(Intent.EXTRA_TEXT));

        // no store app on this phone, only a browser: the store's web page opens
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(storePage)), browser);
        // With activity checks on, starting an intent that nothing can handle throws; only the
        // store's web page has a handler here, and the rate item must end on it.
        shadowOf(app()).checkActivities(true);
        menu.performIdentifierAction(R.id.nav_rate, 0);
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(storePage, rate.getDataString());
    }

    @Test
    public void fifteenQuickTitleTapsShowTheBuildInfo() throws Exception {
        MainActivity activity = start();
        // Fourteen taps, a pause of 1.6 seconds and fourteen more show nothing; only the fifteenth
        // tap of the second run, with no long gap, brings up the build info toast.
        for (int i = 0; i < 14; i++) {
            activity.titleView.performClick();
        }
        // a pause starts the count again
        Thread.sleep(1600);
        for (int i = 0; i < 14; i++) {
            activity.titleView.performClick();
        }
        assertNull(ShadowToast.getLatestToast());
        activity.titleView.performClick();
        assertEquals("com.jalvanor.scannerpro  version 1.0.0\nVersion code 1\nAcmeApps - Build on 21 Nov, 2016",
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void oldProjectsBecomeDocumentsOnceOnResume() throws Exception {
        // An old project folder with two page JPEGs and a hidden .config holding page 1's original
        // and its settings: rotation 90 and four crop points.
        File old = new File(app().getFilesDir(), "EasyScanner/Old project");
        new File(old, ".config").mkdirs();
        for (String page : new String[] {"1.jpg", "2.jpg"}) {
            try (FileOutputStream out = new FileOutputStream(new File(old, page))) {
                page(Color.RED).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        try (FileOutputStream out = new FileOutputStream(new File(old, ".config/original_1.jpg"))) {
            page(Color.BLUE).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        try (FileOutputStream out = new FileOutputStream(new File(old, ".config/config_1.json"))) {
            out.write(("{pageNum:1,rotate:90,flip:0,filterMode:2,brightness:0,contrast:0,saturation:0,"
                    + "cropPoints:[{x:1,y:2},{x:50,y:2},{x:50,y:70},{x:1,y:70}]}").getBytes());
        }
        // Size of page 1's file, compared later with the imported page's file.
        long size = new File(old, "1.jpg").length();
        MainActivity activity = start();
        // the import runs in the background
        for (int i = 0; i < 100 && SharedPrefs.getInt(activity, "PREF_KEY_APP_UPDATED", 0) == 0; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        assertEquals(Arrays.asList("Old project"), shownNames(activity));
        // The folder becomes one document named after it, and the parent folder is removed.
        assertFalse(old.getParentFile().exists());
        ScanNode doc = root.getChildren().get(0);
        assertEquals(2, doc.getChildren().size());
        ScanNode first = null;
        for (ScanNode page : doc.getChildren()) {
            // Only page 1 had an original, so the page whose original file exists is the imported
            // page 1.
            first = page.getOriginalFile().exists() ? page : first;
        }
        // The page file keeps the old file's size, and its settings keep the rotation and all four
        // crop points.
        assertEquals(size, first.getFile().length());
        assertEquals(90, first.loadConfig().rotate);
        assertEquals(4, first.loadConfig().cropPoints.size());

        // once: a folder there later stays where it is
        old.mkdirs();
        activity = start();
        Thread.sleep(200);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertTrue(old.exists());
        assertEquals(Arrays.asList("Old project"), shownNames(activity));
    }

}

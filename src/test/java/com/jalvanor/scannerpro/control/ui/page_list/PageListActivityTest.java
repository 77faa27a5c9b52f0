/*
 * Robolectric tests that drive the page list screen of a scanned document through its real views
 * and dialogs. Each test adds documents of solid-colour pages under an empty storage root and
 * opens the screen with the intent the home list sends. It then clicks buttons, popup items and
 * dialog buttons, and checks both the adapter's pages and the nodes in ScanStorage. After every
 * interaction idle() runs posted work, frames and worker threads, because results arrive
 * asynchronously. Chooser and viewer activities are built from the intents the page list starts,
 * so flows that cross screens are followed to their end.
 */
package com.jalvanor.scannerpro.control.ui.page_list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.view.ViewGroup;

import app.scanner.util.SharedPrefs;

import com.jalvanor.scannerpro.control.ui.common.ConfirmDialog;
import com.jalvanor.scannerpro.control.ui.copy_move.CopyMoveActivity;
import com.jalvanor.scannerpro.control.ui.page_preview.PagePreviewActivity;
import com.jalvanor.scannerpro.control.ui.common.RenameDialog;
import com.jalvanor.scannerpro.control.ui.main.MainActivity;

import com.jalvanor.scannerpro.R;
import com.jalvanor.scannerpro.control.ui.main.MainActivityTest;
import com.jalvanor.scannerpro.model.NodeComparators;
import com.jalvanor.scannerpro.model.ScanNode;
import com.jalvanor.scannerpro.model.ScanStorage;
import com.jalvanor.scannerpro.control.ui.tourguide.TourGuideStep;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The Robolectric runner supplies the Android framework, so activities, views, dialogs and
 * SharedPrefs run in the JVM without a device.
 */
@RunWith(RobolectricTestRunner.class)
public class PageListActivityTest {
    /**
     * Storage root that is rebuilt before each test; every document a test makes is a direct child
     * of it.
     */
    ScanNode root;

    @Before
    public void emptyStorage() throws Exception {
        // Runs before every test, so documents, pages and renames from one test never reach the
        // next.
        root = MainActivityTest.emptyRoot();
    }

    /**
     * Adds a named document under root with one 60x80 page per colour, in argument order, each
     * page filled with that single colour. With no colours the document has no pages.
     */
    ScanNode document(String name, int... colors) throws Exception {
        ScanNode node = root.addChild(2, null, null, null);
        node.setName(name);
        for (int color : colors) {
            // Solid colours keep the pages apart in the saved screenshots; the same bitmap is
            // passed for both bitmap arguments of addChild.
            Bitmap bitmap = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(color);
            node.addChild(3, bitmap, bitmap, null);
        }
        return node;
    }

    /**
     * Opens the page list for a document the same way a tap in the home list would. The
     * choreographer is paused, so frames are drawn only when the looper is idled. Camera and
     * storage permissions are granted up front, so permission checks in the screen pass.
     */
    static PageListActivity open(ScanNode document) {
        ShadowChoreographer.setPaused(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // as the home list sends it when a document is tapped
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PageListActivity.class);
        // The document is identified by its file name, not its display name, so a rename in a test
        // does not change how it is found.
        intent.putExtra("INTENT_KEY_DOCUMENT_ID", document.getFileName());
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PageListActivity activity = Robolectric.buildActivity(PageListActivity.class, intent).setup().get();
        // setup() returns once the activity is resumed and visible; idling afterwards lets page
        // loading posted after that finish before callers read the list.
        idle();
        return activity;
    }

    /** Lets 3 s of posted work, frames and worker threads run. */
    public static void idle() {
        // Each of the 30 rounds sleeps 50 ms of real time so worker threads can progress, then
        // advances the virtual clock by 100 ms and runs what is due on the main looper: 30 x 100
        // ms gives the 3 s of virtual time.
        for (int i = 0; i < 30; i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // Interruption is rethrown unchecked, so idle() can be called from helpers and
                // tests without declaring it.
                throw new RuntimeException(e);
            }
            ShadowSystemClock.advanceBy(Duration.ofMillis(100));
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * Renders the whole window, decor view included, into a PNG named after the screen, so the
     * screen can be looked at after a run.
     */
    static void draw(Activity activity, String name) throws Exception {
        idle();
        View root = activity.getWindow().getDecorView();
        // as a frame drawn now, so animations have moved on
        ReflectionHelpers.setField(ReflectionHelpers.getField(root, "mAttachInfo"), "mDrawingTime", android.os.SystemClock.uptimeMillis());
        // The bitmap takes the decor view's current size, so layout must already have run, which
        // the idle() above ensures.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // mkdirs() simply returns false when target already exists; the file is then overwritten
        // on each run.
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Reads the adapter's own pages list in display order and returns their file names, so the
     * result reflects sorting, deleting and reordering as shown.
     */
    static ArrayList<String> names(PageListActivity activity) {
        ArrayList<String> names = new ArrayList<>();
        for (ScanNode page : ((PageListAdapter) ((RecyclerView) activity.findViewById(R.id.recycler_view)).getAdapter()).pages) {
            names.add(page.getFileName());
        }
        return names;
    }

    /** Clicks item i of the popup menu the last click opened. */
    public static void clickPopupItem(int i) {
        // Takes the most recently shown popup; its content view's children are the menu rows, so i
        // is the row's position from the top.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ViewGroup) popup.getContentView()).getChildAt(i).performClick();
        idle();
    }

    /** Taps the named document in the copy/move chooser; gives the intent that opens it. */
    static Intent pick(CopyMoveActivity chooser, String name) {
        // Only the document rows currently laid out are searched, and each row whose name matches
        // is clicked.
        RecyclerView documents = chooser.findViewById(R.id.recyclerView);
        for (int i = 0; i < documents.getChildCount(); i++) {
            View item = documents.getChildAt(i);
            if (((TextView) item.findViewById(R.id.tvName)).getText().toString().equals(name)) {
                item.performClick();
            }
        }
        // Polls up to 50 idle rounds, about 150 s of virtual time, until the chooser starts an
        // activity. getNextStartedActivity() then consumes that intent, or gives null if none was
        // started.
        for (int i = 0; i < 50 && shadowOf(chooser).peekNextStartedActivity() == null; i++) {
            idle();
        }
        return shadowOf(chooser).getNextStartedActivity();
    }

    /**
     * Returns the first dialog of the given class that is still showing, skipping ones shown
     * earlier and already dismissed; it fails the test when there is none.
     */
    static Dialog shown(Class<?> type) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(dialog) && dialog.isShowing()) {
                return dialog;
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }

    @Test
    public void openDocumentShowsItsPagesSortedInGridOrListAndSelectable() throws Exception {
        // Marking the tour guide as already seen keeps it from taking over the bottom-bar clicks
        // below.
        SharedPrefs.setBoolean(RuntimeEnvironment.getApplication(), "PAGE_LIST_GUIDE_KEY", true);
        ScanNode doc = document("Receipts", Color.RED, Color.GREEN, Color.BLUE);
        PageListActivity activity = open(doc);
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Three colours made three pages, so the adapter shows three items.
        assertEquals(3, list.getAdapter().getItemCount());
        draw(activity, "pagelist");
        assertNotNull(((ImageView) list.getChildAt(0).findViewById(R.id.imageView)).getDrawable());
        // Order under the default sort, recorded before the sort is changed.
        ArrayList<String> firstOnTop = names(activity);
        // a page's own save-as-PDF button opens the save-as dialog for it
        list.getChildAt(0).findViewById(R.id.btSaveAsPDF).performClick();
        idle();
        // The save-as dialog is the latest one shown, because no other dialog has opened in this
        // test.
        Dialog saveAs = ShadowDialog.getLatestDialog();
        assertTrue(saveAs.isShowing());
        saveAs.dismiss();

        // Choosing last-on-top and confirming must give exactly the earlier order reversed, and
        // the choice is stored as sort key 4.
        activity.onSortClick();
        Dialog sort = ShadowDialog.getLatestDialog();
        ((RadioButton) sort.findViewById(R.id.rbLastOnTop)).setChecked(true);
        sort.findViewById(R.id.positiveButton).performClick();
        ArrayList<String> lastOnTop = names(activity);
        Collections.reverse(lastOnTop);
        assertEquals(firstOnTop, lastOnTop);
        assertEquals(4, SharedPrefs.getInt(activity, "KEY_PAGE_LIST_SORT_BY", 0));

        // One toggle from the default grid stores view type 1 and switches the grid to a single
        // span, a one-column list.
        activity.onViewModeClick();
        idle();
        assertEquals(1, SharedPrefs.getInt(activity, "KEY_PAGE_LIST_VIEW_TYPE", 0));
        assertEquals(1, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        draw(activity, "pagelist-list");

        // In select mode, a tap on the second item selects it rather than opening it, and the
        // selection toolbar appears.
        activity.onSelectClick();
        idle();
        list.getChildAt(1).performClick();
        idle();
        assertEquals(1, activity.pageListController.getSelectedPages().size());
        assertEquals(View.VISIBLE, activity.selectFileToolbar.getVisibility());
        draw(activity, "pagelist-select");
    }

    @Test
    public void moreMenuRenamesThenDeletesAllAndTheEmptyDocumentGoesHome() throws Exception {
        SharedPrefs.setBoolean(RuntimeEnvironment.getApplication(), "PAGE_LIST_GUIDE_KEY", true);
        ScanNode doc = document("Receipts", Color.RED, Color.GREEN);
        PageListActivity activity = open(doc);

        // a touch outside closes the menu and opens nothing
        activity.findViewById(R.id.bottom_menu).findViewById(R.id.more).performClick();
        idle();
        // Dismissing the popup directly takes the place of a touch outside it.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
        idle();
        // No dialog has been shown yet in this test, so the latest dialog is still null.
        assertNull(ShadowDialog.getLatestDialog());

        activity.findViewById(R.id.bottom_menu).findViewById(R.id.more).performClick();
        idle();
        // Row 0 of the more menu is rename.
        clickPopupItem(0);
        Dialog rename = shown(RenameDialog.class);
        ((EditText) rename.findViewById(R.id.input)).setText("Bills");
        rename.findViewById(R.id.positiveButton).performClick();
        // The new name reaches storage as the display name; the node is still found under its
        // unchanged file name.
        assertEquals("Bills", ScanStorage.getInstance().getRoot().findChild(doc.getFileName()).getDisplayName());

        activity.findViewById(R.id.bottom_menu).findViewById(R.id.more).performClick();
        idle();
        // Row 1 of the more menu asks to delete all pages; the rename dialog must already be
        // closed.
        clickPopupItem(1);
        Dialog confirm = shown(ConfirmDialog.class);
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse(shown instanceof RenameDialog && shown.isShowing());
        }
        confirm.findViewById(R.id.positiveButton).performClick();
        idle();
        // Deleting all pages leaves the document node in storage with no children.
        assertEquals(0, ScanStorage.getInstance().getRoot().findChild(doc.getFileName()).sortedChildren().size());
        // The emptied document sends the user home, with its file name in the delete list, and the
        // page list finishes.
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(doc.getFileName(), home.getStringArrayListExtra("INTENT_KEY_DELETE_DOCUMENT_ID_LIST").get(0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void failedUploadExportHidesTheProgressDialog() throws Exception {
        SharedPrefs.setBoolean(RuntimeEnvironment.getApplication(), "PAGE_LIST_GUIDE_KEY", true);
        // the slash leaves the temporary PDF no folder to be written in, so the export fails
        PageListActivity activity = open(document("Bills 1/2", Color.RED));
        // Async tasks are queued in this list instead of run, so the export can be watched while
        // it is still pending.
        ArrayList<Runnable> export = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(export::add);
        activity.findViewById(R.id.bottom_menu).findViewById(R.id.more).performClick();
        idle();
        // Row 3 of the more menu starts the export that shows the progress dialog.
        clickPopupItem(3);
        // still exporting after 400 ms
        assertTrue(activity.progressDialog.isShowing());
        // The queued task is run by hand, then idling delivers its result on the main looper,
        // where the error toast and the dialog dismissal happen.
        export.get(0).run();
        idle();
        assertEquals(activity.getString(R.string.something_went_wrong), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.progressDialog.isShowing());
        // Because the export failed, nothing is started to share or upload a file.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void selectedPageMovesToAnotherDocumentWhosePageListOpensWithIt() throws Exception {
        SharedPrefs.setBoolean(RuntimeEnvironment.getApplication(), "PAGE_LIST_GUIDE_KEY", true);
        ScanNode source = document("Receipts", Color.RED, Color.GREEN, Color.BLUE);
        ScanNode target = document("Letter", Color.YELLOW);
        PageListActivity activity = open(source);
        activity.onSelectClick();
        idle();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Selects the first page; the menu here is the multi-select bottom bar, not the normal
        // one.
        list.getChildAt(0).performClick();
        activity.findViewById(R.id.bottom_multi_select_menu).findViewById(R.id.more).performClick();
        idle();
        // Row 1 of this menu is move, sent as TYPE 1; the default 0 passed to getIntExtra makes a
        // missing extra fail.
        clickPopupItem(1);
        Intent move = shadowOf(activity).getNextStartedActivity();
        assertEquals(1, move.getIntExtra("TYPE", 0));

        // The chooser is built from the exact intent the page list started, so both documents
        // appear in it.
        CopyMoveActivity chooser = Robolectric.buildActivity(CopyMoveActivity.class, move).setup().get();
        idle();
        assertEquals(2, ((RecyclerView) chooser.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        draw(chooser, "copy-move");
        Intent opened = pick(chooser, "Letter");
        // After the move the target holds 1 + 1 = 2 pages and the source 3 - 1 = 2.
        assertEquals(2, ScanStorage.getInstance().getRoot().findChild(target.getFileName()).sortedChildren().size());
        assertEquals(2, ScanStorage.getInstance().getRoot().findChild(source.getFileName()).sortedChildren().size());
        // The intent the chooser started opens the target's page list, which shows both pages.
        PageListActivity targetList = Robolectric.buildActivity(PageListActivity.class, opened).setup().get();
        idle();
        assertEquals(2, ((RecyclerView) targetList.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        // the moved page is the one the new list highlights
        ArrayList<String> added = opened.getStringArrayListExtra("INTENT_KEY_ADD_NEW_PAGE_ID_LIST");
        assertEquals(1, added.size());
        assertNotNull(ScanStorage.getInstance().getRoot().findChild(target.getFileName()).findChild(added.get(0)));
    }

    /**
     * Runs in list mode to check that selection ticks also show in list rows.
     */
    @Test
    public void selectedPagesAreDeletedAndTheRestRenumbered() throws Exception {
        SharedPrefs.setBoolean(RuntimeEnvironment.getApplication(), "PAGE_LIST_GUIDE_KEY", true);
        ScanNode doc = document("Receipts", Color.RED, Color.GREEN, Color.BLUE);
        PageListActivity activity = open(doc);
        activity.onViewModeClick();
        idle();
        activity.onSelectClick();
        idle();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Selects the first and third of the three pages.
        list.getChildAt(0).performClick();
        list.getChildAt(2).performClick();
        idle();
        // the selected rows show their tick
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.checkBox).getVisibility());
        assertTrue(((android.widget.CheckBox) list.getChildAt(2).findViewById(R.id.checkBox)).isChecked());
        draw(activity, "pagelist-list-selected");
        // Index 2 is removed before index 0 so the indices don't shift: removing 0 first would
        // move the old third page to index 1.
        ArrayList<String> kept = names(activity);
        kept.remove(2);
        kept.remove(0);
        activity.findViewById(R.id.bottom_multi_select_menu).findViewById(R.id.more).performClick();
        idle();
        // Row 2 of the multi-select menu deletes the selection after a confirm.
        clickPopupItem(2);
        shown(ConfirmDialog.class).findViewById(R.id.positiveButton).performClick();
        idle();
        assertEquals(kept, names(activity));

        // ScanStorage is initialised again before reading, so the check runs on storage read
        // afresh rather than on the nodes this screen changed.
        ScanStorage.init(RuntimeEnvironment.getApplication());
        ArrayList<ScanNode> stored = ScanStorage.getInstance().getRoot().findChild(doc.getFileName()).sortedChildren();
        assertEquals(1, stored.size());
        assertEquals(kept.get(0), stored.get(0).getFileName());
        // The one page left was second of three; it is now numbered page 1.
        assertEquals(1, stored.get(0).getNPage());
    }

    @Test
    public void selectedPagesCopyToAnotherDocumentAndStayInTheirOwn() throws Exception {
        SharedPrefs.setBoolean(RuntimeEnvironment.getApplication(), "PAGE_LIST_GUIDE_KEY", true);
        ScanNode source = document("Receipts", Color.RED, Color.GREEN);
        ScanNode target = document("Letter", Color.YELLOW);
        PageListActivity activity = open(source);
        activity.onSelectClick();
        idle();
        // Select all picks both pages of the source, so the copy intent lists two page ids.
        activity.findViewById(R.id.toolbar_select_all).performClick();
        idle();
        activity.findViewById(R.id.bottom_multi_select_menu).findViewById(R.id.more).performClick();
        idle();
        clickPopupItem(0);
        Intent copy = shadowOf(activity).getNextStartedActivity();
        // Row 0 is copy, sent as TYPE 0; the default of 1 makes a missing extra fail this
        // assertion.
        assertEquals(0, copy.getIntExtra("TYPE", 1));
        assertEquals(2, copy.getStringArrayListExtra("KEY_PAGE_ID_LIST").size());

        CopyMoveActivity chooser = Robolectric.buildActivity(CopyMoveActivity.class, copy).setup().get();
        idle();
        Intent opened = pick(chooser, "Letter");
        assertEquals(target.getFileName(), opened.getStringExtra("INTENT_KEY_DOCUMENT_ID"));
        PageListActivity targetList = Robolectric.buildActivity(PageListActivity.class, opened).setup().get();
        idle();
        // The target now shows its 1 page plus the 2 copies, while the source keeps its 2.
        assertEquals(3, ((RecyclerView) targetList.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        assertEquals(2, ScanStorage.getInstance().getRoot().findChild(source.getFileName()).sortedChildren().size());
    }

    @Test
    public void tappedPageOpensTheViewerThatSwipesCountsAndDeletesOnePage() throws Exception {
        SharedPrefs.setBoolean(RuntimeEnvironment.getApplication(), "PAGE_LIST_GUIDE_KEY", true);
        ScanNode doc = document("Receipts", Color.RED, Color.GREEN, Color.BLUE);
        PageListActivity activity = open(doc);
        ((RecyclerView) activity.findViewById(R.id.recycler_view)).getChildAt(0).performClick();
        idle();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(PagePreviewActivity.class.getName(), view.getComponent().getClassName());

        PagePreviewActivity viewer = Robolectric.buildActivity(PagePreviewActivity.class, view).setup().get();
        idle();
        TextView counter = viewer.findViewById(R.id.tvPageNumber);
        // The counter reads page 1 of 3 on open and follows the pager to page 2 of 3.
        assertEquals(viewer.getString(R.string.page_num, "1", "3"), counter.getText().toString());
        ((ViewPager) viewer.findViewById(R.id.pager)).setCurrentItem(1);
        idle();
        assertEquals(viewer.getString(R.string.page_num, "2", "3"), counter.getText().toString());
        draw(viewer, "page-viewer");

        // After the confirmed delete, storage holds two pages and the viewer stays at position 2,
        // now out of 2.
        viewer.onDelete();
        shown(ConfirmDialog.class).findViewById(R.id.positiveButton).performClick();
        idle();
        assertEquals(2, ScanStorage.getInstance().getRoot().findChild(doc.getFileName()).sortedChildren().size());
        assertEquals(viewer.getString(R.string.page_num, "2", "2"), counter.getText().toString());
    }

    @Test
    public void draggedPageKeepsItsNewPlaceOnStorage() throws Exception {
        SharedPrefs.setBoolean(RuntimeEnvironment.getApplication(), "PAGE_LIST_GUIDE_KEY", true);
        ScanNode doc = document("Receipts", Color.RED, Color.GREEN, Color.BLUE);
        PageListActivity activity = open(doc);
        // Reposition mode shows its own toolbar in place of the normal one.
        activity.onRepositionClick();
        idle();
        assertEquals(View.VISIBLE, activity.changePositionToolbar.getVisibility());
        ArrayList<String> before = names(activity);
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // the first page dragged onto the third, as the touch helper reports a drag
        ItemMoveCallback drag = new ItemMoveCallback((PageListAdapter) list.getAdapter());
        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
        drag.onMove(list, first, list.findViewHolderForAdapterPosition(2));
        drag.clearView(list, first);
        idle();
        // With pages a, b, c, moving the first to the end gives b, c, a.
        ArrayList<String> expected = new ArrayList<>(before);
        expected.add(expected.remove(0));
        assertEquals(expected, names(activity));

        // Storage is initialised again and its pages are sorted with NodeComparators, so the saved
        // order can be compared with the list.
        ScanStorage.init(RuntimeEnvironment.getApplication());
        ArrayList<ScanNode> stored = ScanStorage.getInstance().getRoot().findChild(doc.getFileName()).sortedChildren();
        Collections.sort(stored, NodeComparators.comparatorFor(3));
        ArrayList<String> storedNames = new ArrayList<>();
        for (ScanNode page : stored) {
            storedNames.add(page.getFileName());
        }
        assertEquals(expected, storedNames);
    }

    /**
     * Reads the activity's private pageListHelper by reflection and returns its guide, which the
     * last test expects to be null when no tour runs.
     */
    static Object guide(PageListActivity activity) {
        PageListGuide guide = ReflectionHelpers.getField(activity, "pageListHelper");
        return guide.guide;
    }

    @Test
    public void tourGuidesImportSaveShareMoreInTurnShownOnce() throws Exception {
        ScanNode doc = document("Receipts", Color.RED);
        // The guide preference is not set here, so the tour starts on open.
        PageListActivity activity = open(doc);
        View bar = activity.findViewById(R.id.bottom_menu);
        // each button moves the guide on to the next step instead of running its action
        int[] buttons = {R.id.import_more, R.id.save, R.id.share};
        int[] titles = {R.string.save, R.string.share, R.string.and_more};
        // Each tap moves the tour on instead of acting: import shows the save step, save the share
        // step, share the more step, and nothing is started.
        for (int i = 0; i < 3; i++) {
            bar.findViewById(buttons[i]).performClick();
            idle();
            assertNull(shadowOf(activity).getNextStartedActivity());
            ViewGroup box = ((TourGuideStep) ReflectionHelpers.getField(guide(activity), "step")).container;
            assertEquals(activity.getString(titles[i]), ((TextView) box.getChildAt(0)).getText().toString());
        }
        // On the last step the box's second text is the more button's description.
        ViewGroup box = ((TourGuideStep) ReflectionHelpers.getField(guide(activity), "step")).container;
        assertEquals(activity.getString(R.string.upload_print_pdf_preview_etc), ((TextView) box.getChildAt(1)).getText().toString());
        draw(activity, "pagelist-guide-more");
        // its box lies inside the window, above the button it points at
        int[] boxAt = new int[2];
        int[] moreAt = new int[2];
        box.getLocationInWindow(boxAt);
        bar.findViewById(R.id.more).getLocationInWindow(moreAt);
        // The box lies within the window's width, and its bottom edge is no lower than the top of
        // the more button.
        assertTrue(boxAt[0] >= 0 && boxAt[0] + box.getWidth() <= activity.getWindow().getDecorView().getWidth());
        assertTrue(boxAt[1] + box.getHeight() <= moreAt[1]);
        // By the last step the tour is stored as seen, so the more button now opens its popup.
        assertTrue(SharedPrefs.getBoolean(activity, "PAGE_LIST_GUIDE_KEY", false));
        bar.findViewById(R.id.more).performClick();
        idle();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        // the tour is over: import opens the gallery picker
        bar.findViewById(R.id.import_more).performClick();
        assertNotNull(shadowOf(activity).getNextStartedActivity());

        // Reopening the same document starts no tour, because the preference is already set.
        assertNull(guide(open(doc)));
    }
}

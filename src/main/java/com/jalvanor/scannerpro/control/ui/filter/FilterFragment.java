/*
 * Shows the host PagePreviewActivity's page list in a ViewPager, with a FilterMenu bound to the
 * selected page. Filter results arrive in onFilterApplied on the background handler. That method
 * writes the filter to the page at lastInitFilterPageIndex and keeps the preview in
 * processedBitmap. On the next page change, UpdatePreviewTask is posted for that preview. Confirm
 * dialogs and the popups call back into applyFilter, rotatePage, onReorder and onDelete, which
 * change the shared page list and reset the adapter. lastInitFilterPageIndex and processedBitmap
 * are read and written on both the UI thread and the background handler.
 */
package com.jalvanor.scannerpro.control.ui.filter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvanor.scannerpro.R;
import com.jalvanor.scannerpro.control.ui.camera.PagePreviewActivity;
import com.jalvanor.scannerpro.control.ui.camera.ScanPage;
import com.jalvanor.scannerpro.control.ui.camera.image.BitmapSaver;
import com.jalvanor.scannerpro.control.ui.common.ConfirmDialog;
import com.jalvanor.scannerpro.control.ui.filter.crop.CropDialog;
import com.jalvanor.scannerpro.control.ui.filter.popup.FilterActionPopup;
import com.jalvanor.scannerpro.control.ui.filter.popup.FilterMenu;
import com.jalvanor.scannerpro.control.ui.filter.popup.SlidingPanel;
import com.jalvanor.scannerpro.control.ui.filter.preview.PageFragment;
import com.jalvanor.scannerpro.control.ui.filter.preview.PagePagerAdapter;
import com.jalvanor.scannerpro.control.ui.main.EasyScannerApplication;
import com.jalvanor.scannerpro.sdk.filter.BitmapRecycler;
import com.jalvanor.scannerpro.sdk.filter.FilterManager;
import com.jalvanor.scannerpro.sdk.filter.seekbar.FilterListener;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The page filter screen after a scan: a pager over the new pages with the filter menu below it,
 * crop, delete, reorder and close. The pages are the host activity's.
 */
public class FilterFragment extends Fragment implements View.OnClickListener, ViewPager.OnPageChangeListener,
        FilterMenu.FilterChangeListener, FilterListener, CropDialog.CropCallback, FilterActionPopup.ActionListener {
    Activity activity;
    ViewPager viewPager;
    PagePagerAdapter pagerAdapter;
    TextView pageNumText;
    FilterActionPopup moreMenu;
    SlidingPanel menuController;
    View outsideLayout;
    /**
     * Set to the first page, and later only in the branch of onPageSelected where no filtered
     * preview is pending.
     */
    ScanPage lastPage;
    /**
     * Index of the page that onFilterApplied writes to. It follows every page selection.
     */
    int lastInitFilterPageIndex;
    /**
     * The last filtered preview of lastPage; it becomes that page's thumbnail when another page is
     * selected.
     */
    Bitmap processedBitmap;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (Activity) context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_filter, container, false);
        viewPager = view.findViewById(R.id.viewPager);
        pageNumText = view.findViewById(R.id.tvPageNumber);
        outsideLayout = view.findViewById(R.id.outsideLayout);
        outsideLayout.setOnTouchListener(new FilterPageNavigator(this, activity));
        for (int id : new int[]{R.id.btClose, R.id.btMore, R.id.btCrop, R.id.btFilter, R.id.btSave}) {
            view.findViewById(id).setOnClickListener(this);
        }
        // getPages casts the host to PagePreviewActivity on every call, so the fragment only works
        // inside that activity.
        pagerAdapter = new PagePagerAdapter(getChildFragmentManager(), this, activity, getPages());
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(this);
        moreMenu = new FilterActionPopup(activity, this);
        // With a single page there is nothing to swap with; onReorder would pick target -1.
        if (getPages().size() == 1) {
            moreMenu.hideReorder();
        }
        // The host's list must hold at least one page here, or get(0) throws.
        lastPage = getPages().get(0);
        lastInitFilterPageIndex = 0;
        FilterMenu menu = new FilterMenu(activity, this, this, (RelativeLayout) view.findViewById(R.id.menuContainer), lastPage.getFilter());
        menuController = menu;
        menu.bindPage(lastPage);
        showPageNumber();
        return view;
    }

    public ArrayList<ScanPage> getPages() {
        return ((PagePreviewActivity) activity).getPages();
    }

    public ScanPage getCurrentPage() {
        int position = viewPager.getCurrentItem();
        // Returns null when the pager position is not below the list size, for example position 3
        // with 3 pages.
        return position < getPages().size() ? getPages().get(position) : null;
    }

    public PageFragment getCurrentFilterView() {
        // Null when the fragment at the current position is not alive, since the registry drops
        // destroyed fragments.
        return (PageFragment) pagerAdapter.getRegisteredFragment(viewPager.getCurrentItem());
    }

    void showPageNumber() {
        // The pager index is 0-based, so item 0 of 4 pages shows as page 1 of 4.
        pageNumText.setText(getString(R.string.page_num_d, viewPager.getCurrentItem() + 1, pagerAdapter.getCount()));
    }

    /**
     * A touch outside the filter menu closes it.
     */
    public void hideOutsideLayout() {
        outsideLayout.setVisibility(View.GONE);
        if (menuController.isVisible()) {
            menuController.hide(null);
        }
    }

    /**
     * The current page's filter, at the given strength, goes to every page; their thumbnails are
     * filtered again on the background handler.
     */
    public void applyFilter(int level) {
        ScanPage current = getCurrentPage();
        for (ScanPage page : getPages()) {
            page.setFilter(current.getFilter());
            page.setColorFilter(current.getColorFilter());
            page.setColorLevel(current.getColorLevel());
            page.setFilterLevel(level);
        }
        // The loop above only changes page fields. Rendering and saving the thumbnails runs on the
        // background handler.
        EasyScannerApplication.getBackgroundHandler().post(new ThumbnailTask(this));
    }

    /**
     * Shows the current page again after its crop or rotation changed, and filters it from its new
     * original.
     */
    public void rotatePage() {
        // Cleared so a preview made before the crop or rotation is not posted as a thumbnail on
        // the next page change.
        processedBitmap = null;
        int position = viewPager.getCurrentItem();
        // Setting the same list again rebuilds the page fragments. The old position is then
        // restored without animation.
        pagerAdapter.setPages(getPages());
        viewPager.setCurrentItem(position, false);
        ((FilterMenu) menuController).bindPage(getCurrentPage());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btClose:
                // Closing discards the pages only through ToolbarCloseListener, after the user
                // confirms.
                new ConfirmDialog(activity).setTitle(getString(R.string.discard_pages))
                        .setMessage(getString(R.string.discard_pages_message))
                        .setListener(new ToolbarCloseListener(this)).show();
                break;
            case R.id.btMore:
                moreMenu.show(v);
                break;
            case R.id.btCrop:
                new CropDialog(activity, getCurrentPage(), this).show();
                break;
            case R.id.btFilter:
                menuController.show(null);
                outsideLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.btSave:
                ((PagePreviewActivity) activity).savePages();
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        showPageNumber();
        // A pending preview exists only when a filter result arrived since the last selection or
        // rotatePage.
        if (processedBitmap != null && lastPage != null) {
            // The preview is the thumbnail of the page left behind only, not of the next ones.
            EasyScannerApplication.getBackgroundHandler().post(new UpdatePreviewTask(this, position));
            // The background handler runs posts in order, so processedBitmap is cleared only after
            // UpdatePreviewTask has run.
            EasyScannerApplication.getBackgroundHandler().post(new Runnable() {
                @Override
                public void run() {
                    processedBitmap = null;
                }
            });
        } else {
            lastPage = getPages().get(position);
        }
        // Updated at once on the UI thread, so a filter result that arrives later is written to
        // the newly selected page.
        lastInitFilterPageIndex = position;
        ((FilterMenu) menuController).bindPage(getPages().get(position));
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onFilterSelected(FilterManager.FilterType name) {
        ((FilterMenu) menuController).setApplyAllText(name);
        ScanPage page = getCurrentPage();
        // The text filter lies over the colour filter the page had before.
        if (name == FilterManager.FilterType.TEXT && page.getFilter() != FilterManager.FilterType.TEXT) {
            page.setColorFilter(page.getFilter());
            page.setColorLevel(page.getFilterLevel());
        }
    }

    @Override
    public void onApplyChanged(boolean checked, int value) {
        // Unchecking does nothing here. Checking asks first, and ApplyAllConfirmListener applies
        // the level or unchecks the box.
        if (checked) {
            new ConfirmDialog(activity).setTitle(getString(R.string.apply_to_all))
                    .setMessage(getString(R.string.apply_to_all_message))
                    .setListener(new ApplyAllConfirmListener(this, value)).show();
        }
    }

    @Override
    public void onSeekStart() {
    }

    /**
     * Runs on the background handler: the preview becomes the current page's look.
     */
    @Override
    public void onFilterApplied(FilterManager.FilterType filter, int level, Bitmap bitmap) {
        // The page is found by the stored index rather than through the ViewPager, since this runs
        // off the UI thread.
        ScanPage page = getPages().get(lastInitFilterPageIndex);
        page.setFilter(filter);
        page.setFilterLevel(level);
        processedBitmap = bitmap;
        // The preview and the value text are posted in this order to the UI thread.
        activity.runOnUiThread(new BitmapPreviewTask(this, bitmap));
        activity.runOnUiThread(new ShowFilterValueTask(this, level));
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onApply() {
        // Runs PostRefreshTask on the calling thread, not through a handler.
        new PostRefreshTask(this).run();
    }

    @Override
    public void onReorder() {
        // The page moves one place on; the last page changes places with the one before it.
        int position = viewPager.getCurrentItem();
        // Example: with 3 pages, position 0 swaps with 1 and position 2 swaps with 1.
        int target = position + 1 < getPages().size() ? position + 1 : position - 1;
        Collections.swap(getPages(), position, target);
        // The adapter is reset so the pager shows the new order. The moved page is then selected
        // so it stays on screen.
        pagerAdapter.setPages(getPages());
        viewPager.setCurrentItem(target, false);
        showPageNumber();
    }

    @Override
    public void onDelete() {
        new ConfirmDialog(activity).setTitle(getString(R.string.delete_page))
                .setMessage(getString(R.string.delete_page_message))
                .setListener(new DeletePageAction(this)).show();
    }

    @Override
    public void onDismiss() {
    }

    /**
     * Writes a filtered thumbnail for every page, then shows the pages again.
     */
    static class ThumbnailTask implements Runnable {
        final FilterFragment owner;

        ThumbnailTask(FilterFragment owner) {
            this.owner = owner;
        }

        @Override
        public void run() {
            FilterManager manager = FilterManager.getInstance();
            // Walks a copy of the list rather than the list the UI thread changes.
            for (ScanPage page : new ArrayList<>(owner.getPages())) {
                // TEXT pages run the text filter on their original over the stored colour filter
                // and colour level. Other pages apply their own filter and level.
                Bitmap thumb = page.getFilter() == FilterManager.FilterType.TEXT
                        ? manager.applyFilterWithText(FilterManager.bitmapToMat(page.loadOriginalBitmap()),
                        page.getColorFilter(), page.getColorLevel(), page.getFilterLevel(), false)
                        : manager.applyFilter(page.loadOriginalBitmap(), page.getFilter(), page.getFilterLevel(), false);
                BitmapSaver.saveBitmap(thumb, page.getThumbUri());
                // Only the saved file is kept, so the bitmap is recycled once written.
                BitmapRecycler.recycle(thumb);
            }
            owner.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // rotatePage must run on the UI thread, where it rebuilds the pages so the new
                    // thumbnails appear.
                    owner.rotatePage();
                }
            });
        }
    }
}

/*
 * Pager adapter that makes one PageFragment per ScanPage in the list, passing along the activity
 * and the FilterFragment host. Returning POSITION_NONE for every item makes the pager drop and
 * recreate its fragments on each notifyDataSetChanged, such as after setPages. Each title reads as
 * the page number over the page count.
 */
package com.jalvanor.scannerpro.control.ui.filter.preview;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;

import com.jalvanor.scannerpro.R;
import com.jalvanor.scannerpro.control.ui.camera.ScanPage;
import com.jalvanor.scannerpro.control.ui.camera.fragment.pagepreview.FragmentRegistryPagerAdapter;
import com.jalvanor.scannerpro.control.ui.filter.FilterFragment;

import java.util.ArrayList;

import app.scanner.util.DebugLog;

public class PagePagerAdapter extends FragmentRegistryPagerAdapter {

    /**
     * Replaced, not copied, by the constructor and by setPages; a null list counts as zero pages.
     */
    private ArrayList<ScanPage> pages = new ArrayList<>();
    /**
     * Tracks only the fragment returned by the last getItem call.
     */
    private PageFragment currentFragment;
    private FilterFragment filterHost;
    private Activity activity;

    public PagePagerAdapter(FragmentManager fm, FilterFragment filterHost, Activity activity, ArrayList<ScanPage> pages) {
        super(fm);
        this.activity = activity;
        this.pages = pages;
        this.filterHost = filterHost;
    }

    public void setPages(ArrayList<ScanPage> pages) {
        this.pages = pages;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return pages == null ? 0 : pages.size();
    }

    /**
     * Return the Fragment associated with a specified position.
     */
    @Override
    public android.support.v4.app.Fragment getItem(final int position) {
        DebugLog.log("getItem: " + position);
        currentFragment = PageFragment.newInstance(activity, filterHost, pages.get(position));
        return currentFragment;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Position is zero-based, so position 0 of three pages passes "1" and "3" to page_num.
        return activity.getString(R.string.page_num, String.valueOf(position + 1), String.valueOf(getCount()));
    }
}

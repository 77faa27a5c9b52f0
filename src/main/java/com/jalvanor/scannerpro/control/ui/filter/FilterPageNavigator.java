/*
 * Turns swipe gestures on the filter screen into page changes on the owner's pager: a left swipe
 * moves forward one page and a right swipe moves back one. Every gesture, including vertical
 * swipes and the end of a swipe, also calls the owner's hideOutsideLayout.
 */
package com.jalvanor.scannerpro.control.ui.filter;

import android.content.Context;

class FilterPageNavigator extends SwipeTouchListener {
    final FilterFragment owner;

    FilterPageNavigator(FilterFragment owner, Context context) {
        super(context);
        this.owner = owner;
    }

    @Override
    public void onSwipeUp() {
        owner.hideOutsideLayout();
    }

    @Override
    public void onSwipeDown() {
        owner.hideOutsideLayout();
    }

    @Override
    public void onSwipeLeft() {
        // Compares the current index with the adapter's page count before stepping forward with
        // animation.
        if (owner.viewPager.getCurrentItem() < owner.pagerAdapter.getCount()) {
            owner.viewPager.setCurrentItem(owner.viewPager.getCurrentItem() + 1, true);
        }
        owner.hideOutsideLayout();
    }

    @Override
    public void onSwipeRight() {
        // Index 0 is the first page, so stepping back is only tried from index 1 or later.
        if (owner.viewPager.getCurrentItem() >= 1) {
            owner.viewPager.setCurrentItem(owner.viewPager.getCurrentItem() - 1, true);
        }
        owner.hideOutsideLayout();
    }

    @Override
    public void onSwipeEnd() {
        owner.hideOutsideLayout();
    }

}

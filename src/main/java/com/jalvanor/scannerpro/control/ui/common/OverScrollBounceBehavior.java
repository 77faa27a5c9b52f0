/*
 * CoordinatorLayout behavior that slides the nested scroll target's children sideways by the
 * horizontal scroll its content could not use, then animates them back to rest when scrolling
 * stops. onStartNestedScroll resets the shared offset and accepts every nested scroll.
 * onNestedScroll adds up the unconsumed distance, and onStopNestedScroll animates the translations
 * back to zero. For example, unconsumed dx of 15 and then 10 leaves offset at -25, so each child
 * is drawn 25 px to the left.
 */
package com.jalvanor.scannerpro.control.ui.common;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import app.scanner.util.DebugLog;

public class OverScrollBounceBehavior extends CoordinatorLayout.Behavior<View> {
    /**
     * Negated running sum of the unconsumed horizontal scroll since the last start, applied as
     * translationX.
     */
    private int offset;

    public OverScrollBounceBehavior() {
    }

    public OverScrollBounceBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, View child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        DebugLog.log("OverScrollBounceBehavior onNestedScroll: " + dxUnconsumed);
        // A scroll that is purely vertical or fully consumed leaves the current translation
        // unchanged.
        if (dxUnconsumed == 0) return;
        offset -= dxUnconsumed;
        View group = target;
        // The target is cast to ViewGroup, so a target that is not a container throws here.
        int count = ((ViewGroup) group).getChildCount();
        for (int i = 0; i < count; i++) {
            ((ViewGroup) group).getChildAt(i).setTranslationX(offset);
        }
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, View child, View directTargetChild, View target, int nestedScrollAxes) {
        offset = 0;
        // Returning true for every axis means this behavior receives all nested scrolls from its
        // children.
        return true;
    }

    @Override
    public void onStopNestedScroll(CoordinatorLayout coordinatorLayout, View child, View target) {
        DebugLog.log("OverScrollBounceBehavior onStopNestedScroll: " + offset);
        ViewGroup group = ((ViewGroup) target);
        int count = group.getChildCount();
        DebugLog.log("OverScrollBounceBehavior onStopNestedScroll count: " + count);
        // With a single RecyclerView child, its item views are animated back along with the
        // RecyclerView itself, which onNestedScroll shifted.
        if (count == 1 && group.getChildAt(0) instanceof RecyclerView) {
            RecyclerView recyclerView = (RecyclerView) group.getChildAt(0);
            ViewCompat.animate(recyclerView).translationX(0).start();
            DebugLog.log("OverScrollBounceBehavior onStopNestedScroll recyclerView count: " + recyclerView.getChildCount());
            for (int i = 0; i < recyclerView.getChildCount(); i++) {
                View view = recyclerView.getChildAt(i);
                DebugLog.log("OverScrollBounceBehavior onStopNestedScroll: " + view.getClass());
                ViewCompat.animate(view).translationX(0).start();
            }
        } else {
            // With any other layout, each direct child is animated from its shifted position back
            // to zero.
            for (int i = 0; i < count; i++) {
                View view = group.getChildAt(i);
                DebugLog.log("OverScrollBounceBehavior onStopNestedScroll: " + view.getClass());
                ViewCompat.animate(view).translationX(0).start();
            }
        }

    }
}

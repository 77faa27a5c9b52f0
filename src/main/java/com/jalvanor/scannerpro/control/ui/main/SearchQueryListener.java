/*
 * Filters the document list live as the search text changes. The activity's adapter contents are
 * replaced with ScanStorage search results, and the empty-result view is shown when the results
 * are empty.
 */
package com.jalvanor.scannerpro.control.ui.main;

import android.support.v7.widget.SearchView;
import android.view.View;

import com.jalvanor.scannerpro.model.ScanNode;
import com.jalvanor.scannerpro.model.ScanStorage;

import java.util.ArrayList;

import app.scanner.util.DebugLog;

class SearchQueryListener implements SearchView.OnQueryTextListener {
    final MainActivity activity;

    SearchQueryListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submitting adds nothing, because results already update on every change; returning false
        // leaves submission to SearchView's default handling.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        DebugLog.log("mSearchView.onQueryTextChange :" + newText);
        // Skipped while resume work is pending or before the adapter exists, but the change is
        // still reported as handled.
        if (!activity.resumeWorkPending && activity.recyclerAdapter != null) {
            ArrayList<ScanNode> result = ScanStorage.getInstance().search(newText);
            activity.recyclerAdapter.setDocuments(result);
            activity.emptySearchResultView.setVisibility(result.size() > 0 ? View.GONE : View.VISIBLE);
        }
        return true;
    }
}

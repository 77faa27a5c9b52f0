/*
 * Binds a document's pages to RecyclerView rows in one of three modes. In view mode a tap opens
 * the page preview, and in multi selection taps toggle pages in selectedPages, with each change
 * dispatched as a result carrying the selected and total counts. Drag sort mode shows drag handles
 * served by the ItemTouchHelper. The constructor registers selection, mode and notify listeners
 * with the EventDispatcher. Pages listed in pendingPages get a one-time scale animation when they
 * are first bound.
 */
package com.jalvanor.scannerpro.control.ui.page_list;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvanor.scannerpro.R;
import com.jalvanor.scannerpro.control.ui.common.CommonUtils;
import com.jalvanor.scannerpro.control.ui.common.EventDispatcher;
import com.jalvanor.scannerpro.control.ui.page_preview.PagePreviewActivity;
import com.jalvanor.scannerpro.model.NodeComparators;
import com.jalvanor.scannerpro.model.ScanNode;
import com.jalvanor.scannerpro.sdk.filter.FilterService;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import app.scanner.util.DebugLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

class PageListAdapter extends RecyclerView.Adapter<PageListAdapter.PageViewHolder> {

    /**
     * Reused for every selection change, so each dispatch overwrites the counts carried by the
     * previous one.
     */
    Bundle resultBundle;
    ScanNode document;
    // Grid : 0, List : 1, Last Item : 2, Last Grid: 3
    int viewType = -1;
    // 11: view, 12: multi selection, 13: drag sort
    int mode = 11;

    /**
     * Replaced by a copy in setData, and positions in this list are the adapter positions used by
     * every bind and click.
     */
    ArrayList<ScanNode> pages = new ArrayList<>();
    /**
     * Holds page references, so contains and remove rely on ScanNode equality. handleClick checks
     * contains before selectItem, so a tap never adds the same page twice.
     */
    ArrayList<ScanNode> selectedPages = new ArrayList<>();
    /**
     * Pages waiting for the scale animation; onBindViewHolder removes each one after animating it
     * once.
     */
    ArrayList<ScanNode> pendingPages = new ArrayList<>();
    private Context context;
    EventDispatcher eventDispatcher;
    RecyclerView recyclerView;
    Bundle tempBundle;
    ItemTouchHelper touchHelper;
    FirebaseAnalytics analytics;

    /**
     * Builds the drag helper and registers the selection, mode and notify listeners with the
     * dispatcher. The helper must be attached to the same RecyclerView the adapter draws into.
     */
    PageListAdapter(Context context, RecyclerView recyclerView, EventDispatcher eventDispatcher) {
        this.context = context;
        this.eventDispatcher = eventDispatcher;
        this.recyclerView = recyclerView;
        ItemTouchHelper.Callback callback = new ItemMoveCallback(this);
        touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(this.recyclerView);
        ListModeCallback listMode = new ListModeCallback(this);
        ListSelectionCallback listSelection = new ListSelectionCallback(this);
        RecyclerNotifyHandler recyclerNotifyHandler = new RecyclerNotifyHandler(this);
        this.eventDispatcher.addListener(listSelection);
        this.eventDispatcher.addListener(listMode);
        this.eventDispatcher.addListener(recyclerNotifyHandler);
        tempBundle = new Bundle();
        resultBundle = new Bundle();
        this.analytics = FirebaseAnalytics.getInstance(context);
    }

    @Override
    public PageViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        View view;
        // Only view type 0 inflates the grid item, and every other type, including the trailing
        // types 2 and 3, uses the list item layout.
        if (viewType == 0) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.activity_page_list_recycler_view_grid_item, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.activity_page_list_recycler_view_list_item, parent, false);
        }
        // A new ItemMenuCallback for each holder receives that holder's menu selections and drag
        // starts through ItemEventListener.
        ItemMenuCallback itemEventListener = new ItemMenuCallback(this);
        // The 0 only sets the holder's initial position field, and clicks read getAdapterPosition
        // instead.
        return new PageViewHolder(this, view, itemEventListener, 0);
    }

    /**
     * Example: selecting a third page in a ten-page document dispatches request 20, result 22 with
     * NUM_ITEM_SELECTED 3 and KEY_NUM_ITEM_TOTAL 10.
     */
    void selectItem(int position) {
        selectedPages.add(pages.get(position));
        resultBundle.putInt("NUM_ITEM_SELECTED", selectedPages.size());
        resultBundle.putInt("KEY_NUM_ITEM_TOTAL", pages.size());
        this.eventDispatcher.dispatchResult(20, 22, resultBundle);
    }

    @Override
    public int getItemViewType(int position) {
        // The index one past the last page gets type 3 in the grid layout and 2 otherwise. Every
        // other position uses the current viewType, which starts at -1.
        if (position == pages.size()) {
            if (viewType == 0) {
                return 3;
            }
            return 2;
        }

        return viewType;
    }

    private void playScaleAnimation(View view) {
        Animation scaleAnimation = AnimationUtils.loadAnimation(recyclerView.getContext(), R.anim.scale_center);
        view.startAnimation(scaleAnimation);
    }

    final void deselectItem(int position) {
        // Removes the first element equal to that page. If the page was not selected the list
        // stays the same, but the counts are still dispatched.
        selectedPages.remove(pages.get(position));
        resultBundle.putInt("NUM_ITEM_SELECTED", selectedPages.size());
        resultBundle.putInt("KEY_NUM_ITEM_TOTAL", pages.size());
        this.eventDispatcher.dispatchResult(20, 22, resultBundle);
    }

    @Override
    public void onBindViewHolder(PageViewHolder holder, int position) {
        if (position == RecyclerView.NO_POSITION) {
            DebugLog.log("onBindViewHolder NO_POSITION");
            return;
        }
        final ScanNode page = this.pages.get(position);
        // timeView is null when the inflated layout has no tvTime view, so the date is only set
        // where it exists.
        holder.pageNumberView.setText(page.getNumberLabel());
        holder.nameView.setText(page.getDisplayName());
        if (holder.timeView != null) {
            holder.timeView.setText(CommonUtils.formatDate(page.getLastModified(),
                    recyclerView.getContext().getString(R.string.time_format)));
        }

        // While FilterService reports a save in progress, the load gets a ThumbnailLoadCallback
        // and the loading view stays as the holder constructor left it. Otherwise the loading view
        // is hidden at once. centerCrop with fit scales the image to the ImageView's measured
        // size.
        if (FilterService.isSaving) {
            DebugLog.log("Bind view with bitmap: " + page.getImageFile());
            ThumbnailLoadCallback thumbnailLoadCallback =
                    new ThumbnailLoadCallback(this, position, holder);
            RequestCreator builder = Picasso.with(recyclerView.getContext())
                    .load(page.getImageFile());
            builder.centerCrop();
            builder.fit();
            builder.into(holder.thumbnailView, thumbnailLoadCallback);
        } else {
            DebugLog.log("Bind view with bitmap: " + page.getImageFile());
            holder.hideLoadingView();
            RequestCreator builder = Picasso.with(recyclerView.getContext())
                    .load(page.getImageFile());
            builder.centerCrop();
            builder.fit();
            builder.into(holder.thumbnailView);
        }

        // Visibility follows the mode. Drag sort shows only the handle, and multi selection shows
        // only the checkbox, ticked from selectedPages. View mode shows only the action container
        // and clears the checkbox. Any other mode leaves the row as it was.
        switch (mode) {
            case 13: // drag sort
                holder.dragHandler.setVisibility(View.VISIBLE);
                holder.actionContainer.setVisibility(View.GONE);
                holder.checkBox.setVisibility(View.GONE);
                break;
            case 12: // multi selection
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.dragHandler.setVisibility(View.GONE);
                holder.actionContainer.setVisibility(View.GONE);
                holder.checkBox.setChecked(this.selectedPages.contains(page));
                break;
            case 11: // view
                holder.checkBox.setVisibility(View.GONE);
                holder.dragHandler.setVisibility(View.GONE);
                holder.checkBox.setChecked(false);
                holder.actionContainer.setVisibility(View.VISIBLE);
                break;
        }

        if (this.pendingPages.size() > 0) {
            Iterator<ScanNode> iterator = this.pendingPages.iterator();
            while (iterator.hasNext()) {
                // Compares by reference, so only the exact ScanNode objects passed to
                // setPendingPages are animated.
                if (page == iterator.next()) {
                    playScaleAnimation(holder.itemContainer);
                    // Removing through the iterator avoids a ConcurrentModificationException and
                    // keeps the animation from replaying when the row is bound again.
                    iterator.remove();
                    // getHandler is null while the RecyclerView is not attached to a window, and
                    // the ClearSelectionRunnable is then not posted.
                    if (recyclerView.getHandler() != null) {
                        recyclerView.getHandler().postDelayed(new ClearSelectionRunnable(this), 900L);
                    }
                    break;
                }
            }
        }
    }

    ArrayList<ScanNode> getSortedSelection() {
        // Sorting a copy keeps selectedPages in tap order. The copy is ordered by the comparator
        // NodeComparators returns for 3.
        ArrayList<ScanNode> result = new ArrayList<>(this.selectedPages);
        Collections.sort(result, NodeComparators
                .comparatorFor(3));
        return result;
    }

    @Override
    public int getItemCount() {
        return this.pages.size();
    }

    public void setData(ScanNode document, ArrayList<ScanNode> pages) {
        this.document = document;
        // Copying means later changes to the caller's list do not appear until setData runs again.
        // selectedPages is not cleared here.
        this.pages = new ArrayList<>(pages);
        this.notifyDataSetChanged();
    }

    void setPendingPages(ArrayList<ScanNode> pendingPages) {
        // Stores the caller's list itself, not a copy, so onBindViewHolder removes entries from
        // that same list.
        this.pendingPages = pendingPages;
    }

    @Override
    public void onViewDetachedFromWindow(PageViewHolder holder) {
        // Stops a scale animation still running on a row that leaves the window, so a recycled
        // view does not carry it over.
        holder.clearItemAnimation();
    }

    public void refreshAfterLoadFailure() {
        DebugLog.log("updateLoadFailCases");
        // Rebinds every row, so thumbnails reload and each loading view is set again from
        // FilterService.isSaving.
        this.notifyDataSetChanged();
    }

    /**
     * Looks up the row's views once. tvTime, btSaveAsPDF, imgDragHandler and loadingView may be
     * missing from a layout and are null-checked, but checkBox is used unconditionally, so both
     * layouts need it.
     */
    static class PageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        PageListAdapter adapter;
        int position = RecyclerView.NO_POSITION;
        TextView pageNumberView;
        TextView nameView;
        TextView timeView;
        ImageView thumbnailView;
        ImageView dragHandler;
        View loadingView;
        View itemContainer;
        View actionContainer;
        CheckBox checkBox;
        private ItemEventListener listener;

        PageViewHolder(PageListAdapter adapter, View view, ItemEventListener itemEventListener, int position) {
            super(view);
            this.position = position;
            this.itemContainer = view.findViewById(R.id.item_layout_container);
            this.adapter = adapter;
            this.listener = itemEventListener;
            pageNumberView = view.findViewById(R.id.tvPageNum);
            nameView = view.findViewById(R.id.tvName);
            timeView = view.findViewById(R.id.tvTime);
            thumbnailView = view.findViewById(R.id.imageView);
            dragHandler = view.findViewById(R.id.imgDragHandler);
            loadingView = view.findViewById(R.id.loadingView);
            actionContainer = view.findViewById(R.id.actionContainer);
            View imgSaveAsPDF = view.findViewById(R.id.btSaveAsPDF);
            if (imgSaveAsPDF != null) {
                imgSaveAsPDF.setOnClickListener(new PageClickListener(this));
            }
            checkBox = view.findViewById(R.id.checkBox);
            checkBox.setOnClickListener(new CheckBoxClickListener(this));
            view.setOnLongClickListener(new ItemLongClickListener(this, view));
            view.setOnClickListener(new SafeItemClickListener(this, view));
            if (dragHandler != null) {
                dragHandler.setOnTouchListener(new DragTouchListener(this, itemEventListener));
            }
            // Every holder starts with its loading view visible, and onBindViewHolder hides it
            // unless a save is in progress.
            showLoadingView();
        }

        void clearItemAnimation() {
            itemContainer.clearAnimation();
        }

        /**
         * Returns true while a save is in progress, even if the toast throws, so a caller can
         * block its action. Returns false otherwise.
         */
        boolean showWaitMessageIfSaving(Context context) {
            if (FilterService.isSaving) {
                try {
                    Toast.makeText(context,
                            R.string.please_wait_until_scanning_is_completed,
                            Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
            return false;
        }

        void hideLoadingView() {
            if (loadingView != null) {
                loadingView.setVisibility(View.GONE);
            }
        }

        void handleClick() {
            // getAdapterPosition gives the row's current index after moves, and a tap at
            // NO_POSITION during a pending layout is ignored.
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                // In multi selection a tap toggles both the page and the checkbox. In view mode it
                // logs a select-content analytics event and opens PagePreviewActivity at this
                // page. Drag sort mode ignores taps.
                if (adapter.mode == 12) {
                    ScanNode item = adapter.pages.get(position);
                    if (!adapter.selectedPages.contains(item)) {
                        adapter.selectItem(position);
                        checkBox.setChecked(true);
                    } else {
                        adapter.deselectItem(position);
                        checkBox.setChecked(false);
                    }
                } else if (adapter.mode == 11) {
                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "PAGE_LIST_VIEW_ITEM_CLICK");
                    bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "CONTENT_TYPE_ACTION");
                    adapter.analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                    Intent intent = new Intent(adapter.recyclerView.getContext(), PagePreviewActivity.class);
                    // The preview receives the document and the start page by file name, so
                    // document must already have been set through setData.
                    intent.putExtra("INTENT_KEY_DOCUMENT_ID", adapter.document.getFileName());
                    intent.putExtra("INTENT_KEY_START_PAGE_ID", adapter.pages.get(position).getFileName());
                    adapter.recyclerView.getContext().startActivity(intent);
                }
            }
        }

        void showLoadingView() {
            if (loadingView != null) {
                loadingView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                // Forwards the tapped view's id and the current position to the ItemEventListener.
                listener.onMenuItemSelected(view.getId(), position);
            }
        }

        interface ItemEventListener {

            void onDragStart(PageViewHolder viewHolder);

            void onMenuItemSelected(int menuId, int pageIndex);
        }
    }
}

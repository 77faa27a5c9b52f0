/*
 * Binds the scanned documents to a RecyclerView and keeps the multi-select state. Each row's
 * holder wires up the clicks: a row tap opens the document's page list in mode 11 or toggles its
 * selection in mode 12, the check box toggles selection, a long press starts selection, and the
 * action container asks the bus (30/31) to open the action sheet. Every selection change sends the
 * selected and total counts as bus request 20, result 22. The three listeners registered in the
 * constructor react to bus events for this adapter.
 */
package com.jalvanor.scannerpro.control.ui.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvanor.scannerpro.R;
import com.jalvanor.scannerpro.control.ui.common.CommonUtils;
import com.jalvanor.scannerpro.control.ui.common.EventDispatcher;
import com.jalvanor.scannerpro.control.ui.page_list.PageListActivity;
import com.jalvanor.scannerpro.model.ScanNode;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;

/**
 * Recycler adapter for the document list. viewMode 11 is normal browsing and 12 is multi-select.
 * viewType chooses the grid or list layout.
 */
class DocumentListAdapter extends RecyclerView.Adapter<DocumentListAdapter.DocumentViewHolder> {

    /**
     * Adapter positions index this list directly; setDocuments swaps in a copy.
     */
    ArrayList<ScanNode> documents;
    /**
     * Membership is tested with contains, so it relies on ScanNode equality; setDocuments leaves
     * this list untouched.
     */
    ArrayList<ScanNode> selectedDocuments;
    RecyclerView recyclerView;
    int viewMode;
    /**
     * getItemViewType returns this for every position, so all rows share one layout: 0 picks the
     * grid item and any other value the list item.
     */
    int viewType;
    EventDispatcher actionBus;
    /**
     * Reused by every holder's SelectedDocumentListener for the id it sends.
     */
    Bundle selectionBundle;
    /**
     * Reused for every count dispatch, and each dispatch overwrites both counts before sending.
     */
    Bundle countBundle;
    /**
     * new Handler() binds to the looper of the thread that builds the adapter.
     */
    Handler handler;
    private FirebaseAnalytics analytics;

    /**
     * The three listeners hold this adapter and are added to the bus here.
     */
    DocumentListAdapter(Context context, RecyclerView recyclerView, EventDispatcher actionBus) {
        this.viewMode = 11;
        this.viewType = -1; // LIST
        documents = new ArrayList<>();
        selectedDocuments = new ArrayList<>();
        handler = new Handler();
        this.actionBus = actionBus;
        this.recyclerView = recyclerView;
        ModeChangeListener modeChangeListener = new ModeChangeListener(this);
        SelectionModeListener selectionModeListener = new SelectionModeListener(this);
        ItemNotifyListener itemNotifyListener = new ItemNotifyListener(this);
        actionBus.addListener(selectionModeListener);
        actionBus.addListener(modeChangeListener);
        actionBus.addListener(itemNotifyListener);
        selectionBundle = new Bundle();
        countBundle = new Bundle();
        analytics = FirebaseAnalytics.getInstance(context);
    }

    /**
     * Appends without checking for duplicates, so callers test contains first or clear the list.
     * It then reports counts: for example, 3 of 10 documents sends NUM_ITEM_SELECTED 3 and
     * KEY_NUM_ITEM_TOTAL 10 as 20/22.
     */
    void addSelection(int position) {
        selectedDocuments.add(documents.get(position));
        countBundle.putInt("NUM_ITEM_SELECTED", selectedDocuments.size());
        countBundle.putInt("KEY_NUM_ITEM_TOTAL", documents.size());
        actionBus.dispatchResult(20,
                22, countBundle);
    }

    /**
     * remove(Object) drops the first equal entry. If the document was not selected the list stays
     * as it is, but the counts are still sent.
     */
    final void removeSelection(int position) {
        selectedDocuments.remove(documents.get(position));
        countBundle.putInt("NUM_ITEM_SELECTED", selectedDocuments.size());
        countBundle.putInt("KEY_NUM_ITEM_TOTAL", documents.size());
        actionBus.dispatchResult(20,
                22, countBundle);
    }

    /**
     * Returns the live list, so any change the caller makes changes the selection.
     */
    ArrayList<ScanNode> getSelectedDocuments() {
        return selectedDocuments;
    }

    @Override
    public void onBindViewHolder(DocumentViewHolder holder, int position) {
        if (position == RecyclerView.NO_POSITION) return;
        holder.titleView.setText(documents.get(position).getLabel());
        holder.timeView.setText(CommonUtils.formatDate(documents.get(position).getLastModified(),
                recyclerView.getContext().getString(R.string.time_format)));
        // countView is null in a layout without tvNum. The page count is used both to choose the
        // plural form and as the format argument.
        if (holder.countView != null)
            holder.countView.setText(recyclerView.getContext().getResources().getQuantityString(R.plurals.numberOfPages,
                    documents.get(position).getNPage(), documents.get(position).getNPage()));
        if (documents.get(position).getImageFile() != null) {
            RequestCreator request = Picasso.with(recyclerView.getContext()).load(documents.get(position).getImageFile());
            request.centerCrop();
            request.fit();
            request.into(holder.thumbnailView);
        } else {
            // A recycled row drops the previous document's image and any load still pending for it.
            Picasso.with(recyclerView.getContext()).cancelRequest(holder.thumbnailView);
            holder.thumbnailView.setImageDrawable(null);
        }
        // Rows are recycled across documents. Mode 11 therefore unchecks the hidden box, and mode
        // 12 sets the box from selection membership. Any other mode leaves the box and the
        // container as the previous binding left them.
        switch (viewMode) {
            case 11: {
                holder.checkBox.setVisibility(View.GONE);
                holder.checkBox.setChecked(false);
                holder.actionContainer.setVisibility(View.VISIBLE);
                break;
            }
            case 12: {
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.actionContainer.setVisibility(View.GONE);
                if (selectedDocuments.contains(documents.get(position))) {
                    holder.checkBox.setChecked(true);
                } else {
                    holder.checkBox.setChecked(false);
                }
                break;
            }
        }

    }

    /**
     * Copies the list so that later edits to the caller's list cannot shift positions without a
     * notify, then rebinds every row.
     */
    public void setDocuments(ArrayList<ScanNode> newList) {
        documents = new ArrayList<>(newList);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return documents.size();
    }

    @Override
    public DocumentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == 0) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_main_recycler_view_grid_item, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_main_recycler_view_list_item, parent, false);
        }
        // Each holder gets its own SelectedDocumentListener, and all of them point to this
        // adapter.
        SelectedDocumentListener listener = new SelectedDocumentListener(this);
        return new DocumentViewHolder(this, view, listener);
    }

    @Override
    public int getItemViewType(int position) {
        return viewType;
    }

    /**
     * Holds one row's views and routes its clicks. Listeners receive the holder rather than a
     * position, so they read the current adapter position at click time.
     */
    static class DocumentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ViewHolderItemListener itemListener;
        DocumentListAdapter adapter;
        TextView titleView;
        TextView timeView;
        TextView countView;
        ImageView thumbnailView;
        CheckBox checkBox;
        View actionContainer;

        DocumentViewHolder(DocumentListAdapter adapter, View itemView, ViewHolderItemListener listener) {
            super(itemView);
            this.adapter = adapter;
            this.itemListener = listener;
            titleView = itemView.findViewById(R.id.tvName);
            timeView = itemView.findViewById(R.id.tvTime);
            countView = itemView.findViewById(R.id.tvNum);
            thumbnailView = itemView.findViewById(R.id.imageView);
            // btSaveAsPDF exists only in some item layouts and acts like a row tap. checkBox and
            // actionContainer are used without a null check, so both item layouts must contain
            // them.
            View btSaveAsPDF = itemView.findViewById(R.id.btSaveAsPDF);
            if (btSaveAsPDF != null) btSaveAsPDF.setOnClickListener(new PdfButtonClickListener(this));
            checkBox = itemView.findViewById(R.id.checkBox);
            checkBox.setOnClickListener(new CheckBoxClickListener(this));
            actionContainer = itemView.findViewById(R.id.actionContainer);
            actionContainer.setOnClickListener(this);
            itemView.setOnLongClickListener(new ItemLongClickListener(this));
            itemView.setOnClickListener(new ItemClickListener(this));
        }

        interface ViewHolderItemListener {
            void onItemAction(int viewId, int recyclerViewPosition);
        }

        /**
         * A click on the action container passes the clicked view id and the position to the item
         * listener, which asks the bus to open the action sheet.
         */
        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                itemListener.onItemAction(v.getId(), position);
            }
        }

        /**
         * In mode 12 this toggles selection the same way the check box does. In any other mode it
         * logs the tap and opens PageListActivity with the document's file name as its id;
         * FLAG_ACTIVITY_CLEAR_TOP closes activities above an existing PageListActivity in the task
         * instead of stacking another one.
         */
        void handleItemAction() {
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                if (adapter.viewMode == 12) {
                    ScanNode document = adapter.documents.get(position);
                    if (!adapter.selectedDocuments.contains(document)) {
                        adapter.addSelection(position);
                        checkBox.setChecked(true);
                    } else {
                        adapter.removeSelection(position);
                        checkBox.setChecked(false);
                    }
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "DOC_LIST_VIEW_ITEM_CLICK");
                    bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "CONTENT_TYPE_ACTION");
                    adapter.analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                    ScanNode document = adapter.documents.get(position);
                    Intent intent = new Intent(adapter.recyclerView.getContext(), PageListActivity.class);
                    intent.putExtra("INTENT_KEY_DOCUMENT_ID", document.getFileName());
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    adapter.recyclerView.getContext().startActivity(intent);
                }
            }
        }
    }
}

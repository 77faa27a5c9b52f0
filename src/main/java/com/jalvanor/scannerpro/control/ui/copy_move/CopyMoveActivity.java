/*
 * Lets the user pick a target document for copying or moving selected pages. onCreate closes the
 * screen without write permission or an intent, and reads the extras TYPE, KEY_DOCUMENT_ID,
 * KEY_PAGE_ID_LIST and VIEW_TYPE. It then sorts the root's documents by the saved sort preference
 * and lists them through DocumentAdapter. A tap passes from ItemClickListener through
 * CopyMoveCallback.onTargetSelected to a CopyMoveTask, which reads this activity's documents,
 * selectedPages, type, document, mHandler and progressDialog fields. The documents list must keep
 * the same order the adapter shows, because the task indexes it with the tapped position.
 */
package com.jalvanor.scannerpro.control.ui.copy_move;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.scanner.util.GridSpacingItemDecoration;
import app.scanner.util.SharedPrefs;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.jalvanor.scannerpro.R;
import com.jalvanor.scannerpro.control.ui.common.CommonUtils;
import com.jalvanor.scannerpro.model.NodeComparators;
import com.jalvanor.scannerpro.model.ScanNode;
import com.jalvanor.scannerpro.model.ScanStorage;

import java.util.ArrayList;
import java.util.Collections;

public class CopyMoveActivity extends AppCompatActivity implements CopyMoveCallback {

    /**
     * Binds the sorted documents to grid or list items and highlights the item whose file name
     * equals currentDocumentId.
     */
    public static class DocumentAdapter extends RecyclerView.Adapter<DocumentAdapter.DocumentViewHolder> {

        String currentDocumentId;
        Context context;
        CopyMoveCallback callback;
        ArrayList<ScanNode> documents;
        /**
         * 0 selects the grid item layout; any other value selects the list layout.
         */
        int viewType = 0;

        static class DocumentViewHolder extends RecyclerView.ViewHolder {

            TextView nameView;
            TextView timeView;
            TextView countView;
            ImageView thumbView;
            CopyMoveCallback callback;

            DocumentViewHolder(View itemView, CopyMoveCallback callback) {
                super(itemView);
                /* Setup element views */
                this.callback = callback;
                nameView = (TextView) itemView.findViewById(R.id.tvName);
                timeView = (TextView) itemView.findViewById(R.id.tvTime);
                countView = (TextView) itemView.findViewById(R.id.tvNum);
                thumbView = (ImageView) itemView.findViewById(R.id.imageView);

                // The listener keeps the holder, not a position, so the position is looked up when
                // the click happens.
                itemView.setOnClickListener(new ItemClickListener(this));
            }
        }

        DocumentAdapter(Context context, String currentDocumentId, ArrayList<ScanNode> documents, CopyMoveCallback callback, int viewType) {
            this.context = context;
            this.currentDocumentId = currentDocumentId;
            this.documents = documents;
            this.callback = callback;
            this.viewType = viewType;
        }

        @Override
        public void onBindViewHolder(DocumentViewHolder holder, int position) {
            // A null currentDocumentId means no item is highlighted.
            if ((currentDocumentId != null) && (currentDocumentId.equals(documents.get(position).getFileName()))) {
                holder.nameView.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
            } else {
                holder.nameView.setTextColor(ContextCompat.getColor(context, R.color.textItemNormal));
            }
            holder.nameView.setText(documents.get(position).getLabel());
            holder.timeView.setText(CommonUtils.formatDate(documents.get(position).getLastModified(), context.getString(R.string.time_format)));
            // Skipped when the inflated item layout has no tvNum view.
            if (holder.countView != null) {
                // The page count is used both to choose the plural form and as the format
                // argument, so 1 gives the singular text and 3 gives the plural text with 3.
                holder.countView.setText(context.getResources().getQuantityString(R.plurals.numberOfPages, documents.get(position).getNPage(), documents.get(position).getNPage()));
            }
            // Items without a thumbnail clear the image and any pending load of the recycled view.
            if (documents.get(position).getImageFile() != null) {
                RequestCreator request = Picasso.with(context).load(documents.get(position).getImageFile());
                // fit scales the image to the ImageView's measured size, and centerCrop fills that
                // size and crops the overflow.
                request.centerCrop();
                request.fit();

                request.into(holder.thumbView);
            } else {
                Picasso.with(context).cancelRequest(holder.thumbView);
                holder.thumbView.setImageDrawable(null);
            }
        }

        @Override
        public int getItemCount() {
            return documents.size();
        }

        @Override
        public CopyMoveActivity.DocumentAdapter.DocumentViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            LayoutInflater inflater = null;
            if (viewType == 0) {
                inflater = LayoutInflater.from(viewGroup.getContext());
            } else {
                inflater = LayoutInflater.from(viewGroup.getContext());
            }
            // attachToRoot is false because RecyclerView attaches the item view itself.
            View result = inflater.inflate(viewType == 0 ? R.layout.activity_copy_move_recycler_view_grid_item : R.layout.activity_copy_move_recycler_view_list_item, viewGroup, false);

            return new DocumentAdapter.DocumentViewHolder(result, callback);

        }
    }


    /**
     * The source document the pages come from; it is resolved from KEY_DOCUMENT_ID.
     */
    ScanNode document;
    RecyclerView recyclerView;
    ArrayList<ScanNode> selectedPages = new ArrayList<>();
    ProgressDialog progressDialog;
    /**
     * 0 means copy and any other value means move, as both the title and CopyMoveTask treat it.
     */
    int type;
    ArrayList<ScanNode> documents;
    /**
     * Created in onCreate on the main thread; CopyMoveTask uses it to delay showing the progress
     * dialog.
     */
    Handler mHandler;

    @Override
    public void onTargetSelected(int viewId, int itemIndex) {
        // Starts one background task per tap; itemIndex is a position in documents.
        new CopyMoveTask(this, itemIndex).execute();
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int permissionCheck = PermissionChecker.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Without write access the activity closes before any layout is set.
        if (permissionCheck != PermissionChecker.PERMISSION_GRANTED) {
            finish();
            return;
        }
        Intent intent = getIntent();

        if (intent == null) {
            finish();
            return;
        }
        mHandler = new Handler();
        setContentView(R.layout.activity_copy_move);
        // Falls back to sort key 2 when no preference is saved; NodeComparators maps the key to a
        // comparator.
        int sortBy = SharedPrefs.getInt(this, "KEY_SORT_BY", 2);
        // The children are copied into a new ArrayList so that sorting does not reorder the list
        // returned by getChildren.
        documents = new ArrayList<>(ScanStorage.getInstance().getRoot().getChildren());
        Collections.sort(documents, NodeComparators.comparatorFor(sortBy));

        type = intent.getIntExtra("TYPE", 0);

        document = ScanStorage.getInstance().getRoot().findChild(intent.getStringExtra("KEY_DOCUMENT_ID"));
        int viewType = intent.getIntExtra("VIEW_TYPE", 0);
        // Page ids that are not found in the source document are dropped silently.
        for (String id : intent.getStringArrayListExtra("KEY_PAGE_ID_LIST")) {
            ScanNode node = document.findChild(id);
            if (node != null) {
                selectedPages.add(node);
            }
        }

        Toolbar toolBar = (Toolbar) findViewById(R.id.main_toolbar);
        setSupportActionBar(toolBar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_48dp);
        }

        TextView toolbarTitle = ((TextView) findViewById(R.id.toolbar_title));
        toolbarTitle.setText((type == 0) ? R.string.copy_to : R.string.move_to);
        recyclerView = ((RecyclerView) findViewById(R.id.recyclerView));
        // The grid uses doc_columns as its span count and the list uses doc_rows; the spacing
        // decoration below uses the same counts.
        if (viewType == 0) {
            recyclerView.setLayoutManager(new GridLayoutManager(this, getResources().getInteger(R.integer.doc_columns)));
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(this, getResources().getInteger(R.integer.doc_rows)));
        }
        // The source's file name is passed in so its own entry is highlighted in the list.
        DocumentAdapter mAdapter = new DocumentAdapter(this, document.getFileName(), documents, this, viewType);
        recyclerView.setAdapter(mAdapter);
        RecyclerView.ItemDecoration itemDecoration = null;
        int itemDecorationValue = getResources().getDimensionPixelSize(R.dimen.grid_item_spacing);
        if (viewType == 0) {
            itemDecoration = new GridSpacingItemDecoration(itemDecorationValue, getResources().getInteger(R.integer.doc_columns));
        } else {
            itemDecoration = new GridSpacingItemDecoration(itemDecorationValue, getResources().getInteger(R.integer.doc_rows));
        }
        recyclerView.addItemDecoration(itemDecoration);
        // Only set up here; ShowProgressRunnable shows it if the task is still running after 500
        // ms.
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getString(R.string.progress_title));

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissed so that the dialog window is not left attached to a destroyed activity.
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Home is handled like the back key; there is no break, and the item is still passed
            // to the superclass.
            case android.R.id.home:
                onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}

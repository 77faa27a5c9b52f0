/*
 * Bottom panel for choosing a page filter: a horizontal strip of nine filter tiles, a level
 * seekbar with its numeric label, and an apply-to-all checkbox. Tapping a tile updates
 * selectedIndex and notifies the FilterChangeListener if one is set. It then resets the seekbar to
 * a default level and posts FilterApplyTask to the background handler, whose bitmap reaches the
 * FilterListener. bindPage must be called before tile taps produce previews, because
 * FilterApplyTask skips its work while page is null. Tile order 0 to 8 is shared by toMenuIndex,
 * the click switch, iconIds and labelIds, so all four must change together.
 */
package com.jalvanor.scannerpro.control.ui.filter.popup;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalvanor.scannerpro.R;
import com.jalvanor.scannerpro.control.ui.camera.ScanPage;
import com.jalvanor.scannerpro.control.ui.main.EasyScannerApplication;
import com.jalvanor.scannerpro.sdk.filter.FilterManager.FilterType;
import com.jalvanor.scannerpro.sdk.filter.seekbar.FilterListener;
import com.jalvanor.scannerpro.sdk.filter.seekbar.FilterSeekbar;

import static com.jalvanor.scannerpro.sdk.filter.FilterManager.FilterType.BW;
import static com.jalvanor.scannerpro.sdk.filter.FilterManager.FilterType.BW2;
import static com.jalvanor.scannerpro.sdk.filter.FilterManager.FilterType.GRAY;
import static com.jalvanor.scannerpro.sdk.filter.FilterManager.FilterType.LIGHTEN;
import static com.jalvanor.scannerpro.sdk.filter.FilterManager.FilterType.MAGIC_COLOR;
import static com.jalvanor.scannerpro.sdk.filter.FilterManager.FilterType.ORIGINAL;
import static com.jalvanor.scannerpro.sdk.filter.FilterManager.FilterType.PHOTOCOPY;
import static com.jalvanor.scannerpro.sdk.filter.FilterManager.FilterType.TEXT;
import static com.jalvanor.scannerpro.sdk.filter.FilterManager.FilterType.WHITE_COLOR;

/**
 * Custom filter menu options
 */

public class FilterMenu extends SlidingPanel {

    private RecyclerView recyclerView;
    /**
     * Package-visible so the helper runnables and listeners in this package can read its progress
     * and toggle its enabled state.
     */
    FilterSeekbar seekbar;
    /**
     * Set only by bindPage and null until then, which FilterApplyTask checks before rendering.
     */
    ScanPage page;
    /**
     * Receives rendered previews from FilterApplyTask and is also handed to the seekbar in the
     * constructor.
     */
    FilterListener seekbarCallback;

    private TextView  applyAllText;
    CheckBox  applyAllCheckBox;
    TextView  filterValue;
    private FilterChangeListener listener;
    /**
     * Index of the highlighted tile; it starts at 1, the ORIGINAL tile, until toMenuIndex or a tap
     * changes it.
     */
    private int selectedIndex = 1;
    /**
     * Cropped image of the bound page; when set, tile 1 shows it as its thumbnail instead of an
     * icon.
     */
    private Uri imageUri;

    public FilterMenu(Context context, FilterChangeListener listener, FilterListener sbCallback, RelativeLayout container, FilterType selectedMenu) {
        this.context  = context;
        this.listener = listener;
        this.container = container;
        this.seekbarCallback = sbCallback;

        container.removeAllViews();
        // Inflating with the container as root attaches the layout to it and returns the
        // container, so the lookups below search inside it.
        View view = LayoutInflater.from(context).inflate(R.layout.filter_menu_options, container);

        seekbar         = view.findViewById(R.id.filterSeekbar);
        recyclerView    = view.findViewById(R.id.filterList);
        applyAllCheckBox   = view.findViewById(R.id.applyAllCheckBox);
        applyAllText    = view.findViewById(R.id.applyAllText);
        filterValue     = view.findViewById(R.id.filterValue);
        // The box and the whole apply-all row both drive the same state: a row click flips the
        // box, which then fires the check listener.
        applyAllCheckBox.setOnCheckedChangeListener(new ApplyAllCheckListener(this, listener));
        view.findViewById(R.id.applyAllContainer).setOnClickListener(new ApplyAllClickListener(this));

        // Highlights the tile matching the initial filter; a null filter leaves tile 1 selected.
        toMenuIndex(selectedMenu);
        seekbar.setCallback(sbCallback);
        seekbar.setMenu(selectedMenu);
        setApplyAllText(selectedMenu);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayout.HORIZONTAL, false));
        adapter = new FilterAdapter(context);
        recyclerView.setAdapter(adapter);
    }

    private void setImageUri(Uri imageUri) {
        this.imageUri = imageUri;
    }

    private void updateProgress(int progress) {
        setValueText(progress);
        if (seekbar != null) {
            seekbar.setProgress(progress);
        }
    }

    /**
     * Handles a tile tap. It notifies the listener and hides the seekbar and value for ORIGINAL.
     * It then resets the level to a default and queues a preview render at that level, replacing
     * whatever level was set for the previous filter.
     */
    private void selectFilter(FilterType name) {
        if (listener != null) {
            listener.onFilterSelected(name);
        }
        if (name == ORIGINAL) {
            seekbar.setVisibility(View.INVISIBLE);
            filterValue.setVisibility(View.INVISIBLE);
        } else {
            seekbar.setVisibility(View.VISIBLE);
            filterValue.setVisibility(View.VISIBLE);
        }
        seekbar.setFilter(name);
        // Default level: TEXT starts at 20 and every other filter at 50. For example, tapping GRAY
        // sets the label and seekbar to 50 and renders GRAY at level 50.
        int value = name == TEXT ?  20 : 50;
        filterValue.setText(String.valueOf(value));
        // The animated setProgress(int, boolean) overload exists only from API 24 (N), so older
        // devices jump straight to the value.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            seekbar.setProgress(value, true);
        } else {
            seekbar.setProgress(value);
        }
        // The rendered result arrives through seekbarCallback.onFilterApplied from
        // FilterApplyTask, not through this method.
        EasyScannerApplication.getBackgroundHandler().post(new FilterApplyTask(this, name, value));
    }

    /**
     * Maps a filter type to its tile position. AUTO and WHITE_COLOR share tile 3, and any type not
     * listed keeps the previous index.
     */
    private void toMenuIndex(FilterType selectedMenu) {
        if (selectedMenu == null) return;
        switch (selectedMenu) {
            case TEXT:
                selectedIndex = 0;
                break;
            case ORIGINAL:
                selectedIndex = 1;
                break;
            case MAGIC_COLOR:
                selectedIndex = 2;
                break;
            case AUTO:
            case WHITE_COLOR:
                selectedIndex = 3;
                break;
            case BW:
                selectedIndex = 4;
                break;
            case BW2:
                selectedIndex = 5;
                break;
            case GRAY:
                selectedIndex = 6;
                break;
            case PHOTOCOPY:
                selectedIndex = 7;
                break;
            case LIGHTEN:
                selectedIndex = 8;
                break;
        }
    }

    @Override
    public void onRelease() {

    }

    @Override
    public void onShow() {

    }

    @Override
    public void onHide() {

    }

    public void setValueText(int value) {
        if (filterValue != null) {
            filterValue.setText(String.valueOf(value));
        }
    }

    /**
     * Dims and disables the seekbar until ApplyFilterRunnable finishes (an ORIGINAL page has no
     * such pass and is not kept waiting); a null page is ignored.
     */
    public void bindPage(ScanPage scanPage) {
        if (scanPage == null) return;
        this.page = scanPage;
        // Takes effect the next time the adapter binds tile 1, since no refresh is requested here.
        setImageUri(page.getCroppedUri());
        // The page's filter level is used as the seekbar value.
        updateProgress(page.getFilterLevel());
        seekbar.setEnabled(false);
        seekbar.setAlpha(0.3f);
        // For ORIGINAL no background pass runs, so the seekbar is enabled again here.
        if (page.getFilter() != ORIGINAL) {
            // The value label is hidden on both paths; only the non-ORIGINAL path has
            // ShowPreviewRunnable make it visible again.
            filterValue.setVisibility(View.GONE);
            EasyScannerApplication.getBackgroundHandler().post(new ApplyFilterRunnable(this));
        } else {
            filterValue.setVisibility(View.GONE);
            seekbar.setEnabled(true);
            seekbar.setAlpha(1f);
        }
    }

    /**
     * Builds the apply-all caption from the filter's upper-cased label. A filter missing from the
     * switch falls back to R.string.auto, and a null filter or missing text view leaves the
     * caption unchanged.
     */
    public void setApplyAllText(FilterType selectedMenu) {
        if (applyAllText != null && selectedMenu != null) {
            int key = R.string.auto;
            switch (selectedMenu) {
                case TEXT:
                    key = R.string.text;
                    break;
                case ORIGINAL:
                    key = R.string.original;
                    break;
                case MAGIC_COLOR:
                    key = R.string.magic;
                    break;
                case AUTO:
                case WHITE_COLOR:
                    key = R.string.white;
                    break;
                case BW:
                    key = R.string.BW;
                    break;
                case BW2:
                    key = R.string.BW2;
                    break;
                case GRAY:
                    key = R.string.gray;
                    break;
                case PHOTOCOPY:
                    key = R.string.photocopy;
                    break;
                case LIGHTEN:
                    key = R.string.lighten;
                    break;
            }
            // The upper-cased name fills the format argument of apply_filter_s_to_all_pages; for
            // example, GRAY inserts the gray label in capitals.
            applyAllText.setText(context.getString(R.string.apply_filter_s_to_all_pages, context.getString(key).toUpperCase()));
        }
    }

    public void setApplyAllChecked(boolean checked) {
        if (applyAllCheckBox != null) {
            applyAllCheckBox.setChecked(checked);
        }
    }

    /** Hides the apply-all controls when {@code hide} is true. */
    public void setApplyAllVisible(boolean hide) {
        int visibility = hide ? View.GONE : View.VISIBLE;
        applyAllCheckBox.setVisibility(visibility);
        applyAllText.setVisibility(visibility);
    }


    private FilterAdapter adapter;

    /**
     * Callbacks to the menu's owner: onFilterSelected on each tile tap, and onApplyChanged on each
     * apply-all toggle with the current seekbar level.
     */
    public interface FilterChangeListener {
        void onFilterSelected(FilterType name);
        void onApplyChanged(boolean checked, int value);
    }
    /**
     * Drives the tile strip; the adapter position is the tile index shared with toMenuIndex and
     * the click switch.
     */
    class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterViewHolder> {

        Context context;

        /**
         * Tiles 4 and 5 reuse the same black-and-white icon and differ only by label; this array's
         * length also sets the item count.
         */
        int[] iconIds = new int[]{
                R.drawable.filter_text,
                R.drawable.filter_original,
                R.drawable.filter_magic_color,
                R.drawable.filter_color_white,
                R.drawable.filter_bw,
                R.drawable.filter_bw,
                R.drawable.filter_gray,
                R.drawable.filter_photocopy,
                R.drawable.filter_lighten
        };
        /**
         * Must keep the same order and length as iconIds, since both are indexed by adapter
         * position.
         */
        int[] labelIds = new int[]{
                R.string.text,
                R.string.original,
                R.string.magic,
                R.string.white,
                R.string.BW,
                R.string.BW2,
                R.string.gray,
                R.string.photocopy,
                R.string.lighten
        };


        FilterAdapter(Context context) {
            this.context = context;
        }


        public class FilterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            ImageView thumbnail;
            TextView label;
            View rootView;
            View cover;
            int position;

            FilterViewHolder(View v) {
                super(v);
                rootView = v;
                rootView.setOnClickListener(this);
                thumbnail = rootView.findViewById(R.id.effectBitmap);
                label = rootView.findViewById(R.id.effectText);
                cover = rootView.findViewById(R.id.cover);
                rootView.setOnClickListener(this);
            }

            void hideCover() {
                if (cover != null) {
                    cover.setVisibility(View.GONE);
                }
            }

            public void setPosition(int position) {
                this.position = position;
            }

            void showCover() {
                if (cover != null) {
                    cover.setVisibility(View.VISIBLE);
                }
            }

            void setLabelColor(int colorRes) {
                if (label != null) {
                    // Resolved through the outer menu's context; colorRes must be a color resource
                    // id, which is why onBindViewHolder passes the resolved resourceId of
                    // colorAccent.
                    label.setTextColor(ContextCompat.getColor(FilterMenu.this.context, colorRes));
                }
            }

            @Override
            public void onClick(View v) {
                // The selection is recorded before selectFilter runs, and notifyDataSetChanged
                // then rebinds every tile so the cover and label colour move to the new one.
                selectedIndex = this.position;
                switch (position) {
                    case 0: selectFilter(TEXT); break;
                    case 1: selectFilter(ORIGINAL); break;
                    case 2: selectFilter(MAGIC_COLOR); break;
                    case 3: selectFilter(WHITE_COLOR); break;
                    case 4: selectFilter(BW); break;
                    case 5: selectFilter(BW2); break;
                    case 6: selectFilter(GRAY); break;
                    case 7: selectFilter(PHOTOCOPY); break;
                    case 8: selectFilter(LIGHTEN); break;
                }
                notifyDataSetChanged();
            }
        }

        @Override
        public void onBindViewHolder(FilterViewHolder holder, final int position) {
            holder.setPosition(position);
            // Only the ORIGINAL tile shows the page image, loaded by Glide from imageUri; until
            // bindPage sets the uri, it shows its icon.
            if (position == 1 && imageUri != null) {
                Glide.with(holder.thumbnail.getContext()).load(imageUri).into(holder.thumbnail);
            } else {
                holder.thumbnail.setImageResource(iconIds[position]);
            }
            holder.label.setText(labelIds[position]);
            int colorRes;
            // The selected tile shows its cover and takes the theme's colorAccent, read as a
            // resource id so setLabelColor can resolve it.
            if (position == selectedIndex) {
                holder.showCover();
                TypedValue typedValue = new TypedValue();
                Resources.Theme theme = context.getTheme();
                theme.resolveAttribute(R.attr.colorAccent, typedValue, true);
                colorRes = typedValue.resourceId;
            } else {
                holder.hideCover();
                colorRes = R.color.menu_normal_ic;
            }
            holder.setLabelColor(colorRes);
        }

        @Override
        public int getItemCount() {
            // The item count follows iconIds, so adding a tile means extending both arrays and
            // both position switches.
            return iconIds.length;
        }

        @Override
        public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View v = LayoutInflater.from(context).inflate(R.layout.filter_menu_item, parent, false);
            return new FilterViewHolder(v);
        }
    }
}

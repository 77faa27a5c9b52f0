/*
 * Sets the gaps around each grid cell of a RecyclerView. Outer edges get double spacing and the
 * last row gets 18 times the spacing below it. The fields other than spanCount and spacing are
 * scratch values recomputed on every call.
 */
package app.scanner.util;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

  private int spanCount;

  private int spacing;
  private int childPosition;

  private int itemCount;
  private int lastRowStart;

  public GridSpacingItemDecoration(int spacing, int spanCount) {

    this.spacing = spacing;
    this.spanCount = spanCount;

  }

  @Override
  public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
    childPosition = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewAdapterPosition();
    // Views without an adapter position, such as ones being removed, keep whatever outRect already
    // holds.
    if (childPosition == RecyclerView.NO_POSITION) {
      return;
    }

    itemCount = state.getItemCount();
    // Computes the first position of the last row. With span 3 and 10 items, 10/3 = 3 gives 9.
    // With 9 items the row divides evenly, so (3-1)*3 = 6.
    lastRowStart = (itemCount % spanCount == 0 ? (itemCount / spanCount) - 1 : (itemCount / spanCount)) * spanCount;

    outRect.top = childPosition < spanCount ? (spacing * 2) : spacing;
    outRect.bottom = childPosition >= lastRowStart && childPosition < itemCount ? (spacing * 18) : spacing;

    // Column 0 gets a double left gap and column spanCount-1 a double right gap. A span of 1 gets
    // both.
    outRect.left = childPosition % spanCount == 0 ? (spacing * 2) : spacing;
    outRect.right = (childPosition % spanCount) == (spanCount - 1) ? (spacing * 2) : spacing;
  }

}

/*
 * Runnable that refreshes the owner's adapter, either the whole list or only the items from a
 * stored position to the end.
 */
package com.jalvanor.scannerpro.control.ui.page_list;

class AdapterRangeUpdater implements Runnable {
    final RecyclerNotifyHandler owner;
    final int position;

    AdapterRangeUpdater(RecyclerNotifyHandler owner, int pos) {
        this.owner = owner;
        position = pos;
    }

    @Override
    public void run() {
        int count = owner.adapter.getItemCount();

        if (count == 9) {
            owner.adapter.notifyDataSetChanged();
        } else {
            // With 12 items and position 4, items 4 through 11 are reported as changed.
            owner.adapter.notifyItemRangeChanged(position, count - position);
        }
    }
}

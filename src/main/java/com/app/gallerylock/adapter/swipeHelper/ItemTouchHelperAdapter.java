/*
 * Callbacks for moving an item between positions or dismissing one.
 */
package com.app.gallerylock.adapter.swipeHelper;

public interface ItemTouchHelperAdapter {

    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);

}

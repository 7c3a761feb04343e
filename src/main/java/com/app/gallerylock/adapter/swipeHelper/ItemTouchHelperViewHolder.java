/*
 * Callbacks telling a row when it becomes selected and when that clears.
 */
package com.app.gallerylock.adapter.swipeHelper;

public interface ItemTouchHelperViewHolder {

    void onItemSelected();

    void onItemClear();

}

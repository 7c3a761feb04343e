/*
 * Shows a grid of hidden images or hidden videos, whichever list the constructor keeps, and lets
 * the user pick items from it. A null image list puts most methods in video mode, otherwise image
 * mode, and each branch reads only its own pair of lists: the displayed list and the selection
 * list. Binding sizes each cell as a square, loads the thumbnail with Glide and restores the
 * overlay from the selection. Taps open a viewer or, in selection mode, toggle membership.
 * Selection changes drive the host's fabDone button, so the context must be an ImageActivity.
 */
package com.app.gallerylock.gallery;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.app.gallerylock.R;
import com.app.gallerylock.data.HideImage;
import com.app.gallerylock.data.HideVideo;
import com.app.gallerylock.utils.Utility;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class ImagesThumbnailAdapter extends RecyclerView.Adapter<ImagesThumbnailAdapter.ImageViewHolder> {

    private static final String TAG = ImagesThumbnailAdapter.class.getSimpleName();
    /**
     * The GroupBy list is what the grid shows. The other list holds the current selection and
     * starts empty, so contains, add and remove work before anything is picked.
     */
    ArrayList<HideImage> hideImagesGroupBy, hideImages = new ArrayList<>();
    ArrayList<HideVideo> hideVideosGroupBy, hideVideos = new ArrayList<>();
    Context context;
    /**
     * isSelect turns on selection mode, and isLongClick lets the check icon and fab change per
     * cell. While isSelectAll is true, a pick copies the whole list instead of one item.
     */
    Boolean isSelect = false, isSelectAll = true, isPicked = true, isLongClick = false;
    /**
     * Static, so it is shared by every instance; each new adapter replaces it.
     */
    protected static Drawable mCheckIcon;
    protected final Drawable mVideoIcon;
    protected final RecyclerView mRecyclerView;

    public ImagesThumbnailAdapter(Context context, ArrayList<HideImage> hideImagesGroupBy, ArrayList<HideVideo> hideVideosGroupBy, RecyclerView recyclerView) {
        this.context = context;
        // Only one list is kept: when both are passed, the video list is dropped and the adapter
        // shows images.
        if (hideImagesGroupBy == null)
            this.hideVideosGroupBy = hideVideosGroupBy;
        else
            this.hideImagesGroupBy = hideImagesGroupBy;

        // Assigned before the icons are built, because both icon methods take their context from
        // the RecyclerView.
        mRecyclerView = recyclerView;
        mCheckIcon = createCheckIcon();
        mVideoIcon = createVideoIcon();
    }

    private Drawable createCheckIcon() {
        final Drawable checkIcon = ContextCompat.getDrawable(mRecyclerView.getContext(), R.drawable.ic_action_check);
        return DrawableCompat.wrap(checkIcon);
    }

    private Drawable createVideoIcon() {
        final Drawable videoIcon = ContextCompat.getDrawable(mRecyclerView.getContext(), R.drawable.ic_play_arrow);
        return DrawableCompat.wrap(videoIcon);
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        final View imageLayout = LayoutInflater.from(mRecyclerView.getContext())
                .inflate(R.layout.element_image, viewGroup, false);

        return new ImageViewHolder(imageLayout);
    }

    @Override
    public int getItemCount() {
        return hideImagesGroupBy == null ? hideVideosGroupBy.size() : hideImagesGroupBy.size();
    }

    @Override
    public void onBindViewHolder(final ImageViewHolder imageViewHolder, final int position) {

        // The holder may be recycled from another position, so its size, icons and overlay are all
        // reset on each bind.
        setHeight(imageViewHolder.itemView);

        if (hideImagesGroupBy == null) {
            displayThumbnail(imageViewHolder, hideVideosGroupBy.get(position).getNewPathUrl());
            imageViewHolder.videoIcon.setImageDrawable(mVideoIcon);
            imageViewHolder.videoIcon.setVisibility(View.VISIBLE);
        } else {
            displayThumbnail(imageViewHolder, hideImagesGroupBy.get(position).getNewPathUrl());
            imageViewHolder.videoIcon.setVisibility(View.GONE);
        }

        // Each bind first clears the overlay and isPick. Leaving selection mode also empties both
        // selection lists, so the next selection starts from nothing.
        if (isSelect) {
            imageViewHolder.check.setImageDrawable(mCheckIcon);

            setDeselection(imageViewHolder);

            showHideFabDone();
        } else {
            imageViewHolder.check.setImageDrawable(null);
            ((ImageActivity) context).fabDone.setVisibility(View.GONE);
            setDeselection(imageViewHolder);
            hideImages.clear();
            hideVideos.clear();
        }

        // In selection mode, rebinding restores the overlay for items already in the selection.
        if (isSelect)
            if (hideImagesGroupBy == null) {
                // contains relies on the element type's equals to match the stored selection entry
                // against the displayed item.
                if (hideVideos.contains(hideVideosGroupBy.get(position))) {
                    setSelection(imageViewHolder);
                    showHideFabDone();
                }
            } else {
                if (hideImages.contains(hideImagesGroupBy.get(position))) {
                    setSelection(imageViewHolder);
                    showHideFabDone();
                }
            }

        imageViewHolder.thumbnail.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // In selection mode a tap toggles the item. Otherwise an image opens the pager for
                // its parent folder at this position, and a video opens the player with the item
                // passed under "uri".
                if (isSelect) {
                    addImageVideoInArray(imageViewHolder, position);
                } else {
                    if (hideImagesGroupBy != null) {
                        Intent intent = new Intent(context, ImagesPagerActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                        intent.putExtra(Utility.IMAGE_FILE_PATH, hideImagesGroupBy.get(position).getParentDir());
                        intent.putExtra(Utility.POSITION, position);
                        ((ImageActivity) context).startActivityForResult(intent, 1250);
                    }

                    if (hideVideosGroupBy != null) {
                        Intent intent = new Intent(context, VideoPlayerActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                        intent.putExtra(Utility.POSITION, position);
                        intent.putExtra("uri", hideVideosGroupBy.get(position));
                        context.startActivity(intent);
                    }
                }
                // Runs after either branch, so the fab tracks the selection size and stays hidden
                // while nothing is selected.
                showHideFabDone();
            }
        });

        imageViewHolder.thumbnail.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View view) {
                // A long press enters per-item selection: turning isSelectAll off makes
                // addImageVideoInArray append only this item.
                isSelect = true;
                isLongClick = true;
                isSelectAll = false;
                addImageVideoInArray(imageViewHolder, position);
                return true;
            }
        });

    }


    private void setSelection(final ImageViewHolder imageViewHolder) {
        // The check icon and fab change only after a long press; the tint and isPick always
        // change.
        if (isLongClick) {
            imageViewHolder.check.setImageDrawable(mCheckIcon);
            ((ImageActivity) context).fabDone.setVisibility(View.VISIBLE);
        }
        imageViewHolder.thumbnail.setColorFilter(context.getResources().getColor(R.color.color_overlay));
        imageViewHolder.isPick = true;
        isPicked = false;
    }

    private void setDeselection(final ImageViewHolder imageViewHolder) {
        // 0 is a fully transparent colour, so the filter leaves the thumbnail looking unchanged.
        imageViewHolder.thumbnail.setColorFilter(0);
        if (isLongClick) {
            imageViewHolder.check.setImageDrawable(null);
            ((ImageActivity) context).fabDone.setVisibility(View.GONE);
        }
        imageViewHolder.isPick = false;
        isPicked = true;
    }

    private void addImageVideoInArray(final ImageViewHolder imageViewHolder, final int position) {

        // With isSelectAll still true, picking one cell of a 5-item list copies all 5 items into
        // the selection, though only this cell is tinted. After a long press, the same tap adds
        // just this item. Unpicking always removes only this position's item.
        if (!imageViewHolder.isPick) {
            setSelection(imageViewHolder);
            if (hideImagesGroupBy == null) {
                if (isSelectAll) {
                    hideVideos = new ArrayList<>(hideVideosGroupBy);
                } else
                    hideVideos.add(hideVideosGroupBy.get(position));
            } else {
                if (isSelectAll) {
                    hideImages = new ArrayList<>(hideImagesGroupBy);
                } else
                    hideImages.add(hideImagesGroupBy.get(position));
            }
        } else {
            setDeselection(imageViewHolder);
            if (hideImagesGroupBy == null) {
                hideVideos.remove(hideVideosGroupBy.get(position));
            } else {
                hideImages.remove(hideImagesGroupBy.get(position));
            }
        }

    }

    /**
     * The fab is visible exactly when the active mode's selection list is non-empty.
     */
    private void showHideFabDone() {
        if (hideImagesGroupBy == null) {
            if (hideVideos.size() == 0) {
                ((ImageActivity) context).fabDone.setVisibility(View.GONE);
            } else
                ((ImageActivity) context).fabDone.setVisibility(View.VISIBLE);
        } else {
            if (hideImages.size() == 0) {
                ((ImageActivity) context).fabDone.setVisibility(View.GONE);
            } else
                ((ImageActivity) context).fabDone.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Copies the whole list into the selection; the caller's rebind marks the cells. Does nothing
     * once a long press has turned select-all off.
     */
    public void selectAllImagesVideos() {
        if (isSelectAll) {
            if (hideImagesGroupBy == null) {
                hideVideos = new ArrayList<>(hideVideosGroupBy);
            } else
                hideImages = new ArrayList<>(hideImagesGroupBy);
            showHideFabDone();
        }
    }

    public void setHeight(View convertView) {
        int numColumns = mRecyclerView.getResources().getInteger(R.integer.num_columns_images);
        // Cells are square. With a measured width of 1080 and 3 columns, each cell is 1080 / 3 =
        // 360 pixels tall, and integer division drops any remainder.
        int width = mRecyclerView.getMeasuredWidth() / numColumns;
        convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, width));
    }

    // Display image in thumbnails
    public void displayThumbnail(ImageViewHolder holder, String path) {

        // Centre-cropped, so the thumbnail fills the square cell set by setHeight.
        Glide.with(context).load(path).asBitmap().centerCrop().into(holder.thumbnail);

    }

    public class ImageViewHolder extends RecyclerView.ViewHolder {
        private final ImageView thumbnail;
        private final ImageView check;
        private final ImageView videoIcon;
        /**
         * Marks whether this cell is currently tinted as picked. Each bind resets it through
         * setDeselection, and addImageVideoInArray reads it to decide between adding and removing.
         */
        Boolean isPick = false;

        public ImageViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.image_thumbnail);
            check = itemView.findViewById(R.id.image_check);
            videoIcon = itemView.findViewById(R.id.image_video_icon);

        }

    }

}

/*
 * Shows one grid cell per album of hidden images, or else per album of hidden videos, with a
 * thumbnail, the folder name and an item count. The constructor picks the mode: a non-null image
 * list wins and the video list is ignored, otherwise videos are shown. For each bound cell,
 * onBindViewHolder sizes the cell from the grid width and loads the thumbnail with Glide. It then
 * queries the database for every entry sharing that folder to get the count, and makes the
 * thumbnail open ImageActivity for that folder.
 */
package com.app.gallerylock.gallery;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.gallerylock.R;
import com.app.gallerylock.data.DatabaseHelper;
import com.app.gallerylock.data.HideImage;
import com.app.gallerylock.data.HideVideo;
import com.app.gallerylock.utils.Utility;
import com.bumptech.glide.Glide;

import java.sql.SQLException;
import java.util.ArrayList;

public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.ImageSampleViewHolder> {

    private DatabaseHelper databaseHelper = null;

    Context context;
    /**
     * Each entry in the first list of a pair stands for an album named by its parent directory.
     * The GroupBy fields hold the latest per-folder query result and are overwritten on every
     * bind.
     */
    ArrayList<HideImage> hideImages, hideImagesGroupBy;
    ArrayList<HideVideo> hideVideos, hideVideosGroupBy;
    RecyclerView recyclerView;

    public AlbumAdapter(final Context context, ArrayList<HideImage> hideImages, ArrayList<HideVideo> hideVideos, RecyclerView recyclerView, DatabaseHelper databaseHelper) {
        super();
        this.context = context;
        this.databaseHelper = databaseHelper;
        // Only one list is kept, and getItemCount and onBindViewHolder both test hideImages for
        // null to choose the same mode.
        if (hideImages == null) {
            this.hideVideos = hideVideos;
        } else {
            this.hideImages = hideImages;
        }
        this.recyclerView = recyclerView;
    }

    @Override
    public ImageSampleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.element_album, parent, false);
        return new ImageSampleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ImageSampleViewHolder holder, int position) {

        // Sizing runs on every bind, so recycled cells pick up the current grid width.
        setHeight(holder.itemView);

        HideVideo hideVideo = null;
        HideImage hideImage = null;

        if (hideImages == null) {
            hideVideo = hideVideos.get(position);
        } else {
            hideImage = hideImages.get(position);
        }

        if (hideImage != null) {

            holder.name.setText(hideImage.getParentDir());

            loadImage(hideImage.getNewPathUrl(), holder.thumbnail);

            // A database query runs on each bind. The count is the number of rows with the same
            // parentDir, so an album folder with 12 photos shows "12".
            ArrayList arr = getHideImage(hideImage.getParentDir());
            if (arr != null) {
                holder.count.setText(arr.size() + "");
                final HideImage finalHideImage = hideImage;
                holder.thumbnail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, ImageActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                        // IMAGE_FILE_PATH carries a boolean, true here and false in the video
                        // branch, and PARENT_DIR names the album to open.
                        intent.putExtra(Utility.IMAGE_FILE_PATH, true);
                        intent.putExtra(Utility.PARENT_DIR, finalHideImage.getParentDir());
                        context.startActivity(intent);
                    }
                });
            }

            // The icon is set in both branches because holders are recycled: hidden for images,
            // shown for videos.
            holder.image_video_icon.setVisibility(View.GONE);

        } else {

            holder.image_video_icon.setVisibility(View.VISIBLE);

            holder.name.setText(hideVideo.getParentDir());

            loadImage(hideVideo.getNewPathUrl(), holder.thumbnail);

            ArrayList arr = getHideVideo(hideVideo.getParentDir());
            if (arr != null) {
                holder.count.setText(arr.size() + "");
                final HideVideo finalHideVideo = hideVideo;
                holder.thumbnail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, ImageActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                        intent.putExtra(Utility.IMAGE_FILE_PATH, false);
                        intent.putExtra(Utility.PARENT_DIR, finalHideVideo.getParentDir());
                        context.startActivity(intent);
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        if (hideImages == null)
            return hideVideos.size();
        return hideImages.size();
    }

    class ImageSampleViewHolder extends RecyclerView.ViewHolder {

        protected final ImageView thumbnail;
        protected final TextView count;
        protected final TextView name;
        protected final RelativeLayout detailsLayout;
        protected final ImageView image_video_icon;

        public ImageSampleViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.album_thumbnail);
            count = itemView.findViewById(R.id.album_count);
            name = itemView.findViewById(R.id.album_name);
            detailsLayout = itemView.findViewById(R.id.album_detail_layout);
            image_video_icon = itemView.findViewById(R.id.image_video_icon);
        }

    }

    public void setHeight(View layout) {

        // Cells are as tall as a column is wide, so 1080 px across 3 columns gives 360 px squares.
        // Before the RecyclerView is measured, the width is 0 and so is the height. The column
        // count comes from an integer resource, so it can vary by configuration.
        int height = recyclerView.getMeasuredWidth() / recyclerView.getResources().getInteger(R.integer.num_columns_albums);

        layout.setLayoutParams(
                new AbsListView.LayoutParams(
                        ViewGroup.MarginLayoutParams.MATCH_PARENT, height
                )
        );
    }

    /**
     * asBitmap requests a still bitmap, and centerCrop fills the square cell by cropping the
     * longer side.
     */
    private void loadImage(String path, ImageView imageView) {
        Glide.with(context)
                .load(path)
                .asBitmap()
                .centerCrop()
                .into(imageView);
    }

    /**
     * Matches the parentDir column exactly, stores the result in hideImagesGroupBy and returns it.
     * If the query throws, the field keeps its earlier value, which is null before any successful
     * query.
     */
    private ArrayList<HideImage> getHideImage(String parentDir) {
        try {
            hideImagesGroupBy = (ArrayList<HideImage>) databaseHelper.getHideImageDao().queryBuilder().where().eq("parentDir", parentDir).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return hideImagesGroupBy;

    }

    /**
     * Runs the same exact-match query against the video table and keeps the result in
     * hideVideosGroupBy.
     */
    private ArrayList<HideVideo> getHideVideo(String parentDir) {

        try {
            hideVideosGroupBy = (ArrayList<HideVideo>) databaseHelper.getHideVideoDao().queryBuilder().where().eq("parentDir", parentDir).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return hideVideosGroupBy;

    }

}

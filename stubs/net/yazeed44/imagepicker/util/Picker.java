// Stand-in for the image picker library (not served): a dialog that lists the device's images or
// videos from MediaStore, lets the user tick several and hands the ticked ones to the listener.
package net.yazeed44.imagepicker.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import net.yazeed44.imagepicker.model.ImageEntry;

import java.io.File;
import java.util.ArrayList;

public class Picker {

    public enum PickMode {
        MULTIPLE_IMAGES
    }

    public interface PickListener {
        void onPickedSuccessfully(ArrayList<ImageEntry> images);

        void onCancel();
    }

    private final Builder builder;

    private Picker(Builder builder) {
        this.builder = builder;
    }

    public static class Builder {
        private final Context context;
        private final PickListener listener;
        private final int themeResId;
        private boolean videosEnabled;
        private boolean imagesEnabled = true;

        public Builder(Context context, PickListener listener, int themeResId) {
            this.context = context;
            this.listener = listener;
            this.themeResId = themeResId;
        }

        /**
         * This stub ignores the mode and always lets several items be ticked, whereas the library
         * uses the mode to choose between single and multiple picking.
         */
        public Builder setPickMode(PickMode pickMode) {
            return this;
        }

        public Builder setVideosEnabled(boolean videosEnabled) {
            this.videosEnabled = videosEnabled;
            return this;
        }

        public Builder setImagesEnabled(boolean imagesEnabled) {
            this.imagesEnabled = imagesEnabled;
            return this;
        }

        public Builder setBackBtnInMainActivity(boolean backBtnInMainActivity) {
            return this;
        }

        public Picker build() {
            return new Picker(this);
        }
    }

    /**
     * The library starts its own picker activity; this stub instead shows a dialog on the given
     * context and returns at once, and the listener runs only on OK or Cancel.
     */
    public void startActivity() {
        final ArrayList<ImageEntry> entries = new ArrayList<>();
        if (builder.imagesEnabled) {
            addEntries(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, entries);
        }
        if (builder.videosEnabled) {
            addEntries(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, entries);
        }
        String[] names = new String[entries.size()];
        for (int i = 0; i < names.length; i++) {
            File file = new File(entries.get(i).path);
            names[i] = file.getParentFile().getName() + File.separator + file.getName();
        }
        final boolean[] checked = new boolean[names.length];
        new AlertDialog.Builder(builder.context, builder.themeResId)
                .setTitle(builder.videosEnabled ? "Pick videos" : "Pick images")
                .setMultiChoiceItems(names, checked, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        checked[which] = isChecked;
                    }
                })
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ArrayList<ImageEntry> picked = new ArrayList<>();
                        for (int i = 0; i < checked.length; i++) {
                            if (checked[i]) {
                                picked.add(entries.get(i));
                            }
                        }
                        builder.listener.onPickedSuccessfully(picked);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        builder.listener.onCancel();
                    }
                })
                .show();
    }

    private void addEntries(Uri uri, boolean isVideo, ArrayList<ImageEntry> entries) {
        String[] projection = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA};
        Cursor cursor = builder.context.getContentResolver().query(uri, projection, null, null, null);
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            entries.add(new ImageEntry(cursor.getInt(0), cursor.getString(1), isVideo));
        }
        cursor.close();
    }
}

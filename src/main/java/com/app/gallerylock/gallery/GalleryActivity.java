/*
 * Shows the vault's hidden photos or videos as a two-column grid with one tile per source folder,
 * and hides new files chosen in the image picker. After a pick, an AsyncTask moves each chosen
 * file into the app's folder for its kind, stores a HideImage or HideVideo row through the ORMLite
 * DAOs and removes the file's MediaStore and thumbnail rows, then the grid is rebuilt. The
 * isMediaTypeVideo flag comes from the launch intent or the switch menu item, and it decides which
 * list, adapter and picker mode are used. Leaving through Home or recents ends the app, but not
 * while a hide is still running.
 */
package com.app.gallerylock.gallery;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.app.gallerylock.R;
import com.app.gallerylock.SettingsActivity;
import com.app.gallerylock.data.DatabaseHelper;
import com.app.gallerylock.data.HideImage;
import com.app.gallerylock.data.HideVideo;
import com.app.gallerylock.receiver.BackupIntentService;
import com.app.gallerylock.utils.Utility;
import com.j256.ormlite.dao.Dao;
import com.melnykov.fab.FloatingActionButton;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;

import net.yazeed44.imagepicker.model.ImageEntry;
import net.yazeed44.imagepicker.util.Picker;

public class GalleryActivity extends AppCompatActivity implements Picker.PickListener {
    /**
     * Set in onCreate from Utility.getHelper and shared by the list queries, the background hide
     * and every AlbumAdapter built in setAdapter.
     */
    private DatabaseHelper databaseHelper = null;
    RecyclerView recyclerView;
    GridLayoutManager gridLayoutManager;
    FloatingActionButton fabAdd;
    ProgressDialog progressDialog;
    /**
     * False unless the launch intent or the switch menu says otherwise. It is read by setAdapter,
     * the picker builder and onCreateOptionsMenu, so changing it alone does not redraw anything.
     */
    boolean isMediaTypeVideo;
    // Set when the user leaves while a hide is still moving files; the app ends once it is done.
    boolean isLeaving;
    /**
     * Written on the UI thread in onPickedSuccessfully just before the task starts, and read on
     * the task's background thread in hideImagesVideos.
     */
    private ArrayList<ImageEntry> mSelectedImages;
    /**
     * Replaced by a fresh query on each setAdapter call, so these hold one row per folder and not
     * every hidden file.
     */
    ArrayList<HideImage> hideImages;
    ArrayList<HideVideo> hideVideos;
    TextView gallery_empty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        recyclerView = findViewById(R.id.recyclerview);
        gallery_empty = findViewById(R.id.gallery_empty);
        // Two columns per row.
        gridLayoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(gridLayoutManager);
        fabAdd = findViewById(R.id.fab_add);
        databaseHelper = Utility.getHelper(this);
        if(databaseHelper.isOpen()){

        }

        // With no extras the flag keeps its false default, so the screen opens as the photo vault.
        if (getIntent().getExtras() != null)
            isMediaTypeVideo = getIntent().getBooleanExtra("isMediaTypeVideo", false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (isMediaTypeVideo) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.video_background)));
            getSupportActionBar().setTitle(R.string.video_vault);
        } else {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.photo_background)));
            getSupportActionBar().setTitle(R.string.photo_vault);
        }
        fabAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Allows several picks but only videos in video mode and only images otherwise.
                // The result comes back to this activity as the PickListener, through
                // onPickedSuccessfully or onCancel.
                new Picker.Builder(GalleryActivity.this, GalleryActivity.this, R.style.MIP_theme)
                        .setPickMode(Picker.PickMode.MULTIPLE_IMAGES)
                        .setVideosEnabled(isMediaTypeVideo)
                        .setImagesEnabled(!isMediaTypeVideo)
                        .setBackBtnInMainActivity(true)
                        .build().startActivity();
            }
        });

        setAdapter();
    }

    /**
     * Rebuilds the grid for the current mode by querying the database again and creating a new
     * AlbumAdapter. The list for the other mode is passed as null. It is called from onCreate,
     * onResume, the switch menu item and after each hide.
     */
    private void setAdapter() {

        if (isMediaTypeVideo) {
            getAllHideVideos();
            // With zero rows the grid is hidden and the empty message is shown, instead of an
            // adapter with no items.
            if (hideVideos.size() > 0) {
                recyclerView.setVisibility(View.VISIBLE);
                gallery_empty.setVisibility(View.GONE);
                AlbumAdapter adapter = new AlbumAdapter(GalleryActivity.this, null, hideVideos, recyclerView, databaseHelper);
                recyclerView.setAdapter(adapter);
            } else {
                recyclerView.setVisibility(View.GONE);
                gallery_empty.setVisibility(View.VISIBLE);
                gallery_empty.setText("There is no video in Video Vault.");
            }
        } else {
            getAllHideImages();
            if (hideImages.size() > 0) {
                recyclerView.setVisibility(View.VISIBLE);
                gallery_empty.setVisibility(View.GONE);
                AlbumAdapter adapter = new AlbumAdapter(GalleryActivity.this, hideImages, null, recyclerView, databaseHelper);
                recyclerView.setAdapter(adapter);
            } else {
                recyclerView.setVisibility(View.GONE);
                gallery_empty.setVisibility(View.VISIBLE);
                gallery_empty.setText("There is no image in Image Vault.");
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageData) {
        super.onActivityResult(requestCode, resultCode, imageData);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.gallery_switch_menu, menu);
        // The switch item names the vault it switches to. In video mode it is retitled to the
        // photo vault; otherwise the title from the menu resource stays.
        if (isMediaTypeVideo) {
            menu.findItem(R.id.menu_switch).setTitle(R.string.photo_vault);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        int id = item.getItemId();
        if (id == R.id.menu_switch) {
            // The item's current title tells which way to switch. If it reads the video vault
            // name, the screen moves to videos and the item is retitled to the photo vault, and
            // the reverse otherwise. These bar colours are settings_background and colorAccent,
            // not the ones used in onCreate.
            if (item.getTitle().equals(getResources().getString(R.string.video_vault))) {
                item.setTitle(getResources().getString(R.string.photo_vault));
                getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.settings_background)));
                getSupportActionBar().setTitle(R.string.video_vault);
                isMediaTypeVideo = true;
            } else {
                item.setTitle(getResources().getString(R.string.video_vault));
                getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorAccent)));
                getSupportActionBar().setTitle(R.string.photo_vault);
                isMediaTypeVideo = false;
            }
            // Reloads the grid for the mode just chosen.
            setAdapter();
        } else if (id == R.id.menu_settings) {
            Intent i = new Intent(this, SettingsActivity.class);
            // This flag stops Android from calling onUserLeaveHint on this activity when settings
            // opens. Without it, opening settings would take the exit path there.
            i.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            startActivity(i);
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onPickedSuccessfully(final ArrayList<ImageEntry> images) {
        // Stores the picks for the background task, then runs it. The progress dialog it shows is
        // also what defers onUserLeaveHint.
        mSelectedImages = images;
        new HideImages().execute();
    }

    /**
     * A cancelled pick leaves the grid and the database as they are.
     */
    @Override
    public void onCancel() {

    }

    /**
     * Runs on the HideImages background thread. Each picked file that still exists is renamed into
     * the vault, or copied and deleted when the rename fails, and is then recorded and removed
     * from MediaStore. Files that no longer exist are skipped. The backup request at the end runs
     * even when nothing was picked or hidden.
     */
    public void hideImagesVideos() {
        if (mSelectedImages != null && mSelectedImages.size() > 0) {
            try {
                Dao<HideVideo, Integer> hideVideoDao = databaseHelper.getHideVideoDao();
                // Both DAOs are fetched before the loop. If either throws SQLException, the loop
                // is skipped for every file, but the backup call below still runs.
                Dao<HideImage, Integer> hideImageDao = databaseHelper.getHideImageDao();

                for (ImageEntry imageEntry : mSelectedImages) {
                    File file = new File(imageEntry.path);
                    File vaultFile;
                    if (file.exists()) {
                        // Target path in the hidden vault dir, named after the source's parent folder, without extension
                        if (imageEntry.isVideo) {
                            // Target is the createAppDir folder for the source's parent name, plus
                            // the file name without its last extension. For example,
                            // DCIM/Camera/IMG_1.jpg becomes .images/Camera/IMG_1, and a.b.jpg
                            // becomes a.b. A name with no dot is kept whole.
                            vaultFile = new File(Utility.createAppDir(Utility.VIDEO_DIR_NAME + File.separator + file.getParentFile().getName()) + File.separator + file.getName().substring(0, (file.getName().lastIndexOf(".") != -1 ? file.getName().lastIndexOf(".") : file.getName().length())));
                        } else {
                            vaultFile = new File(Utility.createAppDir(Utility.IMAGE_DIR_NAME + File.separator + file.getParentFile().getName()) + File.separator + file.getName().substring(0, (file.getName().lastIndexOf(".") != -1 ? file.getName().lastIndexOf(".") : file.getName().length())));
                        }
                        // A target already taken (IMG_1.png after IMG_1.jpg, or a folder of the
                        // same name elsewhere) gets a number, so no hidden file is overwritten.
                        String target = vaultFile.getPath();
                        for (int i = 1; vaultFile.exists(); i++) {
                            vaultFile = new File(target + "_" + i);
                        }
                        // renameTo returns false when the file can't be moved in place, for
                        // example across storage volumes. In that case the else branch copies the
                        // file and deletes the source instead.
                        if (file.renameTo(vaultFile)) {
                            if (imageEntry.isVideo) {
                                try {
                                    // The row holds the picker's id, the source name and path, the
                                    // vault path and size, the current time in milliseconds and
                                    // the source folder's name.
                                    HideVideo video = new HideVideo(imageEntry.imageId, 0, file.getName(), file.getName(), "", imageEntry.path,
                                            vaultFile.getPath(), vaultFile.length(), new Date().getTime(), file.getParentFile().getName(), 0, "", "");
                                    // A failed insert is only printed. The file stays moved and
                                    // its MediaStore rows are still deleted.
                                    hideVideoDao.create(video);
                                } catch (SQLException e) {
                                    e.printStackTrace();
                                }
                                // Removes the gallery's index entry for the moved file, using the
                                // picker's id.
                                delSysMediaVideo(imageEntry);

                            } else {
                                try {
                                    HideImage image = new HideImage(imageEntry.imageId, 0, file.getName(), file.getName(), "", imageEntry.path,
                                            vaultFile.getPath(), vaultFile.length(), new Date().getTime(), file.getParentFile().getName());
                                    hideImageDao.create(image);
                                } catch (SQLException e) {
                                    e.printStackTrace();
                                }
                                delSysMediaImage(imageEntry);
                            }

                        } else {
                            Log.i("TAG", "hideImagesVideos: ");
                            try {
                                // If copying throws IOException, nothing is recorded for this file
                                // and its MediaStore rows are left as they are.
                                copyFile(file, vaultFile);

                                if (imageEntry.isVideo) {
                                    try {
                                        HideVideo video = new HideVideo(imageEntry.imageId, 0, file.getName(), file.getName(), "", imageEntry.path,
                                                vaultFile.getPath(), vaultFile.length(), new Date().getTime(), file.getParentFile().getName(), 0, "", "");
                                        hideVideoDao.create(video);
                                    } catch (SQLException e) {
                                        e.printStackTrace();
                                    }
                                    delSysMediaVideo(imageEntry);

                                } else {
                                    try {
                                        HideImage image = new HideImage(imageEntry.imageId, 0, file.getName(), file.getName(), "", imageEntry.path,
                                                vaultFile.getPath(), vaultFile.length(), new Date().getTime(), file.getParentFile().getName());
                                        hideImageDao.create(image);
                                    } catch (SQLException e) {
                                        e.printStackTrace();
                                    }
                                    delSysMediaImage(imageEntry);
                                }

                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                    }
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        BackupIntentService.startActionBackup(this);
    }

    /**
     * Streams the source into the target in 1 KB chunks. The source is deleted only after the copy
     * finishes without an exception and both streams are closed. The result of delete is ignored,
     * so a source that can't be deleted stays beside its copy.
     */
    public void copyFile(File sourceLocation, File targetLocation)
            throws IOException {
        Log.i("TAG", "copyFile: ");
        try (InputStream in = new FileInputStream(sourceLocation);
             OutputStream out = new FileOutputStream(targetLocation)) {
            // Copy the bits from input stream to output stream
            byte[] buf = new byte[1024];
            int len;
            // read returns -1 at end of file. A 2500-byte file is read as 1024, 1024 and 452
            // bytes, and then -1 ends the loop.
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            out.flush();
        }
        // By this point try-with-resources has closed both streams, so the source is no longer
        // open when it is deleted.
        sourceLocation.delete();
    }

    /**
     * onPreExecute shows a dialog on the UI thread, doInBackground does the moves, and
     * onPostExecute dismisses the dialog, carries out a deferred exit and reloads the grid.
     * onUserLeaveHint checks whether the dialog is showing to know if a hide is still running.
     */
    private class HideImages extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            //hide images videos
            hideImagesVideos();
            // The result is always true and onPostExecute does not use it.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            if (progressDialog != null)
                progressDialog.dismiss();
            // The dialog is dismissed first, so this call takes the exit branch of onUserLeaveHint
            // instead of setting isLeaving again.
            if (isLeaving)
                onUserLeaveHint();
            setAdapter();
        }

        @Override
        protected void onPreExecute() {
            //show progressDialog
            progressDialog = new ProgressDialog(GalleryActivity.this);
            // Back can't dismiss the dialog while files are being moved.
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.please_wait));
            progressDialog.show();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }

    /**
     * groupBy on parentDir returns one row per distinct parentDir value, which is what makes the
     * grid show one tile per folder. The returned list is cast to ArrayList without a type check.
     * When databaseHelper is null, hideImages keeps its previous value.
     */
    private void getAllHideImages() {
        try {
            if (databaseHelper != null)
                hideImages = (ArrayList) databaseHelper.getHideImageDao().queryBuilder().groupBy("parentDir").query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as getAllHideImages, but for the video table and hideVideos.
     */
    private void getAllHideVideos() {
        try {
            if (databaseHelper != null)
                hideVideos = (ArrayList) databaseHelper.getHideVideoDao().queryBuilder().groupBy("parentDir").query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the MediaStore image row whose _ID equals the picker's imageId, then every thumbnail
     * row whose IMAGE_ID matches it. This runs after the file has already been moved away.
     */
    private void delSysMediaImage(ImageEntry mi) {
        ContentResolver cr = getContentResolver();
        //删除媒体数据库
        String where = MediaStore.Images.Media._ID + "=?";
        String[] whereParams = new String[]{String.valueOf(mi.imageId)};
        cr.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, where, whereParams);

        //还有缩略图数据库，去吧
        where = MediaStore.Images.Thumbnails.IMAGE_ID + "=?";
        whereParams = new String[]{String.valueOf(mi.imageId)};
        cr.delete(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, where,
                whereParams);
    }

    /**
     * The video version of delSysMediaImage, using the Video media and thumbnail tables with the
     * same picker id.
     */
    private void delSysMediaVideo(ImageEntry mi) {
        ContentResolver cr = getContentResolver();
        //删除媒体数据库
        String where = MediaStore.Video.Media._ID + "=?";
        String[] whereParams = new String[]{String.valueOf(mi.imageId)};
        cr.delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, where, whereParams);

        //还有缩略图数据库，去吧
        where = MediaStore.Video.Thumbnails.VIDEO_ID + "=?";
        whereParams = new String[]{String.valueOf(mi.imageId)};
        cr.delete(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, where, whereParams);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Sends another backup request on each destroy, in addition to the one sent after every
        // hide.
        BackupIntentService.startActionBackup(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also runs right after onCreate, so the first display queries the database twice, and it
        // picks up changes made while the screen was hidden.
        setAdapter();
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Leaving by Home or recents closes every activity in the task and ends the process. The
        // next launch then starts from the launcher activity, not from this vault screen. While a
        // hide runs, this waits for its onPostExecute, so no file is left half moved.
        if (progressDialog != null && progressDialog.isShowing()) {
            // The exit is carried out later, from onPostExecute.
            isLeaving = true;
        } else {
            finishAffinity();
            System.exit(0);
        }
    }
}

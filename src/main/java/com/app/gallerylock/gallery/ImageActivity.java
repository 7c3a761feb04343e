/*
 * Shows the HideImage or HideVideo records stored for one parentDir in a grid, and moves the
 * selected ones from their new path back to their old path. onCreate builds the grid. setData
 * reads the intent's IMAGE_FILE_PATH flag to choose images or videos, loads the matching rows and
 * hands them to ImagesThumbnailAdapter. When the user confirms the fab dialog, ShowImages calls
 * showImages on a worker thread. That method walks the adapter's hideImages and hideVideos
 * selections, moves each file, deletes its row and drops it from the loaded list. When the loaded
 * list ends up empty the activity backs out, and each onDestroy starts a backup through
 * BackupIntentService.
 */
package com.app.gallerylock.gallery;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.app.gallerylock.R;
import com.app.gallerylock.data.DatabaseHelper;
import com.app.gallerylock.data.HideImage;
import com.app.gallerylock.data.HideVideo;
import com.app.gallerylock.receiver.BackupIntentService;
import com.app.gallerylock.utils.PrefUtils;
import com.app.gallerylock.utils.Utility;
import com.j256.ormlite.dao.Dao;
import com.melnykov.fab.FloatingActionButton;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.sql.SQLException;
import java.util.ArrayList;

import net.yazeed44.imagepicker.ui.SpacesItemDecoration;

public class ImageActivity extends AppCompatActivity {
    /**
     * Text of the fab's confirm dialog; setData sets it from the image or the video string
     * resource, matching the branch it takes.
     */
    String alertMessage;
    /**
     * Rows whose parentDir equals the intent's folder. setData loads only one of these two lists,
     * and the other stays null, which is why ShowImages null-checks both before testing their
     * size.
     */
    ArrayList<HideImage> hideImagesGroupBy;
    ArrayList<HideVideo> hideVideosGroupBy;
    FloatingActionButton fabDone;
    protected RecyclerView mImagesRecycler;
    ProgressDialog progressDialog;
    ImagesThumbnailAdapter imagesThumbnailAdapter;
    /**
     * Set in onCreateOptionsMenu and null before it, so the dialog's no button and
     * onOptionsItemSelected depend on the menu having been created.
     */
    private MenuItem mSelectAllMenuItem, mDeselectAllMenuItem;
    /**
     * Obtained from Utility.getHelper in onCreate; every DAO lookup in this class goes through it.
     */
    private DatabaseHelper databaseHelper = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mImagesRecycler = findViewById(R.id.recyclerview);
        fabDone = findViewById(R.id.fabdone);
        databaseHelper = Utility.getHelper(this);
        PrefUtils prefUtils = new PrefUtils(this);
        boolean isRestored = prefUtils.getBoolean(R.string.pref_is_restored, false);
        // As in MainActivity, the restore task runs only while pref_is_restored is false. The task
        // sets the flag to true after copying, so the backup is restored once.
        if (!isRestored) {
            new RestoreTask(this).execute();
        }

        fabDone.setVisibility(View.GONE);

        mImagesRecycler.setHasFixedSize(true);

        // The column count comes from an integer resource, so it can vary by configuration;
        // SpacesItemDecoration adds image_spacing pixels between cells.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, getResources().getInteger(R.integer.num_columns_images));
        gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        mImagesRecycler.setLayoutManager(gridLayoutManager);
        mImagesRecycler.addItemDecoration(new SpacesItemDecoration(getResources().getDimensionPixelSize(R.dimen.image_spacing)));

        // setData is what creates imagesThumbnailAdapter, which the menu handling and the fab
        // dialog both read, so it runs only when the launching intent carries extras.
        if (getIntent().getExtras() != null) {
            setData(getIntent());
        }
        fabDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Yes starts ShowImages, which moves the selected files. No only leaves selection
                // mode and keeps every file where it is.
                new AlertDialog.Builder(ImageActivity.this)
                        .setTitle("App lock")
                        .setMessage(alertMessage)
                        .setIcon(R.mipmap.ic_launcher)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                new ShowImages().execute();
                            }

                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Declining clears both selection flags, shows select-all again
                                // and redraws, returning the grid to normal browsing.
                                imagesThumbnailAdapter.isSelect = false;
                                imagesThumbnailAdapter.isSelectAll = false;
                                mSelectAllMenuItem.setVisible(true);
                                mDeselectAllMenuItem.setVisible(false);
                                imagesThumbnailAdapter.notifyDataSetChanged();
                                dialog.dismiss();
                            }
                        }).show();
            }
        });

    }

    /**
     * Uses PARENT_DIR as both the title and the folder key. The IMAGE_FILE_PATH boolean picks
     * images when true, and videos when false or absent. Each branch sets the action bar colour
     * and the dialog text, and passes its list to the adapter with null for the other list. Called
     * from onCreate and again from onActivityResult, replacing the adapter each time.
     */
    private void setData(Intent intent) {
        String parentDir = intent.getStringExtra(Utility.PARENT_DIR);
        getSupportActionBar().setTitle(parentDir);
        boolean isImagePath = intent.getBooleanExtra(Utility.IMAGE_FILE_PATH, false);
        if (isImagePath) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorAccent)));
            alertMessage = getResources().getString(R.string.alert_message_for_images);
            // getHideImage also assigns hideImagesGroupBy itself, so the assignment here stores
            // the same list.
            hideImagesGroupBy = getHideImage(parentDir, this);
            imagesThumbnailAdapter = new ImagesThumbnailAdapter(this, hideImagesGroupBy, null, mImagesRecycler);
        } else {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.settings_background)));
            alertMessage = getResources().getString(R.string.alert_message_for_videos);
            hideVideosGroupBy = getHideVideo(parentDir, this);
            imagesThumbnailAdapter = new ImagesThumbnailAdapter(this, null, hideVideosGroupBy, mImagesRecycler);
        }

        mImagesRecycler.setAdapter(imagesThumbnailAdapter);
    }

    /**
     * Runs on the ShowImages worker thread. For each selected record whose file exists at the new
     * path, it first tries renameTo to the old path. When renameTo returns false, as it can
     * between file systems, copyFile copies the file and then deletes the source. After the move,
     * the row is deleted by id, the record is removed from the loaded list and passed to
     * insSysMediaImage or insSysMediaVideo.
     */
    public void showImages() {
        // The adapter's hideImages and hideVideos hold the selection. Only hideImagesGroupBy and
        // hideVideosGroupBy are trimmed here, and their sizes afterwards tell ShowImages whether
        // the folder is empty.
        if (imagesThumbnailAdapter.hideImages.size() > 0) {
            for (HideImage hideImage : imagesThumbnailAdapter.hideImages) {
                File from = new File(hideImage.getNewPathUrl());
                if (from.exists()) {
                    File to = new File(hideImage.getOldPathUrl());
                    boolean result = from.renameTo(to);
                    if (result) {
                        try {
                            Dao<HideImage, Integer> hideImageDao = databaseHelper.getHideImageDao();
                            hideImageDao.deleteById(hideImage.imageId);
                            hideImagesGroupBy.remove(hideImage);
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                        // This call sits outside the try, so after a successful rename it runs
                        // even if the row delete threw.
                        Utility.insSysMediaImage(hideImage, ImageActivity.this);
                    } else {
                        // In the copy path, an IOException skips the row delete, the list removal
                        // and the media call, so the record stays in the database.
                        try {
                            copyFile(from, to);
                            Dao<HideImage, Integer> hideImageDao = databaseHelper.getHideImageDao();
                            hideImageDao.deleteById(hideImage.imageId);
                            hideImagesGroupBy.remove(hideImage);
                            Utility.insSysMediaImage(hideImage, ImageActivity.this);
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // Nothing exists at the new path, so only the row and the list entry are
                    // dropped, with no file work and no media call.
                    try {
                        Dao<HideImage, Integer> hideImageDao = databaseHelper.getHideImageDao();
                        hideImageDao.deleteById(hideImage.imageId);
                        hideImagesGroupBy.remove(hideImage);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // The same three-way handling for videos, using hideVideoDao and videoId.
        if (imagesThumbnailAdapter.hideVideos.size() > 0) {
            for (HideVideo hideVideo : imagesThumbnailAdapter.hideVideos) {
                File from = new File(hideVideo.getNewPathUrl());
                if (from.exists()) {
                    File to = new File(hideVideo.getOldPathUrl());
                    boolean result = from.renameTo(to);
                    if (result) {
                        try {
                            Dao<HideVideo, Integer> hideVideoDao = databaseHelper.getHideVideoDao();
                            hideVideoDao.deleteById(hideVideo.videoId);
                            hideVideosGroupBy.remove(hideVideo);
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                        Utility.insSysMediaVideo(hideVideo, ImageActivity.this);
                    } else {
                        try {
                            copyFile(from, to);
                            Dao<HideVideo, Integer> hideVideoDao = databaseHelper.getHideVideoDao();
                            hideVideoDao.deleteById(hideVideo.videoId);
                            hideVideosGroupBy.remove(hideVideo);
                            Utility.insSysMediaVideo(hideVideo, ImageActivity.this);
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    try {
                        Dao<HideVideo, Integer> hideVideoDao = databaseHelper.getHideVideoDao();
                        hideVideoDao.deleteById(hideVideo.videoId);
                        hideVideosGroupBy.remove(hideVideo);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Copies sourceFile to the trimmed path of desFile in 1024-byte chunks, then deletes
     * sourceFile. The try-with-resources closes both streams before the delete runs. If opening or
     * copying throws, the exception reaches the caller and the source is kept. The boolean
     * returned by delete is ignored.
     */
    public void copyFile(File sourceFile, File desFile) throws IOException {

        // Environment.getExternalStorageState(File) exists only from API 21, hence the version
        // check around this log line.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Log.i("TAG", "copyFile: " + Environment.getExternalStorageDirectory() + "--" + Environment.getExternalStorageState(desFile.getParentFile()) + "--" + desFile.getPath());
        }
        // The destination is opened at the path with surrounding whitespace trimmed, not at
        // desFile as given.
        File file = new File(desFile.getPath().trim());

        Log.i("TAG", "copyFile: " + "--" + sourceFile.getAbsolutePath() + "--" + desFile.getAbsolutePath() + file.canWrite() + "--" + file.exists());
        try (InputStream in = new FileInputStream(sourceFile);
             OutputStream out = new FileOutputStream(file)) {
            // Transfer bytes from in to out
            byte[] buf = new byte[1024];
            int len;
            // read returns -1 at end of stream, and the > 0 test also ends the loop on a zero-byte
            // read.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            out.flush();
        }
        sourceFile.delete();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // With request code 1250 and RESULT_OK, the returned intent carries PARENT_DIR and
        // IMAGE_FILE_PATH, the extras ImagesPagerActivity.onBackPressed sets. setData therefore
        // reloads the same folder, and the activity closes if no image rows remain.
        if (requestCode == 1250 && resultCode == RESULT_OK) {
            setData(data);
            if (hideImagesGroupBy.size() == 0) {
                onBackPressed();
            }
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Three menu resources are inflated into one menu. Select-all starts visible and
        // deselect-all hidden, and the two stored references are toggled later.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.select_main, menu);
        inflater.inflate(R.menu.menu_select_all, menu);
        inflater.inflate(R.menu.menu_deselect_all, menu);
        mSelectAllMenuItem = menu.findItem(R.id.action_select_all);
        mDeselectAllMenuItem = menu.findItem(R.id.action_deselect_all);
        mSelectAllMenuItem.setVisible(true);
        mDeselectAllMenuItem.setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Before dispatch, the select-all/deselect-all pair is set from the adapter's isPicked:
        // true shows select-all, false shows deselect-all. The branches below overwrite this for
        // the select, select-all and deselect-all actions.
        int id = item.getItemId();
        if (imagesThumbnailAdapter.isPicked) {
            mSelectAllMenuItem.setVisible(true);
            mDeselectAllMenuItem.setVisible(false);
        } else {
            mSelectAllMenuItem.setVisible(false);
            mDeselectAllMenuItem.setVisible(true);
        }
        // action_select toggles selection mode and always clears the select-all and long-click
        // flags, so a toggle starts from an empty state.
        if (id == R.id.action_select) {
            if (!imagesThumbnailAdapter.isSelect) {
                imagesThumbnailAdapter.isSelect = true;
            } else {
                imagesThumbnailAdapter.isSelect = false;
            }
            imagesThumbnailAdapter.isSelectAll = false;
            imagesThumbnailAdapter.isLongClick = false;
            imagesThumbnailAdapter.notifyDataSetChanged();
            mSelectAllMenuItem.setVisible(true);
            mDeselectAllMenuItem.setVisible(false);
        } else if (id == android.R.id.home) {
            finish();
        } else {
            // The remaining items are matched by reference to the stored MenuItem objects. Both
            // branches still fall through to the superclass, whose result is returned.
            if (item == mSelectAllMenuItem) {
                imagesThumbnailAdapter.isSelect = true;
                imagesThumbnailAdapter.isSelectAll = true;
                // Both flags are set before selectAllImagesVideos and the redraw, so the adapter
                // sees select-all mode when it fills its selection.
                imagesThumbnailAdapter.selectAllImagesVideos();
                imagesThumbnailAdapter.notifyDataSetChanged();
                mSelectAllMenuItem.setVisible(false);
                mDeselectAllMenuItem.setVisible(true);
            } else if (item == mDeselectAllMenuItem) {
                imagesThumbnailAdapter.isSelect = false;
                imagesThumbnailAdapter.isSelectAll = false;
                imagesThumbnailAdapter.notifyDataSetChanged();
                mSelectAllMenuItem.setVisible(true);
                mDeselectAllMenuItem.setVisible(false);
            }
            return super.onOptionsItemSelected(item);

        }
        return true;
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
    }

    /**
     * Queries hide-image rows whose parentDir column equals the argument, stores them in the field
     * and also returns them. On SQLException the field keeps its earlier value, which is null on
     * the first call.
     */
    private ArrayList<HideImage> getHideImage(String parentDir, Context context) {
        try {
            hideImagesGroupBy = (ArrayList<HideImage>) databaseHelper.getHideImageDao().queryBuilder().where()
                    .eq("parentDir", parentDir).query();

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return hideImagesGroupBy;
    }

    /**
     * Video counterpart of getHideImage, with the same field assignment and the same handling of
     * SQLException.
     */
    private ArrayList<HideVideo> getHideVideo(String parentDir, Context context) {
        try {
            hideVideosGroupBy = (ArrayList<HideVideo>) databaseHelper.getHideVideoDao().queryBuilder().where()
                    .eq("parentDir", parentDir).query();

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return hideVideosGroupBy;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs on every destroy, including configuration changes, so a backup is started each time
        // this screen is torn down.
        BackupIntentService.startActionBackup(this);
    }

    private boolean shouldShowDeselectAll() {
        return false;
    }

    /**
     * Depends on onCreateOptionsMenu having run, since mDeselectAllMenuItem is assigned there.
     */
    private void hideDeselectAll() {
        mDeselectAllMenuItem.setVisible(false);

    }

    private void showDeselectAll() {
        mDeselectAllMenuItem.setVisible(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Copies the database backup file over the app's gallerylock.db on a background thread.
     */
    private class RestoreTask extends AsyncTask<Void, Void, Void> {
        Context mContext;

        public RestoreTask(Context context) {
            mContext = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Works only when external storage is writable and gallerylock.db already exists. It then
         * overwrites that file with the bytes of .galleryCalcVault/gallerylockbackup.db on
         * external storage. pref_is_restored is set only after the copy succeeds. Any exception,
         * such as a missing backup file, is printed and the flag stays false, so the next onCreate
         * tries again.
         */
        @Override
        protected Void doInBackground(Void... params) {
            try {
                File sd = Environment.getExternalStorageDirectory();
                if (sd.canWrite()) {
                    String currentDBPath = mContext.getDatabasePath("gallerylock.db").getAbsolutePath();
                    String backupDBPath = Environment.getExternalStorageDirectory() + File.separator + ".galleryCalcVault/gallerylockbackup.db";
                    File currentDB = new File(currentDBPath);
                    File backupDB = new File(backupDBPath);

                    if (currentDB.exists()) {
                        // The backup channel is opened first, so a missing backup throws before
                        // currentDB is opened for writing and truncated.
                        try (FileChannel src = new FileInputStream(backupDB).getChannel();
                             FileChannel dst = new FileOutputStream(currentDB).getChannel()) {
                            // The FileOutputStream has already truncated currentDB, and
                            // transferFrom writes src.size() bytes starting at position 0, so the
                            // database file becomes an exact copy of the backup.
                            dst.transferFrom(src, 0, src.size());
                        }
                        PrefUtils prefUtils = new PrefUtils(mContext);
                        prefUtils.put(R.string.pref_is_restored, true).apply();

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

        }
    }

    /**
     * Runs showImages behind a progress dialog that cannot be cancelled. Afterwards, on the main
     * thread, it leaves selection mode, redraws and closes the activity if the folder is now
     * empty.
     */
    private class ShowImages extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            showImages();
            return true;
        }

        @Override
        protected void onProgressUpdate(Void... progress) {

        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The dialog is created in onPreExecute, so it is normally present here; the null
            // check covers the case where it is not.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            imagesThumbnailAdapter.isSelect = false;
            imagesThumbnailAdapter.isSelectAll = false;
            imagesThumbnailAdapter.notifyDataSetChanged();
            // Either list may be the loaded one, so both are checked; the null test skips
            // whichever one setData left unset.
            if (hideImagesGroupBy != null && hideImagesGroupBy.size() == 0) {
                onBackPressed();
            }
            if (hideVideosGroupBy != null && hideVideosGroupBy.size() == 0) {
                onBackPressed();
            }

        }

        @Override
        protected void onPreExecute() {
            // Kept in the field so onPostExecute, which runs later on the main thread, can dismiss
            // it.
            progressDialog = new ProgressDialog(ImageActivity.this);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.please_wait));
            progressDialog.show();
        }
    }
}

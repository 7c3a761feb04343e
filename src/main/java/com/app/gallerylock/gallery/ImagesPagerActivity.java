/*
 * Pages full-screen through the HideImage records of one parentDir, starting at the position
 * passed in the intent, and moves the image on screen back to its old path. onCreate loads the
 * rows and sets the start page, and onPageSelected keeps hideImage on the current record and
 * refreshes the title counter. Confirming the fab dialog runs showImages on the main thread; it
 * moves the file, deletes the row and then backs out. onBackPressed always returns RESULT_OK with
 * the folder extras, so the caller can reload.
 */
package com.app.gallerylock.gallery;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import com.app.gallerylock.R;
import com.app.gallerylock.data.DatabaseHelper;
import com.app.gallerylock.data.HideImage;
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

public class ImagesPagerActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener {
    public static final String TAG = ImagesPagerActivity.class.getSimpleName();
    protected ViewPager mImagePager;
    private ImagePagerAdapter imagePagerAdapter;
    private ArrayList<HideImage> hideImagesGroupBy;
    /**
     * Zero-based index from the intent; it stays 0 when the intent has no extras.
     */
    private int position;
    private FloatingActionButton fabDone;
    String parentDir;
    /**
     * The record on screen and the only one showImages moves. onCreate sets it, and onPageSelected
     * updates it.
     */
    HideImage hideImage;
    private DatabaseHelper databaseHelper = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_pager);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorAccent)));
        mImagePager = findViewById(R.id.images_pager);
        fabDone = findViewById(R.id.fabdone);
        databaseHelper = Utility.getHelper(this);
        if (getIntent().getExtras() != null) {
            // The folder name is read from the IMAGE_FILE_PATH extra as a string. On return,
            // onBackPressed puts it under PARENT_DIR and sets IMAGE_FILE_PATH to true.
            parentDir = getIntent().getStringExtra(Utility.IMAGE_FILE_PATH);
            hideImagesGroupBy = getHideImage(parentDir);
            // POSITION arrives as a Serializable and is unboxed to int; it indexes into
            // hideImagesGroupBy.
            position = (Integer) getIntent().getSerializableExtra(Utility.POSITION);
            imagePagerAdapter = new ImagePagerAdapter(this, hideImagesGroupBy);
            mImagePager.setAdapter(imagePagerAdapter);
        }
        mImagePager.setCurrentItem(position);
        updateDisplayedImage(position);
        // The page listener is added only after setCurrentItem, so the first page's record is
        // assigned here by hand.
        hideImage = hideImagesGroupBy.get(position);
        mImagePager.addOnPageChangeListener(this);
        fabDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(ImagesPagerActivity.this)
                        .setTitle("App lock")
                        .setMessage("Do you really want to move this images in your gallery?")
                        .setIcon(R.mipmap.ic_launcher)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                showImages();
                            }

                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
            }
        });
    }

    private ArrayList<HideImage> getHideImage(String parentDir) {
        try {
            hideImagesGroupBy = (ArrayList<HideImage>) databaseHelper.getHideImageDao().queryBuilder().where()
                    .eq("parentDir", parentDir).query();

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return hideImagesGroupBy;
    }

    /**
     * Moves only the current record, in the same order as ImageActivity.showImages: rename first,
     * then copy if the rename fails, or drop the row if the file is missing. Afterwards it
     * notifies the adapter and calls onBackPressed, so the activity closes after one attempt
     * whether or not the move worked.
     */
    public void showImages() {
        if (hideImage != null) {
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
                    Utility.insSysMediaImage(hideImage, ImagesPagerActivity.this);
                } else {
                    try {
                        copyFile(from, to);
                        Dao<HideImage, Integer> hideImageDao = databaseHelper.getHideImageDao();
                        hideImageDao.deleteById(hideImage.imageId);
                        hideImagesGroupBy.remove(hideImage);
                        Utility.insSysMediaImage(hideImage, ImagesPagerActivity.this);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                try {
                    Dao<HideImage, Integer> hideImageDao = databaseHelper.getHideImageDao();
                    hideImageDao.deleteById(hideImage.imageId);
                    hideImagesGroupBy.remove(hideImage);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
        imagePagerAdapter.notifyDataSetChanged();
        onBackPressed();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Keeps hideImage aligned with the page now on screen, so the fab acts on the image the
        // user sees.
        hideImage = hideImagesGroupBy.get(position);
        updateDisplayedImage(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Replaces every % in the resource string with the one-based index and every $ with the list
     * size. For index 0 of 5 records, a pattern such as "% / $" becomes "1 / 5".
     */
    private void updateDisplayedImage(int index) {
        index++;
        String actionbarTitle = this.getResources().getString(R.string.image_position_in_view_pager);
        actionbarTitle = actionbarTitle.replace("%", index + "");
        actionbarTitle = actionbarTitle.replace("$", hideImagesGroupBy.size() + "");
        getSupportActionBar().setTitle(actionbarTitle);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        // setResult runs before super.onBackPressed finishes the activity, which is required for
        // the result to reach ImageActivity.onActivityResult.
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        intent.putExtra(Utility.IMAGE_FILE_PATH, true);
        intent.putExtra(Utility.PARENT_DIR, parentDir);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        finishAffinity();
        System.exit(0);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // As in ImageActivity, each destroy starts a backup through BackupIntentService.
        BackupIntentService.startActionBackup(this);
    }

    /**
     * The same chunked copy as ImageActivity.copyFile, but without trimming the target path. The
     * source is deleted only when the copy finishes without an exception, and the result of delete
     * is ignored.
     */
    public void copyFile(File sourceLocation, File targetLocation) throws IOException {
        Log.i("TAG", "copyFile: " + sourceLocation + "--" + targetLocation);
        try (InputStream in = new FileInputStream(sourceLocation);
             OutputStream out = new FileOutputStream(targetLocation)) {
            // Transfer bytes from in to out
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            out.flush();
        }
        sourceLocation.delete();

    }
}

/*
 * Static helpers for the vault: creating directories under external storage, registering images
 * and videos in the system MediaStore at their old paths, caching one ORMLite DatabaseHelper,
 * hashing strings with MD5, and reporting the network type. The directory and key constants are
 * shared with other classes. ISFROMAPP is a mutable flag that OutgoingCallReceiver reads to allow
 * launching by dial code.
 */
package com.app.gallerylock.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Images.ImageColumns;
import android.provider.MediaStore.Video;
import android.provider.MediaStore.Video.VideoColumns;
import android.util.Log;

import com.app.gallerylock.data.DatabaseHelper;
import com.app.gallerylock.data.HideImage;
import com.app.gallerylock.data.HideVideo;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Utility {

    public static final String IMAGE_DIR_NAME = "/.galleryCalcVault/.images";
    public static final String VIDEO_DIR_NAME = "/.galleryCalcVault/.video";
    public static final String ACTION_RESET_PASSWORD = "action_reset_password";
    public static final String ACTION = "ACTION";

    public static String IMAGE_FILE_PATH = "image_file_path";
    public static String POSITION = "position";
    public static String PARENT_DIR = "parent_dir";

    public static final String APP_DIR_NAME = ".galleryCalcVault";
    /**
     * Resolves to "/.galleryCalcVault/.breakIn".
     */
    public static final String DIR_BREAK_IN_ALERT_NAME = "/" + APP_DIR_NAME + "/.breakIn";
    public static String BACK_HIDE_ARRAY = "back_hide_array";
    private static DatabaseHelper databaseHelper = null;

    public static String ACTION_UPDATE_PASSWORD = "ACTION_UPDATE_PASSWORD";

    /**
     * When true, the dial-code launch works even with the dial-launch preference turned off.
     */
    public static Boolean ISFROMAPP = false;

    /**
     * Returns the directory under external storage, whether it already existed or was just
     * created. It returns null only when mkdirs fails, so callers must check for null.
     */
    public static File createAppDir(String dir) {
        File appDir = new File(Environment.getExternalStorageDirectory(), dir);
        if (!appDir.exists()) {
            if (!appDir.mkdirs()) {
                appDir = null;
            }
        }
        return appDir;
    }

    public static void insSysMediaImage(HideImage mi, Context context) {
        ContentResolver cr = context.getContentResolver();
        File oriFile = new File(mi.getOldPathUrl());

        ContentValues values = new ContentValues();
        // The title is the display name up to its last dot, so "trip.photo.jpg" becomes
        // "trip.photo", and a name with no dot is kept whole.
        values.put(ImageColumns.TITLE, mi.getDisplayName().substring(0, mi.getDisplayName().lastIndexOf(".") != -1 ? mi.getDisplayName().lastIndexOf(".") : mi.getDisplayName().length()));
        values.put(ImageColumns.DISPLAY_NAME, mi.getDisplayName());
        values.put(ImageColumns.DATA, mi.getOldPathUrl());
        // File.lastModified is in milliseconds while DATE_MODIFIED is in seconds; a missing file
        // yields 0 here and for SIZE.
        values.put(ImageColumns.DATE_MODIFIED, oriFile.lastModified() / 1000);
        values.put(ImageColumns.SIZE, oriFile.length());
        values.put(ImageColumns.MIME_TYPE, mi.getMimeType());

        Uri uri = cr.insert(Images.Media.EXTERNAL_CONTENT_URI, values);

        // On a successful insert the new MediaStore row id is written back into mi; if insert
        // returns null, mi keeps its previous id.
        if (uri != null) {
            mi.setId(ContentUris.parseId(uri));
        }
    }


    public static void insSysMediaVideo(HideVideo mi, Context context) {
        ContentResolver cr = context.getContentResolver();
        File oriFile = new File(mi.getOldPathUrl());

        ContentValues values = new ContentValues();
        // Uses the same naming rule and value mapping as the image version, but writes to the
        // video table.
        values.put(VideoColumns.TITLE, mi.getDisplayName().substring(0,mi.getDisplayName().lastIndexOf(".") != -1 ? mi.getDisplayName().lastIndexOf(".") : mi.getDisplayName().length()));
        values.put(VideoColumns.DISPLAY_NAME,mi.getDisplayName());
        values.put(VideoColumns.DATA,mi.getOldPathUrl());
        values.put(VideoColumns.DATE_MODIFIED, oriFile.lastModified() / 1000);
        values.put(VideoColumns.SIZE, oriFile.length());
        values.put(VideoColumns.MIME_TYPE,mi.getMimeType());

        Uri uri = cr.insert(Video.Media.EXTERNAL_CONTENT_URI, values);

        if(uri!= null){
            mi.setId(ContentUris.parseId(uri));
        }
    }

    /**
     * Lazily creates one helper through OpenHelperManager and returns it on every later call,
     * whatever context is passed then.
     */
    public static DatabaseHelper getHelper(Context context) {
        if (databaseHelper == null) {
            databaseHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
        }
        return databaseHelper;
    }

    public static final String md5(final String s) {
        final String MD5 = "MD5";
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest
                    .getInstance(MD5);
            // getBytes uses the platform default charset, so non-ASCII input is hashed in that
            // encoding.
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuilder hexString = new StringBuilder();
            for (int i = 0; i < messageDigest.length; i++) {
                // Masking with 0xFF turns negative bytes positive, and the padding keeps two
                // digits, so byte 0x0A gives "0a"; the result is 32 lowercase hex characters.
                String h = Integer.toHexString(0xFF & messageDigest[i]);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            Log.v("TAG", e.getMessage() + "--");
        }
        // Reached only when MD5 is unavailable, returning an empty string in place of a hash.
        return "";
    }

    /**
     * Returns 1 for WiFi, 2 for mobile data and 0 for neither. WiFi is checked first, so with both
     * connected the result is 1.
     */
    public static int isInternetConnected(Context ctx) {
        ConnectivityManager connectivityMgr = (ConnectivityManager) ctx
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        // Checking for WiFi Connection
        NetworkInfo wifi = connectivityMgr
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifi != null && wifi.isConnected())
            return 1;

        // Checking for Mobile Network
        NetworkInfo mobile = connectivityMgr
                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (mobile != null && mobile.isConnected())
            return 2;

        return 0;
    }
}

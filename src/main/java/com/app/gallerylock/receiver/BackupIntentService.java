/*
 * Copies the database file byte for byte into the app's folder on external storage under a fixed
 * name, replacing any earlier copy. startActionBackup only queues the request. IntentService then
 * runs onHandleIntent on its worker thread, handling one request at a time.
 */
package com.app.gallerylock.receiver;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.app.gallerylock.data.DatabaseHelper;
import com.app.gallerylock.utils.Utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

/**
 * Copies the vault's database to external storage, where MainActivity restores it from after a
 * new install.
 */
public class BackupIntentService extends IntentService {
    private static final String TAG = BackupIntentService.class.getSimpleName();
    private static final String BACKUP_NAME = "gallerylockbackup.db";

    public BackupIntentService() {
        super("BackupIntentService");
    }

    public static void startActionBackup(Context context) {
        context.startService(new Intent(context, BackupIntentService.class));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        File currentDB = getDatabasePath(DatabaseHelper.DATABASE_NAME);
        File appDir = Utility.createAppDir(Utility.APP_DIR_NAME);
        // If the folder cannot be had, there is no backup and no error is reported.
        if (appDir == null) {
            return;
        }
        // Both channels are closed when the try ends, even after a failure. An IOException is only
        // logged, so the caller never learns of it.
        try (FileChannel src = new FileInputStream(currentDB).getChannel();
             FileChannel dst = new FileOutputStream(new File(appDir, BACKUP_NAME)).getChannel()) {
            // The output stream has already emptied the target, and copying from position 0 for
            // src.size() bytes takes the whole file.
            dst.transferFrom(src, 0, src.size());
        } catch (IOException e) {
            Log.e(TAG, "backup: " + e.getMessage());
        }
    }
}

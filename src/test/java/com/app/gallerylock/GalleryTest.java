/*
 * Drives the vault end to end under Robolectric, on top of AppTest's host setup. A MediaProvider
 * registered for the media store, plus real files under external storage, stand for the phone's
 * media. Helpers open the home screen and a gallery, tick every entry of the hide picker, tap grid
 * cells and run the backup service by hand. Each test then checks which files moved or came back,
 * which media rows were removed or re-added, the database row counts and what the screens show.
 * JUnit runs the base class's setup first, so background work already runs in place when these
 * tests confirm.
 */
package com.app.gallerylock;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.app.gallerylock.data.HideVideo;
import com.app.gallerylock.gallery.GalleryActivity;
import com.app.gallerylock.gallery.ImageActivity;
import com.app.gallerylock.gallery.ImagesPagerActivity;
import com.app.gallerylock.gallery.VideoPlayerActivity;
import com.app.gallerylock.receiver.BackupIntentService;
import com.app.gallerylock.utils.Utility;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home, hiding photos and videos, the gallery menu, unhiding, the pager and the player. */
public class GalleryTest extends AppTest {
    /**
     * The fake provider keeps images and videos in separate tables, and each vault's picker lists
     * only its own.
     */
    static final Uri IMAGES = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    static final Uri VIDEOS = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    /**
     * Registered under the media store authority, so the app's queries, inserts and deletes on
     * these URIs reach it. Tests read its rows back with table().
     */
    MediaProvider media;
    File root;

    @Before
    public void setUpMedia() {
        // A new provider is set up for each test, so rows never carry over from one test to the
        // next.
        media = Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        root = Environment.getExternalStorageDirectory();
    }

    /** A file on external storage that the media store lists. */
    File file(Uri table, String path) throws Exception {
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        // The path itself is written as the content, so every file is non-empty and differs from
        // the others.
        Files.write(file.toPath(), path.getBytes());
        ContentValues values = new ContentValues();
        // The row holds only the absolute path in DATA, so that path is all the app learns about
        // the file from the store.
        values.put(MediaStore.MediaColumns.DATA, file.getPath());
        media.insert(table, values);
        return file;
    }

    GalleryActivity gallery(boolean video) throws Exception {
        HomeActivity home = open(new Intent(app, HomeActivity.class));
        // The tile starts GalleryActivity with isMediaTypeVideo set only for video, and next()
        // opens that request.
        click(home, video ? R.id.layoutVideo : R.id.layoutPhoto);
        return next();
    }

    /** Opens the picker from the gallery's button, ticks all it lists and confirms; returns how many. */
    int pickAll(GalleryActivity gallery) {
        click(gallery, R.id.fab_add);
        // The button shows a dialog whose list has one entry per media row of the current vault's
        // type.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = dialog.getListView();
        for (int i = 0; i < list.getCount(); i++) {
            // One click per row ticks every entry. Nothing moves until the positive button is
            // pressed.
            list.performItemClick(null, i, i);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // AppTest runs AsyncTasks in place, so the hide is over once the looper is idle and
        // callers can check files at once.
        idle();
        return list.getCount();
    }

    GalleryActivity hide(boolean video, String... paths) throws Exception {
        for (String path : paths) {
            file(video ? VIDEOS : IMAGES, path);
        }
        GalleryActivity gallery = gallery(video);
        pickAll(gallery);
        return gallery;
    }

    View cell(Activity activity, int position, int id) {
        RecyclerView recycler = activity.findViewById(R.id.recyclerview);
        // Only cells that are laid out have a holder. For any other position this gives null and
        // the lookup throws.
        return recycler.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    String text(Activity activity, int position, int id) {
        return ((TextView) cell(activity, position, id)).getText().toString();
    }

    <T extends Activity> T tap(Activity activity, int position, int id) throws Exception {
        cell(activity, position, id).performClick();
        // Opens the activity the click started, so the caller gets the new screen.
        return next();
    }

    /** The host's part of a backup request: it starts the service that the app asked for. */
    void runBackup() {
        // Takes the next start-service request that the app made and the test has not yet read.
        Intent request = shadowOf(app).getNextStartedService();
        BackupIntentService service = Robolectric.buildService(BackupIntentService.class, request).create().get();
        // onHandleIntent is protected, so it is called by reflection. The copy then runs on the
        // test thread, not on IntentService's worker, and is complete when this returns.
        ReflectionHelpers.callInstanceMethod(service, "onHandleIntent", ReflectionHelpers.ClassParameter.from(Intent.class, request));
    }

    static Menu menu(Activity activity) {
        // The test builds the options menu itself and keeps it, so titles the activity changes
        // later can be read from this object.
        Menu menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        return menu;
    }

    static void choose(Activity activity, Menu menu, int id) {
        // Calls the handler directly, as tapping the item would.
        activity.onOptionsItemSelected(menu.findItem(id));
        idle();
    }

    static void confirm(Activity activity, int id, int button) {
        click(activity, id);
        // The click must have shown a dialog. The given button is pressed, then the follow-up work
        // is drained.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    @Test
    public void homeTilesOpenThePhotoVaultTheVideoVaultAndSettings() throws Exception {
        HomeActivity home = open(new Intent(app, HomeActivity.class));
        int[] tiles = {R.id.layoutPhoto, R.id.layoutVideo, R.id.layoutSettings};
        String[] opened = {GalleryActivity.class.getName(), GalleryActivity.class.getName(), SettingsActivity.class.getName()};
        for (int i = 0; i < tiles.length; i++) {
            // Each click starts one activity. Reading it before the next click keeps the intents
            // in step with the tiles; only index 1 is the video vault.
            click(home, tiles[i]);
            Intent intent = shadowOf(app).getNextStartedActivity();
            assertEquals(opened[i], intent.getComponent().getClassName());
            assertEquals(i == 1, intent.getBooleanExtra("isMediaTypeVideo", false));
        }
        assertFalse(home.findViewById(R.id.layoutBreakIn).isShown());
    }

    @Test
    public void hidingPhotosMovesThemIntoOneAlbumAFolder() throws Exception {
        // Five files: three images in Camera, one in Shots and one video. Only the four images
        // reach the picker.
        File a = file(IMAGES, "DCIM/Camera/a.jpg");
        file(IMAGES, "DCIM/Camera/b.jpg");
        file(IMAGES, "DCIM/Camera/a.png");
        file(IMAGES, "Pictures/Shots/c.png");
        file(VIDEOS, "Movies/clip.mp4");
        GalleryActivity gallery = gallery(false);
        assertEquals("There is no image in Image Vault.", ((TextView) gallery.findViewById(R.id.gallery_empty)).getText().toString());

        assertEquals(4, pickAll(gallery));
        assertFalse(a.exists());
        // The vault keeps the album folder's name and drops the extension, so DCIM/Camera/a.jpg
        // becomes .galleryCalcVault/.images/Camera/a.
        assertTrue(new File(root, ".galleryCalcVault/.images/Camera/a").exists());
        // a.png must not overwrite a.jpg in the vault.
        assertEquals(3, new File(root, ".galleryCalcVault/.images/Camera").list().length);
        assertTrue(new File(root, ".galleryCalcVault/.images/Shots/c").exists());
        // Hidden images leave the media store, while the video row is untouched.
        assertEquals(0, media.table(IMAGES).size());
        assertEquals(1, media.table(VIDEOS).size());
        assertEquals(4, Utility.getHelper(app).getHideImageDao().countOf());
        assertFalse(gallery.findViewById(R.id.gallery_empty).isShown());
        // Albums are named after the parent folder, with Camera and its three pictures listed
        // before Shots and its one.
        assertEquals("Camera", text(gallery, 0, R.id.album_name));
        assertEquals("3", text(gallery, 0, R.id.album_count));
        assertEquals("Shots", text(gallery, 1, R.id.album_name));
        assertEquals("1", text(gallery, 1, R.id.album_count));
        // Each hide asks for a backup. The request is only queued here and is not run.
        assertEquals(BackupIntentService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void leavingWhileAHideRunsLetsItMoveTheFiles() throws Exception {
        File a = file(IMAGES, "DCIM/Camera/a.jpg");
        GalleryActivity gallery = gallery(false);
        // The hide waits here while the user presses Home; the app must not end before it runs.
        List<Runnable> running = new ArrayList<>();
        // From here on, AsyncTasks are collected instead of run, so the hide stays pending.
        ShadowPausedAsyncTask.overrideExecutor(running::add);
        pickAll(gallery);
        InstrumentationRegistry.getInstrumentation().callActivityOnUserLeaving(gallery);
        assertFalse(gallery.isFinishing());
        // Running the held hide after the user left must still move the file and store its row.
        running.get(0).run();
        assertFalse(a.exists());
        assertTrue(new File(root, ".galleryCalcVault/.images/Camera/a").exists());
        assertEquals(1, Utility.getHelper(app).getHideImageDao().countOf());
    }

    @Test
    public void hidingVideosWorksTheSameInVideoMode() throws Exception {
        // The image shows that the video picker ignores other media, listing only one entry.
        file(IMAGES, "DCIM/Camera/a.jpg");
        File clip = file(VIDEOS, "Movies/Trip/clip.mp4");
        GalleryActivity gallery = gallery(true);
        assertEquals("There is no video in Video Vault.", ((TextView) gallery.findViewById(R.id.gallery_empty)).getText().toString());

        assertEquals(1, pickAll(gallery));
        assertFalse(clip.exists());
        // Videos go under .video, again named without the extension.
        assertTrue(new File(root, ".galleryCalcVault/.video/Trip/clip").exists());
        assertEquals(0, media.table(VIDEOS).size());
        assertEquals(1, Utility.getHelper(app).getHideVideoDao().countOf());
        assertEquals("Trip", text(gallery, 0, R.id.album_name));
        // Video albums mark their cells with the video icon.
        assertEquals(View.VISIBLE, cell(gallery, 0, R.id.image_video_icon).getVisibility());
    }

    @Test
    public void galleryMenuSwitchesVaultsAndOpensSettings() throws Exception {
        GalleryActivity gallery = hide(true, "Movies/Trip/clip.mp4");
        Menu menu = menu(gallery);
        // The switch item names the other vault, the one it leads to.
        assertEquals("Photo vault", menu.findItem(R.id.menu_switch).getTitle().toString());
        choose(gallery, menu, R.id.menu_switch);
        // No photos were hidden, so the photo vault shows its empty text.
        assertEquals("There is no image in Image Vault.", ((TextView) gallery.findViewById(R.id.gallery_empty)).getText().toString());
        assertEquals("Video vault", menu.findItem(R.id.menu_switch).getTitle().toString());
        choose(gallery, menu, R.id.menu_switch);
        assertEquals("Trip", text(gallery, 0, R.id.album_name));
        choose(gallery, menu, R.id.menu_settings);
        assertEquals(SettingsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unhidingFromAnAlbumPutsTheFilesBack() throws Exception {
        GalleryActivity gallery = hide(false, "DCIM/Camera/a.jpg", "DCIM/Camera/b.jpg", "DCIM/Camera/c.jpg");
        ImageActivity album = tap(gallery, 0, R.id.album_thumbnail);
        Menu menu = menu(album);
        choose(album, menu, R.id.action_select);
        // Select mode followed by select all ticks the three pictures and shows the done button.
        choose(album, menu, R.id.action_select_all);
        assertTrue(album.findViewById(R.id.fabdone).isShown());
        // The negative button cancels: selection ends, done hides and nothing is unhidden.
        confirm(album, R.id.fabdone, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(album.findViewById(R.id.fabdone).isShown());
        assertEquals(3, Utility.getHelper(app).getHideImageDao().countOf());

        // A long press selects only the picture at position 1, b.jpg.
        cell(album, 1, R.id.image_thumbnail).performLongClick();
        // Cells rebound, as when scrolled, keep the selection and the done button.
        ((RecyclerView) album.findViewById(R.id.recyclerview)).getAdapter().notifyDataSetChanged();
        idle();
        assertTrue(album.findViewById(R.id.fabdone).isShown());
        confirm(album, R.id.fabdone, DialogInterface.BUTTON_POSITIVE);
        File b = new File(root, "DCIM/Camera/b.jpg");
        assertTrue(b.exists());
        // The media row made for b carries the file's modified time in seconds, as the media store
        // keeps it.
        assertEquals(b.lastModified() / 1000, (long) media.table(IMAGES).get(0).getAsLong(MediaStore.MediaColumns.DATE_MODIFIED));
        assertFalse(new File(root, "DCIM/Camera/a.jpg").exists());
        assertEquals(2, Utility.getHelper(app).getHideImageDao().countOf());
        // Two pictures remain, so the album stays open.
        assertFalse(album.isFinishing());

        // Removing c's vault copy behind the app's back leaves a and c in the album, with c's file
        // missing.
        new File(root, ".galleryCalcVault/.images/Camera/c").delete();
        // Select all takes every item, also one picked before it.
        cell(album, 1, R.id.image_thumbnail).performLongClick();
        choose(album, menu, R.id.action_select_all);
        confirm(album, R.id.fabdone, DialogInterface.BUTTON_POSITIVE);
        assertTrue(new File(root, "DCIM/Camera/a.jpg").exists());
        // Both rows go even though c's file was missing. Only a gets a media row again, so the
        // store ends with b and a.
        assertEquals(0, Utility.getHelper(app).getHideImageDao().countOf());
        assertEquals(2, media.table(IMAGES).size());
        // An album left empty closes itself.
        assertTrue(album.isFinishing());
    }

    @Test
    public void videosDeselectedByEndingSelectionAreNotUnhidden() throws Exception {
        GalleryActivity gallery = hide(true, "Movies/Trip/a.mp4", "Movies/Trip/b.mp4");
        ImageActivity album = tap(gallery, 0, R.id.album_thumbnail);
        Menu menu = menu(album);
        // A long press selects a.mp4, then choosing select ends selection mode and drops that
        // choice.
        cell(album, 0, R.id.image_thumbnail).performLongClick();
        choose(album, menu, R.id.action_select);
        // A new long press selects only b.mp4, so b alone is unhidden.
        cell(album, 1, R.id.image_thumbnail).performLongClick();
        confirm(album, R.id.fabdone, DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, Utility.getHelper(app).getHideVideoDao().countOf());
        assertEquals(1, media.table(VIDEOS).size());
        long modified = new File(root, "Movies/Trip/b.mp4").lastModified() / 1000;
        // The single media row is b's, dated by b's own file.
        assertEquals(modified, (long) media.table(VIDEOS).get(0).getAsLong(MediaStore.MediaColumns.DATE_MODIFIED));
    }

    @Test
    public void pagerShowsOneImageAndUnhidesIt() throws Exception {
        for (String path : new String[]{"DCIM/Camera/a.jpg", "DCIM/Camera/b.jpg", "DCIM/Camera/c.jpg"}) {
            // Each file is overwritten with an 8 by 4 PNG after it is registered, so Glide has a
            // real picture to decode.
            ImageIO.write(new BufferedImage(8, 4, BufferedImage.TYPE_INT_RGB), "png", file(IMAGES, path));
        }
        GalleryActivity gallery = gallery(false);
        pickAll(gallery);
        ImageActivity album = tap(gallery, 0, R.id.album_thumbnail);
        cell(album, 0, R.id.image_thumbnail).performClick();
        // The album starts the pager for a result, and the test opens that request itself.
        Intent request = shadowOf(album).getNextStartedActivityForResult().intent;
        ImagesPagerActivity pager = open(request);
        // Titles count from one, so position 0 of 3 reads "1 of 3".
        assertEquals("1 of 3", pager.getSupportActionBar().getTitle().toString());
        ViewPager pages = pager.findViewById(R.id.images_pager);
        ImageView page = (ImageView) pages.getChildAt(0);
        // Glide decodes on its own threads and hands the picture back on the main looper.
        for (long end = System.currentTimeMillis() + 20000; page.getDrawable() == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            idle();
        }
        assertTrue("the picture is shown", page.getDrawable() instanceof BitmapDrawable);
        Bitmap shown = ((BitmapDrawable) page.getDrawable()).getBitmap();
        // fitCenter keeps the 2:1 shape of the 8 by 4 source at whatever scale it draws.
        assertEquals(2 * shown.getHeight(), shown.getWidth());
        pages.setCurrentItem(1);
        assertEquals("2 of 3", pager.getSupportActionBar().getTitle().toString());

        // Unhiding acts on the page in view, the second one, b.jpg.
        confirm(pager, R.id.fabdone, DialogInterface.BUTTON_POSITIVE);
        assertTrue(pager.isFinishing());
        assertTrue(new File(root, "DCIM/Camera/b.jpg").exists());
        // The pager's result is handed back by hand, and the album then drops the unhidden item,
        // leaving 2.
        shadowOf(album).receiveResult(request, shadowOf(pager).getResultCode(), shadowOf(pager).getResultIntent());
        idle();
        assertEquals(2, ((RecyclerView) album.findViewById(R.id.recyclerview)).getAdapter().getItemCount());
    }

    @Test
    public void tappingAVideoPlaysItFromTheVault() throws Exception {
        GalleryActivity gallery = hide(true, "Movies/Trip/clip.mp4");
        ImageActivity album = tap(gallery, 0, R.id.album_thumbnail);
        VideoPlayerActivity player = tap(album, 0, R.id.image_thumbnail);
        // The album passes the tapped position and the whole HideVideo row.
        assertEquals(0, player.getIntent().getIntExtra("position", -1));
        String vaultPath = ((HideVideo) player.getIntent().getSerializableExtra("uri")).getNewPathUrl();
        // The player gets the vault copy, with no extension, not the original path.
        assertEquals(new File(root, ".galleryCalcVault/.video/Trip/clip").getPath(), vaultPath);
        VideoView video = player.findViewById(R.id.video_view);
        assertEquals(vaultPath, shadowOf(video).getVideoPath());
        assertTrue(video.isPlaying());
    }

    @Test
    public void hidingWritesABackupThatHoldsTheHiddenRows() throws Exception {
        hide(false, "DCIM/Camera/a.jpg", "Pictures/Shots/b.jpg");
        runBackup();
        File backup = new File(root, ".galleryCalcVault/gallerylockbackup.db");
        // The copy is a complete SQLite file, readable without the app's helper.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(backup.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        // Both hidden rows, from two albums, are in the backup's hide_image table.
        assertEquals(2, DatabaseUtils.queryNumEntries(db, "hide_image"));
        db.close();
    }

    @Test
    public void aNewInstallRestoresTheBackupOnce() throws Exception {
        hide(false, "DCIM/Camera/a.jpg");
        // At this point the backup holds one row, for a.jpg.
        runBackup();
        OpenHelperManager.releaseHelper();
        // Releasing the helper and clearing Utility's cached one makes the next access open the
        // database anew, as after a reinstall.
        ReflectionHelpers.setStaticField(Utility.class, "databaseHelper", null);
        app.deleteDatabase("galleryapplock.db");
        // Deleting the database and the default preferences file, which is named after the
        // package, leaves the state of a new install. The backup on external storage stays.
        app.getSharedPreferences(app.getPackageName() + "_preferences", 0).edit().clear().commit();

        launch();
        // The first launch restores the backup and records it in pref_is_restored.
        assertTrue(prefs.getBoolean(R.string.pref_is_restored, false));
        GalleryActivity gallery = hide(false, "DCIM/Camera/b.jpg");
        // The restored a.jpg and the new b.jpg share the Camera album, giving 2.
        assertEquals("2", text(gallery, 0, R.id.album_count));
        launch();
        // The backup still holds only a.jpg's row, since no backup was run after b was hidden. A
        // count of 2 therefore shows that this launch kept the database instead of restoring
        // again.
        assertEquals(2, Utility.getHelper(app).getHideImageDao().countOf());
    }
}

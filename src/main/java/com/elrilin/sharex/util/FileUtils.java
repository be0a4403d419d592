/*
 * Queries MediaStore for images, audio and video, lists a directory and lists installed non-system
 * apps, turning each item into a FilePath. An item is marked checked when its absolute path has an
 * entry in XShareApplication.sendSelectedItems. Each media query picks a content URI by SDK level.
 * Below Android R, sorting and paging go in a SQL-like sort string; from R on they go in a
 * ContentResolver query-arg Bundle. The size methods count rows, and for images and video they
 * also push per-bucket counts into the static listSizeTag maps of GalleryFragment and
 * VideoFragment. The list methods return one page (limit rows from offset) grouped by bucket name,
 * and getDuration formats a playback length as mm:ss.
 */
package com.elrilin.sharex.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.elrilin.sharex.XShareApplication;
import com.elrilin.sharex.module.FilePath;
import com.elrilin.sharex.module.FileStyle;
import com.elrilin.sharex.ui.gallery.GalleryFragment;
import com.elrilin.sharex.ui.gallery.model.Photo;
import com.elrilin.sharex.ui.video.VideoFragment;
import com.elrilin.sharex.ui.video.model.Video;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class FileUtils {

    // Counts all images and records the number of images per bucket in GalleryFragment.listSizeTag
    public static int getSizeImage(Context mContext) {

        // Bucket name to count, kept in first-seen order. The cursor is sorted by date taken
        // descending, so buckets appear in order of their newest image. Afterwards each entry is
        // put into GalleryFragment.listSizeTag; this method only puts and never removes keys.
        final Map<String, Integer> map = new LinkedHashMap<>();
        // Q and later address the external volume by name; older releases use the legacy
        // EXTERNAL_CONTENT_URI constant. The other media queries below repeat this choice.
        Uri contentUri = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) ?
                MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL) : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {MediaStore.Images.ImageColumns.DATA,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        Cursor imagecursor;
        // Below R the sort goes in the sortOrder string. From R on it goes into query-arg Bundle
        // keys, and that branch queries EXTERNAL_CONTENT_URI rather than contentUri.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
             imagecursor = mContext.getContentResolver().query(contentUri, projection,
                    null, null,"datetaken DESC");
        } else {
            Bundle queryArgs = new Bundle();
            queryArgs.putStringArray(ContentResolver.QUERY_ARG_SORT_COLUMNS
                    , new String[]{MediaStore.Images.Media.DATE_TAKEN});
            queryArgs.putInt(ContentResolver.QUERY_ARG_SORT_DIRECTION, ContentResolver.QUERY_SORT_DIRECTION_DESCENDING);

             imagecursor = mContext.getContentResolver().query (
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, queryArgs,
                    null);
        }

        // The total comes from the cursor's row count, so it includes every row. Rows with a null
        // bucket name become a null key in the LinkedHashMap.
        int size = imagecursor.getCount();
        int column_index_data = imagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
        while (imagecursor.moveToNext()) {
            final String image = imagecursor.getString(column_index_data);
            // Tally: the first sighting stores 1 and later ones add 1. For example, buckets
            // Camera, Camera, Screenshots give Camera=2, Screenshots=1.
            if (map.get(image) == null) {
                map.put(image, 1);
            } else {
                map.put(image, map.get(image) + 1);
            }
        }
        // A failure while closing is only logged, so the count is still returned.
        try {
            if (!imagecursor.isClosed()) {
                imagecursor.close();
            }
        } catch (Exception e) {
            Log.e("While closing cursor", String.valueOf(e));
        }
        for (String key : map.keySet()) {
            GalleryFragment.listSizeTag.put(key, map.get(key));
        }
        return size;
    }

    /**
     * Returns one page of images grouped by bucket, each list in cursor order. Below R the sort is
     * bucket ascending then date added descending, with LIMIT and OFFSET appended to the sort
     * string. From R on, the Bundle sorts both columns in one descending direction. Paging counts
     * rows, not buckets, so one bucket can be split across two pages.
     */
    public static Map<String, List<FilePath>> getListImages(Context mContext, int limit, int offset) {
        String path;
        Map<String, List<FilePath>> map = new LinkedHashMap();
        Uri contentUri = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) ?
                MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL) : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {MediaStore.Images.ImageColumns.DATA,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATE_ADDED};
        Cursor imageCursor;
        String sort = String.format("%s ASC, %s DESC LIMIT %d OFFSET %d",
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.DATE_ADDED , limit, offset);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            imageCursor = mContext.getContentResolver().query(contentUri, projection, null, null, sort);
        } else {
            Bundle queryArgs = new Bundle();
            queryArgs.putInt(ContentResolver.QUERY_ARG_LIMIT, limit);
            queryArgs.putInt(ContentResolver.QUERY_ARG_OFFSET, offset);
            queryArgs.putStringArray(ContentResolver.QUERY_ARG_SORT_COLUMNS
                    , new String[]{
                            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                            MediaStore.Images.Media.DATE_ADDED
                    });
            queryArgs.putInt(ContentResolver.QUERY_ARG_SORT_DIRECTION,
                    ContentResolver.QUERY_SORT_DIRECTION_DESCENDING);

            imageCursor = mContext.getContentResolver().query
                    (MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, queryArgs, null);
        }

        int columnIndexData = imageCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        int bucketNameColumn = imageCursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
        ArrayList<FilePath> folderCursors = new ArrayList<>();
        // Grouping state: bucketName is the previous row's bucket and starts as an empty string,
        // so the first row always opens a group. album becomes non-null once any group has started
        // and serves only as that marker.
        String bucketName = "";
        Photo album = null;
        while (imageCursor.moveToNext()) {
            path = imageCursor.getString(columnIndexData);
            String bucket = imageCursor.getString(bucketNameColumn);
            // When the bucket changes, the finished list is stored under the previous name and a
            // fresh list starts. This relies on rows of one bucket being adjacent, which the
            // bucket sort gives; a name that came back later would replace its earlier list in the
            // map. Example: rows A, A, B store A=[a1, a2] here, and B is stored after the loop.
            if (!bucketName.equals(bucket)) {
                if (album != null) {
                    map.put(bucketName, folderCursors);
                    folderCursors = new ArrayList<>();
                }
                album = new Photo();
            }
            FilePath filePath = new FilePath(path);
            filePath.setFolderName(bucket);
            // Items whose absolute path is in the shared selection map come back already checked
            // when a page is reloaded.
            if (XShareApplication.sendSelectedItems.get(filePath.getAbsolutePath()) != null) {
                filePath.setCheck(true);
            }
            folderCursors.add(filePath);
            bucketName = imageCursor.getString(bucketNameColumn);
        }
        // The last group is never stored inside the loop, so it is stored here. An empty cursor
        // leaves album null and returns an empty map.
        if (album != null) {
            map.put(bucketName, folderCursors);
        }
        try {
            if (!imageCursor.isClosed()) {
                imageCursor.close();
            }
        } catch (Exception e) {
            Log.e("While closing cursor", String.valueOf(e));
        }
        return map;
    }


    /**
     * Counts audio rows by walking the cursor, and returns 0 when the query gives null or no rows.
     * Below R every column is fetched and sorted by title key. From R on four columns are
     * projected and sorted by file path descending, which does not change the count.
     */
    public static int getSizeSongs(Context context) {
        ContentResolver cr = context.getContentResolver();
        Uri uri = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) ?
                MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL) : MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String sortOrder = String.format("%s ASC", MediaStore.Audio.Media.TITLE_KEY);
        Cursor cur;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            cur = cr.query(uri, null, null, null, sortOrder);
        } else {
            String [] projection = {
                    MediaStore.Audio.Media.DATA,
                    MediaStore.Audio.Media.ALBUM,
                    MediaStore.Audio.Media.ARTIST,
                    MediaStore.Audio.Media.DURATION
            };
            Bundle queryArgs = new Bundle();
            queryArgs.putStringArray(ContentResolver.QUERY_ARG_SORT_COLUMNS
                    , new String[]{
                            MediaStore.Audio.Media.DATA
                    });
            queryArgs.putInt(ContentResolver.QUERY_ARG_SORT_DIRECTION,
                    ContentResolver.QUERY_SORT_DIRECTION_DESCENDING);

            cur = cr.query(uri, projection, queryArgs, null);
        }

        // moveToFirst here both tests for rows and positions the cursor, so the do-while counts
        // the first row before it advances.
        if ((cur == null) || (!cur.moveToFirst())) {
            return 0;
        }
        int n = 0;
        cur.moveToFirst();
        do {
            n++;
        } while (cur.moveToNext());
        cur.close();
        return n;
    }

    /**
     * Returns one page of songs as FilePath items carrying album, artist and duration. Rows are
     * fetched by date modified ascending with limit and offset. Each row is then inserted at index
     * 0, so the returned list is reversed: rows old, mid, new become [new, mid, old].
     */
    public static ArrayList<FilePath> getAllSongs(Activity context, int limit, int offset) {
        ContentResolver cr = context.getContentResolver();
        Uri uri = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) ?
                MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL) : MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        Cursor cur;
        final ArrayList<FilePath> strings = new ArrayList<FilePath>();
        String sortOrder = String.format("%s ASC LIMIT %d OFFSET %d",
                MediaStore.Audio.Media.DATE_MODIFIED , limit, offset);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            cur = cr.query(uri, null, null, null, sortOrder);
        } else {
            String [] projection = {
                    MediaStore.Audio.Media.DATA,
                    MediaStore.Audio.Media.ALBUM,
                    MediaStore.Audio.Media.ARTIST,
                    MediaStore.Audio.Media.DURATION
            };
            Bundle queryArgs = new Bundle();
            queryArgs.putStringArray(ContentResolver.QUERY_ARG_SORT_COLUMNS
                    , new String[]{
                            MediaStore.Audio.Media.DATE_MODIFIED
                    });
            queryArgs.putInt(ContentResolver.QUERY_ARG_SORT_DIRECTION,
                    ContentResolver.QUERY_SORT_DIRECTION_ASCENDING);
            queryArgs.putInt(ContentResolver.QUERY_ARG_LIMIT, limit);
            queryArgs.putInt(ContentResolver.QUERY_ARG_OFFSET, offset);

            cur = cr.query(uri, projection, queryArgs, null);
        }

        // A null cursor or one with no rows returns the empty list.
        if ((cur == null) || (!cur.moveToFirst())) {
            Log.d("RLV", strings.size() +"");
            return strings;
        }
        // getColumnIndex returns -1 for an absent column. These four columns are in the R
        // projection, and below R all columns are fetched.
        int data = cur.getColumnIndex(MediaStore.Audio.AudioColumns.DATA);
        int album = cur.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM);
        int artist = cur.getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST);
        int duration = cur.getColumnIndex(MediaStore.Audio.AudioColumns.DURATION);

        cur.moveToFirst();
        do {
            String filePath = cur.getString(data);
            String albumName = cur.getString(album);
            String artistName = cur.getString(artist);
            // Duration is read as a string of the stored milliseconds, not formatted as mm:ss like
            // getDuration's result.
            String durationTime = cur.getString(duration);
            // A missing tag is null or MediaStore's UNKNOWN_STRING placeholder; either is replaced
            // with readable text.
            if (albumName == null || albumName.compareTo(MediaStore.UNKNOWN_STRING) == 0) {
                albumName = "unknown album";
            }
            if (artistName == null || artistName.compareTo(MediaStore.UNKNOWN_STRING) == 0) {
                artistName = "unknown author";
            }
            FilePath musicFile = new FilePath(filePath);
            musicFile.setAlbumName(albumName);
            musicFile.setArtistName(artistName);
            musicFile.setDurationTime(durationTime);
            if (XShareApplication.sendSelectedItems.get(musicFile.getAbsolutePath()) != null) {
                musicFile.setCheck(true);
            }
            strings.add(0, musicFile);

        } while (cur.moveToNext());
        cur.close();
        Log.d("RLV", strings.size() +"");
        return strings;
    }

    /**
     * Same tally as getSizeImage but for videos, written to VideoFragment.listSizeTag. Below R two
     * columns are projected, sorted by display name ascending. From R on all columns are fetched,
     * sorted by display name descending. Reading getCount after the loop gives the same total as
     * reading it before.
     */
    public static Integer getSizeVideo(Context context) {
        final Map<String, Integer> map = new LinkedHashMap<>();
        Uri contentUri = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) ?
                MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL) : MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {MediaStore.Video.VideoColumns.DATA, MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME};
        String sortOrder = String.format("%s ASC", MediaStore.Video.VideoColumns.DISPLAY_NAME);

        Cursor videocursor;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            videocursor = context.getContentResolver().query(contentUri, projection, null, null, sortOrder);
        } else {
            Bundle queryArgs = new Bundle();
            queryArgs.putStringArray(ContentResolver.QUERY_ARG_SORT_COLUMNS
                    , new String[]{MediaStore.Video.VideoColumns.DISPLAY_NAME});
            queryArgs.putInt(ContentResolver.QUERY_ARG_SORT_DIRECTION,
                    ContentResolver.QUERY_SORT_DIRECTION_DESCENDING);

            videocursor = context.getContentResolver().query
                    (contentUri, null, queryArgs, null);
        }

        int column_index_data = videocursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME);

        while (videocursor.moveToNext()) {
            final String image = videocursor.getString(column_index_data);
            if (map.get(image) == null) {
                map.put(image, 1);
            } else {
                map.put(image, map.get(image) + 1);
            }
        }
        int result = videocursor.getCount();
        try {
            if (!videocursor.isClosed()) {
                videocursor.close();
            }
        } catch (Exception e) {
            Log.e("While closing cursor", String.valueOf(e));
        }
        for (String key : map.keySet()) {
            VideoFragment.listSizeTag.put(key, map.get(key));
        }
        return result;
    }

    /**
     * Returns one page of videos grouped by bucket, using the same adjacency-based grouping as
     * getListImages. Each row is prepended within its bucket, which reverses that bucket's cursor
     * order, and each row gets a duration string from getDuration. From R on, limit and offset go
     * in the Bundle and all columns are fetched, so DATA and the bucket column are present.
     */
    public static Map<String, List<FilePath>> getAllVideos(Context context, int limit, int offset) {
        String path;
        Map<String, List<FilePath>> map = new LinkedHashMap();
        Uri contentUri = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) ?
                MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL) : MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {MediaStore.Video.VideoColumns.DATA, MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME,
                MediaStore.Video.VideoColumns.DATE_ADDED};

        String sort = String.format("%s ASC, %s DESC LIMIT %d OFFSET %d",
               MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME,
                MediaStore.Video.VideoColumns.DATE_ADDED , limit, offset);
        Cursor videocursor;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            videocursor = context.getContentResolver().query(contentUri, projection, null, null, sort);
        } else {
            Bundle queryArgs = new Bundle();

            queryArgs.putStringArray(ContentResolver.QUERY_ARG_SORT_COLUMNS
                    , new String[]{
                            MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME,
                            MediaStore.Video.VideoColumns.DATE_ADDED
                    });
            queryArgs.putInt(ContentResolver.QUERY_ARG_SORT_DIRECTION,
                    ContentResolver.QUERY_SORT_DIRECTION_DESCENDING);
            queryArgs.putInt(ContentResolver.QUERY_ARG_LIMIT, limit);
            queryArgs.putInt(ContentResolver.QUERY_ARG_OFFSET, offset);

            videocursor = context.getContentResolver().query
                    (contentUri, null, queryArgs, null);
        }

        int columnIndexData = videocursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
        // The bucket column is looked up with the Images constant, which names the same
        // bucket_display_name column used by video rows.
        int bucketNameColumn = videocursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
        ArrayList<FilePath> folderCursors = new ArrayList<>();
        String bucketName = "";
        Video album = null;
        while (videocursor.moveToNext()) {
            path = videocursor.getString(columnIndexData);

            String bucket = videocursor.getString(bucketNameColumn);
            if (!bucketName.equals(bucket)) {
                if (album != null) {
                    map.put(bucketName, folderCursors);
                    folderCursors = new ArrayList<>();
                }
                album = new Video();
            }

            FilePath filePath = new FilePath(path);
            filePath.setFolderName(bucket);
            // getDuration opens a MediaPlayer for every row, so loading a page takes longer the
            // more videos it holds.
            filePath.setDurationTime(getDuration(context, path));
            if (XShareApplication.sendSelectedItems.get(filePath.getAbsolutePath()) != null) {
                filePath.setCheck(true);
            }
            folderCursors.add(0, filePath);
            bucketName = videocursor.getString(bucketNameColumn);
        }
        if (album != null) {
            map.put(bucketName, folderCursors);
        }
        try {
            if (!videocursor.isClosed()) {
                videocursor.close();
            }
        } catch (Exception e) {
            Log.e("While closing cursor", String.valueOf(e));
        }

        return map;
    }

    /**
     * Returns the external storage root when its state is MEDIA_MOUNTED, otherwise the device data
     * directory path.
     */
    public static String getSDPath() {
        boolean exist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (exist) {
            return Environment.getExternalStorageDirectory().getAbsolutePath();
        } else {
            return Environment.getDataDirectory().getAbsolutePath();
        }
    }

    /**
     * Lists installed packages whose FLAG_SYSTEM bit is clear, each as a FilePath of its APK
     * source path carrying the app's icon and label. getInstalledPackages(0) requests no extra
     * package details. Loading an icon and label per app makes the cost grow with the number of
     * installed apps.
     */
    public static List<FilePath> getAppList(Context context) {
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> pacs = pm.getInstalledPackages(0);
        List<FilePath> packs = new ArrayList<>();
        for (PackageInfo pi : pacs) {
            ApplicationInfo app = pi.applicationInfo;
            if ((app.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                File sourceFile = new File(pi.applicationInfo.sourceDir);

                final PackageStats stats = new PackageStats(pi.packageName);
                FilePath filePath = new FilePath(pi.applicationInfo.sourceDir);
                filePath.setIcon(pi.applicationInfo.loadIcon(pm));
                filePath.setAppName(pi.applicationInfo.loadLabel(pm).toString());
                packs.add(filePath);
            }
        }
        return packs;
    }

    // Get the file list of the specified path
    public static ArrayList<FilePath> getCurrentFileList(String path) {
        // Returns null for a null path, a missing path or a non-directory, so callers must tell
        // null apart from an empty list. An unreadable directory gives the empty list.
        if (path == null) {
            return null;
        }
        ArrayList<FilePath> result_lists = new ArrayList<>();
        FilePath filePath;
        File f = new File(path);
        if (!f.exists()) {
            return null;
        }
        if (!f.isDirectory()) {
            return null;
        }
        // listFiles returns null when the directory cannot be read; that folder is listed empty.
        File[] files = f.listFiles();
        if (files == null) {
            return result_lists;
        }
        for (File file : files) {
            filePath = new FilePath(file.getAbsolutePath());
            if (XShareApplication.sendSelectedItems.get(file.getAbsolutePath()) != null) {
                filePath.setCheck(true);
            }
            result_lists.add(filePath);
        }
        //sort
        Collections.sort(result_lists, new FileStyle());
        return result_lists;
    }

    /**
     * Formats a media file's length as zero-padded minutes and seconds. Returns an empty string
     * when MediaPlayer.create gives null, for example for an unplayable file. The player is
     * released as soon as the duration has been read.
     */
    public static String getDuration(Context context, String filePath) {
        Uri uri = Uri.parse(filePath);
        MediaPlayer mp = MediaPlayer.create(context, uri);
        if (mp == null) {
            return "";
        }
        int duration = mp.getDuration();
        mp.release();
        long minutes = TimeUnit.MILLISECONDS.toMinutes(duration);
        // Seconds are what remains after the whole minutes. For example, 125000 ms gives 2 minutes
        // and 125 - 120 = 5 seconds, so the result is 02:05. Minutes are not folded into hours, so
        // 6000000 ms gives 100:00.
        long seconds = TimeUnit.MILLISECONDS.toSeconds(duration) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration));
        String mntString;
        if (minutes < 10) {
            mntString = "0"+String.valueOf(minutes);
        } else {
            mntString = String.valueOf(minutes);
        }
        String scdString;
        if (seconds < 10) {
            scdString = "0" + String.valueOf(seconds);
        } else {
            scdString = String.valueOf(seconds);
        }
        return String.format(mntString + ":" + scdString);
    }

    /**
     * mkdirs also creates missing parent directories; its result is ignored. An existing path,
     * whether file or directory, is left untouched.
     */
    public static void createDirFile(String destPath) {
        File file = new File(destPath);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    /**
     * Any exception from building or checking the File, such as a null path, yields false instead
     * of propagating.
     */
    public static boolean isFileExists(String path) {
        boolean result = false;
        try {
            File f = new File(path);
            result = f.exists();
        } catch (Exception e) {
            result = false;
        }

        return result;
    }
}

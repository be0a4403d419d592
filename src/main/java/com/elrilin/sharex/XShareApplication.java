/*
 * Holds process-wide static state for sharing: the application instance, a map of items selected
 * for sending keyed by path, and a map of received-file states. onCreate must run first, because
 * it creates both maps, initializes Fresco and builds the storage folder paths; the static helpers
 * read the maps and throw NullPointerException before then. The selection map is read back as a
 * list or summed into a byte count, and the clear methods empty each map between transfers.
 */
package com.elrilin.sharex;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.elrilin.sharex.module.FileState;
import com.elrilin.sharex.module.ISelectedItem;
import com.elrilin.sharex.module.Message;
import com.elrilin.sharex.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * app 入口
 */
public class XShareApplication extends Application {

    // app 入口code
    public static XShareApplication app = null;

    // 已被选中的联系人列表
    public static HashMap<String, ISelectedItem> sendSelectedItems = null;

    // 接收文件的状态列表
    public static HashMap<String, FileState> receiveFileStates = null;

    @Override
    public void onCreate() {
        super.onCreate();
        // Publishes the instance through the static field so static helpers and initFolder can
        // reach the context.
        this.app = this;
        sendSelectedItems = new HashMap<String, ISelectedItem>();
        receiveFileStates = new HashMap<String, FileState>();
        // Fresco must be initialized before any of its image views are inflated.
        Fresco.initialize(this);
        initFolder();
    }
    public static XShareApplication getApp() {
        return app;
    }

    /**
     * Returns a fresh list, so callers may modify it without touching the map; order follows
     * HashMap iteration, not selection order.
     */
    public static ArrayList<ISelectedItem> getSendSelectedItems() {
        ArrayList<ISelectedItem> items = new ArrayList<ISelectedItem>();
        for(Map.Entry<String, ISelectedItem> entry:sendSelectedItems.entrySet()) {
            items.add(entry.getValue());
        }
        return items;
    }

    /**
     * Keys are treated as file paths and only FILE-type entries are counted; File.length gives 0
     * for a missing file. Example: files of 100 and 250 bytes plus one non-file item give 350.
     */
    public static long getSendFileSize() {
        long ret = 0;
        for(Map.Entry<String, ISelectedItem> entry:sendSelectedItems.entrySet()) {
            if(entry.getValue().getSelectedType()== Message.CONTENT_TYPE.FILE) {
                ret += new File(entry.getKey()).length();
            }
        }
        return ret;
    }

    //文件存储 路径
    public static String SAVE_PATH;
    public static String IMAG_PATH;
    public static String CAMERA_IMAGE_PATH;
    public static String THUMBNAIL_PATH;//缩略图路径
    public static String VOICE_PATH;//录音路径
    public static String FILE_PATH;//文件路径
    public static String VEDIO_PATH;//视屏路径

    public static String APK_PATH;//安装包路径
    public static String MUSIC_PATH;//音乐路径

    /**
     * The IMAG_PATH null check makes this run once per process; if no SD path is available, the
     * app's internal files directory is used instead.
     */
    private void initFolder() {
        if (IMAG_PATH == null) {
            SAVE_PATH = FileUtils.getSDPath();
            if (SAVE_PATH == null) {
                SAVE_PATH = app.getFilesDir().toString();
            }
            SAVE_PATH = SAVE_PATH + File.separator + "WifiProject";
            IMAG_PATH = SAVE_PATH + File.separator + "image";
            THUMBNAIL_PATH = SAVE_PATH + File.separator + "thumbnail";
            VOICE_PATH = SAVE_PATH + File.separator + "voice";
            FILE_PATH = SAVE_PATH + File.separator + "file";
            VEDIO_PATH = SAVE_PATH + File.separator + "vedio";
            APK_PATH = SAVE_PATH + File.separator + "apk";
            MUSIC_PATH = SAVE_PATH + File.separator + "music";
            // The trailing separator lets callers append a file name directly.
            CAMERA_IMAGE_PATH = IMAG_PATH + File.separator;
            // Each subfolder is created only when absent, so repeated launches leave existing
            // content untouched.
            if (!FileUtils.isFileExists(XShareApplication.IMAG_PATH)) {
                FileUtils.createDirFile(XShareApplication.IMAG_PATH);
            }
            if (!FileUtils.isFileExists(XShareApplication.THUMBNAIL_PATH)) {
                FileUtils.createDirFile(XShareApplication.THUMBNAIL_PATH);
            }
            if (!FileUtils.isFileExists(XShareApplication.VOICE_PATH)) {
                FileUtils.createDirFile(XShareApplication.VOICE_PATH);
            }
            if (!FileUtils.isFileExists(XShareApplication.VEDIO_PATH)) {
                FileUtils.createDirFile(XShareApplication.VEDIO_PATH);
            }
            if (!FileUtils.isFileExists(XShareApplication.APK_PATH)) {
                FileUtils.createDirFile(XShareApplication.APK_PATH);
            }
            if (!FileUtils.isFileExists(XShareApplication.MUSIC_PATH)) {
                FileUtils.createDirFile(XShareApplication.MUSIC_PATH);
            }
            if (!FileUtils.isFileExists(XShareApplication.FILE_PATH)) {
                FileUtils.createDirFile(XShareApplication.FILE_PATH);
            }
        }
    }

    public static void clearAllContacts(){
        if(sendSelectedItems.size() >0){
            sendSelectedItems.clear();
        }
    }

    public static void clearAllFilesReceived(){
        if(receiveFileStates.size() >0){
            receiveFileStates.clear();
        }
    }
}

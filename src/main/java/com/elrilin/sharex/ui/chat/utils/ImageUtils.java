/*
 * Maps a remote image URL to a local file path in the image folder given by PathUtil, and logs
 * each result.
 */
package com.elrilin.sharex.ui.chat.utils;

import com.easemob.util.EMLog;
import com.easemob.util.PathUtil;

public class ImageUtils {

    /**
     * Keeps the text after the last slash, so "a/b/c.jpg" gives "c.jpg". With no slash,
     * lastIndexOf returns -1 and the whole string is kept; a null URL throws.
     */
    public static String getImagePath(String remoteUrl){
        String imageName = remoteUrl.substring(remoteUrl.lastIndexOf("/") + 1, remoteUrl.length());
        String path = PathUtil.getInstance().getImagePath()+ "/"+ imageName;
        EMLog.d("msg", "image path:" + path);
        return path;

    }

    /**
     * Same name rule as getImagePath with "th" prefixed, so "x/y.png" maps to "thy.png" in the
     * same folder.
     */
    public static String getThumbnailImagePath(String thumbRemoteUrl){
        String thumbImageName = thumbRemoteUrl.substring(thumbRemoteUrl.lastIndexOf("/") + 1, thumbRemoteUrl.length());
        String path = PathUtil.getInstance().getImagePath() + "/" + "th"+thumbImageName;
        EMLog.d("msg", "thum image path:" + path);
        return path;
    }
}

/*
 * Holds a folder name paired with a list of Path entries; both fields start null until their
 * setters are called.
 */
package com.elrilin.sharex.ui.video.model;

import com.elrilin.sharex.ui.gallery.model.Path;

import java.util.ArrayList;

public class Video {

    String folderName;
    ArrayList<Path> videosList;

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public ArrayList<Path> getVideosList() {
        return videosList;
    }

    /**
     * Keeps the caller's list itself rather than a copy.
     */
    public void setVideosList(ArrayList<Path> videosList) {
        this.videosList = videosList;
    }
}

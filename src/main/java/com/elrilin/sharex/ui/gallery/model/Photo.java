/*
 * Mutable holder pairing a folder name with a list of Path entries. Both fields stay null until
 * set, and the getter returns the stored list itself, so callers share and can change it.
 */
package com.elrilin.sharex.ui.gallery.model;

import java.util.ArrayList;

public class Photo {
    String folderName;
    ArrayList<Path> imagesList ;

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public ArrayList<Path> getImagesList() {
        return imagesList;
    }

    public void setImagesList(ArrayList<Path> imagesList) {
        this.imagesList = imagesList;
    }
}

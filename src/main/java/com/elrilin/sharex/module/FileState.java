package com.elrilin.sharex.module;

/**
 * Travels with an AddPathEvent; type tells which kind of item was picked.
 */
public class FileState {

    public Message.CONTENT_TYPE type;
    // Left null for items that are not files, such as contacts
    private String filePath;

    public FileState() {
    }

    public FileState(String filePath) {
        this.filePath = filePath;
    }
}

/*
 * A plain record of one transfer: ten text fields, each read and written only through its own
 * getter and setter, with no checks, parsing or defaults, so every field is null until something
 * sets it.
 */
package com.elrilin.sharex.ui.history.model;

/**
 * One row of the history table; every column is kept as text, size included.
 */
public class History {
    private String deviceID;
    private String fileName;
    /**
     * Stored exactly as the caller passes it; nothing here turns it into a number, so sorting or
     * adding sizes needs a parse by the caller.
     */
    private String size;
    private String path;
    private String type;
    private String dateTime;
    private String mode;
    private String data;
    private String other;
    /**
     * Like the other fields, setting null is accepted and simply clears the value.
     */
    private String status;

    public String getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * "file", "music", "photo", "image", "video" or "contact".
     */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    /**
     * For contacts, the contact as JSON.
     */
    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getOther() {
        return other;
    }

    public void setOther(String other) {
        this.other = other;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}

/*
 * A plain value holder for one table row: the constructor sets every field once and the getters
 * only read them, so a model does not change after it is built, except through the Date it shares.
 */
package com.elrilin.sharex.db.entities;

import java.util.Date;

/**
 * One row of the "shared" table, with the arguments in the table's column order.
 */
public class BaseEntityModel {
    private int id;
    private String content;
    private String type;
    private String status;
    private String deviceId;
    private String username;
    private boolean mode;
    private Date createdDate;

    public BaseEntityModel(int id, String content, String type, String status, String deviceId,
                           String username, boolean mode, Date createdDate) {
        this.id = id;
        this.content = content;
        this.type = type;
        this.status = status;
        this.deviceId = deviceId;
        this.username = username;
        this.mode = mode;
        this.createdDate = createdDate;
    }

    public int getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public String getType() {
        return type;
    }

    public String getStatus() {
        return status;
    }

    public boolean isMode() {
        return mode;
    }

    /**
     * Returns the stored Date itself, not a copy, so a caller that changes it changes this model
     * too.
     */
    public Date getCreatedDate() {
        return createdDate;
    }
}

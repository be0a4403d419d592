/*
 * Holds one chat entry, text or file transfer, passed between the chat screen and the socket
 * layer. The constructors chain down to the four-argument one. When no path list is given it gets
 * an empty one, and when no direction is given it gets the send direction. It stamps the creation
 * time in milliseconds since the epoch and a random UUID string as the id. Other fields keep Java
 * defaults until a setter runs: fileNames is null, progress and fileSize are 0 and status is null,
 * so readers must handle those.
 */
package com.elrilin.sharex.ui.chat.models;

import com.elrilin.sharex.connection_handlers.connection.MessageType;
import com.elrilin.sharex.connection_handlers.connection.SocketManager;
import com.elrilin.sharex.module.FilePath;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Java serialization of an instance succeeds only when the list elements and the type and status
 * values it holds are serializable as well.
 */
public class XMessage implements Serializable {

    public void setFileNames(List<String> fileNames) {
        this.fileNames = fileNames;
    }

    public void setFilePaths(List<FilePath> filePaths) {
        this.filePaths = filePaths;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public void setSendDirection(boolean sendDirection) {
        isSendDirection = sendDirection;
    }

    public void setStatus(SocketManager.SendStatus status) {
        this.status = status;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setType(MessageType type) {
        this.type = type;
    }

    private String message;

    private MessageType type;

    public String getMessage() {
        return message;
    }

    public MessageType getType() {
        return type;
    }

    public List<String> getFileNames() {
        return fileNames;
    }

    public List<FilePath> getFilePaths() {
        return filePaths;
    }

    public boolean isSendDirection() {
        return isSendDirection;
    }

    public long getTime() {
        return time;
    }

    public SocketManager.SendStatus getStatus() {
        return status;
    }

    public String getMessageId() {
        return messageId;
    }

    private List<String> fileNames;
    private List<FilePath> filePaths;
    private boolean isSendDirection; //true for send, false for receive

    private String messageId;
    private long time;

    public float getProgress() {
        return progress;
    }

    public long getFileSize() {
        return fileSize;
    }

    private float progress;
    private long fileSize;

    private SocketManager.SendStatus status;

    public XMessage(String message, MessageType type) {
        this(message,type,new ArrayList<>());
    }

    public XMessage(String message, MessageType type, List<FilePath> filePaths) {
        this(message, type, filePaths, true);
    }

    /**
     * Returns the same field as getTime: the creation stamp, unless setTime has replaced it.
     */
    public long getMsgTime() {
        return time;
    }

    /**
     * The two shorter constructors always pass true for isSendDirection, so received messages must
     * use this one.
     */
    public XMessage(String message, MessageType type, List<FilePath> filePaths, boolean isSendDirection) {
        this.message = message;
        this.type = type;
        this.filePaths = filePaths;
        this.isSendDirection = isSendDirection;
        // Two instances built in the same millisecond get equal times, so ordering by time alone
        // can tie, while messageId stays distinct.
        time = new Date().getTime();
        messageId = UUID.randomUUID().toString();
    }
}

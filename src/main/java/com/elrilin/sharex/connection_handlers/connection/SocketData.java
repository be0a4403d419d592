/*
 * Header sent before each payload: the sender, file name, message id, type and payload length,
 * turned to and from JSON with Gson. The receiving thread parses it, then sets the address and the
 * final file name.
 */
package com.elrilin.sharex.connection_handlers.connection;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.google.gson.Gson;
import com.elrilin.sharex.util.Utils;

import java.io.File;
import java.io.Serializable;
import java.nio.charset.Charset;

import lombok.Builder;
import lombok.Setter;

@Builder
public class SocketData implements Serializable {
    @Setter
    String sender;
    @Setter
    String fileName;
    @Setter
    String messageId;
    @Setter
    MessageType messageType;
    /**
     * Payload length in bytes; the receiver reads exactly this many bytes after the header, and
     * zero means no payload follows.
     */
    @Setter
    long fileSize = 0;
    /**
     * Filled in by the receiving thread from the socket's IP address.
     */
    String address;

    public SocketData() {
    }

    public SocketData(String sender, String fileName
            , String messageId, MessageType messageType, long fileSize, String address
    ) {
        this.sender = sender;
        this.fileName = fileName;
        this.messageId = messageId;
        this.messageType = messageType;
        this.fileSize = fileSize;
        this.address = address;
    }

    public String getSender() {
        return sender;
    }

    public String getFileName() {
        return fileName;
    }

    public String getMessageId() {
        return messageId;
    }

    public MessageType getMessageType() {
        return messageType;
    }

    public long getFileSize() {
        return fileSize;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public byte[] toByteArray() {
        // The JSON is encoded in the platform default charset, and fromByteArray decodes with the
        // same default, so both peers must share it.
        String data = new Gson().toJson(this);
        Log.e("GSON PARSE", "toByteArray: " + data);
        return data.getBytes(Charset.defaultCharset());
    }

    public static SocketData fromByteArray(byte[] data) {
        String json = new String(data, Charset.defaultCharset());
        Log.e("GSON PARSE", "fromByteArray: " + json);
        return new Gson().fromJson(json, SocketData.class);
    }

    /**
     * Only the last segment of the sender's file name is used, so the path stays inside the
     * ShareX folder, where the receiver stores the file.
     */
    public String getFilePath(Context context) {
        // With no file name there is no path, and the empty string is returned.
        if (fileName == null) return "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // The same folder the receiving thread checks for name clashes; it is created on
            // demand, so this call may create directories.
            final String filePath = Utils.getExternalDirFolderAndroidQUp() + "/ShareX";
            File dir = new File(filePath);
            if (!dir.exists()) dir.mkdirs();
            return new File(filePath, new File(fileName).getName()).getAbsolutePath();
        } else {
            // The folder the receiving thread writes to before Android 10.
            final String filePath = Utils.getExternalDirFolderAndroidQDown() + "/ShareX/Received";
            File dir = new File(filePath);
            if (!dir.exists()) dir.mkdirs();
            return new File(filePath, new File(fileName).getName()).getAbsolutePath();
        }
    }

}

/*
 * Kinds of message named in a header; getFileTypes lists those whose payload is saved as a file.
 */
package com.elrilin.sharex.connection_handlers.connection;

import java.util.Arrays;
import java.util.List;

public enum MessageType {
    text, file, notification, contact, photo, video, music, disconnect, connected, ping, pong;

    public static List<MessageType> getFileTypes() {
        return Arrays.asList(file, photo, video, music);
    }
}

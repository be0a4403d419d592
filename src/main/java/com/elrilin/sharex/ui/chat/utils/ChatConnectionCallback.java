/*
 * Base for chat socket callbacks that keeps the message id given at construction and adds an
 * abstract sendStatus overload that reports progress and status by message id string.
 */
package com.elrilin.sharex.ui.chat.utils;

import com.elrilin.sharex.connection_handlers.connection.SocketManager;

public abstract class ChatConnectionCallback implements SocketManager.ConnectionCallback {
    private String _messageId;

    public ChatConnectionCallback(String messageId){
        _messageId = messageId;
    }

    public abstract void sendStatus(float progress, SocketManager.SendStatus status,String messageId);


}

/*
 * Sends framed messages over a pair of streams that a subclass supplies. sendFile streams a file
 * in blocks of BLOCK bytes, send writes a UTF-8 text payload and sendDisconnect writes a
 * disconnect notice, each after the length prefix and a SocketData header built from the caller's
 * arguments. Progress and failures go to the shared IReceiverHandler, which setReceiverThread also
 * hands to the ReceiverThread it creates. The sending flag drives available(), and stop() raises
 * isStopped so that a running sendFile quits between blocks.
 */
package com.elrilin.sharex.connection_handlers.connection.base;

import android.os.Handler;
import android.util.Log;

import com.elrilin.sharex.R;
import com.elrilin.sharex.connection_handlers.connection.IReceiverHandler;
import com.elrilin.sharex.connection_handlers.connection.IXClientSocket;
import com.elrilin.sharex.connection_handlers.connection.MessageType;
import com.elrilin.sharex.connection_handlers.connection.SocketData;
import com.elrilin.sharex.module.FilePath;
import com.elrilin.sharex.ui.MainActivity;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Base for a peer connection that frames each message as an 8-byte big-endian header length, the
 * serialized header, then the payload bytes. Subclasses must set both streams before any send.
 * Sends on one socket take turns, so the frames of two threads never interleave.
 */
public abstract class XClientSocket implements IXClientSocket {
    /**
     * Size of each read from the file in sendFile, and so the most bytes written per loop pass.
     * The 50 passes between progress reports cover at most 50 × 65535 = 3,276,750 bytes.
     */
    public static final int BLOCK = 65535;

    protected OutputStream outputStream;
    protected InputStream inputStream;
    /**
     * Starts true, so available() reports false until the first send finishes.
     */
    protected boolean sending = true;
    /**
     * Polled by sendFile before each block; stop() sets it only when a receiver thread exists.
     */
    boolean isStopped = false;
    private IXClientSocket.ReceiverThread receiverThread;
    private IReceiverHandler _notiHandler;
    private int index;
    private String messageId;
    /**
     * Kept apart from sending: available() reads sending, not this field.
     */
    private boolean available;

    public XClientSocket() throws IOException {
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setInputStream(InputStream inputStream) {
        this.inputStream = inputStream;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setOutputStream(OutputStream outputStream) {
        this.outputStream = outputStream;
    }

    public void setReceiverThread(IXClientSocket.ReceiverThread receiverThread) {
        this.receiverThread = receiverThread;
    }

    public void setSending(boolean sending) {
        this.sending = sending;
    }

    public void setStopped(boolean stopped) {
        isStopped = stopped;
    }

    public void set_notiHandler(IReceiverHandler _notiHandler) {
        this._notiHandler = _notiHandler;
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public boolean isSending() {
        return sending;
    }

    public IReceiverHandler get_notiHandler() {
        return _notiHandler;
    }

    public int getIndex() {
        return index;
    }

    public String getMessageId() {
        return messageId;
    }

    public boolean isAvailable() {
        return available;
    }

    public IXClientSocket.ReceiverThread getReceiverThread() {
        return receiverThread;
    }

    public boolean isStopped() {
        return isStopped;
    }

    @Override
    public boolean stop() {
        if (receiverThread != null) {
            isStopped = true;
            receiverThread.setStopped(true);
            receiverThread.interrupt();
        }
        return true;
    }

    @Override
    public synchronized boolean sendFile(FilePath filePath, String sender, String fileName, String messageId) {
        byte BUFFER[] = new byte[BLOCK];
        int read;
        // The header's fileSize comes from this length, read up front, so the receiver learns how
        // many payload bytes follow the header.
        long len = filePath.length();
        long sent = 0;
        BufferedInputStream bufferedReader = null;


        SocketData socketData = SocketData.builder()
                .sender(sender)
                .messageId(messageId)
                .messageType(filePath.getType())
                .fileName(fileName)
                .fileSize(len)
                .build();

        try {
            outputStream.flush();
            // 8-byte length prefix, then the serialized header
            byte[] request = socketData.toByteArray();
            // ByteBuffer defaults to big-endian, so a 120-byte header yields the prefix 00 00 00
            // 00 00 00 00 78.
            byte[] dataLength = ByteBuffer.allocate(8).putLong(request.length).array();

            outputStream.write(dataLength);
            outputStream.write(request, 0, request.length);

            bufferedReader = new BufferedInputStream(new FileInputStream(filePath));

            sending = true;

            int count = 0;
            while ((read = bufferedReader.read(BUFFER, 0, BLOCK)) != -1) {
                // Checked before writing each block, so a stop leaves the peer with a partial
                // payload; the finally block still closes the file.
                if (isStopped) {
                    return false;
                }

                sent += read;
                outputStream.write(BUFFER, 0, read);
                count++;

                // Reports on every 50th block as a percentage; for example, 500,000 of 1,000,000
                // bytes sent gives 50.0.
                if (_notiHandler != null && count % 50 == 0) {
                    _notiHandler.progressUpdateSending(((float) sent / len) * 100, socketData);
                }
            }

            // A last report after the loop, so the final value reaches the handler even when the
            // block count is not a multiple of 50.
            if (_notiHandler != null) {
                _notiHandler.progressUpdateSending(((float) sent / len) * 100, socketData);
            }

            outputStream.flush();
            sending = false;
            return true;
        } catch (FileNotFoundException e) {
            sending = false;
            // A value of -1 tells the handler that the transfer failed.
            _notiHandler.progressUpdateSending(-1f, socketData);
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            _notiHandler.progressUpdateSending(-1f, socketData);
            sending = false;
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Reached only after a caught exception.
        return false;
    }

    @Override
    public synchronized boolean send(String text, String sender, String messageId, MessageType messageType) {
        // The header's fileSize is the UTF-8 byte count, not the character count: "é" counts as 2.
        byte[] textBytes = text.getBytes(StandardCharsets.UTF_8);

        SocketData socketData = SocketData.builder()
                .sender(sender)
                .messageId(messageId)
                .messageType(messageType)
                .fileSize(textBytes.length)
                .build();

        Log.d("SOCKET", text);
        try {
            sending = true;

            byte[] request = socketData.toByteArray();
            byte[] dataLength = ByteBuffer.allocate(8).putLong(request.length).array();

            outputStream.write(dataLength);
            // Serializes the header a second time, while the prefix was computed from the first
            // serialization, so both must give the same bytes.
            outputStream.write(socketData.toByteArray());
            outputStream.write(textBytes);
            outputStream.flush();

            // The text goes out in one pass, so only 100 and -1 are ever reported for it.
            _notiHandler.progressUpdateSending(100, socketData);
            sending = false;
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            sending = false;
            _notiHandler.progressUpdateSending(-1f, socketData);
            return false;
        }
    }

    @Override
    public synchronized boolean sendDisconnect() {
        // The payload is the localized disconnect string from resources, read through
        // MainActivity's context.
        byte[] textBytes = MainActivity.getContext().getString(R.string.disconnect).getBytes(StandardCharsets.UTF_8);

        SocketData socketData = SocketData.builder()
                .sender("")
                .messageId(UUID.randomUUID().toString())
                .messageType(MessageType.disconnect)
                .fileSize(textBytes.length)
                .build();

        try {
            sending = true;

            byte[] request = socketData.toByteArray();
            byte[] dataLength = ByteBuffer.allocate(8).putLong(request.length).array();

            outputStream.write(dataLength);
            outputStream.write(socketData.toByteArray());
            outputStream.write(textBytes);
            outputStream.flush();

            return true;
        } catch (IOException e) {
            e.printStackTrace();
            sending = false;
            return false;
        }
    }

    @Override
    public IXClientSocket.ReceiverThread setReceiverThread(Handler handler, IReceiverHandler notiHandler) throws IOException {
        this._notiHandler = notiHandler;
        // Uses one handler both for sending progress and for the new receiver thread, replacing
        // any earlier thread reference.
        this.receiverThread = new IXClientSocket.ReceiverThread(this, handler, notiHandler);
        return receiverThread;
    }

    @Override
    public InputStream getReaderStream() throws IOException {
        return inputStream;
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        return outputStream;
    }

    public boolean available() {
        // True once the last send has finished or failed, and false before any send.
        return !sending;
    }

    public void release() {
    }

    public interface ISendCallback {
        void progressUpdating(float progress, SocketData socketData, String senderName);
    }

}

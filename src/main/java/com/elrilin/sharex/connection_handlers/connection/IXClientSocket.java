/*
 * Reads framed messages from a client socket on a background thread. Each frame is an 8-byte
 * big-endian header length, then a JSON SocketData header, then exactly fileSize payload bytes.
 * File-type payloads are streamed into a new file in a ShareX folder, written through MediaStore
 * Downloads on Android 10 and later, and renamed to avoid clashes; other payloads are collected
 * and decoded as UTF-8 text. Each finished message and its progress go to the IReceiverHandler.
 * Stopping via setStopped or interrupt is checked between frames and between payload chunks, and
 * any error reports progress -1, closes the input stream and ends the thread.
 */
package com.elrilin.sharex.connection_handlers.connection;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;

import com.elrilin.sharex.module.FilePath;
import com.elrilin.sharex.ui.MainActivity;
import com.elrilin.sharex.util.Utils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public interface IXClientSocket {
    OutputStream getOutputStream() throws IOException;

    InputStream getReaderStream() throws IOException;

    boolean send(String text, String sender, String messageId, MessageType messageType) throws IOException;
    boolean sendFile(FilePath file, String sender, String fileName, String messageId) throws IOException;
    boolean sendDisconnect();

    boolean stop();

    String getIpAddress();
    /**
     * Builds the ReceiverThread for this socket; ServerThread registers the socket with the server
     * before it calls start on the returned thread.
     */
    ReceiverThread setReceiverThread(Handler handler, IReceiverHandler notiHandler) throws IOException;

    class ReceiverThread extends Thread {
        private InputStream _reader;
        private IXClientSocket _socket;
        private Handler _handler;
        private IReceiverHandler _notiHandler;
        /**
         * Set through setStopped and checked at the top of each frame and before each payload
         * chunk, so a stop takes effect within one chunk read.
         */
        private boolean isStopped = false;
        /**
         * Size of each payload read and of the file's output buffer; a read asks for at most this
         * many bytes.
         */
        private int bufferSize = 65535;
        SocketData currentDataHeader = null;

        /**
         * The reader stream is taken once here, so the socket must already be open; an IOException
         * from getReaderStream propagates to the caller.
         */
        public ReceiverThread(IXClientSocket socket, Handler handler, IReceiverHandler notiHandler) throws IOException {
            _socket = socket;
            _reader = _socket.getReaderStream();
            _handler = handler;
            _notiHandler = notiHandler;
        }

        /**
         * Encodes the chars as UTF-8, copies only the bytes between position and limit into a
         * right-sized array, then zeroes the encoder's backing array so the encoded bytes remain
         * only in the returned copy.
         */
        byte[] toBytes(char[] chars) {
            CharBuffer charBuffer = CharBuffer.wrap(chars);
            ByteBuffer byteBuffer = Charset.forName("UTF-8").encode(charBuffer);
            byte[] bytes = Arrays.copyOfRange(byteBuffer.array(), byteBuffer.position(), byteBuffer.limit());
            Arrays.fill(byteBuffer.array(), (byte) 0); // clear sensitive data
            return bytes;
        }

        public int toInt(byte[] bytes, int offset) {
            int ret = 0;
            for (int i = 0; i < 4 && i + offset < bytes.length; i++) {
                ret <<= 8;
                ret |= bytes[i] & 0xFF;
            }
            return ret;
        }

        /**
         * Reads the bytes as one big-endian long, which is ByteBuffer's default order. The input
         * must be exactly 8 bytes: more overflow the buffer, and fewer leave getLong short of
         * data.
         */
        public long bytesToLong(byte[] bytes) {
            ByteBuffer buffer = ByteBuffer.allocate(Long.BYTES);
            buffer.put(bytes);
            buffer.flip();//need flip
            return buffer.getLong();
        }

        @SuppressLint("NewApi")
        @Override
        public void run() {
            while (!Thread.currentThread().isInterrupted() && !isStopped) {
                SocketData currentDataHeader = null;
                try {
                    if (_socket == null) return;
                    // Waits until more than the 8 length bytes are buffered, so at least one
                    // header byte follows; otherwise the thread polls again after 50 ms.
                    if (_reader.available() > 8) {
                        // 8-byte header length, then the JSON header, then the payload
                        byte[] headBuffer = new byte[8];
                        _reader.read(headBuffer, 0, 8);
                        // The 8 bytes are read as one big-endian number, e.g. seven zero bytes
                        // followed by 0x7B give a header of 123 bytes.
                        int headLength = (int) (bytesToLong(headBuffer));
                        Log.e("ClientRead", "run: " + headLength);
                        byte[] headerBytes = new byte[headLength > 0 ? headLength : 1024];
                        headBuffer=null;
                        // the header may arrive in several chunks, so it is read in full
                        new DataInputStream(_reader).readFully(headerBytes, 0, headLength);
                        // Only the first headLength bytes are parsed as JSON, which excludes any
                        // spare room in the buffer.
                        currentDataHeader = SocketData.fromByteArray(Arrays.copyOf(headerBytes, headLength));
                        boolean readFile = false;
                        FileOutputStream fileOutputStream = null;
                        BufferedOutputStream bufferedOutputStream = null;
                        try {
                            // The sender's address comes from this socket, not from the JSON
                            // header.
                            currentDataHeader.setAddress(_socket.getIpAddress());
                            long payloadSize = currentDataHeader.getFileSize();
                            long readCount = 0;
                            long received = 0;
                            byte[] bytes = new byte[bufferSize];
                            ByteArrayOutputStream data = new ByteArrayOutputStream();
                            // Only file, photo, video and music payloads go to disk; every other
                            // type is gathered in memory.
                            readFile = MessageType.getFileTypes().contains(currentDataHeader.getMessageType());
                            if (readFile) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                    ContentResolver resolver = MainActivity.getContext()
                                            .getContentResolver();
                                    final String filePath = Utils.getExternalDirFolderAndroidQUp() + "/ShareX";
                                    // getName drops any directories in the sender's name, e.g.
                                    // "a/b/c.txt" becomes "c.txt", so the file stays in the ShareX
                                    // folder.
                                    String fileName = new File(currentDataHeader.getFileName()).getName();
                                    File newFile = new File(filePath, fileName);
                                    // The split is made only at the last dot, e.g. "photo.jpg"
                                    // gives ["photo", "jpg"] and "a.tar.gz" gives ["a.tar", "gz"];
                                    // a name with no dot stays as one element.
                                    String[] extName = fileName.split("\\.(?=[^\\.]+$)");
                                    int i = 0;
                                    // The counter goes up until a name is free, e.g. "photo.jpg"
                                    // becomes "photo_1.jpg", then "photo_2.jpg"; "README" becomes
                                    // "README_1".
                                    while (newFile.exists()) {
                                        i++;
                                        fileName = extName.length > 1
                                                ? String.format("%s_%d.%s", extName[0], i, extName[1])
                                                : String.format("%s_%d", extName[0], i);
                                        newFile = new File(filePath, fileName);
                                    }
                                    // The header carries the final name, so the handler and
                                    // getFilePath refer to the renamed file.
                                    currentDataHeader.setFileName(fileName);
                                    ContentValues values = new ContentValues();
                                    values.put(MediaStore.DownloadColumns.DISPLAY_NAME, fileName);
                                    values.put(MediaStore.DownloadColumns.MIME_TYPE, "*/*");
                                    values.put(MediaStore.DownloadColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + File.separator + "ShareX");
                                    // The insert puts the entry under Download/ShareX, and the
                                    // stream opened on its content URI receives the payload.
                                    Uri uri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
                                    fileOutputStream = (FileOutputStream) resolver.openOutputStream(uri);

                                } else {

                                    final String filePath = Utils.getExternalDirFolderAndroidQDown() + "/ShareX/Received";
                                    File dir = new File(filePath);
                                    // The Received folder is created on first use so that
                                    // FileOutputStream can open the new file.
                                    if (!dir.exists()) dir.mkdirs();


                                    String fileName = new File(currentDataHeader.getFileName()).getName();
                                    File newFile = new File(filePath, fileName);
                                    String[] extName = fileName.split("\\.(?=[^\\.]+$)");
                                    int i = 0;
                                    while (newFile.exists()) {
                                        i++;
                                        fileName = extName.length > 1
                                                ? String.format("%s_%d.%s", extName[0], i, extName[1])
                                                : String.format("%s_%d", extName[0], i);
                                        newFile = new File(filePath, fileName);
                                    }
                                    // As on the other branch, the header takes the de-duplicated
                                    // name.
                                    currentDataHeader.setFileName(fileName);
                                    fileOutputStream = new FileOutputStream(newFile);

                                }

                                bufferedOutputStream = new BufferedOutputStream(fileOutputStream, bufferSize);
                            }

                            // Each read is capped at the bytes still owed for this frame, so the
                            // next frame's length prefix is never consumed here.
                            while (received < payloadSize) {
                                // A stop in the middle of a payload closes the file as written so
                                // far and leaves the thread without notifying the handler.
                                if (Thread.currentThread().isInterrupted() || isStopped) {
                                    if (readFile) {
                                        bufferedOutputStream.close();
                                        fileOutputStream.close();
                                    }
                                    return;
                                }
                                readCount++;
                                long remaining = payloadSize - received;
                                int readed = _reader.read(bytes, 0, (int) Math.min(bufferSize, remaining));
                                if (readed < 0) {
                                    // the peer closed the connection before the whole payload arrived
                                    throw new IOException("Connection closed while receiving");
                                }
                                received += readed;
                                // Progress is reported every fiftieth read and once more when the
                                // payload completes.
                                if (_notiHandler != null && readCount % 50 == 0 || received >= payloadSize) {
                                    // Percent done is rounded up, e.g. 65535 of 131070 bytes gives
                                    // 50.
                                    _notiHandler.progressUpdate((float) Math.ceil((received / (float) payloadSize) * 100), currentDataHeader);
                                }

                                // A read of zero bytes writes nothing and the loop tries again.
                                if (readed > 0) {
                                    if (readFile) {
                                        bufferedOutputStream.write(bytes, 0, readed);
                                    } else {
                                        // decoded once at the end, so a character split between
                                        // two reads stays whole
                                        data.write(bytes, 0, readed);
                                    }
                                }
                            }

                            if (readFile) {
                                // the file holds every byte before the handler opens it
                                bufferedOutputStream.flush();
                            }
                            // For file types nothing was gathered in memory, so the handler
                            // receives an empty string and finds the data in the file named by the
                            // header.
                            if (_notiHandler != null) {
                                Log.d("Receive Data", "run: " + data);
                                _notiHandler.handler(_socket, new String(data.toByteArray(), StandardCharsets.UTF_8), currentDataHeader);
                            }
                            if (readFile) {
                                try {
                                    bufferedOutputStream.close();
                                    fileOutputStream.close();
                                } catch (Exception e) {
                                    // errors while closing the received file are ignored
                                }
                            }
                            try {
                                // Pauses for 100 ms after each complete message before the thread
                                // checks for the next frame.
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            _notiHandler.progressUpdate(-1, currentDataHeader);
                            try {
                                _reader.close();
                            } catch (IOException ex) {
                                e.printStackTrace();
                            }
                            break;
                        }
                    } else
                        try {
                            // Polls the stream every 50 ms while too few bytes are buffered for a
                            // frame.
                            Thread.sleep(50);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                } catch (Exception e) {
                    e.printStackTrace();
                    _notiHandler.progressUpdate(-1, currentDataHeader);
                    try {
                        _reader.close();
                    } catch (IOException ex) {
                        e.printStackTrace();
                    }
                    break;
                }
            }
        }

        /**
         * Takes effect at the next check in run, either between frames or before the next payload
         * chunk.
         */
        public void setStopped(boolean stopped) {
            isStopped = stopped;
        }

    }
}

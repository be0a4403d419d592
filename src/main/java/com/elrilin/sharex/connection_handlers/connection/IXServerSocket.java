/*
 * Accepts client connections for a server socket and gives each one its own receiving thread.
 * ServerThread accepts in a loop until it is stopped, interrupted or the server closes. For each
 * client it builds a ReceiverThread from the server's Handler and IReceiverHandler, registers the
 * socket with setSocket, starts the thread, and pauses 20 ms before the next accept.
 */
package com.elrilin.sharex.connection_handlers.connection;

import android.os.Handler;

import java.io.IOException;
import java.util.ArrayList;

public interface IXServerSocket {

    boolean isClosed();
    IXClientSocket accept() throws IOException;

    void stop() throws IOException;

    IReceiverHandler setHandler(IReceiverHandler handler);

    Handler getHandler();

    IReceiverHandler getReceiverHandler();

    void setSocket(IXClientSocket socket);

    ArrayList<SocketInfo> getSockets();

    void StartAccept();
    ServerThread getCurrentThread();

    class ServerThread extends Thread {
        private IXServerSocket _server;
        private boolean isStopped = false;

        public ServerThread(IXServerSocket server) {
            _server = server;
        }

        @Override
        public void run() {
            // The server is checked on each pass, so closing it ends the loop once the current
            // accept returns or fails.
            while (!Thread.currentThread().isInterrupted() && !isStopped && !_server.isClosed()) {
                try {
                    IXClientSocket clientSocket = _server.accept();
                    IXClientSocket.ReceiverThread r = clientSocket.setReceiverThread(_server.getHandler(), _server.getReceiverHandler());
                    // The socket is registered before its receiver starts, so the server holds it
                    // by the time any message arrives.
                    _server.setSocket(clientSocket);
                    r.start();
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        public void setStopped(boolean stopped) {
            isStopped = stopped;
        }
    }
}

/*
 * Callbacks for incoming socket traffic: the finished message with its header, and progress in
 * percent, or -1 after a failure.
 */
package com.elrilin.sharex.connection_handlers.connection;

public interface IReceiverHandler {
    void handler(IXClientSocket socket, Object data, SocketData socketData);

    void progressUpdate(float process, SocketData socketData);

    void progressUpdateSending(float process, SocketData socketData);

    void disconnected(IXClientSocket socket);

    void pingResult(boolean success);
}

/*
 * Pairs a connected client socket with its display name and avatar.
 */
package com.elrilin.sharex.connection_handlers.connection;

import java.io.File;

public class SocketInfo {
    public IXClientSocket socket;
    public String name;
    public File avatar;
}

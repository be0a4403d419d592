package com.elrilin.sharex.socket.udp;

/**
 * One UDP packet between two phones on the same hotspot. commandNo 512 asks the peer to connect,
 * 513 is the peer's reply; packetNo is the sender's timestamp, so a reply can name its request.
 */
public class IPMSGProtocol {
    public String senderIP;
    public String targetIP;
    public int commandNo;
    public String packetNo;
}

/*
 * Holds shared values: a TCP port, string keys and a read buffer size.
 */
package com.elrilin.sharex.util;

public class Constant {
    public static final int TCP_SERVER_RECEIVE_PORT = 4447;
    public static final String GROUP_ID = "GROUP_ID";
    public static final String MESSAGE_ATTR_IS_VOICE_CALL = "is_voice_call";
    public static final String MESSAGE_ATTR_IS_VIDEO_CALL = "is_video_call";
    public static final String User_ID = "User_ID";
    public static final String NAME = "NAME";
    public static final String TYPE = "TYPE";
    /**
     * Unlike the rest, this is not final, so code can change it at run time.
     */
    public static int READ_BUFFER_SIZE = 4096;



}

package com.elrilin.sharex.util;

public class Config {
    public static final int DB_VERSION = 1;
    /**
     * Changing the name or version changes which database file or schema step is used.
     */
    public static final String DB_NAME = "shareipo";
    public static final String TABLE_SHARED = "shared";
    public static final int REQUEST_FILE_CODE = 27;




    //KEY
    public static final String KEY_ID = "id";
    public static final String KEY_MODE = "mode";
    public static final String KEY_USERNAME = "username";
    public static final String KEY_DEVICEID = "deviceId";
    public static final String KEY_STATUS = "status";
    public static final String KEY_TYPE = "type";
    public static final String KEY_CONTENT = "content";
    public static final String KEY_CREATEDDATE = "createdDate";



    /**
     * Not final, so any code can change this shared limit at runtime.
     */
    public static int MAX_HEIGHT = 200;


    public static final String PREF_USER = "user";

    // Intent request codes
    private static final int REQUEST_ENABLE_BLUETOOTH = 1;

    // Message types
    public static final int MESSAGE_STATE_CHANGE = 1;
    /**
     * Message codes must stay distinct from one another so a handler can switch on them.
     */
    public static final int MESSAGE_READ = 2;
    public static final int MESSAGE_WRITE = 3;
    public static final int MESSAGE_DEVICE_OBJECT = 4;
    public static final int MESSAGE_TOAST = 5;

    public static final String DEVICE_OBJECT = "device_name";

    // Network
    public static final int NETWORK_TIMEOUT = 200;
    /**
     * Fixed address the device takes as hotspot host; peers reach it here when it serves the
     * access point. The system property sharex.peer.ip points it elsewhere (tests: this machine).
     */
    public static final String AccessPoint_IP = System.getProperty("sharex.peer.ip", "192.168.43.1");

    // Request from activity
    public static final int LOCATION_REQUEST = 1000;
    public static final int GPS_REQUEST = 1001;


}

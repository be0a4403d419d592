/*
 * Holds shared string keys: list item names for the new-friends and group entries, an
 * account-removed key, and message attribute keys that mark voice and video calls.
 */
package com.elrilin.sharex.ui.chat.utils;

public class Constant {


    //new friends and group constant
    public static final String NEW_FRIENDS_USERNAME = "item_new_friends";
    public static final String GROUP_USERNAME = "item_groups";
    public static final String ACCOUNT_REMOVED = "account_removed";

    /*********************** video chat constant****************************/
    public static final String MESSAGE_ATTR_IS_VOICE_CALL = "is_voice_call";
    public static final String MESSAGE_ATTR_IS_VIDEO_CALL = "is_video_call";
}

/*
 * Intent extra keys for passing a target contact and a chat mode between screens.
 */
package com.obverel.welike.chats.utils;

public class ConstantUtil {
    public static final String INTENT_EXTRA_TARGET_CONTACT = "targetContact";
    public static final String INTENT_EXTRA_IS_PEER_MODE = "chatMode";
}

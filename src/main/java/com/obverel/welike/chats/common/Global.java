package com.obverel.welike.chats.common;

/**
 * Application-wide chat state that MyApplication creates and hands out with global(). Nothing in
 * the app keeps any there yet.
 */
public class Global {
}

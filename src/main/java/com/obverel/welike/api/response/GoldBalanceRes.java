package com.obverel.welike.api.response;

/**
 * Reply of the gold-coin balance call; the app reads only its status and message.
 */
public class GoldBalanceRes extends BasicRes {
}

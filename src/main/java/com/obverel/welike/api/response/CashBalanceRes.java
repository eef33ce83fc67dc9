package com.obverel.welike.api.response;

/**
 * Reply of the cash balance call; the app reads only its status and message.
 */
public class CashBalanceRes extends BasicRes {
}

package com.obverel.welike.utils;

import android.text.TextUtils;

import java.util.Locale;

/**
 * Text helpers for posts and chats.
 */
public class StringUtils {

    /**
     * Words that take a chat or a post off the platform (contact details of other apps). Matched
     * as substrings, ignoring case.
     */
    private static final String[] LIMIT_WORDS = {
            "微信", "weixin", "wechat", "vx", "qq", "支付宝", "alipay", "手机号", "电话"
    };

    public static boolean hasLimitWord(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        String lower = text.toLowerCase(Locale.ROOT);
        for (String word : LIMIT_WORDS) {
            if (lower.contains(word)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The plain text of html, cut to length characters with end appended when it was longer.
     */
    public static String subStringHTML(String html, int length, String end) {
        String text = html.replaceAll("<[^>]*>", "").replace("&nbsp;", " ").trim();
        if (text.length() <= length) {
            return text;
        }
        return text.substring(0, length) + end;
    }

    /**
     * 1234 becomes "1.2K" and 2500000 becomes "2.5M"; numbers under 1000 stay as they are.
     */
    public static String toFormatMKString(int number) {
        if (number < 1000) {
            return String.valueOf(number);
        } else if (number < 999950) {
            return String.format(Locale.US, "%.1fK", number / 1000.0);
        } else {
            return String.format(Locale.US, "%.1fM", number / 1000000.0);
        }
    }
}

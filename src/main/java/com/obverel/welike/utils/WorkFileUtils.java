package com.obverel.welike.utils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The office and text file types a group chat sends as files, by extension, with the MIME type
 * each one opens with.
 */
public class WorkFileUtils {
    private final Map<String, String> mimeMap = new HashMap<>();

    public WorkFileUtils() {
        mimeMap.put("doc", "application/msword");
        mimeMap.put("docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
        mimeMap.put("xls", "application/vnd.ms-excel");
        mimeMap.put("xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        mimeMap.put("ppt", "application/vnd.ms-powerpoint");
        mimeMap.put("pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation");
        mimeMap.put("pdf", "application/pdf");
        mimeMap.put("txt", "text/plain");
    }

    /**
     * Whether the extension (without the dot, any case) is one of the work file types.
     */
    public boolean isHave(String extension) {
        return extension != null && mimeMap.containsKey(extension.toLowerCase(Locale.ROOT));
    }

    public Map<String, String> getMimeMap() {
        return mimeMap;
    }
}

/*
 * Read-only entry in a list of stored files: uuid, name, memo, type, size, time, URL, region and a
 * delete flag, exposed through getters. Only the size and time getters do more than return a
 * field.
 */
package com.obverel.welike.model.storage;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MyStorageFileListModel {

    private String file_uuid;
    private String file_name;
    private String file_memo;
    private String file_type;
    private long file_size;
    private String file_time;
    private String file_url;
    private String region;
    private boolean is_delete;

    public String getFile_uuid() {
        return file_uuid;
    }

    public String getFile_name() {
        return file_name;
    }

    public String getFile_memo() {
        return file_memo;
    }

    public String getFile_type() {
        return file_type;
    }

    /**
     * Boxes the primitive field into a Long, so the result is never null and an unset size reads
     * as 0.
     */
    public Long getFile_size() {
        return file_size;
    }

    /**
     * Handled the same way as UserSkill.getCreated: parses with MM-dd HH:mm and formats back with
     * it, so "11-02 18:05" stays "11-02 18:05". Null, empty or unparseable input returns an empty
     * string.
     */
    public String getFile_time() {
        String createdTime = "";
        if (!TextUtils.isEmpty(file_time)) {
            SimpleDateFormat format1 = new SimpleDateFormat("MM-dd HH:mm");
            try {
                Date date = format1.parse(file_time);
                SimpleDateFormat format2 = new SimpleDateFormat("MM-dd HH:mm");
                createdTime = format2.format(date);
            } catch (Exception e) {
                createdTime = "";
            }
        }
        return createdTime;
    }

    public String getFile_url() {
        return file_url;
    }

    public String getRegion() {
        return region;
    }

    public boolean isIs_delete() {
        return is_delete;
    }
}

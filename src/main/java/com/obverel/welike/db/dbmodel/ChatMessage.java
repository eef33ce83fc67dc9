/*
 * Holds one chat message row in table chat_message_name: sender and receiver, text or media
 * details, and upload or download progress, mapped column by column by the DAO implementation.
 */
package com.obverel.welike.db.dbmodel;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "chat_message_name")
public class ChatMessage {

    /**
     * Zero means unsaved: the insert binds 0 as NULL, so SQLite assigns the next id.
     */
    @PrimaryKey(autoGenerate = true)
    public int id;

    public String messageType;
    public String mediaId;
    public String cachePath;
    public String chatContent;
    public String fromUserId;
    public String fromUserIcon;
    public String acceptUserId;
    public String acceptUserIcon;
    public Long chatTime;
    public Long mediaSize;
    public int mediaDuration;
    public String chatUserId;
    public long requestId;
    public long currentSize = 0;
    public long totalSize = 0;
    public boolean isUpload;

}

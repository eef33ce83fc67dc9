/*
 * Bundles a chat id with one ChatMessage; the constructor fills both public fields.
 */
package com.obverel.welike.event;

import com.obverel.welike.db.dbmodel.ChatMessage;

public class ChatEvent {

    public ChatEvent(String chatId, ChatMessage chatMessage) {
        this.chatId = chatId;
        this.chatMessage = chatMessage;
    }

    public String chatId;

    public ChatMessage chatMessage;


}

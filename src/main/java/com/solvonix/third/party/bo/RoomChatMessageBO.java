/*
 * Holds one chat message: its text, sender and receiver ids, a chat user id, a timestamp and the
 * sender image. The constructor is private, so new instances come from builder(). RoomChatBuilder
 * gathers values through chained calls, and build() copies them into a new message. After
 * building, every field can still be changed through the setters, and several fields are also
 * public.
 */
package com.solvonix.third.party.bo;

/**
 * Chat message model. Built instances get their fields from the builder, except messageType:
 * build() does not pass it, so a built message has messageType null until setMessageType runs.
 */
public class RoomChatMessageBO {

    /**
     * Defaults to 0 when the builder's id is never set.
     */
    public int id;

    public String chatContent;//消息内容
    public String fromUserId;//发消息用户id
    private String chatUserId;
    public String acceptUserId;//接受用户id
    /**
     * A boxed Long, so it stays null when the builder's chatTime is never called, and unboxing it
     * would then throw.
     */
    public Long chatTime;
    private String fromUserImage;//用户头像

    private String messageType;//消息类型

    public String getChatUserId() {
        return chatUserId;
    }

    /**
     * 消息类型
     */
    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getChatContent() {
        return chatContent;
    }

    public void setChatContent(String chatContent) {
        this.chatContent = chatContent;
    }

    public String getFromUserId() {
        return fromUserId;
    }

    public void setFromUserId(String fromUserId) {
        this.fromUserId = fromUserId;
    }

    public String getAcceptUserId() {
        return acceptUserId;
    }

    public void setAcceptUserId(String acceptUserId) {
        this.acceptUserId = acceptUserId;
    }

    public Long getChatTime() {
        return chatTime;
    }

    public void setChatTime(Long chatTime) {
        this.chatTime = chatTime;
    }

    public String getFromUserImage() {
        return fromUserImage;
    }

    public void setFromUserImage(String fromUserImage) {
        this.fromUserImage = fromUserImage;
    }

    public void setChatUserId(String chatUserId) {
        this.chatUserId = chatUserId;
    }

    /**
     * Takes every builder value except id and messageType; build() fills in id afterwards.
     */
    private RoomChatMessageBO(String chatContent, String fromUserId, String acceptUserId, Long chatTime, String fromUserImage, String chatUserId){
        this.chatContent = chatContent;
        this.fromUserId = fromUserId;
        this.acceptUserId = acceptUserId;
        this.chatTime = chatTime;
        this.fromUserImage = fromUserImage;
        this.chatUserId = chatUserId;
    }

    /**
     * Each call returns a fresh builder, so values never carry over between messages.
     */
    public static RoomChatBuilder builder(){
        return new RoomChatBuilder();
    }

    /**
     * Collects the values for one message. No setter checks its input, so nulls pass straight
     * through to the message.
     */
    public static class RoomChatBuilder {
        private int id;
        private String chatContent;//消息内容
        private String fromUserId;//发消息用户id
        private String acceptUserId;//接受用户id
        private Long chatTime;
        private String fromUserImage;//用户头像
        private String chatUserId;

        private RoomChatBuilder(){

        }

        public RoomChatBuilder id(int id){
            this.id = id;
            return this;
        }

        public RoomChatBuilder chatContent(String chatContent){
            this.chatContent = chatContent;
            return this;
        }

        public RoomChatBuilder fromUserId(String fromUserId){
            this.fromUserId = fromUserId;
            return this;
        }

        public RoomChatBuilder chatTime(Long chatTime){
            this.chatTime = chatTime;
            return this;
        }

        public RoomChatBuilder fromUserImage(String fromUserImage){
            this.fromUserImage = fromUserImage;
            return this;
        }

        public RoomChatBuilder acceptUserId(String acceptUserId){
            this.acceptUserId = acceptUserId;
            return this;
        }

        public RoomChatBuilder chatUserId(String chatUserId){
            this.chatUserId = chatUserId;
            return this;
        }

        /**
         * Can be called more than once; each call makes a new message from the builder's current
         * values, so one builder can produce several messages that share the same strings.
         */
        public RoomChatMessageBO build(){
            RoomChatMessageBO message = new RoomChatMessageBO(this.chatContent, this.fromUserId, this.acceptUserId, this.chatTime, this.fromUserImage, this.chatUserId);
            // The id is assigned here because the private constructor has no id parameter; without
            // this line every built message would have id 0.
            message.id = this.id;
            return message;
        }
    }
}

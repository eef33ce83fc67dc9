/*
 * Adds a content text field to Post, filled by Gson from the content key.
 */
package com.obverel.welike.model.posts;

import com.google.gson.annotations.SerializedName;

/**
 * 纯文本动态
 */
public class PostText extends Post{
    @SerializedName("content")
    public String content;
}

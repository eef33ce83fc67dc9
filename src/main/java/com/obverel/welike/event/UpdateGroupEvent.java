package com.obverel.welike.event;

/**
 * 类描述：修改群组信息后，更新群组列表
 */
public class UpdateGroupEvent { }

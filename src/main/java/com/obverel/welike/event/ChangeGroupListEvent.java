package com.obverel.welike.event;

/**
 * 类描述：新 创建/删除/退出/群组 后，通知群组列表改变
 */
public class ChangeGroupListEvent { }

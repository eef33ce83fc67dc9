/*
 * An empty class whose instances hold no fields or data.
 */
package com.obverel.welike.event;

public class UpdateNotReadEvent {}

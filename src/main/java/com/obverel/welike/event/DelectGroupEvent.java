/*
 * An empty class whose instances carry no fields or data.
 */
package com.obverel.welike.event;

public class DelectGroupEvent {}

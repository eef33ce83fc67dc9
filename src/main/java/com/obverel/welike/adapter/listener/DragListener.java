/*
 * Callback contract receiving two boolean drag states: delete and reset.
 */
package com.obverel.welike.adapter.listener;

public interface DragListener {

    void deleteState(boolean isDelete);

    void dragState(boolean reset);
}

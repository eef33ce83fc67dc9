/* Stand-in for the whiteboard SDK's com.herewhite.sdk.domain.ConvertedFiles: a finished conversion's scenes. */
package com.herewhite.sdk.domain;

import com.herewhite.sdk.converter.ConvertType;

public class ConvertedFiles {
    private final String taskId;
    private final ConvertType type;
    private final Scene[] scenes;

    public ConvertedFiles(String taskId, ConvertType type, Scene[] scenes) {
        this.taskId = taskId;
        this.type = type;
        this.scenes = scenes;
    }

    public ConvertType getType() {
        return type;
    }

    public Scene[] getScenes() {
        return scenes;
    }
}

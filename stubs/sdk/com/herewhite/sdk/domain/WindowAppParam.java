/* Stand-in for the whiteboard SDK's com.herewhite.sdk.domain.WindowAppParam: an app window (media player, docs viewer) to add to a room. */
package com.herewhite.sdk.domain;

public class WindowAppParam {
    private final String kind;
    private final String title;
    private final String src;
    private final Scene[] scenes;

    private WindowAppParam(String kind, String title, String src, Scene[] scenes) {
        this.kind = kind;
        this.title = title;
        this.src = src;
        this.scenes = scenes;
    }

    public static WindowAppParam createMediaPlayerApp(String src, String title) {
        return new WindowAppParam("MediaPlayer", title, src, null);
    }

    public static WindowAppParam createDocsViewerApp(String scenePath, Scene[] scenes, String title) {
        return new WindowAppParam("DocsViewer", title, scenePath, scenes);
    }

    public String getKind() {
        return kind;
    }

    public String getTitle() {
        return title;
    }
}

/* Stand-in for the whiteboard SDK's com.herewhite.sdk.domain.WindowParams: the multi-window settings of a room. */
package com.herewhite.sdk.domain;

import java.util.HashMap;

/**
 * Chainable settings where each setter returns this; chessboard starts true.
 */
public class WindowParams {
    private boolean chessboard = true;
    private boolean debug;
    private HashMap<String, String> collectorStyles = new HashMap<>();

    public WindowParams setChessboard(boolean chessboard) {
        this.chessboard = chessboard;
        return this;
    }

    public WindowParams setDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public WindowParams setCollectorStyles(HashMap<String, String> collectorStyles) {
        this.collectorStyles = collectorStyles;
        return this;
    }
}

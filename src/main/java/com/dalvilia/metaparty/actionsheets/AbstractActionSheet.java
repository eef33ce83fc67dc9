/*
 * Base for action sheet panels built on RelativeLayout. Its three constructors match the standard
 * view constructors, so a subclass can be built in code or inflated from XML. Every subclass must
 * accept a listener of the empty marker interface.
 */
package com.dalvilia.metaparty.actionsheets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public abstract class AbstractActionSheet extends RelativeLayout {
    public interface AbsActionSheetListener {

    }

    public AbstractActionSheet(Context context) {
        super(context);
    }

    public AbstractActionSheet(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbstractActionSheet(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Subclasses decide how the listener is stored and when it is called.
     */
    public abstract void setActionSheetListener(AbsActionSheetListener listener);
}

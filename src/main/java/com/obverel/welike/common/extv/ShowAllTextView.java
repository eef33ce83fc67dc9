package com.obverel.welike.common.extv;

import android.content.Context;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.obverel.welike.R;

/**
 * A text that ends in a link to the whole post. Text longer than the set number of lines is cut
 * to fit them, with "…" before the link. The link reads "Unlock" for a locked post (open_limit and
 * open_status both non-zero) and "Show all" otherwise.
 */
public class ShowAllTextView extends AppCompatTextView {

    private int maxShowLines = 0;
    private CharSequence myText = "";
    private String label = "";
    private ShowAllSpan.OnAllSpanClickListener onAllSpanClickListener;

    public ShowAllTextView(Context context) {
        super(context);
    }

    public ShowAllTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShowAllTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 0 or less shows the whole text.
     */
    public void setMaxShowLines(int maxShowLines) {
        this.maxShowLines = maxShowLines;
    }

    public void setMyText(String text, Integer openLimit, Integer openStatus) {
        myText = text == null ? "" : text;
        boolean locked = openLimit != null && openLimit != 0 && openStatus != null && openStatus != 0;
        label = getContext().getString(locked ? R.string.post_unlock : R.string.post_show_all);
        setMovementMethod(LinkMovementMethod.getInstance());
        setText(withLink(myText));
        // The lines are known only after layout, so the cut is made then.
        post(new Runnable() {
            @Override
            public void run() {
                cutToLines();
            }
        });
    }

    /**
     * The listener may be set before or after the text; the link always calls the latest one.
     */
    public void setOnAllSpanClickListener(ShowAllSpan.OnAllSpanClickListener onAllSpanClickListener) {
        this.onAllSpanClickListener = onAllSpanClickListener;
    }

    private CharSequence withLink(CharSequence shown) {
        SpannableStringBuilder builder = new SpannableStringBuilder(shown).append(' ');
        int start = builder.length();
        builder.append(label);
        builder.setSpan(new ShowAllSpan(new ShowAllSpan.OnAllSpanClickListener() {
            @Override
            public void onClick(View widget) {
                if (onAllSpanClickListener != null) {
                    onAllSpanClickListener.onClick(widget);
                }
            }
        }), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    private void cutToLines() {
        Layout layout = getLayout();
        if (maxShowLines <= 0 || layout == null || layout.getLineCount() <= maxShowLines) {
            return;
        }
        // Room is kept on the last line for "… " and the link.
        int end = layout.getLineEnd(maxShowLines - 1) - label.length() - 2;
        int cut = Math.max(0, Math.min(myText.length(), end));
        setText(withLink(new SpannableStringBuilder(myText, 0, cut).append('…')));
    }
}

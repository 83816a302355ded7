package com.at.prironor.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class ScrollAwareListView extends ListView {

    public ScrollAwareListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Retrieves the computed vertical offset of the content (in pixels).
     * @return int
     */
    @Override
    public int computeVerticalScrollOffset() {
        // Widened from protected to public so outside code can read the offset.
        return super.computeVerticalScrollOffset();
    }
}

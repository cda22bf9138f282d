/*
 * A LinearLayoutManager whose horizontal scrolling stays off until setScrollEnabled(true) is
 * called. Even then, it scrolls only when the base class would allow it.
 */
package br.com.dravotec.wms2.paginas.components;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;

public class SGILinearLayoutManager extends LinearLayoutManager {

    /**
     * Starts false, so a new instance blocks horizontal scrolling. Vertical scrolling does not
     * read this flag.
     */
    private boolean isScrollEnabled = false;

    public SGILinearLayoutManager(Context context) {
        super(context);
    }

    public SGILinearLayoutManager(Context context, int i, boolean reverseLayout) {
        super(context, i, reverseLayout);
    }

    public SGILinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setScrollEnabled(boolean scrollEnabled) {
        isScrollEnabled = scrollEnabled;
    }

    @Override
    public boolean canScrollHorizontally() {
        return isScrollEnabled && super.canScrollHorizontally();
    }
}

/*
 * A NestedScrollView that refuses touches over the part of a map still visible above its content,
 * letting them reach the views behind, and scrolls normally everywhere else.
 */
package us.ixdelin.uvsense.views;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import us.ixdelin.uvsense.R;

public class CustomNestedScrollView extends NestedScrollView {

    public CustomNestedScrollView(Context context) {
        super(context);
    }

    public CustomNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomNestedScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // For example, with a 300 px map scrolled up by 100 px, touches with y below 200 are
        // refused.
        float y = ev.getY();

        // Leave touches over the still-visible map area unhandled
        if (y < getResources().getDimension(R.dimen.activity_detail_actual_map_height) - getScrollY())
            return false;

        return super.onTouchEvent(ev);
    }
}

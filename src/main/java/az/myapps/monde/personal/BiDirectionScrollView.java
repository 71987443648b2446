/*
 * A frame that lets its child grow larger than itself in both directions and pans it with the
 * finger. The offset is clamped to the child's edges, and each change is passed to the listener.
 */
package az.myapps.monde.personal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Scrolls its content both ways by dragging and reports each scroll to its ScrollViewListener.
 */
public class BiDirectionScrollView extends FrameLayout {
	private ScrollViewListener scrollViewListener;
	private float lastX, lastY;

	public BiDirectionScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollViewListener(ScrollViewListener scrollViewListener) {
		this.scrollViewListener = scrollViewListener;
	}

	@Override
	protected void measureChildWithMargins(android.view.View child, int widthSpec, int widthUsed, int heightSpec, int heightUsed) {
		// Unspecified both ways, so the child takes its full natural size instead of being fitted
		// to the frame; scrollTo clamps against that size.
		child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Scrolls by the finger's travel since the last event: moving from x 100 to 80 scrolls 20
		// to the right. Other actions only record the point, so a new touch starts without a jump.
		if (event.getAction() == MotionEvent.ACTION_MOVE)
			scrollBy((int) (lastX - event.getX()), (int) (lastY - event.getY()));
		lastX = event.getX();
		lastY = event.getY();
		// Consuming every event keeps the move events coming.
		return true;
	}

	@Override
	public void scrollTo(int x, int y) {
		if (getChildCount() > 0) {
			// Clamps to 0 through child size minus view size. A 1000-wide child in a 400-wide view
			// allows 0 to 600, and a child narrower than the view pins the offset to 0. scrollBy
			// ends up here too.
			x = Math.max(0, Math.min(x, getChildAt(0).getMeasuredWidth() - getWidth()));
			y = Math.max(0, Math.min(y, getChildAt(0).getMeasuredHeight() - getHeight()));
		}
		super.scrollTo(x, y);
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		super.onScrollChanged(x, y, oldx, oldy);
		if (scrollViewListener != null)
			scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
	}
}

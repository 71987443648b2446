/*
 * Callback receiving new and old scroll offsets of a BiDirectionScrollView.
 */
package az.myapps.monde.personal;

public interface ScrollViewListener {
	 
    void onScrollChanged(BiDirectionScrollView scrollView, int x, int y,
            int oldx, int oldy);
 
}

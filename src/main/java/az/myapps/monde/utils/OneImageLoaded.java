package az.myapps.monde.utils;

/**
 * Told by ImageCache when one image has been stored: error 0 on success, 1 on failure.
 */
public interface OneImageLoaded {
	/**
	 * cb_img_type is the type given to saveImage, passed back unchanged.
	 */
	void oneImageLoaded(int cb_img_type, int error);
}

/*
 * Tracks one gallery picture by file name and loads its small and big versions through ImageCache.
 * ImageCache reports back through oneImageLoaded with type code 2 for big and 3 for small. Each
 * success sets a flag, refreshes the gallery's grid adapter and tells the owning GalleryList,
 * which also hears about error 1 so its counts can complete. Until a flag is set, the getters
 * return the shared loading bitmap.
 */
package az.myapps.monde.gallery.detail;

import android.graphics.Bitmap;

import az.myapps.monde.gallery.list.GalleryList;
import az.myapps.monde.utils.Globals;
import az.myapps.monde.utils.ImageCache;
import az.myapps.monde.utils.OneImageLoaded;

public class GalleryImage implements OneImageLoaded {
	public String image;
	public String description;
	public long publish_date;
	public boolean small_loaded = false;
	public boolean big_loaded = false;
	public GalleryList list;
	public GalleryFullscreenImageAdapter fullscreenAdapter;
	public int gallery_pos;
	
	public GalleryImage(String image, GalleryList list, int gallery_pos) {
		this.image = image;
		this.list = list;
		this.gallery_pos = gallery_pos;
	}

	public void loadImage(){
		ImageCache ic = new ImageCache();
		// callback type 3: small image loaded
		ic.saveImage("gallery/small", image, "gallery/small/"+image, list.context, this, 3);
	}
	
	public void setDetails(String description, long publish_date){
		this.description = description;
		this.publish_date = publish_date;
	}
	
	/**
	 * The cached file is decoded at 100x100, but only after its download has finished.
	 */
	public Bitmap getSmallImage(){
		if (small_loaded)
			return ImageCache.getImage("gallery/small",image, list.context, 100, 100);
		else
			return Globals.bitmapLoading;
	}
	public Bitmap getBigImage(){
		if (big_loaded)
			return ImageCache.getImage("gallery/big",image, list.context, 300, 300);
		else
			return Globals.bitmapLoading;
	}	
	
	

	private void updateDetailList() {
		if (list == null)
			return;
		// This is called after downloads, so the adapter may still be unset if the grid has not
		// been drawn yet.
		if (list.get(gallery_pos).adapter != null) {
			list.get(gallery_pos).adapter.notifyDataSetChanged();
		}
	}
	
	public void loadBigImage() {
		ImageCache ic = new ImageCache();
		// callback type 2: full image loaded
		ic.saveImage("gallery/big", image, "gallery/big/" + image, list.context, this, 2);
		// The small image is fetched as well when it is missing, so the grid can show a thumbnail.
		if (!small_loaded)
			loadImage();
	}
	

	@Override
	public void oneImageLoaded(int cb_img_type, int error) {
		if (cb_img_type == 2) {
			if (error == 0) {
				big_loaded = true;
				updateDetailList();
				if (fullscreenAdapter != null)
				fullscreenAdapter.notifyDataSetChanged();
				list.doneBig(gallery_pos);
			}
			// Error 1 still reports completion, while any other error code reports nothing.
			if (error == 1)
				list.doneBig(gallery_pos);
		}

		if (cb_img_type == 3){
			if (error == 0) {
				small_loaded = true;
				updateDetailList();
				list.done();
			}
			if (error == 1)
				list.done();
		}
	}
}

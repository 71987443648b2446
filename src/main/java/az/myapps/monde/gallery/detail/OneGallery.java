/*
 * Holds one gallery's id, title and image array, and starts the small-image download for each
 * image; is_loaded stays false until the detail screen sets it.
 */
package az.myapps.monde.gallery.detail;

public class OneGallery {
	public int id;
	public long publishDate;
	public String title;
	public GridViewImageAdapter adapter = null;
	public boolean is_loaded;
	
	public GalleryImage[] images;
	public OneGallery(int id, String title, GalleryImage[] images) {
		super();
		this.id = id;
		this.title = title;
		this.images = images;
		is_loaded = false;
	}
	
	public void loadImage(){
		for (int i=0;i<images.length;i++){
			images[i].loadImage();
		}
	}

}

/*
 * Holds the gallery list shared by the list and detail screens and counts outstanding image loads.
 * It is built from the gallery/list JSON, writing each gallery to Globals.galsTable as well, and
 * can merge updates by gallery id or merge one gallery's detail images. loadImages and
 * loadBigImages set the pending count and the callback; each finished image calls done or doneBig,
 * and when the count reaches zero the callback's allImagiesLoaded runs.
 */
package az.myapps.monde.gallery.list;

import android.content.Context;
import android.util.Log;

import az.myapps.monde.gallery.detail.GalleryImage;
import az.myapps.monde.gallery.detail.OneGallery;
import az.myapps.monde.utils.AllImagiesLoaded;
import az.myapps.monde.utils.Globals;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GalleryList extends ArrayList<OneGallery>{
    public String url;
    /**
     * Pending image loads; reset by loadImages and loadBigImages and decremented by done and
     * doneBig.
     */
    private int todo;
	public Context context;
	public GalleryAdapter adapter = null;
	/**
	 * Set by the first constructor or by loadImages and loadBigImages; the JSON constructor leaves
	 * it null, so one of those loaders must run before done can fire.
	 */
	private AllImagiesLoaded loaded;
	private static final long serialVersionUID = 1L;

	public GalleryList(Context context, AllImagiesLoaded loaded){
		this.context = context;
		this.loaded = loaded;
		this.url = "http://gallery-host.example/img/gallery";
	}

	/**
	 * Each entry needs "gallery_id", "gallery" and an "images" array of objects with "image"; any
	 * missing key throws JSONException and no list is returned. Each image is given this list and
	 * its gallery's index.
	 */
	public GalleryList(Context context, JSONArray response) throws JSONException{
		this.url = "http://gallery-host.example/img/gallery";
		this.context = context;
		int id;
		String title;
		for (int i = 0; i < response.length(); i++) {
			JSONObject oneObject = response.getJSONObject(i);
			id = oneObject.getInt("gallery_id");
			title = oneObject.getString("gallery");
			JSONArray images = oneObject.getJSONArray("images");
			GalleryImage[] galleryImages = new GalleryImage[images.length()];
			for (int img = 0; img < images.length(); img++){
				JSONObject oneImage = images.getJSONObject(img);
				galleryImages[img] = new GalleryImage(
												oneImage.getString("image"),
												this, i
												);
			};
			OneGallery oneGallery = new OneGallery(id,
												title,
												galleryImages);
			this.add(oneGallery);
			if (Globals.galsTable == null) Log.d("Monde", "Globals.galsTable is null");
			// The table is created on first use, before the first gallery is stored.
			if (Globals.galsTable == null)
				Globals.galsTable = new GalleryTable(context);
			Globals.galsTable.add(oneGallery);
		}
	}

	public void parseUpdate(JSONArray response) throws JSONException {
		int id;
		String title;
		for (int i = 0; i < response.length(); i++) {
			JSONObject oneObject = response.getJSONObject(i);
			id = oneObject.getInt("gallery_id");
			title = oneObject.getString("gallery");
			JSONArray images = oneObject.getJSONArray("images");
			GalleryImage[] galleryImages = new GalleryImage[images.length()];
			for (int img = 0; img < images.length(); img++){
				JSONObject oneImage = images.getJSONObject(img);
				galleryImages[img] = new GalleryImage(
						oneImage.getString("image"),
						this, i
				);
			};
			OneGallery oneGallery = new OneGallery(id,
					title,
					galleryImages);
			// A known id keeps its images and only takes the new title; an unknown id is appended
			// and stored.
			OneGallery oldGal = this.findById(oneGallery.id);
			if (oldGal == null){
				this.add(oneGallery);
				Globals.galsTable.add(oneGallery);
			} else {
				// only the title of a known gallery is updated, its images are kept
				oldGal.title = oneGallery.title;
				Globals.galsTable.updateTitle(oneGallery);
			}
		}
	}

	private OneGallery findById(int id) {
		for (OneGallery oneGal: this){
			if (oneGal.id == id){
				return oneGal;
			}
		}
		return null;
	}

    /**
     * Response entries are matched to existing images by index: with 3 images and 5 entries, the
     * first 3 get description and publish_date in place and 2 new ones are created; with 5 images
     * and 3 entries, the array is cut to 3. publish_date must be a string holding a whole number.
     * The gallery's own adapter must already be set, since it is notified at the end.
     */
    public void parseGallery(int gallery_pos, JSONArray response) throws JSONException{
		GalleryImage[] galleryImages = this.get(gallery_pos).images;
		GalleryImage[] newGalleryImages = new GalleryImage[response.length()];
		for (int i = 0; i < response.length(); i ++){
			JSONObject jsonImage = response.getJSONObject(i);
			if (galleryImages.length>i){
				galleryImages[i].setDetails(
						jsonImage.getString("description"),
						Long.parseLong(jsonImage.getString("publish_date"))
						);
				newGalleryImages[i] = galleryImages[i];
			}
			else {
				newGalleryImages[i] = new GalleryImage(jsonImage.getString("image"),
						this, gallery_pos);
				newGalleryImages[i].setDetails(
						jsonImage.getString("description"),
						Long.parseLong(jsonImage.getString("publish_date"))
						);
			}
		}
		this.get(gallery_pos).images = newGalleryImages;
		this.get(gallery_pos).adapter.notifyDataSetChanged();

    }

	/**
	 * Counts one pending load for each missing big and each missing small bitmap: 4 images with
	 * nothing loaded give 8, and 7 if one big bitmap is already in place.
	 */
	public void loadBigImages(int gallery_pos, AllImagiesLoaded loaded) {
		int lenth= this.get(gallery_pos).images.length;
		todo = 0;
		for (int i = 0; i< lenth;i++){
			if (!this.get(gallery_pos).images[i].big_loaded) todo++;
			if (!this.get(gallery_pos).images[i].small_loaded) todo++;
		}
		this.loaded = loaded;
		for (GalleryImage galImage : this.get(gallery_pos).images){
			galImage.loadBigImage();
		}
	}

	public void loadImages(AllImagiesLoaded loaded){
		// Expects five done calls per gallery, so 3 galleries give 15.
		todo = this.size()*5;
		this.loaded = loaded;
		for (OneGallery oneGallery: this){
			oneGallery.loadImage();
		}
	}

	public void done(){
		// Each finished image refreshes the list rows before the count drops.
		if (this.adapter != null) this.adapter.notifyDataSetChanged();
		this.todo--;
		if (this.todo == 0){
			loaded.allImagiesLoaded();
		}
	}
    
    /**
     * Only decrements the count; gallery_pos is not used.
     */
    public void doneBig(int gallery_pos) {
		this.todo--;
		if (this.todo == 0){
			loaded.allImagiesLoaded();
		}
	}    
	
	/**
	 * A snapshot in list order for ArrayAdapter; later changes to the list do not change its
	 * length.
	 */
	public OneGallery[] toArr() {
		OneGallery[] result = new OneGallery[this.size()];
		int i = 0;
		for (OneGallery oneGal : this){
			result[i] = oneGal;
			i++;
		}
		return result;
	}
}

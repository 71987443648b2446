/*
 * Builds one row per gallery: the title in the supplied typeface and up to five small thumbnails,
 * one large square plus four squares of half its side, all sized from the display width. Titles
 * and images are read from the GalleryList passed in, while the row count comes from the array
 * snapshot given to ArrayAdapter, so the adapter has to be rebuilt when the list grows.
 */
package az.myapps.monde.gallery.list;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import az.myapps.monde.R;
import az.myapps.monde.gallery.detail.OneGallery;
import az.myapps.monde.utils.Globals;

public class GalleryAdapter extends ArrayAdapter<OneGallery> {
	  private final Activity context;
	  /**
	   * Rows read titles and images from this list by position, not from the snapshot that
	   * ArrayAdapter holds.
	   */
	  private final GalleryList list;
	  Typeface myTypeface;

	  public GalleryAdapter(Activity context, GalleryList list, Typeface myTypeface) {
	    // toArr gives a fixed array, so the row count stays at the list's size at construction
	    // time.
	    super(context, R.layout.gallery_row, list.toArr());
	    this.context = context;
	    this.list = list;
	    this.myTypeface = myTypeface;
	  }
	  
	  /**
	   * Holds the views found in one row; it is attached to that row as its tag.
	   */
	  static class ViewHolder {
		    private TextView txtTitle;
		    private ImageView galImg1;
		    private ImageView galImg2;
		    private ImageView galImg3;
		    private ImageView galImg4;
		    private ImageView galImg5;
	  }
	  
	  @Override
	  public View getView(int position, View rowView, ViewGroup parent) {
		  // A new row is inflated on every call, so each row's views are looked up and sized
		  // afresh.
		  ViewHolder mViewHolder = new ViewHolder();
	    LayoutInflater inflater = context.getLayoutInflater();
	    rowView = inflater.inflate(R.layout.gallery_row, parent, false);
	    
	    mViewHolder.txtTitle = (TextView) rowView.findViewById(R.id.gallery_title);
	    mViewHolder.txtTitle.setTypeface(this.myTypeface);
	    mViewHolder.txtTitle.setText(list.get(position).title);


	    Point size = Globals.getDisplaySize(this.context);

	    // The integer division happens before floor: on a 1080-pixel-wide display the first
	    // thumbnail is 540 square and the others 270; at 1081 pixels they are still 540 and 270.
	    int galImg1_div = (int) Math.floor(size.x/2);
	    int galImgOther_div = (int) Math.floor(galImg1_div/2);

	    mViewHolder.galImg1 = (ImageView) rowView.findViewById(R.id.galImg1);
	    // Each slot shows the small bitmap of the image at its index if the gallery has that many
	    // images, otherwise the no_img drawable; a gallery with two images gets no_img in slots
	    // three to five.
	    if (list.get(position).images.length >= 1)
	    	mViewHolder.galImg1.setImageBitmap(list.get(position).images[0].getSmallImage());
	    else
	    	mViewHolder.galImg1.setImageResource(R.drawable.no_img);

	    // The sizes are written into the layout params before the row is returned, so they take
	    // effect at its first layout.
	    mViewHolder.galImg1.getLayoutParams().height = galImg1_div;
	    mViewHolder.galImg1.getLayoutParams().width = galImg1_div;

	    mViewHolder.galImg2 = (ImageView) rowView.findViewById(R.id.galImg2);
	    if (list.get(position).images.length >= 2)
	    	mViewHolder.galImg2.setImageBitmap(list.get(position).images[1].getSmallImage());
	    else
	    	mViewHolder.galImg2.setImageResource(R.drawable.no_img);

	    mViewHolder.galImg2.getLayoutParams().height = galImgOther_div;
	    mViewHolder.galImg2.getLayoutParams().width = galImgOther_div;
	    
	    mViewHolder.galImg3 = (ImageView) rowView.findViewById(R.id.galImg3);
	    if (list.get(position).images.length >= 3)
	    	mViewHolder.galImg3.setImageBitmap(list.get(position).images[2].getSmallImage());
	    else
	    	mViewHolder.galImg3.setImageResource(R.drawable.no_img);

	    mViewHolder.galImg3.getLayoutParams().height = galImgOther_div;
	    mViewHolder.galImg3.getLayoutParams().width = galImgOther_div;
	    
	    mViewHolder.galImg4 = (ImageView) rowView.findViewById(R.id.galImg4);
	    if (list.get(position).images.length >= 4)
	    	mViewHolder.galImg4.setImageBitmap(list.get(position).images[3].getSmallImage());
	    else
	    	mViewHolder.galImg4.setImageResource(R.drawable.no_img);
	    
	    mViewHolder.galImg4.getLayoutParams().height = galImgOther_div;
	    mViewHolder.galImg4.getLayoutParams().width = galImgOther_div;
	    
	    mViewHolder.galImg5 = (ImageView) rowView.findViewById(R.id.galImg5);
	    if (list.get(position).images.length >= 5)
	    	mViewHolder.galImg5.setImageBitmap(list.get(position).images[4].getSmallImage());
	    else
	    	mViewHolder.galImg5.setImageResource(R.drawable.no_img);
	    
	    mViewHolder.galImg5.getLayoutParams().height = galImgOther_div;
	    mViewHolder.galImg5.getLayoutParams().width = galImgOther_div;
	    
	    rowView.setTag(mViewHolder);

	    return rowView;
	  }
	  
	}

/*
 * Adapts a NewsList to ListView rows that show a bold title, the content with its HTML stripped,
 * and the item's current bitmap. The row count comes from the array given to the superclass at
 * construction, while getView reads each row's data from the live list by the same position.
 */
package az.myapps.monde.news;

import android.app.Activity;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import az.myapps.monde.R;
import az.myapps.monde.utils.Globals;

public class NewsAdapter extends ArrayAdapter<OneNews> {
	  private final Activity context;
	  private final NewsList list;
	  public NewsAdapter(Activity context, NewsList list, AssetManager assets) {
	    super(context, R.layout.news_row, list.toArr());
	    this.context = context;
	    this.list = list;
	  }
	  static class ViewHolder {
	    private TextView txtTitle;
	    private TextView txtDetail;
	    private ImageView imageView;
	  }
	  @Override
	  public View getView(int position, View rowView, ViewGroup parent) {
	    final ViewHolder mViewHolder = new ViewHolder();
		final View view = context.getLayoutInflater().inflate(R.layout.news_row, parent, false);
		mViewHolder.txtTitle = (TextView) view.findViewById(R.id.news_row_txt);
		mViewHolder.txtTitle.setTypeface(null, Typeface.BOLD);
		mViewHolder.txtTitle.setText(list.get(position).title);
		mViewHolder.txtDetail = (TextView) view.findViewById(R.id.news_detail_txt);
		mViewHolder.txtDetail.setText( Globals.stripHtml(list.get(position).content) );
		mViewHolder.imageView = (ImageView) view.findViewById(R.id.news_row_img);
		mViewHolder.imageView.setImageBitmap(list.get(position).imgBitmap);

		view.setTag(mViewHolder);
		
	    return view;
	  }
	}

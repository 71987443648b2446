/*
 * One news item: its server fields, the language it was built with, and a bitmap that starts as
 * the shared loading placeholder. loadImage replaces that bitmap with the small image from the
 * server, or with a default picture. Every path calls list.done once, so the owning NewsList can
 * count finished downloads.
 */
package az.myapps.monde.news;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import az.myapps.monde.R;
import az.myapps.monde.utils.Globals;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BinaryHttpResponseHandler;

import org.apache.http.Header;

public class OneNews {
	public int id;
	public String title;
	public String content;
	public String image;
	public String lang;
	public Bitmap imgBitmap;
	public NewsList list;
	public OneNews(int id, String title, String content, String image, String lang, NewsList list){
		this.id = id;
		this.title = title;
		this.content = content;
		this.image = image;
		this.lang = lang;
		this.list = list;
		this.imgBitmap = Globals.bitmapLoading;
	}

	public void loadImage(String url) {
		AsyncHttpClient client = new AsyncHttpClient();
		// The binary handler accepts only these content types.
		final String[] allowedTypes = new String[] { "image/png", "image/jpeg", "image/jpg" };
		if(this.image != null && this.image.length() > 0 && !this.image.equals("null")){
			client.get(url + "small/" + this.image, new BinaryHttpResponseHandler(allowedTypes) {
			    @Override
			    public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
			        OneNews.this.imgBitmap = BitmapFactory.decodeByteArray(binaryData, 0, binaryData.length);
			        OneNews.this.list.done();
			    }
	
			    @Override
			    public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
			        // A failed request shows the default image instead of keeping the loading
			        // placeholder.
			        OneNews.this.imgBitmap = BitmapFactory.decodeResource(OneNews.this.list.context.getResources(), R.drawable.default_img);
			        OneNews.this.list.done();
			    }
			});
		}
		else{
			imgBitmap = BitmapFactory.decodeResource(list.context.getResources(), R.drawable.default_img);
	        list.done();
		}
	}
}

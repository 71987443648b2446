/*
 * Holds the news items in display order. It is built either from a "news/list" reply, writing each
 * parsed item to the cache, or empty for NewsTable.load to fill. It also counts outstanding image
 * downloads: loadImages sets the counter to the list size, each OneNews calls done once its image
 * is settled, and the call that brings the counter to zero fires the AllImagiesLoaded callback.
 */
package az.myapps.monde.news;

import android.content.Context;

import az.myapps.monde.utils.AllImagiesLoaded;
import az.myapps.monde.utils.AppHttpClient;
import az.myapps.monde.utils.Globals;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsList extends ArrayList<OneNews> {

	private static final long serialVersionUID = 1L;
	public String style;
	/**
	 * Image requests not yet finished; loadImages sets it and done counts it down.
	 */
	private int todo;
	public Context context;
	private AllImagiesLoaded loaded;
	public NewsAdapter adapter = null;
	public NewsList(Context context, String style){
		this.style = style;
		this.context = context;
	}
	/**
	 * Unlike update, this constructor creates the cache table when it is missing, because a first
	 * full fetch can come before any cache read.
	 */
	public NewsList(Context context, JSONObject response) throws JSONException{
		this.style = response.getString("style");
		this.context = context;
		
	    if(Globals.newsTable == null){
	    	Globals.newsTable = new NewsTable(context);
	    }
		JSONArray news			= response.getJSONArray("news");
		for(int i = 0; i < news.length();i++){
			JSONObject oneObject = news.getJSONObject(i);
			int id				= oneObject.getInt("id");
			String title		= oneObject.getString("title");
			String content		= oneObject.getString("content");
			String image	    = oneObject.getString("image");
			OneNews oneNews = new OneNews(id, title, content, image, Globals.getLang(context), this);
			add(oneNews);
			//update cache
			Globals.newsTable.add(oneNews);
		}
	}
	/**
	 * Items that match by id are changed in place; new ids join the top of the list in the reply's
	 * order. Every item is written to the cache. This relies on newsTable already being set, which
	 * the cache path in NewsActivity does before calling this.
	 */
	public void update(JSONObject response) throws JSONException{
		JSONArray news			= response.getJSONArray("news");
		int added = 0;
		for(int i = 0; i < news.length();i++){
			JSONObject oneObject = news.getJSONObject(i);
			int id				= oneObject.getInt("id");
			String title		= oneObject.getString("title");
			String content		= oneObject.getString("content");
			String image	    = oneObject.getString("image");
			boolean found = false;
			for(OneNews loopNews: this){
				if(loopNews.id == id){
					loopNews.title = title;
					loopNews.content = content;
					loopNews.image = image;
					found = true;
				}
			}
			// Built even for an id that was found, so the cache row gets the new text; for a found
			// id this copy is not added to the list.
			OneNews oneNews = new OneNews(id, title, content, image, Globals.getLang(context), this);
			// added keeps new items in reply order at the top: two new ids go to index 0 and then
			// 1.
			if(!found) add(added++, oneNews);
			//update cache
			Globals.newsTable.add(oneNews);
		}
	}

	public void loadImages(AllImagiesLoaded loaded) {
		todo = this.size();
		this.loaded = loaded;
		// An empty list never gets a done call, so completion is reported here.
		if(todo == 0) loaded.allImagiesLoaded();
		for(OneNews loopnews: this){
			loopnews.loadImage(AppHttpClient.baseUrl() + "img/news/");
		}
	}

	public void done() {
		todo--;
		if(todo == 0){
			loaded.allImagiesLoaded();
		}
	}

	public OneNews[] toArr() {
		OneNews[] result =  new OneNews[this.size()];
		int i = 0;
		for(OneNews news:this){
			result[i] = news;
			i++;
		}
		return result;
	}

}

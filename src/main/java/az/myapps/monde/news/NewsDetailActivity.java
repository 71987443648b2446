/*
 * Shows one news item as an HTML page in a WebView and picks it from Globals.newsList by the list
 * position passed as "NEWS_ID". When no list is in memory, it starts NewsActivity instead of
 * drawing. The page is built by string concatenation with an inline stylesheet, and the item's
 * content is inserted as raw HTML.
 */
package az.myapps.monde.news;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import az.myapps.monde.R;
import az.myapps.monde.utils.AppHttpClient;
import az.myapps.monde.utils.BaseActivity;
import az.myapps.monde.utils.Globals;

public class NewsDetailActivity extends BaseActivity {
	/**
	 * Stays -1 only when the intent has no extras; if extras exist without the key, getInt gives
	 * 0.
	 */
	int news_id = -1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_detail);
		Bundle extras = getIntent().getExtras(); 
		if(extras !=null){
			news_id = extras.getInt("NEWS_ID");
  		}
		if(Globals.newsList == null){
			Intent myIntent = new Intent(this, NewsActivity.class);
			startActivity(myIntent);
		}
		else{
			drawPage();
		}
	}
	private void drawPage(){
		OneNews news = Globals.newsList.get(news_id);
		String page =  "<!DOCTYPE html><html><head><title>" + news.title;
		page += "</title><style type='text/css'>.news_page p {text-align: justify;text-indent: 4%;color: #003334;}";
		page += ".news_page {max-width: 100%}";
		page +=  "@font-face { font-family: 'normal'; src: url('fonts/normal.ttf'); }";
		page += "body {font-family: 'normal';}";
		page += "</style></head><body style='width:90%;margin:0 auto;'><div class='news_page'>";
		page += "<h2 style='width:80%;10px auto 0 auto;display:block;text-align:center;'>" + news.title;
		page += "</h2><br>";
		// The literal text "null" is treated like an empty name, so no img tag is written.
		if(news.image != null && news.image.length() > 0 && !news.image.equals("null")){
			page += "<img style='width:80%;margin:0 auto;display:block;height:auto;' src='" + AppHttpClient.baseUrl() + "img/news/big/" + 
					   news.image + "'><br>";
		}
		page += news.content;
	    page += "</div></body></html>";
	    WebView webview = (WebView) findViewById(R.id.newsDetailWebView);
	    webview.getSettings().setJavaScriptEnabled(false);
	    // With the asset base URL, the relative 'fonts/normal.ttf' in the stylesheet loads from
	    // the app's assets folder.
	    webview.loadDataWithBaseURL("file:///android_asset/", page, "text/html", "UTF-8", "");
	    webview.setWebViewClient(new WebViewClient() {
	        @Override
	        public void onPageFinished(WebView view, String url) {
	        }
	     });
	}
	@Override
	public void updateView() {
		setContentView(R.layout.activity_news_detail);
		drawPage();
	}
}

/*
 * Shows a fixed rail information page. onCreate calls updateView, which wraps a header string and
 * four paragraph strings from the app resources in HTML and loads the page into a transparent
 * WebView. onBack closes the screen.
 */
package az.myapps.monde;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import az.myapps.monde.utils.BaseActivity;

public class RailActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		updateView();
	}

	public void updateView() {
		setContentView(R.layout.activity_rail);
		
		WebView web = (WebView) findViewById(R.id.web);
		// An alpha of 0 makes the WebView transparent, so the layout's own background shows behind
		// the text.
		web.setBackgroundColor(Color.argb(0x00, 0x00, 0x00, 0x00));
		String header = "<h1>"+getResources().getString(R.string.rail_page_header)+"</h1>";
		String body1 = "<p>"+getResources().getString(R.string.rail_1)+"</p>";
		String body2 = "<p>"+getResources().getString(R.string.rail_2)+"</p>";
		String body3 = "<p>"+getResources().getString(R.string.rail_3)+"</p>";
		String body4 = "<p>"+getResources().getString(R.string.rail_4)+"</p>";
		
		web.loadDataWithBaseURL(null, "<html> <head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" /></head><body style=\"text-align:justify;color:#000000;padding:20px;\">" + header + body1 + body2 + body3 + body4 + "</body></html>",
                		"text/html", "utf-8", null);
	}
	
	public void onBack(View view) {
		
		finish();
	}
}

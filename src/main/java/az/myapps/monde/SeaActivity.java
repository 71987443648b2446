/*
 * Shows a fixed sea information page the same way the rail page does, by building HTML from
 * resource strings and loading it into a transparent WebView. The first paragraph is plain and the
 * second is bold. Six more strings become items of one bulleted list, and onBack closes the
 * screen.
 */
package az.myapps.monde;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import az.myapps.monde.utils.BaseActivity;

public class SeaActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		updateView();
	}

	public void updateView() {
		setContentView(R.layout.activity_sea);
		
		WebView web = (WebView) findViewById(R.id.web);
		web.setBackgroundColor(Color.argb(0x00, 0x00, 0x00, 0x00));
		String header = "<h1>"+getResources().getString(R.string.sea_page_header)+"</h1>";
		String body1 = "<p>"+getResources().getString(R.string.sea_page_1)+"</p>";
		String body2 = "<p style=\"font-weight:bold;\">"+getResources().getString(R.string.sea_page_2)+"</p>";
		// Each item gets a 10px top margin, and all six are placed inside the single ul element
		// that the final HTML string opens.
		String body3 = "<li style=\"margin-top:10px;\">"+getResources().getString(R.string.sea_page_3)+"</li>";
		String body4 = "<li style=\"margin-top:10px;\">"+getResources().getString(R.string.sea_page_4)+"</li>";
		String body5 = "<li style=\"margin-top:10px;\">"+getResources().getString(R.string.sea_page_5)+"</li>";
		String body6 = "<li style=\"margin-top:10px;\">"+getResources().getString(R.string.sea_page_6)+"</li>";
		String body7 = "<li style=\"margin-top:10px;\">"+getResources().getString(R.string.sea_page_7)+"</li>";
		String body8 = "<li style=\"margin-top:10px;\">"+getResources().getString(R.string.sea_page_8)+"</li>";
		
		// The meta tag and the utf-8 encoding argument both declare the charset of the resource
		// text.
		web.loadDataWithBaseURL(null, "<html> <head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" /></head><body style=\"text-align:justify;color:#000000;padding:20px;\">" + header + body1 + body2 + "<ul>" + body3 + body4 + body5 + body6 + body7 + body8 + "</ul></body></html>",
                		"text/html", "utf-8", null);
	}
	
	public void onBack(View view) {
		
		finish();
	}
}

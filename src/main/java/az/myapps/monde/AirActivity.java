/*
 * Displays a static information page as HTML in a WebView, with a back handler that just finishes
 * the activity. onCreate delegates entirely to updateView, so the first build and any later
 * rebuild take the same path: inflate the layout, make the WebView transparent, then load markup
 * assembled from string resources.
 */
package az.myapps.monde;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import az.myapps.monde.utils.BaseActivity;

public class AirActivity extends BaseActivity {	

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		updateView();
	}

	public void updateView() {
        
        
        setContentView(R.layout.activity_air);
        WebView webView = (WebView) findViewById(R.id.web);
		
	
        webView.setBackgroundColor(Color.argb(0, 0, 0, 0));
        
        
        
        // The heading comes from air_page_header, while the body reuses the sea_page_1 to
        // sea_page_8 strings. They are inserted unescaped, so any markup in them is rendered.
        String myData = "<html> <head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" /></head><body style=\"text-align:justify;color:#000000;padding:20px;\">"
        		+"<h1>"+getResources().getString(R.string.air_page_header)+"</h1>"
        		+"<p>"+getResources().getString(R.string.sea_page_1)+"</p>"
        		+"<p style=\"font-weight:bold;\">"+getResources().getString(R.string.sea_page_2)+"</p>"
        		+"<ul>"
        		+"<li style=\"margin-top:10px;\">"+getResources().getString(R.string.sea_page_3)+"</li>"
        		+"<li style=\"margin-top:10px;\">"+getResources().getString(R.string.sea_page_4)+"</li>"
        		+"<li style=\"margin-top:10px;\">"+getResources().getString(R.string.sea_page_5)+"</li>"
        		+"<li style=\"margin-top:10px;\">"+getResources().getString(R.string.sea_page_6)+"</li>"
        		+"<li style=\"margin-top:10px;\">"+getResources().getString(R.string.sea_page_7)+"</li>"
        		+"<li style=\"margin-top:10px;\">"+getResources().getString(R.string.sea_page_8)+"</li>"
        		+"</ul>"
        		+"</body></html>";
        // Base and history URLs are null. The charset is given both in the meta tag and in the
        // encoding argument.
        webView.loadDataWithBaseURL(null, myData, "text/html", "utf-8", null);
	}
	
	
	public void onBack(View v){
		
		finish();
		
		
	}


}

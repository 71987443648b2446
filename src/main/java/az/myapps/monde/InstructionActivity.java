/*
 * Displays instructions as HTML in a WebView, with a back handler that finishes the activity.
 * onCreate hands off to updateView, which inflates the layout, clears the WebView background and
 * loads markup built from string resources, so a rebuild produces the same page as the first
 * launch.
 */
package az.myapps.monde;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import az.myapps.monde.utils.BaseActivity;

public class InstructionActivity extends BaseActivity {	

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		updateView();
	}

	public void updateView() {
        
        
        setContentView(R.layout.activity_instruction);
        WebView webView = (WebView) findViewById(R.id.web);
		
	
        // Zero alpha lets the layout background show behind the page.
        webView.setBackgroundColor(Color.argb(0, 0, 0, 0));
        
        
        
        // The heading comes from the instruction string and the body from sea_page_1 through
        // sea_page_8. They are concatenated unescaped, so HTML in those resources renders as
        // markup.
        String myData = "<html> <head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" /></head><body style=\"text-align:justify;color:#000000;padding:20px;\">"
        		+"<h1>"+getResources().getString(R.string.instruction)+"</h1>"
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
        webView.loadDataWithBaseURL(null, myData, "text/html", "utf-8", null);
	}
	
	
	public void onBack(View v){
		
		finish();
		
		
	}


}

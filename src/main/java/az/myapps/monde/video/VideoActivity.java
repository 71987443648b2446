/*
 * Full-screen player with media controls for a video streamed from the server address
 * AppHttpClient uses. updateView rebuilds the player and starts the video again.
 */
package az.myapps.monde.video;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import az.myapps.monde.R;
import az.myapps.monde.utils.AppHttpClient;
import az.myapps.monde.utils.BaseActivity;

/**
 * Plays the video at the path of the setting video_url on the app's server.
 */
public class VideoActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		updateView();
	}

	public void onBack(View view) {
		finish();
	}

	@Override
	public void updateView() {
		setContentView(R.layout.activity_video);
		VideoView video = (VideoView) findViewById(R.id.video);
		video.setMediaController(new MediaController(this));
		// The string resource is a path appended to the base, such as video/monde.mp4 in
		// NavigationTest.
		video.setVideoURI(Uri.parse(AppHttpClient.baseUrl() + getString(R.string.video_url)));
		video.start();
	}
}

/*
 * Tests the gallery flow: the list screen loads galleries and small images into Globals.galList
 * and a file cache. A row opens a detail grid that loads big images, and a grid cell opens a
 * full-screen flipper at that image. Further tests check that an empty or failing list call closes
 * the progress, that the detail screen finishes without a loaded list, and that GalleryTable
 * stores an image description once and renames only the gallery it is given.
 */
package az.myapps.monde.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.AdapterViewFlipper;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import az.myapps.monde.MainActivity;
import az.myapps.monde.R;
import az.myapps.monde.TestSupport;
import az.myapps.monde.gallery.detail.GalleryDetailActivity;
import az.myapps.monde.gallery.detail.GalleryFullscreenActivity;
import az.myapps.monde.gallery.detail.GalleryImage;
import az.myapps.monde.gallery.detail.OneGallery;
import az.myapps.monde.gallery.list.GalleryActivity;
import az.myapps.monde.gallery.list.GalleryTable;
import az.myapps.monde.utils.Globals;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
	}

	@Test
	public void listGridAndFullscreen() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.onGallery(null);
		GalleryActivity a = Robolectric.buildActivity(GalleryActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		// Waits for the fifth small image of the third gallery and for the progress to close
		// before reading the list.
		TestSupport.waitFor(() -> Globals.galList != null && Globals.galList.get(2).images[4].small_loaded && !Globals.progress.isShowing());
		ListView list = (ListView) a.findViewById(R.id.gallery);
		assertEquals(3, list.getCount());
		String row = TestSupport.texts(list.getAdapter().getView(0, null, list));
		assertEquals("Yük maşınları\n", row);
		assertEquals(5, Globals.galList.get(0).images.length);
		// Small images are also written under the cache dir in gallery/small, by file name.
		assertTrue(new File(a.getCacheDir(), "gallery/small/port5.png").exists());
		// Small images here are 64 px wide, and big ones, checked below, are 256.
		assertEquals(64, Globals.galList.get(1).images[0].getSmallImage().getWidth());

		// Row 1 opens the detail screen for that position. Its big images load after opening,
		// which is_loaded reports.
		list.performItemClick(null, 1, 1);
		GalleryDetailActivity d = Robolectric.buildActivity(GalleryDetailActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		TestSupport.waitFor(() -> Globals.galList.get(1).is_loaded);
		GalleryImage[] images = Globals.galList.get(1).images;
		assertEquals("Limanlar", ((android.widget.TextView) d.findViewById(R.id.gal_header)).getText().toString());
		GridView grid = (GridView) d.findViewById(R.id.grid_view);
		assertEquals(5, grid.getCount());
		assertEquals("Bərə", images[4].description);
		assertEquals(256, images[2].getBigImage().getWidth());

		// Cell 2 opens the flipper at child 2, showing the big bitmap, and onNext moves it to 3.
		grid.getAdapter().getView(2, null, grid).performClick();
		Intent i = shadowOf(d).getNextStartedActivity();
		GalleryFullscreenActivity f = Robolectric.buildActivity(GalleryFullscreenActivity.class, i).setup().get();
		AdapterViewFlipper pager = (AdapterViewFlipper) f.findViewById(R.id.pager);
		assertEquals(2, pager.getDisplayedChild());
		ImageView shown = (ImageView) ((ViewGroup) pager.getCurrentView()).getChildAt(0);
		assertEquals(256, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
		f.onNext(null);
		assertEquals(3, pager.getDisplayedChild());
	}

	@Test
	public void emptyOrFailedListClosesProgress() throws Exception {
		// The server list is static and shared with other tests, so it is copied, emptied and
		// restored in finally even when the check fails.
		List<Map<String, Object>> galleries = new ArrayList<>(TestSupport.server.galleries);
		TestSupport.server.galleries.clear();
		try {
			// The empty path keeps the working address, so the call succeeds with no galleries and
			// the progress must still close.
			TestSupport.failing("", () -> Robolectric.buildActivity(GalleryActivity.class).setup());
		} finally {
			TestSupport.server.galleries.addAll(galleries);
		}
		// "down/" makes the call itself fail.
		TestSupport.failing("down/", () -> Robolectric.buildActivity(GalleryActivity.class).setup());
	}

	@Test
	public void detailWithoutListCloses() {
		Globals.galList = null;
		Intent i = new Intent().putExtra("GALLERY_POS", 0);
		// With galList null, GALLERY_POS has nothing to point at and the screen finishes during
		// setup.
		assertTrue(Robolectric.buildActivity(GalleryDetailActivity.class, i).setup().get().isFinishing());
	}

	@Test
	public void tableKeepsOneDescriptionAndUpdatesItsOwnTitle() {
		GalleryTable t = new GalleryTable(RuntimeEnvironment.getApplication());
		GalleryImage img = new GalleryImage("t1.png", null, 0);
		img.setDetails("Quay", 1);
		t.add(new OneGallery(902, "Second", new GalleryImage[0]));
		// Adding gallery 901 twice with the same image must leave one "Quay" description row.
		for (int i = 0; i < 2; i++) t.add(new OneGallery(901, "First", new GalleryImage[] {img}));
		// updateTitle uses the id and title, so the images may be null here.
		t.updateTitle(new OneGallery(901, "First new", null));
		SQLiteDatabase db = Globals.getCacheDB().getReadableDatabase();
		assertEquals(1, DatabaseUtils.queryNumEntries(db, GalleryTable.TABLE_GALLERY_IMAGE_TRANSLATIONS, "description='Quay'"));
		// load(null, null) returns every stored gallery, and sorting the "id title" strings makes
		// the check independent of row order.
		String titles = t.load(null, null).stream().map(g -> g.id + " " + g.title).sorted().collect(Collectors.joining(","));
		assertEquals("901 First new,902 Second", titles);
	}
}

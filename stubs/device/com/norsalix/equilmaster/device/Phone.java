/*
 * The start: boots the app on the Robolectric phone as a phone would (Device set up with the music
 * folder, MusicService bound, MainActivity launched and settled), prints what the screen shows and
 * saves a screenshot to target/screenshot.png.
 */
package com.norsalix.equilmaster.device;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.norsalix.equilmaster.MainActivity;
import com.norsalix.equilmaster.R;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The screen is fixed at 360 by 640 dp at mdpi, so 360 by 640 pixels whatever the host, where a
 * phone has its own size.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class Phone {

	public static void main(String[] args) {
		Result result = new JUnitCore().run(Phone.class);
		for (Failure failure : result.getFailures())
			System.err.println(failure.getTrace());
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		Device.setUp();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Robolectric's paused main looper moves its clock two seconds ahead and runs what was
		// posted for that span at once, so no real time passes, unlike on a phone.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		TabHost tabs = activity.findViewById(android.R.id.tabhost);
		ViewPager pager = activity.findViewById(R.id.pager);
		String[] pages = { "presets", "equalizer", "effects" };
		System.out.println("Tabs: " + tabs.getTabWidget().getTabCount() + ", selected: " + pages[tabs.getCurrentTab()]
				+ ", page shown: " + pages[pager.getCurrentItem()]);
		int[] bands = { R.id.tv1, R.id.tv2, R.id.tv3, R.id.tv4, R.id.tv5 };
		StringBuilder labels = new StringBuilder("Bands:");
		for (int band : bands)
			labels.append(" [").append(((TextView) activity.findViewById(band)).getText()).append(']');
		System.out.println(labels);
		ListView songs = activity.findViewById(R.id.songs_list);
		System.out.println("Songs in the list:");
		for (int i = 0; songs.getAdapter() != null && i < songs.getAdapter().getCount(); i++) {
			View row = songs.getAdapter().getView(i, null, songs);
			System.out.println("  " + ((TextView) row.findViewById(R.id.song_title)).getText() + " - "
					+ ((TextView) row.findViewById(R.id.songArtist)).getText());
		}
		View screen = activity.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/screenshot.png");
	}
}

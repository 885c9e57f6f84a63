/*
 * Stand-in for the phone around the app, for what Robolectric lacks: the media store answered from
 * the music folder, MediaPlayer told each of its songs' real duration (an id the store does not
 * hold fails in setDataSource, as on a phone), AsyncTasks run in order as they are started, and
 * MusicService created with its binder handed to bindService.
 */
package com.norsalix.equilmaster.device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Intent;
import android.provider.MediaStore;

import com.norsalix.equilmaster.MusicService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;

public class Device {

	/** Sets the phone up and returns the bound MusicService. */
	public static MusicService setUp() {
		Application app = RuntimeEnvironment.getApplication();
		Robolectric.setupContentProvider(MusicFolderProvider.class, "media");
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> {
			for (Object[] song : MusicFolderProvider.songs()) {
				long id = (Long) song[0];
				if (dataSource.equals(DataSource.toDataSource(app,
						ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id))))
					return new ShadowMediaPlayer.MediaInfo(((Long) song[3]).intValue(), 0);
			}
			return Device.<RuntimeException>fail(new IOException("setDataSource failed."));
		});
		// AsyncTask work runs on the thread that calls execute, before execute returns, unlike a
		// phone, where doInBackground runs on a background thread.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		MusicService service = Robolectric.buildService(MusicService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class),
				service.onBind(new Intent(app, MusicService.class)));
		return service;
	}

	/** Throws the phone's checked exception from where only unchecked ones are declared. */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> ShadowMediaPlayer.MediaInfo fail(Throwable t) throws T {
		throw (T) t;
	}
}

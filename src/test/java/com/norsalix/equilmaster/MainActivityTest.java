/*
 * Checks MainActivity under Robolectric: tabs and pager kept in step, the logo and gift buttons
 * and the network check in front of them, the rate prompt across repeated starts, and what back
 * does while playing or not. Each test builds its own activity after Device.setUp, and the rate
 * tests count on the prompt being checked at every start.
 */
package com.norsalix.equilmaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TabHost;

import com.home.sdk.ad.Home;
import com.norsalix.equilmaster.device.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	MusicService service;

	@Before
	public void setUp() {
		// Cleared because the static player outlives each test.
		MusicService.mPlayer = null;
		service = Device.setUp();
	}

	MainActivity start() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Lets posted work, such as pager setup, finish before views are read.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	@Test
	public void startsOnTheEqualizerPageAndKeepsTabsAndPagesInStep() {
		MainActivity activity = start();
		TabHost tabs = activity.findViewById(android.R.id.tabhost);
		ViewPager pager = activity.findViewById(R.id.pager);
		assertEquals(3, tabs.getTabWidget().getTabCount());
		// Three tabs, and both the tab host and the pager open on the middle page, index 1.
		assertEquals(1, tabs.getCurrentTab());
		assertEquals(1, pager.getCurrentItem());

		// A tab tap moves the pager, and a pager move below moves the tab.
		tabs.getTabWidget().getChildTabViewAt(2).performClick();
		assertEquals(2, pager.getCurrentItem());

		pager.setCurrentItem(0);
		assertEquals(0, tabs.getCurrentTab());
	}

	@Test
	public void theLogoOpensItsPromotionOnlyOnlineAndTheGiftButtonOpensGift() {
		MainActivity activity = start();
		assertEquals(1, Home.size);
		activity.findViewById(R.id.ibAppLogo).performClick();
		// Robolectric records started intents instead of launching them, so each check reads the
		// next recorded one.
		Intent promotion = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, promotion.getAction());
		assertEquals("http://localhost/promo", promotion.getDataString());

		activity.findViewById(R.id.giftB).performClick();
		assertEquals(Gift.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// The recorded intent is not run, so Gift is built on its own; the first child of its
		// content frame is the image it set as its content view.
		Gift gift = Robolectric.buildActivity(Gift.class).setup().get();
		((ViewGroup) gift.findViewById(android.R.id.content)).getChildAt(0).performClick();
		assertEquals("http://localhost/promo", shadowOf(gift).getNextStartedActivity().getDataString());

		// With no active network the logo tap starts nothing.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		activity.findViewById(R.id.ibAppLogo).performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	static boolean prompting() {
		AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
		return latest != null && latest.isShowing();
	}

	@Test
	public void theRatePromptComesAtTheFifthStartAndItsButtonsDoWhatTheySay() {
		ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
		// Setup is the first start and each cycle adds one; the loop checks there is no prompt
		// after starts one to four and ends on the fifth.
		for (int starts = 2; starts <= 5; starts++) {
			assertFalse(prompting());
			app.pause().stop().restart().resume();
		}
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(prompt.isShowing());
		prompt.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		// The idle lets the dismissal finish before prompting checks the dialog.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(prompting());
		app.pause().stop().restart().resume();
		prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(prompt.isShowing());

		// Rate sets the done flag before opening the store page, so the start after it shows no
		// prompt.
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("https://play.google.com/store/apps/details?id=com.norsalix.equilmaster",
				shadowOf(app.get()).getNextStartedActivity().getDataString());
		app.pause().stop().restart().resume();
		assertFalse(prompting());
	}

	@Test
	public void noThanksStopsTheRatePrompt() {
		// commit writes at once, so four stored starts make the first launch the fifth and the
		// prompt is up right after setup.
		RuntimeEnvironment.getApplication().getSharedPreferences(RateApp.PREFS, Context.MODE_PRIVATE).edit()
				.putInt(RateApp.KEY_STARTS, 4).commit();
		ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
		// No Thanks sets done as well.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		app.pause().stop().restart().resume();
		assertFalse(prompting());
	}

	@Test
	public void backGoesHomeWhilePlayingAndFinishesOtherwise() {
		MainActivity activity = start();
		// With nothing playing, back finishes the activity.
		activity.onBackPressed();
		assertTrue(activity.isFinishing());

		activity = start();
		activity.findViewById(R.id.play).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// While a song plays, back sends the user to the home screen and keeps the activity.
		activity.onBackPressed();
		assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
		assertFalse(activity.isFinishing());

		activity.findViewById(R.id.play).performClick();
		// After a pause, back both goes home and finishes.
		activity.onBackPressed();
		assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
		assertTrue(activity.isFinishing());
	}
}

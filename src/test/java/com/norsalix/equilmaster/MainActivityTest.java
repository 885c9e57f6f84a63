package com.norsalix.equilmaster;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.widget.TabHost;

import com.norsalix.equilmaster.device.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startsOnTheEqualizerPageAndKeepsTabsAndPagesInStep() {
		Device.setUp();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		TabHost tabs = activity.findViewById(android.R.id.tabhost);
		ViewPager pager = activity.findViewById(R.id.pager);
		assertEquals(3, tabs.getTabWidget().getTabCount());
		assertEquals(1, tabs.getCurrentTab());
		assertEquals(1, pager.getCurrentItem());

		tabs.getTabWidget().getChildTabViewAt(2).performClick();
		assertEquals(2, pager.getCurrentItem());

		pager.setCurrentItem(0);
		assertEquals(0, tabs.getCurrentTab());
	}
}

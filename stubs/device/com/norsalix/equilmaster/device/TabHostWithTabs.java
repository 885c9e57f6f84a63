/*
 * Stand-in for the phone's TabHost: these empty shadows let the real TabHost and TabSpec run, so
 * tab indicators are added and drawn, which Robolectric's own TabHost shadow never does.
 */
package com.norsalix.equilmaster.device;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(TabHost.class)
public class TabHostWithTabs extends ShadowViewGroup {

	@Implements(TabHost.TabSpec.class)
	public static class TabSpecWithTabs {
	}
}

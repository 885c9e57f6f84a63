/*
 * Shows three fragments (presets, equalizer, effects) in a ViewPager kept in step with a TabHost:
 * choosing a tab moves the pager, and swiping moves the tab. onCreate sets the layout, starts a
 * pulsing fade on the logo image, loads logo data only when a network is connected, resets the
 * static id and name lists, then builds the tabs before the pager. It then starts TreeAsyncTask,
 * which later resizes the outer layout from the inner one's measured size. Static fields volume,
 * eqFragment, id and name are shared with the fragments, and ThreadTaskCD fills
 * EqualizerFragment's bitmap array with album art.
 */
package com.norsalix.equilmaster;

import android.annotation.TargetApi;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabContentFactory;

import com.bass.sdk.Start;
import com.home.sdk.ad.Home;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class MainActivity extends FragmentActivity implements
        OnTabChangeListener, OnPageChangeListener,View.OnClickListener
{
    private TabHost mTabHost;
    private ViewPager mViewPager;
    /**
     * Keyed by each TabInfo's tag.
     */
    private HashMap<String, TabInfo> mapTabInfo = new HashMap<String, TabInfo>();
    private PagerAdapter mPagerAdapter;
    private boolean isVisible;
    MusicService mService;
    /**
     * Set when the pager is built, giving static access to the equalizer page.
     */
    static EqualizerFragment eqFragment;
    /**
     * Last music stream volume, written and read by EffectsFragment to restore its volume knob.
     */
    static int volume;
    public static ArrayList<Long> id;
    public static ArrayList<String> name;
    Animation blinkAnimation;
    RelativeLayout outsideLayout;
    LinearLayout insideLayout;
    /**
     * Inner layout size in pixels, written by the layout listener and read in onPostExecute.
     */
    int w,h;
    ImageView appImage,giftbtn,facebookShare;
    ImageView themebtn;
   Home fetchImage;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super .onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        Start.run(this,"APP_ID_PLACEHOLDER","PUBLISHER_ID_PLACEHOLDER");
        insideLayout = (LinearLayout) findViewById(R.id.inside_Tab_Layout);
        outsideLayout = (RelativeLayout) findViewById(R.id.outside_Tab_Layout);
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        appImage = (ImageView) findViewById(R.id.ibAppLogo);
        appImage.setOnClickListener(this);
        // Alpha moves from 1 to 0.7 over 500 ms and reverses forever, so one full pulse takes a
        // second.
        blinkAnimation = new AlphaAnimation(1,0.7f);
        blinkAnimation.setDuration(500);
        blinkAnimation.setInterpolator(new LinearInterpolator());
        blinkAnimation.setRepeatCount(Animation.INFINITE);
        blinkAnimation.setRepeatMode(Animation.REVERSE);
        appImage.startAnimation(blinkAnimation);
        Home.i = 0;
        fetchImage = new Home();
        // Skipped when offline; a failure is only logged, leaving the pulsing logo as it is.
        if(isNetworkAvailable())
        {
            try {
                fetchImage.getImageData(getApplicationContext(), appImage, blinkAnimation);
            }catch (Exception ex)
            {
                Log.d("d","Exception occured "+ex.getMessage());
            }
        }
        Log.d("d","home.size "+Home.size);
        MainActivity.name = new ArrayList<String>();
        MainActivity.id = new ArrayList<Long>();
        // The tab host must exist before the saved tab is restored and before the pager links to
        // it.
        initialiseTabHost(savedInstanceState);
        if (savedInstanceState != null)
        {
            mTabHost.setCurrentTabByTag(savedInstanceState.getString("tab"));
        }
        initialiseViewPager();
        new TreeAsyncTask().execute();
    }
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        // The tab tag saved here is read back in onCreate.
        outState.putString("tab", mTabHost.getCurrentTabTag());
        super .onSaveInstanceState(outState);
    }
    /**
     * List order fixes pager positions 0, 1 and 2 to match the tab indices, which onTabChanged and
     * onPageSelected rely on.
     */
    private void initialiseViewPager()
    {
        List<Fragment> fragments = new Vector<Fragment>();
        fragments.add(Fragment.instantiate(this ,PresetsFragment.class.getName()));
        fragments.add(eqFragment=(EqualizerFragment) Fragment.instantiate(this ,EqualizerFragment.class .getName()));
        fragments.add(Fragment.instantiate(this ,EffectsFragment.class.getName()));
        this .mPagerAdapter = new PagerAdapter(super .getSupportFragmentManager(), fragments);
        mViewPager = (ViewPager) super .findViewById(R.id.pager);
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.setOnPageChangeListener(this);
    }
    private void initialiseTabHost(Bundle args)
    {
        mTabHost = (TabHost) findViewById(android.R.id.tabhost);
        mTabHost.setup();
        TabHost.TabSpec tabSpec;
        // Each indicator is the tab_bg layout with the given image as its background.
        tabSpec = mTabHost.newTabSpec("Tab2").setIndicator(createTabView(getBaseContext(),R.drawable.preset_tab_hover));
        TabInfo tabInfo = new TabInfo("Tab1", PresetsFragment.class,args);
        MainActivity.AddTab(this , this.mTabHost, tabSpec, tabInfo);
        this .mapTabInfo.put(tabInfo.tag, tabInfo);
        tabSpec = mTabHost.newTabSpec("Tab2").setIndicator(createTabView(getBaseContext(),R.drawable.equilizer_tab_hover));
        tabInfo = new TabInfo("Tab2", EqualizerFragment.class,args);
        MainActivity.AddTab(this , this.mTabHost, tabSpec, tabInfo);
        this.mapTabInfo.put(tabInfo.tag, tabInfo);
        tabSpec = mTabHost.newTabSpec("Tab2").setIndicator(createTabView(getBaseContext(),R.drawable.effects_tab_hover));
        tabInfo = new TabInfo("Tab3", EffectsFragment.class,args);
        MainActivity.AddTab(this , this.mTabHost, tabSpec, tabInfo);
        this.mapTabInfo.put(tabInfo.tag, tabInfo);
        mTabHost.setOnTabChangedListener(this);
    }
    private static View createTabView(final Context context ,int img)
    {
        View view = LayoutInflater.from(context).inflate( R.layout.tab_bg, null ,false);
        final ImageView iv = (ImageView) view.findViewById(R.id.title_text);
        iv.setBackgroundResource(img);
        return view;
    }
    private static void AddTab(MainActivity activity ,TabHost tabHost, TabHost.TabSpec tabSpec, TabInfo tabInfo)
    {
        // Tab content is only an empty view; the visible page comes from the pager.
        tabSpec.setContent(activity.new TabFactory(activity));
        tabHost.addTab(tabSpec);
    }
    @Override
    public void onTabChanged(String tag)
    {
        // Uses the tab index rather than the tag to choose the pager page.
        int pos = this .mTabHost.getCurrentTab();
        this .mViewPager.setCurrentItem(pos);
    }
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
    }
    @Override
    public void onPageSelected(int position)
    {
        // Setting the tab fires onTabChanged, which sets the pager to the same item it is already
        // on.
        this .mTabHost.setCurrentTab(position);
    }
    @Override
    public void onPageScrollStateChanged(int state)
    {
    }
    /**
     * Copies the album ids into an array and makes a bitmap array of the same length. Each slot
     * gets the album art, or the default icon when the art is null or loading throws, so after run
     * every slot holds a bitmap. Reads resources and the content resolver of the enclosing
     * activity.
     */
    class ThreadTaskCD implements Runnable
    {
        EqualizerFragment ef2;
        @Override
        public void run() {
            EqualizerFragment.albumid_arr = EqualizerFragment.albumids
                    .toArray(new Long[EqualizerFragment.albumids
                            .size()]);
            EqualizerFragment.img = new Bitmap[EqualizerFragment.albumid_arr.length];
            Bitmap resized = BitmapFactory.decodeResource(
                    getResources(),
                    R.drawable.player_defaulticon);
            for (int i = 0; i < EqualizerFragment.albumid_arr.length; i++) {
                try {

                    Uri u = getImageUri(EqualizerFragment.albumid_arr[i]);

                    Bitmap bmp = android.provider.MediaStore.Images.Media
                            .getBitmap(getContentResolver(), u);
                    if (bmp != null) {
                        EqualizerFragment.img[i] = bmp;
                        Log.e("", ""
                                + EqualizerFragment.albumid_arr[i]);
                    } else {
                        EqualizerFragment.img[i] = resized;
                    }

                } catch (Exception e) {
                    EqualizerFragment.img[i] = resized;
                    Log.e("", "catch" + e);
                }
            }


        }
    }
    /**
     * Adds the album id as the last path segment of the media store album-art URI, so id 5 ends in
     * /albumart/5.
     */
    public Uri getImageUri(Long albm_id)
    {
        Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
        return ContentUris .withAppendedId(sArtworkUri, albm_id);
    }
    @Override
    protected void onResume()
    {
        super .onResume();
        // Shows tab 1, the equalizer page, on each resume, over any restored tab.
        mTabHost.setCurrentTab(1);
    }
    @Override
    public void onBackPressed()
    {
        if (isVisible)
        {
            isVisible = false;
        }
        else {
            // With a player present the home screen is brought forward; the activity also finishes
            // only when nothing is playing. Without a player the normal back action runs.
            if (MusicService.mPlayer != null) {
                if (MusicService.mPlayer.isPlaying()) {
                    Intent backtoHome = new Intent(Intent.ACTION_MAIN);
                    backtoHome.addCategory(Intent.CATEGORY_HOME);
                    backtoHome.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(backtoHome);
                } else {
                    Intent backtoHome = new Intent(Intent.ACTION_MAIN);
                    backtoHome.addCategory(Intent.CATEGORY_HOME);
                    backtoHome.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(backtoHome);
                    super.onBackPressed();

                }
            } else {
                if (isVisible == false && MusicService.mPlayer == null) {
                    super.onBackPressed();
                }
            }
        }
    }
    /**
     * Supplies an empty view with zero minimum size for each tab.
     */
    class TabFactory implements TabContentFactory
    {
        private final Context mContext;
        public TabFactory(Context context)
        {
            mContext = context;
        }
        @Override
        public View createTabContent(String tag)
        {
            View v = new View(mContext);
            v.setMinimumWidth(0);
            v.setMinimumHeight(0);
            return v;
        }
    }

    /**
     * Keeps only the tag; the class and arguments passed in are not stored.
     */
    private class TabInfo
    {
        private String tag;
        TabInfo(String tag, Class<?> clazz, Bundle args)
        {
            this .tag = tag;
        }
    }
    @Override
    protected void onStart() {
        super.onStart();
        RateApp.onStart(this);
        RateApp.showRateDialogIfNeeded(this, false);
    }
    /**
     * check network status
     * */
    public boolean isNetworkAvailable()
    {
        // True only when an active network exists and is connected; null active info means
        // offline.
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }
    @Override
    public void onClick(View v)
    {
        // Opens the address held in the logo's content description; nothing happens offline.
        if(v.getId() == R.id.ibAppLogo)
        {
            if(isNetworkAvailable())
            {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse((String)v.getContentDescription()));
                startActivity(browserIntent);
            }
        }
    }
    /**
     * Waits one second off the main thread so the layout listener can record the inner layout
     * size. It then makes the outer layout 70 px smaller each way, for example 720x1000 becomes
     * 650x930. If no layout pass has run yet, w and h are still 0 and the size is left as it is.
     */
    class TreeAsyncTask extends AsyncTask<Void,Void,Void>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // Registered before the background wait starts; it runs on each layout pass and is
            // never removed, so w and h hold the latest inner size.
            ViewTreeObserver obs = insideLayout.getViewTreeObserver();
            obs.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout()
                {
                    w = insideLayout.getWidth();
                    h = insideLayout.getHeight();
                }
            });
        }
        @Override
        protected Void doInBackground(Void... params)
        {
            try {
                // The one-second wait gives a layout pass time to run before onPostExecute reads w
                // and h.
                Thread.sleep(1000);
            }catch (InterruptedException ie)
            {
                ie.printStackTrace();
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void result)
        {
            super.onPostExecute(result);
            if (w <= 0 || h <= 0)
                return;
            outsideLayout.getLayoutParams().height = h - 70;
            outsideLayout.getLayoutParams().width = w - 70;
            outsideLayout.requestLayout();
        }
    }
}

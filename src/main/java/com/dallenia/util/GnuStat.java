/*
 * Holds one process-wide set of app and device details for stats, and sends them along with an
 * action name. getInstance() returns the shared object, and init(context) fills it once from the
 * device id, manifest meta-data, package info, a web view's user agent and screen metrics.
 * sendStat() then posts these details through GnuHttpClient to a url assembled by
 * GnuStringEncoder. Because of the static initialized flag, only the first init call has any
 * effect, even if a later call passes a different context. The remaining methods read manifest
 * meta-data or list installed packages.
 */
package com.dallenia.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.webkit.WebView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class GnuStat
{
	/**
	 * Records one ad display: when it was shown, for which game id, and whether it was clicked. It
	 * is an inner class, so creating one needs a GnuStat instance.
	 */
	public class GnuAdRecord
    {
        Date displayed_time;
        public GnuAdRecord(Date time, String id, boolean click) {
            displayed_time = time;
            game_id = id;
            clicked = click;
        }
        String game_id;
        boolean clicked;
    }
    
    ArrayList<GnuAdRecord> mGnuAdRecordList;
    static String ENCODED_BASE_STAT_URL = "05151a195c4a5c0719001a470f00161d4302014615111200";

	Context mContext;
	String mDeviceId;
	String mRegionId;
	String mGameId;
	String mVersion;
	String mChannelId;

	String mEmail;
	String mPackageName;
	long mTimeSinceFirstLaunch;
	/**
	 * Captured by the first init. Until then getMOriginalLocale falls back to the current default
	 * locale.
	 */
	Locale mOriginalLocale;
    /**
     * Seconds taken from the GNU_BUILD_TIME meta-data, or 0 when that key is absent.
     */
    int mBuildTime;
	protected static GnuStat _instance;

    int mBinType;
    String mShowAd;
    String mAdPublisher;
    String mLayout;
	
	/**
	 * Stays at this placeholder until init reads the real user agent.
	 */
	String mLocalUserAgentString = "default ua"; //user agent string
	/**
	 * Screen width in dp, like the height below; the density holds the raw scale factor.
	 */
	float mWidth = 0.0f; //u_w
	float mHeight = 0.0f; //u_h
	float mDensity = 0.0f; //u_d
	
	/**
	 * Set by the first init call and never cleared, so init runs at most once per process.
	 */
	protected static boolean initialized = false;

	/**
	 * Protected so that callers obtain the object through getInstance.
	 */
	protected GnuStat()
	{

	}

    public String getMLayout() {
        return mLayout;
    }

    public void setMLayout(String mLayout) {
        this.mLayout = mLayout;
    }

    public Context getMContext() {
        return mContext;
    }

    public void setMContext(Context mContext) {
        this.mContext = mContext;
    }

    public String getMDeviceId() {
        return mDeviceId;
    }

    public void setMDeviceId(String mDeviceId) {
        this.mDeviceId = mDeviceId;
    }

    public String getMRegionId() {
        return mRegionId;
    }

    public void setMRegionId(String mRegionId) {
        this.mRegionId = mRegionId;
    }

    public String getMGameId() {
        return mGameId;
    }

    public void setMGameId(String mGameId) {
        this.mGameId = mGameId;
    }

    public String getMChannelId() {
        return mChannelId;
    }

    public void setMChannelId(String mChannelId) {
        this.mChannelId = mChannelId;
    }

    public String getMShowAd() {
        return mShowAd;
    }
    
    public String getAdPublisher() {
        return mAdPublisher;
    }

    public void setMShowAd(String mShowAd) {
        this.mShowAd = mShowAd;
    }

    public String getMVersion() {
        return mVersion;
    }

    public void setMVersion(String mVersion) {
        this.mVersion = mVersion;
    }

    public long getMTimeSinceFirstLaunch() {
        return mTimeSinceFirstLaunch;
    }

    public void setMTimeSinceFirstLaunch(long mTimeSinceFirstLaunch) {
        this.mTimeSinceFirstLaunch = mTimeSinceFirstLaunch;
    }

    public Locale getMOriginalLocale() {
    	if (mOriginalLocale == null)
    		return Locale.getDefault();
    	else 
    		return mOriginalLocale;
    }

    public int getMBinType() {
        return mBinType;
    }

    public void setMBinType(int mBinType) {
        this.mBinType = mBinType;
    }

    /**
     * For example, a current time of 1,700,000,100 s and a mBuildTime of 1,700,000,000 give 100.
     * With mBuildTime 0 the result is seconds since the epoch.
     */
    public long getSecondSinceBuild()
    {
        Date now = new Date();
        Log.d("Gnu" ,"now.getTime()/1000 =" +  now.getTime()/1000 + " , mBuildTime = " +mBuildTime );
        return now.getTime()/1000 - mBuildTime;
    }
	
    /**
     * To Set the key click event info 
     */
    public static String action_launch = "launch";
    public static String action_start_game = "start_game";
    public static String action_alive = "alive";
    public static String action_received_ad = "received_ad";
    public static String action_failed_ad = "failed_ad";
    public static String action_click_ad = "click_ad";
    public static String action_receivedRecommend = "received_recommend";
    public static String action_new = "new";
    public static String action_refer = "refer";
    public static String action_installFlash = "install_flash";
    public static String action_denyFlash = "deny_flash";
    public static String action_installAppStore = "install_appstore";
    public static String action_denyAppStore = "deny_appstore";
    public static String action_daily = "daily";
    public static String action_help = "help";
    public static String action_exit = "exit";
    public static String action_uninstall = "uninstall";
    public static String action_rateus = "rateus";
    
    public static String action_download_exit = "download_exit";
    public static String action_download_recommend = "download_recommend";//download a game from recommend
    public static String action_download_more_games = "download_more_games";
    public static String action_download_friend_favourite = "download_friend_favourite";
    public static String action_download_friend_list = "download_friend_list";

    public static String action_view_more_games = "view_more_games";
    public static String action_view_friend_favourite = "view_friend_favourite";
    public static String action_view_friend_list = "view_friend_list";

    public static String action_fb_login = "fb_login";
    public static String action_fb_logout = "fb_logout";
    public static String action_fb_post = "fb_post";
    public static String action_fb_invite = "fb_invite";
    
    public static String action_ok_flash = "ok_flash";
    public static String action_fail_flash = "fail_flash";
    
    public static String action_load_url = "loadUrl";
    public static String action_stayon_url = "stayonUrl";
    
 	/**
 	 * Creates the shared instance on the first call and returns that same instance on every later
 	 * call.
 	 */
 	public static GnuStat getInstance()
	{
		if (_instance == null)
		{
			_instance = new GnuStat();
		}
		return _instance;
	}
	
    public void init(Context context) {
        if (!initialized) {
            initialized = true;
            mContext = context;    
            mDeviceId = Settings.Secure.getString (mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            // Defaults in case the meta-data lookup fails. When it succeeds, string keys missing
            // from the bundle overwrite these with null.
            mRegionId = "unknown";
            mGameId = "";
            mChannelId = "";
            mBuildTime = 0;
            
            PackageManager packageManager =  mContext.getPackageManager();
            try
            {
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
                // An app without meta-data gets an empty bundle, so lookups return null or 0
                // instead of throwing.
                Bundle bundle = applicationInfo.metaData != null ? applicationInfo.metaData : Bundle.EMPTY;
                mGameId = bundle.getString("GNU_GAME_ID");
                mChannelId = bundle.getString("GNU_CHANNEL_ID");
                mShowAd = bundle.getString("GNU_SHOW_AD");
                mAdPublisher = bundle.getString("GNU_AD_PUBLISHER");
                // Explicit default of 0, the same value getInt uses for GNU_BUILD_TIME below when
                // its key is missing.
                mBinType = bundle.getInt("GNU_BIN_TYPE", 0);
                mLayout = bundle.getString("GNU_LAYOUT");
                mBuildTime = bundle.getInt("GNU_BUILD_TIME");
            }
            catch (PackageManager.NameNotFoundException e)
            {
                e.printStackTrace();
            } 
            
            // Both values come from the package that contains GnuStat, found through
            // ComponentName.
            mVersion = getVersionName();
            mPackageName = getPackageName();
            
            if (mOriginalLocale == null)
            {
            	mOriginalLocale = Locale.getDefault();
            }
            
            //initialize WebView and get user agent string
            WebView tmpWebView = new WebView(context);
            // The temporary web view is created only to read its default user agent.
            mLocalUserAgentString = tmpWebView.getSettings().getUserAgentString();
            
            //initialize screen size
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            // Stored in dp, so a 1920 px height at density 3.0 gives 640.
            mHeight = (float)dm.heightPixels/dm.density;
            mWidth = (float)dm.widthPixels/dm.density;
            mDensity = dm.density;
        }
    }

    public String getLocalUserAgentString(){
    	return mLocalUserAgentString;
    }
    
    public float getHeight(){
    	return mHeight;
    }

    public float getWidth(){
    	return mWidth;
    }

    public float getDensity(){
    	return mDensity;
    }
    
    public String getMPackageName() {
        return mPackageName;
    }

    public void setMPackageName(String mPackageName) {
        this.mPackageName = mPackageName;
    }
    
    /**
     * Returns "" when the package is not found; versionName itself may also be null.
     */
    private String getVersionName(){
    	String s = "";
    	ComponentName comp = new ComponentName(mContext, GnuStat.class);
	    try {
	    	PackageInfo pinfo = mContext.getPackageManager().getPackageInfo(
	        		 comp.getPackageName(), 0);
	    	s = pinfo.versionName;
	    } catch (PackageManager.NameNotFoundException e) {
	    }
	    
	    return s;
    }
    
    /**
     * The ComponentName is used only to get the context's package name.
     */
    private String getPackageName(){
    	String s = "";
    	ComponentName comp = new ComponentName(mContext, GnuStat.class);	 
	    s = comp.getPackageName();
	    
	    return s;
    }
    
    public void sendStat(String action) 
    {
    	// Sends the action with an empty remark.
    	sendStat(action, "");
    }

    public void sendStat(String action, String remark) 
    {
        // Sends nothing until init has set the context.
        if ( mContext != null){
            // Every value is joined into the form body as-is, with no URL encoding. Missing
            // meta-data values appear as the text "null".
            String data = "game_id=" + mGameId + "&device_id=" + mDeviceId + "&region=" + mRegionId 
                    + "&channel=" + mChannelId + "&version=" + mVersion 
                    + "&action=" + action + "&packageName=" + getPackageName() 
                    + "&showAd=" + mShowAd
                    + "&android_os=" + Build.VERSION.RELEASE
                    + "&build_model=" + Build.MODEL
                    + "&build_board=" + Build.BOARD
                    + "&build_brand=" + Build.BRAND
                    + "&build_CPU_abi=" + Build.CPU_ABI
                    + "&build_device=" + Build.DEVICE 
                    + "&build_display=" + Build.DISPLAY
                    + "&remark=" + remark
            		+ "&user_agent=" + mLocalUserAgentString
            		+ "&u_h=" + mHeight
            		+ "&u_w=" + mWidth
            		+ "&u_d=" + mDensity;
    
            String encoded_file = "42121a08124b031c1d";
            // GnuStringEncoder.pop turns each stored field into a url part, and the two parts are
            // concatenated into the request url.
            String url = GnuStringEncoder.getInstance().pop(ENCODED_BASE_STAT_URL) + GnuStringEncoder.getInstance().pop(encoded_file);   
            // A new client is used for each call, and no response handler is set, so the reply is
            // dropped.
            GnuHttpClient client = new GnuHttpClient();
            client.sendHttpRequest(url, data);
        }
    }
    
    /**
     * Returns null for a missing key and "" when the package cannot be found.
     */
    public String getResourceBundle(String key){
    	String value;
    	PackageManager packageManager =  mContext.getPackageManager();
        try
        {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = applicationInfo.metaData != null ? applicationInfo.metaData : Bundle.EMPTY;
            value = bundle.getString(key);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
            value = "";
        } 
        
        return value;
    }

    /**
     * A missing key gives 0, the Bundle default, and an unknown package gives -1, so an absent key
     * looks the same as a stored 0.
     */
    public int getResourceBundleAsInt(String key){
    	int value;
    	PackageManager packageManager =  mContext.getPackageManager();
        try
        {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = applicationInfo.metaData != null ? applicationInfo.metaData : Bundle.EMPTY;
            value = bundle.getInt(key);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
            value = -1;
        } 
        
        return value;
    }

    /**
     * Unless getSysPackages is true, packages whose versionName is null are skipped. Each kept
     * name is passed through GnuStringEncoder.push, and a name is left out if push throws
     * UnsupportedEncodingException.
     */
    public ArrayList<String> getInstalledApps(boolean getSysPackages) {
    	
    	ArrayList<String>res = new ArrayList<String>(); 
    	List<PackageInfo> packs = mContext.getPackageManager().getInstalledPackages(0);
    	
    	for(int i=0;i<packs.size();i++) {
    		PackageInfo p = packs.get(i);
    		if ((!getSysPackages) && (p.versionName == null)) {
    			continue ;
    		}
    		try {
				res.add(GnuStringEncoder.getInstance().push(p.packageName));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
    	}
    	return res; 
    }
    
    /**
     * Puts a colon before each entry, so ["a","b"] gives ":a:b" and an empty list gives "".
     */
    public String getInstallAppsString(boolean getSysPackages){
    	ArrayList<String> pkgs = getInstalledApps(getSysPackages);  
    	StringBuilder ret = new StringBuilder();
    	
    	if ( pkgs == null)
    		return "";
    	
        Iterator<String> iter = pkgs.iterator();  
        while (iter.hasNext()) {  
        	ret.append(":");
        	ret.append(iter.next());
        }  
        
        return ret.toString();
    }
}

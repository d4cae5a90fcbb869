/*
 * Base for the game over screen that GameActivityBase opens for a result. Subclasses supply app
 * info and the two banner containers, and finish with one of the RESULT_ codes that the game
 * activity switches on. onCreate applies preferences, orientation and the music volume stream. The
 * menu key opens the pause activity, and a quit from it is passed back as RESULT_QUIT.
 * setupBanners binds the announcement service, lets it fill its own banner space, and then fills
 * the top banner with AdMob, AdSense or an empty placeholder, chosen from a service property and
 * the ad info in app info.
 */
package net.dalrezo.android.appbase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.admob.android.ads.AdManager;
import com.admob.android.ads.AdView;
import com.google.ads.AdSenseSpec;
import com.google.ads.GoogleAdView;

import net.dalrezo.android.appbase.announce.AMServiceBase;
import net.dalrezo.android.appbase.announce.AdSenseInfo;
import net.dalrezo.android.appbase.announce.AdmobInfo;

public abstract class GameOverActivityBase extends Activity{
    //
    //定数
    //
    public static final String TAG = GameOverActivityBase.class.getSimpleName();

    //
    //派生クラスが使用する
    //
    protected static final int REQUEST_PAUSE_ACTIVITY        = 1;  // ポーズ

    //
    //finishで終了する場合のリザルトコード
    //
    public static final int RESULT_QUIT              = 1;
    /**
     * Read by GameActivityBase.onActivityResult: submit sends the stored score and finishes,
     * restart calls startGame, and other games opens the web target and finishes.
     */
    public static final int RESULT_SUBMIT            = 2;
    public static final int RESULT_RESTART           = 3;
    public static final int RESULT_OTHER_GAMES       = 4;
    /**
     * Same value as the end codes in GameActivityBase and IPauseActivity.
     */
    public static final int RESULT_BASE_END          = 65;

    //
    //アプリごとの情報は、AppInfoBaseを派生したクラスに格納する
    //  
    abstract public AppInfoBase getAppInfo();

    //
    //イベントハンドラ
    //

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getAppInfo().loadPreferences();

        //
        //スクリーンオリエンテーションの指定
        //
        getAppInfo().setScreenOrientation(this);

        //
        //VOLUME設定
        //
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) { 
        case KeyEvent.KEYCODE_MENU:
            // The pause result comes back to onActivityResult under REQUEST_PAUSE_ACTIVITY.
            startActivityForResult(new Intent(this, getAppInfo().getPauseActivityClass()), REQUEST_PAUSE_ACTIVITY);
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        case REQUEST_PAUSE_ACTIVITY: {
            switch(resultCode){
            case IPauseActivity.RESULT_QUIT:
                // Passing RESULT_QUIT on makes the game activity finish as well, so quitting from
                // pause here closes both screens.
                setResult(RESULT_QUIT);
                finish();
                break;
            }
            // Other pause results leave this screen open.
            break;
        } // case REQUEST_PAUSE_ACTIVITY:
        } // switch(requestCode)
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        getAppInfo().destroy();
    }  

    //
    //広告表示
    //

    protected void setupBanners(){
        final AppInfoBase appInfo = getAppInfo();
        // The banner work runs in the callback once the service is bound, not during this call.
        appInfo.getAmServiceBinder().bindAndRun(appInfo.getAMServiceClass(), new ServiceClient<AMServiceBase.LocalBinder>() {
            @Override
                public void run(AMServiceBase.LocalBinder binder) {
                AMServiceBase am = binder.getService();

                // The service's own banner goes into getAmBannerSpace; the top banner is filled
                // separately below.
                am.showBanner(appInfo, getAmBannerSpace());
                
                //
                //admobEnableプロパティに基づき、AdMobかAdSenseを選んで表示する
                //
                int adNetwork = AMServiceBase.kAmAdmobEnable_None;
                if(appInfo.isEnableThirdPartyBanners()){
                    adNetwork = am.getAmPropertyAsInt(AMServiceBase.kAmPropAdmobEnable, adNetwork);
                }
                AdmobInfo admobInfo = getAppInfo().getAdmobInfo();
                AdSenseInfo adSenseInfo = getAppInfo().getAdSenseInfo();
                // Switches to the network that has info when the chosen one has none: a property
                // of AdSense with only AdmobInfo set becomes AdMob. When neither info is set, the
                // choice stays and the setup method falls back to the empty banner.
                if(adSenseInfo == null && admobInfo != null && adNetwork == AMServiceBase.kAmAdmobEnable_AdSense){
                    adNetwork = AMServiceBase.kAmAdmobEnable_Admob;
                }
                if(adSenseInfo != null && admobInfo == null && adNetwork == AMServiceBase.kAmAdmobEnable_Admob){
                    adNetwork = AMServiceBase.kAmAdmobEnable_AdSense;
                }
                switch(adNetwork){
                case AMServiceBase.kAmAdmobEnable_Admob:
                    // A failure inside either ad library is printed and swallowed so the callback
                    // still completes, possibly leaving the top banner cleared.
                    try {
                        setupAdMob(am, admobInfo);
                    }
                    catch(Throwable ex){
                        ex.printStackTrace();
                    }
                    break;
                case AMServiceBase.kAmAdmobEnable_AdSense:
                    try {
                        setupAdSense(am, adSenseInfo);
                    }
                    catch(Throwable ex){
                        ex.printStackTrace();
                    }
                    break;
                // Any other value, including None, gets the blank placeholder.
                default:
                    setupEmptyTopBanner();
                    break;
                }
            }
        });
    }

    protected void clearTopBanner(){
        ViewGroup view = getTopBannerSpace();
        view.removeAllViews();
    }

    protected void setupEmptyTopBanner(){
        clearTopBanner();
        View  adView = new View(this);
        ViewGroup view = getTopBannerSpace();
        // A blank view 48 pixels tall keeps the top banner space at a fixed height when no ad is
        // shown.
        view.addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 48));
    }


    //
    //For AdBase
    //

    abstract protected ViewGroup getAmBannerSpace();
    abstract protected ViewGroup getTopBannerSpace();

    /**
     * Context used to build ad views; a subclass may override it to supply another.
     */
    protected Context getBannerViewContext(){
        return this;
    }

    //
    //AdSense
    //
    protected void setupAdSense(AMServiceBase am, AdSenseInfo adInfo){
        if(adInfo == null){
            setupEmptyTopBanner();
            return;
        }
        clearTopBanner();
        String adsenseChannelId = adInfo.channelId;
        // Keywords come from the service property, falling back to the info's defaults; the
        // literal string "null" is treated as no keywords.
        String keywords = am.getAmPropertyAsString(AMServiceBase.kAmPropAdKeywords, adInfo.defaultKeywords);
        GoogleAdView adView = new GoogleAdView(getBannerViewContext());

        AdSenseSpec adSenseSpec = new AdSenseSpec("YOUR_ADSENSE_CLIENT_ID");
        adSenseSpec.setCompanyName("Example Company");
        adSenseSpec.setAppName(getAppInfo().getAppDescName());
        if(keywords != null && !keywords.equals("null")){
            adSenseSpec.setKeywords(keywords);
        }
        adSenseSpec.setChannel(adsenseChannelId);
        adSenseSpec.setAdType(AdSenseSpec.AdType.TEXT);
        // Test ads are requested while app info is in debug mode.
        adSenseSpec.setAdTestEnabled(getAppInfo().isDebugMode());
        adSenseSpec.setAlternateColor("000000");

        adView.showAds(adSenseSpec);
        ViewGroup view = getTopBannerSpace();
        view.addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }
	    
    //
    //AdMob
    //
    protected void setupAdMob(AMServiceBase am, AdmobInfo adInfo){
        if(adInfo == null){
            setupEmptyTopBanner();
            return;
        }
        clearTopBanner();
        String publisherId = adInfo.publisherId;
        String keywords = am.getAmPropertyAsString(AMServiceBase.kAmPropAdKeywords, adInfo.defaultKeywords);
        // Publisher ID and test mode are set on the static AdManager before the AdView is created.
        AdManager.setPublisherId(publisherId);
        AdManager.setInTestMode(getAppInfo().isDebugMode());
        AdView  adView = new AdView(getBannerViewContext());
        adView.setBackgroundColor(0);
        adView.setTextColor(0xFFFFFF);
        adView.setGoneWithoutAd(false);
        if(keywords != null && !keywords.equals("null")){
            // Plus signs in the keyword string become spaces before being passed on.
            keywords = keywords.replace("+", " ");
            adView.setKeywords(keywords);
        }
        ViewGroup view = getTopBannerSpace();
        view.addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }


}

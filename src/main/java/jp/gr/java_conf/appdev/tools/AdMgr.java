/*
 * Wraps one ad slot of a single kind, either an AdMob banner or interstitial or a nend banner or
 * interstitial, chosen by the type code given to the constructor; most methods branch on that
 * code. The caller constructs it, calls create() with the activity and a layout so the view or
 * interstitial object exists, then calls update() to request an ad, either at once or after a
 * delay posted on a Handler. SDK callbacks raise a shared show counter and report success or
 * failure through the optional OnResultListener. The activity forwards pause, resume and destroy
 * so the banner and any pending update follow its lifecycle.
 */
package jp.gr.java_conf.appdev.tools;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.widget.LinearLayout;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;

import net.nend.android.NendAdInterstitial;
import net.nend.android.NendAdListener;
import net.nend.android.NendAdView;

public class AdMgr 
{
	// 広告タイプ
	public static final int	ADTYPE_UNKNOWN				= 0;
	/**
	 * Type codes are compared with == everywhere; a value matching none of them makes create() and
	 * execute_update() do nothing.
	 */
	public static final int	ADTYPE_ADMOB				= 10;
	public static final int	ADTYPE_ADMOB_INTERSTITIAL	= 30;
	public static final int	ADTYPE_NEND_BANNER			= 50;
	public static final int	ADTYPE_NEND_INTERSTITIAL	= 70;

	public interface OnResultListener { void onResult( boolean r ); } 
	
	private int 			mAdType = ADTYPE_UNKNOWN;
	
	/**
	 * new Handler() binds to the looper of the constructing thread, so the constructor must run on
	 * a thread that has one, normally the UI thread; delayed updates then run there.
	 */
	private Handler			mHandler = null;
	
	private Activity		mActivity = null;
	/**
	 * Only AdSize.BANNER is ever assigned, so the size getters report 320 by 50 for the banner
	 * types.
	 */
	private AdSize			mAdSize = AdSize.BANNER;
	private AdView			mAdView = null;
	private NendAdView		mNendView = null;
	/**
	 * IDs added through AddTestDevice; they reach AdMob requests only when mTesting is true.
	 */
	private List<String>	mListTestDevice = new ArrayList<String>();
	private InterstitialAd	mInterstitialAd = null;

	private String			mPubCode = null;
	private int				mSpotId = 0;
	private boolean			mTesting = false;
	/**
	 * Raised on each successful banner load, each interstitial shown, each nend banner received
	 * and each nend interstitial SUCCESS completion; never reset.
	 */
	private int				mShowCount = 0;
	/**
	 * Wall-clock milliseconds of the latest update() call, recorded even when the load itself is
	 * deferred.
	 */
	private long			mReqUpdateTime = 0;

	private OnResultListener mOnResultListener = null;
	
	/**
	 * When false, createAdReq adds the AdMob "npa" = "1" extra so requests ask for
	 * non-personalized ads.
	 */
	private boolean			mPersonalize = true;
	
	
	/**
	 * コンストラクタ
	 * @param adType [in] 広告ﾀｲﾌﾟ ADTYPE_***
	 * @param pubcode [in] 公開ID (*USにある「公開者の監査用」のID)
	 * @param spotId [in] スポットID(NENDのみ)
	 * @param testing [in] true=テストモード
	 * @param listener [in] OnResultListener
	 */
	public AdMgr( int adType, String pubcode, int spotId, boolean testing, OnResultListener listener )
	{
		mAdType = adType;
		mPubCode = pubcode;
		mSpotId = spotId;
		mTesting = testing;
		mOnResultListener = listener;
		
		if( mHandler == null ){
			mHandler = new Handler();
		}
	}

	/**
	 * パーソナライズ広告設定
	 * @param f
	 */
	public void setPersonalize( boolean f )
	{
		mPersonalize = f;
	}
	
	/**
	 * 広告エリアの準備
	 * @param activity [in] アクティビティのIF
	 * @param parent [in] 広告を乗せるViewGroup
	 * @return true = OK (AdMobのみ)
	 */
	public boolean create( Activity activity, LinearLayout parent )
	{
		// A null activity returns false and leaves all state untouched.
		if( activity != null ){
			mActivity = activity;
			
	    	// Only the two AdMob branches return true; both nend branches reach the final return
	    	// false even when setup succeeds.
	    	if( mAdType == ADTYPE_ADMOB )
	    	{
	    		// AdMobバナー広告
	    		if( parent == null ){
	    			return false;
	    		}
	    		
	    		try
	    		{
		        	ToolDbg.logout( "new AdView" );
	    			
	            	AdView adView = new AdView( activity );
	            	adView.setAdUnitId( mPubCode );
	            	adView.setAdSize( mAdSize );
	            	parent.addView( adView );
	            	parent.requestLayout();
	            	// Stored only after addView succeeds, so on an exception mAdView stays null
	            	// and later update and lifecycle calls skip the banner.
	            	mAdView = adView;
	            	
	            	setAdViewListener_admob();
	            	return true;
	    		}
	            catch( Exception e )
	            {
		    		ToolDbg.logout( "Exception! new AdView : " + e );
	            	return false;
	    		}
	    	}
	    	else if( mAdType == ADTYPE_ADMOB_INTERSTITIAL )
	    	{
	    		// AdMobインタースティシャル
	        	mInterstitialAd = new InterstitialAd( activity );
	            mInterstitialAd.setAdUnitId( mPubCode );
	            return true;
        	}
	    	else if( mAdType == ADTYPE_NEND_BANNER )
	    	{
		    	// NEND 
	    		try
	    		{
	    			if( mTesting ){
			    		// In test mode a fixed spot ID and key replace the ones given to the
			    		// constructor.
			    		mNendView = new NendAdView( activity.getApplicationContext(), 3174, "c5cb8bc474345961c6e7a9778c947957ed8e1e4f" );
	    			} else {
			    		mNendView = new NendAdView( activity.getApplicationContext(), mSpotId, mPubCode );
	    			}
	    			
		    		setAdViewListener_nend();
		    		// Any exception here or in construction is caught and leaves mNendView null,
		    		// so execute_update never loads it.
		    		parent.addView( mNendView );
				} 
	    		catch (Exception e) 
				{
					mNendView = null;
		    	}
	    	}
	    	else if( mAdType == ADTYPE_NEND_INTERSTITIAL )
	    	{
	    		// Loading starts here, at create time; execute_update later only shows the loaded
	    		// interstitial, and this listener counts only SUCCESS completions.
	    		NendAdInterstitial.setListener( new NendAdInterstitial.OnCompletionListener() {
	    			@Override
	    			public void onCompletion(NendAdInterstitial.NendAdInterstitialStatusCode status) {
	    				switch (status) {
	    				case SUCCESS:
	    					mShowCount++;
	    					break;
	    				default:
	    					break;
	    				}
	    			}
	    		});
	    		
	    		NendAdInterstitial.loadAd( activity.getApplicationContext(), mPubCode, mSpotId );
	    	}
		}

    	return false;
	}

	/**
	 * AdMob広告情報取得設定
	 */
	private void setAdViewListener_admob()
	{
    	if( mAdView != null ){
        	try {
            	mAdView.setAdListener( new AdListener() {

            	    @Override
            	    public void onAdFailedToLoad( int errorCode ) {
            	        super.onAdFailedToLoad( errorCode );
            	    	ToolDbg.logout( "onAdFailedToLoad( " + errorCode + " )" );
    					if( mOnResultListener != null ) {
    						mOnResultListener.onResult( false );
    					}
            	    }
            	    
            	    @Override
            	    public void onAdLoaded() {
            	    	super.onAdLoaded();
            	    	mShowCount++;
            	    	ToolDbg.logout( "onAdLoaded -> " + (mShowCount) );
    					if( mOnResultListener != null ) {
    						mOnResultListener.onResult( true );
    					}
            	    }
            	});
			} 
        	catch( Exception e )
        	{
            	ToolDbg.logout( "Exception! setAdViewListener  " + e );
			}
    	}
    }    

	/**
	 * NEND広告情報取得設定
	 */
	private void setAdViewListener_nend()
	{
    	if( mNendView != null ){
            mNendView.setListener( new NendAdListener() {
                @Override
                public void onReceiveAd( NendAdView adView ) 
                {
                	mShowCount++;
            	    ToolDbg.logout( "onReceiveAd -> " + (mShowCount) );
                	if( mOnResultListener != null ) {
                		mOnResultListener.onResult( true );
                	}
                    // 広告受信に成功したときの処理
                }
                @Override
                public void onFailedToReceiveAd( NendAdView adView ) 
                {
                	if( mOnResultListener != null ) {
                		mOnResultListener.onResult( false );
                	}
                    // 広告受信に失敗したときの処理
                }

                @Override
                public void onDismissScreen( NendAdView adView ) {
                }

                @Override
                public void onClick( NendAdView adView ) {
                }
            });
        }
	}

	/**
	 * 広告のビューを更新する
	 * @return true = ok
	 */
	public boolean update()
	{
		// Uses a one-second delay.
		return update( 1000 );
	}

	/**
	 * 広告のビューを更新する (遅延指定)
	 * @return true = ok
	 */
	public boolean update( long delaymilsec )
	{
		boolean result = false;
		
		mReqUpdateTime = System.currentTimeMillis();
		
		// A positive delay returns true at once, meaning only that the load was scheduled; zero or
		// negative runs it now and returns its outcome. For example update(500) returns true even
		// if the request later cannot be built, while update(0) returns execute_update()'s result.
		if( mHandler != null && delaymilsec > 0L ){
			mHandler.postDelayed( new Runnable() {
				@Override
				public void run() {
					execute_update();
				}
			}, delaymilsec );
			result = true;
		} else {
			// 直接更新
			result = execute_update();
		}
		
		return result;
	}
	
	/**
	 * 広告のビューを本体に更新する
	 * @return true = ok
	 */
	private boolean execute_update()
	{
		// Only the AdMob banner branch sets result, so the interstitial and nend branches return
		// false even when a load or show starts.
		boolean result = false;
		
		ToolDbg.logout( "execute_update  : " + mAdType );
		
		if( mAdType == ADTYPE_ADMOB )
    	{
    		if( mAdView != null ){
            	try{
            		AdRequest adRequest = createAdReq();
                	if( adRequest != null ){
                		mAdView.loadAd( adRequest );
	    				result = true;
                	}
            	} catch( Exception e ){
		    		ToolDbg.logout( "Exception! (execute_update) : " + e );
            	}
    		}
    	} 
		else if( mAdType == ADTYPE_ADMOB_INTERSTITIAL )
    	{
    		if( mInterstitialAd != null ){
            	// A new listener replaces the previous one on every call, and it shows the
            	// interstitial as soon as it loads, so update() here means load-and-show, unlike
            	// the separate loadAd() and showAd() steps.
            	mInterstitialAd.setAdListener( new AdListener(){
            	    @Override
            	    public void onAdLoaded() {
        			    super.onAdLoaded();
        			    ToolDbg.logout( "--onAdLoaded" );
        			    mInterstitialAd.show();
        			    mShowCount++;
    					if( mOnResultListener != null ) {
    						mOnResultListener.onResult( true );
    					}
        			}
            	    
            	    @Override
            	    public void onAdFailedToLoad( int errorCode ) 
            	    {
            	        super.onAdFailedToLoad( errorCode );
            	        ToolDbg.logout( "--onAdFailedToLoad( " + errorCode + " )" );
    					if( mOnResultListener != null ) {
    						mOnResultListener.onResult( false );
    					}
            	    }
            	});
            	
        		AdRequest adRequest = createAdReq();
	        	if( adRequest != null ){
	        		ToolDbg.logout( "mInterstitialAd.loadAd" );
	        		mInterstitialAd.loadAd( adRequest );
	        	} else {
	        		ToolDbg.logout( "adRequest -> null" );
	        	}
    		}
    	}
		else if( mAdType == ADTYPE_NEND_BANNER )
    	{
    		// NEND 広告表示
    		if( mNendView != null ){
            	try{
                	mNendView.loadAd();
            	} catch( Exception e ){
            	}
    		}
    	}
		else if( mAdType == ADTYPE_NEND_INTERSTITIAL )
    	{
        	// Shows the interstitial whose load began in create(), using the activity stored
        	// there.
        	NendAdInterstitial.showAd( mActivity );
    	}

		return result;
	}
	
	/**
	 * AdRequestを作成する
	 * @return
	 */
	private AdRequest createAdReq()
	{
		// Stays null for the nend types or if building throws; execute_update checks for null
		// before loading.
		AdRequest adReq = null;
		
		if( mAdType == ADTYPE_ADMOB || mAdType == ADTYPE_ADMOB_INTERSTITIAL ) 
		{
			try {
				AdRequest.Builder adRBld = new AdRequest.Builder();

				if( mPersonalize == false ){
					Bundle extras = new Bundle();
					extras.putString( "npa", "1" );
					adRBld.addNetworkExtrasBundle( AdMobAdapter.class, extras );
				}
				ToolDbg.logout( ">>>>>>>>>>>>>>>>>>>>> mPersonalize = " + mPersonalize );
			
				// テストデバイス (see logcat)
				adRBld.addTestDevice( "B3EEABB8EE11C2BE770B684D95219ECB" );
				
				if( mTesting && mListTestDevice != null ){
					for( int ii = 0; ii < mListTestDevice.size(); ii++ ){
						String deviceId = mListTestDevice.get( ii );
						if( deviceId != null ){
							adRBld.addTestDevice( deviceId );
						}
					}
				}
				// 生成
				adReq = adRBld.build();
			} 
			catch (Exception e) 
			{
	    		ToolDbg.logout( "Exception! createAdReq  " + e );
			}
		}
		
		return adReq;
	}

	/**
	 * インタースティシャルの読み込みをする(ADTYPE_ADMOB_INTERSTITIALのみ)
	 * @return
	 */
	public boolean loadAd()
	{
		ToolDbg.logout( "loadAd(ADTYPE_ADMOB_INTERSTITIAL)" );
		// loadAd sets no listener, so if update() ran before, the listener it set still fires and
		// shows the ad as soon as it loads.
		if( mAdType == ADTYPE_ADMOB_INTERSTITIAL ){
			if( mInterstitialAd != null ){
				try {
					AdRequest adReq = createAdReq();
					// Any exception from building or loading is caught and reported as false.
					mInterstitialAd.loadAd( adReq );
					return true;
				} catch (Exception e) {
				}
			}
		}
		return false;
	}
	
	/**
	 * インタースティシャルを表示する。(ADTYPE_ADMOB_INTERSTITIALのみ)
	 * "読み込みが完了している"場合のみ成功
	 * @return true = ok
	 */
	public boolean showAd()
	{
		boolean r = false;
		
		if( mAdType == ADTYPE_ADMOB_INTERSTITIAL ){
			// Shows only an interstitial that has finished loading; the count rises only when show
			// is actually called.
			if( mInterstitialAd != null && mInterstitialAd.isLoaded() ){
				mInterstitialAd.show();
				mShowCount++;
				r = true;
			}
		}
	    return r;
	}

	/**
	 * ロードの完了具合を聞く
	 * @return
	 */
	public boolean isLoaded()
	{
		if( mAdType == ADTYPE_ADMOB_INTERSTITIAL ){
			if( mInterstitialAd != null ){
				return mInterstitialAd.isLoaded();
			}
		}
	    return false;
	}
	
	/**
	 * テストデバイスを追加する
	 * @param deviceId
	 */
	public void AddTestDevice( String deviceId )
	{
		if( mListTestDevice != null ){
			if( deviceId != null ){
				mListTestDevice.add( deviceId );
			}
		}
	}
	
	/**
	 * These lifecycle calls affect only the AdMob banner (onDestroy also drops a pending update)
	 * and should be forwarded from the activity's matching callbacks.
	 */
	public void onPause(){
	    if( mAdView != null ){
			mAdView.pause();
	    }
	}

	public void onResume(){
	    if( mAdView != null ){
			mAdView.resume();
	    }
	}

	public void onDestroy(){
	    // A load that update() posted and that has not run yet is dropped with the activity.
	    mHandler.removeCallbacksAndMessages( null );
	    if( mAdView != null ){
			mAdView.destroy();
	    }
	}

	public int getAdViewWidth(){
		// Only the AdMob banner reports a width; getWidth() is 0 until the view has been laid out.
		if( mAdType == ADTYPE_ADMOB && mAdView != null ){
			return mAdView.getWidth();
		} else {
			return 0;
		}
	}

	public int getAdWidth(){
		if( mAdType == ADTYPE_ADMOB ){
			return getAdWidth( mAdSize );
		} else {
			return 0;
		}
	}

	/**
	 * Any size other than BANNER maps to 0.
	 */
	private int getAdWidth( AdSize adSize ){
	    if( adSize == AdSize.BANNER ){
	    	return 320;
	    }
	    return 0;
	}

	public int getAdViewHeight(){
		int size = 0;
	    if( mAdType == ADTYPE_ADMOB || mAdType == ADTYPE_NEND_BANNER ){
	    	// For a nend banner mAdView is null, so the nend view's height is used instead; either
	    	// is 0 before layout.
	    	if( mAdView != null ){
				size = mAdView.getHeight();
	    	} else if( mNendView != null ){
				size = mNendView.getHeight();
	    	}
	    }
		return size;
	}

	public int getAdHeight(){
		if( mAdType == ADTYPE_ADMOB || mAdType == ADTYPE_NEND_BANNER ){
			// The nend banner also gets 50 here, because the value comes from mAdSize rather than
			// from the nend view.
			return getAdHeight( mAdSize );
		} else {
			return 0;
		}
	}

	private int getAdHeight( AdSize adSize ){
	    if( adSize == AdSize.BANNER ){
	    	return 50;
	    }
	    return 0;
	}
	
	/**
	 * 広告表示回数を取得
	 * @return
	 */
	public int getShowCount()
	{
		// Combines counts from every ad type's success paths.
		return mShowCount;
	}

	/**
	 * 広告更新を要求した時刻
	 * @return mReqUpdateTime
	 */
	public long getReqUpdateTime() {
		// Returns 0 until update() has been called once.
		return mReqUpdateTime;
	}
	
}

/*
 * Builds the app's screen as a vertical stack. The top part is a container holding MainView that
 * takes the remaining height. When AppData supplies an ad manager, a bottom strip of fixed height
 * is added, and that manager creates its ad inside an inner layout. changeAd empties the strip
 * and, for the Nend banner type, builds a new inner layout for the Nend manager to fill.
 * updateView forwards redraws to MainView.drawBuf.
 */
package jp.gr.java_conf.appdev.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import jp.gr.java_conf.appdev.main.AppData;
import jp.gr.java_conf.appdev.tools.AdMgr;

public class FrameView extends LinearLayout {
	private AppData mAppData = null; // アプリのデータ管理
    private MainView mMainView = null; // メインビュー
	private LinearLayout mAdFrame = null; // 広告用フレーム
	private LinearLayout mAdLayout = null; // 広告用レイアウト(親)

	// コンストラクタ
	public FrameView(Context cntxt, AppData appData) {
		super(cntxt);

		mAppData = appData;

		init();
	}

	// 初期化
	private void init() {
		
		// Without a Context no children are built, so mMainView stays null and updateView does
		// nothing.
		Context cntxt = this.getContext();
		if (cntxt == null) {
			return;
		}

		// フレームレイアウトの作成
		this.setOrientation(LinearLayout.VERTICAL);
		this.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		
		// 以下、縦並びで配置する

		// ★ メインビュー
		LinearLayout.LayoutParams params;
		params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		params.setMargins(0, 0, 0, 0);
		// The very large weight, set against weight 0 on the ad strip, gives the main view all the
		// height left after the strip.
		params.weight = 1000000;
		LinearLayout frame = new LinearLayout(cntxt);
		frame.setLayoutParams(params);
		this.addView(frame);
		mMainView = new MainView(cntxt, mAppData);
		frame.addView(mMainView);

		// ★ 広告ビュー
		if (mAppData.getAdMgr() != null) {
			// 広告用フレーム
			mAdFrame = new LinearLayout(cntxt);
			mAdFrame.setOrientation(LinearLayout.HORIZONTAL);
			mAdFrame.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
			// Ad height is scaled by density, e.g. a height of 50 at density 2.0 gives 100 px.
			int height = (int) (mAppData.getAdMgr().getAdHeight() * mAppData.getScaledDensity());
			params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, height);
			params.setMargins(0, 0, 0, 0);
			params.weight = 0;
			mAdFrame.setLayoutParams(params);
			this.addView(mAdFrame);
			// 広告用レイアウト
			LinearLayout layout = new LinearLayout(cntxt);
			layout.setOrientation(LinearLayout.HORIZONTAL);
			layout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
			params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params.setMargins(0, 0, 0, 0);
			params.weight = 0;
			layout.setLayoutParams(params);
			mAdFrame.addView(layout);
			// Inner layout the ad manager builds into; changeAd discards it and replaces it.
			mAdLayout = layout;
			// 広告作成
			mAppData.getAdMgr().create(mAppData.getActivity(), mAdLayout);
		}
	}
	
	// ビューの更新
	public void updateView() {

		if (mMainView != null) {
			mMainView.drawBuf();
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}
	
	// 広告を変更
	public void changeAd(int adNo) {

		Context cntxt = this.getContext();
		
		// 広告をクリア
		if (mAdFrame != null) {
			// Every ad view is removed first. For any adNo other than the Nend banner the strip is
			// left empty.
			mAdFrame.removeAllViews();
			mAdLayout = null;
		}
		// 新しい広告の設定 (50: Nend バナー)
		if (adNo == AdMgr.ADTYPE_NEND_BANNER) {
			// Nend広告
			if (mAppData.getAdMgrNendBanner() != null) {
				// 広告用レイアウト
				LinearLayout layout = new LinearLayout(cntxt);
				layout.setOrientation(LinearLayout.HORIZONTAL);
				layout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
				params.setMargins(0, 0, 0, 0);
				params.weight = 0;
				layout.setLayoutParams(params);
				mAdFrame.addView(layout);
				mAdLayout = layout;
				// 広告作成
				mAppData.getAdMgrNendBanner().create(mAppData.getActivity(), mAdLayout);
			}
		}
	}
	
	// フェーズ変更通知
	 public void onChangePhase(int phase) {
		 
	 }
	 
	// 外部への通知
	public boolean onExecute(int code, int param1, int param2, Object param3) {
		// No external actions are handled here, so this always returns false.
		return false;
	}
}

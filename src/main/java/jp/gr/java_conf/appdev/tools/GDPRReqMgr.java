package jp.gr.java_conf.appdev.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.google.ads.consent.ConsentInformation;

/**
 * Asks for consent to personalised ads where the consent service says it is needed (GDPR), keeps
 * the answer in SharedPreferences and reports it through OnResultListener.
 */
public class GDPRReqMgr
{
	/** 広告の同意状態 */
	public enum ADConsent {
		/** 未回答 */
		ADUnknown,
		/** パーソナライズなし */
		ADNonPersonalized,
		/** パーソナライズ可 */
		ADPersonalizedOk
	}

	/**
	 * リスナー：同意状態の通知
	 */
	public interface OnResultListener {
		/**
		 * @param result true = the consent state was worked out, false = the check failed
		 * @param required true = consent applies to this user but no answer was given (form closed)
		 * @param status the answer; ADPersonalizedOk also when consent does not apply to this user
		 */
		void onResult(boolean result, boolean required, ADConsent status);
	}

	private static final String PREF_NAME = "GDPRReqMgr";
	private static final String PREF_KEY_CONSENT = "ADConsent";

	private Activity mActivity = null;
	private String mPublisherId = null;
	private String mPrivacyPolicyUrl = null;
	/** 1 = consent applies to this user. Read every frame from the game thread. */
	private volatile int mNeedConsent = 0;

	/**
	 * コンストラクタ
	 * @param activity アクティビティ (dialogs and preferences)
	 * @param publisherId 広告の公開者ID
	 * @param privacyPolicyUrl プライバシーポリシーのURL (shown in the form)
	 */
	public GDPRReqMgr(Activity activity, String publisherId, String privacyPolicyUrl) {
		mActivity = activity;
		mPublisherId = publisherId;
		mPrivacyPolicyUrl = privacyPolicyUrl;
	}

	/**
	 * テストモード設定
	 * @param mode 0 = none: the consent service decides (the only mode the game uses)
	 */
	public void testMode(int mode) {
	}

	/**
	 * Works out whether consent applies to this user. If it does and no answer is kept, the form is
	 * shown first. Then the listener is called once.
	 * @param l リスナー
	 */
	public void execute(OnResultListener l) {
		boolean required;
		try {
			required = ConsentInformation.isConsentRequired();
		}
		catch (RuntimeException e) {
			ToolDbg.logout("GDPRReqMgr: consent check failed (" + mPublisherId + ") : " + e);
			mNeedConsent = 0;
			report(l, false, false, ADConsent.ADUnknown);
			return;
		}
		mNeedConsent = required ? 1 : 0;

		if (!required) {
			report(l, true, false, ADConsent.ADPersonalizedOk);
			return;
		}
		ADConsent kept = getKeptConsent();
		if (kept != ADConsent.ADUnknown) {
			report(l, true, false, kept);
			return;
		}
		showForm(l);
	}

	/**
	 * 同意が必要なユーザーか (no I/O; safe to call every frame from any thread)
	 * @return 1 = consent applies to this user, 0 = it does not or is not known yet
	 */
	public int getCurrentNeedConsent() {
		return mNeedConsent;
	}

	/**
	 * 同意フォームを表示する。A button keeps the answer; the report is made when the dialog goes away,
	 * so the back key and every other way of closing report too. The listener gets the new answer,
	 * or the kept one if the form is closed without an answer.
	 * @param l リスナー
	 */
	public void showForm(final OnResultListener l) {
		final ADConsent kept = getKeptConsent();
		final ADConsent[] answer = { null };
		String msg = "This game shows ads. Our ad partners can use data from your device to show ads that"
				+ " suit you (personalized ads), or show ads that do not use it (non-personalized ads).\n\n"
				+ "You can change your choice at any time with \"Settings\" on the title screen.\n\n"
				+ "Privacy policy:\n" + mPrivacyPolicyUrl;
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setTitle("Ads and your data");
		builder.setMessage(msg);
		builder.setCancelable(true);
		builder.setPositiveButton("Personalized ads", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				answer[0] = ADConsent.ADPersonalizedOk;
			}
		});
		builder.setNegativeButton("Non-personalized ads", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				answer[0] = ADConsent.ADNonPersonalized;
			}
		});
		builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (answer[0] != null) {
					keepConsent(answer[0]);
					report(l, true, false, answer[0]);
				} else {
					report(l, true, kept == ADConsent.ADUnknown && mNeedConsent > 0, kept);
				}
			}
		});
		builder.show();
	}

	/**
	 * 保存済みの回答を取得
	 * @return the kept answer, or ADUnknown
	 */
	private ADConsent getKeptConsent() {
		SharedPreferences pref = mActivity.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		return ADConsent.valueOf(pref.getString(PREF_KEY_CONSENT, ADConsent.ADUnknown.name()));
	}

	/**
	 * 回答を保存
	 * @param status 回答
	 */
	private void keepConsent(ADConsent status) {
		mActivity.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit()
				.putString(PREF_KEY_CONSENT, status.name()).apply();
	}

	/**
	 * Passes a result to the listener.
	 */
	private static void report(OnResultListener l, boolean result, boolean required, ADConsent status) {
		ToolDbg.logout("GDPRReqMgr result=" + result + " required=" + required + " status=" + status);
		if (l != null) {
			l.onResult(result, required, status);
		}
	}
}

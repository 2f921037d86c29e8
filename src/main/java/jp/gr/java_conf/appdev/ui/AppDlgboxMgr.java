package jp.gr.java_conf.appdev.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.gr.java_conf.appdev.main.AppData;
import jp.gr.java_conf.appdev.tools.DlgboxMgr;
import jp.gr.java_conf.appdev.tools.ToolDbg;

/**
 * The app's message, confirmation and text input dialogs, built with tools.DlgboxMgr.
 * Each show call uses its own DlgboxMgr, so a dialog opened while another is still showing does not
 * take over the first one's listener or result. The listener hears every way a dialog closes: the OK
 * button gives result true, the Cancel button and the back key give false.
 */
public class AppDlgboxMgr {

	/** ダイアログタイプ OKのみ */
	public static final int TYPE_MSGBOX = 1;
	/** ダイアログタイプ OK/CANCEL */
	public static final int TYPE_OKCANCEL = 2;
	/** ダイアログタイプ テキスト入力 */
	public static final int TYPE_INPUTTEXT = 4;

	private AppData mAppData = null;
	/** Text typed into the last input dialog (TYPE_INPUTTEXT), or null. */
	private String mResultStr = null;

	/**
	 * リスナー：ダイアログを閉じた時
	 */
	public interface ResultListener {
		/**
		 * @param result true = OK, false = Cancel or back key
		 * @param id the dialog type given to showDlg (1, 2 or 4)
		 * @param value the value given to showDlg, unchanged
		 */
		void onClose(boolean result, int id, int value);
	}

	/**
	 * The scaled density is read at show time, because AppData works it out after building this.
	 * @param appData アプリ情報
	 */
	public AppDlgboxMgr(AppData appData) {
		mAppData = appData;
	}

	/**
	 * ダイアログを表示する
	 * @param type TYPE_MSGBOX(1), TYPE_OKCANCEL(2) or TYPE_INPUTTEXT(4)
	 * @param l listener, may be null
	 * @param title タイトル (null = none)
	 * @param message メッセージ本文
	 * @param iconResId R.drawable id shown beside the message (0 = none)
	 * @param okText OK button text (null = default)
	 * @param cancelText Cancel button text (null = default)
	 * @param reserved unused (callers pass 0)
	 * @param cancelable false = the back key does not close the dialog
	 * @param value handed back to the listener unchanged
	 * @return true = shown
	 */
	public boolean showDlg(int type, ResultListener l, String title, String message, int iconResId,
			String okText, String cancelText, int reserved, boolean cancelable, int value) {
		return showDlg(type, l, title, message, iconResId, okText, cancelText, reserved, cancelable, value, 0, 0, 0);
	}

	/**
	 * ダイアログを表示する (画像付き)
	 * As the 10-argument form, plus a picture shown under the message.
	 * @param imageResId R.drawable id of the picture (0 = none)
	 * @param imageWidth picture width in dp
	 * @param imageHeight picture height in dp
	 * @return true = shown
	 */
	public boolean showDlg(final int type, final ResultListener l, String title, String message, int iconResId,
			String okText, String cancelText, int reserved, boolean cancelable, int value,
			int imageResId, int imageWidth, int imageHeight) {

		int dlgType;
		switch (type) {
		case TYPE_MSGBOX:
			dlgType = DlgboxMgr.DLGTYPE_MSGBOX;
			break;
		case TYPE_OKCANCEL:
			dlgType = DlgboxMgr.DLGTYPE_OKCANCEL;
			break;
		case TYPE_INPUTTEXT:
			dlgType = DlgboxMgr.DLGTYPE_INPUTTEXT;
			break;
		default:
			ToolDbg.logout("AppDlgboxMgr.showDlg: unknown type " + type);
			return false;
		}

		Context cntxt = (mAppData == null) ? null : mAppData.getContext();
		if (cntxt == null) {
			return false;
		}
		float sd = mAppData.getScaledDensity();
		if (sd <= 0.0f) {
			sd = 1.0f;
		}

		DlgboxMgr.DlgParams params = new DlgboxMgr.DlgParams();
		params.mDlgType = dlgType;
		params.mUserParamInt = value;
		params.mTitle = title;
		params.mMessage = message;
		params.mIconId = iconResId;
		if (okText != null) {
			params.mOkButtonText = okText;
		}
		if (cancelText != null) {
			params.mCancelButtonText = cancelText;
		}
		params.mFlagCancelable = cancelable;

		// A new input starts empty, so a cancelled input leaves no old text behind.
		if (type == TYPE_INPUTTEXT) {
			mResultStr = null;
		}

		ExDlgboxMgr dlgboxMgr = new ExDlgboxMgr(cntxt, imageResId,
				(int) (imageWidth * sd), (int) (imageHeight * sd));
		dlgboxMgr.setScaledDensity(sd);
		return dlgboxMgr.showDlg(params, new DlgboxMgr.OnCloseListener() {
			@Override
			public void onClose(final DlgboxMgr.DlgParams event, final boolean updated_flag) {
				if (type == TYPE_INPUTTEXT && updated_flag) {
					mResultStr = event.mValueStr;
				}
				if (l != null) {
					l.onClose(updated_flag, type, event.mUserParamInt);
				}
			}
		});
	}

	/**
	 * メッセージ表示 (OKのみ)
	 * @param message メッセージ本文
	 * @param title タイトル (null = none)
	 * @param iconResId R.drawable id of the icon (0 = none)
	 * @return true = shown
	 */
	public boolean showDlg_Msgbox(String message, String title, int iconResId) {
		return showDlg_Msgbox(message, title, iconResId, null);
	}

	/**
	 * メッセージ表示 (OKのみ)
	 * The listener hears OK (true) and the back key (false) alike.
	 * @param message メッセージ本文
	 * @param title タイトル (null = none)
	 * @param iconResId R.drawable id of the icon (0 = none)
	 * @param l listener, may be null
	 * @return true = shown
	 */
	public boolean showDlg_Msgbox(String message, String title, int iconResId, ResultListener l) {
		return showDlg(TYPE_MSGBOX, l, title, message, iconResId, null, null, 0, true, 0);
	}

	/**
	 * 入力された文字列を取得
	 * @return text from the last input dialog's OK, or what setResultStr stored; null if none
	 */
	public String getResultStr() {
		return mResultStr;
	}

	/**
	 * 入力された文字列を設定
	 * @param s 文字列
	 */
	public void setResultStr(String s) {
		mResultStr = s;
	}

	/**
	 * DlgboxMgr with two additions: the message of an input dialog (which DlgboxMgr leaves out) is
	 * shown above the edit box, and an optional picture is shown under the message.
	 */
	private static class ExDlgboxMgr extends DlgboxMgr {

		private int mImageResId = 0;
		private int mImageWidth = 0;
		private int mImageHeight = 0;
		private boolean mImageAdded = false;

		/**
		 * @param context コンテキスト
		 * @param imageResId R.drawable id of the picture (0 = none)
		 * @param imageWidth picture width in px
		 * @param imageHeight picture height in px
		 */
		ExDlgboxMgr(Context context, int imageResId, int imageWidth, int imageHeight) {
			super(context);
			mImageResId = imageResId;
			mImageWidth = imageWidth;
			mImageHeight = imageHeight;
		}

		@Override
		public boolean showDlg(final DlgParams event, final OnCloseListener listener) {
			boolean r = super.showDlg(event, listener);
			if (r && event.mDlgType == DLGTYPE_INPUTTEXT && event.mMessage != null
					&& mEditText != null && mEditText.getParent() instanceof ViewGroup) {
				int margin = (int) (10.0f * getScaledDensity());
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				params.setMargins(margin, margin, margin, 0);
				TextView tv = new TextView(getContext());
				tv.setLayoutParams(params);
				tv.setText(event.mMessage);
				((ViewGroup) mEditText.getParent()).addView(tv, 0);
				defaultSettingForTextView(tv);
			}
			return r;
		}

		/**
		 * DlgboxMgr calls this for the message text once it is in the layout, so the picture goes
		 * into the same vertical layout, under the message (or under the icon and message row).
		 */
		@Override
		protected void defaultSettingForTextView(final TextView textview) {
			super.defaultSettingForTextView(textview);
			if (mImageResId == 0 || mImageAdded || textview == null) {
				return;
			}
			ViewParent parent = textview.getParent();
			if (parent instanceof LinearLayout
					&& ((LinearLayout) parent).getOrientation() == LinearLayout.HORIZONTAL) {
				parent = parent.getParent();
			}
			if (!(parent instanceof LinearLayout)) {
				return;
			}
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					mImageWidth > 0 ? mImageWidth : ViewGroup.LayoutParams.WRAP_CONTENT,
					mImageHeight > 0 ? mImageHeight : ViewGroup.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER_HORIZONTAL;
			int margin = (int) (10.0f * getScaledDensity());
			params.setMargins(margin, 0, margin, margin);
			ImageView imageView = new ImageView(getContext());
			imageView.setLayoutParams(params);
			imageView.setScaleType(ScaleType.FIT_CENTER);
			imageView.setImageResource(mImageResId);
			((LinearLayout) parent).addView(imageView);
			mImageAdded = true;
		}
	}
}

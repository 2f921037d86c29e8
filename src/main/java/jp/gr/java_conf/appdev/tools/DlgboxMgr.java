/*
 * Builds and shows Android AlertDialogs for plain messages, OK/Cancel confirmations, single-line
 * text or number input, item lists and single-choice lists, and reports the user's answer through
 * callbacks. The message overloads reset and fill the shared mDlgParamsInit, then hand it to
 * showDlg(DlgParams, listener), which copies it into mDlgParamsResult, builds a scrolling body
 * with message, optional icon and edit box, and wires the buttons to the stored listener.
 * Listeners, the edit box and the result object are instance fields, so each show call replaces
 * the previous call's state, and a dialog still open when another is shown reports through the
 * newer listener. The list dialogs report through mOnSelectListener the tapped position, or -1 on
 * cancel.
 */
package jp.gr.java_conf.appdev.tools;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * <h2>■DlgboxMgr クラス（ダイアログボックスを管理する）</h2>
 */
public class DlgboxMgr
{
  //=============================================================================
  // 定義
  //=============================================================================

  //------------- --定数

  // ＜showDlg内の定義＞

  /** ダイアログタイプ 不明 */
  public static final int   DLGTYPE_UNKNOWN       = 0;
  /** ダイアログタイプ 入力:テキストボックス+OKCANCEL */
  public static final int   DLGTYPE_INPUTTEXT     = 10;
  /** ダイアログタイプ 入力:テキストボックス+OKCANCEL[数値必須入力] */
  public static final int   DLGTYPE_INPUTTEXT_INT = 11;
  /** ダイアログタイプ OKCANCEL */
  public static final int   DLGTYPE_OKCANCEL      = 30;
  /** ダイアログタイプ MSG */
  public static final int   DLGTYPE_MSGBOX        = 50;
  /** ダイアログ詳細情報 */
  public static class DlgParams {
    /**
     * One of the DLGTYPE_ constants; the switch in showDlg picks the buttons and widgets from it,
     * and any other value gives a dialog with no buttons and no body.
     */
    public int     mDlgType;           /** ダイアログタイプ(操作区分) */
    /**
     * Carried through copy() unchanged and never read by showDlg, so the listener receives back
     * whatever the caller put here.
     */
    public int     mUserParamInt;      /** ユーザーが自由に使えるパラメータ */
    public String  mTitle;             /** タイトル */
    public String  mMessage;           /** メッセージ本文 */
    public String  mMessageSub;        /** メッセージ補足 */
    /**
     * Preloaded into the edit box; in the result object it is replaced by the box text on OK, or
     * by "" when the dialog has no box.
     */
    public String  mValueStr;          /** 入力情報(修正後データ) */
    public String  mValueStrSub;       /** サブ文字列 */
    /**
     * 0 means a text-only message; any other value puts an ImageView to the left of the message
     * text.
     */
    public int     mIconId;            /** R.drawable.XXXX を設定 */
    public String  mOkButtonText;      /** OKボタンに表示する文字列 */
    public String  mCancelButtonText;  /** CANCELボタンに表示する文字列 */
    /**
     * Passed to AlertDialog.Builder.setCancelable, so false blocks closing by the back key.
     */
    public boolean mFlagCancelable;    /** true:戻るボタン押下時にダイアログをキャンセル可, false:キャンセル不可 */

    /**
     * Every assignment here is overwritten by reset(), which leaves the button texts as "Ok" and
     * "Cancel", not null.
     */
    public DlgParams() {
      mTitle = null;
      mMessage = null;
      mMessageSub = null;
      mValueStr = null;
      mValueStrSub = null;
      mOkButtonText = null;
      mCancelButtonText = null;
      mFlagCancelable = true;
      reset();
    }
    /**
     * 全パラメータの指定されている状態を初期化する。
     */
    public void reset() {
      mDlgType = DLGTYPE_UNKNOWN;
      mUserParamInt = 0;
      mTitle = null;
      mMessage = null;
      mMessageSub = null;
      mValueStr = null;
      mValueStrSub = null;
      mIconId = 0;
      mOkButtonText = "Ok";
      mCancelButtonText = "Cancel";
      mFlagCancelable = true;
    }
    /**
     * パラメータのコピーを行う。
     * 文字列は新しいインスタンスとして複製する。
     * @param src   コピー元
     */
    public void copy(DlgParams src) {
      // Reset first, so a null source leaves this object at its defaults rather than holding old
      // values.
      reset();
      if (src == null) {
    	  return;
      }
      mDlgType          = src.mDlgType;
      mUserParamInt     = src.mUserParamInt;
      mTitle            = src.mTitle == null ? null : new String(src.mTitle);
      mMessage          = src.mMessage == null ? null : new String(src.mMessage);
      mMessageSub       = src.mMessageSub == null ? null : new String(src.mMessageSub);
      mValueStr         = src.mValueStr == null ? null : new String(src.mValueStr);
      mValueStrSub      = src.mValueStrSub == null ? null : new String(src.mValueStrSub);
      mIconId           = src.mIconId;
      mOkButtonText     = src.mOkButtonText == null ? null : new String(src.mOkButtonText);
      mCancelButtonText = src.mCancelButtonText == null ? null : new String(src.mCancelButtonText);
      mFlagCancelable   = src.mFlagCancelable;
    }
  }

  //------------- --コンストラクタ
  /**
   * DlgboxMgr クラスのコンストラクタ
   * @param context コンテキスト
   */
  public DlgboxMgr(Context context) {
    // Every show method returns false without showing anything when this context is null.
    mContext = context;
  }

  //=============================================================================
  // メンバ変数
  //=============================================================================

  public DlgParams               mDlgParamsInit   = new DlgParams();
  /**
   * mDlgParamsInit is the scratch object the message overloads reset and fill; mDlgParamsResult
   * receives a copy of the shown params and is the same instance passed to onClose on every call.
   */
  public DlgParams               mDlgParamsResult = new DlgParams();

  protected OnCloseListener      mOnCloseListener = null;    // リスナー:ボタン操作時
  protected OnSelectListener     mOnSelectListener = null;   // リスナー:選択時
  protected Context              mContext = null;            // コンテキスト情報
  protected EditText             mEditText = null;           // エディットボックスオブジェクト
  /**
   * Scales the 10-unit margin and the 57-unit icon size; for example 2.0 gives 20 px margins and a
   * 114 px icon.
   */
  protected float                mScaledDensity = 1.0f;      // サイズ調整用パラメータ

  protected String               mDefaultTitle = null;
  protected String               mDefaultOk = "OK";
  /**
   * Label of the Cancel button in showSingleChoiceDlg; showDlg takes its button labels from the
   * params instead.
   */
  protected String               mDefaultCancel = "Cancel";

  /**
   * Holds only the dialog built by showSingleChoiceDlg, so tapping an item can dismiss it.
   */
  protected AlertDialog          mAlertDialog = null;

  //=============================================================================
  // インターフェース
  //=============================================================================
  /**
   * リスナー処理：showDlg用
   * インターフェース
   */
  public interface OnCloseListener {
    /**
     * updated_flag is true only from the OK button, and false from the Cancel button or a cancel
     * by the back key.
     */
    void onClose(final DlgParams event, final boolean updated_flag);
  }

  /**
   * リスナー処理：選択リスト
   * インターフェース
   */
  public interface OnSelectListener {
    /**
     * position is the tapped index with true, or -1 with false when the dialog is cancelled.
     */
    void onSelect(final int position, final boolean updated_flag);
  }

  /*================================================================
    getter / setter
  ================================================================*/

  /**
   * 表示倍率取得
   * @return 表示倍率
   */
  protected float getScaledDensity() {
    return mScaledDensity;
  }
  /**
   * 表示倍率設定
   * @param scaledDensity 表示倍率
   */
  public void setScaledDensity(final float scaledDensity) {
    // Read when each dialog is built, so it must be set before the show call to take effect.
    mScaledDensity = scaledDensity;
  }


  /**
   * コンテキスト取得
   * @return コンテキスト
   */
  protected Context getContext() {
    return mContext;
  }

  /**
   * デフォルトタイトル設定
   * @param defaultTitle デフォルトタイトル
   */
  public void setDefaultTitle(final String defaultTitle) {
    mDefaultTitle = defaultTitle;
  }

  /**
   * デフォルトタイトル取得
   * @return デフォルトタイトル
   */
  public String getDefaultTitle() {
    return mDefaultTitle;
  }


  /*================================================================
    独自メソッド
  ================================================================*/

  /*----------------------------------------------------------------
  【メッセージを通知する】
  ----------------------------------------------------------------*/

  /**
   * メッセージを表示する
   * @param resourceId R.id.??? メッセージ用リソースID
   * @param dlg_type  ダイアログタイプ DlgboxMgr.DLGTYPE_MSGBOX etc
   * @param listener  リスナー：showDlg()でのみ利用可
   */
  public boolean showDlg(final int resourceId, final int dlg_type, final OnCloseListener listener) { return showDlg(getString(resourceId), dlg_type, listener); }
  /**
   * Resetting drops any icon, button text or flag set earlier on mDlgParamsInit; a null
   * mDefaultTitle gives a dialog without a title.
   */
  public boolean showDlg(final String message, final int dlg_type, final OnCloseListener listener) {
	  mDlgParamsInit.reset();
	  mDlgParamsInit.mDlgType = dlg_type;
	  mDlgParamsInit.mTitle = mDefaultTitle;
	  mDlgParamsInit.mMessage = message;
      return showDlg( mDlgParamsInit, listener );
  }

  /**
   * メッセージを表示する(OKCANCEL タイプ固定)
   * @param resourceId R.id.??? メッセージ用リソースID
   * @param listener  リスナー：showDlg()でのみ利用可
   */
  public boolean showDlg(final int resourceId, final OnCloseListener listener) { return showDlg(getString(resourceId), listener); }
  /**
   * Same as the overload above with the type fixed to DLGTYPE_OKCANCEL.
   */
  public boolean showDlg(final String message, final OnCloseListener listener) {
	  mDlgParamsInit.reset();
	  mDlgParamsInit.mDlgType = DLGTYPE_OKCANCEL;
	  mDlgParamsInit.mTitle = mDefaultTitle;
	  mDlgParamsInit.mMessage = message;
      return showDlg( mDlgParamsInit, listener );
  }

  /**
   * メッセージを表示する(MSG タイプ固定)
   * @param resourceId R.id.??? メッセージ用リソースID
   */
  public boolean showDlg(final int resourceId) { return showDlg(getString(resourceId)); }
  /**
   * No listener is passed, so the OK button only closes the dialog.
   */
  public boolean showDlg(final String message) {
	  mDlgParamsInit.reset();
	  mDlgParamsInit.mDlgType = DLGTYPE_MSGBOX;
	  mDlgParamsInit.mTitle = mDefaultTitle;
	  mDlgParamsInit.mMessage = message;
      return showDlg( mDlgParamsInit, null );
  }

  /**
   * メッセージを表示する
   * @param event    値情報
   * @param listener  リスナー：showDlg()でのみ利用可
   */
  public boolean showDlg(final DlgParams event, final OnCloseListener listener) {
    // A true result only means the dialog was built and shown, not that the user answered.
    if (event == null) {
      return false;
    }
    // 初期情報設定
    Context ctx = getContext();
    if (ctx == null) {
      return false;
    }
    int style_ok = 0;
    int style_cancel = 0;
    int style_message = 0;
    int style_editbox = 0;
    boolean edittype_numeric = false;	// 入力文字制限

    // The copy is taken before building, so later changes to event do not reach the listener, and
    // on cancel mValueStr keeps its starting value.
    mDlgParamsResult.copy(event);	// 結果保存と値の初期化
    mOnCloseListener = listener;    // リスナー保存

    float sd = getScaledDensity();					// 実解像度/論理解像度による倍率
    // Shared margin for the message, icon row and edit box.
    int margin = (int)(10.0f * sd);

    // ダイアログタイプにより動作の変更
    switch (event.mDlgType) {
    case DLGTYPE_MSGBOX:
      style_ok = 1;
      style_message = 1;
      break;
    case DLGTYPE_OKCANCEL:
      style_ok = 1;
      style_cancel = 1;
      style_message = 1;
      break;
    // Falls through on purpose: the number type adds digit-only input, then gets the same OK,
    // Cancel and edit box as the text type. Neither input type shows mMessage.
    case DLGTYPE_INPUTTEXT_INT:
      edittype_numeric = true;
    case DLGTYPE_INPUTTEXT:
      style_ok = 1;
      style_cancel = 1;
      style_editbox = 1;
      break;
    case DLGTYPE_UNKNOWN:
    // With no style flag set, the dialog shows only its title, if any.
    default:
      // 部品なしのまま表示する。
      break;
    }

    // ダイアログクラスの生成
    AlertDialog.Builder alert_dialog = new AlertDialog.Builder(ctx);
    alert_dialog.setCancelable(event.mFlagCancelable);

    // タイトルの設定
    if (event.mTitle != null) {
      alert_dialog.setTitle(event.mTitle);
    }

    // 外枠設定
    ScrollView layout_baseold = null;	// 表示量が多い場合はスクロール付きとする。
    // The scroll view is the dialog's content, so long messages scroll; the vertical LinearLayout
    // built below goes inside it because a ScrollView takes a single child.
    layout_baseold = new ScrollView(ctx);
    LayoutParams layout_params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT); // 幅,高さを指定する
    layout_params.setMargins(0, 0, 0, 0);
    layout_baseold.setLayoutParams(layout_params);

    alert_dialog.setView(layout_baseold);

    // 外枠設定
    LinearLayout layout_base;
    layout_base = new LinearLayout(ctx);
    layout_base.setOrientation(LinearLayout.VERTICAL);
    layout_base.setGravity(Gravity.LEFT);
    layout_params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
    layout_params.setMargins(0, 0, 0, 0);
    layout_base.setLayoutParams(layout_params);

    if (layout_baseold == null) {
      alert_dialog.setView(layout_base);
    }
    else {
      layout_baseold.addView(layout_base);
    }

    // メッセージ設定
    if (style_message != 0) {
      // Without an icon the message TextView goes straight into the vertical layout; with one, a
      // horizontal row holds the icon and then the text.
      if (event.mIconId == 0) {
    	 TextView textview_message = new TextView(ctx);
         layout_params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT); // 幅,高さを指定する
         textview_message.setLayoutParams(layout_params);
         layout_params.setMargins(margin, margin, margin, margin);
         textview_message.setLayoutParams(layout_params);
         // A null message is shown as empty text.
         textview_message.setText(event.mMessage == null ? "" : event.mMessage);
         layout_base.addView(textview_message);
         // Applied after the view is added, to set the text colour on old platform versions.
         defaultSettingForTextView(textview_message);
      }
      else {
    	  // For example, a scaled density of 1.5 gives (int)85.5 = 85 px per side, used as fixed,
    	  // minimum and maximum size.
    	  int icon_view_size = (int)(57.0f * sd);
	      LinearLayout layout_message = new LinearLayout(ctx);
	      layout_params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT); // 幅,高さを指定する
	      layout_params.setMargins(margin, margin, margin, margin);
	      layout_message.setLayoutParams(layout_params);
	      layout_message.setOrientation(LinearLayout.HORIZONTAL);
	      layout_message.setGravity(Gravity.LEFT);		// 横幅いっぱいを利用し左に詰めて表示する

	      layout_base.addView(layout_message);

	      LinearLayout.LayoutParams layout_params2 = new LinearLayout.LayoutParams(icon_view_size, icon_view_size);
	      // アイコン設定
	      ImageView iconView = new ImageView(ctx);
	      iconView.setLayoutParams(layout_params2);
	      iconView.setImageResource(event.mIconId);
	      iconView.setMaxWidth(icon_view_size);
	      iconView.setMaxHeight(icon_view_size);
	      iconView.setMinimumWidth(icon_view_size);
	      iconView.setMinimumHeight(icon_view_size);
	      layout_message.addView(iconView);

	      // テキスト設定
	      layout_params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT); // 幅,高さを指定する
	      TextView textview_message = new TextView(ctx);
	      textview_message.setLayoutParams(layout_params);
	      layout_params.setMargins(margin, margin, margin, margin);
	      textview_message.setLayoutParams(layout_params);
	      textview_message.setText(event.mMessage == null ? "" : event.mMessage);
	      layout_message.addView(textview_message);
	      defaultSettingForTextView(textview_message);
      }
    }

    // エディットボックス設定
    // Cleared first, so a dialog without an edit box does not read one left by an earlier dialog.
    mEditText = null;
    if (style_editbox != 0) {
      EditText edittext = new EditText(ctx);
      layout_params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT); // 幅,高さを指定する
      edittext.setLayoutParams(layout_params);	// 値更新
      layout_params.setMargins(margin, margin, margin, margin);
      edittext.setLayoutParams(layout_params);
      if (edittype_numeric) {
        // TYPE_CLASS_NUMBER brings up a digit keyboard; the result is still handed back as a
        // String in mValueStr.
        edittext.setInputType(InputType.TYPE_CLASS_NUMBER);
      } else {
        edittext.setInputType(InputType.TYPE_CLASS_TEXT);
      }
      // Limits the box to a single visible line.
      edittext.setMaxLines(1);								// 一行のみの表示となる
      edittext.setText(event.mValueStr == null ? "" : event.mValueStr);
      layout_base.addView(edittext);
      // Stored so the OK handler can read the text after the user presses the button.
      mEditText = edittext;
    }

    // OKボタン設定
    if (style_ok != 0) {
      alert_dialog.setPositiveButton(event.mOkButtonText, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(final DialogInterface dialog, final int which) {
          // With no listener, OK only closes the dialog and the typed text is not stored.
          if (mOnCloseListener != null) {
        	try {
        	  // For dialogs without an edit box mEditText is null, so this throws and the catch
        	  // stores ""; a getText() result that is not a SpannableStringBuilder also ends in
        	  // the catch.
        	  SpannableStringBuilder sb = (SpannableStringBuilder)mEditText.getText();
        	  mDlgParamsResult.mValueStr = new String(sb.toString());
        	}
        	catch (Exception e) {
              mDlgParamsResult.mValueStr = "";					// 入力欄なし
        	}
            mOnCloseListener.onClose(mDlgParamsResult, true);
          }
        }
      });
    }
    // CANCELボタン設定
    if (style_cancel != 0) {
      alert_dialog.setNegativeButton(event.mCancelButtonText, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(final DialogInterface dialog, final int which) {
          if (mOnCloseListener != null) {
            // The result object is passed as it was copied, so mValueStr still holds the starting
            // value.
            mOnCloseListener.onClose(mDlgParamsResult, false);
          }
        }
      });
    }

    // CANCEL/BackKey
    alert_dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
      @Override
      public void onCancel(final DialogInterface dialogInterface) {
        // Back-key and other cancels are reported just like the Cancel button, with false.
        if (mOnCloseListener != null) {
          mOnCloseListener.onClose(mDlgParamsResult, false);
        }
      }
    });
    // 構築して表示
    alert_dialog.create().show();

    return true;
  }

  /*----------------------------------------------------------------
  【リスト形式の選択】
  ----------------------------------------------------------------*/

  /**
   * リスト形式の選択
   * @param name リスト情報
   * @param title タイトル - 不要な場合、nullを指定。
   */
  public boolean showSelectList( final String[] name, final String title, final OnSelectListener listener ) {
    // 初期情報設定
    Context ctx = getContext();
    // Unlike showDlg, no params object is copied; only the listener is kept.
    if (ctx == null) {
      return false;
    }

    // 設定保存
    mOnSelectListener = listener;    // リスナー保存

    // ダイアログクラスの生成
    AlertDialog.Builder alert_dialog = new AlertDialog.Builder(ctx);

    // タイトルの設定
    if (title != null) {
      alert_dialog.setTitle(title);
    }

    // A tap on an item reports its index with true; AlertDialog closes plain item lists after the
    // tap.
    alert_dialog.setItems(name,
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(final DialogInterface dialog, final int which) {
            if (mOnSelectListener != null) {
              mOnSelectListener.onSelect(which, true);
            }
          }
        }
    );

    // CANCEL/BackKey
    alert_dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
      @Override
      public void onCancel(final DialogInterface dialogInterface) {
        if (mOnSelectListener != null) {
          // -1 tells the listener that nothing was chosen.
          mOnSelectListener.onSelect(-1, false);
        }
      }
    });

    // 構築して表示
    alert_dialog.show();
    return true;
  }

  /*----------------------------------------------------------------
  【単独値 選択】
  ----------------------------------------------------------------*/

  /**
   * 単独値 選択
   * @param value リスト情報
   * @param title タイトル - 不要な場合、nullを指定。
   * @param defaultPos 初期選択位置
   * @param listener リスナー
   */
  public boolean showSingleChoiceDlg(final String[] value, final String title, int defaultPos, OnSelectListener listener) {
    // 初期情報設定
    Context ctx = getContext();
    if (ctx == null) {
      return false;
    }

    // 設定保存
    mOnSelectListener = listener;    // リスナー保存

    // ダイアログクラスの生成
    AlertDialog.Builder alert_dialog = new AlertDialog.Builder(ctx);

    // タイトルの設定
    if (title != null) {
      alert_dialog.setTitle(title);
    }

    // defaultPos marks the item shown as checked at start; -1 leaves none checked.
    alert_dialog.setSingleChoiceItems(value, defaultPos,
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(final DialogInterface dialog, final int which) {
        	if (mOnSelectListener != null) {
                mOnSelectListener.onSelect(which, true);
            }
        	// Single-choice lists stay open after a tap, so the stored dialog is dismissed here,
        	// and any exception from dismiss is ignored.
        	if (mAlertDialog != null) {
              try {
            	mAlertDialog.dismiss();
              }
              catch (Exception e) {
              }
        	}
          }
        }
    );

    // CANCELボタン設定
    alert_dialog.setNegativeButton(mDefaultCancel, new DialogInterface.OnClickListener() {
      // The Cancel button is labelled with mDefaultCancel and reports -1 with false, like the back
      // key.
      @Override
      public void onClick(final DialogInterface dialog, final int which) {
        if (mOnSelectListener != null) {
          mOnSelectListener.onSelect(-1, false);
        }
      }
    });

    // CANCEL/BackKey
    alert_dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
      @Override
      public void onCancel(final DialogInterface dialogInterface) {
        if (mOnSelectListener != null) {
          mOnSelectListener.onSelect(-1, false);
        }
      }
    });


    // 構築して表示
    mAlertDialog = alert_dialog.create();
    // Stored before showing so the item click handler above can dismiss this dialog.
    mAlertDialog.show();
    return true;
  }

  /*----------------------------------------------------------------
  【リソースファイルから文字列を読み込む】
  ----------------------------------------------------------------*/

  /**
   * リソースIDから文字列を読み込む
   * @param res_id リソースID
   */
  protected String getString(final int res_id) {
    // Resource text is read through Tools.getResString, and a null result becomes "".
    String str = Tools.getResString(res_id, getContext());
    return (str == null) ? "" : str;
  }

  protected void defaultSettingForTextView(final TextView textview) {
	// API levels below 11 get white message text, which suits the dark default dialog theme of
	// those versions.
	if (textview != null && Build.VERSION.SDK_INT < 11){
      textview.setTextColor(Color.WHITE);	// android 3.0 より前の標準テーマの色に対応する
	}
  }

}

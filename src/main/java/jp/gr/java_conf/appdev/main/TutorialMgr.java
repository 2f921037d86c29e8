/*
 * Manages one-time tutorial messages, each identified by a type constant, and keeps a persistent
 * record of which ones have been shown. The constructor builds the fixed list of types and loads
 * the saved shown-flags. show() checks the enable flag and that type's flag, then posts
 * TUTORIALCMD_SHOW through AppData. When that command comes back through onCommand(), showUi()
 * resolves the text and image, and showDlg() marks the type as shown, saves the list and opens a
 * message box. Closing the start-game box chains to the enemy-unit tutorial.
 */
package jp.gr.java_conf.appdev.main;

import android.graphics.Canvas;
import android.view.MotionEvent;

import java.util.ArrayList;

import jp.gr.java_conf.appdev.game.tactics.R;
import jp.gr.java_conf.appdev.tools.Serializer;
import jp.gr.java_conf.appdev.ui.AppDlgboxMgr;

public class TutorialMgr {

	// ********************************************************************
	//  定数
	// ********************************************************************

	private static final int TUTORIALCMD_UNKNOWN = 0x0;
	
	/**
	 * Sent by show() and matched in onCommand(), so the two must use the same value.
	 */
	private static final int TUTORIALCMD_SHOW = 100;
	
	// チュートリアル種別
	public static final int TUTORIAL_UNKNOWN = 0x0;
	
	/**
	 * Each type is the list key and a case in getTypeStr()/getTypeImgId(); a type not added in
	 * init() makes getByType() return null, so show() refuses it.
	 */
	public static final int TUTORIAL_STARTGAME = 100;
	public static final int TUTORIAL_TOUCH_ENEMYUNIT = 110;
	public static final int TUTORIAL_TOUCH_OWNUNIT = 130;
	public static final int TUTORIAL_DRAG_OWNUNIT = 150;
	public static final int TUTORIAL_SELECT_BATTLEUNIT = 170;
	public static final int TUTORIAL_ROOP2 = 180;
	public static final int TUTORIAL_RANKING = 300;
	public static final int TUTORIAL_TERM_READER = 310;
	public static final int TUTORIAL_TERM_POSITION = 330;
	public static final int TUTORIAL_NEXTTURN = 350;
	
	// ユニットショップ 騎兵
	public static final int TUTORIAL_UNITSHOP_CAVALRY = 510;
	
	// ユニットショップ 弓兵
	public static final int TUTORIAL_UNITSHOP_ARCHER = 530;
	
	// ユニットショップ 砲兵
	public static final int TUTORIAL_UNITSHOP_ARTILLERY = 550;
	
	// ユニットショップ 衛生兵
	public static final int TUTORIAL_UNITSHOP_MEDIC = 570;

	
	
	
	
	
	// ********************************************************************
	//  フィールド
	// ********************************************************************
	
	private AppData mAppData = null;

		// 動作フラグ
	private boolean mFlagEnable = true;

	private int mCurrentTutorial = TUTORIAL_UNKNOWN;

	/**
	 * Order is fixed by init(), and saved flags are keyed by list position ("TutorialData" +
	 * index), so reordering or inserting entries in init() moves saved flags onto other types.
	 */
	private TutorialDataList mTutorialDataList = new TutorialDataList();
	
	
	// ********************************************************************
	//  外部クラス
	// ********************************************************************
	
	// チュートリアルデータ
	private class TutorialData {
		// 種別
		public int mType = 0;
		// 表示済みフラグ
		public boolean mFlagShow = false;
		public int mNextType = 0;
		
		public TutorialData() {
			
		}
		public TutorialData(int type) {
			mType = type;
		}
		
		public TutorialData(int type, int nextType) {
			mType = type;
			mNextType = nextType;
		}
		
		public void setDefault() {
			mFlagShow = false;
		}

		public boolean serialize(Serializer serializer, int index) {
			if (serializer == null) {
				return false;
			}
			// Each in() opens a named section that the matching out() closes, so the two calls
			// must stay balanced on both the read and the write path.
			serializer.in("TutorialData" + index);
			if (serializer.isRead()) {
				// Resetting first makes the current value, now false, the fallback, so a missing
				// key loads as "not shown".
				setDefault();
				
				mFlagShow = serializer.getBool("mFlagShow", mFlagShow);
			}
			else {
				serializer.putBool("mFlagShow", mFlagShow);
			}
			serializer.out();

			return true;
		}
	}


	private class TutorialDataList extends ArrayList<TutorialData> {

		// セーブ
		public boolean save() {
			// Returns false when the store cannot be opened.
			return serialize(false);
		}

		// ロード
		public boolean load() {
			return serialize(true);
		}
		
		private boolean serialize(boolean flagLoad) {
			boolean ret = false;

			// Opens the store named "TutorialDataList" for reading when flagLoad is true and for
			// writing otherwise.
			Serializer serializer = new Serializer(mAppData.getContext());
			if (serializer.open(flagLoad, "TutorialDataList")) {

				ret = serialize(serializer, 0);

				serializer.close();
			}

			return ret;
		}

		private boolean serialize(Serializer serializer, int idx) {
			if (serializer == null) {
				return false;
			}

			serializer.in("TutorialDataList" + idx);

			serializer.isRead();

			// The same walk serves load and save; each entry picks the direction itself through
			// isRead().
			for (int i = 0; i < size(); i++) {
				TutorialData tutorialData = get(i);
				if (tutorialData == null) {
					continue;
				}

				tutorialData.serialize(serializer, i);
			}

			serializer.out();

			return true;
		}


		// 取得(Index指定)
		@Override
		public TutorialData get(int index) {
			// Returns null instead of throwing, so getByType() can pass -1 straight in:
			// searchByType(999) gives -1, and get(-1) gives null.
			if (index < 0 || index >= size()) {
				return null;
			}
			return super.get(index);
		}
		// 取得(Type指定)
		public TutorialData getByType(int type) {
			return get(searchByType(type));
		}

		// 検索(Type)
		public int searchByType(int type) {
			// Returns the index of the first entry with this type, or -1 if none matches.
			int index = -1;

			// チュートリアルタイプで検索
			for (int i = 0; i < size(); i++) {
				TutorialData tutorialData = get(i);
				if (tutorialData == null) {
					continue;
				}

				if (tutorialData.mType == type) {
					index = i;
					break;
				}
			}

			return index;
		}
	}

	// ********************************************************************
	//  コンストラクタ
	// ********************************************************************
	
	public TutorialMgr(AppData appData) {
		mAppData = appData;
		
		// The list is built and loaded here, so mAppData must already supply a context when the
		// manager is constructed.
		init();
	}
	
	// ********************************************************************
	//  メソッド
	// ********************************************************************

	private void init(){
		
		// チュートリアルの種別を追加
		
		// ゲーム開始時
		mTutorialDataList.add(new TutorialData(TUTORIAL_STARTGAME));
		
		// 戦闘時
		mTutorialDataList.add(new TutorialData(TUTORIAL_TOUCH_ENEMYUNIT));
		mTutorialDataList.add(new TutorialData(TUTORIAL_TOUCH_OWNUNIT));
		mTutorialDataList.add(new TutorialData(TUTORIAL_DRAG_OWNUNIT));
		mTutorialDataList.add(new TutorialData(TUTORIAL_SELECT_BATTLEUNIT));
		mTutorialDataList.add(new TutorialData(TUTORIAL_ROOP2));
		
		
		mTutorialDataList.add(new TutorialData(TUTORIAL_RANKING));
		mTutorialDataList.add(new TutorialData(TUTORIAL_TERM_READER));
		mTutorialDataList.add(new TutorialData(TUTORIAL_TERM_POSITION));
		
		// 次のターンへボタンを押した時
		mTutorialDataList.add(new TutorialData(TUTORIAL_NEXTTURN));
		
		// ユニットショップ関連
		mTutorialDataList.add(new TutorialData(TUTORIAL_UNITSHOP_CAVALRY));
		mTutorialDataList.add(new TutorialData(TUTORIAL_UNITSHOP_ARCHER));
		mTutorialDataList.add(new TutorialData(TUTORIAL_UNITSHOP_ARTILLERY));
		mTutorialDataList.add(new TutorialData(TUTORIAL_UNITSHOP_MEDIC));
		
		// Loading runs after every entry is added, because serialization visits only entries that
		// already exist.
		mTutorialDataList.load();
	
	}
	
	public boolean show(int type) {
		// Uses a display time of 777 ms.
		return show(type, 777);
	}

	public boolean show(int type, int showTimeMs) {
		if (!isEnable()) {
			return false;
		}

		TutorialData tutorialData = mTutorialDataList.getByType(type);
		// This early check avoids posting a command; showDlg() checks again because a second
		// show() of the same type may be posted before the first is handled.
		if (tutorialData == null
				|| tutorialData.mFlagShow) {
			return false;
		}

		// The type travels as the command parameter and returns as onCommand's param; showTimeMs
		// is passed along with the command.
		mAppData.sendCommand(780, TUTORIALCMD_SHOW, type, null, showTimeMs);
		return true;
	}

	/**
	 * Only TUTORIALCMD_SHOW is handled; other command codes are ignored.
	 */
	public void onCommand(int cmd, int param) {
		switch (cmd) {
		case TUTORIALCMD_SHOW:
			showUi(param);
			break;

		default:
			return;
		}
	}
	
	// テキストの取得
	private String getTypeStr(int type) {
		
		// Text built from a unit template takes precedence; otherwise typeStrId selects a resource
		// string, and 0 means the type has no text.
		String text = null;
		int typeStrId = 0;
		
		switch (type) {
		case TUTORIAL_STARTGAME:
			typeStrId = R.string.tutorialmsg_startgame;
			break;

		case TUTORIAL_TOUCH_ENEMYUNIT:
			typeStrId = R.string.tutorialmsg_touch_enemyunit;
			break;
			
		case TUTORIAL_TOUCH_OWNUNIT:
			typeStrId = R.string.tutorialmsg_touch_ownyunit;
			break;	
			
		case TUTORIAL_DRAG_OWNUNIT:
			typeStrId = R.string.tutorialmsg_drag_ownunit;
			break;	
			
		case TUTORIAL_SELECT_BATTLEUNIT:
			typeStrId = R.string.tutorialmsg_select_battleunit;
			break;
		case TUTORIAL_ROOP2:
			typeStrId = R.string.tutorialmsg_roop2;
			break;
		case TUTORIAL_RANKING:
			typeStrId = R.string.tutorialmsg_ranking;
			break;
		case TUTORIAL_TERM_READER:
			typeStrId = R.string.tutorialmsg_term_reader;
			break;
		case TUTORIAL_TERM_POSITION:
			typeStrId = R.string.tutorialmsg_term_position;
			break;
		case TUTORIAL_NEXTTURN:
			typeStrId = R.string.tutorialmsg_gotonextturn;
			break;
			
			
			
		// ユニットショップ関連
		case TUTORIAL_UNITSHOP_CAVALRY:
		case TUTORIAL_UNITSHOP_ARCHER:
		case TUTORIAL_UNITSHOP_ARTILLERY:
		case TUTORIAL_UNITSHOP_MEDIC:
			
			// The side is fixed at 0 for every unit-shop lookup.
			int sideType = 0;

			int unitType = 0;
			switch (type) {
			case TUTORIAL_UNITSHOP_CAVALRY:
				unitType = 1010;
				break;
				
			case TUTORIAL_UNITSHOP_ARCHER:
				unitType = 1030;
				break;
				
			case TUTORIAL_UNITSHOP_ARTILLERY:
				unitType = 1050;
				break;
				
			case TUTORIAL_UNITSHOP_MEDIC:
				unitType = 1070;
				break;
			}

			GameData.UnitTemplate unitTemplate = mAppData.getGameMgr().getGameData()
					.getUnitTemplateList().get_BySideUnitType(sideType, unitType);
			// If no template exists, text stays null and typeStrId stays 0, so null is returned;
			// the flag is then left unset and the tutorial can still appear later.
			if (unitTemplate != null) {
				text = mAppData.getResStr(R.string.tutorialmsg_unitshop_enable);
				// Every "%s" in the resource string is replaced with the unit's name.
				text = text.replace("%s", unitTemplate.mName);
			}
			break;
		}
		
		if (text != null) {
			return text;
		}
		if (typeStrId == 0) {
			return null;
		}

		text = mAppData.getResStr(typeStrId);

		return text;
	}
	
	// チュートリアルダイアログを表示し、表示済みとして保存する
	private boolean showDlg(int type, String text, int showImageId) {
		
		// Second check: only the first of several pending show commands for one type opens a
		// dialog.
		TutorialData tutorialData = mTutorialDataList.getByType(type);
		if(tutorialData == null
				|| tutorialData.mFlagShow) {
			return false;
		}
		
		// 表示済みフラグを設定
		tutorialData.mFlagShow = true;
		// The flag is saved before the dialog opens, so the tutorial does not reappear even if the
		// app stops while the dialog is open.
		mTutorialDataList.save();

		// Unit-shop dialogs get a height of 37 and all others 80; the value is passed to showDlg()
		// together with 150.
		int height = 80;

		// ひとまずタイプ判定しておく
		switch (type) {
		case TUTORIAL_UNITSHOP_CAVALRY:
		case TUTORIAL_UNITSHOP_ARCHER:
		case TUTORIAL_UNITSHOP_ARTILLERY:
		case TUTORIAL_UNITSHOP_MEDIC:
			height = 37;
			break;
		}
		AppDlgboxMgr.ResultListener resultListener = new AppDlgboxMgr.ResultListener() {

			@Override
			public void onClose(boolean result, int requestType,
					int tutorialType) {

				// Closing the start-game tutorial chains to the enemy-unit tutorial. Because this
				// goes through show(), it is skipped once already seen.
				if (tutorialType == TUTORIAL_STARTGAME) {
					// 暫定、次にくばtutorial_toucheventを出すモノとする
					show(TUTORIAL_TOUCH_ENEMYUNIT, 10);
				}
			}
		};
		
		mAppData.getDlgboxMgr().showDlg(
				AppDlgboxMgr.TYPE_MSGBOX, 
				resultListener, 
				null, 
				text, 
				R.drawable.icon_info,
				null, 
				null, 
				0, 
				false, 
				type,
				showImageId,
				150,
				height);
		
		
		return true;
	}
	
	
	
	private void showUi(int type) {
		
		String text = getTypeStr(type);
		int showImageId = getTypeImgId(type);
		
		// With no text, no dialog opens and the shown flag stays unchanged.
		if (text != null) {
			showDlg(type, text, showImageId);
		}
		
	}
	
	// イメージの取得
	private int getTypeImgId(int type) {
		// Stays 0 (no image) for types without a case, such as STARTGAME and SELECT_BATTLEUNIT.
		int showImageId = 0;
		
		switch (type) {
		case TUTORIAL_TOUCH_ENEMYUNIT:
			showImageId = R.drawable.tutorial1;			
			break;
			
		case TUTORIAL_DRAG_OWNUNIT:
			showImageId = R.drawable.tutorial2;			
			break;
			
		case TUTORIAL_TOUCH_OWNUNIT:
			showImageId = R.drawable.tutorial3;			
			break;
			
		case TUTORIAL_TERM_POSITION:
			showImageId = R.drawable.tutorial4;			
			break;
			
		case TUTORIAL_TERM_READER:
			showImageId = R.drawable.tutorial5;			
			break;
			
			
		case TUTORIAL_UNITSHOP_CAVALRY:
			showImageId = R.drawable.unit_eximage_cavarier;
			break;
			
		case TUTORIAL_UNITSHOP_ARCHER:
			showImageId = R.drawable.unit_eximage_archer;
			break;
			
		case TUTORIAL_UNITSHOP_ARTILLERY:
			showImageId = R.drawable.unit_eximage_artillety;
			break;
			
		case TUTORIAL_UNITSHOP_MEDIC:
			showImageId = R.drawable.unit_eximage_medic;
			break;	
		}
		
		return showImageId;
	}

	public int getCurrentTutorial() {
		return mCurrentTutorial;
	}

	/**
	 * Gates show() and draw(); it is true from construction.
	 */
	public boolean isEnable() {
		return mFlagEnable;
	}


	public void draw(Canvas canvas, int width, int height) {
		if (!isEnable()) {
			return;
		}
		
		// 表示中のものがあるか確認
		getCurrentTutorial();
	}

	public boolean onTouchEvent(MotionEvent event) {

		return false;
	}
}

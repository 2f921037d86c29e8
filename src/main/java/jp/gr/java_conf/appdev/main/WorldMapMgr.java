/*
 * Draws a scrollable world map inside a framed screen rectangle and turns taps on stage markers
 * into app commands. init loads the map and fog bitmaps, release recycles them, and setRectFrame
 * sizes the frame and client area, then centres the view. Map ("virtual") coordinates are bitmap
 * pixels; the client area shows a 100 by 100 unit window whose top-left is mViewPosX/Y, scaled to
 * client pixels. One TouchInfo carries a gesture: a press records the hit-test result and view
 * position, a move drags the view, and a release sends a command only if the hit-test result
 * matches the press. draw and hittest both read the shared view position and GamePlayStatus.
 */
package jp.gr.java_conf.appdev.main;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

import jp.gr.java_conf.appdev.game.tactics.R;
import jp.gr.java_conf.appdev.main.GameData.GamePlayStatus;
import jp.gr.java_conf.appdev.main.GameData.StageInfo;
import jp.gr.java_conf.appdev.main.GameDataImage.ImageData;
import jp.gr.java_conf.appdev.tools.ToolDbg;

public class WorldMapMgr
{
	// Hittest
	private static final int RECT_UNKNOWN				=   0;
	/**
	 * Hit-test codes from hittest. The client area is tested before the frame, so a point inside
	 * both reports RECT_CLIENT, and RECT_STAGEPOS replaces RECT_CLIENT when a stage lies within 10
	 * map units of the point.
	 */
	private static final int RECT_FRAME					= 100;
	private static final int RECT_CLIENT				= 110;
	private static final int RECT_STAGEPOS				= 130;

	/**
	 * hittest assigns only OWN_STATE, ENEMY_NEXT and NOTIMPREMENT, and each of these three sends
	 * its own command on release.
	 */
	private static final int STAGETYPE_UNKNOWN			=   0;
	private static final int STAGETYPE_OWN				= 100;
	private static final int STAGETYPE_OWN_STATE		= 110;
	private static final int STAGETYPE_ENEMY			= 130;
	private static final int STAGETYPE_ENEMY_NEXT		= 150;
	private static final int STAGETYPE_NOTIMPREMENT		= 170;


	// 各種インスタンス
	private AppData mAppData = null;
	/**
	 * Screen-space outer frame, filled and bevelled by draw; a point inside it but outside
	 * mRectClient hit-tests as RECT_FRAME.
	 */
	private RectF mRectFrame = new RectF();			// 描画枠

	/**
	 * The frame inset by 3 scaled-density units on each side, set in setRectFrame; every scale and
	 * coordinate conversion derives from its size.
	 */
	private RectF mRectClient = new RectF();		// マップの描画領域（画面座標）
	private Paint mPaint = new Paint();
	/**
	 * drawMap and drawPointBmp both overwrite mRectSrc and mRectDst for each bitmap they draw, so
	 * neither rect keeps a value between calls.
	 */
	private Rect	mRectSrc = new Rect();			// マップのソース領域（ピクセル単位）
	private RectF	mRectDst = new RectF();			// マップのデスティネーション領域（マップ座標）
	/**
	 * Scratch rects: drawMap uses mRectF1 first for marker icons and then for fog squares, and
	 * drawPointMark uses mRectF2 for ovals.
	 */
	private RectF	mRectF1 = new RectF();
	private RectF	mRectF2 = new RectF();
	/**
	 * Its pixel size is the map's size in virtual units, so when it fails to load the map size is
	 * 0 by 0.
	 */
	private Bitmap mBitmap = null;
	private Bitmap mBitmapHide = null;

	/**
	 * Kept within 0 to map size minus 100 by setViewPos.
	 */
	private float mViewPosX = 0.0f;					// マップのこのViewでの左上座標
	private float mViewPosY = 0.0f;

	/**
	 * TouchInfo
	 */
	private class TouchInfo
	{
		/**
		 * Only one gesture is tracked; a second ACTION_DOWN while mTouch is set is ignored.
		 */
		public boolean mTouch = false;				// タッチ中フラグ
		public int mHittest = 0;					// Hittest
		public int mStageId = 0;					// ステージID（※mHittest == STAGEPOSの場合のみ有効）
		public int mStageIdType = 0;				// ステージタイプ（※mHittest == STAGEPOSの場合のみ有効）
		public float mPosTop = 0;					// マップタッチ時の描画Top
		public float mPosX0 = 0;					// マップタッチ時のタッチ座標
		public float mPosY0 = 0;
		public float mPosX = 0;						// 現在のタッチ座標
		public float mPosY = 0;
		public long mTime0 = 0;						// マップタッチ時の経過時間
		/**
		 * Snapshot of the view at press time; dragging adds the total finger displacement to it
		 * instead of adding per-move deltas.
		 */
		public float mViewPosX = 0.0f;				// スクロール開始位置
		public float mViewPosY = 0.0f;

		/**
		 * Positions and the view snapshot are left as they are, because the next ACTION_DOWN
		 * overwrites them.
		 */
		public void reset() {
			mTouch = false;
			mHittest = RECT_UNKNOWN;
			mStageId = 0;
			mStageIdType = STAGETYPE_UNKNOWN;
		}
	}
	private TouchInfo mTouchInfo = new TouchInfo();




	/**
	 * コンストラクタ
	 */
	public WorldMapMgr(AppData appdata) {
		mAppData = appdata;
	}

	/**
	 * 初期化
	 */
	public void init() {
		// Each bitmap loads only if null, so repeated calls do not reload; a failed decode is
		// swallowed and leaves the field null.
		if(mBitmap == null) {
			try {
				mBitmap = BitmapFactory.decodeResource(mAppData.getActivity().getResources(), R.drawable.worldmap);
			} catch(Exception ex) {
			}
		}
		if(mBitmapHide == null) {
			try {
				mBitmapHide = BitmapFactory.decodeResource(mAppData.getActivity().getResources(), R.drawable.hide);
			} catch(Exception ex) {
			}
		}
	}

	/**
	 * 解放
	 */
	public void release() {
		// Recycles and nulls each bitmap so that a later init can decode it again.
		if(mBitmap != null) {
			try {
				mBitmap.recycle();
			} catch(Exception ex) {
			}
			mBitmap = null;
		}
		if(mBitmapHide != null) {
			try {
				mBitmapHide.recycle();
			} catch(Exception ex) {
			}
			mBitmapHide = null;
		}
	}

	/**
	 * タッチイベントの処理
	 */
	public boolean onTouchEvent(MotionEvent event) {
		// Returns true when an up, cancel, outside or move event belongs to a gesture in progress;
		// a press always returns false.
		float nPosX = event.getX();
		float nPosY = event.getY();
		switch(event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if(getTouchInfo().mTouch == false) {
					getTouchInfo().mTouch = true;
					hittest(nPosX, nPosY, getTouchInfo());
					getTouchInfo().mPosX0 = nPosX;
					getTouchInfo().mPosY0 = nPosY;
					getTouchInfo().mPosX = nPosX;
					getTouchInfo().mPosY = nPosY;
					getTouchInfo().mViewPosX = getViewPosX();
					getTouchInfo().mViewPosY = getViewPosY();
				}
				break;
			case MotionEvent.ACTION_UP:
				if(getTouchInfo().mTouch) {
					// Passing null keeps the press-time result in TouchInfo. Only the codes are
					// compared, so the command uses the stage id recorded at press time.
					int nHittest = hittest(nPosX, nPosY, null);
					if(nHittest == getTouchInfo().mHittest) {
						switch(getTouchInfo().mHittest) {
							case RECT_FRAME:
								break;
							case RECT_CLIENT:
								break;
							case RECT_STAGEPOS:
								// The recorded stage id goes with the command for the next and
								// current stage types; the not-implemented type sends an info icon
								// and message instead.
								if(getTouchInfo().mStageIdType == STAGETYPE_ENEMY_NEXT) {
									mAppData.sendCommand(550,
														getTouchInfo().mStageId, 0);
								} else if(getTouchInfo().mStageIdType == STAGETYPE_OWN_STATE) {
									mAppData.sendCommand(570,
														getTouchInfo().mStageId, 0);
								} else if(getTouchInfo().mStageIdType == STAGETYPE_NOTIMPREMENT) {
									mAppData.sendCommand(380,
														R.drawable.icon_info, R.string.text_msg_notimprement);
								}
								break;
							case RECT_UNKNOWN:
								break;
						}
					}
					// A release ends the gesture whether or not a command was sent.
					getTouchInfo().reset();
					return true;
				}
				return false;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_OUTSIDE:
				if(getTouchInfo().mTouch) {
					getTouchInfo().reset();
					return true;
				}
				return false;
			case MotionEvent.ACTION_MOVE:
				if(getTouchInfo().mTouch) {
					getTouchInfo().mPosX = nPosX;
					getTouchInfo().mPosY = nPosY;
					// Only a press that began in the client area but not on a stage marker
					// scrolls, because hittest reports RECT_STAGEPOS instead of RECT_CLIENT for
					// markers.
					if(getTouchInfo().mHittest == RECT_CLIENT) {
						mapviewposMove();
					}
					return true;
				}
				return false;
		}
		return false;
	}

	/**
	 * Hittest
	 */
	private int hittest(float nPosX, float nPosY, TouchInfo info) {
		// The do-while(false) lets each check break out and still record the result below; a break
		// while play status or the current stage is missing leaves RECT_CLIENT.
		int nHittest = RECT_UNKNOWN;
		int nStageId = 0;
		int nStageIdType = STAGETYPE_UNKNOWN;
		do {
			if(Funcs.isInRect(mRectClient, nPosX, nPosY)) {
				nHittest = RECT_CLIENT;
				GamePlayStatus playstatus = getGameMgr().getGameData().getGamePlayStatus();
				if(playstatus == null) {
					break;
				}

				// 所有ステージ上の判定
				int nOwnStageId = playstatus.mStateStageId;
				StageInfo ownstageinfo = playstatus.getStageInfo_byId(nOwnStageId);
				if(ownstageinfo == null) {
					break;
				}

				{
					float nMapPosX = screenToVirtualX(nPosX);
					float nMapPosY = screenToVirtualY(nPosY);
					// The distance is in map units, so the 10-unit radius grows on screen with the
					// scale: a 300-pixel-wide client gives a scale of 3 and a 30-pixel tap radius.
					double nDistance = Math.sqrt((nMapPosX - ownstageinfo.mPosX) * (nMapPosX - ownstageinfo.mPosX)
												 + (nMapPosY - ownstageinfo.mPosY) * (nMapPosY - ownstageinfo.mPosY));
					// The current stage is checked first, so it wins over an overlapping next
					// stage.
					if(nDistance < 10.0) {
						nHittest = RECT_STAGEPOS;
						nStageId = nOwnStageId;
						nStageIdType = STAGETYPE_OWN_STATE;
						break;
					}
				}

				// 敵ステージ上の判定
				int nStageNum = ownstageinfo.getNextStageNum();
				// Only stages listed as next from the current stage can be tapped, and the first
				// one within range wins.
				for(int nStageIdx = 0 ; nStageIdx < nStageNum ; nStageIdx++) {
					int nEnemyStageId = ownstageinfo.getNextStageId(nStageIdx);
					StageInfo enemystageinfo = playstatus.getStageInfo_byId(nEnemyStageId);
					if(enemystageinfo != null) {
						float nMapPosX = screenToVirtualX(nPosX);
						float nMapPosY = screenToVirtualY(nPosY);
						double nDistance = Math.sqrt((nMapPosX - enemystageinfo.mPosX) * (nMapPosX - enemystageinfo.mPosX)
													 + (nMapPosY - enemystageinfo.mPosY) * (nMapPosY - enemystageinfo.mPosY));
						if(nDistance < 10.0) {
							nHittest = RECT_STAGEPOS;
							nStageId = nEnemyStageId;
							if(enemystageinfo.mFlagNotImplement) {
								nStageIdType = STAGETYPE_NOTIMPREMENT;
							} else {
								nStageIdType = STAGETYPE_ENEMY_NEXT;
							}
							break;
						}
					}
				}
			} else if(Funcs.isInRect(mRectFrame, nPosX, nPosY)) {
				nHittest = RECT_FRAME;
			}
		} while(false);

		if(info != null) {
			info.mHittest = nHittest;
			info.mStageId = nStageId;
			info.mStageIdType = nStageIdType;
		}
		return nHittest;
	}

	/**
	 * マップスクロール移動
	 */
	private void mapviewposMove() {
		// Converts the finger displacement to map units. With a scale of 3, dragging 60 pixels
		// right moves the view 20 units left, so the map follows the finger.
		float nSubPosX = getTouchInfo().mPosX - getTouchInfo().mPosX0;
		float nSubPosY = getTouchInfo().mPosY - getTouchInfo().mPosY0;
		float nRateX = calcScaleX();
		float nRateY = calcScaleY();
		setViewPos(getTouchInfo().mViewPosX - nSubPosX / nRateX, getTouchInfo().mViewPosY - nSubPosY / nRateY);
	}

	/**
	 * mapviewの表示位置変更
	 */
	private void setViewPos(float nPosX, float nPosY) {
		// Virtual座標の制限
		if(nPosX + getViewWidthVirtual() > getMapWidthVirtual()) {
			nPosX = getMapWidthVirtual() - getViewWidthVirtual();
		}
		if(nPosX < 0.0f) {
			nPosX = 0.0f;
		}
		if(nPosY + getViewHeightVirtual() > getMapHeightVirtual()) {
			nPosY = getMapHeightVirtual() - getViewHeightVirtual();
		}
		if(nPosY < 0.0f) {
			nPosY = 0.0f;
		}
		mViewPosX = nPosX;
		mViewPosY = nPosY;
	}

	/**
	 * 初期マップ表示位置
	 */
	private void setInitViewPos() {
		// Centres the view on the average position of the current stage and its reachable next
		// stages. Current (100,100) plus a next stage at (140,60) averages (120,80), giving a view
		// position of (70,30) before clamping.
		GamePlayStatus playstatus = getGameMgr().getGameData().getGamePlayStatus();
		StageInfo ownstageinfo = playstatus.getStageInfo_byId(playstatus.mStateStageId);
		if(ownstageinfo != null) {
			float nSumPosX = 0.0f + ownstageinfo.mPosX;
			float nSumPosY = 0.0f + ownstageinfo.mPosY;
			// Starts at 1 to count the current stage already in the sums.
			float nCount = 1;
			int nStageNum = ownstageinfo.getNextStageNum();
			for(int nStageIdx = 0 ; nStageIdx < nStageNum ; nStageIdx++) {
				int nEnemyStageId = ownstageinfo.getNextStageId(nStageIdx);
				StageInfo enemystageinfo = playstatus.getStageInfo_byId(nEnemyStageId);
				if(enemystageinfo != null) {
					nSumPosX += enemystageinfo.mPosX;
					nSumPosY += enemystageinfo.mPosY;
					nCount++;
				}
			}
			setViewPos(nSumPosX / nCount - getViewWidthVirtual() / 2, nSumPosY / nCount - getViewHeightVirtual() / 2);
		}
	}

	/**
	 * 描画
	 */
	public void draw(Canvas canvas) {
		// Fills the frame, then bevels it: the top and left edges are drawn lighter (1.3) and the
		// right and bottom edges darker (0.7).
		mPaint.reset();

		getGameMgr().getDrawMgr().drawFillRect(canvas, mRectFrame, AppStatics.COLOR_WM_FRAME);

		mPaint.setStrokeWidth(mAppData.getScaledDensity() * 2.0f);
		mPaint.setColor(Funcs.colorAdjust(AppStatics.COLOR_WM_FRAME, 1.3f));
		canvas.drawLine(mRectFrame.left,  mRectFrame.bottom,	mRectFrame.left,  mRectFrame.top,		mPaint);	// ↑
		canvas.drawLine(mRectFrame.left,  mRectFrame.top,		mRectFrame.right, mRectFrame.top,		mPaint);	// →
		mPaint.setColor(Funcs.colorAdjust(AppStatics.COLOR_WM_FRAME, 0.7f));
		canvas.drawLine(mRectFrame.right, mRectFrame.top,		mRectFrame.right, mRectFrame.bottom,	mPaint);	// ↓
		canvas.drawLine(mRectFrame.right, mRectFrame.bottom,	mRectFrame.left,  mRectFrame.bottom,	mPaint);	// ←

		// ワールドマップ描画
		drawMap(canvas);
	}

	/**
	 * マップ描画
	 */
	public void drawMap(Canvas canvas) {
		// After scale and translate, map point x appears at client.left + (x - viewX) * scale. The
		// translate divides client.left by the scale because it applies in scaled space.
		mPaint.reset();

		float nScaleX = calcScaleX();
		float nScaleY = calcScaleY();

		canvas.save();
		canvas.clipRect(mRectClient);

		// 描画スケール適用
		canvas.scale(nScaleX, nScaleY);
		// mapの表示領域位置
		canvas.translate(-getViewPosX() + mRectClient.left / nScaleX, -getViewPosY() + mRectClient.top / nScaleY);

		// マップの転送設定
		mRectSrc.left = (int)screenToVirtualX(mRectClient.left);
		mRectSrc.top = (int)screenToVirtualY(mRectClient.top);
		mRectSrc.right = (int)screenToVirtualX(mRectClient.right);
		mRectSrc.bottom = (int)screenToVirtualY(mRectClient.bottom);
		mRectDst.left = getViewPosX();
		mRectDst.top = getViewPosY();
		mRectDst.right = getViewPosX() + mRectClient.width() / nScaleX;
		mRectDst.bottom = getViewPosY() + mRectClient.height() / nScaleY;

		// マップの背景描画
		canvas.drawBitmap(getBitmap(), mRectSrc, mRectDst, mPaint);

		// ステージイメージ
		ImageData imagedata_state = getGameMgr().getGameData().getImageResDatabase().get_By(350, 100, 0, 0);
		ImageData imagedata_next = getGameMgr().getGameData().getImageResDatabase().get_By(370, 100, 0, 0);
		ImageData imagedata_own = getGameMgr().getGameData().getImageResDatabase().get_By(510, 100, 0, 0);
		Bitmap bmpState = (imagedata_state == null ? null : imagedata_state.mBitmap);
		Bitmap bmpNext = (imagedata_next == null ? null : imagedata_next.mBitmap);
		Bitmap bmpOwn = (imagedata_own == null ? null : imagedata_own.mBitmap);

		// -1 matches no stage; otherwise the pressed stage's icon is enlarged while the press
		// lasts.
		int nHitStageId = -1;
		if(getTouchInfo().mTouch && getTouchInfo().mHittest == RECT_STAGEPOS) {
			nHitStageId = getTouchInfo().mStageId;
		}

		GamePlayStatus playstatus = getGameMgr().getGameData().getGamePlayStatus();
		int nOwnStageId = playstatus.mStateStageId;			// 現在ステージID
		StageInfo ownstageinfo = playstatus.getStageInfo_byId(nOwnStageId);

		// ステージ描画
		for(int nStageIdx = 0 ; nStageIdx < playstatus.getNumStageInfo() ; nStageIdx++) {
			StageInfo stageinfo = playstatus.getStageInfo(nStageIdx);
			if(stageinfo == null) {
				continue;
			}

			int nAlpha = 255;
			Bitmap markingBmp = null;
			boolean bNext = false;
			// A stage never cleared is drawn only when it is a next stage of the current stage,
			// and then it blinks with an alpha from getFadeRate.
			if(stageinfo.mClearCount <= 0) {
				bNext = false;
				int nNextStageNum = ownstageinfo.getNextStageNum();
				for(int nNextStageIdx = 0 ; nNextStageIdx < nNextStageNum ; nNextStageIdx++) {
					if(ownstageinfo.getNextStageId(nNextStageIdx) == stageinfo.mStageId) {
						bNext = true;
						break;
					}
				}

				if(bNext == false) {
					// 未到達のステージは描画しない
					mPaint.setColor(Color.GRAY);
					continue;
				} else {
					float nRate = getFadeRate();
					mPaint.setColor(Color.RED);
					nAlpha = (int)(255 * nRate);
					markingBmp = null;
				}
			} else {
				// Among cleared stages, the current one uses the own colour, index 0 uses the
				// first colour when it is not current, and any other index gets the own marking
				// icon; index 0 never gets one.
				if(stageinfo.mStageId == nOwnStageId) {
					mPaint.setColor(AppStatics.COLOR_WM_POINT_OWN);
					if(nStageIdx > 0) {
						markingBmp = bmpOwn;
					}
				} else {
					if(nStageIdx == 0) {
						mPaint.setColor(AppStatics.COLOR_WM_POINT_FIRST);
					} else {
						mPaint.setColor(AppStatics.COLOR_WM_POINT_OWN);
						markingBmp = bmpOwn;
					}
				}
			}

			boolean bSelected = false;
			if(stageinfo.mStageId == nHitStageId) {
				bSelected = true;
			}

			if(nOwnStageId == stageinfo.mStageId) {
				mPaint.setAlpha(nAlpha);
				drawPointMark(canvas, stageinfo.mPosX, stageinfo.mPosY, mPaint);
				// The current stage gets both an oval and the state icon; its icon is shifted by
				// (-4,-5) unless its id is 0.
				drawPointBmp(canvas, stageinfo.mPosX - (nOwnStageId == 0 ? 0 : 4), stageinfo.mPosY - (nOwnStageId == 0 ? 0 : 5), bmpState, bSelected);
			} else {
				// Reachable next stages show the next icon at the blinking alpha, and other
				// cleared stages show only an oval.
				if(bNext) {
					mPaint.setAlpha(nAlpha);
					drawPointBmp(canvas, stageinfo.mPosX, stageinfo.mPosY, bmpNext, bSelected);
				} else {
					drawPointMark(canvas, stageinfo.mPosX, stageinfo.mPosY, mPaint);
				}
			}

			if(markingBmp != null) {
				// A 10 by 10 unit icon whose bottom-left corner sits at (x-1, y).
				mRectF1.set(stageinfo.mPosX + -1.0f, stageinfo.mPosY - 10.0f, stageinfo.mPosX + -1.0f + 10.0f, stageinfo.mPosY);
				getGameMgr().getDrawMgr().drawBmp(canvas, markingBmp, mRectF1);
			}
		}

		// スポットライトじゃないところ
		mPaint.reset();
		// Fog of war: the map is split into 8 by 8 squares, and each is revealed only when a
		// cleared or reachable stage lies inside it widened by map size / 12 on each side.
		mPaint.setColor(Color.argb(255, 227, 204, 159));
		float nMapWidth = getMapWidthVirtual();
		float nMapHeight = getMapHeightVirtual();
		float nMargin = 1.5f;
		float nSquareNum = 8;			// 8 * 8マス
		RectF rectView = mRectF1;
		for(float nVIdx = 0 ; nVIdx < nSquareNum ; nVIdx++) {
			for(float nHIdx = 0 ; nHIdx < nSquareNum ; nHIdx++) {
				// For a 960-unit-wide map, each square is 120 units wide and is widened by 80, so
				// the test spans from l-80 to r+80.
				float nW = nMapWidth / (nSquareNum * nMargin);
				float nH = nMapHeight / (nSquareNum * nMargin);
				float l = nHIdx * nMapWidth / nSquareNum;
				float t = nVIdx * nMapHeight / nSquareNum;
				float r = (nHIdx + 1) * nMapWidth / nSquareNum;
				float b = (nVIdx + 1) * nMapHeight / nSquareNum;
				rectView.set(l - nW, t - nH, r + nW, b + nH);

				boolean bClear = false;
				for(int nStageIdx = 0 ; nStageIdx < playstatus.getNumStageInfo() ; nStageIdx++) {
					StageInfo stageinfo = playstatus.getStageInfo(nStageIdx);
					if(stageinfo == null) {
						continue;
					}
					if(rectView.left <= stageinfo.mPosX && stageinfo.mPosX <= rectView.right
					   && rectView.top <= stageinfo.mPosY && stageinfo.mPosY <= rectView.bottom) {
						if(stageinfo.mClearCount <= 0) {
							int nNextStageNum = ownstageinfo.getNextStageNum();
							boolean bNext = false;
							for(int nNextStageIdx = 0 ; nNextStageIdx < nNextStageNum ; nNextStageIdx++) {
								if(ownstageinfo.getNextStageId(nNextStageIdx) == stageinfo.mStageId) {
									bNext = true;
									break;
								}
							}

							if(bNext) {
								bClear = true;
								break;
							}
						} else {
							bClear = true;
							break;
						}
					}
				}

				// Fog is drawn 20 units past each square's edges, so neighbouring fog tiles
				// overlap.
				if(bClear == false) {
					rectView.set(l - 20, t - 20, r + 20, b + 20);
					getGameMgr().getDrawMgr().drawBmp(canvas, mBitmapHide, rectView);
				}
			}
		}

		// 描画状態を戻す
		canvas.restore();
	}

	/**
	 * マップのポイントマークを描画
	 */
	private void drawPointMark(Canvas canvas, float nPosX, float nPosY, Paint paint) {
		// An oval 3 map units wide and 2.5 high, centred on the stage.
		mRectF2.set(nPosX - 1.5f, nPosY - 1.25f, nPosX + 1.5f, nPosY + 1.25f);
		canvas.drawOval(mRectF2, paint);
	}

	/**
	 * マップのポイント画像を描画
	 */
	private void drawPointBmp(Canvas canvas, float nPosX, float nPosY, Bitmap bmp, boolean bSelected) {
		// The icon is 8 map units square, or 10 when selected, centred on the given point.
		float nW = 8;
		float nH = 8;
		if(bSelected) {
			nW = 10;
			nH = 10;
		}

		// 転送設定
		mRectSrc.set(0, 0, bmp.getWidth(), bmp.getHeight());
		mRectDst.left = nPosX - nW / 2;
		mRectDst.top = nPosY - nH / 2;
		mRectDst.right = mRectDst.left + nW;
		mRectDst.bottom = mRectDst.top + nH;

		// 転送
		canvas.drawBitmap(bmp, mRectSrc, mRectDst, mPaint);
	}




	/**
	 * Get TouchInfo
	 * @return TouchInfo
	 */
	private TouchInfo getTouchInfo() {
		return mTouchInfo;
	}

	/**
	 * GameManagerを取得
	 */
	private GameMgr getGameMgr() {
		// Returns null when no AppData was given.
		if(mAppData != null) {
			return mAppData.getGameMgr();
		}
		return null;
	}

	/**
	 * ビットマップを取得
	 */
	private Bitmap getBitmap() {
		return mBitmap;
	}

	/**
	 * 表示位置
	 */
	private float getViewPosX() {
		return mViewPosX;
	}
	private float getViewPosY() {
		return mViewPosY;
	}

	/**
	 * 描画領域設定
	 */
	public void setRectFrame(RectF rect)
	{
		// A null rect is ignored and changes nothing.
		if(rect != null) {
			mRectFrame.set(rect);

			// クライアント領域
			float nMargin = mAppData.getScaledDensity() * 3.0f;
			// setInitViewPos clamps the view with the map bitmap's size, so calling this before
			// init leaves the view at (0,0).
			mRectClient.set(rect);
			mRectClient.left += nMargin;
			mRectClient.top += nMargin;
			mRectClient.right -= nMargin;
			mRectClient.bottom -= nMargin;
			ToolDbg.logout("mRectClient.left\t= " + mRectClient.left);
			ToolDbg.logout("mRectClient.top\t= " + mRectClient.top);
			ToolDbg.logout("mRectClient.right\t= " + mRectClient.right);
			ToolDbg.logout("mRectClient.bottom\t= " + mRectClient.bottom);

			// 初期マップ中心位置
			setInitViewPos();

		}
	}

	/**
	 * 点滅の透明度を取得
	 */
	private float getFadeRate() {
		// Over a period of timeToFrameTime(1.1) frames, the alpha ramps 0.2 to 0.328 in the first
		// 40%, jumps to 1.0 for the middle 20%, then falls back to 0.2. At a quarter of the period
		// the rate is 0.1, giving 0.28, and drawMap scales this by 255 to an alpha of 71.
		float nRate = 1.0f;
		long nTime = Funcs.timeToFrameTime(1.1);
		long nFrameTime = getGameMgr().getGameFrameTime() % nTime;
		if(nFrameTime < nTime * 0.4) {
			nRate = 0.4f * ((float)nFrameTime / nTime);
		} else if(nFrameTime > nTime * 0.6) {
			nRate = 0.4f * ((float)(nTime - nFrameTime) / nTime);
		}
		nRate = (nRate > 1.0f ? 1.0f : nRate);
		return 0.2f + 0.8f * nRate;
	}

	/**
	 * 仮想座標系のサイズとスケール
	 */
	private int getViewWidthVirtual() {
		// マップクライアントの幅
		return 100;
	}
	/**
	 * The visible window is always 100 map units tall, whatever the client size.
	 */
	private int getViewHeightVirtual() {
		// マップクライアントの高さ
		return 100;
	}
	/**
	 * Pixels per map unit: a 300-pixel-wide client gives 3. A zero-size client falls back to 1 so
	 * the divisions that use it never divide by zero.
	 */
	private float calcScaleX() {
		// 横方向の描画スケール（地図の描画で使用する）
		return (mRectClient.width() > 0.0f ? mRectClient.width() / getViewWidthVirtual() : 1.0f);
	}
	private float calcScaleY() {
		// 縦方向の描画スケール（地図の描画で使用する）
		return (mRectClient.height() > 0.0f ? mRectClient.height() / getViewHeightVirtual() : 1.0f);
	}
	/**
	 * Bitmap pixel size, or 0 until init has loaded the map.
	 */
	private int getMapWidthVirtual() {
		// アプリに設定されているワールドマップの画像幅
		return (getBitmap() != null ? getBitmap().getWidth() : 0);
	}
	private int getMapHeightVirtual() {
		// アプリに設定されているワールドマップの画像高さ
		return (getBitmap() != null ? getBitmap().getHeight() : 0);
	}

	/**
	 * 画面座標をマップ座標に変換
	 */
	private float screenToVirtualX(float nPosX) {
		// Example: with client.left at 10, a scale of 3 and a view at 50, a touch at x 70 maps to
		// 50 + 60/3 = 70.
		float nX = 0.0f;
		if(mRectClient.width() != 0) {
			float nScaleX = calcScaleX();
			nX = getViewPosX() + (nPosX - mRectClient.left) / nScaleX;
		}
		return nX;
	}
	private float screenToVirtualY(float nPosY) {
		float nY = 0.0f;
		if(mRectClient.width() != 0) {
			float nScaleY = calcScaleY();
			nY = getViewPosY() + (nPosY - mRectClient.top) / nScaleY;
		}
		return nY;
	}
}

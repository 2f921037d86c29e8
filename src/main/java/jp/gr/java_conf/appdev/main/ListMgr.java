/*
 * Draws a vertically scrolling list of rows onto a Canvas and turns touch input into scrolling,
 * row taps and checkbox toggles. Rows live in mListItemList and are laid out as fixed-height rows
 * (one tenth of the view height) inside a client rect derived from the frame given to
 * setRectFrame, shifted up by the scroll offset mPosTop. onTouchEvent tracks one gesture at a time
 * in the shared TouchInfo and forwards each event to the row hit on ACTION_DOWN. Once the finger
 * has moved far enough, the list follows it, and on release a decelerating fling begins that
 * onUpdate advances each frame. Row taps and checkbox changes are reported through
 * OnResultListener.
 */
package jp.gr.java_conf.appdev.main;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import jp.gr.java_conf.appdev.tools.ToolDbg;

//*****************************************************************************
public class ListMgr {
  //***************************************************************************
  // 定数
  //***************************************************************************
  public static final int LISTTYPE_UNKNOWN      = 0;
  /**
   * List kinds chosen at construction; in this class only LISTTYPE_UNITSELECT changes behaviour,
   * switching rows from a value column to a checkbox.
   */
  public static final int LISTTYPE_UNITSTATUS   = 100;
  public static final int LISTTYPE_UNITSELECT   = 110;
  public static final int LISTTYPE_ITEMSTATUS   = 300;
  public static final int LISTTYPE_RANKING      = 777;
  /**
   * Region codes returned by the list-level hittest: inside the client area, inside the frame
   * only, or outside both.
   */
  private static final int RECT_UNKNOWN         = 0;
  private static final int RECT_FRAME           = 100;
  private static final int RECT_CLIENT          = 110;
  /**
   * Row-level region codes; hit-testing yields only UNKNOWN, CLIENT or CHECKBOX, while the rest
   * select sub-rectangles in ListItem.getRect.
   */
  private static final int RECT_ITEM_UNKNOWN    = 0;
  private static final int RECT_ITEM_CLIENT     = 500;
  private static final int RECT_ITEM_ICON       = 510;
  private static final int RECT_ITEM_NAME       = 530;
  private static final int RECT_ITEM_SUBINFO    = 550;
  private static final int RECT_ITEM_ALART      = 555;
  private static final int RECT_ITEM_CHECKBOX   = 580;
  private static final int RECT_ITEM_VALUE      = 570;
  //***************************************************************************
  // 変数
  //***************************************************************************
  private AppData mAppData = null;
  private int mType = 0;
  /**
   * Rows in display order, so a list index is also the row position on screen; executeSort
   * reorders them in place.
   */
  private List<ListItem> mListItemList = new ArrayList<>();
  /**
   * One Paint shared by every row's draw, which resets it first so settings from the previous row
   * do not carry over.
   */
  private Paint mPaint = new Paint();
  private RectF mRectFrame = new RectF();
  /**
   * Area the rows are drawn and clipped into: the frame with a small inset at top and bottom.
   */
  private RectF mRectClient = new RectF();
  private RectF mRectFhittest = new RectF();
  /**
   * Scratch rect filled with the touched row's bounds before each event is forwarded to that row.
   */
  private RectF mRectF1 = new RectF();
  /**
   * Scratch rect reused by ListItem.draw for each sub-rectangle in turn.
   */
  private RectF mRectF2 = new RectF();
  private RectF mRectFDraw = new RectF();
  /**
   * Scroll offset in pixels from the top of the list content to the top of the client area, kept
   * within [0, maxPosTop] by changeTopPos.
   */
  private float mPosTop = 0;
  /**
   * A single TouchInfo holds both the current gesture and the running fling, so only one pointer
   * is tracked.
   */
  private TouchInfo mTouchInfo = new TouchInfo();
  private OnResultListener mOnResultListener = null;
  //***************************************************************************
  // コンストラクタ
  //***************************************************************************
  public ListMgr(AppData i_appData, int i_type, OnResultListener i_onResultListener) {
    this.mAppData = i_appData;
    this.mType = i_type;
    this.mOnResultListener = i_onResultListener;
  }
  //***************************************************************************
  // 描画
  //***************************************************************************
  synchronized public void draw(Canvas canvas) {
    canvas.save();
    canvas.clipRect(this.mRectClient);
    // hittest_item ignores x, so 0 is passed.
    int ihit1 = hittest_item(0, this.mRectClient.top);
    int ihit2 = hittest_item(0, this.mRectClient.bottom);
    int itemNum = getItemNum();
    if (ihit2 >= 0) {
    } else {
      // The bottom edge falls below the last row when the list is shorter than the view, which
      // yields -1, so drawing runs to the last row.
      ihit2 = itemNum - 1;
    }
    for (int i=ihit1; i<=ihit2; i++) {
      ListItem listItem = getListItem(i);
      if (listItem != null) {
        getRectListItem(i, this.mRectFDraw);
        listItem.draw(canvas, this.mRectFDraw, i);
      } else {
        // Reached when the list is empty (both indices -1), ending the loop at once.
        break;
      }
    }
    canvas.restore();
    return;
  }
  //***************************************************************************
  // onTouchEvent
  //***************************************************************************
  public boolean onTouchEvent(MotionEvent event) {
    boolean rc = false;
    float posX = event.getX();
    float posY = event.getY();
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        // A second ACTION_DOWN while a gesture is already tracked is ignored.
        if (getTouchInfo().mTouch == false){
          // 加速スクロールを停止
          getTouchInfo().mFlagAccel = false;
          // ヒットテスト
          getTouchInfo().mTouch = true;
          hittest(posX, posY, getTouchInfo());
          // Scroll position and start point are saved so that calcScroll can measure the drag from
          // the gesture start, not from the previous event.
          getTouchInfo().mPosTop = getPosTop();
          getTouchInfo().mPosX0 = posX;
          getTouchInfo().mPosY0 = posY;
          getTouchInfo().mPosX = posX;
          getTouchInfo().mPosY = posY;
          getTouchInfo().mTime0 = System.currentTimeMillis();
          ListItem listItem = getListItem(getTouchInfo().mIndex);
          if (listItem != null) {
            getRectListItem(getTouchInfo().mIndex, mRectF1);
            getTouchInfo().mFlagItemEvent = listItem.onTouchEvent(event, mRectF1);
            rc = true;
          } else {
            // The down missed every row (index -1), so tracking is dropped and the MOVE and UP
            // events of this gesture are ignored.
            getTouchInfo().reset();
          }
        }
        break;
      case MotionEvent.ACTION_MOVE:
        if (getTouchInfo().mTouch) {
          // 画面の移動
          getTouchInfo().mDySum += Math.abs(getTouchInfo().mPosY - posY);
          getTouchInfo().mPosX = posX;
          getTouchInfo().mPosY = posY;
          if (getTouchInfo().mDySum > 30) {
            calcScroll();
          }
          // The row still receives MOVE events, although ListItem.onTouchEvent acts only on DOWN
          // and UP.
          ListItem listItem = getListItem(getTouchInfo().mIndex);
          if (listItem != null) {
            getRectListItem(getTouchInfo().mIndex, mRectF1);
            listItem.onTouchEvent(event, mRectF1);
          } else {
            // なにもしない
          }
          rc = true;
        }
        break;
      case MotionEvent.ACTION_UP:
        if (getTouchInfo().mTouch) {
          // The row is told about the release before reset(), because its tap test reads mDySum,
          // which reset() sets to 0.
          ListItem listItem = getListItem(getTouchInfo().mIndex);
          if (listItem != null) {
            // 項目を選択
            getRectListItem(getTouchInfo().mIndex, mRectF1);
            listItem.onTouchEvent(event, mRectF1);
          } else {
            // なにもしない
          }
          // A fling starts only after a real drag, so a plain tap never moves the list.
          if (!getTouchInfo().mFlagItemEvent && getTouchInfo().mDySum > 30){
            startScrollAccel();
          }
          // reset() leaves the fling fields alone, so a fling started just above keeps running
          // after release.
          getTouchInfo().reset();
          rc = true;
        }
        break;
      case MotionEvent.ACTION_CANCEL:
      case MotionEvent.ACTION_OUTSIDE:
        if (getTouchInfo().mTouch) {
          ListItem listItem = getListItem(getTouchInfo().mIndex);
          if (listItem != null) {
            // 項目にイベントを通知
            getRectListItem(getTouchInfo().mIndex, mRectF1);
            listItem.onTouchEvent(event, mRectF1);
          } else {
            // なにもしない
          }
          getTouchInfo().reset();
          rc = true;
        }
        break;
    }
    return rc;
  }
  /**
   * Must be called once per frame for a fling to move; it does nothing when no fling is active.
   */
  public void onUpdate() {
    calcScrollAccel();
    return;
  }
  //***************************************************************************
  // ヒットテスト
  //***************************************************************************
  private int hittest(float px, float py, TouchInfo pTouchInfo) {
    int rc = RECT_UNKNOWN;
    int index = -1;
    if (Funcs.isInRect(this.mRectClient, px, py)) {
      rc = RECT_CLIENT;
      index = hittest_item(px, py);
    } else {
      if (Funcs.isInRect(this.mRectFrame, px, py)) {
        rc = RECT_FRAME;
      } else {
        rc = RECT_UNKNOWN;
      }
    }
    if (pTouchInfo != null) {
      pTouchInfo.mHittest = rc;
      pTouchInfo.mIndex = index;
    }
    return rc;
  }
  //***************************************************************************
  // ヒットテスト（項目）
  //***************************************************************************
  private int hittest_item(float px, float py) {
    int index = -1;
    int itemNum = getItemNum();
    if (itemNum > 0) {
      float h = getListItemHeight();
      index = (int)((py - mRectClient.top + getPosTop()) / h);
      if (0 <= index && index < itemNum) {
      } else {
        index = -1;
      }
    }
    return index;
  }
  //***************************************************************************
  // リスト項目のrectfを取得
  //***************************************************************************
  private boolean getRectListItem(int index, RectF rectf) {
    boolean rc = false;
    int itemNum = getItemNum();
    if (0 <= index && index < itemNum) {
      float h = getListItemHeight();
      rectf.left = this.mRectClient.left;
      rectf.right = this.mRectClient.right;
      rectf.top = this.mRectClient.top - getPosTop() + h * index;
      rectf.bottom = this.mRectClient.top - getPosTop() + h * (index + 1);
      rc = true;
    }
    return rc;
  }
  //***************************************************************************
  // スクロール処理
  //***************************************************************************
  private void calcScroll() {
    // New offset is the starting offset minus the finger's displacement, so dragging down
    // (positive dy) lowers mPosTop and shows earlier rows.
    float h = getTouchInfo().mPosTop - (getTouchInfo().mPosY - getTouchInfo().mPosY0);
    changeTopPos(h);
    return;
  }
  //***************************************************************************
  // mPosTopを取得
  //***************************************************************************
  public float getPosTop() {
    return this.mPosTop;
  }
  //***************************************************************************
  // mPosTopを変更
  //***************************************************************************
  synchronized public boolean changeTopPos(float newPosTop) {
    boolean rc = true;
    // At least one visible row is assumed, which keeps the upper limit from reaching past the last
    // row.
    int itemCntVisible = (int)(this.mRectClient.height() / getListItemHeight());
    if (itemCntVisible < 1) {
      itemCntVisible = 1;
    }
    float h = getListItemHeight();
    float maxPosTop = h * (this.mListItemList.size() - itemCntVisible);
    if (newPosTop > maxPosTop) {
      newPosTop = maxPosTop;
      rc = false;
    }
    // The lower clamp runs last, so a list shorter than the view, whose maxPosTop is negative,
    // ends at 0.
    if (newPosTop < 0) {
      newPosTop = 0;
      rc = false;
    }
    this.mPosTop = newPosTop;
    return rc;
  }
  //***************************************************************************
  // 加速スクロール開始
  //***************************************************************************
  private void startScrollAccel() {
    long ms = System.currentTimeMillis() - getTouchInfo().mTime0;
    float dt = ms/1000f;
    float dy = getTouchInfo().mPosY - getTouchInfo().mPosY0;
    getTouchInfo().mV0 = -dy/dt;
    // Speeds of 0.001 px/s or less start no fling.
    if (Math.abs(getTouchInfo().mV0) <= 0.001){
    } else {
      getTouchInfo().mT0 = System.currentTimeMillis();
      getTouchInfo().mPosTop0 = getPosTop();
      getTouchInfo().mFlagAccel = true;
    }
    return;
  }
  //***************************************************************************
  // 加速スクロール計算
  //***************************************************************************
  private void calcScrollAccel() {
    if (getTouchInfo().mFlagAccel) {
      long ms = System.currentTimeMillis() - getTouchInfo().mT0;
      float t = ms/1000f;
      float a = 1000f;
      if (getTouchInfo().mV0 > 0) {
        a = -a;
      }
      float vt = getTouchInfo().mV0 + a*t;
      float st = a*t*t*0.5f + getTouchInfo().mV0*t;
      float posTop = st + getTouchInfo().mPosTop0;
      // Once the velocity has reached zero or changed sign, the fling stops and the offset from
      // the previous frame stays.
      if (vt*getTouchInfo().mV0 <= 0) {
        getTouchInfo().mFlagAccel = false;
      } else {
        // The fling also ends when changeTopPos clamps at either end of the list.
        getTouchInfo().mFlagAccel = changeTopPos(posTop);
      }
    }
    return;
  }
  //***************************************************************************
  // getType
  //***************************************************************************
  public int getType() {
    return mType;
  }
  //***************************************************************************
  // 内部クラス：TouchInfo
  //***************************************************************************
  private class TouchInfo {
    public boolean mTouch = false;
    public int mHittest = RECT_UNKNOWN;
    public int mIndex = -1;
    public float mPosTop = 0;
    public float mPosX0 = 0;
    public float mPosY0 = 0;
    public float mPosX = 0;
    public float mPosY = 0;
    /**
     * Total absolute vertical travel this gesture; 30 px separates a tap from a drag.
     */
    public float mDySum = 0;
    public long mTime0 = 0;
    /**
     * Holds the row's return value for ACTION_DOWN; when set, no fling starts on release.
     */
    public boolean mFlagItemEvent = false;
    //加速運動
    public boolean mFlagAccel = false;
    public float mV0 = 0;
    public float mPosTop0 = 0;
    public long mT0 = 0;
    //コンストラクタ
    public TouchInfo() {
    }
    //リセット
    public void reset() {
      this.mTouch = false;
      this.mHittest = RECT_UNKNOWN;
      this.mIndex = -1;
      this.mDySum = 0;
      this.mFlagItemEvent = false;
      return;
    }
  }
  //***************************************************************************
  // 内部クラス：ListItem
  //***************************************************************************
  public class ListItem {
    public int mId = 0;
    public Bitmap mBmpIcon = null;
    public String mName = "";
    public String mSubInfo = "";
    public String mAlart = "";
    public String mValueInfo = "";
    public boolean mCheckFlag = false;
    public boolean mDisableCheck = false;
    public int mSortValue = 0;
    // 以下はwork変数
    private int mHitTestResult = RECT_ITEM_UNKNOWN;
    private RectF mRectF1 = new RectF();

    //描画
    public void draw(Canvas canvas, RectF rectDraw, int index) {
      // イニシャライズ
      mPaint.reset();
      // The row is shown pressed only while it holds the current touch in its body, not on its
      // checkbox.
      boolean flagTouch = getTouchInfo().mTouch && (ListMgr.this.getTouchInfo().mIndex == index) && mHitTestResult == RECT_ITEM_CLIENT;
      //背景を描く
      mRectF1.set(rectDraw);
      // Inset for the background is one scaled-density unit, passed to Funcs.decRect.
      float e1 = 1 * mAppData.getScaledDensity();
      Funcs.decRect(mRectF1, e1, e1);
      getGameMgr().getDrawMgr().drawFillRect(canvas, mRectF1, (flagTouch ? AppStatics.COLOR_LIST_ITEMBASE_TOUCHED : AppStatics.COLOR_LIST_ITEMBASE));
      //アイテムアイコンを描く
      getRect(RECT_ITEM_ICON, mRectF2, rectDraw);
      if (mBmpIcon != null) {
        getGameMgr().getDrawMgr().drawBmp(canvas, mBmpIcon, mRectF2);
      }
      //アイテム名称を描く
      if (mName != null) {
        getRect(RECT_ITEM_NAME, mRectF2, rectDraw);
        float textsize = ( mRectF2.height() * 0.8f );
        mPaint.setTextSize(textsize);
        mPaint.setColor(AppStatics.COLOR_LIST_ITEMTEXT);
        mPaint.setTypeface(Typeface.DEFAULT);
        float drawPosX = mRectF2.left;
        // Centres the text vertically: ascent is negative, so e.g. ascent -40 and descent 10 put
        // the baseline 15 px below the centre.
        float drawPosY = ( mRectF2.top + mRectF2.bottom) / 2f - ( mPaint.ascent() + mPaint.descent() ) / 2f;
        canvas.drawText(mName, drawPosX, drawPosY, mPaint);
      }
      if (mSubInfo != null) {
        getRect(RECT_ITEM_SUBINFO, mRectF2, rectDraw);
        float textsize = ( mRectF2.height() * 0.8f );
        mPaint.setTextSize(textsize);
        mPaint.setColor(AppStatics.COLOR_LIST_ITEMTEXT);
        mPaint.setTypeface(Typeface.DEFAULT);
        float drawPosX = mRectF2.left;
        float drawPosY = ( mRectF2.top + mRectF2.bottom) / 2f - ( mPaint.ascent() + mPaint.descent() ) / 2f;
        canvas.drawText(mSubInfo, drawPosX, drawPosY, mPaint);
      }
      if (mAlart != null) {
        getRect(RECT_ITEM_ALART, mRectF2, rectDraw);
        float textsize = ( mRectF2.height() * 0.8f );
        mPaint.setTextSize(textsize);
        mPaint.setColor(AppStatics.COLOR_LIST_ITEMTEXT_ALART);
        mPaint.setTypeface(Typeface.DEFAULT);
        // The alert text is right-aligned, and the reset afterwards puts the default alignment
        // back for the drawing that follows.
        mPaint.setTextAlign(Paint.Align.RIGHT);
        float drawPosX = mRectF2.right;
        float drawPosY = ( mRectF2.top + mRectF2.bottom) / 2f - ( mPaint.ascent() + mPaint.descent() ) / 2f;
        canvas.drawText(mAlart, drawPosX, drawPosY, mPaint);
        mPaint.reset();
      }
      if (hasCheckbox()) {
        getRect(RECT_ITEM_CHECKBOX, mRectF2, rectDraw);
        int imagenameId = 100;
        // The image id passed to the image lookup depends on mCheckFlag, giving separate pictures
        // for checked and unchecked.
        if(mCheckFlag) { imagenameId = 150;}
        GameDataImage.ImageData image  = getGameMgr().getGameData().getImageResDatabase().get_By(700, imagenameId, 0, 0);
        if (image != null){
          mPaint.reset();
          if (mDisableCheck){
            // A disabled checkbox is drawn at alpha 77 of 255, about 30% opacity.
            mPaint.setAlpha(77);
          } else {
            mPaint.setAlpha(255);
          }
          getGameMgr().getDrawMgr().drawBmp(canvas, image.mBitmap, mRectF2, mPaint);
          mPaint.reset();
        }
      }
      // hasValue and hasCheckbox exclude each other, so the value text and the checkbox, both
      // placed at the right edge, are never drawn together.
      if (hasValue() && mValueInfo != null) {
        getRect(RECT_ITEM_VALUE, mRectF2, rectDraw);
        float textsize = ( mRectF2.height() * 0.617f );
        mPaint.setTextSize(textsize);
        mPaint.setColor(AppStatics.COLOR_LIST_ITEMTEXT);
        mPaint.setTypeface(Typeface.DEFAULT);
        mPaint.setTextAlign(Paint.Align.RIGHT);
        float drawPosX = mRectF2.right;
        float drawPosY = ( mRectF2.top + mRectF2.bottom) / 2f - ( mPaint.ascent() + mPaint.descent() ) / 2f;
        canvas.drawText(mValueInfo, drawPosX, drawPosY, mPaint);
      }
    }
    //onTouchEvent
    public boolean onTouchEvent(MotionEvent event, RectF rectDraw) {
      boolean rc = false;
      float posX = event.getX();
      float posY = event.getY();
      switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
          this.mHitTestResult = hittest(posX, posY, rectDraw);
          break;
        case MotionEvent.ACTION_UP:
          int hitTestUp = hittest(posX, posY, rectDraw);
          if (this.mHitTestResult == hitTestUp) {
            switch (this.mHitTestResult) {
              case RECT_ITEM_CLIENT:
                if (getTouchInfo().mDySum < 30) {
                  //項目をタッチ
                  if (ListMgr.this.mOnResultListener != null) {
                    ListMgr.this.mOnResultListener.onTouch(this.mId);
                  } else {
                    // リスナーが未設定のときは何もしない
                  }
                }
                break;
              case RECT_ITEM_CHECKBOX:
                rc = true;
                if (!mDisableCheck){
                  // XOR with true toggles the flag; the listener receives the new value.
                  mCheckFlag ^= true;    // チェック項目をトグル
                  if (ListMgr.this.mOnResultListener != null) {
                    ListMgr.this.mOnResultListener.onChecked(mId, mCheckFlag);
                  } else {
                    // リスナーが未設定のときは何もしない
                  }
                }
                break;
            }
          }
          break;
      }
      return rc;
    }

    //hittest
    private int hittest(float px, float py, RectF rectDraw) {
      int rc = RECT_ITEM_UNKNOWN;
      if (hasCheckbox()) {
        if ( getRect(RECT_ITEM_CHECKBOX, this.mRectF1, rectDraw) ) {
          if ( Funcs.isInRect(this.mRectF1, px, py) ) {
            rc = RECT_ITEM_CHECKBOX;
          }
        }
      }
      if (rc == RECT_ITEM_UNKNOWN) {
        if (Funcs.isInRect(rectDraw, px, py)) {
          rc = RECT_ITEM_CLIENT;
        }
      }
      return rc;
    }
    //getRect
    private boolean getRect(int type, RectF rectDst, RectF rectListItem) {
      boolean rc = true;
      float r1 = rectListItem.left;
      float t1 = rectListItem.top;
      float r2 = rectListItem.right;
      float b2 = rectListItem.bottom;
      float h = rectListItem.height();
      final float e1 = h * 0.2f;
      final float h0 = h * 0.5f;
      final float h1 = h * 0.8f;
      // Text band heights: name 0.71*0.57 ≈ 0.405h and sub-info ≈ 0.305h, with the remaining
      // height split into three equal gaps.
      final float h2 = h * 0.71f;
      final float h2a = h2 * 0.57f;
      final float h2b = h2 * 0.43f;
      final float ww0 = h * 1.3f;
      final float ww1 = ww0 * 3f;
      switch (type) {
        case RECT_ITEM_NAME:
          rectDst.left = r1 + e1 + h0 + e1;
          rectDst.top = t1 + (h - h2a - h2b ) / 3;
          rectDst.right = r2 - e1 - ww0 - e1;
          rectDst.bottom = rectDst.top + h2a;
          break;
        case RECT_ITEM_SUBINFO:
          rectDst.left = r1 + e1 + h0 + e1;
          rectDst.top = t1 + (h - h2a - h2b ) * 2 / 3 + h2a;
          rectDst.right = r2 - e1 - ww0 - e1;
          rectDst.bottom = rectDst.top + h2b;
          break;
        case RECT_ITEM_ALART:
          rectDst.left = r2 - e1 - ww0 - e1 - ww1;
          rectDst.top = t1 + (h - h2a - h2b ) * 2 / 3 + h2a;
          rectDst.right = r2 - e1 - h1 - e1;
          rectDst.bottom = rectDst.top + h2b;
          break;
        case RECT_ITEM_ICON:
          rectDst.left = r1 + e1;
          rectDst.top = (t1 + b2 - h0) / 2f;
          rectDst.right = rectDst.left + h0;
          rectDst.bottom = rectDst.top + h0;
          break;
        case RECT_ITEM_CHECKBOX:
          rectDst.left = r2 - e1 - h1;
          rectDst.top = (t1 + b2 - h1) / 2f;
          rectDst.right = rectDst.left + h1;
          rectDst.bottom = rectDst.top + h1;
          break;
        case RECT_ITEM_VALUE:
          rectDst.left = r2 - e1 - ww0;
          rectDst.top = (t1 + b2 - h2a) / 2f;
          rectDst.right = rectDst.left + ww0;
          rectDst.bottom = rectDst.top + h2a;
          break;
        default:
          rc = false;
      }
      return rc;
    }
  }
  //***************************************************************************
  // setRectFrame
  //***************************************************************************
  public void setRectFrame(RectF rectf) {
    if (rectf == null) {
    } else {
      this.mRectFrame.set(rectf);
      float h =  mAppData.getScaledDensity();
      float e = 3 * h;
      this.mRectClient.set(rectf);
      this.mRectClient.top += e;
      this.mRectClient.bottom -= e;
      ToolDbg.logout("mRectClient.left\t= " + this.mRectClient.left);
      ToolDbg.logout("mRectClient.top\t= " + this.mRectClient.top);
      ToolDbg.logout("mRectClient.right\t= " + this.mRectClient.right);
      ToolDbg.logout("mRectClient.bottom\t= " + this.mRectClient.bottom);
    }
    return;
  }
  //***************************************************************************
  // リスト要素の高さ
  //***************************************************************************
  private float getListItemHeight() {
    int screenH = getGameMgr().getDrawMgr().getViewHeight();
    // Integer division happens before the float conversion, e.g. a 1085 px view gives rows of 108
    // px.
    float h = screenH / 10;
    return h;
  }
  //***************************************************************************
  //***************************************************************************
  //***************************************************************************
  // インターフェース：OnResultListner
  //***************************************************************************
  public interface OnResultListener {
    abstract public void onTouch(int id);
    abstract public void onChecked(int id, boolean bCheck);
  }
  //***************************************************************************
  // ゲッター
  //***************************************************************************
  public int getItemNum() {
    return mListItemList.size();
  };
  //***************************************************************************
  // リストに項目を追加
  //***************************************************************************
  synchronized public boolean addListItem(int id, Bitmap bmpIcon, String name, String subInfo, String valueInfo, boolean checkflag, boolean disableCheck, String alart, int sortValue) {
    ToolDbg.logout("addListItem( " + name);
    boolean rc = false;
    ListItem item = new ListItem();
    item.mId = id;
    item.mBmpIcon = bmpIcon;
    item.mCheckFlag = checkflag;
    item.mDisableCheck = disableCheck;
    item.mName = name;
    item.mSubInfo = subInfo;
    item.mValueInfo = valueInfo;
    item.mAlart = alart;
    item.mSortValue = sortValue;
    rc = mListItemList.add(item);
    return rc;
  }
  //***************************************************************************
  // リストの全項目削除
  //***************************************************************************
  synchronized public void clearAllItems(){
    mListItemList.clear();
    // The scroll offset goes back to the top together with the items.
    this.mPosTop = 0;
    return;
  }


  //***************************************************************************
  // タッチ情報
  //***************************************************************************
  private TouchInfo getTouchInfo() {
    return this.mTouchInfo;
  }
  //***************************************************************************
  // getListItem
  //***************************************************************************
  private ListItem getListItem(int index) {
    ListItem listItem = null;
    int itemNum = getItemNum();
    if (0 <= index && index < itemNum) {
      listItem = mListItemList.get(index);
    } else {
      listItem = null;
    }
    return listItem;
  }
  //***************************************************************************
  // hasCheckbox
  //***************************************************************************
  private boolean hasCheckbox() {
    return getType() == LISTTYPE_UNITSELECT ? true : false;
  }
  //***************************************************************************
  // hasValue
  //***************************************************************************
  private boolean hasValue() {
    return getType() != LISTTYPE_UNITSELECT ? true : false;
  }
  //***************************************************************************
  // getGameMgr
  //***************************************************************************
  private GameMgr getGameMgr() {
    if (mAppData != null) {
      return mAppData.getGameMgr();
    } else {
      return null;
    }
  }
  //***************************************************************************
  // getCheckedItemCount
  //***************************************************************************
  public int getCheckedItemCount() {
    int sum = 0;
    for (int i=0; i<this.mListItemList.size(); i++) {
      ListItem listItem = getListItem(i);
      if (listItem != null) {
        if (listItem.mCheckFlag) {
          sum++;
        } else {
        }
      } else {
      }
    }
    return sum;
  }
  //***************************************************************************
  // executeSort
  //***************************************************************************
  public void executeSort() {
      // Ascending by mSortValue; Collections.sort is stable, so rows with equal values keep their
      // insertion order.
      Collections.sort(mListItemList, new ValueComp());
    return;
  }
  //***************************************************************************
  // クラス ValueComp
  //***************************************************************************
  private static class ValueComp implements Comparator<ListItem>{
    //mSortValueの値を比較
    @Override
    public int compare(ListItem e0, ListItem e1) {
      // A null on either side counts as equal.
      if (e0 == null || e1 == null) {
        return 0;
      } else {
        if (e0.mSortValue > e1.mSortValue) {
          return 1;
        } else if (e0.mSortValue == e1.mSortValue) {
          return 0;
        } else {
          return -1;
        }
      }
    }
  }
}

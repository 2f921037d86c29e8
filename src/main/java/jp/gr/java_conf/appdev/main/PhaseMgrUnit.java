/*
 * Shows one unit's detail screen and lets the player change that unit's equipment. onDrawGrp
 * paints a header, an info strip with the unit's name and icon, a 5-by-7 attack-range grid and a
 * table of parameter rows, placing every piece through getRect. onTouchEvent locates touches
 * through hittest, which also uses getRect, so drawn cells and touch targets come from the same
 * layout code. The equip buttons send command 580 through mAppData. onThreadCommand handles
 * command 110 by moving items between the unit's slots and the shared stock list, and release
 * saves the player's data.
 */
package jp.gr.java_conf.appdev.main;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import jp.gr.java_conf.appdev.tools.ToolDbg;

/**
 * ユニット情報画面フェーズクラス.
 *
 * ユニットの詳細情報表示。
 * ステータス情報、装備の変更を行う。
 */
public class PhaseMgrUnit extends PhaseMgrBase {

    //-------------------------------------------------------
    // 定数郡
    //-------------------------------------------------------
    protected static final int RECT_TOPAREA = 300;
    protected static final int RECT_BOTTOMAREA = 305;
    protected static final int RECT_INFOAREA = 203;
    protected static final int RECT_ICON = 330;
    protected static final int RECT_ATTACKAREA = 350;
    protected static final int RECT_ATTACKAREATITLE = 357;

    /**
     * Button ids double as hittest results, and hittest uses 0 for "nothing hit", so none of these
     * ids may be 0 and all must differ.
     */
    protected static final int RECT_BTN_RET = 310;
    protected static final int RECT_BTN_ATTACK = 707;
    protected static final int RECT_BTN_DEFENSE = 717;

    /**
     * getRect finds a parameter cell's position by searching mParamInfoList for its id, so title
     * and value ids must be unique across all rows.
     */
    protected static final int RECT_CLIENTAREA = 100;
    protected static final int RECT_PARAM_TITLE_LEVEL = 500;
    protected static final int RECT_PARAM_VALUE_LEVEL = 505;
    protected static final int RECT_PARAM_TITLE_EXP = 550;
    protected static final int RECT_PARAM_VALUE_EXP = 555;
    protected static final int RECT_PARAM_TITLE_MOVE = 570;
    protected static final int RECT_PARAM_VALUE_MOVE = 575;

    protected static final int RECT_PARAM_TITLE_ATTACK = 510;
    protected static final int RECT_PARAM_VALUE_ATTACK = 515;
    protected static final int RECT_PARAM_TITLE_DEFENSE = 530;
    protected static final int RECT_PARAM_VALUE_DEFENSE = 535;
    protected static final int RECT_PARAM_TITLE_ATTACKITEM = 700;
    protected static final int RECT_PARAM_VALUE_ATTACKITEM = 705;
    protected static final int RECT_PARAM_TITLE_DEFENSEITEM = 710;
    protected static final int RECT_PARAM_VALUE_DEFENSEITEM = 715;

    //-------------------------------------------------------
    // メンバ変数
    //-------------------------------------------------------
    private static int[] mBtnIdList
            = {
                RECT_BTN_RET
              };

    /**
     * Rows of the parameter table in display order: the list index is the row, and columns 0, 1
     * and 2 of a ParamInfo are title, value and button. getRect divides the client height by this
     * list's size, so adding a row shrinks every row.
     */
    private List<ParamInfo> mParamInfoList = new ArrayList<ParamInfo>();

    // 計算用ワーク
    private RectF mRectF1 = new RectF();
    /**
     * Scratch rectangles reused every frame instead of allocating; mRectF1 is overwritten by each
     * getRect call in onDrawGrp, so its contents only hold until the next call.
     */
    private RectF mRectF2 = new RectF();
    private RectF mRectF3 = new RectF();
    /**
     * Kept apart from the drawing rectangles so that a hittest never overwrites a rectangle a draw
     * step is still using.
     */
    private RectF mRectFHittest = new RectF();
    private RectF mRectFHeader = new RectF();
    private Rect mRect1 = new Rect();

    /**
     * コンストラクタ
     */
    public PhaseMgrUnit(AppData appData) {
        super(appData, 370);

        // The first five rows pass 0 as their button id; getRect returns false for 0 through its
        // default case, so onDrawGrp draws no button for them. Only the two item rows carry equip
        // buttons.
        mParamInfoList.add(new ParamInfo(RECT_PARAM_TITLE_LEVEL, RECT_PARAM_VALUE_LEVEL, 0));
        mParamInfoList.add(new ParamInfo(RECT_PARAM_TITLE_EXP, RECT_PARAM_VALUE_EXP, 0));
        mParamInfoList.add(new ParamInfo(RECT_PARAM_TITLE_MOVE, RECT_PARAM_VALUE_MOVE, 0));
        mParamInfoList.add(new ParamInfo(RECT_PARAM_TITLE_ATTACK, RECT_PARAM_VALUE_ATTACK, 0));
        mParamInfoList.add(new ParamInfo(RECT_PARAM_TITLE_DEFENSE, RECT_PARAM_VALUE_DEFENSE, 0));
        mParamInfoList.add(new ParamInfo(RECT_PARAM_TITLE_ATTACKITEM, RECT_PARAM_VALUE_ATTACKITEM, RECT_BTN_ATTACK));
        mParamInfoList.add(new ParamInfo(RECT_PARAM_TITLE_DEFENSEITEM, RECT_PARAM_VALUE_DEFENSEITEM, RECT_BTN_DEFENSE));
    }

    //-------------------------------------------------------
    // オーバーライドメソッド群
    //-------------------------------------------------------
    @Override
    public boolean init() {
        ToolDbg.logout("PhaseMgrUnit.init");
        // A fresh TouchInfo means no pressed state or hit id survives from an earlier visit to
        // this screen.
        mTouchInfo = new TouchInfo();

        return false;
    }

    /**
     * Saving happens when the phase ends, so equipment swaps made here are persisted together
     * rather than one by one.
     */
    @Override
    public void release() {

        // セーブデータ更新する
        this.getGameData().getMyData().save();
    }

    /**
     * Nothing is animated; onDrawGrp rebuilds the whole screen from current game data each time.
     */
    @Override
    protected void onUpdate(long elapseTime) {
    }

    @Override
    protected int onSubPhaseJudge() {
        // No sub-phase logic exists for this screen, so 0 is returned unconditionally.
        return 0;
    }

    @Override
    public int onThreadCommand(int cmd, int param1, int param2) {

        // Only command 110 is handled. param1 is an index into the item stock list, with a
        // negative value meaning "unequip", and param2 picks the slot: 100 attack, 110 defense,
        // 130 the hp item.
        if (cmd == 110) {

            ToolDbg.logout("onThreadCommand( " + cmd + " , " + param1 + " , " + param2 + " )");
            // The flag limits the work to the three known slot codes, so an unknown param2 never
            // removes anything from the stock list.
            boolean longprocFlag = false;
            if (param2 == 100) {
                longprocFlag = true;
            } else if (param2 == 110) {
                longprocFlag = true;
            } else if (param2 == 130) {
                longprocFlag = true;
            }

            if (longprocFlag) {
                GameData.Unit unit = this.getGameData().getUnitDetail().mUnit;
                // With no unit on the detail screen the command is dropped without touching the
                // stock.
                if (unit != null) {

                    // アイテムリスト取得
                    GameData.ItemStockList list = this.getGameMgr().getGameData().getMyData().getItemStockList();

                    // 交換対象アイテムを取得する
                    int equipId = 0;
                    // A negative param1 leaves equipId at 0, so the slot is emptied and its old
                    // item returned. Example: param1 -1, param2 100, attack item 12 equipped: the
                    // attack slot becomes 0 and 12 is appended to the stock.
                    if (param1 >= 0) {

                        GameData.ItemStock stock = list.get(param1);
                        if (stock != null) {
                            equipId = stock.mId;

                            // 指定のアイテムを所持リストから外す
                            ToolDbg.logout("list.remove( "+param1+" )");
                            // The chosen item leaves the stock as it goes onto the unit, so it is
                            // never held in both places. A null entry at param1 leaves equipId 0
                            // and still empties the slot.
                            list.remove(param1);
                        }
                    }

                    int oldId = 0;
                    switch (param2) {
                    case 100 :
                        oldId = unit.getItemId_attack();
                        unit.setItemId_attack(equipId);
                        ToolDbg.logout("unit.setItemId_attack( "+equipId+" )");
                        break;
                    case 110 :
                        // 守備側のアイテムを取得
                        oldId = unit.getItemId_defense();
                        unit.setItemId_defense(equipId);
                        ToolDbg.logout("unit.setItemId_defense( "+equipId+" )");
                        break;
                    case 130 :
                        // 持ちものアイテムを取得
                        oldId = unit.getItemId_hp();
                        unit.setItemId_hp(equipId);
                        ToolDbg.logout("unit.setItemId_hp( "+equipId+" )");
                        break;
                    default :
                        break;
                    }

                    // An old id of 0 means the slot was empty, so there is nothing to give back.
                    // Example: stock index 2 holds id 7 and the attack slot holds 3; after the
                    // swap the unit holds 7, index 2 is gone and a new entry for 3 is appended.
                    if (oldId != 0) {

                        // 外したアイテムを所持アイテムに戻す
                        GameData.ItemStock itemStock = this.getGameData().createItemStock();
                        itemStock.mId = oldId;
                        list.add(itemStock);
                        ToolDbg.logout("list.add( "+oldId+" )");
                    }

                    // 攻撃アイテムが何も無くなった場合は選択状態を解除する
                    if (unit.getItemId_attack() == 0)  {
                        // This check runs after every slot change, so a defense or hp swap also
                        // clears the selection if the attack slot is empty.
                        unit.setSelect(0);
                    }
                }
            }
        }

        return 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        ToolDbg.logout("PhaseMgrUnit.onTouchEvent " + event.getAction());

        if (event.getAction() == MotionEvent.ACTION_DOWN) {

            // A down rejected by checkDoubleTap records no touch, so the matching up finds mTouch
            // false and triggers nothing.
            if (!this.checkDoubleTap()) {
                return false;
            }
        }

        float x = event.getX();
        float y = event.getY();

        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN :
            // mTouch blocks a second down while a touch is in progress; hittest stores the pressed
            // target in the touch info for the up and for drawing the pressed button.
            if (!getTouchInfo().mTouch) {
                getTouchInfo().mTouch = true;
                this.hittest(x, y, this.getTouchInfo());
            }
            break;
        case MotionEvent.ACTION_UP :
            if (getTouchInfo().mTouch) {
                // An action fires only if the finger is released on the same target it went down
                // on; passing null keeps the stored target unchanged. When both are 0 the switch
                // matches nothing.
                if (this.hittest(x, y, null) == getTouchInfo().mHittest) {

                    switch (getTouchInfo().mHittest) {
                    case RECT_BTN_RET :
                        // 戻るボタンを通知する
                        this.getGameMgr().reqRetPhase();
                        break;

                    case RECT_BTN_ATTACK :
                    case RECT_BTN_DEFENSE :
                        int unitType = this.getGameData().getUnitDetail().mUnit.getUnitTemplate().mUnitType;
                        // Slot codes 100 and 110 are the same values onThreadCommand switches on
                        // for the attack and defense slots; the unit type goes along as the third
                        // argument.
                        int slot = getTouchInfo().mHittest == RECT_BTN_ATTACK ? 100 : 110;
                        mAppData.sendCommand(580, slot, unitType);
                        break;
                    }
                }
                // Reset after every up, hit or miss, so onDrawGrp stops drawing the button as
                // pressed.
                getTouchInfo().reset();
            }
            break;
        case MotionEvent.ACTION_CANCEL :
        // Cancelled or outside touches drop the pressed state without running any action.
        case MotionEvent.ACTION_OUTSIDE :
            if (getTouchInfo().mTouch) {
                getTouchInfo().reset();
            }
            break;
        }

        // Returning true keeps the rest of the gesture coming to this handler.
        return true;
    }

    //-------------------------------------------------------
    // Drawメソッド郡
    //-------------------------------------------------------
    /**
     * 描画メソッド.
     * @param canvas
     * @param width
     * @param height
     */
    @Override
    public void onDrawGrp(Canvas canvas, int width, int height) {
        // リセット
        mPaint.reset();

        // 背景塗りつぶし
        this.getGameMgr().getDrawMgr().drawFillRect(canvas, 0, 0, width, height, Color.BLACK);

        // タイトルを描画する
        this.getRect(RECT_TOPAREA, 0, mRectFHeader);
        // The header rectangle gets its own field because mRectF1 is reused for the info area just
        // below.
        this.getGameMgr().getDrawMgr().drawTitle(canvas, mRectFHeader, this.getGameData().getTextData().mTitleUnit);

        // インフォメーションを描画する
        this.getRect(RECT_INFOAREA, 0, mRectF1);
        // With no unit, both the bitmap and the name passed to drawInfoAreaWithIcon are null.
        this.getRect(RECT_ICON, 0, mRectF3);
        Bitmap bmp = null;
        GameData.Unit unit = this.getGameData().getUnitDetail().mUnit;
        if (unit != null) {
            bmp = unit.getUnitTemplate().mImageDataExt.mBitmap;
        }
        this.getGameMgr().getDrawMgr().drawInfoAreaWithIcon(
                canvas, mRectF1, (unit != null) ? unit.getUnitTemplate().mName : null, bmp, mRectF3);

        // クライアント領域を描画する
        this.getRect(RECT_CLIENTAREA, 0, mRectF1);
        this.getGameMgr().getDrawMgr().drawFillRect(canvas, mRectF1, AppStatics.COLOR_LIST_ITEMBASE);

        // 攻撃範囲マップを表示する
        if (unit != null) {
            // The grid is 5 columns by 7 rows; getRect makes the area's height 7/5 of its width,
            // so every cell is square.
            this.getRect(RECT_ATTACKAREA, 0, mRectF1);

            final float baseX = mRectF1.left;
            final float baseY = mRectF1.top;

            final float ww = mRectF1.width();
            final float hh = mRectF1.height();
            final float celln = 5f;
            final float cellv = 7f;
            final float cellw = ww / celln;
            final float celly = hh / cellv;

            // 攻撃範囲マップを表示する
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(Color.argb(100, 255, 0, 0));
            // 座標指定
            for (int i = 0; i < unit.getUnitTemplate().mAttackPosList.size(); i++) {

                Funcs.Pos pos = unit.getUnitTemplate().mAttackPosList.get(i);
                if (pos != null) {
                    // The unit sits at column 2, row 4; x offsets are added and y offsets
                    // subtracted, so positive y points up. Example: pos (1, 2) with ww 250 and hh
                    // 350 gives column 3, row 2, so left = baseX + 150 and top = baseY + 100. Only
                    // x in -2..2 and y in -2..4 land inside the grid.
                    int x = 2 + pos.getX();
                    int y = 4 - pos.getY();
                    float left = baseX + ww * (float)x / celln;
                    float top = baseY + hh *(float)y / cellv;
                    float right = baseX + ww * ((float)x + 1) / celln;
                    float bottom = baseY + hh *((float)y + 1) / cellv;
                    canvas.drawRect(left, top, right, bottom, mPaint);
                }
            }

            mPaint.setColor(Color.argb(255, 70, 100, 177));

            // Eight horizontal lines bound the 7 rows, and six vertical lines below bound the 5
            // columns.
            for (int y = 0; y <= 7; y++) {
                final float startX = baseX;
                final float startY = baseY + hh * (float)y / cellv;
                final float stopX = startX + ww;
                final float stopY = startY;
                canvas.drawLine(startX, startY, stopX, stopY, mPaint);
            }

            for (int x = 0; x <= 5; x++) {

                final float startX = baseX + ww * (float)x / celln;
                final float startY = baseY;
                final float stopX = startX;
                final float stopY = startY + hh;
                canvas.drawLine(startX, startY, stopX, stopY, mPaint);
            }

            //------------------------------------------------------
            final Bitmap unitBitmap = unit.getUnitTemplate().mImageData.mBitmap;
            if (unitBitmap != null) {
                // The unit image goes in cell (2, 4), the same origin cell the attack offsets are
                // relative to, and is scaled from its full source size.
                mRectF1.left = baseX + cellw * 2;
                mRectF1.right = baseX + cellw * 3;
                mRectF1.top = baseY + celly * 4;
                mRectF1.bottom = baseY + celly * 5;
                mRect1.set(0, 0, unitBitmap.getWidth(), unitBitmap.getHeight());
                canvas.drawBitmap(unitBitmap, mRect1, mRectF1, mPaint);
            }
            //------------------------------------------------------

            // 説明を表示する
            this.getRect(RECT_ATTACKAREATITLE, 0, mRectF1);
            // Text height is a fixed share of the caption strip's height, so the caption scales
            // with screen size.
            final float font_ratio = 0.7777f;
            mPaint.setTextSize(mRectF1.height() * font_ratio);
            mPaint.setColor(AppStatics.COLOR_BASE_TEXT);
            float px = (mRectF1.left + mRectF1.right) / 2;

            mPaint.setTextAlign(Paint.Align.CENTER);            // 基準点は中央
            final float title_y = (mRectF1.top + mRectF1.bottom) / 2;
            // ascent is negative, so this midpoint is the text's vertical centre offset;
            // subtracting it centres the text on title_y. Example: ascent -20 and descent 6 give
            // -7, so py = title_y + 7.
            final float font_align = (mPaint.ascent() + mPaint.descent()) / 2;
            float py = title_y - font_align;

            canvas.drawText(getGameData().getTextData().mAttackRange, px, py, mPaint);
        }

        // The caption above leaves center alignment set, and the table text below is positioned
        // from its left edge, so alignment must be reset here.
        mPaint.setTextAlign(Paint.Align.LEFT);            // 基準点は左

        //------------------------------------------
        // ユニット
        //------------------------------------------
        for (int i = 0; i < mParamInfoList.size(); i++) {
            ParamInfo paramInfo = mParamInfoList.get(i);
            for (int j = 0; j < 3; j++) {
                final int param = paramInfo.getParam(j);
                // A false result, as for the 0 button id of plain rows, skips the cell entirely.
                if (this.getRect(param, 0, mRectF1)) {
                    // getTextData returns an empty string when no unit is shown, so the cells are
                    // then drawn empty.
                    String name = this.getTextData(param);
                    final float font_ratio = 0.45777f;
                    mPaint.setTextSize(mRectF1.height() * font_ratio);
                    mPaint.setColor(AppStatics.COLOR_BASE_TEXT);

                    switch (param) {
                    case RECT_BTN_ATTACK :
                    case RECT_BTN_DEFENSE :
                        {
                            boolean flag = false;
                            // The button is drawn pressed only while the current touch started on
                            // this button.
                            if (getTouchInfo().mTouch && getTouchInfo().mHittest == param) {
                                flag = true;
                            }
                            this.getGameMgr().getDrawMgr().drawButton(canvas, mRectF1, name, null, flag, true);
                        }
                        break;
                    case RECT_PARAM_VALUE_DEFENSEITEM :
                    case RECT_PARAM_VALUE_ATTACKITEM :
                            {
                                if (unit != null) {
                                    // 装備品
                                    GameData.ItemData itemData = null;
                                    if (param == RECT_PARAM_VALUE_ATTACKITEM) {
                                        itemData = unit.getItemData_attack();
                                    } else {
                                        itemData = unit.getItemData_defense();
                                    }
                                    if (itemData != null) {

                                        // 装備品のアイコンを描画し、文字位置をずらす
                                        this.mRectF2.set(mRectF1);
                                        // The icon is a square as tall as the cell, at its left;
                                        // the text then starts 1.07 icon widths to the right.
                                        // Example: a 40-pixel-high cell gives a 40-pixel icon and
                                        // text shifted by 42.8.
                                        mRectF2.right = mRectF2.left + mRectF2.height();
                                        this.getGameMgr().getDrawMgr().drawBmp(
                                                canvas,
                                                itemData.mImageData.mBitmap,
                                                mRectF2
                                                );

                                        mRectF1.left += 1.07f * mRectF2.width();
                                    }
                                }
                                // Titles (column 0) are indented by 10% of the cell width and
                                // values are not; the vertical position uses the same ascent and
                                // descent centring as the caption.
                                canvas.drawText(name, mRectF1.left + (j == 0 ? mRectF1.width() * 0.1f : 0), (mRectF1.top + mRectF1.bottom) / 2 - (mPaint.ascent() + mPaint.descent()) / 2, mPaint);
                            }
                            break;
                    default :
                        canvas.drawText(name, mRectF1.left + (j == 0 ? mRectF1.width() * 0.1f : 0), (mRectF1.top + mRectF1.bottom) / 2 - (mPaint.ascent() + mPaint.descent()) / 2, mPaint);
                        break;
                    }

                }
            }
        }

        // ボタン郡
        for (int i = 0; i < mBtnIdList.length; i++) {
            // Each bottom button's label and bitmap are looked up by its id, and it shows pressed
            // while touched.
            this.getRect(mBtnIdList[i], 0, mRectF1);
            boolean flag = false;
            if (getTouchInfo().mTouch && getTouchInfo().mHittest == mBtnIdList[i]) {
                flag = true;
            }
            this.getGameMgr().getDrawMgr().drawButton(canvas, mRectF1, this.getMenuText(mBtnIdList[i]), this.getMenuBmp(mBtnIdList[i]), flag, false);
        }

    }

    @Override
    public boolean getRect(final int param, int option, RectF outRect) {

        // Returns false for ids this screen does not lay out, for parameter ids missing from
        // mParamInfoList, and whatever getRectBottomButton reports for the return button.
        boolean returnValue = true;
        float bottomHeight, topHeight, infoHeight;

        bottomHeight = this.getGameMgr().getDrawMgr().getBottomAreaHeight();
        topHeight = this.getGameMgr().getDrawMgr().getHeaderAreaHeight();
        infoHeight = this.getGameMgr().getDrawMgr().getInfoAreaHeight();

        int viewW = mAppData.getGameMgr().getDrawMgr().getViewWidth();
        int viewH = mAppData.getGameMgr().getDrawMgr().getViewHeight();

        float ww = viewW;
        // hh is the height above the bottom bar; both margins derive from the width so spacing
        // scales with the screen.
        float hh = viewH - bottomHeight;

        float rw = ww;

        float marginH = ww * 0.037f;
        float marginV = ww * 0.00777f;

        final float icon_size = infoHeight * 0.7f;

        switch (param) {
        case RECT_CLIENTAREA :
            // The client area starts a small margin below the header and info strip and ends at
            // the top of the bottom bar.
            outRect.set(0, topHeight + infoHeight + marginV, rw, hh);
            break;
        case RECT_TOPAREA :
            outRect.set(0, 0, rw, topHeight);
            break;
        case RECT_INFOAREA :
            outRect.set(0, topHeight, rw, topHeight + infoHeight);
            break;
        case RECT_ICON :
            this.getRect(RECT_INFOAREA, 0, outRect);
            outRect.left += rw * 0.023f;
            // The icon is 70% of the info height, inset 2.3% of the width from the left and
            // centred vertically in the strip.
            outRect.top += (outRect.height() - icon_size) / 2;
            outRect.right = outRect.left + icon_size;
            outRect.bottom = outRect.top + icon_size;
            break;
        case RECT_BOTTOMAREA :
            outRect.set(0, hh, rw, hh + bottomHeight);
            break;
        case RECT_BTN_RET :
            returnValue = getGameMgr().getDrawMgr().getRectBottomButton(0, 1, outRect);
            break;
        case RECT_ATTACKAREA :
            this.getRect(RECT_INFOAREA, 0, outRect);
            // The grid fills the right part of the screen from 63.777% of the width to one margin
            // from the edge, starting one margin below the info strip. Example: rw 1000 gives
            // marginH 37, width 325.23 and height 455.32.
            outRect.left = rw * 0.63777f;
            outRect.top = outRect.bottom + marginH;
            outRect.right = rw - marginH;
            outRect.bottom = outRect.bottom + marginH + (outRect.right - outRect.left) * 7f / 5f;
            break;
        case RECT_ATTACKAREATITLE :
            this.getRect(RECT_ATTACKAREA, 0, outRect);
            // The caption strip sits 3 pixels under the grid, with a height of topHeight / 2.5.
            outRect.top = outRect.bottom + 3;
            outRect.bottom = outRect.bottom + 3 + topHeight / 2.5f;
            break;
        case RECT_PARAM_TITLE_LEVEL :
        case RECT_PARAM_TITLE_EXP :
        case RECT_PARAM_TITLE_MOVE :
        case RECT_PARAM_TITLE_ATTACK :
        case RECT_PARAM_TITLE_DEFENSE :
        case RECT_PARAM_TITLE_ATTACKITEM :
        case RECT_PARAM_TITLE_DEFENSEITEM :
        case RECT_PARAM_VALUE_LEVEL :
        case RECT_PARAM_VALUE_EXP :
        case RECT_PARAM_VALUE_MOVE :
        case RECT_PARAM_VALUE_ATTACK :
        case RECT_PARAM_VALUE_DEFENSE :
        case RECT_PARAM_VALUE_ATTACKITEM :
        case RECT_BTN_ATTACK :
        case RECT_PARAM_VALUE_DEFENSEITEM :
        case RECT_BTN_DEFENSE :
            {
                // 基点となる矩形を求める
                this.getRect(RECT_CLIENTAREA, 0, outRect);
                // Seven vertical margins are taken off the client height before it is split
                // equally among the rows.
                final float rh = outRect.height() - 7 * marginV;
                final float py_base = outRect.top;
                final int count = mParamInfoList.size();
                int parami = -1;
                int parampos = -1;
                // parami and parampos receive the row and column of the id; the outer condition
                // stops once found, since the inner break only leaves the column loop.
                for (int i = 0; i < count && parami < 0; i++) {
                    ParamInfo paramInfo = mParamInfoList.get(i);
                    for (int j = 0; j < 3; j++) {
                        final int tmpParam = paramInfo.getParam(j);
                        if (tmpParam == param) {
                            parami = i;
                            parampos = j;
                            break;
                        }
                    }
                }
                if (parami >= 0) {
                    // 座標指定
                    outRect.left = getParamPosX(parampos, rw);
                    // A cell spans from its column's left edge to the next column's, so column 2
                    // ends at the position getParamPosX gives for 3.
                    outRect.right = getParamPosX(parampos + 1, rw);
                    final float unith = rh / (float)count;
                    // fontSpace is removed from the top of each row, so the cell ends exactly at
                    // the next row's start. Example: unith 100 in row 1 gives top = py_base +
                    // 127.77 and bottom = py_base + 200.
                    final float fontSpace = unith * 0.2777f;
                    outRect.top = py_base + unith * (float)parami + fontSpace;
                    outRect.bottom = outRect.top + unith - fontSpace;
                } else {
                    // An id in the case list but not in mParamInfoList yields false, and onDrawGrp
                    // then skips that cell.
                    returnValue = false;
                }
            }
            break;

        default :
            returnValue = false;
            break;
        }

        return returnValue;
    }

    //-------------------------------------------------------
    //-------------------------------------------------------
    /**
     * 戻る押下時の動作.
     */
    @Override
    public boolean onBackKey() {
        // The hardware back key does the same as the on-screen return button.
        getGameMgr().reqRetPhase();
        return true;
    }

    //-------------------------------------------------------
    // ローカルメソッド
    //-------------------------------------------------------
    private String getMenuText(int id) {
        // Only the return button has a label; any other id gives null.
        String name = null;

        switch (id) {
        case RECT_BTN_RET :
            name = getGameData().getTextData().mBtnRet;
            break;
        default :
            break;
        }
        return name;
    }

    private Bitmap getMenuBmp(int id) {
        GameDataImage.ImageData image = null;
        switch (id) {
        case RECT_BTN_RET :
            // 「戻る」ボタン
            image = this.getGameData().getImageResDatabase().get_By(230, 100, 0, 0);
            break;
        default :
            break;
        }

        // A missing image entry leaves the button without a bitmap instead of failing.
        return image != null ? image.mBitmap : null;
    }

    //-------------------------------------------------------
    // アクセッサ
    //-------------------------------------------------------
    public int hittest(float x, float y, PhaseMgrBase.TouchInfo outTouchInfo) {
        // 0 means nothing was hit. The bottom buttons are tested first, then the attack and the
        // defense equip buttons, and the first match wins.
        int hittest = 0;

        for (int i = 0; i < mBtnIdList.length; i++) {
            boolean result = this.getRect(mBtnIdList[i], 0, mRectFHittest);
            if (result) {
                if (Funcs.isInRect(mRectFHittest, x, y)) {
                    hittest = mBtnIdList[i];
                    break;
                }
            }
        }

        if (hittest == 0) {
            // The equip buttons' rectangles come from the parameter table layout, so they move
            // with the rows.
            boolean result = this.getRect(RECT_BTN_ATTACK, 0, mRectFHittest);
            if (result) {
                if (Funcs.isInRect(mRectFHittest, x, y)) {
                    hittest = RECT_BTN_ATTACK;
                }
            }
            if (hittest == 0) {
                result = this.getRect(RECT_BTN_DEFENSE, 0, mRectFHittest);
                if (result) {
                    if (Funcs.isInRect(mRectFHittest, x, y)) {
                        hittest = RECT_BTN_DEFENSE;
                    }
                }
            }
        }

        // A null outTouchInfo, as in the up handler, makes this a pure query that leaves the
        // stored down target alone.
        if (outTouchInfo != null) {
            outTouchInfo.mHittest = hittest;
        }

        return hittest;
    }

    //--------------------------
    // クラス.
    //---------------------------
    private class ParamInfo {
        /**
         * Rectangle ids for one row's three columns; 0 marks a missing column.
         */
        public int mRectType_param = 0;
        public int mRectType_value = 0;
        public int mRectType_button = 0;
        public ParamInfo() {}
        public ParamInfo(int rectType_param, int rectType_value, int rectType_button) {
            mRectType_param = rectType_param;
            mRectType_value = rectType_value;
            mRectType_button = rectType_button;
        }

        /**
         * page 0, 1 and 2 select the title, value and button ids; any other page gives 0.
         */
        public int getParam(int page) {
            int ret = 0;

            switch (page) {
            case 0 : ret = mRectType_param; break;
            case 1 : ret = mRectType_value; break;
            case 2 : ret = mRectType_button; break;
            default :
                break;
            }
            return ret;
        }
    }

    //-------------------------------------------------------
    // ローカルメソッド
    //-------------------------------------------------------
    private String getTextData(int param) {
        // An empty string is returned for unknown ids and whenever no unit is shown.
        String str = "";

        GameData.Unit unit = this.getGameData().getUnitDetail().mUnit;
        if (unit != null) {
            switch (param) {
            case PhaseMgrUnit.RECT_PARAM_TITLE_LEVEL :
                str = getGameData().getTextData().mParamTitleLevel;
                break;
            case PhaseMgrUnit.RECT_PARAM_VALUE_LEVEL :
                str = "" + unit.getLevel();
                break;
            case PhaseMgrUnit.RECT_PARAM_TITLE_EXP :
                str = getGameData().getTextData().mParamTitleExp;
                break;
            case PhaseMgrUnit.RECT_PARAM_VALUE_EXP :
                {
                    // Shows progress within the current level against the span of that level.
                    // Example: if calcCurrentExp gives 100 for level 3 and 250 for level 4, exp
                    // 160 reads "60/150".
                    str = ""+(unit.getExp() - GameData.calcCurrentExp(unit.getLevel())) + "/"+(GameData.calcCurrentExp(unit.getLevel() + 1) - GameData.calcCurrentExp(unit.getLevel()));
                }
                break;
            case PhaseMgrUnit.RECT_PARAM_TITLE_MOVE :
                str = getGameData().getTextData().mParamTitleMove;
                break;
            case PhaseMgrUnit.RECT_PARAM_VALUE_MOVE :
                // The move value is truncated to an int for display.
                str = "" + (int)unit.getUnitTemplate().getMove();
                break;
            case PhaseMgrUnit.RECT_PARAM_TITLE_ATTACK :
                str = getGameData().getTextData().mParamTitleAttack;
                break;
            case PhaseMgrUnit.RECT_PARAM_VALUE_ATTACK :
                {
                    String str_main;
                    str_main = "" + unit.getAttack();
                    int attackAdd = 0;
                    if (unit.getItemData_attack() != null) {
                        // Both slots add their attack bonus. Example: base 12 with items +3 and -1
                        // reads "12 (+2)"; a negative total prints its own minus sign.
                        attackAdd += unit.getItemData_attack().mParam_Attack;
                    }
                    if (unit.getItemData_defense() != null) {
                        attackAdd += unit.getItemData_defense().mParam_Attack;
                    }
                    // A bonus of zero shows the base value alone, with no brackets.
                    if (attackAdd != 0) {
                        str = str_main + " (" + (attackAdd > 0 ? "+" : "") + attackAdd + ")";
                    } else {
                        str = str_main;
                    }
                }
                break;
            case PhaseMgrUnit.RECT_PARAM_TITLE_DEFENSE :
                str = getGameData().getTextData().mParamTitleDefense;
                break;
            case PhaseMgrUnit.RECT_PARAM_VALUE_DEFENSE :
                {
                    String str_main;
                    str_main = "" + unit.getDefense();
                    int defenseAdd = 0;
                    if (unit.getItemData_attack() != null) {
                        // As with attack, both slots add their defense bonus, so an attack item
                        // may change defense too.
                        defenseAdd += unit.getItemData_attack().mParam_Defense;
                    }
                    if (unit.getItemData_defense() != null) {
                        defenseAdd += unit.getItemData_defense().mParam_Defense;
                    }
                    if (defenseAdd != 0) {
                        str = str_main + " (" + (defenseAdd > 0 ? "+" : "") + defenseAdd + ")";
                    } else {
                        str = str_main;
                    }
                }
                break;
            case PhaseMgrUnit.RECT_PARAM_TITLE_ATTACKITEM :
                str = getGameData().getTextData().mParamTitleAttackItem;
                break;
            case PhaseMgrUnit.RECT_PARAM_TITLE_DEFENSEITEM :
                str = getGameData().getTextData().mParamTitleDefenseItem;
                break;
            case PhaseMgrUnit.RECT_BTN_ATTACK :
                str = getGameData().getTextData().mBtnChangeEquip;
                break;
            case PhaseMgrUnit.RECT_BTN_DEFENSE :
                str = getGameData().getTextData().mBtnChangeEquip;
                break;
            case PhaseMgrUnit.RECT_PARAM_VALUE_ATTACKITEM :
                if (unit != null) {
                    // 装備品
                    GameData.ItemData itemData = unit.getItemData_attack();
                    if (itemData != null) {
                        str = itemData.mName;
                    } else {
                        // An empty slot shows the "no equipment" text instead of a blank cell.
                        str = getGameData().getTextData().mEquipNone;
                    }
                }
                break;
            case PhaseMgrUnit.RECT_PARAM_VALUE_DEFENSEITEM :
                if (unit != null) {
                    // 装備品
                    GameData.ItemData itemData = unit.getItemData_defense();
                    if (itemData != null) {
                        str = itemData.mName;
                    } else {
                        str = getGameData().getTextData().mEquipNone;
                    }
                }
                break;
                default :
                    break;
            }
        }

        return str;
    }

    /**
     * 枠指定用座標取得
     */
    private float getParamPosX(int pos, float rw) {
        // Column edges as fractions of the width; pos 3 is the right edge of the button column,
        // and any other pos gives 0. Example: rw 1000 gives title 0–237, value 237–814.7 and
        // button 814.7–970.
        float px = 0;
        // 座標指定
        switch (pos) {
        case 0 :    // タイトル列の左端
            break;
        case 1 :    // 値列の左端
            px = rw * 0.237f;
            break;
        case 2 :    // ボタン列の左端
            px = rw * 0.8147f;
            break;
        case 3 :    // 右端
            px = rw * 0.97f;
            break;
        default :
            break;
        }

        return px;
    }
}

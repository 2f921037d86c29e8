/*
 * Runs one shop screen for either items or units, chosen by the phase id given to the constructor,
 * with a buy tab and a sell tab above a scrolling list. The constructor wires a ListMgr whose
 * row-touch callback turns the active tab and phase into a command sent through AppData. init sets
 * the list frame and fills it. initList rebuilds the rows from game data whenever the tab changes
 * or command 130 arrives. Touches go to the list first, then to the tabs and the return button
 * through hittest and the rectangles that getRect builds.
 */
package jp.gr.java_conf.appdev.main;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;

import jp.gr.java_conf.appdev.tools.ToolDbg;

public class PhaseMgrShop  extends  PhaseMgrBase {

    /**
     * Rectangle ids passed to getRect and stored in TouchInfo.mHittest; hittest returns 0 for
     * "nothing hit", so none of these ids may be 0.
     */
    protected static final int RECT_TOPAREA = 100;
    protected static final int RECT_INFOAREA = 130;
    protected static final int RECT_CLIENTAREA = 150;
    protected static final int RECT_BOTTOMAREA = 170;
    protected static final int RECT_BTN_RET = 300;
    protected static final int RECT_TAB_BUY= 380;
    protected static final int RECT_TAB_SALE = 381;
    protected static final int RECT_TABAREA = 370;

    /**
     * Bottom-row buttons that hittest and onDrawGrp loop over; an id added here also needs a case
     * in getRect, getMenuText and getMenuBmp.
     */
    private static int [] mBtnIdList = {RECT_BTN_RET};

    private ListMgr mListMgr = null;
    /**
     * Active tab, either RECT_TAB_BUY or RECT_TAB_SALE; only toggle changes it, and isBuy reads it
     * both when building rows and when a row is touched.
     */
    private int  mSelectType = RECT_TAB_BUY;
    /**
     * Scratch rect used only by hittest, so a hit test never overwrites mRectF1 while drawing is
     * using it.
     */
    private RectF mRectFHittest = new RectF();
    private RectF mRectF1 = new RectF();

    public PhaseMgrShop(AppData appData, int phaseMgrId) {
        super(appData, phaseMgrId);
        // Any phase id other than the two shop ids leaves the list type at LISTTYPE_UNKNOWN.
        int type = ListMgr.LISTTYPE_UNKNOWN;
        switch (phaseMgrId) {
            case 510: // item shop
                type = ListMgr.LISTTYPE_ITEMSTATUS;
                break;
            case 530: // unit shop
                type = ListMgr.LISTTYPE_UNITSTATUS;
                break;
        }
        mListMgr = new ListMgr(appData,type,new ListMgr.OnResultListener(){
            @Override public void onTouch(int select_index){
                ToolDbg.logout("onTouch "+select_index );
                // The tab is read at touch time, so the same row index goes out as command 710/730
                // on the buy tab or 750/770 on the sell tab; the index is the loop position that
                // initList passed to addListItem.
                if (isBuy()) {
                    switch (getPhase()) {

                        case 510:
                            mAppData.sendCommand(710, select_index);
                            break;
                        case 530:
                            mAppData.sendCommand(730, select_index);
                            break;
                    }

                } else {
                    switch (getPhase()) {
                        case 510:
                            mAppData.sendCommand(750, select_index);
                            break;
                        case 530:
                            mAppData.sendCommand(770, select_index);
                            break;
                    }
                }

            }

            @Override public void onChecked(int select_index,boolean b){
                ToolDbg.logout("onChecked "+select_index + "  " + b );
            }

        });

    }

    @Override public boolean init(){

        ToolDbg.logout("PhaseMgrShop.init");

        mTouchInfo = new TouchInfo();

        // The frame must be set before initList adds rows; it is the area under the tab row,
        // computed once here.
        getRect(RECT_CLIENTAREA,0,mRectF1);
        mListMgr.setRectFrame(mRectF1);

        this.initList();
        return(true);
    }

    @Override public void release(){

    }

    @Override public int onThreadCommand(int command,int param1,int param2){
        switch(command){
            case 130: // rebuild the list, keeping the scroll position
                if( mListMgr != null ){
                    // The scroll offset is read before initList clears the rows and is applied
                    // after they are rebuilt, so a refreshed list stays at the same place.
                    float top_pos = mListMgr.getPosTop();
                    initList();
                    mListMgr.changeTopPos(top_pos);
                }
                break;

        }
        return 0;
    }

    @Override protected void onUpdate(long currentFrameTime){
        mListMgr.onUpdate();
    }

    @Override protected int onSubPhaseJudge(){
        return(0);
    }

    @Override public boolean onTouchEvent(MotionEvent e){

        ToolDbg.logout("PhaseMgrUnit.onTouchEvent "+e.getAction());

        // A false from checkDoubleTap on ACTION_DOWN drops the event before the list, tabs or
        // buttons see it.
        if( e.getAction() == MotionEvent.ACTION_DOWN){
            if( checkDoubleTap() == false ){
                return(false);
            }
        }

        // The list gets the event first; when it consumes it, the tabs and the return button are
        // not tested at all.
        if( mListMgr.onTouchEvent(e) )
            return( true );

        float pos_x = e.getX();
        float pos_y = e.getY();

        switch( e.getAction() ){
            case MotionEvent.ACTION_DOWN:
                // mTouch blocks a second press from replacing the target recorded by the first one
                // until UP, CANCEL or OUTSIDE resets it.
                if( getTouchInfo().mTouch == false ){
                    getTouchInfo().mTouch = true;
                    this.hittest(pos_x,pos_y,getTouchInfo());

                    switch( getTouchInfo().mHittest ){
                        case RECT_TAB_BUY:
                        case RECT_TAB_SALE:
                            // Tabs react on press, not on release, and toggle rebuilds the list
                            // even when the tapped tab is already active.
                            toggle(getTouchInfo().mHittest);
                            break;
                    }


                }
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
                // The return button fires only if the release lands on the same target as the
                // press; the touch state is reset either way.
                if( getTouchInfo().mTouch != false ){
                    int nowhittest = hittest(pos_x,pos_y,null);
                    if( nowhittest == getTouchInfo().mHittest ){
                        switch( getTouchInfo().mHittest ){
                            case RECT_BTN_RET: getGameMgr().reqRetPhase();  break;
                        }
                    }
                    getTouchInfo().reset();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                if( getTouchInfo().mTouch != false )
                    getTouchInfo().reset();
                break;
        }

        return( true );
    }

    @Override public void onDrawGrp(Canvas canvas,int w,int h){

        mPaint.reset();

        // Drawing order is background, title, money line, tabs, list, then buttons, so the buttons
        // paint over anything beneath them.
        getGameMgr().getDrawMgr().drawFillRect(canvas,0,0,w,h, 0xFF000000);


        getRect(RECT_TOPAREA,0,mRectF1);
        getGameMgr().getDrawMgr().drawTitle(canvas,mRectF1, getTitleText());


        // Money line is the money label, a space, the player's current money, then the currency
        // suffix.
        String money_text = getGameData().getTextData().mParamTitleMoney + " " + getGameData().getMyData().getMoney() + getGameData().getTextData().mFundDim;
        getRect(RECT_INFOAREA,0,mRectF1);
        getGameMgr().getDrawMgr().drawInfoArea(canvas,mRectF1, money_text);

        drawTabBtn(canvas, RECT_TAB_BUY);
        drawTabBtn(canvas, RECT_TAB_SALE);

        mListMgr.draw(canvas);

        for(int loop = 0;loop < mBtnIdList.length; loop++){
            getRect(mBtnIdList[loop],0,mRectF1);
            boolean btn_push = false;
            // A button draws pressed only while a touch that began on it is still held.
            if( getTouchInfo().mTouch != false && getTouchInfo().mHittest == mBtnIdList[loop] ){
                btn_push = true;
            }
            getGameMgr().getDrawMgr().drawButton(canvas,mRectF1,getMenuText(mBtnIdList[loop]),getMenuBmp(mBtnIdList[loop]),btn_push,false);
        }
    }

    @Override public boolean getRect(int rect_id,int option,RectF rect_out){
        // Example: with title 100, info 60, bottom 120, view 720x1000, the tabs span y 160..220
        // (buy x 0..360, sale 360..720) and the client area spans y 220..880.
        float ad_bottom_height = getGameMgr().getDrawMgr().getBottomAreaHeight();
        float title_height = getGameMgr().getDrawMgr().getHeaderAreaHeight();
        float info_height = getGameMgr().getDrawMgr().getInfoAreaHeight();
        int w = mAppData.getGameMgr().getDrawMgr().getViewWidth();
        int h = mAppData.getGameMgr().getDrawMgr().getViewHeight();
        boolean exist_rect = true;

        switch(rect_id){
            case RECT_TOPAREA:
                rect_out.set(0,0,w,title_height);
                break;
            case RECT_INFOAREA:
                rect_out.set(0,title_height,w,title_height+info_height);
                break;
            case RECT_CLIENTAREA:
            {
                // The tab row reuses the info-area height, and the client area starts below it so
                // the list never covers the tabs.
                float select_height = info_height;
                rect_out.set(0,title_height + info_height + select_height,w,h - ad_bottom_height);

            }
                break;
            case RECT_BOTTOMAREA:
                rect_out.set(0,h - ad_bottom_height,w,h);
                break;
            case RECT_BTN_RET:
                // The return button rect comes from the draw manager's bottom-button layout; a
                // false result passes through, so hittest skips the button.
                exist_rect = getGameMgr().getDrawMgr().getRectBottomButton(0,1,rect_out);
                break;

            case RECT_TAB_BUY:
            {
                float select_height = info_height;
                rect_out.set(0,title_height + info_height,w / 2,title_height+info_height+select_height);
            }
            break;

            case RECT_TAB_SALE:
            {
                float select_height = info_height;
                rect_out.set(w / 2,title_height + info_height,w,title_height+info_height+select_height);
            }
            break;

            case RECT_TABAREA:
            {
                float select_height = info_height;
                rect_out.set(0,title_height + info_height,w,title_height+info_height+select_height);
            }
            break;

            default:
                exist_rect = false;
                break;
        }
        return( exist_rect );
    }

    @Override public boolean onBackKey(){
        getGameMgr().reqRetPhase();
        return(true);
    }

    public int hittest(float pos_x,float pos_y,TouchInfo touch_out){
        // Bottom buttons are tested before the tabs, and the buy tab before the sale tab;
        // touch_out is null when only a comparison is needed, as on ACTION_UP.
        int hittest_out = 0;
        for(int loop = 0;loop < mBtnIdList.length; loop++){
            if( this.getRect(mBtnIdList[loop],0,mRectFHittest) == false )
                continue;
            if( Funcs.isInRect(mRectFHittest,pos_x,pos_y) != false ){
                hittest_out = mBtnIdList[loop];
                break;
            }
        }

        if( hittest_out == 0 ){
            if( this.getRect(RECT_TAB_BUY,0,mRectFHittest) != false && Funcs.isInRect(mRectFHittest,pos_x,pos_y) != false ){
                hittest_out = RECT_TAB_BUY;
            }else if( this.getRect(RECT_TAB_SALE,0,mRectFHittest) != false && Funcs.isInRect(mRectFHittest,pos_x,pos_y) != false ){
                hittest_out = RECT_TAB_SALE;
            }
        }

        if( touch_out != null )
            touch_out.mHittest = hittest_out;

        return( hittest_out );
    }

    private String getMenuText(int rect_id){
        String text_out = null;
        switch(rect_id){
            case RECT_BTN_RET: text_out = this.getGameData().getTextData().mBtnRet; break;
        }
        return( text_out );
    }

    private Bitmap getMenuBmp(int rect_id) {
        GameDataImage.ImageData image_data = null;
        switch(rect_id){
            // When the image lookup returns null, the button is drawn with a null bitmap.
            case RECT_BTN_RET: image_data = this.getGameData().getImageResDatabase().get_By(230,100,0,0); break;
        }
        Bitmap bmp = null;
        if( image_data != null )
            bmp = image_data.mBitmap;
        return( bmp );
    }

    private RectF mRectFTab = new RectF();

    private void drawTabBtn(Canvas canvas,int rect_id){
        if( this.getRect(rect_id,0,mRectFTab) != false ){

            mPaint.reset();
            // The pressed colour overrides the selected or unselected fill while a touch that
            // began on this tab is held.
            boolean push = ( getTouchInfo().mTouch != false && getTouchInfo().mHittest == rect_id ) ? true : false;
            boolean select_flag = (rect_id == mSelectType ) ? true : false;
            int fill_color_base = select_flag ? AppStatics.COLOR_TABBTN_BASE_SELECT : AppStatics.COLOR_TABBTN_BASE_DISSELECT;
            int fill_color = push ? AppStatics.COLOR_TABBTN_BASE_PUSHED : fill_color_base;
            getGameMgr().getDrawMgr().drawFillRect(canvas,mRectFTab,fill_color);

            getGameMgr().getDrawMgr().drawStrokeRect(canvas,mRectFTab,(select_flag != false) ? AppStatics.COLOR_TABBTN_BASE_SELECT_FRAME : AppStatics.COLOR_TABBTN_BASE_DISSELECT_FRAME);

            String text = "";

            switch(rect_id){
                case RECT_TAB_BUY: text = getGameMgr().getGameData().getTextData().mBuy; break;
                case RECT_TAB_SALE: text = getGameMgr().getGameData().getTextData().mSale; break;
            }

            mPaint.setColor( select_flag != false ? AppStatics.COLOR_TABBTN_BASE_SELECT_TEXT : AppStatics.COLOR_TABBTN_BASE_DISSELECT_TEXT );
            mPaint.setTextSize(mRectFTab.height() * 0.4f);
            mPaint.setTextAlign(Paint.Align.CENTER);
            // Text height is 40% of the tab; the baseline is the centre minus (ascent+descent)/2,
            // e.g. ascent -37 and descent 10 put it 13.5 px below the centre, which centres the
            // glyphs vertically.
            canvas.drawText(text,mRectFTab.left + (mRectFTab.width() / 2),(mRectFTab.top + mRectFTab.bottom) / 2 - (mPaint.ascent() + mPaint.descent()) / 2,mPaint);

        }
    }

    private void initList() {

        // Rows are cleared first, so repeated rebuilds from toggle or command 130 never duplicate
        // entries.
        mListMgr.clearAllItems();


        ToolDbg.logout("getPhase()="+getPhase());
        ToolDbg.logout("isBuy()="+isBuy());


        if (isBuy()) {
            switch (getPhase()) {
                case 510:
                {
                    GameData.ItemDataList list = getGameData().getItemDataList();
                    ToolDbg.logout("list.size()=" + list.size());
                    for (int loop = 0; loop < list.size(); loop++) {
                        GameData.ItemData item_data = list.get(loop);
                        if( item_data != null ) {
                            // Bought items must carry the shop flag and a shop level the play
                            // status has enabled; other items are skipped.
                            if( item_data.mShopItemFlag != false ) {
                                ToolDbg.logout("-->" );
                                if (getGameData().getGamePlayStatus().isEnableShopLevel(item_data.mShopLevel) == true) {
                                    Bitmap bmp_image = item_data.mImageData.mBitmap;
                                    String name = item_data.mName;
                                    String info = item_data.getShowParam();
                                    // Buy lists pass 100 to the price helpers while sell lists
                                    // pass 110.
                                    String text_price = item_data.getShowPrice(100);

                                    mListMgr.addListItem(loop, bmp_image, name, info, text_price, false, false, null, 0);
                                }
                            }
                        }

                    }
                }
                break;
                case 530:
                {
                    GameData.UnitTemplateList list = getGameData().getUnitTemplateList();
                    for (int loop = 0; loop < list.size(); loop++) {
                        GameData.UnitTemplate unit_template = list.get(loop);
                        if( unit_template != null ) {
                            // Only unit templates with side 0 and an enabled shop level are
                            // offered, always shown and priced at level 1.
                            if (unit_template.mSide == 0 && getGameData().getGamePlayStatus().isEnableShopLevel(unit_template.mShopLevel) == true) {

                                String info = getGameData().getTextData().mParamTitleLevel + " 1";
                                Bitmap bmp_image = unit_template.mImageData.mBitmap;
                                String name = unit_template.mName;
                                int price = GameData.calcUnitPrice(1, unit_template.mUnitType, 100);
                                String text_price = price + getGameData().getTextData().mFundDim;

                                mListMgr.addListItem(loop, bmp_image, name, info, text_price, false, false, null, 0);
                            }
                        }

                    }
                }
                break;
            }
        }else{
            switch (getPhase()) {
                case 510:
                {
                    GameData.ItemDataList item_list = getGameData().getItemDataList();
                    GameData.ItemStockList stock_list = getGameData().getMyData().getItemStockList();
                    // Sell rows come from the player's stock, not the catalogue; each stock id is
                    // resolved through get_byId, and stock with no matching item is left out.
                    for (int loop = 0; loop < stock_list.size(); loop++) {
                        GameData.ItemStock stock = stock_list.get(loop);
                        if( stock != null ){
                            GameData.ItemData item_data = item_list.get_byId(stock.mId);
                            if( item_data != null ){
                                String name = item_data.mName;
                                Bitmap bmp_image = item_data.mImageData.mBitmap;
                                String text_price = item_data.getShowPrice(110);
                                String info = item_data.getShowParam();
                                int price = item_data.getPrice(110);
                                // The last addListItem argument differs per list: 0 for buy rows,
                                // the sale price for items, the unit type for units.
                                mListMgr.addListItem(loop, bmp_image, name, info, text_price, false, false, null, price);
                            }
                        }

                    }
                }
                break;
                case 530:
                {
                    GameData.UnitList unit_list = getGameData().getMyData().getUnitList();
                    for (int loop = 0; loop < unit_list.size(); loop++) {
                        GameData.Unit unit = unit_list.get(loop);
                        if( unit != null ){
                            String name = unit.getUnitTemplate().mName;
                            Bitmap bmp_image = unit.getUnitTemplate().mImageData.mBitmap;
                            String text_price =  unit.getShowPrice(110);
                            String info = getGameData().getTextData().mParamTitleLevel + " " + unit.getLevel();
                            int sort = unit.getUnitTemplate().mUnitType;
                            mListMgr.addListItem(loop, bmp_image, name, info, text_price, false, false, null, sort);
                        }

                    }
                }
                break;
            }
        }

        // Sorting runs once, after every row has been added.
        mListMgr.executeSort();

    }

    private boolean isBuy(){return( mSelectType == PhaseMgrShop.RECT_TAB_BUY );}

    private void toggle(int rect_id){
        ToolDbg.logout("toggle  "+rect_id );
        mSelectType = rect_id;
        initList();
    }
    private String getTitleText(){
        String text_out ="";
        // Phases other than the two shop ids get an empty title.
        switch( getPhase() ){
            case 510: text_out = this.getGameData().getTextData().mTitleShopItem; break;
            case 530: text_out = this.getGameData().getTextData().mTitleShopUnit; break;
        }
        return( text_out );
    }

}

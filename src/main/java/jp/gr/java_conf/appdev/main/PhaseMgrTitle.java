/*
 * Runs the title screen: it loads a logo and a background bitmap, draws a slowly scrolling strip
 * of the background behind the logo, and shows a start-or-continue message, the app version and,
 * when consent is needed, a Settings link. init loads the bitmaps and the version text and runs
 * the login bonus on the first showing; release recycles the bitmaps. A release anywhere on screen
 * either opens settings, continues a saved game or starts a new one. getRect holds the layout that
 * onDrawGrp and hittest share.
 */
package jp.gr.java_conf.appdev.main;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

import jp.gr.java_conf.appdev.game.tactics.R;
import jp.gr.java_conf.appdev.tools.ToolDbg;
import jp.gr.java_conf.appdev.tools.Tools;



public class PhaseMgrTitle extends PhaseMgrBase {

    /**
     * Rectangle ids for getRect; RECT_SETTINGS and RECT_VERSIONINFO use the same band, with the
     * version text right-aligned and Settings left-aligned.
     */
    protected static final int RECT_TITLEGRP = 100;
    protected static final int RECT_MSGAREA = 110;
    protected static final int RECT_VERSIONINFO = 130;
    protected static final int RECT_SETTINGS = 150;

    private Bitmap mBmpTitle = null;
    private Bitmap mBmpTitleBack = null;

    private RectF mRectF1 = new RectF();
    private Rect mRect1 = new Rect();
    private String mVersionNameText = null;

    private RectF mRectFHittest = new RectF();


    public  PhaseMgrTitle(AppData appData){
        super(appData,110);
    }

    @Override public boolean init(){

        ToolDbg.logout("PhaseMgrTitle.init");

        mTouchInfo = new TouchInfo();


        // Each bitmap is decoded only when absent, so init after release reloads it; a failed
        // decode is ignored and leaves the field null.
        if( mBmpTitle == null ) {
            try {
                mBmpTitle = BitmapFactory.decodeResource(mAppData.getContext().getResources(), R.drawable.title);
            }catch(Exception e){
            }
        }

        if( mBmpTitleBack == null ) {
            try {
                mBmpTitleBack = BitmapFactory.decodeResource(mAppData.getContext().getResources(), R.drawable.titleback);
            }catch(Exception e){
            }
        }


        updateVersionText();

        // The login bonus runs only on the first showing of the title; the flag set next keeps
        // later visits from repeating it.
        if( this.mAppData.getFlagShowTitle() == false ) {
            mAppData.getLoginBonusMgr().execute();
        }

        this.mAppData.setFlagShowTitle(true);

        return(true);
    }

    @Override public void release(){

        if( mBmpTitle != null ){
            if( mBmpTitle.isRecycled() == false ){
                try{
                    mBmpTitle.recycle();
                }catch(Exception e){
                }
            }mBmpTitle = null;
        }


        if( mBmpTitleBack != null ){
            if( mBmpTitleBack.isRecycled() == false ){
                try{
                    mBmpTitleBack.recycle();
                }catch(Exception e){
                }
            }mBmpTitleBack = null;
        }


        mVersionNameText = null;
    }

    @Override public int onThreadCommand(int command,int param1,int param2){
        return(0);
    }

    @Override protected void onUpdate(long currentFrameTime){
    }

    @Override protected int onSubPhaseJudge(){
        return(0);
    }

    @Override public boolean onTouchEvent(MotionEvent e){

        ToolDbg.logout("PhaseMgrTitle.onTouchEvent "+e.getAction());

        if( e.getAction() == MotionEvent.ACTION_DOWN) {
            if (checkDoubleTap() == false) {
                return (false);
            }
        }

        float pos_x = e.getX();
        float pos_y = e.getY();

        switch( e.getAction() ){
            case MotionEvent.ACTION_DOWN:
                if( getTouchInfo().mTouch == false ){
                    getTouchInfo().mTouch = true;
                    this.hittest(pos_x,pos_y,getTouchInfo());
                }
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
                if( getTouchInfo().mTouch != false ){
                    getTouchInfo().reset();
                    int nowhittest = hittest(pos_x,pos_y,null);
                    // Settings needs the release on the Settings rect, a matching press and a
                    // positive consent requirement; any other release continues the saved game or
                    // starts a new one.
                    if( nowhittest == RECT_SETTINGS && nowhittest == getTouchInfo().mHittest && this.mAppData.getGDPRReqMgr().getCurrentNeedConsent() > 0  ){
                        mAppData.sendCommand(800);
                    }else {
                        if (isContinueGame()) {
                            getGameMgr().reqChangePhase(710);
                        } else {
                            touchStart();
                        }
                    }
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

        getGameMgr().getDrawMgr().drawFillRect(canvas,0,0,w,h,0xFF000000);

        // Without the logo bitmap only the black background is drawn, so the message, version and
        // Settings are skipped too.
        if( mBmpTitle == null )
            return;

        getRect(RECT_TITLEGRP,0,mRectF1);

        if( mBmpTitleBack != null ){
            int bmp_w = mBmpTitleBack.getWidth();
            int bmp_h = mBmpTitleBack.getHeight();

            // scroll a 64px high strip of the background image over time
            long now_frametime = getGameMgr().getGameFrameTime() % (90 * 9);
            float now_y_rate = (float)now_frametime / (float)(90 * 9);

            float now_y_ofs = (float)(mBmpTitleBack.getHeight() - 64) * now_y_rate;

            mRect1.set(0,(int)(now_y_ofs),bmp_w,(int)(now_y_ofs + 64));
            canvas.drawBitmap(mBmpTitleBack,mRect1,mRectF1,mPaint);

        }else{
            getGameMgr().getDrawMgr().drawFillRect(canvas,mRectF1, Color.rgb(77,88,177));
        }

        getGameMgr().getDrawMgr().drawBmp(canvas,mBmpTitle,mRectF1);

        getRect(RECT_MSGAREA,0,mRectF1);

        String msg_text = isContinueGame() ? getGameData().getTextData().mMsgTitle_Continue : getGameData().getTextData().mMsgTitle_Start;
        // Font sizes scale with the scaled density, so 20 units stay the same physical size across
        // screens.
        float text_size = mAppData.getScaledDensity() * 20;
        float text_x = (mRectF1.left  + mRectF1.right) / 2;
        float text_y = (mRectF1.top + mRectF1.bottom) / 2;

        mPaint.setTextSize(text_size);
        mPaint.setColor(AppStatics.COLOR_BASE_TEXT);
        mPaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(msg_text,text_x,text_y,mPaint);

        if( mVersionNameText != null ) {
            getRect(RECT_VERSIONINFO, 0, mRectF1);
            float version_text_size = mAppData.getScaledDensity() * 15;
            float version_text_x = mRectF1.right;
            // The baseline sits one text size above the bottom of the band.
            float version_text_y = mRectF1.bottom - version_text_size;

            mPaint.setTextSize(version_text_size);
            mPaint.setColor(AppStatics.COLOR_VERSION_TEXT);
            mPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(mVersionNameText,version_text_x,version_text_y,mPaint);
        }

        //SETTINGS
        if(mAppData.getGDPRReqMgr().getCurrentNeedConsent() > 0){

            String str_settings = "Settings";
            int text_color = Color.rgb(77,77,177);
            if( getTouchInfo().mTouch != false && getTouchInfo().mHittest == RECT_SETTINGS ) {
                text_color = Color.rgb(177,200,255);
            }
            getRect(RECT_SETTINGS, 0, mRectF1);
            float version_text_size = mAppData.getScaledDensity() * 15;
            float settings_text_x = mRectF1.left;
            float settings_text_y = mRectF1.bottom - version_text_size;

            mPaint.setTextSize(version_text_size);
            mPaint.setColor(text_color);
            mPaint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(str_settings,settings_text_x,settings_text_y,mPaint);
            // Moving the y by the descent draws the underline just below the lowest glyphs, as
            // wide as the measured text.
            settings_text_y += mPaint.descent();

            canvas.drawLine(settings_text_x,settings_text_y,settings_text_x + mPaint.measureText(str_settings),settings_text_y,mPaint);
        }



    }

    @Override public boolean getRect(int rect_id,int option,RectF rect_out){
        int w = getGameMgr().getDrawMgr().getViewWidth();
        float h = getGameMgr().getDrawMgr().getViewHeight();
        boolean exist_rect = true;

        // Example: view 1000x2000 with an 800x400 logo gives margin 50, logo 900x450 centred at y
        // 755.4 (530.4..980.4); the message top would be 1180.4 but is raised to 1400.
        float etc_h = h * 0.1f;
        float left_margin = (float)w * 0.05f;
        float title_rect_y = h * 0.3777f;
        float message_rect_h = etc_h;

        // Before the logo loads, a 100x100 size stands in, giving a square logo rect.
        float bw = (mBmpTitle == null) ? 100 : (float)mBmpTitle.getWidth();
        float bh = (mBmpTitle == null) ? 100 : (float)mBmpTitle.getHeight();

        float title_rect_bottom = title_rect_y + (((float)w - left_margin * 2) * bh  / bw) / 2;
        title_rect_y = title_rect_y - (((float)w - left_margin * 2) * bh  / bw) / 2;

        float message_top = title_rect_bottom + etc_h;
        float edit_name_top = h * 0.7f;
        // The message area never starts above 70% of the view height, even when the logo is short.
        message_top = message_top < edit_name_top ? edit_name_top : message_top;


        switch(rect_id){
            case RECT_TITLEGRP:
                rect_out.set(left_margin,title_rect_y,w-left_margin,title_rect_bottom);
                break;
            case RECT_MSGAREA:
                rect_out.set(left_margin,message_top,w - left_margin,message_top + message_rect_h);
                break;
            case RECT_VERSIONINFO:
                rect_out.set(left_margin,h - etc_h * 2.3f,w - left_margin,h - etc_h * 0.3f);
                break;
            case RECT_SETTINGS:
                rect_out.set(left_margin,h - etc_h * 2.3f,w - left_margin,h - etc_h * 0.3f);
                break;
         default:
                exist_rect = false;
                break;
        }
        return( exist_rect );
    }

    public int hittest(float pos_x,float pos_y,TouchInfo touch_out){
        int hittest_out = 0;

        // Only the Settings rect is hit-tested; every other point returns 0.
        if (this.getRect(RECT_SETTINGS, 0, mRectFHittest) != false && Funcs.isInRect(mRectFHittest, pos_x, pos_y) != false) {
            hittest_out = RECT_SETTINGS;
        }

        if( touch_out != null )
            touch_out.mHittest = hittest_out;

        return( hittest_out );
    }

    @Override public boolean onBackKey(){
        // Back on the title sets the app-exit flag and returns false instead of requesting a phase
        // change.
        getGameMgr().setFlagAppExit(true);

        return(false);
    }

    private boolean isContinueGame(){
        // Continue needs both a stage id above 0 and the continue flag.
        return( getGameMgr().getGameData().getGamePlayStatus().mCurrentStageId > 0 && getGameMgr().getGameData().getGamePlayStatus().mContinue != false );
    }
    private void updateVersionText(){
        PackageInfo pkgi = null;
        try{
            PackageManager pm = mAppData.getActivity().getPackageManager();
            // If the package lookup fails, the method returns early and the version text keeps its
            // previous value, null after release, so onDrawGrp skips it.
            pkgi = pm.getPackageInfo(mAppData.getActivity().getPackageName(),PackageManager.GET_META_DATA);
        }catch(Exception e){
            pkgi = null;
        }
        if( pkgi == null )
            return;

        mVersionNameText = mAppData.getResStr(R.string.version) + " " + pkgi.versionName;
    }

    private void touchStart(){
        String username = getGameData().getGamePlayStatus().getName();
        // A blank player name sends command 787; otherwise the game moves to phase 300.
        if( Tools.isVoidStr(username) != false ){
            mAppData.sendCommand(787);
        }else{
            getGameMgr().reqChangePhase(300);
        }
    }

}

/*
 * A custom View drawn as a button, either by stretching background bitmaps over its area or by
 * filling a rectangle with bevel edges, and then drawing centered text. onTouchEvent keeps the
 * pressed state in push_flag and triggers a redraw; onDraw picks a background routine from mType
 * and always draws the text after it. Each drawing routine picks its state in the same order:
 * disabled first, then pressed, then, in the four-image mode only, selected, and normal otherwise.
 * Touch events are first passed to an optional listener and then to View's own handling, so click
 * listeners still fire.
 */
package jp.gr.java_conf.appdev.tools;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class DrawBtn extends View{

    //押されたかどうか
    private boolean push_flag=false;

    //選択されてるかどうか
    private boolean select_flag = false;

    //button種類別定数：

    /** 通常のButton（背景画像とテキスト） */
    public static final int DRAWBTN_TYPE_NORMAL = 0;
    /**
     * onDraw draws this type exactly like DRAWBTN_TYPE_NORMAL.
     */
    public static final int DRAWBTN_TYPE_IMAGE_TEXT = 1;

    /** 色指定で描画するButton（面と縁） */
    public static final int DRAWBTN_TYPE_DRAW_COLOR = 3;

    /**
     * 画像Button(画像とテキストからなる)
     * 　選択状態用の画像を持つ。
     */
    public static final int DRAWBTN_TYPE_IMAGE2_TEXT = 5;


    //Button種類
    public int mType = DRAWBTN_TYPE_NORMAL;

    //透明度 0-255
    public int mBackImageAlpha = 255;

    //背景用イメージ
    private List<Bitmap> back_image_list = null;

    /** ボタンテキスト */
    public String mText = null;

    /** ボタンテキスト色 */
    public int mTextColor_normal  = 0xFFFFFFFF;
    /**
     * Used in place of the normal text colour while pressed, and the next one while disabled.
     */
    public int mTextColor_pushed  = 0xFFFFFFFF;
    public int mTextColor_disable = 0xFFFFFFFF;

    //ボタン基本色

    /** Ｂｕｔｔｏｎ区分 : 面 */
    public int mButtonColor_face_normal = 0x00000000;
    /**
     * The face colours default to fully transparent, so a colour-mode button shows only its edges
     * until these are set.
     */
    public int mButtonColor_face_push = 0x00000000;
    public int mButtonColor_face_disable = 0x00000000;

    /** Ｂｕｔｔｏｎ区分 : 光 */
    public int mButtonColor_light_normal = 0xaac8c8c8;
    public int mButtonColor_light_push = 0xaa828282;
    public int mButtonColor_light_disable = 0xaa646464;

    /** Ｂｕｔｔｏｎ区分 : 影 */
    public int mButtonColor_shadow_normal = 0xaa828282;
    /**
     * The normal and pushed light and shadow colours are swapped, so the bevel looks sunken while
     * pressed.
     */
    public int mButtonColor_shadow_push = 0xaac8c8c8;
    public int mButtonColor_shadow_disable = 0xaa646464;

    //タッチ返却先
    private OnTouchListener m_onTouch_listener = null;

    /**
     * The value returned by onTouchEvent is not used; DrawBtn returns the result of View's
     * handler.
     */
    public abstract static class OnTouchListener {
        public abstract boolean onTouchEvent(MotionEvent event);
    }

    public void setButtonTouchListener(OnTouchListener on_touch){
        m_onTouch_listener = on_touch;
    }

    //コンストラクタ
    public DrawBtn(Context con) {
        super(con);
        // Being clickable lets the call to super.onTouchEvent turn taps into clicks.
        this.setFocusable(true);
        this.setClickable(true);
    }

    //button文字列セット
    public void setText( String text_info_ ){ 	this.mText = text_info_; }

    //背景画像セット

    public void setBackImage(Context con,int normal,int pushed,int disabled) {
        // Bitmaps are stored in the order normal (0), pushed (1), disabled (2). A later call
        // replaces the images of an earlier one.
        if( back_image_list == null ){
            back_image_list = new ArrayList<Bitmap>();
        }
        if( back_image_list != null ){
            Bitmap bmp_n = null;
            Bitmap bmp_p = null;
            Bitmap bmp_d = null;
            // The bitmaps are decoded here, at call time, not when the button is drawn.
            Resources res = con.getResources();
            //画像Idが 0 の場合は null を追加
            bmp_n = (normal==0) ? null : BitmapFactory.decodeResource(res,normal);
            bmp_p = (pushed==0) ? null : BitmapFactory.decodeResource(res,pushed);
            bmp_d = (disabled==0) ? null : BitmapFactory.decodeResource(res,disabled);
            back_image_list.clear();
            back_image_list.add(bmp_n);
            back_image_list.add(bmp_p);
            back_image_list.add(bmp_d);
        }
    }

    //背景画像セット

    public void setBackImage( Bitmap normal, Bitmap pushed, Bitmap disabled, Bitmap selected ) {
        //type 指定必要
        mType = DRAWBTN_TYPE_IMAGE2_TEXT;
        // Index 3 holds the selected image, which only drawbackImage2 reads.
        if( back_image_list == null ){
            back_image_list = new ArrayList<Bitmap>();
        }
        if( back_image_list != null ){
            back_image_list.clear();
            back_image_list.add(normal);
            back_image_list.add(pushed);
            back_image_list.add(disabled);
            back_image_list.add(selected);
        }
    }

    //背景画像α　セット
    // 0~255
    public void setBackImageAlpha(int alpha) {
        // Applies only to background bitmaps; text and colour-mode faces ignore it.
        this.mBackImageAlpha = alpha;
    }

    //選択状態設定
    public void setSelect(boolean select_flag_) {
        // This does not call invalidate, so the new state appears at the next redraw.
        select_flag = select_flag_;
    }

    //ボタンが選択されているかを返す
    @Override
    public boolean isSelected() {
        // Returns this class's own flag, which is independent of View.setSelected.
        return select_flag;
    }

    //ボタン		文字列セット
    public void setBtnText(String str) {
        if (str == null) {
            this.mText = null;
        } else {
            // A null text makes drawBtnText skip the text.
            this.mText = new String(str);
        }
    }

    //ボタン文字色セット
    public void setBtnTextColor(int normal, int pushed, int disabled) {
        this.mTextColor_normal = normal;
        this.mTextColor_pushed = pushed;
        this.mTextColor_disable = disabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // DOWN sets pressed and UP or CANCEL clears it; MOVE is not handled, so a finger dragged
        // off the button keeps it pressed until release.
        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                push_flag = true;
                invalidate();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:{
                push_flag = false;
                invalidate();
            }
            break;
        }

        if( m_onTouch_listener!=null){
            m_onTouch_listener.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas){

        // A fresh Paint per draw keeps alpha and text settings from carrying over between draws.
        Paint p = new Paint();
        // Any other mType value draws nothing.
        switch(mType){
            case DRAWBTN_TYPE_NORMAL:{	//通常ボタン
                drawbackImage(canvas,p);
                drawBtnText(canvas,p);
                break;
            }
            case DRAWBTN_TYPE_IMAGE_TEXT:{	//画像型
                drawbackImage(canvas,p);
                drawBtnText(canvas,p);
                break;
            }
            case DRAWBTN_TYPE_DRAW_COLOR:{	//色指定ボタン　面と縁を描画
                drawbackColor(canvas,p);
                drawBtnText(canvas, p);
                break;
            }
            case DRAWBTN_TYPE_IMAGE2_TEXT:{	//画像型　選択時は選択画像となる
                drawbackImage2(canvas,p);
                drawBtnText(canvas,p);
                break;
            }
        }
    }


    //-------------------------
    //背景イメージ を描画する
    //  canvas	:disp.
    //	paint	:使用するpaint
    //-------------------------
    private void drawbackImage(Canvas canvas, Paint paint) {

        //List 未設定あり： （　設定はなくてもOK　）
        if( back_image_list != null ){
            int back_index = 0;

            // Disabled takes priority over pressed: a disabled button shows index 2 even while
            // being touched.
            if( isEnabled()==false ){
                back_index = 2;
            }else{
                if( push_flag == true ){
                    back_index = 1;
                }
            }
            Bitmap b = back_image_list.get(back_index);

            //画像未設定の場合
            if(b==null){
                // A missing state image falls back to the normal image; if that is null too,
                // nothing is drawn.
                b = back_image_list.get(0); //背景Index0は標準状態とする
            }
            if( b!=null){
                int w = getWidth();
                int h = getHeight();
                int b_w = b.getWidth();
                int b_h = b.getHeight();
                paint.setAlpha(mBackImageAlpha);
                // The whole bitmap is stretched to the view's size, so its aspect ratio is not
                // kept.
                canvas.drawBitmap( b, new Rect(0,0,b_w,b_h), new RectF(0,0,w,h), paint);
            }
        }
    }

    private void drawbackImage2(Canvas canvas, Paint paint) {

        //List 未設定あり： （　設定はなくてもOK　）
        if( back_image_list != null ){

            int back_index = 0;

            if( isEnabled() == false ){
                back_index = 2;
            }else{
                if( push_flag == true ){
                    back_index = 1;
                }else{
                    // Selected is shown only while enabled and not pressed.
                    if( isSelected() == true ) back_index = 3;
                    else back_index = 0;
                }
            }
            Bitmap b = back_image_list.get(back_index);

            //画像未設定の場合
            if(b==null){
                b = back_image_list.get(0); //背景Index0は標準状態とする
            }
            if( b!=null){
                int w = getWidth();
                int h = getHeight();
                int b_w = b.getWidth();
                int b_h = b.getHeight();
                paint.setAlpha(mBackImageAlpha);
                canvas.drawBitmap( b, new Rect(0,0,b_w,b_h), new RectF(0,0,w,h), paint);
            }
        }
    }

    //-------------------------
    //背景色を描画する。
    //  canvas	:disp.
    //	paint	:使用するpaint
    //-------------------------
    private void drawbackColor(Canvas canvas, Paint paint) {

        int w = getWidth();
        int h = getHeight();

        int bgColor = mButtonColor_face_normal;
        int lightColor = mButtonColor_light_normal;
        int darkColor = mButtonColor_shadow_normal;

        if( isEnabled()==false ){
            bgColor = mButtonColor_face_disable;
            lightColor = mButtonColor_light_disable;
            darkColor = mButtonColor_shadow_disable;
        }else{
            if( push_flag==true ){
                //押下時
                bgColor = mButtonColor_face_push;
                lightColor = mButtonColor_light_push;
                darkColor = mButtonColor_shadow_push;
            }
        }

        RectF bgRect = new RectF(0,0,w,h);
        // h/17 is integer division, so a 100 px button gets edges 5 px wide; any height under 17
        // gives 0, which is raised to 1.
        float edgeDepth = h/17;
        if( edgeDepth<1.0f ) {
            edgeDepth=1.0f;
        }
        drawEdge(canvas, bgRect, edgeDepth, bgColor, lightColor, darkColor);
    }

    //-------------------------
    //ボタンテキストを描画する
    //  canvas	:disp.
    //	paint	:使用するpaint
    //-------------------------
    private void drawBtnText( Canvas canvas,Paint p ){
        if( mText != null ){

            int btn_text_color = mTextColor_normal;
            int w = getWidth();
            int h = getHeight();

            // For a 100 px high button the font is 40 px, and pressing shifts the text
            // (int)(40/10) = 4 px right and down.
            float fontSize = h*0.40f;	//フォントサイズはボタン高さの40%
            int shift_w = 0;
            int shift_h = 0;
            if( isEnabled() == false ){
                btn_text_color=mTextColor_disable;
            }else{
                if( push_flag == true ){
                    shift_w = (int)(fontSize / 10.0f);
                    shift_h = shift_w;
                    btn_text_color=mTextColor_pushed;
                }
            }
            p.setAntiAlias(true);
            p.setColor(btn_text_color);
            p.setTextSize( fontSize );
            p.setTextAlign(Paint.Align.CENTER);			//中央揃え

            //垂直方向の中央に文字を配置するためのベースライン補正
            float ascent = p.ascent();
            float descent = p.descent();
            // drawText places the baseline at y, and ascent is negative; with ascent -30 and
            // descent 8 this gives 38/2 - 8 = 11, so the glyph box, from baseline-30 to
            // baseline+8, centres on h/2.
            float baseLine = ((descent-ascent)/2)-descent;
            // w/2 and h/2 are integer divisions, so odd sizes round down by half a pixel.
            canvas.drawText(mText, w/2+shift_w, (h/2)+shift_h+baseLine, p);			    //描画（文字)
        }
    }

    //push_flag のgetter
    public boolean isPushed() { return push_flag; }

    /*
	指定された矩形を塗り、内側に縁を描く
	  canvas   : 描画先
	  rect	   : rect box's info
	  edgeDepth: 線の太さ
	  in_color : 内部の色
	  left_top : edgeのleft&top 色
	  right_bm : edgeのright&bottom 色
	 */
    private void drawEdge( Canvas canvas,RectF	rect,float edgeDepth,int in_color, int left_top, int right_bm ){

        // A null canvas or rectangle draws nothing.
        if( canvas==null ){ return; }
        if( rect==null ){ return; }

        //=========================================
        //内部
        //=========================================
        Paint main_paint = new Paint();

        main_paint.setColor(in_color);
        // The whole rectangle is filled first and the edges are painted over it.
        canvas.drawRect(rect, main_paint);
        //=========================================
        //side部描画
        //=========================================
        if( edgeDepth > 0  ) {
            RectF edge = new RectF();

            // Left and top edges use the light colour and are drawn first; the bottom and right
            // edges drawn afterwards cover the top-right and bottom-left corners with the dark
            // colour.
            main_paint.setColor(left_top);

            //左辺
            edge.left = rect.left;			edge.top = rect.top;
            edge.right = rect.left+edgeDepth;	edge.bottom = rect.bottom;
            canvas.drawRect( edge, main_paint );

            //上辺
            edge.left = rect.left;			edge.top = rect.top;
            edge.right = rect.right;	edge.bottom = rect.top+edgeDepth;
            canvas.drawRect( edge, main_paint );

            main_paint.setColor(right_bm);

            //下辺
            edge.left = rect.left;			edge.top = rect.bottom-edgeDepth;
            edge.right = rect.right;	edge.bottom = rect.bottom;
            canvas.drawRect( edge, main_paint );
            //右辺
            edge.left = rect.right-edgeDepth;	edge.top = rect.top;
            edge.right = rect.right;			edge.bottom = rect.bottom;
            canvas.drawRect( edge, main_paint );
        }
    }

}

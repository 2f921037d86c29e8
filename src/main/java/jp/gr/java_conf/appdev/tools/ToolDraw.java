package jp.gr.java_conf.appdev.tools;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Drawing helpers. An instance only holds the scratch Rect, RectF and Paint that patternDraw
 * reuses, so one instance must not run patternDraw from two threads at once. The static methods
 * need no instance.
 */
public class ToolDraw {
	
//-----------------------------------------------------------------------------------
//
//  外部参照可能変数
//
//-----------------------------------------------------------------------------------
	
////  作業用インスタンス
	public Rect  mRectTmp1  = new Rect();
	/**
	 * Overwritten by every patternDraw call, so after a call they hold the last tile's rectangles.
	 */
	public RectF mRectFTmp1 = new RectF();
	public Paint mPaintTmp1 = new Paint();
	
	
//*********************************************************************
//*********************************************************************
//*********************************************************************
	
public ToolDraw()
{
}

//---------------------------------------------------------------------
//    パターン描画
//---------------------------------------------------------------------
	/**
	 * パターン描画
	 * @param canvas
	 * @param dstWidth
	 * @param dstHeight
	 * @param bmp
	 * @return
	 */
	public boolean patternDraw(Canvas canvas, int dstWidth, int dstHeight, Bitmap bmp)
	{
		// Tiles the bitmap at its own size in both directions.
		return patternDraw(canvas, dstWidth, dstHeight, bmp, false, false);
	}
	
	/**
	 * パターン描画
	 * @param canvas
	 * @param dstWidth
	 * @param dstHeight
	 * @param bmp
	 * @return
	 */
	public boolean patternDraw_horize(Canvas canvas, int dstWidth, int dstHeight, Bitmap bmp)
	{
		// Lays columns one bitmap wide from left to right, each stretched to the full dstHeight.
		return patternDraw(canvas, dstWidth, dstHeight, bmp, false, true);
	}
	
	/**
	 * パターン描画
	 * @param canvas
	 * @param dstWidth
	 * @param dstHeight
	 * @param bmp
	 * @return
	 */
	public boolean patternDraw_vert(Canvas canvas, int dstWidth, int dstHeight, Bitmap bmp)
	{
		// Stacks rows from top to bottom, each the full dstWidth wide, with the height scaled to
		// keep the bitmap's aspect ratio.
		return patternDraw(canvas, dstWidth, dstHeight, bmp, true, false);
	}
	
	/**
	 * パターン描画
	 * @param canvas        描画先Canvas
	 * @param dstWidth      描画領域サイズ(横)[pixel]
	 * @param dstHeight     描画領域サイズ(縦)[pixel]
	 * @param bmp           パターン用Bitmap
	 * @param stretch_vert   パターンを縦方向に引き伸ばす (true=する)
	 * @param stretch_horize パターンを横方向に引き伸ばす (true=する)
	 * @return
	 */
	public boolean patternDraw(Canvas canvas, int dstWidth, int dstHeight, Bitmap bmp, boolean stretch_vert, boolean stretch_horize)
	{
		// y is a float, so "y += fBitmapDispHeight" keeps the fraction: with a height of 37.5, y
		// runs 0, 37.5, 75, and a row height below one still moves it on.
		int  x;
		float y;
		int  icnt;
		int  iBitmapWidth, iBitmapHeight;
		float fBitmapDispWidth, fBitmapDispHeight;
		
		// Counts the tiles drawn. A failed draw sets it to -1, and the horizontal and grid loops
		// stop on that.
		icnt = 0;
		
		// A null canvas or bitmap, or a non-positive area, draws nothing and returns false.
		if( canvas!=null && bmp!=null && dstWidth>0 && dstHeight>0 ){
			iBitmapWidth  = bmp.getWidth();
			iBitmapHeight = bmp.getHeight();
			
			//作業用インスタンス
			Rect  rectSrc = mRectTmp1;
			RectF rectDst = mRectFTmp1;
			Paint paint   = mPaintTmp1;
			
			// The whole bitmap is always the source. The last tile in a row or column may reach
			// past dstWidth or dstHeight, and only the canvas clip limits it.
			rectSrc.set(0, 0, iBitmapWidth, iBitmapHeight);
			if( stretch_vert && stretch_horize ){
				//引き伸ばし
				rectDst.set(0, 0, dstWidth, dstHeight);
				try{
					canvas.drawBitmap(bmp, rectSrc, rectDst, paint);
					icnt++;
				}catch(Exception e){
					ToolDbg.logout("Exception! patternDraw drawBitmap 0 : " + e);
				}
				
			}else if( stretch_vert ){
				//縦だけ引き伸ばし
				fBitmapDispWidth  = dstWidth;
				// Example: a 100x50 bitmap with dstWidth 300 gives rows 300 wide and 150 high.
				fBitmapDispHeight = (float)iBitmapHeight * ((float)dstWidth / (float)iBitmapWidth);
				
				for( y=0; y<dstHeight; y+=fBitmapDispHeight ){
					rectDst.set(0, y, fBitmapDispWidth, y+fBitmapDispHeight);
					try{
						canvas.drawBitmap(bmp, rectSrc, rectDst, paint);
						icnt++;
					}catch(Exception e){
						ToolDbg.logout("Exception! patternDraw drawBitmap 1 : " + e);
						icnt = -1;
					}
				}
				
			}else if( stretch_horize ){
				//横だけ引き伸ばし
				for( x=0; x<dstWidth; x+=iBitmapWidth ){
					if( icnt < 0 ) break;
					rectDst.set(x, 0, x+iBitmapWidth, dstHeight);
					try{
						canvas.drawBitmap(bmp, rectSrc, rectDst, paint);
						icnt++;
					}catch(Exception e){
						ToolDbg.logout("Exception! patternDraw drawBitmap 2 : " + e);
						icnt = -1;
					}
				}
			}else{
				//引き伸ばさず並べる
				for( y=0; y<dstHeight; y+=iBitmapHeight ){
					if( icnt < 0 ) break;
					for( x=0; x<dstWidth; x+=iBitmapWidth ){
						if( icnt < 0 ) break;
						rectDst.set(x, y, x+iBitmapWidth, y+iBitmapHeight);
						try{
							canvas.drawBitmap(bmp, rectSrc, rectDst, paint);
							icnt++;
						}catch(Exception e){
							ToolDbg.logout("Exception! patternDraw drawBitmap 3 : " + e);
							icnt = -1;
						}
					}
				}
			}
		}
		// True only when the count ends above zero, so it is false when nothing was drawn.
		return (icnt>0)? true : false;
	}
	
//---------------------------------------------------------------------
//    縁に淵っぽい線を引く
//---------------------------------------------------------------------
	/**
	 * 縁に淵っぽい線を引く
	 * @param canvas
	 * @param paint
	 * @param rect
	 * @param place         線を引く位置 (0=left, 1=top, 2=right, 3=bottom)
	 * @param baseColor     基本色 (このRGB値を基準に線のRGB値を決める)
	 * @param borderNum     線の描画本数
	 */
	public static void drawEdgeRect(Canvas canvas, Paint paint, RectF rect, int place, int baseColor, int borderNum)
	{
		int   i, j;
		int   addValue;
		int   iColor;
		float fN, fSX, fSY, fEX, fEY;
		
		// Pass 0 draws the left and top edges, and pass 1 draws the right and bottom edges, each
		// in its own shade of baseColor.
		for( i=0; i<2; i++ ){
			switch(i){
			case 0:
				// With place 0, left/top are lightened by 50 and right/bottom darkened by 50. With
				// place 3, left/top are darkened by 100 and right/bottom by 50. Any other value
				// darkens left/top by 50 and lightens right/bottom by 50. Example: grey 100 with
				// place 0 gives 150 on left/top and 50 on right/bottom.
				if( place==0 )      addValue = 50;
				else if( place==3 ) addValue = -100;
				else                addValue = -50;
				break;
			case 1:
				if( place==0 || place==3 ) addValue = -50;
				else                       addValue = 50;
				break;
			default:
				addValue = 0;
				break;
			}
			// Each channel is clamped, and Color.rgb makes the line opaque whatever alpha
			// baseColor had.
			iColor = Color.rgb(
				fixRGBValue(Color.red(baseColor)+addValue),
				fixRGBValue(Color.green(baseColor)+addValue),
				fixRGBValue(Color.blue(baseColor)+addValue)
			);
			// The caller's paint keeps these settings afterwards. drawLine ignores the style, so
			// only the 1-pixel stroke width matters.
			paint.setStyle(Paint.Style.FILL);
			paint.setStrokeWidth(1f);
			paint.setColor(iColor);
			
			// Line j is inset j pixels, so borderNum nested lines form a band. A borderNum of zero
			// or less draws nothing.
			for( j=0; j<borderNum; j++ ){
				if( i==0 ){
					fN  = (float)j;
					fSX = rect.left   + fN;
					fSY = rect.bottom - fN;
					fEX = fSX;
					fEY = rect.top    + fN;
					canvas.drawLine(fSX, fSY, fEX, fEY, paint);
					
					fSX = fEX;
					fSY = fEY;
					fEX = rect.right  - fN;
					fEY = fSY;
					canvas.drawLine(fSX, fSY, fEX, fEY, paint);
					
				}else{
					fN  = (float)j;
					fSX = rect.right - fN;
					fSY = rect.top   + fN;
					fEX = fSX;
					fEY = rect.bottom - fN;
					canvas.drawLine(fSX, fSY, fEX, fEY, paint);
					
					fSX = fEX;
					fSY = fEY;
					fEX = rect.left  + fN;
					fEY = fSY;
					canvas.drawLine(fSX, fSY, fEX, fEY, paint);
				}
			}
		}
	}
	
//---------------------------------------------------------------------
//    縁に味噌みた～な感じで線を引く
//---------------------------------------------------------------------
	/**
	 * 縁に味噌みた～な感じで線を引く
	 * @param canvas
	 * @param paint
	 * @param rectDisp      描画先
	 * @param color         基準となる色
	 * @param width         線の幅
	 */
	public static void drawMizoRect(Canvas canvas, Paint paint, RectF rectDisp, int color, float width)
	{
		int   iColor1;   //線の色1 (左&上側)
		int   iColor2;   //線の色2 (右&下側)
		float fSX, fSY;  //始点座標(X,Y)
		float fEX, fEY;  //終点座標(X,Y)

		// Clears every setting the caller's paint carried, including antialias and alpha.
		paint.reset();

		//初期化
		iColor1 = Color.rgb(fixRGBValue(Color.red(color)-30), fixRGBValue(Color.green(color)-30), fixRGBValue(Color.blue(color)-30));
		iColor2 = Color.rgb(fixRGBValue(Color.red(color)+30), fixRGBValue(Color.green(color)+30), fixRGBValue(Color.blue(color)+30));

		//左縁を描画
		paint.setStrokeWidth(width);
		// Each edge is two lines width apart. Left and top put the dark line outside and the light
		// one inside. Right and bottom put the dark line inside and the light one on the outer
		// edge.
		fSX = rectDisp.left;
		fSY = rectDisp.top;
		fEX = rectDisp.left;
		fEY = rectDisp.bottom;
		paint.setColor(iColor1);
		canvas.drawLine(fSX, fSY, fEX, fEY, paint);
		fSX = rectDisp.left  + width;
		fSY = rectDisp.top;
		fEX = rectDisp.left  + width;
		fEY = rectDisp.bottom;
		paint.setColor(iColor2);
		canvas.drawLine(fSX, fSY, fEX, fEY, paint);

		//上縁を描画
		fSX = rectDisp.left;
		fSY = rectDisp.top;
		fEX = rectDisp.right;
		fEY = rectDisp.top;
		paint.setColor(iColor1);
		canvas.drawLine(fSX, fSY, fEX, fEY, paint);
		fSX = rectDisp.left;
		fSY = rectDisp.top   + width;
		fEX = rectDisp.right;
		fEY = rectDisp.top   + width;
		paint.setColor(iColor2);
		canvas.drawLine(fSX, fSY, fEX, fEY, paint);

		//右縁を描画
		fSX = rectDisp.right - width;
		fSY = rectDisp.top;
		fEX = rectDisp.right - width;
		fEY = rectDisp.bottom;
		paint.setColor(iColor1);
		canvas.drawLine(fSX, fSY, fEX, fEY, paint);
		fSX = rectDisp.right;
		fSY = rectDisp.top;
		fEX = rectDisp.right;
		fEY = rectDisp.bottom;
		paint.setColor(iColor2);
		canvas.drawLine(fSX, fSY, fEX, fEY, paint);

		//下縁を描画
		fSX = rectDisp.left;
		fSY = rectDisp.bottom - width;
		fEX = rectDisp.right;
		fEY = rectDisp.bottom - width;
		paint.setColor(iColor1);
		canvas.drawLine(fSX, fSY, fEX, fEY, paint);
		fSX = rectDisp.left;
		fSY = rectDisp.bottom;
		fEX = rectDisp.right;
		fEY = rectDisp.bottom;
		paint.setColor(iColor2);
		canvas.drawLine(fSX, fSY, fEX, fEY, paint);
	}

//---------------------------------------------------------------------
//    縁に味噌みた～な感じでRoundRectを描く
//---------------------------------------------------------------------
	/**
	 * 縁に味噌みた～な感じでRoundRectを描く
	 * @param canvas
	 * @param paint
	 * @param rectDisp      描画先
	 * @param color         基準となる色
	 * @param colorIn       内部塗りつぶし色
	 * @param width         線の幅
	 * @param radius
	 * @param bFill         true=塗りつぶす
	 */
public static void drawMizoRoundRect(Canvas canvas, Paint paint, RectF rectDisp, int color, int colorIn, float width, float radius, boolean bFill)
{
	int   iColor1;   //線の色1 (左&上側)
	int   iColor2;   //線の色2 (右&下側)
	RectF rect   = new RectF(rectDisp);

	// Clears every setting the caller's paint carried.
	paint.reset();
	
	//初期化
	iColor1 = Color.rgb(fixRGBValue(Color.red(color)+((bFill)? 30: -30)), fixRGBValue(Color.green(color)+((bFill)? 30: -30)), fixRGBValue(Color.blue(color)+((bFill)? 30: -30)));
	iColor2 = Color.rgb(fixRGBValue(Color.red(color)+((!bFill)? 30: -30)), fixRGBValue(Color.green(color)+((!bFill)? 30: -30)), fixRGBValue(Color.blue(color)+((!bFill)? 30: -30)));
	
	// The outline stroke is half of width.
	paint.setStrokeWidth( width / 2f );
	
	//枠
	if(bFill){
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(colorIn);
		canvas.drawRoundRect(rect, radius, radius, paint);
	}else{
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(iColor1);
		canvas.drawRoundRect(rect, radius, radius, paint);
		// rect is a copy of the caller's rectDisp, so the caller's RectF stays where it is. The
		// second outline is this copy shifted right and down by width, not an inset.
		rect.left   += width;
		rect.right  += width;
		rect.top    += width;
		rect.bottom += width;
		paint.setColor(iColor2);
		canvas.drawRoundRect(rect, radius, radius, paint);
	}
}

//---------------------------------------------------------------------
//    ボタン(RoundRect)を描く
//---------------------------------------------------------------------
	/**
	 * ボタン(RoundRect)を描く (中心照りはなしバージョン)
	 * @param canvas
	 * @param paint
	 * @param rect             領域
	 * @param colorEdge        縁の色
	 * @param colorFill        塗りつぶし色
	 * @param lineWidth        縁の線の太さ (負の場合は領域の高さの1割)
	 * @param radius           角の半径
	 * @param bFill            塗りつぶし (true=塗りつぶす)
	 */
	public static void drawRoundRectButton(Canvas canvas, Paint paint, RectF rect, int colorEdge, int colorFill, float lineWidth, float radius, boolean bFill)
	{
		float fLineWidth = lineWidth;
		
		// A null rect draws nothing.
		if( rect!=null ){
			// A negative lineWidth means a tenth of the rect height, so a height of 40 gives 4.
			// Zero is kept as given.
			if( fLineWidth < 0f ) fLineWidth = rect.height() * 0.1f;
			// Draws either the fill or the outline, never both.
			if( bFill ){
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(colorFill);
				canvas.drawRoundRect(rect, radius, radius, paint);
			}else{
				paint.setStyle(Paint.Style.STROKE);
				paint.setColor(colorEdge);
				paint.setStrokeWidth(fLineWidth);
				canvas.drawRoundRect(rect, radius, radius, paint);
			}
		}
	}
	
	/**
	 * ボタン(RoundRect)を描く
	 * @param canvas
	 * @param paint
	 * @param rect             領域
	 * @param colorEdge        縁の色 (文字列の色にも使用)
	 * @param colorFill        塗りつぶし色
	 * @param colorFillPressed 塗りつぶし色(押されたとき)
	 * @param lineWidth        縁の線の太さ (負の場合は領域の高さの1割)
	 * @param radius           角の半径
	 * @param bPressed         押されているか (以下のパラメータに影響する)
	 *                         false：colorFill, lineWidthを使用(縁あり)
	 *                         true ：colorFillPressedを使用
	 * @param strText          真ん中に描画する文字列 (nullの場合は描画しない)
	 */
	public static void drawRoundRectButton(Canvas canvas, Paint paint, RectF rect, int colorEdge, int colorFill, int colorFillPressed, float lineWidth, float radius, boolean bPressed, String strText)
	{
		float fLineWidth = lineWidth;
		
		if( rect!=null ){
			if( fLineWidth < 0f ) fLineWidth = rect.height() * 0.1f;
			paint.setStyle(Paint.Style.FILL);
			// The fill goes first so the outline is drawn on top of it.
			paint.setColor((bPressed)? colorFillPressed: colorFill);
			canvas.drawRoundRect(rect, radius, radius, paint);
			
			// Pressed buttons get no outline.
			if( bPressed==false ){
				paint.setStyle(Paint.Style.STROKE);
				paint.setColor(colorEdge);
				paint.setStrokeWidth(fLineWidth);
				canvas.drawRoundRect(rect, radius, radius, paint);
			}
			
			// Null or empty text skips the label.
			if( strText!=null && strText.length()>0 ){
				float fTextSize, fMidX, fMidY;
				fTextSize = rect.height() * 0.5f;
				paint.setColor(colorEdge);
				paint.setTextSize(fTextSize);
				// FILL has to be set again because the outline step may have left STROKE.
				paint.setStyle(Paint.Style.FILL);
				paint.setTextAlign(Paint.Align.CENTER);
				fMidX     = (rect.left + rect.right) / 2f;
				// ascent is negative, so this lowers the baseline by half the glyph box to centre
				// the text. With ascent -16 and descent 4, the baseline sits 6 below the centre.
				fMidY     = ((rect.top + rect.bottom) / 2f) - ((paint.ascent() + paint.descent()) / 2f);
				canvas.drawText(strText, fMidX, fMidY, paint);
			}
		}
	}
	
	//その他
	public static int fixRGBValue(int iRGBValue)
	{
		// Clamps to 0..255: 280 gives 255 and -20 gives 0.
		int iRet = iRGBValue;

		if(iRet > 255)      iRet = 255;
		else if(iRet < 0)   iRet = 0;
		return iRet;
	}

}

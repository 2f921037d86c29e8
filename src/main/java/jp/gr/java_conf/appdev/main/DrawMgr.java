/*
 * Renders the game's screen parts onto an Android Canvas: layout sizes derived from the ad height,
 * title bars, info strips, rounded buttons, a full-screen fade, and unit sprites with HP gauges
 * and damage numbers. Nearly every method resets and reuses the one shared mPaint and the
 * preallocated Rect/RectF fields, so each call overwrites paint state left by the previous one.
 * Map drawing works in cell units, where one cell is a 1x1 square.
 */
package jp.gr.java_conf.appdev.main;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;

public class DrawMgr {

	// ////////////////////////////////////////////////////////////
	// instance

	private AppData mAppData = null;
	/**
	 * Shared by most draw methods, each of which resets it before use, so callers must not rely on
	 * settings left in it.
	 */
	private Paint mPaint = new Paint();

	private int mViewWidth = 0;
	private int mViewHeight = 0;

	private RectF mRectFHp = new RectF(); // キャラクタのHPゲージ描画
	private RectF mRectFUnit = new RectF(); // ユニット
	private RectF mRectFIcon = new RectF(); // ボタン用のアイコン
	private RectF mRectFReader = new RectF(); // リーダーのマーカー

	/**
	 * Source-rect scratch for drawBmp, refilled with the full bitmap bounds on every call.
	 */
	private Rect mRect1 = new Rect();
	private Rect mRectUnit = new Rect();
	private Rect mRectIcon = new Rect();
	private Rect mRectReader = new Rect();

	// ////////////////////////////////////////////////////////////
	// instance - cached resource

	private LinearGradient mLinearGradientTitle = null; // キャッシュなので解放しない

	/**
	 * Built only on the first call, from that call's rectTitle; later calls return the same
	 * gradient even if the title rect has moved or resized.
	 */
	private LinearGradient getLinearGradientTitle(RectF rectTitle) {
		if (mLinearGradientTitle == null) {
			mLinearGradientTitle = new LinearGradient((rectTitle.left + rectTitle.right) / 2, rectTitle.top,
					(rectTitle.left + rectTitle.right) / 2, rectTitle.bottom, AppStatics.COLOR_HEADER_BASE,
					AppStatics.COLOR_HEADER_BASE2, Shader.TileMode.CLAMP);
		}
		return mLinearGradientTitle;
	}

	// ////////////////////////////////////////////////////////////
	// function

	public DrawMgr(AppData appData) {
		mAppData = appData;
	}


	public int getViewWidth() {
		return mViewWidth;
	}

	public int getViewHeight() {
		return mViewHeight;
	}

	public void setViewWidth(int width) {
		mViewWidth = width;
	}

	public void setViewHeight(int height) {
		mViewHeight = height;
	}

	/**
	 * Chain of ratios from the bottom area: the header is 0.8 of it and the info area is 1.1 of
	 * the header, i.e. 0.88 of the bottom area. Example: ad height 50 at scaled density 2 gives
	 * bottom 117.7, header 94.16 and info 103.58.
	 */
	public float getInfoAreaHeight() {
		return getHeaderAreaHeight() * 1.1f;
	}
	public float getHeaderAreaHeight() {
		return getBottomAreaHeight() * 0.8f;
	}
	public float getBottomAreaHeight() {
		// Scales the ad height by density and adds 17.7%, so the bottom strip is slightly taller
		// than the ad.
		return mAppData.getAdMgr().getAdHeight() * mAppData.getScaledDensity() * 1.177f;
	}

	public float getBottomButtonHeight() {
		return getBottomAreaHeight() * 0.8f;
	}
	/**
	 * Lays out btnCount equal buttons across the bottom strip with uniform gaps; returns false
	 * without touching rectOut for a null rect or an out-of-range index or count.
	 */
	public boolean getRectBottomButton(int index, int btnCount, RectF rectOut) {
		if (rectOut == null || btnCount <= 0 || index < 0 || index >= btnCount) {
			return false;
		}
		int width = getViewWidth();
		int height = getViewHeight();
		float areaHeight = getBottomAreaHeight();
		float btnHeight = getBottomButtonHeight();

		// The button is 0.8 of the strip, so the vertical margin and every horizontal gap are 0.1
		// of the strip height. Example: width 1000, strip 100 and three buttons give a gap of 10
		// and btnWidth (1000-40)/3=320, and index 1 spans 340 to 660.
		float marginY = (areaHeight - btnHeight) / 2;
		float top = height - areaHeight + marginY;
		float btnWidth = (width - (btnCount+1) * marginY) / btnCount;
		float left = marginY + index * (btnWidth + marginY);
		rectOut.set(left, top, left + btnWidth, top + btnHeight);
		return true;
	}
	public void drawTitle(Canvas canvas, RectF rectTitle, String text) {
		// The paint is not reset on entry, so the fill style is set explicitly; the reset before
		// the text clears the gradient shader.
		mPaint.setStyle(Style.FILL);
		mPaint.setShader(getLinearGradientTitle(rectTitle));
		canvas.drawRect(rectTitle, mPaint);

		// タイトル文字列の描画
		if (text != null) {
			mPaint.reset();
			mPaint.setColor(AppStatics.COLOR_HEADER_TEXT);
			mPaint.setTextSize(rectTitle.height() * 0.4f);
			mPaint.setTypeface(Typeface.DEFAULT_BOLD);
			// The baseline is the vertical centre minus half of (ascent + descent), and ascent is
			// negative, so the glyph box sits centred in the rect; the text starts 5% of the width
			// in from the left.
			canvas.drawText(
					  text
					, rectTitle.left + rectTitle.width() * 0.05f // 左ちょい空き
					, rectTitle.top + (rectTitle.bottom - rectTitle.top) / 2 - (mPaint.ascent() + mPaint.descent()) / 2
					, mPaint);
		}
	}

	public void drawInfoArea(Canvas canvas, RectF rect, String text) {
		// 背景
		drawFillRect(canvas, rect, AppStatics.COLOR_INFO_BASE);

		// 文字列の描画
		if (text != null) {
			mPaint.reset();
			mPaint.setColor(AppStatics.COLOR_INFO_TEXT);
			mPaint.setTextSize(rect.height() * 0.3f);
			canvas.drawText(
					  text
					, rect.left + rect.width() * 0.05f // 左ちょい空き
					, rect.top + (rect.bottom - rect.top) / 2- (mPaint.ascent() + mPaint.descent()) / 2
					, mPaint);
		}
	}

	public void drawInfoAreaWithIcon(Canvas canvas, RectF rect, String text, Bitmap bmpIcon, RectF rectIcon) {
		// 背景
		drawFillRect(canvas, rect, AppStatics.COLOR_INFO_BASE);

		// Without an icon the text starts at the rect's left, and with one at rectIcon.right; in
		// both cases 5% of the rect width is added as padding.
		float textLeft = rect.left; // テキストの描画位置(left)
		// ユニットアイコンの描画
		if (bmpIcon != null) {
			drawBmp(canvas, bmpIcon, rectIcon);
			textLeft = rectIcon.right;
		}

		// 文字列の描画
		if (text != null) {
			mPaint.reset();
			mPaint.setColor(AppStatics.COLOR_INFO_TEXT);
			mPaint.setTextSize(rect.height() * 0.3f);
			canvas.drawText(
					  text
					, textLeft + rect.width() * 0.05f // 左ちょい空き
					, rect.top + (rect.bottom - rect.top) / 2 - (mPaint.ascent() + mPaint.descent()) / 2
					, mPaint);
		}
	}

	/**
	 * Resets mPaint first so that no colour, shader or alpha from an earlier call affects the
	 * bitmap.
	 */
	public void drawBmp(Canvas canvas, Bitmap bmp, RectF rect) {
		mPaint.reset();
		drawBmp(canvas, bmp, rect, mPaint);
	}
	public void drawBmp(Canvas canvas, Bitmap bmp, RectF rect, Paint paint) {
		// The whole bitmap is scaled into rect. Any exception, for example from a null bitmap, is
		// swallowed and nothing is drawn.
		try {
			mRect1.set(0, 0, bmp.getWidth(), bmp.getHeight());
			canvas.drawBitmap(bmp, mRect1, rect, paint);
		} catch (Exception e) {
			; // 描画失敗は無視する
		}
	}

	public void drawFade(Canvas canvas, int viewWidth, int viewHeight) {
		// フェードイン・アウト
		final long t = mAppData.getGameMgr().getPhaseChangeAbsTime();
		final long tLen = 1000;
		if (t <= tLen) {
			// Alpha falls quadratically from 255 to 0 over the first 1000 time units after the
			// phase change. Example: t=500 gives a=0.5 and alpha 63, and t=1000 gives 0.
			float a = 1 - (float)t/tLen; // 0.0 ~ 1.0
			int alpha = (int)(255f * a*a); // 2次曲線
			// Clamping covers a negative t, where a exceeds 1 and the squared value would pass
			// 255.
			if (alpha > 255) alpha = 255;
			if (alpha < 0) alpha = 0;
			mPaint.reset();
			mPaint.setColor(Color.argb(alpha, 0, 0, 0));
			mPaint.setStyle(Style.FILL);
			canvas.drawRect(0, 0, viewWidth, viewHeight, mPaint);
		}
	}

	public void drawFillRect(Canvas canvas, float left, float top, float right, float bottom, int color) {
		mPaint.reset();
		mPaint.setStyle(Style.FILL);
		mPaint.setColor(color);
		canvas.drawRect(left, top, right, bottom, mPaint);
	}
	public void drawFillRect(Canvas canvas, RectF rect, int color) {
		mPaint.reset();
		mPaint.setStyle(Style.FILL);
		mPaint.setColor(color);
		canvas.drawRect(rect, mPaint);
	}

	public void drawStrokeRect(Canvas canvas, RectF rect, int color) {
		// The stroke width is 0.777% of the rect width with a minimum of 1, e.g. 7.77 for a
		// 1000-wide rect; the drawn outline is inset by that width on every side.
		float lineWidth = rect.width() * 0.00777f;
		if (lineWidth < 1f) lineWidth = 1;
		mPaint.reset();
		mPaint.setStyle(Style.STROKE);
		mPaint.setStrokeWidth(lineWidth);
		mPaint.setColor(color);
		canvas.drawRect(rect.left + lineWidth, rect.top + lineWidth, rect.right - lineWidth, rect.bottom - lineWidth, mPaint);
	}

	public void drawButton(Canvas canvas, RectF rect, String text, Bitmap bmpIcon, boolean pushed, boolean centerLeft) {
		mPaint.reset();
		// Fixed style: border thickness 4 and corner radius 5, drawn with mPaint freshly reset.
		drawRoundRectButton(canvas, mPaint, rect, AppStatics.COLOR_BTN_LINE, AppStatics.COLOR_BTN_FACE, AppStatics.COLOR_BTN_FACE_PUSH, 4f, 5f, pushed, text, bmpIcon, centerLeft);
	}
	// 角丸かつ線付きのボタンを描画する
	
	private void drawRoundRectButton(Canvas canvas, Paint paint, RectF rectBtn, 
			int colorLine, int colorFace, int colorFacePush, float thickness, float roundRx, 
			boolean pushed, String text, Bitmap bmpIcon, boolean centerLeft) {

		// Shrinks the caller's rectBtn in place by thickness on the right and bottom, so the same
		// RectF comes back smaller. A negative thickness is replaced by 10% of the height.
		if (rectBtn == null) 
			return;
		if (thickness < 0f) thickness = rectBtn.height() * 0.1f;
		rectBtn.right -= thickness;
		rectBtn.bottom -= thickness;

		// 四角形の中を塗る
		paint.setStyle(Style.FILL);
		paint.setColor(pushed ? colorFacePush : colorFace);
		canvas.drawRoundRect(rectBtn, roundRx, roundRx, paint);

		// 枠線
		if (!pushed) {
			// Pushed buttons get no border, only the pushed face colour.
			paint.setStyle(Style.STROKE);
			paint.setColor(colorLine);
			paint.setStrokeWidth(thickness);
			canvas.drawRoundRect(rectBtn, roundRx, roundRx, paint);
		}

		// テキストまたは画像の描画
		if (text != null && text.length() > 0) {
			// Text and icon are drawn only when text is non-empty, so a bitmap with no text shows
			// nothing. The text uses the line colour at 37.77% of the button height.
			float textSize = rectBtn.height() * 0.3777f;
			paint.setColor(colorLine);
			paint.setTextSize(textSize);
			paint.setStyle(Style.FILL);

			float lineY = rectBtn.top + (rectBtn.bottom - rectBtn.top) / 2 - (paint.ascent() + paint.descent()) / 2;
			if (bmpIcon == null) {
				// 画像が無ければ中央揃えで描画
				paint.setTextAlign(Align.CENTER);
				canvas.drawText(text
						, (rectBtn.left + rectBtn.right) / 2 // HCENTER
						, lineY, paint);
			} else if (centerLeft) {
				// アイコンを前に置いて、その後にテキストを並べる
				int h = (int) rectBtn.height();
				// The icon is square: the height minus 17.77% margins top and bottom, about 64.5
				// for a 100-high button. Icon and text are centred together as one group with no
				// gap between them, since mgin is zero.
				float mgni = rectBtn.height() * 0.1777f;
				float iconSize = rectBtn.height() - 2*mgni;

				float textWidth = paint.measureText(text);
				mRectIcon.set(0, 0, bmpIcon.getWidth(), bmpIcon.getHeight());
				float mgin = 0 * iconSize;
				float iconLeft = (rectBtn.left + rectBtn.right - (iconSize + mgin + textWidth)) / 2; // 中央揃え
				mRectFIcon.set(iconLeft, rectBtn.top + mgni , iconLeft + iconSize, rectBtn.top + mgni + iconSize);
				canvas.drawBitmap(bmpIcon, mRectIcon, mRectFIcon, paint);
				paint.setTextAlign(Align.LEFT);
				canvas.drawText(text
						, iconLeft + iconSize + mgin
						, lineY, paint);
			} else {
				// テキストはセンターを表示して、
				paint.setTextAlign(Align.CENTER);
				canvas.drawText(text
						, (rectBtn.left + rectBtn.right) / 2 // HCENTER
						, lineY, paint);
				// アイコンを左端に置く

				float mgin = rectBtn.height() * 0.1f;
				// Here the icon sits at the left edge, 10% of the height in, placed independently
				// of the centred text.
				float mgni = rectBtn.height() * 0.1777f;
				float iconSize = rectBtn.height() - 2*mgni;
				mRectIcon.set(0, 0, bmpIcon.getWidth(), bmpIcon.getHeight());
				mRectFIcon.set(rectBtn.left + mgin, rectBtn.top +mgni, rectBtn.left + mgin + iconSize, rectBtn.top +mgni + iconSize);
				canvas.drawBitmap(bmpIcon, mRectIcon, mRectFIcon, paint);
			}
		}
	}

	public void drawUnitHpGauge(Canvas canvas, int ix, int iy, float hp, float hpMax) {
			mPaint.reset();
			// The gauge is 0.8 by 0.07 cell units at the cell's top-left: a white frame, then a
			// red track inset by 0.01, then a green bar whose width is the track width times
			// hp/hpMax. Example: hp 30 of 60 fills half of the 0.78-wide track, 0.39.
			mRectFHp.left = ix;
			mRectFHp.top = iy;
			mRectFHp.right = mRectFHp.left + 0.8f;
			mRectFHp.bottom = mRectFHp.top + 0.07f;

			mPaint.setColor(Color.argb(255, 255, 255, 255));
			canvas.drawRect(mRectFHp, mPaint);

			mRectFHp.left += 0.01f;
			mRectFHp.top += 0.01f;
			mRectFHp.right -= 0.01f;
			mRectFHp.bottom -= 0.01f;
			mPaint.setColor(Color.argb(255, 255, 0, 0));
			canvas.drawRect(mRectFHp, mPaint);

			mRectFHp.right = mRectFHp.left + mRectFHp.width() * (hp / hpMax);
			mPaint.setColor(Color.argb(255, 0, 255, 77));
			canvas.drawRect(mRectFHp, mPaint);
	}

	public void drawUnitHpDamage(Canvas canvas, int pos0x, int pos0y, float damageSummary) {
		// Non-negative values get a leading plus, and negatives keep their own minus. The float is
		// truncated toward zero, so -12.7 prints as -12.
		String dmgStr = ((damageSummary >= 0) ? "+" : "") + (int)damageSummary;
		float fontsize = 0.27f;
		int color = Color.argb(255, 255, 255, 255);
		// Right-aligned at 0.8 cells, the right end of the gauge, and 0.33 cells down.
		drawSmallText(canvas, dmgStr, pos0x + 0.8f, pos0y + 0.33f, fontsize, color, true);
	}

	public void drawSmallText(Canvas canvas, String text, float posX, float posY, float fontsize, int color, boolean alignRight) {
		mPaint.reset();
		mPaint.setColor(color);
		mPaint.setTextAlign(Align.LEFT);
		mPaint.setTextSize(fontsize);
		mPaint.setTypeface(Typeface.DEFAULT_BOLD);

		// Draws one character at a time with a fixed advance of 0.5777 times the font size rather
		// than real glyph widths; text must not be null.
		final int len = text.length();
		final float dx = 0.5777f * fontsize;
		for (int i=0; i < len; i++) {
			if (alignRight) {
				// Right alignment walks the string from its end. For "+5", i=0 draws '5' one
				// advance left of posX, and i=1 draws '+' two advances left.
				int i2 = len - i;
				canvas.drawText(text.substring(i2-1, i2), posX - dx * (i+1), posY, mPaint);
			}else {
				canvas.drawText(text.substring(i, i+1), posX + dx * i, posY, mPaint);
			}
		}
	}

	public void drawGraph_sub_unit(Canvas canvas, GameData.Unit unit) {
		drawGraph_sub_unit(canvas, unit, mPaint, false);
	}
	/**
	 * With keepPaint true, the caller's paint is used as is and left untouched. Otherwise it is
	 * reset, dimmed to alpha 137 when getFlagAction() is false, and reset again afterwards.
	 * Returns quietly for a null unit or template.
	 */
	public void drawGraph_sub_unit(Canvas canvas, GameData.Unit unit, Paint paint, boolean keepPaint) {
		if (unit == null) return;
		GameData.UnitTemplate unitTemplate = unit.getUnitTemplate();
		if (unitTemplate == null) return;

		float degree = 0;

		// Direction codes 7, 3 and 5 map to 270, 90 and 180 degrees; every other code draws
		// unrotated.
		switch(unit.getDirection()) {
		case 7: degree = 270; break;
		case 3: degree = 90; break;
		case 5: degree = 180; break;
		}
		getUnitRect(unit, mRectFUnit);
		float x = (mRectFUnit.left + mRectFUnit.right)/2;
		float y = (mRectFUnit.top + mRectFUnit.bottom)/2;
		mRectUnit.set(0, 0
				, unitTemplate.mImageData.mBitmap.getWidth()
				, unitTemplate.mImageData.mBitmap.getHeight());
		if (!keepPaint) {
			paint.reset();
			if (!unit.getFlagAction()) {
				paint.setAlpha(137);
			}
		}
		// Rotation is about the cell centre, and save/restore are paired only when a rotation
		// happened, so the canvas matrix is back to its entry state on exit.
		if (degree != 0) {
			canvas.save();
			canvas.rotate(degree, x, y);
		}
		canvas.drawBitmap(unitTemplate.mImageData.mBitmap, mRectUnit, mRectFUnit, paint);
		// リーダーのマーカーを表示する
		if (unit.isReader()) {
			// The marker is drawn inside the rotation, so it turns with the unit; a null lookup
			// result skips the marker.
			GameDataImage.ImageData imageData = mAppData.getGameMgr().getGameData().
					getImageResDatabase().get_By(
							380
						  , 100
						, 0
						, 0);
			if (imageData != null) {
				mRectReader.set(0, 0
						, imageData.mBitmap.getWidth()
						, imageData.mBitmap.getHeight());
				// The marker is a square 27% of the cell, placed 3% in from the left and 5% up
				// from the bottom, i.e. in the lower-left corner.
				mRectFReader.set(mRectFUnit);
				mRectFReader.left += mRectFUnit.width() * 0.03f;
				mRectFReader.bottom -= mRectFUnit.height() * 0.05f;
				mRectFReader.right = mRectFReader.left + mRectFUnit.width() * 0.27f;
				mRectFReader.top = mRectFReader.bottom - mRectFUnit.height() * 0.27f;
				canvas.drawBitmap(imageData.mBitmap, mRectReader, mRectFReader, paint);
			}
		}
		if (degree != 0) {
			canvas.restore();
		}
		if (!keepPaint) {
			paint.reset();
		}
	}
	// 1マス分の領域
	private void getUnitRect(GameData.Unit unit, RectF outRect) {
		// Cell rect in map units: from the unit's position to the position plus one on each axis.
		outRect.left = unit.getPosX();
		outRect.top = unit.getPosY();
		outRect.right = outRect.left + 1;
		outRect.bottom = outRect.top + 1;
	}
}

package jp.gr.java_conf.appdev.main;

/**
 * アプリ共通の定数 (色: ARGB)
 * Text colours are chosen to read on the fill they are drawn over; colours painted over map
 * cells are translucent so the cell stays visible.
 */
public class AppStatics {

	//---------------- ヘッダー (タイトルバー)
	/** ヘッダー背景 (グラデーション上端, マップ選択のヘッダー) */
	public static final int COLOR_HEADER_BASE				= 0xFF3C5A9A;
	/** ヘッダー背景 (グラデーション下端) : a darker shade of COLOR_HEADER_BASE */
	public static final int COLOR_HEADER_BASE2				= 0xFF1E3264;
	/** ヘッダー文字 */
	public static final int COLOR_HEADER_TEXT				= 0xFFFFFFFF;
	/** 戦闘画面のヘッダー : dark and slightly translucent, white indicators are drawn over it */
	public static final int COLOR_GAMEMAIN_HEADER			= 0xD8101828;

	//---------------- 情報バー
	/** 情報バー背景 */
	public static final int COLOR_INFO_BASE					= 0xFF202838;
	/** 情報バー文字 */
	public static final int COLOR_INFO_TEXT					= 0xFFF0F0F0;
	/** 情報エリア文字 (paper 画像の上) */
	public static final int COLOR_INFOAREA_TEXT				= 0xFF3A2A14;
	/** 情報エリア仕切線 (paper 画像の上) */
	public static final int COLOR_INFOAREA_LINE				= 0xFF7A5A30;

	//---------------- ボタン
	/** ボタン面 */
	public static final int COLOR_BTN_FACE					= 0xFFF0EEE4;
	/** ボタン面 (押下中) */
	public static final int COLOR_BTN_FACE_PUSH				= 0xFFB8C8E8;
	/** ボタン枠線と文字 : reads on both button faces */
	public static final int COLOR_BTN_LINE					= 0xFF24386A;

	//---------------- リスト
	/** リスト項目背景 (ユニット画面, 選択ダイアログも) */
	public static final int COLOR_LIST_ITEMBASE				= 0xFF283040;
	/** リスト項目背景 (タッチ中) */
	public static final int COLOR_LIST_ITEMBASE_TOUCHED		= 0xFF33456A;
	/** リスト項目文字 */
	public static final int COLOR_LIST_ITEMTEXT				= 0xFFF2F2F2;
	/** リスト項目文字 (警告) */
	public static final int COLOR_LIST_ITEMTEXT_ALART		= 0xFFFF9078;
	/** リスト項目文字 (値) */
	public static final int COLOR_LIST_ITEMTEXT_VALUE		= 0xFFFFD870;
	/** リスト項目文字 (補足) */
	public static final int COLOR_LIST_ITEMTEXT_SUB			= 0xFFAEB6C4;

	//---------------- 基本文字
	/** 基本文字 : drawn over the black title screen and over COLOR_LIST_ITEMBASE */
	public static final int COLOR_BASE_TEXT					= 0xFFFFFFFF;
	/** バージョン文字 (タイトル画面の黒背景の上) */
	public static final int COLOR_VERSION_TEXT				= 0xFFB4B4B4;

	//---------------- タブボタン
	/** タブ背景 (選択中) */
	public static final int COLOR_TABBTN_BASE_SELECT		= 0xFF3C5A9A;
	/** タブ背景 (非選択) */
	public static final int COLOR_TABBTN_BASE_DISSELECT		= 0xFFD6D6D6;
	/** タブ背景 (押下中) : mid-tone, as either tab text colour is drawn on it */
	public static final int COLOR_TABBTN_BASE_PUSHED		= 0xFF6A7A98;
	/** タブ枠 (選択中) */
	public static final int COLOR_TABBTN_BASE_SELECT_FRAME	= 0xFFA8C0F0;
	/** タブ枠 (非選択) */
	public static final int COLOR_TABBTN_BASE_DISSELECT_FRAME	= 0xFF808080;
	/** タブ文字 (選択中) */
	public static final int COLOR_TABBTN_BASE_SELECT_TEXT	= 0xFFFFFFFF;
	/** タブ文字 (非選択) */
	public static final int COLOR_TABBTN_BASE_DISSELECT_TEXT	= 0xFF141414;

	//---------------- 戦闘マップ (マスの上に半透明で塗る)
	/** 移動できないマス */
	public static final int COLOR_AREA_MOVE					= 0x70000000;
	/** 攻撃範囲 */
	public static final int COLOR_AREA_ATTACK				= 0x60FF4040;
	/** 回復範囲 */
	public static final int COLOR_AREA_RESCUE				= 0x6040E070;
	/** 攻撃対象のいるマス : stronger than COLOR_AREA_ATTACK */
	public static final int COLOR_POS_ATTACK				= 0xB0FF1010;
	/** 被弾効果 (点滅) */
	public static final int COLOR_EFFECT_DAMAGE				= 0xC0FF2020;
	/** 回復効果 (点滅) */
	public static final int COLOR_EFFECT_RESCUE				= 0xC040FF90;

	//---------------- ワールドマップ
	/** 枠 : mid-tone, so both the x1.3 and x0.7 bevel lines differ from it */
	public static final int COLOR_WM_FRAME					= 0xFF8C7654;
	/** クリア済みステージ */
	public static final int COLOR_WM_POINT_OWN				= 0xFF2A6AE8;
	/** 最初のステージ */
	public static final int COLOR_WM_POINT_FIRST			= 0xFFF0B020;
}

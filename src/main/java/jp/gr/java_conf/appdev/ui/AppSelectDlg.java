/*
 * Shows a list dialog built entirely in code. show() creates a title-less Dialog with an optional
 * title and gray divider, adds a ListView, and hands the caller's ItemData list to ListAdapter,
 * which builds a fresh ListItemView for each row. A tap passes that row's ItemData to the
 * OnSelectListener and then dismisses the dialog, while a cancel passes null instead. The list,
 * listener, ListView and Dialog are fields shared by show, updateList and close, so updateList
 * only has an effect once show has created the ListView. sortList can order a list by mValue
 * before it is passed to show.
 */
package jp.gr.java_conf.appdev.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import jp.gr.java_conf.appdev.main.AppData;
import jp.gr.java_conf.appdev.main.AppStatics;
import jp.gr.java_conf.appdev.tools.ToolDbg;

public class AppSelectDlg {

	private AppData mAppData = null;
	private Dialog mDlg = null;
	private ListView mListView = null;
	private List<ItemData> mItemDataList = null;
	private OnSelectListener mOnSelectListener = null;

	/**
	 * Receives the chosen row, or null when the dialog is cancelled.
	 */
	public interface OnSelectListener {
		public void onSelect(ItemData data);
	}
	
	/**
	 * One row of the list: mResId 0 leaves the icon empty, a null mTextSub adds no sub line, and
	 * mValue is the key sortList orders by. The user params are not read here and go back to the
	 * listener with the row.
	 */
	public static class ItemData
	{
		public int mUserParam1;
		public int mUserParam2;
		public int mResId;
		public String mTextInfo;
		public String mTextValue;
		public String mTextSub;
		public int mValue;
		
		public ItemData() {
			mUserParam1 = 0;
			mUserParam2 = 0;
			mResId = 0;
			mTextInfo = "";
			mTextValue = "";
			mTextSub = null;
			mValue = 0;
		}
	}

	// 値の小さい順
	private static class ValueComp implements Comparator<ItemData> {
		/**
		 * Ascending by mValue, e.g. values 5 and 3 return 1, so the 3 row sorts first; if either
		 * side is null the pair counts as equal.
		 */
		public int compare(ItemData obj0, ItemData obj1) {

			if (obj0 == null || obj1 == null) {
				return 0;
			}
			if (obj0.mValue > obj1.mValue) {
				return 1;
			} else {
				if (obj0.mValue == obj1.mValue) {
					return 0;
				} else {
					return -1;
				}
			}
		}
	}

	public AppSelectDlg(AppData appData) {
		mAppData = appData;
	}

	// リスト表示
	public boolean show(List<ItemData> list, String title, final OnSelectListener sl) {

		Context cntxt;
		Dialog dlg;

		// Returns false without building anything when AppData has no Context; otherwise it
		// returns true once the dialog is shown.
		cntxt = getContext();
		if (cntxt == null) {
			return false;
		}

		// 初期化
		mItemDataList = list;
		// The list is kept by reference, not copied, so updateList shows whatever it holds at that
		// time.
		mOnSelectListener = sl;

		// 作成
		dlg = new Dialog(cntxt);

		// タイトル非表示
		dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// フレーム作成
		LinearLayout.LayoutParams params;
		// Outer margin in raw pixels, not scaled by density.
		int margin = 2;
		params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.setMargins(margin, margin, margin, margin);

		LinearLayout frame = new LinearLayout(cntxt);
		frame.setOrientation(LinearLayout.VERTICAL);
		frame.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		frame.setLayoutParams(params);
		frame.setBackgroundColor(AppStatics.COLOR_LIST_ITEMBASE);

		dlg.setContentView(frame, params);

		// タイトル表示
		if (title != null) {

			// The int cast truncates the density before multiplying, e.g. 1.5 gives 1 * 5 = 5 px
			// rather than 7.5, and a density below 1 gives 0.
			margin = ((int) mAppData.getScaledDensity()) * 5;
			int margin_t = ((int) mAppData.getScaledDensity()) * 8;

			params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);

			params.setMargins(margin, margin_t, margin, margin_t);

			TextView tv = new TextView(cntxt);
			tv.setLayoutParams(params);
			tv.setText(title);
			tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			tv.setTextSize(17);
			frame.addView(tv);

			// Divider under the title, 3 density units high with the same truncation.
			params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					((int) mAppData.getScaledDensity()) * 3);
			params.setMargins(0, 0, 0, 0);
			LinearLayout layout = new LinearLayout(cntxt);
			layout.setLayoutParams(params);
			layout.setBackgroundColor(Color.GRAY);
			frame.addView(layout);
		}
		
		params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		mListView = new ListView(cntxt);
		mListView.setLayoutParams(params);
		frame.addView(mListView);
		
		// Looks up the tapped row through the adapter and reports it, then closes the dialog
		// whether or not a listener is set.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				ListView lv = (ListView) parent;
				if (lv != null) {
					ItemData data = (ItemData)lv.getItemAtPosition(position);
					if (mOnSelectListener != null) {
						mOnSelectListener.onSelect(data);
					}
				}
				close();
			}
		});
		
		// Cancel (back key or touch outside) reports null. Dismissing through close() after a tap
		// does not run this listener, so each outcome reaches the listener once.
		dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				if (mOnSelectListener != null) {
					mOnSelectListener.onSelect(null);
				}
			}
		});

		// 保持
		mDlg = dlg;
		
		// 表示
		mDlg.show();
		
		// Runs after show() so that mListView is already set and the adapter is attached to a live
		// list.
		updateList();
		
		return true;
	}

	// 閉じる
	private void close() {

		// The null check makes a repeated close a no-op. Exceptions from dismiss are swallowed,
		// and the reference is dropped in either case.
		if (mDlg != null) {
			try {
				mDlg.dismiss();
			} catch (Exception e) {
			}
			mDlg = null;
		}
	}

	// リスト更新
	public void updateList() {
		
		ToolDbg.logout("updateList");
		
		// Does nothing before show has built the ListView. Each call makes a new ListAdapter over
		// mItemDataList and replaces the previous adapter.
		if (mListView != null) {
			ListAdapter adapter = new ListAdapter(this.getContext(), mItemDataList);
			mListView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			mListView.invalidateViews();
		}
	}

	// コンテキスト
	private Context getContext() {
		return mAppData.getContext();
	}

	// リストソート
	public static void sortList(List<ItemData> list) {

		// A null list is ignored. Otherwise the list is sorted in place, so the caller's list
		// order changes.
		if (list == null) {
			return;
		}

		ValueComp comp = new ValueComp();
		Collections.sort(list, comp);
	}
	
	// リスト項目アダプタ
	public class ListAdapter extends ArrayAdapter<ItemData> {

		public ListAdapter(Context con, List<ItemData> items) {
			super(con, 0, items);
		}

		/**
		 * Recycled views are never reused: every non-null item gets a new ListItemView, and for a
		 * null item convertView (possibly null) is returned unchanged.
		 */
		public View getView(int position, View convertView,	ViewGroup parent) {

			View view = convertView;
			ItemData data = getItem(position);

			if (data != null) {
				view = new ListItemView(getContext(), data);
			}

			return view;
		}
	}

	// リスト項目ビュー
	public class ListItemView extends LinearLayout {

		public ListItemView(Context cntxt, ItemData data) {
			super(cntxt);
			initCtrl(data);
		}

		private void initCtrl(ItemData data) {

			if (data != null) {

				// Sizes scale with density, e.g. at 2.0 the icon is 60 px square with 20 px
				// margins on each side.
				float scale = mAppData.getScaledDensity();
				Context cntxt = this.getContext();

				// アイテムレイアウト
				LinearLayout.LayoutParams params;
				params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

				LinearLayout layout_item = new LinearLayout(cntxt);
				layout_item.setLayoutParams(params);
				this.addView(layout_item);
				layout_item.setOrientation(LinearLayout.HORIZONTAL);
				layout_item.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

				// アイコン
				int iconsz = (int) (30 * scale);
				int margin = (int) (10 * scale);

				params = new LinearLayout.LayoutParams(iconsz, iconsz);
				params.setMargins(margin, margin, margin, margin);

				ImageView image = new ImageView(cntxt);
				image.setLayoutParams(params);
				// With mResId 0 no image is set, but the ImageView keeps its fixed size so the
				// text columns stay aligned across rows.
				if (data.mResId != 0) {
					image.setImageResource(data.mResId);
				}
				image.setScaleType(ScaleType.FIT_CENTER);
				image.setMaxWidth(iconsz);
				image.setMaxHeight(iconsz);
				image.setMinimumWidth(iconsz);
				image.setMinimumHeight(iconsz);
				layout_item.addView(image);

				// 情報レイアウト
				LinearLayout layout_info = new LinearLayout(cntxt);
				params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				layout_info.setLayoutParams(params);
				layout_item.addView(layout_info);
				layout_info.setOrientation(LinearLayout.VERTICAL);
				layout_info.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

				// 情報上段レイアウト
				LinearLayout layout_infoA = new LinearLayout(cntxt);
				params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				layout_infoA.setLayoutParams(params);
				layout_info.addView(layout_infoA);
				layout_infoA.setOrientation(LinearLayout.HORIZONTAL);
				layout_infoA.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

				// 情報下段レイアウト
				LinearLayout layout_infoB = new LinearLayout(cntxt);
				params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				layout_infoB.setLayoutParams(params);
				layout_info.addView(layout_infoB);
				layout_infoB.setOrientation(LinearLayout.HORIZONTAL);
				layout_infoB.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

				// 情報名称
				params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				// The name and the value share the top row by layout weights 1 and 3.
				params.weight = 1;
				params.setMargins(margin, margin, margin, margin);
				TextView text_info = new TextView(cntxt);
				text_info.setLayoutParams(params);
				text_info.setText(data.mTextInfo);
				text_info.setTextSize(17);
				text_info.setTextColor(AppStatics.COLOR_LIST_ITEMTEXT);
				layout_infoA.addView(text_info);

				// 情報値
				params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				params.weight = 3;
				params.setMargins(margin, margin, margin, margin);
				TextView text_val = new TextView(cntxt);
				text_val.setLayoutParams(params);
				text_val.setText(data.mTextValue);
				text_val.setTextSize(11);
				text_val.setTextColor(AppStatics.COLOR_LIST_ITEMTEXT_VALUE);
				text_val.setGravity(Gravity.RIGHT);
				layout_infoA.addView(text_val);

				// サブ情報
				if (data.mTextSub != null) {
					params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					params.setMargins(margin, 2, margin, margin);
					TextView text_sub = new TextView(cntxt);
					text_sub.setLayoutParams(params);
					text_sub.setText(data.mTextSub);
					text_sub.setTextSize(11);
					text_sub.setTextColor(AppStatics.COLOR_LIST_ITEMTEXT_SUB);
					layout_infoB.addView(text_sub);
				}
			}
		}
	}
}

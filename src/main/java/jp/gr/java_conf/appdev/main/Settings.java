/*
 * Keeps the game's sound setting and saves or restores it through Serializer under one fixed key.
 * save and load share serialize, which opens the store in the needed direction, reads or writes
 * the flag and closes it. Both return false, leaving the field unchanged, when the store cannot be
 * opened.
 */
package jp.gr.java_conf.appdev.main;

import android.content.Context;

import jp.gr.java_conf.appdev.tools.Serializer;
import jp.gr.java_conf.appdev.tools.ToolDbg;

/**
 * ゲーム設定クラス
 * 
 */
public class Settings
{
	private Context			mContext = null;					// コンテキスト

	public boolean			mSoundOn = true;					// サウンドON

	/**
	 * コンストラクタ
	 * 
	 */
	public Settings(Context context)
	{
		mContext = context;
	}
	
	/**
	 * データセーブ
	 * 
	 * @return
	 */
	public boolean save()
	{
		return serialize(false);
	}

	/**
	 * データロード
	 * 
	 * @return
	 */
	public boolean load()
	{
		return serialize(true);
	}

	/**
	 * シリアライズ
	 * 
	 * @param bDeserialize
	 */
	private boolean serialize(boolean bDeserialize)
	{
		ToolDbg.logout("serialize");
		boolean result = false;
		Serializer mySerializer = new Serializer(getContext());
		String keyStr = "gamesettings001";
		if(! mySerializer.open(bDeserialize, keyStr))
		{
			return result;
		}
		if(bDeserialize)
		{
			initData();
			// The current mSoundOn is the fallback, so a store without this entry keeps the value
			// already held, true on a fresh object.
			mSoundOn 			= mySerializer.getBool("mSoundOn",		mSoundOn);
		}
		else
		{
			mySerializer.putBool("mSoundOn",		mSoundOn);
		}
		mySerializer.close();
		result = true;
		return result;
	}
	
	/**
	 * コンテキストゲット
	 * 
	 * @return
	 */
	private Context getContext()
	{
		return mContext;
	}
	
	/**
	 * データ初期化
	 * 
	 */
	private void initData()
	{
	}
}

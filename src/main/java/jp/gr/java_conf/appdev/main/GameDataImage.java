/*
 * Holds decoded Android bitmaps together with four integer lookup keys (type, sub type and two
 * parameters), and steps through them as animation frames. ImageData owns one bitmap decoded from
 * a resource ID. ObjectImage keeps an ordered list of ImageData and moves a current index back and
 * forth on a frame-count timer. ImageResDatabase is a list-based store searchable by the same
 * keys. Both containers find entries by a linear scan for an exact match on all four keys, and
 * report a miss as -1 from search and null from the keyed getters.
 */
package jp.gr.java_conf.appdev.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.ArrayList;
import java.util.List;

import jp.gr.java_conf.appdev.tools.ToolDbg;

/***************************************
 * クラス GameDataImage
 *  画像管理データクラス
 ***************************************/
public class GameDataImage
{

    /***************************************************
     * 画像管理クラス ObjectImage
     *   オブジェクトごとの画像や切り替え情報を格納する
     **************************************************/
    public static class ObjectImage
    {
        /**
         * Frames in display order; null entries are allowed and the release and search loops skip
         * them.
         */
        public List<ImageData> mBitmapList = new ArrayList<>();     //ビットマップリスト

        /**
         * Index of the frame now shown; it stays in 0..size-1 once setNextIndex has run on a list
         * of two or more.
         */
        public int mCurrentIndex           = 0;       //表示ビットマップリスト位置
        /**
         * Direction of the next step, +1 or -1; setNextIndex flips it when the index runs past
         * either end.
         */
        public int mIndexAccel             = 1;       //位置移動幅
        /**
         * Frame counter value at the last switch; update compares the caller's frame time against
         * this plus the interval.
         */
        public long mChangeFrameTime       = 0;       //切り替えフレーム時間
        public long mChangeIntervalFrameTime  = 10;   //切り替え間隔時間
        public int mType     = 0;                   //画像種別

        public ObjectImage()
        {
        }

        /**
         * Clears the list without recycling its bitmaps; releaseBmp is the path that recycles them
         * before clearing.
         */
        public void setDefault()
        {
            mBitmapList.clear();
            mCurrentIndex           = 0;
            mIndexAccel             = 1;
            mChangeFrameTime       = 0;
            mChangeIntervalFrameTime  = 10;
        }

        public void release()
        {
        }

        //ビットマップ解放
        public void releaseBmp()
        {
            // Recycles each entry's bitmap through ImageData.release, then drops all entries, so
            // no ImageData in this list keeps pixel memory afterwards.
            int size = mBitmapList.size();
            for( int i = 0; i < size; i++ ){
                ImageData data = mBitmapList.get( i );
                if( data != null ){
                    data.release();
                }
            }
            mBitmapList.clear();
        }

        //現在の配列位置を取得
        public int getCurrentIndex()
        {
            return mCurrentIndex;
        }
        //現在のビットマップを取得
        public Bitmap getCurrentBitmap()
        {
            // The list must not be empty: ArrayList.get on index 0 of an empty list throws
            // IndexOutOfBoundsException. A null entry gives a null bitmap.
            ImageData data = mBitmapList.get( getCurrentIndex() );
            if( data != null ){
                return data.mBitmap;
            }
            return null;
        }
        //次の配列位置に設定
        private int setNextIndex()
        {
            // Moves in a ping-pong order instead of wrapping: with 3 frames, starting at 0 going
            // up, the index runs 0, 1, 2, then 3 is out of range so it becomes 1 going down, then
            // 0, then -1 turns into 1 going up again.
            int ret = -1;
            int size = mBitmapList.size();
            // With zero or one frame there is nothing to alternate, so the index is pinned to 0.
            if( size <= 1 ){
                mCurrentIndex = 0;
            }else{
                //インデックス設定
                mCurrentIndex += mIndexAccel;
                if( mCurrentIndex >= size ){
                    //加速度を逆にする
                    mIndexAccel = -1;
                    //位置を逆から配置
                    mCurrentIndex = size - 2;
                }else if( mCurrentIndex < 0 ){
                    //加速度を逆にする
                    mIndexAccel = 1;
                    //位置を逆から配置
                    mCurrentIndex = 1;
                }
            }
            ret = mCurrentIndex;
            return ret;
        }

        //動画のイメージを切り替える
        public int update( long frame_time )
        {
            int ret = 0;
            // Switches at most once per call, when at least mChangeIntervalFrameTime frames have
            // passed: with the defaults, the first switch is at frame 10, then 20 if called every
            // frame. The return value is 0 on both branches.
            if( (mChangeFrameTime + mChangeIntervalFrameTime) <= frame_time ){
                mChangeFrameTime = frame_time;
                setNextIndex();
                ToolDbg.logout( "mCurrentIndex="+mCurrentIndex );
                ToolDbg.logout( "mBitmapList.size="+mBitmapList.size() );

            }
            return ret;
        }

        //指定のIndexにあるImageDataを返す
        public ImageData get( int index )
        {
            // An out-of-range index, including the -1 that search returns on a miss, gives null
            // instead of an exception.
            if( (index >= 0) && (index < mBitmapList.size()) ){
                return mBitmapList.get( index );
            }
            return null;
        }
        public ImageData get_byParams( int type, int sub_type, int param1, int param2 )
        {
            return get( search( type, sub_type, param1, param2 ) );
        }
        //指定の条件にあうIDを検索
        public int search( int type, int sub_type, int param1, int param2 )
        {
            // The first match wins, so a later entry with the same four keys is never returned.
            int ret = -1;
            for( int i = 0; i < mBitmapList.size(); i++ ){
                ImageData data = mBitmapList.get( i );
                if( data != null ){
                    if( (data.mType == type)
                            && (data.mSubType == sub_type)
                            && (data.mParam1 == param1)
                            && (data.mParam2 == param2) ){
                        ret = i;
                        break;
                    }
                }
            }
            return ret;
        }
    };

    /**********************************************
     * イメージデータ格納用クラス
     *********************************************/
    public static class ImageData
    {
        /**
         * Stays 0 until a resource loads, and release sets it back to 0.
         */
        public  int     mResId          = 0;
        public  Bitmap  mBitmap         = null;
        public  int     mType           = 0;    //種別
        public  int     mSubType        = 0;    //サブ種別
        public  int     mParam1         = 0;    //パラメータ１
        public  int     mParam2         = 0;    //パラメータ２

        public ImageData()
        {
        }
        public ImageData( Context context, int res_id )
        {
            loadBitmap( context, res_id );
        }
        public ImageData( Context context, int res_id, int type, int sub_type, int param1, int param2 )
        {
            mType           = type;
            mSubType        = sub_type;
            mParam1         = param1;
            mParam2         = param2;
            loadBitmap( context, res_id );
        }
        public void loadBitmap( Context context, int res_id )
        {
            // Releasing first means reloading recycles the previous bitmap; for res_id of 0 or
            // below the entry is left empty, with a null bitmap and mResId 0.
            release();
            if( res_id > 0 ) {
                mResId = res_id;
                mBitmap = BitmapFactory.decodeResource(context.getResources(), res_id);
            }
        }
        public void release()
        {
            if( mBitmap != null ){
                try {
                    // After recycle the pixels are freed and the bitmap cannot be drawn, so the
                    // reference is dropped as well.
                    mBitmap.recycle();
                }catch( Exception e ){}
                mBitmap = null;
            }
            mResId = 0;
        }
        /**
         * Resets only the four lookup keys; the bitmap and resource ID are kept.
         */
        public void setDefault()
        {
            mType           = 0;
            mSubType        = 0;
            mParam1         = 0;
            mParam2         = 0;
        }

    }

    /**********************************************
     * 画像データベース
     *  画像リソースID毎に管理している構造体の配列
     *********************************************/
    public static class ImageResDatabase extends ArrayList<ImageData>
    {
        /**
         * Overrides ArrayList.get to return null for a bad index, including -1, instead of
         * throwing; release, search and get_By all go through this check.
         */
        @Override
        public ImageData get( int index )
        {
            if( (index >= 0) && (index < size()) ){
                return super.get( index );
            }
            return null;
        }

        public void init()
        {
            release();
        }
        public void release()
        {
            // Recycles every bitmap before clearing the list, and only then calls Funcs.gc.
            int size = size();
            for( int i = 0; i < size; i++ ){
                ImageData res = get( i );
                if( res != null ){
                    res.release();
                }
            }
            clear();
            Funcs.gc();
        }
        public int search( int type, int sub_type, int param1, int param2 )
        {
            int ret = -1;
            int size = size();
            for( int i = 0; i < size; i++ ){
                ImageData data = get( i );
                if( data != null ){
                    if( (data.mType == type)
                            && (data.mSubType == sub_type)
                            && (data.mParam1 == param1)
                            && (data.mParam2 == param2) ){
                        ret = i;
                        break;
                    }
                }
            }
            return ret;
        }

        public ImageData get_By( int type, int sub_type, int param1, int param2 )
        {
            // Returns null when no entry matches, because search gives -1 and the overridden get
            // rejects it.
            return get( search( type, sub_type, param1, param2 ) );
        }
    }


//-----------------------------------------------------------------------------
    /**
     * コンストラクタ
     */
    public GameDataImage( AppData app_data )
    {
        mAppData = app_data;
    }

    private AppData mAppData = null;

}

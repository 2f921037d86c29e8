/*
 * Loads a numbered stage from an app asset file into the current stage of a GameData object.
 * readText reads the asset into one string, createJSONObject parses it, and readStage copies the
 * parsed fields onto the current stage in a fixed order: stage settings, map size, map chips,
 * enemy units, events, placeable positions, then per-side victory terms and positions. Missing or
 * malformed fields mostly fall back to defaults rather than failing. The boolean result depends
 * only on the text being parsed, positive map dimensions and a "map" array being present. readText
 * is static, but readStage and createJSONObject need an AssetsMgr instance.
 */
package jp.gr.java_conf.appdev.main;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import jp.gr.java_conf.appdev.tools.ToolDbg;
import jp.gr.java_conf.appdev.tools.Tools;

import org.json.JSONArray;
import org.json.JSONObject;

public class AssetsMgr {
	// 読み込んだテキストを取得する
    public static String readText( Context c , String fName ){
		// Returns null when the context is null, the name is void, or opening the asset throws.
		// Otherwise every line is appended with a trailing "\n", so a file holding "{" and "}" on
		// two lines yields "{\n}\n". A read error after opening returns the text gathered so far.
		ToolDbg.logout( "readText" );
        String reText = null;
        if( c != null && ! Tools.isVoidStr( fName ) ) {
            InputStream is = null;
            BufferedReader reader = null;
            try {
                is = c.getAssets().open( fName );
                reader = new BufferedReader( new InputStreamReader( is ) );
                // Set only after the open succeeds, so a missing asset gives null rather than an
                // empty string.
                reText = "";
                String line;
                while( ( line = reader.readLine() ) != null) { reText = reText + line + "\n"; }
            } catch( Exception e ) {
            } finally {
                // Closing the reader also closes the wrapped stream, so the second close acts on
                // an already closed stream; both closes swallow any exception.
                if( reader != null ) { try { reader.close(); } catch( Exception e ) { } }
                if( is     != null ) { try { is.    close(); } catch( Exception e ) { } }
            }
        }
        return reText;
    }
	// ステージデータ読み込み
    public boolean readStage( Context c , int stage , GameData dat ) {
        // The log tag says readStageJ while the method is readStage.
        ToolDbg.logout( "readStageJ( c , " + stage + " )" );
        
        boolean re = false;
        if( c != null && dat != null ) {
            // Stage 3 reads the asset "stage3.json".
            String tx = readText( c , "stage" + stage + ".json" );
            if( ! Tools.isVoidStr( tx ) ) {
                // ステージ読み込み
                GameData.MapPartList mapPartList = dat.getMapPartList();
                GameData.Stage currentStage = dat.getCurrentStage();
                GameData.Map map = currentStage.getMap();
                GameData.UnitTemplateList utList = dat.getUnitTemplateList();
                // Side 1 is also the side whose templates are looked up for each unit below. This
                // method only appends to this list, the event list and the placement list and
                // never clears them.
                GameData.UnitList unitListEnemy = currentStage.getUnitList( 1 );
                GameData.EventDataList eventDataList = currentStage.getEventDataList();
                JSONObject jo = createJSONObject( tx );
                if( jo != null ) {
                    // The id, first side and placeable count are stored before the map checks, so
                    // they stay set even when the method returns false.
                    currentStage.setStageId( stage );
                    
                    int nFirstActionSide = 0;
                    // A missing or non-integer "firstside" leaves the default 0; "canplaceunitnum"
                    // below works the same way.
                    try { nFirstActionSide = jo.getInt( "firstside" ); } catch( Exception e ) { }
                    currentStage.setFirstActionSide( nFirstActionSide );
                    
                    int nCanPlaceUnitNum = 0;
                    try { nCanPlaceUnitNum = jo.getInt( "canplaceunitnum" ); } catch( Exception e ) { }
                    currentStage.setCanPlaceUnitNum( nCanPlaceUnitNum );
                    
                    int mapW = 0;
                    int mapH = 0;
                    // If either dimension is missing, mapW is forced to 0, so the map is not built
                    // and the result is false.
                    try {
                        mapW = jo.getInt( "mapwidth" );
                        mapH = jo.getInt( "mapheight" );
                    } catch( Exception e ) {
                        mapW = 0;
                    }
                    if( mapW > 0 && mapH > 0 ) {
                        // マップ
                        map.initMapData( mapW , mapH );
                        ToolDbg.logout( "mapW=" + mapW );
                        ToolDbg.logout( "mapH=" + mapH );
                        // マップデータ
                        ToolDbg.logout( "map" );
                        JSONArray ja = null;
                        try { ja = jo.getJSONArray( "map" );
                        } catch( Exception e1 ) { }
                        if( ja != null ) {
                            // Only mapH rows and mapW cells per row are read. Extra JSON entries
                            // are ignored, and a missing row throws inside the try and leaves that
                            // row as initMapData set it.
                            for( int y = 0 ; y < mapH ; y++ ) {
                                JSONArray ja2 = null;
                                try { ja2 = ja.getJSONArray( y );
                                } catch( Exception e2 ) { }
                                if( ja2 != null ) {
                                    for( int x = 0 ; x < mapW ; x++ ) {
                                        // A missing or non-integer cell keeps -1, which is looked
                                        // up like any other type. Any type without a matching part
                                        // then falls back to part type 1.
                                        int mp = -1;
                                        try { mp = ja2.getInt( x );
                                        } catch( Exception e3 ) { }
                                        GameData.MapPart mapPart = mapPartList.get_byType( mp );
                                        ToolDbg.logout( "mappart(" + x + "," + y + "," + mp + ")" );
                                        // 不明なマップパーツは種別 1 で代用する
                                        if( mapPart == null ) { mapPart = mapPartList.get_byType( 1 ); }
                                        map.getMapChip( x , y ).setMapPart( mapPart );
                                    }
                                }
                            }
                            // The stage counts as loaded once the "map" array exists. Errors in
                            // the unit, event, placement and side sections below never turn the
                            // result back to false, and a stage without a unit list has no enemies.
                            re = true;
                            // 敵ユニット
                            JSONArray ja2 = null;
                            // A missing "unitlist" becomes an empty array, not null. The event,
                            // placement and side sections are nested inside the ja2 != null block,
                            // so a null here would skip them all.
                            try { ja2 = jo.getJSONArray( "unitlist" );
                            } catch( Exception e2 ) { ja2 = new JSONArray(); }
                            if( ja2 != null ) {
                                for( int k = 0 ; k < ja2.length() ; k++ ) {
                                    JSONObject jo2 = null;
                                    try { jo2 = ja2.getJSONObject( k ); } catch( Exception e3 ) { }
                                    if( jo2 != null ) {
                                        int nUnitType = 0;
                                        // A missing "unittype" means type 0. An entry whose side 1
                                        // template is not found creates no unit and is skipped.
                                        try { nUnitType = jo2.getInt( "unittype" ); } catch( Exception e4 ) { }
                                        GameData.UnitTemplate ut = utList.get_BySideUnitType( 1 , nUnitType );
                                        if( ut != null ) {
                                            // A unit is created only after its template exists.
                                            // Its algorithm and position default to 0 and its
                                            // direction to 1 when absent.
                                            GameData.Unit unit = dat.createUnit();
                                            unit.setUnitTemplate( ut );
                                            ToolDbg.logout( "unittype = " + nUnitType );
                                            // 行動アルゴリズム
                                            int nAlgorithm = 0;
                                            try { nAlgorithm = jo2.getInt( "algorithm" ); } catch( Exception e5 ) { }
                                            unit.setAlgorithm( nAlgorithm );
                                            ToolDbg.logout( "algorithm = " + nAlgorithm );
                                            int posx = 0;
                                            try { posx = jo2.getInt( "posx" ); } catch( Exception e5 ) { }
                                            unit.setPosX( posx );
                                            ToolDbg.logout( "posx = " + posx );
                                            int posy = 0;
                                            try { posy = jo2.getInt( "posy" ); } catch( Exception e5 ) { }
                                            unit.setPosY( posy );
                                            ToolDbg.logout( "posy = " + posy );
                                            int dir = 1;
                                            try { dir = jo2.getInt( "direction" ); } catch( Exception e5 ) { }
                                            unit.setDirection( dir );
                                            ToolDbg.logout( "direction = " + dir );
                                            ToolDbg.logout( "unitListEnemy.add--------------" );
                                            unitListEnemy.add( unit );
                                        }
                                    }
                                }
                                // イベント
                                
                                JSONArray ja3 = null;
                                // The event list is optional. When it is absent, the placement and
                                // side sections still run.
                                try { ja3 = jo.getJSONArray( "eventlist" ); } catch( Exception e7 ) { }
                                if( ja3 != null ) {
                                    for( int k = 0 ; k < ja3.length() ; k++ ) {
                                        JSONObject jo2 = null;
                                        try { jo2 = ja3.getJSONObject( k ); } catch( Exception e8 ) { }
                                        if( jo2 != null ) {
                                            GameData.EventData ed = dat.createEventData();
                                            int _type = 0;
                                            try { _type =  jo2.getInt( "type" ); } catch( Exception e9 ) { }
                                            // Only entries with a nonzero "type" are added to the
                                            // event list, so an entry lacking "type" is dropped.
                                            if( _type != 0 ) {
                                                ed.mType = _type;
                                                int _param = 0;
                                                try { _param =  jo2.getInt( "param" ); } catch( Exception e10 ) { }
                                                ed.mParam = _param;
                                                
                                                // A missing "flagonce" defaults to 1, so events are
                                                // one-shot unless the file gives 0. Any other
                                                // nonzero value also counts as true.
                                                int nFlagOnce = 1;
                                                try { nFlagOnce = jo2.getInt( "flagonce" ); } catch( Exception e12 ) { }
                                                ed.mFlagOnce = nFlagOnce != 0;
                                                
                                                // Event positions default to -1 when absent, unlike
                                                // unit positions, which default to 0.
                                                int _posx = -1;
                                                try { _posx =  jo2.getInt( "posx" ); } catch( Exception e10 ) { }
                                                ed.mPosX = _posx;
                                                int _posy = -1;
                                                try { _posy =  jo2.getInt( "posy" ); } catch( Exception e10 ) { }
                                                ed.mPosY = _posy;
                                                ToolDbg.logout( "mType=" + ed.mType );
                                                ToolDbg.logout( "mPosX=" + ed.mPosX );
                                                ToolDbg.logout( "mPosY=" + ed.mPosY );
                                                eventDataList.add( ed );
                                            }
                                        }
                                    }
                                }
                                // 配置可能位置
                                ToolDbg.logout( "canplaceposlist" );
                                JSONArray canPlaceArray = null;
                                try { canPlaceArray = jo.getJSONArray( "canplaceposlist" ); }
                                catch( Exception e ) { }
                                if( canPlaceArray != null ) {
                                    for( int i = 0 ; i < canPlaceArray.length() ; i++ ) {
                                        JSONObject obj = null;
                                        try { obj = canPlaceArray.getJSONObject( i ); }
                                        catch( Exception e ) { }
                                        if( obj != null ) {
                                            // "y" is read only when "x" is at least 0. An entry
                                            // such as {"x":2} gives y = -1 and is not added.
                                            int x = -1;
                                            try { x = obj.getInt( "x" ); } catch( Exception e ) { }
                                            if( x >= 0 ) {
                                                int y = -1;
                                                try { y = obj.getInt( "y" ); } catch( Exception e ) { }
                                                if( y >= 0 ) {
                                                    ToolDbg.logout( "getCanPlaceList().add( " + x + " , " + y + " )" );
                                                    currentStage.getCanPlaceList().add( new Funcs.Pos( x , y ) );
                                                }
                                            }
                                        }
                                    }
                                }
                                
                                // ステージ陣営詳細
                                ToolDbg.logout( "stagesideinfolist" );
                                JSONArray list = null;
                                try { list = jo.getJSONArray( "stagesideinfolist" ); }
                                catch( Exception e ) { }
                                if( list != null ) {
                                    ToolDbg.logout( "list.length()=" + list.length() );
                                    for( int i = 0 ; i < list.length() ; i++ ) {
                                        // JSON side entries are matched to the stage's side info
                                        // by index. The loop stops at the first index where get
                                        // returns null, so further JSON entries are ignored.
                                        GameData.StageSideInfo ssi = currentStage.getStageSideInfoList().get( i );
                                        if( ssi == null ) {
                                            ToolDbg.logout( "stage.getStageSideInfoList().get(" + i + ") -> null" );
                                            break;
                                        }
                                        JSONObject obj = null;
                                        try { obj = list.getJSONObject( i ); }
                                        catch( Exception e ) { }
                                        if( obj != null ) {
                                            int tv = 0;
                                            // Missing "term" or "param" values set the side's
                                            // victory term and parameter to 0, overwriting any
                                            // earlier value.
                                            try { tv = obj.getInt( "term" ); } catch( Exception e ) { }
                                            ssi.mTermVictory = tv;
                                            int tp = 0;
                                            try { tp = obj.getInt( "param" ); } catch( Exception e ) { }
                                            ssi.mTermParam = tp;
                                            // ポジションリスト
                                            JSONArray posList = null;
                                            try { posList = obj.getJSONArray( "poslist" ); }
                                            catch( Exception e ) { }
                                            if( posList != null ) {
                                                for( int j = 0 ; j < posList.length() ; j++ ) {
                                                    JSONObject pos = null;
                                                    try { pos = posList.getJSONObject( j ); }
                                                    catch( Exception e ) { }
                                                    // Unlike the placeable list, which skips bad
                                                    // entries, this list stops at the first entry that
                                                    // is not an object, dropping any positions after it.
                                                    if( pos == null ) { break; }
                                                    int x = -1;
                                                    int y = -1;
                                                    // If "y" is missing after "x" was read, x is reset
                                                    // to -1 so the half-read point is not added.
                                                    try {
                                                        x = pos.getInt( "x" );
                                                        y = pos.getInt( "y" );
                                                    } catch( Exception e ) {
                                                        x = -1;
                                                    }
                                                    if( x >= 0 && y >= 0 ) {
                                                        ssi.addPos( x , y );
                                                        ToolDbg.logout( "ssi.addPos( " + x + " , " + y + " )" );
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            } else {
                                // Reached when the parsed object has no "map" array.
                                re = false;
                            }
                        } else {
                            // Reached when either dimension is missing or not positive.
                            re = false;
                        }
                    } else {
                        // Unreachable from the shown conditions other than these, a parse failure
                        // in createJSONObject leaves re false through the earlier jo != null check
                        // instead.
                        re = false;
                    }
                }
            }
        }
        // The result reports only whether the map loaded. Skipped units, events or positions do
        // not change it.
        ToolDbg.logout( "readStageJ( c , " + stage + " ) -end -> " + re );
        return re;
    }
    /**
     * Returns null on a parse error and logs the exception. readStage then returns false without
     * touching the map, but only after reading the map part, unit template and event lists.
     */
    private JSONObject createJSONObject( String text ) {
        JSONObject jo = null;
        try { jo = new JSONObject( text ); } catch( Exception e ) {
            ToolDbg.logout( "Exception! new JSONObject " + e );
        }
        return jo;
    }
}

/*
 * Fills the GameData held by AppData's game manager with a fixed catalogue for a map-based unit
 * game: shop items, terrain tiles, unit templates for two sides, a UI image database and a linked
 * set of stages. init writes all of these in one pass, taking display names from AppData.getResStr
 * and bitmaps from drawable resources through the Context. release later frees the image database,
 * the unit templates, the map part list and MyData. initStage looks a stage id up among the
 * StageInfo entries that init registers, then creates, loads and tunes the current stage, and
 * releaseStage frees it. The two static lookups return the same drawables that init loads for
 * items and units, so the two must be kept in step.
 */
package jp.gr.java_conf.appdev.main;

import android.content.Context;

import java.util.List;

import jp.gr.java_conf.appdev.game.tactics.R;

/**
 * ゲームデータ初期化
 */
public class GameDataInit {

    /**
     * Set only by the constructor. It supplies the game manager, the Context and the resource
     * strings used by every method here, so a null AppData fails on first use rather than at
     * construction.
     */
    private AppData mAppData = null;

    /**
     * Keeps the reference without checking it. No data is built until init is called.
     */
    public GameDataInit(AppData appData) {
        mAppData = appData;
    }

    /**
     * ゲームデータを取得します
     */
    private GameData getGameData() {
        // Looked up again on every call rather than cached, so each public method acts on whatever
        // GameData the manager holds at that moment. Each public instance method turns a null
        // result into a false return.
        return mAppData.getGameMgr().getGameData();
    }

    /**
     * 初期化処理
     */
    public boolean init() {
        // Both guards run before anything is added, so a false return leaves every GameData list
        // as it was. init only appends entries and never clears the lists first.
        GameData gameData = getGameData();
        if (gameData == null) { return false; }
        // The Context is needed by every loadBitmap call and every ImageData constructor below.
        // Without it no image could be loaded, so init stops here.
        Context context = mAppData.getContext();
        if (context == null) { return false; }

        //アイテム
        final GameData.ItemDataList itemDataList = gameData.getItemDataList();
        // A single local is reused. Each block gets an entry from createItemData, sets its fields
        // and adds it to itemDataList. Any field a block does not assign keeps whatever
        // createItemData gave it.
        GameData.ItemData item = null;

        //武器－剣
        item = gameData.createItemData();
        // mType is 100 for every entry under the sword, lance, bow, cannon and supply headings,
        // 110 for every entry under the armor headings, and 150 for the two ingot entries.
        item.mType = 100;
        item.mId = 100;
        item.mParam_Attack = 10;
        item.mPrice = 30;
        item.mShopLevel = 1;
        // The name is fetched once, here, in the current locale's string, so a later change of
        // language does not update items that are already built.
        item.mName = mAppData.getResStr(R.string.itemname_shortsword);
        item.mImageData.loadBitmap(context, R.drawable.icon_sword);
        // mUnitTypeList is allocated at exactly the number of codes written into it. The codes
        // match the mUnitType values of the unit templates built later in init. For example, 1000
        // and 1010 are the templates named unitname_soldier and unitname_cavalry, so the short
        // sword lists both of them.
        item.mUnitTypeList = new int[2];
        item.mUnitTypeList[0] = 1000;
        item.mUnitTypeList[1] = 1010;
        itemDataList.add(item);
        // Same pattern as the short sword, with higher numbers. Attack goes 10 to 20, price 30 to
        // 200 and shop level 1 to 4, and the same two unit types are allowed.
        item = gameData.createItemData();
        item.mType = 100;
        item.mId = 105;
        item.mParam_Attack = 20;
        item.mPrice = 200;
        item.mShopLevel = 4;
        item.mName = mAppData.getResStr(R.string.itemname_sword);
        item.mImageData.loadBitmap(context, R.drawable.icon_sword);
        item.mUnitTypeList = new int[2];
        item.mUnitTypeList[0] = 1000;
        item.mUnitTypeList[1] = 1010;
        itemDataList.add(item);
        item = gameData.createItemData();
        item.mType = 100;
        item.mId = 110;
        item.mParam_Attack = 30;
        item.mPrice = 500;
        item.mShopLevel = 5;
        item.mName = mAppData.getResStr(R.string.itemname_longsword);
        item.mImageData.loadBitmap(context, R.drawable.icon_sword);
        // From the long sword on, the swords list only 1000, the soldier template, so cavalry can
        // carry only the two lighter swords.
        item.mUnitTypeList = new int[1];
        item.mUnitTypeList[0] = 1000;
        itemDataList.add(item);
        item = gameData.createItemData();
        item.mType = 100;
        item.mId = 115;
        item.mParam_Attack = 38;
        // The only weapon here that assigns mParam_Defense, and it does so with a negative value.
        // Attack 38 is paired with defense -17. By contrast, the bastard sword below gives attack
        // 40 with no defense change, at a later shop level (13 against 9).
        item.mParam_Defense = -17;
        item.mPrice = 1000;
        item.mShopLevel = 9;
        item.mName = mAppData.getResStr(R.string.itemname_twosword);
        item.mImageData.loadBitmap(context, R.drawable.icon_sword);
        item.mUnitTypeList = new int[1];
        item.mUnitTypeList[0] = 1000;
        itemDataList.add(item);
        item = gameData.createItemData();
        item.mType = 100;
        item.mId = 120;
        item.mParam_Attack = 40;
        item.mPrice = 2000;
        item.mShopLevel = 13;
        item.mName = mAppData.getResStr(R.string.itemname_bastardsword);
        item.mImageData.loadBitmap(context, R.drawable.icon_sword);
        item.mUnitTypeList = new int[1];
        item.mUnitTypeList[0] = 1000;
        itemDataList.add(item);

        //武器－槍
        item = gameData.createItemData();
        item.mType = 100;
        item.mId = 200;
        // Both lance entries list only 1010, the cavalry template. The lance's attack of 27 sits
        // below the long sword's 30, at a price and shop level equal to the two-handed sword's
        // (1000, level 9).
        item.mParam_Attack = 27;
        item.mPrice = 1000;
        item.mShopLevel = 9;
        item.mName = mAppData.getResStr(R.string.itemname_lance);
        item.mImageData.loadBitmap(context, R.drawable.icon_rance);
        item.mUnitTypeList = new int[1];
        item.mUnitTypeList[0] = 1010;
        itemDataList.add(item);
        item = gameData.createItemData();
        item.mType = 100;
        item.mId = 210;
        item.mParam_Attack = 33;
        item.mPrice = 2500;
        item.mShopLevel = 14;
        item.mName = mAppData.getResStr(R.string.itemname_longlance);
        item.mImageData.loadBitmap(context, R.drawable.icon_rance);
        item.mUnitTypeList = new int[1];
        item.mUnitTypeList[0] = 1010;
        itemDataList.add(item);

        //武器－弓
        item = gameData.createItemData();
        item.mType = 100;
        item.mId = 300;
        // The bows list only 1030, the archer template. The short bow's attack of 5 is the lowest
        // of any weapon here, at shop level 2.
        item.mParam_Attack = 5;
        item.mPrice = 100;
        item.mShopLevel = 2;
        item.mName = mAppData.getResStr(R.string.itemname_shortbow);
        item.mImageData.loadBitmap(context, R.drawable.icon_bow);
        item.mUnitTypeList = new int[1];
        item.mUnitTypeList[0] = 1030;
        itemDataList.add(item);
        item = gameData.createItemData();
        item.mType = 100;
        item.mId = 310;
        item.mParam_Attack = 15;
        item.mPrice = 500;
        item.mShopLevel = 4;
        item.mName = mAppData.getResStr(R.string.itemname_bow);
        item.mImageData.loadBitmap(context, R.drawable.icon_bow);
        item.mUnitTypeList = new int[1];
        item.mUnitTypeList[0] = 1030;
        itemDataList.add(item);
        item = gameData.createItemData();
        item.mType = 100;
        item.mId = 315;
        item.mParam_Attack = 25;
        item.mPrice = 2300;
        item.mShopLevel = 12;
        item.mName = mAppData.getResStr(R.string.itemname_longbow);
        item.mImageData.loadBitmap(context, R.drawable.icon_bow);
        item.mUnitTypeList = new int[1];
        item.mUnitTypeList[0] = 1030;
        // The long bow reaches attack 25 for 2300 at shop level 12.
        itemDataList.add(item);

        //武器－砲
        item = gameData.createItemData();
        item.mType = 100;
        // Cannon ids here are 415 and 420. getResIdItem also maps 400 to the same icon, but no
        // item with that id is created in this method.
        item.mId = 415;
        item.mParam_Attack = 10;
        item.mPrice = 1000;
        item.mShopLevel = 10;
        item.mName = mAppData.getResStr(R.string.itemname_cannon);
        item.mImageData.loadBitmap(context, R.drawable.icon_artillery);
        item.mUnitTypeList = new int[1];
        // Both cannons list only 1050, the artillery template.
        item.mUnitTypeList[0] = 1050;
        itemDataList.add(item);
        item = gameData.createItemData();
        item.mType = 100;
        item.mId = 420;
        item.mParam_Attack = 30;
        item.mPrice = 3000;
        item.mShopLevel = 14;
        item.mName = mAppData.getResStr(R.string.itemname_strongcannon);
        item.mImageData.loadBitmap(context, R.drawable.icon_artillery);
        item.mUnitTypeList = new int[1];
        item.mUnitTypeList[0] = 1050;
        itemDataList.add(item);

        //補給品
        item = gameData.createItemData();
        item.mType = 100;
        item.mId = 500;
        // The supply entries carry their value in mParam_Attack and list only 1070, the medic
        // template. They keep mType 100, the same code as the weapons.
        item.mParam_Attack = 15;
        item.mPrice = 100;
        item.mShopLevel = 4;
        item.mName = mAppData.getResStr(R.string.itemname_medicalpack);
        item.mImageData.loadBitmap(context, R.drawable.icon_mdicalbox);
        item.mUnitTypeList = new int[1];
        item.mUnitTypeList[0] = 1070;
        itemDataList.add(item);
        item = gameData.createItemData();
        item.mType = 100;
        item.mId = 510;
        item.mParam_Attack = 30;
        item.mPrice = 2000;
        // The larger kit doubles the value to 30 and costs twenty times as much (100 to 2000), at
        // shop level 8 instead of 4.
        item.mShopLevel = 8;
        item.mName = mAppData.getResStr(R.string.itemname_medicalkit);
        item.mImageData.loadBitmap(context, R.drawable.icon_mdicalbox);
        item.mUnitTypeList = new int[1];
        item.mUnitTypeList[0] = 1070;
        itemDataList.add(item);

        //防具－金属鎧
        item = gameData.createItemData();
        // The armor entries switch to mType 110 and set mParam_Defense. Light and normal armor
        // both list soldier and cavalry (1000 and 1010).
        item.mType = 110;
        item.mId = 700;
        item.mParam_Defense = 10;
        item.mPrice = 50;
        item.mShopLevel = 1;
        item.mName = mAppData.getResStr(R.string.itemname_lightarmor);
        item.mImageData.loadBitmap(context, R.drawable.icon_armor);
        item.mUnitTypeList = new int[2];
        item.mUnitTypeList[0] = 1000;
        item.mUnitTypeList[1] = 1010;
        itemDataList.add(item);
        item = gameData.createItemData();
        item.mType = 110;
        item.mId = 710;
        item.mParam_Defense = 27;
        item.mPrice = 300;
        item.mShopLevel = 4;
        item.mName = mAppData.getResStr(R.string.itemname_normalarmor);
        item.mImageData.loadBitmap(context, R.drawable.icon_armor);
        item.mUnitTypeList = new int[2];
        item.mUnitTypeList[0] = 1000;
        item.mUnitTypeList[1] = 1010;
        itemDataList.add(item);
        item = gameData.createItemData();
        item.mType = 110;
        item.mId = 715;
        // Heavy armor gives the highest defense of any item here, 38, and lists only the soldier
        // template. Its separate icon matches the case 715 branch in getResIdItem.
        item.mParam_Defense = 38;
        item.mPrice = 1500;
        item.mShopLevel = 8;
        item.mName = mAppData.getResStr(R.string.itemname_heavyarmor);
        item.mImageData.loadBitmap(context, R.drawable.icon_heavyarmor);
        item.mUnitTypeList = new int[1];
        item.mUnitTypeList[0] = 1000;
        itemDataList.add(item);
        item = gameData.createItemData();
        item.mType = 110;
        item.mId = 720;
        // Plate armor's defense of 33 is below heavy armor's 38, even though it costs more (2300)
        // and opens later (level 11). It lists only cavalry, so each of the two melee types has
        // its own top armor.
        item.mParam_Defense = 33;
        item.mPrice = 2300;
        item.mShopLevel = 11;
        item.mName = mAppData.getResStr(R.string.itemname_platearmor);
        item.mImageData.loadBitmap(context, R.drawable.icon_kingitarmor);
        item.mUnitTypeList = new int[1];
        item.mUnitTypeList[0] = 1010;
        itemDataList.add(item);

        //防具－鎖鎧（チェインメイル）
        item = gameData.createItemData();
        item.mType = 110;
        item.mId = 800;
        item.mParam_Defense = 10;
        item.mPrice = 380;
        // Both chain-type armors list only 1050, the artillery template. The ring mail opens at
        // shop level 10, the same level as the own-side artillery template.
        item.mShopLevel = 10;
        item.mName = mAppData.getResStr(R.string.itemname_ringmail);
        item.mImageData.loadBitmap(context, R.drawable.icon_chainmail);
        item.mUnitTypeList = new int[1];
        item.mUnitTypeList[0] = 1050;
        itemDataList.add(item);
        item = gameData.createItemData();
        item.mType = 110;
        item.mId = 810;
        item.mParam_Defense = 28;
        item.mPrice = 1700;
        item.mShopLevel = 14;
        item.mName = mAppData.getResStr(R.string.itemname_chainmail);
        item.mImageData.loadBitmap(context, R.drawable.icon_chainmail);
        item.mUnitTypeList = new int[1];
        item.mUnitTypeList[0] = 1050;
        itemDataList.add(item);

        //防具－布鎧（クロス？）
        item = gameData.createItemData();
        item.mType = 110;
        item.mId = 900;
        item.mParam_Defense = 8;
        item.mPrice = 30;
        item.mShopLevel = 2;
        item.mName = mAppData.getResStr(R.string.itemname_cloths);
        item.mImageData.loadBitmap(context, R.drawable.icon_cloth);
        // Cloth lists both 1030 and 1070, the archer and medic templates, while leather armor
        // below lists only the archer.
        item.mUnitTypeList = new int[2];
        item.mUnitTypeList[0] = 1030;
        item.mUnitTypeList[1] = 1070;
        itemDataList.add(item);
        item = gameData.createItemData();
        item.mType = 110;
        item.mId = 910;
        item.mParam_Defense = 32;
        item.mPrice = 1370;
        item.mShopLevel = 5;
        item.mName = mAppData.getResStr(R.string.itemname_leatherarmor);
        item.mImageData.loadBitmap(context, R.drawable.icon_leather);
        item.mUnitTypeList = new int[1];
        item.mUnitTypeList[0] = 1030;
        itemDataList.add(item);
        item = gameData.createItemData();
        item.mType = 110;
        item.mId = 930;
        // The only armor entry that sets mParam_Attack as well as mParam_Defense, 20 each. It
        // lists only the medic template.
        item.mParam_Attack = 20;
        item.mParam_Defense = 20;
        item.mPrice = 2000;
        item.mShopLevel = 8;
        item.mName = mAppData.getResStr(R.string.itemname_medicalwear);
        item.mImageData.loadBitmap(context, R.drawable.icon_medicalware);
        item.mUnitTypeList = new int[1];
        item.mUnitTypeList[0] = 1070;
        itemDataList.add(item);

        //素材－鉱物
        item = gameData.createItemData();
        // The two ingot entries are the only ones that set mShopItemFlag, to false. They are also
        // the only entries that assign no mUnitTypeList.
        item.mType = 150;
        item.mId = 1000;
        item.mPrice = 1000;
        item.mShopLevel = 1;
        item.mShopItemFlag = false;
        item.mName = mAppData.getResStr(R.string.itemname_ingot);
        item.mImageData.loadBitmap(context, R.drawable.icon_ingot_mono);
        itemDataList.add(item);
        //素材－鉱物
        item = gameData.createItemData();
        item.mType = 150;
        item.mId = 1001;
        item.mPrice = 2000;
        item.mShopLevel = 1;
        item.mShopItemFlag = false;
        // Both ingots use the same name string. They differ only by id (1000 and 1001), price
        // (1000 and 2000) and image.
        item.mName = mAppData.getResStr(R.string.itemname_ingot);
        item.mImageData.loadBitmap(context, R.drawable.icon_ingot2_mono);
        itemDataList.add(item);

        //マップ部品
        GameData.MapPartList mapPartList = gameData.getMapPartList();
        // Map parts follow the same create, fill and add pattern, but are built through methods
        // rather than public fields.
        GameData.MapPart mapPart = null;

        //地形－草原
        mapPart = gameData.createMapPart(1);
        mapPart.getImageData().loadBitmap(context, R.drawable.map_field);
        // Every tile gets an integer move cost and a float defense effect. Open ground uses cost 2
        // and effect 1, and the rough and cracked ground tiles below copy those values exactly.
        mapPart.setMoveCost(2);
        mapPart.setDefenseEffect(1);
        mapPartList.add(mapPart);

        //地形－荒れ地
        mapPart = gameData.createMapPart(2);
        mapPart.getImageData().loadBitmap(context, R.drawable.map_field_dummage);
        mapPart.setMoveCost(2);
        mapPart.setDefenseEffect(1);
        mapPartList.add(mapPart);

        //地形－亀裂
        mapPart = gameData.createMapPart(3);
        mapPart.getImageData().loadBitmap(context, R.drawable.map_field_kiretu);
        mapPart.setMoveCost(2);
        mapPart.setDefenseEffect(1);
        mapPartList.add(mapPart);

        //地形－草
        mapPart = gameData.createMapPart(5);
        mapPart.getImageData().loadBitmap(context, R.drawable.map_bush1);
        // Grass and the house tiles share cost 3 and effect 1.3F. Low bushes (id 6) keep the
        // open-ground pair of 2 and 1.
        mapPart.setMoveCost(3);
        mapPart.setDefenseEffect(1.3F);
        mapPartList.add(mapPart);

        //地形－低木
        mapPart = gameData.createMapPart(6);
        mapPart.getImageData().loadBitmap(context, R.drawable.map_bush2);
        mapPart.setMoveCost(2);
        mapPart.setDefenseEffect(1);
        mapPartList.add(mapPart);

        //地形－木
        mapPart = gameData.createMapPart(7);
        mapPart.getImageData().loadBitmap(context, R.drawable.map_wood1);
        // Both wood tiles cost 4 with effect 1.4F, the dearest tiles that still use a cost in
        // single digits.
        mapPart.setMoveCost(4);
        mapPart.setDefenseEffect(1.4F);
        mapPartList.add(mapPart);

        //地形－林
        mapPart = gameData.createMapPart(8);
        mapPart.getImageData().loadBitmap(context, R.drawable.map_wood2);
        mapPart.setMoveCost(4);
        mapPart.setDefenseEffect(1.4F);
        mapPartList.add(mapPart);

        //地形－岩山
        mapPart = gameData.createMapPart(10);
        mapPart.getImageData().loadBitmap(context, R.drawable.map_rock);
        // 99999999 is far above the largest setMove value in this method, which is 10 for cavalry.
        // The rock, every wall piece and every sea piece use this cost, always with defense effect
        // 2.
        mapPart.setMoveCost(99999999);
        mapPart.setDefenseEffect(2);
        mapPartList.add(mapPart);

        //地形－家
        mapPart = gameData.createMapPart(11);
        mapPart.getImageData().loadBitmap(context, R.drawable.map_house);
        mapPart.setMoveCost(3);
        mapPart.setDefenseEffect(1.3F);
        mapPartList.add(mapPart);
        //地形－家２
        mapPart = gameData.createMapPart(12);
        mapPart.getImageData().loadBitmap(context, R.drawable.map_house2);
        mapPart.setMoveCost(3);
        mapPart.setDefenseEffect(1.3F);
        mapPartList.add(mapPart);

        //地形－城壁
        mapPart = gameData.createMapPart(15);
        // Wall ids 15 to 26 differ only in the edge or corner image. Each gets the same cost of
        // 99999999 and effect 2, so swapping one orientation for another changes only the drawing.
        mapPart.getImageData().loadBitmap(context, R.drawable.map_wall_bottom);
        mapPart.setMoveCost(99999999);
        mapPart.setDefenseEffect(2);
        mapPartList.add(mapPart);
        mapPart = gameData.createMapPart(16);
        mapPart.getImageData().loadBitmap(context, R.drawable.map_wall_left);
        mapPart.setMoveCost(99999999);
        mapPart.setDefenseEffect(2);
        mapPartList.add(mapPart);
        mapPart = gameData.createMapPart(17);
        mapPart.getImageData().loadBitmap(context, R.drawable.map_wall_left_bottom);
        mapPart.setMoveCost(99999999);
        mapPart.setDefenseEffect(2);
        mapPartList.add(mapPart);
        mapPart = gameData.createMapPart(18);
        mapPart.getImageData().loadBitmap(context, R.drawable.map_wall_left_top);
        mapPart.setMoveCost(99999999);
        mapPart.setDefenseEffect(2);
        mapPartList.add(mapPart);
        mapPart = gameData.createMapPart(19);
        mapPart.getImageData().loadBitmap(context, R.drawable.map_wall_right);
        mapPart.setMoveCost(99999999);
        mapPart.setDefenseEffect(2);
        mapPartList.add(mapPart);
        mapPart = gameData.createMapPart(20);
        mapPart.getImageData().loadBitmap(context, R.drawable.map_wall_right_bottom);
        mapPart.setMoveCost(99999999);
        mapPart.setDefenseEffect(2);
        mapPartList.add(mapPart);
        mapPart = gameData.createMapPart(21);
        mapPart.getImageData().loadBitmap(context, R.drawable.map_wall_right_top);
        mapPart.setMoveCost(99999999);
        mapPart.setDefenseEffect(2);
        mapPartList.add(mapPart);
        mapPart = gameData.createMapPart(22);
        mapPart.getImageData().loadBitmap(context, R.drawable.map_wall_top);
        mapPart.setMoveCost(99999999);
        mapPart.setDefenseEffect(2);
        mapPartList.add(mapPart);
        mapPart = gameData.createMapPart(23);
        mapPart.getImageData().loadBitmap(context, R.drawable.map_wall_typea_left_bottom);
        mapPart.setMoveCost(99999999);
        mapPart.setDefenseEffect(2);
        mapPartList.add(mapPart);
        mapPart = gameData.createMapPart(24);
        mapPart.getImageData().loadBitmap(context, R.drawable.map_wall_typea_left_top);
        mapPart.setMoveCost(99999999);
        mapPart.setDefenseEffect(2);
        mapPartList.add(mapPart);
        mapPart = gameData.createMapPart(25);
        mapPart.getImageData().loadBitmap(context, R.drawable.map_wall_typea_right_bottom);
        mapPart.setMoveCost(99999999);
        mapPart.setDefenseEffect(2);
        mapPartList.add(mapPart);
        mapPart = gameData.createMapPart(26);
        mapPart.getImageData().loadBitmap(context, R.drawable.map_wall_typea_right_top);
        mapPart.setMoveCost(99999999);
        mapPart.setDefenseEffect(2);
        mapPartList.add(mapPart);
        mapPart = gameData.createMapPart(27);
        mapPart.getImageData().loadBitmap(context, R.drawable.map_wall_step);
        // The two wall-step tiles (27 and 28) break the wall pattern with cost 3 and effect 1,
        // unlike the wall pieces around them.
        mapPart.setMoveCost(3);
        mapPart.setDefenseEffect(1);
        mapPartList.add(mapPart);
        mapPart = gameData.createMapPart(28);
        mapPart.getImageData().loadBitmap(context, R.drawable.map_wall_step_up);
        mapPart.setMoveCost(3);
        mapPart.setDefenseEffect(1);
        mapPartList.add(mapPart);

        //地形－海
        mapPart = gameData.createMapPart(30);
        // Sea ids 30 to 42 repeat the wall values, 99999999 and 2, across the open tile and all
        // twelve edge and corner images.
        mapPart.getImageData().loadBitmap(context, R.drawable.map_sea);
        mapPart.setMoveCost(99999999);
        mapPart.setDefenseEffect(2);
        mapPartList.add(mapPart);
        mapPart = gameData.createMapPart(31);
        mapPart.getImageData().loadBitmap(context, R.drawable.map_sea_c_left_bottom);
        mapPart.setMoveCost(99999999);
        mapPart.setDefenseEffect(2);
        mapPartList.add(mapPart);
        mapPart = gameData.createMapPart(32);
        mapPart.getImageData().loadBitmap(context, R.drawable.map_sea_c_left_top);
        mapPart.setMoveCost(99999999);
        mapPart.setDefenseEffect(2);
        mapPartList.add(mapPart);
        mapPart = gameData.createMapPart(33);
        mapPart.getImageData().loadBitmap(context, R.drawable.map_sea_c_right_bottom);
        mapPart.setMoveCost(99999999);
        mapPart.setDefenseEffect(2);
        mapPartList.add(mapPart);
        mapPart = gameData.createMapPart(34);
        mapPart.getImageData().loadBitmap(context, R.drawable.map_sea_c_right_top);
        mapPart.setMoveCost(99999999);
        mapPart.setDefenseEffect(2);
        mapPartList.add(mapPart);
        mapPart = gameData.createMapPart(35);
        mapPart.getImageData().loadBitmap(context, R.drawable.map_sea_left);
        mapPart.setMoveCost(99999999);
        mapPart.setDefenseEffect(2);
        mapPartList.add(mapPart);
        mapPart = gameData.createMapPart(36);
        mapPart.getImageData().loadBitmap(context, R.drawable.map_sea_left_bottom);
        mapPart.setMoveCost(99999999);
        mapPart.setDefenseEffect(2);
        mapPartList.add(mapPart);
        mapPart = gameData.createMapPart(37);
        mapPart.getImageData().loadBitmap(context, R.drawable.map_sea_left_top);
        mapPart.setMoveCost(99999999);
        mapPart.setDefenseEffect(2);
        mapPartList.add(mapPart);
        mapPart = gameData.createMapPart(38);
        mapPart.getImageData().loadBitmap(context, R.drawable.map_sea_right);
        mapPart.setMoveCost(99999999);
        mapPart.setDefenseEffect(2);
        mapPartList.add(mapPart);
        mapPart = gameData.createMapPart(39);
        mapPart.getImageData().loadBitmap(context, R.drawable.map_sea_right_bottom);
        mapPart.setMoveCost(99999999);
        mapPart.setDefenseEffect(2);
        mapPartList.add(mapPart);
        mapPart = gameData.createMapPart(40);
        mapPart.getImageData().loadBitmap(context, R.drawable.map_sea_right_top);
        mapPart.setMoveCost(99999999);
        mapPart.setDefenseEffect(2);
        mapPartList.add(mapPart);
        mapPart = gameData.createMapPart(41);
        mapPart.getImageData().loadBitmap(context, R.drawable.map_sea_bottom);
        mapPart.setMoveCost(99999999);
        mapPart.setDefenseEffect(2);
        mapPartList.add(mapPart);
        mapPart = gameData.createMapPart(42);
        mapPart.getImageData().loadBitmap(context, R.drawable.map_sea_top);
        mapPart.setMoveCost(99999999);
        mapPart.setDefenseEffect(2);
        mapPartList.add(mapPart);

        //地形－道
        mapPart = gameData.createMapPart(45);
        mapPart.getImageData().loadBitmap(context, R.drawable.map_root_end_bottom);
        // Road ids 45 to 54 have the lowest cost of any tile here, 1, and the only effect below 1,
        // 0.7F.
        mapPart.setMoveCost(1);
        mapPart.setDefenseEffect(0.7F);
        mapPartList.add(mapPart);
        mapPart = gameData.createMapPart(46);
        mapPart.getImageData().loadBitmap(context, R.drawable.map_root_end_left);
        mapPart.setMoveCost(1);
        mapPart.setDefenseEffect(0.7F);
        mapPartList.add(mapPart);
        mapPart = gameData.createMapPart(47);
        mapPart.getImageData().loadBitmap(context, R.drawable.map_root_end_right);
        mapPart.setMoveCost(1);
        mapPart.setDefenseEffect(0.7F);
        mapPartList.add(mapPart);
        mapPart = gameData.createMapPart(48);
        mapPart.getImageData().loadBitmap(context, R.drawable.map_root_end_top);
        mapPart.setMoveCost(1);
        mapPart.setDefenseEffect(0.7F);
        mapPartList.add(mapPart);
        mapPart = gameData.createMapPart(49);
        mapPart.getImageData().loadBitmap(context, R.drawable.map_root_left_right);
        mapPart.setMoveCost(1);
        mapPart.setDefenseEffect(0.7F);
        mapPartList.add(mapPart);
        mapPart = gameData.createMapPart(50);
        mapPart.getImageData().loadBitmap(context, R.drawable.map_root_left_right_to_left_bottom);
        mapPart.setMoveCost(1);
        mapPart.setDefenseEffect(0.7F);
        mapPartList.add(mapPart);
        mapPart = gameData.createMapPart(51);
        mapPart.getImageData().loadBitmap(context, R.drawable.map_root_left_right_to_left_top);
        mapPart.setMoveCost(1);
        mapPart.setDefenseEffect(0.7F);
        mapPartList.add(mapPart);
        mapPart = gameData.createMapPart(52);
        mapPart.getImageData().loadBitmap(context, R.drawable.map_root_left_right_to_right_bottom);
        mapPart.setMoveCost(1);
        mapPart.setDefenseEffect(0.7F);
        mapPartList.add(mapPart);
        mapPart = gameData.createMapPart(53);
        mapPart.getImageData().loadBitmap(context, R.drawable.map_root_left_right_to_right_top);
        mapPart.setMoveCost(1);
        mapPart.setDefenseEffect(0.7F);
        mapPartList.add(mapPart);
        mapPart = gameData.createMapPart(54);
        mapPart.getImageData().loadBitmap(context, R.drawable.map_root_top_bottom);
        mapPart.setMoveCost(1);
        mapPart.setDefenseEffect(0.7F);
        mapPartList.add(mapPart);

        // Sand ids 60 to 72 use exactly the road pair of cost 1 and effect 0.7F, across the plain
        // tile and its twelve edge and corner images.
        mapPart = gameData.createMapPart(60);
        mapPart.getImageData().loadBitmap(context, R.drawable.map_sand);
        mapPart.setMoveCost(1);
        mapPart.setDefenseEffect(0.7F);
        mapPartList.add(mapPart);
        mapPart = gameData.createMapPart(61);
        mapPart.getImageData().loadBitmap(context, R.drawable.map_sand_bottom);
        mapPart.setMoveCost(1);
        mapPart.setDefenseEffect(0.7F);
        mapPartList.add(mapPart);
        mapPart = gameData.createMapPart(62);
        mapPart.getImageData().loadBitmap(context, R.drawable.map_sand_center_left_bottom);
        mapPart.setMoveCost(1);
        mapPart.setDefenseEffect(0.7F);
        mapPartList.add(mapPart);
        mapPart = gameData.createMapPart(63);
        mapPart.getImageData().loadBitmap(context, R.drawable.map_sand_center_left_top);
        mapPart.setMoveCost(1);
        mapPart.setDefenseEffect(0.7F);
        mapPartList.add(mapPart);
        mapPart = gameData.createMapPart(64);
        mapPart.getImageData().loadBitmap(context, R.drawable.map_sand_center_right_bottom);
        mapPart.setMoveCost(1);
        mapPart.setDefenseEffect(0.7F);
        mapPartList.add(mapPart);
        mapPart = gameData.createMapPart(65);
        mapPart.getImageData().loadBitmap(context, R.drawable.map_sand_center_right_top);
        mapPart.setMoveCost(1);
        mapPart.setDefenseEffect(0.7F);
        mapPartList.add(mapPart);
        mapPart = gameData.createMapPart(66);
        mapPart.getImageData().loadBitmap(context, R.drawable.map_sand_left);
        mapPart.setMoveCost(1);
        mapPart.setDefenseEffect(0.7F);
        mapPartList.add(mapPart);
        mapPart = gameData.createMapPart(67);
        mapPart.getImageData().loadBitmap(context, R.drawable.map_sand_left_bottom);
        mapPart.setMoveCost(1);
        mapPart.setDefenseEffect(0.7F);
        mapPartList.add(mapPart);
        mapPart = gameData.createMapPart(68);
        mapPart.getImageData().loadBitmap(context, R.drawable.map_sand_left_top);
        mapPart.setMoveCost(1);
        mapPart.setDefenseEffect(0.7F);
        mapPartList.add(mapPart);
        mapPart = gameData.createMapPart(69);
        mapPart.getImageData().loadBitmap(context, R.drawable.map_sand_right);
        mapPart.setMoveCost(1);
        mapPart.setDefenseEffect(0.7F);
        mapPartList.add(mapPart);
        mapPart = gameData.createMapPart(70);
        mapPart.getImageData().loadBitmap(context, R.drawable.map_sand_right_bottom);
        mapPart.setMoveCost(1);
        mapPart.setDefenseEffect(0.7F);
        mapPartList.add(mapPart);
        mapPart = gameData.createMapPart(71);
        mapPart.getImageData().loadBitmap(context, R.drawable.map_sand_right_top);
        mapPart.setMoveCost(1);
        mapPart.setDefenseEffect(0.7F);
        mapPartList.add(mapPart);
        mapPart = gameData.createMapPart(72);
        mapPart.getImageData().loadBitmap(context, R.drawable.map_sand_top);
        mapPart.setMoveCost(1);
        mapPart.setDefenseEffect(0.7F);
        mapPartList.add(mapPart);

        //ユニットテンプレート－自軍
        GameData.UnitTemplateList unitTemplateList = gameData.getUnitTemplateList();
        // A unit template is built per side and per unit type: five for side 0, then five more for
        // side 1 with the same unit types.
        GameData.UnitTemplate unitTemplate = null;
        unitTemplate = gameData.createUnitTemplate();
        unitTemplate.mSide = 0;
        unitTemplate.mUnitType = 1000;
        unitTemplate.mName = mAppData.getResStr(R.string.unitname_soldier);
        // Each template loads two bitmaps. The mImageData drawable for each type and side is the
        // same one getResIdUnit returns, so both places must change together.
        unitTemplate.mImageData.loadBitmap(context, R.drawable.unit_0_solder);
        unitTemplate.mImageDataExt.loadBitmap(context, R.drawable.unit_eximage_solder);
        unitTemplate.mShopLevel = 1;
        // Move values: soldier 6, cavalry 10, archer 6, artillery 4, medic 6. These are the same
        // on both sides.
        unitTemplate.setMove(6);
        // The soldier and cavalry register the four offsets one step away along each axis: (0,1),
        // (1,0), (-1,0) and (0,-1).
        unitTemplate.addAttackPos(0, 1);
        unitTemplate.addAttackPos(1, 0);
        unitTemplate.addAttackPos(-1, 0);
        unitTemplate.addAttackPos(0, -1);
        unitTemplateList.add(unitTemplate);
        unitTemplate = gameData.createUnitTemplate();
        unitTemplate.mSide = 0;
        unitTemplate.mUnitType = 1010;
        unitTemplate.mName = mAppData.getResStr(R.string.unitname_cavalry);
        unitTemplate.mImageData.loadBitmap(context, R.drawable.unit_0_cavarier);
        unitTemplate.mImageDataExt.loadBitmap(context, R.drawable.unit_eximage_cavarier);
        unitTemplate.mShopLevel = 3;
        unitTemplate.setMove(10);
        unitTemplate.addAttackPos(0, 1);
        unitTemplate.addAttackPos(1, 0);
        unitTemplate.addAttackPos(-1, 0);
        unitTemplate.addAttackPos(0, -1);
        unitTemplateList.add(unitTemplate);
        unitTemplate = gameData.createUnitTemplate();
        unitTemplate.mSide = 0;
        unitTemplate.mUnitType = 1030;
        unitTemplate.mName = mAppData.getResStr(R.string.unitname_archer);
        unitTemplate.mImageData.loadBitmap(context, R.drawable.unit_0_archer);
        unitTemplate.mImageDataExt.loadBitmap(context, R.drawable.unit_eximage_archer);
        unitTemplate.mShopLevel = 2;
        unitTemplate.setMove(6);
        // The archer registers (0,2) as well as the four adjacent offsets, five in total, which
        // gives it the only two-step reach among the mixed-range units.
        unitTemplate.addAttackPos(0, 2);
        unitTemplate.addAttackPos(0, 1);
        unitTemplate.addAttackPos(1, 0);
        unitTemplate.addAttackPos(-1, 0);
        unitTemplate.addAttackPos(0, -1);
        unitTemplateList.add(unitTemplate);
        unitTemplate = gameData.createUnitTemplate();
        unitTemplate.mSide = 0;
        unitTemplate.mUnitType = 1050;
        unitTemplate.mName = mAppData.getResStr(R.string.unitname_artillery);
        unitTemplate.mImageData.loadBitmap(context, R.drawable.unit_0_artillety);
        unitTemplate.mImageDataExt.loadBitmap(context, R.drawable.unit_eximage_artillety);
        unitTemplate.mShopLevel = 10;
        unitTemplate.setMove(4);
        // Artillery registers only (0,4), (0,3) and (0,2). It has no offset at distance 1 and none
        // on the first axis.
        unitTemplate.addAttackPos(0, 4);
        unitTemplate.addAttackPos(0, 3);
        unitTemplate.addAttackPos(0, 2);
        unitTemplateList.add(unitTemplate);
        unitTemplate = gameData.createUnitTemplate();
        unitTemplate.mSide = 0;
        unitTemplate.mUnitType = 1070;
        unitTemplate.mName = mAppData.getResStr(R.string.unitname_medic);
        unitTemplate.mImageData.loadBitmap(context, R.drawable.unit_0_medic);
        unitTemplate.mImageDataExt.loadBitmap(context, R.drawable.unit_eximage_medic);
        unitTemplate.mShopLevel = 4;
        unitTemplate.setMove(6);
        // The medic registers a single offset, (0,1).
        unitTemplate.addAttackPos(0, 1);
        unitTemplateList.add(unitTemplate);

        //ユニットテンプレート－敵軍
        unitTemplate = gameData.createUnitTemplate();
        // Side 1 repeats the side 0 values for name, move and attack offsets. Only the drawables,
        // which use the unit_1_ and _e variants, differ.
        unitTemplate.mSide = 1;
        unitTemplate.mUnitType = 1000;
        unitTemplate.mName = mAppData.getResStr(R.string.unitname_soldier);
        unitTemplate.mImageData.loadBitmap(context, R.drawable.unit_1_solder);
        unitTemplate.mImageDataExt.loadBitmap(context, R.drawable.unit_eximage_solder_e);
        unitTemplate.mShopLevel = 1;
        unitTemplate.setMove(6);
        unitTemplate.addAttackPos(0, 1);
        unitTemplate.addAttackPos(1, 0);
        unitTemplate.addAttackPos(-1, 0);
        unitTemplate.addAttackPos(0, -1);
        unitTemplateList.add(unitTemplate);
        unitTemplate = gameData.createUnitTemplate();
        unitTemplate.mSide = 1;
        unitTemplate.mUnitType = 1010;
        unitTemplate.mName = mAppData.getResStr(R.string.unitname_cavalry);
        unitTemplate.mImageData.loadBitmap(context, R.drawable.unit_1_cavarier);
        unitTemplate.mImageDataExt.loadBitmap(context, R.drawable.unit_eximage_cavarier_e);
        unitTemplate.mShopLevel = 3;
        unitTemplate.setMove(10);
        unitTemplate.addAttackPos(0, 1);
        unitTemplate.addAttackPos(1, 0);
        unitTemplate.addAttackPos(-1, 0);
        unitTemplate.addAttackPos(0, -1);
        unitTemplateList.add(unitTemplate);
        unitTemplate = gameData.createUnitTemplate();
        unitTemplate.mSide = 1;
        unitTemplate.mUnitType = 1030;
        unitTemplate.mName = mAppData.getResStr(R.string.unitname_archer);
        unitTemplate.mImageData.loadBitmap(context, R.drawable.unit_1_archer);
        unitTemplate.mImageDataExt.loadBitmap(context, R.drawable.unit_eximage_archer_e);
        unitTemplate.mShopLevel = 2;
        unitTemplate.setMove(6);
        unitTemplate.addAttackPos(0, 2);
        unitTemplate.addAttackPos(0, 1);
        unitTemplate.addAttackPos(1, 0);
        unitTemplate.addAttackPos(-1, 0);
        unitTemplate.addAttackPos(0, -1);
        unitTemplateList.add(unitTemplate);
        unitTemplate = gameData.createUnitTemplate();
        unitTemplate.mSide = 1;
        unitTemplate.mUnitType = 1050;
        unitTemplate.mName = mAppData.getResStr(R.string.unitname_artillery);
        unitTemplate.mImageData.loadBitmap(context, R.drawable.unit_1_artillety);
        unitTemplate.mImageDataExt.loadBitmap(context, R.drawable.unit_eximage_artillety_e);
        // The one numeric difference between the sides: enemy artillery has mShopLevel 6, while
        // own artillery has 10.
        unitTemplate.mShopLevel = 6;
        unitTemplate.setMove(4);
        unitTemplate.addAttackPos(0, 4);
        unitTemplate.addAttackPos(0, 3);
        unitTemplate.addAttackPos(0, 2);
        unitTemplateList.add(unitTemplate);
        unitTemplate = gameData.createUnitTemplate();
        unitTemplate.mSide = 1;
        unitTemplate.mUnitType = 1070;
        unitTemplate.mName = mAppData.getResStr(R.string.unitname_medic);
        unitTemplate.mImageData.loadBitmap(context, R.drawable.unit_1_medic);
        unitTemplate.mImageDataExt.loadBitmap(context, R.drawable.unit_eximage_medic_e);
        unitTemplate.mShopLevel = 4;
        unitTemplate.setMove(6);
        unitTemplate.addAttackPos(0, 1);
        unitTemplateList.add(unitTemplate);

        //画像データベース
        GameDataImage.ImageResDatabase imageResDB = gameData.getImageResDatabase();
        // The image database entries each pass the Context, a drawable id, two integers and two
        // zeros. The first integer is the same for each arrow direction's normal and pushed
        // variants.
        imageResDB.add(
                new GameDataImage.ImageData(
                        context, R.drawable.icon_arrow_left_normal,
                        100, 100, 0, 0));
        imageResDB.add(
                new GameDataImage.ImageData(
                        context, R.drawable.icon_arrow_right_normal,
                        110, 100, 0, 0));
        imageResDB.add(
                new GameDataImage.ImageData(
                        context, R.drawable.icon_arrow_up_normal,
                        130, 100, 0, 0));
        imageResDB.add(
                new GameDataImage.ImageData(
                        context, R.drawable.icon_arrow_down_normal,
                        150, 100, 0, 0));
        // The pushed arrow variants repeat the first integer of their normal counterparts (100,
        // 110, 130, 150) and change the second from 100 to 110.
        imageResDB.add(
                new GameDataImage.ImageData(
                        context, R.drawable.icon_arrow_left_pushed,
                        100, 110, 0, 0));
        imageResDB.add(
                new GameDataImage.ImageData(
                        context, R.drawable.icon_arrow_right_pushed,
                        110, 110, 0, 0));
        imageResDB.add(
                new GameDataImage.ImageData(
                        context, R.drawable.icon_arrow_up_pushed,
                        130, 110, 0, 0));
        imageResDB.add(
                new GameDataImage.ImageData(
                        context, R.drawable.icon_arrow_down_pushed,
                        150, 110, 0, 0));
        // The remaining icons all pass 100 as the second integer, each with its own first value.
        // No two entries share the same pair of integers.
        imageResDB.add(
                new GameDataImage.ImageData(
                        context, R.drawable.icon_return,
                        230, 100, 0, 0));
        imageResDB.add(
                new GameDataImage.ImageData(
                        context, R.drawable.icon_menu,
                        210, 100, 0, 0));
        imageResDB.add(
                new GameDataImage.ImageData(
                        context, R.drawable.icon_state,
                        250, 100, 0, 0));
        imageResDB.add(
                new GameDataImage.ImageData(
                        context, R.drawable.icon_start,
                        270, 100, 0, 0));
        imageResDB.add(
                new GameDataImage.ImageData(
                        context, R.drawable.icon_save,
                        280, 100, 0, 0));
        imageResDB.add(
                new GameDataImage.ImageData(
                        context, R.drawable.icon_exit,
                        300, 100, 0, 0));
        imageResDB.add(
                new GameDataImage.ImageData(
                        context, R.drawable.icon_term,
                        310, 100, 0, 0));
        imageResDB.add(
                new GameDataImage.ImageData(
                        context, R.drawable.icon_nextturn,
                        330, 100, 0, 0));
        imageResDB.add(
                new GameDataImage.ImageData(
                        context, R.drawable.icon_reader,
                        380, 100, 0, 0));
        imageResDB.add(
                new GameDataImage.ImageData(
                        context, R.drawable.icon_treasure_small,
                        500, 100, 0, 0));
        imageResDB.add(
                new GameDataImage.ImageData(
                        context, R.drawable.icon_flag_own,
                        510, 100, 0, 0));
        imageResDB.add(
                new GameDataImage.ImageData(
                        context, R.drawable.icon_battlemark,
                        530, 100, 0, 0));
        imageResDB.add(
                new GameDataImage.ImageData(
                        context, R.drawable.icon_person_other,
                        550, 100, 0, 0));
        imageResDB.add(
                new GameDataImage.ImageData(
                        context, R.drawable.icon_person_own,
                        555, 100, 0, 0));
        imageResDB.add(
                new GameDataImage.ImageData(
                        context, R.drawable.icon_trophy,
                        570, 100, 0, 0));
        imageResDB.add(
                new GameDataImage.ImageData(
                        context, R.drawable.icon_unit_own,
                        350, 100, 0, 0));
        imageResDB.add(
                new GameDataImage.ImageData(
                        context, R.drawable.icon_unit_enemy,
                        370, 100, 0, 0));
        // The two checkbox images share 700 as the first integer and are told apart by the second,
        // 100 for normal and 150 for checked.
        imageResDB.add(
                new GameDataImage.ImageData(
                        context, R.drawable.checkbox_normal,
                        700, 100, 0, 0));
        imageResDB.add(
                new GameDataImage.ImageData(
                        context, R.drawable.checkbox_checked,
                        700, 150, 0, 0));

        //ステージ配置データ
        GameData.GamePlayStatus gamePlayStatus = gameData.getGamePlayStatus();
        // Stage entries are added in id order, 0 to 33. Each entry gets a difficulty, a shop level
        // and a position pair. Some entries also get follow-up stage ids through addNextStageId.
        GameData.StageInfo stageInfo = null;
        stageInfo = gameData.createStageInfo();
        // Only stage 0 is given an mClearCount (1). The other entries keep whatever
        // createStageInfo supplies. initStage rejects id 0, so this entry cannot be loaded through
        // that method.
        stageInfo.mClearCount = 1;
        stageInfo.mStageId = 0;
        stageInfo.mDifficulty = 1;
        stageInfo.mShopLevel = 1;
        stageInfo.mPosX = 75;
        stageInfo.mPosY = 324;
        gamePlayStatus.addStageInfo(stageInfo);
        stageInfo = gameData.createStageInfo();
        stageInfo.mStageId = 1;
        stageInfo.mDifficulty = 1;
        stageInfo.mShopLevel = 1;
        stageInfo.mPosX = 65;
        stageInfo.mPosY = 294;
        gamePlayStatus.addStageInfo(stageInfo);
        stageInfo = gameData.createStageInfo();
        stageInfo.mStageId = 2;
        stageInfo.mDifficulty = 1;
        stageInfo.mShopLevel = 1;
        stageInfo.mPosX = 53;
        stageInfo.mPosY = 264;
        // addNextStageId always takes three values here. The third is 0 in every call, and the
        // second is non-zero only for stages 2, 9 and 20, which list two follow-ups. Stage 2 leads
        // to both 3 and 4.
        stageInfo.addNextStageId(3, 4, 0);
        gamePlayStatus.addStageInfo(stageInfo);
        stageInfo = gameData.createStageInfo();
        stageInfo.mStageId = 3;
        stageInfo.mDifficulty = 2;
        stageInfo.mShopLevel = 2;
        stageInfo.mPosX = 84;
        stageInfo.mPosY = 230;
        stageInfo.addNextStageId(5, 0, 0);
        gamePlayStatus.addStageInfo(stageInfo);
        stageInfo = gameData.createStageInfo();
        stageInfo.mStageId = 4;
        stageInfo.mDifficulty = 2;
        stageInfo.mShopLevel = 2;
        stageInfo.mPosX = 36;
        stageInfo.mPosY = 211;
        // The two branches from stage 2 join again at stage 7: 3 leads to 5, and 4 leads to 6, and
        // both 5 and 6 lead to 7. Difficulty never drops along any link in this chain.
        stageInfo.addNextStageId(6, 0, 0);
        gamePlayStatus.addStageInfo(stageInfo);
        stageInfo = gameData.createStageInfo();
        stageInfo.mStageId = 5;
        stageInfo.mDifficulty = 3;
        stageInfo.mShopLevel = 2;
        stageInfo.mPosX = 97;
        stageInfo.mPosY = 194;
        stageInfo.addNextStageId(7, 0, 0);
        gamePlayStatus.addStageInfo(stageInfo);
        stageInfo = gameData.createStageInfo();
        stageInfo.mStageId = 6;
        stageInfo.mDifficulty = 3;
        stageInfo.mShopLevel = 2;
        stageInfo.mPosX = 65;
        stageInfo.mPosY = 181;
        stageInfo.addNextStageId(7, 0, 0);
        gamePlayStatus.addStageInfo(stageInfo);
        stageInfo = gameData.createStageInfo();
        stageInfo.mStageId = 7;
        stageInfo.mDifficulty = 4;
        stageInfo.mShopLevel = 3;
        stageInfo.mPosX = 92;
        stageInfo.mPosY = 165;
        // Stages 0, 1, 7, 8 and 33 register no next ids, and no stage lists 8 or 9 as a follow-up.
        gamePlayStatus.addStageInfo(stageInfo);
        stageInfo = gameData.createStageInfo();
        stageInfo.mStageId = 8;
        stageInfo.mDifficulty = 5;
        stageInfo.mShopLevel = 3;
        stageInfo.mPosX = 114;
        stageInfo.mPosY = 148;
        gamePlayStatus.addStageInfo(stageInfo);
        stageInfo = gameData.createStageInfo();
        stageInfo.mStageId = 9;
        stageInfo.mDifficulty = 6;
        stageInfo.mShopLevel = 4;
        stageInfo.mPosX = 141;
        stageInfo.mPosY = 114;
        // Stage 9 splits into two four-stage paths, 10→11→12→13 and 14→15→16→17. Both end by
        // listing 18.
        stageInfo.addNextStageId(10, 14, 0);
        gamePlayStatus.addStageInfo(stageInfo);
        stageInfo = gameData.createStageInfo();
        stageInfo.mStageId = 10;
        stageInfo.mDifficulty = 6;
        stageInfo.mShopLevel = 4;
        stageInfo.mPosX = 162;
        stageInfo.mPosY = 137;
        stageInfo.addNextStageId(11, 0, 0);
        gamePlayStatus.addStageInfo(stageInfo);
        stageInfo = gameData.createStageInfo();
        stageInfo.mStageId = 11;
        stageInfo.mDifficulty = 6;
        stageInfo.mShopLevel = 4;
        stageInfo.mPosX = 195;
        stageInfo.mPosY = 130;
        stageInfo.addNextStageId(12, 0, 0);
        gamePlayStatus.addStageInfo(stageInfo);
        stageInfo = gameData.createStageInfo();
        stageInfo.mStageId = 12;
        stageInfo.mDifficulty = 7;
        stageInfo.mShopLevel = 4;
        stageInfo.mPosX = 248;
        stageInfo.mPosY = 131;
        stageInfo.addNextStageId(13, 0, 0);
        gamePlayStatus.addStageInfo(stageInfo);
        stageInfo = gameData.createStageInfo();
        stageInfo.mStageId = 13;
        stageInfo.mDifficulty = 8;
        stageInfo.mShopLevel = 4;
        stageInfo.mPosX = 279;
        stageInfo.mPosY = 116;
        stageInfo.addNextStageId(18, 0, 0);
        gamePlayStatus.addStageInfo(stageInfo);
        stageInfo = gameData.createStageInfo();
        stageInfo.mStageId = 14;
        stageInfo.mDifficulty = 6;
        stageInfo.mShopLevel = 4;
        stageInfo.mPosX = 157;
        stageInfo.mPosY = 82;
        stageInfo.addNextStageId(15, 0, 0);
        gamePlayStatus.addStageInfo(stageInfo);
        stageInfo = gameData.createStageInfo();
        stageInfo.mStageId = 15;
        stageInfo.mDifficulty = 6;
        stageInfo.mShopLevel = 4;
        stageInfo.mPosX = 194;
        stageInfo.mPosY = 76;
        stageInfo.addNextStageId(16, 0, 0);
        gamePlayStatus.addStageInfo(stageInfo);
        stageInfo = gameData.createStageInfo();
        stageInfo.mStageId = 16;
        stageInfo.mDifficulty = 7;
        stageInfo.mShopLevel = 4;
        stageInfo.mPosX = 247;
        stageInfo.mPosY = 71;
        stageInfo.addNextStageId(17, 0, 0);
        gamePlayStatus.addStageInfo(stageInfo);
        stageInfo = gameData.createStageInfo();
        stageInfo.mStageId = 17;
        stageInfo.mDifficulty = 8;
        stageInfo.mShopLevel = 4;
        stageInfo.mPosX = 276;
        stageInfo.mPosY = 87;
        stageInfo.addNextStageId(18, 0, 0);
        gamePlayStatus.addStageInfo(stageInfo);
        stageInfo = gameData.createStageInfo();
        stageInfo.mStageId = 18;
        stageInfo.mDifficulty = 9;
        stageInfo.mShopLevel = 5;
        stageInfo.mPosX = 305;
        stageInfo.mPosY = 110;
        stageInfo.addNextStageId(19, 0, 0);
        gamePlayStatus.addStageInfo(stageInfo);
        stageInfo = gameData.createStageInfo();
        stageInfo.mStageId = 19;
        stageInfo.mDifficulty = 10;
        stageInfo.mShopLevel = 6;
        stageInfo.mPosX = 321;
        stageInfo.mPosY = 131;
        stageInfo.addNextStageId(20, 0, 0);
        gamePlayStatus.addStageInfo(stageInfo);
        stageInfo = gameData.createStageInfo();
        stageInfo.mStageId = 20;
        stageInfo.mDifficulty = 12;
        stageInfo.mShopLevel = 7;
        stageInfo.mPosX = 329;
        stageInfo.mPosY = 153;
        // Stage 20 splits into 21→22→23 and 24→25→26, and both paths list 27. From 27 a single
        // chain runs to 33. Difficulty climbs from 17 to 33 and shop level from 11 to 17 along it.
        stageInfo.addNextStageId(21, 24, 0);
        gamePlayStatus.addStageInfo(stageInfo);
        stageInfo = gameData.createStageInfo();
        stageInfo.mStageId = 21;
        stageInfo.mDifficulty = 14;
        stageInfo.mShopLevel = 8;
        stageInfo.mPosX = 314;
        stageInfo.mPosY = 185;
        stageInfo.addNextStageId(22, 0, 0);
        gamePlayStatus.addStageInfo(stageInfo);
        stageInfo = gameData.createStageInfo();
        stageInfo.mStageId = 22;
        stageInfo.mDifficulty = 15;
        stageInfo.mShopLevel = 9;
        stageInfo.mPosX = 324;
        stageInfo.mPosY = 221;
        stageInfo.addNextStageId(23, 0, 0);
        gamePlayStatus.addStageInfo(stageInfo);
        stageInfo = gameData.createStageInfo();
        stageInfo.mStageId = 23;
        stageInfo.mDifficulty = 16;
        stageInfo.mShopLevel = 10;
        stageInfo.mPosX = 319;
        stageInfo.mPosY = 254;
        stageInfo.addNextStageId(27, 0, 0);
        gamePlayStatus.addStageInfo(stageInfo);
        stageInfo = gameData.createStageInfo();
        stageInfo.mStageId = 24;
        stageInfo.mDifficulty = 14;
        stageInfo.mShopLevel = 8;
        stageInfo.mPosX = 355;
        stageInfo.mPosY = 193;
        stageInfo.addNextStageId(25, 0, 0);
        gamePlayStatus.addStageInfo(stageInfo);
        stageInfo = gameData.createStageInfo();
        stageInfo.mStageId = 25;
        stageInfo.mDifficulty = 15;
        stageInfo.mShopLevel = 9;
        stageInfo.mPosX = 357;
        stageInfo.mPosY = 227;
        stageInfo.addNextStageId(26, 0, 0);
        gamePlayStatus.addStageInfo(stageInfo);
        stageInfo = gameData.createStageInfo();
        stageInfo.mStageId = 26;
        stageInfo.mDifficulty = 16;
        stageInfo.mShopLevel = 10;
        stageInfo.mPosX = 339;
        stageInfo.mPosY = 255;
        stageInfo.addNextStageId(27, 0, 0);
        gamePlayStatus.addStageInfo(stageInfo);
        stageInfo = gameData.createStageInfo();
        stageInfo.mStageId = 27;
        stageInfo.mDifficulty = 17;
        stageInfo.mShopLevel = 11;
        stageInfo.mPosX = 328;
        stageInfo.mPosY = 283;
        stageInfo.addNextStageId(28, 0, 0);
        gamePlayStatus.addStageInfo(stageInfo);
        stageInfo = gameData.createStageInfo();
        stageInfo.mStageId = 28;
        stageInfo.mDifficulty = 18;
        stageInfo.mShopLevel = 12;
        stageInfo.mPosX = 325;
        stageInfo.mPosY = 314;
        stageInfo.addNextStageId(29, 0, 0);
        gamePlayStatus.addStageInfo(stageInfo);
        stageInfo = gameData.createStageInfo();
        stageInfo.mStageId = 29;
        stageInfo.mDifficulty = 20;
        stageInfo.mShopLevel = 13;
        stageInfo.mPosX = 288;
        stageInfo.mPosY = 315;
        stageInfo.addNextStageId(30, 0, 0);
        gamePlayStatus.addStageInfo(stageInfo);
        stageInfo = gameData.createStageInfo();
        stageInfo.mStageId = 30;
        stageInfo.mDifficulty = 22;
        stageInfo.mShopLevel = 14;
        stageInfo.mPosX = 257;
        stageInfo.mPosY = 295;
        stageInfo.addNextStageId(31, 0, 0);
        gamePlayStatus.addStageInfo(stageInfo);
        stageInfo = gameData.createStageInfo();
        stageInfo.mStageId = 31;
        stageInfo.mDifficulty = 25;
        stageInfo.mShopLevel = 15;
        stageInfo.mPosX = 256;
        stageInfo.mPosY = 271;
        stageInfo.addNextStageId(32, 0, 0);
        gamePlayStatus.addStageInfo(stageInfo);
        stageInfo = gameData.createStageInfo();
        stageInfo.mStageId = 32;
        stageInfo.mDifficulty = 27;
        stageInfo.mShopLevel = 16;
        stageInfo.mPosX = 237;
        stageInfo.mPosY = 248;
        stageInfo.addNextStageId(33, 0, 0);
        gamePlayStatus.addStageInfo(stageInfo);
        stageInfo = gameData.createStageInfo();
        stageInfo.mStageId = 33;
        stageInfo.mDifficulty = 33;
        stageInfo.mShopLevel = 17;
        stageInfo.mPosX = 222;
        stageInfo.mPosY = 233;
        gamePlayStatus.addStageInfo(stageInfo);

        // Success means only that both guards passed. Resource and bitmap loads are not checked
        // here.
        return true;
    }

    /**
     * 終了処理
     */
    public boolean release() {
        // Teardown order: image database, unit templates, map parts, then MyData. Item entries and
        // stage info entries are not released in this method.
        GameData gameData = getGameData();
        if (gameData == null) { return false; }

        GameDataImage.ImageResDatabase imageResDB = gameData.getImageResDatabase();
        if (imageResDB != null) { imageResDB.release(); }

        List<GameData.UnitTemplate> list = gameData.getUnitTemplateList();
        // The list size is read once into d. Null slots are skipped so that every other template
        // still gets release().
        for (int i = 0, d = list.size(); i < d; i++) {
            GameData.UnitTemplate template = list.get(i);
            if (template != null) { template.release(); }
        }
        // Clearing after the loop empties the template list, so any later lookup finds no
        // templates until init adds them again.
        list.clear();

        GameData.MapPartList mapPartList = gameData.getMapPartList();
        if (mapPartList != null) { mapPartList.release(); }
        // The map part list is first released, then detached by setting it to null. Unlike the
        // template list, it is not left empty.
        gameData.setMapPartList(null);

        // MyData is released without a null check, unlike the other three steps.
        gameData.getMyData().release();

        return true;
    }

    /**
     * フェーズ初期化処理
     */
    public boolean initPhase() {
        //必要な処理はないので
        GameData gameData = getGameData();
        // Returns false only when there is no GameData. Otherwise it returns true and changes
        // nothing.
        if (gameData == null) { return false; }
        return true;
    }

    /**
     * フェーズ終了処理
     */
    public boolean releasePhase() {
        //必要な処理はないので
        GameData gameData = getGameData();
        // Mirrors initPhase: it returns false only when there is no GameData and has no other
        // effect.
        if (gameData == null) { return false; }
        return true;
    }

    /**
     * ステージ初期化処理
     */
    public boolean initStage(int stageId) {
        // The three guards all run before any stage is created, so a false return from one of them
        // leaves the current stage unchanged.
        GameData gameData = getGameData();
        if (gameData == null) { return false; }

        // Ids at or below zero are refused before the lookup. For example, initStage(0) returns
        // false even though init registers a StageInfo with id 0.
        if (stageId <= 0) { return false; }

        //ステージ情報を取得
        GameData.GamePlayStatus sts = gameData.getGamePlayStatus();
        // The id must match an entry added by init. For example, initStage(20) finds the entry
        // with difficulty 12 and shop level 7.
        GameData.StageInfo stageInfo = sts.getStageInfo_byId(stageId);
        if (stageInfo == null) { return false; }

        //現在のステージデータを生成
        GameData.Stage stage = gameData.createStage();
        // The new stage becomes current before the file is read. readStage receives gameData, not
        // the stage object.
        gameData.setCurrentStage(stage);

        //ファイルを読み込む
        AssetsMgr assetsMgr = new AssetsMgr();
        // Uses a new AssetsMgr on each call, reading with the stage id and the stored Context.
        // After the read, fixDifficulty is given the registered difficulty: 12 in the stage 20
        // example. Failures in the read are not reflected in the return value.
        assetsMgr.readStage(mAppData.getContext(), stageId, gameData);

        //難しさを決める
        stage.fixDifficulty(stageInfo.mDifficulty);

        return true;
    }

    /**
     * ステージ終了処理
     */
    public boolean releaseStage() {
        GameData gameData = getGameData();
        if (gameData == null) { return false; }
        // Returns false when no stage is current. Otherwise it releases that stage, leaving the
        // current-stage reference itself set.
        if (gameData.getCurrentStage() == null) { return false; }

        gameData.getCurrentStage().release();

        return true;
    }

    /**
     * ResIdを取得
     */
    public static int getResIdItem(int itemId) {
        // icon_armor is the fallback for any id without a case. Items 700 and 710, which init also
        // draws with icon_armor, reach it that way, and so does any unknown id.
        int resId = R.drawable.icon_armor;
        // Every item id that init creates maps here to the same drawable init loads for it. For
        // example, getResIdItem(315) returns icon_bow and getResIdItem(1001) returns
        // icon_ingot2_mono. Adding an item with a new icon needs a case here too.
        switch (itemId) {
            case 100:
            case 105:
            case 110:
            case 115:
            case 120: {
                resId = R.drawable.icon_sword;
            } break;
            case 200:
            case 210: {
                resId = R.drawable.icon_rance;
            } break;
            case 300:
            case 310:
            case 315: {
                resId = R.drawable.icon_bow;
            } break;
            // The cases 400 and 515 map to the cannon and medical-box icons, though init creates
            // no items with those ids.
            case 400:
            case 415:
            case 420: {
                resId = R.drawable.icon_artillery;
            } break;
            case 500:
            case 510:
            case 515: {
                resId = R.drawable.icon_mdicalbox;
            } break;
            case 715: {
                resId = R.drawable.icon_heavyarmor;
            } break;
            case 720: {
                resId = R.drawable.icon_kingitarmor;
            } break;
            case 800:
            case 810: {
                resId = R.drawable.icon_chainmail;
            } break;
            case 900: {
                resId = R.drawable.icon_cloth;
            } break;
            case 910: {
                resId = R.drawable.icon_leather;
            } break;
            case 930: {
                resId = R.drawable.icon_medicalware;
            } break;
            case 1000: {
                resId = R.drawable.icon_ingot_mono;
            } break;
            case 1001: {
                resId = R.drawable.icon_ingot2_mono;
            } break;
        }
        return resId;
    }

    /**
     * ResIdを取得
     */
    public static int getResIdUnit(int unitType, int side) {
        // Returns 0 for any unitType without a case, so the caller gets no drawable id for it.
        int resId = 0;
        switch (unitType) {
            case 1000: {
                // Only side 0 selects the unit_0_ drawable. Side 1, or any other value, gets
                // unit_1_. These match the mImageData bitmaps loaded into the templates in init.
                resId = (side == 0 ? R.drawable.unit_0_solder : R.drawable.unit_1_solder);
            } break;
            case 1010: {
                resId = (side == 0 ? R.drawable.unit_0_cavarier : R.drawable.unit_1_cavarier);
            } break;
            case 1030: {
                resId = (side == 0 ? R.drawable.unit_0_archer : R.drawable.unit_1_archer);
            } break;
            case 1050: {
                resId = (side == 0 ? R.drawable.unit_0_artillety : R.drawable.unit_1_artillety);
            } break;
            case 1070: {
                resId = (side == 0 ? R.drawable.unit_0_medic : R.drawable.unit_1_medic);
            } break;
        }
        return resId;
    }
}

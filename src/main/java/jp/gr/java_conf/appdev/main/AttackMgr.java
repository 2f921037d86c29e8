/*
 * Runs one attack or rescue exchange between two map units, from the damage calculation through
 * timed phases to the drawing of its effects. start looks up both units and stores them as entry 0
 * (the unit acting first) and entry 1 (its target). It then computes the first hit at once, so
 * unit stats change before any animation plays. onUpdate is then called with a frame time; it
 * honours pauses, plays queued sounds and, when a phase's length has passed, picks the next phase,
 * which may swap the acting index and compute a counterattack. drawMap, drawUnit and drawData read
 * the same phase, index, pause and frame fields, using the frame time last passed to onUpdate, to
 * draw flashes, animated HP gauges, fades and the unit info panel.
 */
package jp.gr.java_conf.appdev.main;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

import jp.gr.java_conf.appdev.tools.ToolDbg;

public class AttackMgr {

    //
    // constant
    //
    private static final int ATTACKPHASE_UNKNOWN = 0;
    /**
     * Phase identifiers stored in mPhase; the values only serve as distinct switch labels. A
     * normal exchange runs ATTACK, ATTACK again for the counter, then GOFINISHED and FINISHED. A
     * kill goes ATTACK, EXPLOSION, optionally LASTINFO, then FINISHED. A rescue goes RESCUE,
     * optionally LASTINFO, then FINISHED. UNKNOWN is the idle state after reset.
     */
    private static final int ATTACKPHASE_ATTACK = 100;
    private static final int ATTACKPHASE_RESCUE = 200;
    private static final int ATTACKPHASE_LASTINFO = 250;
    private static final int ATTACKPHASE_EXPLOSION = 110;
    private static final int ATTACKPHASE_GOFINISHED = 777;
    private static final int ATTACKPHASE_FINISHED = 888;


    //
    // attack unit data
    //
    private class AttackUnit {

        /**
         * Side and index of the unit within the stage; drawData passes them on to drawUnitInfo,
         * which looks the unit up again by them.
         */
        public int mSide = -1;      // 陣営
        public int mIndex = 0;      // 番号
        /**
         * The map part under the unit's starting cell supplies the defense effect for damage this
         * unit takes, and the terrain strip in the info panel.
         */
        public GameData.Unit mUnit = null;  // ユニット
        public GameData.MapPart mMapPart = null; // パネル

        /**
         * mHp0 is the HP captured by init and is where the gauge animation in getTargetEffectHp
         * starts. mHpDamage holds the signed HP change from the last hit on this unit (negative
         * for damage, positive for healing) and is shown as the damage number.
         */
        public float mHp0 = 0;      // バトル開始時のHP
        public float mHpDamage = 0; // 攻撃にあたるHPダメージ

        /**
         * Set when this unit's attack phase ends; onUpdate checks it on the other entry, so each
         * side attacks at most once per exchange.
         */
        public boolean mFlagAction = false;
        // LVアップ表示は、バトルをやるごとに1回のみ
        public int mLevel0 = 0;
        /**
         * Raised by calcAttack when this unit's own attack raised its level; for side 0 it leads
         * onUpdate to the LASTINFO phase.
         */
        public boolean mFlagLvUp = false;

        // バトル開始時の状態で初期化
        public void init() {
            // Snapshots HP and level and resolves the map part at the unit's truncated position;
            // start calls it right after mUnit is set, before any damage is applied. If no map or
            // chip is found, mMapPart stays null, and calcAttackDamage then reports no action
            // against this unit.
            if (mUnit != null) {
                mHp0 = mUnit.getHp();
                mHpDamage = 0;
                mLevel0 = mUnit.getLevel();
                GameData.Map map = getMap();
                if (map != null) {
                    GameData.MapChip chip = map.getMapChip((int) mUnit.getPosX(), (int) mUnit.getPosY());
                    if (chip != null) {
                        mMapPart = chip.getMapPart();
                    }
                }
            }
        }
    }


    //  /---------------------------------------------------------------------------
    // ※ フィールド
    //
    // ゲーム全体管理
    private AppData mAppData = null;
    private long mTime0 = 0;
    /**
     * Scratch objects reused across draw calls and attack-cell checks (mPos1 is shared by
     * calcAttackDamage and isAttackArea); their contents are only meaningful within one call, and
     * mPaint is reset before each use.
     */
    private Paint mPaint = new Paint();
    private Funcs.Pos mPos1 = new Funcs.Pos();
    private RectF mRectF1 = new RectF();
    private RectF mRectF2 = new RectF();
    private Rect mRect2 = new Rect();
    // 効果音
    private int mCurrentSound = -1;


    // 状態
    private int mPhase = 0;
    /**
     * mPhaseFrameTime is the frame time the current phase's length is counted from. mFinishFlag is
     * set only by the FINISHED step of onUpdate. mCurrentFrame is the latest frame time given to
     * start or onUpdate. mWaitFrame and mWaitFrameStart describe a pause during which onUpdate
     * does nothing.
     */
    private long mPhaseFrameTime = 0;
    private boolean mFinishFlag = false;
    private long mCurrentFrame = 0;
    private long mWaitFrame = 0;
    private long mWaitFrameStart = 0;
    // 情報
    private List<AttackUnit> mAttackUnitList = new ArrayList<AttackUnit>();
    /**
     * Index, 0 or 1, into mAttackUnitList of the unit currently acting; the other index is the
     * target.
     */
    private int mCurrentAttackUnitIndex = 0;

    //
    //  ---------------------------------------------------------------------------/
    //


    public AttackMgr(AppData appData) {
        mAppData = appData;
    }


    /**
     * Returns to the idle UNKNOWN phase, where onUpdate does nothing and the draw methods draw
     * nothing. mCurrentAttackUnitIndex is left unchanged, so getCurrentUnit relies on the emptied
     * list to return null.
     */
    public void reset() {
        mPhase = ATTACKPHASE_UNKNOWN;
        mAttackUnitList.clear();
        mFinishFlag = false;
        mWaitFrame = 0;
        mCurrentSound = -1;
    }


    /**
     * Begins an exchange. It returns false when either unit is missing or the first action is
     * impossible: the target is not on an attack cell, the sides do not fit the action, or the map
     * part is missing. On success the first hit has already been applied to the units and its
     * sound queued.
     */
    public boolean start(long currentTime,
                         int unitSide, int unitIndex,
                         int targetUnitSide, int targetUnitIndex) {
        reset();
        // ユニットを取得
        GameData.Unit unit = getUnit(unitSide, unitIndex);
        GameData.Unit targetUnit = getUnit(targetUnitSide, targetUnitIndex);
        ToolDbg.logout("unitSide=" + unitSide);
        ToolDbg.logout("unitIndex=" + unitIndex);
        ToolDbg.logout("targetUnitSide=" + targetUnitSide);
        ToolDbg.logout("targetUnitIndex=" + targetUnitIndex);
        ToolDbg.logout("unit=" + unit);
        ToolDbg.logout("targetUnit=" + targetUnit);
        if (unit == null || targetUnit == null) {
            ToolDbg.logout("AttackMgr.start -> false");
            return false;
        }
        ToolDbg.logout("(unit) x/y = " + unit.getPosX() + " / " + unit.getPosY());
        ToolDbg.logout("(targetUnit) x/y = " + targetUnit.getPosX() + " / " + targetUnit.getPosY());


        // 情報クリア
        mFinishFlag = false;
        mAttackUnitList.clear();

        // 情報をセット
        {
            // Entry 0 is always the initiator and entry 1 the target; onUpdate and the draw
            // methods flip between them with index == 0 ? 1 : 0.
            AttackUnit attackUnit = new AttackUnit();
            attackUnit.mSide = unitSide;
            attackUnit.mIndex = unitIndex;
            attackUnit.mUnit = unit;
            attackUnit.init();
            mAttackUnitList.add(attackUnit);
        }
        {
            AttackUnit attackUnit = new AttackUnit();
            attackUnit.mSide = targetUnitSide;
            attackUnit.mIndex = targetUnitIndex;
            attackUnit.mUnit = targetUnit;
            attackUnit.init();
            mAttackUnitList.add(attackUnit);
        }
        mCurrentAttackUnitIndex = 0;
        // Both the phase start and the current frame take the start time, so the first phase's
        // length is counted from this call.
        mPhaseFrameTime = currentTime;
        mCurrentFrame = currentTime;
        mPhase = ATTACKPHASE_ATTACK;
        // A rescue unit starts in RESCUE, whose step in onUpdate heads straight to FINISHED, so a
        // heal never triggers a counter.
        if (unit.isRescue()) {
            mPhase = ATTACKPHASE_RESCUE;
        }
        // 初回の計算
        if (!calcAttack()) {
            mPhase = ATTACKPHASE_FINISHED;
            ToolDbg.logout("AttackMgr.start -> false");
            return false;
        }

        return true;
    }


    /**
     * True until onUpdate has processed the FINISHED phase.
     */
    public boolean isStarted() {
        return !mFinishFlag;
    }


    /**
     * Advances the phase machine for one frame time. It returns early while idle, finished or
     * paused. Otherwise it first hands any queued sound to the game manager, then waits until
     * getPhaseFrameLen has elapsed since mPhaseFrameTime. GOFINISHED and FINISHED have length 0,
     * so each of them is left on the next unpaused call.
     */
    public void onUpdate(long currentFrame) {
        // Stored before the early returns, so that waitFrame and startWait below measure against
        // this frame.
        mCurrentFrame = currentFrame;
        if (getPhase() == ATTACKPHASE_UNKNOWN) {
            return;
        }
        if (getFinishFlag()) {
            return;
        }
        if (waitFrame()) {
            return;
        }
        playCurrentSound();

        // フェーズが終了しているかをチェック
        double secPast = getPhaseFrameLen(mPhase);
        if (mPhaseFrameTime + secPast > currentFrame) {
            return;
        }

        // フェーズ終了・更新
        ToolDbg.logout("AttackMgr.onUpdate endphase " + mPhase);
        // attackUnit is the unit whose phase just ended. The index may be flipped below for a
        // counterattack, but these locals keep the old roles for the rest of this call.
        int nextAttackUnitIndex = (mCurrentAttackUnitIndex == 0 ? 1 : 0);
        AttackUnit attackUnit = mAttackUnitList.get(mCurrentAttackUnitIndex);
        AttackUnit nextAttackUnit = mAttackUnitList.get(nextAttackUnitIndex);
        mPhaseFrameTime = currentFrame;
        switch (mPhase) {
            case ATTACKPHASE_ATTACK: {
                attackUnit.mFlagAction = true;
                // A defeated target ends the exchange through the fade-out phase, before any
                // counterattack is considered.
                if (nextAttackUnit.mUnit.getHp() <= 0) {
                    mPhase = ATTACKPHASE_EXPLOSION;
                } else if (nextAttackUnit.mFlagAction) {
                    mPhase = ATTACKPHASE_GOFINISHED;
                } else {
                    // 反撃を開始
                    boolean fCanNext = true;
                    {
                        // The target becomes the attacker and its counter hit is applied now; if
                        // it cannot reach the first unit or the action does not apply, the
                        // exchange ends instead.
                        mCurrentAttackUnitIndex = nextAttackUnitIndex;
                        fCanNext = calcAttack();
                    }
                    if (!fCanNext) {
                        mPhase = ATTACKPHASE_GOFINISHED;
                    } else {
                        mPhase = ATTACKPHASE_ATTACK;
                    }
                }
                {
                    // A 1.37 s pause follows every attack phase. The phase start is pushed past
                    // the pause, so the next phase's length counts from the pause's end. With
                    // pause P and length L, the next step comes at currentFrame + P + L.
                    int waitTime = 1370;
                    startWait(Funcs.timeToFrameTime(waitTime / 1000.0));
                    mPhaseFrameTime += Funcs.timeToFrameTime(waitTime / 1000.0);
                }
                break;
            }

            case ATTACKPHASE_EXPLOSION: {
                mPhase = ATTACKPHASE_FINISHED;
                {
                    int waitTime = 777;
                    startWait(Funcs.timeToFrameTime(waitTime / 1000.0));
                    mPhaseFrameTime += Funcs.timeToFrameTime(waitTime / 1000.0);
                }
                // Only a side-0 unit whose last attack raised its level gets the level-up notice,
                // which also queues sound 3 for the next update.
                if (attackUnit.mFlagLvUp && attackUnit.mSide == 0) {
                    mPhase = ATTACKPHASE_LASTINFO;
                    mCurrentSound = 3;
                }
                break;
            }

            // Same ending as EXPLOSION; attackUnit here is the healer.
            case ATTACKPHASE_RESCUE: {
                mPhase = ATTACKPHASE_FINISHED;
                {
                    int waitTime = 777;
                    startWait(Funcs.timeToFrameTime(waitTime / 1000.0));
                    mPhaseFrameTime += Funcs.timeToFrameTime(waitTime / 1000.0);
                }
                if (attackUnit.mFlagLvUp && attackUnit.mSide == 0) {
                    mPhase = ATTACKPHASE_LASTINFO;
                    mCurrentSound = 3;
                }
                break;
            }

            // The level-up notice has been shown for its phase length; pause once more before
            // finishing.
            case ATTACKPHASE_LASTINFO: {
                mPhase = ATTACKPHASE_FINISHED;
                {
                    int waitTime = 777;
                    startWait(Funcs.timeToFrameTime(waitTime / 1000.0));
                    mPhaseFrameTime += Funcs.timeToFrameTime(waitTime / 1000.0);
                }
                break;
            }

            // Costs one extra update, so the FINISHED step that sets the flag happens on a later
            // call.
            case ATTACKPHASE_GOFINISHED: {
                mPhase = ATTACKPHASE_FINISHED;
                break;
            }

            case ATTACKPHASE_FINISHED: {
                mFinishFlag = true;
                break;
            }

            default: {
                break;
            }
        }
        ToolDbg.logout("AttackMgr.onUpdate endphase --next-> " + mPhase);
    }


    /**
     * Length of each visible phase in frame time; it is also the denominator of the fades and
     * gauge slide. Unlisted phases return 0, so onUpdate moves on from them at once.
     */
    private long getPhaseFrameLen(int phase) {
        switch (phase) {
            case ATTACKPHASE_ATTACK: {
                return Funcs.timeToFrameTime(0.5);
            }
            case ATTACKPHASE_EXPLOSION: {
                return Funcs.timeToFrameTime(0.7);
            }

            case ATTACKPHASE_RESCUE: {
                return Funcs.timeToFrameTime(0.5);
            }
            case ATTACKPHASE_LASTINFO: {
                return Funcs.timeToFrameTime(0.5);
            }
            default:
                break;
        }

        return 0;
    }


    public int getPhase() {
        return mPhase;
    }


    public boolean getFinishFlag() {
        return mFinishFlag;
    }


    /**
     * Starts a pause measured from the frame stored by onUpdate; a length of 0 means no pause.
     */
    private void startWait(long waitFrame) {
        mWaitFrame = waitFrame;
        mWaitFrameStart = mCurrentFrame;
    }


    /**
     * @return : true = このフレーム中は処理を停止
     */
    private boolean waitFrame() {
        // Once the pause has passed, both fields are zeroed, so isWaiting and getTargetEffectHp
        // see no pause from then on.
        if (mWaitFrame > 0) {
            if (mWaitFrameStart + mWaitFrame > mCurrentFrame) {
                return true;
            } else {
                mWaitFrame = 0;
                mWaitFrameStart = 0;
            }
        }
        return false;
    }


    /**
     * Looks only at the pause length, not at elapsed time; the pause is cleared only by waitFrame
     * inside onUpdate.
     */
    private boolean isWaiting() {
        return (mWaitFrame > 0);
    }


    /**
     * 計算実行
     *
     * @return 攻撃が可能な場合 true を返す。
     */
    private boolean calcAttack() {
        // The unit at mCurrentAttackUnitIndex hits the other entry. Level, HP and max HP are read
        // before the hit, because calcAttackDamage may add experience and raise the level.
        boolean result = true;

        // 戦闘ユニットを取得
        int attackNumber = 0;
        int attackNumberNext = 0;
        {
            attackNumber = mCurrentAttackUnitIndex;
            attackNumberNext = (attackNumber == 0 ? 1 : 0);
        }
        AttackUnit attackUnit = mAttackUnitList.get(mCurrentAttackUnitIndex);
        AttackUnit nextAttackUnit = mAttackUnitList.get(attackNumberNext);

        // LVアップチェック
        int level0 = attackUnit.mUnit == null ? 0 : attackUnit.mUnit.getLevel();
        float hp0 = attackUnit.mUnit == null ? 0 : attackUnit.mUnit.getHp();
        float hpMax0 = attackUnit.mUnit == null ? 0 : attackUnit.mUnit.getHpMax();
        {
            float damage = calcAttackDamage(attackUnit.mUnit,
                    nextAttackUnit.mUnit,
                    nextAttackUnit.mMapPart);
            if (damage == Float.MAX_VALUE) {
                result = false;
            } else {
                // The signed HP change is kept on the unit that was hit, for the damage number and
                // the gauge.
                nextAttackUnit.mHpDamage = damage;

                // LVアップチェック
                int level1 = attackUnit.mUnit == null ? 0 : attackUnit.mUnit.getLevel();
                // After a level-up, HP is rescaled to the same fraction of the new maximum and
                // rounded up. For example, 30 of 40 HP with a new maximum of 50 gives 50 * 30 / 40
                // = 37.5, which is stored as 38.
                if (level0 < level1) {
                    attackUnit.mFlagLvUp = true;
                    float hp1 = (attackUnit.mUnit == null ? 0 : attackUnit.mUnit.getHpMax()) * hp0 / hpMax0;
                    int hp2 = (int) Math.ceil(hp1);
                    attackUnit.mUnit.setHp(hp2);
                }
            }

        }
        // 終了
        ToolDbg.logout("AttackMgr.calcAttack -end-> " + result);
        return result;
    }


    /**
     * ダメージを計算する
     *
     * @return HPの変化量を返す。攻撃が不可能な場合 Float.MAX_VALUE を返す。
     */
    private float calcAttackDamage(GameData.Unit unitAtk, GameData.Unit unitDef, GameData.MapPart partDef) {
        // Applies the action to the defender and returns its HP change; Float.MAX_VALUE means no
        // action took place. A null map part under the defender also counts as no action.
        if (unitAtk == null || unitDef == null || partDef == null) {
            return Float.MAX_VALUE;
        }
        ToolDbg.logout("unitTarget.getPosXY= "
                + unitDef.getPosX() + "  "
                + unitDef.getPosY() + "");
        ToolDbg.logout("unit.getPosXY= "
                + unitAtk.getPosX() + "  "
                + unitAtk.getPosY() + "");
        // 攻撃可能かチェック
        boolean fCanAttack = false;
        {
            // The defender must stand on one of the cells the attacker's template yields for its
            // position and direction; mPos1 receives each candidate cell in turn.
            int attackPosNum = unitAtk.getUnitTemplate().getAttackPosNum();
            for (int i = 0; i < attackPosNum; i++) {
                unitAtk.getUnitTemplate().getAttackPos((int) unitAtk.getPosX(),
                        (int) unitAtk.getPosY(),
                        unitAtk.getDirection(),
                        i, mPos1);
                ToolDbg.logout("mPos1 = " + mPos1.getX() + " " + mPos1.getY());
                if (mPos1.getX() == (int) (unitDef.getPosX()) &&
                        mPos1.getY() == (int) (unitDef.getPosY())) {
                    fCanAttack = true;
                    break;
                }
            }
        }
        if (fCanAttack) {
            // 攻撃処理
            {
                boolean fRescue = unitAtk.isRescue();

                // HP計算
                float hp0 = (float) unitDef.getHp();
                float rep0 = (float) unitDef.getExp();
                float repAtk0 = (float) unitAtk.getExp();
                float levelDef0 = (float) unitDef.getLevel();
                float levelAtk0 = (float) unitAtk.getLevel();

                // A rescue only applies to a unit on the same side, and an attack only to a unit
                // on another side; any other pairing falls through to Float.MAX_VALUE.
                if (fRescue) {
                    if (unitDef.getSide() == unitAtk.getSide()) {
                        // Heals 70% of the attacker's attack value, with HP truncated on storing;
                        // attack 10 gives 7. hpDamage is read back from the unit, so it is the HP
                        // actually gained after setHp, and experience is only given when that is
                        // positive.
                        float heal = unitAtk.getAttack() * 0.7f;

                        // 修正結果
                        unitDef.setHp((int) (hp0 + heal));
                        int hpDamage = (int) (unitDef.getHp() - hp0);

                        // 回復したぶん、経験値加算
                        if (hpDamage > 0) {
                            int addExp = GameData.calcBattleGetExp((int) (levelAtk0), (int) (levelDef0), hpDamage);
                            unitAtk.addExp(addExp);
                        }

                        // Queued sound id, handed over by the next onUpdate; 2 follows a heal and
                        // 1 follows a hit.
                        mCurrentSound = 2;
                        return unitDef.getHp() - hp0;
                    }
                } else {

                    // 攻撃種別チェック・計算
                    if (unitDef.getSide() != unitAtk.getSide()) {
                        // 攻撃力
                        float iAtk = (float) unitAtk.getAttack();
                        // 防御力
                        float iDef = (float) unitDef.getDefense();

                        // 攻撃方向補正 -> damageRate
                        double angDef = getTargetAngle(unitAtk, unitDef);
                        ToolDbg.logout("getTargetAngle -> " + angDef);
                        {
                            // Folds the angle difference into 0..180 and scales it to 0..1. For
                            // example, a difference of 270 folds to 90 and gives 0.5.
                            if (angDef > 180) {
                                angDef = 360 - angDef;
                            }
                            angDef = angDef / 180;
                        }
                        float damageRate = (float) angDef;
                        ToolDbg.logout("damagerate -> " + damageRate);

                        // 防御補正 -> rate
                        float defenceRate = partDef.getDefenseEffect();
                        ToolDbg.logout("defencerate -> " + defenceRate);

                        // 防御計算
                        float rate = defenceRate - damageRate;
                        {
                            // The angle factor is subtracted from the terrain defense effect, so a
                            // larger angle difference lowers the defense multiplier; it is floored
                            // at 0.
                            if (rate < 0) {
                                rate = 0;
                            }
                        }
                        ToolDbg.logout("rate -> " + rate);
                        // Defense counts at rate / 2, and every hit does at least 1. With attack
                        // 10, defense 8, defense effect 1.0 and angle factor 0.5, rate is 0.5 and
                        // damage is 10 - 0.5 * 8 / 2 = 8. HP is truncated to an int when stored.
                        float damage = iAtk - (rate * iDef / 2);
                        ToolDbg.logout("damage -> " + damage);
                        if (damage < 1) {
                            damage = 1;
                        }

                        // 修正結果
                        unitDef.setHp((int) (unitDef.getHp() - damage));
                        // A kill by a side-0 unit grants experience (computed with a damage
                        // argument of 0) and adds the defender's getPrice(115) to the current
                        // stage's money.
                        if (unitDef.getHp() <= 0 && unitAtk.getSide() == 0) {
                            unitAtk.addExp(GameData.calcBattleGetExp((int) (levelAtk0), (int) (levelDef0), 0));
                            {
                                GameData.Stage stage = getGameData().getCurrentStage();
                                stage.addMoney(unitDef.getPrice(115));
                            }
                        }

                        {
                            mCurrentSound = 1;
                            // Negative for a hit: the stored HP minus the HP before it.
                            return unitDef.getHp() - hp0;
                        }

                    }
                }
            }
        } else {
            ToolDbg.logout("fCanAttack=false");
        }
        return Float.MAX_VALUE;
    }


    /**
     * Returns the angle between the defender's facing and the line from attacker to defender,
     * normalised by Funcs.angleNmlz. Only direction codes 1, 3, 5 and 7 set a facing; any other
     * code leaves 0. Returns 0 when either unit is null.
     */
    private double getTargetAngle(GameData.Unit atk, GameData.Unit def) {
        if (atk != null && def != null) {
            // ２点の角度(0-360) （以降 degreeはこれのことを指す）
            float deg0 = (float) Funcs.angleDegree(
                    atk.getPosX(),
                    atk.getPosY(),
                    def.getPosX(),
                    def.getPosY());
            ToolDbg.logout("deg0=" + deg0);
            // ターゲット補正角度
            float targetDeg = 0;
            switch (def.getDirection()) {
                case 1: {
                    targetDeg = 270;
                    break;
                }
                case 3: {
                    targetDeg = 0;
                    break;
                }
                case 5: {
                    targetDeg = 90;
                    break;
                }
                case 7: {
                    targetDeg = 180;
                    break;
                }
                default:
                    break;
            }
            ToolDbg.logout("degT=" + targetDeg);

            return Funcs.angleNmlz(targetDeg - deg0);
        }
        return 0;
    }


    /**
     * Returns the unit at the current index, which is the acting unit during attack phases; it
     * returns null when no exchange has been set up since reset.
     */
    public GameData.Unit getCurrentUnit() {
        // 処理
        if (mCurrentAttackUnitIndex < mAttackUnitList.size()) {
            AttackUnit attackUnit = mAttackUnitList.get(mCurrentAttackUnitIndex);
            if (attackUnit != null) {
                return attackUnit.mUnit;
            }
        }
        return null;
    }


    //  /---------------------------------------------------------------------------
    //
    // ※ 描画
    //
    //  ---------------------------------------------------------------------------/
    public void drawUnit(Canvas canvas, GameData.Unit unit) {
        // Acts only during an attack phase, or during the pause before the fade-out, and only when
        // asked about one of the two combatants. It then draws the current target, not necessarily
        // the unit passed in.
        boolean flag = (getPhase() == ATTACKPHASE_ATTACK
                || (getPhase() == ATTACKPHASE_EXPLOSION && isWaiting()));
        if (flag) {
            // 戦闘ユニットを取得
            int attackIndex = 0;
            int targetIndex = 0;
            {
                attackIndex = mCurrentAttackUnitIndex;
                targetIndex = (attackIndex == 0 ? 1 : 0);
            }

            // データ取得
            AttackUnit attackUnit = mAttackUnitList.get(mCurrentAttackUnitIndex);
            AttackUnit targetUnit = mAttackUnitList.get(targetIndex);
            if (attackUnit != null && targetUnit != null
                    && attackUnit.mUnit != null && targetUnit.mUnit != null) {
                // 描画条件
                if (attackUnit.mUnit == unit || targetUnit.mUnit == unit) {
                    // 処理
                    {
                        mPaint.reset();
                        getGameMgr().getDrawMgr().drawGraph_sub_unit(canvas, targetUnit.mUnit, mPaint, true);
                    }
                }
            }
        }
    }


    /**
     * Draws the map-layer effects for the current phase at the units' cell positions. Nothing is
     * drawn while a pause runs, so each effect shows only during its phase's timed span.
     */
    public void drawMap(Canvas canvas, int pxcell, int pycell) {
        if (getPhase() == ATTACKPHASE_UNKNOWN || getPhase() == ATTACKPHASE_FINISHED) {
            return;
        }

        // 戦闘ユニットを取得
        int attackIndex = 0;
        int targetIndex = 0;
        {
            attackIndex = mCurrentAttackUnitIndex;
            targetIndex = (attackIndex == 0 ? 1 : 0);
        }

        // データ取得
        AttackUnit attackUnit = mAttackUnitList.get(mCurrentAttackUnitIndex);
        AttackUnit targetUnit = mAttackUnitList.get(targetIndex);
        if (attackUnit == null || attackUnit.mUnit == null
                || targetUnit == null || targetUnit.mUnit == null) {
            return;
        }

        long frameTime0 = mPhaseFrameTime;
        long frameTime1 = mCurrentFrame;
        long frameEtime = getPhaseFrameLen(getPhase());

        // 処理
        {
            mPaint.reset();

            {
                switch (getPhase()) {
                    case ATTACKPHASE_ATTACK: {
                        // 描画条件
                        if (isWaiting()) {
                        } else {
                            // 命中効果
                            int color = (Funcs.flashEffectOnOff(mCurrentFrame, Funcs.timeToFrameTime(0.05)) ?
                                    AppStatics.COLOR_EFFECT_DAMAGE : 0);
                            // The target cell's colour comes from flashEffectOnOff with a 0.05 s
                            // argument and switches between the damage colour and 0, which is
                            // fully transparent.
                            drawMapPosRect(canvas, (int) targetUnit.mUnit.getPosX(),
                                    (int) targetUnit.mUnit.getPosY(),
                                    color);

                            // ダメージ回復軽減効果
                            // 自分
                            drawHpGauge(canvas, attackUnit, false);
                            // 相手
                            drawHpGauge(canvas, targetUnit, true);

                            // ダメージ数値表示
                            getGameMgr().getDrawMgr().drawUnitHpDamage(canvas,
                                    (int) targetUnit.mUnit.getPosX(),
                                    (int) targetUnit.mUnit.getPosY(), targetUnit.mHpDamage);
                        }
                        break;
                    }
                    case ATTACKPHASE_EXPLOSION: {
                        // 描画条件
                        if (isWaiting()) {
                        } else {
                            // 死亡エフェクト
                            float explosionRate = (float) (mCurrentFrame - mPhaseFrameTime) / (float) frameEtime;
                            // Fades the target out linearly over the phase: explosionRate is the
                            // elapsed fraction of the 0.7 s, so halfway gives alpha (1 - 0.5) *
                            // 255 = 127.
                            mPaint.setAlpha((int) ((1 - explosionRate) * 255));
                            getGameMgr().getDrawMgr().drawGraph_sub_unit(canvas, targetUnit.mUnit, mPaint, true);
                        }
                        break;
                    }

                    case ATTACKPHASE_RESCUE: {
                        // 描画条件
                        if (isWaiting()) {
                        } else {
                            // 回復効果
                            int color = (Funcs.flashEffectOnOff(mCurrentFrame, Funcs.timeToFrameTime(0.05)) ?
                                    AppStatics.COLOR_EFFECT_RESCUE : 0);
                            // Same layout as the attack case, but in the rescue colour; mHpDamage
                            // is then the positive amount healed.
                            drawMapPosRect(canvas, (int) targetUnit.mUnit.getPosX(),
                                    (int) targetUnit.mUnit.getPosY(),
                                    color);

                            // ダメージ回復軽減効果
                            // 自分
                            drawHpGauge(canvas, attackUnit, false);
                            // 相手
                            drawHpGauge(canvas, targetUnit, true);

                            // ダメージ数値表示
                            getGameMgr().getDrawMgr().drawUnitHpDamage(canvas,
                                    (int) targetUnit.mUnit.getPosX(),
                                    (int) targetUnit.mUnit.getPosY(), targetUnit.mHpDamage);
                        }
                        break;
                    }

                    case ATTACKPHASE_LASTINFO: {
                        // LV_UP表示
                        if (isWaiting()) {
                        } else {
                            // Level-up text is drawn over the attacker, the unit whose last action
                            // raised its level.
                            getGameMgr().getDrawMgr().drawSmallText(canvas,
                                    getGameData().getTextData().mMarkLevelUp,
                                    attackUnit.mUnit.getPosX(), attackUnit.mUnit.getPosY(),
                                    0.2777f, -1, false);
                        }
                        break;
                    }

                    default:
                        break;
                }
            }

        }
    }


    /**
     * 描画
     *
     * @return 描画処理をした場合、true
     */
    public boolean drawData(Canvas canvas, RectF rectFunit) {
        // Returns false, drawing nothing, when idle, finished, or when either entry lacks a unit.
        if (getPhase() == ATTACKPHASE_UNKNOWN || getPhase() == ATTACKPHASE_FINISHED) {
            return false;
        }

        // 戦闘ユニットを取得
        int attackIndex = 0;
        int targetIndex = 0;
        {
            attackIndex = mCurrentAttackUnitIndex;
            targetIndex = (attackIndex == 0 ? 1 : 0);
        }

        // データ取得
        AttackUnit attackUnit = mAttackUnitList.get(mCurrentAttackUnitIndex);
        AttackUnit targetUnit = mAttackUnitList.get(targetIndex);
        if (attackUnit == null || attackUnit.mUnit == null
                || targetUnit == null || targetUnit.mUnit == null) {
            return false;
        }

        // 処理
        {
            // -1 tells drawUnitInfo to use the unit's stored HP. In ATTACK and RESCUE the target's
            // gauge instead slides from its starting HP.
            float baseHpRate = -1;
            {
                switch (getPhase()) {
                    case ATTACKPHASE_ATTACK: {
                        baseHpRate = getTargetEffectHp(targetUnit);
                        break;
                    }
                    case ATTACKPHASE_RESCUE: {
                        baseHpRate = getTargetEffectHp(targetUnit);
                        break;
                    }
                    default:
                        break;
                }

            }
            boolean rightSide = true;
            {
                // The attacker is drawn with left = true when it is on side 0 or when both units
                // share a side; the target always gets the opposite flag. Both panels show levels
                // from the battle start.
                rightSide = (attackUnit.mSide == 0);
                {
                    if (attackUnit.mSide == targetUnit.mSide) {
                        rightSide = true;
                    }
                }
                drawUnitInfo(canvas, rectFunit, attackUnit.mSide, attackUnit.mIndex, -1, attackUnit.mLevel0, rightSide,
                        attackUnit.mMapPart);
                drawUnitInfo(canvas, rectFunit, targetUnit.mSide, targetUnit.mIndex, baseHpRate, targetUnit.mLevel0, !rightSide,
                        targetUnit.mMapPart);
            }
        }
        return true;
    }


    public void drawUnitInfo(Canvas canvas, RectF rectFunit, int unitSide, int unitIndex, float baseHpRate, int baseLevel, boolean left) {
        // Panel without terrain: it has no background block and an empty third text row.
        drawUnitInfo(canvas, rectFunit, unitSide, unitIndex, baseHpRate, baseLevel, left, null);
    }


    /**
     * Draws one unit's block in rectFunit: image over an optional terrain strip, three text rows
     * (name, level, defense effect), an HP gauge, a template icon and, for a leader, a second
     * icon. left = true anchors the block to the rectangle's right edge with text right-aligned
     * outside it. false anchors it to the left edge, puts the text after it, and mirrors the
     * image.
     */
    public void drawUnitInfo(Canvas canvas, RectF rectFunit, int unitSide, int unitIndex, float baseHpRate, int baseLevel, boolean left, GameData.MapPart mapPart) {
        if (rectFunit == null) {
            return;
        }

        // GET DATA
        GameData.Unit unit = getUnit(unitSide, unitIndex);
        if (unit == null) {
            return;
        }
        GameData.UnitTemplate unitTemplate = unit.getUnitTemplate();
        if (unitTemplate == null) {
            return;
        }

        // 動的領域設定
        float frameMesh = rectFunit.height() * 0.1f;
        float gageMesh = rectFunit.height() * 0.1f * 3;
        float rectFunitImageH = rectFunit.height() - frameMesh - gageMesh;
        float blockW = rectFunitImageH * 2;
        float blockH = rectFunitImageH;
        float imgW = blockH * 0.8f;
        float imgH = blockH * 0.8f;
        float offsetX = (left ? (rectFunit.right - frameMesh - blockW) : (rectFunit.left + frameMesh));
        float offsetY = rectFunit.top + frameMesh;
        float imgOffsetX = offsetX + ((blockW - imgW) / 2);
        float imgOffsetY = offsetY + ((blockH - imgH) / 2);

        // 処理
        boolean fDraw = unit.isEnable();
        {
            // During an active exchange the panel is drawn even for a unit whose isEnable is
            // false; only in UNKNOWN, LASTINFO and FINISHED does isEnable decide.
            switch (getPhase()) {
                case ATTACKPHASE_UNKNOWN:
                case ATTACKPHASE_LASTINFO:
                case ATTACKPHASE_FINISHED: {
                    break;
                }
                default: {
                    fDraw = true;
                    break;
                }
            }
        }
        if (!fDraw) {
            return;
        }

        // ALPHA
        int alpha = 255;
        {
            // A unit at 0 HP fades with the same elapsed fraction as the map fade: alpha = 255 *
            // (1 - elapsed / phase length).
            if (getPhase() == ATTACKPHASE_EXPLOSION && !isWaiting() && unit.getHp() <= 0) {
                fDraw = true;
                // 死亡エフェクト
                float phaseDiff = (float) (mCurrentFrame - mPhaseFrameTime) / (float) getPhaseFrameLen(getPhase());
                alpha = (int) (255 * (1 - phaseDiff));
            }
        }

        if (fDraw) {
            {
                if (mapPart != null) {
                    mPaint.reset();
                    mRectF2.set(offsetX, offsetY, offsetX + blockW, offsetY + blockH);
                    mPaint.setColor(Color.rgb(0x0F, 0x39, 0x89));
                    canvas.drawRect(mRectF2, mPaint);

                    // The terrain bitmap is stretched over the lower part of the block, from
                    // 67.77% of its height down.
                    mRect2.set(0, 0, mapPart.getImageData().mBitmap.getWidth(), mapPart.getImageData().mBitmap.getHeight());
                    mRectF2.set(offsetX, offsetY + (blockH * 0.6777f), offsetX + blockW, offsetY + blockH);
                    canvas.drawBitmap(mapPart.getImageData().mBitmap, mRect2, mRectF2, mPaint);
                }
            }

            {
                mPaint.reset();
                {
                    Bitmap bitmap = unitTemplate.mImageDataExt.mBitmap;
                    mRect2.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
                    mPaint.setAlpha(alpha);
                    if (left) {
                        mRectF2.set(imgOffsetX, imgOffsetY, imgOffsetX + imgW, imgOffsetY + imgH);
                        canvas.drawBitmap(bitmap, mRect2, mRectF2, mPaint);
                    } else {
                        // Mirrors horizontally. Scaling by -1 negates x, so the destination is
                        // given with negated, swapped x bounds to land on the same spot; save and
                        // restore keep the flip off later drawing.
                        canvas.save();
                        canvas.scale(-1, 1);
                        mRectF2.set(-(imgOffsetX + imgW), imgOffsetY, -imgOffsetX, imgOffsetY + imgH);
                        canvas.drawBitmap(bitmap, mRect2, mRectF2, mPaint);
                        canvas.restore();
                    }
                }

                // LEVEL
                {
                    float xAlignment = (left ? (offsetX - frameMesh) :
                            (offsetX + blockW + frameMesh));
                    float textH = rectFunitImageH / 3;
                    float textSize = textH * 0.777f;

                    // A negative baseLevel falls back to the current level.
                    if (baseLevel < 0) {
                        baseLevel = unit.getLevel();
                    }
                    mPaint.reset();
                    mPaint.setColor(Color.rgb(200, 200, 200));
                    mPaint.setTextAlign(left ? Paint.Align.RIGHT : Paint.Align.LEFT);
                    mPaint.setTextSize(textSize);
                    for (int i = 0; i < 3; i++) {
                        // Each row is textH tall. y is the row's vertical centre minus half of
                        // (ascent + descent), which centres the glyphs on that line.
                        float y = (offsetY + offsetY + textH * i + textH * (i + 1)) / 2
                                - (mPaint.ascent() + mPaint.descent()) / 2;
                        String text = "";
                        switch (i) {
                            case 0:
                                text = unitTemplate.mName;
                                break;
                            case 1:
                                text = getGameData().getTextData().mParamTitleLevel + " " + baseLevel;
                                break;
                            case 2:
                                text = "";

                                if (mapPart != null) {
                                    text = (getGameData().getTextData().mParamTitleDefenseEffect + "" + mapPart.getDefenseEffect());
                                }
                                break;
                            default:
                                break;
                        }
                        canvas.drawText(text, xAlignment, y, mPaint);
                    }
                }

                // gauge
                {
                    mPaint.reset();
                    // The gauge is half the gauge band tall and centred in it: a white outline, a
                    // red background inset by 0.01, then a green part whose width is hp / hpMax of
                    // the inner width. With hp 30 of 40 the green part covers 75%.
                    float gageH = gageMesh * 0.5f;
                    float gageOffsetY = rectFunit.bottom - ((gageMesh - gageH) / 2) - gageH;
                    float hpMax = unit.getHpMax();
                    float hp = baseHpRate < 0 ? unit.getHp() : baseHpRate;

                    // フレーム
                    mRectF2.set(offsetX, gageOffsetY, offsetX + blockW, gageOffsetY + gageH);
                    mPaint.setColor(Color.argb(255, 255, 255, 255));
                    canvas.drawRect(mRectF2, mPaint);
                    mRectF2.left += 0.01f;
                    mRectF2.top += 0.01f;
                    mRectF2.right -= 0.01f;
                    mRectF2.bottom -= 0.01f;
                    mPaint.setColor(Color.argb(255, 255, 0, 0));
                    canvas.drawRect(mRectF2, mPaint);
                    mRectF2.right = mRectF2.left + (mRectF2.width() * (hp / hpMax));
                    mPaint.setColor(Color.argb(255, 0, 255, 0x4d));
                    canvas.drawRect(mRectF2, mPaint);
                }

                // icon
                {
                    // Icon squares are half the gauge band wide and sit beside the gauge, outside
                    // the block; the leader icon goes one margin and one icon width further out.
                    float xoffset = left ? (offsetX - frameMesh - (gageMesh * 0.5f)) : (offsetX + blockW + frameMesh);
                    float side = gageMesh * 0.5f;
                    float gageOffsetY = rectFunit.bottom - ((gageMesh - side) / 2) - side;
                    Bitmap bitmap = unitTemplate.mImageData.mBitmap;
                    mRect2.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
                    mRectF2.set(xoffset, gageOffsetY, xoffset + side, gageOffsetY + side);
                    mPaint.reset();
                    canvas.drawBitmap(bitmap, mRect2, mRectF2, mPaint);

                    // 提督
                    if (unit.isReader()) {
                        float xoffsetSub = left ? (offsetX - frameMesh - (gageMesh * 0.5f) - frameMesh - gageMesh * 0.5f)
                                : (offsetX + blockW + frameMesh + side + frameMesh);
                        // Image looked up from the resource database by fixed keys; nothing is
                        // drawn if it is absent.
                        GameDataImage.ImageData imageData = mAppData.getGameMgr().getGameData().getImageResDatabase().get_By(380, 100, 0, 0);
                        if (imageData != null) {
                            bitmap = imageData.mBitmap;
                            mRect2.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
                            mRectF2.set(xoffsetSub, gageOffsetY, xoffsetSub + side, gageOffsetY + side);
                            mPaint.reset();
                            canvas.drawBitmap(bitmap, mRect2, mRectF2, mPaint);
                        }
                    }
                }

            }
        }
    }

    /**
     * Fills the unit square at (pxcell, pycell) in canvas units. The style is set to FILL on every
     * call because mPaint is shared.
     */
    private void drawMapPosRect(Canvas canvas, int pxcell, int pycell, int color) {
        mPaint.setColor(color);
        mPaint.setStyle(Paint.Style.FILL);
        canvas.drawRect(pxcell, pycell, pxcell + 1, pycell + 1, mPaint);
    }


    /**
     * Gauge at the unit's cell. For the target the HP is animated by getTargetEffectHp; for the
     * attacker it is the stored HP.
     */
    private void drawHpGauge(Canvas canvas, AttackUnit unit, boolean isTarget) {
        // 処理
        {
            // GET DATA
            float px, py;
            px = (int) unit.mUnit.getPosX();
            py = (int) unit.mUnit.getPosY();
            float hpMax = unit.mUnit.getHpMax();
            float hp = isTarget ? getTargetEffectHp(unit) : unit.mUnit.getHp();
            getGameMgr().getDrawMgr().drawUnitHpGauge(canvas, (int) px, (int) py, hp, hpMax);
        }
    }

    /**
     * HP to show for the unit being hit: its starting HP mHp0 until the pause ends, then a linear
     * slide from mHp0 to the current HP over the phase length, clamped to 0..max. For example,
     * mHp0 40, current 30 and a quarter of the phase gone give 30 + (40 - 30) * 0.75 = 37.5.
     */
    private float getTargetEffectHp(AttackUnit unit) {
        float hp = 0;
        {
            // 現在の描画値がどれであるべきか求める
            int currentHp = unit.mUnit.getHp();
            // waitFrame zeroes both fields after a pause, so this is also true when no pause is
            // set.
            if (mWaitFrameStart + mWaitFrame < mCurrentFrame) {
                // 待ち終了後
                long f0 = mPhaseFrameTime;
                long f1 = mCurrentFrame;
                double p0 = getPhaseFrameLen(getPhase());
                float p1 = (float) (f1 - f0) / (float) p0;
                float targetHp = (unit.mHp0 - unit.mUnit.getHp()) * (1.0f - p1);
                hp = unit.mUnit.getHp() + targetHp;
            } else {
                // 待ち終了前
                hp = unit.mHp0;
            }
            if (hp > unit.mUnit.getHpMax()) {
                hp = unit.mUnit.getHpMax();
            }
            if (hp < 0) {
                hp = 0;
            }
        }
        return hp;
    }

    /**
     * Hands the queued id to the game manager once and clears it, so each sound is sent on a
     * single update.
     */
    private void playCurrentSound() {
        if (mCurrentSound != -1) {
            getGameMgr().setCurrentAudioEffectId(mCurrentSound);
            mCurrentSound = -1;
        }
    }


    /**
     * This getter and those below each return null when any link from mAppData down is missing.
     */
    private GameMgr getGameMgr() {
        if (mAppData != null) {
            return mAppData.getGameMgr();
        }
        return null;
    }


    /**
     * xy が unit の攻撃可能パネル内にある場合 true を返す。
     */
    public boolean isAttackArea(GameData.Unit unit, int x, int y) {
        // Reports whether (x, y) is one of the unit's attack cells for its current position and
        // direction; only cells for which getAttackPos returns true are compared.
        if (unit == null || unit.getUnitTemplate() == null
                || getCurrentStage() == null) {
            return false;
        }
        int x2 = (int) (unit.getPosX());
        int y2 = (int) (unit.getPosY());
        int dir2 = unit.getDirection();
        int attackPosNum = unit.getUnitTemplate().getAttackPosNum();
        for (int i = 0; i < attackPosNum; i++) {
            if (unit.getUnitTemplate().getAttackPos(x2, y2, dir2, i, mPos1)) {
                if (mPos1.getX() == x &&
                        mPos1.getY() == y) {
                    return true;
                }
            }
        }
        return false;
    }


    private GameData getGameData() {
        if (getGameMgr() != null) {
            return getGameMgr().getGameData();
        }
        return null;
    }


    private GameData.Stage getCurrentStage() {
        return (getGameData() == null ? null : getGameData().getCurrentStage());
    }


    private GameData.Map getMap() {
        return (getCurrentStage() == null ? null : getCurrentStage().getMap());
    }


    /**
     * Returns null when no stage is loaded; start and drawUnitInfo treat that as a missing unit.
     */
    private GameData.Unit getUnit(int side, int index) {
        return (getCurrentStage() == null ? null : getCurrentStage().getUnit(side, index));
    }

}

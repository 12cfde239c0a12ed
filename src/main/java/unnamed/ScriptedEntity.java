/*
 * Runs the per-frame behaviour of scripted scene objects. update() turns a pending state 8 into a
 * reset and move flags, then runScript() lets Sprite2.update run and dispatches on the type key
 * that GameData.tileFlags holds for typeId. Most handlers start with a setup block that runs while
 * state 1074266112 is set: it reads script columns through getParam and clears that state. Later
 * frames branch on camp or actionId and end the object with setDone(false). Static fields such as
 * levelCleared, zoneFlags, lastZone, locked, breakCount and the menu fields are shared by every
 * instance and read or written elsewhere. paint draws the open type 109 choice menu itself and
 * hands every other type to Sprite2.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A single class covers many object kinds; the type key picks the behaviour, not a subclass.
 */
public final class ScriptedEntity extends Sprite2 {

    /**
     * Shared cleared flags for 50 slots. Types 107, 501 and 503 read their slot from a script
     * column during setup and set it true when their goal is met. A later setup with the same slot
     * then starts in its finished state. Script values must lie in 0..49 or the array access
     * throws.
     */
    public static boolean[] levelCleared = new boolean[50];

    /** Index into {@link #levelCleared}, read from the script. */
    private int levelIndex = 0;

    /** Hits taken by the current stronghold (type 503). */
    public static int breakCount = 0;

    /** Pixel x of the follow point (type 502). */
    public int cellX = 0;
    /** Own pixel x (type 502). */
    public int cellY = 0;

    /** Velocity pairs (x, y) per shot pattern, used by type 126. */
    private static int[][] jumpOffsets = {
        {-1280, 2048, 0, 2560, 1280, 2048},
        {-1792, 1792, -662, 2472, 662, 2472, 1792, 1792},
        {-2048, 1280, -1280, 2048, 0, 2560, 1280, 2048, 2048, 1280}
    };

    /** Row of {@link #jumpOffsets} in use (type 126). */
    public int jumpKind;
    /** Pair within that row (type 126). */
    public int jumpFrame;

    /** Per-frame speed of a type 121 shot. */
    private int dashDistance = 0;

    /** Updates counted by a type 4 projectile. */
    private int fireTicks = 0;
    /**
     * Type 204 latch, set on the first contact with the player; from then on the object moves each
     * frame and ends when its animation reports status 4.
     */
    private boolean triggered;

    /** A type 300 object is removed when its entry here is 1, indexed by action id. */
    public static int[] zoneFlags = {0, 0, 0, 0};
    /**
     * classIndex of the type 3 zone that last set the camera bounds; -1 lets the first zone to run
     * apply its bounds even when the player is outside it.
     */
    public static int lastZone = -1;
    /**
     * While true, type 3 zones leave the camera alone; a type 503 stronghold sets it for its fight
     * and clears it when its falling animation ends.
     */
    public static boolean locked = false;

    /** Money granted by a type 8 drop. */
    public int reward = 0;
    /** Item arguments for a type 7 pickup. */
    public int itemKind = 0;
    /**
     * Starts at 1, so a spawned drop whose spawner sets no id still names item 1.
     */
    public int itemId = 1;

    /**
     * When non-null, it is drawn after the own paint of each non-109 object through
     * GameState.drawOverlay.
     */
    public static Sprite overlayPanel;

    public static int[] sizeTable = {5, 15, 5, 13, 4, 16, 3, 13, 4, 16, 4, 16, 4, 16, 4, 12, 4, 12};

    /**
     * Row count of the type 109 menu; 0 keeps the menu from opening.
     */
    public static int menuCount = 0;
    /**
     * Selected row, kept within 0..menuCount-1 by the cursor keys; opening puts it on the last
     * row.
     */
    public static int menuCursor = 0;
    /**
     * Set when the player confirms; nothing in this class clears it.
     */
    public static boolean menuChosen = false;

    /** True when the inline answer-choice menu is active. */
    public static boolean menuOpen = false;

    /** Frames counted by a type 108 object. */
    public int tickCount = 0;

    /**
     * Delay for type 108, read from column 15; the effect starts on the frame where tickCount
     * equals it.
     */
    private int targetTicks = 0;
    /**
     * Effect id for type 9, read from column 24 during setup and passed to Projectiles.spawn when
     * the object is hit.
     */
    private int effectId2 = 0;

    /** Set by Monster while a boss lives; cleared when its drop is thrown. */
    public static boolean dropPending = false;
    /**
     * Type 4 target mode (column 16): 0 hits the player, 1 also aims at the player, 3 flies from
     * the hero's companion at the nearest enemy, 4 hits enemies, 5 hits both; others hit through
     * applyContact.
     */
    public int mode;
    /** Animation a type 4 shot plays when it hits or lands (column 17). */
    public int hitSubState;
    /** A type 4 shot stops when it lands (column 18 non-zero). */
    public boolean stopOnLand;
    /** A type 4 shot stays after its animation ends (column 19 non-zero). */
    public boolean persistent;
    /** Ticks counted by drops (time-out) and by moving platforms (start delay). */
    private int timer = 0;

    /**
     * A pending state 8 resets the object's state and sets move flags 0x1000001 before the script
     * runs; the result is whatever runScript returns.
     */
    public final boolean update() {
        if (hasState(8)) {
            resetState();
            moveFlags = moveFlags | 0x1000001;
        }
        return runScript();
    }

    /**
     * Returns false only when Sprite2.update returns false for a key other than 107. Otherwise it
     * runs the handler and returns true, also for keys with no case.
     */
    public final boolean runScript()
    {
        // The switch uses the value GameData.tileFlags holds for typeId, not typeId itself.
        short typeKey = GameData.tileFlags[typeId];
        // The key door is solid (status 32), which ends Sprite2.update, yet it waits for its key.
        if (!super.update() && typeKey != 107) return false;
        switch (typeKey)
        {
        case 2: updateBasic(); break; // type 0x02
        case 3: updateCameraZone(); break; // type 0x03
        case 4: updateProjectile(); break; // type 0x04
        case 7: updateItemDrop(); break; // type 0x07
        case 8: updateMoneyDrop(); break; // type 0x08
        case 9: updateHitTrigger(); break; // type 0x09
        case 107: updateLockedDoor(); break; // type 0x6B
        case 108: updateDelayedEffect(); break; // type 0x6C
        case 109: updateChoiceMenu(); break; // type 0x6D
        case 121: updateDiagonalShot(); break; // type 0x79
        case 126: updatePatternShot(); break; // type 0x7E
        case 204: updateTouchEffect(); break; // type 0xCC
        case 211: updateHomingOrb(); break; // type 0xD3
        case 214: updateMovingPlatform(); break; // type 0xD6
        case 300: updateInteractZone(); break; // type 0x12C
        case 501: updateMapEntrance(); break; // type 0x1F5
        case 502: updateFollower(); break; // type 0x1F6
        case 503: updateStronghold(); break; // type 0x1F7
        case 1000: updateOneShot(); break; // type 0x03E8
        }
        return true;
    }

    /** Type 2 – plain object: it only shows its animation. */
    private void updateBasic() {
        // Clears the setup state and reads nothing; the animation is left to Sprite2.update.
        if (hasState(1074266112)) {
            clearState(1074266112);
        }
    }

    /** Type 503 – stronghold that falls after five hits. */
    private void updateStronghold() {
        if (hasState(1074266112)) {
            // Column 15 picks the levelCleared slot.
            levelIndex = getParam(16399);
            // An already cleared stronghold hides effect 14 and goes straight to action 9 with
            // animation 2; case 9 below removes it once the animation reports status 4.
            if (levelCleared[levelIndex]) {
                // already taken
                ScreenEffects.activeEffects[14] = 0;
                setAction(9);
                playAnimation(2);
                animation.setFlag(8);
            } else {
                // Not yet cleared: the camera zones are locked and effect 14 is shown. attributes
                // 0 and 1 are both set to 5. initProgress gets attributes[1] once and setProgress
                // gets attributes[0] every frame, so the bar starts at 5 of 5.
                locked = true;
                setAction(0);
                ScreenEffects.activeEffects[14] = 1;
                short[] attrs = this.attributes;
                this.attributes[0] = 5;
                attrs[1] = 5;
                ScreenEffects.initProgress(this.attributes[1]);
            }
            clearState(1074266112);
        }
        switch (camp) {
        case 0: {
            // Each frame with state 1074790400 costs one point and adds one to breakCount. The
            // state is then cleared, so one hit counts once.
            if (hasState(1074790400)) {
                // hit
                this.attributes[0]--;
                breakCount++;
                clearState(1074790400);
            }
            ScreenEffects.setProgress(this.attributes[0]);
            int distX = Math.abs(posX >> 8 - GameState.player.posX >> 8);
            // breakCount is static and is zeroed only here. Starting from 0, hits one to five take
            // attributes[0] from 5 to 0 and bring breakCount to 5 on the same frame. Then the
            // message is shown, the level counter rises and the slot is marked cleared.
            if (breakCount >= 5) {
                ScreenEffects.activeEffects[14] = 0;
                GameState.player.showMessage(0, "\u6b64\u636e\u70b9\u5df2\u653b\u7834", (byte)0);
                breakCount = 0;
                // The block below removes the object and unlocks the camera zones once actionId is
                // 1 and the animation reports status 4.
                playAnimTimed(1, 8);
                Counters.levelCounts[9]++;
                // Marks the map cell that holds the player, with cells 240 by 320 pixels, the same
                // block size type 3 zones use.
                MapView.markCell((GameState.player.posX >> 8) / 240, (GameState.player.posY >> 8) / 320);
                levelCleared[levelIndex] = true;
            }
            if (actionId == 1 && animation.hasStatus(4)) {
                locked = false;
                setDone(false);
                return;
            }
        } break;
        case 9:
            if (animation.hasStatus(4)) {
                setDone(false);
            }
            break;
        }
    }

    /** Type 502 – follows the player while {@code GameState.bonusTimer} runs. */
    private void updateFollower() {
        // The player's body box relative to his position, in pixels.
        GameState.player.getBoxRaw(1, tmpBoxB);
        if (hasState(1074266112)) {
            // Starts 15 pixels (0xf00) behind the player along his facing and 15 pixels above the
            // top of his body box.
            posX = GameState.player.posX - (GameState.player.getDirection() * 0xf00);
            posY = (tmpBoxB[1] - 15 << 8) + GameState.player.posY;
            setFacing(GameState.player.getDirection());
            clearState(1074266112);
        }
        // Each frame takes one tick from the shared bonusTimer; at 0 or below, the else branch
        // removes both BattleHero.follower and this object.
        if (GameState.bonusTimer > 0)
        {
            GameState.bonusTimer--;
            posY = (tmpBoxB[1] - 15 << 8) + GameState.player.posY;
            // The follow point is the box's left edge moved 15 pixels against the object's own
            // facing, plus the player's pixel x.
            cellX = tmpBoxB[0] - 15 * getDirection() + (GameState.player.posX >> 8);
            cellY = posX >> 8;
            // When it faces the same way as the player, it accelerates only if it is more than 32
            // pixels from the follow point. When it faces the other way it always accelerates.
            // Once it has passed the point by more than 15 pixels along its facing, it turns to
            // the player's facing and snaps behind him.
            if (getDirection() == GameState.player.getDirection()) {
                if (Math.abs(cellX - cellY) > 32) {
                    velX = getDirection() * 2048;
                    accelX = getDirection() * 512;
                }
            } else {
                velX = getDirection() * 2048;
                accelX = getDirection() * 1024;
                if ((cellY - cellX) * getDirection() > 15) {
                    // overshot: turn with the player
                    setFacing(GameState.player.getDirection());
                    velX = 0;
                    accelX = 0;
                    posX = GameState.player.posX - (GameState.player.getDirection() * 0xf00);
                }
            }
            // While the player is in camp 2 and both face the same way, the speed is capped at the
            // player's velX.
            if (velX > GameState.player.velX && GameState.player.camp == 2 && getDirection() == GameState.player.getDirection()) {
                // no faster than the player
                accelX = 0;
                velX = GameState.player.velX;
            }
            // Within 15 pixels of the follow point while moving, it halts and snaps to the spot 15
            // pixels behind the player.
            if (Math.abs(cellX - cellY) <= 15 && velX != 0 && getDirection() == GameState.player.getDirection()) {
                // stop
                accelX = 0;
                velX = 0;
                posX = GameState.player.posX - (GameState.player.getDirection() * 0xf00);
            }
            velX += accelX;
            velY += accelY;
            posX += velX;
            posY += velY;
            // 0x1400 is 20 pixels. The snap spot is only 15 pixels away, so a follower at rest
            // there is snapped again every frame.
            if (Math.abs(posX - GameState.player.posX) < 0x1400) {
                accelX = 0;
                velX = 0;
                posX = GameState.player.posX - (GameState.player.getDirection() * 0xf00);
            }
            // While on screen it fires every frame from the top-left corner of box 2, passing the
            // player's attributes[4] as the last argument.
            if (!isOffscreen(0, 0)) {
                getBox(2, tmpBoxA);
                Projectiles.spawn(tmpBoxA[0] << 8, tmpBoxA[1] << 8, 0, getDirection(), GameState.player.attributes[4]);
            }
            return;
        } else {
            // timer over: remove the target and this object
            GameState.bonusTimer = 0;
            // BattleHero.follower must be non-null here, since setDone is called on it.
            BattleHero.followerActive = false;
            BattleHero.follower.setDone(false);
            BattleHero.follower = null;
            setDone(false);
        }
    }

    /** Type 501 – entrance that opens dialog 32 when the player presses the action key on it. */
    public final void updateMapEntrance() {
        if (hasState(1074266112)) {
            // Column 15 sets GameState.currentMap as soon as the entrance is set up, before the
            // player uses it; column 16 picks the levelCleared slot.
            GameState.currentMap = getParam(16399);
            levelIndex = getParam(16400);
            if (levelCleared[levelIndex]) {
                setAction(9);
                playAnimation(1);
            } else {
                setAction(0);
            }
            clearState(1074266112);
        }
        switch (camp) {
        case 0: {
            getSpriteBox(classIndex, tmpBoxA);
            GameState.player.getBox(1, tmpBoxB);
            // Input 16384 is the action key that types 107, 109, 300 and 501 test.
            if (DrawUtil.intersects(tmpBoxA, tmpBoxB) && Input.isPressed(16384)) {
                GameState.showDialog(32);
                GameState.pendingRedraw = true;
            }
            // When GameState.dialogChoices exists and entry 3 is true, the array is nulled so the
            // result is used only once, the slot is marked cleared and the entrance is removed.
            // Any entrance in camp 0 running this frame can consume it.
            if (GameState.dialogChoices != null && GameState.dialogChoices[3]) {
                GameState.dialogChoices = null;
                setDone(false);
                levelCleared[levelIndex] = true;
                return;
            }
            } break;
        // A cleared entrance plays animation 1 in action 9 and is removed once that animation
        // reports status 4.
        case 9:
            if (animation.hasStatus(4)) {
                setDone(false);
            }
            break;
        }
    }

    /** Type 126 – shot moved by {@link #jumpOffsets}; hurts the player on contact. */
    private void updatePatternShot()
    {
        if (hasState(1074266112))
        {
            clearState(1074266112);
        }
        // Velocity is reread every frame from pair jumpFrame of row jumpKind. Rows hold 3, 4 and 5
        // pairs, and jumpFrame must stay below that count. For example, kind 0 frame 2 gives velX
        // 0 and velY 2560, which is 10 pixels per frame along y.
        velX = jumpOffsets[jumpKind][(jumpFrame * 2)];
        velY = jumpOffsets[jumpKind][(jumpFrame * 2) + 1];
        posX += velX;
        posY += velY;
        if (isOffscreen(200, 200))
        {
            setDone(false);
            return;
        }
        // Only action 0 hurts, and it hurts on every frame of overlap, not once.
        if (actionId == 0)
        {
            getBox(1, tmpBoxA);
            GameState.player.getBox(1, tmpBoxB);
            if (DrawUtil.intersects(tmpBoxA, tmpBoxB))
            {
                GameState.player.takeDamage(attributes[4]);
            }
        }
    }

    /** Type 121 – diagonal shot at a random speed; hurts the player on contact. */
    private void updateDiagonalShot()
    {
        if (hasState(1074266112))
        {
            clearState(1074266112);
            playAnimation(0);
            // The speed is DrawUtil.random(10, 20) pixels per frame, shifted into 8-bit-fraction
            // units: 10 becomes 2560.
            dashDistance = DrawUtil.random(10, 20);
            dashDistance <<= 8;
        }
        // Direction 1 moves x negative, any other direction moves x positive; y always grows by
        // the same amount.
        if (getDirection() == 1)
        {
            posX += -dashDistance;
            posY += dashDistance;
        }
        else
        {
            posX += dashDistance;
            posY += dashDistance;
        }
        if (isOffscreen(200, 200))
        {
            setDone(false);
            return;
        }
        if (actionId == 0)
        {
            getBox(1, tmpBoxA);
            GameState.player.getBox(1, tmpBoxB);
            if (DrawUtil.intersects(tmpBoxA, tmpBoxB))
            {
                GameState.player.takeDamage(attributes[4]);
            }
        }
    }

    /** Type 4 – projectile; {@code mode} selects aiming and what it hits. */
    private void updateProjectile() {
        if (hasState(1074266112)) {
            clearState(1074266112);
            // Column 16 is mode, 17 the hit animation, 18 stop-on-land and 19 persistent.
            setAction(0);
            fireTicks = 0;
            mode = getParam(16400);
            hitSubState = getParam(16401);
            stopOnLand = getParam(16402) != 0;
            persistent = getParam(16403) != 0;
            // Setup returns before moving, so the first motion comes on the next frame.
            return;
        }
        // In camp 1 the shot stops moving. Every frame it damages each touching actor that has
        // typeFlags bit 1, more than 0 of attributes[0], a stunTimer of 0 or less and state
        // -2147483640, by Frames.attackBonus[3][0]. It is removed when its animation reports
        // status 4.
        if (camp == 1) {
            Object unusedHit = null;
            for (int index = GameState.firstActive; index != -1; index = GameState.nextIndex[index]) {
                Sprite2 sprite = GameState.actors[index];
                if ((GameData.typeFlags[sprite.typeId] & 1) != 0 && sprite.attributes[0] > 0 && sprite.stunTimer <= 0 && sprite.hasState(-2147483640) && collidesWith(sprite)) {
                    sprite.takeDamage(Frames.attackBonus[3][0]);
                }
            }
            if (animation.hasStatus(4)) {
                setDone(false);
            }
            return;
        }
        // leave when too far away, or outside the fixed screen of these scenes
        if (GameState.mode != BattleHero.modeStart && GameState.mode != BattleHero.modeEnd) {
            // 61440 and 81920 are 240 and 320 pixels, one screen width and height away from the
            // player.
            if (Math.abs(posX - GameState.player.posX) >= 61440 || Math.abs(posY - GameState.player.posY) >= 81920) {
                setDone(false);
                return;
            }
        } else if (posX >= 61440 || posX <= 0 || posY >= 81920 || posY <= 0) {
            setDone(false);
            return;
        }
        if (mode == 1) {
            // aim at the player
            GameState.player.getBox(1, tmpBoxA);
            // The target is the centre of the player's body box, in 8-bit-fraction units.
            int targetX = (tmpBoxA[0] + tmpBoxA[2]) / 2 << 8;
            int targetY = (tmpBoxA[1] + tmpBoxA[3]) / 2 << 8;
            getBox(2, tmpBoxA);
            // It aims only while velX is 0 and box 2 is not empty, so the velocity is set once and
            // then kept. The angle is measured from the top-left corner of box 2, and the speeds
            // are 30 and 27 pixels per frame scaled by cos and sin.
            if (tmpBoxA[0] != tmpBoxA[2] && tmpBoxA[1] != tmpBoxA[3] && velX == 0) {
                int angle = DrawUtil.angle(targetX - (tmpBoxA[0] << 8), targetY - (tmpBoxA[1] << 8));
                velX = DrawUtil.cosScale(30, angle) << 8;
                velY = DrawUtil.sinScale(27, angle) << 8;
            }
        }
        if (mode == 3) {
            // aim from the player's target sprite at the nearest enemy
            Sprite2 target;
            // The shot ends at once when findNearest returns null or the hero has no follower.
            // Otherwise it aims from the follower's body box, with the same velX == 0 guard as
            // mode 1.
            if ((target = findNearest(-1, -1, 1, 240, 0, 0)) == null || BattleHero.follower == null) {
                setDone(false);
                return;
            }
            target.getBox(1, tmpBoxA);
            int targetX = (tmpBoxA[0] + tmpBoxA[2]) / 2 << 8;
            int targetY = (tmpBoxA[1] + tmpBoxA[3]) / 2 << 8;
            BattleHero.follower.getBox(1, tmpBoxA);
            if (tmpBoxA[0] != tmpBoxA[2] && tmpBoxA[1] != tmpBoxA[3] && velX == 0) {
                int angle = DrawUtil.angle(targetX - (tmpBoxA[0] << 8), targetY - (tmpBoxA[1] << 8));
                velX = DrawUtil.cosScale(30, angle) << 8;
                velY = DrawUtil.sinScale(27, angle) << 8;
            }
        }
        // Position moves before velocity changes, so an acceleration shows up one frame later.
        posX += velX;
        posY += velY;
        velX += accelX;
        velY += accelY;
        updatePhysics();
        getBox(1, tmpBoxA);
        checkTiles(tmpBoxA, getDirection(), 0);
        // With stopOnLand, landing while velY is still non-zero switches to action 1 and the hit
        // animation.
        if (stopOnLand && velY != 0 && onGround) {
            playAnimation(hitSubState);
            setAction(1);
        }
        if (mode == 4 || mode == 5 || mode == 3) {
            // hit enemies
            getBox(2, tmpBoxA);
            Object unusedHit = null;
            for (int index = GameState.firstActive; index != -1; index = GameState.nextIndex[index]) {
                Sprite2 sprite = GameState.actors[index];
                // Type 9 objects in action 0 are marked with state 1074790400, which
                // updateHitTrigger reacts to; marking them does not stop the shot.
                if (GameData.tileFlags[sprite.typeId] == 9 && sprite.actionId == 0 && canHit(sprite)) {
                    sprite.setFlag(1074790400);
                }
                if ((GameData.typeFlags[sprite.typeId] & 1) != 0 && sprite.attributes[0] > 0 && sprite.stunTimer <= 0 && sprite.hasState(-2147483640) && canHit(sprite)) {
                    // The combo count rises by stats[0] of the item in equipped slot 3 when the
                    // bonus is unlocked and that item's id is 15; otherwise it rises by 1.
                    if (BattleHero.bonusUnlocked && ItemStore.equippedItems[3].itemId == 15) {
                        BattleHero.comboHits += ItemStore.equippedItems[3].stats[0];
                    } else {
                        BattleHero.comboHits++;
                    }
                    setFlag(1073807360);
                    sprite.setFlag(1082130432);
                    // If the enemy faces the shot, the effect spawns at the screen centre (camera
                    // plus 120, 160). Otherwise it spawns at the centre of the enemy's box, where
                    // << 7 on the sum halves it and shifts it into 8-bit-fraction units in one
                    // step.
                    boolean facing = sprite.isFacing(this);
                    sprite.getBox(1, tmpBoxA);
                    Sprite2 hitEffect = null;
                    // The effect type comes from the player's column 15, but it spawns only when
                    // this shot's own column 15 is not negative.
                    if (getParam(16399) >= 0) {
                        if (facing) {
                            (hitEffect = Sprite2.spawn(GameState.player.getParam(16399), 120 + Camera.cameraX << 8, 160 + Camera.cameraY << 8, false)).setFacing(GameState.player.getDirection());
                        } else {
                            hitEffect = Sprite2.spawn(GameState.player.getParam(16399), tmpBoxA[0] + tmpBoxA[2] << 7, tmpBoxA[3] + tmpBoxA[1] << 7, false);
                        }
                        hitEffect.setFacing(GameState.player.getDirection());
                    }
                    if (hitEffect != null) {
                        hitEffect.lifeTime = 100;
                        // An enemy facing the shot gets effect animation 4; any other enemy gets
                        // one picked by DrawUtil.random(0, 3).
                        if (!facing) {
                            hitEffect.playAnimation(DrawUtil.random(0, 3));
                        } else {
                            hitEffect.playAnimation(4);
                        }
                    }
                    // Only the first enemy hit in the loop counts; the return skips the player
                    // branch and the removal checks.
                    playAnimation(hitSubState);
                    setAction(1);
                    return;
                }
            }
        }
        // Modes 0, 1 and 5 with positive attributes[4] hit the player below. Modes 3 and 4 do
        // nothing more here. Other modes with positive attributes[4] use applyContact. With
        // attributes[4] of 0 or less nothing is hit in this step.
        if (mode != 0 && mode != 1 && mode != 5 || attributes[4] <= 0) {
            if (attributes[4] > 0 && mode != 4 && mode != 5 && mode != 3) {
                applyContact();
            }
        } else {
            // hit the player
            getBox(2, tmpBoxA);
            // An empty box 2 means no hit area this frame; the return also skips the removal
            // checks and fireTicks.
            if (tmpBoxA[0] == tmpBoxA[2] || tmpBoxA[1] == tmpBoxA[3]) {
                return;
            }
            if (canHit(GameState.player)) {
                GameState.player.takeDamage(attributes[4]);
                GameState.player.getBox(1, tmpBoxA);
                Sprite2 hitEffect = null;
                if (getParam(16399) >= 0) {
                    // The last argument is true when this shot's direction is -1.
                    hitEffect = Sprite2.spawn(GameState.player.getParam(16399), tmpBoxA[0] + tmpBoxA[2] << 7, tmpBoxA[3] + tmpBoxA[1] << 7, getDirection() == -1);
                }
                if (hitEffect != null) {
                    hitEffect.lifeTime = 100;
                    hitEffect.playAnimation(1);
                }
                playAnimation(hitSubState);
                setAction(1);
            }
        }
        // Unless the shot is persistent, a finished animation removes it; off-screen shots are
        // removed as well.
        if (animation.hasStatus(4) && !persistent) {
            setDone(false);
            return;
        }
        if (isOffscreen(50, 50)) {
            setDone(false);
            return;
        }
        fireTicks++;
    }

    /** Type 107 – door that opens with a key from the inventory. */
    private void updateLockedDoor() {
        if (hasState(1074266112)) {
            // Column 15 picks the slot; a cleared door starts open with action 1 and animation 2.
            levelIndex = getParam(16399);
            if (levelCleared[levelIndex]) {
                setAction(1);
                playAnimation(2);
                animation.setFlag(8);
            } else {
                setAction(0);
            }
            clearState(1074266112);
        } else {
            // The difference is shifted before the test, so 20 is in pixels; the door reacts only
            // in camp 0.
            if (camp == 0 && Math.abs(GameState.player.posX - posX >> 8) <= 20) {
                if (GameState.player.isFacing(this) && Input.isPressed(16384)) {
                    // Resetting input makes one press count as one attempt.
                    Input.reset();
                    // look for a key in the inventory
                    for (int i = 0; i < ItemStore.ownedItems.size(); i++) {
                        InventoryStack entry;
                        // The first owned item whose text(0) ends with the given suffix is taken.
                        // It is removed from the list, the door opens and its slot is marked
                        // cleared. If no item matches, the message below is shown instead.
                        if ((entry = (InventoryStack)ItemStore.ownedItems.elementAt(i)).text(0).endsWith("\u94a5\u5319")) {
                            // The method returns right after removing, so the shifted indices are
                            // never visited.
                            ItemStore.ownedItems.removeElementAt(i);
                            setAction(1);
                            playAnimation(1);
                            animation.setFlag(8);
                            levelCleared[levelIndex] = true;
                            GameState.player.showMessage(0, "\u4f7f\u7528\u6076\u9b54\u94a5\u5319", (byte)0);
                            return;
                        }
                    }
                    // This message is shown when no owned item matched.
                    GameState.player.showMessage(0, "\u9700\u8981\u6076\u9b54\u94a5\u5319", (byte)0);
                }
            }
        }
    }

    /** Type 300 – zone the player can press the action key in. */
    public final void updateInteractZone() {
        if (hasState(1074266112)) {
            // Column 15 goes into skillTimers[0].
            skillTimers[0] = getParam(16399);
            clearState(1074266112);
        }
        // The zone is removed on the frame zoneFlags[actionId] is 1, so actionId must be in 0..3.
        if (zoneFlags[actionId] == 1) {
            setDone(false);
            return;
        }
        getBox(1, tmpBoxA);
        GameState.player.getBox(1, tmpBoxB);
        // A press inside the zone is consumed by Input.reset.
        if (DrawUtil.intersects(tmpBoxA, tmpBoxB) && Input.isPressed(16384)) {
            Input.reset();
        }
    }

    /** Type 211 – slows down, then homes in on the player once near. */
    public final void updateHomingOrb()
    {
        if (hasState(1074266112))
        {
            setAction(0);
            clearState(1074266112);
        }
        else
        {
            switch(camp)
            {
            case 0:
                posX += velX;
                posY += velY;
                velX += accelX;
                velY += accelY;
                // Once velY is no longer negative, both speeds are zeroed and the orb hangs in
                // place until the player comes near.
                if (velY >= 0) {
                    velY = 0;
                    velX = 0;
                }
                // The distance test squares in long, so offsets of many screens cannot overflow
                // int.
                int h = posX - GameState.player.posX;
                int v = posY - GameState.player.posY;
                // 655360000 is 25600 squared. In 8-bit-fraction units that is 100 pixels, so the
                // orb starts homing once the player is within 100 pixels of it.
                if ((long) h * h + (long) v * v <= 655360000) {
                    setAction(1);
                }
            break;
            case 1:
                    // move a fifth of the way, at least 5 pixels
                    h = (GameState.player.posX);
                    // The target point is 32 pixels above the player's position.
                    v = (GameState.player.posY - (32 * 0x100));
                    h -= posX;
                    v -= posY;
                    // Each axis moves a fifth of the remaining distance, at least 5 pixels. For
                    // example, 40 pixels away gives 10240 / 5 = 2048, so it moves 8 pixels; 10
                    // pixels away gives 512, raised to 1280 (5 pixels). An offset of exactly 0
                    // also becomes plus 5 pixels.
                    h /= 5;
                    if (h < (5 * 0x100) && h >= 0) {
                        h = 5 * 0x100;
                    }
                    if (h > -(5 * 0x100) && h < 0) {
                        h = -(5 * 0x100);
                    }
                    v /= 5;
                    if (v < (5 * 0x100) && v >= 0) {
                        v = 5 * 0x100;
                    }
                    if (v > -(5 * 0x100) && v < 0) {
                        v = -(5 * 0x100);
                    }
                    posX += h;
                    posY += v;
                    getBox(1, tmpBoxA);
                    GameState.player.getBox(1, tmpBoxB);
                    // Touching the player switches to action 2 with animation 1; case 2 removes
                    // the orb once that animation reports status 4.
                    if (DrawUtil.intersects(tmpBoxA, tmpBoxB)) {
                        setAction(2);
                        playAnimation(1);
                    }
            break;
            case 2:
                if (animation.hasStatus(4))
                {
                    setDone(false);
                }
            break;
            }
        }
    }

    /** Type 204 – starts moving once the player touches it. */
    public final void updateTouchEffect()
    {
        if (hasState(1074266112))
        {
            clearState(1074266112);
            triggered = false;
            return;
        }
        // Contact uses the box getSpriteBox gives for this classIndex, not box 1.
        getSpriteBox(classIndex, tmpBoxA);
        GameState.player.getBox(1, tmpBoxB);
        if (DrawUtil.intersects(tmpBoxA, tmpBoxB) && !triggered)
        {
            playAnimation(1);
            triggered = true;
        }
        // Motion applies the velocity first and then the acceleration, as in type 4.
        if (triggered)
        {
            posX += velX;
            posY += velY;
            velX += accelX;
            velY += accelY;
        }
        if (triggered)
        {
            if (animation.hasStatus(4))
            {
                setDone(false);
            }
        }
    }

    /** Type 3 – limits the viewport to a block of screens while the player is inside it. */
    public final void updateCameraZone()
    {
        if (hasState(1074266112))
        {
            // Columns 15 to 18 give the zone's left and top and its width and height, all counted
            // in screens of 240 by 320 pixels.
            skillTimers[0] = getParam(16399);
            skillTimers[1] = getParam(16400);
            skillTimers[2] = getParam(16401);
            skillTimers[3] = getParam(16402);
            clearState(1074266112);
        }
        // The test uses the player's next position (position plus velocity) in pixels.
        int cellX = GameState.player.posX + GameState.player.velX >> 8;
        int cellY = GameState.player.posY + GameState.player.velY >> 8;
        // For example, skillTimers 1, 0, 2, 1 cover x 240..719 and y 0..319.
        boolean inX = cellX >= skillTimers[0] * 240 && cellX <= ((skillTimers[0] + skillTimers[2]) * 240 - 1);
        boolean inY = cellY >= skillTimers[1] * 320 && cellY <= ((skillTimers[1] + skillTimers[3]) * 320 - 1);
        if (locked) {
            return;
        }
        // The first zone to run while lastZone is -1 takes the camera even with the player
        // outside; after that, a zone applies its bounds only while it holds the player.
        if (lastZone == -1 || inX && inY) {
            Camera.hasBounds = true;
            // The bounds are cast to short, so values past 32767 pixels wrap.
            Camera.bounds[0] = (short) (skillTimers[0] * 240);
            Camera.bounds[1] = (short) (skillTimers[1] * 320);
            Camera.bounds[2] = (short) (Camera.bounds[0] + skillTimers[2] * 240);
            Camera.bounds[3] = (short) (Camera.bounds[1] + skillTimers[3] * 320);
            Camera.updateCamera(false);
            // Moving into a different zone sets stageStep to 2.
            if (lastZone != classIndex) {
                GameState.stageStep = 2;
            }
            lastZone = classIndex;
        }
    }

    /** Type 8 – money drop. */
    public final void updateMoneyDrop() {
        if (hasState(1074266112)) {
            clearState(1074266112);
            // 50% worth 1, 40% worth 10, 10% worth 100
            int roll;
            // For example, a roll of 73 is above 50 and at most 90, so the drop is worth 10 and
            // uses action and animation 1.
            if ((roll = DrawUtil.random(1, 100)) <= 50) {
                reward = 1;
                setAction(0);
                playAnimation(0);
            } else {
                if (roll <= 90) {
                    reward = 10;
                    setAction(1);
                    playAnimation(1);
                } else {
                    reward = 100;
                    setAction(2);
                    playAnimation(2);
                }
            }
            return;
        }
        BattleHero player = GameState.player;
        int unusedIndex = 0;
        updatePhysics();
        // On the ground all motion stops, so the drop lies still.
        if (onGround) {
            accelY = 0;
            velY = 0;
            accelX = 0;
            velX = 0;
        }
        // On pickup the amount is shown and added to gold, and the object ends. setFlag uses the
        // same value the time-out test reads.
        if (collidesWith(player)) {
            GameState.player.showMessage(reward, "\u91d1\u94b1+" + reward, (byte)1);
            GameState.player.addGold(reward);
            setDone(false);
            setFlag(-2147483520);
            return;
        }
        // disappears after a while unless the flag is set
        if (classIndex < 0 && timer++ > 300 && !hasState(-2147483520)) {
            // Only spawned drops (classIndex below 0) time out. timer++ > 300 first holds when
            // timer was 301, which is the 302nd update after setup.
            setDone(false);
        }
    }

    /** Type 7 – item pickup. */
    private void updateItemDrop()
    {
        if (hasState(1074266112))
        {
            clearState(1074266112);
            // A pickup placed in the scene names its item in columns 15 and 16; spawned drops get
            // theirs from the spawner.
            if (classIndex >= 0) {
                itemKind = getParam(16399);
                itemId = getParam(16400);
            }
            return;
        }
        updatePhysics();
        if (onGround) {
            // Only the horizontal speed is zeroed on landing; vertical motion is left to
            // updatePhysics.
            velX = 0;
        }
        if (collidesWith(GameState.player))
        {
            // Adds one of the item, then builds a separate InventoryStack only to get text(0) for
            // the message.
            ItemStore.addItem(itemKind, itemId, 1);
            InventoryStack dialog;
            dialog = InventoryStack.create(itemKind, itemId, 1);
            GameState.player.showMessage(0, dialog.text(0), (byte)0);
            setDone(false);
        }
        // disappears after a while unless the flag is set
        if (classIndex < 0 && timer++ > 300 && !hasState(-2147483520))
        {
            setDone(false);
        }
    }

    /** Type 109 – choice menu opened with the action key. */
    private void updateChoiceMenu()
    {
        if (hasState(1074266112))
        {
            clearState(1074266112);
            setAction(0);
        }
        getSpriteBox(classIndex, tmpBoxA);
        GameState.player.getBox(1, tmpBoxB);
        // Opens only in camp 0 with a non-zero menuCount, while the menu box overlaps the player's
        // body box and the action key is pressed.
        if (DrawUtil.intersects(tmpBoxA, tmpBoxB) && camp == 0 && menuCount != 0 && Input.isPressed(16384)) {
            // open the menu
            setAction(1);
            menuCursor = menuCount - 1;
            menuOpen = true;
            Input.reset();
            return;
        }
        if (camp == 1) {
            // move cursor up
            if (Input.isPressed(1)) {
                // Each key branch returns after Input.reset, so at most one key is handled per
                // frame.
                menuCursor--;
                if (menuCursor < 0) {
                    menuCursor = 0;
                }
                Input.reset();
                return;
            }
            // move cursor down
            if (Input.isPressed(2)) {
                menuCursor++;
                if (menuCursor > menuCount - 1) {
                    menuCursor = menuCount - 1;
                }
                Input.reset();
                return;
            }
            // cancel
            if (Input.isPressed(8192)) {
                setAction(0);
                menuOpen = false;
                Input.reset();
                return;
            }
            // confirm
            if (Input.isPressed(20480) || Input.isHeld(20480)) {
                menuChosen = true;
                menuOpen = false;
                // The panel is closed when play resumes after the shop or the quest list.
                setAction(0);
                return;
            }
        }
    }

    /** Type 108 – starts its effect after a delay read from the script. */
    private void updateDelayedEffect()
    {
        if (hasState(1074266112))
        {
            // Column 15 is the delay. The check follows setup on the same frame, so 0 starts the
            // effect at once. For example, 30 starts it on the 31st update, counting setup as the
            // first.
            targetTicks = getParam(16399);
            tickCount = 0;
            setAction(0);
            clearState(1074266112);
        }
        // The test matches on one frame only; tickCount keeps counting afterwards.
        if (tickCount == targetTicks) {
            setAction(1);
            playAnimation(0);
        }
        tickCount++;
        // While in camp 1 and on screen, it spawns a projectile every frame at its own position,
        // tagged with the current frame's effect value.
        if (camp == 1 && !isOffscreen(0, 0))
        {
            int frameTag = getFrameEffect();
            Projectiles.spawn(posX, posY, frameTag, getDirection(), 0);
        }
    }

    /** Type 9 – reacts once to being hit and spawns its effect. */
    public final void updateHitTrigger() {
        if (hasState(1074266112)) {
            effectId2 = getParam(16408);
            clearState(1074266112);
        }
        // On a hit it plays animation 1 in action 4, sets state -2147483392 and spawns effectId2
        // facing the way the player faces. Type 4 shots mark only type 9 objects in action 0, so
        // after this they leave it alone.
        if (hasState(1074790400)) {
            setAction(4);
            playAnimation(1);
            setFlag(-2147483392);
            clearState(1074790400);
            Projectiles.spawn(posX, posY, effectId2, GameState.player.getDirection(), 0);
            return;
        }
        if (actionId == 1 && animation.hasStatus(4)) {
            setDone(false);
        }
    }

    /** Type 1000 – removes itself once its animation has finished ({@code animation.hasStatus(4)}). */
    public final void updateOneShot() {
        if (hasState(1074266112)) {
            clearState(1074266112);
        }
        if (animation.hasStatus(4)) {
            // When the finished animation has id 9, it sets BattleHero.skillQueued and clears
            // Monster.paused before removal.
            if (animation.animId == 9) {
                BattleHero.skillQueued = true;
                Monster.paused = false;
            }
            setDone(false);
        }
    }

    /** Type 214 – moving platform that carries the player. */
    private void updateMovingPlatform() {
        if (hasState(1074266112)) {
            clearState(1074266112);
            // Columns 15 to 19 go into skillTimers 0 to 4: speed in pixels per frame, travel
            // distance in pixels, a direction code 0..3, a start delay and a start mode.
            skillTimers[4] = getParam(16403);
            skillTimers[0] = getParam(16399);
            skillTimers[1] = getParam(16400);
            skillTimers[2] = getParam(16401);
            skillTimers[3] = getParam(16402);
            // Codes 0 and 1 move on y, codes 2 and 3 on x. skillTimers[5] and [6] are the two
            // ends, and [7] is the current direction sign. For example, code 0 at y 100 with
            // distance 60 gives ends 100 and 40, and it moves toward 40 first.
            if (skillTimers[2] == 0) {
                skillTimers[7] = -1;
                skillTimers[5] = lastPosY >> 8;
                skillTimers[6] = (lastPosY >> 8) + skillTimers[1] * skillTimers[7];
            } else {
                if (skillTimers[2] == 1) {
                    skillTimers[7] = 1;
                    skillTimers[6] = lastPosY >> 8;
                    skillTimers[5] = (lastPosY >> 8) + skillTimers[1] * skillTimers[7];
                } else {
                    if (skillTimers[2] == 2) {
                        skillTimers[7] = -1;
                        skillTimers[5] = lastPosX >> 8;
                        skillTimers[6] = (lastPosX >> 8) + skillTimers[1] * skillTimers[7];
                    } else if (skillTimers[2] == 3) {
                        skillTimers[7] = 1;
                        skillTimers[6] = lastPosX >> 8;
                        skillTimers[5] = (lastPosX >> 8) + skillTimers[1] * skillTimers[7];
                    }
                }
            }
            setAction(0);
            return;
        }
        GameState.player.checkTarget(this);
        // timer grows by getTickRate every frame and is never reset, so after the first start each
        // stop at an end is followed by a restart on the next camp 0 frame.
        timer += getTickRate();
        switch (camp) {
        case 0:
            // Mode 1 starts after the delay. Mode 0 starts when the player stands on it or its
            // position changed since the last frame.
            if (skillTimers[4] == 1) {
                if (timer > skillTimers[3] * getTickRate()) {
                    setAction(1);
                    if (skillTimers[2] == 1 || skillTimers[2] == 0) {
                        velY = Math.abs(skillTimers[0]) * skillTimers[7] << 8;
                    } else {
                        velX = Math.abs(skillTimers[0]) * skillTimers[7] << 8;
                    }
                }
            } else if (skillTimers[4] == 0 && (GameState.player.platform == this || lastPosY != posY 
                || lastPosX != posX)) {
                setAction(1);
                if (skillTimers[2] == 1 || skillTimers[2] == 0) {
                    velY = Math.abs(skillTimers[0]) * skillTimers[7] << 8;
                } else {
                    velX = Math.abs(skillTimers[0]) * skillTimers[7] << 8;
                }
            }
            break;
        case 1:
            // Reaching the end in the travel direction clamps it there, flips the sign and drops
            // back to action 0, which restarts it in the other direction.
            advancePos();
            if (skillTimers[7] == 1) {
                if (skillTimers[2] == 1 || skillTimers[2] == 0) {
                    if (posY >= skillTimers[5] << 8) {
                        posY = skillTimers[5] << 8;
                        skillTimers[7] = skillTimers[7] * -1;
                        setAction(0);
                    }
                } else if (posX >= skillTimers[5] << 8) {
                    posX = skillTimers[5] << 8;
                    skillTimers[7] = skillTimers[7] * -1;
                    setAction(0);
                }
            } else if (skillTimers[2] == 1 || skillTimers[2] == 0) {
                if (posY <= skillTimers[6] << 8) {
                    posY = skillTimers[6] << 8;
                    skillTimers[7] = skillTimers[7] * -1;
                    setAction(0);
                }
            } else if (posX <= skillTimers[6] << 8) {
                posX = skillTimers[6] << 8;
                skillTimers[7] = skillTimers[7] * -1;
                setAction(0);
            }
            break;
        }
        if (GameState.player.platform != null && GameState.player.platform == this) {
            // Keeps the player on the platform's y with the pixel offset of the
            // platform animation's box top (animation.box[1]), shifted into 8-bit-fraction units.
            GameState.player.posY = posY + (animation.box[1] << 8);
            // On horizontal platforms the player is pushed by the platform's velX; in camp 0 that
            // push is set back to 0.
            if (skillTimers[2] == 2 || skillTimers[2] == 3) {
                GameState.player.pushX = velX;
            }
            if (camp == 0) {
                GameState.player.pushX = 0;
            }
        }
    }

    /** Draws the open type 109 menu; other types draw normally. */
    public final void paint(Graphics graphics) {
        // The open menu is drawn at fixed screen coordinates, with each row a frame of the
        // object's sprite, 25 pixels apart from y 60.
        if (GameData.tileFlags[typeId] == 109) {
            if (camp == 1) {
                int unusedA = 0;
                int textY = 60;
                int unusedB = 0;
                // panel with the "back" label
                ScreenEffects.drawPanelFrame(graphics,  70, 40, 100, 55 + (menuCount - 1) * 25, Integer.MIN_VALUE, 0);
                graphics.setColor(0);
                graphics.drawString("\u8fd4\u56de", 170, 95 + (menuCount - 1) * 25, 40);
                // A new Sprite is built from GameData.objects[animId] on every paint, and row r
                // uses frame row r.
                Sprite sprite = new Sprite(GameData.objects[animId]);
                for (int row = 0; row <= menuCount - 1; row++) {
                    sprite.setFrameAt(0, row, 1);
                    sprite.setPosition(120, textY);
                    sprite.draw(graphics);
                    textY += 25;
                }
                if (actionId != 9) {
                    playAnimation(9);
                }
                // After the loop textY is 60 + 25 * menuCount, so the cursor sits at y 64 + 25 *
                // menuCursor, 4 pixels below the top of its row.
                animation.setPosition(120, textY - (menuCount * 25) + 4 + 25 * menuCursor);
                animation.draw(graphics);
                // updatePhysics runs here in paint, so an open menu object also advances its
                // physics while it is drawn.
                updatePhysics();
            }
        } else {
            // Every type other than 109 draws through Sprite2, followed by the shared overlay
            // panel if one is set.
            super.paint(graphics);
            if (overlayPanel != null) {
                GameState.drawOverlay(graphics, overlayPanel);
            }
        }
    }

}

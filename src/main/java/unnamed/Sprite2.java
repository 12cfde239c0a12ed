/*
 * Models one game actor that ties a Sprite animation to fixed-point physics, tile collision,
 * combat and floating messages. update handles event start, timed effects and pending hits, then
 * returns whether subclass logic may go on. updatePhysics turns velocity into a planned step:
 * resolveMove sweeps the body box through the 16-pixel tile grid, checkTiles records ground,
 * ladder, wall and pit contacts, and applyMotion commits the step. Combat runs from applyContact
 * or attackPlayer, which mark the target and fill its hitInfo through rollHit, to receiveHit on
 * the target's next update. The static scratch boxes, camera flags and GameState tables are shared
 * by every actor, so any call that uses tmpBoxA or tmpBoxB overwrites the previous contents.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Game actor: position, velocity and acceleration are 24.8 fixed point (pixel value << 8), state
 * is its slot in GameState.actors (-1 when free), and statusFlags holds the bits set through
 * setFlag/clearState.
 */
public class Sprite2 {
    /**
     * Holds the boxes that getBox reads: indices 0..3 are the body box and 4..7 the attack box,
     * both relative to the actor origin, as left, top, right, bottom.
     */
    public Sprite animation;
    /**
     * Slot in GameState.actors; load refuses an actor whose value is already 0 or more, and
     * tryRelease frees it by setting -1.
     */
    public int state;
    /**
     * Row of GameData.attrOffsets that getParam and setAttr address; a negative value means the
     * actor has no row of its own and reads the template row in slotIndex instead.
     */
    public int classIndex;
    public int typeId;
    public int flags;
    /**
     * Template row used by getParam when classIndex is negative; spawn sets it, and load resets it
     * to -1.
     */
    public int slotIndex = -1;
    /**
     * Fixed point: a pixel position of 100 is stored as 100 << 8 = 25600, and every draw or tile
     * lookup shifts it back by 8.
     */
    public int posX;
    public int posY;
    /**
     * Snapshot of the position taken by init; the shown code does not update it afterwards.
     */
    public int lastPosX;
    public int lastPosY;
    /**
     * Velocity and acceleration share the 24.8 format and pass through scaleSpeed before each use,
     * so slow motion divides them by 3.
     */
    public int velX;
    public int velY;
    public int accelX;
    public int accelY;
    public int lifeTime;
    public int actionId;
    public int animId;
    public int camp;
    /**
     * While this is above 0, takeDamage, applyDamage and the area attacks skip the actor; tickStun
     * counts it down and stops at 0.
     */
    public int stunTimer; //怪物眩晕时间
    public boolean moved;
    /**
     * Scratch boxes shared by all actors; collidesWith, canHit, sideCheck and others overwrite
     * them, so a value read from one must be used before the next such call.
     */
    public static short[] tmpBoxA = new short[4];
    public static short[] tmpBoxB = new short[4];
    //标志位
    public int statusFlags;
    public int actionTicks;
    public boolean impactActive;
    public int impactX;
    public int impactY;
    public boolean timedActive;
    public int timedEndAnim;
    public int timedStartAnim;
    public int timedDelay;
    public int timedLoops;
    public boolean timedRestore;
    public boolean movingDown;
    public boolean auxFlag = false;
    public boolean auxFlag2 = false;
    public byte byteAmplifyAtt = 0;
    public byte byteAmplifyDef = 0;
    /**
     * Slot 0 is the value applyDamage changes, bounded by slot 1; slot 2 is bounded by slot 3; 4
     * is attack, 5 is added to incoming damage, 6 and 7 are crit chance and bonus, 11 the exp
     * threshold, 19 the level, 35 exp and 37 the role row.
     */
    public short[] attributes = new short[40];
    public int[] skillTimers = new int[23];
    public boolean initialized;
    public int prevActionId;
    /**
     * Row of the running script in GameData.groupData for this actor, or -1; while it is 0 or more
     * during a script, tryRelease refuses to free the slot.
     */
    public int keyframeIndex;
    /**
     * Current 9-byte row in the keyframe script; updateScript walks it forward or back until its
     * time matches GameState.scriptTime.
     */
    public int frameIndex = 0;
    public byte[][] frameDataA;
    public byte[][] frameDataB;
    public short storedShort;
    public short storedShort2 = 0;
    public byte[] extraBytes;
    public boolean finished;
    /**
     * Shared camera request: the top byte holds lock bits that last until none of them is set,
     * while the two low bytes, when non-zero, override defaultCameraFlags.
     */
    public static int cameraFlags;
    public int defaultCameraFlags;
    public static int cameraLockX;
    public static int cameraLockY;
    /**
     * Vertical camera target worked out by updateCamera before it is passed to Camera.setCenter.
     */
    public int cameraY;
    /**
     * Step planned for this frame in 24.8 units; resolveMove or updatePhysics fills it, and
     * applyMotion adds it to the position and then zeroes it.
     */
    public int moveDx;
    public int moveDy;
    /**
     * Per-actor scratch for resolveMove: the body box before the move and the swept box after
     * clamping.
     */
    public short[] boxOrig;
    /**
     * Optional limit that clampAgainst applies to a single move; after one use it resets itself to
     * the open range of plus or minus 32767.
     */
    public short[] boxLimit;
    public boolean hasLimit;
    /**
     * Bit 1 probes for ground when not moving vertically, 4 and 8 change how probe results are
     * kept, 0x10 keeps the move's direction when it is clamped, 0x20 freezes motion, and 0x1000000
     * turns tile collision on.
     */
    public int moveFlags;
    /**
     * Extra displacement, such as knock-back from applyDrift, that resolveMove adds to the
     * velocity; updatePhysics clears it after each step.
     */
    public int pushX;
    public int pushY;
    public boolean gravityUp;
    /**
     * Result of the last resolveMove: 1 ground probe, 2 probe found nothing, 4 blocked in x, 8
     * blocked in y or on a slope, with 0x40, 0x80 and 0x100 describing the slope tile.
     */
    public int hitResult;
    private int[] targetBox;
    private int[] sourceBox;
    private short[] movedBox;
    public boolean inPit;
    /**
     * These contact flags are cleared and refilled by checkTiles, and checkPlatform can add to
     * them afterwards.
     */
    public boolean blockedFront;
    public boolean blockedTop;
    public boolean onGround;
    public boolean blockedSide;
    public boolean onLadder;
    public int slopeDir;
    // 这三个是阻挡移动的地图块index掩码
    public static int platformMask = 131072;
    public static int floorMask = 101504;
    public static int wallMask = 101376;
    /**
     * Indexed by box side (0 left, 1 top, 2 right, 3 bottom); together they put a clamped edge
     * just outside the blocking tile: for side 0 at (col + 1) * 16, for side 2 at col * 16 - 1.
     */
    private static final short[] edgeTileOffset = {1, 1, 0, 0};
    private static final short[] edgePixelOffset = {0, 0, -1, -1};
    /**
     * Filled by rollHit on the target: 0 reaction animation, 1 unused zero, 2 x drift for
     * applyDrift, 3 damage, 4 the attacker's direction.
     */
    public int[] hitInfo;
    public boolean hitCritical;
    /**
     * Set by checkBlocked to 10 for the side touching the platform actor and to -1 for the others.
     */
    public byte contactLeft;
    public byte contactTop;
    public byte contactRight;
    public byte contactBottom;
    /**
     * Bits chosen by the caller that tell checkBlocked which contact to resolve: 1 from below, 2
     * landing on top, 4 and 8 from the sides relative to facing.
     */
    public int platformSides;
    public Sprite2 platform;
    public static Sprite sharedSprite;
    public static boolean levelChanged;
    public static final byte[] defaultBytes = {2};
    /**
     * Each entry is a String array of text, tick count and type; showMessage adds entries and
     * drawMessageAt plays them out.
     */
    public Vector messages;
    public Vector messagesType2;
    public Vector messagesType3;
    public int effectId;
    public Sprite effectSprite;
    /**
     * Two timed effect slots kept in step: active flag, countdown and per-slot value (damage per
     * pulse for slot 1).
     */
    public boolean[] effectActive;
    public int[] effectTimers;
    public int[] effectValues;
    public Sprite healthBar;
    public static byte byteSetting = 5;
    /** Set to 5 on the player whenever its animation or height changes. */
    public int focusIndex;

    /**
     * Gives each actor its own scratch boxes so resolveMove results do not leak between actors;
     * effectId -1 means no effect sprite yet.
     */
    public Sprite2() {
        new Vector();
        boxOrig = new short[4];
        boxLimit = new short[4];
        targetBox = new int[4];
        sourceBox = new int[4];
        movedBox = new short[4];
        hitInfo = new int[5];
        hitCritical = false;
        messages = new Vector();
        messagesType2 = new Vector();
        messagesType3 = new Vector();
        effectId = -1;
        effectActive = new boolean[2];
        effectTimers = new int[2];
        effectValues = new int[2];
    }

    /**
     * Resets per-spawn runtime state and starts the actor; requires typeId, animId and actionId set
     * beforehand by load or spawn.
     */
    public void init() {
        velX = 0;
        velY = 0;
        accelX = 0;
        accelY = 0;
        stunTimer = 0;
        // Lifetime comes from the per-type table, so every spawn starts with the same value.
        lifeTime = GameData.tileFlagsExtra[typeId];
        actionTicks = 0;
        setFlag(1077936128);
        lastPosX = posX;
        lastPosY = posY;
        moved = false;
        impactActive = false;
        timedActive = false;
        movingDown = false;
        // The animation is created once at the pixel position; later inits keep it, and detach is
        // what releases it.
        if (animation == null && animId != -1) {
            animation = new Sprite(GameData.objects[animId], posX >> 8, posY >> 8);
        }
        // Skill timers and messages are cleared so that nothing from a slot's earlier occupant
        // carries over.
        for (int i = 0; i < skillTimers.length; i++) {
            skillTimers[i] = 0;
        }
        keyframeIndex = -1;
        platform = null;
        messages.removeAllElements();
        messagesType2.removeAllElements();
        messagesType3.removeAllElements();
        // playAnimation runs before the later setFlag so that, for a fresh actor, its loadMotion step
        // depends on the flag set earlier in this method.
        playAnimation(actionId);
        // The second flag is set only after Progress.register, and initialized marks the actor
        // ready before its first update runs.
        Progress.register(this);
        setFlag(1074266112);
        initialized = true;
        clearEffects();
        // Runs one update right away so that event start and pending hits are checked on the spawn
        // frame itself.
        update();
    }

    /**
     * Returns false and keeps the slot when it is already free, when a script is running with this
     * actor on a keyframe, or while status bit 0x100 is set; otherwise it frees the slot.
     */
    public final boolean tryRelease() {
        if (state < 0) {
            return false;
        }
        if (GameState.scriptGroup >= 0 && keyframeIndex >= 0) {
            return false;
        }
        if (hasState(-2147483392)) {
            return false;
        }
        state = -1;
        return true;
    }

    /**
     * Fails when the slot is taken; with a class row it reads status (2), type (0), position (8,
     * 9, in pixels), flags (5), action (7) and camp (3) from GameData.attrData.
     */
    public final boolean load(int state, int classIndex, boolean force) {
        if (this.state >= 0) {
            return false;
        }
        this.classIndex = classIndex;
        slotIndex = -1;
        if (this.classIndex >= 0) {
            statusFlags = getParam(2);
            // A row whose stored status has bit 2, which setDone and startScript write back, is
            // not loaded again unless force is set.
            if (!force && hasState(-2147483646)) {
                return false;
            }
            typeId = getParam(0);
            posX = getParam(8) << 8;
            posY = getParam(9) << 8;
            flags = getParam(5);
            animId = GameData.tileIds[typeId];
            // When debug logging is on, it prints a notice if a shown actor refers to an animation
            // object that has not been loaded.
            if (DebugLog.printErrors && hasState(-2147483640) && animId > 0 && GameData.objects[animId] == null) {
                System.out.println("I'm are a foolish pig~~~ToT");
                System.out.println(new StringBuffer().append("m_classID>>=").append(typeId)
                        .append("   Animationsi's flag is not seleceted").toString());
            }
            actionId = getParam(7);
            camp = getParam(3);
        } else {
            // Rowless actors start with the raw value, giving status bits 4 and 8 plus the sign
            // bit that setFlag cannot reach.
            statusFlags = -2147483636;
        }
        this.state = state;
        return true;
    }

    /**
     * Breaks platform links in both directions, from this actor, the player and every active
     * actor, before it releases the animation, so no one keeps standing on a removed actor.
     */
    public final void detach() {
        if (platform != null) {
            platform = null;
        }
        if (GameState.player.platform == this) {
            GameState.player.platform = null;
        }
        // The active actors form a linked list through GameState.nextIndex that ends at -1.
        for (int index = GameState.firstActive; index != -1; index = GameState.nextIndex[index]) {
            Sprite2 other;
            if ((other = GameState.actors[index]).platform == this) {
                other.platform = null;
            }
        }
        if (animation != null) {
            animation.release();
            animation = null;
        }
    }

    /**
     * Marks the actor done (bits 0x80 and 2, plus 0x40 when permanent), clears the release block
     * 0x100 and stops horizontal motion.
     */
    public final void setDone(boolean permanent) {
        if (this.state < 0) {
            return;
        }
        setFlag(-2147483520);
        clearState(-2147483392);
        setFlag(-2147483646);
        if (permanent) {
            setFlag(-2147483584);
        }
        velX = 0;
        if (classIndex >= 0) {
            // Saves the low status byte and bits 28 and 29 into attribute 2, so a later load sees
            // the done bit and skips the actor.
            setAttr((short) 2, statusFlags & 0x300000ff);
        }
        // The next slot is read before detach so focus can move on to it when this actor held the
        // focus.
        int slot = this.state;
        int next = GameState.nextIndex[slot];
        if (GameState.getActor(this.state) != null) {
            detach();
            if (GameState.focusIndex == slot) {
                GameState.focusIndex = next;
            }
        }
        setAttr((short) 2, statusFlags & 0x300000ff);
    }

    /**
     * Writes into the shared attribute table at this row's offset plus the low byte of attr;
     * rowless actors write nothing.
     */
    public final void setAttr(short attr, int value) {
        if (classIndex < 0) {
            return;
        }
        if (classIndex >= 0) {
            GameData.attrData[(attr & 0xff) + GameData.attrOffsets[classIndex]] = (short) value;
        }
    }

    public static final void setAttrOf(int index, short attr, int value) {
        if (index < 0) {
            return;
        }
        GameData.attrData[(attr & 0xff) + GameData.attrOffsets[index]] = (short) value;
    }

    /**
     * True only when every bit of the masked flag is set, so a flag that masks to 0 always passes.
     */
    public final boolean hasState(int flag) {
        int mask = flag & 0x3fffffff;
        if ((statusFlags & mask) == mask) {
            return true;
        }
        return false;
    }

    /**
     * Sets the facing flag and animation.dir from the sign of dx; dx == 0 leaves facing unchanged.
     */
    public final void setFacing(int dx) {
        if (dx < 0) {
            setFlag(-2147483647);
            if (animation != null) {
                animation.dir = -1;
                return;
            }
        } else if (dx > 0) {
            clearState(-2147483647);
            if (animation != null) {
                animation.dir = 1;
            }
        }
    }

    /**
     * Equal x positions leave facing unchanged, because setFacing ignores 0.
     */
    public final void face(Sprite2 other) {
        setFacing(other.posX - posX);
    }

    /**
     * Reads status bit 1: -1 faces left and 1 faces right.
     */
    public final int getDirection() {
        if (hasState(-2147483647)) {
            return -1;
        }
        return 1;
    }

    /**
     * Only 1 maps to 1; 0 and every other value map to -1.
     */
    public final int toDirection(int value) {
        if (value == 1) {
            return 1;
        }
        return -1;
    }

    public final void setPosition(int x, int y) {
        posX = x << 8;
        posY = y << 8;
    }

    /**
     * Compares the sign of the x offset with the facing: facing right (1) with the other to the
     * right makes posX - other.posX negative, the XOR keeps it negative, and the result is true.
     */
    public final boolean isFacing(Sprite2 other) {
        if ((posX - other.posX ^ getDirection()) < 0) {
            return true;
        }
        return false;
    }

    /**
     * The top two bits of flag are dropped, so the negative and high constants used across the
     * code act as plain low-bit masks.
     */
    public final void setFlag(int flag) {
        statusFlags |= flag & 0x3fffffff;
    }

    public final void clearState(int flag) {
        statusFlags &= ~(flag & 0x3fffffff);
    }

    public final boolean hasTypeFlag(int flag) {
        if ((GameData.typeFlags[typeId] & flag) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Body-box overlap test; it overwrites both shared scratch boxes.
     */
    public final boolean collidesWith(Sprite2 other) {
        getBox(1, tmpBoxA);
        other.getBox(1, tmpBoxB);
        return DrawUtil.intersects(tmpBoxA, tmpBoxB);
    }

    /**
     * Copies attribute columns 10 to 13 of a row, an area box in world pixels that checkRange
     * tests against.
     */
    public static final short[] getSpriteBox(int index, short[] out) {
        System.arraycopy(GameData.attrData, GameData.attrOffsets[index] + 10, out, 0, 4);
        return out;
    }

    /**
     * Rowless actors read their template row through slotIndex and get 0 when they have none.
     */
    public final short getParam(int attr) {
        if (classIndex < 0) {
            return readAttrOf(attr, slotIndex);
        }
        return GameData.attrData[(attr & 0xff) + GameData.attrOffsets[classIndex]];
    }

    public final short readAttrOf(int attr, int index) {
        if (index < 0) {
            return 0;
        }
        return GameData.attrData[(attr & 0xff) + GameData.attrOffsets[index]];
    }

    /**
     * kind 1 copies the body box (animation.box 0..3), any other kind the attack box (4..7), then
     * moves it to world pixels.
     */
    public final void getBox(int kind, short[] out) {
        // Reads the animation's current boxes, so the result changes with the frame.
        int offset = kind == 1 ? 0 : 4;
        System.arraycopy(animation.box, offset, out, 0, 4);
        DrawUtil.offsetBox(out, posX >> 8, posY >> 8);
    }

    /**
     * Adds the pixel y of the origin to box index 1 of the animation.
     */
    public final int bottomY() {
        return animation.box[1] + (posY >> 8);
    }

    public final void getBoxRaw(int kind, short[] out) {
        int offset = kind == 1 ? 0 : 4;
        System.arraycopy(animation.box, offset, out, 0, 4);
    }

    /**
     * Loads velocity and acceleration from the current animation's offset bytes as whole pixels,
     * and mirrors x when status bit 1 (facing left) is set.
     */
    public final void loadMotion() {
        byte[] offsets = animation.getOffsets();
        velX = offsets[0] << 8;
        velY = offsets[1] << 8;
        accelX = offsets[2] << 8;
        accelY = offsets[3] << 8;
        if (hasState(-2147483647)) {
            velX = -velX;
            accelX = -accelX;
        }
    }

    /**
     * Moves the current camp value into prevActionId and stores action as camp and in attribute 3;
     * it clears animation flags 15 and resets the tick count, and -1 is refused.
     */
    public boolean setAction(int action) {
        if (action == -1) {
            return false;
        }
        setAttr((short) 3, action);
        prevActionId = camp;
        camp = action;
        animation.clearFlag(15);
        setHitInfo((short) prevActionId, (short) camp);
        actionTicks = 0;
        return true;
    }

    /**
     * actionId is stored even when the animation cannot play yet, so a later init replays it.
     */
    public final void playAnimation(int action) {
        actionId = action;
        if (animation != null && animation.data != null) {
            // A frozen actor (status bit 0x1000000) keeps its current animation, although actionId
            // has already changed.
            if (hasState(1090519040)) {
                return;
            }
            animation.dir = getDirection();
            animation.setPosition(posX >> 8, posY >> 8);
            try {
                animation.setAnim(action);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Motion is reloaded from the new animation only when bit 0x400000 was set before this
            // call; the flag is then set, so every later play loads motion.
            if (hasState(1077936128)) {
                loadMotion();
            }
            setFlag(1077936128);
            if (this == GameState.player) {
                GameState.player.focusIndex = 5;
            }
        }
    }

    /** Plays anim and sets flag on its animation (8: play once and hold the last frame). */
    public final void playAnimTimed(int anim, int flag) {
        playAnimation(anim);
        if (animation != null) {
            animation.setFlag(flag);
        }
    }

    /**
     * The frame is set before the action is played.
     */
    public final void playActionFrom(int action, int frame) {
        if (animation == null) {
            return;
        }
        animation.setFrame(frame);
        playAnimation(action);
    }

    /**
     * The health bar keeps advancing even while the actor's own animation is frozen.
     */
    public final void updateAnimation() {
        if (animation == null) {
            return;
        }
        if (healthBar != null) {
            healthBar.advance();
        }
        if (hasState(1090519040)) {
            return;
        }
        animation.advance();
    }

    /**
     * Starts the script only in gameMode 4, with no impact or timed sequence running and the
     * player's body box inside this actor's area box.
     */
    public final void checkStart() {
        if (GameState.gameMode == 4 && Progress.impactCount == 0 && Progress.timedAnimCount == 0 && checkRange(GameState.player)) {
            startScript();
        }
    }

    /**
     * Does nothing while the player's attribute 0 is at 0 or below; otherwise it ends any other
     * script actor, marks this one done and persisted, and sets the script globals with time -1.
     */
    public final void startScript() {
        if (GameState.player.attributes[0] > 0) {
            if (GameState.scriptActor != null && GameState.scriptActor != this) {
                GameState.scriptActor.keyframeIndex = -1;
                GameState.scriptActor.setDone(false);
            }
            setFlag(-2147483646);
            if (classIndex >= 0) {
                setAttr((short) 2, statusFlags & 0x300000ff);
            }
            GameState.scriptGroup = GameState.groupFor(classIndex);
            GameState.ownerClass = classIndex;
            GameState.scriptActor = this;
            GameState.scriptTime = -1;
        }
    }

    //固定流程动画更新
    public final void updateScript() {
        // Plays this actor's keyframe script: rows are 9 bytes holding a time in bytes 0 and 1, an
        // action in byte 2, x and y in bytes 4 to 7 and flags in byte 8.
        byte[] script;
        // Picks this actor's script by keyframeIndex within the running group; frameCount is the
        // number of rows.
        int frameCount = (script = GameData.groupData[GameState.scriptGroup][keyframeIndex]).length / 9;
        int offset;
        while (true) {
            offset = frameIndex * 9;
            byte keyFlags = script[offset + 8];
            // A row whose time equals scriptTime is applied, but only on ticks divisible by 3, so
            // each script time unit spans 3 frame ticks.
            if (GameState.scriptTime == DrawUtil.readShort(script[offset + 0], script[offset + 0 + 1])) {
                if (GameState.frameTick % 3 == 0) {
                    // Flag bit 2 hides the actor (a row without it shows it), bit 1 faces it left,
                    // bit 8 leaves the script, and bit 4 removes actors that do not own the script.
                    if ((keyFlags & 2) == 2) {
                        clearState(-2147483640);
                    } else {
                        setFlag(-2147483640);
                    }
                    if ((keyFlags & 1) == 1) {
                        setFlag(-2147483647);
                    } else {
                        clearState(-2147483647);
                    }
                    if ((keyFlags & 8) == 8) {
                        keyframeIndex = -1;
                        return;
                    }
                    if ((keyFlags & 4) == 4 && classIndex != GameState.ownerClass) {
                        keyframeIndex = -1;
                        setDone(false);
                        return;
                    }
                    // The row sets the actor's position in pixels, and for type flag 2 its action
                    // can also pause the screen effects, switch the scene or fire a script event
                    // before the action plays.
                    int action = script[offset + 2] & 0xff;
                    posX = DrawUtil.readShort(script[offset + 4], script[offset + 4 + 1]) << 8;
                    posY = DrawUtil.readShort(script[offset + 6], script[offset + 6 + 1]) << 8;
                    if (GameData.tileFlags[typeId] == 2) {
                        if (action == 1) {
                            ScreenEffects.setPaused(true);
                        } else if (action == 2) {
                            ScreenEffects.setPaused(false);
                        }
                        if (action == 9) {
                            ScreenEffects.setScene(1);
                        } else if (action == 10) {
                            ScreenEffects.setScene(2);
                        } else if (action == 11) {
                            ScreenEffects.setScene(0);
                        } else if (action != 12 && action != 13 && animId == 3) {
                            GameState.triggerScriptEvent();
                        }
                    }
                    playAnimation(action);
                }
                break;
            }
            // Stops searching once the time is past the last row (compared unsigned) or falls
            // strictly between the current and the next row; the first test also keeps the loop
            // from reading past the last row.
            if (GameState.scriptTime > (DrawUtil.readShort(script[script.length - 9 + 0], script[script.length - 9 + 0 + 1]) & 0xffff)
                    || GameState.scriptTime > DrawUtil.readShort(script[offset + 0], script[offset + 0 + 1])
                    && GameState.scriptTime < DrawUtil.readShort(script[offset + 0 + 9], script[offset + 0 + 1 + 9])) {
                break;
            }
            // When the time is before the current row it steps back, and before the first row it
            // hides the actor (clears bit 8) and stops.
            if (GameState.scriptTime < DrawUtil.readShort(script[offset + 0], script[offset + 0 + 1])) {
                frameIndex--;
                if (frameIndex < 0) {
                    clearState(-2147483640);
                    frameIndex = 0;
                    return;
                }
                continue;
            }
            // This test is false only when the times are equal, which the first branch of the loop
            // already handled.
            if (GameState.scriptTime >= DrawUtil.readShort(script[offset + 0 + 9], script[offset + 0 + 1 + 9])) {
                frameIndex++;
            }
        }
        //插值法移动坐标
        if (velX == 0 && velY == 0 && accelX == 0 && accelY == 0) {
            if (frameIndex < frameCount - 1) {
                short startX = DrawUtil.readShort(script[offset + 4], script[offset + 4 + 1]);
                short startY = DrawUtil.readShort(script[offset + 6], script[offset + 6 + 1]);
                short endX = DrawUtil.readShort(script[offset + 4 + 9], script[offset + 4 + 9 + 1]);
                short endY = DrawUtil.readShort(script[offset + 6 + 9], script[offset + 6 + 9 + 1]);
                // Both spans are in frame ticks: with row times 10 and 12, x from 100 to 160 and
                // frameTick 33, slotSpan is 6, elapsed is 3 and x becomes 100 + 60 * 3 / 6 = 130.
                int slotSpan = (DrawUtil.readShort(script[offset + 0 + 9], script[offset + 0 + 1 + 9])
                        - DrawUtil.readShort(script[offset + 0], script[offset + 0 + 1])) * 3;
                int elapsed = GameState.frameTick - DrawUtil.readShort(script[offset + 0], script[offset + 0 + 1]) * 3;
                // The shift applies to the whole sum, so the result is pixels turned into 24.8.
                posX = startX + (endX - startX) * elapsed / slotSpan << 8;
                posY = startY + (endY - startY) * elapsed / slotSpan << 8;
            }
            return;
        }
        velX += scaleSpeed(accelX);
        velY += scaleSpeed(accelY);
        posX += scaleSpeed(velX);
        posY += scaleSpeed(velY);
    }

    /**
     * While Actor.slowMotion is set, all speeds are divided by 3 (integer division, so small values
     * drop to 0).
     */
    public final int scaleSpeed(int speed) {
        if (Actor.slowMotion) {
            return speed / 3;
        }
        return speed;
    }

    /**
     * Only actors with flags 0 or more (spawned effects have -1) can claim a Progress event; the
     * result is true only when the claim leaves finished set.
     */
    public final boolean tryStartEvent() {
        if (flags > -1 && !finished && !Progress.busy) {
            Progress.claim(this);
            clearHitInfo();
            if (finished) {
                return true;
            }
        }
        return false;
    }

    /**
     * Slot 25 receives the new action and slot 26 the previous one; clearHitInfo resets both to
     * -1.
     */
    public final void setHitInfo(short prevAction, short action) {
        attributes[25] = action;
        attributes[26] = prevAction;
    }

    public final void clearHitInfo() {
        attributes[25] = -1;
        attributes[26] = -1;
    }

    //地图镜头坐标
    public final void updateCamera() {
        // Takes the lock bits from the top byte of cameraFlags and each of the two low bytes from
        // cameraFlags when it is non-zero, otherwise from defaultCameraFlags.
        int mode = cameraFlags & ~0xffffff
                | ((cameraFlags & 0xff) != 0 ? cameraFlags : defaultCameraFlags) & 0xff
                | ((cameraFlags & 0xff00) != 0 ? cameraFlags : defaultCameraFlags) & 0xff00;
        if ((mode & 0x10000000) == 0 && (mode & 0x40000000) == 0) {
            // Without bits 0x10000000 or 0x40000000 the camera y snaps to 320-pixel pages: a pixel
            // y of 500 gives 160 + 320 = 480.
            cameraY = 160 + (posY >> 8) / 320 * 320;
        } else if ((mode & 0x20000000) != 0) {
            cameraY = Camera.centerY;
        }
        // The x target leads 12 pixels in the facing direction unless a lock bit replaces it.
        int targetX = (posX >> 8) + 12 * getDirection();
        if ((mode & 0x2000000) != 0) {
            targetX = cameraLockX;
            clampToView();
        } else if ((mode & 0x4000000) != 0) {
            cameraY = cameraLockY;
        } else if ((mode & 0x8000000) != 0) {
            targetX = cameraLockX;
            cameraY = cameraLockY;
            clampToView();
        }
        if ((mode & 0x40000000) != 0) {
            targetX = Camera.centerX;
            cameraY = Camera.centerY;
        }
        // The player does not move the camera during the BattleHero start and end modes; other
        // actors always do.
        if (this != GameState.player || GameState.mode != BattleHero.modeStart && GameState.mode != BattleHero.modeEnd) {
            Camera.setCenter(targetX, cameraY);
        }
        // The shared request is cleared once it carries none of the six lock bits, so low-byte
        // overrides last one call.
        if ((mode & 0x2000000) == 0 && (mode & 0x4000000) == 0 && (mode & 0x8000000) == 0 && (mode & 0x10000000) == 0
                && (mode & 0x40000000) == 0 && (mode & 0x20000000) == 0) {
            cameraFlags = 0;
        }
    }

    /**
     * Holds the actor inside a 240-pixel window around Camera.centerX when it is moving toward an
     * edge, and stops its horizontal motion there.
     */
    public final void clampToView() {
        short edge = getDirection() == 1 ? animation.box[0] : animation.box[2];
        if (posX <= Camera.centerX - 120 << 8 && velX <= 0) {
            posX = Camera.centerX - 120 << 8;
            accelX = 0;
            velX = 0;
            return;
        }
        // The right limit is pulled in by the width of the leading box edge so the body stays in
        // view.
        if (posX >= Camera.centerX + 120 - Math.abs(edge) << 8 && velX >= 0) {
            posX = Camera.centerX + 120 - Math.abs(edge) << 8;
            accelX = 0;
            velX = 0;
        }
    }

    /**
     * Margin is 0, so posX is clamped to bounds[0] and bounds[2] exactly; unlike clampToView,
     * velocity is left unchanged.
     */
    public final void clampToBounds(short[] bounds) {
        int margin = 0;
        if (posX <= bounds[0] + Math.abs(margin) << 8 && velX <= 0) {
            posX = bounds[0] + Math.abs(margin) << 8;
            return;
        }
        if (posX >= bounds[2] - Math.abs(margin) << 8 && velX >= 0) {
            posX = bounds[2] - Math.abs(margin) << 8;
        }
    }

    public final void tickStun() {
        stunTimer--;
        if (stunTimer <= 0) {
            stunTimer = 0;
        }
    }

    /** Per-spawn reset of the movement state; subclasses add their own. */
    public void resetState() {
        resetBounds();
    }

    public final void stopMotion() {
        velX = 0;
        velY = 0;
        accelX = 0;
        accelY = 0;
    }

    public final void initPhysics() {
        clearBlocked();
    }

    /** Called when a landing has played out. */
    public void onLanded() {}

    /** Ticks a timer gains per frame: 3, or 1 in slow motion. */
    public final int getTickRate() {
        return 3 / Actor.frameScale();
    }

    /**
     * Clears movement options, push and the last hit result, and removes any move limit.
     */
    public final void resetBounds() {
        moveFlags = 0;
        pushX = 0;
        pushY = 0;
        hitResult = 0;
        setBounds(null);
    }

    /**
     * A null limit stands for the full short range; otherwise the four values are copied in.
     */
    public final void setBounds(short[] bounds) {
        if (bounds == null) {
            boxLimit[0] = -32767;
            boxLimit[1] = -32767;
            boxLimit[2] = 32767;
            boxLimit[3] = 32767;
            hasLimit = false;
            return;
        }
        System.arraycopy(bounds, 0, boxLimit, 0, 4);
        hasLimit = true;
    }

    /**
     * With bit 0x1000000 the step is resolved against tiles and the contact flags are rebuilt from
     * the body box shifted by that step; without it the scaled velocity is used unchecked.
     */
    public final void updatePhysics() {
        if ((moveFlags & 0x1000000) != 0) {
            resolveMove();
            getBox(1, tmpBoxA);
            if (moveDx != 0) {
                tmpBoxA[0] += scaleSpeed(moveDx) >> 8;
                tmpBoxA[2] += scaleSpeed(moveDx) >> 8;
            }
            if (moveDy != 0) {
                tmpBoxA[1] += scaleSpeed(moveDy) >> 8;
                tmpBoxA[3] += scaleSpeed(moveDy) >> 8;
            }
            checkTiles(tmpBoxA, getDirection(), 0);
        } else {
            hitResult = 0;
            moveDx = scaleSpeed(velX);
            moveDy = scaleSpeed(velY);
        }
        applyMotion();
        onMoved();
        // Push applies to one step only.
        pushX = 0;
        pushY = 0;
    }

    public final void applyMotion() {
        // 记录跳跃到达最高点时的Y坐标
        if (this == GameState.player && velY <= 0 && velY + scaleSpeed(accelY) > 0) {
            GameState.player.jumpPeakY = posY;
        }
        int oldY = posY;
        // Bit 0x20 freezes both position and velocity, yet the planned step is still discarded.
        if ((moveFlags & 0x20) == 0) {
            posX += scaleSpeed(moveDx);
            posY += scaleSpeed(moveDy);
            velX += scaleSpeed(accelX);
            velY += scaleSpeed(accelY);
        }
        moveDy = 0;
        moveDx = 0;
        if (this == GameState.player && posY != oldY) {
            GameState.player.focusIndex = 5;
        }
    }

    /**
     * Moves by the current velocity first and then updates velocity, with no collision.
     */
    public final void advancePos() {
        posX += scaleSpeed(velX);
        posY += scaleSpeed(velY);
        velX += scaleSpeed(accelX);
        velY += scaleSpeed(accelY);
    }

    /**
     * Forces a 100-pixel-per-step downward move (25600 in 24.8) so the collision pass drops the
     * actor to the first surface below, except in the BattleHero start and end modes.
     */
    public final void fallStep() {
        if (GameState.mode != BattleHero.modeStart && GameState.mode != BattleHero.modeEnd) {
            velY = 25600;
        }
        updatePhysics();
        velY = 0;
    }

    //sprite翻转
    public final void turnAround() {
        // Mirrors the body box around the origin and shifts posX by x0 + x2 so the box stays put
        // in the world: the new left edge is posX + x0 + x2 - x2, the old left.
        short x0 = animation.box[0];
        short x2 = animation.box[2];
        posX += x0 + x2 << 8;
        animation.setBox(0, -x2);
        animation.setBox(2, -x0);
        short y0 = animation.box[8];
        short y1 = animation.box[9];
        animation.setBox(8, -y0);
        animation.setBox(9, -y1);
        // Box indices 4 and 6 are the x edges of the attack box, negated to face the other way.
        short y2 = animation.box[4];
        short y3 = animation.box[6];
        animation.setBox(4, -y2);
        animation.setBox(6, -y3);
        // Facing, animation direction, horizontal velocity and acceleration all flip together.
        setFacing(-getDirection());
        animation.dir = getDirection();
        velX = -velX;
        accelX = -accelX;
    }

    public final void clearBlocked() {
        inPit = false;
        blockedTop = false;
        onGround = false;
        onLadder = false;
        blockedSide = false;
        blockedFront = false;
    }

    // 地图碰撞检测
    public final void checkTiles(short[] box, int dir, int reserved) {
        // Rebuilds the contact flags from the tile map for a box in world pixels; tiles are 16
        // pixels and map.cols is the row stride of tileTypes.
        clearBlocked();
        // A bottom edge outside the map rows counts as falling into a pit.
        if (box[3] < MapRenderer.map.height - 1 && box[3] >= 1) {
            if (box[1] < 1) {
                box[1] = 1;
            }
            // The map's side edges block only when the actor faces them.
            if (box[0] <= 1 && dir <= 0) {
                blockedFront = true;
            }
            if (box[2] >= MapRenderer.map.width - 1 && dir >= 0) {
                blockedFront = true;
            }
            // Columns and rows are found by dividing by 16; the out values are the tiles one pixel
            // past each edge, and front and back columns follow dir.
            int left = box[0] / 16;
            int right = box[2] / 16;
            int top = box[1] / 16;
            int bottom = box[3] / 16;
            int centerCol = (box[0] + box[2]) / 32;
            int centerRow = (box[1] + box[3]) / 32;
            int leftOut = (box[0] - 1) / 16;
            int rightOut = (box[2] + 1) / 16;
            int topOut = (box[1] - 1) / 16;
            int bottomOut = (box[3] + 1) / 16;
            int frontCol;
            int backCol;
            int aheadCol;
            if (dir > 0) {
                frontCol = right;
                backCol = left;
                aheadCol = rightOut;
            } else {
                frontCol = left;
                backCol = right;
                aheadCol = leftOut;
            }
            int topRow = top * MapRenderer.map.cols;
            int bottomRow = bottom * MapRenderer.map.cols;
            int center = bottomRow + centerCol;
            byte tile = 0;
            try {
                tile = MapRenderer.map.tileTypes[center];
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Tile 13 under the centre of the bottom row is a pit and ends the check early.
            if ((tile & 0x3f) == 13) {
                inPit = true;
                return;
            }
            // Walks the column just ahead from the top row to the bottom row; a tile 10 there
            // blocks the front.
            int cell = topRow + aheadCol;
            int row = top - 1;
            while (row != bottom) {
                row++;
                byte type;
                if (((type = MapRenderer.map.tileTypes[cell]) & 0x7f) >= 10 && (type & 0x7f) == 10) {
                    blockedFront = true;
                }
                cell += MapRenderer.map.cols;
            }
            cell = topRow + aheadCol;
            row = top - 1;
            // A tile 11 in the ahead column, from the top row to the centre row, with a non-solid
            // tile (below 10) above it sets onLadder.
            while (row != centerRow) {
                row++;
                if ((MapRenderer.map.tileTypes[cell] & 0x3f) == 11 && (MapRenderer.map.tileTypes[cell - MapRenderer.map.cols] & 0x7f) < 10) {
                    onLadder = true;
                }
                cell += MapRenderer.map.cols;
            }
            // When the bottom edge sits on the last pixel of a tile row, the row below is scanned:
            // box[3] = 31 gives bottom 1 and bottomOut 2, so row 2 is checked.
            cell = bottomRow + frontCol;
            if (bottomOut > bottom) {
                cell += MapRenderer.map.cols;
            }
            // The scan covers every column from frontCol back to backCol inclusive; tiles 4 to 9,
            // tiles 10 or more except 17, and tile 17 while moving down all count as ground.
            int col = frontCol + dir;
            while (col != backCol) {
                col -= dir;
                byte type;
                if (((type = MapRenderer.map.tileTypes[cell]) & 0x3f) == 11) {
                    slopeDir = (MapRenderer.map.tileTypes[cell + dir] & 0x3f) < 10 ? -dir : dir;
                }
                // A ground tile of type 13 also marks a pit.
                if ((type & 0x7f) >= 10 && (type & 0x7f) != 17 || isSolid(type) || movingDown && (type & 0x7f) == 17) {
                    onGround = true;
                    if ((type & 0x3f) == 13) {
                        inPit = true;
                    }
                }
                cell -= dir;
            }
            // The top row (or the row above when the top edge starts a tile) is scanned the same
            // way; tile 17 never blocks from below.
            cell = topRow + frontCol;
            if (topOut < top) {
                cell -= MapRenderer.map.cols;
            }
            col = frontCol + dir;
            while (col != backCol) {
                col -= dir;
                byte type = MapRenderer.map.tileTypes[cell];
                if ((type & 0x3f) == 11 && (MapRenderer.map.tileTypes[cell + dir] & 0x3f) >= 10 && col != backCol) {
                    onLadder = true;
                }
                if ((type & 0x7f) >= 10 && (type & 0x7f) != 17) {
                    blockedTop = true;
                }
                cell -= dir;
            }
            // After the loop, cell + dir is the back-column tile of that row; a blocking tile
            // there cancels the ladder flag when the top is blocked.
            if (blockedTop && onLadder && (MapRenderer.map.tileTypes[cell + dir] & 0x7f) >= 10) {
                onLadder = false;
            }
            return;
        }
        inPit = true;
    }

    /**
     * Tile types 4 to 9 in the low six bits count as solid ground.
     */
    public static final boolean isSolid(int type) {
        if ((type & 0x3f) >= 4 && (type & 0x3f) <= 9) {
            return true;
        }
        return false;
    }

    /**
     * Plans this frame's step, velocity plus push, through the tile grid and stores it in moveDx
     * and moveDy; a body box with zero width or height leaves both untouched.
     */
    public final void resolveMove() {
        hitResult = 0;
        getBox(1, boxOrig);
        if (boxOrig[0] != boxOrig[2] && boxOrig[1] != boxOrig[3]) {
            int dx = velX + pushX;
            int dy = velY + pushY;
            // With moveFlags bit 1 and no vertical speed, a 20-pixel probe (5120) toward gravity
            // looks for ground; monsters in animations 1 and 2 apply their acceleration instead.
            if (velY == 0 && (moveFlags & 1) != 0) {
                hitResult |= 1;
                if (this instanceof Monster && (animation.animId == 1 || animation.animId == 2)) {
                    velY += accelY;
                    dy = velY;
                } else {
                    dy = gravityUp ? -5120 : 5120;
                }
            }
            // Only the leading edges move, the right or left for x and the bottom or top for y, so
            // the swept box covers both the start and the end of the step.
            int xSide = dx >= 0 ? 2 : 0;
            int ySide = dy >= 0 ? 3 : 1;
            System.arraycopy(boxOrig, 0, movedBox, 0, 4);
            movedBox[xSide] += dx >> 8;
            movedBox[ySide] += dy >> 8;
            // Edges are clamped against the limit and the tiles, and the clamped distances in
            // pixels become the step.
            int result = clampAgainst(boxOrig, movedBox, xSide, ySide);
            hitResult |= result;
            targetBox[0] = movedBox[0];
            targetBox[1] = movedBox[1];
            targetBox[2] = movedBox[2];
            targetBox[3] = movedBox[3];
            if ((moveFlags & 4) != 0) {
                hitResult |= result;
            }
            sourceBox[0] = boxOrig[0];
            sourceBox[1] = boxOrig[1];
            sourceBox[2] = boxOrig[2];
            sourceBox[3] = boxOrig[3];
            targetBox[0] = movedBox[0];
            targetBox[1] = movedBox[1];
            targetBox[2] = movedBox[2];
            targetBox[3] = movedBox[3];
            int stepX = targetBox[xSide] - sourceBox[xSide];
            int stepY = targetBox[ySide] - sourceBox[ySide];
            // With bit 0x10, a blocked move keeps its direction by shrinking the less-clamped
            // axis; each ratio is the fixed-point request over the pixel step, so 256 means
            // unclamped.
            if ((moveFlags & 0x10) != 0 && (hitResult & 0xc) != 0) {
                if (stepX == 0) {
                    stepY = 0;
                } else if (stepY == 0) {
                    stepX = 0;
                } else {
                    // Example: dx 2560 with stepX 5 gives 512, dy 2560 with stepY 8 gives 320, and
                    // stepY becomes 2560 / 512 = 5; when either ratio is 256 or less the move
                    // stops.
                    int ratioX = dx / stepX;
                    int ratioY = dy / stepY;
                    if (ratioX > 256 && ratioY > 256) {
                        if (ratioX < ratioY) {
                            stepX = dx / ratioY;
                        } else if (ratioX > ratioY) {
                            stepY = dy / ratioX;
                        }
                    } else {
                        stepX = 0;
                        stepY = 0;
                    }
                }
            }
            // A probe that ran its full length without moveFlags bit 8 keeps bit 1; with bit 8 it
            // cancels the move and reports 2, and a probe stopped by ground clears bit 1 and moves
            // the actor onto that surface.
            boolean landed = (hitResult & 1) != 0;
            if (landed) {
                if (stepY == dy >> 8) {
                    if ((moveFlags & 8) != 0) {
                        stepX = 0;
                        stepY = 0;
                        hitResult &= ~1;
                        hitResult |= 2;
                    }
                } else {
                    hitResult &= ~1;
                }
            }
            // While not rising, a slope under the step's end lifts the foot to one pixel above the
            // slope: footY 100 on a floor at 96 reduces stepY by 5.
            if (velY >= 0) {
                int footX = (posX >> 8) + stepX;
                int footY = (posY >> 8) + stepY;
                int floor;
                if ((floor = findFloor(footX, footY)) >= 0) {
                    stepY += floor - footY - 1;
                    hitResult |= 8;
                }
            }
            // An unclamped axis keeps its full 24.8 value so sub-pixel motion survives; a clamped
            // one moves by whole pixels.
            if (dx >> 8 == stepX) {
                moveDx = dx;
            } else {
                moveDx = stepX << 8;
            }
            if (dy >> 8 == stepY) {
                moveDy = dy;
                return;
            }
            moveDy = stepY << 8;
        }
    }

    /**
     * Clamps the leading edges of to against the one-shot limit and the tile grid, and returns 4
     * when x is blocked and 8 when y is blocked.
     */
    public final int clampAgainst(short[] from, short[] to, int xSide, int ySide) {
        int result = 0;
        if (to[xSide] == from[xSide] && to[ySide] == from[ySide]) {
            return 0;
        }
        // The limit is used once and then removed, whether or not it clamped anything.
        if (hasLimit) {
            if (to[xSide] < boxLimit[0] || to[xSide] > boxLimit[2]) {
                to[xSide] = boxLimit[xSide];
                result = 4;
            }
            if (to[ySide] < boxLimit[1] || to[ySide] > boxLimit[3]) {
                to[ySide] = boxLimit[ySide];
                result |= 8;
            }
            setBounds(null);
        }
        // Moving down adds 1 to the start y so the first row tested is the one under the bottom
        // edge.
        int half = ySide >> 1;
        short fromX = from[xSide];
        int fromY = from[ySide] + half;
        short backX = from[2 - xSide];
        short backY = from[4 - ySide];
        short toX = to[xSide];
        short toY = to[ySide];
        int fromCol = fromX >> 4;
        int backCol = backX >> 4;
        int toCol = toX >> 4;
        int fromRow = fromY >> 4;
        int backRow = backY >> 4;
        int toRow = toY >> 4;
        // Column and row steps are -1 or +1, taken from the side indices: 0 and 2 give -1 and +1
        // for x, 1 and 3 do the same for y.
        int stepCol = xSide - 1;
        int stepRow = ySide - 2;
        boolean fullColumn;
        // Columns run from the trailing edge toward the target; columns under the old body test
        // only newly entered rows, and from the old leading column on, full columns are tested.
        int col = (fullColumn = fromRow == toRow) ? fromCol : backCol;
        int endCol = toCol + stepCol;
        int endRow = toRow + stepRow;
        // Recorded for checkTiles, where tile 17 counts as ground only while moving down.
        movingDown = stepRow == 1;
        for (; col != endCol; col += stepCol) {
            if (!fullColumn) {
                fullColumn = col == fromCol;
            }
            boolean leadingRow = !fullColumn;
            for (int row = fullColumn ? backRow : fromRow; row != endRow; row += stepRow) {
                if (!leadingRow) {
                    leadingRow = row == fromRow;
                }
                int attr = tileAttr(col, row, moveFlags);
                // A floor tile, or a platform tile while moving down, in a newly entered row
                // clamps y to just outside that row and shortens the rows scanned in later
                // columns.
                if (leadingRow && ((attr & 8) != 0 || (attr & 0x200) != 0 && stepRow == 1)) {
                    result |= 8;
                    to[ySide] = (short) ((row + edgeTileOffset[ySide] << 4) + edgePixelOffset[ySide]);
                    endRow = row + stepRow;
                    break;
                }
                // A wall in a full column clamps x and returns at once, so the columns after it
                // are not scanned.
                if (fullColumn && (attr & 4) != 0) {
                    int blocked = result | 4;
                    to[xSide] = (short) ((col + edgeTileOffset[xSide] << 4) + edgePixelOffset[xSide]);
                    return blocked;
                }
            }
        }
        return result;
    }

    /**
     * Turns a tile index into 4 for walls, 8 for floors and 0x200 for down-only platforms using
     * the static masks.
     */
    public final int tileAttr(int col, int row, int mask) {
        int bit = 1 << MapRenderer.map.getTile(col, row);
        int attr = 0;
        if ((bit & wallMask) != 0) {
            attr = 4;
        }
        if ((bit & floorMask) != 0) {
            attr |= 8;
        }
        if ((bit & platformMask) != 0) {
            attr |= 0x200;
        }
        return attr;
    }

    /**
     * Returns the surface y at pixel x for slope and ledge tiles near y, or -1 when neither that
     * tile nor the one a pixel lower is one of tiles 4 to 9 or 12.
     */
    public final int findFloor(int x, int y) {
        int col = x >> 4;
        int row = y >> 4;
        int tile = MapRenderer.map.getTile(col, row);
        int bit;
        if (((bit = 1 << tile) & 0x13f0) == 0) {
            row = y + 1 >> 4;
            tile = MapRenderer.map.getTile(col, row);
            if (((bit = 1 << tile) & 0x13f0) == 0) {
                return -1;
            }
        } else if ((bit & 0x80) != 0) {
            tile = MapRenderer.map.getTile(col, --row);
            if (((bit = 1 << tile) & 0x13f0) == 0) {
                row++;
                tile = MapRenderer.map.getTile(col, row);
                bit = 1 << tile;
            }
        }
        int floorY;
        // The offset within the tile runs the other way unless TileMap.lastAttr has bit 0x80, and
        // hitResult records which way.
        if ((bit & 0x1370) != 0) {
            int offset = x & 0xf;
            if ((TileMap.lastAttr & 0x80) == 0) {
                offset = 16 - offset;
                hitResult |= 0x40;
            } else {
                hitResult |= 0x80;
            }
            if ((bit & 0x70) != 0) {
                // Tiles 4 to 6 form a one-in-three slope across three tiles: tile 6 rises 0 to 5
                // pixels and tile 4 rises 10 to 15.
                floorY = (row + 1 << 4) - ((6 - tile << 4) + offset) / 3;
            } else if ((bit & 0x300) != 0) {
                // Tiles 8 and 9 form a one-in-two slope over two tiles, and tile 12 rises one
                // pixel per pixel.
                floorY = (row + 1 << 4) - ((9 - tile << 4) + offset) / 2;
                hitResult |= 0x100;
            } else {
                floorY = (row + 1 << 4) - offset;
            }
        } else {
            // A flat floor tile gives its top edge.
            floorY = row << 4;
        }
        return floorY;
    }

    /**
     * The player cannot be hit in camp 13, or in camp 11 during animations 38 to 41 or 45 to 46;
     * otherwise the attacker's attack box is tested against the other's body box.
     */
    public final boolean canHit(Sprite2 other) {
        if (other.equals(GameState.player) && (GameState.player.camp == 13
                || GameState.player.camp == 11 && GameState.player.animation.animId >= 38 && GameState.player.animation.animId <= 41
                || GameState.player.camp == 11 && GameState.player.animation.animId >= 45 && GameState.player.animation.animId <= 46)) {
            return false;
        }
        if (other != null) {
            getBox(2, tmpBoxA);
            other.getBox(1, tmpBoxB);
            return DrawUtil.intersects(tmpBoxA, tmpBoxB);
        }
        return false;
    }

    /**
     * Called on the target with the attacker as argument; it fills this actor's hitInfo and
     * hitCritical and returns whether the hit was critical.
     */
    public final boolean rollHit(Sprite2 attacker) {
        boolean critical = false;
        for (int i = 0; i < hitInfo.length; i++) {
            hitInfo[i] = 255;
        }
        // The reaction animation is looked up from the attacker's current animation frame.
        hitInfo[0] = attacker.getAnimAt();
        hitInfo[1] = 0;
        hitInfo[2] = 0;
        int damage = 0;
        if (attacker == GameState.player) {
            if (attacker.camp != 13 && (attacker.camp != 11 || attacker.animation.animId != 39 && attacker.animation.animId != 41)) {
                // Plain player attacks roll a crit against attribute 6 and add the role's attack
                // bonus: role 0 uses bonus row 0, role 1 row 1 and role 2 row 3.
                critical = DrawUtil.random(0, 100) <= GameState.player.attributes[6];
                damage = GameState.player.attributes[4];
                if (attacker.attributes[37] == 0) {
                    damage += Frames.attackBonus[0][0];
                } else if (attacker.attributes[37] == 1) {
                    damage += Frames.attackBonus[1][0];
                } else if (attacker.attributes[37] == 2) {
                    damage += Frames.attackBonus[3][0];
                }
                short critBonus = GameState.player.attributes[7];
                if (critical) {
                    // A crit multiplies by 150 plus attribute 7 percent: 40 damage with a bonus of
                    // 10 becomes 40 * 160 / 100 = 64.
                    damage = damage * (150 + critBonus) / 100;
                }
                hitCritical = critical;
                if (hitCritical) {
                    ScreenEffects.setShake(3, 100);
                }
            } else {
                if (attacker.animation.animId == 24 || attacker.animation.animId == 39) {
                    // Skill attacks use the highest learned level of their skill row, adding 25
                    // percent of attack per level: attack 80 at level 2 gives 120; with no level
                    // learned, damage stays 0.
                    for (int level = 4; level >= 0; level--) {
                        if (Frames.learned[0][level]) {
                            damage = GameState.player.attributes[4] + GameState.player.attributes[4] * level * 25 / 100;
                            break;
                        }
                    }
                } else if (attacker.animation.animId == 20) {
                    for (int level = 4; level >= 0; level--) {
                        if (Frames.learned[1][level]) {
                            damage = GameState.player.attributes[4] + GameState.player.attributes[4] * level * 25 / 100;
                            break;
                        }
                    }
                } else if (attacker.animation.animId == 22 || attacker.animation.animId == 41) {
                    for (int level = 4; level >= 0; level--) {
                        if (Frames.learned[2][level]) {
                            damage = GameState.player.attributes[4] + GameState.player.attributes[4] * level * 25 / 100;
                            break;
                        }
                    }
                } else if (attacker.animation.animId == 28) {
                    damage = GameState.player.attributes[4];
                }
                hitCritical = false;
            }
        } else {
            // Other attackers deal their attribute 4 with no crit.
            damage = attacker.attributes[4];
        }
        hitInfo[3] = damage;
        hitInfo[4] = attacker.getDirection();
        return critical;
    }

    public final int getAnimAt() {
        return animation.lookupAnim(animation.animId, animation.frame);
    }

    public final int getFrameIndex() {
        return animation.lookupFrame(actionId, animation.frame);
    }

    public final int getFrameEffect() {
        return animation.lookupEffect(actionId, animation.frame);
    }

    public final void syncFrame() {
        animation.targetFrame = getFrameIndex();
    }

    /**
     * Actors with type flag 8 receive the drift as a push for resolveMove; others are moved
     * directly.
     */
    public final void applyDrift() {
        if (hasTypeFlag(8)) {
            pushX = hitInfo[2] << 8;
            return;
        }
        posX += hitInfo[2] << 8;
    }

    // 处理受到的攻击
    public final void receiveHit() {
        // Bit 0x800000 marks a pending hit; it is consumed at once, and effect slot 0 ends before
        // damage is applied.
        if (hasState(1082130432)) {
            clearState(1082130432);
            endEffect(0);
            if (takeDamage(hitInfo[3]) && !hasState(1090519040)) {
                if (this instanceof Monster) {
                    if (animation.animId == 1) {
                        playAnimation(2);
                        return;
                    }
                    if (animation.animId != 2 && animation.animId != 20 && animation.animId != 18) {
                        playAnimation(hitInfo[0]);
                        return;
                    }
                } else {
                    if (this instanceof BattleHero) {
                        // In modes 12, 17, 19 and 23 a hero plays the reaction only when
                        // DrawUtil.random(1, 10) returns 3 or less; otherwise it clears the bit
                        // that takeDamage just set.
                        if (GameState.mode != 12 && GameState.mode != 17 && GameState.mode != 19 && GameState.mode != 23
                                || DrawUtil.random(1, 10) <= 3) {
                            playAnimation(hitInfo[0]);
                            return;
                        }
                        clearState(1074790400);
                        return;
                    }
                    playAnimation(hitInfo[0]);
                }
            }
        }
    }

    /**
     * True only on the first tick of an attack frame, so one attack frame lands once however long
     * it lasts.
     */
    public final boolean isOnAttackFrame() {
        if (animation == null) {
            return false;
        }
        if (animation.isAttackFrame(animation.animId, animation.frame) && animation.tick == 0) {
            return true;
        }
        return false;
    }

    public void onMoved() {}

    /**
     * Tests the other's body box against this actor's stored area box.
     */
    public final boolean checkRange(Sprite2 other) {
        other.getBox(1, tmpBoxA);
        getSpriteBox(classIndex, tmpBoxB);
        return DrawUtil.intersects(tmpBoxA, tmpBoxB);
    }

    /**
     * Tests contact on the sides requested in sides (4 front, 8 back, 1 other above, 2 other
     * below) and returns the matching bits; bit 0x10 tests even when the two are not closing.
     */
    public final int sideCheck(Sprite2 other, int sides) {
        int result = 0;
        if ((sides & 7) == 0) {
            return 0;
        }
        other.getBox(1, tmpBoxA);
        getBox(1, tmpBoxB);
        boolean always = (sides & 0x10) != 0;
        if ((sides & 4) == 4) {
            boolean closing;
            int otherEdge;
            int ownEdge;
            // Front and back follow this actor's facing; when closing, both boxes are stretched by
            // one step of velocity on the facing edges and restored afterwards.
            if (!hasState(-2147483647)) {
                closing = !(other.velX >= 0 && velX <= 0 || other.posX < posX);
                otherEdge = 0;
                ownEdge = 2;
            } else {
                closing = !(other.velX <= 0 && velX >= 0 || other.posX > posX);
                otherEdge = 2;
                ownEdge = 0;
            }
            if (always || closing) {
                if (closing) {
                    tmpBoxA[otherEdge] += other.velX >> 8;
                    tmpBoxB[ownEdge] += velX >> 8;
                }
                if (DrawUtil.intersects(tmpBoxA, tmpBoxB)) {
                    result = 4;
                }
                if (closing) {
                    tmpBoxA[otherEdge] -= other.velX >> 8;
                    tmpBoxB[ownEdge] -= velX >> 8;
                }
            }
        }
        if ((sides & 8) == 8) {
            boolean closing;
            int otherEdge;
            int ownEdge;
            if (!hasState(-2147483647)) {
                closing = !(other.velX <= 0 && velX >= 0 || other.posX > posX);
                otherEdge = 2;
                ownEdge = 0;
            } else {
                closing = !(other.velX >= 0 && velX <= 0 || other.posX < posX);
                otherEdge = 0;
                ownEdge = 2;
            }
            if (always || closing) {
                if (closing) {
                    tmpBoxA[otherEdge] += other.velX >> 8;
                    tmpBoxB[ownEdge] += velX >> 8;
                }
                if (DrawUtil.intersects(tmpBoxA, tmpBoxB)) {
                    result |= 8;
                }
                if (closing) {
                    tmpBoxA[otherEdge] -= other.velX >> 8;
                    tmpBoxB[ownEdge] -= velX >> 8;
                }
            }
        }
        if ((sides & 1) == 1) {
            // Counts as closing unless the other is rising while this actor is falling, or the
            // other's bottom is below this actor's middle.
            boolean closing = !(other.velY <= 0 && velY >= 0
                    || (posY >> 8) + (animation.box[1] + animation.box[3]) / 2 < (other.posY >> 8) + other.animation.box[3]);
            if (always || closing) {
                if (closing) {
                    tmpBoxA[3] += other.velY >> 8;
                    tmpBoxB[1] += velY >> 8;
                }
                if (DrawUtil.intersects(tmpBoxA, tmpBoxB)) {
                    result |= 1;
                }
                if (closing) {
                    tmpBoxA[3] -= other.velY >> 8;
                    tmpBoxB[1] -= velY >> 8;
                }
            }
        }
        if ((sides & 2) == 2) {
            boolean closing = !(other.velY >= 0 && velY <= 0
                    || (posY >> 8) + (animation.box[3] + animation.box[1]) / 2 > (other.posY >> 8) + other.animation.box[1]);
            if (always || closing) {
                if (closing) {
                    tmpBoxA[1] += other.velY >> 8;
                    tmpBoxB[3] += velY >> 8;
                }
                if (DrawUtil.intersects(tmpBoxA, tmpBoxB)) {
                    result |= 2;
                }
                if (closing) {
                    tmpBoxA[1] -= other.velY >> 8;
                    tmpBoxB[3] -= velY >> 8;
                }
            }
        }
        return result;
    }

    /**
     * Places this actor against a platform actor according to platformSides and sets the contact
     * markers; for a non-null other it always returns true.
     */
    public final boolean checkBlocked(Sprite2 other) {
        if (other == null) {
            return false;
        }
        contactLeft = -1;
        contactRight = -1;
        contactTop = -1;
        contactBottom = -1;
        int dy = posY - other.posY >> 8;
        other.getBoxRaw(1, tmpBoxA);
        short[] otherBox = tmpBoxA;
        // Falling onto a top side snaps posY to the other's box top and stops all motion.
        if (velY > 0) {
            if ((platformSides & 2) != 0) {
                posY = other.posY + (otherBox[1] << 8);
                contactBottom = 10;
                moveDx = 0;
                velX = 0;
                moveDy = 0;
                velY = 0;
                accelY = 0;
                return true;
            }
        } else if (velY < 0) {
            // Rising into an underside snaps to the other's box bottom and reverses vertical
            // speed.
            if ((platformSides & 1) != 0) {
                posY = other.posY + (otherBox[3] << 8);
                velY = moveDy = -velY;
                contactTop = 10;
                return true;
            }
        } else {
            // When not moving vertically, contact is exact: the edges must meet pixel for pixel.
            if (dy + animation.box[3] == otherBox[1]) {
                contactBottom = 10;
                return true;
            }
            if (dy + animation.box[1] == otherBox[3]) {
                contactTop = 10;
                return true;
            }
        }
        if ((platformSides & 4) != 0) {
            if (hasState(-2147483647)) {
                contactLeft = 10;
            } else {
                contactRight = 10;
            }
            if (contactLeft == 10) {
                // Side contact puts this box one pixel (256) outside the other's right or left
                // edge.
                posX = other.posX + (other.animation.box[2] - animation.box[0] << 8);
                posX += 256;
            } else if (contactRight == 10) {
                posX = other.posX + (other.animation.box[0] - animation.box[2] << 8);
                posX -= 256;
            }
        } else if ((platformSides & 8) != 0) {
            if (!hasState(-2147483647)) {
                contactLeft = 10;
            } else {
                contactRight = 10;
            }
            if (contactLeft == 10) {
                posX = other.posX + (other.animation.box[2] - animation.box[0] << 8);
                posX += 256;
            } else if (contactRight == 10) {
                posX = other.posX + (other.animation.box[0] - animation.box[2] << 8);
                posX -= 256;
            }
        }
        return true;
    }

    /**
     * Turns the platform contact into the tile contact flags, marking the side as blocked only
     * when the actor faces into it.
     */
    public final void checkPlatform() {
        if (platform != null && checkBlocked(platform)) {
            if (contactTop == 10) {
                blockedTop = true;
            }
            if (contactBottom == 10) {
                onGround = true;
            }
            if (contactLeft == 10 && getDirection() == -1 || contactRight == 10 && getDirection() == 1) {
                blockedSide = true;
            }
        }
    }

    /**
     * Loads and starts the actor for a class row that has no slot, marking it shown (8) and with
     * bit 4 before the reset and init.
     */
    public final Sprite2 getOrSpawn(int index, boolean force) {
        if (GameState.actorSlots[index] < 0) {
            Sprite2 actor;
            if ((actor = GameState.loadActor(index, force)) == null) {
                return null;
            }
            actor.setFlag(-2147483640);
            actor.setFlag(-2147483644);
            actor.resetState();
            actor.init();
        }
        return GameState.actors[GameState.actorSlots[index]];
    }

    /**
     * Returns true when subclass logic may go on; false in gameMode 2, when an event starts, while
     * bit 0x20 is set, or while bit 0x1000000 or 0x2000000 is set.
     */
    public boolean update() {
        if (GameState.gameMode == 2) {
            return false;
        }
        if (GameState.gameMode != 16 && GameState.gameMode != 19 && GameState.gameMode != 15 && GameState.gameMode != 17
                && GameState.gameMode != 18 && Progress.timedAnimCount == 0 && Progress.impactCount == 0) {
            if (tryStartEvent()) {
                return false;
            }
        }
        if (hasState(-2147483616)) {
            return false;
        }
        // Effects and pending hits are processed even when the actor then reports that it should
        // not act.
        updateEffects();
        receiveHit();
        if (isPaused() && !initialized) {
            return false;
        }
        if (!hasState(1090519040) && !hasState(1107296256)) {
            return true;
        }
        return false;
    }

    public final boolean isPaused() {
        return false;
    }

    /**
     * Enemy-side melee: on a fresh attack frame with a non-empty attack box, a hit marks the
     * player's pending hit and fills its hitInfo.
     */
    public final void attackPlayer() {
        getBox(2, tmpBoxA);
        if (tmpBoxA[0] != tmpBoxA[2] && tmpBoxA[1] != tmpBoxA[3]) {
            if (!isOnAttackFrame()) {
                return;
            }
            if (canHit(GameState.player)) {
                Sprite2 player = GameState.player;
                syncFrame();
                player.setFlag(1082130432);
                player.rollHit(this);
                player.getBox(1, tmpBoxA);
                Sprite2 effect = null;
                // 16399 & 0xff is 15, the column of the hit effect template; getParam masks it to
                // the low byte.
                if (getParam(16399) >= 0) {
                    // A box sum shifted by 7 is its midpoint in 24.8: left 100 and right 120 give
                    // 220 << 7 = 110 << 8.
                    effect = spawn(player.getParam(16399), tmpBoxA[0] + tmpBoxA[2] << 7, tmpBoxA[3] + tmpBoxA[1] << 7, getDirection() == -1);
                }
                if (effect != null) {
                    effect.lifeTime = 100;
                    effect.playAnimation(DrawUtil.random(0, 3));
                }
            }
        }
    }

    public void paint(Graphics g) {
        if (animation == null) {
            return;
        }
        animation.setPosition(posX >> 8, posY >> 8);
        animation.drawWithOffset(g, null);
        // Messages start 48 pixels above the origin in screen coordinates.
        drawMessageAt(g, (posX >> 8) - Camera.cameraX, (posY >> 8) - Camera.cameraY - 48);
        drawBubble(g);
        drawStatus(g);
    }

    public static final byte[][] defaultData() {
        return new byte[][]{defaultBytes, new byte[0]};
    }

    /**
     * Types 0 and 1 go to the main queue, where the same text is not added twice; types 2 and 3 go
     * to their own queues, and any other type is dropped.
     */
    public final void showMessage(int value, String text, byte type) {
        if (text == null) {
            text = String.valueOf(value);
        }
        if (type != 0 && type != 1) {
            if (type == 2) {
                messagesType2.addElement(new String[]{text, String.valueOf(0), String.valueOf(type)});
                return;
            }
            if (type == 3) {
                messagesType3.addElement(new String[]{text, String.valueOf(0), String.valueOf(type)});
            }
            return;
        }
        if (messages.size() > 0) {
            for (int i = 0; i < messages.size(); i++) {
                String[] entry = (String[]) messages.elementAt(i);
                if (entry[0].equals(text)) {
                    return;
                }
            }
        }
        messages.addElement(new String[]{text, String.valueOf(0), String.valueOf(type)});
    }

    public final void drawMessageAt(Graphics g, int x, int y) {
        for (int i = 0; i < messages.size(); i++) {
            String[] entry = (String[]) messages.elementAt(i);
            int line = messages.size() - i - 1;
            int ticks = Integer.parseInt(entry[1]);
            int type = Integer.parseInt(entry[2]);
            // Entries starting with a minus sign become floating numbers at once, styled by type,
            // and are removed.
            if (entry[0].startsWith("-")) {
                if (type == 0) {
                    FloatingText.spawnCombo(0, -Integer.parseInt(entry[0]), x, y, 0, 0);
                } else {
                    FloatingText.spawnCombo(0, -Integer.parseInt(entry[0]), x, y, 1, 0);
                }
                messages.removeElementAt(i);
            } else {
                // Text matching either literal test is drawn at the fixed point 120, 160.
                if (entry[0].endsWith("\u836f") || entry[0].startsWith("\u5df2\u5b8c\u6210")) {
                    x = 120;
                    y = 160;
                }
                // Other text rises 2 pixels per tick up to 20, stacked one row per newer message,
                // and is put back until it reaches 20 ticks.
                if (++ticks > 0) {
                    SplashScreen.drawOutlinedText(g, entry[0], x, y - (ticks * 2 > 20 ? 20 : ticks * 2) - line * Assets.rowHeight, 33, 65280,
                            12543);
                }
                messages.removeElementAt(i);
                if (ticks < 20) {
                    entry[1] = String.valueOf(ticks);
                    entry[2] = String.valueOf(type);
                    messages.insertElementAt(entry, i);
                }
            }
        }
        // Queue entries are turned into floating numbers at fixed HUD positions and removed right
        // away.
        for (int i = 0; i < messagesType2.size(); i++) {
            String[] entry = (String[]) messagesType2.elementAt(i);
            Integer.parseInt(entry[2]);
            int drawX = 240 - BattleHero.hudOffset;
            int drawY = BattleHero.comboHudY + 18;
            FloatingText.spawnCombo(0, Integer.parseInt(entry[0]), drawX, drawY, 2, 0);
            messagesType2.removeElementAt(i);
        }
        for (int i = 0; i < messagesType3.size(); i++) {
            String[] entry = (String[]) messagesType3.elementAt(i);
            Integer.parseInt(entry[2]);
            int drawY = BattleHero.comboHudY + 50 + 12;
            FloatingText.spawnCombo(0, Integer.parseInt(entry[0]), 163, drawY, 3, 0);
            messagesType3.removeElementAt(i);
        }
    }

    /**
     * Keeps attribute 2 within 0 to attribute 3 and attribute 0 within 0 to attribute 1.
     */
    public final void clampStats() {
        if (attributes[2] < 0) {
            attributes[2] = 0;
        } else if (attributes[2] > attributes[3]) {
            attributes[2] = attributes[3];
        }
        if (attributes[0] < 0) {
            attributes[0] = 0;
            return;
        }
        if (attributes[0] > attributes[1]) {
            attributes[0] = attributes[1];
        }
    }

    public final void setEffect(int effectId) {
        if (this.effectId != effectId) {
            this.effectId = effectId;
            loadEffectSprite(0);
        }
    }

    /**
     * Kinds 0 to 3 pick a header animation; the sprite is created only when none exists, centred
     * on the body and 20 pixels above its top.
     */
    public final void loadEffectSprite(int kind) {
        if (effectId != -1) {
            short anim = -1;
            switch (kind) {
                case 0:
                    anim = GameData.headerA;
                    break;
                case 1:
                    anim = GameData.headerB;
                    break;
                case 2:
                    anim = GameData.headerC;
                    break;
                case 3:
                    anim = GameData.headerD;
                    break;
                case 4:
                    anim = -1;
                    break;
                case 5:
                    anim = -1;
                    break;
                default:
                    break;
            }
            if (effectSprite == null) {
                int centerX = (posX >> 8) + (animation.box[0] + animation.box[2]) / 2;
                int topY = (posY >> 8) + animation.box[1] - 20;
                effectSprite = new Sprite(GameData.objects[anim], centerX, topY, effectId);
            }
        }
    }

    /**
     * The effect sprite is dropped once GameState.drawEffectSprite reports that it has finished.
     */
    public final void drawBubble(Graphics g) {
        if (effectSprite == null) {
            return;
        }
        if (GameState.drawEffectSprite(g, effectSprite)) {
            effectSprite = null;
            effectId = -1;
        }
    }

    /**
     * Counts down the impact distance by the speed each step; when both axes reach 0 the sequence
     * ends and Progress.impactCount is released.
     */
    public final void updateImpact() {
        if (velX == 0) {
            impactX = 0;
        } else {
            // Example: impactX 1024 with velX 256 ends after four steps, while a zero speed ends
            // that axis at once.
            impactX -= Math.abs(velX);
        }
        if (impactX <= 0) {
            impactX = 0;
        }
        if (velY == 0) {
            impactY = 0;
        } else {
            impactY -= Math.abs(velY);
        }
        if (impactY <= 0) {
            impactY = 0;
        }
        if (impactX <= 0 && impactY <= 0) {
            impactActive = false;
            Progress.impactCount--;
        }
        if (!impactActive) {
            return;
        }
        if (Camera.follow != null) {
            Camera.follow.updateCamera();
        } else {
            GameState.player.updateCamera();
        }
        updatePhysics();
    }

    /**
     * Timed animation: waits timedDelay ticks, plays timedStartAnim, counts timedLoops loops, then
     * restores timedEndAnim or holds the last frame and releases Progress.timedAnimCount.
     */
    public final void updateTimers() {
        if (!timedActive) {
            return;
        }
        if (timedDelay > 0) {
            timedDelay--;
            return;
        }
        // Setting the delay to -1 makes the start animation play only once per sequence.
        if (timedStartAnim > 0 && timedDelay == 0) {
            timedDelay = -1;
            animation.clearFlag(15);
            playAnimation(timedStartAnim);
        }
        updateAnimation();
        // Each time the animation reports status 4 a loop is counted, and the status is cleared to
        // keep looping while loops remain.
        if (timedLoops > 0 && animation.hasStatus(4)) {
            timedLoops--;
            if (timedLoops > 0) {
                animation.clearFlag(4);
            }
        }
        if (timedLoops == 0) {
            timedActive = false;
            Progress.timedAnimCount--;
            if (timedRestore) {
                playAnimation(timedEndAnim);
            } else {
                // Without restore, the current action is held on its last frame.
                int lastFrame = animation.lastFrame(actionId);
                animation.setFrameAt(actionId, lastFrame, 1);
            }
        }
        if (Camera.follow != null) {
            Camera.follow.updateCamera();
            return;
        }
        GameState.player.updateCamera();
    }

    /**
     * Returns 1 when ScreenEffects.reserved is 1, when it is 2 and typeId is not 0, when it is 0
     * and typeId is 0, or when effects are paused; otherwise 3.
     */
    public final int pickMode() {
        if (ScreenEffects.reserved == 1) {
            return 1;
        }
        if (ScreenEffects.reserved == 2) {
            if (typeId != 0) {
                return 1;
            }
        } else if (ScreenEffects.reserved == 0 && typeId == 0) {
            return 1;
        }
        if (ScreenEffects.paused) {
            return 1;
        }
        return 3;
    }

    /**
     * Creates an effect actor copying type and actionId from the template at slot; x and y are fixed
     * point. Returns null, releasing the new actor, when the template is missing.
     */
    public static final Sprite2 spawn(int slot, int x, int y, boolean faceLeft) {
        GameState.prepareSlot(slot);
        Sprite2 actor;
        if ((actor = GameState.loadActor(-1, true)) == null) {
            return null;
        }
        if (GameState.actorSlots[slot] != -1) {
            Sprite2 template = GameState.actors[GameState.actorSlots[slot]];
            actor.posX = x;
            actor.posY = y;
            actor.typeId = template.typeId;
            actor.actionId = template.actionId;
            // Flags -1 keeps spawned effects from ever starting events in tryStartEvent.
            actor.flags = -1;
            actor.animId = actor.typeId < 0 ? -1 : GameData.tileIds[actor.typeId];
            actor.setFacing(faceLeft ? -1 : 1);
            actor.slotIndex = slot;
            actor.resetState();
            actor.init();
            if (actor.actionId != -1) {
                actor.playAnimation(actor.actionId);
            }
            actor.setFlag(-2147483640);
            actor.setFlag(-2147483644);
            return actor;
        }
        actor.setDone(false);
        return null;
    }

    /**
     * Refused while stunned or once attribute 0 is at 0; an accepted hit always sets bit 0x100000,
     * even when the final damage rounds small.
     */
    public boolean takeDamage(int damage) {
        if (stunTimer > 0) {
            return false;
        }
        if (this != GameState.player && attributes[0] <= 0) {
            return false;
        }
        if (this == GameState.player && GameState.player.attributes[0] <= 0) {
            return false;
        }
        applyDamage(-damage);
        setFlag(1074790400);
        return true;
    }

    /**
     * Negative amounts are damage and positive amounts heal; 0 changes nothing and returns true.
     */
    public final boolean applyDamage(int amount) {
        if (amount < 0) {
            if (attributes[0] > 0 && stunTimer <= 0) {
                // Attribute 5 is added, so it reduces damage; targets other than the player take 1
                // percent more per 10 combo hits, and the equipped item may add more.
                if (attributes[5] >= 0) {
                    amount += attributes[5];
                    if (!equals(GameState.player)) {
                        if (BattleHero.bonusUnlocked && ItemStore.equippedItems[3].itemId == 16) {
                            // Example: 50 damage minus 10 gives -40, and with 50 combo hits -40 *
                            // 5 / 100 = -2 makes it -42.
                            amount += amount * (BattleHero.comboHits / 10 + BattleHero.bonusCounter) / 100;
                        } else {
                            amount += amount * (BattleHero.comboHits / 10) / 100;
                        }
                    }
                    if (BattleHero.bonusUnlocked && ItemStore.equippedItems[3].itemId == 19) {
                        amount += amount * ItemStore.equippedItems[3].stats[4] / 100;
                    }
                    // Any damage that would reach 0 or become healing is set to exactly 1.
                    if (amount >= 0) {
                        amount = -1;
                    }
                }
                if (hitCritical) {
                    showMessage(amount, null, (byte) 1);
                } else if (amount != 0) {
                    showMessage(amount, null, (byte) 0);
                }
                hitCritical = false;
                // On reaching 0 the effects end and bit 0x100000 is set, before the value is
                // clamped.
                attributes[0] += amount;
                if (attributes[0] <= 0) {
                    clearEffects();
                    setFlag(1074790400);
                }
                clampHealth();
                return true;
            }
            return false;
        }
        if (amount > 0) {
            showMessage(amount, new StringBuffer().append("\u751f\u547d+").append(amount).toString(), (byte) 1);
            attributes[0] += amount;
            clampHealth();
            return true;
        }
        return true;
    }

    public final void clampHealth() {
        if (attributes[0] < 0) {
            attributes[0] = 0;
            return;
        }
        if (attributes[0] > attributes[1]) {
            attributes[0] = attributes[1];
        }
    }

    //加经验
    public final void addExp(int exp) {
        if (attributes[19] >= 99) {
            return;
        }
        // The gain is scaled by the item stat bonus as a percentage: 100 exp with a bonus of 20
        // gives 120; only this actor's level caps it, but the player's exp receives it.
        int gained = exp * (ItemStore.statBonuses[11] + 100) / 100;
        GameState.player.attributes[35] += gained;
    }

    /**
     * True when the player's exp (35) has reached its threshold (11) and is above 0, below level
     * 99.
     */
    public final boolean canLevelUp() {
        if (GameState.player.attributes[19] >= 99) {
            return false;
        }
        if (GameState.player.attributes[35] >= GameState.player.attributes[11] && GameState.player.attributes[35] > 0) {
            return true;
        }
        return false;
    }

    //升级
    public final void levelUp(int level) {
        short[] propertiesDest = statsFor(level);
        short[] properties = statsFor(attributes[19]);
        // Max and current values are both raised by the stat difference, which refills them; exp
        // restarts at 0 against the new threshold.
        attributes[0] = attributes[1] += propertiesDest[0] - properties[0];
        attributes[2] = attributes[3] += propertiesDest[2] - properties[2];
        attributes[4] += propertiesDest[4] - properties[4];
        attributes[5] += propertiesDest[5] - properties[5];
        attributes[11] = propertiesDest[11];
        attributes[35] = 0;
        attributes[19] = (short) level;
        if (this == GameState.player && attributes[19] >= 99) {
            attributes[19] = 99;
            showMessage(0, "\u5df2\u5347\u81f3\u6700\u9ad8\u7b49\u7ea7", (byte) 0);
        }
        new StringBuffer().append(attributes[19]).append("").toString();
        levelChanged = true;
    }

    /**
     * Returns 12 stats for level from the role's four coefficients, all zero for level 0 or below
     * or a negative role.
     */
    public final short[] statsFor(int level) {
        short[] result = new short[12];
        if (--level >= 0 && attributes[37] >= 0) {
            for (int i = 0; i < result.length; i++) {
                short factor1 = ItemTable.roleStats[attributes[37]][i][0];
                short factor2 = ItemTable.roleStats[attributes[37]][i][1];
                short factor3 = ItemTable.roleStats[attributes[37]][i][2];
                short factor4 = ItemTable.roleStats[attributes[37]][i][3];
                int value;
                // Uses level - 1 as L: f1^3 * L / 100 + f2^2 * L / 100 + f3 * L / 100 + f4 / 100;
                // f1 5, f2 10, f3 20, f4 500 at L 10 give 12 + 10 + 2 + 5 = 29; values above 32767
                // are reported and then truncated.
                if ((value = factor1 * factor1 * factor1 * level / 100 + factor2 * factor2 * level / 100 + factor3 * level / 100
                        + factor4 / 100) > 32767) {
                    System.out.println(new StringBuffer()
                            .append("\u5c5e\u6027\u503c\u5927\u4e8eshort\u578b\u8303\u56f4\uff0croleId = ")
                            .append(attributes[37]).append(" ,propertyId = ").append(i).append(" , level = ").append(level)
                            .toString());
                }
                result[i] = (short) value;
            }
            return result;
        }
        return result;
    }

    /**
     * True when the origin pixel lies outside the camera view rectangle grown by the margins.
     */
    public final boolean isOffscreen(int marginX, int marginY) {
        int x = posX >> 8;
        int y = posY >> 8;
        if (x >= Camera.viewRect[0] - marginX && x <= Camera.viewRect[2] + marginX && y >= Camera.viewRect[1] - marginY
                && y <= Camera.viewRect[3] + marginY) {
            return false;
        }
        return true;
    }

    public final void updateEffects() {
        if (attributes[0] <= 0) {
            clearEffects();
            return;
        }
        for (byte i = 0; i < effectActive.length; i++) {
            if (effectActive[i]) {
                // Slot 0 ends when its timer runs out; slot 1 waits for the health bar's status 4
                // unless the bar is on animation 8, which is set again.
                if (--effectTimers[i] <= 0) {
                    if (i == 1) {
                        if (healthBar.animId == 8) {
                            healthBar.setAnim(8);
                        } else if (healthBar.hasStatus(4)) {
                            endEffect(i);
                        }
                    } else {
                        endEffect(i);
                    }
                }
                // Returns when a slot has just ended, so the remaining slot skips this frame.
                if (!effectActive[i]) {
                    return;
                }
                switch (i) {
                    case 1:
                        // 每60帧扣一次血
                        if (effectTimers[i] % 60 != 0) {
                            break;
                        }
                        applyDamage(-effectValues[i]);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Draws the bar for the highest active slot only: slot 1 at the body's middle and slot 0 10
     * pixels above its top.
     */
    public final void drawStatus(Graphics g) {
        if (healthBar == null) {
            return;
        }
        for (byte i = 1; i >= 0; i--) {
            if (effectActive[i]) {
                if (healthBar != null) {
                    healthBar.posX = posX >> 8;
                    getBox(1, tmpBoxA);
                    if (i == 1) {
                        healthBar.posY = (tmpBoxA[1] + tmpBoxA[3] >> 1) - 10;
                    } else {
                        healthBar.posY = tmpBoxA[1] - 10;
                    }
                    healthBar.drawWithOffset(g, null);
                }
                return;
            }
        }
    }

    /**
     * Ending slot 0 also clears status bit 0x2000000, which update treats as blocking, clears push
     * and returns to action 0.
     */
    public final void endEffect(int index) {
        if (!effectActive[index]) {
            return;
        }
        switch (index) {
            case 0:
                clearState(1107296256);
                pushY = 0;
                pushX = 0;
                setAction(0);
                break;
            default:
                break;
        }
        effectActive[index] = false;
        effectTimers[index] = 0;
        effectValues[index] = 0;
    }

    public final void clearEffects() {
        for (int i = 0; i < 2; i++) {
            if (effectActive[i]) {
                endEffect(i);
            }
        }
    }

    /**
     * Damages every shown, living, unstunned actor with type flag 1 whose tile flag differs from
     * kind and whose body overlaps this body box.
     */
    public final void attackArea(int damage, short kind) {
        getBox(1, tmpBoxA);
        if (tmpBoxA[0] != tmpBoxA[2] && tmpBoxA[1] != tmpBoxA[3]) {
            for (int index = GameState.firstActive; index != -1; index = GameState.nextIndex[index]) {
                Sprite2 target = GameState.actors[index];
                if ((GameData.typeFlags[target.typeId] & 1) != 0 && target.attributes[0] > 0 && target.stunTimer <= 0
                        && target.hasState(-2147483640) && GameData.tileFlags[target.typeId] != kind) {
                    target.getBox(1, tmpBoxB);
                    if (DrawUtil.intersects(tmpBoxA, tmpBoxB)) {
                        target.takeDamage(damage);
                    }
                }
            }
        }
    }

    /**
     * Player-side melee pass: the attack box and attack frame are checked once, and then every
     * active actor is tested.
     */
    public final void applyContact() {
        getBox(2, tmpBoxA);
        if (tmpBoxA[0] != tmpBoxA[2] && tmpBoxA[1] != tmpBoxA[3]) {
            if (!isOnAttackFrame()) {
                return;
            }
            for (int index = GameState.firstActive; index != -1; index = GameState.nextIndex[index]) {
                Sprite2 target = GameState.actors[index];
                // Breakable targets (tile flags 9 or 503, action 0) get bit 0x100000 and a hit
                // effect played from frame 8.
                if ((GameData.tileFlags[target.typeId] == 9 || GameData.tileFlags[target.typeId] == 503) && target.actionId == 0
                        && canHit(target)) {
                    target.setFlag(1074790400);
                    target.getBox(1, tmpBoxA);
                    Sprite2 effect = null;
                    if (getParam(16399) >= 0) {
                        effect = spawn(getParam(16399), tmpBoxA[0] + tmpBoxA[2] << 7, tmpBoxA[3] + tmpBoxA[1] << 7, false);
                    }
                    if (effect != null) {
                        effect.lifeTime = 100;
                        effect.playActionFrom(1, 8);
                    }
                }
                if ((GameData.typeFlags[target.typeId] & 1) != 0 && target.attributes[0] > 0 && target.stunTimer <= 0
                        && target.hasState(-2147483640) && canHit(target)) {
                    // Each enemy hit raises the combo by one, or by the equipped item's stat, and
                    // marks the target's pending hit for receiveHit.
                    if (BattleHero.bonusUnlocked && ItemStore.equippedItems[3].itemId == 15) {
                        BattleHero.comboHits += ItemStore.equippedItems[3].stats[0];
                    } else {
                        BattleHero.comboHits++;
                    }
                    setFlag(1073807360);
                    syncFrame();
                    target.setFlag(1082130432);
                    target.setFlag(1074790400);
                    boolean critical = target.rollHit(this);
                    target.getBox(1, tmpBoxA);
                    Sprite2 effect = null;
                    if (getParam(16399) >= 0) {
                        // A crit effect appears at the screen centre in world space, a type-602
                        // target gets it at its left edge 40 pixels above its bottom, and others
                        // get it at the box centre.
                        if (critical) {
                            effect = spawn(getParam(16399), 120 + Camera.cameraX << 8, 160 + Camera.cameraY << 8, false);
                        } else if (GameData.tileFlags[target.typeId] == 602) {
                            effect = spawn(getParam(16399), tmpBoxA[0] << 8, tmpBoxA[3] - 40 << 8, false);
                        } else {
                            effect = spawn(getParam(16399), tmpBoxA[0] + tmpBoxA[2] << 7, tmpBoxA[3] + tmpBoxA[1] << 7, false);
                        }
                    }
                    if (effect != null) {
                        effect.lifeTime = 100;
                        if (!critical) {
                            effect.playAnimation(DrawUtil.random(0, 3));
                        } else {
                            effect.playAnimation(DrawUtil.random(4, 5));
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the closest shown actor other than this one whose type lies in range or matches
     * typeMask, within maxDistance (0 or less means unlimited).
     */
    public final Sprite2 findNearest(int minType, int maxType, int typeMask, int maxDistance, int dirX, int dirY) {
        Sprite2 nearest = null;
        int best = maxDistance > 0 ? maxDistance : Integer.MAX_VALUE;
        int minX = 0;
        int maxX = 0;
        int minY = 0;
        int maxY = 0;
        // A positive dir keeps strictly positive offsets, a negative dir strictly negative ones,
        // and 0 allows both.
        if (dirX >= 0) {
            maxX = Integer.MAX_VALUE;
        }
        if (dirX <= 0) {
            minX = Integer.MIN_VALUE;
        }
        if (dirY >= 0) {
            maxY = Integer.MAX_VALUE;
        }
        if (dirY <= 0) {
            minY = Integer.MIN_VALUE;
        }
        for (int index = GameState.firstActive; index >= 0; index = GameState.nextIndex[index]) {
            Sprite2 other;
            if (((other = GameState.actors[index]).typeId >= minType && other.typeId <= maxType
                    || (typeMask & GameData.typeFlags[other.typeId]) != 0) && other.state != state && other.hasState(-2147483640)) {
                int dx = other.posX - posX;
                int dy = other.posY - posY;
                int distance;
                // The strict comparison keeps the first actor found when distances tie.
                if (dx > minX && dx < maxX && dy > minY && dy < maxY && (distance = DrawUtil.distanceTo(dx >> 8, dy >> 8)) < best) {
                    nearest = other;
                    best = distance;
                }
            }
        }
        return nearest;
    }
}

package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ScriptedEntity extends Sprite2 {

    /**
     * Cleared state per level, indexed by a script parameter. A parameter outside 0..49 throws.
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
    private boolean triggered;

    /** A type 300 object is removed when its entry here is 1, indexed by action id. */
    public static int[] zoneFlags = {0, 0, 0, 0};
    /**
     * classIndex of the camera zone that last set the viewport; -1 until one has run.
     */
    public static int lastZone = -1;
    /**
     * Set while an uncleared stronghold is active. It freezes the camera zones and is released
     * when the stronghold object leaves.
     */
    public static boolean locked = false;

    /** Money granted by a type 8 drop. */
    public int reward = 0;
    /** Item arguments for a type 7 pickup. */
    public int messageId = 0;
    public int messageArg = 1;

    public static Sprite overlayPanel;

    public static int[] sizeTable = {5, 15, 5, 13, 4, 16, 3, 13, 4, 16, 4, 16, 4, 16, 4, 12, 4, 12};

    public static int menuCount = 0;
    public static int menuCursor = 0;
    public static boolean menuChosen = false;

    /** True when the inline answer-choice menu is active. */
    public static boolean menuConfirmed = false;

    /** Frames counted by a type 108 object. */
    public int tickCount = 0;

    private int targetTicks = 0;
    private int effectId2 = 0;

    public final void update() {
        if (hasState(8)) {
            resetState();
            collisionFlags = collisionFlags | 0x1000001;
        }
        super.update();
    }

    public final boolean runScript()
    {
        if (!super.runScript()) return false;
        short typeKey = ObjectTypes.scriptTypes[typeId];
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

    /** Type 503 – stronghold that falls after five hits. */
    private void updateStronghold() {
        if (testFlag(1074266112)) {
            // levelIndex must lie in 0..49 for levelCleared.
            levelIndex = getParam(16399);
            if (levelCleared[levelIndex]) {
                // already taken
                ScreenEffects.activeEffects[14] = 0;
                setAction(9);
                setSubState(2);
                Keys.setKey(8);
            } else {
                locked = true;
                setAction(0);
                ScreenEffects.activeEffects[14] = 1;
                short[] attrs = this.attributes;
                // Health and the maximum both start at 5, matching the five hits in breakCount.
                this.attributes[0] = 5;
                attrs[1] = 5;
                ScreenEffects.setProgressMax(this.attributes[1]);
            }
            clearFlag(1074266112);
        }
        switch (camp) {
        case 0: {
            if (testFlag(1074790400)) {
                // hit
                this.attributes[0]--;
                breakCount++;
                clearFlag(1074790400);
            }
            ScreenEffects.setProgressValue(this.attributes[0]);
            // Shift binds looser than minus, so this is posX >> (8 - player.posX) >> 8, not a
            // pixel distance; the result is never read.
            int distX = Math.abs(posX >> 8 - GameState.player.posX >> 8);
            // breakCount is static and is reset only here, so hits carry over between strongholds
            // until a fall.
            if (breakCount >= 5) {
                ScreenEffects.activeEffects[14] = 0;
                GameState.player.showMessage(0, "\u6b64\u636e\u70b9\u5df2\u653b\u7834", (byte)0);
                breakCount = 0;
                setStageTag(1, 8);
                Counters.levelCounts[9]++;
                MapView.markCell((GameState.player.posX >> 8) / 240, (GameState.player.posY >> 8) / 320);
                // Cleared cell: the player's pixel position divided by the 240x320 screen size.
                levelCleared[levelIndex] = true;
            }
            if (actionId == 1 && Keys.isPressed(4)) {
                locked = false;
                setDone(false);
                return;
            }
        } break;
        case 9:
            if (Keys.isPressed(4)) {
                setDone(false);
            }
            break;
        }
    }

    /** Type 502 – follows the player while {@code Player2.bonusTimer} runs. */
    private void updateFollower() {
        GameState.player.getBox(1, tmpBoxB);
        if (testFlag(1074266112)) {
            posX = GameState.player.posX - (GameState.player.getSide() * 0xf00);
            // Shift binds looser than plus: this is (tmpBoxB[1] - 15) << (8 + player.posY), not a
            // pixel offset added to the player's y. Line 171 repeats the same expression.
            posY = tmpBoxB[1] - 15 << 8 + GameState.player.posY;
            setFacing(GameState.player.getSide());
            clearFlag(1074266112);
        }
        if (Player2.bonusTimer > 0)
        {
            Player2.bonusTimer--;
            posY = tmpBoxB[1] - 15 << 8 + GameState.player.posY;
            // This parses as (tmpBoxB[0] - 15 * side + player.posX) >> 8. It mixes a box value
            // with the player's 8-bit-fraction x before shifting.
            cellX = tmpBoxB[0] - 15 * getSide() + GameState.player.posX >> 8;
            cellY = posX >> 8;
            if (getSide() == GameState.player.getSide()) {
                if (Math.abs(cellX - cellY) > 32) {
                    velX = getSide() * 2048;
                    accelX = getSide() * 512;
                }
            } else {
                velX = getSide() * 2048;
                accelX = getSide() * 1024;
                if ((cellY - cellX) * getSide() > 15) {
                    // overshot: turn with the player
                    setFacing(GameState.player.getSide());
                    velX = 0;
                    accelX = 0;
                    posX = GameState.player.posX - (GameState.player.getSide() * 0xf00);
                }
            }
            if (velX > GameState.player.velX && GameState.player.camp == 2 && getSide() == GameState.player.getSide()) {
                // no faster than the player
                accelX = 0;
                velX = GameState.player.velX;
            }
            if (Math.abs(cellX - cellY) <= 15 && velX != 0 && getSide() == GameState.player.getSide()) {
                // stop
                accelX = 0;
                velX = 0;
                posX = GameState.player.posX - (GameState.player.getSide() * 0xf00);
            }
            velX += accelX;
            velY += accelY;
            posX += velX;
            posY += velY;
            if (Math.abs(posX - GameState.player.posX) < 0x1400) {
                accelX = 0;
                velX = 0;
                posX = GameState.player.posX - (GameState.player.getSide() * 0xf00);
            }
            if (isOnScreen()) {
                getBox(2, tmpBoxA);
                Effects.spawn(tmpBoxA[0] << 8, tmpBoxA[1] << 8, 0, getSide(), GameState.player.attributes[4]);
            }
            return;
        } else {
            // timer over: remove the target and this object
            Player2.bonusTimer = 0;
            Player2.flashing = false;
            Player2.targetSprite.setDone(false);
            Player2.targetSprite = null;
            setDone(false);
        }
    }

    /** Type 501 – entrance that opens dialog 32 when the player presses the action key on it. */
    public final void updateMapEntrance() {
        if (testFlag(1074266112)) {
            GameState.currentMap = getParam(16399);
            levelIndex = getParam(16400);
            if (levelCleared[levelIndex]) {
                setAction(9);
                setSubState(1);
            } else {
                setAction(0);
            }
            clearFlag(1074266112);
        }
        switch (camp) {
        case 0: {
            getSpriteBox(classIndex, tmpBoxA);
            GameState.player.getBox(1, tmpBoxB);
            if (MathUtil.rectsOverlap(tmpBoxA, tmpBoxB) && Input.isPressed(16384)) {
                GameState.showDialog(32);
                GameState.pendingRedraw = true;
            }
            if (GameState.dialogChoices != null && GameState.dialogChoices[3]) {
                GameState.dialogChoices = null;
                setDone(false);
                levelCleared[levelIndex] = true;
                return;
            }
            } break;
        case 9:
            if (Keys.isPressed(4)) {
                setDone(false);
            }
            break;
        }
    }

    /** Type 126 – shot moved by {@link #jumpOffsets}; hurts the player on contact. */
    private void updatePatternShot()
    {
        if (testFlag(1074266112))
        {
            clearFlag(1074266112);
        }
        // Each row holds (x, y) pairs, so jumpFrame must stay below half the row length: 3, 4 and
        // 5 pairs for rows 0 to 2.
        velX = jumpOffsets[jumpKind][(jumpFrame * 2)];
        velY = jumpOffsets[jumpKind][(jumpFrame * 2) + 1];
        posX += velX;
        posY += velY;
        if (isOffscreen(200, 200))
        {
            setDone(false);
            return;
        }
        if (actionId == 0)
        {
            getBox(1, tmpBoxA);
            GameState.player.getBox(1, tmpBoxB);
            if (MathUtil.rectsOverlap(tmpBoxA, tmpBoxB))
            {
                GameState.player.pushBy(attributes[4]);
            }
        }
    }

    /** Type 121 – diagonal shot at a random speed; hurts the player on contact. */
    private void updateDiagonalShot()
    {
        if (testFlag(1074266112))
        {
            clearFlag(1074266112);
            setSubState(0);
            // Random speed of 10 to 20 pixels a frame, turned into 8-bit-fraction units. The shot
            // moves equally in x and y, so it flies at 45 degrees.
            dashDistance = MathUtil.randomInt(10, 20);
            dashDistance <<= 8;
        }
        if (getSide() == 1)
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
            if (MathUtil.rectsOverlap(tmpBoxA, tmpBoxB))
            {
                GameState.player.pushBy(attributes[4]);
            }
        }
    }

    /** Type 4 – projectile; {@code mode} selects aiming and what it hits. */
    private void updateProjectile() {
        if (testFlag(1074266112)) {
            clearFlag(1074266112);
            setAction(0);
            fireTicks = 0;
            return;
        }
        if (camp == 1) {
            Object unusedHit = null;
            for (int index = GameState.firstSprite; index != -1; index = GameState.nextSprite[index]) {
                Sprite2 sprite = GameState.sprites[index];
                // In camp 1 the projectile pushes every living, hittable target it may reach on
                // every frame. It does not stop after the first one.
                if ((ObjectTypes.flags[sprite.typeId] & 1) != 0 && sprite.attributes[0] > 0 && sprite.hurtTimer <= 0 && sprite.testFlag(-2147483640) && canTarget(sprite)) {
                    sprite.pushBy(CombatTable.values[3][0]);
                }
            }
            if (Keys.isPressed(4)) {
                setDone(false);
            }
            return;
        }
        // leave when too far away, or outside the fixed screen of these scenes
        if (GameState.currentScene != Player2.arenaScene && GameState.currentScene != Player2.bossScene) {
            // 61440 and 81920 are 240 and 320 pixels, one screen width and height, in
            // 8-bit-fraction units.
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
            int targetX = (tmpBoxA[0] + tmpBoxA[2]) / 2 << 8;
            int targetY = (tmpBoxA[1] + tmpBoxA[3]) / 2 << 8;
            getBox(2, tmpBoxA);
            // Aims once only, while velX is still 0, and skips an empty box. The speed scales
            // differ, 30 for x and 27 for y.
            if (tmpBoxA[0] != tmpBoxA[2] && tmpBoxA[1] != tmpBoxA[3] && velX == 0) {
                int angle = MathUtil.angle(targetX - (tmpBoxA[0] << 8), targetY - (tmpBoxA[1] << 8));
                velX = MathUtil.cosScale(30, angle) << 8;
                velY = MathUtil.sinScale(27, angle) << 8;
            }
        }
        if (mode == 3) {
            // aim from the player's target sprite at the nearest enemy
            Sprite2 target;
            // Removes the shot when there is no enemy within range 240 or no player target sprite
            // to fire from.
            if ((target = findTarget(-1, -1, 1, 240, 0, 0)) == null || Player2.targetSprite == null) {
                setDone(false);
                return;
            }
            target.getBox(1, tmpBoxA);
            int targetX = (tmpBoxA[0] + tmpBoxA[2]) / 2 << 8;
            int targetY = (tmpBoxA[1] + tmpBoxA[3]) / 2 << 8;
            Player2.targetSprite.getBox(1, tmpBoxA);
            if (tmpBoxA[0] != tmpBoxA[2] && tmpBoxA[1] != tmpBoxA[3] && velX == 0) {
                int angle = MathUtil.angle(targetX - (tmpBoxA[0] << 8), targetY - (tmpBoxA[1] << 8));
                velX = MathUtil.cosScale(30, angle) << 8;
                velY = MathUtil.sinScale(27, angle) << 8;
            }
        }
        posX += velX;
        posY += velY;
        velX += accelX;
        velY += accelY;
        updatePhysics();
        getBox(1, tmpBoxA);
        collideTerrain(tmpBoxA, getSide(), 0);
        if (stopOnLand && velY != 0 && isGrounded) {
            setSubState(hitSubState);
            setAction(1);
        }
        if (mode == 4 || mode == 5 || mode == 3) {
            // hit enemies
            getBox(2, tmpBoxA);
            Object unusedHit = null;
            for (int index = GameState.firstSprite; index != -1; index = GameState.nextSprite[index]) {
                Sprite2 sprite = GameState.sprites[index];
                if (ObjectTypes.scriptTypes[sprite.typeId] == 9 && sprite.actionId == 0 && hitTest(sprite)) {
                    sprite.setFlags(1074790400);
                }
                if ((ObjectTypes.flags[sprite.typeId] & 1) != 0 && sprite.attributes[0] > 0 && sprite.hurtTimer <= 0 && sprite.testFlag(-2147483640) && hitTest(sprite)) {
                    // With the skill active and equipment slot 3 of kind 15, a hit adds that
                    // item's first value instead of 1.
                    if (Player2.skillActive && Inventory.equipment[3].kind == 15) {
                        Player2.hitCount += Inventory.equipment[3].values[0];
                    } else {
                        Player2.hitCount++;
                    }
                    setFlags(1073807360);
                    sprite.setFlags(1082130432);
                    boolean facing = sprite.isFacing(this);
                    sprite.getBox(1, tmpBoxA);
                    Sprite2 hitEffect = null;
                    if (getParam(16399) >= 0) {
                        if (facing) {
                            (hitEffect = Sprite2.create(GameState.player.getParam(16399), 120 + Viewport.cameraX << 8, 160 + Viewport.cameraY << 8, false)).setFacing(GameState.player.getSide());
                        } else {
                            // Shifting by 7 halves the coordinate sums while converting to
                            // 8-bit-fraction units, which places the effect at the centre of the
                            // hit box.
                            hitEffect = Sprite2.create(GameState.player.getParam(16399), tmpBoxA[0] + tmpBoxA[2] << 7, tmpBoxA[3] + tmpBoxA[1] << 7, false);
                        }
                        hitEffect.setFacing(GameState.player.getSide());
                    }
                    if (hitEffect != null) {
                        hitEffect.lifeTime = 100;
                        if (!facing) {
                            hitEffect.setSubState(MathUtil.randomInt(0, 3));
                        } else {
                            hitEffect.setSubState(4);
                        }
                    }
                    setSubState(hitSubState);
                    setAction(1);
                    // The shot stops at the first enemy hit in this frame.
                    return;
                }
            }
        }
        if (mode != 0 && mode != 1 && mode != 5 || attributes[4] <= 0) {
            if (attributes[4] > 0 && mode != 4 && mode != 5 && mode != 3) {
                attackTargets();
            }
        } else {
            // hit the player
            getBox(2, tmpBoxA);
            // An empty hit box means the current frame cannot hit, so the rest of the update is
            // skipped, including the removal checks.
            if (tmpBoxA[0] == tmpBoxA[2] || tmpBoxA[1] == tmpBoxA[3]) {
                return;
            }
            if (hitTest(GameState.player)) {
                GameState.player.pushBy(attributes[4]);
                GameState.player.getBox(1, tmpBoxA);
                Sprite2 hitEffect = null;
                if (getParam(16399) >= 0) {
                    hitEffect = Sprite2.create(GameState.player.getParam(16399), tmpBoxA[0] + tmpBoxA[2] << 7, tmpBoxA[3] + tmpBoxA[1] << 7, getSide() == -1);
                }
                if (hitEffect != null) {
                    hitEffect.lifeTime = 100;
                    hitEffect.setSubState(1);
                }
                setSubState(hitSubState);
                setAction(1);
            }
        }
        if (Keys.isPressed(4) && !persistent) {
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
        if (testFlag(1074266112)) {
            levelIndex = getParam(16399);
            if (levelCleared[levelIndex]) {
                setAction(1);
                setSubState(2);
                Keys.setKey(8);
            } else {
                setAction(0);
            }
            clearFlag(1074266112);
        } else {
            // Parses as (player.posX - posX) >> 8, so the 20 is in whole pixels: the player must
            // stand within 20 pixels of the door horizontally.
            if (camp == 0 && Math.abs(GameState.player.posX - posX >> 8) <= 20) {
                if (GameState.player.canInteract(this) && Input.isPressed(16384)) {
                    Input.reset();
                    // look for a key in the inventory
                    for (int i = 0; i < Inventory.items.size(); i++) {
                        Dialog entry;
                        // Matches the first inventory entry whose name ends with this suffix and
                        // removes it. If there is none, the refusal message below is shown.
                        if ((entry = (Dialog)Inventory.items.elementAt(i)).getText(0).endsWith("\u94a5\u5319")) {
                            Inventory.removeAt(i);
                            setAction(1);
                            setSubState(1);
                            Keys.setKey(8);
                            levelCleared[levelIndex] = true;
                            GameState.player.showMessage(0, "\u4f7f\u7528\u6076\u9b54\u94a5\u5319", (byte)0);
                            return;
                        }
                    }
                    GameState.player.showMessage(0, "\u9700\u8981\u6076\u9b54\u94a5\u5319", (byte)0);
                }
            }
        }
    }

    /** Type 300 – zone the player can press the action key in. */
    public final void updateInteractZone() {
        if (testFlag(1074266112)) {
            params[0] = getParam(16399);
            clearFlag(1074266112);
        }
        // actionId indexes zoneFlags, so it must be within 0..3.
        if (zoneFlags[actionId] == 1) {
            setDone(false);
            return;
        }
        getBox(1, tmpBoxA);
        GameState.player.getBox(1, tmpBoxB);
        if (MathUtil.rectsOverlap(tmpBoxA, tmpBoxB) && Input.isPressed(16384)) {
            Input.reset();
        }
    }

    /** Type 211 – slows down, then homes in on the player once near. */
    public final void updateHomingOrb()
    {
        if (testFlag(1074266112))
        {
            setAction(0);
            clearFlag(1074266112);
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
                if (velY >= 0) {
                    velY = 0;
                    velX = 0;
                }
                int h = posX - GameState.player.posX;
                int v = posY - GameState.player.posY;
                // 655360000 is 25600 squared. In 8-bit-fraction units that is 100 pixels, so the
                // orb starts homing once the player is within 100 pixels of it. The squares
                // overflow int once either distance passes about 181 pixels (46341 raw), so a far
                // player can wrap to a small value.
                if (h * h + v * v <= 655360000) {
                    setAction(1);
                }
            break;
            case 1:
                    // move a fifth of the way, at least 5 pixels
                    h = (GameState.player.posX);
                    v = (GameState.player.posY - (32 * 0x100));
                    h -= posX;
                    v -= posY;
                    // Integer division truncates toward zero. The clamps below then raise any step
                    // under 5 pixels to exactly 5 pixels in the same direction, so the orb never
                    // stalls short of the player. Example: 12 px away gives 3072 / 5 = 614, which
                    // is raised to 1280 (5 px). A zero distance counts as positive and also steps
                    // +5 px.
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
                    if (MathUtil.rectsOverlap(tmpBoxA, tmpBoxB)) {
                        setAction(2);
                        setSubState(1);
                    }
            break;
            case 2:
                if (Keys.isPressed(4))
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
        if (testFlag(1074266112))
        {
            clearFlag(1074266112);
            triggered = false;
            return;
        }
        getSpriteBox(classIndex, tmpBoxA);
        GameState.player.getBox(1, tmpBoxB);
        if (MathUtil.rectsOverlap(tmpBoxA, tmpBoxB) && !triggered)
        {
            setSubState(1);
            triggered = true;
        }
        if (triggered)
        {
            posX += velX;
            posY += velY;
            velX += accelX;
            velY += accelY;
        }
        if (triggered)
        {
            if (Keys.isPressed(4))
            {
                setDone(false);
            }
        }
    }

    /** Type 3 – limits the viewport to a block of screens while the player is inside it. */
    public final void updateCameraZone()
    {
        if (testFlag(1074266112))
        {
            params[0] = getParam(16399);
            params[1] = getParam(16400);
            params[2] = getParam(16401);
            params[3] = getParam(16402);
            clearFlag(1074266112);
        }
        int cellX = GameState.player.posX + GameState.player.velX >> 8;
        int cellY = GameState.player.posY + GameState.player.velY >> 8;
        // A zone spans params[2] by params[3] screens of 240x320 pixels, starting at screen
        // (params[0], params[1]). The player's position is tested one frame ahead by adding
        // velocity. Example: params[0]=1, params[2]=2 covers x from 240 to 719.
        boolean inX = cellX >= params[0] * 240 && cellX <= ((params[0] + params[2]) * 240 - 1);
        boolean inY = cellY >= params[1] * 320 && cellY <= ((params[1] + params[3]) * 320 - 1);
        // While a stronghold holds locked, no zone may move the viewport. The zone tests above
        // still run but have no effect.
        if (locked) {
            return;
        }
        // The first zone to run after lastZone is -1 claims the viewport even when the player is
        // outside it.
        if (lastZone == -1 || inX && inY) {
            Viewport.enabled = true;
            // The bounds are stored as short, so zones reaching past 32767 pixels would wrap.
            Viewport.bounds[0] = (short) (params[0] * 240);
            Viewport.bounds[1] = (short) (params[1] * 320);
            Viewport.bounds[2] = (short) (Viewport.bounds[0] + params[2] * 240);
            Viewport.bounds[3] = (short) (Viewport.bounds[1] + params[3] * 320);
            Viewport.apply(false);
            // stageStep is set only when a different zone takes over, not on every frame the
            // player stays inside.
            if (lastZone != classIndex) {
                GameState.stageStep = 2;
            }
            lastZone = classIndex;
        }
    }

    /** Type 8 – money drop. */
    public final void updateMoneyDrop() {
        if (testFlag(1074266112)) {
            clearFlag(1074266112);
            // 50% worth 1, 40% worth 10, 10% worth 100
            int roll;
            // A roll of 1..100: 1-50 gives 1, 51-90 gives 10, 91-100 gives 100.
            if ((roll = MathUtil.randomInt(1, 100)) <= 50) {
                reward = 1;
                setAction(0);
                setSubState(0);
            } else {
                if (roll <= 90) {
                    reward = 10;
                    setAction(1);
                    setSubState(1);
                } else {
                    reward = 100;
                    setAction(2);
                    setSubState(2);
                }
            }
            return;
        }
        Player2 player = GameState.player;
        int unusedIndex = 0;
        applyMovement();
        if (isGrounded) {
            accelY = 0;
            velY = 0;
            accelX = 0;
            velX = 0;
        }
        if (canTarget(player)) {
            GameState.player.showMessage(reward, "\u91d1\u94b1+" + reward, (byte)1);
            GameState.player.addGold(reward);
            setDone(false);
            // Sets the flag after setDone; the flag is also the one that exempts drops from timing
            // out.
            setFlags(-2147483520);
            return;
        }
        // disappears after a while unless the flag is set
        if (classIndex < 0 && timer++ > 300 && !testFlag(-2147483520)) {
            setDone(false);
        }
    }

    /** Type 7 – item pickup. */
    private void updateItemDrop()
    {
        if (testFlag(1074266112))
        {
            clearFlag(1074266112);
            return;
        }
        applyMovement();
        if (isGrounded) {
            velX = 0;
        }
        if (canTarget(GameState.player))
        {
            Inventory.addItem(messageId, messageArg, 1);
            Dialog dialog;
            // Opens the same item as was added, only to show its name in the message.
            dialog = Dialog.open(messageId, messageArg, 1);
            GameState.player.showMessage(0, dialog.getText(0), (byte)0);
            setDone(false);
        }
        // disappears after a while unless the flag is set
        if (classIndex < 0 && timer++ > 300 && !testFlag(-2147483520))
        {
            setDone(false);
        }
    }

    /** Type 109 – choice menu opened with the action key. */
    private void updateChoiceMenu()
    {
        if (testFlag(1074266112))
        {
            clearFlag(1074266112);
            setAction(0);
        }
        getSpriteBox(classIndex, tmpBoxA);
        GameState.player.getBox(1, tmpBoxB);
        if (MathUtil.rectsOverlap(tmpBoxA, tmpBoxB) && camp == 0 && menuCount != 0 && Input.isPressed(16384)) {
            // open the menu
            setAction(1);
            // The cursor starts on the last row, which paint places just above the "back" label.
            menuCursor = menuCount - 1;
            menuConfirmed = true;
            Input.reset();
            return;
        }
        if (camp == 1) {
            // move cursor up
            if (Input.isPressed(1)) {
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
                menuConfirmed = false;
                Input.reset();
                return;
            }
            // confirm
            if (Input.isPressed(20480) || Input.isHeld(20480)) {
                menuChosen = true;
                menuConfirmed = false;
                return;
            }
        }
    }

    /** Type 108 – starts its effect after a delay read from the script. */
    private void updateDelayedEffect()
    {
        if (testFlag(1074266112))
        {
            targetTicks = getParam(16399);
            tickCount = 0;
            setAction(0);
            clearFlag(1074266112);
        }
        // Fires only on the exact tick. A negative target, or one already passed, never fires.
        if (tickCount == targetTicks) {
            setAction(1);
            setSubState(0);
        }
        tickCount++;
        if (camp == 1 && isOnScreen())
        {
            int frameTag = getFrameTag();
            Effects.spawn(posX, posY, frameTag, getSide(), 0);
        }
    }

    /** Type 9 – reacts once to being hit and spawns its effect. */
    public final void updateHitTrigger() {
        if (testFlag(1074266112)) {
            effectId2 = getParam(16408);
            clearFlag(1074266112);
        }
        if (testFlag(1074790400)) {
            setAction(4);
            setSubState(1);
            setFlags(-2147483392);
            clearFlag(1074790400);
            Effects.spawn(posX, posY, effectId2, GameState.player.getSide(), 0);
            return;
        }
        if (actionId == 1 && Keys.isPressed(4)) {
            setDone(false);
        }
    }

    /** Type 1000 – removes itself once {@code Keys.isPressed(4)} holds. */
    public final void updateOneShot() {
        if (testFlag(1074266112)) {
            clearFlag(1074266112);
        }
        if (Keys.isPressed(4)) {
            if (Keys.lastKey == 9) {
                Player2.skillQueued = true;
                Monster.paused = false;
            }
            setDone(false);
        }
    }

    /** Type 214 – moving platform that carries the player. */
    private void updateMovingPlatform() {
        if (testFlag(1074266112)) {
            clearFlag(1074266112);
            params[4] = getParam(16403);
            params[0] = getParam(16399);
            params[1] = getParam(16400);
            params[2] = getParam(16401);
            params[3] = getParam(16402);
            // params[2] gives the direction: 0 is up, 1 is down, 2 is left, 3 is right. params[5]
            // is the far end and params[6] the near end, each params[1] pixels apart.
            if (params[2] == 0) {
                params[7] = -1;
                params[5] = lastPosY >> 8;
                params[6] = (lastPosY >> 8) + params[1] * params[7];
            } else {
                if (params[2] == 1) {
                    params[7] = 1;
                    params[6] = lastPosY >> 8;
                    params[5] = (lastPosY >> 8) + params[1] * params[7];
                } else {
                    if (params[2] == 2) {
                        params[7] = -1;
                        params[5] = lastPosX >> 8;
                        params[6] = (lastPosX >> 8) + params[1] * params[7];
                    } else if (params[2] == 3) {
                        params[7] = 1;
                        params[6] = lastPosX >> 8;
                        params[5] = (lastPosX >> 8) + params[1] * params[7];
                    }
                }
            }
            setAction(0);
            return;
        }
        GameState.player.checkTarget(this);
        // timer counts scaled ticks; in mode 1 the platform starts after params[3] ticks.
        timer += getTickRate();
        switch (camp) {
        case 0:
            if (params[4] == 1) {
                if (timer > params[3] * getTickRate()) {
                    setAction(1);
                    if (params[2] == 1 || params[2] == 0) {
                        // Shift binds before multiplication here, so this is |speed| * params[7] *
                        // 256.
                        velY = Math.abs(params[0]) * params[7] << 8;
                    } else {
                        velX = Math.abs(params[0]) * params[7] << 8;
                    }
                }
            } else if (params[4] == 0 && (GameState.player.target == this || lastPosY != posY 
                || lastPosX != posX)) {
                setAction(1);
                if (params[2] == 1 || params[2] == 0) {
                    velY = Math.abs(params[0]) * params[7] << 8;
                } else {
                    velX = Math.abs(params[0]) * params[7] << 8;
                }
            }
            break;
        case 1:
            stepMove();
            if (params[7] == 1) {
                if (params[2] == 1 || params[2] == 0) {
                    // At either end the platform snaps to the limit, reverses, and waits in camp 0
                    // until the next trigger.
                    if (posY >= params[5] << 8) {
                        posY = params[5] << 8;
                        params[7] = params[7] * -1;
                        setAction(0);
                    }
                } else if (posX >= params[5] << 8) {
                    posX = params[5] << 8;
                    params[7] = params[7] * -1;
                    setAction(0);
                }
            } else if (params[2] == 1 || params[2] == 0) {
                if (posY <= params[6] << 8) {
                    posY = params[6] << 8;
                    params[7] = params[7] * -1;
                    setAction(0);
                }
            } else if (posX <= params[6] << 8) {
                posX = params[6] << 8;
                params[7] = params[7] * -1;
                setAction(0);
            }
            break;
        }
        if (GameState.player.target != null && GameState.player.target == this) {
            // Keeps the player on the platform's y with a fixed pixel offset taken from
            // Keys.pressOffsets[1], shifted into 8-bit-fraction units.
            GameState.player.posY = posY + (Keys.pressOffsets[1] << 8);
            if (params[2] == 2 || params[2] == 3) {
                GameState.player.pushX = velX;
            }
            if (camp == 0) {
                // A stopped platform gives the player no horizontal push, which overrides the
                // assignment above.
                GameState.player.pushX = 0;
            }
        }
    }

    /** Draws the open type 109 menu; other types draw normally. */
    public final void paint(Graphics graphics) {
        if (ObjectTypes.scriptTypes[typeId] == 109) {
            if (camp == 1) {
                int unusedA = 0;
                int textY = 60;
                int unusedB = 0;
                // panel with the "back" label
                ScreenEffects.drawSpriteFrame(graphics,  70, 40, 100, 55 + (menuCount - 1) * 25, Integer.MIN_VALUE, 0);
                graphics.setColor(0);
                graphics.drawString("\u8fd4\u56de", 170, 95 + (menuCount - 1) * 25, 40);
                Sprite sprite = new Sprite(ObjectTypes.spriteData[animClassId]);
                for (int row = 0; row <= menuCount - 1; row++) {
                    sprite.setFrame(row);
                    sprite.setPosition(120, textY);
                    sprite.draw(graphics);
                    textY += 25;
                }
                if (actionId != 9) {
                    setSubState(9);
                }
                // Each row is 25 pixels tall, and the cursor sits 4 pixels below its row's top.
                Keys.setPosition(120, textY - (menuCount * 25) + 4 + 25 * menuCursor);
                Keys.draw(graphics);
                updatePhysics();
            }
        } else {
            super.paint(graphics);
            if (overlayPanel != null) {
                GameState.drawOverlay(graphics, overlayPanel);
            }
        }
    }

}

/*
 * Runs the per-tick behaviour of scene actors that fight or threaten GameState.player. update
 * picks a routine by the behaviour code in GameData.tileFlags[typeId], and most routines share one
 * shape. On the first tick, while state 1074266112 is set, a routine reads parameters through
 * getParam, fills current and maximum health (attributes[0] and attributes[1]) and skillTimers,
 * picks a starting action and clears the bit. Later ticks react to state 1074790400 by checking
 * health, then step a phase switch on camp. Positions and speeds keep 8 fractional bits, so 256
 * units are one pixel; the static wave tables, hitCount, countdown and paint's bars tie instances
 * to GameState and the screen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Monster extends Sprite2
{
    // 为true时所有怪物都不执行行为
    public static boolean paused;
    /**
     * Row count per wave, kept in element [wave][0], for ten waves. updateSpawn decrements the
     * count of a dying monster's wave and starts the next wave when it reaches zero.
     */
    public static int[][] spawnCounts = new int[10][1];
    /**
     * Scene row indexes per wave, up to ten each, filled by loadWaves in scene order and handed to
     * GameState.spawn when the wave starts.
     */
    public static int[][] spawnIds = new int[10][10];
    private int homeX = 0;    // NPC的初始X坐标
    private int homeY = 0;    // NPC的初始Y坐标
    /**
     * Set when parameter 16406 is 1. An ambushing monster starts in action 9 with animation 24
     * instead of idle action 0 with animation 4.
     */
    private boolean ambush;
    /**
     * Experience paid on death by updateDeath or updateDiveAttack. Charge, spawn and formation
     * monsters compute it from row 11 of the stat table; dive monsters copy their level.
     */
    public int expReward = 0;

    /**
     * Static, so every leap monster shares one count of edge turnarounds. updateLeap resets it on
     * init and after the fifth turn.
     */
    private static int hitCount = 0;
    /**
     * Static tick counter for behaviour 604, shared by every instance: param 16400 times 20 ticks.
     * paint shows it as whole seconds through countdown/20.
     */
    private static int countdown = 0;
    /**
     * Reused by behaviour: the sine phase (0 to 250, step 10) while a summon flies, and a tick
     * counter for the 200-tick waits of summon phase 3 and behaviour phase 495.
     */
    private int idleTicks =0;
    /**
     * Scale passed to DrawUtil.sinScaled for the summon's vertical wobble; 5120 units are 20
     * pixels.
     */
    private int wobbleAmplitude=5120;
    /**
     * Set by updateSummon when health reaches zero. When the exit animation ends, the item and
     * projectile drops happen only for a kill, not for a flight that simply ran its distance.
     */
    private boolean killedByHit=false;
    /**
     * True until the end of the first behaviour tick of a newly made monster (update clears it).
     */
    public boolean justSpawned = true;

    /**
     * Fills the waves from the scene's rows: each kind-600 row counts in the wave its column 25
     * names. Wave 0 stands in the scene; the rows of the later waves have no trigger box and are
     * spawned by updateSpawn.
     */
    public static final void loadWaves() {
        // Both tables are rebuilt so that counts from an earlier load do not add onto this one.
        spawnCounts = new int[10][1];
        spawnIds = new int[10][10];
        // Each attrOffsets entry starts a row in attrData whose first value indexes
        // GameData.tileFlags; the last offset is not read as a row. Wave numbers must be 0 to 9
        // and no wave may hold more than ten rows, or the array stores throw.
        for (int row = 0; row < GameData.attrOffsets.length - 1; row++) {
            if (GameData.tileFlags[GameData.attrData[GameData.attrOffsets[row]]] == 600) {
                int wave = GameData.attrData[GameData.attrOffsets[row] + 25];
                // The post-increment stores the row at the current count and then grows the count.
                // Rows r1 and r2 in wave 1 give spawnIds[1] starting {r1, r2} and
                // spawnCounts[1][0] = 2.
                spawnIds[wave][spawnCounts[wave][0]++] = row;
            }
        }
    }

    /**
     * Restores the sprite for reuse. The base reset runs first, state-8 sprites are then re-armed,
     * and every attribute, health included, ends at zero, so a behaviour's init step must refill
     * them.
     */
    @Override
    public final void resetState() {
        super.resetState();
        // A sprite carrying flag 8 is stopped and its collision is cleared after the shared
        // reset (which clears moveFlags), then tile collision and ground snap are switched on.
        if (hasState(8)) {
            stopMotion();
            resetBounds();
            moveFlags |= 0x1000001;
        }
        for (int i = 0; i < attributes.length; i++) {
            attributes[i] = 0;
        }
    }

    /**
     * Returns true only when a behaviour step ran. It returns false both when the base update
     * declined and while paused, and in those cases justSpawned stays set.
     */
    @Override
    public final boolean update() {
        // Nothing runs when the base update declines this tick. paused then halts every monster at
        // once, after the base update.
        if (!super.update()) {
            return false;
        }
        if (paused) {
            return false;
        }
        // Behaviour codes not listed fall to default and get only the base update, but justSpawned
        // is still cleared.
        switch (GameData.tileFlags[typeId]) {
            case 4:
                updateWander();
                break;
            case 100:
                updateCharge();
                break;
            case 101:
                updateDiveAttack();
                break;
            case 105:
                updateBossDrop();
                break;
            case 504:
                updateExplosive();
                break;
            case 505:
                updateBomb();
                break;
            case 506:
                updateDestructible();
                break;
            case 507:
                updateRollingBomb();
                break;
            case 600:
                updateSpawn();
                break;
            case 601:
                updateLeap();
                break;
            case 602:
                updateRetreat();
                break;
            case 603:
                updateGuard();
                break;
            case 604:
                updateTimedWait();
                break;
            case 606:
                updateBossFormation();
                break;
            case 999:
                updateSummon();
                break;
            default:
                break;
        }
        // Cleared after the first completed behaviour step, so code that reads justSpawned during
        // that step still sees true.
        justSpawned = false;
        return true;
    }

    /**
     * Flying summon loop. It waits in phase 0, crosses in phase 1 with a sine wobble and leaves
     * through phase 2. Phase 3 parks it for 200 ticks, then it re-arms its init bit and starts
     * again from home.
     */
    public final void updateSummon() {
        if (hasState(1074266112)) {
            this.homeX = this.posX;
            this.homeY = this.posY;
            // skillTimers[0] is the flight distance in pixels. Health is fixed at 5 and attribute
            // 5 at 20, whatever the parameters.
            this.skillTimers[0] = getParam(16399);
            this.attributes[0] = (this.attributes[1] = (short)5);
            this.attributes[5] = (short)20;
            setAction(0);
            playAnimation(24);
            this.idleTicks = 0;
            clearState(1074266112);
        }
        // Only a kill changes phase here; a hit that leaves health above zero is cleared with no
        // reaction.
        if (hasState(1074790400)) {
            if (this.attributes[0] <= 0) {
                setAction(2);
                playAnimation(21);
                this.killedByHit = true;
            }
            clearState(1074790400);
        }
        switch (this.camp) {
            case 0:
                if (this.animation.hasStatus(4)) {
                    setAction(1);
                    playAnimation(6);
                    // 1280 units are 5 pixels per tick; phase 1 multiplies this by the facing
                    // direction.
                    this.velX=1280;
                }
                break;
            case 1:
                getBox(1, Sprite2.tmpBoxA);
                GameState.player.getBox(1, Sprite2.tmpBoxB);
                // tmpBoxA and tmpBoxB are shared static scratch arrays of Sprite2, so both boxes
                // are fetched right before each test. Touching deals 3 damage in every mode.
                if (DrawUtil.intersects(Sprite2.tmpBoxA, Sprite2.tmpBoxB)) {
                    if (GameState.mode == 1) {
                        GameState.player.takeDamage(3);
                    } else {
                        GameState.player.takeDamage(3);
                    }
                }
                this.posX += this.velX * getDirection();
                // Y is recomputed from homeY each tick rather than accumulated, so the wobble
                // cannot drift. idleTicks wraps at 256, so the phase cycles.
                this.posY= (this.homeY + DrawUtil.sinScaled(this.wobbleAmplitude,this.idleTicks));
                this.idleTicks=(this.idleTicks+10)%256;
                // The distance is compared in fixed point. With skillTimers[0] = 40 the limit is
                // 10240 units, reached after 8 ticks at 1280 per tick.
                if (Math.abs(this.posX - this.homeX) >= this.skillTimers[0] * 256) {
                    setAction(2);
                    this.animation.setFlag(2);
                    this.animation.setFlag(8);
                    playAnimation(24);
                }
                break;
            case 2:
                if (animation.hasStatus(4)) {
                    // The item drop is skipped in modes 12 and 1. The item starts 30 pixels above
                    // the summon with 3 pixels per tick along x, 10 upward and gravity of 2 pixels
                    // per tick.
                    if ((this.killedByHit)&&(GameState.mode !=12)&&(GameState.mode !=1)) {
                        Sprite2 item;
                        (item = (ScriptedEntity) Sprite2.spawn(GameState.player.getParam(16401), this.posX, this.posY - 30 * 256, getDirection() == -1)).velX = 3 * 256;
                        item.velY = -10 * 256;
                        item.accelY = 2 * 256;
                    }
                    if ((this.killedByHit)) {
                        Projectiles.spawn(this.posX, this.posY, getParam(16412), 1, 0);
                    }
                    // Reset after use so that a later flight ending by distance drops nothing.
                    this.killedByHit = false;
                    playAnimation(24);
                    animation.clearFlag(2);
                    animation.clearFlag(8);
                    this.posX = -50 * 256;
                    this.posY = -50 * 256;
                    setAction(3);
                }

                break;
            case 3:
                this.idleTicks++;
                if(this.idleTicks>=200){
                    this.idleTicks=0;
                    this.posX =this.homeX;
                    this.posY =this.homeY;
                    // Setting the init bit makes the next tick rerun setup, which resets
                    // idleTicks, home and health for a new flight.
                    setFlag(1074266112);
                    setAction(0);
                }
                break;
        }
    }

    /**
     * Leaping monster with fixed screen spots. After init it stands at x 220 pixels, level with
     * the player. It then moves among crossing runs (phase 1), vertical lining-up (phase 2) and
     * attacks (phase 3); phase 4 is death.
     */
    private void updateLeap() {
        if (hasState(1074266112)) {
            face(GameState.player);
            hitCount=0;
            final short attackState = getParam(16400);
            final short n = getParam(16401);
            // Stats are cubic in level n = param 16401, with table key param 16400. Each term is
            // divided by 100 on its own, so coefficients {10, 0, 50, 200} at n = 3 give 270/100 +
            // 0 + 150/100 + 200/100 = 2 + 0 + 1 + 2 = 5. The short cast keeps the low 16 bits.
            this.attributes[0] = (short)(this.attributes[1] = (short)(StatTable.coefficients[attackState][0][0] *n*n*n / 100 + StatTable.coefficients[attackState][0][1] * n*n / 100 + StatTable.coefficients[attackState][0][2] * n / 100 + StatTable.coefficients[attackState][0][3] / 100));
            this.attributes[4] = (short)(StatTable.coefficients[attackState][4][0] *n*n*n / 100 + StatTable.coefficients[attackState][4][1] * n*n / 100 + StatTable.coefficients[attackState][4][2] * n / 100 + StatTable.coefficients[attackState][4][3] / 100);
            this.attributes[5] = (short)(StatTable.coefficients[attackState][5][0] *n*n*n / 100 + StatTable.coefficients[attackState][5][1] * n*n / 100 + StatTable.coefficients[attackState][5][2] * n / 100 + StatTable.coefficients[attackState][5][3] / 100);
            setAction(0);
            playAnimation(0);
            setPosition(220, GameState.player.posY >> 8);
            clearState(1074266112);
            return;
        }
        if (hasState(1074790400)) {
            if (this.attributes[0] <= 0) {
                forceAction(4, true);
                playAnimTimed(4, 8);
            }
            clearState(1074790400);
        }
        getBox(1, Sprite2.tmpBoxA);
        GameState.player.getBox(1, Sprite2.tmpBoxB);
        // Contact damages the player by attributes[4] only while the player's camp is 11 and its
        // animation is none of 38 to 41, 45 or 46.
        if (DrawUtil.intersects(Sprite2.tmpBoxA, Sprite2.tmpBoxB) && GameState.player.camp == 11 && (GameState.player.animation.animId < 38 || GameState.player.animation.animId > 41) && GameState.player.camp == 11 && GameState.player.animation.animId != 45 && GameState.player.animation.animId != 46) {
            GameState.player.takeDamage(this.attributes[4]);
        }
        switch (this.camp) {
            case 0: {
                // Phase 0 pins the sprite every tick, always on the player's row. Right of 120
                // pixels it stays at x 220; otherwise it moves to x 50 and faces the player.
                if (this.posX >> 8 > 120) {
                    this.setPosition(220, GameState.player.posY >> 8);
                }
                else {
                    this.setPosition(50, GameState.player.posY >> 8);
                    this.face(GameState.player);
                }
                if (this.animation.hasStatus(4)) {
                    setAction(3);
                    playAnimation(DrawUtil.random(2, 3));
                    return;
                }
                break;
            }
            case 1: {
                if (this.velX == 0) {
                    playAnimation(1);
                }
                // Going past -120 or 360 pixels turns the sprite back and snaps it to the player's
                // row. Each such turn adds to the shared hitCount.
                if (this.posX >> 8 < -120) {
                    if (this.posY != GameState.player.posY) {
                        this.posY = GameState.player.posY;
                    }
                    turnAround();
                    ++hitCount;
                }
                else if (this.posX >> 8 > 360) {
                    if (this.posY != GameState.player.posY) {
                        this.posY = GameState.player.posY;
                    }
                    turnAround();
                    ++hitCount;
                }
                this.posX += this.velX;
                // The check is for exactly 5 turns, counted across all leap monsters together,
                // after which the run ends in phase 0.
                if (hitCount == 5) {
                    hitCount = 0;
                    setAction(0);
                    playAnimation(0);
                    return;
                }
                break;
            }
            case 2: {
                // The sprite moves 3 pixels (768 units) per tick toward the player's row. Within 2
                // pixels it snaps onto the row, so the 3-pixel step cannot keep overshooting.
                int velY = 0;
                if (this.posY > GameState.player.posY) {
                    velY = -768;
                }
                else if (this.posY < GameState.player.posY) {
                    velY = 768;
                }
                this.posY += velY;
                if (Math.abs((this.posY >> 8) - (GameState.player.posY >> 8)) <= 2) {
                    this.posY = GameState.player.posY;
                    setAction(3);
                    playAnimation(DrawUtil.random(2, 3));
                    return;
                }
                break;
            }
            case 3: {
                // Animation 3 is ranged: on an attack frame with a nonzero frame effect, a
                // projectile carrying attributes[4] damage starts at the first two values of the
                // attack box. Animation 2 attacks in melee through attackPlayer.
                if (this.animation.animId == 3 && isOnAttackFrame() && this.getFrameEffect() != 0) {
                    this.getBox(2, Sprite2.tmpBoxA);
                    Projectiles.spawn(Sprite2.tmpBoxA[0] << 8, Sprite2.tmpBoxA[1] << 8, this.getFrameEffect(), this.getDirection(), this.attributes[4]);
                }
                else if (this.animation.animId == 2) {
                    this.attackPlayer();
                }
                if (this.animation.hasStatus(4)) {
                    // A roll of 1 to 100 at or below 40 starts a crossing run; otherwise the
                    // sprite lines up vertically before attacking again.
                    if (DrawUtil.random(1, 100) <= 40) {
                        setAction(1);
                        playAnimation(1);
                        return;
                    }
                    setAction(2);
                    playAnimation(0);
                    return;
                }
                break;
            }
            case 4: {
                // Death takes two ticks. The tick the animation ends sets state 1075838976, and
                // the next tick deactivates the sprite through setDone(false).
                if (hasState(1075838976)) {
                    setDone(false);
                    return;
                }
                if (this.animation.hasStatus(4) && !hasState(1075838976)) {
                    setFlag(1075838976);
                }
                break;
            }
        }
    }

    /**
     * Monster whose health shows on a screen-effect progress bar and that leaves a drop. Init
     * stores the params, raises ScriptedEntity.dropPending and shows effect 14 scaled to maximum
     * health.
     */
    private void updateBossDrop() {
        if (hasState(1074266112)) {
            skillTimers[0] = getParam(16399);
            attributes[0] = getParam(16400);
            attributes[1] = attributes[0];
            attributes[5] = getParam(16401);
            skillTimers[3] = getParam(16402);
            ScriptedEntity.dropPending = true;
            setAction(0);
            playAnimation(0);
            ScreenEffects.activeEffects[14] = 1;
            ScreenEffects.initProgress(attributes[1]);
            clearState(1074266112);
            return;
        }
        // The bar is refreshed every tick after init, so damage taken shows on the next tick.
        ScreenEffects.setProgress(attributes[0]);
        if (hasState(1074790400) && attributes[0] <= 0) {
            // Death pays a fixed 50 experience and hides effect 14 before the death phase starts.
            GameState.player.addExp(50);
            ScreenEffects.activeEffects[14] = 0;
            setAction(4);
            playAnimation(3);
            Projectiles.spawn(posX, posY, skillTimers[0], getDirection(), 0);
            clearState(1074790400);
        }
        Math.abs((posX >> 8) - (GameState.player.posX >> 8));
        updatePhysics();
        // Turning at a wall also resets to idle, which restarts the phase 0 range check.
        checkTiles(Sprite2.tmpBoxA, getDirection(), 0);
        if (blockedFront) {
            turnAround();
            setAction(0);
            playAnimation(0);
        }
        switch (camp) {
            case 0: {
                if (animation.hasStatus(4)) {
                    playAnimation(0);
                }
                // 40960 units are 160 pixels. Beyond that the monster only turns to face the
                // player; within it, it attacks with animation 1 or 2.
                if (Math.abs(posX - GameState.player.posX) >= 40960) {
                    face(GameState.player);
                    return;
                }
                face(GameState.player);
                setAction(3);
                playAnimation(DrawUtil.random(1, 2));
                return;
            }
            case 3: {
                if (isOnAttackFrame() && getFrameEffect() != 0) {
                    getBox(2, Sprite2.tmpBoxA);
                    // Projectile damage here comes from skillTimers[3], which holds param 16402.
                    Projectiles.spawn(Sprite2.tmpBoxA[0] << 8, Sprite2.tmpBoxA[1] << 8, getFrameEffect(), getDirection(), skillTimers[3]);
                }
                if (animation.hasStatus(4)) {
                    setAction(0);
                    playAnimation(0);
                    return;
                }
                break;
            }
            case 4: {
                if (animation.hasStatus(4)) {
                    Sprite2 item;
                    (item = (ScriptedEntity) Sprite2.spawn(GameState.player.getParam(16400), posX, posY - 7680, getDirection() == -1)).velX = -768;
                    item.velY = -2560;
                    item.accelY = 512;
                    ScriptedEntity.dropPending = false;
                    setDone(false);
                }
                break;
            }
        }
    }

    /**
     * Flying patroller that drifts within skillTimers[0] pixels of home and dives at a player
     * below it.
     */
    private void updateDiveAttack() {
        if (hasState(1074266112)) {
            this.skillTimers[0] = getParam(16399);
            this.skillTimers[1] = getParam(16400);
            this.skillTimers[2] = getParam(16401);
            this.skillTimers[3] = getParam(16402);
            this.skillTimers[4] = getParam(16403);
            this.skillTimers[5] = getParam(16404);
            this.ambush = (getParam(16406) == 1);
            for (int i = 0; i < 6; ++i) {
                // + binds tighter than |, so the key is (23 + i) | 16384. For i = 0 to 5 this
                // gives params 16407 to 16412 in skillTimers[6] to [11].
                this.skillTimers[6 + i] = getParam(8 + i + 15 | 16384);
            }
            // Health and the experience reward both equal the level param 16407; no stat table is
            // used here.
            this.attributes[0] = (this.attributes[1] = (short)this.skillTimers[6]);
            this.expReward = this.skillTimers[6];
            this.attributes[5] = (short)1;
            this.homeX = this.posX;
            this.homeY = this.posY;
            // Starts facing the same way as the player.
            setFacing(GameState.player.getDirection());
            setAction(2);
            playAnimation(0);
            clearState(1074266112);
        }
        updatePhysics();
        checkTiles(Sprite2.tmpBoxA, getDirection(), 0);
        if (blockedFront) {
            turnAround();
        }
        // Death pays expReward as experience and spawns skillTimers[11]. The hit bit is cleared,
        // so the reward is given once.
        if (hasState(1074790400) && this.attributes[0] <= 0) {
            GameState.player.addExp(this.expReward);
            clearState(1074790400);
            setAction(4);
            playAnimation(2);
            Projectiles.spawn(this.posX, this.posY, this.skillTimers[11], this.getDirection(), 0);
        }
        switch (this.camp) {
            case 2: {
                // Position moves by the old velocity first, then velocity grows by the
                // acceleration.
                this.posX += this.velX;
                this.posY += this.velY;
                this.velX += this.accelX;
                this.velY += this.accelY;
                // The player is in reach when faced and lower than the sprite by at least the
                // horizontal gap, a 45-degree cone downward. At 30 pixels apart across, the player
                // must be 30 or more pixels lower.
                if (this.isFacing(GameState.player) && GameState.player.posY - this.posY >= Math.abs(this.posX - GameState.player.posX)) {
                    setAction(3);
                    playAnimation(1);
                }
                // Turns only when past the limit and still heading outward, so a sprite that has
                // already turned back is not flipped again on the next tick.
                if ((this.posX - this.homeX >= this.skillTimers[0] * 256 && this.getDirection() == 1) || (this.posX - this.homeX <= -(this.skillTimers[0] * 256) && this.getDirection() == -1)) {
                    turnAround();
                    return;
                }
                break;
            }
            case 3: {
                if (this.isOnAttackFrame() && this.getFrameEffect() != 0) {
                    this.getBox(2, Sprite2.tmpBoxA);
                    Projectiles.spawn(Sprite2.tmpBoxA[0] << 8, Sprite2.tmpBoxA[1] << 8, this.getFrameEffect(), this.getDirection(), this.skillTimers[7]);
                }
                if (this.animation.hasStatus(4)) {
                    // A roll below 5 from random(0, 7) turns the sprite before the cone is checked
                    // again. A player still in reach restarts the dive animation without leaving
                    // phase 3.
                    if (DrawUtil.random(0, 7) < 5) {
                        turnAround();
                    }
                    if (this.isFacing(GameState.player) && GameState.player.posY - this.posY >= Math.abs(this.posX - GameState.player.posX)) {
                        playAnimation(1);
                        return;
                    }
                    setAction(2);
                    playAnimation(0);
                    return;
                }
                break;
            }
            case 4: {
                if (this.animation.hasStatus(4)) {
                    setDone(false);
                }
                break;
            }
        }
    }

    /**
     * Passes the key to the base setAction but always returns false, whatever the base returned.
     * forceAction makes the same call, always returns true and ignores its second argument.
     */
    @Override
    public final boolean setAction(final int key) {
        final int n = 0;
        super.setAction(key);
        return false;
    }

    public final boolean forceAction(int action, boolean unused) {
        super.setAction(action);
        return true;
    }

    /**
     * Shared hit handling for the melee types, run each tick after init. It does nothing unless
     * state 1074790400 is set, and when it is set it always clears that state and animation flag
     * 4.
     */
    private void updateDeath() {
        if (hasState(1074790400)) {
            if (this.attributes[0] <= 0) {
                // A kill during animation 1 or 2 does not count: health is put back to 1 and the
                // sprite goes to action 5 instead of dying.
                if (this.animation.animId != 1 && this.animation.animId != 2) {
                    GameState.player.addExp(this.expReward);
                    forceAction(4, true);
                    playAnimTimed(21, 8);
                    // Drops happen only for behaviour 100 in modes 4 and up. A skillTimers[4] at
                    // or above zero adds a fixed drop of kind skillTimers[5]. Separately, a roll
                    // of 1 to 100 at or below 50 adds an item of the player's param 16402 kind.
                    if (GameState.mode >= 4 && GameData.tileFlags[this.typeId] == 100) {
                        if (this.skillTimers[4] >= 0) {
                            Sprite2 drop;
                            (drop = (ScriptedEntity) Sprite2.spawn(this.skillTimers[5], this.posX, this.posY, false)).velX = DrawUtil.random(-7, 7) << 8;
                            drop.velY = DrawUtil.random(-16, -9) << 8;
                            drop.accelY = 2 * 256;
                        }
                        final short n2 = GameState.player.getParam(16402);
                        if (DrawUtil.random(1, 100) <= 50) {
                            final ScriptedEntity item = (ScriptedEntity) Sprite2.spawn(n2, this.posX, this.posY, false);
                            // The item id comes from 0 to 12 on a roll at or below 98, otherwise
                            // from 13 to 16. Its animation is the icon index of a one-item
                            // InventoryStack for that kind and id.
                            if (DrawUtil.random(1, 100) <= 98) {
                                item.itemKind = 1;
                                item.itemId = DrawUtil.random(0, 12);
                                item.playAnimation(InventoryStack.create(item.itemKind, item.itemId, 1).iconIndex);
                            }
                            else {
                                item.itemKind = 1;
                                item.itemId = DrawUtil.random(13, 16);
                                item.playAnimation(InventoryStack.create(item.itemKind, item.itemId, 1).iconIndex);
                            }
                            // Launch values: -7 to 7 pixels per tick across, 9 to 16 upward and 2
                            // pixels per tick of gravity, the same as the fixed drop above.
                            item.velX = DrawUtil.random(-7, 7) << 8;
                            item.velY = DrawUtil.random(-16, -9) << 8;
                            item.accelY = 2 * 256;
                        }
                    }
                }
                else {
                    this.attributes[0] = 1;
                    setAction(5);
                }
            }
            else {
                // A hit that leaves health above zero turns the sprite to face the player and puts
                // it in action 5.
                face(GameState.player);
                setAction(5);
            }
            clearState(1074790400);
            this.animation.clearFlag(4);
        }
    }


    /**
     * Phase 10 step. The sprite attacks when it faces the player, the player is within
     * skillTimers[1] pixels across, and the player is within 20 pixels (5120 units) vertically;
     * otherwise it patrols.
     */
    private void updateChase() {
        if (this.isFacing(GameState.player) && Math.abs(this.posX - GameState.player.posX) <= this.skillTimers[1] * 256 && Math.abs(this.posY - GameState.player.posY) <= 5120) {
            setAction(3);
            playAnimation(8);
            return;
        }
        // Home follows the sprite whenever its height changes, so after a fall the patrol range is
        // measured from the landing point.
        if (this.homeY != this.posY) {
            this.homeX = this.posX;
            this.homeY = this.posY;
        }
        // A turn needs both the range limit in the facing direction and the player within 20
        // pixels vertically. With the player on another level the sprite keeps walking.
        if (((this.posX - this.homeX >= this.skillTimers[0] * 256 && this.getDirection() == 1) || (this.posX - this.homeX <= -(this.skillTimers[0] * 256) && this.getDirection() == -1)) && Math.abs(this.posY - GameState.player.posY) <= 5120) {
            turnAround();
        }
    }

    public final void updateWander() {
        // Deactivates the sprite once isOffscreen(10, 20) reports true.
        if (isOffscreen(10, 20) ) {
            setDone(false);
        }
    }

    /**
     * 60 * 1024 units are 240 pixels and 80 * 1024 are 320 pixels. A player inside that box starts
     * the chase phase with animation 6.
     */
    private void updateApproach() {
        if (Math.abs(this.posX - GameState.player.posX) <= 60 * 1024 && Math.abs(this.posY - GameState.player.posY) <= 80 * 1024) {
            setAction(10);
            playAnimation(6);
        }
    }


    /**
     * After init, each tick runs in this order: hit and death handling, the attack-frame step,
     * physics, overlap resolution, the wall turn, then the phase logic in updateBehavior.
     */
    public final void updateCharge() {
        // Melee monster init. Stats are cubics in level skillTimers[6]: row 11 gives the
        // experience reward, row 0 health, row 4 damage and row 5 attribute 5. fallStep() runs
        // before the ambush or idle pose is chosen.
        if (hasState(1074266112)) {
            skillTimers[0] = getParam(16399);
            skillTimers[1] = getParam(16400);
            skillTimers[2] = getParam(16401);
            skillTimers[3] = getParam(16402);
            skillTimers[4] = getParam(16403);
            skillTimers[5] = getParam(16404);
            ambush = getParam(16406) == 1;
            for (int i = 0; i < 6; ++i) {
                skillTimers[6 + i] = getParam(8 + i + 15 | 16384);
            }
            final short key = getParam(16413);
            final int attackLevel = skillTimers[6];
            expReward = (short)(StatTable.coefficients[key][11][0] * attackLevel * attackLevel * attackLevel / 100 + StatTable.coefficients[key][11][1] * attackLevel * attackLevel / 100 + StatTable.coefficients[key][11][2] * attackLevel / 100 + StatTable.coefficients[key][11][3] / 100);
            attributes[0] = (attributes[1] = (short)(StatTable.coefficients[key][0][0] * attackLevel * attackLevel * attackLevel / 100 + StatTable.coefficients[key][0][1] * attackLevel * attackLevel / 100 + StatTable.coefficients[key][0][2] * attackLevel / 100 + StatTable.coefficients[key][0][3] / 100));
            attributes[4] = (short)(StatTable.coefficients[key][4][0] * attackLevel * attackLevel * attackLevel / 100 + StatTable.coefficients[key][4][1] * attackLevel * attackLevel / 100 + StatTable.coefficients[key][4][2] * attackLevel / 100 + StatTable.coefficients[key][4][3] / 100);
            attributes[5] = (short)(StatTable.coefficients[key][5][0] * attackLevel * attackLevel * attackLevel / 100 + StatTable.coefficients[key][5][1] * attackLevel * attackLevel / 100 + StatTable.coefficients[key][5][2] * attackLevel / 100 + StatTable.coefficients[key][5][3] / 100);
            clearState(1074266112);
            fallStep();
            if (ambush) {
                setAction(9);
                playAnimation(24);
            }
            else {
                setAction(0);
                playAnimation(4);
            }
            this.homeX = this.posX;
            this.homeY = this.posY;
            return;
        }
        updateDeath();
        // On attack frames the animation's per-frame x offset, signed by facing, is stored in
        // hitInfo[2] and added to posX in pixels. For example, an offset of 3 while facing left
        // moves posX by -768 units. All other frames store 0.
        if (animation != null && isOnAttackFrame()) {
            hitInfo[2] = animation.getDeltaX(animation.animId, animation.frame) * getDirection();
            if (hitInfo[2] != 0) {
                posX += hitInfo[2] << 8;
            }
        }
        else {
            hitInfo[2] = 0;
        }
        updatePhysics();
        resolveOverlaps();
        // Running into a wall or a solid actor's side turns the sprite around and drops it back to
        // idle.
        if (blockedFront || blockedSide) {
            turnAround();
            setAction(0);
            playAnimation(4);
        }
        updateBehavior();
    }

    /**
     * Phase dispatch shared by charge and formation monsters. Phases 1, 2, 7 and 8 have no step
     * here.
     */
    private void updateBehavior() {
        switch (camp) {
            case 0:
                updateApproach();
                return;
            case 1:
                return;
            case 2:
                return;
            case 3:
                updateAttackPick();
                return;
            case 4:
                updateFire();
                return;
            case 5:
                updateJumpCheck();
                return;
            case 7:
                return;
            case 8:
                return;
            case 9:
                updateRest();
                return;
            case 10:
                updateChase();
                return;
            // Phase 495 waits 200 ticks, then returns home in the ambush pose and sets the init
            // bit so that the next tick reruns setup.
            case 495:
                idleTicks++;
                if (idleTicks >= 200) {
                    setAction(9);
                    playAnimation(24);
                    this.posX = this.homeX;
                    this.posY = this.homeY;
                    setFlag(1074266112);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Stationary target. Init sets health from param 16399 and attribute 5 from 16400, a hit picks
     * death or hurt, and GameState.player.checkTarget runs with this sprite every tick.
     */
    private void updateRetreat() {
        if (hasState(1074266112)) {
            attributes[0] = (attributes[1] = getParam(16399));
            attributes[5] = getParam(16400);
            setAction(0);
            playAnimation(0);
            clearState(1074266112);
            return;
        }
        if (hasState(1074790400)) {
            if (attributes[0] <= 0) {
                setAction(4);
                playAnimation(2);
            } else {
                setAction(5);
                playAnimation(1);
            }
            clearState(1074790400);
        }
        GameState.player.checkTarget(this);
        // Phase 0 holds still. Death (phase 4) ends with setDone, and hurt (phase 5) returns to
        // phase 0 when its animation finishes.
        switch (camp) {
            case 0:
                return;
            case 4:
                if (animation.hasStatus(4)) {
                    setDone(false);
                }
                break;
            case 5:
                if (animation.hasStatus(4)) {
                    setAction(0);
                    playAnimation(0);
                }
                break;
        }
    }

    /**
     * Wave monster. Init matches updateCharge but always starts in action 9 with a timed animation
     * 24. After init it runs death handling and physics with no wall turn; in phase 10 it stays
     * between 10 and 240 pixels across.
     */
    private void updateSpawn() {
        if (hasState(1074266112)) {
            skillTimers[0] = getParam(16399);
            skillTimers[1] = getParam(16400);
            skillTimers[2] = getParam(16401);
            skillTimers[3] = getParam(16402);
            skillTimers[4] = getParam(16403);
            skillTimers[5] = getParam(16404);
            ambush = getParam(16406) == 1;
            for (int i = 0; i < 6; ++i) {
                skillTimers[6 + i] = getParam(8 + i + 15 | 16384);
            }
            final short key = getParam(16413);
            final int attackLevel = skillTimers[6];
            expReward = (short)(StatTable.coefficients[key][11][0] * attackLevel * attackLevel * attackLevel / 100 + StatTable.coefficients[key][11][1] * attackLevel * attackLevel / 100 + StatTable.coefficients[key][11][2] * attackLevel / 100 + StatTable.coefficients[key][11][3] / 100);
            attributes[0] = (attributes[1] = (short)(StatTable.coefficients[key][0][0] * attackLevel * attackLevel * attackLevel / 100 + StatTable.coefficients[key][0][1] * attackLevel * attackLevel / 100 + StatTable.coefficients[key][0][2] * attackLevel / 100 + StatTable.coefficients[key][0][3] / 100));
            attributes[4] = (short)(StatTable.coefficients[key][4][0] * attackLevel * attackLevel * attackLevel / 100 + StatTable.coefficients[key][4][1] * attackLevel * attackLevel / 100 + StatTable.coefficients[key][4][2] * attackLevel / 100 + StatTable.coefficients[key][4][3] / 100);
            attributes[5] = (short)(StatTable.coefficients[key][5][0] * attackLevel * attackLevel * attackLevel / 100 + StatTable.coefficients[key][5][1] * attackLevel * attackLevel / 100 + StatTable.coefficients[key][5][2] * attackLevel / 100 + StatTable.coefficients[key][5][3] / 100);
            clearState(1074266112);
            fallStep();
            setAction(9);
            playAnimTimed(24, 8);
            homeX = posX;
            homeY = posY;
            return;
        }
        updateDeath();
        updatePhysics();

        switch (this.camp) {
            case 0:
                if (this.animation.hasStatus(4)) {
                    setAction(10);
                    this.playAnimation(6);
                    break;
                }
                break;
            case 3:
                this.updateAttackPick();
                break;
            case 4: {
               // The death phase switches to animation 21 when it begins from animation 0, 1 or 2.
               if (animation.animId <= 2) {
                    playAnimation(21);
                }
                if (hasState(1075838976)) {
                    setDone(false);
                    return;
                }
                if (animation.hasStatus(4)) {
                    // Param 16409 names this monster's wave. The count drops once per monster,
                    // because the tick after 1075838976 is set deactivates the sprite before this
                    // branch can run again.
                    final short spawnKind = getParam(16409);
                    spawnCounts[spawnKind][0]--;
                    // 本波怪物全部消灭后召唤下一波
                    if (spawnCounts[spawnKind][0] <= 0) {
                        // When the count reaches zero, every row of the next wave spawns at a
                        // random spot 10 to 230 pixels across and 30 to 275 down, faces the player
                        // and is flagged with -2147483640. For example, wave 0 emptying spawns
                        // spawnIds[1][0] up to spawnIds[1][spawnCounts[1][0] - 1].
                        for (int i = 0; i < spawnCounts[spawnKind + 1][0]; ++i) {
                            final int n4 = DrawUtil.random(10, 230);
                            final int n5 = DrawUtil.random(30, 275);
                            Sprite2 sprite;
                            (sprite = (Monster) GameState.spawn(spawnIds[spawnKind + 1][i])).posX = n4 << 8;
                            sprite.posY = n5 << 8;
                            sprite.face(GameState.player);
                            sprite.setFlag(-2147483640);
                        }
                    }
                    if (!hasState(1075838976)) {
                        setFlag(1075838976);
                    }
                    // A skillTimers[11] of -1 means no death projectile.
                    if (skillTimers[11] != -1) {
                        Projectiles.spawn(posX, posY, skillTimers[11], GameState.player.getDirection(), 0);
                    }
                }
                break;
            }
            case 5:
                if (animation.hasStatus(4)) {
                    setAction(10);
                    playAnimation(6);
                    break;
                }
                break;
            case 9:
                if (animation.hasStatus(4)) {
                    setAction(0);
                    playAnimation(4);
                    break;
                }
                break;
            case 10:
                // 10 * 1024 units give 40 pixels of vertical tolerance.
                if (isFacing(GameState.player) && Math.abs(this.posX - GameState.player.posX) <= (skillTimers[1] << 8) && Math.abs(this.posY - GameState.player.posY) <= 10 * 1024 ) {
                    setAction(3);
                    playAnimation(8);
                    break;
                }
                if (this.posX >> 8 < 10 || this.posX >> 8 > 240 ) {
                    turnAround();
                    break;
                }
                break;
        }
    }

    /**
     * Walks the active-actor list from GameState.firstActive through nextIndex until -1. It tests
     * only other actors in state 32 and hands any contact to checkPlatform.
     */
    public final void resolveOverlaps() {
        for (int index = GameState.firstActive; index != -1; index = GameState.nextIndex[index]) {
            Sprite2 other;
            if ((other = GameState.actors[index]) != this && other.hasState(32)) {
                // pushX is added before the contact test and taken back when there is no
                // contact, so it stays only while this sprite overlaps another.
                if (pushX != 0) {
                    velX += pushX;
                }
                if (other != this && checkContact(other)) {
                    checkPlatform();
                } else if (pushX != 0) {
                    velX -= pushX;
                }
            }
        }
    }

    /**
     * Only actors with behaviour 602 can be contacts; every other behaviour returns false.
     */
    public final boolean checkContact(Sprite2 other) {
        switch (GameData.tileFlags[other.typeId]) {
            case 602: {
                // Contact against behaviour 602 is kept: platform and platformSides persist
                // until the boxes stop intersecting. A new contact counts only when sideCheck
                // reports one of the bits in 0xc.
                if (this.platform == other && this.platform != null) {
                    this.platform.getBox(1, Sprite2.tmpBoxA);
                    getBox(1, Sprite2.tmpBoxB);
                    if (this.platform == other && !DrawUtil.intersects(Sprite2.tmpBoxA, Sprite2.tmpBoxB)) {
                        platformSides = 0;
                        this.platform = null;
                        return false;
                    }
                    return true;
                }
                int sides;
                // sideCheck is given mask 15 and its whole result is kept in platformSides, though
                // only bits 4 and 8 decide the contact.
                if (((sides = sideCheck(other, 15)) & 0xc) != 0) {
                    platformSides = sides;
                    this.platform = other;
                    return true;
                }
                break;
            }
            default:
                break;
        }
        return false;
    }


    private void updateJumpCheck() {
        // Animations 1 and 2 switch to 20 on landing, and otherwise clear state
        // 1077936128 and loop. 20 leads to 18, and 18 leads to the chase step.
        if (this.animation.animId == 1) {
            if (this.onGround) {
                this.playAnimation(20);
            } else if (this.animation.hasStatus(4)) {
                this.clearState(1077936128);
                this.playAnimation(1);
            }
        } else if (this.animation.hasStatus(4) && this.animation.animId == 20) {
            this.playAnimation(18);
        } else if (this.animation.hasStatus(4) && this.animation.animId == 18) {
            this.setAction(10);
            this.playAnimation(6);
        } else if (this.animation.animId == 2) {
            if (this.onGround) {
                this.playAnimation(20);
            } else if (this.animation.hasStatus(4)) {
                this.clearState(1077936128);
                this.playAnimation(2);
            }
        } else if (this.animation.hasStatus(4)) {
            this.setAction(10);
            this.playAnimation(6);
        }
    }

    /**
     * Phase 9, the ambush pose, moves to idle phase 0 with animation 4 when the animation ends.
     */
    private void updateRest() {
        if (this.animation.hasStatus(4)) {
            this.setAction(0);
            this.playAnimation(4);
        }
    }

    /**
     * Death phase 4 for charge and formation monsters, two ticks long. The end of the animation
     * spawns skillTimers[11] along the player's facing (skipped when it is -1) and sets
     * 1075838976; the next tick deactivates the sprite.
     */
    private  void updateFire() {
        if (hasState(1075838976)) {
            setDone(false);
        } else if (this.animation.hasStatus(4)) {
            if ( this.skillTimers[11] != -1) {
                Projectiles.spawn(this.posX, this.posY, this.skillTimers[11], GameState.player.getDirection(), 0);
            }
            this.setFlag(1075838976);
        }
    }

    /**
     * Bomb that blasts through its own animation. Damage skillTimers[0] comes from param 16399,
     * blast kind skillTimers[1] from 16400 and health from 16401. An attack frame fires the frame
     * effect and switches to phase 3, whose end spawns the blast and deactivates the sprite.
     */
    private void updateBomb() {
        if (hasState(1074266112)) {
            skillTimers[0] = getParam(16399);
            skillTimers[1] = getParam(16400);
            attributes[0] = getParam(16401);
            attributes[1] = attributes[0];
            attributes[5] = getParam(16402);
            setAction(0);
            playAnimation(0);
            clearState(1074266112);
        }
        if (isOnAttackFrame() && getFrameEffect() != 0) {
            getBox(2, Sprite2.tmpBoxA);
            Projectiles.spawn(Sprite2.tmpBoxA[0] << 8, Sprite2.tmpBoxA[1] << 8, getFrameEffect(), getDirection(), skillTimers[0]);
            setAction(3);
            playAnimation(1);
        }
        switch (camp) {
            case 0:
                // Animation 0 loops only while health is above zero.
                if (animation.hasStatus(4) && attributes[0] > 0) {
                    playAnimation(0);
                    return;
                }
                break;
            case 3:
                if (animation.hasStatus(4)) {
                    Projectiles.spawn(posX, posY, skillTimers[1], getDirection(), skillTimers[0]);
                    // A (3, 500) shake starts only when none is running, so blasts that overlap do
                    // not restart it.
                    if (ScreenEffects.shakeTime <= 0) {
                        ScreenEffects.setShake(3, 500);
                    }
                    setDone(false);
                }
                break;
        }
    }

    /**
     * Patrolling bomb. It detonates when killed, or when it touches the player in phase 0, dealing
     * skillTimers[0] to the player on contact and through attackArea with kind 507. It then blasts
     * at the end of phase 4.
     */
    private void updateRollingBomb() {
        if (hasState(1074266112)) {
            skillTimers[0] = getParam(16399);
            skillTimers[1] = getParam(16400);
            attributes[0] = getParam(16401);
            attributes[1] = attributes[0];
            attributes[5] = getParam(16402);
            skillTimers[2] = getParam(16403);
            homeX = posX;
            homeY = posY;
            setAction(0);
            playAnimation(0);
            clearState(1074266112);
        }
        getBox(1, Sprite2.tmpBoxA);
        GameState.player.getBox(1, Sprite2.tmpBoxB);
        // && binds tighter than ||, so this reads (hit and dead) or (touching and in phase 0).
        if (hasState(1074790400) && attributes[0] <= 0 || DrawUtil.intersects(Sprite2.tmpBoxA, Sprite2.tmpBoxB) && camp == 0) {
            setAction(4);
            playAnimation(1);
            if (DrawUtil.intersects(Sprite2.tmpBoxA, Sprite2.tmpBoxB)) {
                GameState.player.takeDamage(skillTimers[0]);
            }
            attackArea(skillTimers[0], (short) 507);
            if (ScreenEffects.shakeTime <= 0) {
                ScreenEffects.setShake(3, 500);
            }
            clearState(1074790400);
        }
        updatePhysics();
        checkTiles(Sprite2.tmpBoxA, getDirection(), 0);
        if (blockedFront) {
            turnAround();
            setAction(0);
            playAnimation(0);
        }
        // The patrol range is skillTimers[2] pixels either side of home, from param 16403; a value
        // of 30 gives 7680 units.
        if (posX - homeX >= skillTimers[2] << 8 && getDirection() == 1 || posX - homeX <= -(skillTimers[2] << 8) && getDirection() == -1) {
            turnAround();
        }
        switch (camp) {
            case 0:
                if (animation.hasStatus(4) && attributes[0] > 0) {
                    playAnimation(0);
                    return;
                }
                break;
            case 4:
                if (animation.hasStatus(4)) {
                    Projectiles.spawn(posX, posY, skillTimers[1], getDirection(), skillTimers[0]);
                    setDone(false);
                }
                break;
        }
    }

    /**
     * Dying plays no animation here: the blast spawns and the sprite deactivates in the same tick.
     * While alive it swaps between phase 0 and attack phase 3 each time an animation ends.
     */
    private void updateDestructible() {
        if (hasState(1074266112)) {
            skillTimers[0] = getParam(16399);
            skillTimers[1] = getParam(16400);
            attributes[0] = getParam(16401);
            attributes[1] = attributes[0];
            attributes[5] = getParam(16402);
            setAction(0);
            playAnimation(0);
            clearState(1074266112);
        }
        if (hasState(1074790400) && attributes[0] <= 0) {
            clearState(1074790400);
            Projectiles.spawn(posX, posY, skillTimers[1], getDirection(), skillTimers[0]);
            if (ScreenEffects.shakeTime <= 0) {
                ScreenEffects.setShake(3, 500);
            }
            setDone(false);
            return;
        }
        if (isOnAttackFrame() && getFrameEffect() != 0) {
            getBox(2, Sprite2.tmpBoxA);
            Projectiles.spawn(Sprite2.tmpBoxA[0] << 8, Sprite2.tmpBoxA[1] << 8, getFrameEffect(), getDirection(), skillTimers[0]);
        }
        switch (camp) {
            case 0:
                if (animation.hasStatus(4)) {
                    setAction(3);
                    playAnimation(1);
                    return;
                }
                break;
            case 3:
                if (animation.hasStatus(4)) {
                    setAction(0);
                    playAnimation(0);
                }
                break;
        }
    }

    /**
     * Same blast as updateRollingBomb but with kind 504. Only death triggers it, and there is no
     * movement step.
     */
    private void updateExplosive() {
        if (hasState(1074266112)) {
            skillTimers[0] = getParam(16399);
            skillTimers[1] = getParam(16400);
            attributes[0] = getParam(16401);
            attributes[1] = attributes[0];
            attributes[5] = getParam(16402);
            setAction(0);
            playAnimation(0);
            clearState(1074266112);
        }
        if (hasState(1074790400) && attributes[0] <= 0) {
            setAction(4);
            playAnimation(1);
            getBox(1, Sprite2.tmpBoxA);
            GameState.player.getBox(1, Sprite2.tmpBoxB);
            if (DrawUtil.intersects(Sprite2.tmpBoxA, Sprite2.tmpBoxB)) {
                GameState.player.takeDamage(skillTimers[0]);
            }
            attackArea(skillTimers[0], (short) 504);
            if (ScreenEffects.shakeTime <= 0) {
                ScreenEffects.setShake(3, 500);
            }
            clearState(1074790400);
        }
        switch (camp) {
            case 0:
                if (animation.hasStatus(4) && attributes[0] > 0) {
                    playAnimation(0);
                    return;
                }
                break;
            case 4:
                if (animation.hasStatus(4)) {
                    Projectiles.spawn(posX, posY, skillTimers[1], getDirection(), skillTimers[0]);
                    setDone(false);
                }
                break;
        }
    }


    /**
     * Timer object that counts the shared countdown down once per tick in phase 0. At zero it
     * deactivates itself and puts the player into action 4 with animation 26. Killing it moves it
     * to phase 1, which zeroes countdown.
     */
    private void updateTimedWait() {
        if (hasState(1074266112)) {
            attributes[0] = (attributes[1] = getParam(16399));
            attributes[5] = getParam(16401);
            // The parameter is in units of 20 ticks, which paint shows as seconds: param 15 gives
            // 300 ticks and a first reading of 15.
            countdown =  getParam(16400)*20;
            setAction(0);
            playAnimation(0);
            clearState(1074266112);
            return;
        }
        if (hasState(1074790400)) {
            if (attributes[0] <= 0) {
                setAction(1);
                playAnimation(1);
            }
            clearState(1074790400);
        }

        switch (camp) {
            case 0:
                // While waiting, any animation other than 0 is set back to 0.
                if (this.animation.animId >= 1) {
                    playAnimation(0);
                }
                if (countdown >0) {
                    countdown--;
                } else {
                    setDone(false);
                    GameState.player.startAction(4, -1, true);
                    GameState.player.playAnimation(26);
                }
                break;
            case 1:
                countdown =0;
                break;
        }
    }

    /**
     * Init matches updateCharge. Each tick then resolves overlaps, deals attributes[4] on contact,
     * and runs death handling, the attack-frame step, physics and the shared phase dispatch, with
     * no wall turn.
     */
    private void updateBossFormation() {
        if (hasState(1074266112)) {
            this.skillTimers[0] = getParam(16399);
            this.skillTimers[1] = getParam(16400);
            this.skillTimers[2] = getParam(16401);
            this.skillTimers[3] = getParam(16402);
            this.skillTimers[4] = getParam(16403);
            this.skillTimers[5] = getParam(16404);
            this.ambush = (getParam(16406) == 1);
            for (int i = 0; i < 6; ++i) {
                this.skillTimers[6 + i] = getParam(8 + i + 15 | 16384);
            }
            final short n = getParam(16413);
            int n2 = this.skillTimers[6];
            this.expReward = (short)(StatTable.coefficients[n][11][0] * n2*n2*n2 / 100 + StatTable.coefficients[n][11][1] * n2 *n2/ 100 + StatTable.coefficients[n][11][2] * n2 / 100 + StatTable.coefficients[n][11][3] / 100);
            this.attributes[0] = (this.attributes[1] = (short)(StatTable.coefficients[n][0][0] *n2*n2*n2 / 100 + StatTable.coefficients[n][0][1] * n2*n2 / 100 + StatTable.coefficients[n][0][2] * n2 / 100 + StatTable.coefficients[n][0][3] / 100));
            this.attributes[4] = (short)(StatTable.coefficients[n][4][0] *n2*n2*n2 / 100 + StatTable.coefficients[n][4][1] * n2*n2 / 100 + StatTable.coefficients[n][4][2] * n2 / 100 + StatTable.coefficients[n][4][3] / 100);
            this.attributes[5] = (short)(StatTable.coefficients[n][5][0] *n2*n2*n2 / 100 + StatTable.coefficients[n][5][1] * n2*n2 / 100 + StatTable.coefficients[n][5][2] * n2 / 100 + StatTable.coefficients[n][5][3] / 100);
            clearState(1074266112);
            fallStep();
            if (this.ambush) {
                setAction(9);
                playAnimation(24);
            }
            else {
                setAction(0);
                playAnimation(4);
            }
            this.homeX = this.posX;
            this.homeY = this.posY;
            return;
        }
        resolveOverlaps();
        getBox(1, Sprite2.tmpBoxA);
        GameState.player.getBox(1, Sprite2.tmpBoxB);
        if (DrawUtil.intersects(Sprite2.tmpBoxA, Sprite2.tmpBoxB)) {
            GameState.player.takeDamage(this.attributes[4]);
        }
        updateDeath();
        if (animation != null && isOnAttackFrame()) {
            hitInfo[2] = animation.getDeltaX(animation.animId, animation.frame) * getDirection();
            if (hitInfo[2] != 0) {
                posX += hitInfo[2] << 8;
            }
        }
        else {
            hitInfo[2] = 0;
        }
        updatePhysics();
        updateBehavior();
    }


    /**
     * Phase 3 for the melee types. At each animation end a coin flip either faces the player and
     * attacks again with animation 8, or turns away into the chase phase. attackPlayer runs on
     * every tick of the phase.
     */
    private  void updateAttackPick() {
        if (this.animation.hasStatus(4)) {
            if (DrawUtil.random(0, 1) == 0) {
                this.face(GameState.player);
                this.playAnimation(8);
            } else {
                turnAround();
                this.setAction(10);
                this.playAnimation(6);
            }
        }
        this.attackPlayer();
    }


    /**
     * Walker whose stats come from the cubic table, with key param 16399 and level param 16400.
     * Contact deals attributes[4] every tick, and up close it attacks with animation 3 or 4.
     */
    private  void updateGuard() {
        if (this.hasState(1074266112)) {
            final short state = this.getParam(16399);
            final int nArmorPercent = this.getParam(16400);
            this.attributes[0] = (this.attributes[1] = (short)(StatTable.coefficients[state][0][0] * nArmorPercent * nArmorPercent * nArmorPercent / 100 + StatTable.coefficients[state][0][1] * nArmorPercent * nArmorPercent / 100 + StatTable.coefficients[state][0][2] * nArmorPercent / 100 + StatTable.coefficients[state][0][3] / 100));
            this.attributes[4] = (short)(StatTable.coefficients[state][4][0] * nArmorPercent*nArmorPercent*nArmorPercent / 100 + StatTable.coefficients[state][4][1] * nArmorPercent * nArmorPercent / 100 + StatTable.coefficients[state][4][2] * nArmorPercent / 100 + StatTable.coefficients[state][4][3] / 100);
            this.attributes[5] = (short)(StatTable.coefficients[state][5][0] * nArmorPercent*nArmorPercent*nArmorPercent / 100 + StatTable.coefficients[state][5][1] * nArmorPercent * nArmorPercent / 100 + StatTable.coefficients[state][5][2] * nArmorPercent / 100 + StatTable.coefficients[state][5][3] / 100);
            this.setAction(0);
            this.playAnimation(0);
            this.clearState(1074266112);
            return;
        }
        if (this.hasState(1074790400)) {
            if (this.attributes[0] <= 0) {
                this.setAction(4);
                this.playAnimTimed(5, 8);
            } else {
                this.face(GameState.player);
                this.setAction(5);
                this.playAnimation(1);
            }
            this.clearState(1074790400);
        }
        this.updatePhysics();
        this.getBox(1, Sprite2.tmpBoxA);
        GameState.player.getBox(1, Sprite2.tmpBoxB);
        if (DrawUtil.intersects(Sprite2.tmpBoxA, Sprite2.tmpBoxB)) {
            GameState.player.takeDamage(this.attributes[4]);
        }
        switch (this.camp) {
            case 0: {
                if (this.animation.hasStatus(4)) {
                    this.setAction(1);
                    this.playAnimation(2);
                    break;
                }
                break;
            }
            case 1: {
                // Within 50 pixels while facing the player it attacks; at 100 pixels or more while
                // facing away it turns. Between 50 and 100 pixels it keeps its course.
                if (Math.abs(this.posX - GameState.player.posX) >> 8 <= 50 && this.isFacing(GameState.player)) {
                    this.setAction(3);
                    this.playAnimation(DrawUtil.random(3, 4));
                    return;
                }
                if (Math.abs(this.posX - GameState.player.posX) >> 8 >= 100 && !this.isFacing(GameState.player)) {
                    this.turnAround();
                    break;
                }
                break;
            }
            case 3: {
                if (this.animation.hasStatus(4)) {
                    if (DrawUtil.random(0, 1) == 0) {
                        this.setAction(3);
                        this.playAnimation(DrawUtil.random(3, 4));
                    } else {
                        this.turnAround();
                        this.setAction(1);
                        this.playAnimation(2);
                    }
                }
                this.attackPlayer();
                break;
            }
            case 4: {
                // Death takes two ticks, as in updateLeap: the flag is set when the animation ends
                // and the sprite is deactivated on the next tick.
                if (this.hasState(1075838976)) {
                    setDone(false);
                    return;
                }
                if (this.animation.hasStatus(4) && !this.hasState(1075838976)) {
                    setFlag(1075838976);
                }

                break;
            }
            // Recovery from a hit leads straight into an attack.
            case 5: {
                if (this.animation.hasStatus(4)) {
                    this.setAction(3);
                    this.playAnimation(DrawUtil.random(3, 4));
                    break;
                }
                break;
            }
        }
    }


    // 画NPC身上的血条
    @Override
    public final void paint(Graphics graphics) {
        // Behaviour 604 draws a countdown bar and a health bar except in phase 1 or when maximum
        // health is zero. The zero check also keeps the health division defined.
        super.paint(graphics);
        if ((GameData.tileFlags[typeId]) == 604 && camp != 1 && attributes[1] > 0) {
            getBox(1, Sprite2.tmpBoxA); // 获取NPC的体积
            // Screen coordinates are the pixel position minus the camera, placed 30 left of and 90
            // above the origin.
            int n = (posX >> 8) - Camera.cameraX - 30; // 让血条出现在人物上
            int n2 = (posY >> 8) - Camera.cameraY - 90; // 让血条出现在人物上
            graphics.setColor(15263865);
            graphics.drawRoundRect(n, n2, 41, 5, 2, 2);
            graphics.setColor(16711680);
            graphics.fillRect(n + 1, n2 + 1, 40, 4);
            graphics.setColor(16777215);
            // Seconds are truncated before scaling. With param 16400 = 10 and countdown 110 this
            // gives 5 seconds and a fill of 40 * 5 / 10 = 20 pixels.
            graphics.fillRect(n + 1, n2 + 1, 40 * (countdown/20) / getParam(16400), 4);
            graphics.setColor(16711680);
            // Anchor 65 is Graphics.BASELINE | HCENTER.
            graphics.drawString((countdown/20)+"秒", n + 30, n2 - 8, 65);
            int barX = n - 50;
            // The health bar is 59 pixels at full health, drawn 50 left of and 85 below the
            // countdown bar; 30 of 120 health fills 14 pixels.
            int barWidth = 59 * attributes[0] / attributes[1];
            int barY = n2 + 85;
            graphics.setColor(0xFFFFFF);
            graphics.drawRect(barX, barY, 60, 7);
            graphics.setColor(14027531);
            graphics.fillRect(barX + 1, barY + 1, barWidth, 6);
            return;
        }
        // Behaviours 603, 601 and 606 draw a portrait and a cropped bar at fixed screen spots.
        // Both are skipped in the death phase and when maximum health is zero.
        if ((GameData.tileFlags[typeId]) == 603 || (GameData.tileFlags[typeId]) == 601 || (GameData.tileFlags[typeId]) == 606) {
            if (camp == 4) {
                return;
            }
            if (attributes[1] > 0) {
                // 画BOSS的血条
                GameState.bossHpBar = DrawUtil.loadImage("BOSSxuetiao");
                if ((GameData.tileFlags[typeId]) == 603) {
                    GameState.bossPortrait = DrawUtil.loadImage("daoshiBOSS");
                } else if ((GameData.tileFlags[typeId]) == 601) {
                    GameState.bossPortrait = DrawUtil.loadImage("longBOSS");
                } else if ((GameData.tileFlags[typeId]) == 606) {
                    // For 606 the portrait depends on GameState.mode; in modes other than 12, 19,
                    // 17 and 23 the portrait stored earlier is kept.
                    if ((GameState.mode == 12) || (GameState.mode == 19)) {
                        GameState.bossPortrait = DrawUtil.loadImage("erenBOSS");
                    } else if (GameState.mode == 17) {
                        GameState.bossPortrait = DrawUtil.loadImage("jiqiBOSS");
                    } else if(GameState.mode == 23) {
                        GameState.bossPortrait = DrawUtil.loadImage("luoshaBOSS");
                    }
                }

                // Anchor 24 is Graphics.TOP | RIGHT, so the portrait's top-right corner sits at
                // (240, 0).
                graphics.drawImage(GameState.bossPortrait, 240, 0, 24);
                // The bar image is cropped from the left to its width times health over maximum
                // health and drawn with its top-right at (207, 41). A 100-pixel bar at 30 of 120
                // health shows 25 pixels.
                graphics.drawRegion(GameState.bossHpBar, 0, 0, GameState.bossHpBar.getWidth() * this.attributes[0] / this.attributes[1],GameState.bossHpBar.getHeight() , 0, 207, 41, 24);
            }
            return;
        }
    }
}

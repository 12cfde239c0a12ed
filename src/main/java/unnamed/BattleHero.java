/*
 * Runs the player's hero each frame. update does the shared actor step, handles pits and
 * level-ups, then runs chooseNextAction and updateBehavior. updateBehavior uses potions, tracks
 * combo counters and spawns the follower before it dispatches on camp to one state handler. Each
 * handler reads Input keys and changes action through setAction, startAction and playAnimation.
 * Ground handlers chain try* checks in priority order; jumps run through updateAirborne and
 * updateCommon until tryLand, and in modeStart or modeEnd every action becomes 11, which
 * updateFlight drives. Many fields are static, so every BattleHero instance shares the combo
 * window, charge frames, cooldowns and the air-action latch.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

public final class BattleHero extends Sprite2 implements Constants {
   /**
    * addGold credits this field on GameState.player, and copyFrom carries it across.
    */
   public int slot;
   /**
    * Set once by updateBehavior, while followerActive is true and this is still null, so a second
    * spawn needs it cleared first.
    */
   public static Sprite2 follower = null;
   /**
    * renderLevelUp sets this when the level-up effect ends with item 18 equipped in equipped slot
    * 3.
    */
   public static boolean followerActive = false;
   /**
    * While GameState.mode equals modeStart or modeEnd, startAction turns every action into 11 and
    * chooseNextAction picks action 11 instead of a hit reaction.
    */
   public static int modeStart = 1;
   public static int modeEnd = 2;
   /**
    * A follow-up hit is queued by a 16384 press inside the combo window and is used when the
    * current hit ends: A after animation 16 or 35, B after 17 or 36.
    */
   public static boolean comboFlagA = false;
   public static boolean comboFlagB = false;
   /**
    * Counts frames since the current combo hit began. It is raised before the press test, so with
    * idleLimit 10 presses on frames 1 to 10 queue a hit and a press on frame 11 is lost. Ground
    * and flight combos share it.
    */
   public static int idleTicks = 0;
   public static int idleLimit = 10;
   /**
    * updateBehavior posts a message only when comboHits differs from shownComboHits, then copies
    * it across, so each new value is shown once.
    */
   public static int comboHits = 0;
   public static int shownComboHits = 0;
   public static int defaultHealth = 80;
   public static int comboHudY = 60;
   public static int bonusCounter = 0;
   /**
    * updateBehavior acts only when this equals chargeMax exactly and gameMode is 4, then sets it
    * back to 0.
    */
   public static int chargeCounter = 0;
   public static int chargeMax = 500;
   /**
    * One cooldown per skill slot, indexed by the key: 256 uses 0, 16 uses 1, 512 uses 2. A cast
    * sets 400, and any value above zero blocks that skill with a message.
    */
   public static int[] skillCooldowns = new int[3];
   /**
    * When true, updateBehavior uses a potion stack as soon as health or mana falls below a fifth
    * of its maximum.
    */
   public static boolean autoUse = false;
   /**
    * Set when the level-up effect ends. With item 16 in equipped slot 3, it lets each new combo
    * tier raise bonusCounter.
    */
   public static boolean bonusUnlocked = false;
   /**
    * The last combo tier (comboHits / 10) for which a tier message was posted.
    */
   public static int lastBonusTier = 0;
   /**
    * Copied from gear stats when the charge fills. renderLevelUp multiplies it by 50 for
    * GameState.bonusTimer, so a level of 4 gives 200.
    */
   public static int bonusLevelA = 0;
   public static int bonusLevelB = 0;
   /**
    * Set by jumps started from the pickSkillFrames keys. updateAirborne reads and clears it to
    * follow the start animation with levelTable[6][3] instead of the rise.
    */
   private static boolean blockArmed = false;
   private static Sprite overlaySprite;
   /**
    * Frames key 16384 has been held. It is counted first by the skill triggers and then by
    * updateCharge, and reset to 0 when the key is released.
    */
   public static int holdFrames = 0;
   public static boolean holdActive = false;
   public static int spareCounter = 0;
   /**
    * Stays -1 from the cast until the cast animation ends, then holds that animation id; with
    * skillQueued it selects the follow-up animation.
    */
   private static int activeSkillId = -1;
   public static boolean skillQueued = false;
   /**
    * Static, so one latch serves every instance; it stays set until tryLand sees the ground.
    */
   private static boolean leapLatched;
   /**
    * startAction compares posY against this for action 10; both values are 8.8 fixed point.
    */
   public int jumpPeakY;
   /**
    * Counted in 16-pixel tiles when startAction turns it into a fall distance.
    */
   public static byte hardLandingTiles = 7;
   public static final int[][] damageTable = new int[][]{{16384, 16384, 16384}, {16384, 16384, 16384}, {16384, 16384, 16384}};
   /**
    * update clears this at the start of every call, so it reads true only after a frame in which
    * updateDying saw the death animation finish.
    */
   public static boolean deathPlayedOut;
   public Sprite levelUpSprite;
   /**
    * Set when the charge fills; renderLevelUp plays the effect while it is true and clears it when
    * the effect ends.
    */
   public boolean levelUpPending;
   /**
    * Both tables are keyed by String.valueOf(item.getKey()); copyFrom makes them shared between
    * heroes.
    */
   public Hashtable equipment = new Hashtable();
   public Hashtable inventory = new Hashtable();
   /**
    * Serial source for addEquip, wrapped below 32767.
    */
   public static int itemSerial;
   public Item[] equipSlots = new Item[2];
   /**
    * Copy of the animation data state taken in setStage; paint passes it to drawWithOffset.
    */
   public short[] frameData;
   /**
    * A two-entry ring of pose snapshots built by createSprites and rotated by rotateSprites.
    */
   public static Sprite[] ghostSprites = new Sprite[2];
   public Sprite previousSprite;
   public int pendingIndex;
   /**
    * setAction always writes 1548, which sets bits 2, 3, 9 and 10.
    */
   public static int actionMask;
   /** Inset of the combo counter from the right screen edge; its digits line up with the tier digits at x 163. */
   public static int hudOffset = 77;
   /**
    * Built lazily by renderEffect and released and nulled when its animation ends.
    */
   public static Sprite screenEffect;
   public static boolean screenEffectActive;

   /**
    * Adds the ItemStore.statBonuses entries for attributes 1 and 3 to 8 into this hero's
    * attributes, skipping 0 and 2. Attribute 6 is capped at 100 before clampStats runs. Because of
    * the cap, drainStats does not always undo this call: 95 plus 10 becomes 100, and draining 10
    * then leaves 90, not 95.
    */
   public final void regenStats() {
      this.attributes[1] += ItemStore.statBonuses[1];
      this.attributes[3] += ItemStore.statBonuses[3];
      this.attributes[4] += ItemStore.statBonuses[4];
      this.attributes[5] += ItemStore.statBonuses[5];
      this.attributes[6] += ItemStore.statBonuses[6];
      if (this.attributes[6] >= 100) {
         this.attributes[6] = 100;
      }

      this.attributes[7] += ItemStore.statBonuses[7];
      this.attributes[8] += ItemStore.statBonuses[8];
      this.clampStats();
   }

   /**
    * Mirror of regenStats: it takes the same bonuses away. Attribute 6 is floored at 0 before
    * clampStats runs.
    */
   public final void drainStats() {
      this.attributes[1] -= ItemStore.statBonuses[1];
      this.attributes[3] -= ItemStore.statBonuses[3];
      this.attributes[4] -= ItemStore.statBonuses[4];
      this.attributes[5] -= ItemStore.statBonuses[5];
      this.attributes[6] -= ItemStore.statBonuses[6];
      if (this.attributes[6] <= 0) {
         this.attributes[6] = 0;
      }

      this.attributes[7] -= ItemStore.statBonuses[7];
      this.attributes[8] -= ItemStore.statBonuses[8];
      this.clampStats();
   }

   /**
    * The order matters: super state is reset first, physics is set up next, an action is chosen,
    * and only then does createSprites copy the current animId into the ghost sprites.
    */
   public final void resetState() {
      super.resetState();
      if (GameState.mode != modeStart && GameState.mode != modeEnd) {
         // 16777217 is 2^24 + 1, so bits 0 and 24 are set, outside the two flight modes only.
         this.moveFlags |= 16777217;
      }

      this.initPhysics();
      if (GameState.mode != modeStart && GameState.mode != modeEnd) {
         this.startAction(0, -1, true);
      } else {
         this.startAction(11, -1, true);
      }

      this.createSprites();
      screenEffect = null;
      this.levelUpSprite = null;
   }

   /**
    * Wipes the hero back to a level-1 start: equipment and inventory are emptied, attributes are
    * zeroed and then given their start values, messages are cleared, and two fresh starting items
    * go into equipSlots.
    */
   public final void resetBattle() {
      this.equipment.clear();
      this.inventory.clear();
      this.equipSlots = new Item[2];

      for(int index = 0; index < this.attributes.length; ++index) {
         this.attributes[index] = 0;
      }

      // These slots start at -1, and 31 and 33 start at 1. levelUp(1) runs only after that, so it
      // sees these values and not zeros.
      this.attributes[21] = -1;
      this.attributes[22] = -1;
      this.attributes[20] = -1;
      this.attributes[24] = -1;
      this.attributes[27] = -1;
      this.attributes[31] = 1;
      this.attributes[33] = 1;
      this.attributes[34] = 0;
      this.levelUp(1);
      screenEffectActive = false;
      this.messages.removeAllElements();
      this.messagesType2.removeAllElements();
      this.attributes[37] = 0;
      this.animId = 0;
      // The starting gear comes from ItemTable.classItems row 0, entries 3 and 5, created with
      // kind 2.
      Item firstItem = Item.create((short)2, ItemTable.classItems[0][3]);
      this.equipSlots[0] = firstItem;
      Item secondItem = Item.create((short)2, ItemTable.classItems[0][5]);
      this.equipSlots[1] = secondItem;
   }

   /**
    * Stages 0 to 2 choose animId; any other stage keeps the current one. The animation is then
    * rebuilt at the pixel position (posX >> 8, posY >> 8).
    */
   public final void setStage(int stage, boolean alternate) {
      if (stage == 0) {
         this.animId = 0;
      } else if (stage == 1) {
         this.animId = 1;
      } else if (stage == 2) {
         this.animId = 2;
      }

      this.animation = new Sprite(GameData.objects[this.animId], this.posX >> 8, this.posY >> 8);
      // paint draws with this copy, so it must be refreshed whenever the animation is replaced.
      this.frameData = this.animation.data.copyState();
      // alternate starts action 14, whose handler updateFallen returns to idle when its animation
      // ends; otherwise the hero goes straight to idle.
      if (alternate) {
         this.startAction(14, -1, true);
      } else {
         this.startAction(0, -1, true);
      }
   }

   /**
    * Java assigns references here, so after the call both heroes share the same equipment,
    * inventory, equipSlots and attributes objects, and a change through either one shows in both.
    */
   public final void copyFrom(BattleHero other) {
      this.equipment = other.equipment;
      this.inventory = other.inventory;
      this.equipSlots = other.equipSlots;
      this.attributes = other.attributes;
      this.slot = other.slot;
      (new StringBuffer()).append(this.attributes[19]).append("").toString();
      this.spareCounter = this.spareCounter;
   }

   /**
    * Bit 0 of moveFlags is set only for actions 0, 1 and 2 while platform is null. Any other
    * action, or standing on a platform, clears it (-2 masks off bit 0 alone).
    */
   public final boolean setAction(int action) {
      int unusedFlag = 0;
      super.setAction(action);
      if (action != 1 && action != 0 && action != 2 || this.platform != null) {
         this.moveFlags &= -2;
      } else {
         this.moveFlags |= 1;
      }

      actionMask = 1548;
      return true;
   }

   /**
    * Sets the action and, when playNow is true, plays that action's default animation from
    * levelTable. Actions without a case (1, 3, 4, 7, 8 and others) play nothing here, so their
    * callers play their own animation, as update does with 26 after action 4.
    */
   public final boolean startAction(int action, int frame, boolean playNow) {
      // In the flight modes every request becomes action 11, which plays the hover animation 33.
      if (GameState.mode == modeStart || GameState.mode == modeEnd) {
         action = 11;
      }

      this.setAction(action);
      this.moved = false;
      if (playNow) {
         // A frame of -1 keeps the current frame; any other value is set before the animation
         // starts.
         if (frame != -1) {
            this.animation.setFrame(frame);
         }

         switch(action) {
         case 0:
            this.playAnimation(levelTable[0][0]);
            break;
         case 2:
            this.playAnimation(levelTable[2][0]);
            break;
         case 5:
            this.playAnimation(levelTable[5][0]);
            break;
         case 6:
            this.playAnimation(levelTable[6][0]);
            break;
         case 9:
            this.playAnimation(levelTable[9][2]);
            break;
         case 10:
            if (this.posY - this.jumpPeakY > 16 * hardLandingTiles << 8) {
               this.playAnimation(levelTable[10][0]);
            } else {
               this.playAnimation(levelTable[10][0]);
            }
            break;
         case 11:
            this.playAnimation(33);
            break;
         case 12:
            this.playAnimation(levelTable[12][0]);
            break;
         case 13:
            this.playAnimation(levelTable[13][0]);
            break;
         case 14:
            this.playAnimation(levelTable[14][0]);
         }
      }

      return true;
   }

   /**
    * Returns an Input key mask. forward XOR the 0x80000001 state picks 8, otherwise 4. With that
    * state clear, forward gives 8 and backward gives 4, the keys updateFlight reads as right and
    * left.
    */
   public final int pickHitFrames(boolean forward) {
      if (forward ^ this.hasState(-2147483647)) {
         return 8;
      } else {
         return 4;
      }
   }

   /**
    * Same choice as pickHitFrames, but between key masks 64 and 32 (!= on booleans acts as XOR).
    */
   public final int pickSkillFrames(boolean forward) {
      if (forward != this.hasState(-2147483647)) {
         return 64;
      } else {
         return 32;
      }
   }

   /**
    * Damage the super class accepts also sets stunTimer to 12; rejected damage leaves the timer
    * alone and returns false.
    */
   public final boolean takeDamage(int step) {
      if (!super.takeDamage(step)) {
         return false;
      } else {
         this.stunTimer = 12;
         return true;
      }
   }

   /**
    * Acts on the event code stored on the current animation frame. Event 8 shakes the screen, and
    * events 12 to 14 each flip one ScreenEffects display flag.
    */
   private void handleFrameEvent(int event) {
      switch(event) {
      case 8:
         ScreenEffects.setShake(1, 100);
         return;
      // Case 9 toggles pause and then falls into the shared break. Events 10, 11 and unknown events
      // do nothing.
      case 9:
         ScreenEffects.setPaused(!ScreenEffects.paused);
      case 10:
      case 11:
      default:
         break;
      case 12:
         ScreenEffects.showHud = !ScreenEffects.showHud;
         return;
      case 13:
         ScreenEffects.showBoxes = !ScreenEffects.showBoxes;
         return;
      case 14:
         ScreenEffects.showFps = !ScreenEffects.showFps;
         return;
      case 15:
         ScreenEffects.resetFlags();
      }

   }

   /**
    * Runs once per update after chooseNextAction. It first does the work that is independent of
    * state (follower, potions, charge, combo display) and then runs exactly one state handler
    * chosen by camp.
    */
   private void updateBehavior() {
      // The follower type comes from the player's param 16403, and it is prepared with
      // GameState.prepareSlot before the spawn.
      if (followerActive && follower == null) {
         GameState.prepareSlot(GameState.player.getParam(16403));
         // Positions are 8.8 fixed point. 3840 is 15 px behind the player's facing and 12288 is 48
         // px above; the template is made ready first, as a template and not a second follower.
         int spawnPosX = GameState.player.posX - GameState.player.getDirection() * 3840;
         follower = Sprite2.spawn(GameState.player.getParam(16403), spawnPosX, GameState.player.posY - 12288, false);
         follower.playAnimation(0);
      }

      // Frame events are read only on attack frames, using the animation's current id and frame.
      if (this.isOnAttackFrame()) {
         this.handleFrameEvent(this.animation.eventAt(this.animation.animId, this.animation.frame));
      }

      InventoryStack stack;
      // Automatically drink potions when health or mana drops below a fifth
      if (autoUse) {
         // Health is attributes[0] against its maximum attributes[1]. Stacks with item ids 0 to 3
         // count as health potions, and the first one found is used; for example, with a maximum
         // of 100, health of 19 triggers a potion and 20 does not.
         if (this.attributes[0] < this.attributes[1] / 5) {
            for(int index = 0; index < ItemStore.ownedItems.size(); ++index) {
               stack = (InventoryStack)ItemStore.ownedItems.elementAt(index);
               if (stack.itemId >= 0 && stack.itemId <= 3) {
                  ItemStore.useItem(index);
                  this.showMessage(0, (new StringBuffer()).append("使用了").append(stack.text(0)).toString(), (byte)0);
                  break;
               }
            }
         }

         // Mana is attributes[2] against its maximum attributes[3]; stacks with item ids 3 to 6
         // are used here. Each break limits use to one stack per check.
         if (this.attributes[2] < this.attributes[3] / 5) {
            for(int index = 0; index < ItemStore.ownedItems.size(); ++index) {
               stack = (InventoryStack)ItemStore.ownedItems.elementAt(index);
               if (stack.itemId >= 3 && stack.itemId <= 6) {
                  ItemStore.useItem(index);
                  this.showMessage(0, (new StringBuffer()).append("使用了").append(stack.text(0)).toString(), (byte)0);
                  break;
               }
            }
         }
      }

      // Key 2048 uses one mana potion by hand, or reports that mana is full.
      if (Input.isPressed(2048)) {
         if (this.attributes[2] < this.attributes[3]) {
            for(int index = 0; index < ItemStore.ownedItems.size(); ++index) {
               stack = (InventoryStack)ItemStore.ownedItems.elementAt(index);
               if (stack.itemId >= 3 && stack.itemId <= 6) {
                  ItemStore.useItem(index);
                  this.showMessage(0, (new StringBuffer()).append("使用了").append(stack.text(0)).toString(), (byte)0);
                  break;
               }
            }
         } else {
            this.showMessage(0, "魔法已满", (byte)0);
         }
      }

      // Key 1024 uses one health potion by hand, or reports that health is full.
      if (Input.isPressed(1024)) {
         if (this.attributes[0] < this.attributes[1]) {
            for(int index = 0; index < ItemStore.ownedItems.size(); ++index) {
               stack = (InventoryStack)ItemStore.ownedItems.elementAt(index);
               if (stack.itemId >= 0 && stack.itemId <= 3) {
                  ItemStore.useItem(index);
                  this.showMessage(0, (new StringBuffer()).append("使用了").append(stack.text(0)).toString(), (byte)0);
                  break;
               }
            }
         } else {
            this.showMessage(0, "血量已满", (byte)0);
         }
      }

      // Which bonus level is recorded depends on equipped slot 3: item 17 stores stats[2] in
      // bonusLevelA, and item 18 stores stats[3] in bonusLevelB.
      if (chargeCounter == chargeMax && GameState.gameMode == 4) {
         chargeCounter = 0;
         this.levelUpPending = true;
         if (ItemStore.equippedItems[3].itemId == 17) {
            bonusLevelA = ItemStore.equippedItems[3].stats[2];
         } else if (ItemStore.equippedItems[3].itemId == 18) {
            bonusLevelB = ItemStore.equippedItems[3].stats[3];
         }
      }

      // Message type 2 carries the hit count itself and type 3 the tier number plus bonusCounter.
      // For example, with item 16 whose stats[1] is 3, reaching 20 hits adds 2 to bonusCounter and
      // posts bonusCounter + 2.
      if (comboHits != shownComboHits) {
         shownComboHits = comboHits;
         this.showMessage(comboHits, null, (byte)2);
         // The tier is comboHits / 10; for example 23 gives tier 2. The tier message is shown
         // only when the tier changes, and kind-16 gear adds params[1] - 1 to bonusCounter each
         // time.
         if (comboHits / 10 > 0) {
            if (lastBonusTier != comboHits / 10) {
               if (bonusUnlocked && ItemStore.equippedItems[3].itemId == 16) {
                  bonusCounter += ItemStore.equippedItems[3].stats[1] - 1;
                  this.showMessage(bonusCounter + comboHits / 10, null, (byte)3);
               } else {
                  this.showMessage(bonusCounter + comboHits / 10, null, (byte)3);
               }
            }

            lastBonusTier = comboHits / 10;
         }
      }

      // The cases use the same numbers as the actions this class starts: 6 is the jump of tryJump
      // and tryFall, 13 the skills and charge, 11 the flight of startAction and 3 the strike of
      // tryStrike.
      switch(this.camp) {
      case 0:
         this.updateIdleState();
         return;
      case 1:
      case 7:
      case 8:
      case 15:
      default:
         return;
      case 2:
         this.updateWalk();
         return;
      case 3:
         this.updateCombo();
         return;
      case 4:
         this.updateDying();
         return;
      case 5:
         this.updateHitReaction();
         return;
      case 6:
         this.updateAirborne();
         return;
      case 9:
         this.updateInteract();
         return;
      case 10:
         this.updateHardLanding();
         return;
      case 11:
         this.updateFlight();
         return;
      case 12:
         // Skill and item-use states rewrite stunTimer to 2 every frame while they last.
         this.stunTimer = 2;
         this.updateItemUse();
         return;
      case 13:
         this.stunTimer = 2;
         this.updateCharge();
         return;
      case 14:
         this.updateFallen();
         return;
      case 16:
         this.updateRecover();
         return;
      case 17:
         this.updateStunned();
      }
   }

   /**
    * Returns to idle once the recover animation ends. On attack frames it also fetches box 2 into
    * Sprite2.tmpBoxA and applies the animation's motion.
    */
   private void updateRecover() {
      if (this.animation.hasStatus(4)) {
         this.startAction(0, -1, true);
      }

      if (this.isOnAttackFrame()) {
         this.getBox(2, Sprite2.tmpBoxA);
         this.applyMotion();
      }

   }

   /**
    * deathPlayedOut becomes true only while the death animation from levelTable[4][0] is playing
    * and has ended; the hero stays in this state.
    */
   private void updateDying() {
      if (this.actionId == levelTable[4][0] && this.animation.hasStatus(4)) {
         deathPlayedOut = true;
      }

   }

   /**
    * Action 17, entered from updateHitReaction after animation 1, holds until animation 29 ends.
    */
   private void updateStunned() {
      if (this.animation.hasStatus(4)) {
         this.startAction(0, -1, true);
      }

   }

   /**
    * The forward key, held or just pressed, starts action 2 at once.
    */
   private boolean tryWalk() {
      if (!Input.isHeld(this.pickHitFrames(true)) && !Input.isPressed(this.pickHitFrames(true))) {
         return false;
      } else {
         this.startAction(2, -1, true);
         return true;
      }
   }

   /**
    * Like tryWalk, but it waits for the current animation to end, so a combo hit is not cut short.
    */
   private boolean tryWalkAlt() {
      if (!Input.isHeld(this.pickHitFrames(true)) && !Input.isPressed(this.pickHitFrames(true))) {
         return false;
      } else {
         if (this.animation.hasStatus(4)) {
            this.startAction(2, -1, true);
            return true;
         }

         return false;
      }
   }

   /**
    * The backward key turns the hero and reports true, which stops the rest of the caller's chain
    * for that frame.
    */
   private boolean tryTurnBack() {
      if (!Input.isHeld(this.pickHitFrames(false)) && !Input.isPressed(this.pickHitFrames(false))) {
         return false;
      } else {
         this.turnAround();
         return true;
      }
   }

   /**
    * Key 1 jumps straight away. The forward key from pickSkillFrames jumps with blockArmed set,
    * and the backward one turns the hero first and then does the same. Every branch starts action
    * 6.
    */
   private boolean tryJump() {
      if (!Input.isPressed(1) && !Input.isHeld(1)) {
         if (!Input.isPressed(this.pickSkillFrames(true)) && !Input.isHeld(this.pickSkillFrames(true))) {
            if (Input.isPressed(this.pickSkillFrames(false)) || Input.isHeld(this.pickSkillFrames(false))) {
               this.turnAround();
               blockArmed = true;
               this.startAction(6, -1, true);
               return true;
            }
         } else {
            this.startAction(6, -1, true);
            blockArmed = true;
            return true;
         }
      } else {
         this.startAction(6, -1, true);
         return true;
      }

      return false;
   }

   /**
    * The combo-state version of tryJump. Key 1 and the backward skill key wait for the current
    * animation to end, but a fresh press of the forward skill key jumps at once, even mid-hit.
    */
   private boolean tryJumpAlt() {
      if (!Input.isPressed(1) && !Input.isHeld(1) || !this.animation.hasStatus(4)) {
         if (!Input.isPressed(this.pickSkillFrames(true)) && (!Input.isHeld(this.pickSkillFrames(true)) || !this.animation.hasStatus(4))) {
            if (!Input.isPressed(this.pickSkillFrames(false)) && !Input.isHeld(this.pickSkillFrames(false)) || !this.animation.hasStatus(4)) {
               return false;
            } else {
               this.turnAround();
               blockArmed = true;
               this.startAction(6, -1, true);
               return true;
            }
         } else {
            this.startAction(6, -1, true);
            blockArmed = true;
            return true;
         }
      } else {
         this.startAction(6, -1, true);
         return true;
      }
   }

   /**
    * Always false, so the chains that test it carry on to the next check.
    */
   private boolean tryCombo() {
      return false;
   }

   private boolean tryFall() {
      int tileX;
      // With onGround clear, tryFall always starts the fall. Every caller that tests it first
      // therefore skips its other checks in that case.
      if (!this.onGround) {
         this.moved = true;
         this.setAction(6);
         this.playAnimation(levelTable[6][2]);
         return true;
      } else {
         // The pixel position is turned into tile coordinates at 16 px per tile, one pixel below
         // posY. For example, posX 0x5000 is 80 px, which is column 5.
         tileX = (this.posX >> 8) / 16;
         int tileY = (this.posY >> 8) + 1;
         tileY /= 16;
         // Only tile 17 allows the drop, and only on a press of key 2.
         if (MapRenderer.map.getTile(tileX, tileY) == 17 && Input.isPressed(2)) {
            this.onLadder = false;
            // 4096 in 8.8 is 16 px, one tile down, which puts the hero past the tile before the
            // fall starts.
            this.posY += 4096;
            this.moved = true;
            this.setAction(6);
            this.playAnimation(levelTable[6][2]);
            return true;
         } else {
            return false;
         }
      }
   }

   /**
    * Plays overlaySprite once at the hero's position, facing dir 1. It advances one step per paint
    * and is released and nulled when it reports status 4.
    */
   private void drawOverlay(Graphics graphics) {
      if (overlaySprite != null) {
         overlaySprite.setPosition(this.posX >> 8, this.posY >> 8);
         overlaySprite.dir = 1;
         overlaySprite.drawWithOffset(graphics, null);
         overlaySprite.advance();
         if (overlaySprite.hasStatus(4)) {
            overlaySprite.release();
            overlaySprite = null;
         }
      }

   }

   private boolean tryReserved() {
      return false;
   }

   /**
    * Priority order: key 256 casts animation 23, held key 16 casts 19, key 512 casts 21. Each cast
    * needs its cooldown at 0 and at least 25 mana; it pays 25, sets a 400 cooldown and pauses
    * monsters. With none of these, holding 16384 for more than 9 frames in a row starts the charge
    * animation 27.
    */
   private boolean trySkillTrigger() {
      if (!Input.isHeld(256) && !Input.isPressed(256)) {
         // Unlike the other two skills, key 16 counts only when held.
         if (Input.isHeld(16)) {
            if (skillCooldowns[1] > 0) {
               this.showMessage(0, "技能未冷却", (byte)0);
               return false;
            } else if (this.attributes[2] < 25) {
               this.showMessage(0, "法力不足", (byte)0);
               return false;
            } else {
               this.attributes[2] -= 25;
               skillCooldowns[1] = 400;
               this.setAction(13);
               this.playAnimTimed(19, 8);
               activeSkillId = -1;
               // Monsters are paused from the start of the cast.
               Monster.paused = true;
               return true;
            }
         } else if (!Input.isHeld(512) && !Input.isPressed(512)) {
            if (Input.isHeld(16384)) {
               ++holdFrames;
               // holdFrames is not reset on entering the charge, so updateCharge keeps counting
               // from 10: it needs 11 more held frames, reaching 21, before animation 28 plays.
               if (holdFrames > 9) {
                  this.setAction(13);
                  this.playAnimation(27);
                  return true;
               }
            } else {
               holdActive = false;
               holdFrames = 0;
            }
         } else if (skillCooldowns[2] > 0) {
            this.showMessage(0, "技能未冷却", (byte)0);
            return false;
         } else if (this.attributes[2] < 25) {
            this.showMessage(0, "法力不足", (byte)0);
            return false;
         } else {
            this.attributes[2] -= 25;
            skillCooldowns[2] = 400;
            this.setAction(13);
            this.playAnimTimed(21, 8);
            activeSkillId = -1;
            Monster.paused = true;
            return true;
         }
      } else if (skillCooldowns[0] > 0) {
         this.showMessage(0, "技能未冷却", (byte)0);
         return false;
      } else if (this.attributes[2] < 25) {
         this.showMessage(0, "法力不足", (byte)0);
         return false;
      } else {
         this.setAction(13);
         this.attributes[2] -= 25;
         this.playAnimTimed(23, 8);
         skillCooldowns[0] = 400;
         activeSkillId = -1;
         Monster.paused = true;
         return true;
      }

      return false;
   }

   /**
    * The combo-state version of trySkillTrigger: each cast waits for the current hit's animation
    * to end. The hold count for the charge still grows on every frame.
    */
   private boolean trySkillTriggerAlt() {
      if (!Input.isHeld(256) && !Input.isPressed(256) || !this.animation.hasStatus(4)) {
         if (Input.isHeld(16) && this.animation.hasStatus(4)) {
            if (skillCooldowns[1] > 0) {
               this.showMessage(0, "技能未冷却", (byte)0);
               return false;
            } else if (this.attributes[2] < 25) {
               this.showMessage(0, "法力不足", (byte)0);
               return false;
            } else {
               this.attributes[2] -= 25;
               skillCooldowns[1] = 400;
               this.setAction(13);
               this.playAnimTimed(19, 8);
               activeSkillId = -1;
               Monster.paused = true;
               return true;
            }
         } else if ((Input.isHeld(512) || Input.isPressed(512)) && this.animation.hasStatus(4)) {
            if (skillCooldowns[2] > 0) {
               this.showMessage(0, "技能未冷却", (byte)0);
               return false;
            } else if (this.attributes[2] < 25) {
               this.showMessage(0, "法力不足", (byte)0);
               return false;
            } else {
               this.attributes[2] -= 25;
               skillCooldowns[2] = 400;
               this.setAction(13);
               this.playAnimTimed(21, 8);
               activeSkillId = -1;
               Monster.paused = true;
               return true;
            }
         } else {
            if (Input.isHeld(16384)) {
               ++holdFrames;
               if (holdFrames > 9) {
                  this.setAction(13);
                  this.playAnimation(27);
                  return true;
               }
            } else {
               holdActive = false;
               holdFrames = 0;
            }

            return false;
         }
      } else if (skillCooldowns[0] > 0) {
         this.showMessage(0, "技能未冷却", (byte)0);
         return false;
      } else if (this.attributes[2] < 25) {
         this.showMessage(0, "法力不足", (byte)0);
         return false;
      } else {
         this.setAction(13);
         this.attributes[2] -= 25;
         this.playAnimTimed(23, 8);
         skillCooldowns[0] = 400;
         activeSkillId = -1;
         Monster.paused = true;
         return true;
      }
   }

   /**
    * The checks run in priority order and the first that acts stops the rest. Turning back,
    * jumping and walking are only tried from the plain idle animation.
    */
   private void updateIdleState() {
      // Read once at entry, so the check below compares against the idle animation from
      // levelTable[0][0].
      int idleAnim = levelTable[0][0];
      if (!this.tryFall()) {
         if (!this.trySkillTrigger()) {
            if (!this.tryNothing()) {
               if (!this.tryStrike()) {
                  if (!this.tryReserved()) {
                     if (this.actionId == idleAnim) {
                        if (!this.tryTurnBack()) {
                           if (!this.tryCombo()) {
                              // The jump goes first; the walk starts only when no jump did, so
                              // forward held with a jump press jumps forward.
                              if (!this.tryJump()) {
                                 this.tryWalk();
                              }
                           }
                        }
                     }
                  }
               }
            }
         }
      }
   }

   private boolean tryNothing() {
      return false;
   }

   /**
    * Reached through action 14 from setStage; it returns to idle only when the levelTable[14][0]
    * animation has ended.
    */
   private void updateFallen() {
      boolean finished = this.animation.hasStatus(4);
      if (this.actionId == levelTable[14][0] && finished) {
         this.startAction(0, -1, true);
      }

   }

   /**
    * actionTicks counts frames of walking. Jumping is tried only while the forward key is still
    * held; releasing it ends the walk.
    */
   private void updateWalk() {
      ++this.actionTicks;
      int walkAnim = levelTable[2][0];
      int runAnim = levelTable[2][1];
      if (!this.tryFall()) {
         if (!this.trySkillTrigger()) {
            if (!this.tryStrike()) {
               if (!this.tryCombo()) {
                  if (!this.tryReserved()) {
                     if (this.actionId == walkAnim) {
                        if (!Input.isHeld(this.pickHitFrames(true))) {
                           // A walk longer than 8 frames ends by playing levelTable[2][1] and
                           // zeroing the count; a shorter one returns straight to idle.
                           if (this.actionTicks > 8) {
                              this.actionTicks = 0;
                              this.playAnimation(runAnim);
                           } else {
                              this.startAction(0, -1, true);
                           }
                        } else {
                           this.tryJump();
                        }
                     } else if (this.actionId == runAnim) {
                        // During levelTable[2][1], turning back switches to the walk animation;
                        // otherwise the hero goes idle once it ends.
                        if (!this.tryTurnBack()) {
                           if (this.animation.hasStatus(4)) {
                              this.startAction(0, -1, true);
                           }
                        } else {
                           this.playAnimation(walkAnim);
                        }
                     }
                  }
               }
            }
         }
      }
   }

   /**
    * Only checked while the wait animation plays. A key 1 press plays the exit animation, while
    * key 16384 restarts action 9 with animation 16. Input.reset stops the same press from being
    * read again by later checks.
    */
   private boolean tryInteract() {
      if (Input.isPressed(1)) {
         this.playAnimation(levelTable[9][1]);
         Input.reset();
         return true;
      } else if (!Input.isPressed(16384) && !Input.isHeld(16384)) {
         return false;
      } else {
         this.setAction(9);
         this.playAnimation(16);
         Input.reset();
         return true;
      }
   }

   /**
    * Sub-states of action 9, told apart by the animation that is playing: the enter, hit and
    * attack animations fall back to the wait animation when they end, and the exit animation
    * returns to idle.
    */
   private void updateInteract() {
      int waitAnim = levelTable[9][0];
      int exitAnim = levelTable[9][1];
      int enterAnim = levelTable[9][2];
      int hitAnim = levelTable[9][4];
      int attackAnim = levelTable[9][5];
      if (!this.tryFall()) {
         if (this.actionId == enterAnim) {
            if (this.animation.hasStatus(4)) {
               this.playAnimation(waitAnim);
            }
         } else if (this.actionId == exitAnim) {
            if (this.animation.hasStatus(4)) {
               this.startAction(0, -1, true);
            }
         } else if (this.actionId == waitAnim) {
            if (!this.tryInteract()) {
               return;
            }
         } else if (this.actionId == hitAnim) {
            if (this.animation.hasStatus(4)) {
               this.playAnimation(waitAnim);
            }
         } else if (this.actionId == attackAnim) {
            if (this.animation.hasStatus(4)) {
               this.playAnimation(waitAnim);
            }

            if (this.isOnAttackFrame()) {
               this.getBox(2, Sprite2.tmpBoxA);
               // The projectile is spawned only while attributes[37] is 0. Box 2's pixel corner is
               // shifted into 8.8, and damage is attribute 4 plus Frames.attackBonus[0][0].
               if (this.attributes[37] == 0) {
                  Projectiles.spawn(Sprite2.tmpBoxA[0] << 8, Sprite2.tmpBoxA[1] << 8, this.getFrameEffect(), this.getDirection(), this.attributes[4] + Frames.attackBonus[0][0]);
               }
            } else {
               this.applyMotion();
            }
         }

      }
   }

   /**
    * A 16384 press starts action 3 with animation 16, the first hit of the chain that updateCombo
    * continues with 17 and 18.
    */
   private boolean tryStrike() {
      if (Input.isPressed(16384)) {
         this.setAction(3);
         this.playAnimation(16);
         return true;
      } else {
         return false;
      }
   }

   /**
    * Animations 16, 17 and 18 form the chain. A press inside the window queues the next hit, and
    * holding key 128 as 18 ends loops back to 16. Every other finished hit returns to idle and
    * clears state 1073807360 (bits 16 and 30).
    */
   private void updateCombo() {
      if (!this.tryFall()) {
         if (!this.tryReserved()) {
            if (!this.tryJumpAlt()) {
               if (!this.tryWalkAlt()) {
                  if (!this.trySkillTriggerAlt()) {
                     ++idleTicks;
                     if (Input.isPressed(16384) && idleTicks <= idleLimit && this.animation.animId == 16) {
                        comboFlagA = true;
                     }

                     if (Input.isPressed(16384) && idleTicks <= idleLimit && this.animation.animId == 17) {
                        comboFlagB = true;
                     }

                     // Hits are swapped with animation.setAnim and not startAction, so the action
                     // stays 3 for the whole chain.
                     if (this.animation.hasStatus(4) && this.animation.animId == 16 && comboFlagA) {
                        idleTicks = 0;
                        comboFlagA = false;
                        this.animation.setAnim(17);
                     } else if (this.animation.hasStatus(4) && this.animation.animId == 17 && comboFlagB) {
                        idleTicks = 0;
                        comboFlagB = false;
                        this.animation.setAnim(18);
                     } else if (this.animation.hasStatus(4) && this.animation.animId == 18 && Input.isHeld(128)) {
                        idleTicks = 0;
                        this.animation.setAnim(16);
                     } else if (this.animation.hasStatus(4)) {
                        idleTicks = 0;
                        this.startAction(0, -1, true);
                        this.clearState(1073807360);
                     }

                     // Runs every frame of the chain, including the frame the chain ends.
                     this.applyMotion();
                  }
               }
            }
         }
      }
   }

   /**
    * Handles charge animation 27, the casts 19, 21 and 23, their follow-ups 20, 22 and 24, and the
    * charged release 28. It waits for skillQueued before any follow-up plays.
    */
   private void updateCharge() {
      if (!this.tryFall()) {
         // Releasing 16384 during the charge cancels it to idle; 21 held frames in total release
         // animation 28.
         if (this.animation.animId == 27) {
            if (!Input.isHeld(16384)) {
               holdFrames = 0;
               holdActive = false;
               this.startAction(0, -1, true);
               return;
            }

            ++holdFrames;
            holdActive = true;
            if (holdFrames > 20) {
               this.playAnimation(28);
               holdFrames = 0;
               holdActive = false;
            }
         }

         if (this.animation.hasStatus(4) && (this.animation.animId == 19 || this.animation.animId == 21 || this.animation.animId == 23) && activeSkillId == -1) {
            // The flash is spawned at the camera position plus 120 and 160 px, shifted to 8.8, and
            // uses the player's param 16399 as its type. activeSkillId changes only once per cast,
            // so each cast spawns one flash.
            Sprite2 flash = Sprite2.spawn(GameState.player.getParam(16399), Camera.cameraX + 120 << 8, Camera.cameraY + 160 << 8, false);
            flash.playAnimation(9);
            activeSkillId = this.animation.animId;
         }

         if (skillQueued && activeSkillId == 19) {
            this.playAnimation(20);
            skillQueued = false;
         } else if (skillQueued && activeSkillId == 21) {
            this.playAnimation(22);
            skillQueued = false;
         } else if (skillQueued && activeSkillId == 23) {
            this.playAnimation(24);
            skillQueued = false;
         }

         // When a follow-up or the release ends, the hero goes idle and stunTimer is zeroed,
         // ending the per-frame value of 2 set in updateBehavior.
         if (this.animation.hasStatus(4) && (this.animation.animId == 20 || this.animation.animId == 22 || this.animation.animId == 24 || this.animation.animId == 28)) {
            this.startAction(0, -1, true);
            this.stunTimer = 0;
         }

         if (this.isOnAttackFrame()) {
            this.getBox(2, Sprite2.tmpBoxA);
            if (this.attributes[37] == 2) {
               // Damage is half again the player's attribute 4 plus a bonus: 40 gives 60 +
               // Frames.attackBonus[3][0]. Like the projectile in updateInteract, it spawns only
               // for one value of attributes[37], here 2.
               int damage = GameState.player.attributes[4] * 3 / 2 + Frames.attackBonus[3][0];
               Projectiles.spawn(Sprite2.tmpBoxA[0] << 8, Sprite2.tmpBoxA[1] << 8, this.getFrameEffect(), this.getDirection(), damage);
            } else {
               this.applyMotion();
            }
         }

      }
   }

   /**
    * When hit animation 1 ends, the hero moves to action 17 (animation 29, see updateStunned); any
    * other hit animation ends back at idle.
    */
   private void updateHitReaction() {
      if (this.animation.hasStatus(4)) {
         if (this.animation.animId == 1) {
            this.setAction(17);
            this.playAnimation(29);
         } else {
            this.startAction(0, -1, true);
         }
      }

   }

   /**
    * Runs each update before updateBehavior and handles state 1074790400 (bits 20 and 30) once,
    * clearing it at the end. Zero health leads to death, and being in the air or interacting plays
    * that state's hit animation. Otherwise the hero gets a hit reaction, or in the flight modes
    * action 11 with animation 32.
    */
   public final void chooseNextAction() {
      if (this.hasState(1074790400)) {
         if (this.attributes[0] <= 0) {
            this.setAction(4);
            this.playAnimation(levelTable[4][0]);
         } else if (this.camp == 6) {
            this.playAnimation(levelTable[6][9]);
         } else if (this.camp == 9) {
            this.playAnimation(levelTable[9][4]);
         } else if (GameState.mode != modeStart && GameState.mode != modeEnd) {
            this.setAction(5);
            // A roll of 10 or less picks the heavier animation 1; modes 12, 17, 19 and 23 then
            // always use it.
            if (DrawUtil.random(1, 100) <= 10) {
               this.playAnimation(1);
            } else {
               this.playAnimation(0);
            }

            if (GameState.mode == 12 || GameState.mode == 17 || GameState.mode == 19 || GameState.mode == 23) {
               this.playAnimation(1);
            }
         } else {
            this.setAction(11);
            this.playAnimation(32);
         }

         this.clearState(1074790400);
      }
   }

   /**
    * Jump height control. While falling, accelY climbs by 256 up to 768 (0, 256, 512, 768). In the
    * first 4 * frameScale ticks of the rise, holding the jump input lifts by 256 each frame;
    * without it, half of accelY is added to velY.
    */
   private void updateMove() {
      if (this.velY > 0) {
         this.accelY = this.accelY == 768 ? 768 : this.accelY + 256;
      }

      if (this.velY <= 0 && this.actionTicks < 4 * Actor.frameScale()) {
         if (this.actionId == levelTable[6][1]) {
            if (Input.isHeld(1)) {
               this.velY -= 256;
            } else {
               this.velY += this.accelY >> 1;
            }
         } else if (this.actionId == levelTable[6][3]) {
            if (!Input.isHeld(this.pickSkillFrames(true)) && (!Input.isHeld(this.pickHitFrames(true)) || !Input.isHeld(1))) {
               this.velY += this.accelY >> 1;
            } else {
               this.velY -= 256;
            }
         }
      }

   }

   /**
    * Each air action (levelTable[6][6] from key 1, levelTable[6][5] from the skill keys) sets the
    * latch. Passing false to startAction keeps its default animation from overriding the one
    * played here.
    */
   private void updateDash() {
      // leapLatched allows one air action per jump. tryLand clears it on landing.
      if (Input.isPressed(1) && this.canAct() && !leapLatched) {
         leapLatched = true;
         this.startAction(6, -1, false);
         this.playAnimation(levelTable[6][6]);
      } else if (!leapLatched && this.moved) {
         if (Input.isPressed(this.pickSkillFrames(true)) && this.canAct()) {
            leapLatched = true;
            this.startAction(6, -1, false);
            this.playAnimation(levelTable[6][5]);
            return;
         }

         if (Input.isPressed(this.pickSkillFrames(false)) && this.canAct()) {
            leapLatched = true;
            this.startAction(6, -1, false);
            this.playAnimation(levelTable[6][5]);
            this.turnAround();
         }
      }

   }

   /**
    * attributes[37] values 0, 1 and 2 allow the air actions in updateDash; any other value blocks
    * them.
    */
   public final boolean canAct() {
      return this.attributes[37] == 0 || this.attributes[37] == 1 || this.attributes[37] == 2;
   }

   /**
    * Animation 25 cannot restart while it is already playing. A start clears state 1077936128
    * (bits 22 and 30), and updateCommon then skips that frame's dash, steering and gravity.
    */
   private boolean tryAirAttack() {
      if (this.actionId != 25 && Input.isPressed(16384)) {
         this.clearState(1077936128);
         this.playAnimation(25);
         return true;
      } else {
         return false;
      }
   }

   /**
    * The backward key turns the hero unless levelTable[3][3] is playing. The forward key sets velX
    * to 2048, 8 px per frame, in the facing direction; releasing it leaves velX as it was.
    */
   private void updateAirSteer() {
      int aimAnim = levelTable[3][3];
      if (Input.isPressed(this.pickHitFrames(false)) && this.actionId != aimAnim) {
         this.turnAround();
      }

      if (Input.isPressed(this.pickHitFrames(true)) || Input.isHeld(this.pickHitFrames(true))) {
         // getDirection supplies the sign, so the speed always points the way the hero faces.
         this.velX = this.getDirection() * 2048;
      }

   }

   /**
    * Jump sequence: the start animation leads to the rise (or to levelTable[6][3] when
    * blockArmed), the rise turns into the fall once velY >= 0, and the dive, spin and kick
    * animations switch to the land animation at the same point. Landing itself is handled in
    * updateCommon.
    */
   private void updateAirborne() {
      int startAnim = levelTable[6][0];
      int riseAnim = levelTable[6][1];
      int fallAnim = levelTable[6][2];
      int unusedIndex = 0;
      int diveAnim = levelTable[6][3];
      int spinAnim = levelTable[6][6];
      int landAnim = levelTable[6][4];
      int kickAnim = levelTable[6][5];
      int hitAnim = levelTable[6][9];
      int unusedX = 0;
      int unusedY = 0;
      if (!this.updateCommon()) {
         // blockArmed is cleared as soon as it is read, so it applies to one jump only.
         if (this.actionId == startAnim && this.animation.hasStatus(4)) {
            if (blockArmed) {
               blockArmed = false;
               this.playAnimation(levelTable[6][3]);
            } else {
               this.playAnimation(riseAnim);
            }
         } else if (this.actionId == riseAnim) {
            if (this.actionId != levelTable[6][0]) {
               this.moved = true;
            }

            if (this.velY >= 0) {
               this.clearState(1077936128);
               this.playAnimation(fallAnim);
            }
         } else if (this.actionId != diveAnim && this.actionId != spinAnim && this.actionId != kickAnim) {
            // During the air attack, 25, all velocity and acceleration are held at zero; when it
            // ends, the fall starts through onLanded.
            if (this.actionId == 25) {
               this.velY = 0;
               this.accelY = 0;
               this.velX = 0;
               this.accelX = 0;
               this.applyMotion();
               if (this.animation.hasStatus(4)) {
                  this.clearState(1077936128);
                  this.playAnimation(fallAnim);
                  this.onLanded();
               }
            } else if (this.actionId == hitAnim) {
               this.updatePhysics();
               if (this.animation.hasStatus(4)) {
                  this.tryFall();
               }

               this.tryLand();
            }
         } else {
            if (this.actionId != levelTable[6][0]) {
               this.moved = true;
            }

            if (this.velY >= 0) {
               this.clearState(1077936128);
               this.animation.setFlag(8);
               this.playAnimation(landAnim);
            }
         }

      }
   }

   /** The attack in the air (animation 25) has played out: the fall starts with its animation's motion. */
   public final void onLanded() {
      this.loadMotion();
   }

   /**
    * Landing clears leapLatched and moved. velY above 11776 (46 px per frame in 8.8) becomes the
    * hard landing, action 10; a slower landing goes to idle.
    */
   private boolean tryLand() {
      if (this.onGround) {
         leapLatched = false;
         this.moved = false;
         if (this.velY > 11776) {
            this.startAction(10, -1, true);
         } else {
            this.startAction(0, -1, true);
         }

         return true;
      } else {
         return false;
      }
   }

   /**
    * Does nothing unless moved is set. It returns true when tryLand has landed the hero this
    * frame, and updateAirborne then skips its own branches; otherwise it returns false.
    */
   private boolean updateCommon() {
      if (this.moved) {
         if (this.tryLand()) {
            return true;
         }

         if (!this.tryAirAttack()) {
            this.updateDash();
            this.updateAirSteer();
            this.updateMove();
         }

         // The upward velocity is zeroed when blocked from above (blockedTop here), so the hero
         // does not push through.
         if (this.velY <= 0 && this.blockedTop) {
            this.velY = 0;
         }
      }

      // updateCommon always returns false, so updateAirborne always runs its own branches after it.
      return false;
   }

   /**
    * When the hard-landing animation ends, the backward key may turn the hero, then walking is
    * tried; with no walk the hero goes idle.
    */
   private void updateHardLanding() {
      if (this.animation.hasStatus(4)) {
         this.tryTurnBack();
         if (!this.tryWalk()) {
            this.startAction(0, -1, true);
         }
      }

   }

   /**
    * Flight state used in modeStart and modeEnd. Animation 32 leads into the hover 33, which goes
    * to movement 34, the combo 35 to 37 or the skills 38 to 46. The four direction keys are read
    * once at entry.
    */
   private void updateFlight() {
      boolean leftHeld = Input.isHeld(4);
      boolean rightHeld = Input.isHeld(8);
      boolean upHeld = Input.isHeld(1);
      boolean downHeld = Input.isHeld(2);
      switch(this.animation.animId) {
      case 32:
         if (this.animation.hasStatus(4)) {
            this.playAnimation(33);
         }
         break;
      case 33:
         // While hovering, both backward keys turn the hero; any direction key then switches to
         // movement.
         if (Input.isPressed(this.pickHitFrames(false)) || Input.isHeld(this.pickHitFrames(false)) || Input.isPressed(this.pickSkillFrames(false)) || Input.isHeld(this.pickSkillFrames(false))) {
            this.turnAround();
         }

         if (leftHeld || rightHeld || upHeld || downHeld) {
            this.playAnimation(34);
            return;
         }

         // Casts here follow the ground rules (25 mana, 400 cooldown, monsters paused), but key
         // 256 plays 38, 16 plays 45 and 512 plays 40. A 16384 press or hold starts the flight
         // combo at 35.
         if (!Input.isPressed(16384) && !Input.isHeld(16384)) {
            if (!Input.isPressed(256) && !Input.isHeld(256)) {
               if (!Input.isPressed(16) && !Input.isHeld(16)) {
                  if (!Input.isPressed(512) && !Input.isHeld(512)) {
                     return;
                  }

                  if (skillCooldowns[2] > 0) {
                     this.showMessage(0, "技能未冷却", (byte)0);
                     return;
                  }

                  if (this.attributes[2] < 25) {
                     this.showMessage(0, "法力不足", (byte)0);
                     return;
                  }

                  this.attributes[2] -= 25;
                  this.playAnimTimed(23 + 17, 8);
                  Monster.paused = true;
                  activeSkillId = -1;
                  skillCooldowns[2] = 400;
                  return;
               }

               if (skillCooldowns[1] > 0) {
                  this.showMessage(0, "技能未冷却", (byte)0);
                  return;
               }

               if (this.attributes[2] < 25) {
                  this.showMessage(0, "法力不足", (byte)0);
                  return;
               }

               this.attributes[2] -= 25;
               this.playAnimTimed(37 + 8, 8);
               Monster.paused = true;
               activeSkillId = -1;
               skillCooldowns[1] = 400;
               return;
            }

            if (skillCooldowns[0] > 0) {
               this.showMessage(0, "技能未冷却", (byte)0);
               return;
            }

            if (this.attributes[2] < 25) {
               this.showMessage(0, "法力不足", (byte)0);
               return;
            }

            this.attributes[2] -= 25;
            this.playAnimTimed(30 + 8, 8);
            Monster.paused = true;
            activeSkillId = -1;
            skillCooldowns[0] = 400;
            return;
         }

         this.playAnimation(35);
         return;
      case 34:
         // Speeds are 1536, 6 px per frame. Right is tested after left and down after up, so when
         // both keys of a pair are held, right and down win.
         int moveX = 0;
         int moveY = 0;
         if (leftHeld) {
            moveX = -1536;
         }

         if (rightHeld) {
            moveX = 1536;
         }

         if (upHeld) {
            moveY = -1536;
         }

         if (downHeld) {
            moveY = 1536;
         }

         this.velX = moveX;
         this.velY = moveY;
         // Horizontal speed stays only while the forward key is held; moving backward needs a turn
         // in the hover first. Vertical speed stays while key 1 or 2 is down.
         if (!Input.isHeld(this.pickHitFrames(true)) && !Input.isPressed(this.pickHitFrames(true))) {
            this.velX = 0;
         }

         if (!Input.isHeld(1) && !Input.isPressed(1) && !Input.isHeld(2) && !Input.isPressed(2)) {
            this.velY = 0;
         }

         // Keep the hero inside the screen area
         if (this.posX >> 8 > 240) {
            this.posX -= 1536;
         } else if (this.posX >> 8 < 25) {
            this.posX += 1536;
         }

         // Vertical limits snap the position: 280 px is 71680 and 40 px is 10240 in 8.8.
         // Horizontal limits only push the hero back 6 px per frame.
         if (this.posY >> 8 > 280) {
            this.posY = 71680;
         } else if (this.posY >> 8 < 40) {
            this.posY = 10240;
         }

         if (this.velX == 0 && this.velY == 0) {
            this.playAnimation(33);
            return;
         }
         break;
      case 35:
      case 36:
      case 37:
         // The same combo rules as updateCombo, with 35, 36 and 37 in place of 16, 17 and 18. A
         // direction key pressed after a hit ends switches to movement instead, and a finished
         // chain returns to the hover 33.
         if (this.animation.hasStatus(4) && (leftHeld || rightHeld || upHeld || downHeld)) {
            this.playAnimation(34);
            return;
         }

         ++idleTicks;
         if (Input.isPressed(16384) && idleTicks <= idleLimit && this.animation.animId == 35) {
            comboFlagA = true;
         }

         if (Input.isPressed(16384) && idleTicks <= idleLimit && this.animation.animId == 36) {
            comboFlagB = true;
         }

         if (this.animation.hasStatus(4) && this.animation.animId == 35 && comboFlagA) {
            idleTicks = 0;
            comboFlagA = false;
            this.animation.setAnim(36);
         } else if (this.animation.hasStatus(4) && this.animation.animId == 36 && comboFlagB) {
            idleTicks = 0;
            comboFlagB = false;
            this.animation.setAnim(37);
         } else if (this.animation.hasStatus(4) && this.animation.animId == 37 && Input.isHeld(128)) {
            idleTicks = 0;
            this.animation.setAnim(35);
         } else if (this.animation.hasStatus(4)) {
            idleTicks = 0;
            this.animation.setAnim(33);
         }

         this.applyMotion();
         return;
      case 38:
      case 39:
      case 40:
      case 41:
      case 45:
      case 46:
         // Mirrors updateCharge: casts 38, 40 and 45 spawn one flash each and record
         // activeSkillId. skillQueued then plays 39, 41 or 46, and when those end, flag 8 is set
         // and the hover returns.
         if (this.animation.hasStatus(4) && (this.animation.animId == 38 || this.animation.animId == 40 || this.animation.animId == 45) && activeSkillId == -1) {
            Sprite2 flash = Sprite2.spawn(GameState.player.getParam(16399), Camera.cameraX + 120 << 8, Camera.cameraY + 160 << 8, false);
            flash.playAnimation(9);
            activeSkillId = this.animation.animId;
         }

         if (skillQueued && activeSkillId == 30 + 8) {
            this.animation.setAnim(30 + 9);
            skillQueued = false;
         } else if (skillQueued && activeSkillId == 30 + 10) {
            this.animation.setAnim(30 + 11);
            skillQueued = false;
         } else if (skillQueued && activeSkillId == 30 + 15) {
            this.animation.setAnim(30 + 16);
            skillQueued = false;
         }

         if (this.animation.hasStatus(4) && (this.animation.animId == 30 + 9 || this.animation.animId == 30 + 11 || this.animation.animId == 30 + 16)) {
            this.animation.setFlag(8);
            this.animation.setAnim(33);
         }

         this.applyMotion();
         return;
      default:
         break;
      }
   }

   /**
    * Action 12 holds only until its animation ends, then the hero is idle again.
    */
   private void updateItemUse() {
      if (this.animation.hasStatus(4)) {
         this.startAction(0, -1, true);
      }

   }

   /**
    * Walks the active actor list from GameState.firstActive through nextIndex until -1. For each
    * actor with state 32, pushX is added to velX; when it is another actor that checkTarget
    * accepts, checkPlatform runs and pushX is taken back off.
    */
   public final void applyAuras() {
      for(int index = GameState.firstActive; index != -1; index = GameState.nextIndex[index]) {
         Sprite2 other = GameState.actors[index];
         if (other.hasState(32)) {
            if (this.pushX != 0) {
               this.velX += this.pushX;
            }

            if (other != this && this.checkTarget(other)) {
               this.checkPlatform();
               if (this.pushX != 0) {
                  this.velX -= this.pushX;
               }
            }
         }
      }

   }

   /**
    * Platform attachment, chosen by the other actor's GameData.tileFlags. Types 107, 400 and 602
    * attach when sideCheck with mask 15 reports bit 4 or 8. Types 213 and 214 test mask 2 and bit
    * 2, then fall through to default. Standing on a platform whose body box no longer meets the
    * hero's detaches it and returns false.
    */
   public final boolean checkTarget(Sprite2 other) {
      switch(GameData.tileFlags[other.typeId]) {
      case 107:
      case 400:
      case 602:
         if (this.platform == other && this.platform != null) {
            this.platform.getBox(1, Sprite2.tmpBoxA);
            this.getBox(1, Sprite2.tmpBoxB);
            // Box 1 is used on both sides; platform is set to null here and platformSides to 0.
            if (this.platform == other && !DrawUtil.intersects(Sprite2.tmpBoxA, Sprite2.tmpBoxB)) {
               this.platformSides = 0;
               this.platform = null;
               return false;
            }
         } else {
            int overlap;
            if (((overlap = this.sideCheck(other, 15)) & 12) != 0) {
               this.platformSides = overlap;
               this.platform = other;
               return true;
            }
         }

         return true;
      case 213:
      case 214:
         if (this.platform == other && this.platform != null) {
            this.platform.getBox(1, Sprite2.tmpBoxA);
            this.getBox(1, Sprite2.tmpBoxB);
            if (this.platform == other && !DrawUtil.intersects(Sprite2.tmpBoxA, Sprite2.tmpBoxB)) {
               this.platformSides = 0;
               this.platform = null;
               return false;
            }
         } else {
            int overlap;
            if (((overlap = this.sideCheck(other, 2)) & 2) != 0) {
               this.platformSides = overlap;
               this.platform = other;
               return true;
            }
         }
      default:
         return true;
      }
   }

   /** The NPC's choice menu is open: its keys reach the menu alone, and the hero waits. */
   private boolean heldByMenu() {
      return ScriptedEntity.menuOpen;
   }

   /**
    * Each frame: clear deathPlayedOut, request a redraw, and stop early while the menu is open.
    * When super.update allows it, the hero handles pits and level-ups, chooses its hit reaction,
    * runs its behaviour, then applies animation drift, physics and camera bounds. updateBonusLock
    * runs even when super.update returns false.
    */
   public final boolean update() {
      deathPlayedOut = false;
      GameState.pendingRedraw = true;
      if (this.heldByMenu()) {
         return true;
      } else {
         if (super.update()) {
            // Falling into a pit starts death action 4 with animation 26, unless the hero is
            // already in state 4.
            if (this.inPit && this.camp != 4) {
               this.startAction(4, -1, true);
               this.playAnimation(26);
            }

            // Each level-up refills health and mana to their maximums, attributes[1] and
            // attributes[3], and zeroes attributes[35].
            if (this.canLevelUp()) {
               this.levelUp(this.attributes[19] + 1);
               this.attributes[35] = 0;
               this.attributes[0] = this.attributes[1];
               this.attributes[2] = this.attributes[3];
            }

            // chooseNextAction must run first, so the handler that updateBehavior dispatches to
            // sees the hit reaction already chosen.
            this.chooseNextAction();
            this.updateBehavior();
            // In game modes 2 and 23 the hero stops after behaviour, with no drift, physics or
            // bonus-lock update, and the call returns false.
            if (GameState.gameMode == 2 || GameState.gameMode == 23) {
               return false;
            }

            // The drift is the animation frame's X delta signed by the facing direction, and it is
            // stored in hitInfo[2].
            this.hitInfo[2] = this.animation.getDeltaX(this.animation.animId, this.animation.frame) * this.getDirection();
            if (this.hitInfo[2] != 0) {
               this.applyDrift();
            }

            this.updatePhysics();
            if (Camera.hasBounds) {
               this.clampToBounds(Camera.bounds);
            }
         }

         this.updateBonusLock();
         return true;
      }
   }

   /**
    * Draw order: messages over the hero, the shadow, the body using frameData, the overlay, the
    * level-up effect, then the banner in modes 0 and 3.
    */
   public final void paint(Graphics graphics) {
      if (this.animation != null) {
         if (this.messages.size() > 0 || this.messagesType2.size() > 0) {
            // Positions are converted to screen space by subtracting the camera; messages are
            // anchored at bottomY.
            this.drawMessageAt(graphics, (this.posX >> 8) - Camera.cameraX, this.bottomY() - Camera.cameraY);
         }

         this.drawShadow(graphics);
         this.animation.setPosition(this.posX >> 8, this.posY >> 8);
         this.animation.drawWithOffset(graphics, this.frameData);
         this.drawOverlay(graphics);
         this.renderLevelUp(graphics);
         // Outside modes 0 and 3 the banner image is dropped; inside them it is loaded once and
         // reused.
         if (GameState.mode != 0 && GameState.mode != 3) {
            GameState.bannerImage = null;
         } else {
            if (GameState.bannerImage == null) {
               GameState.bannerImage = DrawUtil.loadImage("tianting");
            }

            GameState.drawBanner(graphics, GameState.bannerImage);
         }
      }
   }

   /** A dark ellipse under the hero's feet, as wide as the body box. */
   private void drawShadow(Graphics graphics) {
      this.getBox(1, Sprite2.tmpBoxA);
      graphics.setColor(0x202020);
      // The ellipse is 6 px tall and centred 3 px above posY on screen.
      graphics.fillArc(Sprite2.tmpBoxA[0] - Camera.cameraX, (this.posY >> 8) - Camera.cameraY - 3, Sprite2.tmpBoxA[2] - Sprite2.tmpBoxA[0], 6, 0, 360);
   }

   /**
    * Plays the full-screen effect once, centred at camera + (120, 160). It rebuilds the sprite if
    * it or its data is missing, and clears screenEffectActive when the animation reports status 4.
    */
   public static final void renderEffect(Graphics graphics) {
      if (screenEffectActive) {
         if (screenEffect == null || screenEffect.data == null) {
            screenEffect = new Sprite(GameData.objects[GameData.effectAnimIndex], 0, 0, 6);
         }

         screenEffect.setPosition(Camera.cameraX + 120, Camera.cameraY + 160);
         screenEffect.dir = 1;
         screenEffect.drawWithOffset(graphics, null);
         screenEffect.advance();
         if (screenEffect.hasStatus(4)) {
            screenEffect.release();
            screenEffect = null;
            screenEffectActive = false;
         }
      }

   }

   /**
    * Plays the level-up effect 30 px above box 1's corner. When it ends, the bonus timer starts:
    * item 17 gives bonusLevelA * 50, item 18 gives bonusLevelB * 50 and also turns on the
    * follower, and anything else gives 10000. bonusUnlocked is set in every case.
    */
   public final void renderLevelUp(Graphics graphics) {
      if (this.levelUpPending) {
         if (this.levelUpSprite == null || this.levelUpSprite.data == null) {
            this.levelUpSprite = new Sprite(GameData.objects[GameData.effectAnimIndex], 0, 0, 10);
         }

         this.getBox(1, Sprite2.tmpBoxA);
         this.levelUpSprite.setPosition(Sprite2.tmpBoxA[0], Sprite2.tmpBoxA[1] - 30);
         this.levelUpSprite.dir = 1;
         this.levelUpSprite.drawWithOffset(graphics, null);
         this.levelUpSprite.advance();
         if (this.levelUpSprite.hasStatus(4)) {
            this.levelUpSprite.release();
            this.levelUpSprite = null;
            this.levelUpPending = false;
            if (ItemStore.equippedItems[3].itemId == 17) {
               GameState.bonusTimer = bonusLevelA * 50;
            } else if (ItemStore.equippedItems[3].itemId == 18) {
               GameState.bonusTimer = bonusLevelB * 50;
               followerActive = true;
            } else {
               GameState.bonusTimer = 10000;
            }

            bonusUnlocked = true;
         }
      }

   }

   /**
    * Credits GameState.player, whichever hero this call is made on, and always returns true.
    */
   public final boolean addGold(int amount) {
      GameState.player.slot += amount;
      return true;
   }

   /**
    * Raises the item's data[2] count and gives it the next serial, wrapped so it stays in 0..32766
    * (32767 % 32767 is 0). It then stores the item under its key, replacing any entry with that
    * key.
    */
   public final boolean addEquip(Item item) {
      item.data[2]++;
      item.setSerial(itemSerial++ % 32767);
      this.equipment.put(String.valueOf(item.getKey()), item);
      System.out.println((new StringBuffer()).append("增加装备： ").append(item.getName()).toString());
      return true;
   }

   /**
    * Ids below ItemTable.equipNames.length are equipment, counted by matching names across the
    * equipment table. Larger ids are inventory, whose stack count is data[2]. For example, with 20
    * equipment names, id 23 becomes category 1 and id 3, so key 4099 is looked up as "4099".
    */
   public final int countItem(int itemId) {
      int count = 0;
      int category = 0;
      if (itemId >= ItemTable.equipNames.length) {
         category = 1;
         itemId -= ItemTable.equipNames.length;
      }

      // Inventory keys carry the category in bit 12
      short key = (short)(category << 12 | itemId);
      if (category == 0) {
         Item template;
         // An id with no equipment template counts as zero.
         if ((template = Item.create((short)0, (short)itemId)) == null) {
            count = 0;
         } else {
            String name = template.getName();
            Enumeration keys = this.equipment.keys();

            while(keys.hasMoreElements()) {
               Item owned;
               if ((owned = (Item)this.equipment.get(keys.nextElement())).getName().equals(name)) {
                  ++count;
               }
            }
         }

         return count;
      } else {
         Item stack;
         short amount;
         if ((stack = (Item)this.inventory.get((new StringBuffer()).append(key).append("").toString())) == null) {
            amount = 0;
         } else {
            amount = stack.data[2];
         }

         return amount;
      }
   }

   /**
    * Scans every inventory entry. The first entry that Item.matches with the new item gets one
    * more in its stack, capped at 999; otherwise the item's own count is raised and it is stored
    * as a new entry under its key.
    */
   public final boolean addItem(Item item) {
      Enumeration keys = this.inventory.keys();

      while(keys.hasMoreElements()) {
         String key = (String)keys.nextElement();
         Item existing;
         if (Item.matches(existing = (Item)this.inventory.get(key), item)) {
            existing.data[2]++;
            if (existing.data[2] > 999) {
               existing.data[2] = 999;
            }

            return true;
         }
      }

      item.data[2]++;
      this.inventory.put(String.valueOf(item.getKey()), item);
      System.out.println((new StringBuffer()).append("增加物品： ").append(item.getName()).toString());
      return true;
   }

   /**
    * Returns false only when the key is absent. A stack left above zero is kept; otherwise it is
    * removed, even if the count went negative: 5 - 3 keeps 2, while 3 - 3 and 2 - 3 both remove
    * the stack.
    */
   public final boolean removeItem(int key, int amount) {
      Item stack;
      if ((stack = (Item)this.inventory.get(String.valueOf(key))) == null) {
         return false;
      } else if (stack.data[2] - amount > 0) {
         stack.data[2] = (short)(stack.data[2] - amount);
         return true;
      } else {
         stack.data[2] = (short)(stack.data[2] - amount);
         this.inventory.remove(String.valueOf(key));
         return true;
      }
   }

   /**
    * Both ghost sprites come from the current animId's object at the hero's pixel position;
    * rotateSprites needs them to exist first.
    */
   public final void createSprites() {
      ghostSprites[0] = new Sprite(GameData.objects[this.animId], this.posX >> 8, this.posY >> 8);
      ghostSprites[1] = new Sprite(GameData.objects[this.animId], this.posX >> 8, this.posY >> 8);
   }

   /**
    * The older snapshot is reused: it takes the hero's current action, frame, position and facing,
    * and moves to the newer end of the ring.
    */
   public final void rotateSprites() {
      this.previousSprite = ghostSprites[0];
      ghostSprites[0] = ghostSprites[1];
      this.previousSprite.setAnim(this.actionId);
      this.previousSprite.frame = this.animation.frame;
      this.previousSprite.setPosition(this.posX >> 8, this.posY >> 8);
      this.previousSprite.dir = this.animation.dir;
      ghostSprites[1] = this.previousSprite;
   }

   /**
    * Acts only while Counters.progress[15] is between 1 and 99. At 10 or more of item 1 it becomes
    * 99; falling below 10 while at 99 drops it to 98. With 12 items it goes to 99, with 8 to 98,
    * and with 10 again back to 99.
    */
   public final void updateBonusLock() {
      if (Counters.progress[15] > 0 && Counters.progress[15] < 100) {
         short count = 0;
         // Counts bag item 1 in ItemStore.ownedItems, the bag that pickups, the shop and the prize
         // draw fill.
         for (int i = 0; i < ItemStore.ownedItems.size(); i++) {
            InventoryStack stack = (InventoryStack)ItemStore.ownedItems.elementAt(i);
            if (stack.itemId == 1) {
               // When several stacks hold item 1, the count of the last one in the list is kept,
               // not the sum.
               count = (short)stack.count;
            }
         }

         if (count >= 10 && Counters.progress[15] < 99) {
            Counters.progress[15] = 99;
         } else if (count < 10 && Counters.progress[15] == 99) {
            Counters.progress[15] = 98;
         }

      }
   }
}

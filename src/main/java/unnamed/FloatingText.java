/*
 * Spawns and animates sprite digits for numbers and combo counts. spawnDigits splits a number into
 * digits and creates one sprite per digit. Groups 0 and 1 float up in effects, group 2 stays fixed
 * in leftList and group 3 goes into rightList. drawEffects, called each frame, loads the HUD
 * images when needed, then moves, draws and advances the digits. It holds side digits on a late
 * frame with a countdown. When leftList empties, it resets the combo counters in BattleHero and
 * drops the images and rightList.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FloatingText {
    private Sprite sprite = null;
    private int delay = -1;
    private int timer = -1;
    private int x = 0;
    private int y = 0;
    private int velX = 0;
    private int velY = 0;
    private int accX = 0;
    private int accY = 0;
    private boolean isSide = false;
    public static Vector effects = new Vector();
    /**
     * Digits of the current combo count; while any remain, the combo HUD is drawn.
     */
    public static Vector leftList = new  Vector();
    /**
     * Digits of a second number that hold while leftList has entries and are cleared when it
     * empties.
     */
    public static Vector rightList = new  Vector();
    public static Image comboImage1 = null;
    public static Image comboImage2 = null;
    public static Image comboImage3 = null;
    public static Image shImage1 =null;
    public static Image shImage2 = null;


    /**
     * Creates one FloatingText per decimal digit of value, most significant first; a value of zero
     * or less has no digits and spawns nothing.
     */
    private static void spawnDigits(int value, int baseX, int baseY, int animGroup, int sign) {
        int digitCount = 0;
        int weight = 1;
        int temp;

        for(temp = value; temp > 0; temp /= 10) {
            digitCount++;
        }

        // Groups 2 and 3 shift the start left so the last digit lands on baseX; value 345 in group
        // 2 puts the digits at baseX-52, baseX-26 and baseX. Other groups move left and up by
        // DrawUtil.random amounts instead.
        if(animGroup == 2) {
            baseX = baseX - (digitCount-1) * 26;
        } else if (animGroup == 3) {
            baseX = baseX - (digitCount-1) * 17;
        } else {
            baseX = baseX - DrawUtil.random(5, 15);
            baseY = baseY - DrawUtil.random(10, 25);
        }

        // Releases the newest digitCount entries, the previous number's digits: timer -1 ends
        // their hold, and isSide false stops a new one from starting; in rightList it also allows
        // their removal.
        if(leftList.size() > 0 && animGroup == 2) {
            for(int i = 0; i < digitCount && leftList.size() - 1 - i >= 0; i++) {
                FloatingText ft = (FloatingText)leftList.elementAt(leftList.size() - 1 - i);
                ft.timer = -1;
                ft.isSide = false;
                leftList.setElementAt(ft, leftList.size() - 1 - i);
            }

        }
        if(rightList.size() > 0 && animGroup == 3) {
            for(int i = 0; i < digitCount && rightList.size() - 1 - i >= 0; i++) {
                FloatingText ft = (FloatingText)rightList.elementAt(rightList.size() - 1 - i);
                ft.timer = -1;
                ft.isSide = false;
                rightList.setElementAt(ft, rightList.size() - 1 - i);
            }
        }

        // weight becomes 10^(digitCount-1); for 345 it is 100, and the loop below yields 3, 4 and
        // 5 as value and weight shrink.
        for(int i = 0; i < digitCount-1; i++) {
            weight *= 10;
        }
        for(int j = 0; j < digitCount; j++) {
            int digit = value / weight;
            value %= weight;
            weight /= 10;

            FloatingText ft = new FloatingText();

            if(animGroup == 2) {
                ft.x = baseX + (j * 26);
            } else if(animGroup == 3) {
                ft.x = baseX + (j * 17);
            } else {
                ft.x = baseX + (j * 15);
            }

            ft.y = baseY;
            ft.velX = 0;
            // Floating digits start at speed -12 with pull 4, rising 12, 8 and 4 pixels before
            // drawEffects stops them, 24 pixels in all.
            ft.velY = -12;
            ft.accX = 0;
            ft.accY = 4;

            // Group 2 digits do not move.
            if(animGroup == 2) {
                ft.accY = 0;
                ft.velY = 0;
            }

            ft.delay = -1;
            ft.timer = -1;

            if(ft.sprite == null) {
                // Each digit gets its own Sprite over GameData.objects[3], and LevelData's shared
                // frame table is pointed at GameData.records.
                ft.sprite = new Sprite(GameData.objects[3]);
                LevelData.setFrames(GameData.records);
                ft.sprite.setPosition(ft.x, ft.y);
            }

            // Each group's ten digit animations start at 10 times the group number.
            if(animGroup == 0) {
                ft.sprite.animId = digit;
            } else if (animGroup == 1) {
                ft.sprite.animId = digit + 10;
            } else if(animGroup == 2) {
                ft.sprite.animId = digit + 20;
            } else if(animGroup == 3) {
                ft.sprite.animId = digit + 30;
            }

            Actor ftSprite = ft.sprite;
            // Restarts from the first frame so the animation plays from its beginning.
            ft.sprite.tick = 0;
            ftSprite.setFrame(0);

            if(animGroup == 2) {
                ft.isSide = true;
                leftList.addElement(ft);
            } else {
                if(animGroup == 3) {
                    ft.isSide = true;
                    rightList.addElement(ft);
                } else {
                    effects.addElement(ft);
                }
            }
        }
    }

    /**
     * Only type 0 spawns anything; other types are ignored.
     */
    public static final void spawnCombo(int type, int value, int baseX, int baseY, int animGroup, int sign) {
        if (type == 0) {
            spawnDigits(value, baseX, baseY, animGroup, sign);
        }
    }

    public static final void drawEffects(Graphics g){

        // Images are loaded whenever they are null, including after an emptied leftList has
        // cleared them.
        if(comboImage1==null){
           comboImage1=DrawUtil.loadImage("imgLianji1");
        }
        if(comboImage2==null){
           comboImage2=DrawUtil.loadImage("imgLianji2");
        }
        if(comboImage3==null){
           comboImage3=DrawUtil.loadImage("imgLianji3");
        }
        if(shImage2==null){
           shImage2=DrawUtil.loadImage("imgSH2");
        }
        if(shImage1==null){
           shImage1=DrawUtil.loadImage("imgSH1");
        }

        for(int i=0;i<effects.size();i++){
            FloatingText ft = (FloatingText)effects.elementAt(i);
            // Position moves first, then velocity; once upward speed reaches zero, the digit stops
            // rising for good.
            ft.x+=ft.velX;
            ft.y+=ft.velY;
            ft.velX+=ft.accX;
            ft.velY+=ft.accY;
            if(ft.velY>=0){
                ft.velY=0;
                ft.accY=0;
            }
            if(ft.velY==0)ft.accY=0;
            ft.sprite.setPosition(ft.x,ft.y);

            // Status 4 removes the entry; stepping i back keeps the next element from being
            // skipped.
            if(ft.sprite.hasStatus(4)){
                effects.removeElementAt(i);
                i--;
                continue;
            }
            // A positive delay hides the entry and counts down; spawnDigits sets -1, so new digits
            // draw at once.
            if(ft.delay>0){
                ft.delay--;
                continue;
            }
            ft.sprite.draw(g);
            // A positive timer holds the current frame; otherwise the animation moves on.
            if(ft.timer>0){
                ft.timer--;
            }
            else{
                ft.sprite.advance();
            }
        }

        if(leftList.size()>0) {
            // Anchor 24 is Graphics.RIGHT|Graphics.TOP, so x 237 is the right edge; comboHudY
            // moves the whole HUD up or down.
            g.drawImage(comboImage1,237,2+BattleHero.comboHudY+comboImage3.getHeight(),24);
            g.drawImage(comboImage3,237,BattleHero.comboHudY,24);

            // From 10 hits on, shImage1 moves 17 pixels left per extra digit of
            // comboHits+bonusCounter*10; 123 gives 3 digits and x 172-34=138.
            if(BattleHero.comboHits/10>0) {
                int count=0, temp=0;
                temp = BattleHero.comboHits+BattleHero.bonusCounter*10;

                for(; temp>0; temp/=10) count++;
                g.drawImage(shImage1,172-17*(count-1),50+BattleHero.comboHudY,24);
                g.drawImage(shImage2,237,50+BattleHero.comboHudY,24);

            }
        }

        for(int i=0;i<leftList.size();i++){
            FloatingText ft = (FloatingText)leftList.elementAt(i);
            // With no hold running, the bar is drawn at full width.
            if(ft.timer==-1) g.drawImage(comboImage2,225,3+BattleHero.comboHudY+comboImage3.getHeight(),24);
            // A side digit one frame before its last frame starts a 100-tick hold.
            if(ft.isSide && ft.sprite.lastFrame(ft.sprite.animId)-1 ==ft.sprite.frame && ft.timer==-1){
                ft.timer=100;
            }

            if (ft.sprite.hasStatus(4)){
                leftList.removeElementAt(i);

                // Once the last combo digit finishes, the combo is over: counters and bonus state
                // reset, the images are dropped and the second number is cleared too.
                if(leftList.size()<=0)	{
                    BattleHero.comboHits=0;
                    BattleHero.shownComboHits=0;
                    comboImage1=null;
                    comboImage2=null;
                    comboImage3=null;
                    shImage2=null;
                    shImage1=null;
                    rightList.removeAllElements();
                    BattleHero.lastBonusTier = 0;
                    BattleHero.bonusCounter = 0;
                }
                i--;
                continue;
            }
            if(ft.delay>0){
                ft.delay--;
                continue;
            }
            ft.sprite.draw(g);

            if(ft.timer>0){
                // The bar is cropped to timer percent of its width; at timer 50, an 80-pixel image
                // shows 40 pixels.
                g.drawRegion(comboImage2, 0, 0, comboImage2.getWidth()*ft.timer/100, comboImage2.getHeight(), 0, 225,3+BattleHero.comboHudY+ comboImage3.getHeight(), 24);
				// The hold timer does not count down while camp is 13, while camp 11 plays
				// animations 38 to 41, or outside gameMode 4.
				if (GameState.player.camp != 13 && !(GameState.player.camp == 11 && (GameState.player.animation.animId >= 38 && GameState.player.animation.animId <= 41)) && GameState.gameMode==4) ft.timer--;
            }
            else{
                ft.sprite.advance();
            }
        }


        for(int i=0;i<rightList.size();i++){
            FloatingText ft = (FloatingText)rightList.elementAt(i);
            // While leftList has entries, a side digit at this frame gets its timer reset to 100
            // every frame, because holding keeps it on the same frame; once spawnDigits clears
            // isSide, the timer runs out and the animation advances.
            if(ft.isSide && ft.sprite.lastFrame(ft.sprite.animId)-1 ==ft.sprite.frame && leftList.size()>0){
                ft.timer=100;
            }
            // Side digits are never removed here, even when finished.
            if (ft.sprite.hasStatus(4) && !ft.isSide){
                rightList.removeElementAt(i);
                i--;
                continue;
            }
            if(ft.delay>0){
                ft.delay--;
                continue;
            }
            ft.sprite.draw(g);
            if(ft.timer>0){
				if (GameState.player.camp != 13 && !(GameState.player.camp == 11 && (GameState.player.animation.animId >= 38 && GameState.player.animation.animId <= 41))) ft.timer--;
            }
            else{
                ft.sprite.advance();
            }
        }
    }
}

/*
 * MIDlet entry point that keeps static references to itself and a single GameState screen, which
 * is created on the first start and shown on every start; destroy notifies the platform and clears
 * both.
 */
package game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameState;

public class GameMIDlet extends MIDlet {
    public static GameMIDlet midlet = null;
    public static GameState gameState = null;

    public GameMIDlet()
    {
        midlet = this;
    }

    public final void startApp() {
        if (gameState==null)
        {
            gameState = new GameState();
        }
        Display.getDisplay(midlet).setCurrent(gameState);
    }

    public final void pauseApp() {
    }

    public final void destroyApp(boolean unconditional) {
        midlet.notifyDestroyed();
        midlet = null;
        gameState = null;
    }
}

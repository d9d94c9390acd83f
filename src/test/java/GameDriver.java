import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import moon.parallax.OptionMenu;

/**
 * Starts Game in MicroEmulator's headless mode, once per JVM, and drives it with key codes the way
 * the emulator's keypad does.
 */
class GameDriver {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, SOFT1 = -6, BACK = 49;

    static Game game;

    /**
     * Starts the game and waits for its main menu.
     */
    static Game start() {
        if (game == null) {
            Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "Game"});
            long end = System.currentTimeMillis() + 20000;
            while (!(MIDletBridge.getCurrentMIDlet() instanceof Game)) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("the game did not start");
                }
                sleep(50);
            }
            game = (Game) MIDletBridge.getCurrentMIDlet();
        }
        awaitMenu(Game.STATE_MAIN_MENU);
        return game;
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(game).getDisplayAccess();
    }

    static void press(int keyCode) {
        display().keyPressed(keyCode);
        display().keyReleased(keyCode);
        sleep(120);
    }

    /**
     * Waits until the game is in state, with a menu up when menu is true.
     */
    static void await(int state, boolean menu, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (game.state != state || (menu && !OptionMenu.isActive())) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("state " + game.state + ", expected " + state);
            }
            sleep(20);
        }
        sleep(150);
    }

    static void await(int state) {
        await(state, false, 15000);
    }

    static void awaitMenu(int state) {
        await(state, true, 15000);
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}

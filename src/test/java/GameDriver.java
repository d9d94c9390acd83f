import java.lang.reflect.Field;
import java.util.Vector;
import java.util.function.BooleanSupplier;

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
            until(() -> MIDletBridge.getCurrentMIDlet() instanceof Game, 20000, "the game did not start");
            game = (Game) MIDletBridge.getCurrentMIDlet();
        }
        awaitMenu(Game.STATE_MAIN_MENU);
        return game;
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(game).getDisplayAccess();
    }

    static void press(int keyCode) {
        // Taken once: a key that exits the game leaves the MIDlet without a display.
        DisplayAccess display = display();
        display.keyPressed(keyCode);
        display.keyReleased(keyCode);
        sleep(100);
    }

    /**
     * Highlights the item of the top menu and selects it.
     */
    static void choose(String item) {
        int index = items().indexOf(item);
        if (index < 0) {
            throw new AssertionError(item + " is not in " + items());
        }
        for (int i = 0; i < index; i++) {
            press(DOWN);
        }
        press(SELECT);
    }

    /**
     * From the main menu: New, then the mode.
     */
    static void newGame(String mode) {
        choose("New");
        awaitMenu(Game.STATE_MODE_MENU);
        choose(mode);
    }

    /**
     * The items of the top menu.
     */
    static Vector items() {
        Vector menus = (Vector) get(OptionMenu.class, "menus");
        return (Vector) get(menus.lastElement(), "items");
    }

    /**
     * Leaves a running match through the pause menu and waits for the main menu.
     */
    static void leaveMatch() {
        await(Game.STATE_MATCH_LOOP);
        press(SOFT1);
        choose("Exit");
        awaitMenu(Game.STATE_MAIN_MENU);
    }

    /**
     * Waits until the game is in state, with a menu up when menu is true.
     */
    static void await(int state, boolean menu, long millis) {
        until(() -> game.state == state && (!menu || OptionMenu.isActive()), millis, "state " + state);
        sleep(150);
    }

    static void await(int state) {
        await(state, false, 15000);
    }

    static void awaitMenu(int state) {
        await(state, true, 15000);
    }

    static void until(BooleanSupplier condition, long millis, String what) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            sleep(20);
        }
    }

    /**
     * Reads a field, static when target is a Class.
     */
    static Object get(Object target, String name) {
        try {
            return field(target, name).get(target instanceof Class ? null : target);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    static void set(Object target, String name, Object value) {
        try {
            field(target, name).set(target instanceof Class ? null : target, value);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private static Field field(Object target, String name) {
        Class type = target instanceof Class ? (Class) target : target.getClass();
        for (; type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
            }
        }
        throw new IllegalArgumentException(name);
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}

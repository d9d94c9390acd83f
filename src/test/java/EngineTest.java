/*
 * Pushes test menus over the running main menu, drives them with OptionMenu's static key handler
 * and reads its private selected and scrollTop fields. It then runs both sprite animators through
 * the same state chains and the victory image. The two animator tests share assertChains, so both
 * kinds must give the same frame sequences for states 3, 5 and 9.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.IntConsumer;
import java.util.function.IntSupplier;

import javax.microedition.lcdui.Image;

import org.junit.Test;

import moon.parallax.MenuListener;
import moon.parallax.OptionMenu;

/**
 * Menus and animators, on top of the running game's main menu (fonts and images need the
 * emulator).
 */
public class EngineTest {

    /**
     * Keeps the value passed for the last selection, which is addItem's second argument, such as
     * "3" for the item Three.
     */
    static class Choices implements MenuListener {
        String last;

        public void onMenuChoice(String choice) {
            last = choice;
        }
    }

    static int value(OptionMenu menu, String field) {
        return (Integer) GameDriver.get(menu, field);
    }

    @Test
    public void menuMovesSelectsAndPops() {
        GameDriver.start();
        // Copied before the new menu is pushed, since items() reads the top menu and the
        // comparison after popMenu shows that creating an OptionMenu puts it on top.
        List mainMenu = new ArrayList(GameDriver.items());
        Choices choices = new Choices();
        OptionMenu menu = new OptionMenu(choices);
        menu.addItem("One", "1");
        menu.addItem("Two", "2");
        menu.addItem("Three", "3");
        // UP at the first item stays at 0, and three DOWN presses on three items stop at 2 rather
        // than wrapping.
        OptionMenu.handleKey(GameDriver.UP);
        assertEquals(0, value(menu, "selected"));
        for (int i = 0; i < 3; i++) {
            OptionMenu.handleKey(GameDriver.DOWN);
        }
        assertEquals(2, value(menu, "selected"));
        OptionMenu.handleKey(GameDriver.SELECT);
        assertEquals("3", choices.last);
        OptionMenu.popMenu();
        assertEquals(mainMenu, GameDriver.items());
    }

    @Test
    public void longMenuScrolls() {
        GameDriver.start();
        Choices choices = new Choices();
        OptionMenu menu = new OptionMenu(choices);
        for (int i = 0; i < 20; i++) {
            menu.addItem("Item " + i, "" + i);
        }
        // selected is the row inside the visible window and scrollTop is the window's first item,
        // so the chosen item is scrollTop + selected.
        int visible = value(menu, "visibleCount");
        for (int i = 0; i < visible - 1; i++) {
            OptionMenu.handleKey(GameDriver.DOWN);
        }
        // visible - 1 presses only reach the window's last row, so nothing scrolls yet.
        assertEquals(0, value(menu, "scrollTop"));
        for (int i = 0; i < 20; i++) {
            OptionMenu.handleKey(GameDriver.DOWN);
        }
        // The window stops with item 19 on its last row; with 5 visible rows, scrollTop would be
        // 15.
        assertEquals(20 - visible, value(menu, "scrollTop"));
        OptionMenu.handleKey(GameDriver.SELECT);
        assertEquals("19", choices.last);
        for (int i = 0; i < visible; i++) {
            // visible - 1 UP presses climb to row 0 and one more scrolls back by one item: with 5
            // rows that gives scrollTop 14 and the choice "14".
            OptionMenu.handleKey(GameDriver.UP);
        }
        assertEquals(0, value(menu, "selected"));
        assertEquals(19 - visible, value(menu, "scrollTop"));
        OptionMenu.handleKey(GameDriver.SELECT);
        assertEquals("" + (19 - visible), choices.last);
        OptionMenu.popMenu();
    }

    /**
     * Advances before sampling, so the list never holds the frame shown before the first advance.
     */
    static List<Integer> frames(Runnable advance, IntSupplier origin, int ticks) {
        List<Integer> frames = new ArrayList<Integer>();
        for (int i = 0; i < ticks; i++) {
            advance.run();
            frames.add(origin.getAsInt());
        }
        return frames;
    }

    static void assertChains(IntConsumer setState, Runnable advance, IntSupplier origin, IntSupplier state) {
        // State 3 plays frames 21 to 25 and back to 22, then drops to state 0, and state 5 does
        // the same over 16 to 20. State 9 holds frame 30 and stays in state 9.
        setState.accept(3);
        assertEquals(Arrays.asList(21, 22, 22, 23, 24, 25, 24, 23, 22), frames(advance, origin, 9));
        assertEquals(0, state.getAsInt());
        setState.accept(5);
        assertEquals(Arrays.asList(17, 16, 17, 18, 19, 20, 19, 18, 17), frames(advance, origin, 9));
        assertEquals(0, state.getAsInt());
        setState.accept(9);
        assertEquals(Arrays.asList(30, 30, 30), frames(advance, origin, 3));
        assertEquals(9, state.getAsInt());
    }

    static int pixel(String path) throws Exception {
        return ArcadeTest.pixel(Image.createImage(path));
    }

    @Test
    public void opponentAnimations() throws Exception {
        GameDriver.start();
        FrameAnimator opponent = new FrameAnimator();
        opponent.init("/g/19", (byte) 0);
        assertChains(s -> opponent.setState((byte) s), opponent::advanceFrame,
                opponent.sprite::getOriginX, () -> opponent.state);
        // The victory image puts the animator in state 8 and hands its loaded resource to the
        // sprite, which is compared by pixel with the image loaded straight from its path.
        opponent.loadVictoryImage();
        assertEquals(8, opponent.getState());
        assertSame(opponent.resource, GameDriver.get(opponent.sprite, "image"));
        assertEquals(pixel("/g/23"), ArcadeTest.pixel(opponent.resource.image));
    }

    @Test
    public void playerAnimations() throws Exception {
        GameDriver.start();
        VariantFrameAnimator player = new VariantFrameAnimator();
        player.init("/g/25", (byte) 1);
        assertChains(s -> player.setState((byte) s), player::advanceFrame,
                player.sprite::getOriginX, () -> player.state);
        player.loadVictoryImage();
        assertEquals(8, player.getState());
        assertSame(player.resource, GameDriver.get(player.sprite, "image"));
        assertEquals(pixel("/g/27"), ArcadeTest.pixel(player.resource.image));
    }
}

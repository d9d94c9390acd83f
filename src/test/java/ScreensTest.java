/*
 * Opens Controls and Credits from the main menu and checks the pictures shown, by their widths,
 * and the text of the credits message box. It then checks that each screen comes back to the main
 * menu, Controls on a key and Credits on its own.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import moon.parallax.SpriteLayers;

public class ScreensTest {

    @Test
    public void controlsShowUntilAnyKey() {
        Game game = GameDriver.start();
        GameDriver.choose("Controls");
        GameDriver.await(Game.STATE_CONTROLS);
        // The backdrop and the controls picture.
        assertEquals(176, game.images[0].image.getWidth());
        assertEquals(100, game.images[1].image.getWidth());
        GameDriver.press(GameDriver.LEFT);
        GameDriver.awaitMenu(Game.STATE_MAIN_MENU);
    }

    @Test
    public void creditsShowTheSecondLogoAndTheAddress() {
        Game game = GameDriver.start();
        GameDriver.choose("Credits");
        GameDriver.await(Game.STATE_LOGO);
        // Polls for up to six seconds until images[0] holds the 60-pixel-wide second logo,
        // checking for null at each level first.
        GameDriver.until(() -> game.images[0] != null && game.images[0].image != null
                && game.images[0].image.getWidth() == 60, 6000, "the second logo");
        // The message box is the item at the head of SpriteLayers' text list.
        Object text = GameDriver.get(GameDriver.get(SpriteLayers.class, "textHead"), "item");
        assertSame(game.messageBox, text);
        assertEquals("www.studio.example", ((String[]) GameDriver.get(text, "lines"))[0]);
        GameDriver.awaitMenu(Game.STATE_MAIN_MENU);
    }
}

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import moon.parallax.OptionMenu;

public class StartTest {

    @Test
    public void passesLogoAndTitleToTheMainMenu() {
        Game game = GameDriver.start();
        assertEquals(Game.STATE_MAIN_MENU, game.state);
        assertTrue(OptionMenu.isActive());
    }
}

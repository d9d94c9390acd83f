import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class StartTest {

    @Test
    public void passesLogoAndTitleToTheMainMenu() {
        Game game = GameDriver.start();
        assertEquals(Game.STATE_MAIN_MENU, game.state);
        // Continue shows only once a slot is saved.
        assertEquals(Arrays.asList("New", "Controls", "Credits", "Exit"), GameDriver.items());
    }
}

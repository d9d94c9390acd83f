/*
 * Starts Training matches from the main menu. One test checks that the opponent walks and serves
 * and that holding RIGHT moves the player; the other checks that the pause menu stops Autopilot's
 * ticks and that Resume starts them again. Both leave through the pause menu so the next test
 * starts at the main menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class MatchTest {

    @Test
    public void trainingOpponentWalksAndServesWhileThePlayerMoves() {
        Game game = GameDriver.start();
        GameDriver.newGame("Training");
        GameDriver.await(Game.STATE_MATCH_LOOP);
        assertEquals(Game.MODE_TRAINING, game.gameMode);
        assertEquals(Game.DIFF_NORMAL, game.difficulty);

        int startX = Autopilot.getPosition1().x.value;
        GameDriver.until(() -> Autopilot.getPosition1().x.value != startX, 5000, "the opponent to walk");
        // phase leaves 0 once the serve is under way; the ball-placing tests use 1 for a serve.
        GameDriver.until(() -> ((Byte) GameDriver.get(Autopilot.class, "phase")) != 0, 15000, "the serve");

        int playerX = Autopilot.getPosition0().x.value;
        // Held for 400 ms through the display instead of press, which releases the key at once.
        GameDriver.display().keyPressed(GameDriver.RIGHT);
        GameDriver.sleep(400);
        GameDriver.display().keyReleased(GameDriver.RIGHT);
        assertTrue(Autopilot.getPosition0().x.value > playerX);
        GameDriver.leaveMatch();
    }

    @Test
    public void pauseMenuResumesOrLeavesTheMatch() {
        Game game = GameDriver.start();
        GameDriver.newGame("Training");
        GameDriver.await(Game.STATE_MATCH_LOOP);

        GameDriver.press(GameDriver.SOFT1);
        assertEquals(Arrays.asList("Resume", "Exit"), GameDriver.items());
        // While paused Autopilot does not tick.
        Object lastTick = GameDriver.get(Autopilot.class, "lastUpdate");
        GameDriver.sleep(300);
        assertEquals(lastTick, GameDriver.get(Autopilot.class, "lastUpdate"));

        GameDriver.choose("Resume");
        Object resumed = GameDriver.get(Autopilot.class, "lastUpdate");
        GameDriver.until(() -> !resumed.equals(GameDriver.get(Autopilot.class, "lastUpdate")), 2000, "a tick");
        assertEquals(Game.STATE_MATCH_LOOP, game.state);

        GameDriver.leaveMatch();
    }
}

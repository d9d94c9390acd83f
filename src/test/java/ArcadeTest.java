/*
 * Plays an Arcade game from the main menu through the difficulty, gender and team screens into a
 * match. It checks that the hard difficulty reached both Game and Autopilot and picked the hard
 * court image. It then sets Autopilot's games and score for side 1 and waits for the match to end,
 * return to the title and reach the main menu.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class ArcadeTest {

    @Test
    public void arcadeMatchUsesItsDifficultyAndReturnsToTheTitle() throws Exception {
        Game game = GameDriver.start();
        GameDriver.newGame("Arcade");
        GameDriver.awaitMenu(Game.STATE_DIFFICULTY_MENU);
        GameDriver.choose("Dificult");
        GameDriver.await(Game.STATE_GENDER_SELECT);
        GameDriver.press(GameDriver.SELECT);
        GameDriver.await(Game.STATE_TEAM_SELECT);
        GameDriver.press(GameDriver.SELECT);
        GameDriver.await(Game.STATE_MATCH_LOOP);

        assertEquals(Game.DIFF_HARD, game.difficulty);
        assertEquals((byte) Game.DIFF_HARD, GameDriver.get(Autopilot.class, "difficulty"));
        // The hard court, told apart by its colour.
        assertEquals(pixel(Image.createImage("/g/4")), pixel(game.images[0].image));

        // Stands at the opponent's match point.
        ((byte[]) GameDriver.get(Autopilot.class, "sideGames"))[1] = 2;
        ((byte[]) GameDriver.get(Autopilot.class, "sideScores"))[1] = 40;
        // No keys are sent, so the last point is left to the running match, hence the long wait.
        GameDriver.await(Game.STATE_TITLE, false, 90000);
        GameDriver.awaitMenu(Game.STATE_MAIN_MENU);
    }

    /**
     * Gives the top-left pixel of an image as an int, which is enough to tell two images apart.
     */
    static int pixel(Image image) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, 0, 0, 1, 1);
        return rgb[0];
    }
}

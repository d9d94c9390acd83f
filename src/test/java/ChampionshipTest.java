/*
 * Runs the Championship path through gender, team and name entry to the VS screen and the first
 * match, and checks the key handling of the gender and team screens. It also checks that every
 * opponent name for both genders has eight letters, each a letter frame from 0 to 28. Shown frames
 * are compared through sprite origin X, which these tests use as the frame index.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ChampionshipTest {

    @Test
    public void nameEntryLeadsToTheVsScreenAndTheFirstMatch() {
        Game game = GameDriver.start();
        GameDriver.newGame("Championship");
        GameDriver.await(Game.STATE_GENDER_SELECT);
        GameDriver.press(GameDriver.SELECT);
        GameDriver.await(Game.STATE_TEAM_SELECT);
        GameDriver.press(GameDriver.SELECT);
        GameDriver.await(Game.STATE_NAME_ENTRY);

        // Back on the first letter stays there; letters wrap from 0 to 28 and back.
        GameDriver.press(GameDriver.BACK);
        // LEFT wraps letter 0 from 0 to 28, and two RIGHT presses wrap it on to 0 and then 1
        // before SELECT moves the cursor to 1.
        GameDriver.press(GameDriver.LEFT);
        assertEquals(28, game.playerLetters[0].getOriginX());
        GameDriver.press(GameDriver.RIGHT);
        GameDriver.press(GameDriver.RIGHT);
        GameDriver.press(GameDriver.SELECT);
        // After UP, letter 1 reads 28 in the array below; the next SELECT moves to cursor 2 and
        // BACK returns to 1 without changing it.
        GameDriver.press(GameDriver.UP);
        GameDriver.press(GameDriver.SELECT);
        GameDriver.press(GameDriver.BACK);
        assertEquals(1, game.cursor);
        // The cursor is at 1, so NAME_LENGTH - 1 presses confirm the rest, the last one leaving
        // name entry.
        for (int i = 1; i < Game.NAME_LENGTH; i++) {
            GameDriver.press(GameDriver.SELECT);
        }
        GameDriver.await(Game.STATE_VS_SCREEN);

        int[] letters = {1, 28, 0, 0, 0, 0, 0, 0};
        // Opponents sit in a grid seven wide, so row 2, column 3 would be name 17.
        String opponent = game.playerNames[game.opponentRow * 7 + game.opponentCol];
        for (int i = 0; i < Game.NAME_LENGTH; i++) {
            assertEquals(letters[i], game.nameLetters[i]);
            assertEquals(letters[i], game.playerLetters[i].getOriginX());
            // Each opponent letter frame is its character minus 'a'.
            assertEquals(opponent.charAt(i) - 'a', game.opponentLetters[i].getOriginX());
        }

        // Waits up to ten seconds for the VS screen to hand over to the match, which as the first
        // championship match is played at easy difficulty.
        GameDriver.await(Game.STATE_MATCH_LOOP, false, 10000);
        assertEquals(1, game.matchIndex);
        assertEquals(Game.DIFF_EASY, game.difficulty);
        GameDriver.leaveMatch();
    }

    @Test
    public void genderAndTeamKeys() {
        Game game = GameDriver.start();
        GameDriver.newGame("Championship");
        GameDriver.await(Game.STATE_GENDER_SELECT);
        GameDriver.press(GameDriver.RIGHT);
        assertEquals(Game.GENDER_FEMALE, game.gender);
        // The gender sprite shows the frame whose number equals the gender value.
        assertEquals(Game.GENDER_FEMALE, game.sprites[1].getOriginX());
        GameDriver.press(GameDriver.LEFT);
        assertEquals(Game.GENDER_MALE, game.gender);
        assertEquals(Game.GENDER_MALE, game.sprites[1].getOriginX());

        GameDriver.press(GameDriver.SELECT);
        GameDriver.await(Game.STATE_TEAM_SELECT);
        // Set directly at the corner so UP and LEFT show the lower bound holding at 0.
        game.selectedCol = 0;
        game.selectedRow = 0;
        GameDriver.press(GameDriver.UP);
        GameDriver.press(GameDriver.LEFT);
        assertEquals(0, game.selectedCol);
        assertEquals(0, game.selectedRow);
        // Seven steps each way stop at 6, the last column and row.
        for (int i = 0; i < 7; i++) {
            GameDriver.press(GameDriver.RIGHT);
            GameDriver.press(GameDriver.DOWN);
        }
        assertEquals(6, game.selectedCol);
        assertEquals(6, game.selectedRow);

        // Back leads to the gender select, then to the title.
        GameDriver.press(GameDriver.BACK);
        GameDriver.await(Game.STATE_GENDER_SELECT);
        GameDriver.press(GameDriver.BACK);
        GameDriver.awaitMenu(Game.STATE_MAIN_MENU);
    }

    @Test
    public void opponentNamesAreEightLetterFrames() {
        Game game = GameDriver.start();
        // Kept so the shared game can be restored, since GameDriver hands every test the same
        // instance.
        int gender = game.gender;
        for (int g = Game.GENDER_MALE; g <= Game.GENDER_FEMALE; g++) {
            game.gender = g;
            game.loadNames();
            for (String name : game.playerNames) {
                assertEquals(name, Game.NAME_LENGTH, name.length());
                for (int i = 0; i < name.length(); i++) {
                    assertTrue(name, name.charAt(i) - 'a' >= 0 && name.charAt(i) - 'a' <= 28);
                }
            }
        }
        game.gender = gender;
        game.playerNames = null;
    }
}

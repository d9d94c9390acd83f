/*
 * Writes a used championship slot into the record store behind the game's back, then continues it
 * from the main menu. It checks that gender, team, name letters and match index come back, and
 * that the match after the VS screen is the next one.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

import moon.utils.PersistentBuffer;

public class ContinueTest {

    @Test
    public void continueRestoresTheSavedChampionship() {
        Game game = GameDriver.start();
        // Saves slot 3 the way saveGame does, then comes back to the main menu through Controls.
        PersistentBuffer buffer = new PersistentBuffer("games");
        buffer.load();
        SaveSlot slot = new SaveSlot(game);
        slot.setUsed(true);
        slot.gender = Game.GENDER_FEMALE;
        slot.selectedCol = 5;
        slot.selectedRow = 4;
        slot.nameLetters = new int[] {2, 0, 1, 4, 28, 26, 27, 3};
        slot.matchIndex = 2;
        // Slots are SLOT_SIZE bytes apiece, so slot 3 starts at offset 2 * SLOT_SIZE.
        slot.writeTo(buffer.getData(), 2 * Game.SLOT_SIZE);
        buffer.save();
        GameDriver.choose("Controls");
        GameDriver.await(Game.STATE_CONTROLS);
        GameDriver.press(GameDriver.SELECT);
        GameDriver.awaitMenu(Game.STATE_MAIN_MENU);

        assertEquals(Arrays.asList("New", "Continue", "Controls", "Credits", "Exit"), GameDriver.items());
        GameDriver.choose("Continue");
        GameDriver.awaitMenu(Game.STATE_RUN_CONTINUE_MENU);
        // Only the used slot is offered, labelled by its number counted from 1.
        assertEquals(Arrays.asList("Continue 3"), GameDriver.items());
        GameDriver.choose("Continue 3");
        GameDriver.await(Game.STATE_VS_SCREEN);

        assertEquals(Game.MODE_CHAMPIONSHIP, game.gameMode);
        assertEquals(Game.GENDER_FEMALE, game.gender);
        assertEquals(5, game.selectedCol);
        assertEquals(4, game.selectedRow);
        assertArrayEquals(slot.nameLetters, game.nameLetters);
        assertEquals(2, game.matchIndex);
        GameDriver.await(Game.STATE_MATCH_LOOP, false, 10000);
        // Saved at match 2, the VS screen leads into match 3.
        assertEquals(3, game.matchIndex);
        GameDriver.leaveMatch();
    }
}

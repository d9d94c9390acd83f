/*
 * Puts the shared game straight into the save menu as if a championship match had just been won.
 * It then either saves to slot 2 and checks the record store bytes and the next match, or declines
 * to save after the fourth win and checks the final picture, its tune and the name shown.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class SaveTest {

    static final int[] NAME = {7, 4, 11, 11, 14, 28, 0, 3};

    /**
     * Stands where a won championship match ends: after match number match, on the way to the VS
     * screen.
     */
    static void winChampionshipMatch(Game game, int match) {
        game.gameMode = Game.MODE_CHAMPIONSHIP;
        game.gender = Game.GENDER_FEMALE;
        game.selectedCol = 3;
        game.selectedRow = 2;
        game.nameLetters = NAME.clone();
        game.matchIndex = match;
        game.nextMatchDue = true;
        game.returnState = Game.STATE_VS_SCREEN;
        // state is set last, so the game switches screens only once the championship fields are in
        // place.
        game.state = Game.STATE_RUN_SAVE_MENU;
        GameDriver.awaitMenu(Game.STATE_RUN_SAVE_MENU);
    }

    @Test
    public void saveWritesTheChosenSlotAndGoesOnToTheVsScreen() throws Exception {
        Game game = GameDriver.start();
        winChampionshipMatch(game, 1);
        assertEquals(Arrays.asList("Save", "Do not save"), GameDriver.items());
        GameDriver.choose("Save");
        GameDriver.awaitMenu(Game.STATE_RUN_OVERWRITE_MENU);
        assertEquals(Arrays.asList("Save as 1", "Save as 2", "Save as 3", "Save as 4", "Do not save"),
                GameDriver.items());
        GameDriver.choose("Save as 2");
        GameDriver.await(Game.STATE_VS_SCREEN);

        RecordStore store = RecordStore.openRecordStore("games", false);
        // One record holds all four slots of 13 bytes, 52 in all.
        assertEquals(1, store.getNumRecords());
        byte[] data = store.enumerateRecords(null, null, false).nextRecord();
        store.closeRecordStore();
        assertEquals(4 * 13, data.length);
        // Slot 2 starts at offset 13 and holds the used flag, gender, column 3, row 2, the eight
        // name letters and match 1.
        byte[] slot = {1, 1, 3, 2, 7, 4, 11, 11, 14, 28, 0, 3, 1};
        assertArrayEquals(slot, Arrays.copyOfRange(data, 13, 26));
        // The first byte of each of the other slots stays 0.
        assertEquals(0, data[0]);
        assertEquals(0, data[26]);
        assertEquals(0, data[39]);

        GameDriver.await(Game.STATE_MATCH_LOOP, false, 10000);
        assertEquals(2, game.matchIndex);
        GameDriver.leaveMatch();
    }

    @Test
    public void theFourthWinShowsTheFinalPicture() {
        Game game = GameDriver.start();
        // Taken before the final picture starts its own tune, so the old player can be checked for
        // being closed.
        Player titleTune = (Player) GameDriver.get(game.sound, "player");
        winChampionshipMatch(game, 4);
        GameDriver.choose("Do not save");
        GameDriver.await(Game.STATE_FINAL_FOTO);
        // The final picture's tune replaces the title's.
        assertEquals(Player.CLOSED, titleTune.getState());
        for (int i = 0; i < Game.NAME_LENGTH; i++) {
            assertEquals(NAME[i], game.playerLetters[i].getOriginX());
        }
        // The female final photo.
        assertEquals(80, game.images[1].image.getWidth());
        // SELECT leaves the final picture for the main menu.
        GameDriver.press(GameDriver.SELECT);
        GameDriver.awaitMenu(Game.STATE_MAIN_MENU);
    }
}

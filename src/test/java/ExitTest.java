/*
 * Choosing Exit must make the emulator's current MIDlet something other than the game within five
 * seconds.
 */
import static org.junit.Assert.assertNotSame;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {

    @Test
    public void exitDestroysTheMidlet() {
        Game game = GameDriver.start();
        GameDriver.choose("Exit");
        GameDriver.until(() -> MIDletBridge.getCurrentMIDlet() != game, 5000, "the launcher");
        assertNotSame(game, MIDletBridge.getCurrentMIDlet());
    }
}

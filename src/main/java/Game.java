/*
 * Runs a tennis-style Java ME game as one state machine. run() loops over state, and each state
 * block loads sprites into SpriteLayers, waits frame by frame until keyPressed2 or onMenuChoice
 * changes state, then clears everything with reset(). Menu picks arrive in onMenuChoice, which
 * either sets state directly or leaves the pick in inputKey for the save-menu loops to poll.
 * During a match, Autopilot positions are projected through Ballistics onto sprites, and its event
 * log becomes on-screen call-outs. Championship progress lives in matchIndex and nextMatchDue, and
 * SaveSlot stores it as 13-byte records in a PersistentBuffer.
 */
import com.nokia.mid.ui.DeviceControl;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;

import moon.hlayer.GameLoop;
import moon.hlayer.SoundManager;
import moon.parallax.MenuListener;
import moon.parallax.OptionMenu;
import moon.parallax.Sprite;
import moon.parallax.SpriteLayers;
import moon.parallax.TextBox;
import moon.utils.Fixed;
import moon.utils.ImageLoader;
import moon.utils.PersistentBuffer;
import moon.utils.Point2;
import moon.utils.Vec3;

// One saved championship, stored as a 13-byte record.
class SaveSlot {
    /**
     * Copied from and back to Game.gender by saveGame and loadGame: 0 is male, 1 is female.
     */
    int gender;
    /**
     * Team grid column and row, each 0..6 as keyPressed2 clamps them, so row*7+col addresses one
     * of the 49 grid cells.
     */
    int selectedCol;
    int selectedRow;
    /**
     * Eight frame indexes, each 0..28 from name entry. The constructor allocates NAME_LENGTH
     * entries so writeTo and readFrom can always index 0..7.
     */
    int[] nameLetters;
    /**
     * Championship progress as Game counts it, 0..4. Game increments it before each match starts,
     * so a slot saved after the first win holds 1.
     */
    int matchIndex;
    /**
     * Marks a slot that holds a game. The overwrite and continue menus label or list slots by it,
     * and loadSaves sets Game.hasSave from it.
     */
    private boolean used;
    /**
     * Always SLOT_SIZE (13), the stride between slots in the persistent record.
     */
    public final int recordSize;
    private final Game owner;

    final boolean isUsed() {
        return used;
    }

    final void setUsed(boolean value) {
        this.used = value;
    }

    /**
     * A new slot is unused, with every number zero and a zeroed eight-entry name, so writing a
     * fresh slot stores 13 zero bytes.
     */
    SaveSlot(Game owner) {
        this.owner = owner;
        recordSize = Game.SLOT_SIZE;
        used = false;
        nameLetters = new int[Game.NAME_LENGTH];
    }

    /**
     * Layout: byte 0 is the used flag (1 or 0), 1 gender, 2 column, 3 row, 4..11 the eight name
     * entries, 12 match index. The caller must leave 13 bytes free from offset.
     */
    void writeTo(byte[] data, int offset) {

        // The flag is stored as exactly 1 or 0, and readFrom treats any byte other than 1 as
        // unused.
        if (used) {
            data[offset] = 1;
        } else {
            data[offset] = 0;
        }
        // Each cast keeps only the low 8 bits, so a value survives a write and read only within
        // -128..127. For example, 200 would read back as -56. Game's values (0..28, 0..6, 0..4)
        // fit.
        data[offset + 1] = (byte) gender;
        data[offset + 2] = (byte) selectedCol;
        data[offset + 3] = (byte) selectedRow;
        data[offset + 4] = (byte) nameLetters[0];
        data[offset + 5] = (byte) nameLetters[1];
        data[offset + 6] = (byte) nameLetters[2];
        data[offset + 7] = (byte) nameLetters[3];
        data[offset + 8] = (byte) nameLetters[4];
        data[offset + 9] = (byte) nameLetters[5];
        data[offset + 10] = (byte) nameLetters[6];
        data[offset + 11] = (byte) nameLetters[7];
        data[offset + 12] = (byte) matchIndex;
    }

    /**
     * Inverse of writeTo over the same 13-byte layout, so data must hold at least offset + 13
     * bytes. Each byte is sign-extended by the int cast.
     */
    void readFrom(byte[] data, int offset) {

        if (data[offset] == 1) {
            used = true;
        } else {
            used = false;
        }
        gender = (int) data[offset + 1];
        selectedCol = (int) data[offset + 2];
        selectedRow = (int) data[offset + 3];
        nameLetters[0] = (int) data[offset + 4];
        nameLetters[1] = (int) data[offset + 5];
        nameLetters[2] = (int) data[offset + 6];
        nameLetters[3] = (int) data[offset + 7];
        nameLetters[4] = (int) data[offset + 8];
        nameLetters[5] = (int) data[offset + 9];
        nameLetters[6] = (int) data[offset + 10];
        nameLetters[7] = (int) data[offset + 11];
        matchIndex = (int) data[offset + 12];

    }
}

/**
 * Inherits frame pacing and drawing setup (waitFrame, setClip, setClearColor, exit) from GameLoop.
 * It implements MenuListener so every OptionMenu built with this as listener reports its picks to
 * onMenuChoice.
 */
public class Game extends GameLoop implements MenuListener {

    /**
     * Filled by loadNames on each VS screen and dropped by reset(), so it exists only while the VS
     * screen is built.
     */
    String[] playerNames;
    /**
     * Created on the first title screen and not cleared by reset(), so the match loop and final
     * screen can play sounds through it.
     */
    SoundManager sound;
    /**
     * State codes are only compared for equality in run() and the input handlers. The three 1000xx
     * codes are the save and continue menus, which run() checks first on each pass.
     */
    public static final int STATE_LOGO = 4;
    public static final int STATE_TITLE = 5;
    public static final int STATE_RUN_SAVE_MENU = 100001;
    public static final int STATE_RUN_OVERWRITE_MENU = 100002;
    public static final int STATE_RUN_CONTINUE_MENU = 100003;
    /**
     * Four slots of SLOT_SIZE bytes give the 52-byte record that loadSaves creates.
     */
    public static final int MAX_SAVES = 4;
    public static final int GENDER_MALE = 0;
    public static final int GENDER_FEMALE = 1;
    public static final int MODE_TRAINING = 0;
    public static final int MODE_ARCADE = 1;
    public static final int MODE_CHAMPIONSHIP = 2;
    public static final int STATE_MAIN_MENU = 6;
    public static final int STATE_CONTROLS = 7;
    public static final int STATE_GENDER_SELECT = 8;
    public static final int STATE_TEAM_SELECT = 9;
    public static final int STATE_MODE_MENU = 10;
    public static final int STATE_NAME_ENTRY = 11;
    public static final int STATE_DIFFICULTY_MENU = 15;
    public static final int STATE_PREPARE_MATCH = 99;
    public static final int STATE_SETUP_MATCH = 100;
    public static final int STATE_VS_SCREEN = 201;
    public static final int STATE_START_TRAINING = 200;
    public static final int STATE_MATCH_LOOP = 300;
    public static final int STATE_FINAL_FOTO = 4000;
    /**
     * keyPressed2 and keyReleased2 feed match input to Autopilot only while phase holds this
     * value. run() sets it on entering the match loop and resets it to 0 when leaving.
     */
    public static final int MATCH_PHASE_RUNNING = 1;
    /**
     * Length of images and sprites. Each screen reuses indexes 0..5 for its own pictures, and
     * reset() nulls all six.
     */
    public static final int PARALLAX_LAYERS = 6;
    public static final int DIFF_EASY = 0;
    public static final int DIFF_NORMAL = 1;
    public static final int DIFF_HARD = 2;
    public static final int LAYER_BACKGROUND = 0;
    /**
     * Index of the clipped sprite that shows the player's crest on the VS screen.
     */
    public static final int LAYER_CLIPPED = 2;
    /**
     * This is also the length of a name: eight letter sprites, eight name letters per slot, and
     * eight characters read from each player name.
     */
    public static final int NAME_LENGTH = 8;
    /**
     * Must equal the 13 bytes that SaveSlot.writeTo and readFrom use. Slot i starts at byte i *
     * 13.
     */
    public static final int SLOT_SIZE = 13;
    public static final int LOGO_HOLD_MS = 3000;
    public static final int TITLE_HOLD_MS = 1000;
    /**
     * initGame sets this 176x208 area as the clip. The player score label sits at SCREEN_HEIGHT -
     * 19 = 189.
     */
    public static final int SCREEN_WIDTH = 176;
    public static final int SCREEN_HEIGHT = 208;
    /**
     * The VS screen stays up for 7000 ms before the match is prepared.
     */
    private static final int VS_HOLD_MS = 7000;
    /**
     * Drives run(). keyPressed2 and onMenuChoice also write it, and each screen's wait loop exits
     * as soon as it changes.
     */
    public int state;
    /**
     * Where the match loop, save menus and final screen go next. It is the title for training and
     * arcade, and the VS screen for a championship.
     */
    public int returnState;
    /**
     * Stays 0 until the first logo pass ends. The second logo and text line appear only on later
     * passes, reached through Credits.
     */
    public int introShown;
    /**
     * Start time in milliseconds for the timed logo, title and VS holds.
     */
    private long timer;
    ImageLoader[] images;
    Sprite[] sprites;
    OptionMenu menu;
    /**
     * Non-null only while the match is paused. keyPressed2 creates it, and onMenuChoice pops and
     * drops it.
     */
    OptionMenu pauseMenu;
    /**
     * Each screen creates its own box. In the match, it carries call-outs such as Fault!, Net! and
     * scores.
     */
    TextBox messageBox;
    TextBox opponentScoreLabel;
    TextBox playerScoreLabel;
    /**
     * Set to 1 while paused. The match loop then only waits frames, so positions, Autopilot ticks
     * and the event log stay frozen.
     */
    int pauseState;
    /**
     * Frames left for the current call-out. When it counts down to 1, the text layer is cleared
     * and the scores are redrawn.
     */
    int messageTimer;
    ImageLoader lettersImage;
    Sprite[] playerLetters;
    Sprite[] opponentLetters;
    /**
     * Index 0..7 of the name letter being edited.
     */
    int cursor;
    /**
     * Origin of the name-entry row. Letter i is drawn at cursorBaseX + 24 + 9*i, cursorBaseY + 20.
     */
    int cursorBaseX;
    int cursorBaseY;
    VariantFrameAnimator player;
    FrameAnimator opponent;
    /**
     * Set by log event 1 and consumed the next time messageTimer counts down to 1.
     */
    boolean pointScored;
    public int gender;
    public int gameMode;
    /**
     * Player's team cell, each coordinate clamped to 0..6 in keyPressed2. Together with
     * selectedRow it picks the crest frame on the VS and final screens.
     */
    int selectedCol;
    int selectedRow;
    /**
     * Random cell drawn for each VS screen. opponentRow*7 + opponentCol picks the opponent's crest
     * and name.
     */
    int opponentCol;
    int opponentRow;
    /**
     * Frame indexes of the entered name, copied in from name entry or from a save slot.
     */
    int[] nameLetters;
    /**
     * Passed to Autopilot.setDifficulty. The difficulty menu sets it, training forces normal, and
     * a championship derives it from matchIndex.
     */
    byte difficulty;
    int phase;
    /**
     * Championship matches started, 0..4. The title resets it to 0, and STATE_SETUP_MATCH
     * increments it just before each match.
     */
    int matchIndex;
    /**
     * Zero while the match is in progress. The end event sets it to 120, and the loop counts it
     * down to leave the match.
     */
    int endDelay;
    /**
     * True when the next VS screen should start a match. The title sets it, it is cleared as each
     * championship match starts, and the end event sets it again unless the winner is 1.
     */
    boolean nextMatchDue;
    Point2 screenPoint = new Point2();
    Vec3 worldPoint = new Vec3();
    /**
     * Used as the middle coordinate when projecting the second ball marker.
     */
    Fixed groundLevel = new Fixed();
    /**
     * Persistent record named "games". It holds MAX_SAVES * SLOT_SIZE = 52 bytes of slots and is
     * created in initGame.
     */
    PersistentBuffer recordStore;
    /**
     * Clock-based state for nextRandom, so opponents differ between runs.
     */
    private long seed = System.currentTimeMillis();
    /**
     * Holds the last menu pick that onMenuChoice did not consume in a state branch. The save,
     * overwrite and continue loops poll it each frame and reset it to empty on entry, so an older
     * pick is not read again.
     */
    String inputKey = "";
    /**
     * loadSaves sets this when any slot is used. Only loadSaves writes true to it.
     */
    boolean hasSave = false;
    /**
     * Rebuilt by every loadSaves call and nulled by reset().
     */
    SaveSlot[] saveSlots = null;

    // Simple pseudo-random generator seeded from the clock.
    private int nextRandom() {
        // Each call adds seed*91 mod 17891002 to the seed. For example, seed 1000 gives 91000, so
        // the seed becomes 92000 and 92000 is returned. The long is cut to int before Math.abs.
        this.seed += this.seed * 91 % 17891002;
        return Math.abs((int) this.seed);
    }

    /**
     * Sets the defaults and starts at STATE_LOGO. run() and the key handlers index the arrays
     * allocated here, so this must come first.
     */
    public void initGame() {
        // Switches on the display light at level 100 through the Nokia device API.
        DeviceControl.setLights(0, 100);
        setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        this.gender = GENDER_MALE;
        this.gameMode = MODE_TRAINING;
        this.selectedCol = 0;
        this.selectedRow = 0;
        this.difficulty = (byte) DIFF_EASY;
        this.pauseState = 0;
        this.messageTimer = 0;
        this.introShown = 0;
        this.nameLetters = new int[NAME_LENGTH];
        this.matchIndex = 0;
        this.images = new ImageLoader[PARALLAX_LAYERS];
        this.sprites = new Sprite[PARALLAX_LAYERS];
        this.state = STATE_LOGO;
        this.recordStore = new PersistentBuffer("games");
    }

    /**
     * Empties all four SpriteLayers lists and nulls the per-screen objects, so the next state
     * block starts from blank layers. sound, menu, pauseMenu, nameLetters and the selection fields
     * survive.
     */
    public void reset() {
        SpriteLayers.clearSprites();
        SpriteLayers.clearClipSprites();
        SpriteLayers.clearBack();
        SpriteLayers.clearText();
        for (int i = 0; i < PARALLAX_LAYERS; i++) {
            sprites[i] = null;
            images[i] = null;
        }
        lettersImage = null;
        playerLetters = null;
        opponentLetters = null;
        messageBox = null;
        opponentScoreLabel = null;
        playerScoreLabel = null;
        // Also drops Autopilot's references to the two animators before the local ones are nulled.
        Autopilot.clearAnimators();
        player = null;
        opponent = null;
        playerNames = null;
        saveSlots = null;
    }

    public void loadNames() {

        // The 49 names form a 7x7 grid indexed row*7 + column, matching the VS screen's
        // opponentRow*7 + opponentCol. Each name needs at least eight characters, one per letter
        // sprite. The VS screen turns each character into frame charAt(i) - 97, so 'a' is frame 0
        // and name-entry letters only reach frame 28. The set used depends on gender when this is
        // called.
        this.playerNames = new String[49];
        // Each set has 49 entries, so any row*7+col with row and column in 0..6 finds a name.
        if (gender == GENDER_MALE) {

            playerNames[0] = "tom{hash";
            playerNames[1] = "piulin}}";
            playerNames[2] = "peter}}}";
            playerNames[3] = "molla}}}";
            playerNames[4] = "rudolf}}";

            playerNames[5] = "wallace}";
            playerNames[6] = "manuel}}";
            playerNames[7] = "setsuko}";
            playerNames[8] = "choi}hon";
            playerNames[9] = "nelson}}";

            playerNames[10] = "kurten}}";
            playerNames[11] = "karsten}";
            playerNames[12] = "karim}}}";
            playerNames[13] = "stalrich";
            playerNames[14] = "luigi}}}";

            playerNames[15] = "noam}}}}";
            playerNames[16] = "william}";
            playerNames[17] = "samoal}}";
            playerNames[18] = "al|hab}}";
            playerNames[19] = "dario}}}";

            playerNames[20] = "agass}}}";
            playerNames[21] = "marquez}";
            playerNames[22] = "josue}}}";
            playerNames[23] = "frank}}}";
            playerNames[24] = "linus}}}";

            playerNames[25] = "minguez}";
            playerNames[26] = "tai}pei}";
            playerNames[27] = "ramirez}";
            playerNames[28] = "decker}}";
            playerNames[29] = "n{rios}}";

            playerNames[30] = "ewit}}}}";
            playerNames[31] = "machui}}";
            playerNames[32] = "armando}";
            playerNames[33] = "kristof}";
            playerNames[34] = "sanchez}";

            playerNames[35] = "canyas}}";
            playerNames[36] = "valdes}}";
            playerNames[37] = "muller}}";
            playerNames[38] = "mauro}}}";
            playerNames[39] = "petric}}";

            playerNames[40] = "emilio}}";
            playerNames[41] = "lopez}}}";
            playerNames[42] = "puscas}}";
            playerNames[43] = "valbrand";
            playerNames[44] = "jiwon}}}";

            playerNames[45] = "ivan}}}}";
            playerNames[46] = "liu}mai}";
            playerNames[47] = "philip}}";
            playerNames[48] = "isam}}}}";

        } else {

            playerNames[0] = "cristine";
            playerNames[1] = "lulu}}}}";
            playerNames[2] = "rachel}}";
            playerNames[3] = "maria}}}";
            playerNames[4] = "lara}}}}";

            playerNames[5] = "mary}}}}";
            playerNames[6] = "isabel}}";
            playerNames[7] = "rumiko}}";
            playerNames[8] = "chin}liu";
            playerNames[9] = "soraia}}";

            playerNames[10] = "regina}}";
            playerNames[11] = "karol}}}";
            playerNames[12] = "amina}}}";
            playerNames[13] = "stalrich";
            playerNames[14] = "lorena}}";

            playerNames[15] = "noemi}}}";
            playerNames[16] = "carol}}}";
            playerNames[17] = "carola}}";
            playerNames[18] = "hanifa}}";
            playerNames[19] = "pepita}}";

            playerNames[20] = "maggie}}";
            playerNames[21] = "julia}}}";
            playerNames[22] = "maria}}}";
            playerNames[23] = "linda}}}";
            playerNames[24] = "reigth}}";

            playerNames[25] = "lolita}}";
            playerNames[26] = "pai}pai}";
            playerNames[27] = "marta}}}";
            playerNames[28] = "nadine}}";
            playerNames[29] = "conchita";

            playerNames[30] = "clef}}}}";
            playerNames[31] = "miilai}}";
            playerNames[32] = "veronica";
            playerNames[33] = "sisi}}}}";
            playerNames[34] = "sanches}";

            playerNames[35] = "patricia";
            playerNames[36] = "alida}}}";
            playerNames[37] = "alexa}}}";
            playerNames[38] = "miriam}}";
            playerNames[39] = "patric}}";

            playerNames[40] = "rosa}}}}";
            playerNames[41] = "isabel}}";
            playerNames[42] = "irene}}}";
            playerNames[43] = "betth}}}";
            playerNames[44] = "pei}tai}";

            playerNames[45] = "ivanova}";
            playerNames[46] = "mei}mei}";
            playerNames[47] = "marie}}}";
            playerNames[48] = "hanna}}}";


        }


    }

    /**
     * Runs from the top of run() after a championship win. It waits frame by frame for a pick in
     * inputKey: "n" goes to returnState, and "s" moves to the slot picker.
     */
    private void runSaveMenu() {
        OptionMenu menu = new OptionMenu(this);
        menu.addItem("Save", "s");
        menu.addItem("Do not save", "n");
        // Clears any earlier pick, so a leftover "n" or "s" cannot fire on the first frame.
        inputKey = new String("");

        while (state == STATE_RUN_SAVE_MENU && !running) {
            waitFrame();


            if (inputKey.equals("n")) {
                // The menu is popped before state changes, so it is gone from the screen before
                // the next state draws.
                menu.popMenu();
                state = returnState;
            } else if (inputKey.equals("s")) {
                menu.popMenu();
                state = STATE_RUN_OVERWRITE_MENU;

            }

        }
    }

    /**
     * Reads the four slots from recordStore. If load() returns false, it instead sizes the record
     * to 52 bytes, writes four unused slots and saves, so later saves find a complete layout.
     */
    private void loadSaves() {

        saveSlots = new SaveSlot[MAX_SAVES];

        if (!recordStore.load()) {
            recordStore.setSize(SLOT_SIZE * MAX_SAVES);
            byte[] data = recordStore.getData();
            for (int i = 0; i < MAX_SAVES; i++) {
                saveSlots[i] = new SaveSlot(this);
                // Slot i goes at byte i*13, so the slots start at 0, 13, 26 and 39.
                saveSlots[i].writeTo(data, i * SLOT_SIZE);
            }
            recordStore.save();
        } else {

            byte[] data = recordStore.getData();
            for (int i = 0; i < MAX_SAVES; i++) {
                saveSlots[i] = new SaveSlot(this);
                saveSlots[i].readFrom(data, i * SLOT_SIZE);
            }
        }
        // Only turns hasSave on, once any slot reads as used. A call that finds none leaves it as
        // it was.
        for (int i = 0; i < MAX_SAVES; i++) {
            if (hasSave == false) {
                if (saveSlots[i].isUsed() == true) {
                    hasSave = true;
                }
            }
        }
    }

    /**
     * Copies the current championship into slot 0..3, writes just that slot's 13 bytes into the
     * shared buffer, then saves the whole record. saveSlots must already be loaded, as
     * runOverwriteMenu does first.
     */
    private void saveGame(int slot) {
        saveSlots[slot].setUsed(true);
        saveSlots[slot].gender = gender;
        saveSlots[slot].selectedCol = selectedCol;
        saveSlots[slot].selectedRow = selectedRow;
        for (int i = 0; i < NAME_LENGTH; i++) {
            saveSlots[slot].nameLetters[i] = nameLetters[i];
        }
        saveSlots[slot].matchIndex = matchIndex;
        saveSlots[slot].writeTo(recordStore.getData(), SLOT_SIZE * slot);
        recordStore.save();
    }

    /**
     * Restores progress from a loaded slot. Difficulty and opponent are not stored, because
     * PREPARE_MATCH derives difficulty from matchIndex and the VS screen draws a new opponent.
     */
    private void loadGame(int slot) {

        gender = saveSlots[slot].gender;
        selectedCol = saveSlots[slot].selectedCol;
        selectedRow = saveSlots[slot].selectedRow;
        for (int i = 0; i < NAME_LENGTH; i++) {
            nameLetters[i] = saveSlots[slot].nameLetters[i];
        }
        matchIndex = saveSlots[slot].matchIndex;
    }

    
    /**
     * Reloads the slots so the labels match the stored data, then lists all four. Used slots
     * appear as "Overwrite n" and free ones as "Save as n", with 1-based labels and keys "0" to
     * "3".
     */
    private void runOverwriteMenu() {
        OptionMenu menu = new OptionMenu(this);
        loadSaves();
        for (int i = 0; i < MAX_SAVES; i++) {
            if (saveSlots[i].isUsed() == true) {
                menu.addItem("Overwrite " + (i + 1), "" + i);
            } else {
                menu.addItem("Save as " + (i + 1), "" + i);
            }
        }
        menu.addItem("Do not save", "n");
        inputKey = new String("");

        while (state == STATE_RUN_OVERWRITE_MENU && !running) {
            waitFrame();

            // A pick saves into that slot, closes the menu and returns to returnState. After a
            // championship win, returnState is the VS screen.
            for (int i = 0; i < MAX_SAVES; i++) {
                if (inputKey.equals("" + i)) {
                    saveGame(i);
                    menu.popMenu();
                    state = returnState;
                }
            }
            if (inputKey.equals("n")) {
                menu.popMenu();
                state = returnState;
            }

        }

    }

    /**
     * Lists only the used slots. The main menu offers this screen only once hasSave is set, and
     * there is no back item, so a slot must be picked.
     */
    private void runContinueMenu() {

        OptionMenu menu = new OptionMenu(this);
        loadSaves();
        for (int i = 0; i < MAX_SAVES; i++) {
            if (saveSlots[i].isUsed() == true) {
                menu.addItem("Continue " + (i + 1), "" + i);
            }
        }

        inputKey = new String("");

        while (state == STATE_RUN_CONTINUE_MENU && !running) {
            waitFrame();

            // Loading forces championship mode and sends both state and returnState to the VS
            // screen. The title set nextMatchDue, so the VS screen starts the saved match number.
            for (int i = 0; i < MAX_SAVES; i++) {
                if (inputKey.equals("" + i)) {
                    loadGame(i);
                    menu.popMenu();
                    gameMode = MODE_CHAMPIONSHIP;
                    returnState = STATE_VS_SCREEN;
                    state = STATE_VS_SCREEN;
                }
            }

        }

    }

    /**
     * Repeats until running becomes true. Each pass first runs any save menu, then tests each
     * state block in source order. One pass can therefore chain several screens when a block
     * leaves state at a later block's value, as PREPARE_MATCH does through SETUP_MATCH to
     * MATCH_LOOP.
     */
    public void run() {

        for (; !running;) {
            // Because these run first, a save menu that ends in the VS screen state falls through
            // to the VS block in the same pass.
            switch (state) {
                case STATE_RUN_SAVE_MENU:
                    runSaveMenu();
                    break;
                case STATE_RUN_OVERWRITE_MENU:
                    runOverwriteMenu();
                    break;
                case STATE_RUN_CONTINUE_MENU:
                    runContinueMenu();
            }

            if (state == STATE_LOGO) {
                images[LAYER_BACKGROUND] = new ImageLoader();
                sprites[LAYER_BACKGROUND] = new Sprite();
                images[LAYER_BACKGROUND].load("/g/20");
                sprites[LAYER_BACKGROUND].setImage(images[LAYER_BACKGROUND]);
                sprites[LAYER_BACKGROUND].setPosition(40, 72);
                // A white frame is drawn before the logo sprite is added, so the previous screen
                // does not flash behind it.
                setClearColor(0xffffff);
                waitFrame();
                SpriteLayers.addSprite(sprites[LAYER_BACKGROUND]);
                timer = System.currentTimeMillis();
                // Holds the first logo for LOGO_HOLD_MS, 3000 ms.
                while (System.currentTimeMillis() - timer < LOGO_HOLD_MS && !running) {
                    waitFrame();
                }
                // The first logo is removed and the screen cleared again before the optional
                // second logo.
                SpriteLayers.clearSprites();
                setClearColor(0xffffff);
                waitFrame();
                messageBox = new TextBox();
                messageBox.setPosition(30, 115);
                messageBox.allocateLines(1);
                messageBox.setLine("www.studio.example", 0);
                messageBox.setFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
                messageBox.boxed = 0;

                images[LAYER_BACKGROUND] = new ImageLoader();
                sprites[LAYER_BACKGROUND] = new Sprite();
                // Only later passes show the text line and the second logo for another
                // LOGO_HOLD_MS. The first boot goes straight to the title.
                if (introShown == 1) {
                    SpriteLayers.addText(messageBox);
                    images[LAYER_BACKGROUND].load("/g/21");
                    sprites[LAYER_BACKGROUND].setImage(images[LAYER_BACKGROUND]);
                    sprites[LAYER_BACKGROUND].setPosition(58, 76);
                    SpriteLayers.addSprite(sprites[LAYER_BACKGROUND]);

                    timer = System.currentTimeMillis();
                    while (System.currentTimeMillis() - timer < LOGO_HOLD_MS && !running) {
                        waitFrame();
                    }
                }

                introShown = 1;
                // The logo screen always ends with a reset() and the title.
                reset();
                state = STATE_TITLE;
            }

            if (state == STATE_TITLE) {

                // The sound manager is built once and reused on every later title.
                if (sound == null) sound = new SoundManager();
                sound.playMidi(3, 1);
                // Reaching the title always restarts the championship: match 0, with nextMatchDue
                // true so the next VS screen sets up a match.
                matchIndex = 0;
                nextMatchDue = true;
                images[LAYER_BACKGROUND] = new ImageLoader();               //BackGound
                sprites[LAYER_BACKGROUND] = new Sprite();
                images[LAYER_BACKGROUND].load("/g/8");
                sprites[LAYER_BACKGROUND].setImage(images[LAYER_BACKGROUND]);
                sprites[LAYER_BACKGROUND].setPosition(0, 0);
                SpriteLayers.addSprite(sprites[LAYER_BACKGROUND]);
                timer = System.currentTimeMillis();
                // The title holds for TITLE_HOLD_MS, 1000 ms, and then moves on to the main menu
                // by itself.
                while (System.currentTimeMillis() - timer < TITLE_HOLD_MS && !running) {
                    waitFrame();

                }
                state = STATE_MAIN_MENU;
            }


            //////////////////////////////////////////////////////////// agregamos los item al menu inicial/////////////////////////////////


            if (state == STATE_MAIN_MENU) {

                // loadSaves runs here so hasSave is current before deciding whether to offer
                // Continue.
                menu = new OptionMenu(this);
                loadSaves();

                menu.addItem("New", "n");
                if (hasSave) {
                    menu.addItem("Continue", "r");
                }
                menu.addItem("Controls", "c");
                menu.addItem("Credits", "l");
                menu.addItem("Exit", "s");


                // onMenuChoice changes state from "n", "r", "c", "l", or calls exit() on "s".
                // Until then only frames are drawn.
                while (state == STATE_MAIN_MENU && !running) {
                    waitFrame();
                }

                // The menu is popped and one frame drawn before reset() clears the layers for the
                // next screen.
                menu.popMenu();
                waitFrame();
                menu = null;
                reset();

            }


            //////////////////////////////////////////////////////////// controles //////////////////////////////////////////////////////////////////


            if (state == STATE_CONTROLS) {
                // Draws the background and controls picture. Any key sends keyPressed2 back to the
                // title, which ends this loop.
                images[0] = new ImageLoader();
                images[1] = new ImageLoader();
                sprites[0] = new Sprite();
                sprites[1] = new Sprite();
                images[0].load("/g/9");
                images[1].load("/g/7");
                sprites[0].setImage(images[0]);
                sprites[1].setImage(images[1]);
                sprites[0].setPosition(0, 0);
                sprites[1].setPosition(38, 89);
                SpriteLayers.addSprite(sprites[0]);
                SpriteLayers.addSprite(sprites[1]);
                while (state == STATE_CONTROLS && !running) {

                    waitFrame();
                }
                reset();
                state = STATE_TITLE;
            }
            // Loads six images but only five sprites. images[4] and images[5] are the two
            // highlight pictures, which keyPressed2 swaps into sprites[4] as the choice changes.
            if (state == STATE_GENDER_SELECT) {
                images[0] = new ImageLoader();
                images[1] = new ImageLoader();
                images[2] = new ImageLoader();
                images[3] = new ImageLoader();
                images[4] = new ImageLoader();
                images[5] = new ImageLoader();

                sprites[0] = new Sprite();
                sprites[1] = new Sprite();
                sprites[2] = new Sprite();
                sprites[3] = new Sprite();
                sprites[4] = new Sprite();

                images[0].load("/g/9");
                sprites[0].setImage(images[0]);
                sprites[0].setPosition(0, 0);
                //menu selecion genero
                images[1].load("/g/10");
                sprites[1].setImage(images[1]);
                // The selector is a 12-pixel-wide strip, and its originX frame equals the gender
                // code.
                sprites[1].setClip(12, 0);
                sprites[1].setOriginX(0);
                sprites[1].setPosition(82, 100);
                //fotografias
                images[2].load("/g/11");
                images[3].load("/g/13");
                sprites[2].setImage(images[2]);
                sprites[3].setImage(images[3]);
                sprites[2].setPosition(24, 62);
                sprites[3].setPosition(109, 62);


                images[4].load("/g/12");
                images[5].load("/g/14");

                // The highlight starts from the current gender, so returning to this screen shows
                // the previous choice.
                if (gender == GENDER_MALE) {
                    sprites[4].setImage(images[4]);
                    sprites[4].setPosition(24, 62);
                    sprites[1].setOriginX(GENDER_MALE);
                } else {
                    sprites[4].setImage(images[5]);
                    sprites[4].setPosition(109, 62);
                    sprites[1].setOriginX(GENDER_FEMALE);
                }
                SpriteLayers.addSprite(sprites[0]);         // back ground
                SpriteLayers.addClipSprite(sprites[2]);
                SpriteLayers.addClipSprite(sprites[3]);
                SpriteLayers.addClipSprite(sprites[1]);     // menu selecion
                SpriteLayers.addClipSprite(sprites[4]);





                while (state == STATE_GENDER_SELECT && !running) {

                    waitFrame();

                }

                // The next state comes from keyPressed2: team select on confirm, or back to the
                // difficulty menu or title.
                reset();
            }

            // Shows the 7x7 team grid with a cursor. The grid uses sprites[4] and the cursor
            // sprites[1].
            if (state == STATE_TEAM_SELECT) {
                images[0] = new ImageLoader();               //BackGound
                sprites[0] = new Sprite();
                images[1] = new ImageLoader();
                sprites[4] = new Sprite();
                images[2] = new ImageLoader();
                sprites[1] = new Sprite();

                images[0].load("/g/9");
                images[1].load("/g/16");
                sprites[0].setImage(images[0]);
                sprites[4].setImage(images[1]);
                sprites[0].setPosition(0, 0);
                sprites[4].setPosition(40, 73);


                images[2].load("/g/15");
                sprites[1].setImage(images[2]);
                // The cursor moves 14 px per column and 10 px per row. For example, column 3, row
                // 2 puts it at 80, 91.
                sprites[1].setPosition(38 + 14 * selectedCol, 71 + 10 * selectedRow);


                SpriteLayers.addSprite(sprites[0]);         // back ground
                SpriteLayers.addSprite(sprites[4]);
                SpriteLayers.addSprite(sprites[1]);
                while (state == STATE_TEAM_SELECT && !running) {

                    // Repositioned each frame because keyPressed2 changes selectedCol and
                    // selectedRow between frames.
                    sprites[1].setPosition(38 + 14 * selectedCol, 71 + 10 * selectedRow);
                    setClearColor(0xffffff);
                    waitFrame();

                }
                reset();
            }
            // onMenuChoice sets gameMode and the next state. This block only pops the menu and
            // does not call reset().
            if (state == STATE_MODE_MENU) {
                menu = new OptionMenu(this);
                menu.addItem("Training", "e");
                menu.addItem("Arcade", "a");
                menu.addItem("Championship", "c");
                while (state == STATE_MODE_MENU && !running) {
                    waitFrame();
                }
                menu.popMenu();
                waitFrame();
                menu = null;
            }
            if (state == STATE_NAME_ENTRY) {
                messageBox = new TextBox();
                messageBox.setPosition(54, 70);
                messageBox.allocateLines(1);
                messageBox.setLine("Input Name:", 0);
                messageBox.setFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
                messageBox.boxed = 0;



                images[LAYER_BACKGROUND] = new ImageLoader();               //BackGound
                sprites[LAYER_BACKGROUND] = new Sprite();
                images[LAYER_BACKGROUND].load("/g/9");
                sprites[LAYER_BACKGROUND].setImage(images[LAYER_BACKGROUND]);
                sprites[LAYER_BACKGROUND].setPosition(0, 0);
                lettersImage = new ImageLoader();
                lettersImage.load("/g/6");
                playerLetters = new Sprite[NAME_LENGTH];
                cursor = 0;

                cursorBaseX = 47;
                cursorBaseY = 90;
                // Letters sit 9 px apart from x = 71 to 134 at y = 110. Each starts on frame 0
                // until changed in keyPressed2.
                for (int i = 0; i < NAME_LENGTH; i++) {
                    playerLetters[i] = new Sprite();
                    playerLetters[i].setImage(lettersImage);
                    playerLetters[i].setClip(8, 0);
                    playerLetters[i].setOriginX(0);

                    playerLetters[i].setPosition(cursorBaseX + 24 + 9 * i, cursorBaseY + 20);
                    SpriteLayers.addClipSprite(playerLetters[i]);
                }
                SpriteLayers.addSprite(sprites[LAYER_BACKGROUND]);         // back ground

                SpriteLayers.addText(messageBox);

                // bounce offset for the letter under the cursor
                int jump = 0;

                // jump runs -1, -2, -3, -4, then wraps to 0, so the letter under the cursor rises
                // up to 4 px in a five-frame cycle.
                while (state == STATE_NAME_ENTRY && !running) {

                    waitFrame();
                    jump--;
                    if (jump < -4) {
                        jump = 0;

                    }
                    // Only the current letter bounces. keyPressed2 puts a letter back on its
                    // baseline before moving the cursor off it.
                    playerLetters[cursor].setPosition(cursorBaseX + 24 + 9 * cursor, cursorBaseY + 20 + jump);

                }
                for (int i = 0; i < NAME_LENGTH; i++) {
                    // The chosen frames, 0 to 28, become the name letters shown on the VS and
                    // final screens and stored in save slots.
                    nameLetters[i] = playerLetters[i].getOriginX();
                }
                reset();
            }
            // onMenuChoice stores the pick and moves on to gender select. The menu is popped here.
            if (state == STATE_DIFFICULTY_MENU) {
                menu = new OptionMenu(this);
                menu.addItem("Easy", "f");
                menu.addItem("Normal", "n");
                menu.addItem("Dificult", "d");


                while (state == STATE_DIFFICULTY_MENU && !running) {
                    waitFrame();
                }
                menu.popMenu();
                waitFrame();
                menu = null;
            }
            if (state == STATE_PREPARE_MATCH) {
                // Clears whatever the previous screen left, because this state can be entered
                // straight from a menu without a reset.
                reset();
                images[0] = new ImageLoader();
                sprites[0] = new Sprite();

                images[1] = new ImageLoader();
                sprites[1] = new Sprite();

                images[2] = new ImageLoader();
                sprites[2] = new Sprite();
                images[3] = new ImageLoader();
                sprites[3] = new Sprite();

                images[4] = new ImageLoader();
                sprites[4] = new Sprite();


                switch (gameMode) {

                    case MODE_TRAINING:
                        images[0].load("/g/2");
                        break;
                    case MODE_ARCADE:
                        // Arcade picks the court picture from the chosen difficulty: easy and
                        // training share /g/2.
                        switch (difficulty) {
                            case DIFF_EASY:
                                images[0].load("/g/2");
                                break;
                            case DIFF_NORMAL:
                                images[0].load("/g/3");
                                break;
                            case DIFF_HARD:
                                images[0].load("/g/4");
                                break;
                            default:
                                break;
                        }
                        break;
                    case MODE_CHAMPIONSHIP:
                        // Championship matches 0..3 get courts 2, 3, 4, 5 and difficulty easy,
                        // normal, hard, hard. A higher matchIndex leaves image 0 unloaded.
                        switch (matchIndex) {
                            case 0:
                                images[0].load("/g/2");
                                difficulty = DIFF_EASY;
                                break;
                            case 1:
                                images[0].load("/g/3");
                                difficulty = DIFF_NORMAL;
                                break;
                            case 2:
                                images[0].load("/g/4");
                                difficulty = DIFF_HARD;
                                break;
                            case 3:
                                images[0].load("/g/5");
                                difficulty = DIFF_HARD;
                                break;
                            default:
                                break;

                        }
                        break;
                }
                images[4].load("/g/29");
                sprites[4].setImage(images[4]);
                sprites[4].setPosition(0, 0);




                sprites[0].setImage(images[0]);
                sprites[0].setPosition(0, 43);

                // sprites[2] is the ball and sprites[3] its second marker. The match loop
                // positions both every frame.
                images[2].load("/g/0");
                sprites[2].setImage(images[2]);
                images[3].load("/g/1");
                sprites[3].setImage(images[3]);


                // Configures the Ballistics projection for the 176x208 screen. It is called before
                // netZ is read for the net sprite's depth and before the loop projects positions.
                Ballistics.configure(38, 54, 16, 199, 50, 34, 47, 136, 43, 140, 40, 143,
                        SCREEN_WIDTH, SCREEN_HEIGHT);
                images[1].load("/g/17");
                sprites[1].setImage(images[1]);
                sprites[1].setPosition(23, 103);
                sprites[1].setDepth(Ballistics.netZ.value);

                // Gender selects both sprite sheets and the variant byte passed to each animator.
                player = new VariantFrameAnimator();
                opponent = new FrameAnimator();
                if (gender == GENDER_MALE) {
                    player.init("/g/18", (byte) 0);
                    opponent.init("/g/19", (byte) 0);
                } else {
                    player.init("/g/25", (byte) 1);
                    opponent.init("/g/26", (byte) 1);

                }


                // Autopilot receives the chosen difficulty and both animators here, before the
                // match loop first ticks it.
                Autopilot.init();
                Autopilot.setDifficulty(difficulty);
                Autopilot.reset();
                Autopilot.setAnimators(player, opponent);

                SpriteLayers.addSprite(sprites[0]);         // back ground
                SpriteLayers.addSprite(sprites[4]);         // back ground

                SpriteLayers.addClipSprite(sprites[3]);
                SpriteLayers.addClipSprite(sprites[2]);
                SpriteLayers.addClipSprite(sprites[1]);     //ball

                // Both players start off screen at -32, -32 until the first loop frame projects
                // their real positions.
                opponent.setPosition(-32, -32, 0);
                player.setPosition(-32, -32, 0);
                player.addToLayers();
                opponent.addToLayers();
                // Call-out box for the match. Its line is replaced before each time it is shown.
                messageBox = new TextBox();
                messageBox.setPosition(20, 30);
                messageBox.allocateLines(1);
                messageBox.setLine("H", 0);
                messageBox.setFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD | Font.STYLE_ITALIC, Font.SIZE_SMALL);
                messageBox.boxed = 1;
                messageBox.color = 0xff0000;
                messageBox.arrowType = 1;
                // Training goes through START_TRAINING to the loop, and arcade goes straight to
                // the loop with the title as return. A championship first passes SETUP_MATCH,
                // which counts the match.
                switch (gameMode) {

                    case MODE_TRAINING:
                        state = STATE_START_TRAINING;
                        break;

                    case MODE_ARCADE:
                        state = STATE_MATCH_LOOP;
                        returnState = STATE_TITLE;
                        break;
                    case MODE_CHAMPIONSHIP:
                        state = STATE_SETUP_MATCH;
                        break;
                }

            }
            if (state == STATE_SETUP_MATCH) {
                // For example, with matchIndex 0 and nextMatchDue true, the loop starts and
                // matchIndex becomes 1. When matchIndex has reached 4, the else branch runs
                // instead.
                if (matchIndex < 4 && nextMatchDue) {
                    state = STATE_MATCH_LOOP;
                    matchIndex++;
                    nextMatchDue = false;
                } else {
                    phase = 0;
                    reset();
                    nextMatchDue = true;
                    state = STATE_TITLE;
                    // After the fourth match, the championship ends on the final screen, whose
                    // confirm key returns to the title.
                    if (matchIndex == 4) {
                        returnState = STATE_TITLE;
                        state = STATE_FINAL_FOTO;

                    }
                }
            }

            if (state == STATE_VS_SCREEN) {
                // Builds a new pairing only while a match is due and fewer than four have started.
                if (nextMatchDue && matchIndex < 4) {
                    messageBox = new TextBox();
                    messageBox.setPosition(70, 95);
                    messageBox.allocateLines(1);
                    messageBox.setLine("Versus", 0);
                    messageBox.setFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
                    messageBox.boxed = 0;
                    messageBox.color = 0xff0000;
                    loadNames();

                    // Each call to nextRandom gives a fresh value, taken mod 7 for a grid column
                    // or row.
                    opponentCol = nextRandom() % 7;
                    opponentRow = nextRandom() % 7;


                    images[LAYER_BACKGROUND] = new ImageLoader();               //BackGound
                    sprites[LAYER_BACKGROUND] = new Sprite();

                    images[1] = new ImageLoader();
                    sprites[1] = new Sprite();
                    sprites[LAYER_CLIPPED] = new Sprite();
                    images[LAYER_BACKGROUND].load("/g/9");
                    sprites[LAYER_BACKGROUND].setImage(images[LAYER_BACKGROUND]);
                    sprites[LAYER_BACKGROUND].setPosition(0, 0);


                    images[1].load("/g/16");
                    sprites[1].setImage(images[1]);
                    // Both crests are cut from the same grid image /g/16 as 14x10 cells, chosen by
                    // column and row. The opponent's crest sits at y 79 and the player's at y 119.
                    sprites[1].setPosition(51, 79);
                    sprites[1].setClip(14, 10);
                    sprites[1].setOriginX(opponentCol);
                    sprites[1].setOriginY(opponentRow);

                    sprites[LAYER_CLIPPED].setImage(images[1]);
                    sprites[LAYER_CLIPPED].setPosition(51, 119);
                    sprites[LAYER_CLIPPED].setClip(14, 10);
                    sprites[LAYER_CLIPPED].setOriginX(selectedCol);
                    sprites[LAYER_CLIPPED].setOriginY(selectedRow);

                    // A white frame is drawn before the new layers are added.
                    setClearColor(0xffffff);
                    waitFrame();


                    SpriteLayers.addText(messageBox);
                    SpriteLayers.addSprite(sprites[LAYER_BACKGROUND]);         // back ground
                    SpriteLayers.addClipSprite(sprites[1]);
                    SpriteLayers.addClipSprite(sprites[LAYER_CLIPPED]);

                    lettersImage = new ImageLoader();
                    lettersImage.load("/g/6");
                    playerLetters = new Sprite[NAME_LENGTH];
                    opponentLetters = new Sprite[NAME_LENGTH];
                    for (int i = 0; i < NAME_LENGTH; i++) {
                        playerLetters[i] = new Sprite();
                        playerLetters[i].setImage(lettersImage);
                        playerLetters[i].setClip(8, 0);
                        playerLetters[i].setOriginX(nameLetters[i]);
                        // The player's name is drawn at y 120, under the opponent's at y 80, with
                        // letters 7 px apart from x 74.
                        playerLetters[i].setPosition(74 + 7 * i, 120);
                        SpriteLayers.addClipSprite(playerLetters[i]);

                        opponentLetters[i] = new Sprite();
                        opponentLetters[i].setImage(lettersImage);
                        opponentLetters[i].setClip(8, 0);
                        opponentLetters[i].setOriginX(playerNames[opponentRow * 7 + opponentCol].charAt(i) - 97);

                        opponentLetters[i].setPosition(74 + 7 * i, 80);
                        SpriteLayers.addClipSprite(opponentLetters[i]);

                    }

                    timer = System.currentTimeMillis();
                    while (System.currentTimeMillis() - timer < VS_HOLD_MS && !running) {
                        waitFrame();

                    }
                    reset();
                    // Setting returnState to the VS screen means a championship match ends back
                    // here, where nextMatchDue decides whether to continue.
                    returnState = STATE_VS_SCREEN;
                    state = STATE_PREPARE_MATCH;
                } else if (!nextMatchDue) {
                    state = STATE_TITLE;
                } else {
                    state = STATE_SETUP_MATCH;
                }
            }


            if (state == STATE_START_TRAINING) {
                // Training always returns to the title when it ends.
                returnState = STATE_TITLE;
                state = STATE_MATCH_LOOP;
            }
            if (state == STATE_MATCH_LOOP) {
                // Called on entering the loop and again on resume from pause in onMenuChoice.
                Autopilot.markTick();

                // Score labels exist only outside training, which is why every later label update
                // checks gameMode.
                if (gameMode != MODE_TRAINING) {
                    opponentScoreLabel = new TextBox();
                    opponentScoreLabel.setPosition(5, 2);
                    opponentScoreLabel.allocateLines(1);
                    opponentScoreLabel.setFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
                    opponentScoreLabel.boxed = 1;
                    opponentScoreLabel.setLine("0", 0);
                    opponentScoreLabel.color = 0xff0000;

                    playerScoreLabel = new TextBox();
                    playerScoreLabel.setPosition(5, SCREEN_HEIGHT - 19);
                    playerScoreLabel.allocateLines(1);
                    playerScoreLabel.setFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
                    playerScoreLabel.boxed = 1;
                    playerScoreLabel.setLine("0", 0);
                    playerScoreLabel.color = 0xff0000;

                    SpriteLayers.addText(opponentScoreLabel);
                    SpriteLayers.addText(playerScoreLabel);
                }

                phase = MATCH_PHASE_RUNNING;
                endDelay = 0;
                while (state == STATE_MATCH_LOOP && !running) {
                    if (pauseState == 0) {

                        // Autopilot's position 1 drives the opponent and position 0 the player.
                        // Each world point is projected to screen and offset by fixed pixels, and
                        // its z becomes the sprite depth.
                        worldPoint = Autopilot.getPosition1();
                        screenPoint = Ballistics.project(worldPoint.x, worldPoint.y, worldPoint.z);
                        opponent.setPosition(screenPoint.x.round() - 24, screenPoint.y.round() - 43, worldPoint.z.value);
                        worldPoint = Autopilot.getPosition0();
                        screenPoint = Ballistics.project(worldPoint.x, worldPoint.y, worldPoint.z);
                        player.setPosition(screenPoint.x.round() - 24, screenPoint.y.round() - 40, worldPoint.z.value);

                        worldPoint = Autopilot.getBallPosition();
                        screenPoint = Ballistics.project(worldPoint.x, worldPoint.y, worldPoint.z);
                        sprites[2].setPosition(screenPoint.x.round() - 1, screenPoint.y.round() - 3);
                        sprites[2].setDepth(worldPoint.z.value);

                        // The second marker reuses the ball's x and z, with groundLevel as the
                        // middle coordinate and a depth 100 past the ball's.
                        screenPoint = Ballistics.project(worldPoint.x, groundLevel, worldPoint.z);
                        sprites[3].setPosition(screenPoint.x.round() - 1, screenPoint.y.round() - 3);
                        sprites[3].setDepth(worldPoint.z.value + 100);

                        // Animation advances and a frame is drawn before Autopilot.tick, so events
                        // the tick logs are handled below in this same iteration.
                        player.advanceFrame();
                        opponent.advanceFrame();
                        waitFrame();
                        Autopilot.tick();
                        // endDelay counts down from 120 after the end event. At 1 the loop state
                        // changes, so about 119 frames pass before leaving. A championship win
                        // goes to the save menu first.
                        if (endDelay != 0) {
                            endDelay--;

                            if (endDelay == 1) {
                                // nextMatchDue is true here only when the end event's winner was
                                // not 1.
                                if (gameMode == MODE_CHAMPIONSHIP && nextMatchDue) {
                                    state = STATE_RUN_SAVE_MENU;
                                } else {

                                    state = returnState;
                                }
                            }
                            // In training, the end text is re-added on every frame of the
                            // countdown.
                            if (gameMode == MODE_TRAINING) {
                                messageBox.setLine("End of the training", 0);
                                SpriteLayers.addText(messageBox);
                            }

                        }

                        // Call-outs set this to 30. It then reaches 1 after 29 more frames, which
                        // clears the call-out and refreshes the scores.
                        if (messageTimer != 0) {
                            messageTimer--;

                            if (messageTimer == 1) {
                                SpriteLayers.clearText();
                                if (gameMode != MODE_TRAINING) {
                                    opponentScoreLabel.setLine("" + Autopilot.getSideGames1(), 0);
                                    playerScoreLabel.setLine("" + Autopilot.getSideGames0(), 0);
                                    SpriteLayers.addText(opponentScoreLabel);
                                    SpriteLayers.addText(playerScoreLabel);
                                }
                                // A point's message is shown only after the previous call-out has
                                // expired.
                                if (pointScored) {
                                    sound.playSample(1, 1);

                                    if (gameMode != MODE_TRAINING) {
                                        // Both side scores at zero mean a game just ended. While
                                        // endDelay runs the match is over too, and opponent
                                        // state 8 selects "Game Over" over "You Win".
                                        if (Autopilot.getSideScore1() == 0 && Autopilot.getSideScore0() == 0) {

                                            if (endDelay != 0) {
                                                if (opponent.getState() == 8) {
                                                    messageBox.setLine("Game Over", 0);
                                                } else {
                                                    messageBox.setLine("You Win", 0);
                                                }
                                            } else {
                                                messageBox.setLine("Game!", 0);
                                            }
                                        } else if (Autopilot.getTurn() == 1) {

                                            messageBox.setLine("" + Autopilot.getSideScore1() + " - " + Autopilot.getSideScore0(), 0);

                                        } else {

                                            messageBox.setLine("" + Autopilot.getSideScore0() + " - " + Autopilot.getSideScore1(), 0);
                                        }
                                        SpriteLayers.addText(messageBox);
                                        // Restarts the 30-frame timer, so the score or result
                                        // message gets its own display time.
                                        messageTimer = 30;
                                    }

                                    pointScored = false;

                                }

                            }
                        }

                        // Each frame walks the log entries 0 up to getWriteIndex() - 1 and turns
                        // each code into a message, sound or flag.
                        int i = 0;
                        while (i < Autopilot.getWriteIndex()) {


                            switch (Autopilot.readLog(i)) {
                                case 0:
                                    // Starts the 120-frame end countdown. Winner 1 sets
                                    // nextMatchDue false, which sends the championship back to the
                                    // title.
                                    endDelay = 120;
                                    if (Autopilot.getWinner() == 1) {
                                        if (gameMode != MODE_TRAINING) {
                                            opponent.loadVictoryImage();
                                        }
                                        nextMatchDue = false;
                                    } else {
                                        if (gameMode != MODE_TRAINING) {
                                            player.loadVictoryImage();
                                        }
                                        nextMatchDue = true;
                                    }
                                    break;
                                // Only flags the point. Its message waits for the current call-out
                                // to expire.
                                case 1:
                                    pointScored = true;
                                    break;
                                case 5:
                                    messageBox.setLine("Fault!", 0);
                                    SpriteLayers.addText(messageBox);
                                    messageTimer = 30;
                                    break;
                                case 6:
                                    messageBox.setLine("Out!", 0);
                                    SpriteLayers.addText(messageBox);
                                    messageTimer = 30;
                                    break;
                                // Starts the timer without new text, so a pending point message
                                // appears 29 frames later.
                                case 7:
                                    messageTimer = 30;
                                    break;
                                case 8:
                                    sound.playSample(2, 1);
                                    break;
                                case 10:
                                    messageBox.setLine("Double Fault!", 0);
                                    SpriteLayers.addText(messageBox);
                                    messageTimer = 30;
                                    break;
                                case 11:
                                    messageBox.setLine("Net!", 0);
                                    SpriteLayers.addText(messageBox);
                                    messageTimer = 30;
                                    break;
                            }

                            i++;
                        }

                    } else {
                        waitFrame();
                    }
                }
                // Setting phase to 0 stops keyPressed2 and keyReleased2 from feeding match input
                // once the loop has ended.
                phase = 0;
                reset();
            }
            // Shows the championship result: a background, a gender-specific photo, the player's
            // crest and the entered name. It stays until the confirm key sends it to returnState.
            if (state == STATE_FINAL_FOTO) {

                images[0] = new ImageLoader();
                images[1] = new ImageLoader();

                sprites[0] = new Sprite();
                sprites[1] = new Sprite();
                images[0].load("/g/24");
                if (gender == GENDER_MALE) {
                    images[1].load("/g/30");
                } else {
                    images[1].load("/g/31");

                }
                sprites[0].setImage(images[0]);
                sprites[1].setImage(images[1]);
                sprites[0].setPosition(0, 0);
                sprites[1].setPosition(83, 23);

                images[2] = new ImageLoader();
                sprites[2] = new Sprite();
                images[2].load("/g/16");
                sprites[2].setImage(images[2]);
                sprites[2].setPosition(32, 20);
                sprites[2].setClip(14, 10);
                sprites[2].setOriginX(selectedCol);
                sprites[2].setOriginY(selectedRow);
                SpriteLayers.addClipSprite(sprites[2]);
                lettersImage = new ImageLoader();
                lettersImage.load("/g/6");
                playerLetters = new Sprite[NAME_LENGTH];
                for (int i = 0; i < NAME_LENGTH; i++) {
                    playerLetters[i] = new Sprite();
                    playerLetters[i].setImage(lettersImage);
                    playerLetters[i].setClip(8, 0);
                    playerLetters[i].setOriginX(nameLetters[i]);
                    // The name runs along y 43 from x 12, with letters 7 px apart.
                    playerLetters[i].setPosition(12 + 7 * i, 43);
                    SpriteLayers.addClipSprite(playerLetters[i]);
                }
                SpriteLayers.addSprite(sprites[0]);
                SpriteLayers.addSprite(sprites[1]);

                sound.playMidi(4, 1);
                while (state == STATE_FINAL_FOTO && !running) {
                    waitFrame();


                }
                reset();
            }
        }

    }

    /**
     * The keypad digits 2, 4, 6, 8 and 5 are each paired with a negative code for the same
     * direction or select. Key 1 is used as back.
     */
    public void keyPressed2(int keyCode) {
        if (state == STATE_MATCH_LOOP && phase == MATCH_PHASE_RUNNING) {
            // Soft keys -6 and -7 open the pause menu, but only when it is not already open.
            if ((keyCode == -6 || keyCode == -7) && pauseState == 0) {
                pauseMenu = new OptionMenu(this);
                pauseMenu.addItem("Resume", "r");
                pauseMenu.addItem("Exit", "x");
                pauseState = 1;
            }
            // Each direction press sets exactly one of keyDown[0..3] and clears the other three,
            // so a newer direction replaces the older one. Key 2 sets index 0, key 8 index 1, key
            // 4 index 2 and key 6 index 3.
            if (keyCode == Canvas.KEY_NUM2 || keyCode == -1) {
                Autopilot.keyDown[0] = true;
                Autopilot.keyDown[1] = false;
                Autopilot.keyDown[2] = false;
                Autopilot.keyDown[3] = false;
            }
            if (keyCode == Canvas.KEY_NUM4 || keyCode == -3) {
                Autopilot.keyDown[0] = false;
                Autopilot.keyDown[1] = false;
                Autopilot.keyDown[2] = true;
                Autopilot.keyDown[3] = false;
            }
            if (keyCode == Canvas.KEY_NUM6 || keyCode == -4) {
                Autopilot.keyDown[0] = false;
                Autopilot.keyDown[1] = false;
                Autopilot.keyDown[2] = false;
                Autopilot.keyDown[3] = true;
            }
            if (keyCode == Canvas.KEY_NUM8 || keyCode == -2) {
                Autopilot.keyDown[0] = false;
                Autopilot.keyDown[1] = true;
                Autopilot.keyDown[2] = false;
                Autopilot.keyDown[3] = false;
            }
            if (keyCode == Canvas.KEY_NUM5 || keyCode == -5) {
                // The action flag at index 4 is separate from the direction flags and is not
                // cleared by them.
                Autopilot.keyDown[4] = true;
            }
        }

        // Any key leaves the controls screen for the title.
        if (state == STATE_CONTROLS) {
            state = STATE_TITLE;
            return;
        }

        if (state == STATE_GENDER_SELECT) {
            // Keys 4, -1 and -3 select the left picture, male. Keys 6, -2 and -4 select the right
            // picture, female.
            if (keyCode == Canvas.KEY_NUM4 || keyCode == -1 || keyCode == -3) {
                sprites[1].setOriginX(GENDER_MALE);
                sprites[4].setImage(images[4]);
                sprites[4].setPosition(24, 62);
                gender = GENDER_MALE;
            }
            if (keyCode == Canvas.KEY_NUM6 || keyCode == -2 || keyCode == -4) {
                sprites[1].setOriginX(GENDER_FEMALE);
                sprites[4].setImage(images[5]);
                sprites[4].setPosition(109, 62);
                gender = GENDER_FEMALE;
            }
            if (keyCode == Canvas.KEY_NUM5 || keyCode == -5) {

                state = STATE_TEAM_SELECT;
            }
            if (keyCode == Canvas.KEY_NUM1) {
                // Back returns arcade players to the difficulty menu. Other modes go to the title.
                if (gameMode == MODE_ARCADE) {
                    state = STATE_DIFFICULTY_MENU;
                } else {
                    state = STATE_TITLE;
                }
            }
            return;
        }
        if (state == STATE_TEAM_SELECT) {
            // Row and column are clamped to 0..6 rather than wrapped, so row*7+col stays within
            // 0..48.
            if (keyCode == Canvas.KEY_NUM2 || keyCode == -1) {
                selectedRow--;
                if (selectedRow < 0) {
                    selectedRow = 0;
                }
            }
            if (keyCode == Canvas.KEY_NUM4 || keyCode == -3) {
                selectedCol--;
                if (selectedCol < 0) {
                    selectedCol = 0;
                }
            }
            if (keyCode == Canvas.KEY_NUM6 || keyCode == -4) {
                selectedCol++;
                if (selectedCol > 6) {
                    selectedCol = 6;
                }
            }
            if (keyCode == Canvas.KEY_NUM8 || keyCode == -2) {
                selectedRow++;
                if (selectedRow > 6) {
                    selectedRow = 6;
                }
            }
            if (keyCode == Canvas.KEY_NUM5 || keyCode == -5) {
                // Arcade skips name entry and goes straight to preparing the match. Other modes
                // ask for a name first.
                if (gameMode == MODE_ARCADE) {
                    state = STATE_PREPARE_MATCH;
                } else {
                    state = STATE_NAME_ENTRY;
                }


            }
            if (keyCode == Canvas.KEY_NUM1) {
                state = STATE_GENDER_SELECT;
            }
            return;
        }
        if (state == STATE_NAME_ENTRY) {
            int i = 0;
            if (keyCode == Canvas.KEY_NUM2 || keyCode == Canvas.KEY_NUM4 || keyCode == -1 || keyCode == -3) {
                // Frames wrap between 0 and 28. For example, moving down from frame 0 gives 28,
                // and moving up from 28 gives 0.
                i = playerLetters[cursor].getOriginX();
                i--;
                if (i < 0) {
                    i = 28;
                }
                playerLetters[cursor].setOriginX(i);
            }
            if (keyCode == Canvas.KEY_NUM6 || keyCode == Canvas.KEY_NUM8 || keyCode == -2 || keyCode == -4) {
                i = playerLetters[cursor].getOriginX();
                i++;
                if (i > 28) {
                    i = 0;
                }
                playerLetters[cursor].setOriginX(i);
            }
            if (keyCode == Canvas.KEY_NUM5 || keyCode == -5) {
                // The letter is put back on its baseline before the cursor moves, so it does not
                // stay raised.
                playerLetters[cursor].setPosition(cursorBaseX + 24 + 9 * cursor, cursorBaseY + 20);
                cursor++;
                // Confirming the eighth letter keeps the cursor at 7 and moves to the VS screen.
                // The run loop then copies the frames into nameLetters.
                if (cursor > NAME_LENGTH - 1) {
                    cursor = NAME_LENGTH - 1;
                    state = STATE_VS_SCREEN;
                }
            }

            if (keyCode == Canvas.KEY_NUM1) {
                // Back moves the cursor one letter left, stopping at the first letter.
                playerLetters[cursor].setPosition(cursorBaseX + 24 + 9 * cursor, cursorBaseY + 20);
                cursor--;
                if (cursor < 0) {
                    cursor = 0;
                }
            }

            return;
        }
        if (state == STATE_FINAL_FOTO) {
            // Only the confirm key leaves the final screen.
            if (keyCode == Canvas.KEY_NUM5 || keyCode == -5) {
                state = returnState;
            }
            return;
        }
    }

    /**
     * Clears only the flag for the released key. If a newer direction press has already cleared
     * it, this changes nothing.
     */
    public void keyReleased2(int keyCode) {
        if (state == STATE_MATCH_LOOP && phase == MATCH_PHASE_RUNNING) {
            if (keyCode == Canvas.KEY_NUM2 || keyCode == -1) {
                Autopilot.keyDown[0] = false;
            }
            if (keyCode == Canvas.KEY_NUM4 || keyCode == -3) {
                Autopilot.keyDown[2] = false;
            }
            if (keyCode == Canvas.KEY_NUM6 || keyCode == -4) {
                Autopilot.keyDown[3] = false;
            }
            if (keyCode == Canvas.KEY_NUM8 || keyCode == -2) {
                Autopilot.keyDown[1] = false;
            }
            if (keyCode == Canvas.KEY_NUM5 || keyCode == -5) {
                Autopilot.keyDown[4] = false;
            }
        }
    }

    /**
     * Handles picks by current state. Picks made in any other state, such as the save and continue
     * menus, fall through to inputKey for polling.
     */
    public void onMenuChoice(String choice) {
        if (state == STATE_MATCH_LOOP) {
            // Exit closes the pause menu and sets the title, which ends the match loop on its next
            // check.
            if (choice == "x") {
                pauseState = 0;
                pauseMenu.popMenu();
                pauseMenu = null;
                state = STATE_TITLE;
            }

            if (choice == "r") {
                pauseState = 0;
                pauseMenu.popMenu();
                pauseMenu = null;
                // Resuming calls Autopilot.markTick, as the loop does when a match starts.
                Autopilot.markTick();
            }
            return;
        }
        if (state == STATE_MAIN_MENU) {
            if (choice == "s") {
                exit();
            }

            if (choice == "c") {
                state = STATE_CONTROLS;
            }

            if (choice == "n") {
                state = STATE_MODE_MENU;
            }

            if (choice == "r") {
                state = STATE_RUN_CONTINUE_MENU;
            }

            // Credits reruns the logo state. introShown is 1 by then, so the second logo and text
            // line are shown.
            if (choice == "l") {
                state = STATE_LOGO;
            }


            return;
        }
        if (state == STATE_MODE_MENU) {
            if (choice == "e") {
                state = STATE_PREPARE_MATCH;
                gameMode = MODE_TRAINING;
                // Training always plays at normal difficulty.
                difficulty = DIFF_NORMAL;

            }
            if (choice == "a") {
                state = STATE_DIFFICULTY_MENU;
                gameMode = MODE_ARCADE;
            }
            if (choice == "c") {
                // Championship goes to gender select without asking for a difficulty, because
                // PREPARE_MATCH derives it from matchIndex.
                state = STATE_GENDER_SELECT;
                gameMode = MODE_CHAMPIONSHIP;

            }

            return;
        }
        if (state == STATE_DIFFICULTY_MENU) {
            if (choice == "f") {
                difficulty = DIFF_EASY;
                state = STATE_GENDER_SELECT;
            }
            if (choice == "n") {
                difficulty = DIFF_NORMAL;
                state = STATE_GENDER_SELECT;
            }
            if (choice == "d") {
                difficulty = DIFF_HARD;
                state = STATE_GENDER_SELECT;
            }
            return;

        }
        // A fresh copy of the pick is stored for the save, overwrite and continue loops to match
        // against.
        inputKey = new String(choice);
    }
}

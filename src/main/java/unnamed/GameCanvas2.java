/*
 * Drives a 240x320 MIDlet screen through a stack of numeric actions. The top entry, read by
 * resolveAction, selects what processFrame updates, what paintContent draws and where menu
 * callbacks go, while onStateChange does the entry work for each switch, push or pop. Slow setup
 * is split into numbered loading steps held in a circular queue: processFrame runs them for about
 * 100 ms per frame, getLoadingProgress turns the count done into a 16.16 fraction for the loading
 * bar, and each loading action moves on once the queue is empty. Progress and settings are saved
 * as two payloads whose field order is shared by readMainData/writeMainData and
 * readAuxData/writeAuxData. Each payload starts with the MIDlet-Version property, so a payload
 * from another version is ignored.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Inherited fields such as lanes, visited, envIndex, currentState and level are read and written
 * directly here, so the save formats below depend on their sizes and on the base classes keeping
 * them allocated.
 */
public final class GameCanvas2 extends ScreenPanel {
    /**
     * Circular buffer of loading-step ids. It is set to null whenever the queue fully drains, and
     * queueLoadingStep recreates it with ten slots whenever queueCount is zero.
     */
    private int[] commandQueue;
    /**
     * queueHead indexes the next step to run, queueCount is how many steps remain, and
     * pendingCount is how many were queued since the queue last emptied. pendingCount is zeroed by
     * queueLoadingStep on an empty queue and by processFrame on a frame that starts with nothing
     * queued; that zero is what makes getLoadingProgress report -65536.
     */
    private int queueHead = 0, queueCount = 0, pendingCount = 0;
    /**
     * Fraction already shown on the bar when initialize cut a queue short. Later progress is
     * scaled to fill only the part of the bar above this value.
     */
    private int progressOffset = 0;
    /**
     * True from that cut until the next step is queued. While it is true, getLoadingProgress holds
     * the bar at progressOffset.
     */
    private boolean progressReady = false;

    /**
     * Action stack with its top at stackTop. switchTo rewrites the top entry, pushState adds an
     * entry above it and goBack removes it; capacity is ten entries, indexes 0 to 9.
     */
    private int[] stateStack = new int[10];
    private int stackTop = 0;
    /**
     * Filled by loader step 0 and read by index through pickLine in loader step 10, loadState and
     * paintContent.
     */
    private char[][] menuLabels;
    private GraphFont font;
    private Image splashImage;
    /**
     * Softkey label values that loader step 10 picks from menuLabels; the getters near the end of
     * the class hand them out, and each is null until that step has run.
     */
    private Object continueText, backText, menuSelectText, yesText, okText;
    private Object exitText, menuText, deleteText, moreText, cancelText, selectText;
    private char[] upMarker, downMarker;
    /**
     * Saved in the main payload. writeMainData writes ConfigTables.defaultPlayerName instead while
     * this is null.
     */
    private char[] playerName;
    /**
     * Milliseconds added only while action 1 runs, taken from the frame time passed to
     * processFrame.
     */
    private int elapsedMillis;
    /**
     * currentState saved by initialize just before it pushes action 14. When action 5 is
     * re-entered from 14, enterState restores it.
     */
    private int savedState;
    private Image logoImage;
    /**
     * Seeded by loader step 1 from the clock; randomInt relies on that step having run.
     */
    private static Random random;
    /**
     * Read from the MIDlet-Version, MIDlet-Vendor and MIDlet-Name properties in loader step 1.
     * Placeholder text is used when a property is absent.
     */
    private char[] versionName, vendorName, appName;

    public static int numberOfTrials = 0; //the number of trials the game can be played
    public static long trialPlayTime = 0; //the total playing time of a trial (in ms)
    public static long trialStartTime = 0;  //the time at which the trial started
    public static boolean trialExpired = false; //indicates whether the trial time has run out
    /**
     * Saved and restored with the settings flags in the aux payload.
     */
    public static int savedCounter = 0;

    /**
     * In-memory copy of the main payload taken by saveGame; restoreMainData replays it through
     * readMainData.
     */
    private byte[] savedBytes;
    /**
     * Set when the last saveMain call reported failure. Loader step 8 then applies savedBytes
     * after reading the stored record, so the snapshot wins over the stored data.
     */
    private boolean saveFailed = false;

    public GameCanvas2() {
    }

    /**
     * Reads fields in exactly the order writeMainData writes them: version, player name, start
     * index, last index, score count with that many name/score pairs, text, getLevel value,
     * envIndex, the visited flags, Board.totalMoves and level. If the leading version string
     * differs from the running MIDlet-Version, nothing after it is read and every field keeps its
     * value.
     */
    public final void readMainData(DataInputStream in) throws IOException {
        int count = 0;
        MIDlet midlet = AppMidlet.instance;

        String version = midlet.getAppProperty("MIDlet-Version");
        if (version.equals(in.readUTF())) {
            this.playerName = in.readUTF().toCharArray();
            this.startIndex = in.readInt();
            // Keeps lane 0 in step with the restored start index when lane 0 already exists;
            // otherwise only startIndex changes.
            if (this.lanes != null && this.lanes[0] != null) {
                this.lanes[0].phase = this.startIndex;
            }

            this.lastIndex = in.readInt();
            count = in.readInt();
            // The score tables are replaced by arrays of the stored length, so a payload may hold
            // more or fewer than the ten entries that loader step 1 seeds.
            this.setNames(new char[count][]);
            this.setScores(new int[count]);

            int index;
            for (index = 0; index < count; ++index) {
                this.getNames()[index] = in.readUTF().toCharArray();
                this.getScores()[index] = in.readInt();
            }

            this.setText(in.readUTF().toCharArray());
            this.setLevel(in.readInt());
            this.envIndex = in.readInt();
            // Reads exactly visited.length flags, so visited must already have the length used
            // when writing (action 0 allocates 20). Any other length shifts every field read after
            // it.
            index = this.visited.length;

            for (int k = 0; k < index; ++k) {
                this.visited[k] = in.readBoolean();
            }

            Board.totalMoves = in.readInt();
            this.level = in.readInt();
        }
    }

    /**
     * Aux payload, in writeAuxData order: version, enabled flag, GameScreen vibration flag,
     * GameScreen intro flag, savedCounter and language index. A version mismatch leaves all of
     * them unchanged.
     */
    public final void readAuxData(DataInputStream in) throws IOException {
        String version = AppMidlet.instance.getAppProperty("MIDlet-Version");
        if (version.equals(in.readUTF())) {
            this.setEnabled(in.readBoolean());
            GameScreen.vibrationEnabled = in.readBoolean();
            GameScreen.showIntro = in.readBoolean();
            savedCounter = in.readInt();
            this.setLangIndex(in.readInt());
        }
    }

    /**
     * Returns the result of the base class's saveMain and also keeps an in-memory snapshot of the
     * main payload. The mode argument is not used here; saveMain is always called with -1.
     */
    public final boolean saveGame(int mode) {
        // While envIndex is 20 nothing is saved and the call reports success. Leaving that
        // environment later sets envIndex from lastInput and replays savedBytes.
        if (this.envIndex == 20) {
            return true;
        }
        boolean ok = super.saveMain(-1);
        saveFailed = false;
        if (!ok) {
            saveFailed = true;
        }
        // The snapshot is taken even when saveMain failed, so loader step 8 can fall back to it. A
        // serialization error is swallowed and leaves the previous snapshot in place, because
        // savedBytes is assigned only after a full write.
        ByteArrayOutputStream bais = new ByteArrayOutputStream();
        DataOutputStream das = new DataOutputStream(bais);

        try {
            this.writeMainData(das);
            das.flush();
            this.savedBytes = bais.toByteArray();
        } catch (Exception e) {
        } finally {
            try {
                das.close();
            } catch (Exception e) {
            }
        }
        return ok;
    }

    /**
     * Does nothing before the first saveGame. A read error is dropped, so fields read before the
     * error keep their new values.
     */
    private void restoreMainData() {
        if (this.savedBytes != null) {
            ByteArrayInputStream bais = new ByteArrayInputStream(this.savedBytes);
            DataInputStream das = new DataInputStream(bais);

            try {
                this.readMainData(das);
            } catch (Exception e) {
            } finally {
                try {
                    das.close();
                } catch (Exception e) {
                }
            }
        }

    }

    /**
     * Writes the field sequence that readMainData expects, starting with the running
     * MIDlet-Version so a later version rejects the payload. Any change here must be mirrored in
     * readMainData.
     */
    public final void writeMainData(DataOutputStream out) throws IOException {
        MIDlet midlet = AppMidlet.instance;
        String version = midlet.getAppProperty("MIDlet-Version");
        out.writeUTF(version);
        char[] name = this.playerName == null ? ConfigTables.defaultPlayerName : this.playerName;
        out.writeUTF(new String(name));
        int value;
        if (this.lanes == null) {
            value = 0;
        } else {
            value = this.lanes[0] == null ? 0 : this.lanes[0].phase;
        }

        // A positive phase on lane 0 takes priority over startIndex, so the saved start follows
        // the running lane. When lanes or lane 0 is missing, or the phase is zero or negative,
        // startIndex is written instead.
        out.writeInt(value > 0 ? value : this.startIndex);
        out.writeInt(this.lastIndex);
        // With no score array a count of 0 is written and the pair loop is skipped; names are
        // taken from getNames at the same indexes as the scores.
        value = this.getScores() == null ? 0 : this.getScores().length;
        out.writeInt(value);

        for (int index = 0; index < value; ++index) {
            out.writeUTF(new String(this.getNames()[index]));
            out.writeInt(this.getScores()[index]);
        }

        out.writeUTF(new String(this.getText()));
        out.writeInt(this.getLevel());
        out.writeInt(this.envIndex);
        // Writes one flag per visited entry; readMainData reads them back with no length prefix.
        int length = this.visited.length;

        for (int k = 0; k < length; ++k) {
            out.writeBoolean(this.visited[k]);
        }

        out.writeInt(Board.totalMoves);
        out.writeInt(this.level);
    }

    /**
     * Mirror of readAuxData: version string, then the same five settings fields in the same order.
     */
    public final void writeAuxData(DataOutputStream out) throws IOException {
        out.writeUTF(AppMidlet.instance.getAppProperty("MIDlet-Version"));
        out.writeBoolean(this.isEnabled());
        out.writeBoolean(GameScreen.vibrationEnabled);
        out.writeBoolean(GameScreen.showIntro);
        out.writeInt(savedCounter);
        out.writeInt(this.getLangIndex());
    }

    /**
     * Per-frame update. The argument is the frame time in milliseconds, and it is only used by
     * action 1 and by updateMenu and updateGame. In order it handles the trial clock and three
     * one-shot redirect flags, then runs queued loading steps, then runs the work for the current
     * action. Any exception is caught and dropped, which ends the frame early.
     */
    public final void processFrame(int i) {
        try {

            // In action 5 with reactive set, play(0, 0) is restarted whenever isEnabled holds and
            // isPlaying reports false.
            if (this.isEnabled() && !this.isPlaying() && resolveAction() == 5 && reactive) {
                this.play(0, 0);
            }

            // The trial expires once the time since trialStartTime reaches trialPlayTime. For
            // example, a start at 10000 ms with a 300000 ms limit expires at 310000 ms. A start
            // time of 0 or a limit of -1 disables the check.
            if (trialStartTime != 0 && trialPlayTime != -1
                    && System.currentTimeMillis() - trialStartTime >= trialPlayTime) {
                trialExpired = true;
            }

            if (trialExpired) {

                // While the trial is expired, actions 8, 7 and 15 are replaced by action 3. Once
                // currentState is 7, the clock is cleared and state 25 is entered, so this happens
                // once per expiry.
                if (resolveAction() == 8 || resolveAction() == 7
                        || resolveAction() == 15) {
                    switchTo(3);
                }

                if (this.currentState == 7) {
                    trialStartTime = 0;
                    trialExpired = false;
                    this.enterState(25);
                }
            }

            // Same pattern for flagged, ending in state 23. It can also end from currentState 26
            // when the action is neither 15 nor 3.
            if (flagged) {

                if (resolveAction() == 15) {
                    switchTo(3);
                }

                if (this.currentState == 7) {
                    trialStartTime = 0;
                    trialExpired = false;
                    flagged = false;
                    this.enterState(23);
                }

                if (resolveAction() != 15
                        && resolveAction() != 3
                        && this.currentState == 26) {
                    flagged = false;
                    this.enterState(23);
                }
            }

            // Same pattern for highScoreSet, ending by re-entering state 7.
            if (highScoreSet) {

                if (resolveAction() == 15) {
                    switchTo(3);
                }

                if (this.currentState == 7) {
                    trialStartTime = 0;
                    trialExpired = false;
                    highScoreSet = false;
                    this.enterState(7);
                }

                if (resolveAction() != 15
                        && resolveAction() != 3
                        && this.currentState == 26) {
                    highScoreSet = false;
                    this.enterState(7);
                }
            }

            // actionTaken clears the trial clock, so expiry stays off until trialStartTime is set
            // again.
            if (actionTaken) {
                trialStartTime = 0;
                trialExpired = false;
                actionTaken = false;
            }

            // run queued loading steps, spending about 100 ms per tick at most
            if (queueCount > 0) {

                // Start of this frame's budget: steps run until the queue empties or 100 ms have
                // passed, and at least one step always runs even if it alone takes longer.
                long startTime = System.currentTimeMillis();

                while (true) {

                    // Each case is one loading step id as queued by onStateChange.
                    switch (commandQueue[queueHead]) {

                        case 0:
                            // Step 0 loads the text table that step 10 and pickLine read.
                            menuLabels = this.loadText(0);
                            break;

                        case 1:
                            // Step 1 reads the application properties, seeds random, loads the
                            // splash, background and tower images, resets the text-entry settings
                            // and seeds default high scores.
                            MIDlet midlet = AppMidlet.instance;
                            String version = midlet.getAppProperty("MIDlet-Version");
                            this.versionName = version == null ? "?.?.?".toCharArray() : version.toCharArray();
                            String vendor = midlet.getAppProperty("MIDlet-Vendor");
                            this.vendorName = vendor == null ? "??".toCharArray() : vendor.toCharArray();
                            String name = midlet.getAppProperty("MIDlet-Name");
                            this.appName = name == null ? "??".toCharArray() : name.toCharArray();

                            random = new Random(System.currentTimeMillis());
                            logoImage = ResourceUtil.loadImage("/splash.png");
                            this.setBackground(new ImageRef("/bgstrip.png"));
                            this.setImage(ResourceUtil.loadImage("/tower.png"));
                            ResourceUtil.loadImage("/awardsbgimage.png");

                            // A fresh GameState replaces any previous screen state, so menus built
                            // before this step are discarded.
                            this.screenState = new GameState();

                            this.scrollSlot = -1;
                            this.scrollSlots = new short[40];

                            this.setEnabled(false);
                            this.addCode("#3000");
                            this.setLangIndex(-1);
                            this.buffer = new char[0];
                            this.numberBuffer = new char[0];
                            // Multi-tap table: row n lists the characters that key n cycles
                            // through, ending with the digit itself; row 10 is null and row 11
                            // holds the underscore.
                            this.tapKey = -1;
                            this.maxDigits = 10;
                            this.maxLength = 15;
                            this.digitKeys = "0123456789".toCharArray();
                            this.keyLetters = new char[][]{
                                "0".toCharArray(), "1".toCharArray(),
                                "abc2".toCharArray(), "def3".toCharArray(), "ghi4".toCharArray(),
                                "jkl5".toCharArray(), "mno6".toCharArray(), "pqrs7".toCharArray(),
                                "tuv8".toCharArray(), "wxyz9".toCharArray(), null, "_".toCharArray()};
                            // maxLength was just set to 15, and this later assignment leaves it at
                            // 8.
                            this.maxLength = 8;

                            this.setNames(new char[10][]);
                            this.setScores(new int[10]);
                            // Defaults are seeded only when countHighScores reports none. In the
                            // boot queue, step 8 runs after this step and replaces the table with
                            // any stored one.
                            if (this.countHighScores() == 0) {
                                this.setScores(new int[]{
                                    93500, 85000, 75900, 68100, 50450, 49650, 42800, 30250,
                                    21400, 18600});
                                this.setNames(new char[][]{
                                    "Ada".toCharArray(), "Bob".toCharArray(),
                                    "Cleo".toCharArray(), "Dan".toCharArray(), "Eve".toCharArray(),
                                    "Finn".toCharArray(), "Gus".toCharArray(), "Hal".toCharArray(),
                                    "Ivy".toCharArray(), "Jo".toCharArray()});
                            }
                            break;

                        case 2:
                        case 4:
                            // Steps 2 and 4 are handed to runLoadingStep with their own id.
                            this.runLoadingStep(commandQueue[queueHead]);
                            break;

                        case 3:

                            // Pairs of path and MIME type. Pair k>>1 fills sample slot k>>1; for
                            // example, entry 4 (a path) goes to slot 2.
                            String[] sounds = new String[]{
                                "/menu.mid", "audio/midi",
                                "", "audio/midi", "/collapse.mid", "audio/midi",
                                "/envmusic1.mid", "audio/midi", "", "audio/midi", "",
                                "audio/midi", "/chime.mid", "audio/midi"};
                            // Fourteen entries give seven slots.
                            this.allocateSamples(sounds.length >> 1);

                            for (int k = 0; k < sounds.length - 1; k += 2) {
                                // Pairs whose path is the empty literal leave their slot unloaded.
                                // Slots that hasSample already reports are skipped, so running
                                // this step again loads nothing twice.
                                if (sounds[k] != "" && !this.hasSample(k >> 1)) {
                                    this.loadSample(sounds[k], sounds[k + 1], k >> 1);
                                }
                            }
                            break;

                        // Step 5 registers the codes that onCode answers, plus one more when
                        // supportsExtras holds. With no break, it then goes on into the onCommand
                        // call with id 5.
                        case 5:
                            if (this.supportsExtras()) {
                                this.addCode("#4289");
                            }

                            this.addCode("#7172");
                            this.addCode("#2879");
                            this.addCode("#3738");
                            this.addCode("#6364");
                            this.addCode("#3939");
                            this.addCode("#4686");
                            this.addCode("#4687");
                            this.addCode("#9719");
                            
                        case 6:
                        case 12:
                            // Steps 6, 12 and, below, 13 are passed to onCommand with their own
                            // id.
                            this.onCommand(commandQueue[queueHead]);
                            break;

                        case 7:
                            this.initDemoMode();
                            break;

                        case 8: {
                            // Step 8 reads record "a" into the main fields and enables saving. If
                            // the last save failed, the in-memory snapshot is then applied over
                            // what was read.
                            byte[] data = readRecord("a");
                            if (data != null) {
                                DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
                                try {
                                    try {
                                        this.readMainData(in);
                                    } finally {
                                        in.close();
                                    }
                                } catch (Exception e) {
                                }
                            }
                            this.saveEnabled = true;
                            if (this.saveFailed) {
                                this.restoreMainData();
                            }
                            break;
                        }

                        case 9: {
                            // Step 9 reads record "b" into the settings. At boot it runs after
                            // step 1 set the language index to -1, so a stored choice replaces
                            // that.
                            byte[] data = readRecord("b");
                            if (data != null) {
                                DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
                                try {
                                    try {
                                        this.readAuxData(in);
                                    } finally {
                                        in.close();
                                    }
                                } catch (Exception e) {
                                }
                            }
                            this.saveEnabled = true;
                            break;
                        }

                        case 10:
                            // Needs menuLabels from step 0; the boot queue and the 12/13 queues
                            // both place step 0 earlier than this step.
                            continueText = this.pickLine(18, this.menuLabels, 0);
                            backText = this.pickLine(19, this.menuLabels, 0);
                            menuSelectText = this.pickLine(22, this.menuLabels, 0);
                            yesText = this.pickLine(16, this.menuLabels, 0);
                            okText = this.pickLine(17, this.menuLabels, 0);
                            exitText = this.pickLine(20, this.menuLabels, 0);
                            menuText = this.pickLine(23, this.menuLabels, 0);
                            deleteText = this.pickLine(21, this.menuLabels, 0);
                            cancelText = this.pickLine(24, this.menuLabels, 0);
                            selectText = this.pickLine(26, this.menuLabels, 0);
                            moreText = this.pickLine(0, this.menuLabels, 0);
                            upMarker = this.pickLine(35, this.menuLabels, 0);
                            downMarker = this.pickLine(36, this.menuLabels, 0);
                            break;

                        case 11:

                            // Step 11 loads the language data and registers the proportional font
                            // with a single size of 72.
                            this.loadLanguages();
                            int[] sizes = {72};
                            String fontName = "/PROPORTIONAL_PLAIN_LARGE";
                            if (GraphFont.fonts == null) {
                                GraphFont.fonts = new Vector();
                            }
                            Object[] entry = GraphFont.loadFont(fontName);
                            // Slot 3 of the font entry receives the size list. Both the inherited
                            // Base.font and this class's font are then built at size 72.
                            entry[3] = sizes;
                            GraphFont.fonts.addElement(entry);
                            ((Base) this).font = new GraphFont(72);
                            font = new GraphFont(72);
                            break;

                        case 13:
                            this.onCommand(commandQueue[queueHead]);
                            break;

                        default:
                            break;
                    }

                    // Advances the head around the ring. When the last remaining step has run, the
                    // buffer is dropped and the loop ends.
                    queueHead = (queueHead + 1) % commandQueue.length;
                    if (--queueCount <= 0) {
                        queueCount = 0;
                        commandQueue = null;
                        break;
                    }

                    if (System.currentTimeMillis() - startTime >= 100) {
                        break;
                    }
                }
            } else {
                // On a frame that starts with an empty queue, the finished batch is forgotten and
                // getLoadingProgress reports -65536. This is what releases the loading actions
                // below.
                pendingCount = 0;
            }

            int action = resolveAction();
            switch (action) {
                case 0:
                    // Trial limits come from two application properties read with
                    // Integer.parseInt; a parse failure goes to the outer catch and ends the
                    // frame.
                    numberOfTrials = Integer.parseInt(AppMidlet.instance.getAppProperty("VFDemo-NumberOfTrials"));
                    trialPlayTime = (long) Integer.parseInt(AppMidlet.instance.getAppProperty("VFDemo-TrialPlayTime"));

                    // visited is sized here before any record is read, because readMainData fills
                    // exactly visited.length flags.
                    this.visited = new boolean[20];
                    this.resultValues = new char[5][];

                    if (this.splashImage == null) {
                        Image image = ResourceUtil.loadImage("/iplay.png");
                        this.splashImage = image;
                    }

                    // Nothing is queued on the first frame, so this switches straight to action 1,
                    // whose entry queues the boot steps.
                    if (getLoadingProgress() == -65536) {
                        this.switchTo(1);
                        return;
                    }
                    break;

                case 1:
                    this.elapsedMillis = this.elapsedMillis + i;
                    // Action 1 ends only when both the boot queue has drained and more than 2000
                    // ms have passed, so the splash stays for at least two seconds.
                    if (getLoadingProgress() == -65536 && this.elapsedMillis > 2000) {
                        this.switchTo(5);
                        return;
                    }
                    break;

                case 2:
                    introShown = true;
                    if (getLoadingProgress() == -65536) {
                        // Leaves on key 14, 22 or 21, or at once when elapsedMillis already
                        // exceeds 2000. elapsedMillis is not advanced here, so it holds the total
                        // from action 1.
                        if (!this.isPressed(14) && !this.isPressed(22)) {
                            if (this.elapsedMillis <= 2000 && !this.isPressed(21)) {
                                break;
                            }
                        }

                        this.switchTo(5);
                        return;
                    }
                    break;

                case 3:
                case 12:
                    if (getLoadingProgress() == -65536) {
                        this.switchTo(5);
                        return;
                    }
                    break;

                case 4:
                    if (getLoadingProgress() == -65536) {
                        this.switchTo(6);
                        return;
                    }
                    break;

                case 5:
                case 6:
                case 7:
                case 14:
                case 15:
                case 16:
                    // In action 6, key 14 leads to action 2.
                    if (this.currentState == 6 && this.isPressed(14)) {
                        this.switchTo(2);
                        return;
                    }

                    // The splash logo is dropped once currentState 7 is reached; getLogoImage
                    // returns null from then on.
                    if (this.logoImage != null && this.currentState == 7) {
                        this.logoImage = null;
                        System.gc();
                    }

                    updateMenu(i);
                    return;

                case 8:
                    updateGame(i);
                    return;

                case 9:
                case 10:
                case 11:
                    // Environment loading actions move to play (action 8) when their queue drains.
                    // If isEnabled holds and the folder entry for the environment's block is not
                    // the empty literal, the matching IndexTable slot is set to loop and started.
                    if (getLoadingProgress() == -65536) {
                        this.switchTo(8);
                        if (this.isEnabled() && EnvAssets.midiFolders[GameScreen.envBlockMap[this.envIndex]] != "") {
                            this.stopCurrent();
                            this.setLooping(IndexTable.offsets[GameScreen.envBlockMap[this.envIndex]], -1);
                            this.play(IndexTable.offsets[GameScreen.envBlockMap[this.envIndex]], 0);
                        }
                        return;
                    }
                    break;

                case 13:
                    if (getLoadingProgress() == -65536) {
                        this.switchTo(5);
                        return;
                    }
                    break;

                case 17:
                    // The status loading action returns to an environment if showStatusFlag is
                    // set, and otherwise goes on to action 15.
                    if (getLoadingProgress() == -65536) {
                        if (this.showStatusFlag) {
                            this.showStatusFlag = false;
                            if (this.envIndex <= 18) {
                                reloadText = false;
                                // Environments 0 to 18 go to action 11, or to 10 when they map to
                                // the same block as index 21; higher indexes return to action 3.
                                if (GameScreen.envBlockMap[this.envIndex] != GameScreen.envBlockMap[21]) {
                                    this.switchTo(11);
                                } else {
                                    this.switchTo(10);
                                }
                            } else {
                                this.switchTo(3);
                            }
                            return;
                        }

                        this.switchTo(15);
                    }
                    break;

                default:
                    break;
            }
        } catch (Exception ex) {
        }

    }

    /**
     * Draws the current action onto a fixed 240x320 area. Loading actions get a background, a
     * label and a progress bar, menu actions are drawn by paintState, and play by paintWorld. Any
     * Throwable is swallowed, leaving the frame partly drawn.
     */
    public final void paintContent(Graphics g) {
        try {
            switch (resolveAction()) {
                case 0:
                    return;

                case 1:
                case 2:
                case 3:
                case 4:
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                case 17:
                    char[] label;
                    // Action 1 fills the area with the color 16777215 and centres the splash
                    // image; action 2 draws no background, and the other loading actions fill with
                    // the color 6466536.
                    if (resolveAction() == 2 || resolveAction() == 1) {
                        if (resolveAction() == 1) {
                            g.setColor(16777215);
                            g.fillRect(0, 0, 240, 320);
                            if (this.splashImage != null) {
                                g.drawImage(this.splashImage, 120 - (this.splashImage.getWidth() >> 1),
                                        160 - (this.splashImage.getHeight() >> 1), 20);
                            }
                        }
                    } else {
                        g.setColor(6466536);
                        g.fillRect(0, 0, 240, 320);
                    }

                    int progress;
                    // The bar and label appear only while a batch is in progress.
                    if ((progress = this.getLoadingProgress()) != -65536) {
                        // Action 1 draws no label, so it does not depend on font or menuLabels,
                        // which its own queue may still be loading.
                        if (resolveAction() != 1) {
                            label = null;
                            if (resolveAction() != 9 && resolveAction() != 10 && resolveAction() != 11) {
                                if (resolveAction() == 17) {
                                    if (this.showStatusFlag) {
                                        label = this.pickLine(1, this.menuLabels, 0);
                                    } else {
                                        label = this.pickLine(3, this.menuLabels, 0);
                                    }
                                } else {
                                    label = this.pickLine(2, this.menuLabels, 0);
                                }
                            } else {
                                label = this.pickLine(1, this.menuLabels, 0);
                            }

                            g.setColor(16777215);
                            // The label is centred on x 120 with its top one line height above y
                            // 272, just over the bar; anchor 20 is Graphics.TOP | Graphics.LEFT.
                            this.font.drawText(g, label, label.length,
                                    120 - (this.font.getTextWidth(label, label.length) >> 1),
                                    272 - this.font.getLineHeight(), 20);
                        }

                        g.setColor(0);
                        // The outline spans x 36 to 204 and y 273 to 285. The fill starts two
                        // pixels inside and its width is scaled by the progress fraction.
                        g.drawRect(36, 273, 168, 12);
                        g.setColor(11206665);
                        g.fillRect(38, 275, FixedMath.mul(10813440, progress) >> 16, 9);
                    }
                    break;

                case 5:
                case 6:
                case 7:
                case 14:
                case 15:
                case 16:
                    this.paintState(g, this.screenState, this.currentState);
                    break;

                case 8:
                    this.paintWorld(g);
                    break;

                default:
                    break;
            }
        } catch (Throwable t) {

        }
    }

    /**
     * For play and environment-loading actions, releases shared images, cuts any running loading
     * batch short and shows the menu. Then, for action 2, or for action 5 while currentState is 6,
     * 5 or 3, it saves currentState and pushes action 14.
     */
    public final void initialize() {
        int action = resolveAction();

        releaseAssets: {
            switch (action) {

                case 8:
                    break;

                case 9:
                case 10:
                case 11:
                    if (action == 9) {
                        // Only action 9 drops the route grid.
                        this.routeGrid = null;
                    }

                    // Action 10 keeps the shared GameScreen2 images. Actions 9 and 11 release each
                    // non-null image and null its static field, so the next load rebuilds them.
                    if (action != 9 && action != 11) {
                        break;
                    }

                    if (GameScreen2.backdropImage != null) {
                        GameScreen2.backdropImage = null;
                    }

                    if (GameScreen2.groundBackground != null) {
                        GameScreen2.groundBackground.release();
                        GameScreen2.groundBackground = null;
                    }

                    if (GameScreen2.tableImage != null) {
                        GameScreen2.tableImage.release();
                        GameScreen2.tableImage = null;
                    }

                    if (GameScreen2.gradientImage != null) {
                        GameScreen2.gradientImage.release();
                        GameScreen2.gradientImage = null;
                    }

                    if (GameScreen2.shadowImage != null) {
                        GameScreen2.shadowImage.release();
                        GameScreen2.shadowImage = null;
                    }

                    if (GameScreen2.blockImage != null) {
                        GameScreen2.blockImage.release();
                        GameScreen2.blockImage = null;
                    }

                    if (GameScreen2.handsImage != null) {
                        GameScreen2.handsImage.release();
                        GameScreen2.handsImage = null;
                    }

                    if (GameScreen2.envAnimImage != null) {
                        GameScreen2.envAnimImage.release();
                        GameScreen2.envAnimImage = null;
                    }

                    if (GameScreen2.handsImage2 != null) {
                        GameScreen2.handsImage2.release();
                        GameScreen2.handsImage2 = null;
                    }

                    if (GameScreen2.largeNumbersImage != null) {
                        GameScreen2.largeNumbersImage.release();
                        GameScreen2.largeNumbersImage = null;
                    }

                    if (GameScreen2.pauseImage != null) {
                        GameScreen2.pauseImage.release();
                        GameScreen2.pauseImage = null;
                    }

                    if (GameScreen2.prodImage != null) {
                        GameScreen2.prodImage.release();
                        GameScreen2.prodImage = null;
                    }

                    if (GameScreen2.navigatorImage != null) {
                        GameScreen2.navigatorImage.release();
                        GameScreen2.navigatorImage = null;
                    }

                    // The numbered images are released slot by slot for indexes 0 to 3 before the
                    // array itself is dropped.
                    if (GameScreen2.numberedImages != null) {
                        for (int k = 0; k < 4; ++k) {
                            if (GameScreen2.numberedImages[k] != null) {
                                GameScreen2.numberedImages[k].release();
                                GameScreen2.numberedImages[k] = null;
                            }
                        }

                        GameScreen2.numberedImages = null;
                    }

                    if (GameScreen2.arrowsImage != null) {
                        GameScreen2.arrowsImage.release();
                        GameScreen2.arrowsImage = null;
                    }
                    break;

                default:
                    // Other actions skip the queue cut and showMenu.
                    break releaseAssets;
            }

            int offset;
            // Freezes the bar at its current fraction and drops the remaining steps. Example with
            // offset 0, ten steps queued and four left: the new offset is 0 + (1 - 0) × 6/10 =
            // 0.6. The ring array stays allocated, but the next queueLoadingStep starts a fresh
            // one because queueCount is 0.
            if (queueCount > 0) {
                offset = progressOffset;
                progressOffset = offset
                        + FixedMath.div(
                        FixedMath.mul(65536 - progressOffset, (pendingCount - queueCount) << 16),
                        pendingCount << 16);
                progressReady = true;
                queueCount = 0;
            }

            this.showMenu();
        }

        // By operator precedence this reads as action == 2, or action == 5 together with one of
        // the three currentState values.
        if (action == 2
                || action == 5
                && (this.currentState == 6 || this.currentState == 5 || this.currentState
                == 3)) {
            this.savedState = this.currentState;
            this.pushState(14);
        }
    }

    /**
     * Saves settings and then main progress unless destroyed is set. saveGame is skipped for
     * nothing else here, but saves nothing itself while envIndex is 20.
     */
    public final void cleanup() {
        if (!destroyed) {
            this.saveAux(-1);
            this.saveGame(-1);
        }
    }

    /**
     * A 1000 ms frame time while currentState is 3, otherwise 50 ms.
     */
    public final int getFrameTime() {
        return this.currentState == 3 ? 1000 : 50;
    }

    /**
     * Handles the code strings registered through addCode. Most take effect only during play
     * (action 8), and the "#3000" code also saves at once.
     */
    public final void onCode(String code) {
        int action;
        if ((action = resolveAction()) == 8 && code.equals("#3939")) {
            this.nextId = 18;
            // Marks entry 18 as visited, opens it and leaves nextId at 19.
            this.visited[this.nextId] = true;
            this.open(this.nextId++);
            navMode = true;
        }

        if (action == 8 && code.equals("#9719")) {
            this.flagY = true;
        }

        if (code.equals("#3000")) {
            // Clears the text and saves, so the next payload written holds the cleared text.
            this.setText((char[]) null);
            this.saveGame(-1);
        }

        if (action == 8 && code.equals("#7172")) {
            // Adds 5000 to lane 0's score.
            lanes[0].score = lanes[0].score + 5000;
        }

        if (code.equals("#3738") && resolveAction() == 8) {
            this.showStatusFlag = true;
            this.updateStatus();
        }

        if (action == 8 && code.equals("#2879")) {
            this.goToScreen(7);
        }

        if (action == 8 && code.equals("#6364")) {
            keepTurn = true;
        }

        if (action == 8 && code.equals("#4686")) {
            keepStanding = true;
        }

        if (action == 8 && code.equals("#4687")) {
            keepStanding = false;
        }

        // Matched with endsWith, unlike the exact matches above.
        if (code.endsWith("#4289")) {
            this.clearDemoMode();
            this.clearPending();
        }
    }

    /**
     * The stack top is rewritten before onStateChange runs, so resolveAction inside the handler
     * already returns the new state. The stack depth does not change.
     */
    public final void switchTo(int state) {
        int previous = this.stateStack[this.stackTop];
        this.stateStack[this.stackTop] = state;
        this.onStateChange(previous, state);
    }

    /**
     * Pushes above the current top so a later goBack returns to it. Example: stack [5] with
     * pushState(14) gives [5, 14] and runs onStateChange(5, 14).
     */
    public final void pushState(int state) {
        int previous = this.stateStack[this.stackTop];
        this.stateStack[++this.stackTop] = state;
        this.onStateChange(previous, state);
    }

    /**
     * Arguments are evaluated left to right: the current top is read first and stackTop is then
     * decremented, so the handler sees the popped state as from and the one below as to. Example:
     * [5, 14] runs onStateChange(14, 5) and returns 5.
     */
    public final int goBack() {
        this.onStateChange(this.stateStack[this.stackTop], this.stateStack[--this.stackTop]);
        return this.stateStack[this.stackTop];
    }

    /**
     * The action every dispatcher in this class switches on.
     */
    public final int resolveAction() {
        return this.stateStack[this.stackTop];
    }

    /**
     * Entry work for action "to", often chosen by the action "from" that was left. It runs after
     * the stack changes, and several branches switch again, which nests another call.
     */
    private void onStateChange(int from, int to) {
        switch (to) {
            case 1:
                if (offscreenImage == null) {
                    offscreenImage = Image.createImage(240, 320);
                }
                // Order matters: step 11 builds the font, step 1 seeds defaults before steps 9 and
                // 8 overwrite them from the stored records, and step 0 loads menuLabels before
                // step 10 picks labels from them.
                this.queueLoadingStep(7); 
                this.queueLoadingStep(11); 
                this.queueLoadingStep(1); 
                this.queueLoadingStep(2); 
                this.queueLoadingStep(9); 
                this.queueLoadingStep(8); 
                this.queueLoadingStep(0); 
                this.queueLoadingStep(10); 
                this.queueLoadingStep(3); 
                this.queueLoadingStep(4); 
                return;

            case 2:
                // Entering action 2 clears both texts.
                primaryText = null;
                secondaryText = null;
                return;

            case 3:
            case 4:
                this.paused = false;
                // Leaving action 15, or any of actions 7 to 11, while in environment 20 sets
                // envIndex back from lastInput and replays the snapshot. Leaving actions 7 to 11
                // also clears the text and the selection.
                if (from == 15 && this.envIndex == 20) {
                    this.envIndex = this.lastInput;
                    this.restoreMainData();
                }
                if (from == 7 || from == 8 || from == 9 || from == 11 || from == 10) {
                    if (this.envIndex == 20) {
                        this.envIndex = this.lastInput;
                        this.restoreMainData();
                    }
                    this.clearText();
                    this.clearSelection();
                }

                primaryText = null;
                secondaryText = null;

                // Step 4 is queued so actions 3 and 4 show a loading bar until it runs; the
                // current playback is stopped when isEnabled holds.
                this.queueLoadingStep(4);
                
                if (this.isEnabled()) { 
                    this.stopCurrent();
                }

                return; 

            case 5:
                // Action 5's entry depends on where it came from: state 5 after action 2, state 7
                // after 6 or 3 (3 also restarts play), state 0 after boot, 8 after 12, 3 after 13,
                // and the saved state after the overlay 14.
                if (from == 2) { 
                    this.splashImage = null;
                    this.enterState(5); 
                    return; 
                }
                
                if (from == 6) {
                    this.enterState(7);
                    return;
                }

                if (from == 3) {
                    this.enterState(7);
                    if (this.isEnabled()) {
                        this.play(0, 0); 
                        return;
                    }
                } else {
                    if (from == 1) {
                        // The language index is set to 0 when the text has a single language, or
                        // when it has several but none is chosen and hasMultipleLanguages is
                        // false. Otherwise the stored choice, or -1, stays.
                        if (LocalizedText.isMultiLanguage() && this.getLangIndex() == -1 && !this.hasMultipleLanguages() || !LocalizedText.isMultiLanguage()) {
                            this.setLangIndex(0); 
                        }

                        this.enterState(0); 
                        return; 
                    }
                    
                    if (from == 12) {
                        this.enterState(8); 
                        return; 
                    }
                    
                    if (from == 13) {
                        this.enterState(3); 
                        return; 
                    }
                    
                    if (from == 14) { 
                        this.enterState(this.savedState);
                        return; 
                    }
                }
                return; 

            case 6: 
                this.enterState(12); 
                return; 

            case 7: 
                // Entering action 7 from play or a loading action enters state 41; leaving action
                // 8 also stops the current playback.
                if (from == 8 || from == 9 || from == 11 || from == 10 || from == 15
                        || from == 16) {
                    if (from == 16) {
                        // Rewriting the entry below the top to 15 makes a later goBack return to
                        // action 15 instead of 16.
                        this.stateStack[this.stackTop - 1] = 15;
                    }
                    if (from == 8) { 
                        this.stopCurrent();
                    }
                    this.enterState(41); 
                    return; 
                }
                break;

            case 8:
                // Coming from environment loading, a default name is filled in if needed and the
                // state advances. Coming back from action 7, buffers are rebuilt and the
                // environment track restarts when the conditions hold.
                if (from == 9 || from == 11 || from == 10) {
                    if (this.playerName == null) {
                        this.playerName = ConfigTables.defaultPlayerName;
                    }
                    this.advanceState();
                } else if (from == 7) {
                    this.stop(0);
                    this.gameWorld.prepareBuffers();
                    if (this.currentState == 41 
                            && this.isEnabled() 
                            && EnvAssets.midiFolders[GameScreen.envBlockMap[this.envIndex]] != "" 
                            && this.playState != 19 && this.playState != 7) { 
                        this.stopCurrent();
                        this.setLooping(IndexTable.offsets[GameScreen.envBlockMap[this.envIndex]], -1); 
                        this.play(IndexTable.offsets[GameScreen.envBlockMap[this.envIndex]], 0); 
                    }

                    // resetState runs unless the calls above have left action 7 on top of the
                    // stack.
                    if (resolveAction() != 7) {
                        this.resetState(); 
                        return; 
                    }
                } else {
                    // Coming from 15 or 16, play is not resumed: the code loads the next
                    // environment (0 to 18) or goes back to action 3.
                    if (from != 15 && from != 16) {
                        break;
                    }
                    if (this.envIndex <= 18) {
                        if (GameScreen.envBlockMap[this.envIndex] != GameScreen.envBlockMap[21]) {
                            this.switchTo(11); 
                        } else {
                            this.switchTo(10);
                        }

                        return;
                    }

                    if (this.envIndex == 20) { 
                        this.envIndex = this.lastInput; 
                        this.restoreMainData(); 
                    } else {
                        // Any environment above 18 other than 20 resets envIndex to 0.
                        this.envIndex = 0; 
                    }
                    this.switchTo(3); 
                    return; 
                }
                return; 
                
            case 9:
            case 10:
            case 11:
                // Unless returning from action 7, the level state and labels are reset and
                // playback stopped. Step 8 re-reads the stored main record when envIndex is above
                // 0 and not paused.
                if (from != 7) {
                    this.reset();
                    this.clearLabels();
                    if (from == 5) {
                        this.getVersionName();
                    }
                    if (this.envIndex > 0 && !this.paused) {
                        this.queueLoadingStep(8); 
                    }
                    
                    this.stop(0); 
                }
                
                // Each environment loading action adds its own final step: 5 for action 9, 12 for
                // 10 and 6 for 11.
                if (to == 9) { 
                    this.queueLoadingStep(5); 
                }
                if (to == 10) {
                    this.queueLoadingStep(12); 
                }
                if (to == 11) {
                    this.queueLoadingStep(6); 
                } 
                
                primaryText = null; 
                secondaryText = null; 
                return; 

            case 12: 
            case 13:
                // Actions 12 and 13 reload the text and labels and then run step 4.
                this.queueLoadingStep(0); 
                this.queueLoadingStep(10); 
                this.queueLoadingStep(4); 
                return; 

            case 14: 
                // The overlay pushed by initialize enters state 4; goBack from it leads back into
                // action 5 with the saved state.
                this.enterState(4); 
                return; 

            case 15:
                this.stopCurrent(); 
                this.enterState(51); 
                return; 
                
            case 16:
                this.stopCurrent();
                if ("SPR".equals((String) null)) {
                    this.initSpritePoints();
                    return;
                }
                this.enterState(44);
                return;

            case 17:
                // Action 17 queues step 13, and processFrame moves on once it has run.
                this.queueLoadingStep(13);
                break;

            default:
                break;
        }
    }

    /**
     * Appends one step at the tail of the ring. The first step after the queue empties starts a
     * new batch, resetting the head and pendingCount.
     */
    public final void queueLoadingStep(int x) {
        this.progressReady = false;
        if (queueCount == 0) {
            commandQueue = new int[10];
            queueHead = 0;
            pendingCount = 0;
        }

        int length = commandQueue.length;
        // When the ring is full it grows by ten and is unrolled so the head moves to 0. Example:
        // length 10 with the head at 3 copies entries 3 to 9 to 0 to 6 and entries 0 to 2 to 7 to
        // 9; the new step goes to index 10.
        if (queueCount == length) {
            int tail = length - queueHead;
            length += 10;
            int[] grown = new int[length];
            System.arraycopy(commandQueue, queueHead, grown, 0, tail);
            System.arraycopy(commandQueue, 0, grown, tail, queueHead);
            commandQueue = grown;
            queueHead = 0;
        }

        commandQueue[(queueHead + queueCount) % length] = x;
        ++queueCount;
        ++pendingCount;
    }

    // loading progress as a 16.16 fixed-point fraction, or -65536 when nothing is queued
    private int getLoadingProgress() {
        if (pendingCount == 0) {
            return -65536;
        }

        // The fraction of the batch that is done. Example: 10 pending with 4 left gives 6/10,
        // about 39321.
        int result = FixedMath.div((pendingCount - queueCount) << 16, pendingCount << 16);
        if (progressOffset == 0) {
            return result;
        }

        // Frozen after a cut until a new step is queued.
        if (progressReady) {
            return progressOffset;
        }

        // Scales fresh progress into the rest of the bar. Example: with offset 0.6 and half the
        // new batch done, the result is 0.6 + 0.4 × 0.5 = 0.8.
        return progressOffset + FixedMath.mul(65536 - progressOffset, result);
    }

    /**
     * Builds the screen for a key. Action 7 uses openMenu, action 14 builds a one-line screen from
     * text 7 and screen text 76, actions 1, 3 to 6, 15 and 16 use buildScreen, and any other
     * action leaves the result null. Key 7 outside action 5 then switches to 5.
     */
    public final GameState loadState(int key) {
        int action = this.resolveAction();
        GameState result = null;
        // The selection is read before the screen is rebuilt, so layoutButtons receives the
        // previous index.
        int selection = this.screenState.getIndex();
        if (action != 1 && action != 3 && action != 4 && action != 5 && action != 6 && action
                != 15 && action != 16) {
            if (action == 7) {
                result = this.openMenu(key);
            } else if (action == 14) {
                this.initScreen(4, -3, this.pickLine(7, this.menuLabels, 0), -3, -3, null, null);
                this.addLine(4, 0, this.pickLine(76, this.getScreenTexts(), 1), null, -1);
                result = this.finishLayout();
            }
        } else {
            result = this.buildScreen(key);
        }

        super.layoutButtons(result, key, selection);
        if (key == 7 && action != 5) {
            this.switchTo(5);
        }

        return result;
    }

    /**
     * Routes a chosen item. Actions 5, 6, 15 and 16 go to handleSelect, 7 to handleSelection, and
     * in 14 any choice pops the overlay; other actions ignore it.
     */
    public final void onItemChosen(GameState state, int index) {
        int action;
        if ((action = this.resolveAction()) != 5
                && action != 6 && action != 16 && action != 15) {
            if (action == 7) {
                this.handleSelection(state, index);
            } else if (action == 14) {
                this.goBack();
            }
        } else {
            this.handleSelect(state, index);
        }

    }

    /**
     * Passed on only in actions 5 and 6.
     */
    public final void onSlowTick(int value) {
        int action;
        if ((action = this.resolveAction()) == 5 || action == 6) {
            this.handleSlowTick(value);
        }

    }

    /**
     * Passed on only in actions 5 and 6.
     */
    public final void onTick(int value) {
        int action;
        if ((action = this.resolveAction()) == 5 || action == 6) {
            this.handleTick(value);
        }

    }

    /**
     * Actions 5, 6, 15 and 16 go to handleAction and 7 to handleCommand; other actions ignore the
     * item.
     */
    public final void onItemChosenWith(GameState state, int index, Object data) {
        int action;
        if ((action = this.resolveAction()) != 5
                && action != 6 && action != 15 && action != 16) {
            if (action == 7) {
                this.handleCommand(index, data);
            }
        } else {
            this.handleAction(index, data);
        }

    }

    /**
     * Maps keys 14 to 18 to 5, 2, 8, 4 and 6. This applies in action 5 unless currentState is 21,
     * 27 or 28, and in any action other than 5 and 8; otherwise, and for every other key, the
     * result is -1.
     */
    public final int mapKey(int key) {
        int pick = resolveAction();
        int mapped = -1;
        if (pick == 5 &&
                this.currentState != 21
                && this.currentState != 28 && this.currentState
                != 27 || pick != 5 && pick != 8) {
            switch (key) {
                case 14:
                    mapped = 5;
                    break;
                case 15:
                    mapped = 2;
                    break;
                case 16:
                    mapped = 8;
                    break;
                case 17:
                    mapped = 4;
                    break;
                case 18:
                    mapped = 6;
            }
        }

        return mapped;
    }

    /**
     * Draws softkey labels on the bottom text line: left at x 1, right ending at x 239. A null
     * side is skipped.
     */
    public final void drawLabel(Graphics g, char[] left, char[] right) {
        int baseY = 320 - this.font.getLineHeight();
        g.setColor(16777215);

        if (left != null) {
            this.font.drawText(g, left, left.length, 1, baseY, 20);
        }

        if (right != null) {
            this.font.drawText(g, right, right.length,
                    240 - this.font.getTextWidth(right, right.length) - 1, baseY, 20);
        }
    }

    /**
     * Null until loader step 1 has run; the same holds for the vendor and application names.
     */
    protected final char[] getVersionName() {
        return this.versionName;
    }

    protected final char[] getVendorName() {
        return this.vendorName;
    }

    protected final char[] getAppName() {
        return this.appName;
    }

    /**
     * Null until loader step 0 has run; the label getters below are null until step 10.
     */
    public final char[][] getLabels() {
        return this.menuLabels;
    }

    protected final GraphFont getRenderer() {
        return this.font;
    }

    protected final Object getBackKey() {
        return this.backText;
    }

    protected final Object getExitKey() {
        return this.exitText;
    }

    protected final Object getOkKey() {
        return this.okText;
    }

    protected final Object getContinueKey() {
        return this.continueText;
    }

    protected final Object getMenuSelectKey() {
        return this.menuSelectText;
    }

    protected final Object getConfirmKey() {
        return this.yesText;
    }

    protected final Object getMenuKey() {
        return this.menuText;
    }

    /**
     * Null until a stored record or setPlayerName supplies a name.
     */
    protected final char[] getPlayerName() {
        return this.playerName;
    }

    protected final void setPlayerName(char[] playerName) {
        this.playerName = playerName;
    }

    protected final Object getClearKey() {
        return this.deleteText;
    }

    protected final Object getMoreKey() {
        return this.moreText;
    }

    protected final char[] getDownMarker() {
        return this.downMarker;
    }

    protected final char[] getUpMarker() {
        return this.upMarker;
    }

    /**
     * Null before loader step 1 and again once currentState 7 has been reached.
     */
    protected final Image getLogoImage() {
        return this.logoImage;
    }

    /**
     * Pointer input is ignored.
     */
    protected final void pointerPressed(int x, int y) {
    }

    /**
     * Returns the absolute remainder of nextInt() divided by bound, from 0 to |bound| - 1, and 0
     * when bound is 0. Example: nextInt -17 with bound 5 gives -2, returned as 2.
     */
    public static int randomInt(int bound) {
        int result = 0;
        if (bound != 0) {
            result = random.nextInt() % bound;
        }

        if (result < 0) {
            result = -result;
        }

        return result;
    }

    /**
     * Set once action 2 runs.
     */
    private boolean introShown;

    protected final Object getCancelKey() {
        return this.cancelText;
    }

    protected final Object getSelectKey() {
        return this.selectText;
    }
}

/*
 * Drives the game's menu, options, help, high score and trial screens as a state machine keyed by
 * numeric screen ids. buildScreen lays out the screen for an id from the label table loaded by
 * runLoadingStep. handleSelect, handleTick, handleSlowTick and handleAction react to list choices,
 * timer ticks and soft keys by moving to another id through enterState or switchTo. The static
 * flags trialOver and purchasePending, with the trial counters in GameCanvas2, carry the trial and
 * purchase flow across screens 23 to 26 and 49. Parallel names and scores arrays hold the high
 * score table that addHighScore fills and buildHighScoreList shows.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public abstract class MenuScreen2 extends GameScreen4 {

    /**
     * Set by handleSlowTick when every allowed trial is used; while true, screens 23 and 25 lead
     * to screen 25 or to quitting rather than back to the main menu.
     */
    public static boolean                trialOver          = false;
    /**
     * Set when screen 26 is confirmed and cleared the next time screen 23 is left, which then
     * returns to screen 26 instead of the menu.
     */
    private static boolean               purchasePending    = false;
    /**
     * Set when the main menu (7) is built and when the slow tick of screen 5 fires; this class
     * only writes it.
     */
    public static boolean                reactive           = false;
    /**
     * Parallel to names: slot i holds the score shown at rank i + 1, in falling order as kept by
     * addHighScore.
     */
    private int[]                        scores;
    /**
     * A null entry ends the used part of the table, which is how countHighScores finds its size.
     */
    private char[][]                     names;
    /**
     * 1-based rank given to the last score passed to addHighScore, or -1 when that score beat no
     * entry.
     */
    private int                          insertIndex;
    /**
     * Entry i is the visited index checked for row i of screen 50, whose label is 95 + i; the loop
     * there skips row 6.
     */
    private static int[]                 awardPopups        = { 3, 6, 8, 11, 12, 13, 14, 15, 16, 17 };
    /** screen contents. */
    private char[][]                     labels;
    private Image                        image;
    /**
     * Flipped on every fast tick of screens 5 and 6 so their prompt row blinks between label 76
     * and a blank line.
     */
    public boolean                       promptShown        = true;
    /**
     * Seconds shown on screen 3; runLoadingStep sets it to 10 and each 1000 ms tick lowers it by
     * one.
     */
    private int                          soundCountdown;

    /**
     * Set by exitGame just before the MIDlet is destroyed.
     */
    protected boolean                    destroyed;
    /**
     * Set when screen 26 is confirmed; building screen 26 clears it.
     */
    public boolean                       flagged;
    /**
     * Set when screen 26 is left with an exit, back, cancel or menu key.
     */
    public boolean                       highScoreSet       = false;
    /**
     * Whether the Content-Folder app property exists; it chooses label 84 or 113 as the high score
     * title and menu entry.
     */
    private boolean                      contentFolderSet;

    /**
     * Step 2 reads app properties and rearms the screen 3 countdown at 10; every other step loads
     * label table 1 into labels. It always reports the step as done.
     */
    protected final boolean runLoadingStep(int n) {
        if (n == 2) {
            AppMidlet.instance.getAppProperty("UNITYGAMECATALOGURL");

            contentFolderSet = (AppMidlet.instance.getAppProperty("Content-Folder") != null);
            soundCountdown = 10;
        } else {
            labels = loadText(1);
        }
        return true;
    }

    /**
     * Each case calls initScreen with the id, a layout code, an optional title, a parent screen id
     * in the fifth argument and the two soft keys, then adds rows. The second argument of addLine
     * is the row value that getCurrentValue later hands to handleSelect, and the last is the
     * screen that row leads to, or -1. Cases that break share the finishLayout at the end; unknown
     * ids, and screens 2 and 19 in a single-language build, return screenState unchanged.
     */
    protected final GameState buildScreen(int n) {
        drawBackground();

        GameState state = screenState;

        switch (n) {
            case 0:
                // Screens 0 and 1 hold one empty row and have both tick periods set to 0;
                // handleSelect and handleSlowTick move 0 to 1, then 1 on to screen 3, 2 or 25.
                initScreen(0, -16, null, -2, -3, getContinueKey(), getBackKey());
                addLine(0, 0, "".toCharArray(), null, -1);
                state = finishLayout();
                state.setTickPeriod(0);
                state.setSlowTickPeriod(0);
                return state;
            case 1:
                initScreen(1, -12, null, -2, -1, getContinueKey(), getBackKey());
                addLine(1, 0, "".toCharArray(), null, -1);
                state = finishLayout();
                state.setTickPeriod(0);
                state.setSlowTickPeriod(0);
                return state;
            case 2:
                // One row per language, its value being the language index, which handleSelect
                // passes to setLangIndex.
                if (isMultiLanguage()) {
                    initScreen(2, -2, "Language".toCharArray(), -2, -3, getOkKey(), getBackKey());
                    for (int i = 0; i < getLoadState(); i++) {
                        addLine(2, i, getLanguageName(i), null, -1);
                    }
                    state = finishLayout();
                }
                return state;
            case 3:
                initScreen(3, -3, null, -2, -1, getConfirmKey(), getCancelKey());
                // The countdown goes in as the row's only parameter, and handleTick rebuilds this
                // screen every 1000 ms so the number falls from 10 to 0; labels 80 and 79 are
                // picked by whether sound is on.
                char[][] param;
                (param = new char[1][])[0] = Integer.toString(soundCountdown).toCharArray();
                if (isEnabled()) {
                    addLine(3, 0, pickLine(80, labels, 1), param, -1);
                } else {
                    addLine(3, 0, pickLine(79, labels, 1), param, -1);
                }
                state = finishLayout();
                state.setTickPeriod(1000);
                return state;
            case 5:
                initScreen(5, -10, null, -3, -3, getContinueKey(), getBackKey());
                // With promptShown toggled on every 600 ms tick, the row alternates between label
                // 76 and an empty line.
                if (promptShown) {
                    addLine(5, 0, pickLine(76, labels, 1), null, -1);
                } else {
                    addLine(5, 0, "".toCharArray(), null, -1);
                }
                state = finishLayout();
                state.setTickPeriod(600);
                // After 10000 ms, handleSlowTick(5) moves on to the main menu, or to screen 9 in
                // demo mode.
                state.setSlowTickPeriod(10000);
                return state;
            case 6:
                initScreen(6, -11, null, -3, -3, null, getBackKey());
                if (promptShown) {
                    addLine(6, 0, pickLine(76, labels, 1), null, 5);
                } else {
                    addLine(6, 0, "".toCharArray(), null, 5);
                }
                state = finishLayout();
                state.setTickPeriod(600);
                // After 2000 ms, handleSlowTick(6) switches to screen 2.
                state.setSlowTickPeriod(2000);
                return state;
            case 7:
                reactive = true;
                initScreen(7, -2, pickLine(86, labels, 1), -2, -1, getOkKey(), getExitKey());
                // Row value 0 resumes a game, so it is offered only while envIndex is in 1 to 18.
                if (envIndex > 0 && envIndex <= 18) {
                    addLine(7, 0, pickLine(74, labels, 1), null, -1);
                }
                addLine(7, 12, pickLine(61, getLabels(), 0), null, 23);
                addLine(7, 11, pickLine(60, getLabels(), 0), null, 24);
                addLine(7, 3, pickLine(93, labels, 1), null, 50);
                hasMultipleLanguages();
                addLine(7, 5, pickLine(78, labels, 1), null, 8);
                addLine(7, 9, pickLine(contentFolderSet ? 84 : 113, labels, 1), null, 11);
                addLine(7, 8, pickLine(25, getLabels(), 0), null, 13);
                break;
            case 8:
                initScreen(8, -2, pickLine(78, labels, 1), -2, 7, getOkKey(), getBackKey());
                // Row values 1, 4, 5 and 0 match the branches of handleSelect case 8, and each
                // label shows the current setting.
                addLine(8, 1, pickLine(isEnabled() ? 27 : 28, getLabels(), 0), null, -1);
                addLine(8, 4, pickLine(GameScreen.vibrationEnabled ? 37 : 38, getLabels(), 0), null, -1);
                addLine(8, 5, pickLine(GameScreen.showIntro ? 39 : 40, getLabels(), 0), null, -1);
                if (hasMultipleLanguages()) {
                    addLine(8, 0, pickLine(85, labels, 1), null, -1);
                }
                return finishLayout();
            case 11:
                return buildHighScoreList(11, getContinueKey(), -1, getBackKey(), 7);
            case 12:
                return buildHighScoreList(12, getContinueKey(), -2, null, -3);
            case 13:
                return buildHelpScreen(n, 7);
            case 14:
            case 15:
            case 16:
            case 17:
                return buildHelpScreen(n, 13);
            case 18:
                initScreen(18, -3, null, -1, 7, getConfirmKey(), getCancelKey());
                addLine(18, 0, pickLine(88, labels, 1), null, -1);
                break;
            case 19:
                if (isMultiLanguage()) {
                    initScreen(19, -2, pickLine(85, labels, 1), -2, 8, getOkKey(), getBackKey());
                    for (int i = 0; i < getLoadState(); i++) {
                        addLine(19, i, getLanguageName(i), null, -1);
                    }
                    state = finishLayout();
                }
                return state;
            case 20:
                initScreen(20, -3, null, -1, 7, getConfirmKey(),
                        getCancelKey());
                addLine(20, 0, pickLine(83, labels, 1), null, -1);
                break;
            case 21:
                char[] txt = buffer;
                // shows a cursor while more characters can be typed
                if (!tapPending && buffer.length < maxLength) {
                    // For example, buffer "AB" with room left is shown as "AB_" or "AB " depending
                    // on cursorVisible, so the cursor blinks without touching buffer.
                    char[] newTxt = new char[txt.length + 1];
                    System.arraycopy(txt, 0, newTxt, 0, txt.length);
                    newTxt[txt.length] = cursorVisible ? '_' : ' ';
                    txt = newTxt;
                }
                // With text typed the keys are OK and Clear; with an empty buffer there is no OK
                // key and the right key is Back.
                initScreen(21, -5, null, buffer.length != 0 ? -1
                        : -3, -1, buffer.length != 0 ? getOkKey() : null,
                        buffer.length != 0 ? getClearKey() : getBackKey());

                addLine(21, 0, pickLine(82, labels, 1), null, -1);
                addLine(21, 1, txt, null, -1);
                break;
            case 22:
                initScreen(22, -3, null, -2, -3, getContinueKey(), getBackKey());
                addLine(22, 0, pickLine(87, labels, 1), null, -1);
                break;
            case 23:
                initScreen(23, -3, null, -1, -1, getConfirmKey(), getCancelKey());
                addLine(23, 0, pickLine(81, labels, 1), null, -1);
                break;
            case 24:
                // A numberOfTrials of -1 means no limit; otherwise, once savedCounter reaches it,
                // screen 25 is entered and whatever screenState then holds is returned.
                if (GameCanvas2.numberOfTrials != -1 && GameCanvas2.savedCounter >= GameCanvas2.numberOfTrials) {
                    System.out.println("No trials remaining");
                    enterState(25);
                    return screenState;
                }
                System.out.println(GameCanvas2.savedCounter + " of " + GameCanvas2.numberOfTrials + " trials used");
                initScreen(24, -13, null, -1, -1, getOkKey(), getExitKey());
                addLine(24, 0, "".toCharArray(), null, -1);
                break;
            case 25:
                initScreen(25, -14, null, -1, -1, getOkKey(), getExitKey());
                addLine(25, 0, "".toCharArray(), null, -1);
                break;
            case 26:
                // Showing screen 26 restarts the trial clock state and clears flagged.
                GameCanvas2.trialStartTime = 0L;
                GameCanvas2.trialExpired = false;
                flagged = false;
                initScreen(26, -15, null, -1, -1, getOkKey(), getExitKey());
                addLine(26, 0, "".toCharArray(), null, -1);
                break;
            case 47:
                initScreen(47, -3, null, -2, -1, getConfirmKey(), getCancelKey());
                addLine(47, 0, pickLine(92, labels, 1), null, -1);
                break;
            case 49:
                initScreen(49, -2, pickLine(107, labels, 1), -2, -1, getOkKey(), getBackKey());
                // Labels 108 to 112 all get row value 0, so handleSelect takes the level from the
                // row position through getIndex instead.
                for (int i = 108; i <= 112; i++) {
                    addLine(49, 0, pickLine(i, labels, 1), null, -1);
                }
                return finishLayout();
            case 50:
                char[][] param2;
                initScreen(50, -8, pickLine(94, labels, 1), -1, 7, getSelectKey(),
                        getBackKey());
                // off is raised before use, so row i gets label 95 + i; for example row 0 uses
                // label 95 and visited[awardPopups[0]], that is visited[3], which picks label 29
                // if set and 30 if not.
                int off = 94;
                for (int i = 0; i <= 9; i++) {
                    off++;
                    if (i != 6) {
                        int index = awardPopups[i];

                        char[] one = pickLine(off, labels, 1);
                        char[] halfGot = pickLine(visited[index] ? 29 : 30, getLabels(), 0);
                        param2 = new char[2][];

                        param2[0] = one;
                        param2[1] = halfGot;
                        addWrappedLines(50, i, param2, null, -1);
                    }
                }
                return finishLayout();
            case 51:
                drawBackground();
                // The title is label 41 when onHold and envIndex is below 18, 43 when onHold
                // otherwise, and 42 when not onHold.
                initScreen(51, -8, pickLine(
                        onHold ? envIndex < 18 ? 41 : 43 : 42, getLabels(), 0), -1, -1,
                        getContinueKey(), getMenuKey());

                // Rows run from label 44, or 45 on level 20, up to 48, but stop at 47 when the
                // lane's phase equals its score, the game is paused or phase is not positive. Each
                // row pairs label i with resultValues[i - 44]; for example phase 30, score 20,
                // unpaused and envIndex 5 shows labels 44 to 48 with resultValues[0] to [4].
                int i = (envIndex == 20 ? 45 : 44);

                AiPlayer lane = lanes[0];
                int score = lane.phase;
                int limit = score == lane.score || paused || score <= 0 ? 47 : 48;

                for (; i <= limit; i++) {
                    param2 = new char[2][];

                    param2[0] = pickLine(i, getLabels(), 0);
                    param2[1] = resultValues[i - 44];
                    addWrappedLines(51, 0, param2, null, -1);
                }
                break;
            default:
                return state;
        }
        state = finishLayout();
        return state;
    }

    /**
     * Builds help menus 13 and 43 and help pages 14 to 17, each page naming parentId as where Back
     * leads; any other id gives null.
     */
    protected final GameState buildHelpScreen(int n, int parentId) {
        GameState state = null;
        switch (n) {
            case 13:
            case 43:
                initScreen(n, -2, pickLine(25, getLabels(), 0), -2, parentId, getOkKey(), getBackKey());
                addLine(n, 0, pickLine(9, getLabels(), 0), null, 14);
                addLine(n, 1, pickLine(8, getLabels(), 0), null, 15);
                addLine(n, 2, pickLine(10, getLabels(), 0), null, 16);
                // Only menu 13 lists the extra row that opens page 17, which fills labels with the
                // app name, version and vendor.
                if (n == 13) {
                    addLine(n, 3, pickLine(13, getLabels(), 0), null, 17);
                }
                state = finishLayout();
                break;
            case 14:
                state = buildPage(n, 9, getLabels(), 12, null, parentId);
                break;
            case 16:
                state = buildPage(n, 10, getLabels(), 11, null, parentId);
                break;
            case 15:
                char[][] params;
                (params = new char[2][])[0] = (char[]) getMenuKey();
                state = buildPage(n, 8, getLabels(), 52, params, parentId);
                break;
            case 17:
                char[][] aboutParams;
                (aboutParams = new char[3][])[0] = getAppName();
                aboutParams[1] = getVersionName();
                aboutParams[2] = getVendorName();
                state = buildPage(17, 13, getLabels(), 14, aboutParams, parentId);
                break;
        }
        return state;
    }

    /**
     * Builds a one-row page: label titleLine as title and label bodyLine as body, with params
     * filled into the body.
     */
    private GameState buildPage(int n, int titleLine, char[][] texts, int bodyLine, char[][] params, int parentId) {
        initScreen(n, -4, pickLine(titleLine, texts, 0), -1, parentId, getSelectKey(), getBackKey());
        addLine(n, 0, pickLine(bodyLine, texts, 0), params, -1);
        return finishLayout();
    }

    /**
     * Row i + 1 shows the rank and name, such as "3 NAME", paired with the score, for each used
     * table entry as counted by countHighScores.
     */
    private GameState buildHighScoreList(int n, Object selectKey, int choice, Object closeKey, int num) {
        GameState state = null;

        initScreen(n, -8, pickLine(contentFolderSet ? 84 : 113, labels, 1), choice, num, selectKey, closeKey);

        int size = countHighScores();

        for (int i = 0; i < size; i++) {
            char[] name = names[i];

            int score = scores[i];

            char[][] param2 = new char[2][];

            StringBuffer param;

            (param = new StringBuffer()).append(i + 1);
            param.append(" ");
            param.append(name);

            param2[0] = param.toString().toCharArray();
            param2[1] = String.valueOf(score).toCharArray();

            addWrappedLines(n, i + 1, param2, null, -1);
        }

        state = finishLayout();

        return state;
    }

    /**
     * Drops the loaded labels; screens that read labels use this table, so it has to be loaded
     * again by runLoadingStep before they are rebuilt.
     */
    protected final void clearLabels() {
        labels = null;
        reset();
    }

    /**
     * index is the row value set by addLine in buildScreen, not the row position, except where
     * getIndex is read.
     */
    public final void handleSelect(GameState state, int n) {
        int index = state.getCurrentValue();

        switch (n) {
            case 0:
                handleSlowTick(0);
                return;
            case 1:
                handleSlowTick(1);
                return;
            case 2:
                if (isMultiLanguage()) {
                    setLangIndex(index);
                    saveAux(-1);
                    switchTo(13);
                    return;
                }
                break;
            case 3:
                handleAction(n, getConfirmKey());
                return;
            case 5:
                if (isDemoMode()) {
                    enterState(47);
                    return;
                }
                if (isEnabled()) {
                    play(0, 0);
                }
                enterState(7);
                return;
            case 7:
                if (index == 0) {
                    // Resuming goes to screen 9 when routeGrid is null; otherwise it goes to 11
                    // when the current level's block map entry differs from that of level 21, and
                    // to 10 when they match, asking for the text to be reloaded in both cases.
                    if (routeGrid == null) {
                        switchTo(9);
                    } else {
                        if (envBlockMap[envIndex] != envBlockMap[21]) {
                            reloadText = true;
                            switchTo(11);
                        } else {
                            reloadText = true;
                            switchTo(10);
                        }
                    }
                    return;
                }
                if (index == 4) {
                    enterState(21);
                    return;
                }
                break;
            case 8:
                // Each toggle is saved at once, then screen 8 is rebuilt with the highlighted
                // position restored so the cursor stays on the row just changed.
                boolean saveOptions = false;
                if (isMultiLanguage() && index == 0) {
                    enterState(19);
                } else if (index == 1) {
                    setEnabled(!isEnabled());
                    if (isEnabled()) {
                        play(0, 0);
                    }
                    saveOptions = true;
                } else if (index == 4) {
                    saveOptions = true;
                    // The assignment flips the setting, and the short vibration runs only when it
                    // was just turned on.
                    if (GameScreen.vibrationEnabled = !GameScreen.vibrationEnabled) {
                        vibrate(100);
                    }
                } else if (index == 5) {
                    GameScreen.showIntro = !GameScreen.showIntro;
                    saveOptions = true;
                }

                if (saveOptions) {
                    saveAux(-1);
                    int anim = screenState.getIndex();
                    enterState(8);
                    screenState.setIndex(anim);
                }

                return;
            case 12:
                // Select pages down until the list bottom is reached, then returns to the main
                // menu.
                if (!isAtBottom()) {
                    pageDown();
                    return;
                }
                enterState(7);
                return;
            case 19:
                if (isMultiLanguage()) {
                    setLangIndex(index);
                    switchTo(12);
                    saveAux(-1);
                    return;
                }
                break;
            case 22:
                switchTo(2);
                return;
            case 47:
                if (lanes != null) {
                    lanes[0].phase = 0;
                    startIndex = 0;
                }
                envIndex = 0;
                switchTo(9);
                break;
            case 49:
                // Starting a trial level: the trial clock starts only when trialPlayTime is
                // limited, and savedCounter is raised before saveAux so the used trial is kept
                // even if the game stops.
                if (GameCanvas2.trialPlayTime != -1L) {
                    GameCanvas2.trialStartTime = System.currentTimeMillis();
                }
                GameCanvas2.savedCounter++;
                saveAux(-1);
                paused = true;
                setLevel(state.getIndex());
                // The previous level is kept in lastInput before switching to level 20, which
                // buildScreen case 51 treats specially.
                lastInput = envIndex;
                envIndex = 20;
                if (routeGrid == null) {
                    switchTo(9);
                } else {
                    if (envBlockMap[envIndex] != envBlockMap[21]) {
                        reloadText = true;
                        switchTo(11);
                    } else {
                        reloadText = true;
                        switchTo(10);
                    }
                }
                return;
            default:
                break;
        }
    }

    /**
     * Ticks arrive for the screen ids whose slow tick period is set; screens 0 and 1 are also
     * advanced from handleSelect.
     */
    public final void handleSlowTick(int n) {
        if (n == 0) {
            enterState(1);
        } else if (n == 1) {
            // A getLangIndex of -1 in a multi-language build means no language has been chosen
            // yet, so the language list (2) comes first.
            if (!isMultiLanguage() || getLangIndex() != -1) {
                if (GameCanvas2.numberOfTrials != -1 && GameCanvas2.savedCounter >= GameCanvas2.numberOfTrials) {
                    trialOver = true;
                    enterState(25);
                    return;
                }
                enterState(3);
            } else {
                enterState(2);
            }
        } else if (n == 5) {
            reactive = true;
            System.out.println("reactive");
            if (isDemoMode()) {
                switchTo(9);
                return;
            }
            if (isEnabled()) {
                play(0, 0);
            }
            enterState(7);
        } else if (n == 6) {
            switchTo(2);
        }
    }

    /**
     * Fast ticks, at the period set by buildScreen, drive the screen 3 countdown and the blinking
     * prompt of screens 5 and 6.
     */
    public final void handleTick(int n) {
        switch (n) {
            case 3:
                // The screen is built at 10, ticks show 9 down to 0, and the eleventh tick brings
                // the count to -1, which saves and leaves the screen.
                soundCountdown--;
                if (soundCountdown > -1) {
                    buildScreen(3);
                } else {
                    if (!saveAux(-1)) {
                        enterState(22);
                    } else {
                        switchTo(2);
                    }
                }
                break;
            case 5:
            case 6:
                promptShown = !promptShown; buildScreen(n);
                break;
        }
    }

    /**
     * source is compared by identity against the key objects from the getters, so a key not named
     * in a case does nothing there.
     */
    public final void handleAction(int n, Object source) {
        switch (n) {
            case 3:
                // Any other key leaves the sound setting as it was but still saves and moves on.
                if (source == getConfirmKey()) {
                    setEnabled(true);
                } else if (source == getCancelKey()) {
                    setEnabled(false);
                }
                if (saveGame(-1) && saveAux(-1)) {
                    switchTo(2);
                } else {
                    enterState(22);
                }
                break;
            case 7:
                if (source == getExitKey()) {
                    exitGame();
                }
                break;
            case 9:
                enterState(8);
                break;
            case 10:
                break;
            case 11:
            case 14:
            case 15:
            case 16:
            case 17:
            case 50:
                if (!isAtBottom()) {
                    pageDown();
                }
                break;
            case 18:
                if (source == getConfirmKey()) {
                    exitGame();
                }
                break;
            case 20:
                // Confirming a new game clears the level, move count, fall timer and visited
                // marks, saves, then asks for the player's name.
                if (source == getConfirmKey()) {
                    skipStart = true;
                    envIndex = 0;
                    Board.totalMoves = 0;
                    fallTimer = 0;
                    clearVisited(false);
                    saveGame(-1);
                    enterState(21);
                } else if (source == getCancelKey()) {
                    enterState(7);
                }
                break;
            case 21:

                // OK is ignored while the buffer is empty, and Clear removes the last typed
                // character.
                if (source == getOkKey()) {
                    if (buffer.length > 0) {
                        setPlayerName(buffer);
                        enterState(47);
                    }
                } else if (source == getClearKey()) {
                    deleteLast();
                } else if (source == getBackKey()) {
                    enterState(7);
                }
                break;
            case 23:
                if (source == getConfirmKey()) {
                    saveAux(-1);
                    saveGame(-1);
                    // The URL comes from an app property, and a failing platform request is
                    // ignored so the screen still moves on as with cancel.
                    final String url = AppMidlet.instance
                            .getAppProperty("NOKIAURL");
                    try {

                        AppMidlet.instance.platformRequest(url);
                    } catch (Exception ex) {

                    }

                    // After the purchase offer, trialOver leads to screen 25 and purchasePending,
                    // cleared here, to screen 26; otherwise the main menu follows.
                    if (trialOver) {
                        enterState(25);
                    } else if (purchasePending) {
                        purchasePending = false;
                        enterState(26);
                    } else {
                        enterState(7);
                    }

                } else if (source == getCancelKey()) {
                    if (trialOver) {
                        enterState(25);
                    } else if (purchasePending) {
                        purchasePending = false;
                        enterState(26);
                    } else {
                        enterState(7);
                    }
                }
                break;
            case 24:
                if (source == getOkKey()) {
                    enterState(49);
                } else if (source == getExitKey()) {
                    enterState(7);
                }
                break;
            case 25:

                // When the trial is over only the purchase offer or quitting remain; otherwise OK,
                // or a null source, opens the offer and exit or menu go back to the menu.
                if (trialOver) {
                    if (source == getContinueKey() || source == getConfirmKey()) {
                        enterState(23);
                    } else if (source == getBackKey() || source == getExitKey() || source == getCancelKey()) {
                        exitGame();
                    }
                } else if (source == getOkKey() || source == null) {
                    enterState(23);
                } else if (source == getExitKey() || source == getMenuKey()) {
                    enterState(7);
                }
                break;
            case 26:
                System.out.println("its here");
                if (source == getOkKey() || source == getContinueKey() || source == getConfirmKey()) {
                    purchasePending = true;
                    flagged = true;
                } else if (source == getExitKey() || source == getBackKey() ||source == getCancelKey() ||source == getMenuKey()) {
                    System.out.println("its working");
                    highScoreSet = true;
                }
                break;
            case 47:
                // The routing below runs with envIndex 0; the reset to level 1 for keys other than
                // confirm happens only after switchTo returns.
                if (lanes != null) {
                    lanes[0].phase = 0;
                    startIndex = 0;
                }
                envIndex = 0;
                Board.totalMoves = 0;
                fallTimer = 0;
                if (routeGrid == null) {
                    switchTo(9);
                } else {
                    if (envBlockMap[envIndex] != envBlockMap[21]) {
                        reloadText = true;
                        switchTo(11);
                    } else {
                        reloadText = true;
                        switchTo(10);
                    }
                }
                if (source != getConfirmKey()) {
                    lastIndex = -1;
                    envIndex = 1;
                    clearVisited(false);
                }
                break;
            case 49:
                if (source == getBackKey()) {
                    enterState(7);
                }
                break;
            case 51:
                if (source != getMenuKey() && source == getContinueKey()) {
                    enterState(26);
                }
                break;
        }
    }

    /**
     * Both stores are saved before destroyApp so that settings and progress are kept on exit.
     */
    private void exitGame() {
        saveAux(-1);
        saveGame(-1);
        destroyed = true;
        AppMidlet.instance.destroyApp(true);
    }

    public final void showTrialOffer() {
        enterState(24);
    }

    /** Re-enters the current screen. */
    public final void refresh() {
        enterState(currentState);
    }

    /** Inserts a name and score into the high score table. */
    protected final void addHighScore(char[] name, int score) {
        // A null or empty name is stored as "DEFAULT".
        if (name == null || name.length == 0) {
            name = "DEFAULT".toCharArray();
        }

        int i = -1;
        int result = -1;
        int length = scores.length;

        // The new score goes above the first entry it strictly beats, so a tie ranks below the
        // existing score.
        for (i = 0; i < length; i++) {
            if (score > scores[i]) {
                // With no earlier entry (lastIndex -1), every entry from i down moves one slot
                // lower and the last one drops; for example with 10 slots and i = 2, entries 2 to
                // 8 move to 3 to 9.
                if (lastIndex == -1) {
                    System.arraycopy(names, i, names, i + 1, (length - i) - 1);
                    System.arraycopy(scores, i, scores, i + 1, (length - i) - 1);
                } else {
                    // Otherwise only entries i to lastIndex - 1 move down, which overwrites the
                    // previous entry at lastIndex. For example scores 50, 40, 30, 20 with
                    // lastIndex 3 and a new 45 give i = 1, then 50, 40, 40, 30, then 50, 45, 40,
                    // 30.
                    int j = lastIndex;
                    while (j > i) {
                        System.arraycopy(names, j - 1, names, j, 1);
                        System.arraycopy(scores, j - 1, scores, j, 1);

                        j--;
                    }
                }

                lastIndex = i;
                names[i] = name;
                scores[i] = score;

                result = i + 1;
                break;
            }
        }
        i = result;
        insertIndex = i;

        // A score that beat no entry leaves insertIndex at -1 and saves nothing, and demo mode
        // never saves.
        if (insertIndex != -1 && !isDemoMode()) {
            saveGame(-1);
        }
    }

    /** computes high score list size based on number of entries. */
    public final int countHighScores() {
        int i = 0;
        // Counts leading entries up to the first null name and never more than 10; for example
        // names filled in slots 0 to 3 give 4.
        for (i = 0; i < 10; i++) {
            if (names[i] == null) {
                break;
            }
        }
        return i;
    }

    /** Returns the loaded labels. */
    public final char[][] getScreenTexts() {
        return labels;
    }

    protected final Image getImage() {
        return image;
    }

    protected final void setImage(Image image) {
        this.image = image;
    }

    protected final char[][] getNames() {
        return names;
    }

    protected final void setNames(char[][] names) {
        this.names = names;
    }

    protected final int[] getScores() {
        return scores;
    }

    protected final void setScores(int[] scores) {
        this.scores = scores;
    }

    protected final boolean isPromptShown() {
        return promptShown;
    }

    protected abstract char[] getAppName();

    protected abstract char[] getVersionName();

    protected abstract char[] getVendorName();

    /**
     * Called from screen 21 with the typed buffer when OK is pressed.
     */
    protected abstract void setPlayerName(char[] playerName);

    /**
     * Key objects are compared by identity with the source passed to handleAction.
     */
    protected abstract Object getCancelKey();

    protected abstract Object getSelectKey();
}

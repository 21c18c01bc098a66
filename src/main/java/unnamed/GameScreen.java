/*
 * Loads the shared block and navigator tables and the per-environment images when a menu command
 * arrives, then hands control to the concrete screen through abstract hooks. Command 5 fills every
 * LevelTables array from the 55 animation lists of the blocks pack, loads the navigator frames,
 * starts the game and loads text segment 2. Commands 5 and 6 then swap in the images of the
 * environment chosen by gameWorld's display index. Images that fail to load are stored as null on
 * GameScreen2, so drawing code can test for null. During a full load initGame, loadImages and
 * finishLoading run in that order, and the flow methods route to screens 18, 3 and 7.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Abstract base class for the in-game screen. Loads the block tables and the
 * environment images on {@link #onCommand(int)} and holds shared game state.
 */
public abstract class GameScreen extends MenuScreen {

    /** Flow state; set to 1 by {@link #advanceState()}. */
    private int flowState;
    /**
     * World whose display index picks the environment images in onCommand and which paintWorld
     * draws; it must be set before either runs.
     */
    public GameScreen2 gameWorld;
    /** The in-game texts, text segment 2. */
    private char[][] gameTexts;
    /** Environment index for each entry; entry 21 is set on loading. */
    public static int[] envBlockMap = { 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 2, 0, 0, -1 };
    /** When {@code true}, {@link #advanceState()} goes to screen 18 instead of 3. */
    public static boolean showIntro = true;
    public static boolean vibrationEnabled = false;

    public boolean paused = false;
    /**
     * Index whose envBlockMap group is copied into entry 21 once the environment images are
     * loaded.
     */
    public int envIndex;

    public int lastInput;

    public char[][] resultValues;

    /**
     * Package-private, so only classes in this package can create the screen.
     */
    GameScreen() {
    }

    /**
     * Returns true for every command. Command 5 rebuilds the tables and falls through to image
     * loading. Command 6 only reloads the images. Command 12 skips both and only refreshes texts
     * and calls finishLoading. Command 13 saves and returns at once, and any other command does
     * nothing.
     */
    protected final boolean onCommand(int cmd) {
        // Breaking out of this label skips the environment image loading but still runs the text
        // refresh and finishLoading below.
        loadEnvironment: {
            switch (cmd) {
                case 5:
                    try {
                        // Every table is reallocated before parsing, so values from an earlier
                        // load never survive; these lengths fix the index ranges the list loop
                        // writes to.
                        LevelTables.frameStarts = new int[0x02];
                        LevelTables.frameSizes = new int[0x02];
                        LevelTables.spriteX = new int[0x02];
                        LevelTables.spriteY = new int[0x02];
                        LevelTables.spriteW = new int[0x02];
                        LevelTables.spriteH = new int[0x02];
                        LevelTables.tileX = new int[0x02];
                        LevelTables.tileY = new int[0x02];
                        LevelTables.tileW = new int[0x10];
                        LevelTables.tileH = new int[0x10];
                        LevelTables.hitX = new int[0x10];
                        LevelTables.hitY = new int[0x10];
                        LevelTables.hitW = new int[0x10];
                        LevelTables.hitH = new int[0x10];
                        LevelTables.overlayW = new int[0x10];
                        LevelTables.overlayH = new int[0x10];
                        LevelTables.edgeX = new int[0x10];
                        LevelTables.edgeY = new int[0x10];
                        LevelTables.handX = new int[0x0F];
                        LevelTables.handY = new int[0x0F];
                        LevelTables.handW = new int[0x0F];
                        LevelTables.handH = new int[0x0F];
                        LevelTables.frameTable = new int[0x02][0x10];
                        LevelTables.animTable = new int[0x02][0x10];
                        LevelTables.stateA = new int[0x02];
                        LevelTables.stateB = new int[0x02];
                        LevelTables.stateC = new int[0x02];
                        LevelTables.stateD = new int[0x02];
                        LevelTables.partX = new int[0x05];
                        LevelTables.partY = new int[0x05];
                        LevelTables.partW = new int[0x05];
                        LevelTables.partH = new int[0x05];
                        LevelTables.cornerX = new int[0x05];
                        LevelTables.cornerY = new int[0x05];
                        // Loads the blocks pack together with the block, power-up and hand images
                        // named in the second argument.
                        DataBlock blocksData = DataBlock.load("/blocks.uspac",
                                "/blocks.png,/powerups.png,/hands.png", null);
                        // The count must match the ranges below: lists 0–15 fill the tile tables,
                        // 16–30 the hand tables, 31–46 frameTable and animTable, 47–48 stateA and
                        // stateB, 49–50 stateC and stateD, 51–52 frameStarts to spriteY, and 53–54
                        // spriteW to tileY.
                        int listCount = 55;
                        // Copy the frame data of each of the 55 animations into LevelTables.
                        for (int list = 0; list < listCount; list++) {
                            short table[] = blocksData.getData();
                            // Each list header is seven shorts starting at offset 3, with the
                            // first item's position in slot 5 and the item count in slot 6; list 2
                            // reads its header at 3 + 14 = 17.
                            int listHeader = 0x03 + list * 0x07;
                            int itemStart = table[listHeader + 0x05];
                            int itemCount = table[listHeader + 0x06];
                            // Field records are indexed from the base DataBlock.lengthOf returns,
                            // five shorts per record, of which slots 1 to 4 are read.
                            int fieldBase = DataBlock.lengthOf(table);
                            for (int item = 0; item < itemCount; item++) {
                                // Items are four shorts apart: slot 0 picks the field record and
                                // slots 1 and 2 hold the item's x and y offsets.
                                final int itemIndex = itemStart + (item << 0x02);
                                final int field = fieldBase
                                        + table[itemIndex] * 0x05;
                                int fieldX = table[field + 0x01];
                                int fieldY = table[field + 0x02];
                                int fieldW = table[field + 0x03];
                                int fieldH = table[field + 0x04];
                                int offsetX = table[itemIndex + 0x01];
                                int offsetY = table[itemIndex + 0x02];
                                // For lists 0–15 only the first two items are used: item 0
                                // supplies the field rectangle for tileW to hitY, and item 1
                                // supplies both its rectangle and its offsets.
                                if (list < 0x10) {
                                    if (item == 0x00) {
                                        LevelTables.tileW[list] = fieldX;
                                        LevelTables.tileH[list] = fieldY;
                                        LevelTables.hitX[list] = fieldW;
                                        LevelTables.hitY[list] = fieldH;
                                    }
                                    if (item == 0x01) {
                                        LevelTables.hitW[list] = fieldX;
                                        LevelTables.hitH[list] = fieldY;
                                        LevelTables.overlayW[list] = fieldW;
                                        LevelTables.overlayH[list] = fieldH;
                                        LevelTables.edgeX[list] = offsetX;
                                        LevelTables.edgeY[list] = offsetY;
                                    }
                                } else {
                                    if (list < 0x1f) {
                                        // Subtracting tileW.length (16) maps lists 16–30 onto hand
                                        // slots 0–14; every item writes here, so the last item of
                                        // the list wins.
                                        LevelTables.handX[list - LevelTables.tileW.length] = fieldX;
                                        LevelTables.handY[list - LevelTables.tileW.length] = fieldY;
                                        LevelTables.handW[list - LevelTables.tileW.length] = fieldW;
                                        LevelTables.handH[list - LevelTables.tileW.length] = fieldH;
                                    } else {
                                        if (list < 0x2f) {
                                            if (item == 0x01) {
                                                // The index is list − 16 − 15, so list 40 writes
                                                // slot 9; item 1 goes to frameTable and item 2 to
                                                // animTable, with row 0 taking x and row 1 taking y.
                                                LevelTables.frameTable[0x00][list - LevelTables.tileW.length
                                                        - LevelTables.handX.length] = offsetX;
                                                LevelTables.frameTable[0x01][list - LevelTables.tileW.length
                                                        - LevelTables.handX.length] = offsetY;
                                            }
                                            if (item == 0x02) {
                                                LevelTables.animTable[0x00][list - LevelTables.tileW.length
                                                        - LevelTables.handX.length] = offsetX;
                                                LevelTables.animTable[0x01][list - LevelTables.tileW.length
                                                        - LevelTables.handX.length] = offsetY;
                                            }
                                        } else if (list < 49) {
                                            if (item == 0x01) {
                                                // The extra 16 skips the frame lists, so list 47
                                                // maps to slot 0 and list 48 to slot 1.
                                                LevelTables.stateA[list - LevelTables.tileW.length
                                                        - LevelTables.handX.length - 0x10] = offsetX;
                                                LevelTables.stateB[list - LevelTables.tileW.length
                                                        - LevelTables.handX.length - 0x10] = offsetY;
                                            }
                                        } else if (list < 0x33) {
                                            if (item == 0x01) {
                                                LevelTables.stateC[list - LevelTables.tileW.length
                                                        - LevelTables.handX.length - 0x10 - 0x02] = offsetX;
                                                LevelTables.stateD[list - LevelTables.tileW.length
                                                        - LevelTables.handX.length - 0x10 - 0x02] = offsetY;
                                            }
                                        } else if (list < 0x35) {
                                            // Lists 51 and 52 write slots 0 and 1 here, and lists
                                            // 53 and 54 write the same slots of the sprite and
                                            // tile tables below, each overwritten by every item's
                                            // field rectangle.
                                            LevelTables.frameStarts[list - LevelTables.tileW.length
                                                    - LevelTables.handX.length - 0x10 - 0x04] = fieldX;
                                            LevelTables.frameSizes[list - LevelTables.tileW.length
                                                    - LevelTables.handX.length - 0x10 - 0x04] = fieldY;
                                            LevelTables.spriteX[list - LevelTables.tileW.length
                                                    - LevelTables.handX.length - 0x10 - 0x04] = fieldW;
                                            LevelTables.spriteY[list - LevelTables.tileW.length
                                                    - LevelTables.handX.length - 0x10 - 0x04] = fieldH;
                                        } else {
                                            LevelTables.spriteW[list - LevelTables.tileW.length
                                                    - LevelTables.handX.length - 0x10 - 0x06] = fieldX;
                                            LevelTables.spriteH[list - LevelTables.tileW.length
                                                    - LevelTables.handX.length - 0x10 - 0x06] = fieldY;
                                            LevelTables.tileX[list - LevelTables.tileW.length
                                                    - LevelTables.handX.length - 0x10 - 0x06] = fieldW;
                                            LevelTables.tileY[list - LevelTables.tileW.length
                                                    - LevelTables.handX.length - 0x10 - 0x06] = fieldH;
                                        }
                                    }
                                }
                            }
                        }
                        DataBlock navigatorData = null;
                        // The navigator pack, with its arrow, navigator and font images, is passed
                        // to LevelTables.loadFrames with 0 and then 1 as the second argument.
                        navigatorData = DataBlock.load("/navigator.uspac",
                                "/arrows.png,/navigator.png,/jenga_font.png", null);
                        LevelTables.loadFrames(navigatorData, 0, 0);
                        LevelTables.loadFrames(navigatorData, 1, 0);
                        // Requests a collection after parsing and before initGame runs.
                        System.gc();
                        initGame();
                        // Texts are loaded after initGame, and reloadText is cleared so the checks
                        // further down do not load segment 2 a second time.
                        gameTexts = loadText(2);
                        reloadText = false;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 6:
                    break;
                case 12:
                    break loadEnvironment;
                case 13:
                    // Saving returns before finishLoading, unlike commands 5, 6 and 12.
                    saveGame(-1);
                    return true;
                default:
                    return true;
            }
            // Reached by commands 5 and 6; after a successful command 5, reloadText is already
            // false.
            if (reloadText) {
                gameTexts = loadText(2);
                reloadText = false;
            }
            // Release the previous environment's images before loading the current ones.
            GameScreen2 world = gameWorld;
            // The per-environment images are dropped and a collection is requested, so the old set
            // can be freed before the new one loads; the shared images checked for null below are
            // kept across environments.
            GameScreen2.blockImage = null;
            GameScreen2.envAnimImage = null;
            GameScreen2.gradientImage = null;
            GameScreen2.groundBackground = null;
            GameScreen2.shadowImage = null;
            GameScreen2.tableImage = null;
            System.gc();
            // File names use the environment group plus one: a display index of 8 maps to group 1
            // in envBlockMap and loads /blocksenv2.png.
            if ((GameScreen2.blockImage = new ImageRef("/blocksenv"
                    + (envBlockMap[world.display.envIndex] + 1) + ".png")).isEmpty()) {
                GameScreen2.blockImage = null;
            }
            // The four numbered images are loaded once and kept for later environments; a missing
            // one leaves a null slot.
            if (GameScreen2.numberedImages == null) {
                GameScreen2.numberedImages = new ImageRef[4];
                for (int k = 0; k < 4; k++) {
                    GameScreen2.numberedImages[k] = new ImageRef("/" + k + ".png");
                    if (GameScreen2.numberedImages[k].isEmpty()) {
                        GameScreen2.numberedImages[k] = null;
                    }
                }
            }
            world.showSprites = true;
            // These shared images are loaded only while null, so a failed load is tried again on
            // the next command that gets here.
            if (GameScreen2.prodImage == null && (GameScreen2.prodImage = new ImageRef("/prod.png")).isEmpty()) {
                GameScreen2.prodImage = null;
            }
            if (GameScreen2.arrowsImage == null && (GameScreen2.arrowsImage = new ImageRef("/arrows.png")).isEmpty()) {
                GameScreen2.arrowsImage = null;
            }
            if (GameScreen2.pauseImage == null && (GameScreen2.pauseImage = new ImageRef("/pause.png")).isEmpty()) {
                GameScreen2.pauseImage = null;
            }
            if (GameScreen2.navigatorImage == null
                    && (GameScreen2.navigatorImage = new ImageRef("/navigator.png")).isEmpty()) {
                GameScreen2.navigatorImage = null;
            }
            if (GameScreen2.handsImage == null && (GameScreen2.handsImage = new ImageRef("/hands.png")).isEmpty()) {
                GameScreen2.handsImage = null;
            }
            if (GameScreen2.handsImage2 == null && (GameScreen2.handsImage2 = new ImageRef("/hands.png")).isEmpty()) {
                GameScreen2.handsImage2 = null;
            }
            // The animation image comes from EnvAssets by group, so as the table stands groups 1
            // and 2 both use /env2anim.png.
            if (EnvAssets.envAnimPaths[envBlockMap[world.display.envIndex]] != ""
                    && (GameScreen2.envAnimImage = new ImageRef(
                            EnvAssets.envAnimPaths[envBlockMap[world.display.envIndex]])).isEmpty()) {
                GameScreen2.envAnimImage = null;
            }
            String gradPath = "/gradenv" + (envBlockMap[world.display.envIndex] + 1) + ".png";
            if ((GameScreen2.gradientImage = new ImageRef(gradPath)).isEmpty()) {
                GameScreen2.gradientImage = null;
            }
            String bgPath;
            if ((bgPath = "/bgobjectsenv" + (envBlockMap[world.display.envIndex] + 1) + ".png") != ""
                    && (GameScreen2.groundBackground = new ImageRef(bgPath)).isEmpty()) {
                GameScreen2.groundBackground = null;
            }
            String tablePath = "/tableenv" + (envBlockMap[world.display.envIndex] + 1) + ".png";
            if ((GameScreen2.tableImage = new ImageRef(tablePath)).isEmpty()) {
                GameScreen2.tableImage = null;
            }
            String shadowPath;
            if ((shadowPath = "/shadowenv" + (envBlockMap[world.display.envIndex] + 1) + ".png") != ""
                    && (GameScreen2.shadowImage = new ImageRef(shadowPath)).isEmpty()) {
                GameScreen2.shadowImage = null;
            }
            // Unlike the shared images above, the large-number image is loaded again on every
            // command that reaches this point.
            if ((GameScreen2.largeNumbersImage = new ImageRef("/lnum.png")).isEmpty()) {
                GameScreen2.largeNumbersImage = null;
            }
            // loadImages runs once every GameScreen2 image field has been set or nulled, so the
            // subclass sees the final set.
            loadImages();
            // Entry 21 takes the group of envIndex after each load, replacing its initial −1.
            envBlockMap[21] = envBlockMap[envIndex];
        }
        // Reached by every command that gets past the switch; for command 12 this is the only text
        // refresh.
        if (reloadText) {
            gameTexts = loadText(2);
            reloadText = false;
        }
        finishLoading();
        return true;
    }

    /**
     * Drops segment 2; getGameTexts then returns null until onCommand reloads it, which happens
     * for command 5 or whenever reloadText is set.
     */
    protected final void clearText() {
        gameTexts = null;
    }

    /** Sets the flow state to 1 and shows screen 18 when the intro is enabled, else screen 3. */
    protected final void advanceState() {
        flowState = 1;
        switch (flowState) {
            case 0x01:
                if (showIntro) {
                    goToScreen(18);
                    return;
                }
                goToScreen(3);
                break;
        }
    }

    /** Clears the primary and secondary text. */
    protected final void resetState() {
        clearRefs();
    }

    /** Returns the in-game texts, text segment 2. */
    public final char[][] getGameTexts() {
        return gameTexts;
    }

    /** Clears the primary and secondary text. */
    protected final void clearRefs() {
        secondaryText = null;
        primaryText = null;
    }

    /** Returns the flow state. */
    protected final int getFlowState() {
        return flowState;
    }

    /**
     * Shows screen 7.
     */
    protected final void showMenu() {
        // Uses pushState rather than goToScreen.
        pushState(7);
    }

    /**
     * Drawing is delegated to gameWorld, which must be non-null before the first paint.
     */
    protected final void paintWorld(Graphics paramGraphics) {
        gameWorld.paint(paramGraphics);
    }

    protected abstract void addHighScore(char[] name, int score);

    protected abstract int drawLines(Graphics g, GraphFont font, char[][] lines, int x,
                                     int y, int width, int topIndex, int maxLines,
                                     boolean center, int gap);

    protected abstract void drawLabel(Graphics g, char[] left, char[] right);

    protected abstract GraphFont getRenderer();

    protected abstract char[] getPlayerName();

    /**
     * Called once the block and navigator tables are parsed and before text segment 2 is loaded.
     */
    protected abstract void initGame();

    /**
     * Called as the last step of onCommand for commands 5, 6 and 12, after any text reload.
     */
    protected abstract void finishLoading();

    /**
     * advanceState calls this with 18 or 3.
     */
    protected abstract void goToScreen(int screen);

    /**
     * Called after every GameScreen2 image field has been set or nulled and before envBlockMap
     * entry 21 is updated.
     */
    protected abstract void loadImages();

}

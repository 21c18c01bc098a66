package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Abstract base class for the in-game screen. Loads the block tables and the
 * environment images on {@link #onCommand(int)} and holds shared game state.
 */
public abstract class GameScreen extends MenuScreen {

    /** Flow state; set to 1 by {@link #advanceState()}. */
    private int flowState;
    public GameScreen2 gameWorld;
    /** Text lines loaded from table 2. */
    private char[][] textLines2;
    /** Environment index for each entry; entry 21 is set on loading. */
    public static int[] envBlockMap = { 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 2, 0, 0, -1 };
    /** When {@code true}, {@link #advanceState()} goes to screen 18 instead of 3. */
    public static boolean showIntro = true;
    public static boolean recordingEnabled = false;

    public boolean paused = false;
    public int envIndex;

    public int lastInput;

    public char[][] helpLines;

    GameScreen() {
    }

    protected final boolean onCommand(int cmd) {
        loadEnvironment: {
            switch (cmd) {
                case 5:
                    try {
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
                        LevelTables.animIndex = new int[0x10];
                        LevelTables.animTimes = new int[0x10];
                        LevelTables.edgeX = new int[0x10];
                        LevelTables.edgeY = new int[0x10];
                        LevelTables.soundIds = new int[0x0F];
                        LevelTables.soundLens = new int[0x0F];
                        LevelTables.colorTable = new int[0x0F];
                        LevelTables.paletteIndex = new int[0x0F];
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
                        DataBlock ulnusCon = DataBlock.load("/blocks.uspac",
                                "/blocks.png,/powerups.png,/hands.png", null);
                        int uspacsx = 55;
                        // Copy the frame data of each of the 55 animations into LevelTables.
                        for (int uspacx = 0; uspacx < uspacsx; uspacx++) {
                            int animsLoopX = uspacx;
                            DataBlock animations = ulnusCon;
                            short bytes2[] = animations.getData();
                            int blocksTilesetIndex = 0x03 + animsLoopX * 0x07;
                            int blocksCollisionData = bytes2[blocksTilesetIndex + 0x05];
                            int blocksImageDataSize = bytes2[blocksTilesetIndex + 0x06];
                            int tilesPos = DataBlock.lengthOf(bytes2);
                            for (int tileIndex = 0; tileIndex < blocksImageDataSize; tileIndex++) {
                                final int tilesetBlockIndex = blocksCollisionData + (tileIndex << 0x02);
                                final int tilesBufferBlock = tilesPos
                                        + bytes2[tilesetBlockIndex] * 0x05;
                                int blocksCountLoop = bytes2[tilesBufferBlock + 0x01];
                                int blocksFramesIndex = bytes2[tilesBufferBlock + 0x02];
                                int count = bytes2[tilesBufferBlock + 0x03];
                                int blocksIdLoop = bytes2[tilesBufferBlock + 0x04];
                                int tFrameWidth = bytes2[tilesetBlockIndex + 0x01];
                                int tFrameHeight = bytes2[tilesetBlockIndex + 0x02];
                                if (uspacx < 0x10) {
                                    if (tileIndex == 0x00) {
                                        LevelTables.tileW[uspacx] = blocksCountLoop;
                                        LevelTables.tileH[uspacx] = blocksFramesIndex;
                                        LevelTables.hitX[uspacx] = count;
                                        LevelTables.hitY[uspacx] = blocksIdLoop;
                                    }
                                    if (tileIndex == 0x01) {
                                        LevelTables.hitW[uspacx] = blocksCountLoop;
                                        LevelTables.hitH[uspacx] = blocksFramesIndex;
                                        LevelTables.animIndex[uspacx] = count;
                                        LevelTables.animTimes[uspacx] = blocksIdLoop;
                                        LevelTables.edgeX[uspacx] = tFrameWidth;
                                        LevelTables.edgeY[uspacx] = tFrameHeight;
                                    }
                                } else {
                                    if (uspacx < 0x1f) {
                                        LevelTables.soundIds[uspacx - LevelTables.tileW.length] = blocksCountLoop;
                                        LevelTables.soundLens[uspacx - LevelTables.tileW.length] = blocksFramesIndex;
                                        LevelTables.colorTable[uspacx - LevelTables.tileW.length] = count;
                                        LevelTables.paletteIndex[uspacx - LevelTables.tileW.length] = blocksIdLoop;
                                    } else {
                                        if (uspacx < 0x2f) {
                                            if (tileIndex == 0x01) {
                                                LevelTables.frameTable[0x00][uspacx - LevelTables.tileW.length
                                                        - LevelTables.soundIds.length] = tFrameWidth;
                                                LevelTables.frameTable[0x01][uspacx - LevelTables.tileW.length
                                                        - LevelTables.soundIds.length] = tFrameHeight;
                                            }
                                            if (tileIndex == 0x02) {
                                                LevelTables.animTable[0x00][uspacx - LevelTables.tileW.length
                                                        - LevelTables.soundIds.length] = tFrameWidth;
                                                LevelTables.animTable[0x01][uspacx - LevelTables.tileW.length
                                                        - LevelTables.soundIds.length] = tFrameHeight;
                                            }
                                        } else if (uspacx < 49) {
                                            if (tileIndex == 0x01) {
                                                LevelTables.stateA[uspacx - LevelTables.tileW.length
                                                        - LevelTables.soundIds.length - 0x10] = tFrameWidth;
                                                LevelTables.stateB[uspacx - LevelTables.tileW.length
                                                        - LevelTables.soundIds.length - 0x10] = tFrameHeight;
                                            }
                                        } else if (uspacx < 0x33) {
                                            if (tileIndex == 0x01) {
                                                LevelTables.stateC[uspacx - LevelTables.tileW.length
                                                        - LevelTables.soundIds.length - 0x10 - 0x02] = tFrameWidth;
                                                LevelTables.stateD[uspacx - LevelTables.tileW.length
                                                        - LevelTables.soundIds.length - 0x10 - 0x02] = tFrameHeight;
                                            }
                                        } else if (uspacx < 0x35) {
                                            LevelTables.frameStarts[uspacx - LevelTables.tileW.length
                                                    - LevelTables.soundIds.length - 0x10 - 0x04] = blocksCountLoop;
                                            LevelTables.frameSizes[uspacx - LevelTables.tileW.length
                                                    - LevelTables.soundIds.length - 0x10 - 0x04] = blocksFramesIndex;
                                            LevelTables.spriteX[uspacx - LevelTables.tileW.length
                                                    - LevelTables.soundIds.length - 0x10 - 0x04] = count;
                                            LevelTables.spriteY[uspacx - LevelTables.tileW.length
                                                    - LevelTables.soundIds.length - 0x10 - 0x04] = blocksIdLoop;
                                        } else {
                                            LevelTables.spriteW[uspacx - LevelTables.tileW.length
                                                    - LevelTables.soundIds.length - 0x10 - 0x06] = blocksCountLoop;
                                            LevelTables.spriteH[uspacx - LevelTables.tileW.length
                                                    - LevelTables.soundIds.length - 0x10 - 0x06] = blocksFramesIndex;
                                            LevelTables.tileX[uspacx - LevelTables.tileW.length
                                                    - LevelTables.soundIds.length - 0x10 - 0x06] = count;
                                            LevelTables.tileY[uspacx - LevelTables.tileW.length
                                                    - LevelTables.soundIds.length - 0x10 - 0x06] = blocksIdLoop;
                                        }
                                    }
                                }
                            }
                        }
                        DataBlock animations = null;
                        animations = DataBlock.load("/navigator.uspac",
                                "/arrows.png,/navigator.png,/jenga_font.png", null);
                        LevelTables.loadFrames(animations, 0, 0);
                        LevelTables.loadFrames(animations, 1, 0);
                        System.gc();
                        initGame();
                        textLines2 = loadText(2);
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
                    saveGame(-1);
                    return true;
                default:
                    return true;
            }
            if (reloadText) {
                textLines2 = loadText(2);
                reloadText = false;
            }
            // Release the previous environment's images before loading the current ones.
            GameScreen2 world = gameWorld;
            GameScreen2.bodySprite = null;
            GameScreen2.markerSprite = null;
            GameScreen2.skyBackground = null;
            GameScreen2.groundBackground = null;
            GameScreen2.frameSprite = null;
            GameScreen2.topBackground = null;
            System.gc();
            if ((GameScreen2.bodySprite = new ImageRef("/blocksenv"
                    + (envBlockMap[world.display.envIndex] + 1) + ".png")).isEmpty()) {
                GameScreen2.bodySprite = null;
            }
            if (GameScreen2.itemSprites == null) {
                GameScreen2.itemSprites = new ImageRef[4];
                for (int k = 0; k < 4; k++) {
                    GameScreen2.itemSprites[k] = new ImageRef("/" + k + ".png");
                    if (GameScreen2.itemSprites[k].isEmpty()) {
                        GameScreen2.itemSprites[k] = null;
                    }
                }
            }
            world.showSprites = true;
            if (GameScreen2.leftBadge == null && (GameScreen2.leftBadge = new ImageRef("/prod.png")).isEmpty()) {
                GameScreen2.leftBadge = null;
            }
            if (GameScreen2.highlightSprite == null && (GameScreen2.highlightSprite = new ImageRef("/arrows.png")).isEmpty()) {
                GameScreen2.highlightSprite = null;
            }
            if (GameScreen2.rightBadge == null && (GameScreen2.rightBadge = new ImageRef("/pause.png")).isEmpty()) {
                GameScreen2.rightBadge = null;
            }
            if (GameScreen2.overlaySprite == null
                    && (GameScreen2.overlaySprite = new ImageRef("/navigator.png")).isEmpty()) {
                GameScreen2.overlaySprite = null;
            }
            if (GameScreen2.shadowSprite == null && (GameScreen2.shadowSprite = new ImageRef("/hands.png")).isEmpty()) {
                GameScreen2.shadowSprite = null;
            }
            if (GameScreen2.selectorSprite == null && (GameScreen2.selectorSprite = new ImageRef("/hands.png")).isEmpty()) {
                GameScreen2.selectorSprite = null;
            }
            if (EnvAssets.envAnimPaths[envBlockMap[world.display.envIndex]] != ""
                    && (GameScreen2.markerSprite = new ImageRef(
                            EnvAssets.envAnimPaths[envBlockMap[world.display.envIndex]])).isEmpty()) {
                GameScreen2.markerSprite = null;
            }
            String gradPath = "/gradenv" + (envBlockMap[world.display.envIndex] + 1) + ".png";
            if ((GameScreen2.skyBackground = new ImageRef(gradPath)).isEmpty()) {
                GameScreen2.skyBackground = null;
            }
            String bgPath;
            if ((bgPath = "/bgobjectsenv" + (envBlockMap[world.display.envIndex] + 1) + ".png") != ""
                    && (GameScreen2.groundBackground = new ImageRef(bgPath)).isEmpty()) {
                GameScreen2.groundBackground = null;
            }
            String tablePath = "/tableenv" + (envBlockMap[world.display.envIndex] + 1) + ".png";
            if ((GameScreen2.topBackground = new ImageRef(tablePath)).isEmpty()) {
                GameScreen2.topBackground = null;
            }
            String shadowPath;
            if ((shadowPath = "/shadowenv" + (envBlockMap[world.display.envIndex] + 1) + ".png") != ""
                    && (GameScreen2.frameSprite = new ImageRef(shadowPath)).isEmpty()) {
                GameScreen2.frameSprite = null;
            }
            if ((GameScreen2.titleBadge = new ImageRef("/lnum.png")).isEmpty()) {
                GameScreen2.titleBadge = null;
            }
            loadImages();
            envBlockMap[21] = envBlockMap[envIndex];
        }
        if (reloadText) {
            textLines2 = loadText(2);
            reloadText = false;
        }
        finishLoading();
        return true;
    }

    protected final void clearText() {
        textLines2 = null;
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

    /** Returns the text lines loaded from table 2. */
    public final char[][] getHelpLines() {
        return textLines2;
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
        pushState(7);
    }

    protected final void paintWorld(Graphics paramGraphics) {
        gameWorld.paint(paramGraphics);
    }

    protected abstract void addHighScore(char[] name, int score);

    protected abstract int drawLines(Graphics g, GraphFont font, char[][] bodyText, int viewportLeft,
                                     int viewportTop, int viewportRight, int viewportBottom, int scrollY,
                                     boolean rightAlign, int lineHeight);

    protected abstract void drawLabel(Graphics g, char[] label, char[] value);

    protected abstract GraphFont getRenderer();

    protected abstract char[] getPlayerName();

    protected abstract void initGame();

    protected abstract void finishLoading();

    protected abstract void goToScreen(int screen);

    protected abstract void loadImages();

}

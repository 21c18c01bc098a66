package unnamed;

/**
 * Per-level state, initialised by {@link #setupLevel}.
 */
public final class LevelState {
    GameScreen4 canvas;

    /** Level index passed to {@link #setupLevel}. */
    int level;
    int maxHeight;
    /** Canvas y position of the background objects image. */
    public static int baseY;

    int[] blockOrder;
    /** Per-block-type flag, cleared on setup. */
    public boolean[] placed;
    /** 2-D state grid [row][slot], cleared on setup. */
    public int[][] cellStates;

    /** Random value between the level's lower and upper limit. */
    public int targetHeight;

    public int startY;
    int topOffset;
    int leftOffset;
    int rightBound;
    int stepCounter;
    int moveTimer;

    int[] columnHeights;

    public int dropSpeed;
    public int phase;

    int dropLimit;
    int offsetX;
    int spawnDelay;

    /**
     * @param canvas parent game canvas
     */
    public LevelState(GameScreen4 canvas) {
        this.canvas = canvas;
    }

    /**
     * Initialises all per-level state for {@code lvl}: clears the grids, picks the
     * target height and sets the sprite and background offsets.
     *
     * @param lvl level index
     */
    public final void setupLevel(int lvl) {
        level = lvl;
        // caps[lvl] sets the slot count of placed and of each of the 8 rows.
        cellStates = new int[8][ConfigTables.caps[lvl]];
        placed = new boolean[ConfigTables.caps[lvl]];
        for (int k = 0; k < ConfigTables.caps[lvl]; k++) {
            placed[k] = false;
        }
        for (int n = 0; n < 8; n++) {
            for (int m = 0; m < ConfigTables.caps[lvl]; m++) {
                cellStates[n][m] = 0;
            }
        }
        targetHeight = GameCanvas2.randomInt(ConfigTables.limits[lvl] - ConfigTables.offsets[lvl]) + ConfigTables.offsets[lvl];
        moveTimer = 0;
        ImageRef ip = GameScreen2.envAnimImage;
        // Without the animation image, the three offsets keep their values from the previous
        // level.
        if (ip != null && EnvAssets.envAnimPaths[GameScreen.envBlockMap[canvas.envIndex]] != "") {
            // Parsed as (-h) >> 1, which rounds down: height 40 gives -20 and height 41 gives -21.
            topOffset = -ip.image.getHeight() >> 1;
            // An image width of 120 gives leftOffset 20 and rightBound of canvas width + 30.
            leftOffset = ip.image.getWidth() / 6;
            rightBound = canvas.getWidth() + (ip.image.getWidth() >> 2);
        }
        stepCounter = 0;
        // baseY is static and shared by every LevelState; without this image, phase, baseY and
        // startY stay unchanged.
        if (GameScreen2.groundBackground != null) {
            phase = 2;
            baseY = canvas.getHeight() - GameScreen2.groundBackground.image.getHeight();
            startY = baseY;
        }
    }
}

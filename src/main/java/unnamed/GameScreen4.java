/*
 * Runs one board screen of the block game as a state machine. initGame builds the board,
 * route-grid sprite, strip world and two AiPlayer lanes once, and finishLoading resets them for
 * each level and enters state 3. After that, updateGame (once per tick) and processKey (once per
 * key) move play between numbered states through goToScreen. Cursor and slot positions are kept as
 * 16.16 fixed-point Vec3 points in initialGrid, projected by routeGrid into pointGrid, and written
 * to Animator sprites with >> 16. Cursor moves go on a ten-entry undo stack. Each move's evaluated
 * target feeds applyTarget's stop countdown and the row wave that startAnimation starts and
 * updateGame advances.
 */
package unnamed;

/**
 * Abstract only through resolveAction; everything else is concrete here and works directly on
 * inherited members such as envIndex, visible, isPressed, open and the popup fields.
 */
public abstract class GameScreen4 extends Inventory {
    /**
     * keepTurn, when true, stops state 9 from passing the turn to the other lane after a
     * placement; initGame clears both flags on every call, even when the one-time setup is
     * skipped.
     */
    public boolean keepStanding, keepTurn;
    /**
     * A positive startIndex seeds lanes[0].phase during initGame's one-time setup unless skipStart
     * is set, and skipStart is cleared right after, so it suppresses only that one pass.
     */
    public int startIndex = 0, lastIndex = -1;

    public Sprite routeGrid;
    /**
     * Model-space points in 16.16 fixed point: rows 0 and 1 hold three slot positions plus an
     * origin point for even and odd board lines, and row 2 is the cursor, whose index 0 is the
     * left point, 1 the head, 2 the center and 3 the right point.
     */
    private Vec3[][] initialGrid;
    /**
     * Screen-space results of routeGrid.transformPoint in the same [row][point] layout as
     * initialGrid; sprite placement reads them back with >> 16.
     */
    public Vec3[][] pointGrid;
    public Board board;
    public LevelState levelState;
    public ComboSequencer hintBox;

    private int animTick;
    /**
     * playState is the current state number; it is assigned only inside goToScreen, and updateGame
     * and processKey both switch on it. fallTimer counts successive state-19 arrivals on the
     * computer lane's turn and becomes -1 once it reaches 5.
     */
    public int fallTimer, playState;

    /**
     * moveAction is the key code moveCursor switches on (15 to 18). swingDir and swingSteps drive
     * the routeGrid swings of states 4 and 5 and of state-15 modes 0 and 5, and holdTimer spaces
     * the swing steps to every third tick.
     */
    private int moveAction, swingDir, swingSteps, holdTimer;
    /**
     * ready sets the direction of the held cell in state 13 and guards adjustSpeed's one-time
     * score deduction; goToScreen(13) coming from state 8 sets it, so the cell descends.
     */
    private boolean ready = true;
    /**
     * Threshold that adjustSpeed picks on its first state-11 tick; zero means not yet picked, and
     * both entering state 11 and finishing it reset it to zero.
     */
    private int slideLimit;
    public boolean showStatusFlag = false;
    /**
     * moveSpeed is the whole z step computeSpeed wants for one drive; speedValue is the part
     * movePoints applies per tick after shifting it into 16.16, and state 14 splits moveSpeed
     * across two frames.
     */
    private int moveSpeed, speedValue;
    private int waitFrames;
    /**
     * Set by applyTarget when a target of 27 or more is reached; while it is set, updateTrack
     * sends the board to state 7 once idleTicks reaches idleLimit.
     */
    public boolean pendingStop;
    /**
     * Net rotation steps made with keys 17 and 18 during the current move (positive for 18);
     * moveCursor keeps it within ConfigTables.turnLimits[4] on both sides, and setMode(0) reads
     * its sign to pick the unwinding key.
     */
    private int moveProgress;
    /**
     * Parallel undo stack of move key codes and their step amounts; stackTop is -1 when empty and
     * at most 9, and pushMove drops any push past ten entries.
     */
    private int[] stackActions;
    private int[] stackDelays;
    private int stackTop;
    /**
     * Sub-mode of state 15 that updateGame switches on: 0 rotates back, 1 recentres the cursor and
     * slides the cell, 2 raises the row, 5 swings the grid and 6 glides the cell onto its slot.
     */
    public int moveType;
    /**
     * idleTicks counts cursor actions since the last target below 27, and idleLimit is the count
     * at which a pending stop ends the move; phaseMode is -1 before any drive, 1 when the facing
     * cannot move, 2 after key 16 and 3 after key 15 or a finished swing.
     */
    private int idleTicks, idleLimit, phaseMode;
    /**
     * Move sub-phase chosen on entering state 6: 0 when the facing cannot move, so keys 15 and 16
     * drive the cursor; 1 when it can, so moveCursor takes the keys; -1 in between.
     */
    public int phase;
    private int deltaX, deltaY;
    /**
     * Sprite frame chosen by updateDirection; with values 0 and 1 updateHeadPos follows the
     * projected head point, and any other value makes it follow a block sprite.
     */
    public int frame;

    private boolean animating;
    /**
     * Row-wave state: animPhase bounces between 2 - animRange and 2 + animRange in steps of
     * animDir, animTimer counts ticks to the next step, animSteps counts the remaining steps, and
     * lines animBack to animTo sway around animFrom.
     */
    private int animTimer, animSteps, animFrom, animTo, animBack, animPhase, animDir, animRange = 1;
    /**
     * viewHeight is capped at 669; only when the screen is taller than that does fullHeight become
     * the height less 40 and scrollOffset the excess over 669. setRow bases its scroll on
     * fullHeight.
     */
    int viewHeight;
    public int scrollOffset = 0;
    private int fullHeight = 0;
    /**
     * Turns to hold back in state 9: while it is non-zero, each placement decrements it instead of
     * switching lanes.
     */
    private int delayTicks;

    public boolean flagU;
    public boolean[] visited;

    /**
     * Five 28-entry wave tables indexed by target and filled by loadImages from the level pack:
     * lines ahead of and behind the cursor, ticks per step, bounce range and step count, read by
     * startAnimation and updateGame.
     */
    private int[] offsetAhead, offsetBehind, animDelays, animSpeeds, animValues;
    protected int level;
    protected boolean skipStart = false;

    protected boolean flagY = false;

    public int spriteX, spriteY;
    /**
     * Scratch arrays for updateTrack's clip test: one two-point segment (clipY supplies x values
     * and clipX y values, the order intersects takes them) and the box as minX, maxX, maxY, minY.
     */
    private int[] clipY, clipX, clipBounds;

    /**
     * Built in finishLoading from the level index and 18; level 4 gives the characters of "4/18".
     */
    char[] statusChars;
    protected boolean onHold;
    /**
     * Set while moveCursor forces target 26 for the computer lane, so the slidePoints or
     * shiftPoints call made by the following undo keeps that target instead of re-estimating it;
     * each of those calls clears the flag.
     */
    private boolean suppressMove;

    /**
     * Set by key 14 in state 8 so that state 13, on reaching the slot, commits the block through
     * state 9 instead of stopping in state 12.
     */
    private boolean pendingDrop = false;

    /**
     * target is the latest move evaluation and indexes the wave tables; targetCopy is assigned
     * along with it, and in applyTarget it keeps the value from before the cap to 27.
     */
    public int target, targetCopy;

    private int countdown;

    /**
     * Vertical offset of the held cell from baseRow, taken when the state-15 slide leaves the x
     * range 60 to 180; placeBlocks adds it when placing the current cell.
     */
    private int labelOffset;

    /**
     * Slot y at the start of a fresh state-6 move, the reference point for labelOffset.
     */
    private int baseRow;

    /**
     * stepY and stepX are a quarter of the distance to the selected slot, computed when state-15
     * mode 5 ends, so that mode 6 covers the distance in four frames.
     */
    private int stepY;

    private int stepX;

    /**
     * Per-frame z change (16.16) that brings the left point back to z 0 over waitFrames frames in
     * state-15 mode 1.
     */
    private int carry;

    /**
     * Index into lanes of the side whose turn it is; state 9 alternates it between 0 and 1.
     */
    public int activeLane;

    /**
     * column is the slot (0 to 2) within row, row is the cursor's board line, and lane is the
     * row's parity, which selects the initialGrid row and routeGrid counter for it; setRow keeps
     * lane in step with row.
     */
    public int column;
    int row;
    private int lane;

    /**
     * initGame creates entries 0 and 1; resetLanes makes lane 1 the active one, so isGrounded is
     * true on its turns and updateGame plays for it.
     */
    public AiPlayer lanes[];

    /**
     * Cursor facing, 2 or 5; canMove, getDirection, findFreeLane and the frame choice each read it
     * together with the row's routeGrid counter, where counter 3 facing 5 and counter 11 facing 2
     * are the blocked cases.
     */
    public int direction;

    /**
     * Subclass hook read when entering state 3; any result other than 7 makes goToScreen call
     * clearRefs.
     */
    public abstract int resolveAction();

    /**
     * Creates the board, sprites, strip world and lanes only while routeGrid is null, so later
     * calls just clear keepStanding and keepTurn; finishLoading and updateGame rely on everything
     * created here.
     */
    public final void initGame() {
        keepStanding = false;
        keepTurn = false;
        if (routeGrid == null) {
            levelState = new LevelState(this);
            hintBox = new ComboSequencer(this);

            int i;

            board = new Board();
            board.currentState = 0;
            // Line i gets capacity i and three slots, so up to 55 lines exist while board.cells
            // holds 54 animators.
            board.lines = new SlotTable[55];
            board.cells = new Animator[54];
            // Shared static cells: emptyCell is zeroed, while startCell and endCell take the
            // level's block frame with opposite flag pairs; states 9 and 12 insert startCell or
            // endCell briefly to test a placement.
            Board.emptyCell = new Animator();
            Board.emptyCell.level = 0;
            Board.emptyCell.speed = 0;
            Board.emptyCell.counter = 0;
            Board.startCell = new Animator();
            Board.endCell = new Animator();
            Board.startCell.reset();
            Board.endCell.reset();
            Board.startCell.setFrame(GameScreen.envBlockMap[this.envIndex], true, false);
            Board.endCell.setFrame(GameScreen.envBlockMap[this.envIndex], false, true);
            for (i = 0; i < 54; i++) {
                board.cells[i] = new Animator();
                board.cells[i].reset();
            }

            for (i = 0; i < 55; i++) {
                board.lines[i] = new SlotTable();
                board.lines[i].capacity = i;
                board.lines[i].slots = new Animator[3];
                board.lines[i].filledCount = 0;
                board.lines[i].sway = 0;
                board.lines[i].slotFilled = new boolean[3];
            }
            board.game = this;
            // Static floor line for the intro drop and for falling blocks; with getHeight
            // returning 320 it is 280.
            LevelState.baseY = getHeight() * 7 / 8;

            board.visited = new boolean[3];
            for (i = 0; i < 3; i++) {
                board.visited[i] = false;
            }

            board.offsets = new int[3];

            // route grid, tracks
            routeGrid = new Sprite();
            // Each route-grid array has one entry per initialGrid row: 0 and 1 for the two line
            // parities and 2 for the cursor.
            routeGrid.counters = new int[3];
            routeGrid.offsetX = new int[3];
            routeGrid.angles = new int[3];
            routeGrid.savedAngles = new int[3];
            routeGrid.sinValues = new int[3];
            routeGrid.sinCache = new int[3];
            routeGrid.cosValues = new int[3];
            routeGrid.cosCache = new int[3];
            routeGrid.view = this;

            // strip
            this.gameWorld = new GameScreen2();
            // The strip world gets this screen as its display and the same routeGrid instance, so
            // rotations applied here are the ones it sees.
            GameScreen2 gameWorld = this.gameWorld;
            gameWorld.display = this;
            gameWorld.routeGrid = this.routeGrid;
            gameWorld.rowOrder = new int[3];
            gameWorld.showSprites = false;

            // AI
            AiPlayer.game = this;
            // AiPlayer.game is static, so each AiPlayer reaches this screen through it.
            lanes = new AiPlayer[4];

            for (i = 0; i < 2; i++) {
                AiPlayer player;
                (player = lanes[i] = new AiPlayer()).chanceTable = new int[7];
                player.firstMove = false;
                // With the intro flag set, each lane starts with firstMove, which sends phase 6 of
                // the computer loop on to phase 3 instead of 2.
                if (GameScreen.showIntro)
                    player.firstMove = true;
                player.candidates = new int[2][54];
            }
            if (startIndex > 0 && !skipStart)
                lanes[0].phase = startIndex;
            skipStart = false;

            activeLane = 0;
            stackActions = new int[10];
            stackDelays = new int[10];

            animating = false;
            target = 0;
            targetCopy = target;

            // With getHeight returning 320 the else branch runs: fullHeight 320 and scrollOffset
            // 0. A height of 800 would give fullHeight 760, scrollOffset 91 and viewHeight 669.
            viewHeight = getHeight();
            if (viewHeight > 669) {
                fullHeight = viewHeight - 40;
                scrollOffset = fullHeight - 669;
                viewHeight = 669;
            } else {
                fullHeight = viewHeight;
                scrollOffset = 0;
            }

            super.visible = false;

            offsetAhead = new int[28];
            offsetBehind = new int[28];
            animDelays = new int[28];
            animSpeeds = new int[28];
            animValues = new int[28];

            clipY = new int[2];
            clipX = new int[2];
            clipBounds = new int[4];
        }
    }

    // Reset both players for a new round
    private void resetLanes() {
        // Lane 0 is keyboard-driven and lane 1 active, and only the active lane picks its first
        // move here; both start at speed 3, so the computer sends a command every third tick
        // through moveDelay.
        for (int i = 0; i < 2; i++) {
            lanes[i].score = 0;

            lanes[i].active = (i == 1);

            lanes[i].speed = 3;
            lanes[i].moveDelay = lanes[i].speed;
            lanes[i].overflow = false;
            lanes[i].rotation = 0;
            lanes[i].candidateCount = 0;
            lanes[i].failCount = 0;
            if (lanes[i].active)
                lanes[i].pickMove(true);
        }
    }

    /**
     * Clears every visited entry; the flag passed in does not change the result.
     */
    public final void clearVisited(boolean v) {
        for (int i = 0; i < visited.length; i++) {
            visited[i] = false;
        }
    }

    /**
     * Posts a level-specific key for the listed environment indices only; other levels post
     * nothing. It runs after loading and again when the intro drop lands.
     */
    private void dispatchStateKey() {
        switch (this.envIndex) {

            case 2:
                postKey(33);
                break;
            case 5:
                postKey(17);
                break;
            case 3:
                postKey(16);
                break;
            case 1:
                postKey(15);
                break;

            case 10:
                postKey(34);
                break;
            case 13:
                postKey(22);
                break;
            case 8:
                postKey(20);
                break;
            case 7:
                postKey(19);
                break;
        }
    }

    /**
     * Opens a keyed popup at most once per visited entry: the key maps to visited[key - 15], so
     * key 33 uses entry 18. Keys 24 and 25 skip the check, only key 32 marks its own entry here,
     * and environment 20 opens nothing.
     */
    public final void postKey(int key) {
        if (this.envIndex == 20)
            return;

        int i = key - 14 - 1;
        if (key == 24 || key == 25 || !visited[i]) {
            if (key == 32)
                visited[i] = true;
            open(key);
        }

    }

    /**
     * Per-level setup, to be run after initGame: it resets flags, builds the status string, lays
     * out the route grid and both point grids, loads the board, resets the lanes and enters state
     * 3 with the cursor placed.
     */
    public final void finishLoading() {
        int envIndex = this.envIndex;
        board.movesMade = 0;
        super.visible = false;
        flagU = false;
        pendingStop = false;

        animating = false;
        setup();
        hintBox.setActive(false);
        if (envIndex == 0)
            hintBox.setActive(true);
        // For level 4 this yields the characters of "4/18".
        char hashAfter[] = new StringBuffer().append(envIndex).append("/").append(18).toString().toCharArray();
        statusChars = hashAfter;
        levelState.setupLevel(GameScreen.envBlockMap[envIndex]);

        setRow(0);
        routeGrid.init(1875, 2368, 1507328, 737280, 475136, 16);
        initSpritePoints();
        initPoints();
        routeGrid.update(1);
        routeGrid.updateAll(3);
        routeGrid.rotate(1, 8);
        routeGrid.saveAngles();
        board.reset();
        board.loadLevel(envIndex);

        resetLanes();

        // Level 0 starts a fresh run, so the popup flags, the global move count and the fall
        // counter are cleared.
        if (envIndex == 0) {
            clearVisited(false);
            Board.totalMoves = 0;
            fallTimer = 0;
        }

        dispatchStateKey();
        board.solvedCount = 0;
        activeLane = 0;
        placeBlocks();
        lanes[0].waiting = false;
        lanes[1].waiting = false;
        goToScreen(3);
        updateCursor(false);
        // Repeated after updateCursor has moved the row, because the held cell's y depends on row
        // and labelOffset.
        placeBlocks();
        updateTrack();
        resetCursorPos();
        updateDirection();
        this.gameWorld.prepareBuffers();
    }

    /**
     * Chooses the starting cursor: column 1, or column 0 when slot 1 of the row is empty, checked
     * against the row before it changes. The row becomes depth - 2 when forced and 6 otherwise,
     * and the facing follows the new lane's counter (3 gives 5, anything else 2).
     */
    private void updateCursor(boolean force) {
        column = 1;

        boolean firstEmpty;
        if (firstEmpty = board.lines[row].slots[column].isZero())
            column = 0;
        int next;
        if (force) {
            next = board.depth - 2;
        } else
            next = 6;
        column = 1;
        if (firstEmpty)
            column = 0;
        setRow(next);
        if (routeGrid.counters[lane] == 3)
            direction = 5;
        else
            direction = 2;
    }

    /**
     * Lays out the base slot points: for each of the two lanes, three points 1459000 apart in x
     * around 0 plus an origin point, the second lane at a y 859490 less than the first; the cursor
     * row is zeroed. The arrays are allocated once.
     */
    void initSpritePoints() {
        int y = -859490;
        if (initialGrid == null) {
            initialGrid = new Vec3[3][4];
            for (int i = 0; i < 3; i++) {
                for (int j = 0; j < 4; j++)
                    initialGrid[i][j] = new Vec3(0, 0, 0);
            }
        }

        for (int i = 0; i < 2; i++) {

            initialGrid[i][0].set(-1459000, y, 0);
            initialGrid[i][1].set(0, y, 0);
            initialGrid[i][2].set(1459000, y, 0);
            initialGrid[i][3].set(0, 0, 0);
            y -= 859490;
        }

        for (int i = 0; i < 4; i++)
            initialGrid[2][i].set(0, 0, 0);
    }

    /**
     * Allocates the projected grid on first use and afterwards zeroes it in place, so the same
     * Vec3 objects are reused across levels.
     */
    private void initPoints() {
        if (pointGrid == null) {
            pointGrid = new Vec3[3][4];
            for (int i = 0; i < 3; i++) {
                for (int j = 0; j < 4; j++)
                    pointGrid[i][j] = new Vec3();
            }
        } else {
            for (int i = 0; i < 3; i++) {
                for (int j = 0; j < 4; j++)
                    pointGrid[i][j].set(0, 0, 0);
            }
        }
    }

    /**
     * playState is stored before the per-state setup, so helpers called from here, such as
     * updateDirection and updateTrack, see the new state; prev lets states 6 and 13 act on where
     * they came from. Several cases call goToScreen again, and the inner call's state is the one
     * that stays.
     */
    public final void goToScreen(int screen) {
        int prev = playState;
        playState = screen;

        switch (playState) {

            case 3: {

                // Idle cursor control: readiness, the wave bounce and stop bookkeeping are reset
                // so the next move starts clean.
                ready = true;

                animPhase = 0;
                animDir = 1;
                if (resolveAction() != 7)
                    clearRefs();
                resetCursorPos();
                updateDirection();
                phaseMode = -1;
                pendingStop = false;

                idleLimit = 4;
                idleTicks = 0;
                break;
            }
            case 13:
                // Only a drop started from state 8 makes the cell descend; entering from state 12
                // keeps ready false, so the cell rises.
                if (prev == 8)
                    ready = true;
                break;

            case 18:
                // Intro drop setup: each line's slot-1 y is stored as its landing height, all
                // three slots are raised by the canvas height, and updateGame lets them fall back,
                // starting with one falling line and a 5-tick wait.
                if (GameScreen.showIntro) {
                    visible = false;
                    Board tower = levelState.canvas.board;
                    levelState.offsetX = levelState.canvas.getHeight();

                    int n = tower.depth;
                    levelState.columnHeights = new int[n];
                    for (int i = 0; i < n; i++) {
                        Animator b0 = tower.lines[i].slots[1];
                        levelState.columnHeights[i] = b0.posY;
                        for (int r = 0; r < 3; r++)
                            tower.lines[i].slots[r].posY -= levelState.offsetX;
                    }
                    levelState.blockOrder = new int[n];
                    levelState.spawnDelay = 0;
                    levelState.dropSpeed = 1;
                    levelState.dropLimit = 5;
                }
                break;

            case 5:
                // Swings the grid and flips the facing; with swingSteps 8 and updateGame using 2
                // per step, the swing takes four steps, one every third tick.
                swingSteps = 8;
                holdTimer = 2;

                moveSpeed = 0;
                speedValue = 0;
                phaseMode = -1;
                if (direction == 2)
                    direction = 5;
                else
                    direction = 2;
                break;

            // Same swing counters as state 5 but keeps the facing; updateGame returns to state 3
            // when it ends.
            case 4:
                swingSteps = 8;
                holdTimer = 2;
                break;
            case 8:
                // Placement: the lane goes to phase 4 (which presses 14), a target is drawn with
                // randomInt(13), the cursor moves to the top line pair and the held cell is set
                // over the selected slot.
                lanes[activeLane].setPhase(4);
                target = GameCanvas2.randomInt(13);
                targetCopy = target;
                updateCursor(true);
                routeGrid.setScale(routeGrid.counters[board.parity]);
                // Outside the intro the row moves to depth + 4, past the last line, for which
                // setRow pins the scroll at depth - 10 lines once depth exceeds 10.
                if (!GameScreen.showIntro)
                    setRow(board.depth + 4);
                placeBlocks();
                placeCurrentCell();
                updateDirection();
                updateHeadPos();
                break;

            case 19: {
                int envIndex = this.envIndex;
                int targetId = -1;
                // Level end. On the computer's turn an environment-specific key is queued; on the
                // fifth consecutive such end the fall counter becomes -1, that key is kept in
                // lastId for processKey(14), and key 32 is posted instead. The keyboard side
                // resets the counter unless it is already -1.
                if (isGrounded()) {
                    onHold = true;
                    if (envIndex == 6)
                        targetId = 18;
                    else if (envIndex == 12)
                        targetId = 21;
                    else if (envIndex == 18)
                        targetId = 23;
                    if (fallTimer != -1) {
                        fallTimer++;
                        if (fallTimer == 5) {
                            fallTimer = -1;
                            if (targetId > -1)
                                lastId = targetId;
                            targetId = 32;
                        }
                    }
                    if (targetId > -1)
                        postKey(targetId);
                } else {
                    onHold = false;
                    if (fallTimer != -1)
                        fallTimer = 0;
                }

                // updateStatus runs at once only when no key was posted; otherwise processKey(14)
                // in state 19 shows lastId or finishes.
                if (targetId == -1)
                    updateStatus();
                break;
            }
            case 6:
                moveProgress = 0;
                moveAction = -1;
                routeGrid.setScale(routeGrid.counters[lane]);
                // Coming back from a swing (5) or a settle wait (14) continues the current move;
                // any other entry starts a new move from the current slot.
                if (prev == 5) {
                    phaseMode = 3;
                    updateDirection();
                } else if (prev == 14) {
                    updateDirection();
                } else {
                    baseRow = board.lines[row].slots[column].posY;

                    // A slot that cannot give up its block cancels the move back to state 3 with a
                    // target-26 wave.
                    if (!board.canTakeBlock(row, column)) {
                        goToScreen(3);
                        target = 26;
                        targetCopy = target;
                        startAnimation();
                        break;
                    }
                    phaseMode = -1;
                    phase = -1;
                    moveSpeed = 0;
                    speedValue = 0;
                    stackTop = -1;
                    // Cursor layout for a move: the left point sits on the slot, and the center
                    // and right points share an x moved by 655360 (sign from isAbove) and lie
                    // 1638400 either side in z, forming the segment updateTrack clips in phase 1.
                    getLeftPoint().set(initialGrid[lane][column].x, 0, 0);
                    int centerX = initialGrid[lane][column].x;
                    int y = initialGrid[lane][column].y;
                    int dir = routeGrid.isAbove(lane) ? -655360 : 655360;
                    centerX += dir;
                    getCenterPoint().set(centerX, y, -1638400);
                    getRightPoint().set(centerX, y, 1638400);
                    // A blocked facing starts in phase 0 with phaseMode 1, so only keys 15 and 16
                    // push the cursor; otherwise phase 1 lets moveCursor rotate and slide it.
                    if (!canMove()) {
                        setPhase(0);
                        phaseMode = 1;
                    } else
                        setPhase(1);
                    pendingStop = false;
                    idleTicks = 0;
                    idleLimit = 4;
                    // The first evaluation uses the phase index and getDirection(1); applyTarget
                    // turns a result of 27 or more into a pending stop.
                    target = board.evaluateMove(getPhaseIndex(), row, column, getDirection(1));
                    applyTarget();

                    updateTrack();
                }
                break;

            case 7: {
                // Blocks fall: optional vibration and sound, then each line gets random, opposite
                // horizontal velocities for its outer slots and, for all three slots, gravity
                // 30000 and an upward start that grows with the line index; updateGame then moves
                // them.
                if (GameScreen.vibrationEnabled)
                    SoundPlayer.vibrate(1000);
                if (isEnabled()) {
                    if (EnvAssets.midiFolders[GameScreen.envBlockMap[this.envIndex]] != "")
                        stopCurrent();
                    play(2, 0);
                }
                updateCursor(false);
                levelState.startY = LevelState.baseY;
                for (int i1 = 0; i1 < board.depth; i1++) {
                    int f1 = GameCanvas2.randomInt(2) == 0 ? 1 : -1;
                    int b0 = FixedMath.mul(GameCanvas2.randomInt(2) == 0 ? 1 << 16 : 2 << 16, 2 << 16);
                    board.lines[i1].slots[0].startX = (b0 + 15000) * f1;
                    board.lines[i1].slots[2].startX = (15000 + FixedMath.mul(256, b0)) * -f1;

                    int b1 = FixedMath.div(i1 + 2, board.depth);
                    for (int i = 0; i < 3; i++) {
                        board.lines[i1].slots[i].lastValue = 30000;
                        board.lines[i1].slots[i].startY = -FixedMath.mul(256, b1);
                    }
                }
                animating = false;
                waitFrames = 0;
                break;
            }
            case 11:
                // Resets adjustSpeed's threshold so it is picked again on the first state-11 tick.
                slideLimit = 0;
                break;
            case 12: {
                // Trial fit: the end cell is inserted at the selected slot, offsets are
                // recomputed, checkBounds is read and the block is taken out again. A true result
                // draws a random target; otherwise the keyboard side gets a pending stop. ready
                // false makes state 13 lift the cell.
                target = 27;
                boolean broken;
                int activeZone = board.activeIndex;
                int activeSlot = board.selectedIndex;
                board.visited[activeSlot] = true;
                board.lines[activeZone].insertBlock(activeSlot, Board.endCell);
                board.accumulateOffsets(activeZone);
                board.propagateBack(activeZone);
                broken = board.checkBounds();

                board.lines[activeZone].takeBlock(activeSlot);
                if (broken)
                    target = GameCanvas2.randomInt(13);
                else if (!isGrounded())
                    pendingStop = true;
                targetCopy = target;
                startAnimation();
                ready = false;
                break;
            }
            case 14:
                // State 14 spreads speedValue over two frames before returning to state 6;
                // processKey may overwrite this count right after entering.
                waitFrames = 2;
                break;
        }

    }

    /**
     * Phase 1 also snaps routeGrid's scale to the row's counter, so rotation steps start from it.
     */
    private void setPhase(int p2) {
        this.phase = p2;

        if (p2 == 1) {
            routeGrid.setScale(routeGrid.counters[lane]);
        }
    }

    /**
     * 1 for phase 1 and 0 for phase 0 or -1; used as evaluateMove's first argument.
     */
    private int getPhaseIndex() {
        int value = 0;
        if (phase == 1)
            value = 1;
        return value;
    }

    /**
     * Derives moveSpeed from a step of +1 or -1: 15 per unit, signed by isAbove, and non-zero only
     * when counter 3 meets a facing other than 2 or another counter meets facing 2. The current
     * cell's counter then scales it: 1 adds half (15 to 22, -15 to -23 because >> rounds down) and
     * 2 removes 45% (15 to 9, -15 to -9).
     */
    private void computeSpeed(int levIdx) {
        // In state 6, a cursor marked blocked that can now move gets no speed.
        if (phaseMode == 1 && canMove()) {
            if (playState == 6) {
                moveSpeed = 0;
                return;
            }
        }

        int lnOff = lane;
        int slotCount = routeGrid.counters[lnOff];

        int dir = direction;
        boolean co = routeGrid.isAbove(lnOff);

        if (slotCount == 3) {
            if (dir != 2) {
                moveSpeed = levIdx * 15 * (co ? -1 : 1);
            } else {
                moveSpeed = 0;
            }
        } else if (dir == 2) {
            moveSpeed = levIdx * 15 * (co ? 1 : -1);
        } else {
            moveSpeed = 0;
        }
        int colu = board.getCurrentCell().counter;

        if (colu == 1) {
            moveSpeed += (moveSpeed >> 1);
        } else if (colu == 2) {
            moveSpeed -= (moveSpeed * 45) / 100;
        }
    }

    /**
     * Applies one phase-1 cursor action: 15 undoes the last recorded move, 16 slides 5 units, and
     * 17 and 18 rotate by step in opposite senses. Slides and rotations are pushed for updatePath,
     * and every handled action ends by starting the target's wave.
     */
    private void moveCursor(int step, boolean branch) {

        suppressMove = false;
        Vec3 pt1 = getCenterPoint();
        Vec3 pt2 = getRightPoint();
        Vec3 pt4 = getLeftPoint();
        Vec3 pt5 = initialGrid[2][1];

        // Above the row the center and right points trade roles, so the pivot passed to
        // shiftPoints flips with the row's side.
        if (routeGrid.isAbove(lane)) {
            Vec3 pt3 = pt1;
            pt1 = pt2;
            pt2 = pt3;
        }

        int countY;

        switch (moveAction) {
            case 15:
                idleTicks++;
                updatePath(pt1, pt2, pt4, pt5);

                break;
            case 16:
                idleTicks++;
                pushMove(moveAction, 5 * Math.abs(1));
                slidePoints(pt4, pt5, 5 * Math.abs(1), 1, branch);
                // The computer lane may not take a stopping move: a target of 27 or more (unless
                // its lane has overflowed) is replaced by 26 and the slide just made is undone,
                // with suppressMove keeping 26 through that undo.
                if (branch && isGrounded() && target >= 27 && !lanes[activeLane].overflow) {
                    suppressMove = true;
                    target = 26;
                    pendingStop = false;
                    updatePath(pt1, pt2, pt4, pt5);
                }
                // In hint mode the target is fixed after each action, 17 for a slide and 26 for a
                // rotation.
                if (branch && hintBox.active)
                    target = 17;
                break;
            case 17:
                idleTicks++;
                countY = ConfigTables.turnLimits[4];
                // stop at the turn limit
                if (moveProgress - 1 < -countY && (step = countY + moveProgress) >= 0) {
                    startAnimation();
                    return;
                }
                pushMove(moveAction, -step);
                moveProgress -= step;
                shiftPoints(pt2, pt1, pt4, pt5, -step);
                if (isGrounded() && target >= 27 && !lanes[activeLane].overflow) {
                    suppressMove = true;
                    target = 26;
                    pendingStop = false;
                    updatePath(pt1, pt2, pt4, pt5);
                }
                if (hintBox.active)
                    target = 26;
                break;
            case 18:
                countY = ConfigTables.turnLimits[4];
                idleTicks++;
                // Mirror of the key-17 limit on the positive side: at moveProgress equal to countY
                // the rotation stops and only the wave starts.
                if (moveProgress + 1 > countY && (step = countY - moveProgress) <= 0) {
                    startAnimation();
                    return;
                }
                pushMove(moveAction, step);
                moveProgress += step;
                shiftPoints(pt1, pt2, pt4, pt5, step);
                if (isGrounded() && target >= 27 && !lanes[activeLane].overflow) {
                    suppressMove = true;
                    target = 26;
                    pendingStop = false;
                    updatePath(pt1, pt2, pt4, pt5);
                }
                if (hintBox.active)
                    target = 26;
                break;

            default:
                return;
        }
        startAnimation();
    }

    // undoes the last recorded move
    private void updatePath(Vec3 leftPt, Vec3 rightPt, Vec3 centerPt, Vec3 leftPt2) {
        // After the pop, stackTop + 1 indexes the popped entry, so delay is the amount that action
        // was pushed with. Arguments arrive from moveCursor as (center or right, right or center,
        // left, head). Key 17 was pushed as -step and 18 as +step, so moveProgress -= delay
        // restores it in both cases, and each replay passes the opposite amount.
        int replenish = popMove();
        int delay = stackTop >= -1 ? stackDelays[stackTop + 1] : -1;

        if (replenish == -1)
            return;

        switch (replenish) {
            case 17:
                moveProgress -= delay;
                shiftPoints(rightPt, leftPt, centerPt, leftPt2, -delay);
                return;
            case 18:
                moveProgress -= delay;
                shiftPoints(leftPt, rightPt, centerPt, leftPt2, -delay);
                return;
            case 16:
                slidePoints(centerPt, leftPt2, delay, -1, true);
                return;
            case 2:
                // Action 2 shifts the whole cursor row back in x, reprojects it and then places
                // the blocks.
                for (int i = 0; i < 4; i++) {
                    initialGrid[2][i].x -= delay;
                    routeGrid.transformPoint(2, initialGrid[2][i], pointGrid[2][i]);
                }
                placeBlocks();
                break;
        }
    }

    /**
     * Moves all four cursor points by distance units along the x-z line through pt1 and pt2: with
     * slope m = dz/dx it takes x = sqrt(d*d / (m*m + 1)) and z = m * x, so the step has length d,
     * negated on the non-above side and by sign. A line with dx 0 moves only in z. With f set the
     * target is re-estimated.
     */
    private void slidePoints(Vec3 pt1, Vec3 pt2, int distance, int sign, boolean f) {

        int f1 = pt1.z;
        int x = pt1.x;
        boolean bl = routeGrid.isAbove(lane);
        int jo = pt1.x - pt2.x;
        int io = pt1.z - pt2.z;

        int shiftX, shiftZ;
        if (jo != 0) {
            int l2 = FixedMath.div(io, jo);
            shiftX = FixedMath.div(distance * distance << 16, FixedMath.mul(l2, l2) + 65536);
            shiftX = FixedMath.sqrt(shiftX);
            if (!bl)
                shiftX = -shiftX;
            shiftZ = FixedMath.mul(l2, shiftX);
        } else {
            shiftX = 0;
            shiftZ = distance << 16;
        }

        shiftX = shiftX * sign;
        shiftZ = shiftZ * sign;

        for (int v = 0; v < 4; v++) {
            initialGrid[2][v].x += shiftX;
            initialGrid[2][v].z += shiftZ;

            routeGrid.transformPoint(2, initialGrid[2][v], pointGrid[2][v]);
        }
        // pt1 is one of the cursor points just shifted, so s and k are its z and x displacement,
        // which estimateCost scores.
        if (f) {
            int s = pt1.z - f1;
            int k = pt1.x - x;
            if (!suppressMove)
                target = board.estimateCost(row, column, s, k);

            suppressMove = false;
            applyTarget();
        }
        updateTrack();

    }

    /**
     * Rotates p2, p3 and p4 about p1 by sgn steps, reprojects all four into the cursor row of
     * pointGrid, and steps routeGrid's scale by sgn modulo frameCount; adding frameCount first
     * keeps it non-negative, so scale 0 with sgn -1 and 16 frames gives 15.
     */
    private void shiftPoints(Vec3 p1, Vec3 p2, Vec3 p3, Vec3 p4, int sgn) {
        int f1 = p3.z;
        int x = p3.x;
        int v = p4.x;
        int i = p4.z;
        int b = p3.x;
        int s = p3.z;

        routeGrid.rotatePoint(p1, p2, sgn);
        routeGrid.rotatePoint(p1, p3, sgn);
        routeGrid.rotatePoint(p1, p4, sgn);
        routeGrid.transformPoint(2, p1, pointGrid[2][2]);
        routeGrid.transformPoint(2, p2, pointGrid[2][3]);
        routeGrid.transformPoint(2, p3, pointGrid[2][0]);
        routeGrid.transformPoint(2, p4, pointGrid[2][1]);

        int newScale = routeGrid.scale + sgn;
        newScale += routeGrid.frameCount;
        newScale %= routeGrid.frameCount;

        routeGrid.setScale(newScale);
        updateDirection();

        int k2 = p3.z - f1, l2 = p3.x - x;
        // The target is re-estimated from p3's displacement only in state 6, and only when the
        // rotation changed the offset between p3 and p4.
        if (playState == 6 && !(v - b - (p4.x - p3.x) == 0 && i - s - (p4.z - p3.z) == 0)) {
            if (!suppressMove)
                target = board.estimateCost(row, column, k2, l2);
            applyTarget();
            suppressMove = false;
        }
        updateTrack();

    }

    /**
     * Once ten entries are held, further pushes are not recorded, so only the first ten moves of a
     * run can be undone.
     */
    private void pushMove(int f1, int f2) {
        if (stackTop < 9) {
            stackTop++;
            stackActions[stackTop] = f1;
            stackDelays[stackTop] = f2;
        }
    }

    /**
     * Returns -1 on an empty stack, which updatePath treats as nothing to undo.
     */
    private int popMove() {
        if (stackTop >= 0) {
            return stackActions[stackTop--];
        }
        return -1;

    }

    /**
     * Sets the held cell over the selected slot of the parity lane, 16 pixels higher for each line
     * above the parity: activeIndex 4 with parity 0 puts it 80 pixels up.
     */
    private final void placeCurrentCell() {
        int i = board.parity;
        int selectedListIndex = board.selectedIndex;
        int x = (pointGrid[i][selectedListIndex].x) >> 16;
        int y = (pointGrid[i][selectedListIndex].y + (-16 * (board.activeIndex + 1 - i) << 16)) >> 16;
        board.currentCell.setPosition(x, y);
    }

    /**
     * Steps the selection one slot per key, with the direction set by the side (isAbove), the
     * counter (3 or not) and the key pairing (15 with 18, or 15 with 17). It wraps within 0 to 2
     * and recurses past filled slots to reach an empty one; for example, not above, counter 3, key
     * 15 from slot 2 wraps to 0.
     */
    private final void advanceSelection(int kc) {

        int idx = board.parity;
        int id = routeGrid.counters[idx];
        boolean rev = routeGrid.isAbove(board.parity);
        int next = board.selectedIndex;

        if (rev) {
            if (id == 3) {
                if (kc == 15 || kc == 18)
                    next--;
                else
                    next++;
            } else {
                if (kc == 15 || kc == 17)
                    next--;
                else
                    next++;
            }
        } else {
            if (id == 3) {
                if (kc == 15 || kc == 18)
                    next++;
                else
                    next--;
            } else {
                if (kc == 15 || kc == 17)
                    next++;
                else
                    next--;
            }
        }
        if (next < 0)
            next = 3 - 1;
        else if (next > 3 - 1)
            next = 0;

        Animator cs[] = board.lines[board.activeIndex].slots;

        board.selectedIndex = next;
        if (!cs[next].isZero())
            advanceSelection(kc);
    }

    /**
     * Movement is blocked for counter 3 facing 5 and for counter 11 facing 2, using the counter of
     * the row's parity.
     */
    public final boolean canMove() {
        int x = 2;
        boolean condition;
        condition = (row & 1) == 0 ? false : true;
        if (condition) {
            x = 1;
        } else {
            x = 0;
        }

        int z = routeGrid.counters[x];
        if (z == 3 && direction == 5 || z == 11 && direction == 2)
            return false;

        return true;
    }

    private void placeBlocks() {
        for (int i = 0; i < 2; i++) {
            for (int b = 0; b < 4 - 1; b++) {
                routeGrid.transformPoint(i, initialGrid[i][b], pointGrid[i][b]);
                board.lines[i].slots[b].setPosition(pointGrid[i][b].x >> 16, pointGrid[i][b].y >> 16);
            }
        }

        int t5 = 1, offset;
        for (int i = 1 + 1; i < board.depth; i++) {
            boolean condition = (i & 1) == 0 ? false : true;
            int i9 = condition ? 1 : 0;
            for (int b = 0; b < 3; b++) {
                int trX = pointGrid[i9][b].x;
                int trZ = pointGrid[i9][b].y;
                board.lines[i].slots[b].setPosition(Sprite.wrap(trX) >> 16, Sprite.wrap(trZ + (t5 * -32 << 16)) >> 16);

            }
            if (i9 == 1)
                t5++;
        }

        if (board.currentCell != null) {
            int y = Sprite.wrap(pointGrid[lane][column].y + (-32 * (row >> 1) << 16)) >> 16;
            offset = y + labelOffset;
            int x = Sprite.wrap(pointGrid[2][0].x) >> 16;
            board.currentCell.setPosition(x, offset);
        }

    }

    /**
     * Builds updateTrack's clip box: the row's axis gets ±30 units, and each outer slot (0 or 2) a
     * narrow ±10 limit unless the next line's slot is filled and either the previous line's slot
     * is filled or track is set, which widens it to ±30. With track set every limit moves in by
     * one unit, e.g. -29 instead of -30. Row 0 treats the previous line as filled and the last row
     * treats the next as empty.
     */
    private void updateBounds(boolean evenRow, boolean track) {
        boolean rows[] = new boolean[]{true, true, true};
        boolean rows2[] = new boolean[]{false, false, false};
        int cv = track ? 65536 : 0;

        if (row > 0)
            rows = board.lines[row - 1].slotFilled;

        if (row < board.depth - 1)
            rows2 = board.lines[row + 1].slotFilled;

        if (!evenRow) {
            clipBounds[2] = (1966080) - cv;
            clipBounds[3] = cv - (1966080);

            if ((!rows[0] || !rows2[0]) && (!rows2[0] || !track))
                clipBounds[0] = cv - (655360);
            else
                clipBounds[0] = clipBounds[3];

            if ((!rows[2] || !rows2[2]) && (!rows2[2] || !track))
                clipBounds[1] = (655360) - cv;
            else
                clipBounds[1] = clipBounds[2];
        }

        if (evenRow) {

            clipBounds[0] = cv - (1966080);
            clipBounds[1] = (1966080) - cv;

            if ((!rows[0] || !rows2[0]) && (!rows2[0] || !track))
                clipBounds[3] = cv - (655360);
            else
                clipBounds[3] = clipBounds[0];

            if ((!rows[2] || !rows2[2]) && (!rows2[2] || !track))
                clipBounds[2] = (655360) - cv;
            else
                clipBounds[2] = clipBounds[1];
        }

    }

    /**
     * Active only in states 14, 6 and 5. It syncs the cursor points with the row, then clips the
     * cursor segment against updateBounds' box: a 60-unit segment through the left point outside
     * phase 1, center to right in phase 1. A segment wholly outside the box, or nine undo entries,
     * ends the move in state 7 or state 20; otherwise the cursor may finish a pending stop, swing,
     * or lock, and the sprites follow.
     */
    private void updateTrack() {
        int state = playState;
        if (state == 14 || state == 6 || state == 5) {
            routeGrid.copyFrame(lane);
            movePoints(1);
            int leftX = getLeftPoint().x;
            int leftZ = getLeftPoint().z;
            int centerX = getCenterPoint().x;
            int centerZ = getCenterPoint().z;
            int rightX = getRightPoint().x;
            int rightZ = getRightPoint().z;
            boolean hit = false;
            if (phase != 1) {
                updateBounds((row & 1) == 0, true);
                if ((row & 1) != 0) {
                    // Odd rows run the segment along negated z and even rows along z, matching the
                    // axis swap in updateBounds.
                    clipY[0] = -leftZ - (1966080);
                    clipY[1] = -leftZ + (1966080);
                    clipX[0] = clipX[1] = leftX;
                }
                if ((row & 1) == 0) {
                    clipX[0] = leftZ - (1966080);
                    clipX[1] = leftZ + (1966080);
                    clipY[0] = clipY[1] = -leftX;
                }
                // hit is true when no part of the segment reaches the box.
                hit = intersects(clipBounds[0], clipBounds[1], clipBounds[2], clipBounds[3], clipY, clipX) ? false : true;
            }
            boolean hit2 = false;
            if (phase == 1) {
                boolean cond = (row & 1) == 0;
                updateBounds(cond, false);
                if (!cond) {
                    clipY[0] = -centerZ;
                    clipY[1] = -rightZ;
                    clipX[0] = centerX;
                    clipX[1] = rightX;
                }
                if (cond) {
                    clipX[0] = centerZ;
                    clipX[1] = rightZ;
                    clipY[0] = -centerX;
                    clipY[1] = -rightX;
                }
                hit2 = intersects(clipBounds[0], clipBounds[1], clipBounds[2], clipBounds[3], clipY, clipX) ? false : true;
            }

            if (hit || hit2 || stackTop >= 8) {
                // The blocks fall when a stop is pending on the keyboard side, or on the computer
                // side after overflow, or when checkBounds fails; the block is first placed at the
                // cursor's screen position.
                if ((pendingStop && !isGrounded()) || (pendingStop && isGrounded() && lanes[activeLane].overflow) || !board.checkBounds()) {

                    int activeX = Sprite.wrap(pointGrid[2][0].x) >> 16;
                    int activeY = pointGrid[2][0].y + ((row >> 1) * -32 << 16);
                    activeY = Sprite.wrap(activeY) >> 16;
                    board.makeMove(row, column, activeX, activeY);
                    goToScreen(7);
                    return;
                }
                // Otherwise the move settles: state 20 uses the remaining speed for up to four
                // frames before placing the block.
                waitFrames = 4;
                goToScreen(20);
                return;
            }
            // A pending stop ends the move once enough cursor actions have been made since it
            // began.
            if (pendingStop && idleTicks >= idleLimit) {
                goToScreen(7);
            }
            if (playState == 6 || playState == 14) {
                if (phaseMode == 1) {
                    // A blocked cursor pushed seven units from the row's center swings the grid,
                    // with swingDir 1 when facing 5 and -1 otherwise.
                    if (leftZ >= 7 << 16 || leftZ <= -(7 << 16)) {
                        swingDir = -1;
                        if (direction == 5)
                            swingDir = 1;
                        goToScreen(5);
                    }
                } else {
                    int shifted = speedValue << 16;
                    // When the left point and the speed point the same way and the facing is still
                    // blocked, a forward drive (3) becomes a blocked one (1).
                    if ((leftZ <= 0 && shifted <= 0 || leftZ >= 0 && shifted >= 0) && phaseMode == 3 && !canMove()) {
                        phaseMode = 1;
                    }
                }
            }

            placeSprite(board.lines[row].slots[column], -32, 0);
            updateDirection();
            updateHeadPos();
        }
    }

    /**
     * Reprojects the cursor's left point and moves the sprite there, raised 32 pixels per line
     * pair; the last two arguments do not change the result.
     */
    private void placeSprite(Animator s, int off, int sgn) {
        routeGrid.transformPoint(2, getLeftPoint(), pointGrid[2][0]);
        int x = pointGrid[2][0].x;
        x = Sprite.wrap(x);
        x = x >> 16;
        int y = pointGrid[2][0].y + ((row >> 1) * -32 << 16);
        y = Sprite.wrap(y);
        y = y >> 16;
        s.setPosition(x, y);
    }

    /**
     * Advances all three cursor points in z by speedValue units and snaps their y to the row's
     * slot y; the argument is not read.
     */
    private void movePoints(int s) {
        int y = initialGrid[lane][column].y;
        getLeftPoint().set(getLeftPoint().x, y, getLeftPoint().z + (speedValue << 16));
        getCenterPoint().set(getCenterPoint().x, y, getCenterPoint().z + (speedValue << 16));
        getRightPoint().set(getRightPoint().x, y, getRightPoint().z + (speedValue << 16));
    }

    /**
     * Puts the left point on the current slot after routeGrid.copyFrame for the lane.
     */
    private void resetCursorPos() {
        int i = lane;
        routeGrid.copyFrame(i);
        int j = column;
        int x = initialGrid[i][j].x;
        int y = initialGrid[i][j].y;
        int z = initialGrid[i][j].z;
        getLeftPoint().set(x, y, z);

    }

    /**
     * Picks frame and the head offset (deltaX, deltaY, whole units) from state, counter and
     * facing, then sets the head point to the left point plus that offset. A phase-1 move or
     * state-15 mode 5 instead takes frame from the delay tables by scale and returns without
     * touching the head point. State 8 uses frame 14 or 13, state 11 steps the offset through
     * adjustSpeed, and phaseMode 1 adds 20 to y offsets.
     */
    private void updateDirection() {
        int state = playState;
        int idSlot = lane;
        int slotCount = routeGrid.counters[idSlot];
        int dir = direction;
        boolean rev = routeGrid.isAbove(idSlot);

        int f2 = 0;
        frame = 1;
        if (dir == 2)
            frame = 0;
        if (phaseMode == 1)
            f2 = 20;
        if (((state == 6 && phase == 1) || (state == 15 && moveType == 5))) {
            frame = ConfigTables.delays[routeGrid.scale];
            if (direction == 2) {
                frame = ConfigTables.altDelays[routeGrid.scale];
            }
            deltaX = 0;
            deltaY = 0;
            return;
        }

        if (state == 8) {
            if (routeGrid.counters[board.parity] == 3)
                frame = 14;
            else
                frame = 13;
        } else if (slotCount == 3) {
            if (dir == 2) {
                if ((state == 6 || state == 14) && phaseMode != 1)
                    frame = 4;
                if (state == 11) {
                    deltaX = adjustSpeed(deltaX, rev, 0, frame);
                } else {
                    deltaX = ConfigTables.offsetTable[0][frame] * (rev ? -1 : 1);
                }
                deltaY = 0;
            } else {
                if ((state == 6 || state == 14) && phaseMode != 1)
                    frame = 3;
                if (state == 11) {
                    deltaY = adjustSpeed(deltaY, rev, 1, frame);
                } else {
                    deltaY = (ConfigTables.offsetTable[1][frame] + f2) * (rev ? -1 : 1);
                }
                deltaX = 0;
            }
        } else {
            if (dir == 2) {
                if ((state == 6 || state == 14) && phaseMode != 1)
                    frame = 2;
                if (state == 11) {
                    deltaY = adjustSpeed(deltaY, !rev, 1, frame);
                } else {
                    deltaY = (ConfigTables.offsetTable[1][frame] + f2) * (rev ? 1 : -1);
                }
                deltaX = 0;
            } else {
                if ((state == 6 || state == 14) && phaseMode != 1)
                    frame = 5;
                if (state == 11) {
                    deltaX = adjustSpeed(deltaX, rev, 0, frame);
                } else {
                    deltaX = ConfigTables.offsetTable[0][frame] * (rev ? 1 : -1);
                }
                deltaY = 0;
            }

        }

        initialGrid[2][1].set(getLeftPoint().x + (deltaX << 16), getLeftPoint().y, getLeftPoint().z + (deltaY << 16));
        updateHeadPos();
    }

    /**
     * Frames 0 and 1 use the projected head point, raised 32 pixels per line pair; any other frame
     * pins the head to the held cell, or to the current slot when no cell is held.
     */
    private void updateHeadPos() {
        int activeI = row;
        int d = 2;
        routeGrid.transformPoint(d, initialGrid[d][1], pointGrid[d][1]);

        if (frame != 0 && frame != 1) {
            if (board.currentCell != null) {
                spriteX = board.currentCell.posX;
                spriteY = board.currentCell.posY;
                return;
            }
            spriteX = board.lines[activeI].slots[column].posX;
            spriteY = board.lines[activeI].slots[column].posY;
            return;
        }
        spriteX = pointGrid[d][1].x >> 16;
        spriteY = pointGrid[d][1].y >> 16;

        spriteY += (activeI >> 1) * (-32);
    }

    /**
     * Steps the state-11 head offset by 5 per tick, counted in the unreversed sign. While ready
     * and above slideLimit (10 when the facing can move, else Offsets.scaledShift / 2) it grows;
     * the first tick at or under the limit starts the wave and deducts points once, then it
     * shrinks until its size reaches the offsetTable entry, which ends state 11.
     */
    private final int adjustSpeed(int offset, boolean reversed, int axis, int frameIndex) {
        int value;
        int abs2 = Math.abs(value = offset * (reversed ? -1 : 1));
        if (slideLimit == 0) {
            if (canMove())
                slideLimit = 10;
            else
                slideLimit = Offsets.scaledShift >> 1;
        }
        if (ready && abs2 > slideLimit) {
            value += 5;
        } else {
            if (ready) {
                startAnimation();
                // take up to 10 points and show the loss above the head
                AiPlayer player = lanes[activeLane];
                if (player.score > 0) {
                    player.pointsGained = -10;
                    // The deduction never exceeds the score: a score of 7 loses 7 and ends at 0,
                    // and a score of 25 loses 10.
                    if (player.score <= -player.pointsGained)
                        player.pointsGained = -player.score;
                    player.score += player.pointsGained;
                    Vec3 head = AiPlayer.game.pointGrid[2][1];
                    player.labelX = head.x >> 16;
                    player.labelY = (head.y >> 16) + (AiPlayer.game.row >> 1) * -32;
                    player.blinkTimer = 12;
                    player.blinkCount = 3;
                    player.waiting = true;
                }
                ready = false;
            }
            value -= 5;

            if (Math.abs(value) >= Math.abs(ConfigTables.offsetTable[axis][frameIndex])) {
                ready = true;
                slideLimit = 0;
                // The keyboard side with a pending stop goes to the falling state; otherwise state
                // 16 lets the lane choose the next step.
                if (pendingStop && !isGrounded()) {
                    goToScreen(7);
                } else {
                    goToScreen(16);
                }
                hintBox.update();
            }

        }
        return value * (reversed ? -1 : 1);
    }

    /**
     * Records the swing direction before goToScreen(4), which resets only the step counters.
     */
    private void startSwing(int dir) {
        this.swingDir = dir;
        goToScreen(4);
    }

    /**
     * The three cursor accessors name initialGrid[2] indices 0, 2 and 3; index 1 is the head point
     * that updateDirection sets.
     */
    private Vec3 getLeftPoint() {
        return initialGrid[2][0];
    }

    private Vec3 getCenterPoint() {
        return initialGrid[2][2];
    }

    private Vec3 getRightPoint() {
        return initialGrid[2][3];
    }

    // starts the row wave animation for the current target
    private void startAnimation() {
        // Target 0 and state 15 run no wave. Where the board allows, the span keeps its width when
        // clipped: depth 10, row 8, ahead 3, behind 2 gives animTo 11, so animBack becomes 6 - 2 =
        // 4 and animTo 9; row 1, ahead 2, behind 3 gives animBack -2, so animTo becomes 5 and
        // animBack 0.
        if (target == 0 || playState == 15)
            return;

        animating = true;
        animTimer = 0;
        animFrom = row;
        animTo = animFrom + offsetAhead[target];
        animBack = animFrom - offsetBehind[target];
        if (animTo >= board.depth) {
            animBack -= animTo - board.depth + 1;
            if (animBack < 0)
                animBack = 0;
            animTo = board.depth - 1;
        } else if (animBack < 0) {
            animTo -= animBack;
            if (animTo >= board.depth)
                animTo = board.depth - 1;
            animBack = 0;
        }
        animSteps = animValues[target];
        // Stopping targets vibrate only on the keyboard side.
        if (target >= 27 && GameScreen.vibrationEnabled && !isGrounded())
            SoundPlayer.vibrate(500);
    }

    /**
     * Sets each line's sway from ConfigTables.deltas at an index that moves by lo per line and
     * reverses when the next index would leave 2 - hi to 2 + hi, so neighbouring lines are
     * phase-shifted; with lo and hi 0 every line gets deltas[2], which is how the wave is cleared.
     * maxHeight takes the cursor line's sway for targets of 24 and up, else 0.
     */
    private void shiftSegments(int rowStart, int rowEnd, int rowAhead,
            int lo, int hi) {
        for (int i = rowStart; i <= rowEnd; i++) {
            SlotTable b = board.lines[i];
            int f = ConfigTables.deltas[rowAhead];
            b.sway = f;
            b.pull = 0;
            f = rowAhead + lo;
            if (f < 2 - hi || f > hi + 2)
                lo = -lo;
            rowAhead += lo;
        }

        levelState.maxHeight = 0;
        if (target >= 24)
            levelState.maxHeight = board.lines[row].sway;
    }

    /**
     * Per-tick driver in three stages: advance the row wave and level animations, route input
     * (hint box, popup, computer lane or keys) into processKey, then run the current state's timed
     * step. The input stage can change playState before the final stage reads it.
     */
    protected final void updateGame(int elapsed) {
        if (animating) {
            animTimer--;

            if (animTimer <= 0) {
                int l;
                // animPhase bounces: with animRange 1, phase 3 and direction 1 give 4, so the
                // direction flips and the phase becomes 2.
                if ((l = animPhase + animDir) < 2 - animRange || l > 2 + animRange)
                    animDir = -animDir;
                animPhase += animDir;
                shiftSegments(animFrom, animTo, animPhase, animDir, animSpeeds[target]);
                shiftSegments(animBack, animFrom, animPhase, animDir, animSpeeds[target]);
                animTimer = animDelays[target];
                animSteps--;
                // The final step resets every affected line to the rest index 2.
                if (animSteps <= 0) {
                    shiftSegments(animFrom, animTo, 2, 0, 0);
                    shiftSegments(animBack, animFrom, 2, 0, 0);
                    animating = false;
                }

            }
        }

        // Intro drop: dropSpeed lines fall, one more every 2 ticks after the first wait, each
        // speeding up by 1 pixel per tick. A line that would pass its height is put one pixel past
        // it and moved back the next tick, and it counts as landed when exactly there. State 3
        // begins when the landed count catches up with dropSpeed.
        if (levelState.canvas.playState == 18) {
            Board tower = levelState.canvas.board;
            levelState.dropLimit--;

            if (levelState.dropLimit <= 0 && levelState.dropSpeed < tower.depth) {
                levelState.dropSpeed++;
                levelState.dropLimit = 2;
                levelState.dropLimit = 2;
            }

            for (int i = levelState.spawnDelay; i < levelState.dropSpeed; i++) {
                Animator b0 = tower.lines[i].slots[1];
                levelState.blockOrder[i]++;
                int k = levelState.blockOrder[i];
                int next = b0.posY + levelState.blockOrder[i];
                if (b0.posY == levelState.columnHeights[i]) {
                    levelState.spawnDelay++;
                    k = 0;

                    if (levelState.spawnDelay == levelState.dropSpeed) {
                        levelState.canvas.goToScreen(3);
                        levelState.canvas.hintBox.setActive(false);
                        levelState.canvas.dispatchStateKey();

                        if (levelState.canvas.envIndex == 0)
                            levelState.canvas.hintBox.setActive(true);
                    }
                } else if (next > levelState.columnHeights[i]) {
                    if (b0.posY == levelState.columnHeights[i] + 1)
                        k = -1;
                    else
                        k = levelState.columnHeights[i] - b0.posY + 1;
                }

                for (int v = 0; v < 3; v++) {
                    tower.lines[i].slots[v].posY += k;
                }

            }
        } else {
            // Background objects: when the spawn countdown runs out with the intro flag set, the
            // first free slot (below caps[level]) gets a random x between leftOffset and
            // topOffset, the top y, a fall speed, a direction and a step countdown, and a new
            // spawn countdown is drawn.
            levelState.rightBound--;
            if (levelState.rightBound <= 0 && GameScreen.showIntro) {
                if (levelState.stepCounter < ConfigTables.caps[levelState.level]) {

                    levelState.stepCounter++;

                    int i;
                    for (i = 0; i < ConfigTables.caps[levelState.level] && levelState.placed[i]; i++) {
                    }

                    levelState.placed[i] = true;
                    levelState.cellStates[0][i] = GameCanvas2.randomInt(levelState.topOffset - levelState.leftOffset) + levelState.leftOffset;
                    levelState.cellStates[1][i] = levelState.cellStates[0][i];
                    levelState.cellStates[2][i] = levelState.targetHeight;
                    levelState.cellStates[4][i] = GameCanvas2.randomInt(ConfigTables.rowSpan[levelState.level] - ConfigTables.colSpan[levelState.level]) + ConfigTables.colSpan[levelState.level];

                    levelState.cellStates[3][i] = GameCanvas2.randomInt(2) == 0 ? -1 : 1;
                    levelState.cellStates[3][i] = GameCanvas2.randomInt(2) == 0 ? -1 : ConfigTables.dirs[levelState.level];

                    levelState.cellStates[5][i] = GameCanvas2.randomInt(ConfigTables.steps[levelState.level] - 2) + 2;
                    if (levelState.cellStates[3][i] > 0) {
                        levelState.cellStates[6][i] = ConfigTables.depths[levelState.level] - 1;
                    }
                }
                levelState.rightBound = GameCanvas2.randomInt(ConfigTables.limits[levelState.level] - ConfigTables.offsets[levelState.level]) + ConfigTables.offsets[levelState.level];
            }

            // Each active object falls by its speed and is freed once it is below the canvas by
            // half the animation image's height. On its step countdown it moves sideways,
            // reversing when it would reach u from its origin, and with the level flag set its
            // frame index follows the direction, clamped to 0 through depths - 1.
            levelState.moveTimer--;
            if (levelState.moveTimer <= 0) {
                for (int i = 0; i < ConfigTables.caps[levelState.level]; i++) {
                    if (levelState.placed[i]) {
                        levelState.cellStates[2][i] += levelState.cellStates[4][i];
                        if (GameScreen2.envAnimImage != null) {
                            if (levelState.cellStates[2][i] >= levelState.canvas.getHeight() + (GameScreen2.envAnimImage.image.getHeight() >> 1)) {
                                levelState.placed[i] = false;
                                levelState.stepCounter--;
                                for (int k = 0; k < 8; k++) {
                                    levelState.cellStates[k][i] = 0;
                                }
                                continue;
                            }
                        }
                        levelState.cellStates[5][i]--;
                        if (levelState.cellStates[5][i] <= 0) {
                            int v = levelState.cellStates[0][i];
                            int k = levelState.cellStates[1][i] + levelState.cellStates[3][i];
                            int u = levelState.level == 2 ? levelState.canvas.getWidth() : ConfigTables.widths[levelState.level];
                            if (k >= v + u || k <= v - u) {
                                levelState.cellStates[3][i] = -levelState.cellStates[3][i];
                            }
                            levelState.cellStates[1][i] += levelState.cellStates[3][i];
                            levelState.cellStates[5][i] = GameCanvas2.randomInt(ConfigTables.steps[levelState.level] - 2) + 2;
                            if (ConfigTables.flags[levelState.level]) {
                                levelState.cellStates[7][i]--;
                                if (levelState.cellStates[7][i] <= 0) {
                                    levelState.cellStates[6][i] -= levelState.cellStates[3][i];
                                    if (levelState.cellStates[6][i] < 0)
                                        levelState.cellStates[6][i] = 0;
                                    if (levelState.cellStates[6][i] >= ConfigTables.depths[levelState.level])
                                        levelState.cellStates[6][i] = ConfigTables.depths[levelState.level] - 1;

                                    levelState.cellStates[7][i] = ConfigTables.heights[levelState.level];
                                }
                            }

                        }
                    }
                }
                levelState.moveTimer = 0;
            }
        }

        // Key 10 takes precedence over all other input.
        if (isPressed(10)) {
            processKey(10);
        } else {
            isPressed(9);
            if (hintBox.active && playState != 18) {
                if (!isPressed(22)) {
                    // Hint-mode input: the first pressed key is mapped from keypad codes 2, 8, 4,
                    // 6 and 5 to move codes 15, 16, 17, 18 and 14, and is passed on only in the
                    // form the current display step expects. After processing, the step advances
                    // unless processing changed the expected code or that code is 15 or 16.
                    for (int kc = 0; kc <= 22; kc++) {
                        if (isPressed(kc)) {
                            ComboSequencer tutorialPlayer = hintBox;
                            int code = kc;
                            if (code == 2)
                                code = 15;
                            else if (code == 8)
                                code = 16;
                            else if (code == 4)
                                code = 17;
                            else if (code == 6)
                                code = 18;
                            else if (code == 5)
                                code = 14;

                            switch (tutorialPlayer.displayCode) {

                                case 30: {
                                    tutorialPlayer.screen.handlePopupKey(code);

                                    if (!tutorialPlayer.screen.visible)
                                        tutorialPlayer.advance();
                                    break;
                                }
                                case 32:
                                    if (tutorialPlayer.code == code) {
                                        int pc = tutorialPlayer.code;
                                        tutorialPlayer.screen.processKey(code);
                                        if (pc == tutorialPlayer.code && tutorialPlayer.code != 16 && tutorialPlayer.code != 15) {
                                            tutorialPlayer.advance();
                                        }
                                    }
                                    break;
                            }
                            break;
                        }
                    }
                } else {
                    processKey(22);
                }

                ComboSequencer tutorialPlayer = hintBox;
                tutorialPlayer.shownCount = (tutorialPlayer.shownCount + 1) % 8;
                // Display step 31 advances by itself after one second.
                if (tutorialPlayer.displayCode == 31) {
                    long ld = System.currentTimeMillis() - tutorialPlayer.startTime;
                    if (ld > 1000L) {
                        tutorialPlayer.advance();
                    }
                }
            } else if (visible) {
                // Popup input: the first pressed key goes to handlePopupKey; confirming with 5 or
                // 14 marks the popup's visited entry (popupId - 15) outside hint mode, and in
                // state 19 also continues the level end.
                if (!isPressed(22)) {
                    int kc = 0;
                    do {
                        if (isPressed(kc)) {
                            handlePopupKey(kc);
                            if (kc == 5 || kc == 14) {
                                int command = popupId;
                                if (this.envIndex != 20) {
                                    int v = command - 14 - 1;
                                    if (!hintBox.active && v >= 0 && v < visited.length)
                                        visited[v] = true;
                                }
                                if (playState == 19)
                                    processKey(14);
                            }
                            break;
                        }
                        kc++;

                    } while (kc <= 22);
                } else {
                    processKey(22);
                }
            } else if (isGrounded()) {
                if (isPressed(22)) {
                    processKey(22);
                }
                // The computer lane acts only in states 3, 6, 8, 16 and 12, driven by its
                // phaseArg.
                boolean cond = (playState == 3 || playState == 6 || playState == 8 || playState == 16 || playState == 12) ? true : false;
                if (cond) {

                    AiPlayer comp = lanes[activeLane];

                    GameScreen4 game = AiPlayer.game;

                    switch (comp.phaseArg) {
                        case 0:
                        case 2:
                        case 3:
                            // Phases 0, 2 and 3 wait moveDelay ticks between commands, reset to
                            // the lane's speed after each.
                            comp.moveDelay--;
                            if (comp.moveDelay <= 0) {
                                int command = -1;

                                if (comp.phaseArg == 0) {
                                    // Phase 0 steers toward its chosen slot: sideToward keys are
                                    // sent until it returns -1, unless the lane is finished, in
                                    // which case at most the first key goes out as the command.
                                    int next = comp.sideToward();
                                    if (!comp.finished) {
                                        for (; next != -1; next = comp.sideToward())
                                            game.processKey(next);
                                    }
                                    if (next == -1) {
                                        int l = game.column - comp.curY;
                                        // At the target column with the wanted rank it moves to
                                        // phase 5 (key 21); otherwise it works out, once per lock,
                                        // which rotation key (17 or 18) turns toward the target,
                                        // and sends that key.
                                        boolean bl = l == 0 && comp.rank == game.getDirection(comp.rotation == 0 ? 1 : 7) ? true : false;
                                        if (bl) {
                                            comp.setPhase(5);
                                        } else {
                                            if (!comp.wasLocked) {
                                                comp.wasLocked = true;
                                                boolean g = AiPlayer.game.canMove();
                                                int i = AiPlayer.game.column;
                                                int j = AiPlayer.game.getDirection(comp.rotation == 0 ? 1 : 7);
                                                Animator b[] = AiPlayer.game.board.lines[comp.curX].slots;
                                                boolean cond2 = comp.rank == j ? true : false;
                                                if (g) {
                                                    if (comp.rank != 3) {
                                                        if (i == 0 || (i == 1 && b[0].isZero())) {
                                                            comp.spawnVariant = 18;
                                                            if (comp.rank == 1) {
                                                                comp.spawnVariant = 17;
                                                            }
                                                        } else if (i == 2 || (i == 1 && b[2].isZero())) {
                                                            comp.spawnVariant = 17;
                                                            if (comp.rank == 1) {
                                                                comp.spawnVariant = 18;
                                                            }
                                                        }
                                                    } else
                                                        comp.spawnVariant = 17;
                                                } else {
                                                    if (comp.rank == 3) {
                                                        if (j == 1) {
                                                            comp.spawnVariant = 17;
                                                            if (comp.curY == 0 || (comp.curY == 1 && b[0].isZero())) {
                                                                comp.spawnVariant = 18;
                                                            }
                                                        } else if (j == 2) {
                                                            comp.spawnVariant = 18;
                                                            if (comp.curY == 0 || (comp.curY == 1 && b[0].isZero())) {
                                                                comp.spawnVariant = 17;
                                                            }
                                                        }
                                                    } else if (cond2) {
                                                        if (j == 1) {
                                                            comp.spawnVariant = 18;
                                                            if (i < comp.curY) {
                                                                comp.spawnVariant = 17;
                                                            }

                                                        } else if (j == 2) {
                                                            comp.spawnVariant = 17;
                                                            if (i < comp.curY) {
                                                                comp.spawnVariant = 18;
                                                            }
                                                        }
                                                    } else {
                                                        if (j == 1) {
                                                            comp.spawnVariant = 17;
                                                            if (i == 0 || (i == 1 && i >= comp.curY)) {
                                                                comp.spawnVariant = 18;
                                                            }
                                                        } else if (j == 2) {
                                                            comp.spawnVariant = 18;
                                                            if (i == 0 || (i == 1 && i >= comp.curY)) {
                                                                comp.spawnVariant = 17;
                                                            }
                                                        }
                                                    }
                                                }
                                            }

                                            next = comp.spawnVariant;

                                        }
                                    }
                                    command = next;

                                } else if (comp.phaseArg == 2 || comp.phaseArg == 3) {
                                    // Phases 2 and 3 count queued actions and, at rotation 0, send
                                    // 16 when paused or 15 otherwise; when rotated they send a
                                    // random ConfigTables.modes entry. Phase 2 then drops to phase
                                    // 1.
                                    comp.queuedAction++;

                                    if (comp.rotation <= 0) {
                                        if (comp.paused)
                                            command = 16;
                                        else
                                            command = 15;
                                    } else {
                                        command = ConfigTables.modes[GameCanvas2.randomInt(ConfigTables.modes.length)];
                                    }
                                    if (comp.phaseArg == 2)
                                        comp.setPhase(1);
                                }

                                if (command != -1)
                                    game.processKey(command);
                                comp.moveDelay = comp.speed;

                            }
                            break;
                        // Phases 4 to 7 send one key each: 4 and 6 confirm with 14, 5 sends 21 and
                        // waits in 6, which resumes at 3 or 2 according to firstMove, and 7 counts
                        // the move and picks another.
                        case 4:
                            game.processKey(14);
                            break;
                        case 5:
                            game.processKey(21);
                            comp.setPhase(6);
                            break;
                        case 6:

                            game.processKey(14);
                            if (comp.firstMove)
                                comp.setPhase(3);
                            else
                                comp.setPhase(2);
                            break;
                        case 7:
                            comp.movesMade++;
                            game.processKey(14);
                            comp.pickMove(false);
                            break;
                        case 8: {
                            // One roll serves every tryMove. At rotation 0 the ranks are tried as
                            // 1, 2, then 3 (only when curY is not 1, switching to rotation 1);
                            // otherwise 3 first, then rotation resets and 1 and 2 follow. With no
                            // success a new move is picked.
                            int i2 = GameCanvas2.randomInt(100);
                            comp.queuedAction = -1;
                            if (comp.rotation == 0) {
                                if (comp.tryMove(1, i2)) {
                                    comp.rank = 1;
                                    break;
                                }
                                if (comp.tryMove(2, i2)) {
                                    comp.rank = 2;
                                    break;
                                }
                                if (comp.curY != 1) {
                                    comp.rotation = 1;
                                    if (comp.tryMove(3, i2)) {
                                        comp.rank = 3;
                                        break;
                                    }
                                }
                            } else {
                                if (comp.tryMove(3, i2)) {
                                    comp.rank = 3;
                                    break;
                                }
                                comp.rotation = 0;
                                if (comp.tryMove(1, i2)) {
                                    comp.rank = 1;
                                    break;
                                }
                                if (comp.tryMove(2, i2)) {
                                    comp.rank = 2;
                                    break;
                                }
                            }
                            comp.pickMove(false);
                            break;
                        }
                    }

                }
                // animTick cycles 0 to 3 on the computer's ticks.
                animTick = (animTick + 1) % 4;
            } else {

                // Keyboard side: direction and confirm keys are checked in a fixed priority,
                // keypad and move codes alike, then any other key from 0 to 22.
                if (isPressed(2) || isPressed(15)) {

                    processKey(15);
                } else if (isPressed(8) || isPressed(16)) {
                    processKey(16);
                } else if (isPressed(4) || isPressed(17)) {
                    processKey(17);
                } else if (isPressed(6) || isPressed(18)) {
                    processKey(18);
                } else if (isPressed(5) || isPressed(14)) {
                    processKey(14);
                } else {
                    int kc = 0;
                    do {
                        if (isPressed(kc)) {
                            processKey(kc);
                            break;
                        }
                        kc++;
                    } while (kc <= 22);
                }

            }
        }

        int state = playState;
        switch (state) {
            case 4:
            case 5:
                // holdTimer makes swings step every third tick (2, 1, 0, then a step and back to
                // 2). Each step turns the grid by 2 * swingDir and uses 2 swingSteps, so 8 gives
                // four steps. Afterwards state 5 continues the move with the lane paused and state
                // 4 returns to idle; lane 0's angles are restored from the saved copy when it is
                // not above and its counter is 3.
                if (holdTimer <= 0) {
                    if (swingSteps == 0) {
                        if (state == 5) {
                            lanes[activeLane].paused = true;
                            goToScreen(6);
                            if (hintBox.active)
                                hintBox.wide = true;
                        } else {
                            goToScreen(3);
                        }
                        Sprite grid;
                        if (!(grid = routeGrid).isAbove(0) && grid.counters[0] == 3) {
                            for (int i1 = 0; i1 < 3; i1++) {
                                grid.angles[i1] = grid.savedAngles[i1];
                            }
                        }
                        hintBox.update();
                    } else {
                        swingSteps -= 2;
                        routeGrid.updateAll(swingDir << 1);
                        placeBlocks();
                        updateTrack();
                    }
                    holdTimer = 2;
                    return;
                }
                holdTimer--;
                return;
            case 7: {
                // drop the blocks until they leave the screen
                boolean settled = true;
                // Each non-empty slot above baseY moves by its velocity (16.16) and gains gravity.
                // Any motion resets waitFrames, so state 19 begins on the 34th tick with nothing
                // moving.
                waitFrames++;
                for (int i2 = 0; i2 < board.depth; i2++) {
                    SlotTable line = board.lines[i2];
                    for (int i3 = 0; i3 < 3; i3++) {
                        if (!line.slots[i3].isZero() && line.slots[i3].posY < LevelState.baseY) {
                            line.slots[i3].posX += line.slots[i3].startX >> 16;
                            line.slots[i3].posY += line.slots[i3].startY >> 16;
                            line.slots[i3].startY += line.slots[i3].lastValue;
                            settled = false;
                            waitFrames = 0;
                        }
                    }
                }
                if (settled && waitFrames > 33)
                    goToScreen(19);
                return;
            }
            case 9: {
                int nextScreen = 7;
                boolean rowBreak;
                Board b = board;
                boolean g = isGrounded();
                // Placing on the line just past the top grows the board by one line.
                if (b.activeIndex == b.depth)
                    b.depth++;
                int i = b.activeIndex;
                int j = b.selectedIndex;
                placement:
                {
                    if (b.currentCell != null) {
                        // The keyboard side first test-fits the start cell, or the end cell once
                        // that slot was visited; if checkBounds fails, the held cell is placed
                        // anyway and rowBreak false sends the board to state 7.
                        if (!g) {
                            if (!b.visited[j])
                                b.lines[i].insertBlock(j, Board.startCell);
                            else
                                b.lines[i].insertBlock(j, Board.endCell);
                            b.accumulateOffsets(i);
                            b.propagateBack(i);
                            if (!b.checkBounds()) {
                                b.lines[i].takeBlock(j);
                                b.lines[i].insertBlock(j, b.currentCell);
                                b.currentCell = null;
                                rowBreak = false;
                                break placement;
                            }
                            b.lines[i].takeBlock(j);
                        }
                        b.lines[i].insertBlock(j, b.currentCell);
                        b.accumulateOffsets(i);
                        b.propagateBack(i);

                        // After a real placement, rotations are applied, the held cell is
                        // released, the visited flags are cleared and the sprites are
                        // repositioned; checkBounds then decides whether play goes on.
                        b.applyRotations(i);
                        b.currentCell = null;
                        for (int v = 0; v < 3; v++)
                            b.visited[v] = false;
                        b.game.placeBlocks();
                        rowBreak = b.checkBounds();
                    } else {
                        rowBreak = true;
                    }
                }

                int blockPool = b.lines[b.activeIndex].filledCount;
                // Filling the top line at depth 15, 20 or 25 outside level 0 posts key 23 + depth
                // / 5, that is 26, 27 or 28.
                if (blockPool == 3 && b.game.envIndex != 0 &&
                        (b.depth == 15 || b.depth == 20 || b.depth == 25)) {
                    b.game.postKey(139 + b.depth / 5 - 2 - 114);
                }
                // Play goes on for the computer lane every time and for the keyboard lane when
                // checkBounds passed. The cursor goes to row depth - 2, the turn passes to the
                // other lane unless hint mode, keepTurn or delayTicks holds it, and the target
                // grows by half, capped at 27 (10 becomes 15, 20 becomes 27).
                if (rowBreak || isGrounded()) {

                    updateCursor(true);
                    placeBlocks();
                    if (!hintBox.active && !keepTurn) {
                        if (delayTicks == 0)
                            activeLane = (activeLane + 1) % 2;
                        else
                            delayTicks--;
                    }
                    if (isGrounded())
                        lanes[activeLane].pickMove(true);
                    nextScreen = 3;

                    target = Math.min(27, target + (target >> 1));
                    targetCopy = target;

                    startAnimation();
                }

                goToScreen(nextScreen);

                hintBox.update();
                return;
            }
            case 11:
                // Advances the lane and re-derives the head offset, which steps adjustSpeed.
                lanes[activeLane].tick(true);
                updateDirection();
                return;
            case 13: {
                Animator d = board.currentCell;
                int j3 = d.posY;
                // With ready set, the cell moves down 2 pixels per tick, otherwise up 2, within a
                // 16-pixel band over the slot. Going past the top returns to state 8; reaching the
                // bottom either commits (pendingDrop: state 9 and scoring) or tests the fit in
                // state 12.
                int travelDown = ready ? 6 : 1;
                if (travelDown == 1)
                    j3 -= 2;
                else
                    j3 += 2;

                int n = board.parity;
                int i3 = board.selectedIndex;
                int min = pointGrid[n][i3].y + (-16 * (board.activeIndex + 1 - n) << 16) >> 16;
                int max = pointGrid[n][i3].y + (-16 * (board.activeIndex - n) << 16) >> 16;
                if (j3 < min) {
                    j3 = min;
                    goToScreen(8);
                } else if (j3 > max - 1) {
                    j3 = max - 1;
                    if (pendingDrop) {
                        pendingDrop = false;
                        goToScreen(9);
                        lanes[activeLane].addScore(row, column, true);
                    } else {
                        goToScreen(12);
                        hintBox.update();
                    }
                }
                d.posY = j3;
                return;
            }
            case 14:
                // Two-frame split: speedValue starts at moveSpeed / 2 and the last frame turns it
                // into moveSpeed - speedValue, so 9 gives 4 then 5 and the total equals moveSpeed;
                // after that state 6 resumes.
                waitFrames--;
                if (waitFrames < 0) {
                    speedValue = 0;
                    goToScreen(6);
                    return;
                }
                if (waitFrames == 0 && speedValue != moveSpeed) {
                    speedValue += moveSpeed - 2 * speedValue;
                }
                updateTrack();
                return;
            case 15: {

                switch (moveType) {
                    // Mode 2 raises the row one line per tick until it reaches depth + 4, then
                    // swings routeGrid to bring the cursor counter to the board parity's, the
                    // short way round: a difference of 11 becomes 5 steps the other way.
                    case 2:

                        countdown--;
                        if (countdown <= 0) {

                            setRow(row + 1);
                            if (row < board.depth + 4) {
                                placeBlocks();
                                countdown = 1;
                                return;
                            }
                            countdown = 1;

                            int o = routeGrid.counters[2] - routeGrid.counters[board.parity];

                            swingDir = 1;
                            swingSteps = Math.abs(o);

                            if ((o < 0 && o < -8) || (o > 0 && o > 8)) {
                                swingDir = -1;
                                swingSteps = 16 - Math.abs(o);
                            }

                            setMode(5);
                            return;
                        }
                        break;
                    case 1:

                        countdown--;
                        if (countdown <= 0) {
                            countdown = 1;

                            // Mode 1 first brings a phase-1 cursor back to z 0 in carry-sized
                            // steps, snapping to the rest layout on the last one. It then slides
                            // (phase 1) or drives back at half speed until the held cell's x
                            // leaves 60 to 180; at that point the vertical offset is kept and mode
                            // 2 starts.
                            if (phase == 1 && getLeftPoint().z != 0) {

                                waitFrames--;
                                int y = initialGrid[lane][column].y;
                                getLeftPoint().set(getLeftPoint().x, y, getLeftPoint().z + carry);
                                getCenterPoint().set(getCenterPoint().x, y, getCenterPoint().z + carry);
                                getRightPoint().set(getRightPoint().x, y, getRightPoint().z + carry);
                                if (waitFrames <= 0) {
                                    getLeftPoint().set(getLeftPoint().x, y, 0);
                                    getCenterPoint().set(getCenterPoint().x, y, -1638400);
                                    getRightPoint().set(getRightPoint().x, y, 1638400);
                                }
                                updateDirection();
                                placeSprite(board.currentCell, -32, 0);
                                return;
                            }

                            if (phase == 1) {
                                moveAction = 16;
                                moveCursor(1, false);
                                placeSprite(board.currentCell, -32, 0);
                            } else {
                                phaseMode = 2;
                                computeSpeed(-1);
                                speedValue = moveSpeed / 2;
                                int k = 1;
                                movePoints(k);
                                placeSprite(board.currentCell, -32, 0);
                            }
                            if (board.currentCell.posX > 180 || board.currentCell.posX < 60) {
                                labelOffset = board.currentCell.posY - baseRow;
                                setMode(2);

                            }
                            return;
                        }
                        break;
                    case 0:

                        countdown--;
                        if (countdown <= 0) {
                            // Mode 0 rotates swingSteps times with the key setMode chose, then
                            // sets carry for mode 1 to minus the left point's z spread over four
                            // frames.
                            if (swingSteps > 0) {
                                moveCursor(1, false);
                                swingSteps--;

                            } else {
                                if (phase == 1 && getLeftPoint().z != 0) {
                                    waitFrames = 4;
                                    int offset = 0 - getLeftPoint().z;
                                    carry = FixedMath.div(offset, waitFrames << 16);
                                }
                                setMode(1);
                            }
                            countdown = 1;
                            return;
                        }

                        break;
                    case 5:

                        countdown--;
                        if (countdown <= 0) {
                            // Mode 5 turns the scale two frames per tick until swingSteps runs
                            // out, then computes the glide to the selected slot.
                            if (swingSteps <= 0) {
                                countdown = 1;

                                int n = board.parity;
                                int x = pointGrid[n][board.selectedIndex].x >> 16;
                                int y = pointGrid[n][board.selectedIndex].y + (-16 * (board.activeIndex + 1 - n) << 16) >> 16;
                                // Quarter of the distance, rounded toward zero by integer
                                // division: 10 gives 2 per frame.
                                stepX = (x - board.currentCell.posX) / 4;
                                stepY = (y - board.currentCell.posY) / 4;
                                waitFrames = 4;
                                setMode(6);
                                return;
                            }
                            countdown = 1;

                            routeGrid.setScale((routeGrid.scale - 2 * swingDir + routeGrid.frameCount) % routeGrid.frameCount);
                            swingSteps = swingSteps - 2;

                            updateDirection();
                            return;
                        }

                        break;
                    case 6:
                        countdown--;
                        if (countdown <= 0) {

                            waitFrames--;

                            countdown = 1;
                            board.currentCell.setPosition(board.currentCell.posX + stepX, board.currentCell.posY + stepY);
                            if (waitFrames <= 0) {
                                // Glide finished: back to placement, and the 100-move milestone
                                // posts key 31.
                                goToScreen(8);
                                hintBox.update();
                                if (Board.totalMoves >= 100)
                                    postKey(31);
                            }
                        }
                        break;
                }
                return;
            }
            case 16:
                lanes[activeLane].tick(true);
                break;
            case 17:
                lanes[activeLane].tick(false);
                return;
            case 20: {
                waitFrames--;
                // State 20 keeps moving while frames and speed remain, then places the block at
                // the cursor's screen position. The intro goes on to state 15's automatic
                // sequence, and normal play selects the next cell by facing; scoring follows in
                // both cases.
                if (waitFrames >= 0 && speedValue != 0) {
                    placeSprite(board.lines[row].slots[column], -32, 0);
                    updateHeadPos();
                    movePoints(1);
                    return;
                }
                speedValue = 0;
                int i3 = Sprite.wrap(pointGrid[2][0].x) >> 16;
                int j3 = Sprite.wrap(pointGrid[2][0].y + ((row >> 1) * -32 << 16)) >> 16;
                board.makeMove(row, column, i3, j3);

                if (GameScreen.showIntro) {
                    waitFrames++;
                    setMode(0);
                    goToScreen(15);
                } else {
                    board.selectCell(direction);
                    hintBox.update();
                    if (Board.totalMoves >= 100)
                        postKey(31);
                }
                lanes[activeLane].addScore(row, column, false);
                return;
            }
        }
    }

    /**
     * Only mode 0 needs setup: the rotation between the cursor counter and the row's counter,
     * taken the short way (a gap of 11 becomes 5), using key 17 when moveProgress is positive and
     * 18 otherwise.
     */
    private void setMode(int type) {
        moveType = type;
        switch (moveType) {
            case 0:
                int l2 = routeGrid.counters[2];
                int l = routeGrid.counters[lane];
                swingSteps = 0;
                if (l2 != l) {
                    swingSteps = Math.abs(l2 - l);
                    moveAction = 18;
                    if (moveProgress > 0)
                        moveAction = 17;
                    if (swingSteps > 8)
                        swingSteps = 16 - swingSteps;
                }

                break;
            default:

                break;
        }
    }

    /**
     * Builds the five result strings from lane 0 and calls switchTo(17). On the computer's turn
     * lane 0's phase adds its score. The level index advances after level 0, or up to level 18 on
     * the computer's turn or with showStatusFlag set, recording a high score for levels above 0
     * before the increment.
     */
    public final void updateStatus() {
        AiPlayer b = lanes[0];

        int k = b.phase + b.score;
        if (isGrounded()) {
            b.phase = k;
        }
        resultValues[0] = Integer.toString(this.envIndex).toCharArray();
        resultValues[1] = buildStatus(true);
        resultValues[2] = Integer.toString(board.movesMade).toCharArray();
        resultValues[3] = Integer.toString(b.score).toCharArray();
        resultValues[4] = Integer.toString(b.phase).toCharArray();

        if ((isGrounded() || showStatusFlag) && this.envIndex <= 18 || this.envIndex == 0) {
            if (this.envIndex > 0)
                addHighScore(getPlayerName(), lanes[0].phase);

            this.envIndex++;
        }

        switchTo(17);
    }

    /**
     * Reads the level's pack resource, "/pack" followed by the block map entry plus 1, and copies
     * five consecutive 28-byte tables starting at offset 396 into the wave tables; Java bytes are
     * signed, so each entry lies between -128 and 127.
     */
    public final void loadImages() {
        String path = new StringBuffer().append("/pack").append(((int) GameScreen.envBlockMap[this.envIndex]) + 1).toString();
        byte[] bytes = ResourceUtil.readBytes(path);

        for (int i = 0; i < 28; i++) {
            offsetAhead[i] = bytes[i + 396];
            offsetBehind[i] = bytes[i + 424];
            animDelays[i] = bytes[i + 452];
            animSpeeds[i] = bytes[i + 480];
            animValues[i] = bytes[i + 508];

        }
    }

    /**
     * Single entry point for key codes from the keyboard, the hint box and the computer lane: 22
     * always opens the menu, and otherwise the current state decides. In state 12, keys 15 and 16
     * break out of the switch to reach the drop into state 13 at the end.
     */
    public final void processKey(int kc) {
        if (kc == 22) {
            showMenu();
            return;
        }
        switch (playState) {
            case 3: {
                int arrow = 0;
                switch (kc) {
                    // Key 14 starts a move unless the current cell's counter is 3; key 21
                    // evaluates with phase index 2, caps the result at 27 (a pending stop on the
                    // keyboard side) and enters state 11.
                    case 14:
                        if (board.getCurrentCell().counter != 3)
                            goToScreen(6);
                        break;
                    case 15:
                        arrow = 3;
                        break;
                    case 16:
                        arrow = 4;
                        break;
                    case 17:
                        arrow = 1;
                        break;
                    case 18:
                        arrow = 2;
                        break;
                    case 21:
                        if (board.getCurrentCell().counter != 3) {
                            target = board.evaluateMove(2, row, column, getDirection(1));
                            if (target > 27) {
                                target = 27;
                                if (!isGrounded())
                                    pendingStop = true;
                            }
                            targetCopy = target;
                            goToScreen(11);
                            if (hintBox.active)
                                target = 13;
                        }
                        break;
                }

                if (arrow != 0) {
                    int k = row;
                    int k1 = column;
                    int i = direction;
                    int parity = (k & 1) == 0 ? 0 : 1;
                    int i2 = routeGrid.counters[parity];
                    boolean above = routeGrid.isAbove(parity);
                    int i1 = 1;
                    // i1 is the slot step toward facing 5: -1 above with counter 3 or not above
                    // with counter 11, else 1. i7 remembers the scroll so the sprites are
                    // repositioned only when setRow changes it.
                    int i7 = board.extraCount;
                    if ((above && i2 == 3) || (!above && i2 == 11))
                        i1 = -1;
                    switch (arrow) {
                        // Arrow 2 turns the facing to 5 first; once facing 5 (or with counter 11)
                        // it moves to the nearest filled slot one or two steps along i1, and with
                        // no filled slot in reach it swings by -1. Arrow 1 mirrors this toward
                        // facing 2, with counter 3 and swing 1.
                        case 2:
                            if (k1 + i1 < 3 && k1 + i1 >= 0) {
                                if (board.lines[k].slots[k1 + i1].isZero()) {
                                    if (k1 + (i1 << 1) < 3 && k1 + (i1 << 1) >= 0) {
                                        if (board.lines[k].slots[k1 + (i1 << 1)].isZero()) {
                                            if (i == 5) {
                                                startSwing(-1);
                                            } else
                                                i = 5;
                                        } else {
                                            if ((i == 5) || i2 == 11) {
                                                k1 += i1 << 1;
                                            } else
                                                i = 5;
                                        }
                                    } else {
                                        if (i == 5) {
                                            startSwing(-1);
                                        } else
                                            i = 5;
                                    }
                                } else {
                                    if ((i == 5) || i2 == 11) {
                                        k1 += i1;
                                    } else {
                                        i = 5;
                                    }
                                }
                            } else {
                                if (i == 5) {
                                    startSwing(-1);
                                } else {
                                    i = 5;
                                }
                            }

                            break;
                        case 1:
                            if (k1 - i1 < 3 && k1 - i1 >= 0) {
                                if (board.lines[k].slots[k1 - i1].isZero()) {
                                    if (k1 - (i1 << 1) < 3 && k1 - (i1 << 1) >= 0) {
                                        if (board.lines[k].slots[k1 - (i1 << 1)].isZero()) {
                                            if (i == 2) {
                                                startSwing(1);
                                            } else
                                                i = 2;
                                        } else {
                                            if (i == 2 || i2 == 3)
                                                k1 -= i1 << 1;
                                            else {
                                                i = 2;
                                            }
                                        }
                                    } else {
                                        if (i == 2) {
                                            startSwing(1);
                                        } else {
                                            i = 2;
                                        }
                                    }
                                } else {
                                    if (i == 2 || i2 == 3) {
                                        k1 -= i1;
                                    } else {
                                        i = 2;
                                    }
                                }
                            } else {
                                if (i == 2) {
                                    startSwing(1);
                                } else {
                                    i = 2;
                                }
                            }
                            break;
                        // Arrows 3 and 4 change the row, wrapping between 0 and depth - 2, and
                        // take the column from findFreeLane.
                        case 3:
                            if (k == board.depth - 2) {
                                k = 0;
                            } else
                                k++;
                            k1 = findFreeLane(k);
                            break;
                        case 4:
                            if (k == 0) {
                                k = board.depth - 2;
                            } else {
                                k--;
                            }
                            k1 = findFreeLane(k);
                            break;
                    }
                    direction = i;
                    column = k1;
                    setRow(k);
                    if (i7 != board.extraCount)
                        placeBlocks();
                    resetCursorPos();
                    updateDirection();
                }
                return;
            }
            case 6: {
                if (kc == 14) {
                    goToScreen(3);
                    placeBlocks();
                    updateDirection();
                    return;
                }

                // Phase 0 drives a blocked cursor: 15 forward (setting phaseMode 1 or 3) and
                // dropping the newest undo entry, 16 backward unless blocked; any other key is
                // ignored. The resulting speed is split across state 14's frames.
                switch (phase) {
                    case 0: {
                        int l2 = 0;
                        switch (kc) {
                            case 15:
                                l2 = 1;
                                if (phaseMode == -1 && !canMove()) {
                                    phaseMode = 1;
                                } else if (phaseMode != 1) {
                                    phaseMode = 3;
                                }
                                popMove();
                                idleTicks++;
                                break;
                            case 16:
                                if (phaseMode != 1) {
                                    phaseMode = 2;
                                    l2 = -1;
                                    idleTicks++;
                                }
                                break;
                            default:
                                return;
                        }

                        computeSpeed(l2);
                        speedValue = moveSpeed / 2;

                        target = board.evaluateMove(getPhaseIndex(), row, column, getDirection(phaseMode));
                        applyTarget();

                        startAnimation();
                        goToScreen(14);
                        // When halving rounds to zero the whole speed is used in one frame; zero
                        // speed ends state 14 on the next tick.
                        if (speedValue == 0 && moveSpeed != 0) {
                            speedValue = moveSpeed;
                            waitFrames = 1;
                            return;
                        }
                        if (moveSpeed == 0) {
                            waitFrames = 0;
                            return;
                        }
                        return;
                    }
                    case 1: {
                        if (kc == 14) {
                            goToScreen(3);
                            placeBlocks();
                            return;
                        }

                        // branch is true on a change of key and matters only for slides (key 16),
                        // where it enables the target re-estimate and the computer-lane override.
                        boolean cond = moveAction != kc ? true : false;
                        moveAction = kc;
                        moveCursor(1, cond);
                        return;
                    }
                    default:
                        return;
                }
            }
            case 8:
                // Key 14 drops with commit (pendingDrop), key 21 drops into the fit test, and the
                // arrows move the selection.
                if (kc == 14) {
                    pendingDrop = true;
                    placeCurrentCell();
                    goToScreen(13);
                } else if (kc == 15 || kc == 16 || kc == 17 || kc == 18) {
                    advanceSelection(kc);
                    placeCurrentCell();
                    hintBox.update();
                } else if (kc == 21) {
                    placeCurrentCell();
                    goToScreen(13);
                }
                return;
            case 12:
                // Key 14 commits, scoring for lane 0 on the keyboard side; 15 and 16 fall through
                // to state 13, which lifts the cell because ready is false.
                if (kc == 14) {
                    goToScreen(9);
                    if (!isGrounded())
                        lanes[0].addScore(row, column, true);
                    return;
                }
                if (kc != 16 && kc != 15)
                    return;
                break;
            case 16:
                // Any key clears the lane's waiting flag; keys other than 14 are replayed in state
                // 3.
                lanes[activeLane].waiting = false;
                if (kc == 14) {
                    goToScreen(6);
                    return;
                }
                goToScreen(3);
                processKey(kc);
                return;
            case 19:
                if (kc == 14) {
                    // The stored key is shown once before the level end continues.
                    if (super.lastId > -1) {
                        postKey(super.lastId);
                        super.lastId = -1;
                        return;
                    }
                    updateStatus();
                }
                return;
            default:
                return;
        }
        goToScreen(13);
    }

    /**
     * True when the lane whose turn it is has active set, which resetLanes gives only to lane 1;
     * updateGame then plays that turn itself.
     */
    public final boolean isGrounded() {
        AiPlayer b = lanes[activeLane];

        return b.active;
    }

    /**
     * Sets row and lane, then recomputes extraCount, the scroll. With more than 10 lines it is row
     * - 7 (at least 0) while row is at most depth - 3 outside state 8, else depth - 10; the
     * intro's mode 3 uses -7. The total is fullHeight * 13 / 14 plus 13 per line, e.g. 297 + 26 =
     * 323 for fullHeight 320, depth 20, row 9.
     */
    private void setRow(int doub) {
        row = doub;
        lane = (row & 1) == 0 ? 0 : 1;
        Board b = board;
        int n = 0;
        int j = b.extraCount;
        int i3 = b.game.row;

        if (b.depth > 10) {
            if (GameScreen.showIntro && b.game.playState == 15 && b.game.moveType == 3) {
                n = -7;
            } else {
                n = i3 - 7;
                if (b.depth - i3 + 4 >= 7 && b.game.playState != 8) {
                    if (n < 0)
                        n = 0;
                } else {
                    n = b.depth - 14 + 4;
                }
            }
        }
        n = b.game.fullHeight * 13 / 14 + n * 13;
        b.extraCount = n;
        // A smaller scroll subtracts levelState.phase from startY and a larger one adds it, with
        // row 0 and row depth - 2 snapping startY to its end values.
        if (b.extraCount < j) {
            b.game.levelState.startY -= b.game.levelState.phase;
            if (i3 == 0)
                b.game.levelState.startY = LevelState.baseY;
        } else if (b.extraCount > j) {
            b.game.levelState.startY += b.game.levelState.phase;
            if (i3 == b.game.board.depth - 2)
                b.game.levelState.startY = LevelState.baseY + ((b.game.board.depth - 7 - 2) * b.game.levelState.phase);
        }
    }

    /**
     * Returns 3 whenever the facing can move. Otherwise it is 1 or 2: not above, an argument of 1
     * or 3 gives 1 facing 2 and 2 facing 5, other arguments the reverse, and above the row both
     * are swapped.
     */
    private int getDirection(int nu) {
        int result = 0;

        int did = 3;
        boolean isAbove = routeGrid.isAbove(lane);

        if (!canMove()) {
            if (!isAbove) {
                if (nu == 1 || nu == 3) {
                    did = 1;
                    if (direction == 5)
                        did = 2;
                } else {
                    did = 2;
                    if (direction == 5)
                        did = 1;
                }
            } else {
                if (nu == 1 || nu == 3) {
                    did = 2;
                    if (direction == 5)
                        did = 1;
                } else {
                    did = 1;
                    if (direction == 5)
                        did = 2;
                }
            }
        }
        result = did;
        return result;
    }

    /**
     * Turns a target of 27 or more into a pending stop. idleLimit becomes 4 - (target - 27) / 3
     * (27 gives 4, 33 gives 2), or at 36 and up 2 for the computer and 1 for the keyboard, then
     * randomInt(limit) + 1 with a floor of 2 for the computer. targetCopy keeps the full value
     * before target is capped to 27, and idleTicks restarts only when no stop was pending.
     */
    private void applyTarget() {
        if (!(pendingStop)) {
            idleTicks = 0;
        }
        pendingStop = target >= 27 ? true : false;
        targetCopy = target;
        if (pendingStop) {
            if (target >= 36) {
                if (isGrounded())
                    idleLimit = 2;
                else
                    idleLimit = 1;
            } else
                idleLimit = 4 - (target - 27) / 3;
            idleLimit = GameCanvas2.randomInt(idleLimit);
            idleLimit++;
            if (isGrounded() && idleLimit <= 1)
                idleLimit = 2;
            target = 27;
        }

    }

    /**
     * Starting column on a new row: with the facing blocked, 0, but 1 when slot 1 is filled, or 2
     * when above or facing 2; otherwise 1, moved to the filled outer slot on the row's side (2
     * above, 0 not above).
     */
    private int findFreeLane(int rowId) {
        int result;
        int k = (rowId & 1) == 0 ? 0 : 1;

        if (routeGrid.counters[k] == 3 && direction == 5 || routeGrid.counters[k] == 11 && direction == 2) {
            result = 0;
            if (!board.lines[rowId].slots[1].isZero()) {
                result = 1;
            } else if (routeGrid.isAbove(k) || direction == 2) {
                result = 2;
            }
        } else {
            result = 1;
            if (routeGrid.isAbove(k)) {
                if (!board.lines[rowId].slots[2].isZero())
                    result = 2;
            } else if (!board.lines[rowId].slots[0].isZero()) {
                result = 0;
            }
        }

        return result;
    }

    /**
     * Cohen–Sutherland outcode: 1 left of minX, 2 right of maxX, 4 above maxY, 8 below minY, 0
     * inside.
     */
    private static final int getRegion(int x, int y, int minX, int maxX, int minY, int maxY) {
        int k = 0;
        if (x < minX) {
            k = 1;
        } else if (x > maxX) {
            k = 2;
        }
        if (y > maxY) {
            k |= 4;
        } else if (y < minY) {
            k |= 8;
        }
        return k;
    }

    // clips each segment of the point lists against the box
    private static final boolean intersects(int minX, int maxX, int maxY, int minY, int[] xc, int[] yc) {
        // The lists hold two points per segment (i advances twice), and the box comes as minX,
        // maxX, maxY, minY. An endpoint inside returns true, and both ends sharing an outside side
        // return false. Otherwise each outside endpoint is moved once onto a box edge along a
        // vertical, horizontal or sloped line and the test repeats; a segment still undecided
        // moves on to the next pair, and the result is false at the end.
        int k = xc.length;
        for (int i = 0; i < k; i++) {
            int x = xc[i];
            int y = yc[i++];
            int z = xc[i];
            int v = yc[i++];
            int r1 = getRegion(x, y, minX, maxX, minY, maxY);
            int r2 = getRegion(z, v, minX, maxX, minY, maxY);
            if (r1 == 0 && r2 == 0)
                return true;
            if (r1 == 0 && r2 != 0 || r1 != 0 && r2 == 0)
                return true;
            if ((r1 & r2) != 0)
                return false;
            if (x == z) {
                if (r1 != 0) {
                    if ((r1 & 8) == 8)
                        y = minY;
                    else
                        y = maxY;
                }
                if (r2 != 0) {
                    if ((r2 & 8) == 8)
                        v = minY;
                    else
                        v = maxY;
                }
            } else if (y == v) {
                if (r1 != 0) {
                    if ((r1 & 1) == 1)
                        x = minX;
                    else
                        x = maxX;
                }
                if (r2 != 0) {
                    if ((r2 & 1) == 1)
                        z = minX;
                    else
                        z = maxX;
                }
            } else {
                // The second endpoint is clipped from the first endpoint's already-clipped
                // coordinates.
                int u = FixedMath.div(v - y, z - x);
                if (r1 != 0) {
                    if ((r1 & 1) == 1) {
                        x = minX;
                        y = FixedMath.mul(u, x - z) + v;
                    } else if ((r1 & 2) == 2) {
                        x = maxX;
                        y = FixedMath.mul(u, x - z) + v;
                    } else if ((r1 & 4) == 4) {
                        y = maxY;
                        x = FixedMath.div(maxY - v, u) + z;
                    } else {
                        y = minY;
                        x = FixedMath.div(minY - v, u) + z;
                    }
                }
                if (r2 != 0) {
                    if ((r2 & 1) == 1) {
                        z = minX;
                        v = FixedMath.mul(u, z - x) + y;
                    } else if ((r2 & 2) == 2) {
                        z = maxX;
                        v = FixedMath.mul(u, z - x) + y;
                    } else if ((r2 & 4) == 4) {
                        v = maxY;
                        z = FixedMath.div(maxY - y, u) + x;
                    } else {
                        v = minY;
                        z = FixedMath.div(minY - y, u) + x;
                    }
                }
            }
            int r3 = getRegion(x, y, minX, maxX, minY, maxY);
            int r4 = getRegion(z, v, minX, maxX, minY, maxY);
            if (r3 == 0 && r4 == 0)
                return true;
            if (r3 == 0 && r4 != 0 || r3 != 0 && r4 == 0)
                return true;
            if ((r3 & r4) != 0)
                return false;

        }

        return false;

    }

    /**
     * Counts finished lines: with the top line full it is depth, otherwise depth - 1 and, when
     * asked, the pickLine label and the top line's fill; depth 12 with two slots filled gives 11,
     * the label, and "2/3".
     */
    public final char[] buildStatus(boolean addExtra) {

        char c = ' ';
        String content = "";
        int i = board.lines[board.depth - 1].filledCount;
        if (i == 3) {
            content += board.depth;
        } else {
            content += (board.depth - 1);
            if (addExtra) {
                content += new StringBuffer().append(" ").append(String.valueOf(pickLine(49, getLabels(), 0))).append(c).append(i).append("/").append(3).toString();

            }
        }
        return content.toCharArray();
    }

    /**
     * Fixed 240 by 320 size; baseY, the view height and the intro drop distance are all derived
     * from these values.
     */
    public int getWidth() {
        return 240;
    }

    public int getHeight() {
        return 320;
    }

}

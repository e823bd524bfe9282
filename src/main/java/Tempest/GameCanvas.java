/*
 * Runs the game loop and owns all play state. A background thread repeats repaint, state update
 * and input handling, sleeping 50 ms between passes, until the static state reaches 7; it then
 * passes the score to high-score entry. Entities live in fixed-size slot arrays: shots, effects,
 * particles, and seven enemy rows where row 5 holds bonuses and row 6 holds one spike per lane.
 * Entities call back into the spawn, replace and remove methods during their own update. Rendering
 * projects mesh vertices with projectVertices, which needs the per-lane offsets built by
 * layoutGeometry, so initGame must lay out geometry before anything is painted.
 */
package Tempest;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class GameCanvas extends Canvas implements Runnable {
    // Segment lists for the digits 0-9, indexing the six corner points of a digit cell.
    private static final int[][][] shapeLines = new int[][][]{{{0, 1}, {1, 5}, {5, 4}, {4, 0}}, {{1, 5}}, {{0, 1}, {1, 3}, {3, 2}, {2, 4}, {4, 5}}, {{0, 1}, {1, 5}, {5, 4}, {2, 3}}, {{0, 2}, {2, 3}, {1, 5}}, {{1, 0}, {0, 2}, {2, 3}, {3, 5}, {5, 4}}, {{0, 1}, {0, 4}, {4, 5}, {5, 3}, {3, 2}}, {{0, 1}, {1, 5}}, {{0, 1}, {1, 5}, {5, 4}, {4, 0}, {2, 3}}, {{3, 2}, {2, 0}, {0, 1}, {1, 5}}};
    /**
     * Six digit cells of six (x, y) corner points each, built in the constructor; cell 0 is the
     * rightmost and shows the units digit.
     */
    private int[][][] scoreDigits;
    /**
     * Five icon outlines near the right edge, one per spare life that drawPlayfieldLines can show.
     */
    private int[][][] laneVertices;
    /**
     * While true, paintMessage shows the recharge message; initGame sets it when
     * Geometry.getStep() is non-zero and the end of the intro state clears it.
     */
    private boolean superZapper;
    private boolean waveCleared;
    /**
     * Per-lane shifts subtracted from every projected point, indexed by the player's lane; filled
     * by computeWallOffsets.
     */
    private int[] yOffsets;
    private int[] xOffsets;
    /**
     * Midpoint of the projected tunnel's bounding box; setupViewport translates so this point
     * lands at the screen centre.
     */
    private int centerY;
    private int centerX;
    private Tunnel tunnel;
    private PlayerShot[] playerShots;
    /**
     * Rows 0 to 4 hold one enemy type each, as replaceEnemy's type switch shows; row 5 holds
     * bonuses and row 6 holds spikes indexed by lane.
     */
    private Entity[][] enemies;
    private Entity[] effects;
    private Spark[] particles;
    /**
     * Enemies still to emerge this level; each spawn decrements it, and continueAfterDeath adds
     * back the enemies alive at death.
     */
    private int spawnsLeft;
    private int smartBombs;
    private int lives;
    private int score;
    /**
     * Score that must be exceeded for the next extra life; always a multiple of 10000 after the
     * first award.
     */
    private int nextLifeScore;
    /**
     * Ticks left in state 3 before the warp begins.
     */
    private int delayTimer;
    /**
     * Zero until showMessage starts it at 20; when the countdown reaches zero, updateState sets
     * state 7, which ends the run loop.
     */
    private int gameOverTimer;
    private String messageTop;
    private String messageBottom;
    /**
     * Configured key codes; keyPressed and keyReleased compare against them only for keypad codes,
     * meaning digits, '*' and '#'.
     */
    private static int leftKey;
    private static int rightKey;
    private static int fireKey;
    private static int bombKey;
    private static int pauseKey;
    private static boolean moveLeft;
    private static boolean moveRight;
    private static boolean autoFire;
    /**
     * True means the fire key toggles continuous fire; false means fire lasts only while the key
     * is held.
     */
    private static boolean autoFireMode = true;
    /**
     * Game phase 0 to 7 as named by the STATE_ constants; static so endGame can stop the loop from
     * anywhere.
     */
    private static int state = 0;
    /**
     * The player ship, static so getPlayerPosition and getEyeDepth need no canvas instance; its
     * kind is the lane it occupies.
     */
    private static PlayerShip currentGame = null;
    /**
     * Smart-bomb ticks; while positive outside states 5 to 7, the background flashes and
     * updateEnemies destroys visible enemies.
     */
    private static int flashTimer = 0;
    private static int extraLifeTimer = 0;
    /**
     * Non-null exactly while paused; the run loop then scrolls the menu instead of updating the
     * game.
     */
    private static OptionsMenu pauseMenu = null;
    private static final int SCORE_OFFSET = 5000;
    private static final int SHOT_LIMIT = 8;
    private static final int MAX_SHOTS = 16;
    private static final int EXTRA_LIFE_STEP = 10000;
    private static final int BOMB_FLASH_TIME = 20;
    /**
     * Projection scale for every mesh except the tunnel's layout pass, which uses the full width.
     */
    private final int maxX = this.getWidth() * 7 / 8;
    /**
     * MIDP system face, bold, large and small sizes; drawCenteredText falls back to the small one
     * when text is too wide.
     */
    private static final Font bigFont = Font.getFont(0, 1, 16);
    private static final Font smallFont = Font.getFont(0, 1, 8);
    private static final int STATE_INTRO = 0;
    private static final int STATE_LEVEL_START = 1;
    private static final int STATE_PLAYING = 2;
    private static final int STATE_SPIKE_WARNING = 3;
    private static final int STATE_WARP = 4;
    private static final int STATE_DYING = 5;
    private static final int STATE_MESSAGE = 6;
    private static final int STATE_STOPPED = 7;
    public static final int TYPE_ZERO = 0;
    public static final int TYPE_ONE = 1;
    public static final int TYPE_TWO = 2;
    public static final int TYPE_THREE = 3;
    public static final int TYPE_FOUR = 4;
    public static final int TYPE_FIVE = 5;
    public static final int TYPE_SIX = 6;

    /**
     * Order matters here: initGame lays out the tunnel and resets the level, and the lines after
     * it overwrite the input flags and timers. The digit cells and life icons depend only on
     * screen width, so they are built last.
     */
    public GameCanvas() {
        pauseMenu = null;
        score = 0;
        lives = Geometry.getStartingLives();
        nextLifeScore = 10000;
        initGame();
        moveLeft = false;
        moveRight = false;
        autoFire = false;
        flashTimer = 0;
        delayTimer = 0;
        extraLifeTimer = 0;
        gameOverTimer = 0;
        superZapper = false;
        scoreDigits = new int[6][6][2];

        int x;
        int y;
        int top;
        int bottom;
        // Cell x spans columns 8*(5-x)+1 to 8*(5-x)+7, so cell 0 covers 41..47 and cell 5 covers
        // 1..7, with corner rows at 1, 8 and 15.
        for(x = 0; x < scoreDigits.length; ++x) {
            y = (scoreDigits.length - 1 - x) * 8;
            top = y + 1;
            bottom = y - 1 + 8;
            scoreDigits[x][0][0] = top;
            scoreDigits[x][2][0] = top;
            scoreDigits[x][4][0] = top;
            scoreDigits[x][1][0] = bottom;
            scoreDigits[x][3][0] = bottom;
            scoreDigits[x][5][0] = bottom;
            // Points 0 and 1 form the top row, 2 and 3 the middle row, and 4 and 5 the bottom row,
            // with even indices on the left; shapeLines indexes these six points.
            scoreDigits[x][0][1] = scoreDigits[x][1][1] = 1;
            scoreDigits[x][2][1] = scoreDigits[x][3][1] = 8;
            scoreDigits[x][4][1] = scoreDigits[x][5][1] = 15;
        }

        laneVertices = new int[5][Constants.CELL_X_OFFSETS.length][2];

        for(x = 0; x < laneVertices.length; ++x) {
            // Icon i starts at width - 8(i+1) + 4, so on a 240-wide screen icon 0 starts at 236
            // and icon 1 at 228, before the octagon offsets divided by 16 are added.
            y = (x + 1) * -8 + this.getWidth();

            for(top = 0; top < Constants.CELL_X_OFFSETS.length; ++top) {
                laneVertices[x][top][0] = Constants.CELL_X_OFFSETS[top] / 16 + 4 + y;
                laneVertices[x][top][1] = Constants.CELL_Y_OFFSETS[top] / 16;
            }
        }

    }

    /**
     * Hiding the canvas opens the pause menu if none is open and never closes an open one.
     */
    protected void hideNotify() {
        if (pauseMenu == null) {
            togglePause();
        }

    }

    /**
     * Settings are reloaded each time the canvas becomes visible, for example after leaving an
     * options screen.
     */
    protected void showNotify() {
        TempestMIDlet.getInstance().loadSettings();
    }

    public void startThread() {
        (new Thread(this)).start();
    }

    /**
     * The repaint area extends 16 pixels below the canvas height, matching the fill in
     * setupViewport. Game updates and input stop entirely while the pause menu exists.
     */
    public void run() {
        while(state != 7) {
            this.repaint(0, 0, this.getWidth(), this.getHeight() + 16);
            if (pauseMenu == null) {
                this.updateState();
                this.handleInput();
            } else {
                pauseMenu.scrollStep();
            }

            try {
                Thread.sleep(50L);
            } catch (InterruptedException ignored) {
            }
        }

        TempestMIDlet.getInstance().showHighScoreEntry(score);
    }

    /**
     * Only sets the flag; the loop sees it at the top of its next pass, so the current pass
     * finishes first.
     */
    public static final void endGame() {
        state = 7;
    }

    public void paint(Graphics graphics) {
        this.setupViewport(graphics);
        this.paintAll(graphics);
    }

    /**
     * The fill covers the clip origin to the full size plus 16, in random colours during a
     * smart-bomb flash. The translate subtracts the current translation, so the absolute origin
     * becomes (width/2 - centerX, height/2 - centerY) whatever was set before; for example, width
     * 240 and centerX 10 put the origin at x 110.
     */
    private void setupViewport(Graphics graphics) {
        int height = this.getHeight();
        int width = this.getWidth();
        if (isFlashing()) {
            graphics.setColor(Geometry.getColor(Geometry.randomColor()));
        } else {
            graphics.setColor(0);
        }

        graphics.fillRect(graphics.getClipX(), graphics.getClipY(), width, height + 16);
        graphics.translate(width / 2 - centerX - graphics.getTranslateX(), height / 2 - centerY - graphics.getTranslateY());
    }

    /**
     * Codes 48 to 57 are the digit keys, and 42 and 35 are '*' and '#'; every other key is mapped
     * through getGameAction, where 8 is FIRE, 2 is LEFT and 5 is RIGHT. While paused, every key
     * except the pause key goes to the menu, and the pause key reaches togglePause only if it is a
     * keypad key not also bound to fire or bomb.
     */
    protected void keyPressed(int keyCode) {
        if (pauseMenu != null && keyCode != pauseKey) {
            pauseMenu.pressKey(keyCode);
        } else if ((keyCode < 48 || keyCode > 57) && keyCode != 42 && keyCode != 35) {
            int gameAction = this.getGameAction(keyCode);
            if (gameAction == 8) {
                this.toggleAutoFire();
            } else {
                // Both flags are assigned, so pressing any non-fire key cancels the opposite
                // direction or stops movement.
                moveLeft = gameAction == 2;
                moveRight = gameAction == 5;
            }
        } else if (keyCode == fireKey) {
            this.toggleAutoFire();
        } else if (keyCode == bombKey) {
            // A bomb only goes off in states 1, 2 and 4; it sets 20 flash ticks, and updateEnemies
            // then does the destruction.
            if (smartBombs > 0 && (state == 1 || state == 2 || state == 4)) {
                TempestMIDlet.getInstance().vibrate(2000);
                flashTimer = 20;
                --smartBombs;
            }
        } else if (keyCode == pauseKey) {
            togglePause();
        } else {
            moveLeft = keyCode == leftKey;
            moveRight = keyCode == rightKey;
        }

    }

    /**
     * Releases are handled separately so that a held direction stops on release. In toggle mode,
     * releasing fire leaves autoFire as it is; in hold mode it clears it.
     */
    protected void keyReleased(int keyCode) {
        if (pauseMenu != null) {
            pauseMenu.releaseKey(keyCode);
        } else if ((keyCode < 48 || keyCode > 57) && keyCode != 42 && keyCode != 35) {
            int gameAction = this.getGameAction(keyCode);
            // With autoFireMode false and the FIRE action released, this becomes autoFire &=
            // false, which clears it.
            autoFire &= gameAction != 8 || autoFireMode;
            moveLeft &= gameAction != 2;
            moveRight &= gameAction != 5;
        } else {
            autoFire &= keyCode != fireKey || autoFireMode;
            moveLeft &= keyCode != leftKey;
            moveRight &= keyCode != rightKey;
        }

    }

    /**
     * In toggle mode each press flips firing; in hold mode a press turns firing on and keyReleased
     * turns it off.
     */
    private void toggleAutoFire() {
        if (autoFireMode) {
            autoFire = !autoFire;
        } else {
            autoFire = true;
        }

    }

    /**
     * Held input is cleared on both opening and closing, so a key held across the pause does not
     * keep moving or firing afterwards.
     */
    public static void togglePause() {
        moveLeft = false;
        moveRight = false;
        autoFire = false;
        TempestMIDlet.getInstance().vibrate(0);
        if (pauseMenu == null) {
            String[] labels = new String[]{"Resume", "Quit"};
            int[] styles = new int[]{5, 5};
            int[] ids = new int[]{24, 25};
            pauseMenu = new OptionsMenu(labels, styles, ids, true, 0);
        } else {
            pauseMenu = null;
        }

    }

    public static boolean isAutoFireMode() {
        return autoFireMode;
    }

    public static void toggleAutoFireMode() {
        autoFireMode = !autoFireMode;
    }

    /**
     * Returns the middle of the min and max on one axis; for the values -30, 10 and 50 it gives
     * (-30 + 50) / 2 = 10.
     */
    private int midpointVertex(int[][] vertices, int axis) {
        int low = vertices[0][axis];
        int high = vertices[0][axis];

        for(int i = 1; i < vertices.length; ++i) {
            low = this.min(low, vertices[i][axis]);
            high = this.max(high, vertices[i][axis]);
        }

        return (low + high) / 2;
    }

    /**
     * The tunnel vertices are projected in place with eye depth -9096 and the full width as scale.
     * The offset arrays are freshly zeroed just before, so this projection is not shifted by any
     * lane. projectVertices reads currentGame, which must therefore exist already.
     */
    public void layoutGeometry() {
        xOffsets = new int[Geometry.getDxRow().length];
        yOffsets = new int[Geometry.getDyRow().length];
        int[][] vertices = tunnel.getVertices();
        this.projectVertices(vertices, -9096, this.getWidth());
        centerX = this.midpointVertex(vertices, 0);
        centerY = this.midpointVertex(vertices, 1);
        this.computeWallOffsets(this.getWidth(), centerX, vertices, xOffsets, 0);
        this.computeWallOffsets(this.getHeight(), centerY, vertices, yOffsets, 1);
    }

    private int min(int first, int second) {
        return first < second ? first : second;
    }

    private int max(int first, int second) {
        return first > second ? first : second;
    }

    // Per lane, how far the tunnel sticks out of the screen on one axis, smoothed with the neighbouring lanes.
    private void computeWallOffsets(int size, int center, int[][] vertices, int[] offsets, int axis) {
        // Lane i's near edge uses vertices i and i+1, and its far edge the same indices plus
        // count, so the vertex array must hold at least 2*count points.
        int count = offsets.length;
        int[] overshoot = new int[count];

        for(int lane = 0; lane < count; ++lane) {
            int nextLane = (lane + 1) % count;
            int farLane = lane + count;
            int farNextLane = nextLane + count;
            // Converts a centred coordinate back to screen space, where 0..size is visible.
            int shift = size / 2 - center;
            int high = this.max(this.max(vertices[lane][axis], vertices[farLane][axis]), this.max(vertices[nextLane][axis], vertices[farNextLane][axis])) + shift;
            int low = this.min(this.min(vertices[lane][axis], vertices[farLane][axis]), this.min(vertices[nextLane][axis], vertices[farNextLane][axis])) + shift;
            // A 3-pixel tolerance ignores tiny overhangs. Overshoot is positive past the far edge
            // and negative past the near edge; for size 240 and high 250 it is 10.
            if (high > size + 3) {
                overshoot[lane] = high - size;
            } else if (low < -3) {
                overshoot[lane] = low;
            } else {
                overshoot[lane] = 0;
            }
        }

        // Smoothing weights the lane 2 and each neighbour 1, then divides by 4. Open tunnels reuse
        // the lane itself at the two ends instead of wrapping. For example, overshoots of 8
        // before, 0 at the lane and 4 after give 12 / 4 = 3, with integer division truncating
        // toward zero.
        for(int lane = 0; lane < count; ++lane) {
            int previous;
            if (Geometry.isOpen() && lane == 0) {
                previous = lane;
            } else {
                previous = (lane + count - 1) % count;
            }

            int next;
            if (Geometry.isOpen() && lane == count - 1) {
                next = lane;
            } else {
                next = (lane + 1) % count;
            }

            offsets[lane] = (2 * overshoot[lane] + overshoot[previous] + overshoot[next]) / 4;
        }

    }

    /**
     * The mesh's vertex array is projected in place. Only x and y change, so the depth test below
     * still sees the original z.
     */
    private void drawShape(Mesh mesh, Graphics graphics) {
        int[][] vertices = mesh.getVertices();
        int nearLimit = this.getEyeDepth();
        int[][][] edges = mesh.getEdges();
        int[] colors = mesh.getIndices();
        this.projectVertices(vertices, nearLimit, maxX);

        for(int i = 0; i < edges.length; ++i) {
            // A whole line group is drawn if either endpoint of its first line is farther than the
            // eye depth; the group gets colour index i from the mesh's indices.
            if (vertices[edges[i][0][0]][2] > nearLimit || vertices[edges[i][0][1]][2] > nearLimit) {
                graphics.setColor(Geometry.getColor(colors[i]));
                this.drawWireframe(vertices, edges[i], graphics);
            }
        }

    }

    /**
     * Draws the score as six digits in screen coordinates, after resetting the translation. value
     * - remaining*10 is value mod 10, so 1234 draws 4, 3, 2 and 1 in cells 0 to 3 and zeros in
     * cells 4 and 5; scores of a million or more show only their low six digits.
     */
    private void drawLanes(Graphics graphics) {
        int remaining = score;
        graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
        graphics.setColor(Geometry.getColor(5));

        for(int digit = 0; digit < scoreDigits.length; ++digit) {
            int value = remaining;
            remaining /= 10;
            this.drawWireframe(scoreDigits[digit], shapeLines[value - remaining * 10], graphics);
        }

    }

    private void drawPlayfieldLines(Graphics graphics) {
        graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
        graphics.setColor(Geometry.getColor(1));
        // One fewer icon than lives is shown, so 3 lives show 2. At most 5 are shown, since
        // laneVertices holds five.
        int shown = lives > 5 ? 5 : lives - 1;

        for(int i = 0; i < shown; ++i) {
            // Every icon uses the same octagon link list, so icons differ only in position.
            this.drawWireframe(laneVertices[i], Constants.OCTAGON_LINKS[0], graphics);
        }

    }

    /**
     * Each entry of lines is a pair of indices into points, and each point is an (x, y) pair in
     * the current translation.
     */
    private void drawWireframe(int[][] points, int[][] lines, Graphics graphics) {
        for(int i = 0; i < lines.length; ++i) {
            graphics.drawLine(points[lines[i][0]][0], points[lines[i][0]][1], points[lines[i][1]][0], points[lines[i][1]][1]);
        }

    }

    // Perspective projection of (x, y, z) points onto the screen, shifted by the current lane's wall offset.
    private void projectVertices(int[][] vertices, int eyeDepth, int scale) {
        int lane = currentGame.getKind();

        for(int i = 0; i < vertices.length; ++i) {
            // Net effect: screen x = x * scale * 4 / (z - eyeDepth). For x 100, scale 240 and a
            // depth difference of 6000, 12,288,000 / 768,000 = 16.
            int scaledX = vertices[i][0] * scale * 512;
            int scaledY = vertices[i][1] * scale * 512;
            // The shift binds looser than the subtraction, so this is (z - eyeDepth) << 7.
            int depth = vertices[i][2] - eyeDepth << 7;

            try {
                vertices[i][0] = scaledX / depth;
                vertices[i][1] = scaledY / depth;
            } catch (ArithmeticException ex) {
                // A zero depth would divide by zero, so the point is instead scaled as if the
                // depth term were 128.
                vertices[i][0] = scaledX >> 7;
                vertices[i][1] = scaledY >> 7;
            }

            // Every projected point moves by the player's lane offset, so the view follows the
            // lane the ship is on.
            vertices[i][0] -= xOffsets[lane];
            vertices[i][1] -= yOffsets[lane];
        }

    }

    /**
     * These accessors expose the static key bindings that keyPressed and keyReleased compare
     * keypad codes against.
     */
    public static int getLeftKey() {
        return leftKey;
    }

    public static int getRightKey() {
        return rightKey;
    }

    public static int getFireKey() {
        return fireKey;
    }

    public static int getBombKey() {
        return bombKey;
    }

    public static int getPauseKey() {
        return pauseKey;
    }

    public static void setLeftKey(int keyCode) {
        leftKey = keyCode;
    }

    public static void setRightKey(int keyCode) {
        rightKey = keyCode;
    }

    public static void setFireKey(int keyCode) {
        fireKey = keyCode;
    }

    public static void setBombKey(int keyCode) {
        bombKey = keyCode;
    }

    public static void setPauseKey(int keyCode) {
        pauseKey = keyCode;
    }

    /**
     * Returns false when all slots are full. handleInput calls it each tick while firing, so at
     * most one shot is added per 50 ms tick, up to 8 alive at once.
     */
    public boolean addPlayerShot(Entity source) {
        int slot = this.findFreeSlot(playerShots);
        if (slot == -1) {
            return false;
        } else {
            playerShots[slot] = new PlayerShot(source);
            return true;
        }
    }

    /**
     * A bonus appears only when the low four random bits are zero, a 1 in 16 chance, and row 5 has
     * a free slot; true means one was placed.
     */
    public boolean addEnemyBonus(Entity source) {
        if ((Entity.random.nextInt() & 15) == 0) {
            int slot = this.findFreeSlot(enemies[5]);
            if (slot != -1) {
                enemies[5][slot] = new Bonus(source);
                return true;
            }
        }

        return false;
    }

    public void removePlayerShot(Entity shot) {
        this.removeItem(playerShots, shot);
    }

    /**
     * Scans rows in order and stops at the first row that held the entity, bonus and spike rows
     * included.
     */
    public void removeEnemy(Entity enemy) {
        for(int row = 0; row < enemies.length && !this.removeItem(enemies[row], enemy); ++row) {
        }

    }

    public void removeBonus(Entity bonus) {
        this.removeItem(enemies[5], bonus);
    }

    /**
     * Entities are compared by identity, and only the first matching slot is nulled.
     */
    private boolean removeItem(Object[] items, Object item) {
        boolean removed = false;

        for(int i = 0; i < items.length; ++i) {
            if (items[i] == item) {
                items[i] = null;
                removed = true;
                break;
            }
        }

        return removed;
    }

    public void addScore(int points) {
        score += points;
        // The test is strictly greater, and there is at most one step per call. Going from 9,000
        // to 21,000 in one call adds one life and sets the next threshold to 30,000.
        if (score > nextLifeScore) {
            ++lives;
            // Rounds down to a multiple of 10000 and adds 10000; for example, a score of 21,000
            // gives 30,000.
            nextLifeScore = score - score % 10000 + 10000;
            // A running extra-life display is not restarted by a second award.
            if (extraLifeTimer <= 0) {
                extraLifeTimer = 16;
            }
        }

    }

    /**
     * When all 16 effect slots are taken, the explosion is silently dropped.
     */
    public void addExplosion(Entity source) {
        int slot = this.findFreeSlot(effects);
        if (slot != -1) {
            effects[slot] = new Explosion(source);
        }

    }

    /**
     * Stores a new Spike built from the given one and the duration in the effects row, not in the
     * spike row.
     */
    public void addTimedEffect(Spike spike, int duration) {
        int slot = this.findFreeSlot(effects);
        if (slot != -1) {
            effects[slot] = new Spike(spike, duration);
        }

    }

    public void removeEffect(Entity spark) {
        this.removeItem(effects, spark);
    }

    /**
     * Moves the source from row 4 into row 3 as a Tanker. When row 3 is full, nothing happens and
     * the source stays in row 4.
     */
    public void spawnTanker(Entity source) {
        int slot = this.findFreeSlot(enemies[3]);
        if (slot != -1) {
            enemies[3][slot] = new Tanker(source);
            this.removeItem(enemies[4], source);
        }

    }

    /**
     * Replaces the enemy in place with a new object of the class its row holds. Type 5 or 6 nulls
     * the slot instead, and an enemy not found in the row is left alone.
     */
    public void replaceEnemy(Entity enemy, int type) {
        for(int i = 0; i < enemies[type].length; ++i) {
            if (enemies[type][i] == enemy) {
                if (type == 0) {
                    enemies[type][i] = new Flipper(enemy);
                } else if (type == 1) {
                    enemies[type][i] = new Flasher(enemy);
                } else if (type == 2) {
                    enemies[type][i] = new Flipper2(enemy);
                } else if (type == 3) {
                    enemies[type][i] = new Tanker(enemy);
                } else if (type == 4) {
                    enemies[type][i] = new Spiker(enemy);
                } else {
                    enemies[type][i] = null;
                }
                break;
            }
        }

    }

    /**
     * Splits a row-3 enemy into two row-2 enemies, one lane each side via prevKind and nextKind.
     * Each child needs its own free slot and is dropped if none is left, but the source is always
     * removed.
     */
    public void spawnTypeTwoPair(Entity source) {
        int slot = this.findFreeSlot(enemies[2]);
        if (slot != -1) {
            Flipper2 first = new Flipper2(source);
            first.prevKind();
            enemies[2][slot] = first;
        }

        slot = this.findFreeSlot(enemies[2]);
        if (slot != -1) {
            Flipper2 second = new Flipper2(source);
            second.nextKind();
            enemies[2][slot] = second;
        }

        this.removeItem(enemies[3], source);
    }

    public void spawnTypeZeroPair(Entity source) {
        int slot = this.findFreeSlot(enemies[0]);
        if (slot != -1) {
            Flipper first = new Flipper(source);
            first.prevKind();
            enemies[0][slot] = first;
        }

        slot = this.findFreeSlot(enemies[0]);
        if (slot != -1) {
            Flipper second = new Flipper(source);
            second.nextKind();
            enemies[0][slot] = second;
        }

        this.removeItem(enemies[3], source);
    }

    public void spawnTypeOnePair(Entity source) {
        int slot = this.findFreeSlot(enemies[1]);
        if (slot != -1) {
            Flasher first = new Flasher(source);
            first.prevKind();
            enemies[1][slot] = first;
        }

        slot = this.findFreeSlot(enemies[1]);
        if (slot != -1) {
            Flasher second = new Flasher(source);
            second.nextKind();
            enemies[1][slot] = second;
        }

        this.removeItem(enemies[3], source);
    }

    public void extendSpike(Entity source) {
        // Requires a Spike in row 6 at the source's lane. Row 6 is filled only when initGame saw
        // isLate true.
        Spike spike = (Spike)enemies[6][source.getKind()];
        spike.limit(source.getRenderPosition());
    }

    /**
     * State 5 freezes particles, enemies and shots while the ship keeps updating; lives are
     * decremented here, before continueAfterDeath checks them.
     */
    public void die() {
        state = 5;
        --lives;
        TempestMIDlet.getInstance().vibrate(500);
    }

    /**
     * The enemies alive at death are added back to the spawn pool, capped at the level's spawn
     * count; for a count of 20, 3 left and 6 alive give 9, and a total of 25 gives 20. resetLevel
     * then clears every row and returns to the intro with a new ship.
     */
    public void continueAfterDeath() {
        if (lives > 0) {
            spawnsLeft += this.countEnemies(true);
            if (spawnsLeft > Geometry.getSpawnCount()) {
                spawnsLeft = Geometry.getSpawnCount();
            }

            this.resetLevel();
            currentGame = new PlayerShip();
        } else {
            this.showMessage("GAME", "OVER");
        }

    }

    /**
     * A running game-over countdown is not restarted, so repeated calls cannot delay state 7
     * beyond 20 ticks after the first call.
     */
    public void showMessage(String top, String bottom) {
        messageTop = top;
        messageBottom = bottom;
        state = 6;
        if (gameOverTimer == 0) {
            gameOverTimer = 20;
        }

        currentGame.resetSpeed();
    }

    public static int getPlayerPosition() {
        return currentGame.getKind();
    }

    /**
     * Eye depth sits 5000 behind the ship's render position; drawShape uses it both as the
     * projection origin and as the near cut-off.
     */
    public static int getEyeDepth() {
        return currentGame.getRenderPosition() - 5000;
    }

    /**
     * Returns null unless initGame filled row 6, which happens only when Geometry.isLate() was
     * true.
     */
    public Spike getEffectAt(int lane) {
        return (Spike)enemies[6][lane];
    }

    /**
     * Open tunnels get 15 lanes and closed ones 16, which also sizes the spike row. The ship and
     * tunnel must exist before layoutGeometry, and Spark.setBase needs the centre that
     * layoutGeometry computes. Smart bombs are refilled here and not in resetLevel, so a death
     * does not restore them.
     */
    public void initGame() {
        int laneCount = Geometry.isOpen() ? 15 : 16;
        currentGame = new PlayerShip();
        tunnel = new Tunnel();
        spawnsLeft = Geometry.getSpawnCount();
        enemies = new Entity[7][];
        enemies[6] = new Spike[laneCount];
        smartBombs = 2;
        superZapper = Geometry.getStep() != 0;
        if (Geometry.isLate()) {
            for(int lane = 0; lane < laneCount; ++lane) {
                enemies[6][lane] = new Spike(lane);
            }
        }

        this.layoutGeometry();
        Spark.setBase(this.getWidth() / 2 - centerX, this.getHeight() / 2 - centerY);
        this.resetLevel();
    }

    /**
     * Starts each life or level in state 0 with empty shot, effect and enemy rows. Only rows below
     * counts.length are reallocated, so a row beyond that, such as the spike row when counts has
     * fewer than seven entries, keeps its contents.
     */
    private void resetLevel() {
        int[] counts = Geometry.getRowSizes();
        state = 0;
        playerShots = new PlayerShot[8];
        effects = new Entity[16];
        particles = new Spark[16];

        int i;
        for(i = 0; i < counts.length; ++i) {
            enemies[i] = new Entity[counts[i]];
        }

        // Unlike the other rows, particles are pre-filled with Spark objects, so updateRow and
        // paintRow always find them non-null.
        for(i = 0; i < particles.length; ++i) {
            particles[i] = new Spark();
        }

        flashTimer = 0;
        delayTimer = 0;
        extraLifeTimer = 0;
        Flasher.resetFlags();
        autoFire = false;
        waveCleared = false;
    }

    /**
     * Held flags apply once per tick: each tick steps the ship one lane call and adds at most one
     * shot. While dying, input is ignored.
     */
    private void handleInput() {
        if (currentGame != null && state != 5) {
            if (moveLeft) {
                currentGame.prevKind();
            }

            if (moveRight) {
                currentGame.nextKind();
            }

            if (autoFire) {
                this.addPlayerShot(currentGame);
            }

        }
    }

    public boolean isPlaying() {
        return state == 2;
    }

    /**
     * A leftover flashTimer has no effect in states 5, 6 and 7.
     */
    public static boolean isFlashing() {
        boolean inactive = state == 6 || state == 7 || state == 5;
        return flashTimer > 0 && !inactive;
    }

    public static boolean isExtraLifeVisible() {
        return extraLifeTimer > 0;
    }

    /**
     * State machine, one step per tick. Intro waits for the ship to reach render position -4096
     * and pins it there. Level start spawns until the pool is empty, then falls through to break.
     * Play ends when no visible enemy remains, either through a 10-tick spike warning when
     * Geometry.isWarmup() or straight into the warp. States 6 and 7 only keep firing off.
     */
    private void updateState() {
        switch (state) {
            case 0:
                autoFire = false;
                if (currentGame.getRenderPosition() >= -4096) {
                    currentGame.resetSpeed();
                    currentGame.setPosition(-4096);
                    state = 1;
                    superZapper = false;
                }
                break;
            case 1:
                this.spawnEnemies();
                if (spawnsLeft <= 0) {
                    state = 2;
                }
            case 5:
            default:
                break;
            case 2:
                if (this.countEnemies(false) == 0) {
                    if (Geometry.isWarmup()) {
                        delayTimer = 10;
                        state = 3;
                    } else {
                        state = 4;
                        currentGame.moveForward();
                    }
                }
                break;
            case 3:
                --delayTimer;
                if (delayTimer <= 0) {
                    state = 4;
                    currentGame.moveForward();
                }
                break;
            case 6:
                autoFire = false;
            case 7:
                autoFire = false;
        }

        if (extraLifeTimer > 0) {
            --extraLifeTimer;
        }

        if (gameOverTimer > 0) {
            --gameOverTimer;
            if (gameOverTimer <= 0) {
                state = 7;
            }
        }

        // The ship updates in every state except 7. Particles, enemies, shots and collisions stop
        // in states 5 and 6, enemies also freeze during the warp, and effects and smart-bomb
        // processing run regardless.
        if (state != 7) {
            currentGame.update(this);
            if (state != 5 && state != 6) {
                if (Geometry.isAdvanced()) {
                    Flasher.tick();
                }

                this.updateRow(particles);
                if (state != 4) {
                    this.updateGrid(enemies);
                }

                this.updateRow(playerShots);
                this.updatePlayer();
            }

            this.updateRow(effects);
            if (isFlashing()) {
                this.updateEnemies();
            }

        }
    }

    /**
     * Rows 0 to 4 only, since length - 2 excludes bonuses and spikes. Each visible enemy explodes
     * and its value goes straight to score, so no extra life is awarded. With no bombs left, the
     * pass ends the flash after the first kill, so the last bomb destroys a single visible enemy.
     */
    private void updateEnemies() {
        int rows = enemies.length - 2;

        for(int row = 0; row < rows; ++row) {
            if (enemies[row] != null) {
                for(int col = 0; col < enemies[row].length; ++col) {
                    Entity enemy = enemies[row][col];
                    if (enemy != null && enemy.isVisible()) {
                        this.removeEnemy(enemy);
                        this.addExplosion(enemy);
                        // The score is added directly, not through addScore, so it never adds a
                        // life.
                        score += enemy.getScoreValue();
                        if (smartBombs == 0) {
                            flashTimer = 0;
                            return;
                        }
                    }
                }
            }
        }

        // Once no enemy at all remains, a long flash is cut to 5 ticks, and that tick skips the
        // decrement; for example, 20 becomes 5, then 4 down to 0.
        if (this.countEnemies(true) == 0 && flashTimer > 5) {
            flashTimer = 5;
        } else {
            --flashTimer;
        }

        if (flashTimer == 0) {
            // Vibration stops in the tick the flash timer reaches zero.
            TempestMIDlet.getInstance().vibrate(0);
        }

    }

    public boolean isWaveCleared() {
        return waveCleared;
    }

    /**
     * Rows and entries are updated in index order; null slots are skipped.
     */
    private void updateGrid(Updatable[][] grid) {
        for(int row = 0; row < grid.length; ++row) {
            this.updateRow(grid[row]);
        }

    }

    private void updateRow(Updatable[] row) {
        for(int i = 0; i < row.length; ++i) {
            if (row[i] != null) {
                row[i].update(this);
            }
        }

    }

    /**
     * Painter's order from back to front: particles, tunnel, enemies, effects, shots, then the
     * ship unless a message state is active. The HUD calls reset the translation to zero, so later
     * text and menu drawing use screen coordinates.
     */
    private void paintAll(Graphics graphics) {
        this.paintRow(graphics, particles);
        this.drawShape(tunnel, graphics);
        this.paintGrid(graphics, enemies);
        this.paintRow(graphics, effects);
        this.paintRow(graphics, playerShots);
        if (state < 6) {
            this.drawShape(currentGame, graphics);
        }

        this.drawLanes(graphics);
        this.drawPlayfieldLines(graphics);
        this.paintMessage(graphics);
        if (pauseMenu != null) {
            this.paintPauseMenu(graphics);
        }

    }

    /**
     * Only one message shows at a time, with priority recharge, then the spike warning, then the
     * stored message in states 6 and 7.
     */
    private void paintMessage(Graphics graphics) {
        if (superZapper) {
            this.paintCenteredMessage(graphics, "SUPERZAPPER", "RECHARGE", Geometry.getColor(6));
        } else if (state == 3) {
            this.paintCenteredMessage(graphics, "AVOID", "SPIKES", Geometry.getColor(5));
        } else if (state == 6 || state == 7) {
            this.paintCenteredMessage(graphics, messageTop, messageBottom, Geometry.getColor(1));
        }

    }

    /**
     * With MIDP anchors 64 (BASELINE), 16 (TOP) and 1 (HCENTER), the top line's baseline sits 2
     * pixels above centre and the bottom line's top 2 pixels below, so the pair straddles the
     * middle.
     */
    private void paintCenteredMessage(Graphics graphics, String top, String bottom, int color) {
        if (top != null && bottom != null) {
            graphics.setColor(color);
            this.drawCenteredText(graphics, top, 64, -2);
            this.drawCenteredText(graphics, bottom, 16, 2);
        }

    }

    private void drawCenteredText(Graphics graphics, String text, int anchor, int offsetY) {
        int width = this.getWidth();
        // Subtracting the current translation gives absolute screen centre coordinates, whatever
        // translation is active.
        int x = -graphics.getTranslateX() + width / 2;
        int y = -graphics.getTranslateY() + this.getHeight() / 2;
        if (bigFont.stringWidth(text) <= width) {
            graphics.setFont(bigFont);
        } else {
            graphics.setFont(smallFont);
        }

        graphics.drawString(text, x, y + offsetY, 1 | anchor);
    }

    /**
     * Puts the origin at half the clip width and the top edge, so the menu draws relative to the
     * horizontal centre.
     */
    private void paintPauseMenu(Graphics graphics) {
        graphics.translate(graphics.getClipWidth() / 2 - graphics.getTranslateX(), -graphics.getTranslateY());
        pauseMenu.drawItems(graphics);
    }

    /**
     * Skips rows that were never allocated.
     */
    private void paintGrid(Graphics graphics, Mesh[][] grid) {
        for(int row = 0; row < grid.length; ++row) {
            if (grid[row] != null) {
                this.paintRow(graphics, grid[row]);
            }
        }

    }

    private void paintRow(Graphics graphics, Mesh[] row) {
        for(int i = 0; i < row.length; ++i) {
            if (row[i] != null) {
                this.drawShape(row[i], graphics);
            }
        }

    }

    /**
     * Ship-versus-enemy collision is checked before the Flasher lane check, and both run before
     * shots resolve, all in the same tick.
     */
    private void updatePlayer() {
        this.checkPlayerCollision();
        if (Flasher.isPhaseActive() && Flasher.getFlags()[getPlayerPosition()]) {
            currentGame.destroy(this);
        }

        this.updateShots();
    }

    private void updateShots() {
        // Walks from the last slot down; a shot removed during hitBy clears only its own
        // slot.
        for(int i = playerShots.length - 1; i >= 0; --i) {
            if (playerShots[i] != null) {
                // Each shot hits only the nearest overlapping enemy and is removed whenever it
                // hits anything.
                int[] target = new int[]{-1, -1};
                this.findTarget(playerShots[i], target);
                if (target[0] != -1) {
                    int row = target[0];
                    int col = target[1];
                    enemies[row][col].hitBy(this, playerShots[i]);
                    this.removePlayerShot(playerShots[i]);
                }
            }
        }

    }

    /**
     * Only the nearest overlapping enemy, if any, is passed to the ship's hitBy.
     */
    private void checkPlayerCollision() {
        int[] target = new int[]{-1, -1};
        this.findTarget(currentGame, target);
        if (target[0] != -1) {
            currentGame.hitBy(this, enemies[target[0]][target[1]]);
        }
    }

    // Finds the nearest enemy that overlaps the given entity; the result is written as {row, column}.
    private void findTarget(Entity entity, int[] target) {
        // Rows 0 to 5 are scanned fully; the spike row is checked only at the entity's own lane.
        for(int row = 0; row < enemies.length - 1; ++row) {
            for(int col = 0; col < enemies[row].length; ++col) {
                this.checkTarget(entity, target, row, col);
            }
        }

        this.checkTarget(entity, target, 6, entity.getKind());
    }

    /**
     * Lower getPosition counts as nearer. The comparison is strict, so on a tie the first match in
     * scan order is kept.
     */
    private void checkTarget(Entity entity, int[] target, int row, int col) {
        if (enemies[row][col] != null && enemies[row][col].overlaps(entity) && (target[0] == -1 || enemies[row][col].getPosition() < enemies[target[0]][target[1]].getPosition())) {
            target[0] = row;
            target[1] = col;
        }

    }

    /**
     * At most one enemy emerges per tick while fewer than 4 + level enemies exist; level 3 gives a
     * limit of 7. Enabled types are tried in a fixed order, each with a 1 in 8 roll. A failed roll
     * moves to the next type, but a successful roll into a full row spawns nothing that tick.
     */
    private void spawnEnemies() {
        int limit = 4 + Geometry.getLevel();
        if (this.countEnemies(true) >= limit) {
            // The wave counts as cleared only once the limit is reached and row 4 is completely
            // full.
            if (this.countActive(enemies[4], true) == Geometry.getRowSizes()[4]) {
                waveCleared = true;
            }

        } else {
            waveCleared = false;
            if (Geometry.isMid() && spawnsLeft > 0 && (Entity.random.nextInt() & 7) == 0) {
                int slot = this.findFreeSlot(enemies[3]);
                if (slot != -1) {
                    enemies[3][slot] = new EmergingEnemy(3);
                    --spawnsLeft;
                }
            } else if (Geometry.isAdvanced() && spawnsLeft > 0 && (Entity.random.nextInt() & 7) == 0) {
                int slot = this.findFreeSlot(enemies[1]);
                if (slot != -1) {
                    enemies[1][slot] = new EmergingEnemy(1);
                    --spawnsLeft;
                }
            } else if (Geometry.isEarly() && spawnsLeft > 0 && (Entity.random.nextInt() & 7) == 0) {
                int slot = this.findFreeSlot(enemies[2]);
                if (slot != -1) {
                    enemies[2][slot] = new EmergingEnemy(2);
                    --spawnsLeft;
                }
            } else if (Geometry.isLate() && spawnsLeft > 0 && (Entity.random.nextInt() & 7) == 0) {
                int slot = this.findFreeSlot(enemies[4]);
                if (slot != -1) {
                    enemies[4][slot] = new EmergingEnemy(4);
                    --spawnsLeft;
                }
            } else if (Geometry.isHard() && spawnsLeft > 0 && (Entity.random.nextInt() & 7) == 0) {
                int slot = this.findFreeSlot(enemies[0]);
                if (slot != -1) {
                    enemies[0][slot] = new EmergingEnemy(0);
                    --spawnsLeft;
                }
            }

        }
    }

    /**
     * Returns the first null index, or -1 for a full or empty array.
     */
    private int findFreeSlot(Object[] items) {
        int slot = -1;

        for(int i = 0; i < items.length; ++i) {
            if (items[i] == null) {
                slot = i;
                break;
            }
        }

        return slot;
    }

    /**
     * Counts rows 0 to 4. With includeHidden false, entities whose getPosition is exactly -4096
     * are left out.
     */
    private int countEnemies(boolean includeHidden) {
        int total = 0;
        int rows = enemies.length - 2;

        for(int row = 0; row < rows; ++row) {
            total += this.countActive(enemies[row], includeHidden);
        }

        return total;
    }

    private int countActive(Entity[] row, boolean includeHidden) {
        int count = 0;

        for(int i = 0; i < row.length; ++i) {
            if (row[i] != null && (includeHidden || row[i].getPosition() != -4096)) {
                ++count;
            }
        }

        return count;
    }
}

package Tempest;

import java.util.Random;

/**
 * Base class for game objects that sit in a cell of the tube at some depth
 * and are drawn from a set of points.
 */

public abstract class Entity implements Mesh, Updatable {
    /**
     * One generator is shared by all entities.
     */
    public static Random random = new Random();

    protected static final int UNSET = -1;

    protected static final int UNIT = 1;

    /**
     * These defaults equal what setScale(16) computes: 8192 / 16 = 512 and 256 / 16 = 16.
     */
    protected static int depthScale = 512;

    protected static int depthRange = depthScale * 2;

    protected static int cellSize = 16;

    protected static int cellStep = 16;

    protected static int cellRange = cellStep * 2;

    protected int kind;
    protected int speed;
    protected int position;
    protected int previousPosition;
    protected int subtype;

    protected int[] xPoints;
    protected int[] yPoints;
    protected int[] colorIndices;

    protected int[][] projected;
    protected int[][][] faces;

    // size of the graphics
    protected int scale;
    // the distance from the cell center the object is drawn at
    protected int radius;

    public Entity(int kind, int position) {
        this.kind = kind;
        this.position = position;
        previousPosition = this.position;
        scale = 1;
        radius = 0;
    }

    public Entity(Entity e) {

        this(e.getKind(), e.getPosition());
    }

    protected void allocateProjected() {
        projected = new int[xPoints.length][3];
    }

    /**
     * Recomputes the shared depth and cell step values for the given divisor.
     */
    public static void setScale(int scale) {
        // The scale is a divisor and must not be zero. With scale 8, depthScale is 1024,
        // depthRange 2048, and cellStep and cellSize are 32.
        depthScale = 8192 / scale;
        depthRange = depthScale * 2;
        cellStep = 256 / scale;
        cellRange = cellStep * 2;
        cellSize = cellStep;
    }

    protected static int randomKind() {

        // nextInt() % n lies in -(n-1)..n-1, and negation folds it to 0..14 for an open tube or
        // 0..15 for a closed one.
        int rc = random.nextInt() % (Geometry.isOpen() ? 15 : 16);

        if (rc < 0) {
            rc = -rc;
        }

        return rc;
    }

    /**
     * Stops the object by setting its speed to zero.
     */
    public void resetSpeed() {
        speed = 0;
    }

    protected int getAngle() {
        return Geometry.getAngle(kind);
    }

    /**
     * Updates the state of the object for the next frame.
     */
    public abstract void update(GameCanvas go);

    /**
     * Returns -1, 0 or 1 as the player's cell is below, equal to or
     * above this object's cell.
     */
    protected final int compareKind() {
        int rc = 0;
        int pk = GameCanvas.getPlayerPosition();

        if (pk < kind) {
            rc = -1;
        } else if (pk > kind) {
            rc = 1;
        }

        return rc;
    }

    /**
     * Returns a random offset that is a multiple of 1024.
     */
    protected int randomOffset() {
        // The remainder can be negative, so the result is one of -3072 to 3072 in steps of 1024.
        return (random.nextInt() % 4) * 1024;
    }

    /**
     * Updates the value for the position internally.
     */
    protected void advance() {
        // For a negative speed, position leads and previousPosition trails one step. For example,
        // speed -512 from 8192 gives 7680 and 8192. For a non-negative speed, previousPosition
        // leads instead.
        if (speed < 0) {
            previousPosition = position;
            position += speed;
        } else {
            position = previousPosition;
            previousPosition += speed;
        }
    }

    /**
     * Returns the kind parameter of the object.
     */
    public int getKind() {
        return kind;
    }

    protected int computeX() {
        // The product is shifted right by 8. A radius of 0 puts the object on the cell point.
        return Geometry.getDx(kind)
                + ((SineTable.sin(Geometry.getAngle(kind))
                        * radius) >> 8);
    }

    protected int computeY() {
        return Geometry.getDy(kind)
                + ((SineTable.cos(Geometry.getAngle(kind))
                        * radius) >> 8);
    }

    protected void setPosition(int position) {
        previousPosition = position;
        this.position = position;
    }

    /**
     * Return the depth the object is drawn at: the position while
     * the speed is not positive, else the previous position.
     */
    public int getRenderPosition() {
        // Always picks the leading end of the step, whichever way the object moves.
        return speed <= 0 ? position : previousPosition;
    }

    protected final int getPosition() {
        return position;
    }

    protected final int getPreviousPosition() {
        return previousPosition;
    }

    public int[] getXPoints() {
        return xPoints;
    }

    public int[] getYPoints() {
        return yPoints;
    }

    public int[] getIndices() {
        return colorIndices;
    }

    public int[][][] getEdges() {
        return faces;
    }

    public void destroy(GameCanvas go) {
        go.removeEnemy(this);
        go.addScore(getScoreValue());
        go.addExplosion(this);
    }

    public void hitBy(GameCanvas go, Entity e) {
        go.removeEnemy(this);
        destroy(go);
    }

    /**
     * Return true if this entity should be represented in the
     * rendered scene. The default action is to always render an
     * object.
     */
    public boolean isVisible() {
        return true;
    }

    /**
     * By default, objects do not represent score values.
     */
    public int getScoreValue() {
        return 0;
    }

    public boolean isSpecial() {
        return false;
    }

    public boolean isLocked() {
        return false;
    }

    /**
     * Return true if this object can move to the previous cell.
     * From cell 0 this is only allowed when the tube is closed.
     */
    protected final boolean canPrevKind() {
        return kind != 0 || !Geometry.isOpen();
    }

    protected boolean canNextKind() {
        return kind != 14 || !Geometry.isOpen();
    }

    /**
     * Moves the object to the previous cell if canPrevKind allows it.
     */
    public void prevKind() {
        if (canPrevKind()) {
            // Adding 15 and masking with 0xf wraps cell 0 to 15. Cells run from 0 to 15.
            kind = (kind + 15) & 0xf;
        }
    }

    /**
     * Moves the object to the next cell if canNextKind allows it.
     */
    public void nextKind() {
        if (canNextKind()) {
            kind = (kind + 1) & 0xf;
        }
    }

    /**
     * Return the positions of vertices of the entity. The result
     * is encoded as an array of three element arrays, each
     * representing the X, Y and depth components. The points from
     * getXPoints and getYPoints are scaled, rotated by the cell
     * angle and moved to the cell position.
     */
    public int[][] getVertices() {

        // Fills and returns the shared projected array, so the next call overwrites it.
        // allocateProjected must have run first.
        int angle = getAngle();
        int cos = SineTable.cos(angle);
        int sin = SineTable.sin(angle);
        int renderPosition = getRenderPosition();
        int offX = computeX();
        int offY = computeY();

        for (int i = 0; i < xPoints.length; i++) {
            int xp = xPoints[i] * scale;
            int yp = yPoints[i] * scale;

            projected[i][0] = rotateX(xp, yp, cos, sin) + offX;
            projected[i][1] = rotateY(xp, yp, cos, sin) + offY;
            projected[i][2] = renderPosition;
        }

        return projected;
    }

    /**
     * Rotates the x component of a point, right shifting the
     * sum of the products by 8.
     */
    private final int rotateX(int xx, int yy, int cos, int sin) {
        // The same rotation as rotateY, with the result scaled back down by 8 bits.
        return ((xx * sin) - (yy * cos)) >> 8;
    }

    /**
     * Rotates the y component of a point, right shifting the
     * sum of the products by 8.
     */
    private final int rotateY(int xx, int yy, int cos, int sin) {
        return ((xx * cos) + (yy * sin)) >> 8;
    }

    public boolean isKind(int k) {
        return k == getKind();
    }

    /**
     * Return true if two entities overlap.
     */
    public boolean overlaps(Entity e) {

        // The objects must share a cell and have intersecting depth spans. This assumes position
        // is no greater than previousPosition, as holds while moving toward smaller depths.
        return e.isKind(getKind())
                && getPosition() <= e.getPreviousPosition()
                && getPreviousPosition() >= e.getPosition();
    }

}

package Tempest;

// Star-shaped enemy shot that moves along its lane and is removed at the end of it.
public class Bonus extends Entity implements Updatable {

    // Star outline points.
    private static final int[] xOffsets
            = {-8,0,8,16,32,16,8,0,-8,-16,-32,-16,0,64,0,-64};

    private static final int[] yOffsets
            = {16,32,16,8,0,-8,-16,-32,-16,-8,0,8,64,0,-64,0};

    // Edges of the star: the outline, then the spikes.
    private static final int[][][] segmentLinks
            = {{{0,1},{1,2},{3,4},{4,5},{6,7},{7,8},{9,10},{10,11}},{{1,12},{4,13},{7,14},{10,15}}};

    // Takes its first colour index from the given entity.
    public Bonus(Entity ghost) {
        super(ghost);
        speed = -depthRange;
        xPoints = xOffsets;
        yPoints = yOffsets;
        faces = segmentLinks;

        colorIndices = new int[2];
        // Colour index 0 comes from the given entity; index 1 is always 0.
        colorIndices[0] = ghost.getIndices()[0];
        colorIndices[1] = 0;

        allocateProjected();
    }

    public boolean isVisible() {
        return false;
    }

    // Advance the shot and remove it at the end of the lane.
    public void update(GameCanvas gameCanvas) {
        // The removal check runs before advance, so a shot at the limit still moves once more
        // and is clamped at -4096.
        if (getRenderPosition() <= -4096) {
            gameCanvas.removeBonus(this);
        }

        advance();

        if (getRenderPosition() < -4096) {
            setPosition(-4096);
        }
    }

    public void destroy(GameCanvas gameCanvas) {
        // Being destroyed or hit removes the shot from the bonus row.
        gameCanvas.removeBonus(this);
    }

    public void hitBy(GameCanvas gameCanvas,Entity child) {
        gameCanvas.removeBonus(this);
        child.destroy(gameCanvas);
    }

    // Lane X position pushed out along the lane's angle.
    protected int computeX() {
        // The offset is sin·128 >> 8, half the table value.
        return Geometry.getDx(kind)
                + ((SineTable.sin(Geometry.getAngle(kind)) * 128) >> 8);
    }

    // Lane Y position pushed out along the lane's angle.
    protected int computeY() {
        return Geometry.getDy(kind)
                + ((SineTable.cos(Geometry.getAngle(kind)) * 128) >> 8);
    }

    // Rotate with depth.
    protected int getAngle() {
        // The term grows with depth; at -4096 it adds -256.
        return Geometry.getAngle(kind) + getRenderPosition() / 16;
    }
}

package Tempest;

/**
 * An invisible marker that moves from depth 8192 to 4096 in a random
 * cell and is then replaced by an enemy of the given subtype.
 */
public class EmergingEnemy extends Entity {

    public EmergingEnemy(int subtype) {
        // Starts at depth 8192 in a random cell.
        super(randomKind(), 8192);

        this.subtype = subtype;
        xPoints = Constants.DIAMOND_X;
        yPoints = Constants.DIAMOND_Y;
        faces = Constants.DIAMOND_LINKS;
        colorIndices = Constants.COUNT_THREE;
        allocateProjected();

        speed = -depthScale;
    }

    public boolean isVisible() {
        return false;
    }

    public void update(GameCanvas go) {
        advance();

        // Clamped to 4096 so the replacement starts exactly there. At speed -512 that takes eight
        // updates.
        if (getRenderPosition() <= 4096) {
            position = 4096;
            go.replaceEnemy(this, subtype);
        }
    }

}

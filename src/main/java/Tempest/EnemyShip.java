package Tempest;

/**
 * An invisible marker that moves from depth 8192 to 4096 in a random
 * cell and is then replaced by an enemy of the given subtype.
 */
public class EnemyShip extends Entity {

    public EnemyShip(int subtype) {
        // Starts at depth 8192 in a random cell.
        super(randomKind(), 8192);

        this.subtype = subtype;
        xPoints = Constants.ENEMY_SHIP_X;
        yPoints = Constants.ENEMY_SHIP_Y;
        faces = Constants.ENEMY_SHIP_EDGES;
        zPoints = Constants.ENEMY_SHIP_INDICES;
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

package Tempest;

// Explosion: a short-lived burst that removes itself after six updates.
public class Explosion extends Entity {

    public Explosion(Entity ghost) {
        super(ghost);

        xPoints = Constants.PAIR_X;
        yPoints = Constants.PAIR_Y;
        faces = Constants.PAIR_LINKS;
        colorIndices = Constants.ROOT_INDEX;
        scale = 0;
        radius = 128;

        allocateProjected();
    }

    public boolean isVisible() {
        return false;
    }

    // Animate a short expanding burst and remove itself when done.
    public void update(GameCanvas gameCanvas) {
        // scale counts updates from 0. It grows by one each update until the sixth update asks the
        // canvas to remove the burst.
        scale++;

        if (scale >= 6) {
            gameCanvas.removeEffect(this);
        }
    }
}

package Tempest;

// Fuseball: a short-lived burst that removes itself after six updates.
public class Fuseball extends Entity {

    public Fuseball(Entity ghost) {
        super(ghost);

        xPoints = Constants.FUSEBALL_SHELL_X_POINTS;
        yPoints = Constants.FUSEBALL_SHELL_Y_POINTS;
        faces = Constants.FUSEBALL_SHELL_FACES;
        zPoints = Constants.FUSEBALL_SHELL_Z_POINTS;
        scale = 0;
        radius = 128;

        setupShape();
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
            gameCanvas.removeSpark(this);
        }
    }
}

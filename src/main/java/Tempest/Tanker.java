package Tempest;

/**
 * A ship that moves along the tube and splits into a pair of
 * enemies when it reaches depth -3072 or is destroyed.
 */
public class Tanker extends Entity {

    /**
     * Subtypes, choosing the shape and what the ship splits into.
     */
    private static final int CARRIES_FLIPPERS = 0;

    private static final int CARRIES_FUSEBALLS = 1;

    private static final int CARRIES_PULSARS = 2;

    /**
     * Creates the ship in the cell and at the position of the given entity.
     * @param e the entity whose cell and position are copied
     */
    public Tanker(Entity e) {
        super(e);
        initialize();
    }

    private void initialize() {

        // the subtype is picked at random depending on the current game state
        if (Geometry.getLevel() < 2) {
            subtype = CARRIES_FLIPPERS;
        } else if (Geometry.getLevel() < 8) {
            subtype = (random.nextInt()
                    % (Geometry.getLevel() < 8
                            ? 2 : 3));
            if (subtype < 0) {
                subtype = -subtype;
            }
        }

        xPoints = Constants.BIG_X;
        yPoints = Constants.BIG_Y;
        faces = Constants.LEVEL_SHAPES[subtype];
        colorIndices = Constants.LEVEL_LINKS[subtype];
        allocateProjected();

        // Moves toward smaller depth by depthScale each update, which is 512 at the default scale.
        speed = -depthScale;
    }

    /**
     * Moves the ship until it reaches depth -3072, then splits it
     * according to its subtype.
     */
    public void update(GameCanvas go) {
        // Clamped to -3072 before splitting, so the pair spawns at that exact depth.
        if (getRenderPosition() > -3072) {
            advance();
        } else {
            setPosition(-3072);
            split(go);
        }
    }

    public int getScoreValue() {
        return 150;
    }

    public void destroy(GameCanvas go) {
        split(go);
    }

    protected void split(GameCanvas go) {
        switch (subtype) {
            case CARRIES_FLIPPERS:
                go.spawnTypeTwoPair(this);
                break;

            case CARRIES_FUSEBALLS:
                go.spawnTypeZeroPair(this);
                break;

            case CARRIES_PULSARS:
                go.spawnTypeOnePair(this);
                break;
        }
    }

}

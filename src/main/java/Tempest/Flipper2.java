package Tempest;

// The Flipper: moves along rails and can flip between lanes.
public class Flipper2 extends Entity {
    private static final int MOVE_IDLE = 0;
    private static final int MOVE_CLOCKWISE = 1;
    private static final int MOVE_COUNTER = 2;
    private static final int MOVE_FLIP = 3;

    // ----- Instance fields -----
    // Steps left before the next direction reversal
    private int moveTimer = 0;
    // Remaining angle of the current flip
    private int stepsLeft; 
    /**
     * Holds MOVE_IDLE, MOVE_CLOCKWISE or -1 for a counter-clockwise flip. advanceFlip multiplies
     * by it, so the sign sets the turn direction.
     */
    protected int moveState;                   
    private int laneOffset; 
    // Last lane index used for target computations
    private int previousLane;
    // Forward/backward state
    protected int direction = 1;                   
    protected int flipSpeed;
    
    public Flipper2(Entity ghost) {
        super(ghost);
        initFlipper();
    }

    private void initFlipper() {
        flipSpeed = Entity.cellStep;

        // Shape index picks the behaviour: subtype 1 wanders, 2 reverses every few steps, 3
        // chases, 0 never starts a flip on its own.
        switch (Geometry.getWeb()) {
            case 0:
            case 13:
                subtype = 0;
                break;

            case 3:
            case 6:
            case 10:
                subtype = 2;
                break;

            case 4:
            case 8:
            case 12:
                subtype = 3;
                break;

            default:
                subtype = 1;
                break;
        }

        speed = -Entity.depthScale;

        xPoints = Constants.BOX_X;
        yPoints = Constants.BOX_Y;
        faces = Constants.HEX_LINKS;
        colorIndices = Constants.TRI_COUNT;

        allocateProjected();
        resetLane();
    }

    // ----- Per-frame update --- /
    public void update(GameCanvas gameCanvas) {
        if (moveState == MOVE_IDLE) {
            switch (subtype) {
                case 1:
                    stepRandom();
                    break;

                case 2:
                    stepCounted();
                    break;

                case 3:
                    chaseIfClose(gameCanvas);
                    break;

                default:
                    break;
            }
        }

        if (getRenderPosition() > -4096) {
            gameCanvas.addEnemyBonus(this);
            advance();

            // At the -4096 limit it is clamped and switches to wandering, with flipSpeed = cellRange
            // and a random direction.
            if (getRenderPosition() <= -4096) {
                setPosition(-4096);
                subtype = 1;
                resetSpeed();
                flipSpeed = Entity.cellRange;
                direction = ((Entity.random.nextInt() & 1) == 0) ? 1 : -1;
            }
        }
        advanceFlip();
    }

    // Flipper is visible when idle    
    public boolean isVisible() {
        return moveState == MOVE_IDLE;
    }

    public int getScoreValue() {
        return 100;
    }

    // ----- Movement strategies -----
    protected void moveAlongRail() {
        if (direction == 1) {
            if (canNextKind()) {
                nextKind();
            } else {
                direction = -1;
                prevKind();
            }
        } else if (direction == -1) {
            if (canPrevKind()) {
                prevKind();
            } else {
                direction = 1;
                nextKind();
            }
        }
    }

    // Keep moving along the rail, picking a direction first if none is set
    private void stepRandom() {
        if (direction == 0) {
            direction = compareKind();
        }
        moveAlongRail();
    }

    // Step, reversing direction every few steps
    private void stepCounted() {
        if (moveTimer <= 0) {
            direction = -direction;
            // A timer of 2 or 3 reverses direction every 3rd or 4th idle update.
            moveTimer = (Entity.random.nextInt() & 1) + 2;
        } else {
            moveTimer--;
        }

        moveAlongRail();
    }

    // Step only while behind the object tracked for this lane
    private void chaseIfClose(GameCanvas gameCanvas) {
        if (getRenderPosition() < gameCanvas.getEffectAt(kind).getRenderPosition()) {
            moveAlongRail();
        }
    }

    // ----- Lane state helpers -----
    // Align visual lane with grid lane and clear animation flags.
    private void resetLane() {
        previousLane = kind;
        laneOffset = Geometry.getAngle(kind);
        moveState = MOVE_IDLE;
        stepsLeft = 0;
    }

    protected void advanceFlip() {
        if (moveState != MOVE_IDLE) {
            int delta = flipSpeed * moveState;
            // Angles run 0-255 for a full turn, and & 0xFF wraps them.
            laneOffset = (laneOffset + delta) & 0xFF;
            stepsLeft = stepsLeft - flipSpeed;

            if (stepsLeft <= 0) {
                if (moveState == -1) {
                    // A counter flip moves to kind - 1 only at the end; (kind + 15) & 0xF wraps 16
                    // lanes, e.g. 0 becomes 15. nextKind changes kind at the start instead.
                    kind = (kind + 15) & 0xF;
                }
                resetLane();
            }
        }
    }

    // Angle of the flipper
    protected int getAngle() {
        return laneOffset;
    }

    // ----- Animation and state helpers -----    
    protected void computeFlipSteps() {
        stepsLeft = flipTarget();
    }

    // Angular delta required for the next flip step.
    protected int flipTarget() {
        // Half a turn (128) plus the angle change between the two lanes. Example: equal lane
        // angles give 128.
        return (128 + Geometry.getAngle(kind) - Geometry.getAngle(previousLane)) & 0xFF;
    }

    public void prevKind() {
        if (moveState == MOVE_IDLE) {
            if (canPrevKind()) {
                previousLane = (kind + 15) & 0xF;
                computeFlipSteps();
                moveState = -1;
            }
        }
    }

    public void nextKind() {
        if (moveState == MOVE_IDLE) {
            if (canNextKind()) {
                previousLane = kind;
                kind = (kind + 1) & 0xF;
                computeFlipSteps();
                moveState = MOVE_CLOCKWISE;
                laneOffset = (laneOffset + 128) & 0xFF;
            }
        }
    }

    // Current logical lane. While flipping, the previous lane is reported for the first half of the flip.
    public int getKind() {
        if (moveState == MOVE_IDLE) {
            return kind;
        } else {
            // Example: a target of 128 gives 64, so the first 64 angle steps report previousLane.
            int halfway = flipTarget() / 2;
            return (stepsLeft >= halfway) ? previousLane : kind;
        }
    }

    // Only collide when Flipper is idle.
    public boolean overlaps(Entity other) {
        boolean collision = super.overlaps(other);

        // Special entities only collide while the flipper is idle. Other entities collide at any
        // time.
        if (other.isSpecial()) {
            collision = collision && (moveState == MOVE_IDLE);
        }

        return collision;
    }

    public boolean isLocked() {
        return true;
    }
}

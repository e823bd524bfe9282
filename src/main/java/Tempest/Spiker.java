/*
 * Enemy that travels up and down its lane, reversing at both depth limits and calling extendSpike
 * while between them.
 */
package Tempest;

// Spiker: moves up and down its lane, turning at both depth limits.
public class Spiker extends Entity {

    public Spiker(Entity ghost) {
        super(ghost);

        xPoints = Constants.SPARK_X;
        yPoints = Constants.SPARK_Y;
        faces = Constants.FLIPPER_LINKS;
        colorIndices = Constants.SPIKE_COUNT;
        radius = 128;

        allocateProjected();

        speed = -depthScale;
    }

    /**
     * Spins with depth: position 800 adds 100 to the lane angle.
     */
    protected int getAngle() {
        return Geometry.getAngle(kind) + getRenderPosition() / 8;
    }

    // Move along the lane and bounce between the depth limits.
    public void update(GameCanvas gameCanvas) {
        advance();

        // Past +4096 it clamps, reverses, jumps to a random lane and, while playing or after a
        // cleared wave, spawns a tanker.
        if (getRenderPosition() > 4096) {
            setPosition(4096);
            speed = -speed;
            kind = randomKind();

            if (gameCanvas.isPlaying() || gameCanvas.isWaveCleared()) {
                gameCanvas.spawnTanker(this);
            }
        } else if (getRenderPosition() <= -3072) {
            setPosition(-3072);
            speed = -speed;
        } else {
            gameCanvas.extendSpike(this);
        }
        gameCanvas.addEnemyBonus(this);
    }
    
    public int getScoreValue() {
      return 50;
    }
}

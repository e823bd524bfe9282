package Tempest;

/**
 * Spike left in a lane. Hits push its tip back toward the rim; a copy made
 * from another spike shrinks from both ends and is removed once they meet.
 */
public class Spike extends Entity {
  
  private final static int MODE_IDLE = 0;
  private final static int MODE_ACTIVE = 1;

  /**
   * A spike in the given lane; its tip starts at 0x0C00.
   */
  public Spike( int lane ) {
    super( lane, 0x00001000 );
    colorIndices = Constants.FIVE_COUNT;
    init( 0x00000c00, MODE_IDLE );
  }

  public Spike( Spike prototype, int position ) {
    super( prototype.getKind(), 0x00001000 );
    colorIndices = Constants.FIVE_COUNT;
    init( position, MODE_ACTIVE );
  }

  private void init( int start, int mode ) {
    position = start;
    scale = 1;
    radius = 0;
    subtype = mode;
    speed = 0;
    xPoints = Constants.PAIR_SCALE;
    yPoints = Constants.PAIR_ZERO;
    faces = Constants.SINGLE_LINK;
    allocateProjected();
  }

  public boolean isVisible() {
    return false;
  }

  /**
   * An active copy closes in from both ends by depthScale / 4 per update. It is removed once
   * position meets or passes previousPosition.
   */
  public void update( GameCanvas canvas ) {
    if ( subtype == MODE_ACTIVE ) {
      position += depthScale / 4;
      previousPosition -= depthScale / 4;
      if ( position >= previousPosition ) {
        canvas.removeEffect( this );
      }
    }
  }

  /**
   * This only lowers position and never raises it.
   */
  public void limit( int max ) {
    if ( max < position ) {
      position = max;
    }
  }

  public void destroy( GameCanvas canvas ) {
  }

  /**
   * Each hit from a non-special entity pushes the tip out by depthRange, capped at 0x1000. For
   * example, 0x0E00 plus 0x0400 becomes 0x1000. A spike already at the rim ignores hits and scores
   * nothing.
   */
  public void hitBy( GameCanvas canvas, Entity child ) {
    if ( position < 0x00001000 && !child.isSpecial() ) {
      int oldPosition = position;
      position += depthRange;
      if ( position > 0x00001000 ) {
        position = 0x00001000;
      }
      canvas.addScore( getScoreValue() );
      canvas.addTimedEffect( this, oldPosition );
    }
  }

  public int getScoreValue() {
    return 1;
  }

  public boolean isKind( int other ) {
    // A spike pushed fully to the rim never matches a kind.
    return getRenderPosition() < 0x00001000 && other == kind;
  }

  public int[][] getVertices() {
    super.getVertices();
    // The first vertex is kept no nearer than the remaining time, and the second is drawn at
    // previousPosition.
    if ( projected[0][2] < GameCanvas.getEyeDepth() ) {
      projected[0][2] = GameCanvas.getEyeDepth();
    }
    projected[1][2] = previousPosition;
    return projected;
  }

  public boolean isFixed() {
    return false;
  }
  
}

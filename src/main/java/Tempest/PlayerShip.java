package Tempest;

/**
 * The player's ship on the rim; its updates also lead to the next web, a restart after a death
 * or the end of the game.
 */
public class PlayerShip extends Entity {
  
  /**
   * subtype takes STATE_FLYING before a hit, STATE_HIT after destroy, and STATE_CAUGHT after
   * mergeFrom; update() treats every value but STATE_FLYING as finished when previousPosition
   * reaches the rim.
   */
  private final static int STATE_FINISHED = 3;
  private final static int STATE_FLYING = 0;
  private final static int STATE_HIT = 1;
  private final static int STATE_CAUGHT = 2;

  /**
   * The shape arrays are assigned before allocateProjected() so that it builds the cleared-web outline.
   */
  public PlayerShip() {
    super(0, -0x00004000);
    xPoints = Constants.CELL_X_OFFSETS;
    yPoints = Constants.CELL_Y_OFFSETS;
    faces = Constants.OCTAGON_LINKS;
    colorIndices = Constants.SINGLE_INDEX;
    allocateProjected();
    moveForward();
  }

  public boolean isVisible() {
    return false;
  }

  public void moveForward() {
    speed = depthScale;
  }

  public void reverseSpeed() {
    speed = -depthRange * 4;
  }

  /**
   * Every call reaches canvas.die(), but only the first switches to the spin shape. Later calls
   * leave the scale count alone.
   */
  public void destroy( GameCanvas canvas ) {
    canvas.die();
    if ( subtype == STATE_FLYING ) {
      subtype = STATE_HIT;
      xPoints = Constants.PAIR_X;
      yPoints = Constants.PAIR_Y;
      faces = Constants.PAIR_LINKS;
      scale = 0;
      radius = 128;
    }
  }

  /**
   * A locked entity is absorbed into this one's shape, and any other entity triggers destroy. In
   * both cases it is removed from the enemies afterwards, so mergeFrom still reads its arrays
   * first.
   */
  public void hitBy( GameCanvas canvas, Entity other ) {
    if ( other.isLocked() ) {
      canvas.die();
      mergeFrom( other );
    } else {
      destroy( canvas );
    }
    canvas.removeEnemy( other );
  }

  public void update( GameCanvas canvas ) {
    advance();
    if ( subtype == STATE_HIT ) {
      // scale restarts at 0 in destroy, so continueAfterDeath first runs on the 17th update after
      // it.
      scale++;
      if ( scale > 16 ) {
        canvas.continueAfterDeath();
      }
    }
    // A rank outside 0..3 leaves difficulty null, and null is passed on to showMessage.
    if ( previousPosition >= 0x00001000 ) {
      if ( subtype != STATE_FLYING ) {
        canvas.continueAfterDeath();
      } else if ( !Geometry.advanceStep() ) {
        String difficulty = null;
        switch ( Geometry.getRank() ) {
          case 0:
            difficulty = "Easy";
            break;
          case 1:
            difficulty = "Medium";
            break;
          case 2:
            difficulty = "Hard";
            break;
          case 3:
            difficulty = "Challenge Mode";
            break;
        }
        if ( difficulty != null ) {
          // For example, "Challenge Mode" is shown as "CHALLENGE MODE".
          difficulty = difficulty.toUpperCase();
        }
        canvas.showMessage( difficulty, "COMPLETED" );
      } else {
        canvas.initGame();
      }
    }
  }

  /**
   * The other entity's vertices come first and this one's are appended. Only this one's edges need
   * shifting by offset: with 4 other vertices, edge {0,1} becomes {4,5}. This one's faces fill the
   * first slots and the other's follow, with each face's colorIndices entry kept at the same index.
   */
  public void mergeFrom( Entity other ) {
    int[] otherX = other.getXPoints();
    int[] otherY = other.getYPoints();
    int[] otherIndices = other.getIndices();
    int[][][] otherFaces = other.getEdges();
    int[] mergedX = new int[otherX.length + xPoints.length];
    int[] mergedY = new int[otherY.length + yPoints.length];
    int[][][] mergedFaces = new int[otherFaces.length + faces.length][][];
    int[] mergedIndices = new int[otherIndices.length + colorIndices.length];
    int offset = otherX.length;
    for ( int i = 0; i < otherX.length; i++ ) {
      mergedX[i] = otherX[i];
      mergedY[i] = otherY[i];
    }
    for ( int i = 0; i < xPoints.length; i++ ) {
      mergedX[i + offset] = xPoints[i];
      mergedY[i + offset] = yPoints[i];
    }
    for ( int i = 0; i < faces.length; i++ ) {
      mergedFaces[i] = new int[faces[i].length][2];
      for ( int j = 0; j < faces[i].length; j++ ) {
        mergedFaces[i][j][0] = faces[i][j][0] + offset;
        mergedFaces[i][j][1] = faces[i][j][1] + offset;
      }
      mergedIndices[i] = colorIndices[i];
    }
    for ( int i = 0; i < otherFaces.length; i++ ) {
      int target = faces.length + i;
      mergedFaces[target] = otherFaces[i];
      mergedIndices[target] = otherIndices[i];
    }
    xPoints = mergedX;
    yPoints = mergedY;
    faces = mergedFaces;
    colorIndices = mergedIndices;
    allocateProjected();
    speed = depthRange;
    subtype = STATE_CAUGHT;
  }

  public boolean isSpecial() {
    return true;
  }
  
}

package Tempest;

/**
 * Projectile that travels up to the rim and is removed when it reaches it
 * or strikes another entity.
 */
public class PlayerShot extends Entity {
  
  public PlayerShot( final Entity copy ) {
    super(copy);
    xPoints = Constants.QUAD_X;
    yPoints = Constants.QUAD_Y;
    faces = Constants.QUAD_LINKS;
    speed = depthRange;
    colorIndices = Constants.ZERO_INDEX;
    allocateProjected();
  }
  
  public void update( GameCanvas game ) {
    // A shot reaching the rim is clamped to exactly 0x1000 and is only removed on the following
    // update.
    if ( getRenderPosition() >= 0x00001000 ) {
      game.removePlayerShot( this );
    } else {
      advance();
      if ( getRenderPosition() > 0x00001000 ) {
        setPosition( 0x00001000 );
      }
    }
  }
  
  public void hitBy( GameCanvas game, Entity child ) {
    // The shot is removed before the struck entity's destroy runs.
    game.removePlayerShot(this);
    child.destroy(game);
  }
  
  public boolean isVisible() {
    return false;
  }
  
}

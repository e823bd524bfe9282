/*
 * Contract for objects that advance their state given the game canvas.
 */
package Tempest;

public interface Updatable {

  void update(GameCanvas gameCanvas);
  
}

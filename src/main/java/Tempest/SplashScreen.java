package Tempest;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Variant of {@link OptionsMenu} that delays loading of the background
 * bitmap until the first paint call.
 */
public class SplashScreen extends OptionsMenu {
  
  private String imageName;
  
  public SplashScreen( final String imageName, final int color ) {
    this.imageName = imageName;
    backgroundColor = color;
    background = null;
  }
  
  /**
   * If loading fails, background stays null and the next paint tries again.
   */
  public void paint( Graphics g ) {
    // create the background image
    if ( background == null ) {
      try {
        background = Image.createImage( imageName );
      } catch ( IOException e ) {
        background = null;
      }
    }
    super.paint( g );
  }
  
}

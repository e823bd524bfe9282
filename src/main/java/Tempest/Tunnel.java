/*
 * Builds the wireframe of the current Geometry web: 32 vertices in a near ring and a far ring, 18
 * edge groups, and one color index per group. Groups 0..15 are lane lines joining near node i to
 * far node i+16. Group 16 is the far rim, and group 17 is the near rim, which getEdges rebuilds
 * each call from Flasher flags.
 */
package Tempest;

/**
 * Lookup table describing the geometry of the web used for the current lane.
 */
public class Tunnel implements Mesh {
  
  public final static int MAX_DEPTH = 0x00001000;
  public final static int MIN_DEPTH = -0x00001000;
  public final static int LOW_DEPTH = 0xFFFFF400;
  
  private int[][] laneVertices;
  private int[] laneStates;
  private int[][][] laneLinks;
  
  
  public Tunnel() {
    // The rim link count is read only here, so a Tunnel keeps the open or closed rim of the web
    // current when it was built.
    final int spacing = Geometry.getRimLinkCount();
    this.laneVertices = new int[Geometry.getDxRow().length*2][3];
    this.laneStates = new int[16+2];
    this.laneLinks = new int[16+2][][];
    
    for ( int i = 0; i < 16; i++ ) {
      laneLinks[i] = new int[][] { { i, i + 16 } };
    }
    
    laneLinks[16] = new int[spacing][2];
    for ( int i = 0; i < spacing; i++ ) {
      laneLinks[16][i][0] = i + 16;
      laneLinks[16][i][1] = ( ( i + 1 ) & 0x0F ) + 16;
    }
    
    laneLinks[16+1] = new int[spacing][2];
    
  }
  
  public int[][] getVertices() {
    int near = MIN_DEPTH;
    final int[] dx = Geometry.getDxRow();
    final int[] dy = Geometry.getDyRow();
    final int remaining = GameCanvas.getEyeDepth();
    // The near ring sits at the eye depth but never nearer than MIN_DEPTH; for example, an eye
    // depth of -6000 gives -4096.
    final int z0 = remaining > near ? remaining : near;
    for (int i=0; i<dx.length; i++) {
      laneVertices[i][0] = dx[i];
      laneVertices[i][1] = dy[i];
      laneVertices[i][2] = z0;
      
      laneVertices[i+dx.length][0] = dx[i];
      laneVertices[i+dx.length][1] = dy[i];
      laneVertices[i+dx.length][2] = MAX_DEPTH;
    }
    return laneVertices;
  }
  
  public int[][][] getEdges() {
    boolean[] flags = Flasher.getFlags();
    for (int i=0; i<laneLinks[16+1].length; i++) {
      if (flags[i]) {
        int[] e = laneLinks[16+1][i];
        // A flagged near link collapses to node i alone, so it draws no segment; it returns to i
        // to i+1 once its flag clears.
        laneLinks[16+1][i][1] = i;
        e[0] = i;
      } else {
        laneLinks[16+1][i][0] = i;
        laneLinks[16+1][i][1] = (i+1) & 0x0F;
      }
    }
    return laneLinks;
  }
  
  public int[] getIndices() {
    final int random = Geometry.randomColor();
    final int playerPos = GameCanvas.getPlayerPosition();
    final int nextPos = (playerPos+1) & 0x0F;
    final boolean[] flags = Flasher.getFlags();
    final boolean advanced = GameCanvas.isExtraLifeVisible();
    final boolean visible = GameCanvas.isFlashing();
    for (int i=0; i<flags.length; i++) {
      // (i+15) & 0x0F is the previous link with wrap, so lane 0 also checks flag 15; a lane lights
      // when either near link touching its node is flagged.
      if ( flags[i] || flags[(i+15) & 0x0F] || advanced || visible ) {
        laneStates[i] = random;
      } else if ( i == playerPos || i == nextPos ) {
        laneStates[i] = 1;
      } else {
        laneStates[i] = 6;
      }
    }
    if ( visible ) {
      laneStates[16+1] = random;
      laneStates[16] = random;
    } else {
      laneStates[16+1] = 6;
      laneStates[16] = 6;
    }
    return laneStates;
  }

}

/*
 * Keeps the game's progression as static shared state: a step counter, the web it selects, the
 * level and a challenge flag. Alongside it sit per-web tables of 16 node offsets and angles, plus
 * an open-rim flag for each web. A run begins with startLevel or startChallenge, which zero the
 * counters, and each advanceStep then moves to the next web and pushes the level's scale into
 * Entity. Every shape getter reads the current web's row and every size or palette getter the
 * current level's row, so their results change whenever advanceStep moves on.
 */
package Tempest;

/**
 * Static configuration manager controlling the web progression.
 * Contains all web geometry data, palette indices, and helpers
 * that describe how the game should evolve from level to level.
 */
public class Geometry {
  
  /**
   * Position in the run: 0..15 in a normal run and 0..47 in challenge mode, where advanceStep
   * stops advancing it.
   */
  private static int step;
  /**
   * Selects the row of SHAPE_DX, SHAPE_DY, SHAPE_ANGLE and OPEN_WEBS; advanceStep keeps it equal
   * to step & 0x0F, so it stays in 0..15.
   */
  private static int web;
  /**
   * Row index for scales and ROW_SIZES, which each have three rows, so only levels 0..2 can be
   * looked up there without an ArrayIndexOutOfBoundsException.
   */
  private static int level;
  private static boolean challengeMode;
  private static int shotCount = 0;
  /**
   * Entity scale per level, read as scales[level] by advanceStep; for example, level 2 gets 16.
   */
  private static int[] scales = { 20, 18, 16 };

  public final static int TYPE_STANDARD = 0;
  public final static int TYPE_CIRCLE = 1;
  public final static int TYPE_SPHERE = 2;
  public final static int TYPE_TUBE = 3;

  /**
   * One row per level, 0..2, read by getRowSizes.
   */
  private final static int[][] ROW_SIZES = {
    { 1, 0, 4, 2, 3, 2 },
    { 1, 4, 4, 2, 3, 4 },
    { 2, 4, 4, 2, 3, 6 },
  };
  /**
   * SHAPE_DX, SHAPE_DY and SHAPE_ANGLE each hold one row per web, 0..15, with 16 nodes per row.
   */
  private final static int[][] SHAPE_DX = {
    { 649, 596, 457, 243,    0, -243, -457, -596,
     -649,-596,-457,-243,    0,  243, 457, 596 },
    { 510, 510, 510, 255,    0, -255,-510,-510,
     -510,-510,-510,-255,    0,  255, 510, 510 },
    { 510, 510, 255, 255,    0, -255,-255,-510,
     -510,-510,-255,-255,    0,  255, 255, 510 },
    { 744, 585, 337, 110, -110,-337,-585,-744,
     -744,-585,-337,-110,  110, 337, 585, 744 },
    { 620, 354, 177, 110, -110,-177,-354,-620,
     -620,-354,-177,-110,  110, 177, 354, 620 },
    { 504, 374, 249, 130,    0,-130,-260,-385,
     -504,-634,-425,-215,    0,  215, 419, 634 },
    { 409, 370, 108,   0, -108,-370,-409,-185,
     -409,-370,-108,   0,  108, 370, 409, 185 },
    {-816,-714,-612,-510, -408,-306,-204,-116,
      116, 218, 320, 422,  524, 626, 728, 816 },
    {-892,-892,-637,-637, -382,-382,-127,-127,
      127, 127, 382, 382,  637, 637, 892, 892 },
    {-751,-751,-751,-751, -711,-583,-389,-154,
      154, 389, 583, 711,  751, 751, 751, 751 },
    {-1904,-1666,-1411,-1156, -901,-646,-391,-136,
      119,  374,  629,  884, 1139,1394,1649,1904 },
    { 409, 163,  31,   0,  -31,-163,-409,-510,
     -510,-437,-255,    0,  255, 437, 510, 510 },
    { 240,   0,-240,-285, -520,-400,-520,-285,
     -240,   0, 240, 285,  520, 420, 520, 285 },
    {-1190,-1041,-1009,-935, -722,-456,-276,-138,
      138,  276,  456, 722,  935,1009,1041,1190 },
    {-892,-733,-637,-589, -525,-438,-302, -87,
     159, 286, 350, 462, 717, 780, 844, 892 },
    {   0, -92,-324,-556, -649,-556,-324, -92,
       0,  92, 324, 556,  649, 556, 324,  92 },
  };
  private final static int[][] SHAPE_DY = {
    {-278,-521,-736,-875, -927,-875,-736,-521,
     -278, -34, 179, 318,  370, 318, 179, -34 },
    {-218,-473,-728,-728, -728,-728,-728,-473,
     -218,  36, 291, 291,  291, 291, 291,  36 },
    {-218,-473,-473,-728, -728,-728,-473,-473,
     -218,  36,  36, 291,  291, 291,  36,  36 },
    {-303,-496,-551,-434, -434,-551,-496,-303,
      -27, 165, 220, 103,  103, 220, 165, -27 },
    {-388,-460,-648,-886, -886,-648,-460,-388,
     -144, -72, 116, 354,  354, 116, -72,-144 },
    { 107,-147,-402,-657, -906,-657,-402,-147,
      107, 362, 362, 362,  362, 362, 362, 362 },
    {-216,-463,-502,-278, -502,-463,-216, -92,
       30, 278,  316,  92,  316, 278,  30,-92 },
    {-466,-233,   0, 233,  466, 699, 932,1165,
     1165, 932, 699, 466,  233,   0,-233,-466 },
    { 255, 510, 510, 765,  765,1020,1020,1275,
     1275,1020,1020, 765,  765, 510, 510, 255 },
    {-1073,-825,-577,-322,  -80, 154, 322, 416,
      416, 322, 154, -80, -322,-577,-825,-1073 },
    {1632,1632,1632,1632, 1632,1632,1632,1632,
     1632,1632,1632,1632, 1632,1632,1632,1632 },
    {-892,-910,-687,-437, -687,-910,-892,-664,
     -409,-177,   0,  72,    0,-177,-409,-664 },
    {-670,-560,-670,-445, -390,-160,  70, 125,
      380, 240, 380, 125,   70,-160,-390,-445 },
    { 361, 573, 839,1083, 1232,1232,1105, 871,
      871,1105,1232,1232, 1083, 839, 573, 361 },
    {-382,-175,  47, 302,  557, 772, 988, 860,
      892, 693, 438, 215,  239,   0,-255,-510 },
    {   0, 237, 324, 237,    0,-237,-336,-237,
       0, 237, 324, 237,    0,-237,-336,-237 },
  };
  private final static int[][] SHAPE_ANGLE = {
    { 183,169,151,137, 119,105, 87, 73,
       55, 41, 23,  9, 247,233,215,201 },
    { 192,192,128,128, 128,128, 64, 64,
       64, 64,  0,  0,   0,  0,192,192 },
    { 192,128,192,128, 128, 64,128, 64,
       64,  0, 64,  0,   0,192,  0,192 },
    { 164,137,109,128, 147,119, 92, 64,
       36,  9,237,  0,  19,247,220,192 },
    { 139,161,181,128,  75, 95,117, 64,
       11, 33, 53,  0, 203,223,245,192 },
    { 173,173,174,172,  84, 83, 83, 82,
       83,  0,  0,  0,   0,  0,  0,173 },
    { 186,134, 82,174, 122, 70, 21,107,
       58,  6,210, 46,  250,198,149,235 },
    {  47, 47, 47, 47,  47, 47, 49,  0,
      209,209,209,209, 209,209,207,128 },
    {  64,  0, 64,  0,  64,  0, 64,  0,
      192,  0,192,  0, 192,  0,192,128 },
    {  64,64,  64, 57,  44, 29, 16,  0,
      240,227,212,199, 192,192,192,128 },
    {   0,  0,  0,  0,   0,  0,  0,  0,
        0,  0,  0,  0,   0,  0,  0,128 },
    { 131, 86, 69,187, 170,125, 81, 64,
       52, 31, 11,245, 225,204,192,175 },
    { 110,146, 72,119,  44, 84,  9, 57,
      234, 22,199,247, 175,209,137,184 },
    {  39, 59, 52, 25,   0,231,214,  0,
       42, 25,  0,231, 204,197,217,128 },
    {  37, 48, 56, 54,  48, 41,234,  5,
      215,202,211,  4, 203,202,200,125 },
    {  79,113,143,177, 207,240, 16, 49,
       49, 15,241,207, 177,144,112, 79 },
  };
  /**
   * A true entry gives that web 15 rim links instead of 16, so its rim is not closed into a ring.
   */
  private final static boolean[] OPEN_WEBS = {
    false,false,false,false, false,false,false, true,
     true, true, true,false, false, true, true,false,
  };
  
  /**
   * This resets the shared static counters. challengeMode is left unchanged.
   */
  public void reset() {
    resetCounters();
  }
  
  /**
   * Shared by reset, startLevel and startChallenge; it touches neither challengeMode nor the
   * Entity scale.
   */
  private final static void resetCounters() {
    level = 0;
    web = 0;
    step = 0;
  }
  
  /**
   * Replaces all three per-level scales at once; the new values reach Entity only at the next
   * advanceStep.
   */
  public final static void setScales( int first, int second, int third ) {
    scales = new int[] { first, second, third };
  }

  /**
   * Starts a normal run at web 0 of the given level, which must be 0..2 for the scales and
   * ROW_SIZES lookups; getStartingLives then gives 5, 4 or 3.
   */
  public final static void startLevel( final int level ) {
    resetCounters();
    step = 0;
    web = 0;
    Geometry.level = level;
    challengeMode = false;
  }
  
  /**
   * From here advanceStep derives the level from the step, so the 48 steps walk levels 0, 1 and 2
   * in turn.
   */
  public final static void startChallenge() {
    resetCounters();
    step = 0;
    web = 0;
    level = 0;
    challengeMode = true;
  }
  
  public final static int getStartingLives() {
    return 5 - level;
  }

  public final static boolean advanceStep() {
    // A normal run has 16 steps. Challenge mode has 48, which passes through all 16 webs once per
    // level 0..2. For example, step 37 gives web 5 and level 2. Once finished, nothing changes
    // and false is returned.
    boolean finished = ( challengeMode && step == 47 ) || ( !challengeMode && step == 15 );
    if ( !finished ) {
      step++;
      // Masking keeps web at step mod 16, so in challenge mode steps 16 and 32 both return to web
      // 0.
      web = step & 0x0F;
      if ( challengeMode ) {
        level = ( step / 16 ) % 3;
      }
      // The scale is applied only when the step moves; startLevel and startChallenge set none
      // themselves.
      Entity.setScale( scales[level] );
    }
    return !finished;
  }
  
  public final static int getStep() {
    return step;
  }
  
  public final static int getWeb() {
    return web;
  }
  
  public final static int getLevel() {
    return level;
  }
  
  public final static int getRank() {
   // Challenge mode reports rank 3, which is the case PlayerShip maps to its message.
   if ( !challengeMode ) {
      return level;
    } else {
      return 3;
    }
  }

  /**
   * node must be 0..15, one of the 16 columns in the current web's row.
   */
  public final static int getDx( int node ) {
    return SHAPE_DX[web][node];
  }
  
  /**
   * Returns the table row itself, not a copy, so a caller that writes into it alters that web for
   * every later reader.
   */
  public final static int[] getDxRow() {
    return SHAPE_DX[web];
  }
  
  public final static int[] getDyRow() {
    return SHAPE_DY[web];
  }
  
  public final static int getDy( int node ) {
    return SHAPE_DY[web][node];
  }
  
  public final static int getAngle( int node ) {
    return SHAPE_ANGLE[web][node];
  }
  
  public final static boolean isOpen() {
    return OPEN_WEBS[web];
  }
  
  /**
   * An open web drops the link from node 15 back to node 0; Tunnel sizes both of its rim rings
   * with this count.
   */
  public final static int getRimLinkCount() {
    return OPEN_WEBS[web] ? 15 : 16;
  }
  
  public final static int getColor( int group ) {
    return Constants.PALETTES[level][group];
  }
  
  /**
   * Masking the low two bits keeps the result in 0..3 even when nextInt returns a negative value.
   */
  public final static int randomColor() {
    return Entity.random.nextInt() & 0x03;
  }
  
  /**
   * True only for webs 0..3 of level 0.
   */
  public final static boolean isEarly() {
    return web <= 0x03 && level == 0;
  }
  
  /**
   * At level 0 this holds from web 2 on; at any level above 0 it holds for every web.
   */
  public final static boolean isMid() {
    return ( web >= 0x02 && level == 0 ) || level > 0;
  }
  
  /**
   * Within levels 0..2 this holds from web 3 on; the web >= 10 clause only adds cases for levels
   * above 2.
   */
  public final static boolean isLate() {
    return ( web >= 0x03 && level <= 0x02 ) || web >= 0x0A;
  }
  
  /**
   * The web threshold falls as the level rises: web 10 at level 0, web 5 at level 1, and every web
   * from level 2.
   */
  public final static boolean isHard() {
    return ( web >= 0x0A && level == 0 ) || ( web >= 0x05 && level == 0x01 ) || level >= 0x02;
  }
  
  public final static boolean isAdvanced() {
    return level >= 0x01;
  }
  
  public final static int getSpawnCount() {
    // This ranges from 11 (web 0, level 0) to 34 (web 15, level 2). For web 5, level 1: (2 + 1)
    // * 2 + 10 = 16.
    return ( ( web >> 1 ) + 1 ) * ( level + 1 ) + 10;
  }
  
  /**
   * Returns the level's shared row itself, six counts long.
   */
  public final static int[] getRowSizes() {
    return ROW_SIZES[level];
  }
  
  /**
   * True only for webs 3..6 of level 0, so it overlaps isEarly on web 3.
   */
  public final static boolean isWarmup() {
    return level == 0 && web >= 0x03 && web <= 0x06;
  }
  
}

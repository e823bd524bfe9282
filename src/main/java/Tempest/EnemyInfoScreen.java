/*
 * Read-only screen listing the enemies: seven name and score pairs are drawn as the inherited
 * menu's items, and each enemy's wireframe is drawn beside its pair. Nothing is highlighted and
 * there is no Select, so up and down scroll and fire leaves the screen.
 */
package Tempest;

import javax.microedition.lcdui.Graphics;

public class EnemyInfoScreen extends OptionsMenu {

   private static final String[] enemyNames = {"Flipper","100 points","Spiker","50 points","Fuseball","250, 500, 750 points",
      "Pulsar","200 points","Flipper Tanker","150 points","Fuseball Tanker","150 points","Pulsar Tanker","150 points" };

   /**
    * Every entry uses ACTION_NONE, so nothing here can be activated.
    */
   private static final int[] enemyActions = { 4,4,4,4,4,4,4,4,4,4,4,4,4,4 };

   /**
    * Alternating 28 and 29 puts each name just above one line and its score just below it.
    */
   private static final int[] lineTypes = { 28,29,28,29,28,29,28,29,28,29,28,29,28,29 };

   public EnemyInfoScreen() {
      super(enemyNames,enemyActions,lineTypes,false,-1);
      Flasher.resetFlags();
   }

   public void drawItems(Graphics g) {
      int frameSize = 40;
      this.drawY = 40;
      // Both entries of a pair share one y, since types 28 and 29 don't move drawY; pair k sits at
      // 40*k, matching the shape offsets below.
      for (int i = 0;i < this.itemLabels.length;i += 2) {
         drawItem(g,i);
         drawItem(g,i + 1);
         this.drawY += frameSize;
      }

      // Draw each enemy's shape next to its description
      drawEnemyShape(g,Constants.BOX_X,Constants.BOX_Y,Constants.HEX_LINKS,Constants.TRI_COUNT,0,frameSize * 1);
      drawEnemyShape(g,Constants.SPARK_X,Constants.SPARK_Y,Constants.FLIPPER_LINKS,Constants.SPIKE_COUNT,128,frameSize * 2);
      drawEnemyShape(g,Constants.SHIP_X,Constants.SHIP_Y,Constants.SPOKE_LINKS,Constants.LANE_ORDER,128,frameSize * 3);
      drawEnemyShape(g,Constants.LANE_STEPS,Constants.LANE_OFFSETS,Constants.RAIL_LINKS,Flasher.colors,0,frameSize * 4);
      drawEnemyShape(g,Constants.BIG_X,Constants.BIG_Y,Constants.LEVEL_SHAPES[0],Constants.LEVEL_LINKS[0],0,frameSize * 5);
      drawEnemyShape(g,Constants.BIG_X,Constants.BIG_Y,Constants.LEVEL_SHAPES[1],Constants.LEVEL_LINKS[1],0,frameSize * 6);
      drawEnemyShape(g,Constants.BIG_X,Constants.BIG_Y,Constants.LEVEL_SHAPES[2],Constants.LEVEL_LINKS[2],0,frameSize * 7);
   }

   /**
    * Divides shape coordinates by 8 and places them from the left edge plus offsetX/8, so an
    * offset of 128 shifts a shape 16 pixels right. zIndices needs one colour entry per face.
    */
   private void drawEnemyShape(Graphics g,int[] xPoints,int[] yPoints,int[][][] faces,int[] zIndices,int offsetX,int offsetY) {
      int centerX = offsetX / 8 + this.leftX;
      for (int faceIndex = 0;faceIndex < faces.length;faceIndex++) {
         g.setColor(Geometry.getColor(zIndices[faceIndex]));
         for (int segmentIndex = 0;segmentIndex < faces[faceIndex].length;segmentIndex++) {
            g.drawLine(xPoints[faces[faceIndex][segmentIndex][0]] / 8 + centerX,yPoints[faces[faceIndex][segmentIndex][0]] / 8 +
               offsetY,xPoints[faces[faceIndex][segmentIndex][1]] / 8 + centerX,yPoints[faces[faceIndex][segmentIndex][1]] /
               8 + offsetY);
         }
      }
   }
}

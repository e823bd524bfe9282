/*
 * Scrollable menu and text screen drawn on a canvas. A background thread polls the held up and
 * down keys every 150 ms, moves the selection or the scroll offset, and repaints only when either
 * has changed since the last paint. Items are parallel arrays of labels, actions and types: the
 * action picks what selecting does (toggle, key binding, open a screen, start a game, system
 * command) and the type picks the setting, screen or difficulty it targets. Key handling depends
 * on a three-value screen mode, and startThread must run before scrolling or the timeout of a
 * timed screen work.
 */
package Tempest;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class OptionsMenu extends Canvas implements Runnable, CommandListener {

   protected static final int TYPE_TITLE = 0;
   protected static final int TYPE_ITEM = 1;
   protected static final int TYPE_HEADER = 2;

   /**
    * Loaded once for all menus; if the resource can't be read it stays null and drawBackground
    * draws only the fill colour.
    */
   public static Image logoImage;

   static {
      try {
         logoImage = Image.createImage("/Tempest/Logo.png");
      } catch (IOException intentionallyIgnored) {
         logoImage = null;
      }
   }

   // Menu item action identifiers.
   public static final int ACTION_ON_OFF = 0;
   public static final int ACTION_BIND_KEY = 1;
   public static final int ACTION_OPEN = 2;
   public static final int ACTION_START = 3;
   public static final int ACTION_NONE = 4;
   public static final int ACTION_SYSTEM = 5;
   public static final int ACTION_SCORE = 6;

   // Menu item command identifiers.
   public static final int ITEM_MUSIC_ON = 0;
   public static final int ITEM_VIBRATION = 1;
   public static final int ITEM_LEFT_KEY = 2;
   public static final int ITEM_RIGHT_KEY = 3;
   public static final int ITEM_FIRE_KEY = 4;
   public static final int ITEM_BOMB_KEY = 5;
   public static final int ITEM_PAUSE_KEY = 6;
   public static final int ITEM_HIGH_SCORES = 7;
   public static final int ITEM_OPTIONS = 8;
   public static final int ITEM_CONTROLS = 9;
   public static final int ITEM_ABOUT = 10;
   public static final int ITEM_HOW_TO_PLAY = 11;
   public static final int ITEM_HINTS = 12;
   public static final int ITEM_CREDITS = 13;
   public static final int ITEM_QUICK_PLAY = 14;

   public static final int ITEM_EASY = 15;
   public static final int ITEM_MEDIUM = 16;
   public static final int ITEM_HARD = 17;
   public static final int ITEM_CHALLENGE = 18;
   public static final int ITEM_PLAY = 19;
   public static final int ITEM_SCORES_RESET = 20;
   public static final int ITEM_TEXT = 21;
   public static final int ITEM_AUTOFIRE = 22;
   public static final int ITEM_ENEMIES = 23;
   public static final int ITEM_RESUME = 24;
   public static final int ITEM_QUIT_GAME = 25;
   public static final int ITEM_RESET_SCORES = 26;
   public static final int ITEM_DEFAULT_CONTROLS = 27;
   public static final int ITEM_LINE_ABOVE = 28;
   public static final int ITEM_LINE_BELOW = 29;
   public static final int ITEM_MUSIC = 30;
   public static final int ITEM_EXIT = 31;

   // Number of pixels to scroll per refresh
   private static final int scrollStep = 40;
   /**
    * How long a timed screen (mode 2) stays up before run() reports it finished.
    */
   private static final long idleTimeoutMs = 2000L;

   private boolean upHeld;
   private boolean downHeld;
   /**
    * Loop flag for run(); clearing it lets the polling thread exit after its current pass.
    */
   private boolean running;
   /**
    * Set when a setting, key binding or the default controls change; only initLayout clears it.
    */
   private boolean dirty;
   /**
    * Vertical pen position during paint; afterwards it holds the bottom of the drawn content,
    * which scrollStep uses as the scroll limit.
    */
   protected int drawY;
   /**
    * -1 means nothing is highlighted.
    */
   private int selectedIndex;
   /**
    * 0 is navigation, 1 waits for a key to bind to the selected item, 2 is a timed screen.
    */
   private int screenMode;
   /**
    * Values seen by the last paint; run() compares them with the current ones to decide whether to
    * repaint.
    */
   private int lastScrollY;
   private int lastSelectedIndex;
   private int scrollY;
   private boolean hasSelectAction;
   private Command backCommand;
   private Command selectCommand;
   protected int itemTextX;
   protected int leftX;
   protected int centerX;
   private long startTime;
   protected Image background;
   protected int backgroundColor;
   protected String[] itemLabels;
   private int[] itemActions;
   private int[] itemTypes;

   /**
    * labels, actions and types must have equal length. Select is offered only when hasSelectAction
    * is set, and Back only when the MIDlet's screen stack is not empty.
    */
   public OptionsMenu(String[] labels,int[] actions,int[] types,boolean hasSelectAction,int selectedIndex) {
      if (hasSelectAction) {
         this.selectCommand = new Command("Select",Command.ITEM,2);
         addCommand(this.selectCommand);
      }

      if(!TempestMIDlet.getInstance().isStackEmpty()) {
         this.backCommand = new Command("Back",Command.BACK,1);
         addCommand(this.backCommand);
      } 
      setCommandListener(this);
      this.hasSelectAction = hasSelectAction;
      this.selectedIndex = selectedIndex;
      // Normal menu mode
      this.screenMode = 0;
      this.itemLabels = labels;
      this.itemActions = actions;
      this.itemTypes = types;
      this.background = logoImage;
      this.backgroundColor = 0x00980000;
      initLayout();
   }

   /**
    * Timed screen with no items, commands or listener; background and backgroundColor keep their
    * defaults, null and 0, so drawBackground fills with black.
    */
   public OptionsMenu() {
      this.hasSelectAction = false;
      this.selectedIndex = -1;
      // Timed screen that finishes on its own
      this.screenMode = 2;
      this.itemLabels = null;
      this.itemActions = null;
      this.itemTypes = null;
      initLayout();
   }

   /**
    * The last-painted values start one below the current ones, so the first pass of run() sees a
    * change and repaints. Horizontal positions are relative to the screen centre, where
    * drawBackground puts the origin: on a 176-pixel-wide screen centerX is 80, leftX -80 and
    * itemTextX -40.
    */
   private void initLayout() {
      this.dirty = false;
      this.running = true;
      this.scrollY = 0;
      this.lastSelectedIndex = this.selectedIndex - 1;
      this.lastScrollY = this.scrollY - 1;
      this.centerX = getWidth() / 2 - 8;
      this.leftX = -this.centerX;
      this.itemTextX = this.leftX + 40;
   }

   /**
    * Records the start time for the mode-2 timeout; the thread runs until stopThread or Back
    * clears running.
    */
   public void startThread() {
      Thread scrollThread = new Thread(this);
      this.startTime = System.currentTimeMillis();
      this.running = true;
      scrollThread.start();
   }

   public void stopThread() {
      this.running = false;
   }

   /**
    * Each pass applies held keys, repaints if selection or scroll moved, and on a timed screen
    * reports completion once 2000 ms have passed since startThread.
    */
   public void run() {
      while (this.running) {
         scrollStep();
         if ((this.lastSelectedIndex != this.selectedIndex) || (this.lastScrollY != this.scrollY)) {
            repaint();
         }
         try {
            Thread.sleep(150L);
         } catch (InterruptedException ie) {
         }
         if (this.screenMode == 2 && System.currentTimeMillis() - this.startTime >= idleTimeoutMs) {
            TempestMIDlet.getInstance().onScreenFinished();
         }
      }
   }

   /**
    * Recording the painted values here is what stops run() from repainting until something changes
    * again.
    */
   public void paint(Graphics g) {
      drawBackground(g);
      drawItems(g);
      this.lastSelectedIndex = this.selectedIndex;
      this.lastScrollY = this.scrollY;
   }

   /**
    * Each item moves drawY down by its font height, so items stack downward from y 32.
    */
   public void drawItems(Graphics g) {
      if (this.itemLabels != null) {
         this.drawY = 32;
         for (int i = 0;i < this.itemLabels.length;i++) {
            drawItem(g,i);
         }
      }
   }

   /**
    * The selected item is yellow, the others orange. Types 28 and 29 draw at the current drawY
    * without moving it, so a 28 followed by a 29 share one line, the first on its baseline above
    * and the second hanging below. Every other item advances drawY by the font height afterwards.
    */
   protected void drawItem(Graphics g,int index) {
      if (index == this.selectedIndex) {
         g.setColor(0x00FFFF00);
      } else {
         g.setColor(0x00FDA209);
      }
      if (this.itemTypes[index] == 28) {
         g.setFont(Font.getDefaultFont());
         g.drawString(this.itemLabels[index],this.itemTextX,this.drawY,Graphics.LEFT | Graphics.BASELINE);
      } else if (this.itemTypes[index] == 29) {
         g.setFont(Font.getDefaultFont());
         g.drawString(this.itemLabels[index],this.itemTextX,this.drawY,Graphics.TOP | Graphics.LEFT);
      } else {
         // Draws the text line by line; each call returns how many characters it used, including
         // the space after them.
         if (this.itemTypes[index] == 21) {
            int textStart = 0;
            g.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL));
            while (textStart < this.itemLabels[index].length()) {
               textStart += drawWrappedText(this.itemLabels[index],textStart,g);
            }
         } else if (this.itemActions[index] == 1) {
            g.setFont(Font.getDefaultFont());
            if ((this.screenMode == 1) && (index == this.selectedIndex)) {
               g.drawString("?",this.centerX,this.drawY,Graphics.TOP | Graphics.RIGHT);
            } else {
               g.drawString(keyLabel(this.itemTypes[index]),this.centerX,this.drawY,Graphics.TOP | Graphics.RIGHT);
            }
            g.drawString(this.itemLabels[index],this.leftX,this.drawY,Graphics.TOP | Graphics.LEFT);
         } else if (this.itemActions[index] == 0) {
            g.setFont(Font.getDefaultFont());
            if (this.itemTypes[index] == 22) {
               g.drawString(optionLabel(this.itemTypes[index]),this.centerX,this.drawY,Graphics.TOP | Graphics.RIGHT);
               g.drawString(this.itemLabels[index],this.leftX,this.drawY,Graphics.TOP | Graphics.LEFT);
            } else {
               g.drawString(this.itemLabels[index] + " " + optionLabel(this.itemTypes[index]),0,this.drawY,Graphics.HCENTER | Graphics.TOP);
            }
         } else if (this.itemActions[index] == 6) {
            g.setFont(Font.getDefaultFont());
            g.drawString(String.valueOf(this.itemTypes[index]),this.centerX,this.drawY,Graphics.TOP | Graphics.RIGHT);
            g.drawString(this.itemLabels[index],this.leftX,this.drawY,Graphics.TOP | Graphics.LEFT);
         } else {
            g.setFont(Font.getDefaultFont());
            g.drawString(this.itemLabels[index],0,this.drawY,Graphics.HCENTER | Graphics.TOP);
         }
         this.drawY = this.drawY + g.getFont().getHeight();
      }
   }

   /**
    * Fills the clip, then sets the origin at the clip's horizontal centre and scrollY from the
    * top; subtracting the current translation makes this absolute, since translate adds to it.
    * Centred and left or right coordinates in the draw methods rely on this origin.
    */
   private void drawBackground(Graphics g) {
      g.setColor(this.backgroundColor);
      g.fillRect(g.getClipX(),g.getClipY(),g.getClipWidth(),g.getClipHeight());
      g.translate(g.getClipWidth() / 2 - g.getTranslateX(),this.scrollY - g.getTranslateY());
      if (this.background != null) {
         g.drawImage(this.background,0,0,Graphics.HCENTER | Graphics.TOP);
      }
   }

   /**
    * Draws the longest run from startIndex that ends before a space and fits the width, or the
    * whole rest when it fits or when no space-broken piece fits before the end. Example with "ab
    * cd ef" and a width fitting only "ab cd": from 0 it stops at the space at 5, draws "ab cd" and
    * returns 6; from 6 no space remains, so it draws "ef" and returns 3, taking the caller past
    * the end.
    */
   private int drawWrappedText(String text,int startIndex,Graphics g) {
      Font font = g.getFont();
      int lastSpace = startIndex;
      int currentSpace = startIndex;
      do {
         lastSpace = currentSpace;
         currentSpace = text.indexOf(' ',lastSpace + 1);
      } while ((currentSpace != -1) && (font.stringWidth(text.substring(startIndex,currentSpace)) <= getWidth()));
      if (currentSpace == -1) {
         int textLength = text.length();
         if ((lastSpace == startIndex) || (font.stringWidth(text.substring(startIndex,textLength)) <= getWidth())) {
            lastSpace = textLength;
         }
      }

      g.drawSubstring(text,startIndex,lastSpace - startIndex,0,this.drawY,Graphics.HCENTER | Graphics.TOP);
      this.drawY += font.getHeight();
      // The extra 1 skips the space the line broke at; on the last line it goes one past the
      // length, which still ends the caller's loop.
      return (lastSpace - startIndex) + 1;
   }

   /**
    * Runs once per thread pass. With a select action, up and down move the highlight within 0 to
    * length-1; otherwise they scroll by 40 pixels, up while scrollY is negative and down while the
    * content bottom is below the screen. Example: content ending at 400 on a 208-pixel screen
    * scrolls until scrollY is -200, the first step at or under -192.
    */
   public void scrollStep() {
      if (this.upHeld) {
         // Implement it like an action menu
         if (this.hasSelectAction) {
            this.selectedIndex -= (this.selectedIndex <= 0) ? 0 : 1;
            // Or implement it like a splash screen
         } else {
            if (this.scrollY < 0) {
               this.scrollY += scrollStep;
            }
         }
      } 
      if (this.downHeld) {
         // Implement it like an action menu
         if (this.hasSelectAction) {
            this.selectedIndex += (this.selectedIndex >= this.itemLabels.length - 1) ? 0 : 1;
            // Or implement it like a splash screen
         } else {
            if (this.scrollY > -this.drawY + getHeight()) {
               this.scrollY -= scrollStep;
            }
         }
      }
   }

   /**
    * In mode 1 only digits (codes 48 to 57), star (42) and hash (35) are taken, and every other
    * key is ignored until a binding succeeds. Otherwise up and down just set flags for the thread,
    * while fire, or any negative code that isn't left or right, activates the highlighted item or
    * finishes a screen without a select action.
    */
   protected void keyPressed(int keyCode) {
      int gameAction = getGameAction(keyCode);
      if (this.screenMode == 1) {
         if ((keyCode >= 48 && keyCode <= 57) || keyCode == 42 || keyCode == 35) {
            bindKey(this.itemTypes[this.selectedIndex],keyCode);
         }
      } else if (gameAction == Canvas.UP) {
         this.upHeld = true;
      } else if (gameAction == Canvas.DOWN) {
         this.downHeld = true;
      // Negative key codes that are not left or right also count as select
      } else if (gameAction == Canvas.FIRE || (gameAction != Canvas.LEFT && gameAction != Canvas.RIGHT && keyCode < 0)) {
         if (this.hasSelectAction) {
            activateSelected();
         } else {
            TempestMIDlet.getInstance().onScreenFinished();
         }
      }
   }

   protected void keyReleased(int keyCode) {
      int gameAction = getGameAction(keyCode);
      switch (gameAction) {
         case Canvas.UP:
            this.upHeld = false;
            break;
         case Canvas.DOWN:
            this.downHeld = false;
            break;
      }
   }

   /**
    * Public entry points that pass key codes to the protected handlers, so other code can drive
    * the menu.
    */
   public void pressKey(int keyCode) {
      keyPressed(keyCode);
   }

   public void releaseKey(int keyCode) {
      keyReleased(keyCode);
   }

   /**
    * selectedIndex must point into the item arrays.
    */
   public void activateSelected() {
      dispatchAction(this.itemActions[this.selectedIndex],this.itemTypes[this.selectedIndex]);
   }

   /**
    * Toggling and key binding repaint here because the thread repaints only on selection or scroll
    * changes. Entering binding mode clears the held flags so the highlight stops moving while a
    * key is awaited.
    */
   private void dispatchAction(int action,int type) {
      switch (action) {
         case ACTION_ON_OFF:
            toggleOption(type);
            repaint();
            break;
         case ACTION_BIND_KEY:
            this.screenMode = 1;
            this.upHeld = false;
            this.downHeld = false;
            repaint();
            break;
         case ACTION_OPEN:
            openScreen(type);
            break;
         case ACTION_START:
            chooseDifficulty(type);
            break;
         case ACTION_SYSTEM:
            dispatchSystemCommand(type);
            break;
         // ACTION_NONE, ACTION_SCORE and unknown actions do nothing when selected.
         default:
            break;
      }
   }

   /**
    * The four difficulty types open the high-score table for difficulty 0 to 3; unlisted types do
    * nothing.
    */
   private void openScreen(int type) {
      TempestMIDlet midlet = TempestMIDlet.getInstance();
      switch (type) {
         case ITEM_HIGH_SCORES:
            midlet.showHighScoresMenu();
            break;
         case ITEM_OPTIONS:
            midlet.showOptionsMenu();
            break;
         case ITEM_CONTROLS:
            midlet.showControlsMenu();
            break;
         case ITEM_ABOUT:
            midlet.showAboutMenu();
            break;
         case ITEM_HOW_TO_PLAY:
            midlet.showHowToPlayScreen();
            break;
         case ITEM_HINTS:
            midlet.showHintsScreen();
            break;
         case ITEM_CREDITS:
            midlet.showCreditsScreen();
            break;
         case ITEM_QUICK_PLAY:
            midlet.showDifficultyMenu();
            break;
         case ITEM_EASY:
            midlet.showHighScoreTable(0,-1);
            break;
         case ITEM_MEDIUM:
            midlet.showHighScoreTable(1,-1);
            break;
         case ITEM_HARD:
            midlet.showHighScoreTable(2,-1);
            break;
         case ITEM_CHALLENGE:
            midlet.showHighScoreTable(3,-1);
            break;
         case ITEM_PLAY:
            midlet.showPlayMenu();
            break;
         case ITEM_ENEMIES:
            midlet.showEnemiesScreen();
            break;
      }
   }

   /**
    * Types 15 to 17 set up level 0 to 2 and return to the previous screen; type 18 sets up
    * challenge mode and starts the game at once.
    */
   private void chooseDifficulty(int type) {
      switch (type) {
         case 15:
            Geometry.startLevel(0);
            break;
         case 16:
            Geometry.startLevel(1);
            break;
         case 17:
            Geometry.startLevel(2);
            break;
         case 18:
            Geometry.startChallenge();
            break;
      }
      if (type == 18) {
         TempestMIDlet.getInstance().startGame();
      } else {
         TempestMIDlet.getInstance().popScreen();
      }
   }

   /**
    * Types match ITEM_RESUME to ITEM_DEFAULT_CONTROLS plus ITEM_EXIT; others are ignored.
    * Restoring default controls repaints so the key column shows the new keys.
    */
   private void dispatchSystemCommand(int type) {
      switch (type) {
         case 24:
            GameCanvas.togglePause();
            break;
         case 25:
            GameCanvas.endGame();
            break;
         case 26:
            TempestMIDlet.getInstance().resetHighScores();
            break;
         case 27:
            TempestMIDlet.getInstance().setDefaultControls();
            this.dirty = true;
            repaint();
            break;
         case 31:
            TempestMIDlet.getInstance().exitGame();
            break;
      }
   }

   /**
    * Unknown types show Off.
    */
   private String optionLabel(int optionType) {
      boolean enabled;
      switch (optionType) {
         case 0:
            enabled = TempestMIDlet.isMusicOn();
            break;
         case 1:
            enabled = TempestMIDlet.isVibrationOn();
            break;
         case 22:
            enabled = GameCanvas.isAutoFireMode();
            break;
         case 30:
            enabled = TempestMIDlet.getInstance().isPlayerPlaying();
            break;
         default:
            enabled = false;
            break;
      }
      return onOffLabel(enabled);
   }

   /**
    * Marks dirty even for a type with no matching setting.
    */
   private void toggleOption(int optionType) {
      switch (optionType) {
         case 0:
            TempestMIDlet.toggleMusic();
            break;
         case 1:
            TempestMIDlet.getInstance().toggleVibration();
            break;
         case 22:
            GameCanvas.toggleAutoFireMode();
            break;
         case 30:
            TempestMIDlet.getInstance().playMusic();
            break;
      }
      this.dirty = true;
   }

   private String onOffLabel(boolean enabled) {
      return enabled ? "On" : "Off";
   }

   /**
    * Casting the key code to a character prints the digit, star or hash for the codes bindKey
    * accepts; unknown types give character 0.
    */
   private String keyLabel(int optionType) {
      int keyCode;
      switch (optionType) {
         case 2:
            keyCode = GameCanvas.getLeftKey();
            break;
         case 3:
            keyCode = GameCanvas.getRightKey();
            break;
         case 4:
            keyCode = GameCanvas.getFireKey();
            break;
         case 5:
            keyCode = GameCanvas.getBombKey();
            break;
         case 6:
            keyCode = GameCanvas.getPauseKey();
            break;
         default:
            keyCode = 0;
            break;
      }
      return String.valueOf((char)keyCode);
   }

   /**
    * Refuses a key already bound to another function and stays in mode 1 so another key can be
    * tried; rebinding a function to its own key is accepted. Example: with fire on 53, binding
    * left to 53 returns at once.
    */
   private void bindKey(int optionType,int keyCode) {
      if ((keyCode == GameCanvas.getLeftKey() && optionType != 2) || (keyCode == GameCanvas.getRightKey() && optionType != 3)
              || (keyCode == GameCanvas.getFireKey() && optionType != 4) || (keyCode == GameCanvas.getBombKey() && optionType != 5)
              || (keyCode == GameCanvas.getPauseKey() && optionType != 6)) {
         return;
      }
      switch (optionType) {
         case 2:
            GameCanvas.setLeftKey(keyCode);
            break;
         case 3:
            GameCanvas.setRightKey(keyCode);
            break;
         case 4:
            GameCanvas.setFireKey(keyCode);
            break;
         case 5:
            GameCanvas.setBombKey(keyCode);
            break;
         case 6:
            GameCanvas.setPauseKey(keyCode);
            break;
      }
      this.dirty = true;
      this.screenMode = 0;
      repaint();
   }

   /**
    * Select acts like a fire press; Back finishes the screen and stops the polling thread.
    */
   public void commandAction(Command command,Displayable displayable) {
      if (this.selectCommand != null && command == this.selectCommand) {
         activateSelected();
      } else {
         if (command == this.backCommand) {
            TempestMIDlet.getInstance().onScreenFinished(); 
            this.running = false;
         }
      }
   }

   public boolean isDirty() {
      return this.dirty;
   }
}

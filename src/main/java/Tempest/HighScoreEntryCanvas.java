package Tempest;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Keeps the high score tables and lets the player enter a name for a new
 * high score.
 */
public class HighScoreEntryCanvas extends Canvas  implements Runnable, CommandListener {
    
    /**
     * Default entries, highest first; resetDefaults copies these by index into every table.
     */
    private final static int[] defaultScores = { 5000, 4000, 3000, 2000, 1000 };
    
    private final static String[] defaultNames = { "ALICE", "BOB", "CAROL", "DAN", "ERIN" };
    
    private final static char[][] letters = {
        {'A', 'B', 'C', 'D', 'E', 'F', 'G'},
        {'H', 'I', 'J', 'K', 'L', 'M', 'N'},
        {'O', 'P', 'Q', 'R', 'S', 'T', 'U'},
        {'V', 'W', 'X', 'Y', 'Z', '?', '!'}
    };
    
    private final static String title = "High Scores";
    
    /**
     * Four tables of five entries each, highest score first; the table argument used throughout
     * must be 0 to 3.
     */
    private static int[][] scores = new int[4][ defaultScores.length];
    private static String[][] names = new String[4][ defaultNames.length];
    
    private int cursorCol;
    private int cursorRow;
    private int lastCol;
    private int lastRow;
    private int nameLength;
    private int insertIndex;
    private int tableIndex;
    private boolean leftPressed;
    private boolean rightPressed;
    private boolean upPressed;
    private boolean downPressed;
    private char[] nameChars;
    private volatile boolean active;
    private Command okCommand;
    private Command deleteCommand;
    
    /**
     * Inserts the score into the given table if it is high enough and, if so,
     * prepares the name entry.
     * @param score the players score
     * @param table the table to insert into
     */
    public HighScoreEntryCanvas( int score, int table) {
        tableIndex = table;
        cursorCol = 0;
        cursorRow = 0;
        // Starts one step off the cursor so the first pass of run sees a change and repaints.
        lastCol = cursorCol - 1;
        lastRow = cursorRow - 1;
        nameLength = 0;
        insertIndex = 0;
        active = false;
        
        leftPressed = false;
        rightPressed = false;
        upPressed = false;
        downPressed = false;
        
        // The score goes into the first slot it strictly beats, so a tied score lands below the
        // existing one. Lower entries shift down one and the last drops off. For example, 3500
        // against 5000, 4000, 3000, 2000, 1000 lands at index 2, and 1000 is lost. A score that
        // beats nothing leaves active false, and no commands are added.
        for ( int i = 0; i < scores[tableIndex].length; i++) {
            if ( score > scores[tableIndex][i]) {
                for( int j = scores[tableIndex].length - 1; j > i; j--) {
                    scores[tableIndex][j] = scores[tableIndex][j-1];
                    // The inserted slot keeps its old name until OK writes the entered one.
                    names[tableIndex][j] = names[tableIndex][j-1];
                }
                scores[tableIndex][i] = score;
                insertIndex = i;
                active = true;
                break;
            }
        }
        
        if ( active) {
            // Seven blanks cap the name at seven letters. Unused blanks stay in the stored name.
            nameChars = new char[] {' ',' ',' ',' ',' ',' ',' '};
            deleteCommand = new Command("Delete", Command.SCREEN, 2);
            okCommand = new Command("OK", Command.OK, 1);
            addCommand( deleteCommand);
            addCommand( okCommand);
            setCommandListener( this);
        }
    }
    
    /**
     * Initializes the static data from previously saved values, or sets them to
     * default values if none can be found.
     */
    public static void initHighScores() {
        
        // A null or short record fails parsing, and every table falls back to the defaults.
        if ( !parseScores( TempestMIDlet.getInstance().readHighScores())) {
            resetDefaults();
        }
    }
    
    /**
     * Resets all high scores to defaults.
     */
    public static void resetDefaults() {
        
        for( int i = 0; i < scores.length; i++) {
            for( int j = 0; j < scores[i].length; j++) {
                scores[i][j] = defaultScores[j];
                names[i][j] = defaultNames[j];
            }
        }
    }
    
    /**
     * Determines if this high score table is still being manipulated.
     * @return true while name entry is still going on, false when finished
     */
    public boolean isRunning() {
        return active;
    }
    
    /**
     * Starts the thread that moves the cursor and repaints the screen.
     */
    public void startUpdates() {
        // The thread ends on its own once active turns false.
        new Thread( this).start();
    }
    
    /**
     * Moves the letter cursor while direction keys are held and repaints.
     */
    public void run() {
        
        // Moves one step per 100 ms while a key is held. Row is clamped to 0..3 and column to
        // 0..6, matching the letters grid.
        while( active) {
            if ( upPressed)
                cursorRow -= cursorRow <= 0 ? 0 : 1;
            
            if ( downPressed)
                cursorRow += cursorRow >= 3 ? 0 : 1;
            
            if ( leftPressed)
                cursorCol -= cursorCol <= 0 ? 0 : 1;
            
            if ( rightPressed)
                cursorCol += cursorCol >= 6 ? 0 : 1;
            
            if ( cursorCol != lastCol || cursorRow != lastRow)
                repaint();
            
            try { Thread.sleep( 100); } catch ( InterruptedException ie) {}
        }
    }
    
    /**
     * Draws the letter grid, the name entered so far and the prompt.
     * @param g the graphics object for the screen
     */
    public void paint( Graphics g) {
        // Must come first: it sets the translation that all the coordinates below are relative to.
        drawBackground( g);
        
        g.setFont( Font.getDefaultFont());
        
        int fontSizeY = g.getFont().getHeight();
        int offY;
        
        // draw the letters
        for( int i = 0; i < letters.length; i++) {
            // Row 0 sits one line above the origin. With a 12 pixel font, rows land at -12, 0, 12
            // and 24, and columns at -36 to 36 with column 3 centred.
            offY = ( i - 1) * fontSizeY;
            
            for( int j = 0; j < letters[i].length; j++) {
                if ( j == cursorCol && i == cursorRow)
                    g.setColor( 255, 255, 0);
                else
                    g.setColor( 253, 162, 9);
                
                g.drawChar( letters[i][j], ( j - 3) * fontSizeY, offY,
                        Graphics.HCENTER | Graphics.TOP);
            }
        }
        
        g.setColor( 255, 255, 0);
        // The name is drawn two lines above the origin and the prompt three lines above.
        g.drawChars( nameChars, 0, nameChars.length, 0, -( fontSizeY * 2),
                Graphics.HCENTER | Graphics.TOP);
        
        g.setColor( 253, 162, 9);
        g.drawString( "Enter Name", 0, -( fontSizeY * 3),
                Graphics.HCENTER | Graphics.TOP);
    }
    
    /**
     * Creates the main game background.
     * @param g the handle to the screen graphics to fill.
     */
    private void drawBackground( Graphics g) {
        g.setColor( 0x980000);
        g.fillRect( g.getClipX(), g.getClipY(),
                g.getClipWidth(), g.getClipHeight());
        
        // Subtracting the current translation makes the result absolute, so repeated paints do not
        // add up offsets.
        g.translate(g.getClipWidth() / 2 - g.getTranslateX(),
                g.getClipHeight() / 2 - g.getTranslateY());
        
        // A y of minus the translation puts the logo at the top edge of the screen.
        if( OptionsMenu.logoImage != null)
            g.drawImage( OptionsMenu.logoImage, 0, -g.getTranslateY(),
                    Graphics.TOP | Graphics.HCENTER);
    }
    
    /**
     * Processes keystrokes. If fire is pressed, the cursor position is
     * used to select a character and add it to the name.
     */
    protected void keyPressed( int keyCode) {
        // Direction keys only set flags for run to act on. FIRE adds a letter at once.
        switch( this.getGameAction( keyCode)) {
            case UP:
                upPressed = true;
                break;
                
            case LEFT:
                leftPressed = true;
                break;
                
            case RIGHT:
                rightPressed = true;
                break;
                
            case DOWN:
                downPressed = true;
                break;
                
            case FIRE:
                addLetter();
                break;
        }
    }
    
    /**
     * Processes keystrokes. If an arrow key is released direction pressed is disabled
     * allowing a change in direction when next pressed.
     * @param keyCode the key released
     */
    protected void keyReleased( int keyCode) {
        switch( this.getGameAction( keyCode)) {
            case UP:
                upPressed = false;
                break;
                
            case LEFT:
                leftPressed = false;
                break;
                
            case RIGHT:
                rightPressed = false;
                break;
                
            case DOWN:
                downPressed = false;
                break;
        }
    }
    
    /**
     * Adds the selected letter to the high score entry name.
     */
    public void addLetter() {
        char c = letters[cursorRow] [cursorCol];
        
        // Once seven letters are entered, further letters are ignored.
        if ( nameLength < nameChars.length) {
            nameChars[nameLength] = c;
            nameLength++;
        }
    }
    
    /**
     * Retrieves the names from the selected table.
     * @param table the table to be read from
     * @return the names
     */
    public static String[] getNames( int table) {
        // Returns the live array, so changes made by the caller alter the table.
        return names[table];
    }
    
    /**
     * Retrieves the high score list for a given table.
     * @param table the table to be read from
     * @return the list
     */
    public static int[] getScores( int table) {
        return scores[table];
    }
    
    /**
     * Reads the table data from a byte array.
     * @param data the data to read
     * @return true if all tables were read, false otherwise
     */
    private static boolean parseScores( byte[] data) {
        // The layout is table by table, entry by entry, as a UTF name followed by an int score.
        // Short data ends in an IOException and returns false, possibly after part of the tables
        // was overwritten. Bytes after the last entry are ignored.
        boolean rc = false;
        if ( data != null) {
            ByteArrayInputStream bis = new ByteArrayInputStream( data);
            DataInputStream dis = new DataInputStream( bis);
            try {
                for( int i = 0; i < names.length; i++) {
                    for( int j = 0; j < names[i].length; j++) {
                        names[i][j] = dis.readUTF();
                        scores[i][j] = dis.readInt();
                    }
                }
                rc = true;
            }
            catch ( IOException ioe) {}
            catch ( ArrayIndexOutOfBoundsException aioobe) {}
        }
        return rc;
    }
    
    /**
     * Saves the high scores back to persistent storage.
     */
    public static void saveScores() {
        // Writes in exactly the order parseScores reads. On an IOException nothing is stored.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream( bos);
        try {
            
            for( int i = 0; i < names.length; i++) {
                for( int j = 0; j < names[i].length; j++) {
                    dos.writeUTF( names[i][j]);
                    dos.writeInt( scores[i][j]);
                }
            }
            
            TempestMIDlet.getInstance().writeHighScores( bos.toByteArray());
        }
        catch ( IOException ioe) {}
    }
    
    /**
     * Handles actions for command buttons pressed by the player.
     * @param c next command
     */
    public void commandAction( Command c, Displayable s) {
        if ( c == deleteCommand) {
            // Delete on an empty name does nothing. Otherwise the last letter goes back to a
            // blank.
            if ( nameLength > 0) {
                nameLength--;
                nameChars[nameLength] = ' ';
            }
            
        } else if ( c == okCommand) {
            // Clearing active stops the run loop. The scores are saved before the high-score table
            // screen is shown.
            active = false;
            names[tableIndex][insertIndex] = new String( nameChars);
            saveScores();
            TempestMIDlet.getInstance().showHighScoreTable(tableIndex, insertIndex);
        }
    }
}

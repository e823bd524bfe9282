/*
 * Holds every piece of on-screen text as public string constants and string arrays. They cover
 * menu labels, status words, help and hint paragraphs, credits, enemy names and point
 * descriptions. Nothing is computed here; the class serves only as a namespace, and being final
 * with a private constructor it can be neither created nor extended.
 */
package Tempest;

/**
 * Centralized repository for all the textual labels displayed by the game.
 */
public final class Labels {

  /**
   * Menu and option labels in title case, one per entry or setting.
   */
  public final static String MAIN_MENU = "Main Menu";
  public final static String PLAY = "Play";
  public final static String CONTROLS = "Controls";
  public final static String OPTIONS = "Options";
  public final static String HIGH_SCORES = "High Scores";
  public final static String QUIT = "Quit";
  public final static String BACK = "Back";
  public final static String NEXT = "Next";
  public final static String SELECT = "Select";
  public final static String LEFT = "Left";
  public final static String RIGHT = "Right";
  public final static String FIRE = "Fire";
  public final static String ZAPPER = "Zapper";
  public final static String AUTOFIRE = "Autofire";
  public final static String ON = "On";
  public final static String OFF = "Off";
  public final static String SOUND = "Sound";
  public final static String MUSIC = "Music";
  public final static String PAUSE = "Pause";
  public final static String RESUME = "Resume";
  public final static String ENTER_NAME = "Enter Name";
  /**
   * Status words are uppercase and held one word per constant, so a two-word message needs two
   * constants.
   */
  public final static String AVOID_TEXT = "AVOID";
  public final static String SPIKES_TEXT = "SPIKES";
  public final static String SUPERZAPPER_TEXT = "SUPERZAPPER";
  public final static String RECHARGE_TEXT = "RECHARGE";
  public final static String GAME_TEXT = "GAME";
  public final static String OVER_TEXT = "OVER";
  public final static String COMPLETED_TEXT = "COMPLETED";
  public final static String DELETE = "Delete";
  public final static String OK = "OK";
  public final static String ABOUT = "About";
  public final static String HELP = "Help";
  public final static String CREDITS = "Credits";

  /**
   * This string and the two below are plain display text. PlayerShip builds its completion
   * message from its own literals, not from these constants.
   */
  public final static String HOW_TO_PLAY = "How To Play";
  public final static String HINTS_LABEL = "Hints";
  public final static String ENEMIES = "Enemies";
  public final static String QUICK_PLAY = "Quick Play";

  /**
   * The difficulty names repeat the literals PlayerShip uppercases. Editing them here does not
   * change that message.
   */
  public final static String EASY = "Easy";
  public final static String MEDIUM = "Medium";
  public final static String HARD = "Hard";
  public final static String CHALLENGE_MODE = "Challenge Mode";

  /**
   * Each element is a whole paragraph rather than a wrapped line. The array reference is final but
   * its elements are not, so any class can overwrite them.
   */
  public final static String[] HOW_TO_PLAY_LINES = {
    "The aim of the game is to clear the web of enemies as quickly as possible to progress to the next level.",
    "Move your blaster around the rim of the web and shoot anything that comes at you.",
    "And don't forget your Super Zapper weapon, which can be fired twice per level. The first shot will clear the web of all enemies; the second will only pick off one assailant."
  };

  /**
   * Each hint carries its own leading asterisk bullet inside the text.
   */
  public final static String[] HINT_LINES = {
    "* Use the early levels to perfect your blaster control.",
    "* Target the most dangerous enemies first, namely the Tankers and Pulsars.",
    "* Keep the web lanes clear of spikes to allow for a safe exit at the end of the level.",
    "* Think tactically - constant spinning and shooting will only work in the early levels!"
  };

  public final static String[] CREDIT_LINES = {
    "Tempest\u00ae \u00a9 2003 Example Arcade Corp.",
    "Example Arcade and the Example Arcade logo are the trademarks of Example Arcade Corp.",
    "All Rights Reserved.",
    "Produced and published by Example Mobile.",
    "\u00a9 2003 Example Mobile Company",
    "All Rights Reserved.",
    "Conversion by Example Studio."
  };

  /**
   * Enemy names; the three tanker variants are named separately from the plain Tanker.
   */
  public final static String FLIPPER_NAME = "Flipper";
  public final static String SPIKER_NAME = "Spiker";
  public final static String FUSEBALL_NAME = "Fuseball";
  public final static String PULSAR_NAME = "Pulsar";
  public final static String TANKER_NAME = "Tanker";
  public final static String FLIPPER_TANKER_NAME = "Flipper Tanker";
  public final static String FUSEBALL_TANKER_NAME = "Fuseball Tanker";
  public final static String PULSAR_TANKER_NAME = "Pulsar Tanker";

  /**
   * Point values are kept as finished text, not numbers; nothing in this class computes or checks
   * them.
   */
  public final static String POINTS_50 = "50 points";
  public final static String POINTS_100 = "100 points";
  public final static String POINTS_150 = "150 points";
  public final static String POINTS_200 = "200 points";
  /**
   * Two wordings of the same values: a list of all three with the unit, and a shorter range
   * without it.
   */
  public final static String POINTS_250_500_750 = "250, 500, 750 points";
  public final static String POINTS_250_TO_750 = "250 - 750";

  /**
   * Labels for resetting scores and controls, plus the confirmation text shown for a score reset.
   */
  public final static String RESET_SCORES_LABEL = "Reset High Scores";
  public final static String SCORES_RESET_MSG = "High scores reset";
  public final static String DEFAULT_CONTROLS_LABEL = "Default Controls";
  public final static String VIBRATION_LABEL = "Vibration";

  /**
   * No instances are needed, since every member is static.
   */
  private Labels() {
    // Constants only
  }
}

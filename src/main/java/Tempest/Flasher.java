package Tempest;

/**
 * The Pulsar: a flipper with colour changing stripes.
 */
public class Flasher extends Flipper2 {

	// flash cycle phases
	private static final int BLINK_A = 0x08;
	/**
	 * The phase runs 0..31 (BLINK_D); from 16 lanes are marked lit, from 24 the colour flashes.
	 */
	private static final int BLINK_B = 0x10;
	private static final int BLINK_C = 0x18;
	private static final int BLINK_D = 0x20;

	// position in the flash cycle
	private static int phase = 0;

	/**
	 * Shared by every Flasher as its colorIndices, so tick recolours them all at once.
	 */
	public static int[] colors = { 4 };
	
	// lane offsets scaled by the current phase
	private static int[] brightness = new int[Constants.LANE_OFFSETS.length];
	
	// flags to remember if a lane has been lit up
	private static boolean[] flags = new boolean[16];

	private int target = 0;

	/**
	 * Constructor
	 * 
	 * @param invader
	 *            source invader for data to initialised from
	 */
	public Flasher(Entity invader) {
		super(invader);
		super.xPoints = Constants.LANE_STEPS;
		// The static brightness array, rewritten by tick, so all flashers share one shape.
		super.yPoints = brightness;
		super.faces = Constants.RAIL_LINKS;
		super.colorIndices = colors;
		super.flipSpeed = cellRange;
		allocateProjected();
	}

	public void update(GameCanvas canvas) {
		super.advance();
		super.advanceFlip();

		// Stops at the target once it is reached or passed in the direction of travel.
		if (target >= this.getRenderPosition() && speed < 0
				|| target <= this.getRenderPosition() && speed > 0) {
			this.setPosition(target);
			target = 0;
			speed = 0;
		}
		// flags holds 16 entries, so kind must be 0..15.
		if (phase >= BLINK_B) {
			// mark the current lane as lit
			flags[super.kind] = true;
		}
		// Decisions happen only with no flip, no depth motion and phase 0, so at most once per 32
		// ticks.
		if (moveState == 0 && speed == 0 && phase == 0) {
			int decision = super.compareKind();
			if (decision != 0 && (super.random.nextInt() & 1) != 0) {
				if (decision == -1) {
					super.prevKind();
				} else if (decision == 1) {
					super.nextKind();
				}
			} else {
				// move depth
				this.target = super.randomOffset();
				if (target < this.getRenderPosition()) {
					super.speed = -super.depthScale;
				} else {
					super.speed = super.depthScale;
				}
			}
		}
	}

	/**
	 * reset flashing retangle update values for colours
	 */
	public static final void resetFlags() {
		clearFlags();
		phase = 0;
	}

	/**
	 * update flashing.
	 */
	public static final void tick() {
		// keep track of cycle
		phase = (phase + 1) % BLINK_D;
		if (isPhaseActive()) {
			colors[0] = Geometry.randomColor();
		} else {
			colors[0] = 4;
		}
		
		// Flags are cleared every tick, so they only hold lanes marked by updates since the last
		// tick.
		clearFlags();

		for (int i = 0; i < brightness.length; i++) {
			// Multiplies before dividing to keep precision, e.g. 128 * 16 / 32 = 64.
			brightness[i] = Constants.LANE_OFFSETS[i] * phase / BLINK_D;
		}
	}

	/**
	 * reset flags for each frame
	 */
	private static final void clearFlags() {
		for (int i = 0; i < flags.length; i++) {
			flags[i] = false;
		}
	}

	/**
	 * returns the per-lane lit flags
	 */
	public static final boolean[] getFlags() {
		return flags;
	}

	/**
	 * whether the flash cycle is in its coloured phase
	 */
	public static final boolean isPhaseActive() {
		return phase >= BLINK_C;
	}

	public int getScoreValue() {
		return 200;
	}
}

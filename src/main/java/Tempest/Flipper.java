package Tempest;

/**
 * The Fuseball: moves in depth toward a random target and flips between adjacent lanes; radius is
 * the flip angle, 0 to 255, added to the lane angle. Depth stays within -4096..4096.
 */
public class Flipper extends Entity {

	private static final int MODE_WANDER = 0;
	private static final int MODE_CHASE = 1;
	private int move; // current angular step of the flip

	private int target; // target position

	// alternates between moving depth and angle
	private boolean toggle;

	public Flipper(Entity invader) {
		super(invader);
		// Spawned at or beyond -3072 it picks a random depth target; deeper spawns head for -4096.
		if (super.position >= -3072) {
			target = super.randomOffset();
		} else {
			target = -4096;
		}
		
		// mesh definitions
		super.xPoints = Constants.SHIP_X;
		super.yPoints = Constants.SHIP_Y;
		super.faces = Constants.SPOKE_LINKS;
		super.colorIndices = Constants.LANE_ORDER;
		super.speed = -depthScale;
		this.move = 0;
		subtype = MODE_WANDER;
		toggle = true;
		allocateProjected();
	}

	/**
	 * Updates invader animation. Updates its depth position, angle . Checks to
	 * see if it has reached depth marker and initiates up or down flip
	 */
	public void update(GameCanvas canvas) {

		// While the game is playing, any flipper away from -4096 is sent back there.
		if (canvas.isPlaying() && this.getRenderPosition() != -4096) {
			// reset
			reset();
		} else if (super.radius == 0 && target == 0) {
			// choose a new move once the current flip and depth target are done
			if (subtype == MODE_WANDER) {
				chooseMove(canvas);
			} else if (subtype == MODE_CHASE) {
				moveTowardPlayer();
			}
		}
		advance();

		if (target == this.getRenderPosition()) {
			target = 0;
			super.speed = 0;
		}
		if (this.getRenderPosition() < -4096) {
			this.setPosition(-4096);
			target = 0;
			super.speed = 0;
		} else if (this.getRenderPosition() > 4096) {
			this.setPosition(4096);
			target = 0;
			super.speed = 0;
		}
	}

	/**
	 * At the far end while playing, switch to lane following. Otherwise
	 * alternate between picking a new depth target and flipping to an
	 * adjacent lane.
	 */
	private void chooseMove(GameCanvas canvas) {
		if (super.position == -4096 && canvas.isPlaying()) {
			subtype = MODE_CHASE;
			moveTowardPlayer();
		} else if (toggle) {
			target = super.randomOffset();
			if (target < this.getRenderPosition()) {
				super.speed = -super.depthScale;
			} else {
				super.speed = super.depthScale;
			}
			toggle = false;
		} else {
			// Flips backward when a forward flip is blocked or on a coin toss, if backward is
			// possible. Backward changes lane first and sweeps radius down from 255, so both
			// directions animate between the same pair of lane angles.
			if ((!canNextKind() || ((super.random.nextInt() & 1) == 0))
					&& super.canPrevKind()) {
				super.prevKind();
				this.move = -super.cellSize;
				super.radius = 255;
			} else {
				this.move = super.cellSize;
				super.radius = 0;
			}
			toggle = true;
		}
	}

	/**
	 * Flip one lane in the direction given by compareKind; reset when already
	 * there and not at the far end.
	 */
	private void moveTowardPlayer() {
		int dir = compareKind();
		if (dir == 1) {
			this.move = super.cellSize;
			super.radius = 0;
		} else if (dir != 0 || position == -4096) {
			super.prevKind();
			this.move = -super.cellSize;
			super.radius = 255;
		} else {
			reset();
		}
	}

	/**
	 * reset invader to the furthest distance
	 */
	private void reset() {
		target = -4096;
		super.speed = -super.depthScale;
		subtype = MODE_CHASE;
		this.move = 0;
	}

	/**
	 * advance the flip angle; when a full flip completes, move to the next
	 * lane
	 */
	protected void advance() {
		super.radius += this.move;
		// Below 0 ends a backward flip, whose lane already changed; above 255 ends a forward one
		// and moves to the next lane.
		if (super.radius < 0) {
			this.move = 0;
			super.radius = 0;
		} else if (super.radius > 255) {
			this.move = 0;
			super.radius = 0;
			super.nextKind();
		}
		super.advance();
	}

	/**
	 * @see Tempest.Entity#getAngle()
	 */
	protected int getAngle() {
		return Geometry.getAngle(kind) + radius;
	}

	/**
	 * Determine the score for this invader.
	 * 
	 * @return score value.
	 */
	public int getScoreValue() {
		// |nextInt % 3| is 0..2, giving 251..253.
		int r = super.random.nextInt() % 3;
		if (r < 0) {
			r = -r;
		}
		r += 1 + 250;
		return r;
	}

	/**
	 * @see Tempest.Entity#canNextKind()
	 */
	protected boolean canNextKind() {
		// Forward flips are blocked only from lane 15 on an open shape.
		return super.kind != 15
				|| !Geometry.isOpen();
	}
	
	/**
	 * Determines if this ship has touched the player ship.
	 * 
	 * @param player the player's ship.
	 * @return true if touching, false otherwise.
	 */
	public boolean overlaps(Entity player) {
		boolean touching = super.overlaps(player);
		// Unless the player isSpecial, contact counts only mid-flip.
		if (!player.isSpecial()) {
			touching = touching && this.radius != 0;
		}
		return touching;
	}
}

/*
 * A single point drifting toward the viewer: each update lowers its depth from 16384 by a random
 * step of 1 to 4 times depthScale. Once depth reaches -4096 it respawns near the shared base that
 * setBase sets.
 */
package Tempest;

public class Spark implements Mesh, Updatable {

	private static final int[] ZERO_INDICES = { 0 };
	private static final int[][][] ZERO_EDGES = { { { 0, 0 } } };

	private int x;
	private int y;
	private int depth;
	private int step;

	private int[][] position = new int[1][3];
	
	private static int baseX = 0;
	private static int baseY = 0;

	private static final int REN_DEPTH = 16384; // starting depth
	public Spark() {
		respawn();
	}
	
	public static void setBase(int baseX, int baseY) {
		Spark.baseX = baseX;
		Spark.baseY = baseY;
	}
	
	private void respawn() {
		// Java's % keeps the sign of the random int, so the offset from the base runs from -2047
		// to 2047.
		x = Entity.random.nextInt() % 2048 + baseX;
		y = Entity.random.nextInt() % 2048 + baseY;
		depth = REN_DEPTH;
		step = ((Entity.random.nextInt() & 3) + 1) * Entity.depthScale;
	}

	public void update(GameCanvas canvas) {
		depth -= step;
		if (depth <= -4096) {
			respawn();
		} else {
			position[0][0] = x;
			position[0][1] = y;
			position[0][2] = depth;
		}
	}

	public int[][] getVertices() {
		return position;
	}

	public int[] getIndices() {
		return ZERO_INDICES;
	}

	public int[][][] getEdges() {
		return ZERO_EDGES;
	}
}

/*
 * Holds fixed colours and wire-frame mesh tables that entity classes assign to their point, face
 * and colour fields; Flipper takes SHIP_X, SHIP_Y, SPOKE_LINKS and LANE_ORDER, and Flasher takes
 * LANE_STEPS and RAIL_LINKS. Vertex coordinates come as parallel X and Y arrays read by the same
 * index. Each LINKS table is an array of edge groups, each group a list of {from, to} vertex index
 * pairs, the int[][][] shape that Mesh.getEdges returns. Every index in a LINKS table must stay
 * below the length of the coordinate arrays it is drawn with.
 */
package Tempest;

/**
 * Colour and mesh definitions for the game entities.
 */
public class Constants {

	/**
	 * Colours are packed as 0xRRGGBB integers, and PALETTES below is built from them.
	 */
	public static final int COLOR_BLACK = 0x000000;
	public static final int COLOR_WHITE = 0xffffff;
	public static final int COLOR_RED = 0xff0000;
	public static final int COLOR_GREEN = 0x00ff00;
	public static final int COLOR_BLUE_LOW = 0x0000ff;
	public static final int COLOR_YELLOW = 0xffff00;
	public static final int COLOR_MAGENTA = 0xff00ff;
	public static final int COLOR_CYAN = 0x00ffff;
	public static final int COLOR_ORANGE = 0xfda209;
	public static final int COLOR_DARK = 0x980000;

	public static final int INDEX_ZERO = 0;
	public static final int INDEX_ONE = 1;
	public static final int INDEX_TWO = 2;
	public static final int INDEX_THREE = 3;
	public static final int INDEX_FOUR = 4;
	public static final int INDEX_FIVE = 5;
	public static final int INDEX_SIX = 6;
	public static final int INDEX_SEVEN = 7;

	/**
	 * Colour schemes for the entities.
	 */
	public static final int[][] PALETTES = { 
		{ 
			COLOR_WHITE,
			COLOR_YELLOW, 
			COLOR_MAGENTA, 
			COLOR_RED, 
			COLOR_CYAN, 
			COLOR_GREEN, 
			COLOR_BLUE_LOW, 
			COLOR_BLUE_LOW 
		}, {
			COLOR_WHITE, 
			COLOR_GREEN, 
			COLOR_BLUE_LOW, 
			COLOR_MAGENTA, 
			COLOR_YELLOW, COLOR_CYAN, COLOR_RED,
			COLOR_RED
		}, {
			COLOR_WHITE,
			COLOR_BLUE_LOW, 
			COLOR_CYAN, 
			COLOR_GREEN, 
			COLOR_MAGENTA, COLOR_RED, COLOR_YELLOW, 
			COLOR_YELLOW
		}
	};

	/**
	 * Per-cell x offsets.
	 */
	public static final int[] CELL_X_OFFSETS = { 
		0x00, 0x40, 0x20, 0x80, 0xf0, 0xc0, 0x100, 0x80 };

	/**
	 * Per-cell y offsets.
	 */
	public static final int[] CELL_Y_OFFSETS = { 
		0x00, -0x40, 0x00, 0x20, 0x00, -0x40, 0x00, 0x40 };
	
	/**
	 * One edge group joins vertices 0 to 7 in order and closes back to 0, so it needs coordinate
	 * arrays of at least eight entries.
	 */
	public static final int[][][] OCTAGON_LINKS = { { 
		{ 0, 1 }, 
		{ 1, 2 }, 
		{ 2, 3 }, 
		{ 3, 4 }, 
		{ 4, 5 }, 
		{ 5, 6 }, 
		{ 6, 7 }, 
		{ 7, 0 }
	} };
	
	public static final int[] SINGLE_INDEX = { 1 };

	public static final int[] QUAD_X = { 0x70, 0x90, 0x90, 0x70 };
	public static final int[] QUAD_Y = { 0x10, 0x10, -0x10, -0x10 };
	public static final int[][][] QUAD_LINKS = { { 
		{ 0, 1 }, 
		{ 1, 2 }, 
		{ 2, 3 }, 
		{ 3, 0 }
	} };
	
	public static final int[] ZERO_INDEX = { 0 };
	
	public static final int[] DIAMOND_X = { 0x80, 0x90, 0x80, 0x70 };
	public static final int[] DIAMOND_Y = { 0x10, 0x00, -0x10, 0x00 };
	public static final int[][][] DIAMOND_LINKS = { { 
		{ 0, 1 }, 
		{ 1, 2 }, 
		{ 2, 3 }, 
		{ 3, 0 }
	} };
	
	public static final int[] COUNT_THREE = { 3 };
	
	public static final int[] PAIR_X = { -0x20, 0x20, -0x17, 0x17, 0x00, 0x00, 0x17, -0x17 };
	public static final int[] PAIR_Y = { 0x00, 0x00, 0x17, -0x17, 0x20, -0x20, 0x17, -0x17 };
	/**
	 * Unlike the loops, these four edges share no vertices: each joins a point to the one after
	 * it, so PAIR_X and PAIR_Y are read two entries at a time as separate segments.
	 */
	public static final int[][][] PAIR_LINKS = { { 
		{ 0, 1 }, 
		{ 2, 3 }, 
		{ 4, 5 }, 
		{ 6, 7 }
	} };
	
	public static final int[] ROOT_INDEX = { 0 };
	
	public static final int[] BOX_X = { 0x00, 0x40, 0x00, 0xff, 0xbf, 0xff };
	public static final int[] BOX_Y = { -0x40, 0x00, 0x40, -0x40, 0x00, 0x40 };
	public static final int[][][] HEX_LINKS = { { 
		{ 0, 1 }, 
		{ 1, 2 }, 
		{ 2, 3 }, 
		{ 3, 4 }, 
		{ 4, 5 }, 
		{ 5, 0 }
	} };

	public static final int[] TRI_COUNT = { 3 };

	public static final int[] SHIP_X = { 0x00, -0x20, 0x33, 0x40, -0x0c, -0x47, 0x00, 0x7a, 0x4b, -0x4b, -0x7a };
	public static final int[] SHIP_Y = { 0x00, -0x40, -0x32, 0x21, 0x47, 0x0b, -0x80, -0x28, 0x68, 0x68, -0x28 };
	/**
	 * Five edge groups, each a two-edge path out of vertex 0, such as 0 to 1 then 1 to 6. Indices
	 * reach 10, the last entry of SHIP_X and SHIP_Y, and Flipper pairs these groups with the five
	 * LANE_ORDER entries, one colour index per group.
	 */
	public static final int[][][] SPOKE_LINKS = { { 
		{ 0, 1 }, 
		{ 1, 6 }
		}, {
		{ 0, 2 }, 
		{ 2, 7 }
		}, {
		{ 0, 3 }, 
		{ 3, 8 }
		}, {
		{ 0, 4 }, 
		{ 4, 9 }
		}, {
		{ 0, 5 }, 
		{ 5, 10 }
		}
	};

	public static final int[] LANE_ORDER = { 0, 1, 3, 4, 2 };
	public static final int[] LANE_STEPS = { 0x00, 0x40, 0x80, 0xc0, 0x100 };
	/**
	 * Flasher.tick scales each entry by phase / 32 into the y array of its mesh, so at phase 16
	 * the entry 128 gives 128 * 16 / 32 = 64 and -128 gives -64. This array's length also sizes
	 * that y array.
	 */
	public static final int[] LANE_OFFSETS = { 0, 128, -128, 128, 0 };
	public static final int[][][] RAIL_LINKS = { { 
		{ 0, 1 }, 
		{ 1, 2 }, 
		{ 2, 3 }, 
		{ 3, 4 }
	} };

	public static final int[] PAIR_SCALE = { 128, 128 };
	public static final int[] PAIR_ZERO = { 0, 0 };

	public static final int[][][] SINGLE_LINK = { { 
		{ 0, 1 }
	} };

	public static final int[] FIVE_COUNT = { 5 };

	public static final int[] SPARK_X = { 0x00, 0x00, 0x40, 0x6f, 0x33, -0x6f, -0x73 };
	public static final int[] SPARK_Y = { 0x00, -0x80, -0x60, 0x40, 0x67, 0x40, -0x07 };
	public static final int[][][] FLIPPER_LINKS = { { 
		{ 0, 1 }, 
		{ 1, 2 }, 
		{ 2, 0 }, 
		{ 0, 3 }, 
		{ 3, 4 }, 
		{ 4, 0 }, 
		{ 0, 5 }, 
		{ 5, 6 }, 
		{ 6, 0 }
	} };

	public static final int[] SPIKE_COUNT = { 5 };
	
	public static final int[] BIG_X = { 0x80, 0xff, 0x80, 0x00, 0xc0, 0xc0, 0x40, 0x40, 0x80 };
	public static final int[] BIG_Y = { 0x80, 0x00, -0x80, 0x00, 0x40, -0x40, -0x40, 0x40, 0x00 };
	private static final int[][] SQUARE_LINKS = { { 
		0, 1 }, { 
		1, 2 }, { 
		2, 3 }, { 
		3, 0 }
	};   
	private static final int[][] INNER_LINKS = { { 
		4, 5 }, { 
		5, 7 }, { 
		6, 7 }, { 
		6, 4 }
	};   
	/**
	 * Each spoke is wrapped in its own group so LEVEL_SHAPES can list the five as separate edge
	 * groups, all ending at vertex 8.
	 */
	private static final int[][][] SPOKE_TIPS = { { { 
		2, 8 } }, { { 
		4, 8 } }, { { 
		5, 8 } }, { { 
		6, 8 } }, { { 
		7, 8 }
	} };
	private static final int[][] FUSE_LINKS = { { 
		3, 7 }, { 
		7, 5 }, { 
		5, 1 }
	};
	  
	/**
	 * Each row is a full edge-group list over the nine BIG_X/BIG_Y vertices; every row starts with
	 * the SQUARE_LINKS loop and adds the INNER_LINKS loop, the five spokes or the three-edge FUSE
	 * path.
	 */
	public static final int[][][][] LEVEL_SHAPES = {  
		{ SQUARE_LINKS, INNER_LINKS }, 
		{ SQUARE_LINKS, SPOKE_TIPS[0], SPOKE_TIPS[1], SPOKE_TIPS[2],
				SPOKE_TIPS[3], SPOKE_TIPS[4] },    
		{ SQUARE_LINKS, FUSE_LINKS }
	};   

	public static final int[][] LEVEL_LINKS = { { 2, 3 }, 
		{ 2, 0, 1, 3, 4, 2 }, { 2, 4 }
	};
}

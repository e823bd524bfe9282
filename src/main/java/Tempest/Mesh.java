package Tempest;

/**
 * Polygonal mesh (like a wire frame or line art) that can be rendered on the game canvas.
 */
public interface Mesh {

	/**
	 * Returns the vertices that make up the mesh.
	 * 
	 * @return array of vertices.
	 */
	int[][] getVertices();

	/**
	 * Returns the edges of the mesh as groups of vertex index pairs.
	 * 
	 * @return edges of the mesh.
	 */
	int[][][] getEdges();

	/**
	 * Returns the index array of the mesh.
	 * 
	 * @return array of indices.
	 */
	int[] getIndices();
}

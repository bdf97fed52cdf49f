/*
 * Holds the block shapes as a table of nine 4x4 grids, where 1 marks a filled cell; FigureView
 * picks one by index below a limit and copies it, possibly flipped or transposed, into its own
 * grid.
 */
package com.jalrevan.games.touchtetris;

public class Figures {
	public static final int GAME_TYPE_1_FIGURES = 5;
	/**
	 * Equals the table's length, so a limit of 9 lets every shape be picked.
	 */
	public static final int GAME_TYPE_2_FIGURES = 9;
	public static final int[][][] figures;

	static {
		figures = new int[][][] { 
				{ { 0, 1, 0, 0 }, 
				  { 0, 1, 0, 0 }, 
				  { 0, 1, 0, 0 }, 
				  { 0, 1, 0, 0 } },
				{ { 0, 0, 0, 0 }, 
				  { 0, 1, 1, 0 }, 
				  { 0, 1, 1, 0 },
				  { 0, 0, 0, 0 } },
				{ { 0, 1, 0, 0 }, 
				  { 0, 1, 0, 0 }, 
				  { 0, 1, 1, 0 }, 
				  { 0, 0, 0, 0 } },
				{ { 0, 1, 0, 0 }, 
				  { 0, 1, 1, 0 }, 
				  { 0, 1, 0, 0 }, 
				  { 0, 0, 0, 0 } },
				{ { 0, 1, 0, 0 }, 
				  { 0, 1, 1, 0 }, 
				  { 0, 0, 1, 0 }, 
				  { 0, 0, 0, 0 } }, 
				{ { 0, 0, 0, 0 }, 
				  { 0, 1, 1, 0 },
				  { 0, 0, 1, 0 }, 
				  { 0, 0, 0, 0 } }, 
				{ { 0, 0, 0, 0 }, 
				  { 0, 1, 1, 0 }, 
				  { 0, 0, 0, 0 },
				  { 0, 0, 0, 0 } },
				{ { 0, 0, 1, 0 }, 
				  { 0, 1, 1, 1 }, 
				  { 0, 0, 1, 0 }, 
				  { 0, 0, 0, 0 } },
				{ { 0, 0, 0, 0 }, 
				  { 0, 1, 1, 0 }, 
				  { 0, 0, 1, 0 }, 
				  { 0, 0, 1, 1 } } 
				};
	}
}

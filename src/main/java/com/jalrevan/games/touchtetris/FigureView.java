package com.jalrevan.games.touchtetris;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

/**
 * FigureView: this view draws current figure to be drawn by a player
 */
public class FigureView extends View {

	/**
	 * Shared by every instance. Drives the choice of shape, flips, transpose and color.
	 */
	private static final Random RNG = new Random();
	/** Color palette to draw figures **/
	public int[] mColors;
	/** Current color **/
	public int mCurrColor = 1;
	/** Size of an cell of figure **/
	protected static int mTileSize;
	/** Number of horizontal cells of view **/
	protected static int mXTileCount;
	/** Number of vertical cell of view **/
	protected static int mYTileCount;
	/** X-axe offset of view **/
	protected static int mXOffset;
	/** Y-aze offset of view **/
	protected static int mYOffset;
	/** Number of cells of current block **/
	public int cellsCount;

	/**
	 * Cells of view. 1 - if cell is full, 0 otherwise
	 **/
	protected int[][] mTileGrid;
	private final Paint mPaint = new Paint();

	public FigureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public FigureView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	/***
	 * Randomly chooses figure. Randomly defines its orientation (either
	 * horizontal or vertical, whether to flip or to not). Generates figure in
	 * one of four possible orientations.
	 * 
	 * @param figLimit
	 *            Number of figures to choose from
	 */
	private void getFigure(int figLimit) {
		// fig is in 0..figLimit-1, so figLimit must be 1..Figures.figures.length (9). Classic
		// passes 5 and gets the first five shapes.
		int fig = RNG.nextInt(figLimit);
		int xi = 0, inci = 1, yi = 0, incj = 1;
		// Gives 0..3 with five colors. onDraw adds one, so a figure is always drawn in
		// mColors[1..4] and never in mColors[0].
		mCurrColor = RNG.nextInt(mColors.length - 1);
		// Starting at 3 with step -1 reads the source rows in reverse, mirroring the figure. The
		// block below does the same for columns.
		if (RNG.nextBoolean()) {
			xi = 3;
			inci = -1;
		}
		if (RNG.nextBoolean()) {
			yi = 3;
			incj = -1;
		}
		// Destination indices always count up 0..3, so any mirroring comes only from the source
		// read order.
		int ii = 0, jj = 0;
		// Reset before each figure. It counts cells equal to 1, e.g. 4 for the straight bar.
		cellsCount = 0;

		// Writing [jj][ii] instead of [ii][jj] transposes the grid. Combined with the two flips,
		// this turns the shape.
		if (RNG.nextBoolean()) {
			// Both bounds are tested so the same loop works when counting up or down.
			for (int i = xi; (i < 4) && (i >= 0); i += inci) {
				for (int j = yi; (j < 4) && (j >= 0); j += incj) {
					mTileGrid[jj][ii] = Figures.figures[fig][i][j];
					if (mTileGrid[jj][ii] == 1) {
						cellsCount++;
					}
					jj++;
				}
				jj = 0;
				ii++;
			}
		} else {
			for (int i = xi; (i < 4) && (i >= 0); i += inci) {
				for (int j = yi; (j < 4) && (j >= 0); j += incj) {
					mTileGrid[ii][jj] = Figures.figures[fig][i][j];
					if (mTileGrid[ii][jj] == 1) {
						cellsCount++;
					}
					jj++;
				}
				jj = 0;
				ii++;
			}
		}
	}

	/**
	 * Requests drawing another figure
	 * 
	 * @param figLimit
	 *            Defines the set of possible figures
	 */
	public void newFigure(int figLimit) {
		getFigure(figLimit);
		invalidate();
	}

	private void initView() {
		// tile set size
		mXTileCount = 4;
		mYTileCount = 4;

		// 4x4 to match the templates. getFigure writes all 16 cells, so the grid needs no clearing
		// first.
		mTileGrid = new int[mXTileCount][mYTileCount];

		mYOffset = 2;
		mXOffset = 2;

		mTileSize = 10;

		mColors = new int[5];
		mColors[0] = Color.rgb(150, 150, 150);
		mColors[1] = Color.rgb(194, 24, 24);
		mColors[2] = Color.rgb(24, 67, 194);
		mColors[3] = Color.rgb(63, 168, 22);
		mColors[4] = Color.rgb(250, 129, 0);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Size in raw pixels: 2*2 + 4*10 = 44 each way. EXACTLY makes the parent's spec
		// irrelevant.
		int w = mXOffset * 2 + mXTileCount * mTileSize;
		int h = mYOffset * 2 + mYTileCount * mTileSize;
		super
				.onMeasure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
	}

	public void clearTiles() {
		for (int x = 0; x < mXTileCount; x++) {
			for (int y = 0; y < mYTileCount; y++) {
				setTile(0, x, y);
			}
		}
	}

	/** Sets the view cell to new state **/
	public void setTile(int tileindex, int x, int y) {
		mTileGrid[x][y] = tileindex;
	}

	/** Redraws the view **/
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The stroke is centered on the rectangle's edge. Insetting by its width keeps it inside
		// the view bounds.
		int border = 2;
		Rect outer = new Rect(), tile = new Rect();
		getDrawingRect(outer);
		outer.top += border;
		outer.left += border;
		outer.right -= border;
		outer.bottom -= border;
		// draw a border
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(border);
		mPaint.setColor(Color.rgb(232, 191, 144));
		canvas.drawRect(outer, mPaint);
		// draw tiles
		mPaint.setStyle(Paint.Style.FILL);
		for (int x = 0; x < mXTileCount; x += 1) {
			for (int y = 0; y < mYTileCount; y += 1) {
				if (mTileGrid[x][y] == 1) {
					// Row x is vertical and column y horizontal. Each tile is inset 1 px. Tile
					// (x=1, y=2) spans left 23, top 13, right 31, bottom 21.
					tile.set(mXOffset + mTileSize * y + 1, mYOffset + mTileSize
							* x + 1, mYOffset + (y + 1) * mTileSize - 1,
							mYOffset + (x + 1) * mTileSize - 1);
					// The +1 matches getFigure's range, skipping palette entry 0.
					mPaint.setColor(mColors[mCurrColor + 1]);
					canvas.drawRect(tile, mPaint);
				}
			}
		}
	}
}

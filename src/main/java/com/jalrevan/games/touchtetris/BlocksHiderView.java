/*
 * Overlay that shows the rows about to be cleared from a BlocksView and fades them out. BlocksView
 * creates it and calls initView from its own onMeasure with the shared tile geometry.
 * doHideAnimation copies the full rows of the parent grid into a four-row grid, moves the view
 * over the first of them and starts the vanish animation. onDraw then paints those cells with the
 * parent's colors.
 */
package com.jalrevan.games.touchtetris;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

public class BlocksHiderView extends View {
    public static int mXTileCount;
    public static int mYTileCount;

    public static int mXOffset;

    private Animation mAnimation;
    public static int mTileSize;
	
	private LinearGradient[] mGradients;
	
    protected int[][] mTileGrid;
    private BlocksView mParentBlocks;

    private final Paint mPaint = new Paint();

	public BlocksHiderView(Context context, AttributeSet attrs, int defStyle) {
	        super(context, attrs, defStyle);
	}

	public BlocksHiderView(Context context, AttributeSet attrs) {
	        super(context, attrs);
	}

	public BlocksHiderView(Context context) {
	        super(context);
	}
	
	public void initView(int XTileCount, int XOffset, int TileSize, BlocksView Parent){
        setWillNotDraw(false); 
        mXTileCount = XTileCount;
        // The overlay always has four rows, so it shows at most four consecutive board rows,
        // starting at the first full one.
        mYTileCount = 4;
        
        mXOffset = XOffset;
        mTileSize = TileSize;

        mParentBlocks = Parent;
        mTileGrid = new int[mYTileCount][mXTileCount];
        
        mAnimation = AnimationUtils.loadAnimation(this.getContext(), R.anim.vanish);
        mAnimation.setFillAfter(true);

		mGradients = new LinearGradient[mYTileCount];
		// One gloss gradient per overlay row, from opaque white at the row top to mostly
		// transparent at its bottom. The coordinates are local because onDraw puts overlay row 0
		// at y 0.
		for(int i = 0; i < mYTileCount; i++)
			mGradients[i] = new LinearGradient(0, 1 + i * mTileSize, 0, (1 + i) * mTileSize, Color.argb(255, 255, 255, 255), Color.argb(40, 255, 255, 255), Shader.TileMode.CLAMP);
	}
	
	public void doHideAnimation(){
		int rltop;
		int y = 0;
	    boolean to_hide = false;
		int k = 0;
		// A row is full when every cell exceeds 1. From the first full row on, each full row is
		// copied and each other row is blanked into the next overlay row until four are used. For
		// example, full rows 2 and 4 give row 2, blank, row 4, blank, and y becomes 2.
		for(int i = 0; i < mParentBlocks.mTileGrid.length; i++){
			for(int j = 0; j < mParentBlocks.mTileGrid[i].length; j++){
				if(mParentBlocks.mTileGrid[i][j] <= 1){
					to_hide = false;
					break;
				}else{
					to_hide = true;
				}
			}
			if(to_hide){
				if(k == 0) y = i;
				for(int j = 0; j < mParentBlocks.mTileGrid[i].length; j++){
					mTileGrid[k][j] = mParentBlocks.mTileGrid[i][j];
				}
				k++;
			}else {
    			if((k > 0) && (k < mYTileCount)){
    				for(int j = 0; j < mParentBlocks.mTileGrid[i].length; j++){
    					mTileGrid[k][j] = 0;
    				}
    				k++;
    			}				
			}
		}
		// With mYOffset 0 and a tile size of 69, first full row 2 puts the overlay top at 138 in
		// the parent's coordinates.
		rltop = mParentBlocks.mYOffset + y * mTileSize;
		// Calling layout directly moves the view only until the parent's next onLayout, which puts
		// it back at the top.
		this.layout(this.getLeft(), rltop, this.getRight(), rltop  + mYTileCount * mTileSize);
		
		this.invalidate();
		this.startAnimation(mAnimation);
	}
	
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        int tileTop = 0, tileLeft = 0;
        
        if (mParentBlocks != null) {        
	        RectF rect = new RectF();
	        mPaint.setAntiAlias(true);
	        
	        for (int y = 0; y < mYTileCount; y++) {
	            for (int x = 0; x < mXTileCount; x++) {
	                tileLeft = mXOffset + x * mTileSize;	
	                tileTop = y * mTileSize;	                
	                	                
                if(mTileGrid[y][x] > 1){	                        
                    // mPaint still holds the previous tile's gloss shader, which would override
                    // the solid color.
                    mPaint.setShader(null);
                    rect.set(tileLeft + 1, tileTop + 1, tileLeft + mTileSize , tileTop + mTileSize );
                    mPaint.setColor(mParentBlocks.mColors[mTileGrid[y][x]-1]);
                    canvas.drawRoundRect(rect, 6, 6, mPaint);
			        if(mGradients != null){
			        	mPaint.setShader(mGradients[y]);
			        }
                    rect.set(tileLeft + 2, tileTop + 2, tileLeft + mTileSize - 1 , tileTop + mTileSize - 1);
                    canvas.drawRoundRect(rect, 6, 6, mPaint);
                }                            
	            }
	        }
        }
    }	
}

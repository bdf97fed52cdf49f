/*
 * Tile board view: a 6 by 9 grid of integer cells. A cell of 0 is drawn as a gray outline, and a
 * cell with value v as a glossy rounded tile colored mColors[v - 1]. onMeasure derives the tile
 * size and height from the available width, builds one gloss gradient per row and re-initializes
 * the child BlocksHiderView, which onLayout pins to the top four rows. Subclasses change cells
 * with setTile or clearTiles, then redraw the whole view or one cell through invalidate_cell.
 * Counts, offsets, tile size and mCurrColor are static, so all instances share them, and the
 * latest initView or onMeasure sets them.
 */
package com.jalrevan.games.touchtetris;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.ViewGroup;

public class BlocksView extends ViewGroup {
    protected static int mYTileCount;
    protected static int mXTileCount;

    protected static int mXOffset;
    protected static int mYOffset;

    protected static int mTileSize;

    protected static int mCurrColor;
	public int[] mColors;
	protected BlocksHiderView mHiderView;
	
	private LinearGradient[] mGradients;
	
    protected int[][] mTileGrid;

    private final Paint mPaint = new Paint();

    public BlocksView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public BlocksView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }
    
    private void initView() {
        // ViewGroups skip onDraw by default; clearing this flag gets the board's tiles drawn.
        setWillNotDraw(false); 
        mXTileCount = 6;
        mYTileCount = 9;
        
        mTileGrid = new int[mYTileCount][mXTileCount];
        mYOffset = 0;
        mXOffset = 7;
        mTileSize = 35;
        
        // Cell value v uses mColors[v - 1], so values 1 to 5 are valid and value 1 gets the gray
        // entry.
        mColors = new int[5];
        mColors[0] = Color.rgb(150, 150, 150);
        mColors[1] = Color.rgb(194, 24, 24);
        mColors[2] = Color.rgb(24, 67, 194);
        mColors[3] = Color.rgb(63, 168, 22);
        mColors[4] = Color.rgb(250, 129, 0);
        
        mHiderView = new BlocksHiderView(this.getContext());
    	this.addView(mHiderView); 
    }  

   @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    }
      
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
       int width = 0;
       int height = 0;
  
       width = MeasureSpec.getSize(widthMeasureSpec) - 44 - mXOffset;
       
       // Example: a 480 px width spec gives width 480 - 44 - 7 = 429, tile size (429 - 14) / 6 =
       // 69 and height 9 * 69 = 621.
       mTileSize = (width -  mXOffset * 2) / mXTileCount;
       height = mYOffset * 2 + mYTileCount * mTileSize;
       
       //init gradients
       mGradients = new LinearGradient[mYTileCount];
       for(int i = 0; i < mYTileCount; i++)
    	   mGradients[i] = new LinearGradient(0, mYOffset + 1 + i * mTileSize, 0, mYOffset + (1 + i) * mTileSize, Color.argb(255, 255, 255, 255), Color.argb(40, 255, 255, 255), Shader.TileMode.CLAMP);
       // The hider is re-initialized on every measure so that it uses the new tile size.
       mHiderView.initView(mXTileCount, mXOffset, mTileSize, this);
       
       // EXACTLY specs make the default measurement take the computed width and height as this
       // view's size.
       super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }	
    
    /**
     * Dirty rect covering one cell, so a single change redraws without repainting the whole board.
     */
    protected void invalidate_cell(int x, int y){
        Rect r = new Rect();
        r.top = mYOffset + y * mTileSize;
        r.left = mXOffset + x * mTileSize;
        r.right = mXOffset + (x + 1) * mTileSize;
        r.bottom = mYOffset + (y + 1) * mTileSize;
        this.invalidate(r);
    }
    
    public void clearTiles(){
    	for (int y = 0; y < mYTileCount; y++) {
            for (int x = 0; x < mXTileCount; x++) {
               setTile(0, x ,y);
            }
        }    	
    }

    public void setTile(int tileindex, int x, int y) {
    	// Indexed [y][x]; coordinates outside the grid throw ArrayIndexOutOfBoundsException.
    	mTileGrid[y][x] = tileindex;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        int StrokeWidth = 1;
        int tileTop = 0, tileLeft = 0;
        
        RectF rect = new RectF();
        
        mPaint.setStrokeWidth(StrokeWidth);
        mPaint.setAntiAlias(true);

        for (int y = 0; y < mYTileCount; y++) {
            for (int x = 0; x < mXTileCount; x++) {
                tileLeft = mXOffset + x * mTileSize;	
                tileTop = mYOffset + y * mTileSize;	
                
                if(mTileGrid[y][x] == 0){	                        
                    mPaint.setShader(null);
                    rect.set(tileLeft + 1, tileTop + 1, tileLeft + mTileSize , tileTop + mTileSize );
                    mPaint.setColor(Color.rgb(150, 150, 150));
                    mPaint.setStyle(Paint.Style.STROKE);
                    canvas.drawRect(rect, mPaint);
                }else{
                    // mPaint is shared across cells, so a STROKE style left by an empty cell must
                    // be reset to FILL here.
                    mPaint.setStyle(Paint.Style.FILL);
                    mPaint.setShader(null);
                    rect.set(tileLeft + 1, tileTop + 1, tileLeft + mTileSize , tileTop + mTileSize );
                    mPaint.setColor(mColors[mTileGrid[y][x]-1]);                
                    canvas.drawRoundRect(rect, 6, 6, mPaint);
                    
			        // The gradients exist only after the first onMeasure; until then tiles are
			        // drawn without gloss.
			        if(mGradients != null){
			        	mPaint.setShader(mGradients[y]);
			        }
                    
                    rect.set(tileLeft + 2, tileTop + 2, tileLeft + mTileSize - 1 , tileTop + mTileSize - 1);
                	canvas.drawRoundRect(rect, 6, 6, mPaint);
                }            	                
            }
        }        
    }
    
	@Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    	// The hider starts at full width over the top four rows; doHideAnimation later moves it
    	// over the rows being cleared.
    	mHiderView.layout(0, 0, r - l, mTileSize * 4);
    }	    
}

/*
 * Game board logic on top of BlocksView. The player touches empty cells to mark them with value 1.
 * When the marks match the current figure in mFigureView in any of four rotations, they are
 * stamped as placed tiles (mCurrColor + 2), a new figure is requested, and full rows are cleared
 * and scored. forceFigure places the figure automatically instead, trying random spots and then
 * every position and rotation, and ends the game if nothing fits. mFigureView must be assigned and
 * init called, after mGameType is set, before restart, touches or score saves. saveState and
 * restoreState carry score, level and both grids through a Bundle.
 */
package com.jalrevan.games.touchtetris;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.AttributeSet;

import java.util.Random;

public class FieldView extends BlocksView{
    private static final Random RNG = new Random();
    public static final String PREFS_NAME = "TouchTetrisPrefs";
    public static final int LEVEL_SPEED_INC = 4;

    public FigureView mFigureView;

    /**
     * When false, touches flagged as motion are ignored until a non-motion touch sets it back to
     * true.
     */
    private boolean mAcceptMove = true;

    public String message = "";

    public boolean mGameOver;
    
    public boolean mNewFigure = false;

    public boolean mPaused = false;
    
    public int mScore = 0;
    public int mHighScore = 0;
    public int mLvl = 0;
    /**
     * Chooses both the figure set passed to newFigure and the preference key used for the high
     * score.
     */
    public int mGameType = TouchTetris.GAME_CLASSIC;

    private Context mContext;
    private SharedPreferences settings;
    
    public FieldView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    public FieldView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }
    
    public void restart(){
        mScore = 0;
        mLvl = 0;
        message = "Start!";
        mNewFigure = false;
        mAcceptMove = true;
        mGameOver = false;

        resume();
        clearTiles();
        if(mGameType == TouchTetris.GAME_CLASSIC)
        	mFigureView.newFigure(Figures.GAME_TYPE_1_FIGURES);
        else
        	mFigureView.newFigure(Figures.GAME_TYPE_2_FIGURES);
        invalidate();
    }    
    
    public void pause(){
        mPaused = true;
    }
    
    public void resume(){
        mPaused = false;
    }
    
    /**
     * Must run after mGameType is set, because that picks the key, and before any score is saved,
     * because saveSettings writes through settings.
     */
    public void init(){
        settings = PreferenceManager.getDefaultSharedPreferences(mContext);
        if (mGameType == TouchTetris.GAME_CLASSIC)
        	mHighScore = settings.getInt("HighScore", 0); 
        else
        	mHighScore = settings.getInt("HighScoreAdvanced", 0); 
    }
    
    private void checkScore(){
    	int k = 0;
    	
    	// The animation starts before any row is cleared, so the overlay copies cells that are
    	// still colored; it runs once however many rows are full.
    	for(int i = 0; i < mYTileCount; i++){
    		if(checkRow(i)){
    			mHiderView.doHideAnimation();
    			break;
    		}
    	}
    	
    	// Full rows are emptied in place; tiles above them are not shifted down.
    	for(int i = 0; i < mYTileCount; i++){
    		if(checkRow(i)){
    			k++;
    			clearRow(i);
    		}
    	}
    	if(k > 0){
    		// Clearing k rows at once scores k squared, so 2 rows add 4. The level is score / 50,
    		// so 103 points give level 2.
    		mScore += k*k;
    		int tmp_lvl = mScore/50;
    		if(tmp_lvl != mLvl){
    			mLvl = tmp_lvl;
    		}
    		if(mScore > mHighScore){
    			// Kept in memory too, so a restarted game never saves a lower score over it.
    			mHighScore = mScore;
    			saveSettings(mScore);
    		}
    	}
    	
    }    
    
    private void clearRow(int row){
    	for(int i = 0; i < mXTileCount; i++)
			setTile(0, i, row);
    }
    
    private boolean checkRow(int row){
    	for(int i = 0; i < mXTileCount; i++){
    		// Marked cells (1) do not count; only placed tiles, 2 or above, complete a row.
    		if(mTileGrid[row][i] < 2) return false;
    	}
    	return true;
    }
    
    private void applyFigure(){
    	for(int i = 0; i < mYTileCount; i++){
    		for(int j = 0; j < mXTileCount; j++){
    			if(mTileGrid[i][j] == 1){
    				setTile(mFigureView.mCurrColor + 2, j, i);
    			}
    		}
    	}
    }
    
    /**
     * Rotates 90 degrees clockwise: an R by C grid becomes C by R, and the bottom-left source cell
     * becomes the top-left result cell.
     */
    private int[][] rotateFig(int[][] src){
    	int x = src[0].length;
    	int y = src.length;
    	int res[][] = new int[x][y];
    	
    	for(int i = 0; i < x; i++){
    		for(int j = 0; j < y; j++){
    			res[i][j] = src[y - j - 1][i];
    		}
    	}
    	return res;
    }
    
    private boolean colUsed(int[][] src, int col){
    	for(int i = 0; i < src.length; i++)
    		if(src[i][col] == 1) return true;
    	return false;
    }
    
    private boolean rowUsed(int[][] src, int row){
    	for(int i = 0; i < src[0].length; i++)
    		if(src[row][i] == 1) return true;
    	return false;    	
    }
    
    /**
     * Crops to the box from the first row and column holding a 1 up to the next row or column
     * without one, so anything after such a gap is cut off. Values other than 1 inside the box are
     * copied unchanged.
     */
    private int[][] trimFig(int[][] src){
    	int res[][];
    	int xs = -1;
    	int xf = src[0].length;
    	int ys = -1;
    	int yf = src.length;
    	
    	for(int i = 0; i < src[0].length; i++){
    		if((xs < 0) && colUsed(src,i)) xs = i;
    		if((xs >= 0) && !colUsed(src,i)){
    			xf = i;
    			break;
    		}
    	}
    	for(int i = 0; i < src.length; i++){
    		if((ys < 0) && rowUsed(src,i)) ys = i;
        	if((ys >= 0) && !rowUsed(src,i)){
        		yf = i;
        		break;
        	}
    	}
    	
    	res = new int[yf - ys][xf - xs];
    	
    	for(int i = 0; i < res.length; i++){
        	for(int j = 0; j < res[0].length; j++){
        		res[i][j] = src[i + ys][j + xs];
        	}
    	}
    	
    	return res;
    }
    
    private boolean compareFigs(int[][] fig1, int[][] fig2){ 
    	// Only positions where either side holds 1 are compared, so placed tiles inside the
    	// cropped box do not affect the match.
    	if((fig1.length == fig2.length) && (fig1[0].length == fig2[0].length)){
        	int xf = fig1[0].length;
        	int yf = fig1.length;
        	for(int i = 0; i < yf; i++)
        		for(int j = 0; j < xf; j++)
        			if(((fig1[i][j] == 1) || (fig2[i][j] == 1)) && (fig1[i][j] != fig2[i][j])) return false;
        	
    	}else return false;    	
    	return true;
    }
    
    private int countMarked(){
    	int res = 0;
    	for(int i = 0; i < mYTileCount; i++)
    		for(int j = 0; j < mXTileCount; j++)
    		if(mTileGrid[i][j] == 1) res++;
    	return res;
    }
    
    private boolean checkFigure(){
    	// A wrong number of marks fails at once, before any cropping or rotation.
    	if(countMarked() != mFigureView.cellsCount){
    		return false;
    	}
    	
    	int fig[][] = trimFig(mTileGrid);
    	int target[][] = trimFig(mFigureView.mTileGrid);
    	boolean res = false;
    	int cnt = 0;
    	
    	// Compares the unrotated figure first, then each of three clockwise rotations: at most
    	// four comparisons.
    	while(!res && (cnt < 4)){
    		res = compareFigs(fig, target);
    		if(!res){
    			target = trimFig(rotateFig(target));
    			cnt++;
    		}
    	}
    	
    	return res;
    }
    
    private void clearTry(){
    	for(int i = 0; i < mYTileCount; i++)
    		for(int j = 0; j < mXTileCount; j++)
    			if(mTileGrid[i][j] == 1) setTile(0, j, i);
    }
    
    /**
     * A position fits when no nonzero figure cell lands on a nonzero board cell. Both callers keep
     * the figure inside the grid.
     */
    private boolean matchFigure(int[][] fig, int x, int y){
    	for(int i = 0; i < fig.length; i++){
    		for(int j = 0; j < fig[0].length; j++){
    			if((mTileGrid[i + y][j + x] != 0) && (fig[i][j] != 0)) return false;
    		}
    	}			
    	return true;
    }
    
    private void putFigure(int[][]fig, int x, int y){
    	for(int i = 0; i < fig.length; i++){
    		for(int j = 0; j < fig[0].length; j++){
    			if(fig[i][j] != 0) setTile(mFigureView.mCurrColor + 2, j + x, i + y);
    		}
    	}    	
    }
    
    public boolean forceFigure(){
        boolean done = false;    	
    	int cnt = 4;
    	
    	
    	int tgt[][] = trimFig(mFigureView.mTileGrid);
    	
    	int tryX = 0;
    	int tryY = 0;
    	
    	// The player's partial marks are removed first, so they neither block placement nor stay
    	// on the board.
    	clearTry();
    	
    	while(!done && (cnt > 0)){
    		// The nextInt bound excludes the last fitting column and row; the scan below covers
    		// them.
    		tryX = RNG.nextInt(mXTileCount - tgt[0].length);
    		tryY = RNG.nextInt(mYTileCount - tgt.length);
    		if(matchFigure(tgt, tryX, tryY)){
    			putFigure(tgt, tryX, tryY);
    			done = true;
    		}
    		cnt--;
    	}
    	
    	if(!done){
	    	cnt = 4;
	    	// Fallback: scans every position row by row in up to four orientations and takes the
	    	// first fit.
	    	while(!done && (cnt > 0)){
		    	for(int i = 0; i < mYTileCount - tgt.length + 1; i++)
		        	for(int j = 0; j < mXTileCount - tgt[0].length + 1; j++){
		        		if(!done && matchFigure(tgt, j, i)){
		        			putFigure(tgt, j, i);
		        			done = true;
		        		}
		        	}
		    	if(!done) tgt = trimFig(rotateFig(tgt));
		    	cnt--;
	    	}
    	}
    	
    	if(done){
    		checkScore();
    		if(mGameType == TouchTetris.GAME_CLASSIC)
    			mFigureView.newFigure(Figures.GAME_TYPE_1_FIGURES);
    		else mFigureView.newFigure(Figures.GAME_TYPE_2_FIGURES);
    		mAcceptMove = false;
    		
	        invalidate();    		
    	}else{
    		mGameOver = true;
    		
            // saveSettings(-1) stores mHighScore, which has just been set to this score.
            if (mScore > mHighScore) {
            	mHighScore = mScore;
            	saveSettings(-1);
            }   		
    	}
    	
    	return done;
    }
    
    private void hitCell(int x, int y){
		setTile(1, x, y);
		if(checkFigure()){
			mNewFigure = true;
			mAcceptMove = false;
			applyFigure();
			if(mGameType == TouchTetris.GAME_CLASSIC) 
				mFigureView.newFigure(Figures.GAME_TYPE_1_FIGURES);
			else mFigureView.newFigure(Figures.GAME_TYPE_2_FIGURES);
			// Runs after applyFigure because checkRow counts only stamped cells, so the new figure
			// can complete rows.
			checkScore();
	        invalidate();			
		}else{
			invalidate_cell(x, y);
		}    	
    }
    
    public void touchCell(float px, float py, boolean motion_event){
    	// after a figure is completed, motion events are ignored until the next non-motion touch
    	if(!mPaused && !mGameOver && (mAcceptMove || !motion_event)){
    		if(!motion_event)mAcceptMove = true;
			// Example: with offset 7 and tile size 69, a touch at x 150 maps to (150 - 7) / 69 =
			// column 2. The int cast truncates toward zero, so points just left of the offset
			// still map to column 0.
			px = px - mXOffset;
			py = py - mYOffset;
			
			int xc = 0;
			int yc = 0;
			if (px != 0) xc = (int) px / mTileSize;
			if (py != 0) yc = (int) py / mTileSize;
			// Only empty cells get marked; touching a marked or placed cell does nothing.
			if ((xc >= 0) && (xc < mXTileCount) && (yc >= 0) && (yc < mYTileCount) && mTileGrid[yc][xc] == 0)
			{
			    hitCell(xc, yc);
			}
    	}    	
    }

	public Bundle saveState() {
	    Bundle map = new Bundle();
	    
	    map.putInt("mScore", mScore);
	    map.putInt("mHighScore", mHighScore);
	    map.putInt("mLvl", mLvl);
	    map.putInt("cellsCount", mFigureView.cellsCount);
	    	    	    
	    for(int i = 0; i < mTileGrid.length; i++){
	    	map.putIntArray("mTileGrid"+String.valueOf(i), mTileGrid[i]);
	    }
	    
	    for(int i = 0; i < mFigureView.mTileGrid.length; i++){
	    	map.putIntArray("mFigureTileGrid"+String.valueOf(i), mFigureView.mTileGrid[i]);
	    }
	    
	    return map;
	}	 
	
	/**
	 * Each grid row is replaced by its saved array, so saved rows must match the grid width. The
	 * game comes back paused.
	 */
	public void restoreState(Bundle icicle) {
	    mScore = icicle.getInt("mScore");
	    mHighScore = icicle.getInt("mHighScore");
	    mLvl = icicle.getInt("mLvl");
	    
	    for(int i = 0; i < mTileGrid.length; i++){
	    	mTileGrid[i] = icicle.getIntArray("mTileGrid"+String.valueOf(i));
	    }
	    
        for (int y = 0; y < mYTileCount; y++) {
            for (int x = 0; x < mXTileCount; x++) {
            	setTile(mTileGrid[y][x], x, y);
            }
        }
	    
	    for(int i = 0; i < mFigureView.mTileGrid.length; i++){
	    	mFigureView.mTileGrid[i] = icicle.getIntArray("mFigureTileGrid"+String.valueOf(i));
	    }
	    mFigureView.cellsCount = icicle.getInt("cellsCount");
	    mFigureView.invalidate();
	    
	    mNewFigure = false;
	    mAcceptMove = true;
	    
	    pause();
	}	    

	/**
	 * A negative score stores mHighScore instead; commit writes the preference synchronously.
	 */
	public void saveSettings(int score){
		if(mGameType == TouchTetris.GAME_CLASSIC)
		{
			if(score < 0)
				settings.edit().putInt("HighScore", mHighScore).commit();
			else
				settings.edit().putInt("HighScore", score).commit();			
		}else
		{
			if(score < 0)
				settings.edit().putInt("HighScoreAdvanced", mHighScore).commit();
			else
				settings.edit().putInt("HighScoreAdvanced", score).commit();			
		}
	}
}

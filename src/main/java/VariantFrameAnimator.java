import moon.parallax.Sprite;
import moon.parallax.SpriteLayers;
import moon.utils.ImageLoader;

/**
 * Each state plays one of the frame tables built in init, one entry per advanceFrame call, and the
 * entry goes to setOriginX.
 */
public class VariantFrameAnimator 
{
	public ImageLoader resource;
    public Sprite sprite;
    
  /**
   * Tables hold frame numbers. The wrap literals in advanceFrame equal these lengths, so resizing
   * a table means changing both.
   */
  public byte[] walkLeftFrames;
  public byte[] walkRightFrames;
  public byte[] forehandFrames;
  public byte[] backhandFrames;
  public byte[] volleyFrames;
  public byte[] victoryFrames;
  public byte[] forehandWindUpFrames;
  public byte[] backhandWindUpFrames;
  public byte[] standFrames;
  public byte[] tossFrames;
  public byte[] serveFrames;
  
  /**
   * Handled states are 0 to 10. Others keep the current frame, but the sprite is still
   * repositioned. frameIndex must stay below the current table's length.
   */
  public byte state = 0;
  public byte frameIndex = 0;
  /**
   * One-shot nudge: added to the position on the next advanceFrame, then cleared.
   */
  public int offsetX = 0;
  public int offsetY = 0;
  /**
   * Both start at 0 until setPosition is called.
   */
  public int posX;
  public int posY;
  
  public byte variant;

    /**
     * Must run first, since sprite and every table are null until then. var decides which image
     * loadVictoryImage reloads.
     */
    public void init(String path, byte var) 
    {
        variant = var;
        resource = new ImageLoader();
        resource.load(path);
        sprite = new Sprite();
        sprite.setImage(resource);
        sprite.setClip(49, 0);
        sprite.setOriginX(0);
       
        walkLeftFrames = new byte[8];
        walkLeftFrames[0] = 3;
        walkLeftFrames[1] = 4;
        walkLeftFrames[2] = 5;
        walkLeftFrames[3] = 6;
        walkLeftFrames[4] = 7;
        walkLeftFrames[5] = 0;
        walkLeftFrames[6] = 1;
        walkLeftFrames[7] = 2;
        
        walkRightFrames = new byte[8];
        walkRightFrames[0] = 9;
        walkRightFrames[1] = 10;
        walkRightFrames[2] = 11;
        walkRightFrames[3] = 12;
        walkRightFrames[4] = 13;
        walkRightFrames[5] = 14;
        walkRightFrames[6] = 15;
        walkRightFrames[7] = 8;
        
        forehandFrames = new byte[7];
        forehandFrames[0] = 17;
        forehandFrames[1] = 18;
        forehandFrames[2] = 19;
        forehandFrames[3] = 20;
        forehandFrames[4] = 19;
        forehandFrames[5] = 18;
        forehandFrames[6] = 17;
        
        forehandWindUpFrames = new byte[2];
        forehandWindUpFrames[0] = 17;
        forehandWindUpFrames[1] = 16;
                
        backhandFrames = new byte[7];
        backhandFrames[0] = 22;
        backhandFrames[1] = 23;
        backhandFrames[2] = 24;
        backhandFrames[3] = 25;
        backhandFrames[4] = 24;
        backhandFrames[5] = 23;
        backhandFrames[6] = 22;
        backhandWindUpFrames = new byte[2];
        backhandWindUpFrames[0] = 21;
        backhandWindUpFrames[1] = 22;
  
        volleyFrames = new byte[3];
        volleyFrames[0] = 26;
        volleyFrames[1] = 27;
        volleyFrames[2] = 28;
        
        victoryFrames = new byte[7];
        victoryFrames[0] = 0;
        victoryFrames[1] = 1;
        victoryFrames[2] = 2;
        victoryFrames[3] = 3;
        victoryFrames[4] = 2;
        victoryFrames[5] = 1;
        victoryFrames[6] = 0;
        
        // Three copies of frame 29: state 0 stays on one still frame while its index cycles.
        standFrames = new byte[3];
        standFrames[0] = 29;
        standFrames[1] = 29;
        standFrames[2] = 29;
       
        tossFrames = new byte[1];
        tossFrames[0] = 30;
        
        serveFrames = new byte[4];
        serveFrames[0] = 31;
        serveFrames[1] = 32;
        serveFrames[2] = 23;
        serveFrames[3] = 22;
    }
          
    public void addToLayers() 
    {    	
        SpriteLayers.addClipSprite(sprite);
    }
    
    
    /**
     * Places the sprite without the offsets. z only goes to setDepth and is not stored.
     */
    public void setPosition(int x, int y, int z) 
    {
        posX = x; 
        posY = y;
        sprite.setPosition(posX, posY);
        sprite.setDepth(z);
    }
    
    public void advanceFrame()
    {
    	switch(state)
    	{
    		case 0:
                 sprite.setOriginX(standFrames[frameIndex]);
                 frameIndex++;
                 if(frameIndex == 3) frameIndex = 0;
    		     break;
    		case 1:
    			 sprite.setOriginX(walkLeftFrames[frameIndex]);
                 frameIndex++;
                 if(frameIndex == 8) frameIndex = 0;
    		     break;
    		case 2:
                 sprite.setOriginX(walkRightFrames[frameIndex]);
                 frameIndex++;
                 if(frameIndex == 8) frameIndex = 0;
    		     break;
    		// The backhand wind-up shows 21, 22, then the backhand begins on 22 again, so that frame
    		// shows twice. The whole chain takes 9 ticks before reaching state 0.
    		case 3:
                 sprite.setOriginX(backhandWindUpFrames[frameIndex]);
                 frameIndex++;
                 if(frameIndex == 2) 
                 {
                 	// transition to the backhand after its wind-up
                 	frameIndex = 0;
                 	state = 4;
                 }
    		     break;
    		case 4:
                 sprite.setOriginX(backhandFrames[frameIndex]);
                 frameIndex++;
                 if(frameIndex == 7) 
                 {
                 	frameIndex = 0;
                 	state = 0; // return to standing after the backhand
                 }
    		     break;
    		// The forehand wind-up shows 17, 16, then the forehand opens on 17. The two take 9 ticks
    		// before reaching state 0.
    		case 5:
                 sprite.setOriginX(forehandWindUpFrames[frameIndex]);
                 frameIndex++;
                 if(frameIndex == 2) 
                 {
                 	// play the forehand after its wind-up
                 	frameIndex = 0;
                 	state = 6;
                 }                
    			 break;
    		case 6:
 				 sprite.setOriginX(forehandFrames[frameIndex]);
                 frameIndex++;
                 if(frameIndex == 7) 
                 {
                 	frameIndex = 0;
                 	state = 0; // return to standing after the forehand
                 }
    		     break;
    		case 7:
                 sprite.setOriginX(volleyFrames[frameIndex]);
                 frameIndex++;
                 if(frameIndex == 3) 
                 {
                 	frameIndex = 0;
                 	state = 0; // return to standing after the volley
                 }
    		     break;
    		case 8:
                 sprite.setOriginX(victoryFrames[frameIndex]);
                 frameIndex++;
                 if(frameIndex == 7) frameIndex = 0;
    		     break;
    		// frameIndex is not advanced, so the single toss frame holds. setState enters with
    		// index 0.
    		case 9:
                 sprite.setOriginX(tossFrames[frameIndex]);
    		     break;
    		case 10:
                 sprite.setOriginX(serveFrames[frameIndex]);
                 frameIndex++;
                 if(frameIndex == 4) 
                 {
                 	frameIndex = 0;
                 	state = 0; // return to standing after the serve
                 }
    		     break;
    	}                
    	
        // Runs for every state, so offsets are used up even when no frame changes.
        sprite.setPosition(posX + offsetX, posY + offsetY);
        offsetX = 0;
        offsetY = 0;
    }
    
    /**
     * The reset keeps frameIndex inside the new table. Leaving a walk at index 7 for the volley
     * (length 3) would otherwise overrun.
     */
    public void setState(byte newState) 
    {
        frameIndex = 0;
        state = newState;
    }
        
    /**
     * Reloads the image chosen by variant and restarts in victory state 8 at its first frame. The
     * sprite's image is cleared before the old loader is dropped.
     */
    public void loadVictoryImage() 
    { 
        sprite.setImage(null);
        resource = new ImageLoader();
        if (variant == 0) resource.load("/g/22");
        else resource.load("/g/27");
        sprite.setImage(resource);
        this.setState((byte)8);
    }
    
    public byte getState() { return state; }    
}

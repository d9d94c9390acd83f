import moon.parallax.Sprite;
import moon.parallax.SpriteLayers;
import moon.utils.ImageLoader;

/**
 * Each state plays one of the frame tables built in init, one entry per advanceFrame call, and the
 * entry goes to setOriginX.
 */
public class FrameAnimator 
{
	public ImageLoader resource;
    public Sprite player;
    
  /**
   * Tables hold frame numbers. Each state's wrap check in advanceFrame compares against a literal
   * equal to its table's length, so resizing a table means changing both.
   */
  public byte[] walkFrames;
  public byte[] jumpFrames;
  public byte[] fallFrames;
  public byte[] attackFrames;
  public byte[] hurtFrames;
  public byte[] idleFrames;
  public byte[] landFrames;
  public byte[] crouchFrames;
  public byte[] blinkFrames;
  public byte[] deathFrames;
  public byte[] castFrames;
  
  /**
   * Handled states are 0 to 10. Any other value leaves the frame unchanged, but advanceFrame still
   * moves the sprite. frameIndex must stay below the length of the current state's table.
   */
  public byte state = 0;
  public byte frameIndex = 0;
  /**
   * One-shot nudge: added to the position on the next advanceFrame, then cleared.
   */
  public int offsetX = 0;
  public int offsetY = 0;
  public int posX = 100;
  public int posY = 80;
  
  public int variant;

    /**
     * Must run first, since player and every table are null until then. var decides which image
     * loadVictoryImage reloads later.
     */
    public void init(String path, byte var) 
    {
        variant = var;
        resource = new ImageLoader();
        resource.load(path);
        player = new Sprite();
        player.setImage(resource);
        player.setClip(49, 0);
        player.setOriginX(0);
       
        walkFrames = new byte[8];
        walkFrames[0] = 3;
        walkFrames[1] = 4;
        walkFrames[2] = 5;
        walkFrames[3] = 6;
        walkFrames[4] = 7;
        walkFrames[5] = 0;
        walkFrames[6] = 1;
        walkFrames[7] = 2;
        
        jumpFrames = new byte[8];
        jumpFrames[0] = 9;
        jumpFrames[1] = 10;
        jumpFrames[2] = 11;
        jumpFrames[3] = 12;
        jumpFrames[4] = 13;
        jumpFrames[5] = 14;
        jumpFrames[6] = 15;
        jumpFrames[7] = 8;
        
        fallFrames = new byte[7];
        fallFrames[0] = 17;
        fallFrames[1] = 18;
        fallFrames[2] = 19;
        fallFrames[3] = 20;
        fallFrames[4] = 19;
        fallFrames[5] = 18;
        fallFrames[6] = 17;
        
        landFrames = new byte[2];
        landFrames[0] = 17;
        landFrames[1] = 16;
                
        attackFrames = new byte[7];
        attackFrames[0] = 22;
        attackFrames[1] = 23;
        attackFrames[2] = 24;
        attackFrames[3] = 25;
        attackFrames[4] = 24;
        attackFrames[5] = 23;
        attackFrames[6] = 22;
        crouchFrames = new byte[2];
        crouchFrames[0] = 21;
        crouchFrames[1] = 22;
  
        hurtFrames = new byte[3];
        hurtFrames[0] = 26;
        hurtFrames[1] = 27;
        hurtFrames[2] = 28;
        
        idleFrames = new byte[7];
        idleFrames[0] = 0;
        idleFrames[1] = 1;
        idleFrames[2] = 2;
        idleFrames[3] = 3;
        idleFrames[4] = 2;
        idleFrames[5] = 1;
        idleFrames[6] = 0;
        
        // All three entries are frame 29, so state 0 holds one still frame while counting through
        // three ticks.
        blinkFrames = new byte[3];
        blinkFrames[0] = 29;
        blinkFrames[1] = 29;
        blinkFrames[2] = 29;
       
        deathFrames = new byte[1];
        deathFrames[0] = 30;
        
        castFrames = new byte[4];
        castFrames[0] = 31;
        castFrames[1] = 32;
        castFrames[2] = 23;
        castFrames[3] = 22;
    }
          
    public void addToLayers() 
    {    	
        SpriteLayers.addClipSprite(player);
    }
    
    
    /**
     * Places the sprite without the offsets. z only goes to setDepth and is not stored.
     */
    public void setPosition(int x, int y, int z) 
    {
        posX = x; 
        posY = y;
        player.setPosition(posX, posY);
        player.setDepth(z);
    }
    
    public void advanceFrame()
    {
    	switch(state)
    	{
    		case 0:
                 player.setOriginX(blinkFrames[frameIndex]);
                 frameIndex++;
                 if(frameIndex == 3) frameIndex = 0;
    		     break;
    		case 1:
    			 player.setOriginX(walkFrames[frameIndex]);
                 frameIndex++;
                 if(frameIndex == 8) frameIndex = 0;
    		     break;
    		case 2:
                 player.setOriginX(jumpFrames[frameIndex]);
                 frameIndex++;
                 if(frameIndex == 8) frameIndex = 0;
    		     break;
    		// Crouch shows 21, 22, then chains into attack, which opens on 22 as well, so that
    		// frame shows twice. Crouch plus attack take 9 ticks before reaching state 0.
    		case 3:
                 player.setOriginX(crouchFrames[frameIndex]);
                 frameIndex++;
                 if(frameIndex == 2) 
                 {
                 	// transition to attack after crouch
                 	frameIndex = 0;
                 	state = 4;
                 }
    		     break;
    		case 4:
                 player.setOriginX(attackFrames[frameIndex]);
                 frameIndex++;
                 if(frameIndex == 7) 
                 {
                 	frameIndex = 0;
                 	state = 0; // return to idle after attack
                 }
    		     break;
    		// Land shows 17, 16, then fall opens on 17 again. Land plus fall take 9 ticks before
    		// reaching state 0.
    		case 5:
                 player.setOriginX(landFrames[frameIndex]);
                 frameIndex++;
                 if(frameIndex == 2) 
                 {
                 	// play fall animation after land
                 	frameIndex = 0;
                 	state = 6;
                 }                
    			 break;
    		case 6:
 				 player.setOriginX(fallFrames[frameIndex]);
                 frameIndex++;
                 if(frameIndex == 7) 
                 {
                 	frameIndex = 0;
                 	state = 0; // return to idle after fall
                 }
    		     break;
    		case 7:
                 player.setOriginX(hurtFrames[frameIndex]);
                 frameIndex++;
                 if(frameIndex == 3) 
                 {
                 	frameIndex = 0;
                 	state = 0; // return to idle after hurt
                 }
    		     break;
    		case 8:
                 player.setOriginX(idleFrames[frameIndex]);
                 frameIndex++;
                 if(frameIndex == 7) frameIndex = 0;
    		     break;
    		// frameIndex is not advanced, so the one death frame holds. Entering through setState
    		// keeps the index at 0.
    		case 9:
                 player.setOriginX(deathFrames[frameIndex]);
    		     break;
    		case 10:
                 player.setOriginX(castFrames[frameIndex]);
                 frameIndex++;
                 if(frameIndex == 4) 
                 {
                 	frameIndex = 0;
                 	state = 0; // return to idle after cast
                 }
    		     break;
    	}                
    	
        // Runs for every state, so offsets are used up even on a tick that changes no frame.
        player.setPosition(posX + offsetX, posY + offsetY);
        offsetX = 0;
        offsetY = 0;
    }
    
    /**
     * The reset keeps frameIndex inside the new table. Leaving walk at index 7 for crouch (length
     * 2) would otherwise index past the end.
     */
    public void setState(byte newState) 
    {
        frameIndex = 0;
        state = newState;
    }
        
    /**
     * Reloads the image chosen by variant (0 or anything else) and restarts in idle state 8 from
     * its first frame. The sprite's image is cleared before the old loader is dropped.
     */
    public void loadVictoryImage() 
    { 
        player.setImage(null);
        resource = null;        
        resource = new ImageLoader();
        if (variant == 0) resource.load("/g/23");
        else resource.load("/g/28");
        player.setImage(resource);
        this.setState((byte)8);
    }
    
    public byte getState() { return state; }
}

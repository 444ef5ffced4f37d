import javax.microedition.lcdui.Graphics;

/**
 * Draws the title screen with Diva dancing and a blinking
 * press-key prompt.
 */
public class Dancer
{

  //----------------------------------------------------------------
  // Fields
  //----------------------------------------------------------------

  SoundPlayer     sound;         // sound player, obviously
  ImageCache      images;        // our cached images

  // Diva's animation sequences

  byte         frameIndex  = 0;            // Diva's current animation index
  byte         pose    = 0;
  byte         phase         = 0;

  // dance animation sequence

  byte[]	    frameSequence = { 1, 1, 3, 3 };

  byte[]        blinkFrames   = { 0, 1, 2, 1, 3 };
  byte[]        eyeFrames     = { 0, 0, 1, 1, 0 };

  byte         tickCount     = 0;  // prompt blink counter






  //----------------------------------------------------------------
  // Constructors
  //----------------------------------------------------------------

  /**
   * Creates the title screen and starts the splash tune.
   * 
   * @param   sound          Reference to the game's sound player.
   * @param   images         Static reference to the cached images.
   */
  public Dancer( SoundPlayer sound, ImageCache images )
  {
    this.sound  = sound;
    this.images = images;

    // Starts the splash tune as soon as the title screen is built.
    sound.playSplash();
  }


  /**
   * Main screen refresh loop for this game.
   * 
   * @param    g  Graphics context
   */
  public void draw( Graphics g )
  {
    // paint our offset border

    g.setColor( 0x00FFFFFF );
    // Clears the whole screen to white, including outside the base area, before clipping to it.
    g.fillRect( 0, 0, DivaDeeDancing.screenWidth, DivaDeeDancing.screenHeight );

    // paint our small display

    g.setClip(  DivaDeeDancing.offsetX, DivaDeeDancing.offsetY, DivaDeeDancing.baseWidth, DivaDeeDancing.baseHeight );

    // background
    g.drawImage( images.getLobbyBackground(), 
    				  DivaDeeDancing.offsetX, DivaDeeDancing.offsetY, 
    				  Graphics.LEFT | Graphics.TOP );

    drawDancer( g );
  }


  /**
   * Draws Diva dancing and the blinking press-key prompt.
   */
  public void drawDancer( Graphics g )
  {

	// advance only increments frameIndex, so the wrap happens here before indexing.
	if( frameIndex >= frameSequence.length )
	{
	  frameIndex = 0;  // restart animation sequence
	}

	// dancer
	g.drawImage( images.getDivaFrame( frameSequence[ frameIndex ] ), 
				DivaDeeDancing.offsetX + DivaDeeDancing.baseWidth / 2  + 20, 
				DivaDeeDancing.offsetY + 93, 
				Graphics.BOTTOM | Graphics.RIGHT );
	    // prompt animation
	tickCount++;

		      // tickCount rises on every draw. Values 1 to 3 show the prompt, 4 to 6 hide it, and
		      // 7 resets to 0, so the prompt is on for 3 of every 7 draws.
		      if( tickCount < 4 )
		      {
		        // draw prompt
		        g.drawImage(  images.getLobbyPressImage(), 
		        				   DivaDeeDancing.offsetX + DivaDeeDancing.baseWidth / 2 , 
		        				   DivaDeeDancing.offsetY  + 85, 
		        				   Graphics.HCENTER | Graphics.BOTTOM );
		      }
	else if( tickCount > 6 )
	{
		tickCount = 0;
	}
  }


  /**
   * Advances Diva's dance animation by one frame.
   */
  public void advance()
  {
		// Called once per tick. The blink follows draws instead, so the two can run at different
		// rates.
		frameIndex++;
  }
}

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Responsible for reading in a step file into memory and then
 * displaying the arrow notes and user hits.
 */
public class Stage
{
  //----------------------------------------------------------------
  // Fields
  //----------------------------------------------------------------

  GameScreen   screen;        // our main game object
  ImageCache   images;        // our cached images
  SoundPlayer     sound;         // our currently loaded stage audio
  LevelData   levels;     // our current step file


  // Graphics constants subject to change if the size of the 
  // display ever does.

  private     boolean       autoAdvance = false;  // debugging only

  // x,y coordinates of current beat's combo hit coordinates

  private      byte[]        columnX     = { 2, 12, 20, 28 };  // x
  /**
   * Bar positions for lanes 0 to 3, used for the row sitting on the dance bar. Pattern rows must
   * be at most 4 wide.
   */
  private      byte[]        columnY     = { 4, 3, 3, 4 };    // y


  // Internal constants and hit result results

  static final byte  ARROW_1 = 1;
  /**
   * Lane values are 1-based; 0 in pressed or expectedLane means no lane.
   */
  static final byte  ARROW_2 = 2;
  static final byte  ARROW_3 = 3;
  static final byte  ARROW_4 = 4;


  // User input state

  private     byte           pressed     = 0;   // last user hit
  private     byte           expectedLane = 0;   // lane to press for


  // Game State

  private     byte           hitLane     = 0;
  private     boolean       waiting     = true;
  private     boolean       hit         = false;
  private     int          score       = 0;


  // Game Information and Options

  private      boolean       finished    = false;
  private      byte[][]        pattern;       // the step file data


  // Bottom and top of the arrow steps

  private      int          boardBottom   = 85;        // main board bottom coordinate
  private      int          boardTop      = 18;        // main board top coordinate

  private      byte           laneSpacing   = 9;        // separation of FULL notes in steps
  private      byte           noteWidth     = 10;       // width of FULL note + white space to either side

  private      byte           visibleRows  = 6;        // # of rows: 1 held, minus 1 for fixed arrows

  private      int          laneOffset    = 2;
  /**
   * Copies laneSpacing at construction, which is declared above, so this is 9.
   */
  private      byte           columnSpacing = laneSpacing;

  /**
   * Integer division: (85 - 18) / 6 = 67 / 6 = 11 pixels per row.
   */
  private      int          rowHeight     = ( boardBottom - boardTop ) 
                                             / visibleRows;

    
  private     int          row            = 0;  // current row position
  private     int          rowCount           = 0;  // number of steps in level
  private     int          endRow         = 0;  // final row position
  /**
   * Holds the level's lane count, which GameScreen passes to setDelay as a speed level.
   */
  private     byte           difficulty    = 0;  // delay time between steps

  private     int          ticks          = 0;  // for beginning display
  private     int          misses         = 0;  // number of misses in level
  private     boolean       revealed       = false; // for beginning display
  private     byte           revealTicks    = 0;  // ready message duration
  /**
   * The banner shows until revealTicks exceeds this, that is for 9 draws.
   */
  private     byte           revealDelay    = 8;  // waiting time for level start


  // Diva's dance frame sequences
  private byte[][] patterns = {

    {0,1,0,1,0,2,0,3},    
    {3,4,3,4,1,2,5,6,5},
    {1,5,6,5,6},
    {3,4,3,4,1,2,5,6,5},
    {3,4,3,4,1,2,5,6,5},
    
  };



  
  // x-coordinates of Diva dancing at the bottom of screen

  private     byte           xOffsets[] = { 67, 65, 71, 60, 52, 66, 67, 53, 64, 55, 74 };


  private     byte[]        currentPattern;    // currently selected pattern
  private     byte           patternStep;       // Diva's current frame in the pattern
  private     byte           patternIndex;      // index into arrays

  private     byte           streak;            // combo streak
  private     byte           combos;            // dance patterns reached by a streak

  static final byte  SPRITE_CLAP     = 3;

  static final byte  SPRITE_SHAKE    = 5;
  static final byte  SPRITE_SPIN     = 4;
  static final byte  SPRITE_WAVE     = 3;



  // Message Bob

  private      byte          phase;
  private     byte           bobFrame    = 0;
  private     byte           danceFrame  = 0; 

  private     byte[]        hitX      = { 0, 9, 17, 25 };

  private     byte[]        bobX      = { 60, 60, 60, 60  };
  private     byte[]        bobY      = { 20, 70, 20, 70  };


  // Animated character sprite

  private     byte[]	       frameSequence  = { 0, 1, 2, 1, 3, 0, 1, 0, 1 };  // "shake-it" animation
  private     byte           frameIndex;    // current animation frame
  private     byte           hitCount;      // animation count


  // Arrow destination coordinates in arrow graphic

  private     int[]        targetX   = { 55, 75, 95 };  


  // Animated character sprite data

  private     int[]        noteX     = new int  [3]; // sprite x coordinates
  private     int[]        noteY     = new int  [3]; // sprite y coordinates

  private     byte[]        noteState = new byte [3]; // where sprite is
  private     byte[]        noteFrame = new byte [3]; // current frame


  // Possible sprite states
  static final byte  NOTE_NONE    = 0;  // hidden
  static final byte  NOTE_FALLING = 1;  // falling in
  static final byte  NOTE_CAUGHT  = 2;  // hit
  static final byte  NOTE_MISSED  = 3;  // you missed


  // Special Effects

  private    byte[]           beatPattern   = {0,0,1,1,0,1,0,1,1,1,0,0,1,0,1,0,0};
  private    byte             beatIndex     = 0;


  static Random  random  = new Random();  // used for random generation


  //----------------------------------------------------------------
  // Constructors
  //----------------------------------------------------------------

  public Stage()
  {
  }

  public Stage( GameScreen screen, SoundPlayer sound, ImageCache images )
  {
    this.screen = screen;
    this.sound  = sound;
    this.images = images;

    levels = new LevelData();
  }

  //----------------------------------------------------------------
  // Drawing Routines
  //----------------------------------------------------------------

  /**
   * Main screen refresh loop for this game.
   * 
   * @param    g  Graphics context
   */
  public void draw( Graphics g )
  {
    g.setFont( Font.getFont( Font.FACE_SYSTEM,
                             Font.STYLE_PLAIN,
                             Font.SIZE_SMALL ) );
    // paint our small display
    g.setClip( DivaDeeDancing.offsetX, DivaDeeDancing.offsetY , DivaDeeDancing.baseWidth, DivaDeeDancing.baseHeight );

    drawBeat( g );
    
    if( hit )
    {
      g.setColor( ImageCache.colorYellow );

      // draw bar on hit lane
      g.drawImage( images.getArrowEffectImage( hitLane - 1 ), 
                                                     DivaDeeDancing.offsetX + hitX[ hitLane - 1 ] + 4, 
                                                     DivaDeeDancing.offsetY, 
                                                     Graphics.TOP | Graphics.LEFT );

      // hitLane is 1-based, so lane 1 draws at offsetX + 8 and lane 4 at offsetX + 35 (3 * 9 + 8).
      g.fillRect( ( ( hitLane - 1 ) * columnSpacing ) + DivaDeeDancing.offsetX  + 8 , 
                  DivaDeeDancing.offsetY + 15 , 
                  6, DivaDeeDancing.baseHeight );      
      
    }

    drawNotes( g );
    drawDiva( g );

    // sprite clip region
    g.setClip( 
                  DivaDeeDancing.offsetX + 56, DivaDeeDancing.offsetY + 19, 
                  66, 72 );

    drawNoteSprites( g );


    // main clip region
    g.setClip( DivaDeeDancing.offsetX, DivaDeeDancing.offsetY,  DivaDeeDancing.baseWidth, DivaDeeDancing.baseHeight );

    drawMessage( g );

    // Draw Score
    
    g.setColor( ImageCache.colorDarkBlue );
    g.drawString( Integer.toString( score ), 119 + DivaDeeDancing.offsetX, DivaDeeDancing.offsetY + 14 , 
                  Graphics.BOTTOM | Graphics.RIGHT );



    if( ! revealed )
    {
      // Draw Stage Clear
    	g.setColor( ImageCache.colorBlack );
    	
    	g.fillRect( DivaDeeDancing.offsetX + 64 - 40, DivaDeeDancing.offsetY + 30 , 80, 30 );
    	
    	
      g.setColor( 0x00FFFFFF );

      if( screen.getLevel() > GameScreen.CRAZY_LEVEL )
      {
        g.drawString( "Crazy Mode", 64 + DivaDeeDancing.offsetX, 36 + DivaDeeDancing.offsetY , 
                      Graphics.HCENTER | Graphics.TOP );
      }
      else
      {
        g.drawString( "Stage " + screen.getLevel(), 64 + DivaDeeDancing.offsetX, 36 + DivaDeeDancing.offsetY, 
                      Graphics.HCENTER | Graphics.TOP );
      }

      g.drawString( "Ready", 64 + DivaDeeDancing.offsetX, 46 + DivaDeeDancing.offsetY, 
                    Graphics.HCENTER | Graphics.TOP );
    }

    // Cleared after drawing, so each registered hit shows for one frame. tick treats a beat where
    // hit is still false as missed.
    hit = false;  // reset state

    if( revealed )
    {
      // Once revealed, the board scrolls one row per draw, not per tick. findExpectedLane must run
      // after the increment to pick the row just drawn on the bar.
      row++;
      findExpectedLane();
    }
    else
    {
      revealTicks++;

      if( revealTicks > revealDelay )
      {
        revealed = true;  // begin normal play sequence
      }
    }
  }



  /**
   * Draws the background and the blinking stage lights.
   */
  private void drawBeat( Graphics g )
  {
    // draw background image

    g.drawImage( images.getGameBackground(), DivaDeeDancing.offsetX, DivaDeeDancing.offsetY ,
                  Graphics.LEFT | Graphics.TOP );

    // Incremented before use, so the first frame after loadLevel shows index 1.
    beatIndex++;

    if( beatIndex >= beatPattern.length )
    {
      beatIndex = 0;  // restart animation sequence
    }

    if( beatPattern[ beatIndex ] == 1 )
    {
      g.drawImage( images.getGameLight(), 
                        DivaDeeDancing.offsetX + 57, DivaDeeDancing.offsetY + 17 , 
                        Graphics.LEFT | Graphics.TOP );
    }

    // The second light reads the pattern mirrored: beatIndex 0 reads index 16 of 17.
    if( beatPattern[ beatPattern.length - beatIndex - 1 ] == 1 )
    {
      g.drawImage( images.getGameLight(),
                        DivaDeeDancing.offsetX + 107, DivaDeeDancing.offsetY + 17 , 
                        Graphics.LEFT | Graphics.TOP );
    }
  }


  /**
   * Draws the arrow notes onscreen.
   */
  private void drawNotes( Graphics g )
  {
    // Seven rows (0 to visibleRows) are drawn. Row i = 0 sits on the dance bar; the others sit at
    // boardTop + (i - 1) * rowHeight, e.g. i = 6 gives 18 + 5 * 11 = 73.
    int  footStart = row - visibleRows;  // first visible note
    int  noteRow  = 0;

    for( int i = 0; i <= visibleRows; i++ )
    {
      noteRow = footStart + i;    // current note row onscreen

      // Rows before the start or past the end of the level stay blank, so the board fills in at
      // the start and empties at the end.
      if( noteRow >= rowCount || noteRow < 0 )
      {
        continue;
      }

      // draw arrow graphics in step note position

      for( int j = 0; j < pattern[ noteRow ].length; j++ )
      {
        if( pattern[ noteRow ][ j ] != 0 )
        {
          if( i == 0 )
          {
           // draw note aligned along the dance bar
           g.drawImage( images.getArrowImage( j ), 
                                    DivaDeeDancing.offsetX + columnX[ j ] + 4, 
                                    DivaDeeDancing.offsetY + columnY[ j ], 
                                    Graphics.TOP | Graphics.LEFT );
          }
          else
          {
            // draw other notes in step file
            g.drawImage( images.getArrowImage( j ),                                   
                                     DivaDeeDancing.offsetX + j * columnSpacing + laneOffset + 4, 
                                     DivaDeeDancing.offsetY + boardTop + ( i - 1 ) * rowHeight, 
                                     Graphics.TOP | Graphics.LEFT );
          }
        }
      }
    }
  }



  /**
   * Draws Diva's current dance frame at the bottom of the screen.
   */
  private void drawDiva( Graphics g )
  {
    // onMiss swaps to another pattern without resetting patternStep, so it is wrapped here
    // before indexing.
    if( patternStep >= currentPattern.length ){
      patternStep=0;
    }
    // xOffsets is indexed by the frame number, not by the position in the pattern.
    g.drawImage( images.getDivaFrame( currentPattern[ patternStep ] ), 
                      DivaDeeDancing.offsetX + xOffsets[ currentPattern[patternStep] ] + 8, 
                      DivaDeeDancing.offsetY + 86, 
                      Graphics.BOTTOM | Graphics.LEFT );
  }


  /**
   * Draws the message image at bob's current position.
   */
  private void drawMessage( Graphics g )
  {
    // Hidden while no note is expected.
    if( waiting )
    {
      return;
    }

    g.drawImage( images.getMessageImage( danceFrame ), 
                      DivaDeeDancing.offsetX + bobX[ bobFrame ] + 8, 
                      DivaDeeDancing.offsetY + bobY[ bobFrame ], 
                      Graphics.TOP | Graphics.LEFT );
  }

  
  /**
   * Displays flying notes on top of hit note.
   */
  private void drawNoteSprites( Graphics g )
  {
    for( int i = 0; i < 3; i++ )
    {
      if( noteState[ i ] != NOTE_NONE )
      {
          // Every visible sprite draws the same frame, picked by the shared frameIndex.
          g.drawImage( images.getPetImage(  frameSequence[ frameIndex ] ), 
                       DivaDeeDancing.offsetX + noteX[ i ] + 8, 
                       DivaDeeDancing.offsetY + noteY[ i ], 
                       Graphics.BOTTOM | Graphics.LEFT );
      }
    }
  }



  //----------------------------------------------------------------
  // Input Handling
  //----------------------------------------------------------------  

  /**
   * Loads a specific game level into memory.
   * 
   * @param    stageNumber  Level file number to load
   */
  public void loadLevel( byte stageNumber )
  {
    boolean  loaded = true;               // did we load the level

    // Only levels 1 to 10 have files. Higher numbers and unreadable files get a random grid.
    if( stageNumber <= GameScreen.CRAZY_LEVEL )
    {
     loaded = levels.loadLevel( stageNumber );  // load this level
    }
    else
    {
      levels.generateRandom();  // force a random level
    }

    if( ! loaded )
    {
      levels.generateRandom();  // level file could not be read
    }

    pattern = levels.getGrid();            // local reference to each note

    // For a file this is rows * lanes from its header; for a random grid it is 240.
    rowCount  = levels.getCellCount() ;    // number of rows in stage
    // The extra visibleRows let the last notes scroll down to the bar before the level ends.
    endRow   = rowCount + visibleRows;   // we need to get past the last steps


    // The lane count byte doubles as the speed level; random grids set 4, the fastest.
    difficulty = levels.getLaneCount(); // get our delay speed


    row      = 0;          // reset to beginning
    pressed  = 0;          // clear the last user input
    finished = false;      // level not finished yet
    score    = 0;          // reset the score information
    waiting  = true;       // reset for stage start
    ticks    = 0;          // reset immediately to start
    misses   = 0;          // you are perfect, well not yet
    combos = 0;

    // The tune index is zero-based: stage 1 plays tune 0.
    sound.playMusic( stageNumber - 1, 3 );  // start this stage's tune

    patternIndex = 0;


    currentPattern = patterns[patternIndex];
    patternStep    = 0;
    phase      = 0;
    beatIndex  = 0;


    // Sprites and hitCount are reset, so the bonus from the previous level does not carry over.
    resetNotes();

    // Reset last, so the banner shows and the board does not scroll until revealDelay passes.
    this.revealed       = false;  // set to begin game
    this.revealTicks    = 0;      // reset our ready display
  }


  /**
   * Gets the score after a user has finished a level.
   * 
   * @return   Score earned in this level.
   */
  public int getScore()
  {
          return score;
  }


  /**
   * Accessor method for misses. Used for high score purposes.
   * 
   * @return   Number of misses in this level.
   */
  public int getMisses()
  {
          return misses;
  }


  /**
   * Accessor method for the combo count. Used for showing results.
   * 
   * @return   Number of times the person successfully kept their combo
   *           onscreen.
   */
  public byte getCombos()
  {
    return combos;
  }


  /**
   * Accessor method to check the difficulty.
   * 
   * @return  Delay between beats.
   */
  public byte getDifficulty()
  {
    return difficulty;
  }


  /**
   * Advances the level by one beat: finishes the level at its end,
   * breaks the combo on a missed beat and updates the animations.
   */
  public void tick()
  {
    // all arrows have passed and full point count added to score
    if( row > endRow )
    {
      // Reached once row passes endRow, more than rowCount + 6 draws after the reveal.
      finished = true;
      screen.finishLevel();
      return;   // we are at the end of the level
    }

    // hit is cleared only by draw, so this counts a miss when no hit was registered since the last
    // frame. onMiss ignores rows without a note.
    if( ! hit )
    {
      onMiss();   // combo is broken, sorry
    }

    // advanceBob clears pressed, so a press counts only until the next tick.
    advanceBob();
    advancePattern();

    updateNotes();
  }


  /**
   * Checks to see whether or not the user's input was for the note
   * arrow at the bottom of the screen. If it was, display the
   * flying note image and increment the score.
   */
  public void checkHit()
  {
    // If no note is expected, ignore the input.

    if( waiting )
    {
      return;
    }

    if( autoAdvance )
    {
      // Forces a correct hit on every expected note.
      pressed = expectedLane;  // make sure you hit this arrow
    }

    if( pressed == expectedLane )
    {
      hitLane = pressed;
      hit   = true;

      // Points are 10 + patternIndex + a bonus for sprites caught on the last update. For example,
      // patternIndex 2 with two caught sprites gives 10 + 2 + 5 = 17.
      score  += 10;  // points for hitting this note
      score  += patternIndex; // bonus for going through more growth

      switch( hitCount )
      {
        case 1: score += 2; break;  // flashy
        case 2: score += 5; break;  // super flashy
        case 3: score += 10; break;  // show off for the king of kings

        default : break;
      }

      streak++;  // add this note to the streak

      // The sixth hit in a row moves to the next dance pattern, capped at the last one (index 4),
      // and restarts the streak.
      if( streak > 5 )  // after more than five hits in a row
      {
        if( patternIndex < patterns.length - 1 )
        {
          patternIndex++;
        }

        currentPattern = patterns[patternIndex];
        patternStep = 0;
        streak      = 0;
        combos++;

        spawnNote();  // pop up a note
      }

      // danceFrame cycles 1, 2, 3 while hitting; only a miss sets it to 0.
      danceFrame++;

      if( danceFrame > 3 )
      {
        danceFrame = 1;  // start up joyful dance animation
      }
    }
  }


  /**
   * Records the lane the user pressed and checks it unless this beat
   * was already hit.
   * 
   * @param    lane  Lane pressed by the user
   */
  public void setInput( byte lane )
  {
    pressed = lane;

    // Only the first correct press on a beat scores; later presses only overwrite pressed.
    if( ! hit )
    {
      checkHit();
    }
  }


  /**
   * Breaking the combo is breaking our hearts.
   */
  public void onMiss()
  {
    if( waiting )
    {
      return;  // we cannot miss or keep hitting if not dancing
    }

    // Each missed beat counts once, and GameScreen rates the level by this total.
    misses++;  // increment the number of misses in this level
    streak   = 0;  // you broke it, buddy
    // Any miss drops back to the first dance pattern; patternStep is left for drawDiva to
    // wrap.
    patternIndex = 0;   // you did it now, babe

    currentPattern = patterns[patternIndex];
    danceFrame   = 0;   // puppy dog eyes for you

    // Sends every sprite back out, caught ones included.
    missAllNotes();  // this will send each note off
  }


  /**
   * Update bob's current animation sequence.
   */
  private void advanceBob()
  {
    pressed = 0;  // reset the user input so it fails without correct input

    ticks++;     // keep increasing the duration counter
    bobFrame++;

    // Cycles 0 to 3, matching the four entries of bobX and bobY.
    if( bobFrame >= bobX.length )
    {
      bobFrame = 0;  // restart bob's animation
    }
  }


  /**
   * Finds the lane of the note that has reached the bottom of the
   * screen. If there is none, the stage waits without expecting input.
   */
  private void findExpectedLane()
  {
    expectedLane = 0;  // not found yet
    waiting = false;  // we are in the middle of a beat

    // verify pattern
    byte[]  notes = null;

    // After draw increments row, row - visibleRows - 1 is the row just drawn on the bar (footStart
    // of the previous frame).
    int   stepIndex  = row - visibleRows - 1;
    boolean found    = false;

    // make sure we have into valid range
    if( stepIndex < 0 || stepIndex >= rowCount )
    {
      // Outside the level nothing is expected, so input and misses are ignored.
      this.waiting = true;
      return;
    }

    notes = pattern[ stepIndex ];

    // find the expected note on the bottom
    for( int i = 0; i < notes.length && ! found; i++ )
    {
      if( notes[ i ] != 0 )
      {
        found  = true;
        // Lanes are reported 1-based, and only the leftmost note in a row counts.
        expectedLane = (byte) ( i + 1 );
      }
    }


    // Empty rows also set waiting, so they cannot be missed.
    if( expectedLane == 0 || ! found )
    {
      this.waiting = true;  // expect null note coming next
    }
  }


  /**
   * Handle gamepad user inputs.
   * 
   * @param    action  Game action of key pressed
   */
  public void handleGameAction( int action )
  {
    switch( action )
    {
    // Directions map LEFT, DOWN, UP and RIGHT to lanes 1 to 4.
    case Canvas.UP: 
      setInput( ARROW_3 );
      break;  // pass arrow mask

    case Canvas.LEFT: 
      setInput( ARROW_1 );
      break;  // pass arrow mask

    case Canvas.RIGHT: 
      setInput( ARROW_4 );
      break;  // pass arrow mask

    case Canvas.DOWN: 
      setInput( ARROW_2 );
      break;  // pass arrow mask

    // FIRE is accepted but does nothing.
    case Canvas.FIRE: break;
    }
  }


  /**
   * Handle user key inputs.
   * 
   * @param    keyCode  Key code of key pressed
   */
  public void handleKey( int keyCode )
  {
    boolean  arrowKey = false;  // was it a game operation key

    // Numerals are more efficient
    switch( keyCode )
    {
    // Keypad 1, 5, 2 and 3 map to lanes 1 to 4, mirroring LEFT, DOWN, UP and RIGHT.
    case Canvas.KEY_NUM1: setInput( ARROW_1 ); arrowKey = true; break;
    case Canvas.KEY_NUM2: setInput( ARROW_3 ); arrowKey = true; break;
    case Canvas.KEY_NUM5: setInput( ARROW_2 ); arrowKey = true; break;
    case Canvas.KEY_NUM3: setInput( ARROW_4 ); arrowKey = true; break;

    default   : break;
    }

    // Any other key falls back to the device's game action for that key code.
    if( ! arrowKey )
    {
            handleGameAction( screen.getGameAction( keyCode ) );
    }
  }


  static int randomInt()
  {
    return Math.abs( random.nextInt() );
  }


  static int randomBelow( int max )
  {
    // The remainder lies strictly between -max and max, so the result is 0 to max - 1. max must
    // not be 0.
    return Math.abs( random.nextInt() % max );
  }


  //----------------------------------------------------------------
  // Animation State Machine Methods
  //----------------------------------------------------------------

  /**
   * Initialize program state.
   */
  private void resetNotes()
  {
    hitCount = 0;

    for( int i = 0; i < 3; i++ )
    {
      noteState[ i ] = NOTE_NONE;
      noteFrame [ i ] = 0;

      // 130 is the right edge past which updateNotes hides sliding sprites.
      noteX [ i ] = 130;  // offscreen
      noteY [ i ] = 90;
    }
  }


  /**
   * Start up the animation for previously hidden note.
   */
  private void spawnNote()
  {
    // rotate through notes
    boolean found = false;

    // Reuses the first hidden or sent-off slot. If all three are falling or caught, no sprite is
    // added.
    for( int i = 0; i < noteState.length && ! found; i++ )
    {
      if( noteState[ i ] == NOTE_MISSED  
          ||  noteState[ i ] == NOTE_NONE )
      {
        noteState[ i ] = NOTE_FALLING;
        found   = true;
      }
    }
  }


  /**
   * Just simply set all notes as missed.
   */
  private void missAllNotes()
  {
    for( int i = 0; i < 3; i++ )
    {
      noteState[ i ] = NOTE_MISSED;
    }
  }


  /**
   * Update the note's current animation frame.
   */
  private void updateNotes()
  {
    int  missedCount  = 0;

    // Recounted each tick as the number of caught sprites (0 to 3); checkHit uses it for its
    // bonus.
    hitCount = 0;

    for( int i = 0; i < 3; i++ )
    {
      switch( noteState[ i ] )
      {
        case NOTE_FALLING:

          // slide in from the right
          noteX[i] -= 10;

          // Slot 0 starting at 130 moves 120, ..., 60, 50; 50 < 55, so it snaps to 55 and is
          // caught.
          if( noteX[ i ] < targetX[ i ] )
          {
            noteX [ i ] = targetX[ i ];  // reset the x boundary
            noteState[ i ] = NOTE_CAUGHT;
            noteFrame[ i ] = frameIndex;
          }

        break;

        case NOTE_CAUGHT:

          // animate hit arrow

          frameIndex++;

          // frameIndex is shared, so it advances once per caught sprite each tick and wraps after
          // 9 frames.
          if( frameIndex >= frameSequence.length )
          {
            frameIndex = 0;  // restart animation sequence
          }

          noteFrame [ i ] = frameIndex;

          hitCount++;

        break;

        case NOTE_MISSED:

          // slide back out to the right

          noteX [ i ] += 10;

          // Beyond 130 the slot is hidden and free for spawnNote.
          if( noteX [ i ] > 130 )
          {
            noteState[ i ] = NOTE_NONE;
            missedCount++;
          }

        break;

        default : break;
      }

    }

  }


  public void advancePattern()
  {
    // Wrapped in drawDiva, not here.
    patternStep++;
  }

}

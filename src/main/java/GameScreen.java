import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

/**
 * Main Canvas responsible for rendering the Diva Dee Dancing game
 * and capturing user input.
 */
class GameScreen extends Canvas
{
  //----------------------------------------------------------------
  // Fields
  //----------------------------------------------------------------

  Display         display;    // our graphics display
  DivaDeeDancing     midlet;     // our main midlet

  SaveStore   scores;     // our saved scores
  ImageCache      images;     // our cached images

  SoundPlayer        sound;      // our current soundtrack

  Stage           stage;      // our main stage
  Dancer          dancer;     // our title screen dancer
  MenuScreen      menu;       // our menu and level complete screen
  ArrowField        message;    // our screen messages

  boolean         loaded;     // is everything loaded


  // Screen states

  static final byte  STATE_START   = 0;  // splash screen state
  static final byte  STATE_PLAY    = 1;  // our main game state
  static final byte  STATE_TITLE   = 4;  // intro screen state
  static final byte  STATE_LOAD    = 5;  // format card state
  static final byte  STATE_RESULT  = 6;  // level score state
  static final byte  STATE_MESSAGE = 7;  // our message display

  /**
   * Starts at STATE_START, which paint, keyPressed and tick have no branch for, so nothing is
   * drawn or updated until start switches to STATE_TITLE.
   */
  byte              state = STATE_START;  // our splash screen state

  // Game variables

  private byte         level        = 0;    // our current stage
  private byte         round        = 0;    // current round (chapter)

  private int          score        = 0;    // our current score
  private int          bonus        = 0;    // our current bonus multiplier

  private byte         pending      = 0;

  private int[]        history      = new int[ 10 ];

  static final byte  CRAZY_LEVEL  = 10;         // maximum non-crazy level
  static final byte  MAX_COMBO      = 12;         // maximum miss combo


  // Rating information

  static final byte  RANK_NONE = 0;  // no rank yet
  static final byte  RANK_GOOD = 1;  // did not make full combo
  static final byte  RANK_GREAT = 2;  // made full combo, not crazy
  static final byte  RANK_PERFECT = 3;  // crazy mode, full combo

  private byte         rank         = RANK_NONE;  // our last rank


  // Game modes

  static final byte  MODE_NONE     = 0;          // init state
  static final byte  MODE_NEW      = 1;          // new game
  static final byte  MODE_CONTINUE = 2;          // continue from last round
  static final byte  MODE_SELECT   = 3;          // start from specific round

  private byte         mode         = MODE_NONE; // our current game mode


  // Speed variables

  static final int DELAY_FASTEST  = 250;                // full speed
  /**
   * Integer arithmetic runs left to right: 250 * 4 = 1000, then / 3 = 333 ms.
   */
  static final int DELAY_FAST     = DELAY_FASTEST * 4/3; // 3/4 speed
  /**
   * 500 ms between updates.
   */
  static final int DELAY_NORMAL   = DELAY_FASTEST * 2;   // half speed
  /**
   * 1000 ms between updates.
   */
  static final int DELAY_SLOW     = DELAY_FASTEST * 4;   // 1/4 speed

  long           now   = 0;        // our game time
  long           last  = 0;        // our last update tick

  /**
   * Minimum milliseconds between updates in tick; it is set only through setDelay.
   */
  private int          delay = DELAY_FASTEST;    // in milliseconds

  private boolean      ready = true;             // is stage ready?


  //----------------------------------------------------------------
  // Constructors
  //----------------------------------------------------------------

  /**
   * Class constructor for the game screen canvas. Initializes
   * instance variables.
   * 
   * @param    midlet  Reference to main application midlet.
   */
  public GameScreen( DivaDeeDancing midlet, SaveStore scores, 
                   SoundPlayer sound, ImageCache images )
  {
    this.midlet = midlet;
    this.scores = scores;
    this.sound  = sound;
    this.images = images;
  }


  /**
   * Called by midlet to start the game loop, initialize associated
   * objects and shift the state to the title screen.
   */
  void start()
  {

          // A failed open is only logged, and start carries on regardless.
          if( ! scores.open() )
          {
                System.out.println( "Score open failed" );
          }

         // Sound must be configured before Dancer is built, because the Dancer constructor starts
         // the splash tune.
         sound.setEnabled( scores.getSoundSetting() );


    // These four must exist before the state leaves STATE_START, since every other state passes
    // paint, keys and ticks to one of them.
    stage    = new Stage(    this, sound, images );

    dancer   = new Dancer(   sound, images );

    message  = new ArrowField( this, images );

    menu     = new MenuScreen(    this, images, sound );

    state = STATE_TITLE;  // set to intro screen state

    // The canvas is made current and repainted last, once every object that paint may use is
    // built.
    display = Display.getDisplay(midlet);  // init display
    display.setCurrent(this);              // set current display
    repaint();                          // draw the first screen
  }


  /**
   * Starts a new game from the first round.
   */
  public void startGame()
  {
    round = 1;          // always start from round 1
    score = 0;          // reset the score to zero
    mode  = MODE_NEW;   // set mode to new game

    // Saved progress is cleared before loading, so a later continue resumes at round 1 (saved
    // round 0 + 1).
    scores.saveProgress( 0, 0 );  // set round and score to zero
    loadLevel( round );     // load the first round
  }


  /**
   * Continues the game from the last saved round.
   */
  public void continueGame()
  {
    // The saved round is the last one finished, and the next one is played. For example, a saved 3
    // gives round 4 with the saved score carried over.
    round = (byte) scores.getLastRound();  // read last level 
    round++;                        // set next level to play
    score = scores.getLastScore();  // read last score

    mode = MODE_CONTINUE; // set mode to continue game
    loadLevel( round );   // load the next round
  }


  /**
   * Continues with the next round.
   */
  public void nextRound()
  {
    // Score is not reset, so points accumulate across rounds.
    round++;        // continue to next round
    loadLevel( round );
  }


  /**
   * Starts the game from a selected round.
   */
  public void startRound( byte round )
  {
    this.round  = round;  // set the round to the user selection
    score = 0;  // reset the score for the start
    mode  = MODE_SELECT;  // set the mode to start from specific round

    loadLevel( this.round );
  }


  /**
   * Starts crazy mode from round eleven.
   */
  public void startFinalRound()
  {
    // Rounds above 10 have no level file, so Stage generates a random grid.
    startRound( (byte) 11 ); 
  }


  /**
   * Load a specific level into the Stage object.
   * 
   * @param    stageNumber  Stage to load
   */
  public void loadLevel( byte stageNumber )
  {
    // Stored before play starts, since Stage.draw reads it through getLevel for the Stage / Crazy
    // Mode banner.
    this.level = stageNumber;
    stage.loadLevel( stageNumber  );
    // Must follow stage.loadLevel, since the difficulty comes from the level just loaded; setState
    // repeats the same mapping.
    setDelay( stage.getDifficulty() );
    setState( STATE_PLAY );
  }


  /**
   * Called by Stage object when a level is completed and all effects
   * have gone off. This method updates our score and then
   * calculates our new results and then switches the program state
   * to the result screen.
   */
  public void finishLevel()
  {
    int  points = stage.getScore();   // our points earned this level
    int  misses = stage.getMisses(); // our misses during this level
    boolean cleared = false;                 // did we keep the combo?

    sound.stopMusic();  // stop this stage's tune


    // More than MAX_COMBO misses (13 or more) breaks the combo; up to 12 misses still counts as
    // kept.
    if( misses > MAX_COMBO )
    {
      rank = RANK_GOOD;    // we broke the combo
    }
    else if( level >= CRAZY_LEVEL )
    {
      // PERFECT at the last stage, CRAZY_LEVEL, and in the crazy rounds after it.
      rank    = RANK_PERFECT;   // made it and full combo in crazy
      cleared = true;          // we won!
    }
    else
    {
      rank = RANK_GREAT;    //  continue to cute mode
      cleared = true;          // continue to next round
    }

    // Level points are added before the high score check, so the check sees the running total.
    score += points;            // add our level score

    // Short-circuit: saveHighScore runs only when the total beats the stored high score. A failed
    // save is only logged.
    if( scores.getHighScore() < score && ! scores.saveHighScore( score ) )
    {
      System.out.println( " Highscore is not saved properly" );
    }

    if( level > scores.getHighestStage() )
    {
      scores.setHighestStage( level );   // update our highest stage
    }
    // The per-level best compares this level's points alone, not the running total.
    if( scores.getStageScore( level ) < points )
    {
      scores.setStageScore( level, points );  // update this level's score
    }

    // cleared tells the result screen whether the combo was kept.
    menu.showResult( score, points, stage.getCombos(),
                           misses, cleared, mode, rank );
    menu.setMode( MenuScreen.MODE_RESULT );


    // setState stops the music again and gives the result screen the fastest delay (level 4, 250
    // ms).
    setState( STATE_RESULT );
  }


  /**
   * Stops the current stage music.
   */
  public void stopMusic()
  {
    sound.stopMusic();
  }


  /**
   * Accessor method for the rank of the last finished level.
   * 
   * @return   Last rank.
   */
  public byte getRank()
  {
    return rank;
  }


  /**
   * Accessor method for the current stage number.
   * 
   * @return   Current stage number being played.
   */
  public byte getLevel()
  {
    return level;
  }


  /**
   * Accessor method for score.
   */
  public int getScore()
  {
    return score;
  }


  /**
   * Accessor method for current mode.
   * 
   * @return   Current game mode (new, continue, start).
   */
  public byte getMode()
  {
    return mode;
  }


  //----------------------------------------------------------------
  // Methods for Drawing the Screen
  //----------------------------------------------------------------

  /**
   * Draw the current screen according to the program's current state.
   * 
   * @param    g  Graphics context  
   */
  public void paint( Graphics g )
  {
    // STATE_START and STATE_LOAD have no branch and paint nothing.
    if( state == STATE_PLAY )      // if it's the main game
    {
      stage.draw( g );          // draw the main game
    }
    else if( state == STATE_TITLE ) // if it's the intro screen
    {
      dancer.draw( g );          // draw the intro
    }
    else if( state == STATE_RESULT ) // is it the score screen
    {
      menu.paintScreen( g );    // draw the score screen
    }
    else if( state == STATE_MESSAGE )
    {
      message.paintField( g );
    }
  }


  /**
   * Handle user key inputs based off program state.
   * 
   * @param    keyCode  Key code integer of key pressed
   */
  public void keyPressed( int keyCode )
  {
    if( state == STATE_PLAY )       // if it's the main game
    {
      stage.handleKey( keyCode );    // handle user input
    }
    else if( state == STATE_TITLE ) // if it's the intro screen
    {
      // Any key on the title screen opens the menu; the key code is ignored.
      midlet.openMenu();  // display the main menu
    }
    else if( state == STATE_RESULT ) // is it the score screen?
    {
      menu.handleKey( keyCode ); // handle menu input
    }
    else if( state == STATE_MESSAGE )
    {
      message.handleKey( keyCode );
    }
  }


  /**
   * Handle user key up events based off program state.
   * 
   * @param    keyCode  Key code integer of key pressed
   */
  public void keyReleased( int keyCode ) {}


  //----------------------------------------------------------------
  // Methods for Managing Input and Update Loop
  //----------------------------------------------------------------

  /**
   * Change the current state of our screen.
   * 
   * @param    newState  New screen state.
   */
  public void setState( byte newState )
  {
    // State is assigned first, so the branches below and later ticks see the new state.
    state = newState;

    if( state == STATE_PLAY )  // if it's the main game
    {
      setDelay( stage.getDifficulty() );
    }
    else if( state == STATE_TITLE )
    {
      sound.playSplash();
      // Level 2 maps to DELAY_NORMAL, 500 ms between title animation frames.
      setDelay( 2 );
    }
    else if( state == STATE_MESSAGE )
    {
      sound.playSplash(); 
      message.start();
      setDelay( 2 );
    }
    else if( state == STATE_RESULT )
    {
      sound.stopMusic();
      setDelay( 4 );
    }
  }


  /**
   * Accessor method for the game state.
   * 
   * @return   Current program state.
   */
  public short getState()
  {
    // Widened to short; the values stay in 0 to 7.
    return state;
  }

  
  /**
   * Maps a speed level to the update delay.
   */
  public void setDelay( int speedLevel )
  {
    // Speed levels 1 to 4 run slow to fast: 1000, 500, 333 and 250 ms. Any other value, including
    // 0 or a negative byte, falls back to 500 ms.
    switch( speedLevel )
    {
      case 1: delay = DELAY_SLOW; break;
      case 2: delay = DELAY_NORMAL; break;
      case 3: delay = DELAY_FAST; break;
      case 4: delay = DELAY_FASTEST; break;
      default: delay = DELAY_NORMAL; break;
    }
    
  }


  /**
   * Main update and repaint loop.
   */
  public void tick()
  {
    now = System.currentTimeMillis();  // read our current time

    // Throttle: tick may be called more often than delay, but work happens only once delay ms have
    // passed. With last starting at 0, the first call always passes.
    if( now - last < delay )   // is there still time to wait?
    {
      return;               // check again on the next tick
    }

    // last takes the actual time, not last + delay, so a late call does not trigger catch-up
    // updates.
    last = now;              // remember this game time tick

    if( state == STATE_PLAY )
    {
      stage.tick();        // update the stage
    }
    else if( state == STATE_TITLE )
    {
      dancer.advance();
    }
    else if( state == STATE_RESULT )
    {
      menu.update();    // update the result screen
    }
    else if( state == STATE_MESSAGE )
    {
      message.update();
    }
    // Repaint happens only after an update, so frames follow the delay rather than the call rate.
    repaint();

  }


  //----------------------------------------------------------------
  // Accessor Methods
  //----------------------------------------------------------------

  public Stage getStage() 
  {
    return stage;
  }


  public SoundPlayer getSound()
  {
    return sound;
  }


  public MenuScreen getMenu()
  {
    return menu;
  }


  public DivaDeeDancing getMidlet()
  {
    return midlet;
  }


  public SaveStore getScores()
  {
    return scores;
  }
}

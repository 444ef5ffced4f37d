import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;

/**
 * Reads a step pattern file into memory, or generates a random
 * level if one is not found.
 */
public class LevelData
{
  //----------------------------------------------------------------
  // Fields
  //----------------------------------------------------------------

  // Needed for file manipulation
  static final String  DATA_DIR    = "data/";
  /**
   * Level 3 reads data/3.dat from the JAR.
   */
  static final String  FILE_EXTENSION = ".dat";

  // Bit location constants
  static final byte  BIT_0    = 0x01;
  static final byte  BIT_1    = 0x02;
  static final byte  BIT_2    = 0x04;
  static final byte  BIT_3    = 0x08;
  static final byte  BIT_4    = 0x10;
  static final byte  BIT_5    = 0x20;
  static final byte  BIT_6    = 0x40;

  static final byte  BYTE_COUNT = 4;
  static final byte  ROW_COUNT  = 4;
  static final int   NUM_ROWS   = 240;



  // Variables that control while the game is going
  
  private      byte          laneCount;
  private      byte          bitsPerCell;
  private      int           cellCount;
  private      int           rowCount;

  /**
   * 240 rows of 4 entries. A file with more cells, or more than 4 bits per cell, indexes outside
   * this and is rejected by the handler in readStream.
   */
  private      byte[][]      grid  =  new byte[ NUM_ROWS ][ 4 ];

  static Random  random  = new Random();  // used for random generation



  //----------------------------------------------------------------
  // Constructor
  //----------------------------------------------------------------

  public LevelData()
  {
    // Defaults before any load: 120 cells = 60 rows * 2 lanes.
    laneCount   = 2;
    bitsPerCell = 4;
    cellCount = 120;
    rowCount  = 60;
  }


  //----------------------------------------------------------------
  // Read a Input from .dat File
  //----------------------------------------------------------------

  /**
   * Reads a specific .dat file into the bit grid.
   * 
   * @param   levelNumber         The number of the level to load from the JAR.
   * 
   * @return                      True if the level file exists and was loaded.
   */
  public boolean loadLevel( int levelNumber )
  {
    return loadFile( DATA_DIR + levelNumber + FILE_EXTENSION );
  }


  /**
   * Loads a file from the JAR into the bit grid.
   * 
   * @param   filePath            The file to load from the JAR.
   * 
   * @return                      True if the file exists and was loaded.
   */
  public boolean loadFile( String filePath )
  {
    boolean  status = true; // true if file opened

    try
    {
			// A missing resource gives null; the exception that follows is caught and reported as
			// false.
			InputStream  in = getClass().getResourceAsStream( filePath );
      status = readStream( in );

      in.close();
    }
    catch( Exception e )  // file does not exist
    {
      status = false;
    }

    return status;
  }

  /**
   * Read in each file by the byte
   * 
   * @param    stream          Input stream.
   * 
   * @return                   True if file contained valid data.
   */
   
  private boolean readStream( InputStream stream )
  {
    byte   raw             = 0x00;
    int    temporaryBit    = 0x01;

    // Reset first, so counts from a previous level do not survive a failed header read.
    cellCount  = 0;
    laneCount   = 0;
    bitsPerCell  = 0;

    DataInputStream  in = new DataInputStream( stream );

    try
    {
      // read in the number of bits per cell
      bitsPerCell = (byte) in.read();

      // read in the number of lanes
      laneCount = (byte) in.read();

      // read in the number of rows
      rowCount = in.readInt();
      // Header: one byte of bits per cell, one byte of lanes, then a 4-byte big-endian row count.
      // Each following byte is one cell, e.g. 60 rows * 2 lanes = 120 bytes.
      cellCount = rowCount * laneCount;

      
      for( int i = 0; i < cellCount; i++ )
      {
        // At end of stream readByte throws, so a file shorter than its header says is rejected.
        raw = in.readByte();

        // parse through our individual bits

        for( int j = 0; j < bitsPerCell; j++ )
        {
          temporaryBit = 0;

          // Bit j lands in grid[i][j] as 0 or 1. For example, raw 0x05 with 4 bits per cell gives
          // {1, 0, 1, 0}.
          switch( j )
          {
            case 0  : temporaryBit = BIT_0; break;
            case 1  : temporaryBit = BIT_1; break;
            case 2  : temporaryBit = BIT_2; break;
            case 3  : temporaryBit = BIT_3; break;
            case 4  : temporaryBit = BIT_4; break;
            case 5  : temporaryBit = BIT_5; break;
            case 6  : temporaryBit = BIT_6; break;

            default : break;
          }
          
          // extract bit j of the raw byte
          grid[ i ][ j ] 
              = (byte)( ( raw & temporaryBit ) >> j );
        }
      }
    }
    catch( Exception e )
    {
      // Any exception, including an index outside grid, rejects the file.
      return false;
    }

    // make sure a valid file was read in
    return cellCount >= 1;
  }


  //----------------------------------------------------------------
  // Generate a Random Pattern
  //----------------------------------------------------------------

  /**
   * Generates a random dance pattern.
   */
  public void generateRandom()
  {
    // initialize defaults
    if( grid == null )
    {
      grid  = new byte[ NUM_ROWS ][ 4 ];

      // generate column
      for( int i = 0; i < grid.length; i++ )
      {
        // Values 0 to 4: 0 leaves the row empty, and 1 to 4 set exactly one lane, so about one row
        // in five is blank.
        int   col = randomBelow( 5 ); // 0 leaves the row empty

        if( col != 0 )
        {
          grid[ i ][ col - 1 ] = 1;  // mark this spot
        }
      }
    }
    else
    {
      // generate grid
      for( int i = 0; i < grid.length; i++ )
      {
        // clear row

        for( int j = 0; j < grid[ i ].length; j++ )
        {
          // The previous level's data is cleared before one lane is marked.
          grid[ i ][ j ] = 0;
        }

        // generate column
        int   col = randomBelow( 5 ); // 0 leaves the row empty

        if( col != 0 )
        {
          grid[ i ][ col - 1 ] = 1;  // mark this spot
        }
      }
    }

    // Lane count 4 also becomes Stage's speed level, the fastest delay.
    laneCount = 4;
    bitsPerCell = 4;
    // All 240 grid rows are used.
    cellCount = NUM_ROWS;
  }


  //----------------------------------------------------------------
  // Accessor Methods
  //----------------------------------------------------------------

  public byte[][] getGrid()
  {
    return grid;
  }


  public int getCellCount()
  {
    return cellCount;
  }


  public byte getLaneCount()
  {
    return laneCount;
  }


  public byte getBitsPerCell()
  {
    return bitsPerCell;
  }



  static int randomInt()
  {
    return Math.abs( random.nextInt() );
  }


  static int randomBelow( int max )
  {
    return Math.abs( random.nextInt() % max );
  }
}

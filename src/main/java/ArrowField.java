import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Ending screen: the dancing diva plus up to four arrows that slide in from the right to fixed
 * slots on one row.
 */
public class ArrowField {
	ImageCache imageBank;
	GameScreen game;
	
	private byte[] arrowFrameSeq ={4,4,4, 4,4,4, 5,5};
	private byte frame = 0;
	
	// dance patterns, played one after another
	private byte[][] patterns = {
			{0, 1, 0, 1, 0, 2, 0, 3},
			{3, 4, 3, 4, 1, 2, 5, 6, 5},
			{1, 5, 6, 5, 6},
			{3, 4, 3, 4, 1, 2, 5, 6, 5}
		};
	// x offset of each diva frame
	private byte[] xOffsets = 
		//  0, 1, 2, 3, 4, 5, 6, 7, 8, 9,10
		{47, 45, 51, 40, 32, 46, 47, 33, 44, 35, 54};
	
	/**
	 * Values are diva frame numbers and index xOffsets, so each must be below 11.
	 */
	private byte[] currentPattern;
	private byte patternStep; // current key in pattern
	private byte patternIndex; // index in patterns
	
	// arrow image sequence
	private byte[] arrowSeq = {0, 1, 2, 1, 3, 0, 1, 0, 1};
	private byte[] arrowKinds = {0, 1};
	private byte arrowIndex;
	
	private byte phase;
	
	// lanes in display: offset and gap
	private int laneLeft = 12;
	private int hitLine = 90;
	
	private byte laneGap = 26;
	private byte rowGap = 20; // vertical gap between rows
	
	// arrows are animated individually
	private int[] arrowX = new int[4];
	private int[] arrowY = new int[4];
	private byte[] arrowState = new byte[4];
	private byte[] arrowFrame = new byte[4];

	// when to draw next arrow
	private byte tickCount = 0;
	/**
	 * Starts at -1 so the first spawn brings in lane 0. Lanes 0 to 3 appear on spawn counts 0 to
	 * 3.
	 */
	private short spawnIndex = -1;
	
	static final byte SPAWN_TICKS = 10;
	
	// arrow not shown yet
	static final byte STATE_IDLE = 0;
	// arrow moving towards its lane slot
	static final byte STATE_FALLING = 1;
	// arrow reached its lane slot
  	static final byte STATE_HIT = 2;
	
	static final byte LANES = 4;
	/**
	 * The spawn count past which the ending returns to the title screen. At 11 updates per count,
	 * that is about 17 × 11 = 187 updates after start.
	 */
	static final byte HIT_WINDOW = 15;
    
	public ArrowField(GameScreen game, ImageCache bank) {
		this.game = game;
		imageBank = bank;
	}

	// Game Screen Draw 
	public void paintField(Graphics g) {
		g.setClip(DivaDeeDancing.offsetX, DivaDeeDancing.offsetY, DivaDeeDancing.baseWidth, DivaDeeDancing.baseHeight);
		g.setColor(ImageCache.colorOrange);
		g.fillRect(DivaDeeDancing.offsetX, DivaDeeDancing.offsetY, DivaDeeDancing.baseWidth, DivaDeeDancing.baseHeight);
		
		// background balloons behind the diva sprite
		game.getMenu().paintBalloons(g);
		
		// Drawn anchored bottom-left at y 86. Each frame has its own x offset.
		g.drawImage(imageBank.getDivaFrame(currentPattern[patternStep]), 
				(DivaDeeDancing.offsetX + xOffsets[currentPattern[patternStep]] + 4), 
				(DivaDeeDancing.offsetY + 86), Graphics.LEFT | Graphics.BOTTOM);
		
		for (int lane = 0; lane < LANES; lane++) {
			if (arrowState[lane] == STATE_HIT) {
				g.drawImage(imageBank.getPetImage(arrowSeq[arrowIndex]), 
						(DivaDeeDancing.offsetX + arrowX[lane] + 8), 
						(DivaDeeDancing.offsetY + arrowY[lane]), Graphics.LEFT | Graphics.BOTTOM);
			} else if (arrowState[lane] == STATE_FALLING) {
				g.drawImage(imageBank.getPetImage(arrowKinds[arrowFrame[lane]]), 
						(DivaDeeDancing.offsetX + arrowX[lane] + 8), 
						(DivaDeeDancing.offsetY + arrowY[lane]), Graphics.LEFT | Graphics.BOTTOM);
			}
		}
		
	}

	//////////////////////////////////////////////////////////////
	//   Main Logic
	//////////////////////////////////////////////////////////////
	
	public void update() {
		// The pattern steps once per update, so dance speed follows the update rate.
		advancePattern();
		moveArrows();
		
		// after enough spawn ticks the field is left
		if (spawnIndex > HIT_WINDOW) {
			game.getSound().stopMusic();
			game.setState(GameScreen.STATE_TITLE);
		}
	}

	//////////////////////////////////////////////////////////////
	//   State handling
	//////////////////////////////////////////////////////////////
	
	public void start() {
		patternStep = 0;
		patternIndex = 0;
		currentPattern = patterns[patternIndex];
		resetArrows();
		game.getSound().playMusic(5, 3);
	}
	
	private void advancePattern() {
		// change rhythmn pattern
		patternStep++;
		if (patternStep >= currentPattern.length) {
			// next pattern
			patternStep = 0;
			patternIndex++;
			if (patternIndex >= patterns.length) {
				// repeat again
				patternIndex = 0;
			}
			currentPattern = patterns[patternIndex];
		}
	}

	private void resetArrows() {
		spawnIndex = -1;
		for (int i = 0; i < LANES; i++) {
			arrowState[i] = STATE_IDLE;
			arrowFrame[i] = 0;
			arrowX[i] = 130;
			arrowY[i] = 90; 
		}
	}

	// iterate active arrows
	private void moveArrows() {
		tickCount++;
		// tickCount runs up to 11 and resets to 0, so a spawn happens every 11 updates.
		if (tickCount > SPAWN_TICKS) {
			tickCount = 0;
			spawnIndex++;

			// spawn new arrow
			if (spawnIndex < LANES) {
				arrowState[spawnIndex] = STATE_FALLING;
			}
		}
		
		for (int lane = 0; lane < LANES; lane++) {
			switch (arrowState[lane]) {
			case STATE_IDLE:
				break;
			case STATE_FALLING:
				// With four lanes, row is always 0, so every arrow ends on y 90. The slots sit at
				// x 12, 38, 64 and 90.
				int row = lane / 4;
				int which = (lane % 4);
				
				// target slot of this lane
				int laneX = laneLeft + laneGap * which;
				int laneY = hitLine - rowGap * row;
				
				arrowY[lane] = laneY;
				// Starting from x 130 at 10 px per update, lane 0 passes 12 after 12 updates and
				// is snapped onto its slot.
				arrowX[lane] -= 10;

				if (arrowX[lane] < laneX) {
					arrowX[lane] = laneX;
					arrowState[lane] = STATE_HIT;
					// keep the current color when reaching the line
					arrowFrame[lane] = arrowIndex;
				} else {
					// change color at each step
					arrowFrame[lane]++;
					if (arrowFrame[lane] > 1) {
						arrowFrame[lane] = 0;
					}
				}
				break;
			case STATE_HIT:
				// arrowIndex is shared and advances once per landed lane per update. More landed
				// arrows cycle arrowSeq faster, and all of them show the same image.
				arrowIndex++;
				if (arrowIndex >= arrowSeq.length) {
					arrowIndex = 0;
				}
				arrowFrame[lane] = arrowIndex;
				break;
			default:
				// N/A
				break;
			}
		}
	}

	//////////////////////////////////////////////////////////////
	//   Key Handlers concerning ArrowField only
	//////////////////////////////////////////////////////////////
	
	public void handleKey(int keyCode) {
		switch (game.getGameAction(keyCode)) {
		case Canvas.FIRE:
			// FIRE returns to the title screen at once, the same as the timeout in update.
			game.getSound().stopMusic();
			game.setState(GameScreen.STATE_TITLE);
			break;
		}
	}
}

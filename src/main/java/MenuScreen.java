/*
 * Runs the menu screens as one state machine keyed by mode. setMode points the shared items list,
 * the selected row and itemCount at the strings for that mode, and handleKey sends each key to a
 * handler for the mode. paintScreen fills the play area, then draws the rising balloons, the title
 * image, the diva animation, the rows for the mode and the title. FIRE leads to onSelect, goToMenu
 * or advanceResult, which start rounds, switch modes and swap the midlet's commands. animFrames
 * starts unset, so setMode or showResult must run before the first paint, and showResult must run
 * before setMode(MODE_RESULT) so that items picks up its labels.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class MenuScreen {

	ImageCache images;
	SoundPlayer sound;
	GameScreen game;
	int textX;		// menu text X position
	int textY;		// menu text Y position
	int lineHeight;	// text line height

	private String title = null;

	// diva animation inside the menu
	private byte[] animFrames;
	/**
	 * Each entry is a menu diva image index, used for one paint. frameSeqNormal follows a failed
	 * stage, frameSeqBonus a cleared stage scoring over 1000, and frameSeqFast every other case,
	 * including every mode but the result.
	 */
	private byte[] frameSeqNormal = {0,0,0,0, 1, 1,1,1,1,1,1};
	private byte[] frameSeqFast = {2,2, 2,2,2,2,2,2,  3,3};
	private byte[] frameSeqBonus = {4,4,4,4, 4,4, 5,5 };
	private byte frameIndex = 0;

	// balloons flying in the background of menu
	int[] laneX = new int[6];
	int[] laneY = new int[6];
	/**
	 * Pixels each balloon rises per paint: 2 plus game.getStage().randomBelow(2), chosen again
	 * each time the balloon respawns.
	 */
	int[] laneSpeed = new int[6];
	
	// menu options
	private String[] mainItems = {
		"New", "Select Stage", "How To Play", "Option", "Highscore"
	};
	/**
	 * Shown when 1 to CRAZY_LEVEL - 1 stages are cleared; activateMenuItem shifts mainItems
	 * indices past "Continue" so both lists reach the same cases.
	 */
	private String[] continueItems = {
			"New", "Continue", "Select Stage", "How To Play", "Option", "Highscore"
	};
	/**
	 * Entry 1 is rewritten in place by setMode and handleStageKey with the stage number, "Not
	 * available" or "Crazy Dance Mode"; selected stays 1 so that entry sits on the highlighted
	 * row.
	 */
	private String[] stageSelectItems = {
			"Select a stage ", ""
	};
	private String[] helpItems = {
			"Arrow Keys", "1 = LEFT", "2 = UP", "3 = RIGHT ", "5 = DOWN", 
			"Press the", "directional pad", "or number keys", 
			"when the arrow", "is highlighted.", "Miss 12 arrows", "and you lose!"
	};
	private String[] soundItems = {
			"Sound", "On"
	};
	private String[] tryItems = {
			"Try", "'New Game'"
	};

	// total 2 + 10 stages * 2 + crazy mode 2 = 24 items
	private String[] highscoreItems = {
			"Total Highscore", "Unavailable",
			"Stage 1", "", "Stage 2", "", "Stage 3", "", 
			"Stage 4", "", "Stage 5", "", "Stage 6", "", 
			"Stage 7", "", "Stage 8", "", "Stage 9", "", 
			"Stage 10", "", "Crazy Dance", "",  
	};
	/**
	 * The order matches the activateSubItem cases: resume, reload the current level, quit.
	 */
	private String[] menuItems = {
			"Back to Game", "Restart", "Quit"
	};

	// menu modes
	static final byte MODE_MENU = 0;
	static final byte MODE_TRY = 1;
	static final byte MODE_STAGES = 2;
	static final byte MODE_HOW_TO = 3;
	static final byte MODE_OPTION = 4;
	static final byte MODE_HIGHSCORE = 5;
	static final byte MODE_GAME_MENU = 6; // replaces MODE_MENU while in gameplay
	static final byte MODE_RESULT = 7;
	
	// has player cleared some stages?
	private boolean canContinue = false;
	
	// current menu state
	private byte mode = MODE_MENU;
	/**
	 * Shared by both paint methods and all key handlers. onSelect sets it to null in MODE_TRY and
	 * MODE_HIGHSCORE, after which both paint methods draw no rows.
	 */
	private String[] items = mainItems;
	private byte selected = 0;
	
	private boolean cursorVisible = true;
	
	/**
	 * Once true, paintItemsWindow draws its scroll arrows even for lists of two items or fewer;
	 * this class never sets it back to false.
	 */
	private boolean stageChosen = false;
	private byte stageNumber = 0;

	/**
	 * Caps the rows paintItemsWindow can show and how far handleHelpKey scrolls. setMode sets it
	 * for the help, highscore and result lists, and 1000 is above every list length here.
	 */
	private int itemCount = 1000; // always show all items
	
	// for result
	private int score = 0;
	private int missedKeys = 0;
	private boolean stageCleared = false;
	
	/**
	 * Phase 0 shows only "Success" or "Try again!", and phases 1 to 3 show the items window;
	 * advanceResult moves the phase forward.
	 */
	private byte resultPhase = 0;
	/**
	 * When true, FIRE on the result screen opens the midlet menu instead of calling advanceResult.
	 */
	private boolean resultDone = false;

	/**
	 * showResult overwrites indices 0, 2, 4, 6 and 8 with the stage name and values, leaving the
	 * headings at 1, 3, 5 and 7, so each value shows on the row below its heading.
	 */
	private String[] stageLabels = {
			"Stage ", "Total Score", "", "Stage Score", "", 
			"Combos", "", "Missed keys", ""
	};
	private String[] resultLabels = {
			"Stage ", "Total Score", "", "Stage Score", "", 
			"Combos", "", "Missed keys", ""
	};
	private String[] clearedMessage = {
			"Congratulations!", "You have cleared", "all of 10 stages.", "You can challenge", "Crazy Dance Mode", "from Select Stage", "Menu."
	};
	/**
	 * Points at stageLabels, resultLabels or clearedMessage; setMode(MODE_RESULT) copies it into
	 * items.
	 */
	private String[] activeLabels;

	public MenuScreen(GameScreen game, ImageCache images, SoundPlayer sound) {
		this.game = game;
		this.images = images;
		this.sound = sound;
		initLayout();
	}

	// Screen Init
	public void initLayout() {
		// Centre of the text column, used with HCENTER. Rows land at textY, textY + 14 and textY +
		// 28, that is offsetY + 55, 69 and 83.
		textX = DivaDeeDancing.offsetX + DivaDeeDancing.baseWidth / 2 + 2;
		textY = DivaDeeDancing.offsetY + 55;
		lineHeight = 14;
		randomizeLanes();
	}

	// Screen Draw 
	public void paintScreen(Graphics g) {
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		g.setClip(DivaDeeDancing.offsetX, DivaDeeDancing.offsetY, DivaDeeDancing.baseWidth, DivaDeeDancing.baseHeight);
		g.setColor(ImageCache.colorOrange);
		g.fillRect(DivaDeeDancing.offsetX, DivaDeeDancing.offsetY, DivaDeeDancing.baseWidth, DivaDeeDancing.baseHeight);
		
		// background balloons
		paintBalloons(g);
		
		// chrome
		g.drawImage(images.getTitleImage(), DivaDeeDancing.offsetX + 6, DivaDeeDancing.offsetY + 1, Graphics.TOP | Graphics.LEFT);
		// The diva frame advances once per paint, so the animation speed follows the repaint rate.
		paintAnimation(g);
		
		// MODE_TRY falls through to default and keeps the title set by the previous mode.
		switch (mode) {
		case MODE_MENU:
			title = "MENU";
			paintItemList(g);
			break;
		case MODE_STAGES:
			title = "STAGES";
			
			paintItemList(g);

			break;
		case MODE_HOW_TO:
			title = "HOW TO PLAY";
			paintItemsWindow(g);
			break;
		case MODE_OPTION:
			title = "OPTION";
			paintItemList(g);
			break;
		case MODE_HIGHSCORE:
			title = "HIGHSCORE";
			paintItemsWindow(g);
			break;
		case MODE_GAME_MENU:
			title = "MENU";
			paintItemList(g);
			break;
		case MODE_RESULT:
			title = "RESULT";
			paintResult(g);
			break;
		default:
			// N/A
			break;
		}
		
		g.setColor(ImageCache.colorDarkBlue);
		g.drawString(title, 
				DivaDeeDancing.offsetX + DivaDeeDancing.baseWidth / 2 + 2,
				DivaDeeDancing.offsetY + 40, 
				Graphics.HCENTER | Graphics.TOP);
	}

	public void paintItemList(Graphics g) {
		if (items == null) {
			return;
		}

		g.setColor(ImageCache.colorBlack);

		// Draws at most three rows: the item before selected, the selected item on the highlight
		// bar and the item after it. With selected 0 the top row stays empty.
		if (selected - 1 > -1) {
			g.drawString(items[selected - 1], 
					textX, 
					textY,
					Graphics.HCENTER | Graphics.TOP);
		}
			
		if (selected + 1 < items.length) {
			g.drawString(items[selected + 1], 
					textX, 
					textY + lineHeight * 2,
					Graphics.HCENTER | Graphics.TOP);
		}

		// sel row background
		g.setColor(ImageCache.colorDarkOrange);
		// The highlight bar covers y 68 to 79 past offsetY, behind the middle row at offsetY + 69.
		// The selected text is drawn after the bar so it stays on top.
		g.fillRect(DivaDeeDancing.offsetX + 20, DivaDeeDancing.offsetY + 68, 88, 12);

		// sel row text
		g.setColor(ImageCache.colorCream);
		g.drawString(items[selected], 
				textX, 
				textY + lineHeight * 1,
				Graphics.HCENTER | Graphics.TOP);

		// left arrow
		g.drawImage(images.getMenuArrowImage(0), 
				DivaDeeDancing.offsetX + 11, 
				DivaDeeDancing.offsetY + 69, 
				Graphics.TOP | Graphics.LEFT);
		
		// sel right arrow
		g.drawImage(images.getMenuArrowImage(1), 
				DivaDeeDancing.offsetX + 109, 
				DivaDeeDancing.offsetY + 69, 
				Graphics.TOP | Graphics.LEFT);
		
		// top right up arrow
		g.drawImage(images.getMenuArrowImage(2), 
				DivaDeeDancing.offsetX + 109, 
				DivaDeeDancing.offsetY + 57, 
				Graphics.TOP | Graphics.LEFT);
		
		// right bottom down arrow
		g.drawImage(images.getMenuArrowImage(3), 
				DivaDeeDancing.offsetX + 109, 
				DivaDeeDancing.offsetY + 84, 
				Graphics.TOP | Graphics.LEFT);
	}

	public void paintItemsWindow(Graphics g) {
		if (items == null) {
			return;
		}

		// The window shows three rows starting at selected rather than centred on it. For
		// highscore with two stages, itemCount is 6, so selected 4 shows rows 4 and 5 and leaves
		// the third row blank.
		int index = selected;
		
		g.setColor(ImageCache.colorBlack);

		int length = items.length;

		if (itemCount < items.length) {
			length = itemCount;
		}
		
		for (int i = 0; i < 3; i++) {
			if (index >= 0 && index < length) {
				g.drawString(items[index], 
						textX, 
						textY + 14 * i,
						Graphics.HCENTER | Graphics.TOP);
			}
			index++;
		}
		
		// right top up arrow
		if (items.length > 2 || stageChosen) {
		g.drawImage(images.getMenuArrowImage(2), 
				DivaDeeDancing.offsetX + 109, 
				DivaDeeDancing.offsetY + 52, 
				Graphics.TOP | Graphics.LEFT);
		// right bottom down arrow
		g.drawImage(images.getMenuArrowImage(3), 
				DivaDeeDancing.offsetX + 109, 
				DivaDeeDancing.offsetY + 86, 
				Graphics.TOP | Graphics.LEFT);
		}
	}
	
	private void paintAnimation(Graphics g) {
		frameIndex++;
		if (frameIndex >= animFrames.length) {
			frameIndex = 0;
		}
		
		g.drawImage(images.getMenuDivaImage(animFrames[frameIndex]), 
				DivaDeeDancing.offsetX + 49, 
				DivaDeeDancing.offsetY + 5, 
				Graphics.TOP | Graphics.LEFT);
	}

	//////////////////////////////////////////////////////////////
	//   Background balloons
	//////////////////////////////////////////////////////////////
	
	// failed result uses the second image kind, everything else the first
	public void paintBalloons(Graphics g) {
		if (mode == MODE_RESULT && !stageCleared) {
			paintBalloonLanes(g, 1);
		} else {
			paintBalloonLanes(g, 0);
		}
	}
	
	public void paintBalloonLanes(Graphics g, int kind) {
		// fly from down to up
		for (int i = 0; i < laneX.length; i++) {
			// Each balloon moves up by its speed on every paint. Once above y 20 it respawns at a
			// random x, at baseHeight plus randomBelow(10), with a new speed.
			laneY[i] -= laneSpeed[i];

			if (laneY[i] < 20) {
				laneSpeed[i] = 2 + game.getStage().randomBelow(2);
				
				laneX[i] = game.getStage().randomBelow(DivaDeeDancing.baseWidth);
				laneY[i] = DivaDeeDancing.baseHeight + game.getStage().randomBelow(10);
			}
			
			// draw balloon of the given kind
			g.drawImage(images.getBalloonImage(kind), 
					DivaDeeDancing.offsetX + laneX[i],
					DivaDeeDancing.offsetY + laneY[i],
					Graphics.TOP | Graphics.LEFT);
		}
	}
	
	//////////////////////////////////////////////////////////////
	//   Result
	//////////////////////////////////////////////////////////////

	public void paintResult(Graphics g) {
		// Phase 0 shows a single line chosen by stageCleared; later phases show the items window,
		// which holds activeLabels once setMode(MODE_RESULT) has run.
		g.setColor(ImageCache.colorBlack);
		switch (resultPhase) {
		case 0:
			if (stageCleared) {
				g.setColor(ImageCache.colorBlack);
				g.drawString("Success", 
						DivaDeeDancing.offsetX + DivaDeeDancing.baseWidth / 2 + 2, 
						DivaDeeDancing.offsetY + 60, 
						Graphics.HCENTER | Graphics.TOP);
			} else {
				g.setColor(ImageCache.colorBlack);
				g.drawString("Try again!", 
						DivaDeeDancing.offsetX + DivaDeeDancing.baseWidth / 2 + 2, 
						DivaDeeDancing.offsetY + 60, 
						Graphics.HCENTER | Graphics.TOP);
			}
			break;
		case 1:
			paintItemsWindow(g);
			break;
		case 2:
			paintItemsWindow(g);
			break;
		case 3:
			paintItemsWindow(g);
			break;
		default:
			// N/A
			break;
		}
	}
	
	public void update() {
	}
	
	//////////////////////////////////////////////////////////////
	//   Menu Logic
	//////////////////////////////////////////////////////////////

	private void randomizeLanes() {
		for (int i = 0; i < laneX.length; i++) {
			laneX[i] = game.getStage().randomBelow(DivaDeeDancing.baseWidth);
			laneY[i] = DivaDeeDancing.baseHeight + game.getStage().randomBelow(10);
			laneSpeed[i] = 2 + game.getStage().randomBelow(2);
		}
	}

	public void setMode(byte newMode) {
		this.mode = newMode;

		// Reset animation by default
		if (this.mode != MODE_RESULT) {
			// Every mode but MODE_RESULT resets to the fast sequence, so the sequence picked by
			// showResult survives setMode(MODE_RESULT).
			animFrames = frameSeqFast;
		}
		
		switch (this.mode) {
		case MODE_MENU:
			// canContinue records which list was chosen, so that activateMenuItem can map the
			// selected index to the right case.
			int cleared = game.getScores().getClearedCount();
			if (cleared >= 1 && cleared < GameScreen.CRAZY_LEVEL) {
				items = continueItems;
				canContinue = true;
			} else {
				items = mainItems;
				canContinue = false;
			}
			selected = 0;
			cursorVisible = true;
			break;
		case MODE_TRY:
			items = tryItems;
			cursorVisible = false;
			break;
		case MODE_STAGES:
			// With no stage available, the only entry is "Not available" and stageNumber is 0, so
			// FIRE in onSelect returns to the main menu.
			if (game.getScores().getStageCount() < 1) {
				stageSelectItems[1] = "Not available";
				stageNumber = 0;
				game.getMidlet().clearCommands();
				game.getMidlet().addBackCommand();
			} else {
				stageSelectItems[1] = "1";
				stageNumber = 1;
			}
			// selected 1 puts the stage line on the highlight bar, with "Select a stage " above it
			// and no row below.
			selected = 1;
			items = stageSelectItems;
			cursorVisible = false;
			stageChosen = true;
			break;
		case MODE_HOW_TO:
			selected = 0;
			items = helpItems;
			itemCount = items.length;
			cursorVisible = false;
			break;
		case MODE_OPTION:
			// selected 1 highlights the On or Off label under the "Sound" heading.
			selected = 1;
			refreshSoundLabel();
			items = soundItems;
			cursorVisible = true;
			break;
		case MODE_HIGHSCORE:
			// Only stages up to getStageCount are filled in, and itemCount hides the rest: two
			// rows for the total plus two for each stage.
			int count = game.getScores().getStageCount();
			if (count > 0) {
				// total results
				highscoreItems[1] = Integer.toString(game.getScores().getTotalScore());
				// stage results
				for (int stage = 1; stage <= count; stage++) {
					// A stage's score goes to index 2 * stage + 1, just below its label: stage 1
					// writes index 3 and stage 3 writes index 7. With count 3, itemCount is (1 +
					// 3) * 2 = 8 rows.
					highscoreItems[2 + stage * 2 - 1] = Integer.toString(game.getScores().getStageScore(stage));
				}
				
				items = highscoreItems;
				itemCount = (1 + count) * 2;
			} else {
				items = highscoreItems;
				itemCount = 2;
			}
			selected = 0;
			cursorVisible = false;
			break;
		case MODE_GAME_MENU:
			selected = 0;
			items = menuItems;
			cursorVisible = true;
			break;
		case MODE_RESULT:
			selected = 0;
			// items takes activeLabels as set by showResult or advanceResult, and itemCount takes
			// its length so paintItemsWindow can show every row.
			items = activeLabels;
			itemCount = items.length;
			cursorVisible = false;
			break;
		default:
			// N/A
			break;
		}
	}

	// Middle key selected an item in submenu
	public void onSelect() {
		switch (mode) {
		case MODE_MENU:
			activateMenuItem(selected);
			break;
		case MODE_TRY:
			// Clearing items makes both paint methods return early, leaving only the background,
			// title image, animation and title.
			items = null;
			break;
		case MODE_STAGES:
			// stageNumber 0 means no stage is available. Stages 1 to CRAZY_LEVEL start a normal
			// round, and CRAZY_LEVEL + 1, the Crazy Dance entry, starts the final round.
			if (stageNumber < 1) {
				goToMenu();
			} else if (stageNumber <= GameScreen.CRAZY_LEVEL) {
				game.getMidlet().clearCommands();
				game.getMidlet().addGameMenuCommand();
				game.startRound(stageNumber);
			} else {
				game.getMidlet().clearCommands();
				game.getMidlet().addGameMenuCommand();
				game.startFinalRound();
			}
			break;
		case MODE_HIGHSCORE:
			items = null;
			break;
		case MODE_GAME_MENU:
			activateSubItem(selected);
			break;
		default:
			// N/A
			break;
		}
	}

	private void refreshSoundLabel() {
		if (sound.isEnabled()) {
			soundItems[1] = "On";
		} else {
			soundItems[1] = "Off";
		}
	}

	public void goToMenu() {
		setMode(MODE_MENU);
	}

	private void activateMenuItem(byte item) {
		// without "Continue" every item after "New" is one position lower
		if (canContinue == false && item != 0) {
			item++;
		}
		// The case numbers follow the continueItems order. Case 1 checks the cleared count again
		// and falls back to the MODE_TRY screen when continuing is not possible.
		switch (item) {
		case 0:
			game.startGame();
			game.getMidlet().clearCommands();
			game.getMidlet().addGameMenuCommand();
			break;
		case 1:
			int count = game.getScores().getClearedCount();
			if (count >= 1 && count < GameScreen.CRAZY_LEVEL) { 
				game.continueGame();
				game.getMidlet().clearCommands();
				game.getMidlet().addGameMenuCommand();
				break;
			} else {
				setMode(MODE_TRY);
				game.getMidlet().clearCommands();
				game.getMidlet().addBackCommand();
				break;
			}
		case 2:
			game.getMidlet().clearCommands();
			game.getMidlet().addSelectCommand();
			setMode(MODE_STAGES);
			break;
		case 3:
			setMode(MODE_HOW_TO);
			game.getMidlet().clearCommands();
			game.getMidlet().addBackCommand();
			break;
		case 4:
			setMode(MODE_OPTION);
			game.getMidlet().clearCommands();
			game.getMidlet().addBackCommand();
			break;
		case 5:
			setMode(MODE_HIGHSCORE);
			game.getMidlet().clearCommands();
			game.getMidlet().addBackCommand();
			break;
		default:
			// N/A
			break;
		}
	}

	/**
	 * The indices follow menuItems: resume play, reload the current level, or stop the music and
	 * show the previous screen.
	 */
	private void activateSubItem(byte item) {
		switch (item) {
		case 0:
			game.setState(GameScreen.STATE_PLAY);
			game.getMidlet().clearCommands();
			game.getMidlet().addGameMenuCommand();
			break;
		case 1:
			game.loadLevel(game.getLevel());
			game.getMidlet().clearCommands();
			game.getMidlet().addGameMenuCommand();
			break;
		case 2:
			game.stopMusic();
			game.getMidlet().showPreviousScreen();
			break;
		default:
			// N/A
			break;
		}
	}

	//////////////////////////////////////////////////////////////
	//   Menu Rules
	//////////////////////////////////////////////////////////////

	// key hit event
	public void handleKey(int keyCode) {
		// MODE_TRY ignores keys. The how-to and highscore modes share the scrolling handler, and
		// the in-game menu reuses the main menu handler.
		switch (mode) {
		case MODE_MENU:
			handleMenuKey(keyCode);
			break;
		case MODE_TRY:
			break;
		case MODE_STAGES:
			handleStageKey(keyCode);
			break;
		case MODE_HOW_TO:
			handleHelpKey(keyCode);
			break;
		case MODE_OPTION:
			handleOptionKey(keyCode);
			break;
		case MODE_HIGHSCORE:
			handleHelpKey(keyCode);
			break;
		case MODE_GAME_MENU:
			handleMenuKey(keyCode);
			break;
		case MODE_RESULT:
			handleResultKey(keyCode);
			break;
		default:
			// N/A
			break;
		}
	}

	// Nothing handled
	public void onKeyReleased(int keyCode) {
	}

	// Main menu
	public void handleMenuKey(int keyCode) {
		// Key codes are mapped to game actions. UP and DOWN clamp at the list ends instead of
		// wrapping.
		int action = game.getGameAction(keyCode);
		switch (action) {
		case Canvas.UP:
			selected--;
			if (selected < 0) {
				selected = 0;
			}
			break;
		case Canvas.DOWN:
			selected++;
			if (selected >= items.length) {
				selected = (byte) (items.length - 1);
			}
			break;
		case Canvas.FIRE:
			onSelect();
			break;
		default:
			// N/A
			break;
		}
	}

	// Stages
	public void handleStageKey(int keyCode) {
		// after all 10 stages the list includes a line 'Crazy Dance Mode'
		int stageCount = game.getScores().getStageCount();
		// Raising the count to CRAZY_LEVEL + 1 adds the Crazy Dance entry as the last stop. UP
		// from 1 wraps to stageCount and DOWN past it wraps to 1; with stageCount 4, DOWN from 4
		// gives 1.
		if (stageCount >= GameScreen.CRAZY_LEVEL) {
			stageCount = GameScreen.CRAZY_LEVEL + 1;
		}

		int action = game.getGameAction(keyCode);
		switch (action) {
		case Canvas.UP:
			if (stageCount == 0) {
				break;
			}
			if (stageNumber <= 1) {
				stageNumber = (byte) stageCount;
			} else {
				stageNumber--;
			}
			if (stageNumber == GameScreen.CRAZY_LEVEL + 1) {
				stageSelectItems[1] = "Crazy Dance Mode";
			} else {
				stageSelectItems[1] = Integer.toString(stageNumber);
			}
			break;
		case Canvas.DOWN:
			if (stageCount == 0) {
				break;
			}
			stageNumber++;
			if (stageNumber > stageCount) {
				stageNumber = 1;
			}
			if (stageNumber == GameScreen.CRAZY_LEVEL + 1) {
				stageSelectItems[1] = "Crazy Dance Mode";
			} else {
				stageSelectItems[1] = Integer.toString(stageNumber);
			}
			break;
		case Canvas.FIRE:
			onSelect();
			break;
		default:
			// N/A
			break;
		}
	}

	// Option
	public void handleOptionKey(int keyCode) {
		int action = game.getGameAction(keyCode);

		switch (action) {
		case Canvas.UP:
		case Canvas.DOWN:
			// UP and DOWN both flip the sound, store the new setting as 1 or 0 through setSoundOn
			// and refresh the On or Off label.
			sound.toggleEnabled();
			if (sound.isEnabled()) {
				game.getScores().setSoundOn(1);
			} else {
				game.getScores().setSoundOn(0);
			}
			refreshSoundLabel();
			stageChosen = true;
			items = soundItems;
			break;
		case Canvas.FIRE:
			goToMenu();
			break;
		default:
			// N/A
			break;
		}
	}

	// How to play and highscore lists
	private void handleHelpKey(int keyCode) {
		int action = game.getGameAction(keyCode);
		switch (action) {
		case Canvas.UP:
			selected--;
			if (selected < 0) {
				selected = 0;
			}
			break;
		case Canvas.DOWN:
			selected++;
			// Bounded by itemCount rather than items.length, so highscore scrolling stops at the
			// last filled stage.
			if (selected >= itemCount) {
				selected = (byte) (itemCount - 1);
			}
			break;
		case Canvas.FIRE:
			goToMenu();
			break;
		default:
			// N/A
			break;
		}
	}

	/**
	 * cleared selects the "Success" text, the first balloon kind and stageLabels. Otherwise the
	 * screen shows "Try again!", the second balloon kind and resultLabels.
	 */
	public void showResult(int total, int score, int combo, int missed,
			boolean cleared, byte gameMode, byte rank) {
		this.score = score;
		missedKeys = missed;
		stageCleared = cleared;

		if (!stageCleared) {
			animFrames = frameSeqNormal;
		} else if (score > 1000) {
			animFrames = frameSeqBonus;
		} else {
			animFrames = frameSeqFast;
		}

		// paintAnimation increments before drawing, so the first frame drawn is index 1.
		frameIndex = 0;

		resultPhase = 0;
		resultDone = false;

		game.getMidlet().clearCommands();
		game.getMidlet().addNextCommand();

		if (!stageCleared) {
			resultLabels[0] = "Stage " + game.getLevel();
			resultLabels[2] = Integer.toString(total);
			resultLabels[4] = Integer.toString(score);
			resultLabels[6] = Integer.toString(combo);
			resultLabels[8] = Integer.toString(missed);

			activeLabels = resultLabels;
		} else {
			stageLabels[0] = "Stage " + game.getLevel();
			stageLabels[2] = Integer.toString(total);
			stageLabels[4] = Integer.toString(score);
			stageLabels[6] = Integer.toString(combo);
			stageLabels[8] = Integer.toString(missed);

			activeLabels = stageLabels;
		}

		selected = 0;
	}

	public void advanceResult() {
		if (resultPhase == 0) {
			resultPhase = 1;
			game.getMidlet().clearCommands();
			if (!stageCleared) {
				// A failed stage ends here: the next FIRE opens the menu.
				resultDone = true;
				game.getMidlet().addMenuCommand();
			} else {
				switch (game.getMode()) {
				// New and continued games save the result. A Perfect rank routes through phase 2
				// and the cleared message. Other modes leave phase 1 with resultDone false, so the
				// next FIRE calls nextRound.
				case GameScreen.MODE_NEW:
				case GameScreen.MODE_CONTINUE:
					game.getScores().saveResult(game.getLevel(), game.getScore());
					
					if (GameScreen.RANK_PERFECT == game.getRank()) {
						resultPhase = 2;
						game.getMidlet().addNextCommand();
					} else {
						game.getMidlet().addNextCommand();
					}
					break;
				case GameScreen.MODE_SELECT:
					resultDone = true;
					game.getMidlet().addMenuCommand();
					break;
				default:
					break;
				}
			}
		} else if (resultPhase == 1) {
			// On a cleared stage, phase 1 without resultDone moves on to the next round.
			game.nextRound();
			game.getMidlet().clearCommands();
			game.getMidlet().addGameMenuCommand();
		} else if (resultPhase == 2) {
			resultPhase = 3;
			// Swaps in the cleared message and runs setMode again so items, selected and itemCount
			// follow the new list; the result animation is kept.
			activeLabels = clearedMessage;
			setMode(MODE_RESULT);
			game.getMidlet().clearCommands();
			game.getMidlet().addNextCommand();
		} else if (resultPhase == 3) {
			// Phase 3 hands control to the game's message state, with a Menu command.
			game.setState(GameScreen.STATE_MESSAGE);
			game.getMidlet().clearCommands();
			game.getMidlet().addMenuCommand();
		}
	}

	public void handleResultKey(int keyCode) {
		// reuse menu keys
		int action = game.getGameAction(keyCode);
		switch (action) {
		case Canvas.UP:
			selected--;
			if (selected < 0) {
				selected = 0;
			}
			break;
		case Canvas.DOWN:
			selected++;
			// Bounded by activeLabels.length, which matches items after setMode(MODE_RESULT).
			if (selected >= activeLabels.length) {
				selected = (byte) (activeLabels.length - 1);
			}
			break;
		case Canvas.FIRE:
			// advanceResult sets resultDone for failed stages and for select-mode play.
			if (resultDone) {
				game.getMidlet().openMenu();
			} else {
				advanceResult();
			}
			break;
		default:
			// N/A
			break;
		}
	}
}

/*
 * Plays the real game end to end. Before each test, HeadlessGame starts the MIDlet with its frame
 * thread stopped. The tests then send key presses and soft keys, advance frames by hand, read the
 * lines one paint draws and check the screen's state and the saved scores. Main-menu rows are
 * counted from New, and a Continue row at row 1 shifts the rows below it once a stage has been
 * cleared.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * The game's jobs, played through the real MIDlet in a headless MicroEmulator.
 */
public class GameJobsTest {

    HeadlessGame game;
    GameScreen screen;

    @Before
    public void startGame() throws Exception {
        // Each test gets a freshly started MIDlet and takes its screen, so the helpers below act
        // on the current game.
        game = HeadlessGame.start();
        screen = game.screen;
    }

    private void assertShows(String... lines) {
        List<String> text = game.text();
        // Only checks that every given line is drawn somewhere in one paint, in any order. On
        // failure the message lists all the drawn lines.
        assertTrue(text.toString(), text.containsAll(Arrays.asList(lines)));
    }

    /** Title, then the main menu with New chosen: stage 1 plays. */
    private void newGame() {
        // The first FIRE leaves the title for the main menu, and the second chooses New, which is
        // on row 0.
        game.press(Canvas.FIRE);
        game.press(Canvas.FIRE);
    }

    /** A new game whose stage 1 is cleared and whose result goes on to the saved list. */
    private int clearStageOne() {
        newGame();
        game.playStage(true);
        // After the result screen, FIRE shows the saved list. The score returned is the running
        // total the next stage would start from.
        game.press(Canvas.FIRE);
        return screen.getScore();
    }

    /** Opens the main menu and chooses the item that many rows below New. */
    private void chooseFromMainMenu(int rowsDown) {
        game.midlet.openMenu();
        for (int i = 0; i < rowsDown; i++) {
            // Row count example: with no Continue row, 4 reaches Highscore. After a cleared stage,
            // Continue sits at row 1, so Highscore is 5.
            game.press(Canvas.DOWN);
        }
        game.press(Canvas.FIRE);
    }

    @Test
    public void startShowsTitleWithMenuSoftKey() throws Exception {
        assertEquals(GameScreen.STATE_TITLE, screen.getState());
        assertEquals(Arrays.asList("Menu", "Exit"), game.softKeys());
        game.softKey("Menu");
        assertEquals(GameScreen.STATE_RESULT, screen.getState());
        assertShows("MENU", "New", "Select Stage");
        assertEquals(Arrays.asList("Exit", "Select"), game.softKeys());
    }

    @Test
    public void anyKeyOpensMainMenuWhereDownMovesAndSelectChooses() throws Exception {
        // A raw number-key code rather than a game action shows that any key, not only FIRE,
        // leaves the title.
        screen.keyPressed(Canvas.KEY_NUM7);
        assertShows("MENU", "New");
        game.press(Canvas.DOWN);
        game.press(Canvas.DOWN);
        game.press(Canvas.DOWN);
        game.press(Canvas.DOWN);
        game.press(Canvas.DOWN);
        assertShows("Option", "Highscore");
        game.press(Canvas.UP);
        game.softKey("Select");
        assertShows("OPTION", "On");
    }

    @Test
    public void newGamePlaysStageOneFromItsLevelFile() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Stdout is captured because the sound class prints its play request, including the loop
        // count. The finally block restores it even if newGame throws.
        System.setOut(new PrintStream(log, true));
        try {
            newGame();
        } finally {
            System.setOut(out);
        }
        // The stage tune plays three times, as Stage asks, not forever.
        assertTrue(log.toString(), log.toString().contains("loop 3"));
        assertEquals(GameScreen.STATE_PLAY, screen.getState());
        assertEquals(1, screen.getLevel());
        assertEquals(2, screen.getStage().getDifficulty());
        // 80 cells is data/1.dat's 2 lanes times 40 rows, the same count LevelDataTest reads.
        assertEquals(80, screen.getStage().levels.getCellCount());
        assertShows("Stage 1", "Ready");
        assertEquals(Arrays.asList("Exit", "Menu"), game.softKeys());

        // The host resumes a paused MIDlet by calling startApp again: the stage plays on.
        game.midlet.pauseApp();
        game.midlet.startApp();
        assertEquals(GameScreen.STATE_PLAY, screen.getState());
        assertShows("Stage 1", "Ready");
    }

    @Test
    public void hittingTheNotesScoresAndTheStageEndsByItself() {
        newGame();
        game.playStage(true);
        assertEquals(GameScreen.STATE_RESULT, screen.getState());
        assertEquals(0, screen.getStage().getMisses());
        assertTrue(screen.getStage().getCombos() > 0);
        // With no misses, the score must be above 10 times 20, or 200.
        assertTrue(screen.getStage().getScore() > 10 * 20);
        assertShows("RESULT", "Success");
    }

    @Test
    public void successInNewGameSavesProgressAndNextPlaysTheNextStage() throws Exception {
        int score = clearStageOne();
        assertShows("Stage 1", "Total Score", Integer.toString(score));
        // Clearing stage 1 in a new game saves round 1 and its score before Next is pressed.
        assertEquals(1, screen.getScores().getLastRound());
        assertEquals(score, screen.getScores().getLastScore());
        game.softKey("Next");
        assertEquals(GameScreen.STATE_PLAY, screen.getState());
        assertEquals(2, screen.getLevel());
        // Next starts level 2 and keeps the score earned so far instead of resetting it.
        assertEquals(score, screen.getScore());
    }

    @Test
    public void failedStageSaysTryAgainAndFireOnItsListOpensMainMenu() throws Exception {
        newGame();
        game.playStage(false);
        assertShows("Try again!");
        assertEquals(Arrays.asList("Exit", "Next"), game.softKeys());
        game.press(Canvas.FIRE);
        assertShows("Stage 1", "Total Score");
        assertEquals(Arrays.asList("Exit", "Menu"), game.softKeys());
        // A failed stage leaves the saved round at 0, so no Continue row appears later.
        assertEquals(0, screen.getScores().getLastRound());
        // On the saved list after a failure the soft keys are Exit and Menu, and FIRE goes to the
        // main menu.
        game.press(Canvas.FIRE);
        assertShows("MENU", "New");
    }

    @Test
    public void continueAfterAClearedStagePlaysTheNextWithTheSavedScore() throws Exception {
        int score = clearStageOne();
        game.midlet.openMenu();
        assertShows("New", "Continue");
        // Once round 1 is saved, Continue is row 1. It resumes at round plus one, level 2, with
        // the saved score.
        game.press(Canvas.DOWN);
        game.press(Canvas.FIRE);
        assertEquals(2, screen.getLevel());
        assertEquals(score, screen.getScore());
        assertEquals(GameScreen.MODE_CONTINUE, screen.getMode());
    }

    @Test
    public void selectStageOffersTheStagesReachedAndWraps() throws Exception {
        chooseFromMainMenu(1);
        assertShows("STAGES", "Not available");
        game.softKey("Back");
        assertShows("MENU", "New");

        // Highest stage 3 is set straight in the store so the list offers stages 1 to 3. After
        // Back the cursor is on New, so one DOWN reaches Select Stage.
        screen.getScores().setHighestStage((byte) 3);
        game.press(Canvas.DOWN);
        game.press(Canvas.FIRE);
        assertShows("Select a stage ", "1");
        // UP from stage 1 wraps to 3 and DOWN from 3 wraps to 1. One more DOWN picks stage 2,
        // which plays in select mode.
        game.press(Canvas.UP);
        assertShows("3");
        game.press(Canvas.DOWN);
        assertShows("1");
        game.press(Canvas.DOWN);
        game.press(Canvas.FIRE);
        assertEquals(2, screen.getLevel());
        assertEquals(GameScreen.MODE_SELECT, screen.getMode());
    }

    @Test
    public void crazyModeOncePlaysARandomStageEleven() throws Exception {
        screen.getScores().setHighestStage((byte) 10);
        chooseFromMainMenu(1);
        // With all ten stages reached, one UP from stage 1 wraps to the Crazy Dance Mode entry.
        game.press(Canvas.UP);
        assertShows("Crazy Dance Mode");
        game.press(Canvas.FIRE);
        assertEquals(11, screen.getLevel());
        assertEquals(4, screen.getStage().getDifficulty());
        // 240 cells against stage 1's 80, at difficulty 4 instead of 2.
        assertEquals(240, screen.getStage().levels.getCellCount());
        assertShows("Crazy Mode", "Ready");
        game.playStage(true);
        assertEquals(GameScreen.STATE_RESULT, screen.getState());
        assertEquals(GameScreen.RANK_PERFECT, screen.getRank());
    }

    @Test
    public void howToPlayScrollsAndBackReturnsToMenu() throws Exception {
        chooseFromMainMenu(2);
        assertShows("HOW TO PLAY", "Arrow Keys", "1 = LEFT");
        game.press(Canvas.DOWN);
        // One DOWN scrolls the text far enough that the Arrow Keys line is no longer drawn.
        assertFalse(game.text().contains("Arrow Keys"));
        game.softKey("Back");
        assertShows("MENU", "New");
    }

    @Test
    public void optionTogglesSoundAndSavesIt() throws Exception {
        chooseFromMainMenu(3);
        assertShows("Sound", "On");
        // UP turns sound off, and the setting is saved at once as 0 while the option screen is
        // still open.
        game.press(Canvas.UP);
        assertShows("Off");
        assertFalse(screen.getSound().isEnabled());
        assertEquals(0, screen.getScores().getSoundSetting());
        game.press(Canvas.FIRE);
        assertShows("MENU");
    }

    @Test
    public void highscoreShowsTotalAndEachStageReached() throws Exception {
        // With nothing saved, Highscore is row 4 and shows Unavailable.
        chooseFromMainMenu(4);
        assertShows("HIGHSCORE", "Total Highscore", "Unavailable");

        int score = clearStageOne();
        chooseFromMainMenu(5);
        assertShows("Total Highscore", Integer.toString(score), "Stage 1");
        game.press(Canvas.DOWN);
        game.press(Canvas.DOWN);
        // Two DOWNs scroll to the last entry. Comparing the whole list also checks the drawing
        // order: stage name, its score, then the header.
        assertEquals(Arrays.asList("Stage 1", Integer.toString(score), "HIGHSCORE"), game.text());
    }

    @Test
    public void inGameMenuGoesBackRestartsOrQuits() throws Exception {
        newGame();
        // One frame runs before Menu so that it is opened on a stage that is already in play.
        game.step();
        game.softKey("Menu");
        assertShows("Back to Game", "Restart");
        game.press(Canvas.FIRE);
        assertEquals(GameScreen.STATE_PLAY, screen.getState());
        game.softKey("Menu");
        // In the in-game menu, row 0 returns to the game, row 1 restarts the stage at Ready, and
        // row 2 quits to the main menu.
        game.press(Canvas.DOWN);
        game.press(Canvas.FIRE);
        assertEquals(GameScreen.STATE_PLAY, screen.getState());
        assertShows("Stage 1", "Ready");
        game.softKey("Menu");
        game.press(Canvas.DOWN);
        game.press(Canvas.DOWN);
        game.softKey("Select");
        assertShows("MENU", "New");
        assertEquals(Arrays.asList("Exit", "Select"), game.softKeys());
    }

    @Test
    public void clearingAllTenStagesShowsCongratulationsThenTheEnding() throws Exception {
        // Saving round 9 adds the Continue row at row 1, which resumes at level 10, the last of
        // the ten stages.
        screen.getScores().saveProgress(9, 500);
        chooseFromMainMenu(1);
        assertEquals(10, screen.getLevel());
        game.playStage(true);
        assertEquals(GameScreen.RANK_PERFECT, screen.getRank());
        assertShows("Success");
        game.press(Canvas.FIRE);
        assertShows("Stage 10", "Total Score");
        assertEquals(10, screen.getScores().getLastRound());
        game.softKey("Next");
        assertShows("Congratulations!", "You have cleared", "all of 10 stages.");
        game.press(Canvas.FIRE);
        assertEquals(GameScreen.STATE_MESSAGE, screen.getState());
        assertEquals(Arrays.asList("Exit", "Menu"), game.softKeys());
        // The ending message moves on to the title by itself; the loop stops after 300 frames so a
        // stuck message fails the test instead of hanging it.
        for (int i = 0; i < 300 && screen.getState() == GameScreen.STATE_MESSAGE; i++) {
            game.step();
        }
        assertEquals(GameScreen.STATE_TITLE, screen.getState());
    }

    @Test
    public void exitSoftKeyEndsTheMidletAndSavedDataIsReadBack() throws Exception {
        int score = clearStageOne();
        // Sound is turned off after the stage is cleared, so the read-back below also shows a
        // setter's immediate write.
        screen.getScores().setSoundOn(0);
        game.softKey("Exit");
        assertNotSame(game.midlet, MIDletBridge.getCurrentMIDlet());

        // A new SaveStore reads only what was written to the record store, not the game's fields.
        SaveStore saved = new SaveStore();
        assertTrue(saved.open());
        assertEquals(1, saved.getLastRound());
        assertEquals(score, saved.getLastScore());
        assertEquals(score, saved.getHighScore());
        assertEquals(1, saved.getHighestStage());
        assertEquals(score, saved.getStageScore(1));
        assertEquals(0, saved.getSoundSetting());
    }

    @Test
    public void quitSoftKeyEndsTheMidletLikeExit() throws Exception {
        // The Quit soft key is added first, since the screen does not carry it at start.
        game.midlet.addQuitCommand();
        game.softKey("Quit");
        assertNotSame(game.midlet, MIDletBridge.getCurrentMIDlet());
    }
}

/*
 * Boots the game as a MIDlet: the constructor creates the save store, image cache, sound player
 * and canvas, measures the canvas to centre a 128x96 play area, and then hands the resources to a
 * GameScreen. On first start it shows the canvas, loads every image and launches a FrameThread
 * that ticks the screen. Softkey commands are attached to the GameScreen and come back through
 * commandAction, which swaps the visible command set and drives the screen's menu and state. Exit
 * and Quit both run destroyApp before ending the MIDlet.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class DivaDeeDancing extends MIDlet implements CommandListener {

    // Display
    Display display;
    
    // Game Screen
    GameScreen screen;
    
    // Resources
    ImageCache images;
    SoundPlayer sound;
    SaveStore saveStore;

    // Canvas
    GameCanvas canvas;

    // Commands
    private Command menuCommand = new Command("Menu", Command.ITEM, 1);
    private Command backCommand = new Command("Back", Command.BACK, 1);
    private Command selectCommand = new Command("Select", Command.OK, 1);
    private Command secondBackCommand = new Command("Back", Command.OK, 1);
    private Command gameMenuCommand = new Command("Menu", Command.OK, 1);
    private Command nextCommand = new Command("Next", Command.OK, 1);
    private Command quitCommand = new Command("Quit", Command.OK, 1);
    private Command exitCommand = new Command("Exit", Command.ITEM, 1);

    // Screen layout
    static int screenWidth = 128;
    static int screenHeight = 128;
    static int baseWidth = 128;
    static int baseHeight = 96;
    static int panelHeight = 96;
    static int offsetX = 0;
    static int offsetY = 0;

    /* **************************** *
     * Constructor
     * **************************** */

    public DivaDeeDancing(){
        display = Display.getDisplay(this);
        
        // Setup Resources
        saveStore = new SaveStore();
        images = new ImageCache();
        sound = new SoundPlayer();
        canvas = new GameCanvas();
        screenWidth = canvas.getWidth();
        screenHeight = canvas.getHeight();
        // Centres the base area, e.g. a 176x208 canvas gives offsetX (176-128)/2 = 24 and offsetY
        // (208-96)/2 = 56; a canvas smaller than the base gives a negative offset, and an odd
        // difference rounds toward zero.
        offsetX = (screenWidth - baseWidth)/2;
        offsetY = (screenHeight - baseHeight)/2;
                
        // Setup State
        screen = new GameScreen(this, saveStore, sound, images);
    }

    /* **************************** *
     * Application
     * **************************** */

    public void startApp(){       
        // The host calls startApp again when it resumes the MIDlet after pauseApp; the game is
        // already running then.
        if(images.isLoaded())
            return;
        display.setCurrent(canvas);
        images.loadAll();
        // Runs after loadAll returns, so the first tick comes after every image load has been
        // attempted.
        startRenderThread();
    }

    /**
     * Each call launches another FrameThread; startApp reaches it only once because of the loaded
     * guard.
     */
    public void startRenderThread(){
        screen.start();
        screen.addCommand(menuCommand);
        screen.addCommand(exitCommand);
        screen.setCommandListener(this);
        new FrameThread(screen).start();
    }

    public void pauseApp(){
    }

    /**
     * The null check skips the flush if saveStore was never assigned.
     */
    public void destroyApp(boolean unconditional){
        display.setCurrent(null);
        if(saveStore != null)
            saveStore.flush();
    }

    /* **************************** *
     * Commands
     * **************************** */

    public void commandAction(Command c, Displayable d){
        // Commands are matched by reference, so only these field instances trigger an action and
        // anything else is ignored.
        if(c == menuCommand){
            openMenu();
        }
        else if(c == selectCommand){
            selectItem();
        }
        else if(c == secondBackCommand){
            showPreviousScreen();
        }
        else if(c == nextCommand){
            showNextPage();
        }
        else if(c == gameMenuCommand){
            openGameMenu();
        }
        else if(c == exitCommand || c == quitCommand){
            // Exit and Quit share the teardown the host would run, then notifyDestroyed tells the
            // host the MIDlet has ended.
            destroyApp(false);
            notifyDestroyed();
        }
    }

    public void openMenu(){
        // After the swap only Select and Exit are attached, since clearCommands never removes
        // exitCommand.
        clearCommands();
        addSelectCommand();
        // openGameMenu differs only in the page it shows.
        screen.getMenu().setMode(MenuScreen.MODE_MENU);
        screen.setState(GameScreen.STATE_RESULT);
    }
 
    public void openGameMenu(){
        clearCommands();
        addSelectCommand();
        screen.getMenu().setMode(MenuScreen.MODE_GAME_MENU);
        screen.setState(GameScreen.STATE_RESULT);
    }
    
    public void selectItem(){
        screen.getMenu().onSelect();
    }

    /**
     * Resets to the Select set like the menu openers but leaves the GameScreen state unchanged.
     */
    public void showPreviousScreen(){
        clearCommands();
        addSelectCommand();
        screen.getMenu().goToMenu();
    }

    public void showNextPage(){
        screen.getMenu().advanceResult();
    }

    /**
     * Removes the six swappable commands but not exitCommand, so Exit survives every swap.
     */
    public void clearCommands(){
        screen.removeCommand(secondBackCommand);
        screen.removeCommand(gameMenuCommand);
        screen.removeCommand(selectCommand);
        screen.removeCommand(menuCommand);
        screen.removeCommand(nextCommand);
        screen.removeCommand(quitCommand);
    }

    /**
     * These adders let other code rebuild a command set after clearCommands; addBackCommand
     * attaches secondBackCommand, the OK-typed Back that commandAction routes to
     * showPreviousScreen.
     */
    public void addMenuCommand(){
        screen.addCommand(menuCommand);
    }

    public void addBackCommand(){
        screen.addCommand(secondBackCommand);
    }

    public void addSelectCommand(){
        screen.addCommand(selectCommand);
    }

    public void addGameMenuCommand(){
        screen.addCommand(gameMenuCommand);
    }

    public void addNextCommand(){
        screen.addCommand(nextCommand);
    }

    public void addQuitCommand(){
        screen.addCommand(quitCommand);
    }

    /* **************************** *
     * Get
     * **************************** */

    public GameScreen getScreen(){
        return screen;
    }
}

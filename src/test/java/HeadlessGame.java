import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the real MIDlet in MicroEmulator without a window and drives it: the frame thread is
 * stopped so that each test ticks the game itself, one frame at a time.
 */
class HeadlessGame {

    DivaDeeDancing midlet;
    GameScreen screen;

    static HeadlessGame start() throws Exception {
        Headless.main(new String[]{"--rms", "memory", "--appclassloader", "system", "DivaDeeDancing"});
        HeadlessGame game = new HeadlessGame();
        game.midlet = (DivaDeeDancing) MIDletBridge.getCurrentMIDlet();
        game.screen = game.midlet.getScreen();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t instanceof FrameThread) {
                ((FrameThread) t).running = false;
                t.join();
            }
        }
        // The host shows the game screen on its event thread; until then no repaint reaches it.
        for (int i = 0; i < 100 && !game.screen.isShown(); i++) {
            Thread.sleep(50);
        }
        return game;
    }

    void press(int gameAction) {
        screen.keyPressed(screen.getKeyCode(gameAction));
    }

    /** One frame: the game's own tick, then the repaint it asks for. */
    void step() {
        screen.last = 0;
        screen.tick();
        screen.serviceRepaints();
    }

    /** Plays until the stage ends, pressing all four lanes on every beat or none. */
    void playStage(boolean hitNotes) {
        for (int i = 0; i < 2000 && screen.getState() == GameScreen.STATE_PLAY; i++) {
            step();
            if (hitNotes) {
                screen.keyPressed(Canvas.KEY_NUM1);
                screen.keyPressed(Canvas.KEY_NUM5);
                screen.keyPressed(Canvas.KEY_NUM2);
                screen.keyPressed(Canvas.KEY_NUM3);
            }
        }
    }

    private Vector<?> commands() throws Exception {
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        return (Vector<?>) commands.invoke(screen);
    }

    /** The labels of the soft keys the screen shows. */
    List<String> softKeys() throws Exception {
        List<String> labels = new ArrayList<String>();
        for (Object c : commands()) {
            labels.add(((Command) c).getLabel());
        }
        return labels;
    }

    /** Presses the soft key that carries this label, as the phone sends it to the listener. */
    void softKey(String label) throws Exception {
        for (Object c : commands()) {
            if (((Command) c).getLabel().equals(label)) {
                midlet.commandAction((Command) c, screen);
                return;
            }
        }
        throw new AssertionError("no soft key " + label + " in " + softKeys());
    }

    /** The lines of text that one paint of the screen draws. */
    List<String> text() {
        final List<String> lines = new ArrayList<String>();
        screen.paint(new Graphics() {
            public void drawString(String s, int x, int y, int anchor) {
                lines.add(s);
            }
            public void drawImage(Image img, int x, int y, int anchor) {}
            public void fillRect(int x, int y, int width, int height) {}
            public void setClip(int x, int y, int width, int height) {}
            public void setColor(int rgb) {}
            public void setFont(Font font) {}
        });
        return lines;
    }
}

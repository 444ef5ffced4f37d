/**
 * Background loop that yields, then calls the screen's tick, while running stays true.
 */
class FrameThread extends Thread {

    GameScreen screen;
    boolean running = true;

    public FrameThread(GameScreen screen){
        this.screen = screen;
    }

    public void run(){
        while(running){
            Thread.yield();
            screen.tick();
        }
    }
}

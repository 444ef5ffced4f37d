package com.nokia.mid.sound;

/**
 * Stand-in for the phone's speaker (the Nokia UI sound API), which no registry serves. It keeps
 * the tone data it was given and whether it plays, and writes one line when it starts or stops,
 * so a run shows what the game asked to play. No sound is made.
 */
public class Sound {

    public static final int FORMAT_TONE = 1;

    private byte[] data;
    private boolean playing = false;

    public Sound(byte[] data, int type){
        init(data, type);
    }

    public void init(byte[] data, int type){
        this.data = data;
    }

    public void play(int loop){
        playing = true;
        System.out.println("Sound: play " + data.length + " bytes, loop " + loop);
    }

    public void stop(){
        if(playing){
            playing = false;
            System.out.println("Sound: stop");
        }
    }
}

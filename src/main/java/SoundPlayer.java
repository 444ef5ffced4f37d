/*
 * Plays tone-format .ott music and a splash jingle from /music/ through the Sound class, gated by
 * an enabled flag that starts false. Turning sound off through setEnabled or toggleEnabled stops
 * the current track. playMusic maps a requested id onto one of four track files, reads it into a
 * buffer, stops the previous track and plays the new one with the given loop count. The splash
 * uses its own Sound object and ignores the flag.
 */
import com.nokia.mid.sound.Sound;

import java.io.InputStream;

public class SoundPlayer {

    boolean enabled = false;
    
    // File names and paths
    private String trackNames[] = {"track1.ott", "track2.ott", "track3.ott", "track4.ott"};
    private String splashFile = "splash.ott";
    private String musicPath = "/music/";
    
    private Sound currentSound;
    private Sound splashSound;
    private byte soundData[];
    
    /* **************************** *
     * Constructor / Init
     * **************************** */

    SoundPlayer(){
        initialize();
    }
    
    private void initialize(){
    }
    
    /* **************************** *
     * Set Enabled
     * **************************** */

    public void setEnabled(int enabled){
        // Only the value 1 enables; 0 or any other value disables and stops the current track.
        if(enabled == 1)
            this.enabled = true;
        else {
            this.enabled = false;
            stopMusic();
        }
    }

    public void toggleEnabled(){
        enabled = !enabled;
        if(!enabled){
            stopMusic();
        }
    }

    public boolean isEnabled(){
        return enabled;
    }
    
    /* **************************** *
     * Play
     * **************************** */

    // Play the Splash sound
    public void playSplash(){
        try {
            InputStream is = this.getClass().getResourceAsStream(musicPath + splashFile);
            // Reads at most 38 bytes of the splash file, then builds the Sound from that buffer
            // and plays it once; any failure, including a null stream for a missing file, is
            // printed and skipped.
            soundData = new byte[38];
            is.read(soundData, 0, soundData.length);
            is.close();
            splashSound = new Sound(soundData, Sound.FORMAT_TONE);
            splashSound.init(soundData, Sound.FORMAT_TONE);
            splashSound.play(1);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public void playMusic(int id, int loop){
        loadAndPlayTrack(id, loop);
    }

    public void loadAndPlayTrack(int trackIndex, int loop){
        
        if(!enabled){
            return;
        }
        
        // Cleared first so the null check below detects a failed read.
        soundData = null;

        // Map higher ids onto the available tracks
        if(trackIndex>2){
            switch(trackIndex){
                case 3:
                    trackIndex = 0;
                    break;
                case 4:
                    trackIndex = 1;
                    break;
                case 5:
                    trackIndex = 2;
                    break;
                case 6:
                    trackIndex = 0;
                    break;
                case 7:
                    trackIndex = 1;
                    break;
                case 8:
                    trackIndex = 2;
                    break;
                case 9:
                    trackIndex = 0;
                    break;
                case 10:
                    trackIndex = 3;
                    break;
            }
        }

        try {
            InputStream is = this.getClass().getResourceAsStream(musicPath + trackNames[trackIndex]);
            // A file longer than 1000 bytes is cut at that size.
            soundData = new byte[1000];
            is.read(soundData, 0, soundData.length);
            is.close();
        } catch (Exception e){
            soundData = null;
            e.printStackTrace();
        }

        if(soundData==null){
            System.out.println("Sound Loading Failed");
        }
        else {
            try {
                // The old track is stopped before currentSound is replaced, since the reference to
                // it is lost afterwards.
                stopMusic();
                currentSound = new Sound(soundData, Sound.FORMAT_TONE);
                currentSound.init(soundData, Sound.FORMAT_TONE);
                currentSound.play(loop);
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Stops only the current track, not the splash, and does nothing before the first track has
     * been created.
     */
    public void stopMusic(){
        if(currentSound != null)
            currentSound.stop();  
    }
}

/*
 * Keeps the sound setting and scores in fields and mirrors them into record 1 of a record store as
 * sixteen big-endian ints: sound, last round, last score, high score, highest stage, then the
 * scores of stages 1 to 11. open must be called first: on an empty store it saves the defaults as
 * the first record, otherwise it reads that record back in the order toBytes writes it. Each
 * setter changes its field and rewrites the whole record at once. flush writes one last time and
 * closes the store.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;

/**
 * The game's saved data: sound setting, progress of the current game, high score, highest stage
 * reached and the best score of every stage, kept in one record of one record store.
 */
public class SaveStore {

    static final String STORE_NAME = "DivaDeeDancing";
    // The first record added to a record store has the id 1.
    static final int RECORD_ID = 1;
    // Stages 1 to 10 and the crazy dance stage 11
    static final int STAGES = 11;

    private RecordStore store;

    // Saved values
    private int soundSetting = 1;
    private int lastRound = 0;
    private int lastScore = 0;
    private int highScore = 0;
    private int highestStage = 0;
    /**
     * Indexed by stage number, so slot 0 is never read or saved; a stage below 0 or above 11 makes
     * getStageScore and setStageScore throw ArrayIndexOutOfBoundsException.
     */
    private int[] stageScores = new int[STAGES + 1];

    /* **************************** *
     * Open / Flush
     * **************************** */

    public boolean open(){
        try {
            store = RecordStore.openRecordStore(STORE_NAME, true);
            // On an empty store the defaults become the first record, which takes id 1 and so
            // matches RECORD_ID for every later read and write.
            if(store.getNumRecords() == 0){
                byte[] data = toBytes();
                store.addRecord(data, 0, data.length);
            }
            else {
                // Values must be read in exactly the order toBytes writes them. A shorter record
                // ends in an EOFException, which the catch turns into false, with the fields read
                // so far already replaced.
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(RECORD_ID)));
                soundSetting = in.readInt();
                lastRound = in.readInt();
                lastScore = in.readInt();
                highScore = in.readInt();
                highestStage = in.readInt();
                for(int stage = 1; stage <= STAGES; stage++){
                    stageScores[stage] = in.readInt();
                }
            }
            return true;
        } catch (Exception e){
            return false;
        }
    }

    public void flush(){
        // The final write must come before the close, because setRecord needs the store open.
        write();
        try {
            if(store != null)
                store.closeRecordStore();
        } catch (Exception e){
        }
        // After this, write fails on the null store and returns false, so the setters only change
        // the fields in memory.
        store = null;
    }

    // Every change is written at once, so the values survive a host that never calls destroyApp.
    private boolean write(){
        try {
            // Every write replaces record 1 with all sixteen values, not just the one that
            // changed.
            byte[] data = toBytes();
            store.setRecord(RECORD_ID, data, 0, data.length);
            return true;
        } catch (Exception e){
            return false;
        }
    }

    /**
     * Builds 64 bytes, each int taking 4: five single values, then the eleven stage scores.
     */
    private byte[] toBytes() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(soundSetting);
        out.writeInt(lastRound);
        out.writeInt(lastScore);
        out.writeInt(highScore);
        out.writeInt(highestStage);
        for(int stage = 1; stage <= STAGES; stage++){
            out.writeInt(stageScores[stage]);
        }
        return bytes.toByteArray();
    }

    /* **************************** *
     * Sound
     * **************************** */

    public int getSoundSetting(){
        return soundSetting;
    }

    public void setSoundOn(int on){
        soundSetting = on;
        write();
    }

    /* **************************** *
     * Progress
     * **************************** */

    public void saveProgress(int round, int score){
        lastRound = round;
        lastScore = score;
        write();
    }

    public void saveResult(int round, int score){
        saveProgress(round, score);
    }

    public int getLastRound(){
        return lastRound;
    }

    public int getLastScore(){
        return lastScore;
    }

    public int getClearedCount(){
        return lastRound;
    }

    /* **************************** *
     * Scores
     * **************************** */

    public int getHighScore(){
        return highScore;
    }

    /**
     * Only this setter returns whether the write succeeded. It stores the score as given and does
     * not compare it with the old high score.
     */
    public boolean saveHighScore(int score){
        highScore = score;
        return write();
    }

    public int getTotalScore(){
        return highScore;
    }

    public int getHighestStage(){
        return highestStage;
    }

    public void setHighestStage(byte stage){
        // The byte argument widens to int, so it is stored unchanged, and the range up to 127
        // covers all 11 stages.
        highestStage = stage;
        write();
    }

    public int getStageCount(){
        return highestStage;
    }

    public int getStageScore(int stage){
        return stageScores[stage];
    }

    public void setStageScore(int stage, int score){
        stageScores[stage] = score;
        write();
    }
}

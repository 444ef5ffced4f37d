/*
 * Checks the defaults of a new save record. HeadlessGame.start is called first so that the
 * emulator's in-memory record stores exist for open.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SaveStoreTest {

    @Test
    public void freshStoreHasSoundOnAndNothingSaved() throws Exception {
        HeadlessGame.start();
        SaveStore store = new SaveStore();
        assertTrue(store.open());
        assertEquals(1, store.getSoundSetting());
        // All three are 0 on a new record, since getClearedCount also reads the last round.
        assertEquals(0, store.getLastRound() + store.getLastScore() + store.getClearedCount());
        assertEquals(0, store.getHighScore() + store.getHighestStage() + store.getStageCount());
        for (int stage = 1; stage <= 11; stage++) {
            assertEquals(0, store.getStageScore(stage));
        }
    }
}

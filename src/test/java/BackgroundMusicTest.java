/*
 * Checks that play and stop change the player state read through updateState, and that play with
 * the static enabled flag off leaves the music stopped. The @After hook turns the flag back on so
 * later tests start with sound.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.After;
import org.junit.Test;

public class BackgroundMusicTest {
    @After
    public void restore() {
        BackgroundMusic.enabled = true;
    }

    @Test
    public void playStartsTheMusicAndStopReleasesIt() {
        BackgroundMusic music = new BackgroundMusic();
        assertNotNull(music.player);
        music.play();
        music.updateState();
        // updateState refreshes state[0] before each read; 1 is playing, 0 is stopped.
        assertEquals(1, music.state[0]);
        music.stop();
        music.updateState();
        assertEquals(0, music.state[0]);
    }

    @Test
    public void playWhileDisabledOnlyStops() {
        BackgroundMusic music = new BackgroundMusic();
        BackgroundMusic.enabled = false;
        music.play();
        music.updateState();
        assertEquals(0, music.state[0]);
    }
}

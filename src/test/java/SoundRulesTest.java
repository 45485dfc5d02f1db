import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import javax.microedition.media.Player;
import org.junit.Test;

/** The rules the music rests on: the volume scale, slots that share another's clip, looping tracks. */
public class SoundRulesTest {

    @Test
    public void volumeScaleLinkedSlotsAndLooping() throws Exception {
        Device.start();
        Device.waitForScreen(18, 25000);
        Device.press(Device.SOFT_LEFT);
        Device.waitForScreen(36, 10000);
        // levels 0..4 give the VolumeControl 0..100
        Player menu = Device.recorded((Player) AppTHQdahc.audioClips[0]);
        for (int level = 0; level <= 4; level++) {
            AppTHQdahc.setVolumeLevel(level);
            AppTHQdahc.applyVolume((Object) menu);
            // Each step adds 25, so the default level 3 gives 75 and level 4 gives 100.
            assertEquals(level * 25, Device.volumeLevel);
        }
        // a slot linked to another plays that one's clip; only a looping track comes back after a pause
        AppTHQdahc.audioLinks[9] = 8;
        assertSame(AppTHQdahc.audioClips[8], AppTHQdahc.getAudioClip(9));
        AppTHQdahc.playMusic(0);
        AppTHQdahc.pauseAudio();
        AppTHQdahc.resumeAudio();
        assertEquals(Player.STARTED, SoundTest.state(0));
        AppTHQdahc.playMusic(9);
        // Switching to slot 9 drops slot 0 back to PREFETCHED, and slot 9's link starts slot 8's
        // Player instead of its own.
        assertEquals(Player.PREFETCHED, SoundTest.state(0));
        assertEquals(Player.STARTED, SoundTest.state(8));
        AppTHQdahc.pauseAudio();
        AppTHQdahc.resumeAudio();
        // Slot 8 was started through the link and does not loop, so resume leaves it prefetched.
        assertEquals(Player.PREFETCHED, SoundTest.state(8));
        // with sound off the screen's track is kept and starts when sound comes back
        AppTHQdahc.setSoundEnabled(false);
        AppTHQdahc.playMusic(2);
        assertEquals(Player.PREFETCHED, SoundTest.state(2));
        AppTHQdahc.setSoundEnabled(true);
        assertEquals(Player.STARTED, SoundTest.state(2));
    }
}

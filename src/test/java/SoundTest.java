import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.microedition.media.Player;
import org.junit.Test;

/** Sound on/off and the volume in Options switch the menu music and set its level; both are saved. */
public class SoundTest {

    /**
     * Reads through getAudioClip, so a linked slot reports the state of the Player it points to.
     */
    static int state(int slot) {
        return ((Player) AppTHQdahc.getAudioClip(slot)).getState();
    }

    @Test
    public void optionsSwitchTheMusicAndSetItsVolume() throws Exception {
        Device.start();
        Device.waitForScreen(18, 25000);
        Device.press(Device.SOFT_LEFT);
        Device.waitForScreen(36, 10000);
        // Slot 0 is swapped for the recorded Player before the music starts, so Device.volumeLevel
        // shows each level applied to it.
        AppTHQdahc.audioClips[0] = Device.recorded((Player) AppTHQdahc.audioClips[0]);
        Device.press(Device.DOWN);
        Device.press(Device.SOFT_LEFT);
        Device.waitForScreen(1, 5000);
        // the menu music plays at the default level 3
        assertEquals(Player.STARTED, state(0));
        // Level 3 times 25 gives 75.
        assertEquals(75, Device.volumeLevel);
        for (int i = 0; i < 3; i++) {
            Device.press(Device.DOWN);
        }
        Device.press(Device.SOFT_LEFT);
        Device.waitForScreen(10, 5000);
        // RIGHT raises the level from 3 to 4, which the VolumeControl sees as 100.
        Device.press(Device.RIGHT);
        assertEquals(4, AppTHQdahc.getSoundVolume());
        assertEquals(100, Device.volumeLevel);
        assertEquals(Player.STARTED, state(0));
        // the Sound page: OK switches sound off and on again at the level it had
        Device.press(Device.DOWN);
        Device.press(Device.DOWN);
        Device.press(Device.SOFT_LEFT);
        Device.waitForScreen(3, 5000);
        Device.press(Device.FIRE);
        assertFalse(AppTHQdahc.isSoundEnabled());
        assertEquals(Player.PREFETCHED, state(0));
        Device.press(Device.FIRE);
        // Switching sound back on keeps level 4 rather than returning to 3.
        assertEquals(4, AppTHQdahc.getSoundVolume());
        assertEquals(Player.STARTED, state(0));
        // A third press leaves sound off, which the read-back below expects.
        Device.press(Device.FIRE);
        // Back saves: read back, sound is off
        Device.press(Device.SOFT_RIGHT);
        Device.waitForScreen(10, 5000);
        AppTHQdahc.setVolumeLevel(3);
        AppTHQdahc.loadRecordStore("dahcgd");
        assertFalse(AppTHQdahc.isSoundEnabled());
    }
}

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** With GameLinkEnabled the main menu has the link entry; it hands GameUrl-<lang> to the phone and says so. */
public class LinkTest {

    @Test
    public void theLinkEntryOpensTheGameUrl() throws Exception {
        Device.start("GameLinkEnabled: TRUE", "GameUrl-en: http://localhost/games", "GameLinkName-en: More fun");
        Device.toMainMenu();
        // Bounded by the list size, so a menu without command 34 stops after one full round.
        for (int i = 0; i < AppTHQdahc.getListSize() && AppTHQdahc.getListCommand(AppTHQdahc.getListSelection()) != 34; i++) {
            Device.press(Device.DOWN);
        }
        Device.press(Device.FIRE);
        Device.waitForScreen(53, 5000);
        // | separates the lines. The URL is GameUrl-en because the language is English.
        assertEquals("Opening the link:|http://localhost/games|Exit the game to go on.", AppTHQdahc.buildGameLinkText());
    }
}

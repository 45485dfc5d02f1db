import java.lang.reflect.Proxy;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import org.microemu.app.Headless;

/**
 * The game in MicroEmulator's headless device, as a player has it: the MIDlet started by the host (loaded by the
 * system class loader, so the tests see its state), its record stores in memory, keys pressed on its GameScreen.
 */
final class Device {
    /**
     * Negative key codes, passed as they are to the screen's keyPressed and keyReleased.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    private Device() {
    }

    static void start() {
        Thread host = new Thread(() -> Headless.main(new String[] {"--appclassloader", "system", "--rms", "memory", "AppTHQdahc"}));
        // A daemon thread, so a running emulator does not keep the test JVM alive.
        host.setDaemon(true);
        host.start();
    }

    /** Starts it with app properties ("Name: value" lines) as a JAD beside the jar would give them. */
    static void start(String... properties) throws java.io.IOException {
        java.io.File jad = java.io.File.createTempFile("program", ".jad");
        // Removed only at JVM exit, because the host reads it after start has returned.
        jad.deleteOnExit();
        // Each property becomes one line of the file, in the order given.
        java.nio.file.Files.write(jad.toPath(), java.util.Arrays.asList(properties));
        Thread host = new Thread(() -> Headless.main(new String[] {"--appclassloader", "system", "--rms", "memory", "AppTHQdahc", "--propertiesjad", jad.getPath()}));
        host.setDaemon(true);
        host.start();
    }

    /** The first start's walk to the main menu: English, then Continue on the sound question. */
    static void toMainMenu() throws InterruptedException {
        // A long wait: the language list (18) comes only after the splash and the first loading.
        waitForScreen(18, 25000);
        press(SOFT_LEFT);
        waitForScreen(36, 10000);
        // DOWN moves to Continue before the left soft key selects it.
        press(DOWN);
        press(SOFT_LEFT);
        waitForScreen(1, 5000);
    }

    /** From the main menu: Play, then Normal, to the level select. */
    static void toLevelSelect() throws InterruptedException {
        press(FIRE);
        waitForScreen(29, 5000);
        press(FIRE);
        waitForScreen(30, 5000);
    }

    /** Presses FIRE on a story page or message; not in play, on the level's loading screens or on the timed banners. */
    static void firePastPage() throws InterruptedException {
        int s = screen();
        if (s != 5 && s != 63 && s != 64 && s != 19 && s != 43 && s != 42 && s != 47 && s != 24) {
            press(FIRE);
        }
    }

    static int screen() {
        return AppTHQdahc.getMode();
    }

    /** Waits until the screen is the given one; fails after the given time. */
    static void waitForScreen(int id, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        // Until the MIDlet has set a screen, nothing counts as reached.
        while (AppTHQdahc.currentScreen == null || screen() != id) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("screen " + id + " not reached, still on " + (AppTHQdahc.currentScreen == null ? "none" : String.valueOf(screen())));
            }
            Thread.sleep(50);
        }
        // the screen takes keys once it has been drawn
        Thread.sleep(4 * AppTHQdahc.frameDelay);
    }

    /** Moves down the list of the current screen to the entry of the given command and selects it with FIRE. */
    static void choose(int command) throws InterruptedException {
        // At most ten steps, so with no entry for the command, FIRE selects wherever the selection
        // stopped.
        for (int i = 0; i < 10 && AppTHQdahc.getListCommand(AppTHQdahc.selectedOption()) != command; i++) {
            press(DOWN);
        }
        press(FIRE);
    }

    /** Presses and releases a key as the host does, a few frames apart. */
    static void press(int keyCode) throws InterruptedException {
        AppTHQdahc.currentScreen.keyPressed(keyCode);
        Thread.sleep(4 * AppTHQdahc.frameDelay);
        AppTHQdahc.currentScreen.keyReleased(keyCode);
        Thread.sleep(4 * AppTHQdahc.frameDelay);
    }

    static int volumeLevel = -1;

    /** The player with the level its VolumeControl is given kept in volumeLevel (MicroEmulator's control keeps none). */
    static Player recorded(Player player) {
        // A one-element array lets the handler return the proxy that is being created.
        Object[] self = new Object[1];
        self[0] = Proxy.newProxyInstance(Device.class.getClassLoader(), new Class[] {Player.class, VolumeControl.class}, (p, m, a) -> {
            if (m.getName().equals("getControl")) {
                // getControl answers with the proxy itself, so the game's VolumeControl is this
                // same object.
                return self[0];
            }
            if (m.getDeclaringClass() == VolumeControl.class) {
                // The level given to setLevel is kept and is also what the game gets back. Other
                // VolumeControl calls return null.
                return m.getName().equals("setLevel") ? volumeLevel = (Integer) a[0] : null;
            }
            // All other calls go to the wrapped player with the same arguments.
            return m.invoke(player, a);
        });
        return (Player) self[0];
    }
}

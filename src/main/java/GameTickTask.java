/*
 * Each timer firing advances the shared tick counter, then renders the current screen.
 */
import java.util.TimerTask;

public final class GameTickTask extends TimerTask {
    public final void run() {
        AppTHQdahc.incrementTicks();
        AppTHQdahc.currentScreen.render();
    }
}

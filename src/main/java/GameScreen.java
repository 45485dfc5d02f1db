/*
 * Full-screen canvas that forwards show, hide and key events to AppTHQdahc and, in render(), lets
 * AppTHQdahc paint into the off-screen buffer before flushGraphics() shows it.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameScreen extends GameCanvas {
    private Graphics graphics;

    public GameScreen() {
        // Passing false keeps keyPressed() and keyReleased() delivered, since GameCanvas
        // suppresses game-key events when this is true.
        super(false);
        setFullScreenMode(true);
        graphics = getGraphics();
    }

    public final void showNotify() {
        AppTHQdahc.waitForLock();
    }

    public final void hideNotify() {
        AppTHQdahc.pauseGameLocked();
    }

    public final void keyPressed(int keyCode) {
        AppTHQdahc.handleKeyPressed(keyCode);
    }

    public final void keyReleased(int keyCode) {
        AppTHQdahc.handleKeyReleased(keyCode);
    }

    public final void sizeChanged(int width, int height) {}

    public final void render() {
        if (graphics == null) {
            graphics = getGraphics();
        }

        AppTHQdahc.paint(graphics, getWidth(), getHeight());
        flushGraphics();
    }
}

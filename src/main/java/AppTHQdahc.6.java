import javax.microedition.lcdui.Graphics;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;

public class AppTHQdahc extends MIDlet implements PlayerListener, Runnable {
    public static boolean cheatsEnabled;
    public static Graphics graphics;
    public static int screenWidth;
    public static int screenHeight;
    public static int gameMode;
    public static int lastCommand = -1;
    private static final byte[] scratch = new byte[10];
    private static int minSpeed = 2;
    private static int maxSpeed = 3;
    public static final String[] messages = new String[254];
    public static int menuIndex;
    public static int menuOffset;
    private static boolean soundEnabled;
    private static boolean vibrationEnabled;
    private static boolean musicEnabled;
    private static boolean pauseRequested;
    private static int bannerState;
    private static int needsRedraw;
    private static long heldKeysPositive;
    private static int languageTotal;
    private static int languageIndex;
    private static int unitCount;
    private static int scrollX;
    private static int scrollY;
    public static int count;
    private static int loadStep;
    private static int loadTotal;
    public static int flags;
    private static int pointerX;
    private static int pointerY;
    private static int pointerStartX;
    private static int pointerStartY;
    private static int dragDistance;
    private static int tapTime;
    private static int keyRepeatTimer;
    private static int keyRepeatCode;
    private static int inputLock;
    public static int cameraX;
    public static int cameraY;
    private static int shakeX;
    private static int shakeY;
    public static byte[] unitTypes;
    public static int[] cellX;
    public static int[] cellY;
    public static int[] entityDelay;
    public static byte[] unitAlive;
    public static int activeIndex;
    public static byte[] entityDirection;
    public static byte[] unitClass;
    public static byte[] unitStatus;
    public static byte[] unitEffect;
    public static int[] unitCooldown;
    public static int[] stateChangeTime;
    public static int[] unitHealth;
    public static byte[] classRank;
    public static int[] durations;
    public static int[] enemyFlags;
    public static int[] orderEntity;
    public static int[] orderTime;
    public static int buildSlot;
    public static int heroHealth;
    public static int focusSlot;
    public static int bossUnit;
    public static boolean canFire;
    public static boolean useAltPalette;
    public static int cursorMapX;
    public static int cursorMapY;
    public static int selectionCount;
    private static int menuScroll;
    private static int menuScrollTarget;
    public static int levelType;
    public static int killCount;
    public static int waveIndex;
    public static boolean gameOverFlag;
    public static int lastSpawnTick;
    public static int selectedBox;
    public static int scoreTotal;
    public static int highScore;
    public static int nextWaveIn;
    public static int goldCount;
    private static final int levelCount;
    public static byte baseHealth;
    public static int cursorScreenX;
    public static int cursorScreenY;
    public static int enemyCount;
    public static Clock eventSink;
    public static Clock worldClock;
    public static int animFrame;
    public static boolean[] entityPlaced;
    public static boolean[] levelFlags;
    public static boolean bonusUnlocked;
    public static int gameStage;
    private static byte[] particleTypes;
    public static boolean stateChanged;

    // Stores the two flag tables and the bonus flag, one byte per flag
    public static final int writeProgress(byte[] data, int offset) {
        for (int i = 0; i < 18; i++) {
            data[offset++] = (byte) (AppTHQdahc.entityPlaced[i] ? 1 : 0);
            data[offset++] = (byte) (AppTHQdahc.entityPlaced[i + 18] ? 1 : 0);
            data[offset++] = (byte) (AppTHQdahc.levelFlags[i] ? 1 : 0);
            data[offset++] = (byte) (AppTHQdahc.levelFlags[i + 18] ? 1 : 0);
        }
        data[offset++] = (byte) (AppTHQdahc.bonusUnlocked ? 1 : 0);
        return offset;
    }

    public static final int readProgress(byte[] data, int offset) {
        for (int i = 0; i < 18; i++) {
            AppTHQdahc.entityPlaced[i] = data[offset++] == 1;
            AppTHQdahc.entityPlaced[i + 18] = data[offset++] == 1;
            AppTHQdahc.levelFlags[i] = data[offset++] == 1;
            AppTHQdahc.levelFlags[i + 18] = data[offset++] == 1;
        }
        AppTHQdahc.bonusUnlocked = data[offset++] == 1;
        return offset;
    }

    public final void shutdown() {
        stopAudio();
        releaseMedia();
    }

    public final void loadResources() {
        loadMap();
        moveByDifficulty();
        clearPressedKeys();
        clearHeldKeys();
    }

    // Cheat codes, only honoured when cheats are enabled
    public static void handleEvent(int state) {
        if (AppTHQdahc.cheatsEnabled) {
            int drawState = drawingState();
            switch (state) {
                case 22680:
                    if (AppTHQdahc.bossUnit != -1) {
                        AppTHQdahc.goldCount = 1;
                        AppTHQdahc.unitEffect[AppTHQdahc.bossUnit - 60] = (byte) AppTHQdahc.goldCount;
                        return;
                    }
                    return;
                case 26214:
                    AppTHQdahc.gameOverFlag = true;
                    return;
                case 13680:
                    for (int i = 0; i < 17; i++) {
                        AppTHQdahc.entityPlaced[i] = true;
                        if (i < 16) {
                            AppTHQdahc.levelFlags[i] = true;
                        }
                    }
                    AppTHQdahc.levelFlags[16] = false;
                    return;
                case 4369:
                    if (drawState == 5) {
                        refreshView();
                    }
                    return;
                case 13696:
                    for (int i2 = 0; i2 < 18; i2++) {
                        AppTHQdahc.entityPlaced[i2] = true;
                    }
                    return;
                case 13697:
                    clearSelectionState();
                    for (int i3 = 0; i3 < 18; i3++) {
                        AppTHQdahc.entityPlaced[i3 + 18] = true;
                    }
                    return;
                case 21381:
                    if (drawState == 5) {
                        ScriptInterpreter.paused = true;
                        AppTHQdahc.enemyCount = 0;
                        AppTHQdahc.levelFlags[AppTHQdahc.count] = true;
                        return;
                    }
                    return;
                case 21573:
                    clearSelectionState();
                    return;
                case 25463:
                    if (drawState == 5) {
                        setPendingText(getName(69));
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    }

    public static final int getPlayerHealth() {
        return AppTHQdahc.eventSink.elapsed;
    }

    public static final int getEnemyHealth() {
        return AppTHQdahc.worldClock.elapsed;
    }

    public final void unloadLevel() {
        clearLevelState();
        closeLevel();
    }

    public static final void initGame() {
        initCamera();
        AppTHQdahc.gameStage = 1;
    }

    public static void startLevel() {
        if (AppTHQdahc.gameStage < 1) {
            initGame();
        }
        initUnits();
        AppTHQdahc.gameStage = 2;
    }

    public final void loadMap() {
        if (AppTHQdahc.gameStage < 2) {
            startLevel();
        }
        loadLevelData();
        AppTHQdahc.gameStage = 3;
        onLevelReady();
    }

    public static void updateLogic() {
        resetTimers();
    }

    public static void showMenu() {
        prepareMenu();
        AppTHQdahc.gameStage = 4;
    }

    public static final void resetLevel() {
        clearLevelState();
        AppTHQdahc.gameStage = 2;
    }

    public static void closeLevel() {
        if (AppTHQdahc.gameStage >= 3) {
            resetLevel();
        }
        freeResources();
        AppTHQdahc.gameStage = 1;
    }

    public static final void initParticles() {
        if (AppTHQdahc.particleTypes == null) {
            AppTHQdahc.particleTypes = new byte[16];
        }
        randomizeParticles();
    }

    public static final void randomizeParticles() {
        for (int i = 0; i < 16; i++) {
            AppTHQdahc.particleTypes[i] = (byte) randomBelow(5);
        }
    }

    public static final void drawCursor() {
        if (AppTHQdahc.activeIndex != -1) {
            if (AppTHQdahc.levelType == -1) {
                AppTHQdahc.graphics.setColor(6684774);
                drawLineRect(AppTHQdahc.graphics, AppTHQdahc.cursorScreenX - 3, AppTHQdahc.cursorScreenY, AppTHQdahc.cursorScreenX + 3, AppTHQdahc.cursorScreenY);
                drawLineRect(AppTHQdahc.graphics, AppTHQdahc.cursorScreenX, AppTHQdahc.cursorScreenY - 3, AppTHQdahc.cursorScreenX, AppTHQdahc.cursorScreenY + 3);
                return;
            }
            drawCrosshair(AppTHQdahc.cursorScreenX, AppTHQdahc.cursorScreenY);
        }
    }

    private static final void drawCrosshair(int x, int y) {
        y -= 6;
        drawEntry(AppTHQdahc.graphics, 82, x, y);
    }

    public static final void drawHud() {
        int playerHealth;
        drawClipRect(!AppTHQdahc.useAltPalette ? 1688905702441010L : 1689266479693874L);
        if ((playerHealth = getPlayerHealth()) > AppTHQdahc.lastSpawnTick + 1500) {
            int j;
            int x = (116 - ((j = AppTHQdahc.killCount) * 15)) >> 1;
            for (int i = 0; i < j; i++) {
                if (i + 1 != j || playerHealth < AppTHQdahc.lastSpawnTick + 3250 || ((AppTHQdahc.animFrame & 1) == 0 && playerHealth < AppTHQdahc.lastSpawnTick + 4250)) {
                    drawEntry(AppTHQdahc.graphics, 10, x, AppTHQdahc.screenHeight >> 1);
                }
                x += 15;
            }
        }
        popClip();
    }

    public static final void drawMinimap() {
        if (AppTHQdahc.buildSlot != -1) {
            drawClipRect(AppTHQdahc.enemyFlags[AppTHQdahc.buildSlot - 90] == 1 ? 1688905702441010L : 1689266479693874L);
            drawWrappedText(AppTHQdahc.graphics, 0, 0, AppTHQdahc.screenWidth, AppTHQdahc.screenHeight, currentLabel(), 4, 4, 3);
            popClip();
        }
    }

    public static final void drawTerrainTiles() {
        locateTile(AppTHQdahc.selectedBox);
        int cursorMapX = AppTHQdahc.cursorMapX;
        int cursorMapY = AppTHQdahc.cursorMapY;
        int idx = 0;
        int flicker = getPlayerHealth() % 500 > 450 ? 1 : 0;
        for (int y = cursorMapY - 1; y <= cursorMapY + 2; y++) {
            for (int x = cursorMapX - 1; x <= cursorMapX + 2; x++) {
                setCamera(screenX(x), screenY(y));
                if (flicker != 0 && randomBelow(100) < 30) {
                    AppTHQdahc.particleTypes[idx] = (byte) randomBelow(5);
                }
                drawEntryAt(AppTHQdahc.graphics, 74, AppTHQdahc.cameraX, AppTHQdahc.cameraY, AppTHQdahc.particleTypes[idx]);
                idx++;
            }
        }
    }

    public static final void drawFrame(int color, int x, int y, int size) {
        int step = size / 7;
        int width = size;
        int height = size - 1;
        AppTHQdahc.graphics.setColor(color);
        fillRectangle(AppTHQdahc.graphics, x + step, y + step, width - (step << 1), height - (step << 1));
        fillRectangle(AppTHQdahc.graphics, x, y + (3 * step), width, height - (6 * step));
        fillRectangle(AppTHQdahc.graphics, x + (3 * step), y, width - (6 * step), height);
        if (size >= 17) {
            fillRectangle(AppTHQdahc.graphics, x + 1, y + (step << 1), width - 2, height - (step << 2));
            fillRectangle(AppTHQdahc.graphics, x + (step << 1), y + 1, width - (step << 2), height - 2);
        }
    }

    public static final void drawTowerIcon(Graphics g, int tileX, int tileY, int x, int y) {
        byte flag = getTileFlag(tileX, tileY);
        switch (flag) {
            case 18:
                drawEntryAt(g, 11, x, y, flag - 1);
                drawEntryAt(g, 11, x, y + 1, flag - 1);
                return;
            case 19:
                drawEntryAt(g, 11, x - 2, y, flag - 1);
                drawEntryAt(g, 11, x - 1, y, flag - 1);
                return;
            case 20:
                drawEntryAt(g, 11, x - 1, y - 1, flag - 1);
                break;
        }
        drawEntryAt(g, 11, x, y, flag - 1);
    }

    public static final void drawEntity(int id, int type, int mapX, int mapY, int variant) {
        if (type > 67) {
            return;
        }
        int playerHealth = getPlayerHealth();
        int enemyHealth = getEnemyHealth();
        Graphics graphics = AppTHQdahc.graphics;
        setCamera(mapX, mapY);
        int cameraX = AppTHQdahc.cameraX;
        int cameraY = AppTHQdahc.cameraY;
        switch (type) {
            case 0:
                if (AppTHQdahc.unitCooldown[id - 60] < enemyHealth) {
                    AppTHQdahc.canFire = false;
                }
                if (AppTHQdahc.focusSlot != -1) {
                    drawEntryAt(graphics, 63, cameraX - 2, cameraY - 24, 0);
                    type = 1;
                } else if (currentDifficulty() >= 15) {
                    drawEntryAt(graphics, 63, cameraX - 2, cameraY - 19, 0);
                    break;
                }
                break;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 8:
            case 9:
            case 10:
                break;
            case 7:
                int unit = id - 60;
                if (AppTHQdahc.gameStage != 4) {
                    if (AppTHQdahc.unitEffect[unit] == 2) {
                        if (AppTHQdahc.animFrame % 12 == 0) {
                            Effect.spawnSpiral((cameraX + 6) << 12, ((cameraY - 13) - 6) << 12, 2000, 1024, 9);
                            Effect.spawnSpiral((cameraX - 6) << 12, ((cameraY - 13) - 6) << 12, 2000, 1024, 9);
                        }
                    } else if (AppTHQdahc.unitEffect[unit] == 1 && AppTHQdahc.animFrame % 12 == 0) {
                        Effect.spawnBurst((cameraX + 6) << 12, ((cameraY - 13) - 6) << 12, 2000, 9);
                        Effect.spawnBurst((cameraX - 6) << 12, ((cameraY - 13) - 6) << 12, 2000, 9);
                    }
                    // Blinks while the unit is still cooling down
                    if (AppTHQdahc.gameStage != 4 && AppTHQdahc.unitCooldown[unit] >= enemyHealth && ((AppTHQdahc.animFrame >> 1) & 1) != 1) {
                        return;
                    }
                    byte kind = AppTHQdahc.unitStatus[unit];
                    drawEntryAt(graphics, 49, cameraX, cameraY, (kind == 9 || kind == 12) ? 0 : (AppTHQdahc.flags >> 1) % 3);
                    if (kind >= 4 && kind != 12) {
                        if (!(kind == 9 && enemyHealth + 1500 >= AppTHQdahc.stateChangeTime[unit] + 12000 && ((playerHealth >> 2) & 1) != 1)) {
                            drawEntryAt(graphics, 51, cameraX, cameraY - 38, kind == 11 ? 0 : kind - 4);
                        }
                    }
                    return;
                }
                drawEntryAt(graphics, 49, cameraX, cameraY, 0);
                return;
            case 11:
                drawEntryAt(graphics, 72, cameraX + 2, cameraY, 0);
                return;
            case 12:
                drawEntryAt(graphics, 72, cameraX - 4, cameraY - 1, 1);
                return;
            case 13:
                drawEntryAt(graphics, 75, cameraX, cameraY, ((AppTHQdahc.animFrame + id) >> 1) & 3);
                return;
            case 14:
                drawEntry(graphics, 56, cameraX + 1, (cameraY - 3) + 3 + 1);
                int height = (max(0, AppTHQdahc.entityDelay[id] - 9500) * 160) / 500;
                if (AppTHQdahc.entityDelay[id] < 9500) {
                    height = 0;
                }
                if (AppTHQdahc.entityDelay[id] <= 1500 && (((AppTHQdahc.entityDelay[id] >> 1) & 1) != 1)) {
                    return;
                }
                drawEntryAt(graphics, 52, cameraX, (cameraY - 3) - height, AppTHQdahc.baseHealth - 2);
                return;
            case 16:
                if (AppTHQdahc.unitAlive[id] > 0) {
                    int cameraY2 = cameraY + 6;
                    int c1 = cosScaled(playerHealth >> 2, 1);
                    drawEntryAt(graphics, 65, cameraX, cameraY2 - 3, ((AppTHQdahc.animFrame >> 4) & 1) == 1 ? 0 : 1);
                    int q2 = cosScaled((playerHealth >> 2) + 90, 2);
                    int cy = cameraY2 - (13 + q2);
                    graphics.setColor(7864302);
                    graphics.drawArc(cameraX - 5, (cy - 5) + 1, 10, 10, 0, 360);
                    graphics.setColor(4504575);
                    graphics.drawArc(cameraX - 6, (cy - 6) + 1, 12, 12, 0, 360);
                    drawEntryAt(graphics, 64, cameraX, (((cy + 8) - 2) - q2) + c1, ((AppTHQdahc.animFrame >> 2) & 1) == 1 ? 0 : 1);
                    if (AppTHQdahc.animFrame % 140 == 1) {
                        Effect.spawnMarker(cameraX, (cy + 8) - 2);
                    }
                    switch (AppTHQdahc.heroHealth) {
                        case 1:
                        case 2:
                            if (AppTHQdahc.animFrame % 12 == 0) {
                                Effect.spawnBurst(cameraX << 12, ((cy + 8) - 2) << 12, 2000, 6 + ((6 - AppTHQdahc.heroHealth) * 3));
                            }
                            break;
                        case 3:
                        case 4:
                            if (AppTHQdahc.animFrame % 12 == 0) {
                                Effect.spawnSpiral(cameraX << 12, ((cy + 8) - 2) << 12, 2000, 1024, (6 - AppTHQdahc.heroHealth) * 3);
                                return;
                            }
                            break;
                        default:
                            break;
                    }
                    return;
                }
                Effect.suppressed = true;
                drawEntryAt(graphics, 64, cameraX, cameraY, 2);
                return;
            case 17:
                drawEntryAt(graphics, 70, cameraX, cameraY, AppTHQdahc.unitAlive[id] > 0 ? 0 : 2);
                return;
            case 18:
                drawEntryAt(graphics, 70, cameraX, cameraY + 3, AppTHQdahc.unitAlive[id] > 0 ? 3 : 5);
                return;
            case 19:
                drawEntryAt(graphics, 70, cameraX, cameraY, AppTHQdahc.unitAlive[id] > 0 ? 1 : 2);
                return;
            case 20:
                drawEntryAt(graphics, 70, cameraX, cameraY, AppTHQdahc.unitAlive[id] > 0 ? 4 : 5);
                return;
            case 21:
                drawEntryAt(graphics, 69, cameraX, cameraY, AppTHQdahc.unitAlive[id] > 0 ? 0 : 1);
                return;
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
                drawEntryAt(graphics, (12 + type) - 22, cameraX, cameraY, AppTHQdahc.unitAlive[id] > 0 ? 0 : 1);
                return;
            case 31:
                drawEntryAt(graphics, 20, cameraX, cameraY, AppTHQdahc.unitAlive[id] > 0 ? 0 : 1);
                return;
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 37:
            case 38:
            case 39:
                drawEntryAt(graphics, (21 + type) - 32, cameraX, cameraY, AppTHQdahc.unitAlive[id] > 0 ? 0 : 1);
                return;
            case 40:
            case 42:
            case 43:
            case 44:
                if (AppTHQdahc.unitAlive[id] == 0) {
                    drawEntry(graphics, ((type - 40) & 1) + 34, cameraX, cameraY);
                    return;
                } else {
                    drawEntry(graphics, (type - 40) + 29, cameraX, cameraY);
                    return;
                }
            case 41:
                if (AppTHQdahc.unitAlive[id] == 0) {
                    drawEntry(graphics, 35, cameraX, cameraY);
                    return;
                }
                drawEntry(graphics, 30, cameraX, cameraY);
                for (int i = 0; i < AppTHQdahc.nextWaveIn; i++) {
                    drawEntryAt(graphics, 51, (cameraX - 5) + ((i + 2) * 3), (cameraY - ((i & 1) == 0 ? 24 : 12)) - ((i + 1) * 3), 2);
                }
                return;
            case 45:
                drawEntry(graphics, 67, cameraX, cameraY);
                return;
            case 46:
                drawEntry(graphics, 71, cameraX, cameraY);
                return;
            case 47:
                int unit2 = id - 90;
                if (AppTHQdahc.durations[unit2] != 0 && AppTHQdahc.durations[unit2] != 9 && AppTHQdahc.durations[unit2] != 10 && AppTHQdahc.durations[unit2] != 7) {
                    drawEntryAt(graphics, 62, cameraX, cameraY, 0);
                    return;
                }
                return;
            case 48:
                return;
            case 49:
                drawString(5, String.valueOf(AppTHQdahc.durations[id - 90]), cameraX, cameraY - 6, 3);
                return;
            case 50:
                drawEntry(graphics, 56, cameraX + 1, cameraY);
                int height2 = (max(0, AppTHQdahc.entityDelay[id] - 500) * 160) / 500;
                if (AppTHQdahc.entityDelay[id] < 500 || AppTHQdahc.entityDelay[id] == Integer.MAX_VALUE) {
                    height2 = (AppTHQdahc.animFrame >> 1) & 3;
                }
                drawEntryAt(graphics, 63, cameraX, cameraY - height2, height2 <= 1 ? 1 : 0);
                return;
            case 51:
                int spawn = AppTHQdahc.orderTime[id - 90];
                int elapsed = playerHealth - spawn;
                int dur = AppTHQdahc.durations[id - 90];
                if (elapsed < 1000 * dur) {
                    ScriptInterpreter.drawBall(cameraX, cameraY, dur << 3, playerHealth - spawn, 1000 * dur, spawn);
                    return;
                }
                return;
            case 52:
                drawString(5, String.valueOf(AppTHQdahc.durations[id - 90]), cameraX, cameraY, 3);
                return;
            case 54:
            case 57:
                drawSun(cameraX, cameraY, AppTHQdahc.entityDelay[id], false);
                return;
            case 55:
            case 56:
            case 58:
                drawSun(cameraX, cameraY, AppTHQdahc.entityDelay[id], true);
                return;
            case 60:
                int idx;
                if ((idx = AppTHQdahc.orderEntity[id - 90]) != -1) {
                    setCamera(AppTHQdahc.cellX[idx += 60], AppTHQdahc.cellY[idx]);
                    int dx = AppTHQdahc.cameraX;
                    int dy = AppTHQdahc.cameraY;
                    int frame = (AppTHQdahc.entityDirection[idx - 60] % 5) - 1;
                    if (AppTHQdahc.unitTypes[idx] == 6) {
                        drawEntryAt(graphics, 79, dx, dy, frame);
                    }
                    if (AppTHQdahc.unitTypes[idx] == 8) {
                        drawEntryAt(graphics, 80, dx, dy, frame);
                    }
                    if (AppTHQdahc.unitTypes[idx] == 9 | AppTHQdahc.unitTypes[idx] == 10) {
                        drawEntryAt(graphics, 81, dx, dy, frame);
                        return;
                    }
                    return;
                }
                return;
            case 61:
                return;
            default:
                drawCell(id, type, mapX, mapY, cameraX, cameraY);
                return;
        }
        if (type == 8) {
            type = 1;
        }
        int unit3 = id - 60;
        if (AppTHQdahc.entityDelay[id] != Integer.MAX_VALUE) {
            return;
        }
        boolean noFire = AppTHQdahc.unitCooldown[unit3] > enemyHealth;
        if (type == 0 && (AppTHQdahc.canFire | AppTHQdahc.gameStage == 4)) {
            noFire = false;
        }
        int spriteId = 42 + type;
        if (type == 9 || type == 10) {
            spriteId = 50;
        }
        if (!noFire) {
            if (type == 0 || type == 9 || type == 10) {
                drawEntry(graphics, 56, cameraX, cameraY);
            } else {
                drawEntry(graphics, 56, cameraX - 1, cameraY - 1);
            }
            drawEntryAt(graphics, spriteId, cameraX, cameraY, variant);
        } else if (((AppTHQdahc.animFrame >> 1) & 1) == 1) {
            if (type == 0 || type == 9) {
                drawEntry(graphics, 56, cameraX, cameraY + 1);
            } else {
                drawEntry(graphics, 56, cameraX - 1, cameraY);
            }
            drawEntryAt(graphics, spriteId, cameraX, cameraY, variant);
        }
        if (type == 0 && AppTHQdahc.canFire && (AppTHQdahc.unitCooldown[unit3] - 2000 > enemyHealth || (((playerHealth >> 1) & 1) == 1))) {
            drawEntryAt(graphics, 78, cameraX, cameraY + 3, (AppTHQdahc.animFrame >> 1) % 3);
        }
        int cameraY3 = cameraY - 23;
        int class2 = 0;
        if ((class2 = AppTHQdahc.classRank[AppTHQdahc.unitClass[unit3]]) == 2) {
            drawEntryAt(graphics, 51, cameraX, cameraY3, 0);
        }
        byte kind2 = AppTHQdahc.unitStatus[unit3];
        if (kind2 >= 4) {
            if (kind2 != 12 && !(kind2 == 9 && enemyHealth + 3500 >= AppTHQdahc.stateChangeTime[unit3] + 12000 && ((playerHealth >> 2) & 1) != 1)) {
                drawEntryAt(graphics, 51, cameraX, cameraY3, kind2 == 11 ? 0 : kind2 - 4);
            }
            if (kind2 == 12) {
                int delta;
                if ((delta = enemyHealth - AppTHQdahc.stateChangeTime[unit3]) > 1200) {
                    drawEntryAt(graphics, 76, cameraX, cameraY3, (enemyHealth / 150) % 3);
                    return;
                }
                // Bounce: rise, drop back a little, then settle (progress in 1/1024 steps)
                int progress = (delta << 10) / 1200;
                if (progress < 768) {
                    drawEntry(graphics, 77, cameraX, cameraY3 - ((13 * progress) >> 10));
                    return;
                }
                if (progress < 896) {
                    drawEntry(graphics, 77, cameraX, cameraY3 - 9 + (((13 * (progress - 768)) << 3) >> 10));
                    return;
                }
                drawEntry(graphics, 77, cameraX, cameraY3 - 9 + 13 - ((13 * (progress - 896) * 3) >> 10));
                return;
            }
        }
    }
}

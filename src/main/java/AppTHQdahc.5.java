import java.io.DataInputStream;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;

public class AppTHQdahc extends MIDlet implements PlayerListener, Runnable {
    public static AppTHQdahc midlet;
    public static int tickCount;
	private static int stackPointer;
	private static int activeIndex2 = -1;
	private static int soundVolumeLevel = 3;
	private static int savedVolumeLevel = 3;
	private static int resultMinor = 1;
	private static int resultMedium = 2;
	private static int resultMajor = 3;
	public static final String[] messages = new String[254];
	public static final byte[] buffer;
	public static DataInputStream audioStream;
	public static int index;
	private static boolean checkedC;
	private static long frameTimeStamp;
	private static int frameDelay3;
	private static int imageWidth;
	private static int imageHeight;
	private static int keyBuffer;
	private static long heldKeysPositive;
	private static long lastTickTime;
	private static int bitShift;
	private static int releaseTimeStamp;
	private static int drawFlags;
	private static int languageTotal;
	private static int languageIndex;
	private static int mapOffsetX2;
	private static int adlerSeed;
	private static int adlerLow;
	private static int adlerHigh;
	public static int count;
	private static boolean flagE;
	public static boolean cursorSide;
	public static byte difficulty;
    public static boolean paused;
	public static int cameraX;
	public static int cameraY;
	public static final int baseSpeed;
	public static final int rangeBonus;
	public static final int defaultDamage;
	public static final int stopDistance;
	public static final int lowDamage;
	public static final int highDamage;
	public static int cargoCount;
	public static byte[] unitTypes;
	private static int[] lastDy;
	public static int[] entityDelay;
	public static int activeIndex;
	public static byte[] entityDirection;
	public static byte[] bufferE;
	public static int[] stateChangeTime;
	public static int[] targetX;
	public static int[] targetY;
	public static int[] lastDuration;
	public static int[] durations;
	public static int[] enemyFlags;
	public static int[] orderEntity;
	public static int[] orderTime;
    public static int lastIndex;
	public static int coinCount;
	public static int selectedX;
	public static int selectedY;
	public static int heroUnit;
	public static int heroHealth;
	public static int focusSlot;
	public static int mapOffsetX;
	public static int mapOffsetY;
	public static int mapWidth;
	public static int frameTick;
    public static int prevAngle;
    public static int frameCounter;
    public static boolean connected;
	public static int pendingSteps;
	public static StringBuffer logBuffer;
	public static int lastScore;
	public static int totalScore;
	public static int[] highScores;
	public static int actionDelayMax;
	public static int levelType;
	public static int killCount;
	public static int deathCount;
	public static boolean gameOverFlag;
	public static boolean buildInProgress;
	public static int lastSpawnTick;
	public static int nextWaveIn;
	public static byte baseHealth;
	public static int pendingTarget2;
	public static final int moveSpeed;
	public static int destX;
	public static int destY;
    public static int cursorScreenX;
    public static int cursorScreenY;
	public static boolean hasAudio;
	public static int currentTarget;
	public static int queuedTarget;
	public static int nextTarget;
	public static int angle;
	public static int angularVelocity;
	public static int pendingTarget;
	public static boolean roundStarted;
	public static boolean alwaysDraw;
	public static boolean fireEnabled;
	public static int gamePhase;
	public static String homeText;
	public static int enemyCount;
	public static int tickCounter;
	public static int missCount;
	public static int maxCombo;
    public static Stopwatch eventSink;
    public static Stopwatch adler;
    public static int animFrame;
	public static boolean[] entityPlaced;
	public static boolean[] flagsB;
    public static boolean fastMode;
    public static int fromA;
	public static int fromB;
	public static int toB;
    public static int[] offsets;
    public static int startTick;
    public static int savedIndex;
    public static int eventMask;

    public static final String getLevelName() {
        int i = 216 + baseHealth - 2;
        return getName(i);
    }

    public static void releaseUnits() {
        for (int i = 0; i < 30; ++i) {
            if (AppTHQdahc.unitTypes[60 + i] == -1 || 60 + i == AppTHQdahc.activeIndex) continue;
            AppTHQdahc.setEntityAction(i, (byte)12, -1, true);
        }
    }

    public static final void resetMotion() {
        AppTHQdahc.angle = 0;
        AppTHQdahc.prevAngle = AppTHQdahc.angle;
        AppTHQdahc.angularVelocity = 0;
        updateTarget(false);
        hasAudio = false;
        queuedTarget = -1;
        nextTarget = -1;
        AppTHQdahc.pendingTarget2 = -1;
        AppTHQdahc.currentTarget = 2;
        AppTHQdahc.pendingTarget = -1;
    }


    public static final void enableAudioFlag() {
		AppTHQdahc.hasAudio = true;
	}

	public static final void disableAudioFlag() {
		AppTHQdahc.hasAudio = false;
	}

	public static final void updateAngle() {
        int t;
        if ((t = -AppTHQdahc.dxFromBits(buildMask(false))) != 0 && AppTHQdahc.signum(AppTHQdahc.angularVelocity) == -AppTHQdahc.signum(t)) {
            AppTHQdahc.angularVelocity = 0;
        }
        AppTHQdahc.angularVelocity += t * 22 / 10;
        AppTHQdahc.angularVelocity = AppTHQdahc.angularVelocity * 9 / 10;
        AppTHQdahc.angle = AppTHQdahc.normalizeAngle(AppTHQdahc.angle + AppTHQdahc.min(AppTHQdahc.angularVelocity < 0 ? -AppTHQdahc.angularVelocity : AppTHQdahc.angularVelocity, 16) * AppTHQdahc.signum(AppTHQdahc.angularVelocity));
        if ((t = AppTHQdahc.angle - AppTHQdahc.prevAngle) != 0 && AppTHQdahc.signum(AppTHQdahc.frameCounter) == -AppTHQdahc.signum(t)) {
            AppTHQdahc.frameCounter = 0;
        }
        AppTHQdahc.frameCounter += t;
        AppTHQdahc.frameCounter = AppTHQdahc.frameCounter * 9 / 10;
        AppTHQdahc.prevAngle += AppTHQdahc.min(AppTHQdahc.frameCounter < 0 ? -AppTHQdahc.frameCounter : AppTHQdahc.frameCounter, 16) * AppTHQdahc.signum(AppTHQdahc.frameCounter);
    }

    public static final void updateMotion() {
        if (!hasAudio || buildInProgress) {
            return;
        }
        updateAngle();
        updateTarget(false);
        updateIfMoving();
        if (levelType == -1) {
            return;
        }
        if (!AppTHQdahc.hasFire()) {
            return;
        }
        if (AppTHQdahc.isReady()) {
            AppTHQdahc.fireAtTarget();
        }
    }

    public static final void updateTarget(boolean bl) {
        long l;
        if (bl || AppTHQdahc.angularVelocity != 0) {
            l = AppTHQdahc.packAngleVector(AppTHQdahc.angle, moveSpeed);
            AppTHQdahc.destX = AppTHQdahc.selectedX + (int)(l >> 32);
            AppTHQdahc.destY = AppTHQdahc.selectedY + (int)l;
            int dx = AppTHQdahc.destX - AppTHQdahc.selectedX;
            int dy = AppTHQdahc.destY - AppTHQdahc.selectedY;
            int adx = dx < 0 ? -dx : dx;
            int ady = dy < 0 ? -dy : dy;
            int diff;
            // snap the facing to an axis unless the direction is close to a diagonal
            if (((diff = adx - ady) < 0 ? -diff : diff) > AppTHQdahc.min(adx, ady) << 1) {
                if (adx > ady) {
                    dy = 0;
                } else {
                    dx = 0;
                }
            }
            if (AppTHQdahc.activeIndex != -1) {
                AppTHQdahc.entityDirection[AppTHQdahc.activeIndex - 60] = (byte)AppTHQdahc.directionBits(dx, dy);
            }
            focusCamera(AppTHQdahc.selectedX, AppTHQdahc.selectedY);
            int k = AppTHQdahc.cameraX;
            int t = AppTHQdahc.cameraY;
            focusCamera(AppTHQdahc.destX, AppTHQdahc.destY);
            AppTHQdahc.cursorScreenX = k - (k - AppTHQdahc.cameraX) / 11;
            AppTHQdahc.cursorScreenY = t - (t - AppTHQdahc.cameraY) / 11;
        }
    }

    public static final void updateBufferTarget() {
        if (AppTHQdahc.activeIndex != -1) {
            long l = AppTHQdahc.packAngleVector(AppTHQdahc.normalizeAngle(AppTHQdahc.angle - 180), 69632);
            byte b = AppTHQdahc.bufferE[AppTHQdahc.activeIndex - 60];
            int n = 0;
            int n2 = 0;
            if (AppTHQdahc.currentTarget != -1) {
                AppTHQdahc.locateTileData(currentTarget);
                AppTHQdahc.targetX[b] = AppTHQdahc.mapOffsetX + (int)(l >> 32);
                AppTHQdahc.targetY[b] = AppTHQdahc.mapOffsetY + (int)l;
            }
        }
    }

    public static final void updateIfMoving() {
        if (AppTHQdahc.angularVelocity != 0) {
            updateBufferTarget();
        }
    }

    public static final int getAimedAngle() {
        return AppTHQdahc.angle + AppTHQdahc.randomBelow(1 + (AppTHQdahc.angularVelocity < 0 ? -AppTHQdahc.angularVelocity : AppTHQdahc.angularVelocity)) * AppTHQdahc.signum(AppTHQdahc.angularVelocity);
    }

    public static final void queueTarget(int target) {
        if (currentTarget == target || alwaysDraw) {
            return;
        }
        if (currentTarget == -1) {
            nextTarget = target;
            return;
        }
        if (pendingTarget != -1) {
            removeEntity(pendingTarget);
        }
        if (target != -1) {
            int requested = target;
            queuedTarget = requested;
            AppTHQdahc.locateTileData(target);
            AppTHQdahc.pendingTarget = AppTHQdahc.spawnOrder(50, 1, mapOffsetX, mapOffsetY, -1, -1, -1, target, -1);
            if (pendingTarget != -1) {
                entityDelay[pendingTarget] = 1000;
            } else {
                applyQueuedTarget();
            }
        }
    }

    public static final void cancelQueue() {
        if (queuedTarget != -1) {
            if (currentTarget == -1) {
                nextTarget = -1;
            } else {
                queuedTarget = -1;
                if (pendingTarget != -1) {
                    removeEntity(pendingTarget);
                }
            }
            AppTHQdahc.resetSelectionState();
        }
    }

    public static void applyQueuedTarget() {
        if (AppTHQdahc.activeIndex != -1) {
            byte b = AppTHQdahc.bufferE[AppTHQdahc.activeIndex - 60];
            AppTHQdahc.locateTileData(queuedTarget);
            AppTHQdahc.targetX[b] = AppTHQdahc.mapOffsetX;
            AppTHQdahc.targetY[b] = AppTHQdahc.mapOffsetY;
            currentTarget = queuedTarget;
            queuedTarget = nextTarget;
            nextTarget = -1;
        }
    }

    public static final void setFacing(byte b) {
        switch (b) {
            case 1: {
                AppTHQdahc.angle = 90;
                AppTHQdahc.angularVelocity = 1;
                break;
            }
            case 2: {
                AppTHQdahc.angle = 0;
                AppTHQdahc.angularVelocity = 1;
                break;
            }
            case 4: {
                AppTHQdahc.angle = 270;
                AppTHQdahc.angularVelocity = 1;
                break;
            }
            case 8: {
                AppTHQdahc.angle = 180;
                AppTHQdahc.angularVelocity = 1;
            }
        }
        AppTHQdahc.prevAngle = AppTHQdahc.angle;
        AppTHQdahc.updateTarget(false);
    }

    public static final void refreshState() {
        AppTHQdahc.updateSelection();
    }

    public static final void loadLevel() {
        prepareLevel();
        AppTHQdahc.readEntryBytes("/levels", currentDifficulty(), false);
        int i = 0;
        AppTHQdahc.mapWidth = AppTHQdahc.buffer[i++];
        AppTHQdahc.frameTick = AppTHQdahc.buffer[i++];
        AppTHQdahc.initLevelState();
        i = AppTHQdahc.readTiles(i);
        i = AppTHQdahc.readEntities(i);
        ScriptInterpreter.loadScript(i);
        startStage();
    }

    public static final void clearLevel() {
        AppTHQdahc.refreshScreen();
        AppTHQdahc.clearTiles();
        Effect.resetState();
        AppTHQdahc.resetSelection();
        homeText = null;
    }

    public static final void showMenuMessage() {
        AppTHQdahc.alwaysDraw = true;
        AppTHQdahc.cancelQueue();
        AppTHQdahc.disableAudioFlag();
        homeText = getName(226);
        AppTHQdahc.selectMenuItem(0);
    }

    public static final void showResult() {
        coinCount += nextWaveIn;
        roundStarted = true;
        gameOverFlag = true;
        AppTHQdahc.cancelQueue();
        AppTHQdahc.disableAudioFlag();
        if (AppTHQdahc.canContinue()) {
            homeText = getName(226);
        } else {
            homeText = getName(225);
        }
        AppTHQdahc.selectMenuItem(0);
    }

    private static final void prepareLevel() {
        roundStarted = false;
        alwaysDraw = false;
        gamePhase = 0;
        AppTHQdahc.resetStats();
        ScriptInterpreter.initBuffers();
        AppTHQdahc.resetSelection();
        AppTHQdahc.resetState();
    }

    private static final void startStage() {
        fireEnabled = entityPlaced[17 + AppTHQdahc.difficulty * 18];
        AppTHQdahc.resetMotion();
        AppTHQdahc.resetScores();
        AppTHQdahc.sortDrawOrder();
        killCount = difficulty == 0 ? 3 : 2;
        AppTHQdahc.locateTileData(2);
        selectedX = AppTHQdahc.mapOffsetX;
        selectedY = AppTHQdahc.mapOffsetY;
        AppTHQdahc.updateTarget(true);
    }

    private static final int readEntities(int i) {
        byte b = AppTHQdahc.buffer[i++];
        int j = 0;
        while (j < b) {
            spawnEntry(AppTHQdahc.buffer[i++], AppTHQdahc.getFrameTile((AppTHQdahc.buffer[i++] << 2) * 13 / 17 - 6), AppTHQdahc.getFrameTile((AppTHQdahc.buffer[i++] << 2) * 13 / 17 - 6));
            ++j;
        }
        return i;
    }

    private static final void spawnEntry(byte b, int y, int x) {
        switch (b) {
            case 42: {
                AppTHQdahc.spawnSoldier(13, AppTHQdahc.getFrameTile(6), AppTHQdahc.getFrameTile(6), y, x);
                break;
            }
            case 69: {
                heroUnit = spawnSoldier(16, getFrameTile(8), getFrameTile(8), y, x);
                heroHealth = 5;
                break;
            }
            case 55: {
                AppTHQdahc.spawnSoldier(29, AppTHQdahc.getFrameTile(4), AppTHQdahc.getFrameTile(4), y, x);
                break;
            }
            case 71: {
                AppTHQdahc.spawnSoldier(17, AppTHQdahc.getFrameTile(6), AppTHQdahc.getFrameTile(6), y, x);
                break;
            }
            case 70: {
                AppTHQdahc.spawnSoldier(18, AppTHQdahc.getFrameTile(6), AppTHQdahc.getFrameTile(6), y, x);
                break;
            }
            case 73: {
                AppTHQdahc.spawnSoldier(19, AppTHQdahc.getFrameTile(6), AppTHQdahc.getFrameTile(6), y, x);
                break;
            }
            case 72: {
                AppTHQdahc.spawnSoldier(20, AppTHQdahc.getFrameTile(6), AppTHQdahc.getFrameTile(6), y, x);
                break;
            }
            case 74: {
                AppTHQdahc.spawnSoldier(21, AppTHQdahc.getFrameTile(3), AppTHQdahc.getFrameTile(3), y, x);
                break;
            }
            case 44: {
                AppTHQdahc.spawnSoldier(22, AppTHQdahc.getFrameTile(7), AppTHQdahc.getFrameTile(7), y, x);
                break;
            }
            case 56: {
                AppTHQdahc.spawnSoldier(23, AppTHQdahc.getFrameTile(5), AppTHQdahc.getFrameTile(5), y, x);
                break;
            }
            case 51:
            case 52:
            case 53:
            case 54: {
                AppTHQdahc.spawnSoldier(24 + (b - 51), AppTHQdahc.getFrameTile(4), AppTHQdahc.getFrameTile(4), y, x);
                break;
            }
            case 43: {
                AppTHQdahc.spawnSoldier(70, AppTHQdahc.getFrameTile(13), AppTHQdahc.getFrameTile(13), y, x);
                break;
            }
            case 79: {
                AppTHQdahc.spawnSoldier(12, AppTHQdahc.getFrameTile(13), AppTHQdahc.getFrameTile(6), y, x);
                break;
            }
            case 78: {
                AppTHQdahc.spawnSoldier(11, AppTHQdahc.getFrameTile(6), AppTHQdahc.getFrameTile(13), y, x);
                break;
            }
            case 57: {
                AppTHQdahc.spawnSoldier(28, AppTHQdahc.getFrameTile(11), AppTHQdahc.getFrameTile(11), y, x);
                break;
            }
            case 75: {
                AppTHQdahc.spawnSoldier(45, AppTHQdahc.getFrameTile(6), AppTHQdahc.getFrameTile(13), y, x);
                // this entry also leaves a tile on the map
                AppTHQdahc.setTileData(y / 69632 + (y % 69632 > 34816 ? 1 : 0), x / 69632 + (x % 69632 > 34816 ? 1 : 0), b);
                break;
            }
            case 77: {
                AppTHQdahc.spawnSoldier(46, AppTHQdahc.getFrameTile(39), AppTHQdahc.getFrameTile(39), y, x);
                break;
            }
            case 66: {
                AppTHQdahc.spawnSoldier(38, AppTHQdahc.getFrameTile(6), AppTHQdahc.getFrameTile(13), y, x);
                break;
            }
            case 67: {
                AppTHQdahc.spawnSoldier(39, AppTHQdahc.getFrameTile(6), AppTHQdahc.getFrameTile(13), y, x);
                break;
            }
            case 64: {
                AppTHQdahc.spawnSoldier(36, AppTHQdahc.getFrameTile(13), AppTHQdahc.getFrameTile(6), y, x);
                break;
            }
            case 65: {
                AppTHQdahc.spawnSoldier(37, AppTHQdahc.getFrameTile(13), AppTHQdahc.getFrameTile(6), y, x);
                break;
            }
            case 60:
            case 61:
            case 62:
            case 63: {
                AppTHQdahc.spawnSoldier(32 + (b - 60), AppTHQdahc.getFrameTile(6), AppTHQdahc.getFrameTile(6), y, x);
                break;
            }
            case 59: {
                AppTHQdahc.spawnSoldier(31, AppTHQdahc.getFrameTile(6), AppTHQdahc.getFrameTile(18), y, x);
                break;
            }
            case 47: {
                AppTHQdahc.spawnSoldier(42, AppTHQdahc.getFrameTile(43), AppTHQdahc.getFrameTile(15), y, x);
                break;
            }
            case 45: {
                AppTHQdahc.spawnSoldier(40, AppTHQdahc.getFrameTile(42), AppTHQdahc.getFrameTile(16), y, x);
                break;
            }
            case 46: {
                AppTHQdahc.spawnSoldier(41, AppTHQdahc.getFrameTile(14), AppTHQdahc.getFrameTile(48), y, x);
                break;
            }
            case 48: {
                AppTHQdahc.spawnSoldier(43, AppTHQdahc.getFrameTile(14), AppTHQdahc.getFrameTile(46), y, x);
                break;
            }
            case 49: {
                AppTHQdahc.spawnSoldier(44, AppTHQdahc.getFrameTile(41), AppTHQdahc.getFrameTile(14), y, x);
                break;
            }
            default: {
                int n = y / 69632 + (y % 69632 > 34816 ? 1 : 0);
                int n2 = x / 69632;
                AppTHQdahc.setTileData(n, n2 + (x % 69632 > 34816 ? 1 : 0), b);
            }
        }
    }

    private static final int readTiles(int i) {
        int y = 0;
        while (y < frameTick) {
            int x = 0;
            while (x < mapWidth) {
                placeTile(x, y, buffer[i]);
                ++i;
                ++x;
            }
            ++y;
        }
        return i;
    }

    private static final void placeTile(int i, int j, byte tile) {
        AppTHQdahc.setTileFlag(i, j, tile);
    }

    public static final int findFreeSlot() {
        int b = 18;
        if (difficulty == 0) {
            int i = 0;
            while (i < 18) {
                if (!entityPlaced[i]) {
                    b = i;
                    break;
                }
                ++i;
            }
        } else {
            int i = 0;
            while (i < 18) {
                if (!entityPlaced[18 + i]) {
                    b = i;
                    break;
                }
                ++i;
            }
        }
        return b;
    }

    public static int getFreeSlot() {
        return findFreeSlot();
    }

    public static final String formatLevelLabel(int i) {
        AppTHQdahc.setMessage(getName(247));
        AppTHQdahc.replacePlaceholder(logBuffer, 0, String.valueOf(i + 1));
        return logBuffer.toString();
    }

    public static String getLevelLabel(int index) {
        return formatLevelLabel(index);
    }

    public static void selectFirstUnlocked() {
        for (int i = 0; i < 18 && entityPlaced[i + AppTHQdahc.difficulty * 18]; ++i) {
            count = i;
        }
    }

    public static String buildScoreLabel() {
        AppTHQdahc.setMessage(getName(220));
        AppTHQdahc.replacePlaceholder(logBuffer, 0, String.valueOf(AppTHQdahc.highScoreAt(count)));
        if (flagsB[AppTHQdahc.count + AppTHQdahc.difficulty * 18]) {
            AppTHQdahc.replacePlaceholder(logBuffer, 1, getName(221));
        } else {
            AppTHQdahc.replacePlaceholder(logBuffer, 1, "");
        }
        return AppTHQdahc.logBuffer.toString();
    }

    public static void applySelection() {
        int n = AppTHQdahc.wrapIndex(count, AppTHQdahc.findFreeSlot(), true, AppTHQdahc.hasKeyLeft(false) ? 1 : (AppTHQdahc.hasKeyUp(false) ? -1 : 0));
        if (n != count) {
            count = n;
            AppTHQdahc.clearHeldKeys();
            AppTHQdahc.refreshLayout(true);
            AppTHQdahc.resetSelectionState();
        }
    }

    public static final void buildCaption(int i) {
        AppTHQdahc.setMessage(getName(92 + i));
        AppTHQdahc.replacePlaceholder(logBuffer, 0, String.valueOf(AppTHQdahc.getScore()));
        homeText = logBuffer.toString();
    }

    public static boolean isRoundOver() {
        return roundStarted && !AppTHQdahc.canContinue();
    }

    public static final boolean canContinue() {
        if (!alwaysDraw && (killCount > 0 || buildInProgress || activeIndex != -1)) {
            switch (gamePhase) {
                case 0:
                case 1: {
                    if (AppTHQdahc.getScore() < coinCount) {
                        return true;
                    }
                    break;
                }
                case 2: {
                    if (enemyCount <= 0) break;
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    public static final void setGamePhase(int n) {
        gamePhase = n;
        if (gamePhase == 2) {
            enemyCount = AppTHQdahc.getScore();
        }
    }

    public static final int getScore() {
        return AppTHQdahc.levelStat(8, AppTHQdahc.currentDifficulty(), AppTHQdahc.difficulty == 0 ? 0 : 1);
    }

    public static final void resetStats() {
        tickCounter = 0;
        missCount = 0;
        maxCombo = 0;
    }

    public static String getSummaryText() {
        return buildSummary();
    }

    public static final String buildSummary() {
        int n = 0;
        if (tickCounter > 0) {
            n = missCount * 100 / tickCounter;
        }
        AppTHQdahc.setMessage(getName(222));
        AppTHQdahc.replacePlaceholder(AppTHQdahc.logBuffer, 28, getName(228));
        int level;
        if ((level = AppTHQdahc.currentDifficulty()) != 9) {
            if (level == 8 || level == 13) {
                AppTHQdahc.replacePlaceholder(AppTHQdahc.logBuffer, 20, getName(237));
                AppTHQdahc.replacePlaceholder(AppTHQdahc.logBuffer, 21, getName(238));
            } else {
                AppTHQdahc.replacePlaceholder(AppTHQdahc.logBuffer, 20, getName(229));
                AppTHQdahc.replacePlaceholder(AppTHQdahc.logBuffer, 21, getName(coinCount <= 0 ? 231 : 230));
            }
            AppTHQdahc.replacePlaceholder(AppTHQdahc.logBuffer, 22, getName(232));
            AppTHQdahc.replacePlaceholder(AppTHQdahc.logBuffer, 23, getName(n >= 100 ? 234 : 233));
            AppTHQdahc.replacePlaceholder(AppTHQdahc.logBuffer, 24, getName(235));
            AppTHQdahc.replacePlaceholder(AppTHQdahc.logBuffer, 25, getName(236));
        } else {
            AppTHQdahc.replacePlaceholder(AppTHQdahc.logBuffer, 24, getName(239));
            AppTHQdahc.replacePlaceholder(AppTHQdahc.logBuffer, 25, getName(240));
        }
        if (AppTHQdahc.deathCount == 0) {
            AppTHQdahc.replacePlaceholder(AppTHQdahc.logBuffer, 27, getName(221));
        } else {
            AppTHQdahc.replacePlaceholder(AppTHQdahc.logBuffer, 27, "");
        }
        AppTHQdahc.replacePlaceholder(AppTHQdahc.logBuffer, 12, String.valueOf(lastScore));
        AppTHQdahc.replacePlaceholder(AppTHQdahc.logBuffer, 0, String.valueOf(coinCount));
        AppTHQdahc.replacePlaceholder(AppTHQdahc.logBuffer, 1, String.valueOf(AppTHQdahc.getCoinBonus()));
        AppTHQdahc.replacePlaceholder(AppTHQdahc.logBuffer, 2, String.valueOf(AppTHQdahc.getCoinBonus()));
        AppTHQdahc.replacePlaceholder(AppTHQdahc.logBuffer, 3, String.valueOf(n));
        AppTHQdahc.replacePlaceholder(AppTHQdahc.logBuffer, 4, String.valueOf(AppTHQdahc.getAccuracyBonus()));
        AppTHQdahc.replacePlaceholder(AppTHQdahc.logBuffer, 5, String.valueOf(AppTHQdahc.getAccuracyBonus()));
        AppTHQdahc.replacePlaceholder(AppTHQdahc.logBuffer, 6, String.valueOf(maxCombo));
        AppTHQdahc.replacePlaceholder(AppTHQdahc.logBuffer, 7, String.valueOf(AppTHQdahc.getComboBonus()));
        AppTHQdahc.replacePlaceholder(AppTHQdahc.logBuffer, 8, String.valueOf(-enemyCount + AppTHQdahc.getScore()));
        AppTHQdahc.replacePlaceholder(AppTHQdahc.logBuffer, 9, String.valueOf(AppTHQdahc.getMissPenalty()));
        AppTHQdahc.replacePlaceholder(AppTHQdahc.logBuffer, 10, String.valueOf(killCount));
        AppTHQdahc.replacePlaceholder(AppTHQdahc.logBuffer, 11, String.valueOf(AppTHQdahc.getSurvivalBonus()));
        AppTHQdahc.replacePlaceholder(AppTHQdahc.logBuffer, 26, String.valueOf(totalScore));
        return AppTHQdahc.logBuffer.toString();
    }

    public static final int getCoinBonus() {
        if (coinCount <= 0) {
            return 500;
        }
        return -100 * coinCount;
    }

    public static final int getAccuracyBonus() {
        if (tickCounter == 0) {
            return 0;
        }
        int n = missCount * 100 / tickCounter;
        if (n >= 100) {
            return 3000;
        }
        return AppTHQdahc.max(n - 40, 0) * 25;
    }

    public static final int getComboBonus() {
        return maxCombo * 100;
    }

    public static final int getMissPenalty() {
        int n = 0;
        n = enemyCount < 0 ? -enemyCount : 0;
        return n * 300;
    }

    public static final int getSurvivalBonus() {
        return killCount * (AppTHQdahc.difficulty == 1 ? 10000 : 5000);
    }

    public static final void initEntries() {
        if (entityPlaced == null) {
            entityPlaced = new boolean[36];
            flagsB = new boolean[36];
        }
        int b = 0;
        while (b < 18) {
            entityPlaced[b] = false;
            entityPlaced[b + 18] = false;
            flagsB[b] = false;
            flagsB[b + 18] = false;
            ++b;
        }
        entityPlaced[0] = true;
        fastMode = true;
        count = 0;
    }

    public static final void startTimers() {
        eventSink.start();
        if (!buildInProgress) {
            adler.start();
        }
    }

    public static final void pauseTimers() {
        eventSink.pause();
        if (!buildInProgress) {
            adler.pause();
        }
    }

    public static final void resetTimers() {
        eventSink.reset();
        if (!buildInProgress) {
            adler.reset();
        }
    }

    public static final void updateGame() {
        ++animFrame;
        eventSink.accumulate();
        adler.accumulate();
        if (!roundStarted && consumePending()) {
            AppTHQdahc.sortDrawOrder();
            return;
        }
        if (activeIndex != -1 && !buildInProgress && (alwaysDraw || roundStarted) && cargoCount == 0) {
            stopPending();
        }
        if (alwaysDraw && cargoCount == 0) {
            queueAction(61);
        }
        ScriptInterpreter.update();
        AppTHQdahc.updateTimers();
        AppTHQdahc.updateMotion();
        AppTHQdahc.tickTarget();
        Effect.tick(AppTHQdahc.getPlayerHealth());
        AppTHQdahc.updateView();
        lastIndex = adler.elapsed;
    }

    public static boolean isPhase16() {
        return AppTHQdahc.currentDifficulty() == 16;
    }

    public static boolean isPhase17() {
        return AppTHQdahc.currentDifficulty() == 17;
    }

    public static boolean hasRoundStarted() {
        return roundStarted;
    }

    public static void advanceCount() {
        midlet.resetState2();
        ++count;
    }

    public static String getHelpTitle() {
        return getName(64);
    }

    public static String getHelpBody() {
        return getName(65);
    }

    public static String getBackLabel() {
        return getName(244);
    }

    public static boolean isCurrentEntryDone() {
        return entityPlaced[count + difficulty * 18];
    }

    public static boolean hasChangedFlag() {
        return fireEnabled != entityPlaced[17 + difficulty * 18];
    }

    public final void updateEntries() {
        fastMode = false;
        paused = false;
        if (!connected) {
            AppTHQdahc.finishStage();
        }
        if (AppTHQdahc.isRoundOver()) {
            if (AppTHQdahc.currentDifficulty() < 16) {
                entityPlaced[1 + AppTHQdahc.currentDifficulty() + difficulty * 18] = true;
            } else if (!cursorSide) {
                advanceStage();
            }
            if (deathCount == 0) {
                flagsB[AppTHQdahc.currentDifficulty() + difficulty * 18] = true;
            }
            int n = 0;
            while (n < 16) {
                if (!flagsB[n + difficulty * 18]) return;
                ++n;
            }
            entityPlaced[17 + difficulty * 18] = true;
        }
    }
}

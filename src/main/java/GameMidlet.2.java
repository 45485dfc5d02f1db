import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;

public class GameMidlet extends MIDlet implements PlayerListener, Runnable {

    public static GameScreen currentScreen;
    public static Display display;
    public static GameMidlet midlet;
    public static final Object lock = new Object();
    public static int frameCount;
    private static int[] actionTable = new int[72];
    private static final byte[] scratch = new byte[10];
    private static boolean active;
    public static int tick;
    public static int cursor;
    private static boolean checkedA;
    private static boolean checkedB;
    private static boolean checkedC;
    private static boolean checkedD;
    private static boolean forceRefresh;
    private static byte[] imageBytes;
    private static boolean fullscreen;
    public static String appLocale;
    public static int captionWidth;
    private static int keyBuffer;
    private static int bitShift;
    private static int adlerLow;
    public static int entryCount;
    private static Image[] images2;
    public static volatile int state;
    private static boolean flagD;
    private static long[] timestamps;
    private static int[] offsets2;
    private static final Stopwatch menuState;
    private static int unitCount;
    private static int towerCount;
    private static int[] offsets3;
    private static int[] bases;
    private static int lastCommand;
    private static int enemyCount2;
    private static int killCount2;
    private static int lifeCount2;
    private static boolean flagE;
    private static boolean flagF;
    private static boolean flagG;
    private static TextScroller checksumState;
    private static int speedLevel;
    private static int upgradeLevel;
    private static boolean flagH;
    private static boolean flagI;
    private static boolean flagJ;
    private static boolean initialized;
    private static int pathIndex;
    private static int[] historyLinks;
    public static boolean paused;
    public static int viewX;
    public static int viewY;
    public static final int maxStages;
    public static int[] tileIds;
    public static int[] tileXs;
    public static int[] tileYs;
    private static int[] rowStarts;
    private static int[] rowLengths;
    public static int[] spriteIds;
    public static int[] spriteXs;
    public static byte[] mapData;
    public static int[] spriteYs;
    public static int[] spriteFlags;
    public static int[] spriteFrames;
    public static int[] spriteTimers;
    public static int spriteCount;
    public static int score;
    public static int highScore;
    public static int level;
    public static int lives;
    public static final int tileSize;
    public static int gold;
    public static Image bufferImage;
    public static Graphics bufferGraphics;
    public static int cameraX;
    public static int cameraY;
    public static int cameraTargetX;
    public static int cameraTargetY;
    public static int selectionX;
    public static int selectionY;
    public static int menuIndex;
    public static int menuCount;
    private static byte[] saveData;
    private static byte[] settingsData;
    public static boolean soundEnabled;
    private static boolean splashLoaded;
    public static boolean vibrationEnabled;
    public static boolean gameOver;
    public static int textLine;
    public static int textLineCount;
    public static int textScroll;
    public static int textPage;
    public static int moveDirection;
    public static int difficulty;
    public static boolean bossActive;
    public static int waveIndex;
    public static int waveCount;
    public static final int maxWaves;
    public static int enemyTimer;
    public static int spawnTimer;
    public static boolean audioAvailable;
    public static int paletteIndex;
    public static int helpPage;
    public static int helpPageCount;
    public static int pendingAction;
    public static boolean itemsUnlocked;
    public static String playerName;
    public static boolean trialMode;
    private static byte[] resourceData;
    public static int[] soldierCounts;
    public static boolean linkEnabled;
    private static boolean splashShown;

    /**
     * Blocks until no other thread holds the lock.
     */
    public static final void waitForLock() {
        synchronized (lock) {
        }
    }

    public static final void enterPlayStateLocked() {
        synchronized (lock) {
            enterPlayState();
        }
    }

    public static final void requestResume() {
        resume();
    }

    public static final void paint(Graphics g, int w, int h) {
        synchronized (lock) {
            drawScene(g, w, h);
            if (isPaused()) {
                drawPausedOverlay(g);
            }
            drawCaption(g, w, h);
            drawReport(g, w, h);
        }
    }

    private static final void drawPausedOverlay(Graphics g) {
        int barH = chooseSize(44, 53);
        g.setColor(0);
        fillRectangle(g, 0, 160 - barH, 128, barH);
        g.setColor(13421772);
        drawLineRect(g, 1, 160 - barH + 2, 126, 160 - barH + 2);
        g.setFont(getDefaultFont());
        g.drawString(getPausedLabel(), 64, 160 - barH + 6, 17);
        g.drawString(getResumeLabel(), 2, 158, 36);
    }

    public static final boolean isPaused() {
        return state == 2;
    }

    public static final void resume() {
        clearPressedKeys();
        clearHeldKeys();
        if (state == 2) {
            state = 1;
            startMenuTimer();
            midlet.pauseFrameTask();
            resumePlayback();
            markDirty(true);
            currentScreen.render();
        }
    }

    public static final void setLockFlag(boolean v) {
        flagD = v;
    }

    public static final void enterPlayState() {
        if (flagD) {
            return;
        }
        if (state == 1) {
            state = 2;
            clearPressedKeys();
            clearHeldKeys();
            suspendPlayback();
            markDirty(true);
            pauseMenuTimer();
            midlet.startFrameTask();
            currentScreen.render();
        }
    }

    public final void tickUpdate() {
        synchronized (lock) {
            resetMenuTimer();
            cancelFrameTask();
            if (getUnitCount() == 54) {
                return;
            }
            stopAudio();
        }
    }

    public final void startup() {
        synchronized (lock) {
            if (state == 0) {
                state = 2;
                setInstance(this);
                createTimer();
                loadFrameTables();

                resume();

                display.setCurrent(currentScreen);
                loadSplash();
            }
        }
    }

    public static final int getElapsed() {
        return menuState.elapsed;
    }

    public static final int getTimeLeft() {
        return min(getElapsed() - enemyCount2,
                killCount2 - enemyCount2);
    }

    public static final int getDuration() {
        return killCount2 - enemyCount2;
    }

    public static final int getUnitCount() {
        return unitCount;
    }

    public static final Stopwatch getMenuState() {
        return menuState;
    }

    public static final String getFirstLabel() {
        int id;
        if ((id = offsets3[0]) == -128) {
            id = offsets3[5];
        }
        if (id == -128) {
            return null;
        } else {
            return getExtendedName(id);
        }
    }

    public static final String getSecondLabel() {
        int id;
        if ((id = offsets3[1]) == -128) {
            id = offsets3[3];
        }
        if (id == -128) {
            return null;
        } else {
            return getExtendedName(id);
        }
    }

    public static final boolean useSlot(int key) {
        int id;
        if ((id = offsets3[key]) == -128) {
            return false;
        }

        activateSlot(id);
        return true;
    }

    public static final int getCommandCount() {
        return lastCommand;
    }

    public static final int getCurrentTimer() {
        return offsets2[unitCount];
    }

    public static final void setCurrentTimer(int val) {
        offsets2[unitCount] = val;
        markDirty(false);
    }

    public static final String getNameAt(int i) {
        return getExtendedName(bases[i]);
    }

    public static final int getBase(int i) {
        if (lastCommand <= i) {
            return -128;
        }
        return bases[i];
    }

    public static final void markDirty(boolean bg) {
        flagE = true;
        flagF = flagF || bg;
    }

    private static final boolean needsRedraw() {
        boolean spriteOverlay = (getFrameTile(0, unitCount, 1) & 0xFF) != 0;
        boolean pauseRepaint = isPaused();
        if (!flagE && !spriteOverlay && !pauseRepaint) {
            return false;
        }
        return true;
    }

    public static final boolean hasPendingRender() {
        return flagG || isPaused();
    }

    public static final void startMenuTimer() {
        menuState.start();
    }

    public static final void pauseMenuTimer() {
        menuState.pause();
    }

    public static final void resetMenuTimer() {
        menuState.reset();
    }

    // historyLinks keeps, for each screen, the screen it was entered from so "back" can return there.
    private static final void switchScreen(int newId, boolean slide) {
        int old = unitCount;
        if (!slide) {
            if (historyLinks[newId] != 0) {
                for (int cur = old; cur != newId && cur != 0;) {
                    int next = historyLinks[cur];
                    historyLinks[cur] = 0;
                    cur = next;
                }
            } else {
                historyLinks[newId] = old;
            }
        } else {
            historyLinks[old] = 0;
        }
        initialized = true;
        clearScreenState();
        unitCount = newId;
        finishSwitch();
        initialized = false;
        markDirty(old != newId);
    }

    private static final boolean tryUseSlot(int key) {
        if (offsets3[key] != -128) {
            useSlot(key);
            clearHeldKeys();
            return true;
        } else {
            return false;
        }
    }

    public static final boolean handleKeyCode(int code) {
        if (code == 8) {
            if (tryUseSlot(5)) {
                return true;
            }
        }
        if (code == -8) {
            if (tryUseSlot(4)) {
                return true;
            }
        }
        if (activateSlot(-code)) {
            return true;
        }
        return false;
    }

    public static final void setPendingTower(int id) {
        towerCount = id;
    }

    public static final boolean hasPendingAction() {
        if (towerCount != -1) {
            return activateSlot(towerCount);
        }
        return false;
    }

    public static final boolean activateSlot(int key) {
        towerCount = -1;
        if (speedLevel > 0) {
            int oldLevel = upgradeLevel;
            upgradeLevel = wrapIndexDefault(upgradeLevel, speedLevel, true);
            if (upgradeLevel != oldLevel) {
                markDirty(false);
                setLevel2(upgradeLevel);
            }
        }

        if (checksumState != null && checksumState.getSpeed() == key) {
            checksumState.advance();
            syncAction();
            return true;
        }

        int oldUnit = unitCount;

        int action;

        if (!runCondition((action = lookupValue(key)) & 255)) {
            return false;
        }
        runAction((action >> 8) & 255);
        if (oldUnit == unitCount) {
            return processCode(action >> 16);
        }
        return false;
    }

    private static final void runAction(int code) {
        switch (code) {
            case 1: {
                midlet.performPrimaryAction();
                return;
            }
            case 2: {
                runTaskLowMask();
                return;
            }
            case 3: {
                runTaskOneNoGc();
                return;
            }
            case 4: {
                initAudio();
                return;
            }
            case 5: {
                midlet.update();
                return;
            }
            case 6: {
                runTaskThree();
                return;
            }
            case 7: {
                runTaskWithGc();
                return;
            }
            case 8: {
                stopMoving();
                return;
            }
            case 9: {
                moveLeft();
                return;
            }
            case 10: {
                midlet.saveProgress();
                return;
            }
            case 11: {
                midlet.loadProgress();
                return;
            }
            case 12: {
                checkPause();
                return;
            }
            case 13: {
                midlet.loadMap();
                return;
            }
            case 14: {
                updateLogic();
                return;
            }
            case 15: {
                showMenu();
                return;
            }
            case 16: {
                runTaskWithMask5();
                return;
            }
            case 17: {
                runTaskWithMask9();
                return;
            }
            case 18: {
                midlet.resetState2();
                return;
            }
            case 20: {
                tickSlot();
                return;
            }
            case 21: {
                midlet.clearProgress();
                return;
            }
            case 22: {
                runTaskNineCopy();
                return;
            }
            case 23: {
                spawnEnemies();
                return;
            }
            case 24: {
                clearBoard();
                return;
            }
            case 25: {
                drawMap();
                return;
            }
            case 26: {
                moveByDifficulty();
                return;
            }
            case 27: {
                spawnBoss();
                return;
            }
            case 28: {
                spawnCaptain();
                return;
            }
            case 29: {
                midlet.initStage();
                return;
            }
            case 30: {
                midlet.loadResources();
                return;
            }
            case 31: {
                moveRight();
                return;
            }
            case 32: {
                runTaskThirtyFive();
                return;
            }
            case 33: {
                clearPending();
                return;
            }
            case 34: {
                runTaskOne();
                return;
            }
            case 35: {
                enableSound();
                return;
            }
            case 36: {
                disableSound();
                return;
            }
            case 37: {
                changeSelection();
                return;
            }
            case 38: {
                toggleSound();
                return;
            }
            case 39: {
                advanceText();
                return;
            }
            case 40: {
                resetTextPosition();
                return;
            }
            case 41: {
                initHelpText();
                return;
            }
            case 42: {
                midlet.openGameUrl();
                return;
            }
            case 43: {
                midlet.reloadAll();
                return;
            }
            case 44: {
                midlet.resetScreen();
                return;
            }
            case 45: {
                unloadSplash();
                return;
            }
            case 46: {
                advancePalette();
                return;
            }
            case 47: {
                resetSpeeds();
                return;
            }
            case 48: {
                runTaskHighMask();
                return;
            }
            case 49: {
                runTaskDefaultMask();
                return;
            }
            case 50: {
                resetGame();
                return;
            }
            case 51: {
                midlet.startGame();
                return;
            }
        }
    }

    private static final void runExtra(int code) {
        if (code == 255) {
            return;
        }
        startThread(code);
    }

    private static final void activateCurrent() {
        int slot = offsets2[unitCount];
        activateSlot(bases[slot]);
    }

    private static final boolean processCode(int code) {
        if (code == 0) {
            return false;
        }
        if (code == -3) {
            return true;
        }
        if (code == -2) {
            activateCurrent();
        } else if (code == -1) {
            quitGame();
        } else if (code == -4) {
            switchScreen(historyLinks[unitCount], true);
        } else if (code >= 74) {
            runSequence(code);
        } else {
            switchScreen(code, false);
        }
        return true;
    }

    private static final void quitGame() {
        unitCount = 0;
        resetAllState();
        midlet.destroyApp(true);
        midlet.notifyDestroyed();
    }

    // Runs the first entry of the sequence whose condition holds.
    private static final void runSequence(int code) {
        int index = getFrameTile(2, code - 74, 0);
        while (true) {
            int action;
            if (runCondition((action = getFrameTile(3, index, 0)) & 255)) {
                runAction((action >> 8) & 255);
                processCode(action >>> 16);
                return;
            }
            index += 1;
        }
    }

    // Codes above 127 negate the condition selected by the low seven bits.
    private static final boolean runCondition(int code) {
        boolean r = true;
        switch (code & 127) {
            case 1: {
                r = isDemoMode();
                break;
            }
            case 2: {
                r = initLanguage();
                break;
            }
            case 3: {
                r = isTrial();
                break;
            }
            case 4: {
                r = hasSoldiers();
                break;
            }
            case 5: {
                r = hasGold();
                break;
            }
            case 6: {
                r = hasEnergy();
                break;
            }
            case 7: {
                r = isHighlighted();
                break;
            }
            case 8: {
                r = hasTowers();
                break;
            }
            case 9: {
                r = hasBarracks();
                break;
            }
            case 10: {
                r = hasAudio();
                break;
            }
            case 11: {
                r = hasItems();
                break;
            }
            case 12: {
                r = hasRecruits();
                break;
            }
            case 13: {
                r = hasMoreText();
                break;
            }
            case 14: {
                r = atFirstText();
                break;
            }
            case 15: {
                r = midlet.hasUnlock();
                break;
            }
            case 16: {
                r = midlet.hasCheat();
                break;
            }
            case 17: {
                r = hasNextText();
                break;
            }
            case 18: {
                r = hasSpells();
                break;
            }
            case 19: {
                r = isGameLinkEnabled();
                break;
            }
            case 20: {
                r = hasMultipleLives();
                break;
            }
        }

        if (code > 127) {
            if (!r) {
                return true;
            }
            return false;
        }

        return r;
    }

    public static final void renderState(Graphics g) {
        lifeCount2 = getElapsed();
        if (!needsRedraw()) {
            return;
        }
        flagE = false;
        flagG = flagF;
        flagF = false;
        drawMapLayer(g);
        switch (unitCount) {
            case 1: {
                drawEmptyPage();
                break;
            }
            case 2: {
                showWelcome();
                break;
            }
            case 3: {
                midlet.showSoundOption();
                break;
            }
            case 4: {
                midlet.restartThird();
                break;
            }
            case 5: {
                resumeGame();
                break;
            }
            case 6: {
                midlet.restartAgain();
                break;
            }
            case 7: {
                midlet.restartGame();
                break;
            }
            case 8: {
                midlet.retryRestart();
                break;
            }
            case 9: {
                showNullScreen();
                break;
            }
            case 10: {
                showStartGame();
                break;
            }
            case 11: {
                showTip();
                break;
            }
            case 12: {
                showAboutScreen();
                break;
            }
            case 13: {
                showCredits();
                break;
            }
            case 14: {
                clearScreen();
                break;
            }
            case 16: {
                showGameOverOne();
                break;
            }
            case 17: {
                showGameOverTwo();
                break;
            }
            case 18: {
                drawLanguageMenu();
                break;
            }
            case 19: {
                showErrorOne();
                break;
            }
            case 20: {
                showErrorTwo();
                break;
            }
            case 21: {
                showErrorThree();
                break;
            }
            case 22: {
                showErrorCompact();
                break;
            }
            case 23: {
                showErrorWithMode();
                break;
            }
            case 24: {
                showSavePageAgain();
                break;
            }
            case 25: {
                showContinueGame();
                break;
            }
            case 26: {
                showPlayerName();
                break;
            }
            case 27: {
                showContinueGameNow();
                break;
            }
            case 28: {
                promptPlayerName();
                break;
            }
            case 29: {
                showLoadPage();
                break;
            }
            case 30: {
                refreshStatus();
                break;
            }
            case 31: {
                midlet.drawDialogScreen();
                break;
            }
            case 32: {
                midlet.drawPromptScreen();
                break;
            }
            case 33: {
                clearTitle();
                break;
            }
            case 34: {
                showTotalScore();
                break;
            }
            case 35: {
                showSaveOne();
                break;
            }
            case 36: {
                showRecordsPage();
                break;
            }
            case 37: {
                showBlankMessage();
                break;
            }
            case 38: {
                showSavePage();
                break;
            }
            case 39: {
                showLevelSelect();
                break;
            }
            case 40: {
                showRules();
                break;
            }
            case 41: {
                showQuitPrompt();
                break;
            }
            case 42: {
                midlet.drawNoticeScreen();
                break;
            }
            case 43: {
                midlet.drawOptionScreen();
                break;
            }
            case 44: {
                showPauseMenu();
                break;
            }
            case 45: {
                midlet.drawStatusScreen();
                break;
            }
            case 46: {
                showOptionsMenu();
                break;
            }
            case 47: {
                hideMessage();
                break;
            }
            case 48: {
                midlet.drawSummaryScreen();
                break;
            }
            case 49: {
                showExitConfirm();
                break;
            }
            case 50: {
                midlet.drawResultScreen();
                break;
            }
            case 51: {
                showExitPrompt();
                break;
            }
            case 52: {
                initCounters();
                break;
            }
            case 53: {
                openGameLink();
                break;
            }
            case 54: {
                updateFrame();
                break;
            }
            case 55: {
                showHelpPage();
                break;
            }
            case 56: {
                showMenuOne();
                break;
            }
            case 57: {
                showNullScreenAgain();
                break;
            }
            case 58: {
                showMenuOneAgain();
                break;
            }
            case 59: {
                showMenuFive();
                break;
            }
            case 60: {
                showMenuFiveB();
                break;
            }
            case 61: {
                showRankings();
                break;
            }
            case 62: {
                showMenuScore();
                break;
            }
            case 63: {
                showHighScores();
                break;
            }
            case 64: {
                showLevelScore();
                break;
            }
            case 65: {
                showMenuFiveAgain();
                break;
            }
            case 66: {
                showMenuFiveC();
                break;
            }
            case 67: {
                showMenuOneD();
                break;
            }
            case 68: {
                showMenuOneE();
                break;
            }
            case 69: {
                showMenuForty();
                break;
            }
            case 70: {
                showMenuSix();
                break;
            }
            case 71: {
                showMenuSixB();
                break;
            }
            case 72: {
                showMenuOneB();
                break;
            }
            case 73: {
                showMenuOneC();
                break;
            }
        }

        clearGraphics();

        flagG = false;
        flagJ = true;
    }

    public static final void accumulateTimer() {
        menuState.accumulate();
    }

    public static final void updateState() {
        if (lifeCount2 >= killCount2) {
            activateSlot(57);
        }

        int action;
        runAction((action = getFrameTile(0, unitCount, 0)) & 255);
        if (flagJ) {
            if (!flagH) {
                flagH = true;
                runAction(action >>> 24);
            }
            if (!flagI) {
                flagI = true;
                runExtra((getFrameTile(0, unitCount, 1) >> 8) & 255);
            }
        }

        if (checksumState != null) {
            checksumState.update();
            syncAction();
        }
    }

    private static void syncAction() {
        if (checksumState != null) {
            int slot = checksumState.getSpeed();
            if (pathIndex != slot) {
                removeSlot(offsets3[0]);
                removeSlot(offsets3[5]);
                if (slot != -128) {
                    pathIndex = slot;
                    addSlot(slot);
                } else {
                    pathIndex = -128;
                    refreshPending();
                }
                markDirty(true);
            }
        }
    }

    public static final void refreshPending() {
        if (!initialized) {
            if (!isSlotChanged()) {
                return;
            }
            resetAllState();
            rebuildSlots();
            markDirty(true);
        }
    }

    private static final void finishSwitch() {
        flagH = false;
        flagJ = false;
        flagI = false;

        runAction((getFrameTile(0, unitCount, 0) >> 16) & 255);
        int screenType;
        if ((screenType = getFrameTile(0, unitCount, 2) & 255) == 1) {
            checksumState = loadSpriteSlot();
        } else if (screenType == 2) {
            speedLevel = getCount();
            upgradeLevel = getLevel();
            if (upgradeLevel >= speedLevel) {
                upgradeLevel = speedLevel - 1;
                setLevel2(upgradeLevel);
            }
        }

        rebuildSlots();
        finishInit();
    }

    private static final void clearScreenState() {
        int val = getFrameTile(0, unitCount, 0);
        if (!flagH) {
            runAction(val >>> 24);
            flagH = true;
        }
        runAction((val >> 8) & 255);
        if (checksumState != null) {
            TextScroller.clearText();
        }
        checksumState = null;
        speedLevel = 0;
        upgradeLevel = 0;
        resetAllState();
        resetTimeStamps();
    }

    // Bindings are keyed by the screen id in the low bits and the input code from bit 16 up.
    private static final int findSlot(int code) {
        int target = unitCount | (code << 16);
        int frameRows = getFrameRowCount(4);
        for (int row = 0; row < frameRows; row++) {
            if (getFrameTile(4, row, 0) == target) {
                return row;
            }
        }
        return -1;
    }

    private static final int lookupValue(int code) {
        int found;
        if ((found = findSlot(code)) == -1) {
            return 0;
        }
        return getFrameTile(4, found, 1);
    }

    public static void initFlagTable() {
        resetAllState();
        timestamps[1] = 294485758464L;
        timestamps[2] = 1996490240L;
        timestamps[3] = 4097L;
        timestamps[4] = 36864L;
        timestamps[5] = 131072L;
        timestamps[6] = 69632L;
        timestamps[7] = 1L;
        timestamps[8] = 4096L;
        timestamps[9] = 1L;
        timestamps[10] = 13086230016L;
        timestamps[11] = 192L;
        timestamps[12] = 0L;
        timestamps[13] = 192L;
        timestamps[14] = 0L;
        timestamps[15] = 0L;
        timestamps[16] = 0L;
        timestamps[17] = 1024L;
        timestamps[18] = 108086391056891904L;
        timestamps[19] = 0L;
        timestamps[20] = 17408L;
        timestamps[21] = 1024L;
        timestamps[22] = 8193L;
        timestamps[23] = 8193L;
        timestamps[24] = 1L;
        timestamps[25] = 1536L;
        timestamps[26] = 1024L;
        timestamps[27] = 1536L;
        timestamps[28] = 1024L;
        timestamps[29] = 13194139534848L;
        timestamps[30] = 1536L;
        timestamps[31] = 192L;
        timestamps[32] = 192L;
        timestamps[33] = 1L;
        timestamps[34] = 1L;
        timestamps[35] = 2748779069952L;
        timestamps[36] = 3298534883840L;
        timestamps[37] = 1L;
        timestamps[38] = 1L;
        timestamps[39] = 0L;
        timestamps[40] = 192L;
        timestamps[41] = 0L;
        timestamps[42] = 0L;
        timestamps[43] = 0L;
        timestamps[44] = 24577L;
        timestamps[45] = 0L;
        timestamps[46] = 24577L;
        timestamps[47] = 0L;
        timestamps[48] = 0L;
        timestamps[49] = 24577L;
        timestamps[50] = 0L;
        timestamps[51] = 24577L;
        timestamps[52] = 0L;
        timestamps[53] = 1L;
        timestamps[54] = 0L;
        timestamps[55] = 0L;
        timestamps[56] = 0L;
        timestamps[57] = 0L;
        timestamps[58] = 0L;
        timestamps[59] = 0L;
        timestamps[60] = 0L;
        timestamps[61] = 0L;
        timestamps[62] = 0L;
        timestamps[63] = 0L;
        timestamps[64] = 0L;
        timestamps[65] = 0L;
        timestamps[66] = 0L;
        timestamps[67] = 0L;
        timestamps[68] = 0L;
        timestamps[69] = 1536L;
        timestamps[70] = 0L;
        timestamps[71] = 0L;
        timestamps[72] = 0L;
        timestamps[73] = 0L;
        switchScreen(15, false);
    }

    // Each set bit in the screen's mask enables the binding with that bit's index.
    private static final void rebuildSlots() {
        int i = 0;
        long bits = timestamps[unitCount];
        while (bits != 0) {
            if (bits % 2 != 0) {
                int action = lookupValue(i);
                if (runCondition(action & 255)) {
                    addSlot(i);
                }
            }
            i++;
            bits >>= 1;
        }
        int timer;
        if ((timer = offsets2[unitCount]) > 0) {
            if (timer > lastCommand - 1) {
                offsets2[unitCount] = lastCommand - 1;
            }
        }
        pathIndex = -128;
        syncAction();
    }

    public static final void addSlot(int id) {
        int index;
        if ((index = getFrameTile(1, id, 0)) == 2) {
            bases[lastCommand++] = id;
            return;
        }
        offsets3[index] = id;
    }

    public static final void removeSlot(int id) {
        if (id == -128) {
            return;
        }
        int index;
        if ((index = getFrameTile(1, id, 0)) == 2) {
            for (int j = 0; j < lastCommand; j++) {
                if (bases[j] == id) {
                    System.arraycopy(bases, j + 1, bases, j, bases.length - (j + 1));
                    lastCommand--;
                    return;
                }
            }
        } else {
            offsets3[index] = -128;
        }
    }
}

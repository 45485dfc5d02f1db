import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;

public class GameMidlet extends MIDlet implements PlayerListener, Runnable {
    public static Display display;
    public static GameMidlet midlet;
    public static int currentState;
    public static int pendingState = -1;
    private static boolean firstRun = true;
    public static final String[] stringTable = new String[254];
    public static final int[] settingValues = new int[91];
    public static int frameCount;
    public static int tickCount;
    public static int keyCode;
    private static boolean paused;
    private static byte[] saveData;
    private static long startTime;
    private static long lastTime;
    private static long elapsedTime;
    private static int bufferSize;
    public static int[] tempValues;
    private MainCanvas canvas;
    private static short[] shortValues;
    public static int languageIndex;
    public static int level;
    private static boolean resourcesLoaded;
    private static boolean interrupted;
    public static byte difficulty;
    public static int mapOriginX;
    public static int projectedX;
    public static int projectedY;
    public static int effectDx;
    public static int effectDy;
    public static int effectDz;
    public static final int maxSpeed;
    public static final int maxRange;
    public static final int maxDepth;
    public static int targetTileX;
    public static int targetTileY;
    public static byte[] entityType;
    public static int[] spawnPointX;
    public static int[] spawnPointY;
    public static int[] entityX;
    public static int[] entityY;
    public static int[] entityFrame;
    public static int[] entityTimer;
    public static int defaultTarget;
    public static byte[] unitKinds;
    public static byte[] unitStates;
    public static int[] unitHealth;
    public static int[] unitMaxHealth;
    public static int[] unitTargetX;
    public static int[] unitTargetY;
    public static int[] unitSpeed;
    public static int[] unitDirection;
    public static int[] unitAnimation;
    public static int messageEntity;
    public static String[] messages;
    public static int remainingCount;
    public static int playerX;
    public static int playerY;
    public static int forcedTarget;
    public static int blockingEvent;
    public static int markerEntity;
    public static final int hudAnchor;
    public static int halfTile;
    public static Image mapImage;
    public static Graphics mapGraphics;
    public static int viewX;
    public static int viewY;
    public static int mapTop;
    public static int mapLeft;
    public static boolean nearTop;
    public static int markerScreenX;
    public static int markerScreenY;
    public static int markerTileX;
    public static int markerTileY;
    public static int mapWidth;
    public static int mapHeight;
    private static byte[] groundLayer;
    private static byte[] objectLayer;
    public static int mapFrame;
    public static boolean demoMode;
    private static String pendingText;
    private static boolean pendingTextFlag;
    private static boolean textQueueActive;
    private static int[] queuedTextIds;
    private static int[] queuedTextColors;
    private static int queueIndex;
    private static int queueLength;
    public static int currentColor;
    public static int previousColor;
    public static StringBuffer textBuffer;
    public static int previousScore;
    public static int score;
    public static int[] highScores;
    public static boolean newHighScore;
    public static int waveCount;
    public static int waveTarget;
    public static int lastUnit;
    public static int unitCount;
    public static int bonusCount;
    public static int rescuedCount;
    public static boolean alertActive;
    public static boolean waveActive;
    public static int alertUnit;
    public static int capturedCount;
    public static int collectedCount;
    public static int selectedUnit;
    public static int hoverUnit;
    public static int cursorTileX;
    public static int cursorTileY;
    public static int pendingOrder;
    public static int orderTimer;
    public static boolean orderIssued;
    public static int startingLives;
    public static int bonusTimer;
    public static final int bonusLimit;
    public static int focusX;
    public static int focusY;
    public static int inputDelay;
    public static int keyRepeat;
    public static int menuIndex;
    public static int menuOffset;
    public static int menuCount;
    public static int scrollOffset;
    public static int scrollTarget;
    public static int flashTimer;
    public static int shakeTimer;
    public static boolean shakeActive;
    public static int livesLeft;
    public static String statusMessage;
    public static int statusValue;
    public static boolean[] unlockedLevels;
    public static boolean levelComplete;
    private static byte[] recordData;

    // Shows the message for the given slot, spawning the message entity if none is on screen.
    public static final int showMessage(int slot) {
        if (blockingEvent != -1 && slot != 0) {
            return -1;
        }
        if (messageEntity == -1) {
            clearMessages();
            messageEntity = spawnEffect(48, 1, hudAnchor, hudAnchor, -1, -1, -1, slot, nearTop ? 0 : 1);
            if (messageEntity != -1) {
                entityTimer[messageEntity] = 2000;
            }
        } else if (getMessageSlot() == slot) {
            entityTimer[messageEntity] = 2000;
        }
        switch (slot) {
            case 0:
                if (livesLeft <= 1 && remainingCount > getCountdownLimit()) {
                    setText(getString(121));
                    replacePlaceholder(textBuffer, 0, String.valueOf(remainingCount));
                    messages[slot] = textBuffer.toString();
                } else {
                    messages[slot] = statusMessage;
                }
                entityTimer[messageEntity] = 3000;
                break;
            case 1:
                messages[slot] = getStatusText();
                break;
            case 2:
                updateCounterMessage();
                break;
            case 3:
                setText(getString(121));
                replacePlaceholder(textBuffer, 0, String.valueOf(remainingCount));
                messages[slot] = textBuffer.toString();
                break;
            default:
                messages[slot] = getString(120 + slot);
                break;
        }
        return messageEntity;
    }

    public static final void updateCounterMessage() {
        setText(getString(120));
        replacePlaceholder(textBuffer, 0, String.valueOf(capturedCount >= 4 ? capturedCount : collectedCount));
        messages[2] = textBuffer.toString();
    }

    // Returns the entity index of the unit slot holding the given kind, or -1.
    public static final int findUnitEntity(int kind) {
        int entity = -1;
        for (int slot = 0; slot < 30; slot++) {
            if (unitKinds[slot] == kind) {
                entity = slot + 60;
                break;
            }
        }
        return entity;
    }

    public static final void clearMessages() {
        for (int i = 0; i < 5; i++) {
            messages[i] = null;
        }
    }

    public static final int getMessageSlot() {
        for (int i = 0; i < 5; i++) {
            if (messages[i] != null) {
                return i;
            }
        }
        return -1;
    }

    public static final String getMessage() {
        return messages[getMessageSlot()];
    }

    // Picks the target for a unit: the forced target, or on level 15 the nearest unit of type 9.
    public static final int findTarget(int unit) {
        int target = defaultTarget;
        int entity = unit + 60;
        if (forcedTarget != -1 && (unitKinds[unit] & 1) == 1) {
            target = forcedTarget;
        } else if (getLevel() == 15 && entityType[entity] != 9) {
            int dx = playerX - entityX[entity];
            int dy = playerY - entityY[entity];
            int best = (dx < 0 ? -dx : dx) + (dy < 0 ? -dy : dy);
            for (int slot = 0; slot < 30; slot++) {
                int other = slot + 60;
                if (entityType[other] != -1 && other != entity && entityType[other] == 9) {
                    int ox = entityX[other] - entityX[entity];
                    int oy = entityY[other] - entityY[entity];
                    int distance = (ox < 0 ? -ox : ox) + (oy < 0 ? -oy : oy);
                    if (best > distance) {
                        best = distance;
                        target = other;
                    }
                }
            }
        }
        return target;
    }

    public static final void spawnMarker(int value) {
        int effect;
        if (markerEntity != -1 && (effect = spawnEffect(58, 1, entityX[markerEntity], entityY[markerEntity], -1, -1, -1, value, -1)) != -1) {
            entityTimer[effect] = 1600;
            releaseEntity(markerEntity);
        }
    }

    // Moves the view a sixteenth of the way from the player towards the focus point.
    public static final void updateCamera() {
        int offset = halfTile;
        project(playerX - offset, playerY - offset);
        int fromX = projectedX;
        int fromY = projectedY;
        nearTop = projectedY - mapTop <= 80;
        project(focusX, focusY);
        int x = fromX - (fromX - projectedX >> 4);
        int y = fromY - (fromY - projectedY >> 4);
        if (Effects.shaking) {
            x += -1 + random(3);
            y += -1 + random(3);
        }
        setView(x, y);
    }

    public static final void setView(int x, int y) {
        if (x < mapLeft + 64 + 6) {
            x = mapLeft + 64 + 6;
        }
        if (x > mapLeft + 173 - 64 - 6) {
            x = mapLeft + 173 - 64 - 6;
        }
        if (y > mapTop + 173 - 80 - 6) {
            y = mapTop + 173 - 80 - 6;
        }
        if (y < mapTop + 80) {
            y = mapTop + 80;
        }
        viewX = x - 64;
        viewY = y - 80;
    }

    public static final void setGroundTile(int x, int y, byte tile) {
        groundLayer[y * mapWidth + x] = tile;
    }

    public static final void setObjectTile(int x, int y, byte tile) {
        objectLayer[y * mapWidth + x] = tile;
    }

    public static final byte getObjectTile(int x, int y) {
        return objectLayer[y * mapWidth + x];
    }

    public static final byte getGroundTile(int x, int y) {
        if (x >= 0 && x < mapWidth && y >= 0 && y < mapHeight) {
            return groundLayer[y * mapWidth + x];
        }
        return 0;
    }

    public static final void clearMap() {
        for (int i = 0; i < 361; i++) {
            groundLayer[i] = 0;
            objectLayer[i] = 0;
        }
    }

    public static final void initMapImage() {
        if (mapImage == null) {
            mapImage = Image.createImage(173, 173);
            mapGraphics = mapImage.getGraphics();
        }
        mapFrame = 0;
        project(0, scaleWidth(lookup(14964)));
        mapTop = projectedY + 1;
        mapLeft = projectedX + 1;
        halfTile = getTableValue(9, 0, 0) >> 1;
    }

    // Stores the screen position of the first tile holding the given object.
    public static final void locateObject(int object) {
        for (int y = 0; y < mapHeight; y++) {
            for (int x = 0; x < mapWidth; x++) {
                if (getObjectTile(x, y) == object) {
                    long position = tileToScreen(x, y);
                    markerScreenX = (int) (position >> 32);
                    markerScreenY = (int) position;
                    return;
                }
            }
        }
    }

    public static final void locateObjectTile(int object) {
        for (int y = 0; y < mapHeight; y++) {
            for (int x = 0; x < mapWidth; x++) {
                if (getObjectTile(x, y) == object) {
                    markerTileX = x;
                    markerTileY = y;
                    return;
                }
            }
        }
    }

    // Draws the whole isometric map into the off-screen map image.
    public static void renderMap() {
        initMapImage();
        int width = mapWidth;
        int height = mapHeight;
        for (int row = 0; row < height; row++) {
            int rowY = -mapTop * 10 + row * 90;
            int rowX = mapOriginX * 10 - mapLeft * 10 - row * 90;
            for (int col = 0; col < width; col++) {
                int x = rowX / 10;
                int y = rowY / 10;
                drawTile(mapGraphics, col, row, x, y);
                byte object;
                if ((object = getObjectTile(col, row)) >= 80) {
                    drawObject(mapGraphics, object - 80, x, y + 6);
                    if (object != 82) {
                        addSprite(70, scaleWidth(13), scaleWidth(13), (int) (tileToScreen(col, row) >> 32) + scaleWidth(6),
                                (int) tileToScreen(col, row) + scaleWidth(6));
                    }
                } else if (object == 76) {
                    drawFrame(mapGraphics, 40, x, y);
                } else if (object == 75) {
                    drawFrame(mapGraphics, 68, x, y);
                }
                rowX += 90;
                rowY += 90;
            }
        }
        for (int row = 0; row < height; row++) {
            int rowY = -mapTop * 10 + row * 90;
            int rowX = mapOriginX * 10 - mapLeft * 10 - row * 90;
            for (int col = 0; col < width; col++) {
                int x = rowX / 10;
                int y = rowY / 10;
                if (getObjectTile(col, row) == 75) {
                    drawFrame(mapGraphics, 68, x, y);
                }
                rowX += 90;
                rowY += 90;
            }
        }
        mapGraphics.setClip(0, 0, 173, 173);
    }

    public static final void drawOnMap(int frame, int x, int y, int flags) {
        drawFrameFlags(mapGraphics, frame, x - mapLeft, y - mapTop, flags);
    }

    // Bits: 1 up, 4 down, 8 left, 2 right.
    public static int getDirectionMask(boolean held) {
        int mask = 0;
        if (isUpPressed(held)) {
            mask = 1;
        } else if (isDownPressed(held)) {
            mask = 4;
        }
        if (isLeftPressed(held)) {
            mask |= 8;
        } else if (isRightPressed(held)) {
            mask |= 2;
        }
        return mask;
    }

    public static boolean isDownPressed(boolean held) {
        if (!isGameActionDown(6) && !isKeyDown(56)) {
            return false;
        }
        return true;
    }

    public static boolean isUpPressed(boolean held) {
        if (!isGameActionDown(1) && !isKeyDown(50)) {
            return false;
        }
        return true;
    }

    public static boolean isLeftPressed(boolean held) {
        if (!isGameActionDown(2) && !isKeyDown(52)) {
            return false;
        }
        return true;
    }

    public static boolean isRightPressed(boolean held) {
        if (!isGameActionDown(5) && !isKeyDown(54)) {
            return false;
        }
        return true;
    }

    public static boolean isFirePressed() {
        if (!isGameActionDown(8) && !isKeyDown(53) && !isKeyDown(55)) {
            return false;
        }
        return true;
    }

    public static void showDefaultBackground() {
        setBackground(0);
    }

    public static void showAlternateBackground() {
        setBackground(2);
    }

    public static void showLevelBackground() {
        int background = 4;
        switch (getLevel()) {
            case 0:
            case 4:
            case 6:
            case 12:
                background = 8;
                break;
            case 2:
            case 5:
            case 8:
            case 11:
            case 17:
                background = 6;
                break;
            case 9:
            case 13:
            case 14:
                background = 2;
                break;
            default:
                break;
        }
        setBackground(background);
    }

    public static void exitToMenu() {
        openMainMenu();
    }

    public static int getMaxVolume() {
        return 4;
    }

    public static String getLanguageLabel(int index) {
        return getString(70 + index);
    }

    public static String getCurrentLanguageName() {
        return getString(58 + languageIndex);
    }

    public static final String getCurrentLanguageLabel() {
        return getString(70 + languageIndex);
    }

    public static String getCurrentLanguageTitle() {
        return getString(58 + languageIndex);
    }

    public static final void checkDemoMode() {
        String property;
        demoMode = (property = midlet.getAppProperty("Demo-Mode")) != null && "TRUE".equals(property.trim());
    }

    public static boolean isDemoMode() {
        return demoMode;
    }

    // The demo always plays level 3.
    public static final int getLevel() {
        if (demoMode) {
            return 3;
        }
        return level;
    }

    public static void enableSound() {
        setSoundEnabled(true);
    }

    public static void disableSound() {
        setSoundEnabled(false);
    }

    public static void toggleSound() {
        setSoundEnabled(!isSoundEnabled());
        setRedraw(true);
    }

    // Steps the volume left or right when the volume item is selected, wrapping between 0 and 4.
    public static void handleVolumeKey() {
        int step;
        int item;
        if ((step = getHorizontalStep(getLastKey())) != 0 && (item = getItemId(getSelectedItem())) == 26) {
            int volume;
            if ((volume = getVolume() + step) >= 5) {
                volume = 0;
            }
            if (volume < 0) {
                volume = 4;
            }
            setVolume(volume);
            applyVolume();
            setRedraw(false);
        }
    }

    public static final int saveVolume(byte[] data, int offset) {
        data[offset++] = (byte) getVolume();
        return offset;
    }

    public static final int loadVolume(byte[] data, int offset) {
        setVolume(data[offset++]);
        return offset;
    }

    // Reads a little-endian 32-bit integer.
    public static final int readInt(byte[] data, int offset) {
        return data[offset++] & 0xff | data[offset++] << 8 & 0xff00 | data[offset++] << 16 & 0xff0000 | data[offset] << 24 & ~0xffffff;
    }

    public static final int storeInt(byte[] data, int offset, int value) {
        return writeInt(data, offset, value);
    }

    public static int countLanguages() {
        return getLanguageCount();
    }

    public static String getLanguageEntry(int index) {
        return getLanguageNames()[index];
    }

    public static void saveAndRefresh() {
        saveOptions();
        refreshTexts();
    }

    public final void applyDefaultLanguage() {
        setLanguage(getDefaultLanguage());
    }

    public static boolean hasMultipleLanguages() {
        if (getLanguageCount() > 1) {
            return true;
        }
        return false;
    }

    public static void showPauseDialog() {
        if (!Platform.isSuspended()) {
            openDialog(60);
        }
    }

    public static boolean isFeatureEnabled() {
        return false;
    }

    public static int drawText(Graphics graphics, Object text, int start, int length, int x, int y, int anchor) {
        return drawWavyText(graphics, text, start, length, x, y, anchor, 0);
    }

    public static int drawLabel(Graphics graphics, Object text, int start, int length, int x, int y, int anchor) {
        return drawWavyText(graphics, text, start, length, x, y, anchor, 0);
    }

    // Draws the text one character at a time, each offset vertically along a moving wave.
    public static final int drawWavyText(Graphics graphics, Object text, int start, int length, int x, int y, int anchor, int font) {
        int phase = getFrameCounter() / 3;
        int height = getFontHeight(font);
        int width = textWidth(font, text, start, length);
        if ((anchor & 1) != 0) {
            x -= width >> 1;
        }
        if ((anchor & 8) != 0) {
            x -= width + 2;
        }
        int charAnchor;
        if (((charAnchor = 4 | anchor & 0x32) & 0x10) != 0) {
            y += height >> 2;
        }
        for (int n = 0; n < length; n++) {
            x += drawChars(font, graphics, text, start + n, 1, x, y + wave(phase + (x * 600 >> 7), height >> 2), charAnchor) + 1;
        }
        return width;
    }

    public static final void setText(String s) {
        if (textBuffer.capacity() > 100) {
            textBuffer = new StringBuffer(100);
        }
        textBuffer.setLength(0);
        if (s != null) {
            textBuffer.append(s);
        }
    }

    public static final void setPendingText(String text) {
        GameMidlet.pendingText = text;
        pendingTextFlag = true;
    }

    // Fades the text colour towards the colour of the current queued text.
    public static final void updateTextColor() {
        int target = Palette.colors[queuedTextColors[queueIndex]];
        if (currentColor != target) {
            int progress;
            if ((progress = minOf(100, getTextTimer() * 100 / 500)) < 100) {
                currentColor = blendColors(previousColor, 100 - progress, target, progress);
                return;
            }
            currentColor = target;
        }
    }

    public static final void startTextQueue() {
        if (!demoMode) {
            textQueueActive = true;
            queueIndex = 0;
            queueLength = 0;
            previousColor = -1;
            if (queuedTextIds == null) {
                queuedTextIds = new int[10];
                queuedTextColors = new int[10];
            }
        }
    }

    public static final void queueText(int textId, int colorIndex) {
        if (!demoMode) {
            if (queueLength == 0) {
                currentColor = Palette.colors[colorIndex];
            }
            queuedTextIds[queueLength] = textId;
            queuedTextColors[queueLength] = colorIndex;
            queueLength++;
        }
    }

    public static final boolean consumePendingEvent() {
        if (textQueueActive) {
            openDialog(65);
            textQueueActive = false;
            return true;
        }
        if (pendingTextFlag) {
            openDialog(62);
            pendingTextFlag = false;
            return true;
        }
        return false;
    }

    public static String getPendingText() {
        return pendingText;
    }

    public static String getTitleText() {
        return getQueuedText();
    }

    public static String getBodyText() {
        return getQueuedText();
    }

    public static String getContinueText() {
        return getString(98);
    }

    public static final int getCurrentTextColor() {
        return queuedTextColors[queueIndex];
    }

    public static boolean isNarratorText() {
        if (queueIndex < queueLength && queuedTextColors[queueIndex] == 0) {
            return true;
        }
        return false;
    }

    public static boolean isSpeakerText() {
        if (queueIndex < queueLength && queuedTextColors[queueIndex] != 0) {
            return true;
        }
        return false;
    }

    public final boolean isSameSpeaker() {
        if (isSpeakerText() && queueIndex > 0 && queuedTextColors[queueIndex - 1] == queuedTextColors[queueIndex]) {
            return true;
        }
        return false;
    }

    public final boolean isSameNarrator() {
        if (isNarratorText() && queueIndex > 0 && queuedTextColors[queueIndex - 1] == queuedTextColors[queueIndex]) {
            return true;
        }
        return false;
    }

    public static void nextQueuedText() {
        queueIndex++;
        if (queueIndex == queueLength - 1) {
            textQueueActive = false;
        }
        setRedraw(true);
    }

    public static final String getQueuedText() {
        setText(getString(queuedTextIds[queueIndex]));
        return textBuffer.toString();
    }

    public static boolean hasMoreQueuedText() {
        if (queueIndex < queueLength - 1) {
            return true;
        }
        return false;
    }

    public static void resetTextQueue() {
        textQueueActive = false;
        queueIndex = 1;
        queueLength = 0;
    }

    public static void queueIntroTexts() {
        startTextQueue();
        for (int i = 0; i < 4; i++) {
            queueText(212 + i, getTableValue(12, i, 0));
        }
    }

    public static String getHintText() {
        return getQueuedText();
    }

    public static String getPromptText() {
        return getQueuedText();
    }

    public static boolean hasPendingText() {
        return pendingTextFlag;
    }

    public static void clearPendingText() {
        pendingTextFlag = false;
    }

    public static final void resetScores() {
        previousScore = 0;
        score = 0;
    }

    public static boolean isNewHighScore() {
        return newHighScore;
    }

    public static String getScoreText() {
        setText(getString(224));
        replacePlaceholder(textBuffer, 0, String.valueOf(score));
        return textBuffer.toString();
    }

    // High scores hold 18 levels for each of two difficulties.
    public static final int writeHighScores(byte[] data, int offset) {
        for (int n = 0; n < 18; n++) {
            offset = storeInt(data, storeInt(data, offset, highScores[n]), highScores[n + 18]);
        }
        return offset;
    }

    public static final int readHighScores(byte[] data, int offset) {
        for (int n = 0; n < 18; n++) {
            highScores[n] = readInt(data, offset);
            offset += 4;
            highScores[n + 18] = readInt(data, offset);
            offset += 4;
        }
        return offset;
    }

    public static final void clearHighScores() {
        if (highScores == null) {
            highScores = new int[36];
        }
        for (int i = 0; i < 18; i++) {
            highScores[i] = 0;
            highScores[i + 18] = 0;
        }
    }

    public static final int getHighScore(int levelIndex) {
        return highScores[levelIndex + difficulty * 18];
    }

    public static final void awardAtSpawnPoint(int points, int spawnPoint) {
        awardPoints(points, spawnPointX[spawnPoint], spawnPointY[spawnPoint]);
    }

    public static final void awardPoints(int points, int x, int y) {
        project(x, y);
        showBonus(projectedX, 0);
        int effect;
        if ((effect = spawnEffect(52, 1, x, y, effectDx, effectDy, -1, points, -1)) != -1) {
            entityTimer[effect] = 1500;
        }
        Effects.spawnScore(projectedX << 12, (projectedY - scaleHeight(26)) << 12, points);
        score += points;
    }

    public static final void computeFinalScore() {
        previousScore = score;
        int currentLevel;
        if ((currentLevel = getLevel()) != 9) {
            if (currentLevel != 8 && currentLevel != 13) {
                score += getTimeBonus();
            } else {
                score += getCargoBonus();
            }
            score += getHealthBonus();
            score += getSpeedBonus();
        } else {
            score += getLifeBonus();
        }
        score = maxOf(score, 0);
        newHighScore = false;
        int slot = getLevel() + difficulty * 18;
        if (highScores[slot] < score) {
            highScores[slot] = score;
            newHighScore = true;
        }
    }

    public static final void resetLevelStats() {
        lastUnit = -1;
        unitCount = 0;
        waveCount = 0;
        waveTarget = -1;
        waveActive = false;
        alertUnit = -1;
        alertActive = false;
        rescuedCount = 0;
        capturedCount = 0;
        collectedCount = 0;
        selectedUnit = -1;
        hoverUnit = -1;
        pendingOrder = -1;
        orderTimer = 0;
        orderIssued = false;
        startingLives = (byte) getTableValue(9, 10, 1);
    }
}

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;

public class AppTHQdahc extends MIDlet implements PlayerListener, Runnable {
    public static int frameDelay = 75;

    public static Display display;
    public static AppTHQdahc midlet;
    public static Graphics graphics;
    public static int screenWidth;
    public static int screenHeight;

    public static int tickCount;

    public static final int[] audioLinks = new int[10];
    public static int currentAudioIndex = -1;

    private static final byte[] scratch = new byte[0xa];
    public static final String[] messages = new String[254];

    public static int[] stats;
    public static int audioLoadIndex;
    public static int index;
    public static int captionWidth;

    private static long heldKeysPositive;
    private static short[] gradient;
    private static char charTable;

    private static boolean initialized;

    public static byte difficulty;
    public static int cameraX;
    public static int cameraY;
    public static int lineHeight;

    private static int buildingCount;
    public static int[] cellX;
    public static int[] cellY;
    public static int[] entityWidth;
    public static int[] costs;
    public static int activeIndex;
    public static int[] offsetsX;
    public static int[] orderTargetX;
    public static int[] orderTargetY;
    public static int[] durations;
    public static int[] orderTime;
    public static Image backBuffer;
    public static int scrollX;
    public static int scrollY;
    public static int cursorX;
    public static int cursorY;
    public static int mapOffsetX;

    private static byte[] randomBytes;
    private static int bannerTimer;
    private static int bannerState;

    public static StringBuffer logBuffer;
    public static int actionDelay;
    public static boolean buildInProgress;
    public static int selectedBox;
    public static int targetTimer;
    public static int timerLimit;
    private static final int baseCost;

    public static boolean hasAudio;
    public static boolean alwaysDraw;

    public static boolean[] flagsB;
    public static boolean fastMode;
    public static int gameStage;
    public static int curA;
    public static int curB;
    public static int fromA;
    public static int roundScore;
    public static int fromB;
    public static int toB;
    public static int[] offsets;

    public static int[] rangeRings;
    private static int eventBits;
    public static int[] delays;
    public static int startTick;
    private static int scrollPos;
    public static String defaultLabel;
    public static boolean drawingFlag;
    private static int pendingFlags;

    public static final void drawSun(int dx, int dy, int dz, boolean flag) {
        if (flag) {
            dz = 1600 - dz;
        }
        int time = getPlayerHealth();
        Graphics graphics = AppTHQdahc.graphics;
        // progress scaled to 0..1024
        int phase = (dz << 10) / 1600;
        int beamHeight = dy;
        if (beamHeight != 0) {
            if (phase > 256) {
                drawEntryAt(graphics, 57, dx, dy, phase & 1);
            }
            int beamWidth;
            if (phase > 768) {
                beamWidth = 34 * (1024 - phase) >> 10;
            } else {
                beamWidth = 8;
            }
            if (phase < 256) {
                beamWidth = beamWidth * phase >> 8;
            }
            graphics.setColor(13434879);
            fillRectangle(graphics, dx - (beamWidth >> 1), 0, beamWidth, beamHeight);
            int glowHeight = beamHeight >> 3;
            if (phase > 512) {
                int glowY = (beamHeight - glowHeight << 1) * (1024 - phase) >> 10;
                graphics.setColor(16777215);
                fillRectangle(graphics, dx - (beamWidth >> 1), glowY, beamWidth, glowHeight);
            }
            graphics.setColor(2293759);
            drawVerticalLine(graphics, dx - (beamWidth >> 1), 0, beamHeight);
            drawVerticalLine(graphics, dx + (beamWidth >> 1), 0, beamHeight);
            Effect.setSeed(time);
            if (phase > 256) {
                graphics.setColor(16777215);
                for (int n = 0; n < 30; n++) {
                    fillRectangle(graphics, dx + (-beamWidth + Effect.nextRandom((beamWidth << 1) + 1)), Effect.nextRandom(beamHeight), 1, 1);
                }
            }
        }
        if (phase < 512) {
            graphics.setColor(2293759);
            int size = 0;
            if (phase < 128) {
                size = screenWidth / 3 * phase >> 7;
            } else if (phase < 512 && phase > 256) {
                size = screenWidth / 3 * (256 - (phase - 256)) >> 8;
            } else if (phase < 256) {
                size = screenWidth / 3;
            }
            graphics.fillArc(dx - (size >> 1), dy - size + (size >> 2), size, size, 0, 360);
            if (phase < 512) {
                drawEntry(graphics, 58, dx, dy - 10);
            }
        }
        graphics.setColor(16777215);
        if (!flag) {
            phase = 1024 - phase;
        }
        // fixed seed so the sparks follow the same paths every frame
        Effect.setSeed(9999);
        int originX = dx << 12;
        int originY = dy << 12;
        for (int n = 0; n < 20; n++) {
            int speed = 50000 + Effect.nextRandom(50000);
            int lifetime = 512 + Effect.nextRandom(512);
            int velX = (speed * 0 >> 10) * phase >> 10;
            int velY = (speed * -3500 >> 10) * phase >> 10;
            int spread = -800 + Effect.nextRandom(1600);
            int sideX = (-velY >> 10) * spread;
            int sideY = (velX >> 10) * spread;
            int headX = originX + velX + sideX;
            int baseY = originY + velY + sideY;
            int fall = ((-15000 * phase >> 10) * phase >> 10) * 15;
            int headY = baseY - fall;
            int age;
            if (phase < lifetime && (age = (phase << 10) / lifetime) < 1024) {
                int tailX = headX + ((velX + sideX >> 2) * (1024 - age) >> 10);
                int tailY = headY + ((velY + sideY - fall >> 2) * (1024 - age) >> 10);
                drawLineRect(graphics, headX >> 12, headY >> 12, tailX >> 12, tailY >> 12);
            }
        }
    }

    public static final void drawCell(int id, int dy, int dx, int dy2, int dx2, int dy3) {
        int order = id - 90;
        int kind = dy - 62;
        dy3 -= 6;
        Graphics graphics = AppTHQdahc.graphics;
        switch (kind) {
        case 0:
            {
                setCameraPos(cellX[id], cellY[id]);
                int fromX = cameraX;
                int fromY = cameraY;
                setCameraPos(orderTargetX[order], orderTargetY[order]);
                ScriptInterpreter.drawStarBurst(fromX, fromY, cameraX, cameraY, orderTime[order]);
                return;
            }
        case 1:
        case 4:
            if (activeIndex != -1) {
                setCameraPos(dx, dy2);
                ScriptInterpreter.drawTrail(cameraX, cameraY - lineHeightOf(costs[id] >> 1), durations[order], orderTime[order], kind == 4, lineHeightOf(entityWidth[id]));
                return;
            }
            break;
        case 2:
            graphics.setColor(0);
            drawEntryAt(graphics, 61, dx2, dy3, getPlayerHealth() / 200 & 1);
            return;
        case 5:
            drawEntryAt(graphics, 59, dx2, dy3, getPlayerHealth() / 200 & 1);
            return;
        default:
            graphics.setColor(16768256);
            fillRectangle(graphics, dx2 - 3, dy3 - 3, 3, 3);
            break;
        }
    }

    public static final void drawIcon(Graphics graphics, int icon, int x, int y) {
        drawEntry(graphics, 36 + icon, x, y);
    }

    public static final void drawFrame() {
        selectFrame(8388768L);
        if (gameStage >= 2) {
            drawScene();
        }
        if (buildInProgress) {
            drawHud();
        }
        if ((!buildInProgress || alwaysDraw) && !Effect.busy) {
            drawMinimap();
        }
        popClip();
    }

    public static final void drawScene() {
        graphics.drawImage(backBuffer, cursorY - scrollX, cursorX - scrollY, 20);
        graphics.translate(-scrollX, -scrollY);
        if (selectedBox != -1) {
            drawTerrainTiles();
        }
        renderEntities();
        if (hasAudio) {
            drawCursor();
        }
        Effect.dispatchAll();
        graphics.translate(scrollX, scrollY);
        if (selectedBox != -1) {
            selectFrameAt(13792325400395796L, 0, cosScaled(getPlayerHealth() >> 1, 3));
            drawEntry(graphics, 73, screenWidth >> 1, screenHeight >> 1);
            drawLabel(0, String.valueOf(targetTimer / 1000), 3);
            popClip();
        }
    }

    public static final void initPalette() {
        if (rangeRings == null) {
            rangeRings = new int[3];
            offsets = new int[3];
        }
        roundScore = Tables.paletteA[0];
        toB = Tables.paletteB[0];
        curA = roundScore;
        fromA = roundScore;
        curB = toB;
        fromB = toB;
        resetSpeeds();
    }

    public static void resetSpeeds() {
        for (int i = 0; i < 3; i++) {
            rangeRings[i] = 234;
            offsets[i] = 0;
        }
        eventBits = -1;
        stopMoving();
    }

    public static void advancePalette() {
        pickNextColor();
    }

    public static final void pickNextColor() {
        int pick;
        do {
            pick = randomBelow(5);
        } while (Tables.paletteA[pick] == fromA);
        roundScore = Tables.paletteA[pick];
        toB = Tables.paletteB[pick];
    }

    public static final void updateFade() {
        int blend;
        blend = getCostValue() * 100 / 500;
        if ((blend = min(100, blend)) < 100 && fromA != roundScore) {
            curA = blendColors(fromA, 100 - blend, roundScore, blend);
            curB = blendColors(fromB, 100 - blend, toB, blend);
            return;
        }
        if (fromA != roundScore) {
            finishBlend();
            fromA = roundScore;
            fromB = toB;
            curA = roundScore;
            curB = toB;
        }
    }

    public static final void drawTopStripes() {
        int i2 = 0;
        Graphics graphics = AppTHQdahc.graphics;
        graphics.setColor(16777215);
        int i3 = 0;
        int len = screenWidth - 1;
        i2 = len;
        while (i2 >= 0) {
            drawLineRect(graphics, i3, i3, i3 + i2, i3);
            i3++;
            i2 -= 2;
        }
    }

    public static final void drawBottomStripes() {
        int i2 = 0;
        Graphics graphics = AppTHQdahc.graphics;
        graphics.setColor(16777215);
        int i3 = 0;
        int len = screenWidth - 1;
        i2 = len;
        while (i2 >= 0) {
            drawLineRect(graphics, i3, screenHeight - i3 - 1, i3 + i2, screenHeight - i3 - 1);
            i3++;
            i2 -= 2;
        }
    }

    public final void drawSelectedBox(Graphics graphics, int x, int y, int width, int height, int filled) {
        drawFramedBox(16772761, graphics, x, y, width, height, filled);
    }

    public final void drawBox(Graphics graphics, int x, int y, int width, int height, int filled) {
        drawFramedBox(16777215, graphics, x, y, width, height, filled);
    }

    public final void drawBar(Graphics graphics, int x, int y, int width, int height, int level) {
        drawLevelBars(graphics, x, y, width, height - 2, level);
    }

    public final void drawPanel(Graphics graphics, int x, int y, int width, int height, int level) {
        drawLevelBars(graphics, x, y, width, height - 2, level);
    }

    // four rising bars drawn right to left; the one matching level is highlighted
    private static void drawLevelBars(Graphics graphics, int x, int y, int width, int height, int level) {
        int barWidth = width >> 2;
        int step = height / 5;
        int barX = x + 3 * barWidth;
        for (int bar = 4; bar > 0; bar--) {
            graphics.setColor(bar == level ? 16737792 : 16777215);
            int barHeight = bar * step;
            fillRectangle(graphics, barX, y + (height - barHeight), barWidth - 1, barHeight);
            barX -= barWidth;
        }
    }

    private static void drawFramedBox(int color, Graphics graphics, int x, int y, int width, int height, int filled) {
        graphics.setColor(0);
        graphics.drawRect(x, y + 1, width - 1, height - 1);
        if (filled != 0) {
            fillRectangle(graphics, x + 2, y + 3, width - 4, height - 5);
        }
        graphics.setColor(color);
        graphics.drawRect(x, y, width - 1, height - 2);
        if (filled != 0) {
            fillRectangle(graphics, x + 2, y + 2, width - 4, height - 5);
        }
    }

    public static final void drawStatusIcon() {
        int wave = cosScaled(getCostValue() >> 1, 1);
        int entry;
        switch (currentTextId()) {
            case 0:
                selectFrameAt(563310733492281L, 0, wave);
                entry = 53;
                break;
            case 1:
            case 2:
                selectFrameAt(23362783847055417L, 0, wave);
                entry = currentTextId() == 1 ? 54 : 55;
                break;
            default:
                return;
        }
        drawEntry(graphics, entry, screenWidth >> 1, screenHeight);
        popClip();
    }

    public static final void drawShape(int x, int y, int shape, int color) {
        Graphics graphics;
        graphics = AppTHQdahc.graphics;
        graphics.setColor(color);
        
        switch (shape) {
            case 0:  // Single pixel
            case 1:
            case 11:
            case 12:
            case 13:
                fillRectangle(graphics, x, y, 1, 1);
                break;
                
            case 2:  // Small plus sign
            case 10:
                drawLineRect(graphics, x - 1, y, x + 1, y);
                drawLineRect(graphics, x, y - 1, x, y + 1);
                break;
                
            case 3:  // Medium plus sign
            case 9:
                drawLineRect(graphics, x - 2, y, x + 2, y);
                drawLineRect(graphics, x, y - 2, x, y + 2);
                break;
                
            case 4:  // Large plus with filled center
            case 8:
                drawLineRect(graphics, x - 4, y, x + 4, y);
                drawLineRect(graphics, x, y - 4, x, y + 4);
                fillRectangle(graphics, x - 1, y - 1, 3, 3);
                break;
                
            case 5:  // Extra large cross pattern
            case 7:
                fillRectangle(graphics, x - 6, y, 12, 1);      // Horizontal bar
                fillRectangle(graphics, x, y - 6, 1, 12);      // Vertical bar
                fillRectangle(graphics, x - 1, y - 2, 3, 5);   // Inner vertical
                fillRectangle(graphics, x - 2, y - 1, 5, 3);   // Inner horizontal
                break;
                
            case 6:  // Giant cross with filled center
                fillRectangle(graphics, x - 8, y, 16, 1);      // Horizontal bar
                fillRectangle(graphics, x, y - 8, 1, 16);      // Vertical bar
                fillRectangle(graphics, x - 1, y - 4, 3, 9);   // Inner vertical
                fillRectangle(graphics, x - 4, y - 1, 9, 3);   // Inner horizontal
                fillRectangle(graphics, x - 2, y - 2, 5, 5);   // Center square
                break;
        }
    }

    public static final boolean allIdle() {
        for (int i = 0; i < 3; i++) {
            if (rangeRings[i] != 0) {
                return false;
            }
        }
        return true;
    }

    public static final void updateReels(boolean skip) {
        int numReels = 3;
        
        if (!skip && allIdle()) {
            if (eventBits == -1) {
                eventBits = getCostValue();
            } else if (eventBits + 250 < getCostValue()) {
                queueAction(59);
            }
        }
        
        int threshold = stats[1];
        int width = stats[0];
        
        for (int reel = 0; reel < numReels; reel++) {
            int base = reel * 30;
            offsets[reel] = offsets[reel] + rangeRings[reel] * 75;
            int pos = offsets[reel] / 1000;
            int reelThreshold = (reel * width) / numReels;
            
            if (!skip && reelThreshold < threshold && rangeRings[reel] != 0) {
                int wrapped = pos % 168;
                rangeRings[reel] -= rangeRings[reel] > 130 ? (rangeRings[reel] * 1) / 10 : (rangeRings[reel] * 1) / 50;
                rangeRings[reel] = max(0, rangeRings[reel]);
                if (Math.abs(wrapped) <= 3 && rangeRings[reel] < 130) {
                    rangeRings[reel] = 0;
                    offsets[reel] = 0;
                }
            }
            
            int visibleCells = 5;
            int cellWidth = 20;
            int partialOffset = 9;
            
            selectFrameAt(6755721565241390L, base, 0);
            setDrawColor(16777215);
            
            for (int cell = 0; cell <= visibleCells; cell++) {
                int cellX = partialOffset + ((pos + cell * 28) % 168);
                int cellType = (skip && cell == 0) ? 3 : cell;
                drawReelCell(2, cellX, cellType);
                
                if (cellX + (cellWidth + 5) > 168) {
                    drawReelCell(2, cellX - 168, cellType);
                }
            }
            
            popClip();
        }
    }

    private static final void drawReelCell(int x, int y, int type) {
        switch (type) {
            case 0:
                drawEntry(graphics, 66, x + 3, y + 5);
                break;
            default:
                graphics.setColor(Tables.paletteB[type - 1]);
                fillRectangle(graphics, x, y, 20, 25);
                break;
        }
    }

    public static final void initDelays() {
        delays = new int[21];
    }

    public static final void initRandomDelays() {
        if (startTick == 0) {
            startTick = getRandomSeed();
            
            int patternWidth = 21;
            for (int i = 0; i < patternWidth; i++) {
                delays[i] = 6 + randomBelow(3);
            }
        }
    }

    public static final boolean isEnabled() {
        return true;
    }

    public static final void drawDrops() {
        if (startTick != 0) {
            int t = getRandomSeed() - startTick;
            selectFrame(8388768L);
            int col = 0;
            int stripCount = 20;
            int cellSpacing = 12;
            int waveScale = 600;
            
            for (int x = 6; x < screenWidth << 1; x += cellSpacing + (col + 1)) {
                int dropX = (x + cosScaled(t >> 1, screenWidth / 3) / 100) % screenWidth;
                int offsetX = cosScaled((t >> 2) + ((x * waveScale) >> 7), 6);
                int divisor = ((col & 1) == 1) ? (col * 6) : (23 - col);
                int offsetY = (t >> 1) / divisor % (screenHeight << 1);
                int animFrame = ((t >> delays[col]) + col) % stripCount;
                drawShape(dropX + 6 + offsetX, offsetY - 6, animFrame, curB);
                
                if (animFrame == stripCount - 1) {
                    delays[col] = 6 + randomBelow(3);
                }
                
                col++;
            }
            popClip();
        }
    }

    public static final void drawOverlay(boolean withStripes) {
        TextScroller scroller = readSpriteSlot();
        if (scroller == null) {
            return;
        }
        selectFrame(3377983195185220L);
        scroller.draw(graphics);
        popClip();
        if (withStripes) {
            selectFrame(6755992146870275L);
            if (TextScroller.isActive()) {
                drawTopStripes();
            }
            popClip();
            selectFrame(6755652844453891L);
            if (TextScroller.hasPrevious()) {
                drawBottomStripes();
            }
            popClip();
        }
    }

    public static final void drawOverlayPanels() {
        TextScroller scroller;
        
        scroller = readSpriteSlot();
        
        if (scroller.paused) {
            selectFrame(3377983195185220L);
            scroller.draw(graphics);
        } else {
            drawOverlay(false);
            selectFrame(6755992146870275L);
            if (TextScroller.isActive()) {
                drawTopStripes();
            }
            popClip();
            
            selectFrame(6755652844453891L);
            if (TextScroller.hasPrevious()) {
                drawBottomStripes();
            }
        }
        
        popClip();
    }

    public static String getVersion() {
        String version = midlet.getAppProperty("MIDlet-Version");
        if (version == null) {
            version = "Not available";
        }
        StringBuffer template = new StringBuffer(getName(69));
        replacePlaceholder(template, 0, version);
        return template.toString();
    }

    public static int computeKey(int screen) {
        if (lookupCode(screen) == 26) {
            return 0x20000000 | (0x5000 | getSoundVolume());
        }
        return 0;
    }

    public static final void drawListPage(boolean animate) {
        int itemCount = getCount();
        int level = getLevel();
        selectFrame(442390020127L);
        // keep the selected entry inside the three visible rows
        if (level < scrollPos) {
            scrollPos = level;
        }
        if (level >= scrollPos + 3) {
            scrollPos = level - 3 + 1;
        }
        if (scrollPos + 3 > itemCount) {
            scrollPos = max(0, itemCount - 3);
        }
        int pageSize = min(3, itemCount);
        int rank = min(pageSize * getCostValue() / 500, pageSize);

        for (int nextIdx = 0; nextIdx < rank; nextIdx++) {
            drawRow(animate, nextIdx + scrollPos, nextIdx);
        }
        popClip();
        if (scrollPos > 0) {
            selectFrame(6755828938113027L);
            drawBottomStripes();
            popClip();
        }
        if (scrollPos < getCount() - 3) {
            selectFrame(6755992146870275L);
            drawTopStripes();
            popClip();
        }
    }

    private static final int drawRow(boolean animate, int item, int row) {
        int selected = item == getLevel() ? 1 : 0;
        int rowY = 0 + row * 9;
        if (getLevel() < item) {
            rowY += 4;
        }
        int font = selected != 0 ? 3 : 6;
        setMessage(getLabel(item));
        replacePlaceholder(logBuffer, 0, String.valueOf(getActiveVolume()));
        if (getDrawingMode() == 30 && flagsB[item + difficulty * 18]) {
            logBuffer.append(" *");
        }
        String label = logBuffer.toString();
        if (label.equals(getName(48))) {
            label = defaultLabel;
        }
        int labelWidth = textWidth(font, label);
        selectFrameAt(selected != 0 ? 3378142108975117L : 3378142108975113L, 0, rowY);
        int rowData = getOffset(item);
        if ((rowData & 0xf0000000) == 536870912) {
            drawLabelText(font, label, 0, screenHeight >> 1, 6);
            labelWidth += 2;
        } else if ((rowData & 0xf0000000) == 268435456) {
            int iconId = selected != 0 ? 7 : 6;
            int iconX = 0 - ((getFrameWidth(iconId) >> 1) + 8);
            drawEntryAt(graphics, iconId, iconX, (screenHeight - getFrameHeight(iconId) >> 1) + 1, rowData & 1);
            drawLabelText(font, label, iconX + (getFrameWidth(iconId) + 4), screenHeight >> 1, 6);
        } else {
            drawLabelText(font, label, 0, screenHeight >> 1, 6);
        }
        popClip();
        if (selected != 0) {
            selectFrameAt(442390020109L, 0, rowY);
            int height = getFontHeight(0);
            int barStart = 12 + labelWidth + height / 3;
            int visibleCells = 1 + (128 - barStart) / 9;
            int animParam = getRandomSeed() / 3;
            for (int cell = 0; cell < visibleCells; cell++) {
                int stripOffset = 5 + cosScaled(animParam + ((barStart * 600) >> 7), height / 6);
                drawWaveCell(curB, barStart, stripOffset, 8);
                barStart += 9;
            }
            int pos = 2;
            for (int n = 0; n < 2; n++) {
                int stripOffset = 5 + cosScaled(animParam + ((pos * 600) >> 7), height / 6);
                drawWaveCell(curB, pos, stripOffset, 8);
                pos -= 9;
            }
            popClip();
        }
        return labelWidth;
    }

    public static final void drawCurrentColor() {
        setDrawColor(curA);
    }

}

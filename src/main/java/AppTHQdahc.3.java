import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;

public class AppTHQdahc extends MIDlet implements PlayerListener, Runnable {
    public static int frameDelay = 75;
    public static GameScreen screen;
    public static AppTHQdahc instance;
    public static final Object lock = new Object();
    public static Graphics graphics;
    public static int gameState;
    private static int[] slotValues = new int[72];
    private static final byte[] smallBuffer = new byte[10];
    private static boolean started;
    private static boolean running;
    private static final int[] lookupTable = new int[254];
    public static int currentIndex;
    public static int selection;
    private static int bufferSize;
    public static int[][] grid;
    // Character count of each wrapped line, -1 past the last one
    private static short[] lineLengths;
    // Alignment tag ('l', 'c', 'i') in effect for the current line, or '\0'
    private static char alignStyle;
    private static int maxLineWidth;
    public static int[] crcTable;
    private static int adlerSeed;
    private static int adlerLow;
    private static int adlerHigh;
    public static int primaryValue;
    public static int count;
    public static int frameCount;
    private static Thread[] threads;
    private static Image[] images;
    private static int splashIndex;
    private static int splashShownAt;
    public static int tickCount;
    private static long[] timestamps;
    private static int[] offsets;
    private static TextScroller scroller;
    private static boolean paused;
    private static boolean muted;
    public static byte difficulty;
    public static int level;
    public static int[] entityX;
    public static int[] entityY;
    public static int[] entityWidth;
    public static int[] entityHeight;
    public static int[] entityType;
    public static byte[] unitAlive;
    public static int[] costs;
    public static int[] lastMoveTime;
    public static int[] levelStats;
    public static int buildSlot;
    public static int focusSlot;
    public static int bossUnit;
    public static boolean jumping;
    public static int slotLimit;
    public static boolean onGround;
    public static int posX;
    public static int posY;
    private static byte[] glyphRows;
    private static String lastShownText;
    private static boolean hasShield;
    public static boolean soundEnabled;
    public static GameData gameData;
    public static String defaultLabel;
    public static boolean bossSpawned;
    private static boolean defeatTriggered;

    public static final void drawWrappedText(Graphics g,
            int x, int y, int width, int height,
            String text, int headerIndex, int bodyIndex, int flags) {

        // Check if text contains line-break markers (underscore)
        boolean containsUnderscore = hasSeparator(text);

        // Precompute total text height
        int totalTextHeight = measureLines(width, height, text, headerIndex, bodyIndex);

        int yOffset = 0;
        int lineIndex = -1;

        for (int row = 0; row < 20; row++) {
            short rowLen = lineLengths[row];
            if (rowLen < 0) break;  // End of rows

            // Get cell height for this line
            lineIndex = pickWidth(lineIndex, text, yOffset, headerIndex, bodyIndex);
            int cellHeight = getHeight2(lineIndex) + 0;

            // Center text vertically if requested
            if (row == 0 && (flags & 2) != 0) {
                y = y + (height >> 1) - (totalTextHeight >> 1) + (cellHeight >> 1);
            } else if (row == 0 && (flags & 32) != 0) {
                // Alignment to bottom
                y = height - totalTextHeight + cellHeight;
            }

            // Render line segment
            drawSegment(g, lineIndex, text, yOffset, rowLen, -1,
                        x, y, flags, containsUnderscore, width);

            y += cellHeight;
            yOffset += rowLen;
        }
    }

    public static final int measureLines(int width, int maxHeight, String text, int headerIndex, int bodyIndex) {
        int accumulatedHeight = 0;
        int textPos = 0;
        int row = 0;
        int lastLineIndex = -1;
        int strLen = text.length();

        // Measure up to 20 visible lines
        while (row < 20 && textPos < strLen && accumulatedHeight < maxHeight) {
            lastLineIndex = pickWidth(lastLineIndex, text, textPos, headerIndex, bodyIndex);
            int cellHeight = getHeight2(lastLineIndex) + 0;

            lineLengths[row] = (short) measureLine(lastLineIndex, width, text, textPos);
            accumulatedHeight += cellHeight;
            textPos += lineLengths[row];
            row++;
        }

        if (row >= 20) {
            // Exceeded maximum measured lines
            return maxHeight + 1;
        }

        // Mark remaining rows as non-drawable
        while (row < 20) {
            lineLengths[row] = -1;
            row++;
        }

        return accumulatedHeight;
    }

    public static final int measureLine(int lineIndex, int maxWidth, String text, int offset) {
        int strLen;

        if ((strLen = text.length()) >= 1 && offset < strLen) {
            int breakPos = -1;
            int forceSplit = 0;
            int pos = offset;
            int spacing = 0;

            // Pick up the alignment style active at this line
            scanStyleTag(text, offset - 2);

            // Indented lines start one tab stop in
            int startX = 'i' == alignStyle ? 12 : 0;

            restart: while (true) {
                int lineX = startX;
                while (forceSplit == 0 && lineX < maxWidth && pos < strLen) {
                    lineX += spacing;

                    char c = text.charAt(pos);
                    spacing = charAdvance(lineIndex, c);

                    // Handle tags (inside {})
                    if (c == '{') {
                        pos++;
                        for (; c != '}' && pos < strLen; pos++) {
                            // Tabulation tag
                            if ((c = text.charAt(pos)) == 't') {
                                lineX = (lineX / 12 + 1) * 12;
                            }
                        }
                        if (pos < strLen) {
                            lineX += spacing;
                            c = text.charAt(pos);
                            spacing = charAdvance(lineIndex, c);
                            lineX += charWidth(lineIndex, c);
                        }
                    } else {
                        lineX += charWidth(lineIndex, c);
                    }

                    if (c != ' ' && c != '\t') {
                        if (pos > 0 && c == '-' && lineX < maxWidth) {
                            // Hyphen: break allowed after it unless it follows a space or a tag
                            char prevChar;
                            if ((prevChar = text.charAt(pos - 1)) != ' ' && prevChar != '}') {
                                breakPos = pos;
                                if (lineX > maxLineWidth) {
                                    maxLineWidth = lineX;
                                }
                            }
                            pos++;
                            continue;
                        }
                        if (c == '_' && lineX < maxWidth) {
                            // Soft hyphen: break allowed, takes no width unless the line ends here
                            breakPos = pos;
                            if (lineX > maxLineWidth) {
                                maxLineWidth = lineX;
                            }
                            pos++;
                            startX = lineX - (charWidth(lineIndex, c) + spacing);
                            continue restart;
                        }
                        if (c == '|') {
                            // Explicit line break
                            forceSplit = 1;
                            pos++;
                            continue;
                        }
                        if (0 < lineX && lineX < maxWidth) {
                            pos++;
                        }
                        continue;
                    }

                    // Whitespace: break here unless it would separate a number or punctuation
                    if (pos < strLen - 1) {
                        char nextChar;
                        if ((nextChar = text.charAt(pos + 1)) >= '0' && nextChar <= '9') {
                            char prevChar;
                            if (pos > 0 && ((prevChar = text.charAt(pos - 1)) < '0' || prevChar > '9')) {
                                breakPos = pos;
                                if (lineX > maxLineWidth) {
                                    maxLineWidth = lineX;
                                }
                            }
                        } else if (nextChar != ':' && nextChar != '?' && nextChar != '!') {
                            breakPos = pos;
                            if (lineX > maxLineWidth) {
                                maxLineWidth = lineX;
                            }
                        }
                    } else {
                        breakPos = pos;
                        if (lineX > maxLineWidth) {
                            maxLineWidth = lineX;
                        }
                    }
                    pos++;
                }

                skipSpaces: {
                    if (forceSplit == 0 && pos < strLen) {
                        char c;
                        if ((c = text.charAt(pos)) == ' ' || c == '\t') {
                            // Line ends at whitespace: swallow it
                            while (true) {
                                if (c != ' ' && c != '\t' || pos >= strLen) {
                                    break skipSpaces;
                                }
                                c = text.charAt(pos);
                                pos++;
                            }
                        }
                        // Width exceeded mid-word: go back to the last break position
                        if (breakPos > -1) {
                            pos = breakPos + 1;
                        }
                    }
                }

                if (lineX < maxWidth && lineX > maxLineWidth) {
                    maxLineWidth = lineX;
                }
                return pos - offset;
            }
        }
        return 0;
    }

    public static final void drawGlyphRun(Graphics g,
            int baseX, int baseY, String text, int startOffset,
            short[] lengths, int maxLength, int first, int lineCount,
            int headerIndex, int bodyIndex, int flags, boolean hasUnderscore) {

        int segStart = startOffset;
        int lastLineIndex = -1;

        for (int i = 0; i < lineCount; i++) {
            short segLen = lengths[first + i];

            // Scan style tag at segment end
            scanStyleTag(text, segStart + segLen - 2);

            lastLineIndex = pickWidth(lastLineIndex, text, segStart, headerIndex, bodyIndex);
            drawSegment(g, lastLineIndex, text, segStart, segLen, maxLength,
                        baseX, baseY, flags, hasUnderscore, clipY(currentClipRect()));

            // Advance Y
            baseY = baseY + getHeight2(lastLineIndex) + 0;
            segStart += segLen;
        }
    }

    public static final int pickWidth(int currentLineIndex, String text, int index,
                                     int flags2, int flags3) {
        int textLen = text.length();

        // No style chosen yet: look back to the paragraph start for a {h} tag
        if (currentLineIndex < 0) {
            if (textLen - index > 2) {
                char prevChar2 = text.charAt(index + 1);
                char prevChar1 = text.charAt(index + 2);
                int tagPos = index;
                while (tagPos >= 0) {
                    char currentChar = text.charAt(tagPos);
                    if (currentChar == '{' && prevChar2 == 'h' && prevChar1 == '}' &&
                        (tagPos == 0 || text.charAt(tagPos - 1) == '|')) {
                        return flags2;
                    } else if (currentChar == '|') {
                        break;
                    }
                    prevChar1 = prevChar2;
                    prevChar2 = currentChar;
                    tagPos--;
                }
            }
            return flags3;
        }

        // Lines inside a paragraph keep the current style
        if (index > 0 && text.charAt(index - 1) != '|') {
            return currentLineIndex;
        }

        // Paragraph start: {h} selects the header style
        if (textLen - index > 2 &&
            text.charAt(index) == '{' &&
            text.charAt(index + 1) == 'h' &&
            text.charAt(index + 2) == '}') {
            return flags2;
        }

        return flags3;
    }

    public static final int findTag(String text, char tagChar, int startIndex, int endIndex) {
        int tagPos = text.indexOf('{', startIndex);

        while (tagPos >= startIndex && tagPos < endIndex - 2) {
            if (text.charAt(tagPos + 1) == tagChar &&
                text.charAt(tagPos + 2) == '}') {
                return tagPos;
            }
            tagPos = text.indexOf('{', tagPos + 3);
        }

        return -1;
    }

    public static final boolean hasSeparator(String text) {
        if (text.indexOf('_') >= 0) {
            return true;
        }
        return false;
    }

    private static final void drawSegment(Graphics g,
            int lineIndex, String text, int startOffset, int length,
            int maxLength, int x, int y, int centerMarker, boolean underscore, int width) {

        int totalLen = length;
        if (maxLength >= 0) {
            length = maxLength;
        }

        // Trim trailing spaces
        while (length > 0 && ((char)text.charAt(startOffset + length - 1) == ' ' ||
               (char)text.charAt(startOffset + length - 1) == '\t' ||
               (char)text.charAt(startOffset + length - 1) == '|')) {
            length--;
        }

        if (underscore) {
            // Drop soft hyphens, showing one as '-' only at the end of the line
            StringBuffer result = new StringBuffer();
            for (int k = 0; k < length; k++) {
                char c = text.charAt(startOffset + k);
                if (c == '_') {
                    if (k == length - 1) {
                        result.append('-');
                    }
                } else {
                    result.append(c);
                }
            }
            text = result.toString();
            startOffset = 0;
            length = text.length();
        }

        int endOffset = startOffset + length;

        // Tag {r} ends this part; the rest is drawn right-aligned
        int tagRPos = findTag(text, 'r', startOffset, endOffset);
        if (tagRPos >= startOffset) {
            endOffset = tagRPos + 3;
        }

        // Align by style
        if (alignStyle != '\0') {
            if (alignStyle == 'c') {
                centerMarker |= 1;
                centerMarker &= ~12;
            } else {
                centerMarker |= 4;
                centerMarker &= ~9;
                if (alignStyle == 'i') {
                    int italicPos = text.indexOf("{i}", startOffset);
                    boolean unindented = false;
                    if (startOffset < italicPos && italicPos < startOffset + length) {
                        unindented = text.charAt(italicPos - 1) != '}';
                    }
                    if (!unindented) {
                        x += 12;
                    }
                }
            }
        }

        // Horizontal alignment within the given width
        if ((centerMarker & 1) != 0) {
            if (maxLength < 0) {
                x += width >> 1;
            } else {
                x = (width - textWidth(lineIndex, text, startOffset, totalLen) >> 1) + 2;
                centerMarker &= ~1;
            }
        } else if ((centerMarker & 8) != 0) {
            x += width;
        }

        // Split text into segments
        int xPos = x;
        int currentStart = startOffset;
        int firstCommand = text.indexOf('{', currentStart);

        while (firstCommand >= 0 && firstCommand < endOffset) {
            int len = firstCommand - currentStart;
            xPos += drawText(lineIndex, g, text, currentStart, len,
                             xPos, y, centerMarker);
            int secondCommand = text.indexOf('}', currentStart);
            if (secondCommand < 0 || secondCommand >= endOffset) {
                currentStart = endOffset;
                break;
            }
            currentStart = secondCommand;
            if ((char)text.charAt(currentStart - 1) == 't') {
                xPos = 12 * (xPos / 12 + 1);
            }
            currentStart++;
            firstCommand = text.indexOf('{', currentStart);
        }

        // Remaining text
        drawText(lineIndex, g, text, currentStart, endOffset - currentStart,
                 xPos, y, centerMarker);

        // Recursive call for remaining segment
        if (endOffset < startOffset + length) {
            drawSegment(g, lineIndex, text, endOffset, startOffset + length - endOffset,
                        maxLength, 0, y, 24, underscore, width);
        }
    }

    private static final void scanStyleTag(String text, int startPos) {
        for (int i = startPos; i >= 0; i--) {
            char ch = text.charAt(i);

            if (ch == '|') {
                alignStyle = '\0';
                break;
            } else if (ch == '}' && i > 1 && text.charAt(i - 2) == '{') {
                char styleChar = text.charAt(i - 1);
                if (styleChar == 'l' || styleChar == 'c' || styleChar == 'i') {
                    alignStyle = styleChar;
                    return;
                }
            }
        }
        alignStyle = '\0';
    }

    public static TextScroller newNormalStream() {
        return new TextScroller(0);
    }

    public static TextScroller newRawStream() {
        TextScroller ts = new TextScroller(1);
        ts.setPaused(true);
        ts.wrap = true;
        ts.bottomAnchor = true;
        return ts;
    }

    public static TextScroller newDeflateStream() {
        return new TextScroller(2);
    }

    public static final int packEntry(byte[] out, byte[] raw, int w, int h, byte[] palette, int transform) {
        // Quarter-turn transforms swap the image dimensions
        boolean flip = ((transform & 3) == 1) || ((transform & 3) == 3);
        int width = flip ? h : w;
        int height = flip ? w : h;
        int crcStart;

        // ===== Signature + IHDR =====
        int pos = writeIntBE(out, 0, 0x89504E47);
        pos = writeIntBE(out, pos, 0x0D0A1A0A);
        pos = writeIntBE(out, pos, 13);
        crcStart = pos;
        pos = writeIntBE(out, pos, 0x49484452);
        pos = writeIntBE(out, pos, width);
        pos = writeIntBE(out, pos, height);
        pos = writeIntBE(out, pos, 0x08030000); // 8-bit indexed colour
        out[pos++] = 0; // no interlace
        pos = writeIntBE(out, pos, (int)crc32(out, crcStart, pos - crcStart));

        // ===== PLTE =====
        pos = writeIntBE(out, pos, palette.length);
        crcStart = pos;
        pos = writeIntBE(out, pos, 0x504C5445);
        for (int i = 0; i < palette.length; i++) {
            out[pos++] = palette[i];
        }
        pos = writeIntBE(out, pos, (int)crc32(out, crcStart, pos - crcStart));

        // ===== tRNS: palette entry 0 is transparent =====
        pos = writeIntBE(out, pos, 1);
        crcStart = pos;
        pos = writeIntBE(out, pos, 0x74524E53);
        out[pos++] = 0;
        pos = writeIntBE(out, pos, (int)crc32(out, crcStart, pos - crcStart));

        // ===== IDAT: zlib stream holding one stored block =====
        byte[] src = asBytes(raw);
        int dataLen = width * height + height; // pixels plus one filter byte per row
        pos = writeIntBE(out, pos, 11 + dataLen);
        crcStart = pos;
        pos = writeIntBE(out, pos, 0x49444154);
        out[pos++] = 0x78;                          // zlib header
        out[pos++] = (byte)0xDA;
        out[pos++] = 0x01;                          // final stored block
        out[pos++] = (byte)dataLen;
        out[pos++] = (byte)(dataLen >>> 8);
        out[pos++] = (byte)(dataLen ^ 0xFF);
        out[pos++] = (byte)(dataLen >>> 8 ^ 0xFF);

        // Write deflate data: filter byte + raw row data
        int dataStart = pos;
        for (int r = 0; r < height; r++) {
            out[pos++] = 0;
            System.arraycopy(src, r * width, out, pos, width);
            pos += width;
        }

        pos = writeIntBE(out, pos, (int)adler32(out, dataStart, pos - dataStart));
        pos = writeIntBE(out, pos, (int)crc32(out, crcStart, pos - crcStart));

        // ===== IEND =====
        pos = writeIntBE(out, pos, 0);
        crcStart = pos;
        pos = writeIntBE(out, pos, 0x49454E44);
        return writeIntBE(out, pos, (int)crc32(out, crcStart, pos - crcStart));
    }

    private static byte[] asBytes(byte[] s) {
        return s;
    }

    public static long crc32(byte[] data, int pos, int len) {
        int crc = -1;
        if (crcTable == null) {
            crcTable = new int[256];
            for (int i = 0; i < 256; i++) {
                int r = i;
                for (int j = 7; j >= 0; j--) {
                    r = ((r & 1) != 0) ? (0xEDB88320 ^ (r >>> 1)) : (r >>> 1);
                }
                crcTable[i] = r;
            }
        }
        while (--len >= 0) {
            crc = crcTable[(crc ^ data[pos++]) & 0xFF] ^ (crc >>> 8);
        }
        return ~crc & 0xFFFFFFFFL;
    }

    public static long adlerUpdate(boolean init, byte[] data, int pos, int len) {
        if (init) {
            adlerSeed = 1;
            adlerLow = adlerSeed & 0xFFFF;
            adlerHigh = adlerSeed >>> 16;
        }
        while (len > 0) {
            int chunk = (len < 5552) ? len : 5552;
            len -= chunk;
            while (--chunk >= 0) {
                adlerLow += data[pos++] & 0xFF;
                adlerHigh += adlerLow;
            }
            adlerLow %= 65521;
            adlerHigh %= 65521;
        }
        return (adlerHigh << 16 | adlerLow) & 0xFFFFFFFFL;
    }

    public static long adler32(byte[] data, int pos, int len) {
        return adlerUpdate(true, data, pos, len);
    }

    public static void initTables() {
        storeSprite(newNormalStream(), 0, 3377983195185220L, 6, 0, 14);
        storeSprite(newNormalStream(), 1, 3378150698909727L, 6, 0, 14);
        storeSprite(newRawStream(), 2, 3377983195185220L, 6, 0, -128);
        storeSprite(newDeflateStream(), 3, 563426700034075L, 6, 0, 14);
        storeSprite(newDeflateStream(), 4, 13229800652013595L, 6, 0, 14);
    }

    public final String getTitle() {
        switch (getMode()) {
            default:
                return null;
            case 9:
                return getFooterText();
            case 8:
                return getLiveUrlText();
            case 7:
                return buildLiveUrlText();
            case 6:
                return buildFormatB();
            case 4:
                return buildFormatA();
            case 22:
                return getStatusText();
            case 23:
                return getHintText();
            case 30:
                return getWarningText();
            case 3:
                return getBannerText();
            case 33:
                return getPendingText();
            case 34:
                return getMenuItemText();
            case 37:
                return getSummaryText();
            case 38:
                return getDetailText();
            case 44:
                return getSubtitleText();
            case 46:
                return getHeadingText();
            case 49:
                return getNoticeText();
            case 51:
                return getCaptionText();
            case 53:
                return buildHeaderText();
            case 28:
                return menuTitleAlt();
            case 26:
                return menuTitle();
            case 17:
                return getVersion();
        }
    }

    public static final int getLevel() {
        switch (getMode()) {
            default:
                return getDefaultValue();
            case 27:
                return AppTHQdahc.primaryValue;
            case 25:
                return AppTHQdahc.primaryValue;
            case 30:
                return AppTHQdahc.count;
            case 69:
                return AppTHQdahc.frameCount;
        }
    }

    public static final void setLevel2(int value) {
        int oldValue = getLevel();
        switch (getMode()) {
            default:
                setDefaultValue(value);
                break;
            case 27:
                AppTHQdahc.primaryValue = value;
                break;
            case 25:
                AppTHQdahc.primaryValue = value;
                break;
            case 30:
                AppTHQdahc.count = value;
                break;
            case 69:
                AppTHQdahc.frameCount = value;
                break;
        }
        if (value != oldValue) {
            refreshLevel();
        }
    }

    public static final int getCount() {
        switch (getMode()) {
            default:
                return getBaseValue();
            case 27:
                return maxLevel();
            case 25:
                return maxLevel();
            case 30:
                return getSecondaryCount();
            case 69:
                return getMaxCount();
        }
    }

    public static final int getOffset(int value) {
        switch (getMode()) {
            default:
                return computeKey(value);
            case 30:
                return 0;
        }
    }

    public static final String getLabel(int value) {
        switch (getMode()) {
            default:
                return getFallbackLabel(value);
            case 27:
                return levelName(value);
            case 25:
                return levelName(value);
            case 30:
                return getCaptionLabel(value);
            case 69:
                return getBonusLabel(value);
        }
    }

    public final void handleEvent3(int eventType) {
        switch (eventType) {
            case 0:
                break;
            case 1:
                break;
            case 2:
                loadAll();
                break;
            default:
                break;
        }
    }

    public final void run() {
        int threadId;
        Object syncObj = threads;
        synchronized (syncObj) {
            threadId = currentThreadIndex();
            if (threadId == -1) {
                return;
            }
        }
        try {
            handleEvent3(threadId);
        } catch (Exception ex) {
            // intentionally ignore
        }
        Object syncObj2 = threads;
        synchronized (syncObj2) {
            if (!isStale(threadId)) {
                clearThread(threadId);
            }
        }
    }

    public static final boolean isStale(int threadId) {
        Object syncObj = threads;
        synchronized (syncObj) {
            return threads[threadId] != Thread.currentThread();
        }
    }

    public static final void clearThread(int threadId) {
        Object syncObj = threads;
        synchronized (syncObj) {
            threads[threadId] = null;
        }
    }

    public static final void startThread(int threadId) {
        startThreadWithPriority(threadId, Thread.MIN_PRIORITY);
    }

    public static final void startThreadWithPriority(int threadId, int priority) {
        Thread t = new Thread(instance);
        t.setPriority(priority);
        Object syncObj = threads;
        synchronized (syncObj) {
            threads[threadId] = t;
        }
        t.start();
    }

    private static final int currentThreadIndex() {
        Thread current = Thread.currentThread();
        for (int i = 0; i < 3; i++) {
            if (threads[i] == current) {
                return i;
            }
        }
        return -1;
    }

    public void destroyApp(boolean unconditional) {
        releaseAll();
    }

    public void startApp() {
        initAll();
    }

    public static void updateFrame() {
        drawSplash();
    }

    public final void loadAll() {
        try {
            Thread.sleep(500L);
        } catch (Exception ex) {
            // intentionally ignore
        }
        loadFonts();
        loadOutfits();
        initTables();
        initPlayback();
        loadOffsets();
        // Keep the splash up until 9 seconds have passed
        int remaining = 9000 - nowTicks();
        while (remaining >= 100) {
            try {
                Thread.sleep(remaining);
            } catch (Exception ex) {
                // intentionally ignore
            }
            remaining = 9000 - nowTicks();
        }
        Object syncObj = lock;
        synchronized (syncObj) {
            notifyWaiters(66);
        }
    }

    public static void unloadSplash() {
        images = null;
    }

    public static final void loadSplash() {
        images = new Image[3];
        images[0] = loadImage("/splash.png");
        for (int i = 1; i < 3; i++) {
            images[i] = loadImage("/splash.png" + (i + 1));
        }
        finishSplashLoad();
    }

    private static final void drawSplash() {
        int currentTime = nowTicks();
        int nextIndex = AppTHQdahc.splashIndex;
        // Advance to the next splash image every 3 seconds
        if (currentTime - AppTHQdahc.splashShownAt > 3000 && nextIndex < 2) {
            nextIndex++;
        }
        if (isSplashPending() || nextIndex != AppTHQdahc.splashIndex) {
            clearSplash();
            graphics.drawImage(AppTHQdahc.images[nextIndex], 64, 80, 3);
            if (AppTHQdahc.splashIndex != nextIndex) {
                AppTHQdahc.splashIndex = nextIndex;
                AppTHQdahc.splashShownAt = currentTime;
                if (AppTHQdahc.splashIndex > 0) {
                    AppTHQdahc.images[AppTHQdahc.splashIndex - 1] = null;
                }
            }
        }
    }

    private static final void clearSplash() {
        setClipRect(graphics, 0, 0, 128, 160);
        graphics.setColor(0xFFFFFF);
        fillRectangle(graphics, 0, 0, 128, 160);
    }

    public void pauseApp() {
        Object syncObj = lock;
        synchronized (syncObj) {
            pauseGame();
        }
    }

    public static final void incrementTicks() {
        Object syncObj = lock;
        synchronized (syncObj) {
            AppTHQdahc.tickCount++;
        }
    }
}

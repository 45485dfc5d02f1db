import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Timer;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Control;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.rms.RecordStore;
import javax.microedition.lcdui.Display;

public class AppTHQdahc extends MIDlet implements PlayerListener, Runnable {
    public static int frameDelay = 75;
    public static AppTHQdahc midlet;
    public static final Object lock = new Object();
    public static Graphics graphics;
    public static int tickCount;
    public static final int[] audioOffsets = new int[10];
    public static final Object[] audioClips = new Object[10];
    public static final int[] audioLinks = new int[10];
    public static int resumeAudioIndex = -1;
    private static final byte[] scratch = new byte[10];
    private static boolean audioEnabled = true;
    private static boolean fallbackEnabled = true;
    private static int activeAudioIndex = -1; private static Object activePlayer;
    private static boolean audioReady; private static boolean audioSuspended;
    private static int textTooLargeCode = 1;
    private static int missingGlyphCode = 2;
    private static int wordSplitCode = 3;
    public static final String[] messages = new String[254];
    private static final int[] textOffsets = new int[254];
    private static String fitReport;
    public static final int[] sinTable = new int[91];
    public static int[] loadProgress;
    public static final byte[] buffer;
    public static DataInputStream loadStream;
    public static int loadMask;
    public static int loadIndex;
    public static int index;
    public static int loadFirstFrame;
    public static int loadLastFrame;
    private static boolean textsLoaded;
    private static boolean imagesLoaded;
    private static boolean audioLoaded;
    private static boolean eventsDispatched;
    private static long loadStartTime;
    private static boolean locked;
    private static boolean forceRefresh;
    private static byte[][] frameRecords;
    private static byte[] imageNeeded;
    private static byte[] imagePixels;
    private static byte[][] dataBlocks; private static byte[][] extraBlocks; private static long timerStart;
    private static long timerPause; private static long timerResume; private static long timerTotal;
    private static long lastTickTime;
    private static int bitShift;
    private static int[] hashTable;
    private Timer timer;
    public static int[] crcTable;
    public static int count;
    public static int frameCount;
    private static Image[] splashImages;
    public static int flags;
    public static volatile int loadingFlag;
    private static final Stopwatch appClock;
    public static boolean hardUnlocked;
    public static int mapWidthFixed;
    private static boolean initialized2;

    public static final void pauseAudio() {
        if (!audioReady && activeAudioIndex == -1) {
            audioSuspended = true;
            return;
        }
        int playingIndex = activeAudioIndex;
        stopMusic();
        if (playingIndex != -1) {
            resumeAudioIndex = playingIndex;
        }
        audioSuspended = true;
    }

    public static final void resumeAudio() {
        if (!audioReady) {
            audioSuspended = false;
            return;
        }

        if (!audioSuspended) {
            pauseAudio();
        }

        forgetOneShotResume();
        audioSuspended = false;
        if (resumeAudioIndex != -1) playMusic(resumeAudioIndex);
        resumeAudioIndex = -1;
    }

    public static final void onDeviceChanged() {
        if (activeAudioIndex == -1) return;
        if (shouldPlay(activeAudioIndex)) {
            if (isAudioLooping(activeAudioIndex)) {
                int playingIndex = activeAudioIndex;
                stopMusic();
                playMusic(playingIndex);
            }
            return;
        }

        if (activePlayer != null) {
            stopPlayer(activePlayer);
            midlet.removeListener(activePlayer);
            activePlayer = null;
        }
    }

    private static boolean isClipNeeded(int index) {
        if (audioLinks[index] == -1) {
            if ((getTableValue(7, index, 0) & loadMask) != 0) {
                return true;
            } else {
                for (int i = index + 1; i < 10; ++i) {
                    if (audioLinks[i] == index && (getTableValue(7, i, 0) & loadMask) != 0) {
                        return true;
                    }
                }
                return false;
            }
        } else {
            return false;
        }
    }

    private static void closeDataStream() {
        if (loadStream != null) {
            try {
                loadStream.close();
            } catch (Exception ignored) {
            }

            loadStream = null;
        }
    }

    private static final boolean isActivePlayerReady(int index) {
        return activeAudioIndex == index && activePlayer != null && (isAudioLooping(index) || isStarted(activePlayer));
    }

    private static final boolean shouldPlay(int index) {
        if (!isSoundEnabled()) return false;
        if (isAudioLooping(index)) {
            return audioEnabled;
        }
        else {
            return fallbackEnabled;
        }
    }

    public static void initPlayback() {
        loadAudioHeaders();
    }

    public final Object createPlayer(int index, DataInputStream stream, int length) {
        try {
            byte[] data = new byte[length];
            readInto(stream, data, 0, length);

            Player player;
            realizeAndPrefetch(player = Manager.createPlayer(new ByteArrayInputStream(data), "audio/midi"), isAudioLooping(index));
            return player;
        } catch (Exception ignored) {
            return null;
        }
    }

    public final Object startPlayer(int index) {
        Player player;
        if ((player = prepareClipPlayer(index)) != null) {
            try {
                player.start();
            } catch (Exception ignored) {
            }
        }
        return player;
    }

    public static void stopPlayer(Object object) {
        Player player = (Player) object;

        try {
            player.stop();
        } catch (Exception ignored) {
        }
    }

    public final void removeListener(Object object) {
        Player player = (Player) object;
        player.removePlayerListener(this);
    }

    public static void applyVolume(Object object) {
        Player player = (Player) object;
        Control control;
        if ((control = player.getControl("VolumeControl")) != null) {
            ((VolumeControl) control).setLevel(getSoundVolume() * 100 >> 2);
        }
    }

    public static void forgetOneShotResume() {
        if (resumeAudioIndex != -1 && !isAudioLooping(resumeAudioIndex)) {
            resumeAudioIndex = -1;
        }
    }

    public static boolean isStarted(Object player) {
        return ((Player) player).getState() == Player.STARTED;
    }

    public final void playerUpdate(Player sourcePlayer, String event, Object eventData) {
        if (DEVICE_AVAILABLE.equals(event)) {
            onDeviceChanged();
        } else if (DEVICE_UNAVAILABLE.equals(event)) {
            try {
                Thread.sleep(2000L);
            } catch (Exception ignored) {
            }
            onDeviceChanged();
        }
    }

    private final Player prepareClipPlayer(int index) {
        Player player = null;

        try {
            player = (Player) getAudioClip(index);
            player.addPlayerListener(this);
            applyVolume(player);
        } catch (Exception ignored) {}

        return player;
    }

    private static void realizeAndPrefetch(Player player, boolean loop) {
        player.setLoopCount(loop ? -1 : 1);

        try {
            player.realize();
            player.prefetch();
        } catch (Exception ignored) {}
    }

    public static final String getName(int index) {
        if (index < 0) {
            return null;
        }

        return messages[index];
    }

    public static final String getCommandLabel(int index) {
        return messages[14 + index];
    }

    public static final void loadOffsets() {
        try {
            DataInputStream stream = new DataInputStream(
                    midlet.getClass()
                            .getResourceAsStream("/" + getCurrentLanguage())
            );
            // Three header bytes, then the entry count; each entry is an id and a length-prefixed string.
            stream.readUnsignedByte();
            stream.readUnsignedByte();
            stream.readUnsignedByte();
            int entryCount = stream.readUnsignedShort();
            int offset = 5;

            for (int i = 0; i < entryCount; ++i) {
                int id = stream.readUnsignedShort();
                offset += 2;
                textOffsets[id] = offset;
                int length = stream.readUnsignedShort();
                stream.skipBytes(length);
                offset = offset + 2 + length;
            }

            stream.close();
        } catch (Exception ignored) {}
    }

    public static final int countMissingTexts() {
        int missing = 0;

        for (int i = 0; i < 254; ++i) {
            if ((getTableValue(5, i, 0) & loadMask) != 0) {
                if (messages[i] == null && textOffsets[i] != 0) {
                    ++missing;
                }
            } else {
                messages[i] = null;
            }
        }

        return missing;
    }

    public static final void openDataFile() {
        if (loadStream == null) {
            loadStream = new DataInputStream(
                    midlet.getClass()
                            .getResourceAsStream("/" + getCurrentLanguage())
            );
            index = 0;
            loadIndex = -1;
            advanceEntryIndex();
        }
    }

    public static final boolean loadNextText() {
        int found = 0;

        while (loadIndex < 254 && found == 0) {
            boolean skip = true;

            try {
                int gap = textOffsets[loadIndex] - index;
                loadStream.skipBytes(gap);
                int length = loadStream.readUnsignedShort();
                if (messages[loadIndex] == null) {
                    messages[loadIndex] = loadStream.readUTF();
                    skip = false;
                    ++loadProgress[1];
                    found = 1;
                }

                if (skip) {
                    loadStream.skipBytes(length);
                }

                index += gap + 2 + length;
                advanceEntryIndex();
            } catch (Exception ignored) {}
        }

        if (loadIndex == 254) {
            try {
                loadStream.close();
            } catch (Exception ignored) {}

            loadStream = null;
            return true;
        } else {
            return false;
        }
    }

    public static final void buildReport() {
        if (fitReport != null) {
            fitReport = null;
            markDirty(true);
        } else {
            int savedMask = loadMask;
            loadMask = -1;
            countMissingTexts();
            openDataFile();

            while (!loadNextText()) {}

            StringBuffer report = new StringBuffer();

            try {
                DataInputStream stream = new DataInputStream(
                        midlet.getClass()
                                .getResourceAsStream("/$check")
                );

                for (short id = stream.readShort(); id != -1; id = stream.readShort()) {
                    int maxWidth = stream.readUnsignedShort();
                    int maxHeight = stream.readUnsignedShort();
                    int fontId = stream.readUnsignedByte();
                    boolean wrapText = stream.readBoolean();
                    boolean singleLine = stream.readBoolean();
                    String text;
                    if ((text = getName(id)) != null) {
                        int result;
                        if ((result = evaluateEntry(text, maxWidth, maxHeight, fontId, wrapText, singleLine)) != 0) {
                            if (report.length() != 0) {
                                report.append((char) 44).append((char) 32);
                            }

                            report.append(id).append((char) 58).append(result);
                        }
                    }
                }

                stream.close();
                System.gc();

                try {
                    Thread.sleep(50L);
                } catch (Exception ignored) {}
            } catch (Exception ignored) {}

            loadMask = savedMask;
            countMissingTexts();
            openDataFile();

            while (!loadNextText()) {}

            fitReport = report.toString();
        }
    }

    public static final void drawReport(Graphics g, int width, int height) {
        if (fitReport != null) {
            if (fitReport.length() > 0) {
                g.setColor(0xFF0000);
                fillRectangle(g, 0, 0, width, height >> 1);
                g.setColor(0xFFFFFF);
                g.drawString(fitReport, 0, 0, 0);
            } else {
                g.setColor(0x00FF00);
                fillRectangle(g, 0, 0, width, height >> 1);
            }
        }
    }

    private static void advanceEntryIndex() {
        ++loadIndex;

        while (loadIndex < 254) {
            if ((getTableValue(5, loadIndex, 0) & loadMask) != 0 && textOffsets[loadIndex] != 0) {
                return;
            }

            ++loadIndex;
        }

    }

    // Returns 0 when the text fits its box, otherwise one of the result codes.
    private static final int evaluateEntry(String word, int safetyHeight, int safetyWidth, int fontId, boolean wrapText, boolean singleLine) {
        if (getFontType(fontId) == 1 && containsMissingGlyph(word, fontId)) {
            return missingGlyphCode;
        }
        int height = getFontHeight(fontId);
        return wrapText ? (wrapsBetweenWords(word, safetyHeight, fontId) ? (measureLines(safetyHeight, safetyWidth, word, fontId, fontId) > safetyWidth ? textTooLargeCode : 0) : wordSplitCode) :
                (singleLine ? (!wrapsBetweenWords(word, safetyHeight, fontId) ? wordSplitCode : (height > safetyWidth ? textTooLargeCode : 0)) :
                        (textWidth(fontId, word) <= safetyHeight && (getFontType(fontId) != 1 ? height : getLeftOffset(fontId)) <= safetyWidth ? 0 : textTooLargeCode));
    }

    private static final boolean wrapsBetweenWords(String text, int maxWidth, int fontId) {
        int length = text.length();
        int pos = 0;

        while (pos < length) {
            int step;
            if ((step = measureLine(fontId, maxWidth, text, pos)) == 0 || (pos += step) >= length) {
                return true;
            }

            char separator;
            if ((separator = text.charAt(pos - 1)) != 32 && separator != '-' && separator != '_' && separator != '|') {
                return false;
            }
        }

        return true;
    }

    public static final String unescapeUnicode(String text) {
        StringBuffer out = new StringBuffer();
        if (text != null) {
            int pos = text.indexOf("\\u");
            int last = -2;

            for (int length = text.length(); pos < length && pos >= 0; pos = text.indexOf("\\u", pos + 1)) {
                if (pos > 0) {
                    out.append(
                            text.substring(
                                    last >= 0 ? last + 6 : 0,
                                    pos
                            )
                    );
                }

                out.append(parseHexChar(text.substring(pos + 2, pos + 6)));
                last = pos;
            }

            if (last >= 0) {
                out.append(text.substring(last + 6));
            } else {
                if (last == -2) {
                    out.append(text);
                }

            }
        }
        return out.toString();
    }

    public static final String parseHexChar(String hex) {
        short parsed;
        return String.valueOf((char) (parsed = Short.parseShort(hex.trim(), 16)));
    }

    public static final int normalizeAngle(int degrees) {
        if (degrees < 0) {
            degrees = 360 + degrees % 360;
        }

        if (degrees >= 360) {
            degrees %= 360;
        }

        return degrees;
    }

    public static final int signum(int value) {
        if (value == 0) {
            return 0;
        } else {
            return value < 0 ? -1 : 1;
        }
    }

    public static final int max(int a, int b) {
        return a > b ? a : b;
    }

    public static final int min(int a, int b) {
        return a < b ? a : b;
    }

    public static final int isqrt(int v) {
        int root = 0;

        for (int bit = 1 << 28; bit != 0; bit >>= 2) {
            int trial = root + bit;
            root >>= 1;
            if (trial <= v) {
                v -= trial; root += bit;
            }
        }

        return root;
    }

    public static final int sinScaled(int degrees, int radius) {
        long value = 0L;
        int angle;
        if ((angle = degrees % 360) < 0) {
            angle = 360 + angle;
        }

        switch (angle / 90) {
            case 0:
                value = sinTable[angle];
                break;
            case 1:
                value = sinTable[180 - angle];
                break;
            case 2:
                value = -sinTable[angle - 180];
                break;
            case 3:
                value = -sinTable[360 - angle];
        }

        return (int) (value * radius >> 16);
    }

    public static final int randomBelow(int max) {
        int random;
        return ((random = Stopwatch.nextRandom()) < 0 ? -random : random) % max;
    }

    public static final void replacePlaceholder(StringBuffer sb, int targetId, String value) {
        for (int i = 0; i < sb.length(); ++i) {
            if (sb.charAt(i) == '{') {
                int number = 0;
                int j = i + 1;

                while (true) {
                    if (j >= i + 4 || j >= sb.length()) {
                        break;
                    }

                    int digit;
                    if ((digit = sb.charAt(j) - 48) >= 0 && digit < 10) {
                        number = number * 10 + digit;
                        ++j;
                    } else {
                        // 77 above '0' is the closing '}'
                        if (digit == 77 && number == targetId) {
                            int end = j + 1;
                            sb.delete(i, end);
                            sb.insert(i, value);
                            i += value.length() - 1;
                        }
                        break;
                    }
                }
            }
        }
    }

    public static final String splitGet(String text, int index, char delim) {
        int length = text.length();
        int end;

        for (int start = 0; start < length - 1; start = end + 1) {
            if ((end = text.indexOf(delim, start)) == -1) {
                end = length;
            }

            if (index == 0) {
                return text.substring(start, end);
            }

            --index;
        }

        return null;
    }

    public static final int bitCount(int mask) {
        int count = 0;

        for (int i = 1; i != 0; i <<= 1) {
            if ((mask & i) != 0) {
                ++count;
            }
        }
        return count;
    }

    public static final int directionBits(int dx, int dy) {
        int bits = 0;
        if (dx < 0) bits = 8;
        else if (dx > 0) bits = 2;

        if (dy < 0) bits |= 1;
        else if (dy > 0) bits |= 4;
        return bits;
    }

    public static final int dominantAxisBits(int dx, int dy) {
        int bits = directionBits(dx, dy);
        return (dx < 0 ? -dx : dx) >= (dy < 0 ? -dy : dy) ? bits & 10 : bits & 5;
    }

    public static final int dxFromBits(int bits) {
        return ((bits & 2) == 0 ? 0 : 1) + ((bits & 8) == 0 ? 0 : -1);
    }

    public static final int dyFromBits(int bits) {
        return ((bits & 4) == 0 ? 0 : 1) + ((bits & 1) == 0 ? 0 : -1);
    }

    public static long packAngleVector(int degrees, int radius) {
        int part1 = sinScaled(degrees + 90, radius);
        int part2 = -sinScaled(degrees, radius);
        return (long) part1 << 32 | (long) part2 & 0xFFFFFFFFL;
    }

    public static final int angleOf(long packed) {
        int part1 = (int) (packed >> 32);
        int part2 = (int) packed;
        if (part1 == 0) {
            return part2 > 0 ? 90 : 270;
        } else if (part2 == 0) {
            return part1 > 0 ? 0 : 180;
        } else {
            int abs1 = part1 < 0 ? -part1 : part1;
            int abs2 = part2 < 0 ? -part2 : part2;
            if (part1 > 0) {
                return part2 > 0
                        ? (abs1 > abs2 ? atanDegrees(divFixed(abs2, abs1)) : 90 - atanDegrees(divFixed(abs1, abs2)))
                        : (abs1 > abs2 ? 360 - atanDegrees(divFixed(abs2, abs1)) : 270 + atanDegrees(divFixed(abs1, abs2)));
            } else {
                return part2 > 0
                        ? (abs1 > abs2 ? 180 - atanDegrees(divFixed(abs2, abs1)) : 90 + atanDegrees(divFixed(abs1, abs2)))
                        : (abs1 > abs2 ? 180 + atanDegrees(divFixed(abs2, abs1)) : 270 - atanDegrees(divFixed(abs1, abs2)));
            }
        }
    }

    public static final boolean checkAvailable(int sensorMask) {
        return runLoader(sensorMask, -1, -1, true, false);
    }

    public static final int getLoadMask() {
        return loadMask;
    }

    public static final void markForceRefresh() {
        forceRefresh = true;
    }

    public static final int readResource(String name) {
        int total = 0;

        try {
            DataInputStream stream = new DataInputStream(
                    midlet.getClass()
                            .getResourceAsStream(name)
            );

            total = stream.read(buffer);

            stream.close();
        } catch (Exception ignored) {
        }

        return total;
    }

    public static final int readEntryBytes(String name, int stride, boolean skipHeader) {
        int length = 0;

        try {
            DataInputStream stream = new DataInputStream(
                    midlet.getClass()
                            .getResourceAsStream(name)
            );
            if (skipHeader) {
                stream.skipBytes(3);
            }

            if ((length = stream.readUnsignedShort()) > 0) {
                int entry = 0;

                while (length > 0) {
                    if (entry == stride) {
                        stream.readFully(buffer, 0, length);
                        break;
                    }

                    stream.skipBytes(length);
                    length = stream.readUnsignedShort();
                    ++entry;
                }
            }

            stream.close();
        } catch (Exception ignored) {}

        return length;
    }

    public static final int readInto(DataInputStream stream, byte[] target, int offset, int length) throws Exception {
        stream.readFully(target, offset, length);
        return length;
    }

    private static final boolean runLoader(int mask, int cursor, int language, boolean wait, boolean collect) {
        if (isMusicPlaying()) {
            loadProgress[0] = 1;
            loadProgress[1] = 0;
            return false;
        } else {
            long now = Stopwatch.now();
            if (!locked) {
                loadStartTime = now;
                int queuedEvents;
                if ((queuedEvents = collectEventBits(mask)) != 0) {
                    eventsDispatched = false;
                    loadProgress[0] = queuedEvents;
                    loadProgress[1] = 0;
                } else {
                    eventsDispatched = true;
                }
                locked = true;
            }

            if (!forceRefresh && mask == loadMask && cursor == loadFirstFrame && language == loadLastFrame) {
                if (!textsLoaded || !imagesLoaded || !audioLoaded || !eventsDispatched) {
                    int delay = frameDelay;

                    do {
                        if (!advanceStep() || !wait) {
                            break;
                        }
                    }

                    while (Stopwatch.now() - now < delay);
                    return false;
                } else {
                    if (now - loadStartTime < 1000L) {
                        return false;
                    } else {
                        locked = false;
                        return true;
                    }
                }
            } else {
                forceRefresh = false;
                loadMask = mask;
                loadFirstFrame = cursor;
                loadLastFrame = language;
                if (eventsDispatched) {
                    loadProgress[0] = 0;
                    loadProgress[1] = 0;
                }

                int imageCount;
                imagesLoaded = (imageCount = prepareImages()) == 0;
                int audioCount;
                audioLoaded = (audioCount = countMissingClips()) == 0;
                int nameCount;
                textsLoaded = (nameCount = countMissingTexts()) == 0;
                loadProgress[0] += imageCount + audioCount + nameCount;
                if (collect) {
                    System.gc();
                }

                return false;
            }
        }
    }

    private static boolean advanceStep() {
        if (!imagesLoaded) {
            imagesLoaded = continueLoading();
            return true;
        } else if (!audioLoaded) {
            openAudioStream();
            audioLoaded = loadNextAudio();
            return true;
        } else if (!textsLoaded) {
            openDataFile();
            textsLoaded = loadNextText();
            return true;
        } else if (!eventsDispatched) {
            eventsDispatched = midlet.dispatchPendingEvents();
            return true;
        } else {
            return false;
        }
    }

    public static final void drawEntry(Graphics g, int index, int x, int y) {
        drawEntryAt(g, index, x, y, 0);
    }

    public static final void drawEntryAt(Graphics g, int index, int x, int y, int style) {
        drawPart(g, index, frameRecords[index], x, y, style);
    }

    public static final void drawEntryAligned(Graphics g, int index, int x, int y, int width, int height, int style) {
        byte anchor;
        if (((anchor = frameRecords[index][2]) & 8) > 0) {
            x += width;
        } else if ((anchor & 1) > 0) {
            x += width >> 1;
        }

        if ((anchor & 32) > 0) {
            y += height;
        } else if ((anchor & 2) > 0) {
            y += height >> 1;
        }

        drawPart(g, index, frameRecords[index], x, y, style);
    }

	/**
	 * reference to the current GameScreen
	 */
	public static GameScreen currentScreen;
	public static int audioCount;

	private static boolean initComplete;
	private static boolean initStarted;
	/**
	 * inset of the overlay text
	 */
	public static int decodedImageWidth;
	/**
	 * digits typed after '*', collected as a cheat code
	 */
	private static int cheatCode;

	/**
	 * held game actions, one bit per action
	 */
	private static long pressedKeys;
	/**
	 * game actions released before the next frame
	 */
	private static long releasedActions;
	/**
	 * held key codes 0..63
	 */
	private static long heldKeyCodes;
	/**
	 * held negative key codes
	 */
	private static long heldNegativeKeyCodes;
	/**
	 * key codes 0..63 released before the next frame
	 */
	private static long releasedKeyCodes;
	/**
	 * negative key codes released before the next frame
	 */
	private static long releasedNegativeKeyCodes;
	/**
	 * the time of the last key press
	 */
	private static int actionStartTime;
	/**
	 * the time of the last key release
	 */
	private static int actionEndTime;
	/**
	 * the frame of the last key press
	 */
	private static int maxLineWidth;

	private GameTickTask gameTickTask;
	private static int numLanguages;
	private static int listCommandCount;
	private static int languageIndex;
	private static String languageList;
	private static final TextScroller[] textScrollers;
	private static short[] soundData;
	private static char nextChar;
	public static int resetCounter;
	public static int finishCount;
	/**
	 * the current frame number
	 */
	public static int frameCounter;
	private static boolean soundTrigger1;
	private static boolean soundTrigger2;
	private static boolean soundTrigger3;
	private static boolean steadyMode;
	private static boolean musicPending;
	private static boolean musicStopped;
	public static boolean hardJustUnlocked;
	public static int fontLineHeight;
	public static int fontBaseline;
	public static final int[] keyDownIds;
	public static final int[] keyUpIds;
	public static final int[] keyRepeatIds;
	public static int[] keyRepeatTime;
	private static int[] tempValues;
	public static int tempCount;
	public static int[] tempTable;
	public static byte[] resourceData;
	public static byte[] levelData;
	public static byte[] mapData;
	public static byte[] tileData;
	public static byte[] spriteData;
	public static byte[] soundBytes;
	public static String[] textLines;
	public static Graphics offscreenGraphics;
	public static int pointerX;
	public static int pointerY;
	private static byte[] eventBytes;
	public static boolean soundEnabled;
	public static boolean musicEnabled;
	public static boolean vibrationEnabled;
	public static boolean lightEnabled;
	public static byte volumeLevel;
	public static String headerText;
	public static String footerText;
	public static boolean demoMode;

	/**
	 * draws the language choice menu on the screen
	 */
	public static void drawLanguageMenu()
	{
		Graphics g = graphics;

		setClipRect(g, 0, 0, 128, 160);
		g.setColor(0xFFFFFF);
		fillRectangle(g, 0, 0, 128, 160);
		Font f = getDefaultFont();
		int offset=f.getHeight()+2;
		int h = min(offset, (160-offset) / (numLanguages == 0 ? 1 : numLanguages));
		// y coordinate of current language name
		int y = (160-offset)>>1;
		g.setFont(f);
		y -= numLanguages * h >> 1;

		for (int i = 0; i < numLanguages; i++)
		{
			String s = getLanguageName(i);

			if (languageIndex == i)
			{
				g.setColor(0x444444);
				fillRectangle(g, 0, y, 128, h);
				g.setColor(0xFFFFFF);
			}
			else
			{
				g.setColor(0x444444);
			}

			g.drawString(s, 128 >> 1, y + 1, 17);
			y += h;
		}

 		g.setColor(0x444444);
		String selectText=getSelectLabel();
		String exitText=getExitLabel();	
            g.drawString(selectText, 2, 158, 36);
		g.drawString(exitText, 128 - 2, 158, 40);
	}

	/**
	 * applies the selected language
	 */
	public void applyLanguageIndex()
	{
		saveAndRefresh();
	}

	public static void switchLanguage(int i) {
		boolean loadOffsetsRequired=currentLanguage==null;
		setLanguageIndex(i);
                        saveRecordStore("dahcla");
		
		if(loadOffsetsRequired==false) {
			loadOffsets();
			markForceRefresh();
			for (int j = 0; j < 0xfe; j++) {
				messages[j]=null;
			}
                     System.gc();
		}
	}
	/**
	 * code of the selected language
	 */
	private static String currentLanguage;

/**
	 * label when the pause menu is shown. get label in current language
	 */
	public static String getResumeLabel() {
		String availableLanguageList="en,de,es,fr,it";
		String languages="Resume,Weiter,Seguir,Retour,Riprendi";
		int lIndex=indexOfToken(availableLanguageList,currentLanguage);
		return splitGet(languages,lIndex,',');
	}

	/**
	 * label when the game is paused. get label in current language
	 */
	public static String getPausedLabel() {
		String availableLanguageList="en,de,es,fr,it";
		String languages="Paused,Pausiert,En pausa,Pause,In pausa";
		int lIndex=indexOfToken(availableLanguageList,currentLanguage);
		return splitGet(languages,lIndex,',');
	}
	
	/**
	 * label used in pause menu and selection menu
	 */
	public static String getExitLabel() {
		String availableLanguageList="en,de,es,fr,it";
		String languages="Exit,Been.,Salir,Quit.,Esci";
		int lIndex=indexOfToken(availableLanguageList,currentLanguage);
		return splitGet(languages,lIndex,',');
	}
	/**
	 * label used in language selection menu
	 */
	public static String getSelectLabel() {
		String availableLanguageList="en,de,es,fr,it";
		String languages="Select,W\u00e4hlen,Selec.,S\u00e9lect.,Selez.";
		int lIndex=indexOfToken(availableLanguageList,currentLanguage);
		return splitGet(languages,lIndex,',');
	}

	/**
	 * get name of the language at index i in the languageList
	 */
	private static String getLanguageName(int i) {
		String letter=splitGet(languageList,i,',');
		String availableLanguageList="en,de,es,fr,it";
		String languages="English,Deutsch,Espa\u00f1ol,Fran\u00e7ais,Italiano";
		int lIndex=indexOfToken(availableLanguageList,letter);
		return splitGet(languages,lIndex,',');
	}

	/**
	 * get the names of all selectable languages
	 */
	public static String[] getLanguageNames()
	{
		String names[] = new String[numLanguages];

		for (int i = 0; i < numLanguages; i++)
		{
			names[i] = getLanguageName(i);
		}

		return names;
	}

	/**
	 * switches to the next language in the choice menu
	 */
	public final void nextLanguage()
	{
		int val = dyFromBits(getDirectionMask());

		if (val != 0)
		{
			setLanguageIndex(languageIndex + val);
			clearHeldKeys();
			clearPressedKeys();
			markDirty(true);
		}
	}

	
    /**
     * read in the selectable languages from the app property 'Multi-Language-Options',
     * keeping only those the game has
     */
private static void readLanguageOptions() {
	String fromAppProperties = midlet.getAppProperty("Multi-Language-Options");
	if(fromAppProperties==null) {
		languageList = "en,de,es,fr,it";
	}
	else {
		String availableLanguages="en,de,es,fr,it";
		fromAppProperties=fromAppProperties.trim();
		int numLangs=countTokens(fromAppProperties);
		 StringBuffer languages = new StringBuffer();
		for(int i=0; i<numLangs; i++) {
			String langCode = splitGet(fromAppProperties, i, ',');//split according to format "en,de,it"
			int langIndex = indexOfToken(availableLanguages, langCode);//check if the game has this language available.
			if(langIndex!=-1) {//if found
				//add to languages string
				if(languages.length()!=0) {
					languages.append(",");
				}
				languages.append(langCode);
			}
		}
		languageList = languages.toString();

	}
}

	private static int indexOfToken(String tokenList, String token) {
		int numTokens=countTokens(tokenList);
		for(int i=0; i<numTokens; i++) {
			String t=splitGet(tokenList, i, ',');
			if(t.equals(token)) {
				return i;
			}
		}
		return -1;
	}
	private static int countTokens(String tokenList) {
		int commaIndex=-1;
		int numLanguages=0;
		while(true) {
			commaIndex = tokenList.indexOf(",", commaIndex+1);
			if(commaIndex==0) {
				continue;
			} else {
				numLanguages++;
			}
			if(commaIndex==-1) {
				break;
			} 
		} 
		return numLanguages;
	}
	/**
	 * reads the selectable languages and picks the saved or the system language.
	 * @return true if the player still has to choose a language
	 */
			public static boolean initLanguage()
			{
				readLanguageOptions();
				numLanguages=countTokens(languageList);
				languageIndex = -1;
				if (numLanguages ==1)
				{
					setLanguageIndex(0);

					return false;
				}
				loadRecordStore("dahcla");

				if (languageIndex >= 0 && languageIndex < numLanguages)
				{
					setLanguageIndex(languageIndex);

					return false;
				}

				selectSystemLanguage();

				if (languageIndex == -1)
				{
					setLanguageIndex(0);
				}

				return true;
			}

	/**
	 * called by initLanguage(). checks if the mobile phone language/lang code 
	 * corresponds to one of the app languages, and if so, sets that as current 
	 * language
	 */
	private static void selectSystemLanguage()
	{
				String minlet = getSystemLocale();

				if (minlet != null)
				{
					for (int i = 0; i < numLanguages; i++)
					{
						String language=splitGet(languageList,i,',');
						if (language.equals(minlet))
						{
							setLanguageIndex(i);

							return;
						}

					}
				}

		languageIndex = -1;
	}

	/**
	 * called by selectSystemLanguage()
	 * extracts and checks the 2-char language code of the system language
	 * against the list of app languages
	 * @return lang code if supported by the app else null.
	 */
	private static String getSystemLocale()
	{
		String minlet = null;
		try {
			minlet = System.getProperty("microedition.locale");
		}
		catch (Exception e) {
		}
		if ((minlet == null) || (minlet.equals("")))
		{
			return null;
		}

		int dashIndex = minlet.indexOf('-');

		if (dashIndex == -1)
		{
			dashIndex = minlet.indexOf('_');
		}

		if (dashIndex != -1)
		{
			minlet = minlet.substring(0, dashIndex);
		}

		if ((minlet.equals("")) || ("en,de,es,fr,it").indexOf(minlet) == -1)
		{
			return null;
		}

		if (minlet.equals("ml"))
		{
			minlet = "en";
		}

		return minlet;
	}

	/**
	 * sets a new language, by changing the value of languageIndex
	 * @param index
	 * new language index, wrapped around the number of languages
	 */
	public static void setLanguageIndex(int index)
	{
				languageIndex = index;

				if (languageIndex < 0)
				{
					languageIndex = numLanguages - 1;
				}

				if (languageIndex >= numLanguages)
				{
					languageIndex = 0;
				}
				currentLanguage=splitGet(languageList,languageIndex,',');
	}

	public static void resetLanguageIndex()
	{
		languageIndex = -1;
	}

	/**
	 * reads the saved language index
	 * @return new offset
	 */
	public static int readLanguageIndex(byte data[], int p)
	{
		languageIndex = data[p++];
		return p;
	}

	/**
	 * writes the language index
	 * @return new offset
	 */
	public static int writeLanguageIndex(byte data[], int p)
	{
		data[p++] = (byte)languageIndex;
		return p;
	}

	/**
	 * given the name of a record store, load its contents into the buffer
	 * @param recordName
	 * name of the record store
	 */
	public static final void loadRecordStore(String recordName)
	{
		try
		{
			RecordStore recordStore = RecordStore.openRecordStore(recordName, false);
			if(recordStore == null)
			{
				resetStore(recordName);
				return;
			}
			if(recordStore.getNumRecords() == 0)
			{
				resetStore(recordName);
				return;
			}
			decodeStore(recordName, recordStore.getRecord(1), 0);
			recordStore.closeRecordStore();
		}
		catch(Exception e)
		{
			resetStore(recordName);
		}

	}

	/**
	 * saves the current data to RMS
	 * @param recordName
	 * name of the record store
	 */
	public static final void saveRecordStore(String recordName)
	{
		try
		{
			int t = encodeStore(recordName, buffer, 0);
			RecordStore recordStore = RecordStore.openRecordStore(recordName, true);
			if(recordStore.getNumRecords() == 0)
			{
				recordStore.addRecord(buffer, 0, t);
			}
			else
			{
				recordStore.setRecord(1, buffer, 0, t);
			}
			recordStore.closeRecordStore();
		}
		catch(Exception e)
		{
		}
	}

	/**
	 * write the value a in little endian order in b beginning at position p
	 * @param b
	 * the byte array to write into
	 * @param p
	 * offset
	 * @param a
	 * integer value to write
	 * @return new offset
	 */
	public static final int writeIntLE(byte b[], int p, int a)
	{
		b[p++] = (byte)(a       );
		b[p++] = (byte)(a >>  8 );
		b[p++] = (byte)(a >> 16 );
		b[p++] = (byte)(a >> 24 );
		return p;
	}

	/**
	 * write the value a in big endian order in b beginning at position p
	 * @param b
	 * the byte array to write into
	 * @param p
	 * offset
	 * @param a
	 * integer value to write
	 * @return new offset
	 */
	public static final int writeIntBE(byte b[], int p, int a)
	{
		b[p++] = (byte)(a >> 24 );
		b[p++] = (byte)(a >> 16 );
		b[p++] = (byte)(a >>  8 );
		b[p++] = (byte)(a       );
		return p;
	}

	public static int[][] dbTables;
	/**
	 * number of columns per row of each table in dbTables
	 */
	public static int[] tableColumns;

	/**
	 * get the table value at row r, col c
	 * @param o
	 * an entry on the dbTables array
	 * @param r
	 * row of the table
	 * @param c
	 * column of the table
	 * @return the table value at row r, col c
	 */
	public static final int getTableValue(int o, int r, int c)
	{
		return dbTables[o][tableColumns[o] * r + c];
	}

	/**
	 * get the number of rows in the r entry of the dbTables array
	 * @param r
	 * the entry
	 * @return the number of rows in the r entry of the dbTables array
	 */
	public static final int getTableRowCount(int r)
	{
		return dbTables[r].length / tableColumns[r];
	}



		/**
		 * reads the tables of "/db": each has its column count, the byte width
		 * of every column, a 16 bit row count and then the values
		 */
		public static final void loadDbTables()
		{
			int t0 = 0;
			readResource("/db");	
			t0 = 3;
			dbTables = new int[buffer[t0++]][];
			tableColumns = new int[dbTables.length];

		    for(int i = 0; i < dbTables.length; i++)
		    {
		        int t = buffer[t0++];
		        int t2[] = new int[t];

		        for(int z = 0; z < t; z++)
		        {
		            t2[z] = buffer[t0++];
		        }

		        int t3 = 0;

                    int rows = ((buffer[t0++] & 0xFF) << 8) | (buffer[t0++] & 0xFF);
                    int[] decodedArray = new int[rows * t];
                    int o = 0;
                    for(int y = 0; y < rows; y++)
		            {
                        for(int z = 0; z < t; z++)
		                {
		                    t3 = 0;
			                for(int b = 0; b < t2[z]; b++)
		                    {
		                        // the first byte keeps its sign
		                        t3 = t3 << 8 | (b > 0 ? buffer[t0++] & 0xff : buffer[t0++]);
		                    }
		                    decodedArray[o++] = t3;
		                }
		            }
                    dbTables[i] = decodedArray;

		        tableColumns[i] = t;
		    }
		     
		}

	/**
	 * fixed point (12 bit) multiplication using 64-bit numbers
	 *
	 @param   a lhs
	 @param   b rhs
	 @return result of multiplication operation
	 */
	public static final int mulFixed(int a, int b)
	{
		return (int)(((long)a * b) >> 12);
	}

	/**
	 * fixed point (12 bit) division using 64-bit numbers
	 */
	public static final int divFixed(int a, int b)
	{
		return (int)(((long)a << 12) / b);
	}
	
	/**
	 * calculates the fixed point square root using 64bit numbers
	 */
	public static final int sqrtFixed(int a)
	{
		long n = ((long)a << 12);
		long x = 0;
		
		for (long m = 0x40000000000L; m != 0; m >>= 2)
		{
			long sum = x + m;
			x >>= 1;
			if (sum <= n)
			{
				n -= sum;
				x += m;
			}
		}
		
		return (int)x;
	}
	
	/**
	 * binary search for the table index whose entry is within 572 of theta << 4
	 */
	public static final int atanDegrees(int theta)
	{
		if (tanTable == null)
		{
			tanTable = new int[] {0,1144,2289,3435,4583,5734,6888,8047,9210,10380,11556,12739,13930,15130,16340,17560,18792,
			  20036,21294,22566,23853,25157,26478,27818,29179,30560,31964,33392,34846,36327,37837,39378,40951,42560,
			  44205,45889,47615,49385,51202,53070,54991,56970,59009,61113,63287,65536};
		}

		theta = theta << 4;
		int start =0;
		int end = tanTable.length-1;
		int mid=(start+end)>>1;
		int check;
		while(Math.abs(check=(tanTable[mid]-theta))>=572) {
			if(tanTable[mid]>theta) {
				end=mid-1;
			} else {
				start = mid +1;
			}
			mid=(start+end)>>1;
			if(start>=end) {
				break;
			}

		}
		return mid;
	}

	private static int tanTable[];

/**
	 * load image
	 */
	public static final Image loadImage(String imageFilename)
	{
		try
		{
			return Image.createImage(imageFilename);
		}
		catch (Exception e)
		{
		}

		return null;
	}

	/**
	 * create image from byte array
	 */
	public static final Image createImageFromBytes(byte[] rawImageData, int size)
	{
		return Image.createImage(rawImageData, 0, size);
	}

	/**
	 * draw image at coordinate x, y
	 */
	public static final void drawImageRegion(Graphics g, Image source, int x, int y, int anchor, int transform)
	{
		g.drawRegion(source, 0, 0, source.getWidth(), source.getHeight(), transform, x, y, anchor);
	}

	/**
	 * draw one frame of an image strip
	 */
	public static final void drawImageFrame(Graphics g, int x, int y, int frameW, int frameH, Image sourceImage, int frameID, int transform)
	{
		int ta = 0;

		int w = max(frameW, sourceImage.getWidth());
		ta = w / frameW;

		int tx = (frameID % ta) * frameW;
		int ty = (frameID / ta) * frameH;

		g.drawRegion(sourceImage, tx, ty, frameW, frameH, transform, x, y, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * create animation timer
	 */
	public final void createTimer()
	{
		timer = new Timer();
	}

	/**
	 * start and run the game tick thread
	 */
	public final void startFrameTask()
	{
		gameTickTask = new GameTickTask();
		timer.schedule(gameTickTask, frameDelay, frameDelay);
	}

	/**
	 * stop the game tick thread
	 */
	public final void stopFrameTask()
	{
		if (gameTickTask != null)
		{
			gameTickTask.cancel();
			gameTickTask = null;
		}
	}

	/**
	 * cancel and stop the game tick thread
	 */
	public final void cancelFrameTask()
	{
		if (gameTickTask != null)
		{
			gameTickTask.cancel();
			gameTickTask = null;
		}
	}

	/**
	 * periodic event handler
	 * @param g
	 * reference to the Graphics context
	 * @param width
	 * width of the screen in pixels
	 * @param height
	 * height of the screen in pixels
	 */
	public static void renderFrame(Graphics g, int width, int height)
	{
		if (!isPaused())
		{
			accumulateTimer();
			updateScreen();
			releaseKeyState();
		}

		setClipRect(g, 0, 0, width, height);

		renderState(g);
		runScheduledSlot();

	}

	/**
	 * used to process keyboard events
	 * return true if the key event has been handled; else return false
	 */
		public static boolean handleSoftKey(int code)
		{
			if (isPaused())
			{
				if (code == -6)
				{
					requestResume();
				}

				return true;
			}
							if (code == -6)
							{
								if (pressSoftKey(0))
								{
									return true;
								}

								return pressSoftKey(5);
							}

							if (code == -7)
							{
								if (pressSoftKey(1))
								{
									return true;
								}

								return pressSoftKey(3);
							}

							if (code == 0)
							{
								return pressSoftKey(3);
							}

							return false;
		}



		public static String getCurrentLanguage() {
			return currentLanguage;
		}

		public static int getLanguageIndex() {
			return languageIndex;
		}

		public static int getLanguageCount() {
			return numLanguages;
		}
		/**
	 * get the game action for a specified game key
	 * @param keyCode typically a keycode
	 * @return the game action, 0 for the soft keys
	 */
	public static final int mapGameAction(int keyCode)
	{
		if(keyCode == 0) return Canvas.FIRE;
		else if(keyCode == -6) return 0;	//SOFT LEFT
		else if(keyCode == -7) return 0;	//SOFT RIGHT
		else return currentScreen.getGameAction(keyCode);
	}

	/**
	 * collects a cheat code: '*' starts it, digits are added, '#' ends it
	 */
	private static final void handleCheatKey(int keyCode)
	{
            if(keyCode == '*')
			{
                cheatCode = 0;	
			}
            else if(keyCode == '#')
			{
				applyCheatCode(cheatCode);

				if (cheatCode == 1927 && getCurrentLanguage() != null)
				{
					buildReport();
				}
                if(cheatCode == 872)
				{
					selectNextFont();
				}
				cheatCode = -1;
			}
			else if(keyCode >= '0' && keyCode <= '9')
			{
				cheatCode <<= 4;
				cheatCode |= (keyCode - 48);
			}
	}

	/**
	 * fills the screen and draws the overlay message, if there is one
	 */
	public static final void drawOverlayMessage(Graphics g, int width, int height)
	{
		if (glyphOverlayText != null)
		{
			g.setColor(0x666666);
			fillRectangle(g, 0, 0, width, height);
			drawWrappedText(g, 0, 0, width, height, glyphOverlayText, previewFontIndex, previewFontIndex, 6);
		}
	}

	public final int dispatchDraw(int type, Graphics g, Object item, int x, int y, int width, int height, int extra)
	{
		switch (type)
		{
			case 3:
				return drawText(g, item, x, y, width, height, extra);
			case 4:
				return drawLabel(g, item, x, y, width, height, extra);
			default:
				return 0;
		}
	}

	public static int customHookValue(int id)
	{
		return 0;
	}

	public static int customHookOffset(int id)
	{
		return 0;
	}

	/**
	 * @return the held direction as bits: 1 up, 4 down, 8 left, 2 right
	 */
	public static final int getDirectionMask()
	{
		if (isActionHeld(Canvas.UP))
		{
			return 1;
		}
		if (isActionHeld(Canvas.DOWN))
		{
			return 4;
		}
		if (isActionHeld(Canvas.LEFT))
		{
			return 8;
		}
		if (isActionHeld(Canvas.RIGHT))
		{
			return 2;
		}
		return 0;
	}

	public static final boolean isKeyHeld(int keyCode)
	{
		if (keyCode >= 0)
		{
			return (heldKeyCodes & 1L << keyCode) > 0L;
		}
		return (heldNegativeKeyCodes & 1L << -keyCode) > 0L;
	}

	public static final boolean isActionHeld(int action)
	{
		return (pressedKeys & 1L << action) > 0L;
	}

	public static final void clearPressedKeys()
	{
		pressedKeys = 0L;
	}

	public static final void clearHeldKeys()
	{
		heldKeyCodes = 0L;
		heldNegativeKeyCodes = 0L;
	}

	public static final int getKeyPressTime()
	{
		return actionStartTime;
	}

	public static final int getKeyReleaseTime()
	{
		return actionEndTime;
	}

	public static final void resetKeyTimes()
	{
		actionStartTime = 0;
		actionEndTime = 0;
	}

	/**
	 * @return the negated press time if time is the last press time and the key
	 * was released since or is held for less than minDuration, else the press time
	 */
	public static final int checkPressTime(int time, int minDuration)
	{
		int now = getTime();
		int pressTime = getKeyPressTime();
		int releaseTime = getKeyReleaseTime();
		if (time == pressTime && (pressTime < releaseTime || now - pressTime < minDuration))
		{
			return -pressTime;
		}
		return pressTime;
	}

	/**
	 * applies the key releases that came in during the last frame
	 */
	public static final void releaseKeyState()
	{
		pressedKeys &= ~releasedActions;
		releasedActions = 0L;
		heldKeyCodes &= ~releasedKeyCodes;
		releasedKeyCodes = 0L;
		heldNegativeKeyCodes &= ~releasedNegativeKeyCodes;
		releasedNegativeKeyCodes = 0L;
	}

	public static final void handleKeyPressed(int keyCode)
	{
		synchronized (lock)
		{
			maxLineWidth = frameCounter;
			if (keyCode == 0)
			{
				return;
			}
			actionStartTime = getTime();
			if (keyCode >= 0 && keyCode <= 63)
			{
				heldKeyCodes |= 1L << keyCode;
				releasedKeyCodes &= ~(1L << keyCode);
			}
			else if (keyCode < 0 && keyCode >= -63)
			{
				heldNegativeKeyCodes |= 1L << -keyCode;
				releasedNegativeKeyCodes &= ~(1L << -keyCode);
			}
			if (handleSoftKey(keyCode))
			{
				return;
			}
			int action;
			if ((action = mapGameAction(keyCode)) != 0)
			{
				pressedKeys |= 1L << action;
				releasedActions &= ~(1L << action);
			}
			handleCheatKey(keyCode);
			if (runScheduledSlot())
			{
				return;
			}
			if (isInputBlocked())
			{
				return;
			}
			if (action != 0 && handleGameAction(action))
			{
				return;
			}
			activateSlot(58);
		}
	}

	/**
	 * a key released in the frame of its press is released at the next frame
	 */
	public static final void handleKeyReleased(int keyCode)
	{
		synchronized (lock)
		{
			if (keyCode == 0)
			{
				return;
			}
			actionEndTime = getTime();
			if (frameCounter > maxLineWidth)
			{
				if (keyCode >= 0 && keyCode <= 63)
				{
					heldKeyCodes &= ~(1L << keyCode);
				}
				else if (keyCode < 0 && keyCode >= -63)
				{
					heldNegativeKeyCodes &= ~(1L << -keyCode);
				}
			}
			else if (keyCode >= 0 && keyCode <= 63)
			{
				releasedKeyCodes |= 1L << keyCode;
			}
			else if (keyCode < 0 && keyCode >= -63)
			{
				releasedNegativeKeyCodes |= 1L << -keyCode;
			}
			int action;
			if ((action = mapGameAction(keyCode)) != 0)
			{
				if (frameCounter > maxLineWidth)
				{
					pressedKeys &= ~(1L << action);
				}
				else
				{
					releasedActions |= 1L << action;
				}
			}
		}
	}

	/**
	 * moves value by delta within 0..count-1, wrapping or clamping
	 */
	public static final int stepIndex(int value, int count, boolean wrap, int delta)
	{
		if (delta != 0)
		{
			value += delta;
			count--;
			if (value < 0)
			{
				value = wrap ? count : 0;
			}
			if (value > count)
			{
				value = wrap ? 0 : count;
			}
			clearPressedKeys();
			clearHeldKeys();
		}
		return value;
	}

	public static final int stepIndexByKeys(int value, int count, boolean wrap)
	{
		return stepIndex(value, count, wrap, dyFromBits(getDirectionMask()));
	}

	public static final void setClipRect(Graphics g, int x, int y, int width, int height)
	{
		g.setClip(x, y, width, height);
	}

	public static final void clipRectangle(Graphics g, int x, int y, int width, int height)
	{
		g.clipRect(x, y, width, height);
	}

	public static final void drawLineSegment(Graphics g, int x1, int y1, int x2, int y2)
	{
		g.drawLine(x1, y1, x2, y2);
	}

	public static final void fillRectangle(Graphics g, int x, int y, int width, int height)
	{
		g.fillRect(x, y, width, height);
	}

	public static final void drawVerticalLine(Graphics g, int x, int y1, int y2)
	{
		g.drawLine(x, y1, x, y2);
	}

	public static final int packRgb(int r, int g, int b)
	{
		return r << 16 | g << 8 | b;
	}

	/**
	 * blends two colours by their weights
	 */
	public static final int blendColors(int color1, int weight1, int color2, int weight2)
	{
		return blendColors(color1, color2, (weight2 << 8) / (weight1 + weight2));
	}

	/**
	 * blends from one colour to another, alpha 0..256; the blue and red
	 * channels are blended together, green apart
	 */
	public static final int blendColors(int from, int to, int alpha)
	{
		return (from & 0xff00ff) + (((to & 0xff00ff) - (from & 0xff00ff)) * alpha >> 8) & 0xff00ff
				| (from & 0xff00) + (((to & 0xff00) - (from & 0xff00)) * alpha >> 8) & 0xff00;
	}

	/**
	 * @return the scroller of the current scene, or null if it has none
	 */
	public static final TextScroller getActiveScroller()
	{
		int entry;
		if (((entry = getTableValue(0, getMode(), 2)) & 0xff) != 1)
		{
			return null;
		}
		return textScrollers[entry >> 8 & 0xff];
	}

	public static final TextScroller prepareScroller()
	{
		TextScroller scroller = getActiveScroller();
		int textId = getTableValue(0, getMode(), 2) >> 16 & 0xff;
		scroller.setText(textId == 0 ? midlet.getPageText() : getName(63 + textId));
		return scroller;
	}

	public static final void startScroller(TextScroller scroller, int slot, long startTime, int x, int y, int width)
	{
		scroller.start(startTime, x, y, width);
		textScrollers[slot] = scroller;
	}

    public static int gameState;
    private static int[] slotValues = new int[72];
    public static int selection;
    private static int bufferSize;
    public static int[][] grid;
    // Character count of each wrapped line, -1 past the last one
    private static short[] lineLengths;
    // Alignment tag ('l', 'c', 'i') in effect for the current line, or '\0'
    private static char alignStyle;
    private static int adlerSeed;
    private static int adlerLow;
    private static int adlerHigh;
    private static Thread[] threads;
    private static Image[] images;
    private static int splashIndex;
    private static int splashShownAt;
    private static long[] screenSlotMasks;
    private static int[] offsets;
    private static TextScroller scroller;
    private static boolean muted;
    public static byte difficulty;
    public static int level;
    public static int[] entityRight;
    public static int[] entityBottom;
    public static int[] entityWidth;
    public static int[] costs;
    public static int[] entityType;
    public static byte[] unitAlive;
    public static int[] entityLinks;
    public static int[] lastMoveTime;
    public static int[] unitActionTarget;
    public static int buildSlot;
    public static int focusSlot;
    public static int bossUnit;
    public static int slotLimit;
    public static boolean onGround;
    public static int posX;
    public static int posY;
    private static byte[] glyphRows;
    private static String lastShownText;
    private static boolean hasShield;
    public static int gameData;
    public static String defaultLabel;
    public static boolean bossSpawned;
    private static boolean defeatTriggered;

    public static final void drawWrappedText(Graphics g,
            int x, int y, int width, int height,
            String text, int headerIndex, int bodyIndex, int flags) {

        // Check if text contains line-break markers (underscore)
        boolean containsUnderscore = hasSoftHyphen(text);

        // Precompute total text height
        int totalTextHeight = measureLines(width, height, text, headerIndex, bodyIndex);

        int yOffset = 0;
        int lineIndex = -1;

        for (int row = 0; row < 20; row++) {
            short rowLen = lineLengths[row];
            if (rowLen < 0) break;  // End of rows

            // Get cell height for this line
            lineIndex = selectLineFont(lineIndex, text, yOffset, headerIndex, bodyIndex);
            int cellHeight = getFontHeight(lineIndex) + 0;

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
            lastLineIndex = selectLineFont(lastLineIndex, text, textPos, headerIndex, bodyIndex);
            int cellHeight = getFontHeight(lastLineIndex) + 0;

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
                    spacing = charOverhang(lineIndex, c);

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
                            spacing = charOverhang(lineIndex, c);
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

    public static final void drawText(Graphics g,
            int baseX, int baseY, String text, int startOffset,
            short[] lengths, int maxLength, int first, int lineCount,
            int headerIndex, int bodyIndex, int flags, boolean hasUnderscore) {

        int segStart = startOffset;
        int lastLineIndex = -1;

        for (int i = 0; i < lineCount; i++) {
            short segLen = lengths[first + i];

            // Scan style tag at segment end
            scanStyleTag(text, segStart + segLen - 2);

            lastLineIndex = selectLineFont(lastLineIndex, text, segStart, headerIndex, bodyIndex);
            drawSegment(g, lastLineIndex, text, segStart, segLen, maxLength,
                        baseX, baseY, flags, hasUnderscore, getRectWidth(currentClipRect()));

            // Advance Y
            baseY = baseY + getFontHeight(lastLineIndex) + 0;
            segStart += segLen;
        }
    }

    public static final int selectLineFont(int currentLineIndex, String text, int index,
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

    public static final boolean hasSoftHyphen(String text) {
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
        while (length > 0 && (text.charAt(startOffset + length - 1) == ' ' ||
               text.charAt(startOffset + length - 1) == '\t' ||
               text.charAt(startOffset + length - 1) == '|')) {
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
            if (text.charAt(currentStart - 1) == 't') {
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

    public static TextScroller newPagedScroller() {
        return new TextScroller(0);
    }

    public static TextScroller newRollingScroller() {
        TextScroller ts = new TextScroller(1);
        ts.setAutoScroll(true);
        ts.wrap = true;
        ts.centered = true;
        return ts;
    }

    public static TextScroller newTypedScroller() {
        return new TextScroller(2);
    }

    public static final int writePng(byte[] out, byte[] raw, int w, int h, byte[] palette, int transform) {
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

    public static void initScrollers() {
        startScroller(newPagedScroller(), 0, 3377983195185220L, 6, 0, 14);
        startScroller(newPagedScroller(), 1, 3378150698909727L, 6, 0, 14);
        startScroller(newRollingScroller(), 2, 3377983195185220L, 6, 0, -128);
        startScroller(newTypedScroller(), 3, 563426700034075L, 6, 0, 14);
        startScroller(newTypedScroller(), 4, 13229800652013595L, 6, 0, 14);
    }

    public final String getPageText() {
        switch (getMode()) {
            default:
                return null;
            case 9:
                return getHelpBody();
            case 8:
                return getLiveUrlText();
            case 7:
                return buildLiveUrlText();
            case 6:
                return buildCreditsText();
            case 4:
                return buildCopyrightText();
            case 22:
                return getQueuedText();
            case 23:
                return getHintText();
            case 30:
                return buildScoreLabel();
            case 3:
                return getSoundHintText();
            case 33:
                return getPendingText();
            case 34:
                return getScoreText();
            case 37:
                return getSummaryText();
            case 38:
                return getVictoryText();
            case 44:
                return getQueuedText();
            case 46:
                return getQueuedText();
            case 49:
                return getQueuedText();
            case 51:
                return getQueuedText();
            case 53:
                return buildGameLinkText();
            case 28:
                return getHelpTopicTextOverGame();
            case 26:
                return getHelpTopicText();
            case 17:
                return getVersion();
        }
    }

    public static final int getListSelection() {
        switch (getMode()) {
            default:
                return selectedOption();
            case 27:
                return AppTHQdahc.count;
            case 25:
                return AppTHQdahc.count;
            case 30:
                return AppTHQdahc.count;
            case 69:
                return AppTHQdahc.languageIndex;
        }
    }

    public static final void setListSelection(int value) {
        int oldValue = getListSelection();
        switch (getMode()) {
            default:
                setSelectedOption(value);
                break;
            case 27:
                AppTHQdahc.count = value;
                break;
            case 25:
                AppTHQdahc.count = value;
                break;
            case 30:
                AppTHQdahc.count = value;
                break;
            case 69:
                setLanguageIndex(value);
                break;
        }
        if (value != oldValue) {
            refreshSlots();
        }
    }

    public static final int getListSize() {
        switch (getMode()) {
            default:
                return optionCount();
            case 27:
                return maxLevel();
            case 25:
                return maxLevel();
            case 30:
                return maxLevel();
            case 69:
                return countLanguages();
        }
    }

    public static final int getListRowData(int value) {
        switch (getMode()) {
            default:
                return computeKey(value);
            case 30:
                return 0;
        }
    }

    public static final String getListLabel(int value) {
        switch (getMode()) {
            default:
                return getNameAt(value);
            case 27:
                return levelName(value);
            case 25:
                return levelName(value);
            case 30:
                return levelName(value);
            case 69:
                return getLanguageEntry(value);
        }
    }

    public final void runThreadTask(int eventType) {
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
            runThreadTask(threadId);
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
        Thread t = new Thread(midlet);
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
        stopGame();
    }

    public void startApp() {
        startup();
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
        initScrollers();
        initPlayback();
        loadOffsets();
        // Keep the splash up until 9 seconds have passed
        int remaining = 9000 - getTime();
        while (remaining >= 100) {
            try {
                Thread.sleep(remaining);
            } catch (Exception ex) {
                // intentionally ignore
            }
            remaining = 9000 - getTime();
        }
        Object syncObj = lock;
        synchronized (syncObj) {
            scheduleSlot(66);
        }
    }

    public static void unloadSplash() {
        splashImages = null;
    }

    public static final void loadSplash() {
        splashImages = new Image[3];
        splashImages[0] = loadImage("/splash.png");
        for (int i = 1; i < 3; i++) {
            splashImages[i] = loadImage("/splash.png" + (i + 1));
        }
        initDelays();
        initPalette();
        initMenu();
        // the saved data starts from its defaults; the first load (screen 39) reads "dahcgd" over them
        resetAllState();
    }

    private static final void drawSplash() {
        int currentTime = getTime();
        int nextIndex = AppTHQdahc.splashIndex;
        // Advance to the next splash image every 3 seconds
        if (currentTime - AppTHQdahc.splashShownAt > 3000 && nextIndex < 2) {
            nextIndex++;
        }
        if (isFullRedraw() || nextIndex != AppTHQdahc.splashIndex) {
            clearSplash();
            graphics.drawImage(AppTHQdahc.splashImages[nextIndex], 64, 80, 3);
            if (AppTHQdahc.splashIndex != nextIndex) {
                AppTHQdahc.splashIndex = nextIndex;
                AppTHQdahc.splashShownAt = currentTime;
                if (AppTHQdahc.splashIndex > 0) {
                    AppTHQdahc.splashImages[AppTHQdahc.splashIndex - 1] = null;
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

	private static int imageWidth;
	private static int imageHeight;
	private static long distanceSquared;
	private static long heldKeysPositive;
	private static int currentScreenId;
	private static int[] keySlots;
	private static int screenStartTime;
	private static int screenTimeoutTime;
	private static boolean redrawPending;
	private static boolean fullRedrawPending;
	public static int mapOriginX;
	public static int mapHeightFixed;
	public static int cameraX;
	public static int cameraY;
	public static int unprojectedX;
	public static int unprojectedY;
	public static int tileDiv;
	public static final int[] soldierFireDelays;
	public static final int[] heavySoldierFireDelays;
	public static final int pickupRadius;
	private static int unitCounter;
	public static int soldierCount;
	private static int orderCount;
	public static int cargoCount;
	public static byte[] unitTypes;
	public static int[] entityLeft;
	public static int[] entityTop;
	private static int[] lastDx;
	private static int[] lastDy;
	public static int[] entityDelay;
	public static int activeIndex;
	public static byte[] entityDirection;
	public static byte[] unitSquad;
	public static byte[] unitAnimFrame;
	public static byte[] unitAction;
	public static byte[] unitHitPoints;
	public static int[] unitCooldown;
	public static int[] stateChangeTime;
	public static int[] targetX;
	public static int[] targetY;
	public static int[] squadSize;
	public static byte[] squadGoalTile;
	public static byte[] squadMode;
	public static int[] modeChangeTime;
	public static int[] orderTargetX;
	public static int[] orderTargetY;
	public static int[] durations;
	public static int[] enemyFlags;
	public static int[] orderEntity;
	public static int[] orderTime;
	public static int[] orderHeading;
	public static int lastLevelTime;
	public static int lastEntityUpdateTime;
	public static String[] labelTable;
	public static int escapedCount;
	public static int selectedX;
	public static int selectedY;
	public static int heroUnit;
	public static boolean loadedFlag;
	public static boolean canFire;
	public static int mapOffsetX;
	public static int mapOffsetY;
	public static int cursorMapX;
	public static int cursorMapY;
	public static int mapWidth;
	public static int mapRows;
	private static byte[] randomBytes;
	private static byte[] buffer2;
	public static int scrollStep;
	public static int volume;
	public static int menuCursor;
	public static StringBuffer logBuffer;
	public static int lastScore;
	public static int totalScore;
	public static final int frameDelay2;
	public static int livesLeft;
	public static int pendingUnit;
	public static final int shotRange;
	public static boolean playerControlEnabled;
	
	public static boolean menuFlag;
	public static boolean levelLost;
	public static int gamePhase;
	public static Stopwatch levelClock;
	public static int animFrame;
	public static boolean[] levelUnlocked;
	public static boolean[] levelFlawless;
	public static boolean fastMode;
	public static int curA;
	public static int savedIndex;

	// Each set bit of the stage mask selects a condition that must hold or must not hold.
	private static final boolean slotsOutOfDate() {
		int bit = 0;
		for (long mask = screenSlotMasks[currentScreenId]; mask != 0L; mask >>= 1) {
			if (mask % 2L != 0L) {
				if (runCondition(lookupBinding(bit) & 255)) {
					if (!isSlotBound(bit)) {
						return true;
					}
				}
				else if (isSlotBound(bit)) {
					return true;
				}
			}
			bit++;
		}
		return false;
	}
	private static final boolean isSlotBound(int condition) {
		int value;
		if ((value = getTableValue(1, condition, 0)) == 2) {
			int found = 0;
			for (int j = 0; j < listCommandCount; j++) {
				if (listCommands[j] == condition) {
					found = 1;
					break;
				}
			}
			if (found != 0) {
				return true;
			}
			return false;
		}
		if (keySlots[value] == condition) {
			return true;
		}
		return false;
	}
	private static final void startStageTimer() {
		appClock.accumulate();
		screenStartTime = getTime();
		if (runCondition(lookupBinding(57) & 255)) {
			int duration;
			if ((duration = getTableValue(0, currentScreenId, 1) >>> 16) > 0) {
				screenTimeoutTime = screenStartTime + duration;
				return;
			}
			screenTimeoutTime = 2147483647;
		}
	}
	private static final void clearSlots() {
		listCommandCount = 0;
		for (int i = 0; i < keySlots.length; i++) {
			keySlots[i] = -128;
		}
	}
	public static final boolean advanceOption() {
		if (optionCount() == 0) {
			return false;
		}
		int current;
		int next = current = selectedOption();
		switch (currentScreenId) {
			case 1:
			case 2:
			case 10:
			case 29:
			case 35:
			case 36:
				next = stepIndexByKeys(selectedOption(), optionCount(), true);
			default:
				break;
		}
		if (next != current) {
			setSelectedOption(next);
			return true;
		}
		return false;
	}
	public static final void drawStyled(int style, Graphics graphics, int x, int y, int width, int height, int color) {
		switch (style) {
			case 1:
				midlet.drawSelectedBox(graphics, x, y, width, height, color);
				return;
			case 2:
				midlet.drawBox(graphics, x, y, width, height, color);
				return;
			case 3:
				midlet.drawBar(graphics, x, y, width, height, color);
				return;
			case 4:
				midlet.drawPanel(graphics, x, y, width, height, color);
				return;
			default:
				return;
		}
	}
	public static final void resetSettings() {
		difficulty = 0;
		hardUnlocked = false;
		hardJustUnlocked = false;
	}
	public static final int writeSettings(byte[] data, int offset) {
		for (int n = 0; n < 18; n++) {
			data[offset++] = hardUnlocked ? (byte) 0 : (byte) 1;
			data[offset++] = difficulty;
		}
		return offset;
	}
	public static final int readSettings(byte[] data, int offset) {
		for (int n = 0; n < 18; n++) {
			hardUnlocked = data[offset++] == 0;
			difficulty = data[offset++];
		}
		return offset;
	}
	public static String getSoundHintText() {
		return getName(241);
	}
	public static boolean isHardUnlocked() {
		return hardUnlocked;
	}
	public static boolean isHardJustUnlocked() {
		return hardJustUnlocked;
	}
	public static void selectDifficultyLow() {
		difficulty = 0;
	}
	public static void selectDifficultyHigh() {
		difficulty = 1;
	}
	public static final void unlockHard() {
		hardUnlocked = true;
		hardJustUnlocked = true;
		levelUnlocked[18] = true;
	}
	public static final void initProjection() {
		mapWidthFixed = toMapUnits(13 * mapWidth);
		mapHeightFixed = toMapUnits(13 * mapRows);
		mapOriginX = isqrt(13 * mapRows * 13 * mapRows >> 1);
		int tileWidth = 13;
		int tileHeight = 17;
		tileDiv = divFixed(tileWidth << 12, tileHeight << 12);
	}
	public static final int toMapUnits(int value) {
		return value * 69632 / 13;
	}
	public static final int toPixels(int value) {
		return value * 13 / 69632;
	}
	public static final void screenToMap(int x, int y) {
		int scaledX = toMapUnits(x - mapOriginX);
		int scaledY = toMapUnits(y);
		int termX1 = sinScaled(-45 + 90, scaledX);
		int termY1 = sinScaled(-45, scaledY);
		int termY2 = sinScaled(-45 + 90, scaledY);
		int termX2 = sinScaled(-45, scaledX);
		unprojectedX = termX1 - termY1;
		unprojectedY = termY2 + termX2;
	}
	public static final void project(int x, int y) {
		int termX1 = sinScaled(45 + 90, x);
		int termY1 = sinScaled(45, y);
		int termY2 = sinScaled(45 + 90, y);
		int termX2 = sinScaled(45, x);
		cameraX = toPixels(termX1 - termY1) + mapOriginX;
		cameraY = toPixels(termY2 + termX2);
	}
	// Rounds a fixed-point map coordinate to the nearest cell.
	public static final int toCell(int value) {
		return value / 69632 + (value % 69632 > 34816 ? 1 : 0);
	}
	public static final int cellXToFixed(int cell) {
		return cell * 69632;
	}
	public static final int cellYToFixed(int cell) {
		return cell * 69632;
	}
	public static final long packCell(int x, int y) {
		return (long) cellXToFixed(x) << 32 | cellYToFixed(y) & 0xffffffffL;
	}
	public static final int stepScale(int dx, int dy, int limit) {
		int absX = dx < 0 ? -dx : dx;
		int absY = dy < 0 ? -dy : dy;
		int estimate;
		if ((estimate = max((absX + absY << 1) / 3, max(absX, absY))) > limit) {
			return divFixed(estimate, limit);
		}
		return 4096;
	}
	public static final boolean isWithinRadius(int dx, int dy, int radius) {
		if (mulFixed(dx, dx) + mulFixed(dy, dy) <= mulFixed(radius, radius)) {
			return true;
		}
		return false;
	}
	public static final void initEntities() {
		if (unitTypes == null) {
			entityRight = new int[90 + 35];
			entityBottom = new int[90 + 35];
			unitTypes = new byte[90 + 35];
			entityLeft = new int[90 + 35];
			entityTop = new int[90 + 35];
			entityWidth = new int[90 + 35];
			costs = new int[90 + 35];
			entityDelay = new int[90 + 35];
			entityLinks = new int[90 + 35];
			drawOrder = new int[90 + 35];
			entityDirection = new byte[30];
			lastMoveTime = new int[30];
			unitAnimFrame = new byte[30];
			unitSquad = new byte[30];
			unitAction = new byte[30];
			stateChangeTime = new int[30];
			unitActionTarget = new int[30];
			unitHitPoints = new byte[30];
			unitCooldown = new int[30];
			lastDx = new int[90 + 35];
			lastDy = new int[90 + 35];
			targetY = new int[30];
			targetX = new int[30];
			squadSize = new int[30];
			squadGoalTile = new byte[30];
			squadMode = new byte[30];
			modeChangeTime = new int[30];
			orderTargetX = new int[35];
			orderTargetY = new int[35];
			durations = new int[35];
			enemyFlags = new int[35];
			orderTime = new int[35];
			orderHeading = new int[35];
			orderEntity = new int[35];
			unitAlive = new byte[60];
			labelTable = new String[5];
		}
		resetEntities();
	}
	public static final void resetEntities() {
		for (int i = 0; i < 90 + 35; i++) {
			entityRight[i] = -1;
			entityBottom[i] = -1;
			unitTypes[i] = -1;
			entityLeft[i] = -1;
			entityTop[i] = -1;
			entityLinks[i] = -1;
			drawOrder[i] = -1;
			entityDelay[i] = 2147483647;
		}
		for (int i = 0; i < 30; i++) {
			unitAnimFrame[i] = 0;
			entityDirection[i] = 1;
			unitSquad[i] = -1;
			unitActionTarget[i] = -1;
			squadSize[i] = 0;
			targetX[i] = -1;
			targetY[i] = -1;
			lastMoveTime[i] = 0;
			squadGoalTile[i] = -1;
			squadMode[i] = 0;
			unitCooldown[i] = -1;
		}
		clearHudMessages();
		unitCounter = 0;
		soldierCount = 0;
		orderCount = 0;
		cargoCount = 0;
		lastEntityUpdateTime = 0;
		lastLevelTime = 0;
		activeIndex = -1;
		buildSlot = -1;
		escapedCount = 0;
		heroUnit = -1;
		focusSlot = -1;
		bossUnit = -1;
		canFire = false;
		loadedFlag = true;
	}
	public static final void scheduleRespawn(int x, int y) {
		int slot = spawnOrder(54, 1, x, y, -1, -1, -1, -1, -1);
		selectedX = x;
		selectedY = y;
		if (slot != -1) {
			entityDelay[slot] = 1600;
			return;
		}
		spawnUnit(0, x, y, (byte) 0);
		levelClock.start();
	}
	public static final void scheduleLevelEnd() {
		releaseUnits();
		if (activeIndex == -1) {
			scheduleSlot(61);
			return;
		}
		int slot;
		if ((slot = spawnOrder(55, 1, entityRight[activeIndex], entityBottom[activeIndex], -1, -1, -1, -1, -1)) != -1) {
			entityDelay[slot] = 1600;
			removeEntity(activeIndex);
			return;
		}
		scheduleSlot(61);
	}
	public static final void updateEntities() {
		int now = getGameTime();
		if (playerControlEnabled) {
			updateUnits();
			updateSoldiers();
		}
		updateOrders();
		int oddFrame = (animFrame & 1) == 1 ? 1 : 0;
		for (int slot = 0; slot < 90 + 35; slot++) {
			if (unitTypes[slot] != -1) {
				if (entityDelay[slot] != 2147483647) {
					entityDelay[slot] -= now - lastEntityUpdateTime;
					if (entityDelay[slot] < 0 && expireEntity(slot)) {
						continue;
					}
				}
				if (slot >= 90) {
					int order = slot - 90;
					if (unitTypes[slot] >= 62 && unitTypes[slot] <= 69 || unitTypes[slot] == 14) {
						if (oddFrame != 0) {
							scaleProjectile(slot);
						}
						applyProjectileHits(slot);
					}
					if (unitTypes[slot] == 71) {
						int startTime = orderTime[order];
						if (durations[order] == 0 && now - startTime > 500) {
							spawnExplosion(2, entityRight[activeIndex] - (entityWidth[activeIndex] >> 1), entityBottom[activeIndex] - (costs[activeIndex] >> 1));
							durations[order]++;
						}
						else if (durations[order] == 1 && now - startTime > 500 && activeIndex != -1) {
							int spawned;
							if ((spawned = spawnOrder(47, getTableValue(9, 0, 0), entityRight[activeIndex], entityBottom[activeIndex], -1, -1, -1, 0, -1)) != -1) {
								entityDelay[spawned] = 500;
							}
							entityDelay[activeIndex] = 250;
							durations[order]++;
						}
					}
				}
			}
		}
		sortDrawOrder();
		lastEntityUpdateTime = now;
	}
	public static final boolean expireEntity(int slot) {
		byte type;
		if ((type = unitTypes[slot]) >= 0 && type <= 10) {
			project(entityRight[slot], entityBottom[slot]);
			if (type == 7) {
				spawnExplosion(4, entityRight[slot], entityTop[slot]);
			}
			else if (type != 0) {
				int camX;
				int camY;
				Effect.spawnPuffs((camX = cameraX) << 12, (camY = cameraY) << 12, 1000, 1024, slot);
				for (int n = 0; n < 3; n++) {
					int offsetX = -7 + randomBelow(15);
					int offsetY = -7 + randomBelow(15);
					drawAt(60, cameraX + offsetX, cameraY + offsetY, randomBelow(5));
				}
			}
		}
		else if (type == 64) {
			spawnExplosion((durations[slot - 90] << 1) / 30, entityRight[slot], entityBottom[slot]);
		}
		else if (type == 53) {
			alertAllEnemies();
		}
		else if (type == 49) {
			awardPointsAt(durations[slot - 90], slot);
		}
		else if (type == 71) {
			if (livesLeft <= 0 && !levelLost) {
				loseLevel();
			}
			else if (!levelLost) {
				scheduleRespawn(entityRight[slot], entityBottom[slot]);
			}
		}
		else if (type == 54) {
			spawnUnit(0, entityRight[slot], entityBottom[slot], (byte) 0);
			if (loadedFlag) {
				int currentLevel;
				if ((currentLevel = getCurrentLevel()) != 9 && currentLevel != 16) {
					showHudMessage(0);
				}
				loadedFlag = false;
			}
			else {
				levelClock.start();
			}
		}
		else if (type == 55) {
			scheduleSlot(61);
		}
		else if (type == 58) {
			byte tileIndex;
			locateTileData(tileIndex = (byte) durations[slot - 90]);
			int spawned;
			if ((spawned = spawnOrder(57, 1, mapOffsetX, mapOffsetY, -1, -1, -1, tileIndex, -1)) != -1) {
				entityDelay[spawned] = 1600;
			}
			else {
				ScriptInterpreter.spawnSprite(10, 1, tileIndex, (byte) -1, (byte) -1, (byte) 10, true);
			}
		}
		else if (type == 57) {
			ScriptInterpreter.spawnSprite(10, 1, (byte) durations[slot - 90], (byte) -1, (byte) -1, (byte) 10, true);
		}
		else if (type == 59) {
			applyExplosion(6, entityRight[slot], entityBottom[slot], true);
			locateTileData(81);
			project(mapOffsetX, mapOffsetY);
			cameraY += 13;
			int counter = 0;
			for (int row = 0; row < 8; row++) {
				int rowX = cameraX - row * 90 / 10;
				int rowY = cameraY - row * 90 / 10;
				for (int col = 0; col < 8; col++) {
					int tileX = rowX + col * 90 / 10;
					int tileY = rowY - col * 90 / 10;
					drawAt(41, tileX, tileY, 0);
					if (row < 3) {
						int burstX = tileX + (13 + randomBelow(13));
						int burstY = tileY + (13 + randomBelow(13));
						int copyX = burstX;
						int copyY = burstY;
						Effect.spawnBurst(burstX << 12, burstY << 12, 2000, 9);
					}
				}
			}
		}
		else if (type == 50 && durations[slot - 90] == queuedTarget) {
			applyQueuedTarget();
			entityDelay[slot] = 2147483647;
			return false;
		}
		removeEntity(slot);
		return true;
	}
	public static final void updateUnits() {
		int now;
		if (playerControlEnabled && activeIndex != -1 && !levelLost) {
			now = getLevelTime();
			int fifthFrame = animFrame % 5 == 0 ? 1 : 0;
			int fourthFrame = (animFrame & 3) == 0 ? 1 : 0;
			for (int unit = 0; unit < 30; unit++) {
				int slot = unit + 60;
				if (fourthFrame != 0 && unitTypes[slot] != -1 && entityDelay[slot] == 2147483647) {
					if (focusSlot != -1 && slot == activeIndex) {
						locateTileData(focusSlot);
						if (isWithinRadius(mapOffsetX - (entityRight[slot] - (entityWidth[slot] >> 1)), mapOffsetY - (entityBottom[slot] - (costs[slot] >> 1)), pickupRadius)) {
							scheduleLevelEnd();
						}
					}
					if (slot != activeIndex) {
						switch (unitAction[unit]) {
							case 2:
								break;
							case 4:
								if (now > stateChangeTime[unit] + 500) {
									setEntityAction(unit, (byte) 0, -1, false);
									if (squadMode[unitSquad[unit]] != 7) {
										setEntityMode(unitSquad[unit], (byte) 7, unit, false);
									}
								}
								break;
							case 5:
								if (now > stateChangeTime[unit] + 5000) {
									setEntityAction(unit, (byte) 0, -1, false);
								}
								break;
							case 9:
								if (now > stateChangeTime[unit] + 12000) {
									setEntityAction(unit, (byte) 11, -1, true);
								}
								break;
							case 11:
								if (stateChangeTime[unit] + 500 < now) {
									setEntityAction(unit, (byte) 0, -1, false);
								}
								break;
							case 12:
								if (now > stateChangeTime[unit] + 6000) {
									setEntityAction(unit, (byte) 11, -1, true);
								}
								break;
							default: {
								byte group;
								int dx = targetX[group = unitSquad[unit]] - entityRight[slot];
								int dy = targetY[group] - entityBottom[slot];
								if (squadMode[group] == 8 && isWithinRadius(dx, dy, 101769)) {
									setEntityMode(group, (byte) 10, unit, false);
								}
								else if (isWithinRadius(dx, dy, 32137)) {
									locateTileData(squadGoalTile[group]);
									if (targetX[group] == mapOffsetX && targetY[group] == mapOffsetY) {
										removeEntity(slot);
										escapedCount++;
										if (gamePhase <= 1 && escapedCount > getLevelLimit()) {
											loseLevel();
										}
										else {
											showHudMessage(3);
										}
									}
									else if (squadMode[group] != 9) {
										byte tileData;
										if (pendingUnit != -1 && (tileData = getObjectTile(toCell(targetX[group]), toCell(targetY[group]))) == 31 && collectItem(slot)) {
											continue;
										}
										targetX[group] = mapOffsetX;
										targetY[group] = mapOffsetY;
									}
								}
							}
								break;
						}
					}
				}
				if (squadSize[unit] > 0) {
					if (squadMode[unit] != 5 || modeChangeTime[unit] + 5000 >= now) {
						if (squadMode[unit] == 2 && modeChangeTime[unit] + 500 < now) {
							int itemSlot = chooseUnitTarget(unit);
							setEntityMode(unit, unitTypes[itemSlot] < 6 ? (byte) 7 : (byte) 8, itemSlot - 60, false);
						}
					}
					if (fifthFrame != 0 && squadMode[unit] == 10) {
						for (int member = 0; member < 30; member++) {
							int memberSlot = member + 60;
							if (unitTypes[memberSlot] != -1 && unitSquad[member] == unit) {
								int delay = soldierFireDelays[difficulty];
								if (unitTypes[memberSlot] >= 8) {
									delay = heavySoldierFireDelays[difficulty];
								}
								if (unitAction[member] == 0) {
									unitAnimFrame[member] = 4;
									enemyShoot(member, chooseUnitTarget(member));
								}
								else if (unitAction[member] == 2 && now > stateChangeTime[member] + delay) {
									unitAnimFrame[member] = 4;
									int target;
									if ((target = unitActionTarget[member]) != -1) {
										target = chooseUnitTarget(member);
									}
									if (target != -1) {
										long packed;
										int angle = angleOf(packed = (long) (entityRight[target] - entityRight[memberSlot]) << 32
										                          | entityBottom[target] - entityBottom[memberSlot] & 0xffffffffL);
										if (unitTypes[memberSlot] == 10) {
											// three shots spread 20 degrees apart
											int spreadAngle = angle - 20;
											for (int shot = 0; shot < 3; shot++) {
												long angleVector = packAngleVector(360 - spreadAngle, shotRange);
												int startX = entityRight[memberSlot];
												long angleA = angleVector;
												int aimX = startX + (int) (angleVector >> 32);
												int startY = entityBottom[memberSlot];
												long angleB = angleVector;
												spawnOrder(67, toMapUnits(2), entityRight[memberSlot], entityBottom[memberSlot], aimX, startY + (int) angleVector, member, -1, 0);
												spreadAngle += 20;
											}
										}
										else {
											long angleVector = packAngleVector(360 - angle, shotRange);
											int startX = entityRight[memberSlot];
											long angleA = angleVector;
											int aimX = startX + (int) (angleVector >> 32);
											int startY = entityBottom[memberSlot];
											long angleB = angleVector;
											spawnOrder(67, toMapUnits(2), entityRight[memberSlot], entityBottom[memberSlot], aimX, startY + (int) angleVector, member, -1, 0);
										}
										stateChangeTime[member] = now;
										int flash;
										if ((flash = spawnOrder(60, toMapUnits(2), entityRight[memberSlot], entityBottom[memberSlot], -1, -1, member, -1, 0)) != -1) {
											entityDelay[flash] = 150;
										}
										setDirection(member, (byte) dominantAxisBits(entityLeft[target] - entityLeft[memberSlot], entityTop[target] - entityTop[memberSlot]), false);
									}
								}
							}
						}
					}
				}
			}
		}
	}

	private static int stackPointer;
	private static int soundVolumeLevel = 3;
	private static int savedVolumeLevel = 3;
	private static int imageTotal;
	private static int keyBuffer;
	private static int drawFlags;
	private static int languageTotal;
	public static final int baseSpeed;
	public static final int fastSpeed;
	public static final int defaultSpeed;
	public static final int probeSpeed;
	public static final int mediumSpeed;
	public static int heroHealth;
    public static int prevAngle;
	public static int[] highScores;
	public static int actionDelayMax;
	public static int deathCount;
	public static boolean newHighScore;
	public static boolean heroRespawning;
	public static int lastSpawnTick;
	public static int nextWaveIn;
	
	public static int pendingTarget2;
	public static int destX;
	public static int destY;
    public static int cursorScreenX;
    public static int cursorScreenY;
	public static int currentTarget;
	public static int queuedTarget;
	public static int nextTarget;
	public static int angle;
	public static int angularVelocity;
	public static int pendingTarget;
	public static boolean levelFinished;
	public static boolean fireEnabled;
	public static String resultText;
	public static int enemyCount;
	public static int shotCount;
	public static int hitCount;
	public static int maxCombo;
    public static Stopwatch gameClock;
    public static int fromA;
	public static int fromB;
	public static int toB;
    public static int startTick;
    public static int eventMask;

    public static final String getPickupName() {
        int i = 216 + pickupKind - 2;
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
        playerControlEnabled = false;
        queuedTarget = -1;
        nextTarget = -1;
        AppTHQdahc.pendingTarget2 = -1;
        AppTHQdahc.currentTarget = 2;
        AppTHQdahc.pendingTarget = -1;
    }


    public static final void enablePlayerControl() {
		AppTHQdahc.playerControlEnabled = true;
	}

	public static final void disablePlayerControl() {
		AppTHQdahc.playerControlEnabled = false;
	}

	public static final void updateAngle() {
        int t;
        if ((t = -AppTHQdahc.dxFromBits(getDirectionMask(false))) != 0 && AppTHQdahc.signum(AppTHQdahc.angularVelocity) == -AppTHQdahc.signum(t)) {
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
        if (!playerControlEnabled || heroRespawning) {
            return;
        }
        updateAngle();
        updateTarget(false);
        updateIfMoving();
        if (weaponType == -1) {
            return;
        }
        if (!AppTHQdahc.isFirePressed()) {
            return;
        }
        if (AppTHQdahc.isWeaponReady()) {
            AppTHQdahc.fireWeapon();
        }
    }

    public static final void updateTarget(boolean bl) {
        long l;
        if (bl || AppTHQdahc.angularVelocity != 0) {
            l = AppTHQdahc.packAngleVector(AppTHQdahc.angle, shotRange);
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
            project(AppTHQdahc.selectedX, AppTHQdahc.selectedY);
            int k = AppTHQdahc.cameraX;
            int t = AppTHQdahc.cameraY;
            project(AppTHQdahc.destX, AppTHQdahc.destY);
            AppTHQdahc.cursorScreenX = k - (k - AppTHQdahc.cameraX) / 11;
            AppTHQdahc.cursorScreenY = t - (t - AppTHQdahc.cameraY) / 11;
        }
    }

    public static final void updateSquadTarget() {
        if (AppTHQdahc.activeIndex != -1) {
            long l = AppTHQdahc.packAngleVector(AppTHQdahc.normalizeAngle(AppTHQdahc.angle - 180), 69632);
            byte b = AppTHQdahc.unitSquad[AppTHQdahc.activeIndex - 60];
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
            updateSquadTarget();
        }
    }

    public static final int getAimedAngle() {
        return AppTHQdahc.angle + AppTHQdahc.randomBelow(1 + (AppTHQdahc.angularVelocity < 0 ? -AppTHQdahc.angularVelocity : AppTHQdahc.angularVelocity)) * AppTHQdahc.signum(AppTHQdahc.angularVelocity);
    }

    public static final void queueTarget(int target) {
        if (currentTarget == target || levelLost) {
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
            AppTHQdahc.refreshSlots();
        }
    }

    public static void applyQueuedTarget() {
        if (AppTHQdahc.activeIndex != -1) {
            byte b = AppTHQdahc.unitSquad[AppTHQdahc.activeIndex - 60];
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
        AppTHQdahc.updateIfMoving();
    }

    public static final void loadLevel() {
        prepareLevel();
        AppTHQdahc.readEntryBytes("/levels", getCurrentLevel(), false);
        int i = 0;
        AppTHQdahc.mapWidth = AppTHQdahc.buffer[i++];
        AppTHQdahc.mapRows = AppTHQdahc.buffer[i++];
        AppTHQdahc.initProjection();
        i = AppTHQdahc.readTiles(i);
        i = AppTHQdahc.readEntities(i);
        ScriptInterpreter.loadScript(i);
        startStage();
    }

    public static final void clearLevelState() {
        AppTHQdahc.refreshScreen();
        AppTHQdahc.clearMap();
        Effect.resetState();
        AppTHQdahc.clearHudMessages();
        resultText = null;
    }

    public static final void loseLevel() {
        AppTHQdahc.levelLost = true;
        AppTHQdahc.cancelQueue();
        AppTHQdahc.disablePlayerControl();
        resultText = getName(226);
        AppTHQdahc.showHudMessage(0);
    }

    public static final void showResult() {
        escapedCount += nextWaveIn;
        levelFinished = true;
        newHighScore = true;
        AppTHQdahc.cancelQueue();
        AppTHQdahc.disablePlayerControl();
        if (AppTHQdahc.isMissionFailed()) {
            resultText = getName(226);
        } else {
            resultText = getName(225);
        }
        AppTHQdahc.showHudMessage(0);
    }

    private static final void prepareLevel() {
        levelFinished = false;
        levelLost = false;
        heroRespawning = false;
        gamePhase = 0;
        AppTHQdahc.resetStats();
        ScriptInterpreter.initBuffers();
        AppTHQdahc.clearHudMessages();
        AppTHQdahc.initEntities();
    }

    private static final void startStage() {
        fireEnabled = levelUnlocked[17 + AppTHQdahc.difficulty * 18];
        AppTHQdahc.resetMotion();
        AppTHQdahc.resetScores();
        AppTHQdahc.sortDrawOrder();
        livesLeft = difficulty == 0 ? 3 : 2;
        AppTHQdahc.locateTileData(2);
        selectedX = AppTHQdahc.mapOffsetX;
        selectedY = AppTHQdahc.mapOffsetY;
        AppTHQdahc.updateTarget(true);
    }

    private static final int readEntities(int i) {
        byte b = AppTHQdahc.buffer[i++];
        int j = 0;
        while (j < b) {
            spawnEntry(AppTHQdahc.buffer[i++], AppTHQdahc.toMapUnits((AppTHQdahc.buffer[i++] << 2) * 13 / 17 - 6), AppTHQdahc.toMapUnits((AppTHQdahc.buffer[i++] << 2) * 13 / 17 - 6));
            ++j;
        }
        return i;
    }

    private static final void spawnEntry(byte b, int y, int x) {
        switch (b) {
            case 42: {
                AppTHQdahc.spawnObject(13, AppTHQdahc.toMapUnits(6), AppTHQdahc.toMapUnits(6), y, x);
                break;
            }
            case 69: {
                heroUnit = spawnObject(16, toMapUnits(8), toMapUnits(8), y, x);
                heroHealth = 5;
                break;
            }
            case 55: {
                AppTHQdahc.spawnObject(29, AppTHQdahc.toMapUnits(4), AppTHQdahc.toMapUnits(4), y, x);
                break;
            }
            case 71: {
                AppTHQdahc.spawnObject(17, AppTHQdahc.toMapUnits(6), AppTHQdahc.toMapUnits(6), y, x);
                break;
            }
            case 70: {
                AppTHQdahc.spawnObject(18, AppTHQdahc.toMapUnits(6), AppTHQdahc.toMapUnits(6), y, x);
                break;
            }
            case 73: {
                AppTHQdahc.spawnObject(19, AppTHQdahc.toMapUnits(6), AppTHQdahc.toMapUnits(6), y, x);
                break;
            }
            case 72: {
                AppTHQdahc.spawnObject(20, AppTHQdahc.toMapUnits(6), AppTHQdahc.toMapUnits(6), y, x);
                break;
            }
            case 74: {
                AppTHQdahc.spawnObject(21, AppTHQdahc.toMapUnits(3), AppTHQdahc.toMapUnits(3), y, x);
                break;
            }
            case 44: {
                AppTHQdahc.spawnObject(22, AppTHQdahc.toMapUnits(7), AppTHQdahc.toMapUnits(7), y, x);
                break;
            }
            case 56: {
                AppTHQdahc.spawnObject(23, AppTHQdahc.toMapUnits(5), AppTHQdahc.toMapUnits(5), y, x);
                break;
            }
            case 51:
            case 52:
            case 53:
            case 54: {
                AppTHQdahc.spawnObject(24 + (b - 51), AppTHQdahc.toMapUnits(4), AppTHQdahc.toMapUnits(4), y, x);
                break;
            }
            case 43: {
                AppTHQdahc.spawnObject(70, AppTHQdahc.toMapUnits(13), AppTHQdahc.toMapUnits(13), y, x);
                break;
            }
            case 79: {
                AppTHQdahc.spawnObject(12, AppTHQdahc.toMapUnits(13), AppTHQdahc.toMapUnits(6), y, x);
                break;
            }
            case 78: {
                AppTHQdahc.spawnObject(11, AppTHQdahc.toMapUnits(6), AppTHQdahc.toMapUnits(13), y, x);
                break;
            }
            case 57: {
                AppTHQdahc.spawnObject(28, AppTHQdahc.toMapUnits(11), AppTHQdahc.toMapUnits(11), y, x);
                break;
            }
            case 75: {
                AppTHQdahc.spawnObject(45, AppTHQdahc.toMapUnits(6), AppTHQdahc.toMapUnits(13), y, x);
                // this entry also leaves a tile on the map
                AppTHQdahc.setObjectTile(y / 69632 + (y % 69632 > 34816 ? 1 : 0), x / 69632 + (x % 69632 > 34816 ? 1 : 0), b);
                break;
            }
            case 77: {
                AppTHQdahc.spawnObject(46, AppTHQdahc.toMapUnits(39), AppTHQdahc.toMapUnits(39), y, x);
                break;
            }
            case 66: {
                AppTHQdahc.spawnObject(38, AppTHQdahc.toMapUnits(6), AppTHQdahc.toMapUnits(13), y, x);
                break;
            }
            case 67: {
                AppTHQdahc.spawnObject(39, AppTHQdahc.toMapUnits(6), AppTHQdahc.toMapUnits(13), y, x);
                break;
            }
            case 64: {
                AppTHQdahc.spawnObject(36, AppTHQdahc.toMapUnits(13), AppTHQdahc.toMapUnits(6), y, x);
                break;
            }
            case 65: {
                AppTHQdahc.spawnObject(37, AppTHQdahc.toMapUnits(13), AppTHQdahc.toMapUnits(6), y, x);
                break;
            }
            case 60:
            case 61:
            case 62:
            case 63: {
                AppTHQdahc.spawnObject(32 + (b - 60), AppTHQdahc.toMapUnits(6), AppTHQdahc.toMapUnits(6), y, x);
                break;
            }
            case 59: {
                AppTHQdahc.spawnObject(31, AppTHQdahc.toMapUnits(6), AppTHQdahc.toMapUnits(18), y, x);
                break;
            }
            case 47: {
                AppTHQdahc.spawnObject(42, AppTHQdahc.toMapUnits(43), AppTHQdahc.toMapUnits(15), y, x);
                break;
            }
            case 45: {
                AppTHQdahc.spawnObject(40, AppTHQdahc.toMapUnits(42), AppTHQdahc.toMapUnits(16), y, x);
                break;
            }
            case 46: {
                AppTHQdahc.spawnObject(41, AppTHQdahc.toMapUnits(14), AppTHQdahc.toMapUnits(48), y, x);
                break;
            }
            case 48: {
                AppTHQdahc.spawnObject(43, AppTHQdahc.toMapUnits(14), AppTHQdahc.toMapUnits(46), y, x);
                break;
            }
            case 49: {
                AppTHQdahc.spawnObject(44, AppTHQdahc.toMapUnits(41), AppTHQdahc.toMapUnits(14), y, x);
                break;
            }
            default: {
                int n = y / 69632 + (y % 69632 > 34816 ? 1 : 0);
                int n2 = x / 69632;
                AppTHQdahc.setObjectTile(n, n2 + (x % 69632 > 34816 ? 1 : 0), b);
            }
        }
    }

    private static final int readTiles(int i) {
        int y = 0;
        while (y < mapRows) {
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
        AppTHQdahc.setGroundTile(i, j, tile);
    }

    public static final int firstLockedLevel() {
        int b = 18;
        if (difficulty == 0) {
            int i = 0;
            while (i < 18) {
                if (!levelUnlocked[i]) {
                    b = i;
                    break;
                }
                ++i;
            }
        } else {
            int i = 0;
            while (i < 18) {
                if (!levelUnlocked[18 + i]) {
                    b = i;
                    break;
                }
                ++i;
            }
        }
        return b;
    }

    public static int maxLevel() {
        return firstLockedLevel();
    }

    public static final String getLevelLabel(int i) {
        AppTHQdahc.startLogBuffer(getName(247));
        AppTHQdahc.replacePlaceholder(logBuffer, 0, String.valueOf(i + 1));
        return logBuffer.toString();
    }

    public static String levelName(int index) {
        return getLevelLabel(index);
    }

    public static void selectFirstUnlocked() {
        for (int i = 0; i < 18 && levelUnlocked[i + AppTHQdahc.difficulty * 18]; ++i) {
            count = i;
        }
    }

    public static String buildScoreLabel() {
        AppTHQdahc.startLogBuffer(getName(220));
        AppTHQdahc.replacePlaceholder(logBuffer, 0, String.valueOf(AppTHQdahc.getHighScore(count)));
        if (levelFlawless[AppTHQdahc.count + AppTHQdahc.difficulty * 18]) {
            AppTHQdahc.replacePlaceholder(logBuffer, 1, getName(221));
        } else {
            AppTHQdahc.replacePlaceholder(logBuffer, 1, "");
        }
        return AppTHQdahc.logBuffer.toString();
    }

    public static void applySelection() {
        int n = AppTHQdahc.stepIndex(count, AppTHQdahc.firstLockedLevel(), true, AppTHQdahc.isDownPressed(false) ? 1 : (AppTHQdahc.isUpPressed(false) ? -1 : 0));
        if (n != count) {
            count = n;
            AppTHQdahc.clearHeldKeys();
            AppTHQdahc.markDirty(true);
            AppTHQdahc.refreshSlots();
        }
    }

    public static final void buildCaption(int i) {
        AppTHQdahc.startLogBuffer(getName(92 + i));
        AppTHQdahc.replacePlaceholder(logBuffer, 0, String.valueOf(AppTHQdahc.getLevelLimit()));
        resultText = logBuffer.toString();
    }

    public static boolean isMissionWon() {
        return levelFinished && !AppTHQdahc.isMissionFailed();
    }

    public static final boolean isMissionFailed() {
        if (!levelLost && (livesLeft > 0 || heroRespawning || activeIndex != -1)) {
            switch (gamePhase) {
                case 0:
                case 1: {
                    if (AppTHQdahc.getLevelLimit() < escapedCount) {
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
            enemyCount = AppTHQdahc.getLevelLimit();
        }
    }

    public static final int getLevelLimit() {
        return AppTHQdahc.getTableValue(8, AppTHQdahc.getCurrentLevel(), AppTHQdahc.difficulty == 0 ? 0 : 1);
    }

    public static final void resetStats() {
        shotCount = 0;
        hitCount = 0;
        maxCombo = 0;
        deathCount = 0;
    }

    public static String getSummaryText() {
        return buildSummary();
    }

    public static final String buildSummary() {
        int n = 0;
        if (shotCount > 0) {
            n = hitCount * 100 / shotCount;
        }
        AppTHQdahc.startLogBuffer(getName(222));
        AppTHQdahc.replacePlaceholder(AppTHQdahc.logBuffer, 28, getName(228));
        int level;
        if ((level = AppTHQdahc.getCurrentLevel()) != 9) {
            if (level == 8 || level == 13) {
                AppTHQdahc.replacePlaceholder(AppTHQdahc.logBuffer, 20, getName(237));
                AppTHQdahc.replacePlaceholder(AppTHQdahc.logBuffer, 21, getName(238));
            } else {
                AppTHQdahc.replacePlaceholder(AppTHQdahc.logBuffer, 20, getName(229));
                AppTHQdahc.replacePlaceholder(AppTHQdahc.logBuffer, 21, getName(escapedCount <= 0 ? 231 : 230));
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
        AppTHQdahc.replacePlaceholder(AppTHQdahc.logBuffer, 12, String.valueOf(totalScore));
        AppTHQdahc.replacePlaceholder(AppTHQdahc.logBuffer, 0, String.valueOf(escapedCount));
        AppTHQdahc.replacePlaceholder(AppTHQdahc.logBuffer, 1, String.valueOf(AppTHQdahc.getEscapeBonus()));
        AppTHQdahc.replacePlaceholder(AppTHQdahc.logBuffer, 2, String.valueOf(AppTHQdahc.getEscapeBonus()));
        AppTHQdahc.replacePlaceholder(AppTHQdahc.logBuffer, 3, String.valueOf(n));
        AppTHQdahc.replacePlaceholder(AppTHQdahc.logBuffer, 4, String.valueOf(AppTHQdahc.getAccuracyBonus()));
        AppTHQdahc.replacePlaceholder(AppTHQdahc.logBuffer, 5, String.valueOf(AppTHQdahc.getAccuracyBonus()));
        AppTHQdahc.replacePlaceholder(AppTHQdahc.logBuffer, 6, String.valueOf(maxCombo));
        AppTHQdahc.replacePlaceholder(AppTHQdahc.logBuffer, 7, String.valueOf(AppTHQdahc.getComboBonus()));
        AppTHQdahc.replacePlaceholder(AppTHQdahc.logBuffer, 8, String.valueOf(-enemyCount + AppTHQdahc.getLevelLimit()));
        AppTHQdahc.replacePlaceholder(AppTHQdahc.logBuffer, 9, String.valueOf(AppTHQdahc.getExtraCargoBonus()));
        AppTHQdahc.replacePlaceholder(AppTHQdahc.logBuffer, 10, String.valueOf(livesLeft));
        AppTHQdahc.replacePlaceholder(AppTHQdahc.logBuffer, 11, String.valueOf(AppTHQdahc.getSurvivalBonus()));
        AppTHQdahc.replacePlaceholder(AppTHQdahc.logBuffer, 26, String.valueOf(lastScore));
        return AppTHQdahc.logBuffer.toString();
    }

    public static final int getEscapeBonus() {
        if (escapedCount <= 0) {
            return 500;
        }
        return -100 * escapedCount;
    }

    public static final int getAccuracyBonus() {
        if (shotCount == 0) {
            return 0;
        }
        int n = hitCount * 100 / shotCount;
        if (n >= 100) {
            return 3000;
        }
        return AppTHQdahc.max(n - 40, 0) * 25;
    }

    public static final int getComboBonus() {
        return maxCombo * 100;
    }

    public static final int getExtraCargoBonus() {
        int n = 0;
        n = enemyCount < 0 ? -enemyCount : 0;
        return n * 300;
    }

    public static final int getSurvivalBonus() {
        return livesLeft * (AppTHQdahc.difficulty == 1 ? 10000 : 5000);
    }

    public static final void resetLevelProgress() {
        if (levelUnlocked == null) {
            levelUnlocked = new boolean[36];
            levelFlawless = new boolean[36];
        }
        int b = 0;
        while (b < 18) {
            levelUnlocked[b] = false;
            levelUnlocked[b + 18] = false;
            levelFlawless[b] = false;
            levelFlawless[b + 18] = false;
            ++b;
        }
        levelUnlocked[0] = true;
        fastMode = true;
        count = 0;
    }

    public static final void startTimers() {
        gameClock.start();
        if (!heroRespawning) {
            levelClock.start();
        }
    }

    public static final void pauseTimers() {
        gameClock.pause();
        if (!heroRespawning) {
            levelClock.pause();
        }
    }

    public static final void resetTimers() {
        gameClock.reset();
        if (!heroRespawning) {
            levelClock.reset();
        }
    }

    public static final void updateGame() {
        ++animFrame;
        gameClock.accumulate();
        levelClock.accumulate();
        if (!levelFinished && consumePendingEvent()) {
            AppTHQdahc.sortDrawOrder();
            return;
        }
        if (activeIndex != -1 && !heroRespawning && (levelLost || levelFinished) && cargoCount == 0) {
            scheduleLevelEnd();
        }
        if (levelLost && cargoCount == 0) {
            scheduleSlot(61);
        }
        ScriptInterpreter.update();
        AppTHQdahc.updateEntities();
        AppTHQdahc.updateMotion();
        AppTHQdahc.updateWeapons();
        Effect.tick(AppTHQdahc.getGameTime());
        AppTHQdahc.updateCamera();
        lastLevelTime = levelClock.elapsed;
    }

    public static boolean isLevel16() {
        return AppTHQdahc.getCurrentLevel() == 16;
    }

    public static boolean isLevel17() {
        return AppTHQdahc.getCurrentLevel() == 17;
    }

    public static boolean isLevelFinished() {
        return levelFinished;
    }

    public static void advanceCount() {
        midlet.recordLevelResult();
        ++count;
    }

    public static String getHelpTitle() {
        return getName(64);
    }

    public static String getHelpBody() {
        return getName(65);
    }

    public static String getVictoryText() {
        return getName(244);
    }

    public static boolean isSelectedLevelUnlocked() {
        return levelUnlocked[count + difficulty * 18];
    }

    public static boolean isLevel17NewlyUnlocked() {
        return fireEnabled != levelUnlocked[17 + difficulty * 18];
    }

    public final void recordLevelResult() {
        fastMode = false;
        hardJustUnlocked = false;
        if (!demoMode) {
            AppTHQdahc.computeFinalScore();
        }
        if (AppTHQdahc.isMissionWon()) {
            if (AppTHQdahc.getCurrentLevel() < 16) {
                levelUnlocked[1 + AppTHQdahc.getCurrentLevel() + difficulty * 18] = true;
            } else if (!hardUnlocked) {
                unlockHard();
            }
            if (deathCount == 0) {
                levelFlawless[AppTHQdahc.getCurrentLevel() + difficulty * 18] = true;
            }
            int n = 0;
            while (n < 16) {
                if (!levelFlawless[n + difficulty * 18]) return;
                ++n;
            }
            levelUnlocked[17 + difficulty * 18] = true;
        }
    }

    public static boolean cheatsEnabled;
    public static int screenWidth;
    public static int screenHeight;
    public static int menuIndex;
    public static int menuOffset;
    private static int bannerState;
    private static int objectCount;
    public static int scrollX;
    public static int scrollY;
    private static int pointerStartY;
    private static int dragDistance;
    private static int keyRepeatTimer;
    private static int keyRepeatCode;
    private static int inputLock;
    public static int[] unitHealth;
    public static boolean useAltPalette;
    public static int selectionCount;
    private static int menuScroll;
    private static int menuScrollTarget;
    public static int waveIndex;
    public static int selectedBox;
    public static int scoreTotal;
    public static int highScore;
    public static int bossHealth;
    private static final int levelCount;
    public static boolean bonusUnlocked;
    public static int gameStage;
    private static byte[] targetSpotFrames;
    public static boolean stateChanged;

    // Stores the two flag tables and the bonus flag, one byte per flag
    public static final int writeProgress(byte[] data, int offset) {
        for (int i = 0; i < 18; i++) {
            data[offset++] = (byte) (AppTHQdahc.levelUnlocked[i] ? 1 : 0);
            data[offset++] = (byte) (AppTHQdahc.levelUnlocked[i + 18] ? 1 : 0);
            data[offset++] = (byte) (AppTHQdahc.levelFlawless[i] ? 1 : 0);
            data[offset++] = (byte) (AppTHQdahc.levelFlawless[i + 18] ? 1 : 0);
        }
        data[offset++] = (byte) (AppTHQdahc.bonusUnlocked ? 1 : 0);
        return offset;
    }

    public static final int readProgress(byte[] data, int offset) {
        for (int i = 0; i < 18; i++) {
            AppTHQdahc.levelUnlocked[i] = data[offset++] == 1;
            AppTHQdahc.levelUnlocked[i + 18] = data[offset++] == 1;
            AppTHQdahc.levelFlawless[i] = data[offset++] == 1;
            AppTHQdahc.levelFlawless[i + 18] = data[offset++] == 1;
        }
        AppTHQdahc.bonusUnlocked = data[offset++] == 1;
        return offset;
    }

    public final void shutdown() {
        stopMusic();
        releaseMedia();
    }

    public final void loadResources() {
        loadMap();
        playLevelMusic();
        clearPressedKeys();
        clearHeldKeys();
    }

    // Cheat codes, only honoured when cheats are enabled
    public static void applyCheatCode(int state) {
        if (AppTHQdahc.cheatsEnabled) {
            int drawState = getMode();
            switch (state) {
                case 22680:
                    if (AppTHQdahc.bossUnit != -1) {
                        AppTHQdahc.bossHealth = 1;
                        AppTHQdahc.unitAction[AppTHQdahc.bossUnit - 60] = (byte) AppTHQdahc.bossHealth;
                        return;
                    }
                    return;
                case 26214:
                    AppTHQdahc.newHighScore = true;
                    return;
                case 13680:
                    for (int i = 0; i < 17; i++) {
                        AppTHQdahc.levelUnlocked[i] = true;
                        if (i < 16) {
                            AppTHQdahc.levelFlawless[i] = true;
                        }
                    }
                    AppTHQdahc.levelFlawless[16] = false;
                    return;
                case 4369:
                    if (drawState == 5) {
                        showResult();
                    }
                    return;
                case 13696:
                    for (int i2 = 0; i2 < 18; i2++) {
                        AppTHQdahc.levelUnlocked[i2] = true;
                    }
                    return;
                case 13697:
                    unlockHard();
                    for (int i3 = 0; i3 < 18; i3++) {
                        AppTHQdahc.levelUnlocked[i3 + 18] = true;
                    }
                    return;
                case 21381:
                    if (drawState == 5) {
                        ScriptInterpreter.paused = true;
                        AppTHQdahc.enemyCount = 0;
                        AppTHQdahc.levelFlawless[AppTHQdahc.count] = true;
                        return;
                    }
                    return;
                case 21573:
                    unlockHard();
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

    public static final int getGameTime() {
        return AppTHQdahc.gameClock.elapsed;
    }

    public static final int getLevelTime() {
        return AppTHQdahc.levelClock.elapsed;
    }

    public final void unloadLevel() {
        clearLevelState();
        closeLevel();
    }

    public static final void initGame() {
        initTargetSpots();
        AppTHQdahc.gameStage = 1;
    }

    public static void startLevel() {
        if (AppTHQdahc.gameStage < 1) {
            initGame();
        }
        initEntities();
        AppTHQdahc.gameStage = 2;
    }

    public final void loadMap() {
        if (AppTHQdahc.gameStage < 2) {
            startLevel();
        }
        loadLevel();
        AppTHQdahc.gameStage = 3;
        Effect.resetPool();
    }

    public static void updateLogic() {
        resetTimers();
    }

    public static void showMenu() {
        pauseTimers();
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
        freeMapImage();
        AppTHQdahc.gameStage = 1;
    }

    public static final void initTargetSpots() {
        if (AppTHQdahc.targetSpotFrames == null) {
            AppTHQdahc.targetSpotFrames = new byte[16];
        }
        randomizeTargetSpots();
    }

    public static final void randomizeTargetSpots() {
        for (int i = 0; i < 16; i++) {
            AppTHQdahc.targetSpotFrames[i] = (byte) randomBelow(5);
        }
    }

    public static final void drawCursor() {
        if (AppTHQdahc.activeIndex != -1) {
            if (AppTHQdahc.weaponType == -1) {
                AppTHQdahc.graphics.setColor(6684774);
                drawLineSegment(AppTHQdahc.graphics, AppTHQdahc.cursorScreenX - 3, AppTHQdahc.cursorScreenY, AppTHQdahc.cursorScreenX + 3, AppTHQdahc.cursorScreenY);
                drawLineSegment(AppTHQdahc.graphics, AppTHQdahc.cursorScreenX, AppTHQdahc.cursorScreenY - 3, AppTHQdahc.cursorScreenX, AppTHQdahc.cursorScreenY + 3);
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
        selectFrameAt(!AppTHQdahc.useAltPalette ? 1688905702441010L : 1689266479693874L, 0, 0);
        if ((playerHealth = getGameTime()) > AppTHQdahc.deathTime + 1500) {
            int j;
            int x = (116 - ((j = AppTHQdahc.livesLeft) * 15)) >> 1;
            for (int i = 0; i < j; i++) {
                if (i + 1 != j || playerHealth < AppTHQdahc.deathTime + 3250 || ((AppTHQdahc.animFrame & 1) == 0 && playerHealth < AppTHQdahc.deathTime + 4250)) {
                    drawEntry(AppTHQdahc.graphics, 10, x, AppTHQdahc.screenHeight >> 1);
                }
                x += 15;
            }
        }
        popClip();
    }

    public static final void drawMessageBox() {
        if (AppTHQdahc.buildSlot != -1) {
            selectFrameAt(AppTHQdahc.enemyFlags[AppTHQdahc.buildSlot - 90] == 1 ? 1688905702441010L : 1689266479693874L, 0, 0);
            drawWrappedText(AppTHQdahc.graphics, 0, 0, AppTHQdahc.screenWidth, AppTHQdahc.screenHeight, getMessage(), 4, 4, 3);
            popClip();
        }
    }

    public static final void drawTargetSpots() {
        locateObjectTile(AppTHQdahc.selectedBox);
        int cursorMapX = AppTHQdahc.cursorMapX;
        int cursorMapY = AppTHQdahc.cursorMapY;
        int idx = 0;
        int flicker = getGameTime() % 500 > 450 ? 1 : 0;
        for (int y = cursorMapY - 1; y <= cursorMapY + 2; y++) {
            for (int x = cursorMapX - 1; x <= cursorMapX + 2; x++) {
                project(cellXToFixed(x), cellYToFixed(y));
                if (flicker != 0 && randomBelow(100) < 30) {
                    AppTHQdahc.targetSpotFrames[idx] = (byte) randomBelow(5);
                }
                drawEntryAt(AppTHQdahc.graphics, 74, AppTHQdahc.cameraX, AppTHQdahc.cameraY, AppTHQdahc.targetSpotFrames[idx]);
                idx++;
            }
        }
    }

    public static final void drawWaveCell(int color, int x, int y, int size) {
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

    public static final void drawGroundTile(Graphics g, int tileX, int tileY, int x, int y) {
        byte flag = getGroundTile(tileX, tileY);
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
        int playerHealth = getGameTime();
        int enemyHealth = getLevelTime();
        Graphics graphics = AppTHQdahc.graphics;
        project(mapX, mapY);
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
                } else if (getCurrentLevel() >= 15) {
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
                    if (AppTHQdahc.unitAction[unit] == 2) {
                        if (AppTHQdahc.animFrame % 12 == 0) {
                            Effect.spawnSpiral((cameraX + 6) << 12, ((cameraY - 13) - 6) << 12, 2000, 1024, 9);
                            Effect.spawnSpiral((cameraX - 6) << 12, ((cameraY - 13) - 6) << 12, 2000, 1024, 9);
                        }
                    } else if (AppTHQdahc.unitAction[unit] == 1 && AppTHQdahc.animFrame % 12 == 0) {
                        Effect.spawnBurst((cameraX + 6) << 12, ((cameraY - 13) - 6) << 12, 2000, 9);
                        Effect.spawnBurst((cameraX - 6) << 12, ((cameraY - 13) - 6) << 12, 2000, 9);
                    }
                    // Blinks while the unit is still cooling down
                    if (AppTHQdahc.gameStage != 4 && AppTHQdahc.unitCooldown[unit] >= enemyHealth && ((AppTHQdahc.animFrame >> 1) & 1) != 1) {
                        return;
                    }
                    byte kind = AppTHQdahc.unitAnimFrame[unit];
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
                drawEntryAt(graphics, 52, cameraX, (cameraY - 3) - height, AppTHQdahc.pickupKind - 2);
                return;
            case 16:
                if (AppTHQdahc.unitAlive[id] > 0) {
                    int cameraY2 = cameraY + 6;
                    int c1 = sinScaled(playerHealth >> 2, 1);
                    drawEntryAt(graphics, 65, cameraX, cameraY2 - 3, ((AppTHQdahc.animFrame >> 4) & 1) == 1 ? 0 : 1);
                    int q2 = sinScaled((playerHealth >> 2) + 90, 2);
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
                    ScriptInterpreter.drawExplosion(cameraX, cameraY, dur << 3, playerHealth - spawn, 1000 * dur, spawn);
                    return;
                }
                return;
            case 52:
                drawString(5, String.valueOf(AppTHQdahc.durations[id - 90]), cameraX, cameraY, 3);
                return;
            case 54:
            case 57:
                drawBeam(cameraX, cameraY, AppTHQdahc.entityDelay[id], false);
                return;
            case 55:
            case 56:
            case 58:
                drawBeam(cameraX, cameraY, AppTHQdahc.entityDelay[id], true);
                return;
            case 60:
                int idx;
                if ((idx = AppTHQdahc.orderEntity[id - 90]) != -1) {
                    project(AppTHQdahc.entityRight[idx += 60], AppTHQdahc.entityBottom[idx]);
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
                drawProjectile(id, type, mapX, mapY, cameraX, cameraY);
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
        if ((class2 = AppTHQdahc.squadMode[AppTHQdahc.unitSquad[unit3]]) == 2) {
            drawEntryAt(graphics, 51, cameraX, cameraY3, 0);
        }
        byte kind2 = AppTHQdahc.unitAnimFrame[unit3];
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

    public static Display display;




    public static int previewFontIndex = -1;

    private static char charTable;

    private static boolean switchingScreen;


    


    public static int actionDelay;
    


    public static int curB;
    public static int toA;

    public static int[] reelOffsets;

    public static int[] reelSpeeds;
    private static int reelsStoppedAt;
    public static int[] delays;
    private static int scrollPos;
    public static boolean gameLinkEnabled;
    private static int pendingFlags;

    public static final void drawBeam(int dx, int dy, int dz, boolean flag) {
        if (flag) {
            dz = 1600 - dz;
        }
        int time = getGameTime();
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
                drawLineSegment(graphics, headX >> 12, headY >> 12, tailX >> 12, tailY >> 12);
            }
        }
    }

    public static final void drawProjectile(int id, int dy, int dx, int dy2, int dx2, int dy3) {
        int order = id - 90;
        int kind = dy - 62;
        dy3 -= 6;
        Graphics graphics = AppTHQdahc.graphics;
        switch (kind) {
        case 0:
            {
                project(entityRight[id], entityBottom[id]);
                int fromX = cameraX;
                int fromY = cameraY;
                project(orderTargetX[order], orderTargetY[order]);
                ScriptInterpreter.drawChainBolt(fromX, fromY, cameraX, cameraY, orderTime[order]);
                return;
            }
        case 1:
        case 4:
            if (activeIndex != -1) {
                project(dx, dy2);
                ScriptInterpreter.drawTrail(cameraX, cameraY - toPixels(costs[id] >> 1), durations[order], orderTime[order], kind == 4, toPixels(entityWidth[id]));
                return;
            }
            break;
        case 2:
            graphics.setColor(0);
            drawEntryAt(graphics, 61, dx2, dy3, getGameTime() / 200 & 1);
            return;
        case 5:
            drawEntryAt(graphics, 59, dx2, dy3, getGameTime() / 200 & 1);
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

    public static final void drawGameView() {
        selectFrameAt(8388768L, 0, 0);
        if (gameStage >= 2) {
            drawScene();
        }
        if (heroRespawning) {
            drawHud();
        }
        if ((!heroRespawning || levelLost) && !Effect.cutscenePlaying) {
            drawMessageBox();
        }
        popClip();
    }

    public static final void drawScene() {
        graphics.drawImage(mapImage, mapLeft - scrollX, mapTop - scrollY, 20);
        graphics.translate(-scrollX, -scrollY);
        if (selectedBox != -1) {
            drawTargetSpots();
        }
        renderEntities();
        if (playerControlEnabled) {
            drawCursor();
        }
        Effect.dispatchAll();
        graphics.translate(scrollX, scrollY);
        if (selectedBox != -1) {
            selectFrameAt(13792325400395796L, 0, sinScaled(getGameTime() >> 1, 3));
            drawEntry(graphics, 73, screenWidth >> 1, screenHeight >> 1);
            drawTextLine(0, String.valueOf(strikeDelay / 1000), 3);
            popClip();
        }
    }

    public static final void initPalette() {
        if (reelSpeeds == null) {
            reelSpeeds = new int[3];
            reelOffsets = new int[3];
        }
        toA = paletteA[0];
        toB = paletteB[0];
        curA = toA;
        savedIndex = toA;
        curB = toB;
        fromB = toB;
        resetSpeeds();
    }

    public static void resetSpeeds() {
        for (int i = 0; i < 3; i++) {
            reelSpeeds[i] = 234;
            reelOffsets[i] = 0;
        }
        reelsStoppedAt = -1;
        startDrops();
    }

    public static void advancePalette() {
        pickNextColor();
    }

    public static final void pickNextColor() {
        int pick;
        do {
            pick = randomBelow(5);
        } while (paletteA[pick] == savedIndex);
        toA = paletteA[pick];
        toB = paletteB[pick];
    }

    public static final void updateFade() {
        int blend;
        blend = getScreenTime() * 100 / 500;
        if ((blend = min(100, blend)) < 100 && savedIndex != toA) {
            curA = blendColors(savedIndex, 100 - blend, toA, blend);
            curB = blendColors(fromB, 100 - blend, toB, blend);
            return;
        }
        if (savedIndex != toA) {
            finishBlend();
            savedIndex = toA;
            fromB = toB;
            curA = toA;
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
            drawLineSegment(graphics, i3, i3, i3 + i2, i3);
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
            drawLineSegment(graphics, i3, screenHeight - i3 - 1, i3 + i2, screenHeight - i3 - 1);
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

    public static final void drawSpeakerPortrait() {
        int wave = sinScaled(getScreenTime() >> 1, 1);
        int entry;
        switch (currentSpeaker()) {
            case 0:
                selectFrameAt(563310733492281L, 0, wave);
                entry = 53;
                break;
            case 1:
            case 2:
                selectFrameAt(23362783847055417L, 0, wave);
                entry = currentSpeaker() == 1 ? 54 : 55;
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
                drawLineSegment(graphics, x - 1, y, x + 1, y);
                drawLineSegment(graphics, x, y - 1, x, y + 1);
                break;
                
            case 3:  // Medium plus sign
            case 9:
                drawLineSegment(graphics, x - 2, y, x + 2, y);
                drawLineSegment(graphics, x, y - 2, x, y + 2);
                break;
                
            case 4:  // Large plus with filled center
            case 8:
                drawLineSegment(graphics, x - 4, y, x + 4, y);
                drawLineSegment(graphics, x, y - 4, x, y + 4);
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
            if (reelSpeeds[i] != 0) {
                return false;
            }
        }
        return true;
    }

    public static final void updateReels(boolean skip) {
        int numReels = 3;
        
        if (!skip && allIdle()) {
            if (reelsStoppedAt == -1) {
                reelsStoppedAt = getScreenTime();
            } else if (reelsStoppedAt + 250 < getScreenTime()) {
                // the reels end the loading screen: the loader's next run starts anew (queues its events: the save)
                locked = false;
                scheduleSlot(59);
            }
        }
        
        int threshold = loadProgress[1];
        int width = loadProgress[0];
        
        for (int reel = 0; reel < numReels; reel++) {
            int base = reel * 30;
            reelOffsets[reel] = reelOffsets[reel] + reelSpeeds[reel] * 75;
            int pos = reelOffsets[reel] / 1000;
            int reelThreshold = (reel * width) / numReels;
            
            if (!skip && reelThreshold < threshold && reelSpeeds[reel] != 0) {
                int wrapped = pos % 168;
                reelSpeeds[reel] -= reelSpeeds[reel] > 130 ? (reelSpeeds[reel] * 1) / 10 : (reelSpeeds[reel] * 1) / 50;
                reelSpeeds[reel] = max(0, reelSpeeds[reel]);
                if (Math.abs(wrapped) <= 3 && reelSpeeds[reel] < 130) {
                    reelSpeeds[reel] = 0;
                    reelOffsets[reel] = 0;
                }
            }
            
            int visibleCells = 5;
            int cellWidth = 20;
            int partialOffset = 9;
            
            selectFrameAt(6755721565241390L, base, 0);
            fillClip(16777215);
            
            for (int cell = 0; cell <= visibleCells; cell++) {
                int reelCellY = partialOffset + ((pos + cell * 28) % 168);
                int cellType = (skip && cell == 0) ? 3 : cell;
                drawReelCell(2, reelCellY, cellType);
                
                if (reelCellY + (cellWidth + 5) > 168) {
                    drawReelCell(2, reelCellY - 168, cellType);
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
                graphics.setColor(paletteB[type - 1]);
                fillRectangle(graphics, x, y, 20, 25);
                break;
        }
    }

    public static final void initDelays() {
        delays = new int[21];
    }

    public static final void startDrops() {
        if (startTick == 0) {
            startTick = getTime();
            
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
            int t = getTime() - startTick;
            selectFrameAt(8388768L, 0, 0);
            int col = 0;
            int stripCount = 20;
            int cellSpacing = 12;
            int waveScale = 600;
            
            for (int x = 6; x < screenWidth << 1; x += cellSpacing + (col + 1)) {
                int dropX = (x + sinScaled(t >> 1, screenWidth / 3) / 100) % screenWidth;
                int offsetX = sinScaled((t >> 2) + ((x * waveScale) >> 7), 6);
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
        TextScroller scroller = getActiveScroller();
        if (scroller == null) {
            return;
        }
        selectFrameAt(3377983195185220L, 0, 0);
        scroller.draw(graphics);
        popClip();
        if (withStripes) {
            selectFrameAt(6755992146870275L, 0, 0);
            if (TextScroller.isActive()) {
                drawTopStripes();
            }
            popClip();
            selectFrameAt(6755652844453891L, 0, 0);
            if (TextScroller.hasPrevious()) {
                drawBottomStripes();
            }
            popClip();
        }
    }

    public static final void drawOverlayPanels() {
        TextScroller scroller;
        
        scroller = getActiveScroller();
        
        if (scroller.autoScroll) {
            selectFrameAt(3377983195185220L, 0, 0);
            scroller.draw(graphics);
        } else {
            drawOverlay(false);
            selectFrameAt(6755992146870275L, 0, 0);
            if (TextScroller.isActive()) {
                drawTopStripes();
            }
            popClip();
            
            selectFrameAt(6755652844453891L, 0, 0);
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
        if (getListCommand(screen) == 26) {
            return 0x20000000 | (0x5000 | getSoundVolume());
        }
        return 0;
    }

    public static final void drawListPage(boolean animate) {
        int itemCount = getListSize();
        int level = getListSelection();
        selectFrameAt(442390020127L, 0, 0);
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
        int rank = min(pageSize * getScreenTime() / 500, pageSize);

        for (int nextIdx = 0; nextIdx < rank; nextIdx++) {
            drawRow(animate, nextIdx + scrollPos, nextIdx);
        }
        popClip();
        if (scrollPos > 0) {
            selectFrameAt(6755828938113027L, 0, 0);
            drawBottomStripes();
            popClip();
        }
        if (scrollPos < getListSize() - 3) {
            selectFrameAt(6755992146870275L, 0, 0);
            drawTopStripes();
            popClip();
        }
    }

    private static final int drawRow(boolean animate, int item, int row) {
        int selected = item == getListSelection() ? 1 : 0;
        int rowY = 0 + row * 9;
        if (getListSelection() < item) {
            rowY += 4;
        }
        int font = selected != 0 ? 3 : 6;
        startLogBuffer(getListLabel(item));
        replacePlaceholder(logBuffer, 0, String.valueOf(getSoundVolume()));
        if (getMode() == 30 && levelFlawless[item + difficulty * 18]) {
            logBuffer.append(" *");
        }
        String label = logBuffer.toString();
        if (label.equals(getName(48))) {
            label = defaultLabel;
        }
        int labelWidth = textWidth(font, label);
        selectFrameAt(selected != 0 ? 3378142108975117L : 3378142108975113L, 0, rowY);
        int rowData = getListRowData(item);
        if ((rowData & 0xf0000000) == 536870912) {
            drawString(font, label, 0, screenHeight >> 1, 6);
            labelWidth += 2;
            int barsId = rowData >> 12 & 0xffff;
            drawEntryAt(graphics, barsId, labelWidth, screenHeight - getFrameHeight(barsId) >> 1, rowData & 0xfff);
            labelWidth += getFrameWidth(barsId);
        } else if ((rowData & 0xf0000000) == 268435456) {
            int iconId = selected != 0 ? 7 : 6;
            int iconX = 0 - ((getFrameWidth(iconId) >> 1) + 8);
            drawEntryAt(graphics, iconId, iconX, (screenHeight - getFrameHeight(iconId) >> 1) + 1, rowData & 1);
            drawString(font, label, iconX + (getFrameWidth(iconId) + 4), screenHeight >> 1, 6);
        } else {
            drawString(font, label, 0, screenHeight >> 1, 6);
        }
        popClip();
        if (selected != 0) {
            selectFrameAt(442390020109L, 0, rowY);
            int height = getFontHeight(0);
            int barStart = 12 + labelWidth + height / 3;
            int visibleCells = 1 + (128 - barStart) / 9;
            int animParam = getTime() / 3;
            for (int cell = 0; cell < visibleCells; cell++) {
                int stripOffset = 5 + sinScaled(animParam + ((barStart * 600) >> 7), height / 6);
                drawWaveCell(curB, barStart, stripOffset, 8);
                barStart += 9;
            }
            int pos = 2;
            for (int n = 0; n < 2; n++) {
                int stripOffset = 5 + sinScaled(animParam + ((pos * 600) >> 7), height / 6);
                drawWaveCell(curB, pos, stripOffset, 8);
                pos -= 9;
            }
            popClip();
        }
        return labelWidth;
    }

    public static final void drawCurrentColor() {
        fillClip(curA);
    }

	private static byte[][] fontInfo;
	private static int lastCommand;
	public static int[] valueTable;
	public static int scriptWakeTime;
	public static boolean connected;
	public static int stateValue;
	public static int[] settings;
	public static String gameUrl;
	private static boolean urlOpened;
	private static boolean liveUrlOpened;

	public static final void drawLabel(String s, boolean b, boolean f) {
		Graphics g = graphics;

		selectFrameAt(s == null ? 4503745662615607L : 3377746971983890L, 0, 0);

		if (s == null) {
			drawEntryAligned(g, 0, 0, 0, screenWidth, screenHeight, 0);
		} else {
			if (f == false) {
				drawWrappedText(g, 0, 0, screenWidth, screenHeight, s, 3, 3, 24);
			} else {
				drawWrappedText(g, 0, 0, screenWidth, screenHeight, s, 6, (b ? 0 : 6), 24);
			}
		}

		popClip();
	}

	public static final void drawCounter() {
		selectFrameAt(8388619L, 0, 0);
		selectFrameAt(18014407103479815L, 0, 0);
		drawTextLine(5, String.valueOf(totalScore), 10);
		popClip();
		popClip();
	}

	public static final void drawMessage(String s, boolean showImage) {
		selectFrameAt(showImage ? 3378150698909727L : 3377983195185220L, 0, 0);
		drawWrappedText(graphics, 0, 0, screenWidth, screenHeight, s, 0, 6, 17);
		popClip();
	}

	public static final void drawTextPanel(boolean showCenterText, boolean partialClearing) {
		if (partialClearing) {
			updateTextColor();
		}

		// soft keys
		if (showCenterText) {
			selectFrameAt(459569889318L, 0, 0);
			fillClip(volume);
			popClip();
		} else {
			selectFrameAt(412325249073L, 0, 0);
			fillClip(10027161);
			popClip();
		}

		// option buttons
		if (partialClearing == false) {
			TextScroller lg = getActiveScroller();
			lg.draw(graphics);

			if (!showCenterText) {
				selectFrameAt(6755828938113027L, 0, 0);
				if (TextScroller.hasPrevious()) {
					drawBottomStripes();
				}
				popClip();

				selectFrameAt(6755992146870275L, 0, 0);
				if (TextScroller.isActive()) {
					drawTopStripes();
				}
				popClip();
			}
		}

		if (showCenterText) {
			drawSpeakerPortrait();
		}
	}

	public static final void drawSoftKeyBar(boolean full) {
		selectFrameAt(639958515723L, 0, 0);

		if (full && gameStage > 1 && getMode() != 5) {
			fillClip(1118549);
		}

		selectFrameAt(845064888254473L, 0, 0);
		String s = getLeftSoftKeyLabel();
		String s2 = getRightSoftKeyLabel();

		drawTextLine(0, s, 6);
		drawTextLine(0, s2, 10);
		popClip();

		popClip();
	}

	public static final void drawLoadingText(String s1, boolean reels) {
		selectFrameAt(549764202514L, 0, 0);
		drawTextLine(6, s1, 3);
		popClip();

		updateReels(reels);
	}

	public static final void drawScreenTitle(String s) {
		selectFrameAt(8388619L, 0, 0);
		fillClip(1118549);
		if (s != null && s.length() > 0) {
			selectFrameAt(844424938127369L, 0, 0);
			drawTextLine(0, s, 3);
			popClip();
		}
		popClip();
	}

	public static final void showStatus() {
		showIfChanged(getName(74 + getCurrentLevel()), false, false);

		if (isEnabled() || savedIndex != count) {
			savedIndex = count;
		}

		final int pageCount = firstLockedLevel();
		// arrows towards the previous and the next page
		if (count > 0) {
			selectFrameAt(6755828938113027L, 0, 0);
			drawBottomStripes();
			popClip();
		}
		if (count < pageCount - 1) {
			selectFrameAt(6755992146870275L, 0, 0);
			drawTopStripes();
			popClip();
		}

		if (getScreenTime() > 500) {
			selectFrameAt(3377970310283300L, 0, 0);
			drawWrappedText(graphics, 0, 0, screenWidth, screenHeight, buildScoreLabel(), 0, 6, 24);
			popClip();
		}
	}

	/**
	 * Redraws the screen only when it is enabled or the current screen has
	 * changed since the last call.
	 */
	public static final void showIfChanged(String label, boolean showImage, boolean allDisplays) {
		if (isEnabled() || savedIndex != getListSelection()) {
			drawPageFrame(label, showImage, allDisplays, false);
			savedIndex = getListSelection();
			drawListPage(allDisplays);
		}
	}

	public static final void drawPageFrame(String label, boolean showImage, boolean menuMode, boolean keepButtons) {
		resetSpeeds();
		if (menuMode) {
			drawGameScreen();
			drawScreenTitle(label);
			if (!keepButtons) {
				selectFrameAt(412325249073L, 0, 0);
				fillClip(curA);
				popClip();
			}
		} else {
			fillClip(curA);
			drawDrops();
			if (getScreenTime() > 500) {
				drawLabel(label, showImage, getMode() == 30);
			}

			if (connected && getMode() == 1) {
				String s = getName(250);
				selectFrameAt(8388619L, 0, 0);
				fillClip(1118549);
				drawTextLine(6, s, 17);
				popClip();
			}
		}

		drawSoftKeyBar(menuMode);
	}

	public static final void showIfActive(String label, boolean showImage, boolean allDisplays) {
		if (isEnabled()) {
			drawPageFrame(label, showImage, allDisplays, false);
		}
	}

	public static final void showScrolledPage(String label, boolean showImage, boolean allDisplays) {
		if (isEnabled()) {
			drawPageFrame(label, showImage, allDisplays, false);

			if (getScreenTime() > 500) {
				drawOverlay(true);
			}
		}
	}

	public static final void showAndRefresh(String label, boolean showImage) {
		if (isEnabled()) {
			drawPageFrame(label, showImage, false, false);
		}
		drawOverlayPanels();
	}

	public static final void showPageWithMessage(String label, boolean showImage, String title, boolean drawFlag) {
		if (isEnabled()) {
			drawPageFrame(label, showImage, drawFlag, false);
		}
		drawMessage(title, false);
	}

	public static final void showLoadingText(String help) {
		if (isEnabled()) {
			fillClip(curA);
		}

		drawLoadingText(help, true);
	}

	public static final void showLoadingWithDrops(String footer) {
		if (isEnabled()) {
			fillClip(curA);
			drawDrops();
		}

		drawLoadingText(footer, false);
	}

	public static final void drawGameScreen() {
		drawGameView();
		drawCounter();
		drawSoftKeyBar(true);
	}

	public static final void showTitle(String s) {
		if (isEnabled()) {
			drawGameView();
			drawCounter();
			drawScreenTitle(s);
			drawSoftKeyBar(true);
		}

		drawTextPanel(false, false);
	}

	public static final void showDialogueOverGame() {
		if (isFullRedraw()) {
			drawGameView();
			drawCounter();
			drawScreenTitle("");
			drawSoftKeyBar(true);
		}

		drawTextPanel(true, false);
	}

	public static final void showDialogueOverBackground() {
		if (isFullRedraw()) {
			drawPageFrame(null, false, false, true);
			drawSoftKeyBar(false);
		}

		drawTextPanel(true, false);
	}

	public static void showOrPrompt(String string, boolean showImage) {
		if (isFullRedraw()) {
			drawGameScreen();
			drawScreenTitle("");
		}

		if (string != null) {
			drawMessage(string, true);
			return;
		}
		drawTextPanel(showImage, false);
	}

	public static void restartMenu() {
		drawGameScreen();
		drawScreenTitle("");

		if (isFullRedraw()) {
			drawSoftKeyBar(true);
		}
	}

	public static void drawDialogueBoxFrame(boolean fontedTitlebar) {
		if (fontedTitlebar) {
			drawGameScreen();
			drawScreenTitle("");
		} else {
			drawPageFrame(null, false, false, true);
		}

		drawTextPanel(true, true);
		drawSoftKeyBar(fontedTitlebar);
	}

	public static final void drawCenteredText(String footer) {
		if (isEnabled()) {
			fillClip(curA);
			drawSoftKeyBar(false);
			selectFrameAt(8388768L, 0, 0);
			drawWrappedText(graphics, 0, 0, screenWidth, screenHeight, footer, 0, 0, 3);
			popClip();
		}
	}

	public static final void checkGameLink() {
		String links = null;
		if ((links = midlet.getAppProperty("GameLinkEnabled")) != null && "TRUE".equals(links)) {
			gameLinkEnabled = true;
			final String currentLanguage = getCurrentLanguage();
			gameUrl = midlet.getAppProperty("GameUrl-" + currentLanguage);
			if ((links = midlet.getAppProperty("GameLinkName-" + currentLanguage)) != null) {
				defaultLabel = unescapeUnicode(links);
			}
		} else {
			gameLinkEnabled = false;
		}
	}

	public static final int defaultMaskValue() {
		return 0;
	}

	public static void showGameLinkPage() {
		showScrolledPage(defaultLabel, true, false);
	}

	public static boolean isGameLinkEnabled() {
		return gameLinkEnabled;
	}

	public final void openGameUrl() {
		try {
			platformRequest(gameUrl);
			urlOpened = true;
		} catch (Exception e) {
			// the link simply stays unopened
		}
	}

	public final void leaveLevel() {
		unloadLevel();
		resetTimers();
		setPauseBlocked(true);
	}

	public static void showDemoLoadingBar() {
		loadProgress[0] = 128;
		loadProgress[1] = (min(getScreenTime(), getScreenDuration()) << 7) / getScreenDuration();

		showLoadingText(getName(1));
	}

	public final void backToMenu() {
		setPauseBlocked(false);
		playMenuMusic();
	}

	public static String buildGameLinkText() {
		final StringBuffer help = new StringBuffer();
		if (urlOpened) {
			help.append(getName(63));
		} else {
			help.append(getName(62));
		}
		replacePlaceholder(help, 0, gameUrl);
		return help.toString();
	}

	public static void showBlankBeforeResults() {
		drawCurrentColor();
		drawSoftKeyBar(false);
	}

	public static void showLevelEntitiesLoading() {
		showLoadingWithDrops(getName(1));
	}

	public static void showFirstLoading() {
		showLoadingText(getName(1));
	}

	public static void showLoadingNamedLevel() {
		final String s = getLevelLabel(count);
		startLogBuffer(getName(3));
		replacePlaceholder(logBuffer, 0, s);
		showLoadingWithDrops(logBuffer.toString());
	}

	public static void showMainMenu() {
		showIfChanged(null, false, false);
	}

	public static void showOptions() {
		showIfChanged(getName(37), true, false);
	}

	public static void showLevelList() {
		showIfChanged(getName(42), true, false);
	}

	public static void showLevelListOverGame() {
		showIfChanged(getName(42), true, true);
	}

	public static void showQuitGamePrompt() {
		drawCenteredText(getName(11));
	}

	public static void showResettingProgress() {
		showLoadingText(null);
	}

	public static void showAboutBanner() {
		showIfActive(getName(45), true, false);
	}

	public static void showVersionPage() {
		showScrolledPage(getName(45), true, false);
	}

	public static void showHelpTopic() {
		showScrolledPage(getHelpTopicTitle(), true, false);
	}

	public static void showHelpTopicOverGame() {
		showTitle(getHelpTopicTitle());
	}

	public static void showQuitMissionPrompt() {
		drawCenteredText(getName(219));
	}

	public static void showMissionBanner() {
		showIfActive(getName(4), true, false);
	}

	public static void showHowToPlay() {
		showAndRefresh(getName(4), true);
	}

	public static void showNextNarratorPage() {
		showAndRefresh(getName(4), true);
		drawLabel(getName(4), true, getMode() == 30);
	}

	public static void showTipsPage() {
		showAndRefresh(getName(4), true);
	}

	public static void showOptionsTitle() {
		drawPageFrame(getName(37), false, false, false);
	}

	public static void showResetPrompt() {
		drawCenteredText(getName(12));
	}

	public static void showMenusLoading() {
		showLoadingWithDrops(getName(1));
	}

	public static void showRestartingLevel() {
		final String s = getLevelLabel(count);
		startLogBuffer(getName(2));
		replacePlaceholder(logBuffer, 0, s);
		showLoadingWithDrops(logBuffer.toString());
	}

	public static void showGameScreen() {
		drawGameScreen();
	}

	public final void showDialogueBoxClosing() {
		restartMenu();
	}

	public final void showSpeakerBoxOpening() {
		drawDialogueBoxFrame(true);
	}

	public final void showIntroBoxOpening() {
		drawDialogueBoxFrame(true);
	}

	public static void showSpeakerText() {
		showDialogueOverGame();
	}

	public static void showSpeakerTextContinued() {
		showDialogueOverGame();
	}

	public static void showMissionMessage() {
		showTitle("");
	}

	public static void showPausedMenu() {
		drawGameScreen();
		showIfChanged(getName(0), false, true);
	}

	public final void showSoundOption() {
		showScrolledPage(getName(isSoundEnabled() ? 245 : 246), false, false);
	}

	public static void showNarratorTextContinued() {
		showDialogueOverBackground();
	}

	public static void showNarratorText() {
		showDialogueOverBackground();
	}

	public static void showSoundOnChoice() {
		showIfChanged(getName(245), true, false);
	}

	public static void showLevelDetails() {
		showStatus();
	}

	public static void showTotalScore() {
		startLogBuffer(getName(224));
		replacePlaceholder(logBuffer, 0, String.valueOf(totalScore));
		showPageWithMessage(getName(242), false, logBuffer.toString(), false);
	}

	public static void showSoundOffChoice() {
		showIfChanged(getName(246), true, false);
	}

	public static void showSoundSaving() {
		showLoadingWithDrops(getName(5));
	}

	public static void showOptionsSaving() {
		showLoadingWithDrops(getName(5));
	}

	public static void showFirstNarratorPage() {
		showAndRefresh(getName(4), true);
	}

	public static void showMissionReport() {
		showScrolledPage("", true, false);
	}

	public static void showDialogueWipe() {
		if (isFullRedraw()) {
			drawPageFrame(null, false, false, true);
		}
	}

	public final void showNarratorBoxOpening() {
		drawDialogueBoxFrame(false);
	}

	public final void showNarratorBoxClosing() {
		drawDialogueBoxFrame(false);
	}

	public static void showLevelFramesLoading() {
		showLoadingWithDrops(getName(1));
	}

	public static void showLoadingNamedLevelFrames() {
		final String s = getLevelLabel(count);
		startLogBuffer(getName(3));
		replacePlaceholder(logBuffer, 0, s);
		showLoadingWithDrops(logBuffer.toString());
	}

	public static void showMenusLoadingAndSave() {
		showLoadingWithDrops(getName(1));
	}

	public static void showLevelSaving() {
		showLoadingWithDrops(getName(5));
	}

	public static void showSoundChoiceSaving() {
		showLoadingWithDrops(getName(5));
	}

	public static void showRestartingLevelFrames() {
		final String s = getLevelLabel(count);
		startLogBuffer(getName(2));
		replacePlaceholder(logBuffer, 0, s);
		showLoadingWithDrops(logBuffer.toString());
	}

	public static void showDifficultyList() {
		showIfChanged(getName(243), false, false);
	}

	public static void showGameWon() {
		showScrolledPage(getName(242), false, false);
	}

	public static void showResultsBanner() {
		showScrolledPage(getName(242), false, false);
	}

	public static void showLanguageList() {
		showIfChanged(getName(41), false, false);
	}

	public static void showDemoLevelLoading() {
		showLoadingWithDrops(getName(1));
	}

	public static void showLanguageWait() {
		showLoadingWithDrops(getName(6));
	}

	public static void showGameWonLoading() {
		showLoadingWithDrops(getName(1));
	}

	public static void showLanguageTextsWait() {
		showLoadingWithDrops(getName(6));
	}

	public static void showPauseToMenuLoading() {
		showLoadingWithDrops(getName(1));
	}

	public static void showDemoBriefingLoading() {
		showLoadingWithDrops(getName(1));
	}

	public final void showRestartMissionPrompt() {
		showOrPrompt(null, false);
	}

	public final void showLeaveForLevelPrompt() {
		showOrPrompt(null, false);
	}

	public final void handleLoadEvent(int event) {
		switch (event) {
			case 1:
				saveRecordStore("dahcgd");
				return;
			case 2:
				loadRecordStore("dahcgd");
				return;
			case 16:
				initEntities();
				return;
			case 32:
				resetAllState();
				saveRecordStore("dahcgd");
				return;
			case 64:
				switchLanguage(languageIndex);
				checkGameLink();
				break;
			case 16777216:
				return;
			case 33554432:
				return;
			default:
				break;
		}
	}

	public static boolean consumeFlag(int flag) {
		boolean set;
		if (set = (pendingFlags & flag) != 0) {
			pendingFlags &= ~flag;
			loadProgress[1]++;
		}
		return set;
	}

	/** Handles the lowest pending event; returns true once none are left. */
	public final boolean dispatchPendingEvents() {
		for (int i = 0; i < 32; i++) {
			final int b = 1 << i;
			if (consumeFlag(b)) {
				handleLoadEvent(b);
				break;
			}
		}

		return pendingFlags == 0;
	}

	/** Queues the requested events and returns how many were added. */
	public static int collectEventBits(int size) {
		int flags = 0;
		int n = eventMask & 0xffffff;
		if (n != 0) {
			pendingFlags |= n;
			flags = 0 + bitCount(n);
		}

		n = defaultMaskValue();
		if (n != 0) {
			pendingFlags |= n;
			flags += bitCount(n);
		}

		return flags;
	}

	public static final void resetAllState() {
		resetVolume();
		resetLevelProgress();
		resetVolume();
		clearHighScores();
		resetSettings();
	}

	public static final int writeSaveData(byte[] bytes, int position) {
		position = saveVolume(bytes, position);
		position = writeProgress(bytes, position);
		position = writeHighScores(bytes, position);
		position = writeSettings(bytes, position);
		return position;
	}

	public static final int readSaveData(byte[] bytes, int position) {
		position = loadVolume(bytes, position);
		position = readProgress(bytes, position);
		position = readHighScores(bytes, position);
		position = readSettings(bytes, position);
		return position;
	}

	public static void loadBriefing() {
		int mask = 5 | levelGroupLoadBit();
		eventMask = 16;

		if (getScreenTime() > 1000 && isMusicPlaying()) {
			stopMusic();
		}

		if (checkAvailable(mask)) {
			eventMask = 0;
			scheduleSlot(59);
		}
	}

	public static void loadGameResources() {
		int mask = 9 | levelLoadBit();

		if (getScreenTime() > 1000 && isMusicPlaying()) {
			stopMusic();
		}

		if (checkAvailable(mask)) {
			eventMask = 0;
			scheduleSlot(59);
		}
	}

	public static void loadMenusAndSavedGame() {
		eventMask = 2;
		if (checkAvailable(1)) {
			eventMask = 0;
			scheduleSlot(59);
		}
	}

	public static void loadMenusAfterGame() {
		if (getScreenTime() > 1000 && isMusicPlaying()) {
			stopMusic();
		}

		if (checkAvailable(3)) {
			eventMask = 0;
			scheduleSlot(59);
		}
	}

	public static void runTaskWithGc() {
		if (getScreenTime() > 1000 && isMusicPlaying()) {
			stopMusic();
		}

		if (checkAvailable(16)) {
			System.gc();
			eventMask = 0;
			scheduleSlot(59);
		}
	}

	public static void loadMenusAfterGameAndSave() {
		eventMask = 1;

		if (getScreenTime() > 1000 && isMusicPlaying()) {
			stopMusic();
		}

		if (checkAvailable(3)) {
			eventMask = 0;
			scheduleSlot(59);
		}
	}

	public static void runTaskNineCopy() {
		int mask = 9 | levelLoadBit();
		eventMask = 1;

		if (getScreenTime() > 1000 && isMusicPlaying()) {
			stopMusic();
		}

		if (checkAvailable(mask)) {
			loadProgress[1] = loadProgress[0];
			eventMask = 0;
			scheduleSlot(59);
		}
	}

	public static void runTaskThirtyFive() {
		eventMask = 1;

		if (getScreenTime() > 1000 && isMusicPlaying()) {
			stopMusic();
		}
		if (checkAvailable(35)) {
			eventMask = 0;
			scheduleSlot(59);
		}
	}

	public static void loadAndResetProgress() {
		int mask = getLoadMask();
		eventMask = 32;

		if (getScreenTime() > 1000 && isMusicPlaying()) {
			stopMusic();
		}
		if (checkAvailable(mask)) {
			eventMask = 0;
			scheduleSlot(59);
		}
	}

	public static void loadAndSwitchLanguage() {
		int mask = getLoadMask();
		eventMask = 64;

		if (getScreenTime() > 1000 && isMusicPlaying()) {
			stopMusic();
		}
		if (checkAvailable(mask)) {
			eventMask = 0;
			scheduleSlot(59);
		}
	}

	public static void loadCurrentMask() {
		int mask = getLoadMask();
		if (getScreenTime() > 1000 && isMusicPlaying()) {
			stopMusic();
		}
		if (checkAvailable(mask)) {
			eventMask = 0;
			scheduleSlot(59);
		}
	}

	public static final int levelLoadBit() {
		switch (getCurrentLevel()) {
		case 0:
			return 128;
		case 1:
			return 256;
		case 2:
			return 2048;
		case 3:
			return 512;
		case 4:
			return 1024;
		case 5:
			return 4096;
		case 6:
			return 8192;
		case 7:
			return 16384;
		case 8:
			return 32768;
		case 9:
			return 512;
		case 10:
			return 131072;
		case 11:
			return 262144;
		case 12:
			return 524288;
		case 13:
			return 65536;
		case 14:
			return 1048576;
		case 15:
			return 65536;
		case 16:
			return 512;
		case 17:
			return 2048;
		default:
			return 0;
		}
	}

	public static final int levelGroupLoadBit() {
		switch (getCurrentLevel()) {
		case 3:
		case 9:
		case 16:
			return 4194304;
		case 4:
		case 8:
			return 2097152;
		case 7:
		case 12:
			return 16777216;
		case 13:
		case 14:
		case 15:
			return 8388608;
		default:
			return 0;
		}
	}

	public final void openLiveUrl() {
		try {
			String urlValue = getAppProperty("VF-Live-URL");
			if (urlValue != null) {
				platformRequest(urlValue);
				liveUrlOpened = true;
			}
		} catch (Exception e) {
			// the link simply stays unopened
		}
	}

	public final void showLiveLinkPage() {
		drawScrollerPage();
	}

	public final void showLiveLinkPageFromAbout() {
		showLiveLinkPage();
	}

	public final String buildLiveUrlText() {
		String urlValue = getAppProperty("VF-Live-URL");
		if (urlValue == null) {
			urlValue = "N/A";
		}
		if (liveUrlOpened) {
			startLogBuffer(getName(63));
		} else {
			startLogBuffer(getName(62));
		}
		replacePlaceholder(logBuffer, 0, urlValue);
		return logBuffer.toString();
	}

	public final String getLiveUrlText() {
		return buildLiveUrlText();
	}

	public static String buildCopyrightText() {
		startLogBuffer("{h}{c}");
		logBuffer.append(getName(9));
		logBuffer.append("|{h}");
		logBuffer.append(getName(10));
		logBuffer.append("||{c}");
		logBuffer.append(getName(250));
		logBuffer.append("|{c}");
		logBuffer.append(getName(251));
		return logBuffer.toString();
	}

	public static String buildCreditsText() {
		startLogBuffer("{h}{c}");
		logBuffer.append(getName(9));
		logBuffer.append("|{h}");
		logBuffer.append(getName(10));
		logBuffer.append("||{c}");
		logBuffer.append(getName(253));
		logBuffer.append("|{c}");
		logBuffer.append(getName(252));
		return logBuffer.toString();
	}

	public final void showCreditsPage() {
		drawScrollerPage();
	}

	public static void showGameHelpPage() {
		showTitle(null);
	}

	public final void showCopyrightPage() {
		drawScrollerPage();
	}

	private static void drawScrollerPage() {
		fillClip(curA);
		getActiveScroller().draw(graphics);
		drawSoftKeyBar(false);
	}

	private static byte[][] imageHeaders;
	private static byte[][] paletteData;
	private static boolean pixelBlockUnread;
	private static boolean pixelBlockLoaded;
	private static byte[][] glyphTables;
	private static Font[] fonts;

	public static final boolean hasFrame(int frame) {
		return frameRecords[frame] != null;
	}

	public static final int getFrameWidth(int frame) {
		return frameRecords[frame][6] & 0xFF;
	}

	public static final int getFrameHeight(int frame) {
		return frameRecords[frame][7] & 0xFF;
	}

	public static final Image getImage(int frame, int part) {
		int imageIndex = getPartIndex(frame, part);
		return images[imageIndex];
	}

	public static final void loadFonts() {
		readResource("/fnt");
		int pos = 3;
		byte[] data = buffer;
		pos++;
		byte glyphCount;
		glyphTables = new byte[glyphCount = data[3]][];
		for (int g = 0; g < glyphCount; g++) {
			int high;
			int len = ((high = (buffer[pos++] & 0xFF) << 8) | buffer[pos++] & 0xFF);
			glyphTables[g] = new byte[len];
			System.arraycopy(buffer, pos, glyphTables[g], 0, len);
			pos += len;
		}
		byte fontCount = buffer[pos++];
		for (int f = 0; f < fontCount; f++) {
			int high;
			int len = ((high = (buffer[pos++] & 0xFF) << 8) | buffer[pos++] & 0xFF);
			fontInfo[f] = new byte[len];
			System.arraycopy(buffer, pos, fontInfo[f], 0, len);
			pos += len;
		}
		for (int f = 0; f < 7; f++) {
			if (fontInfo[f][0] == 0) {
				byte style = fontInfo[f][1];
				fonts[f] = Font.getFont(style & 0x60, style & 7, style & 0x18);
			}
		}
	}

	public static final Font getDefaultFont() {
		return Font.getFont(0, 0, 0);
	}

	public static final int drawString(int fontId, String text, int x, int y, int align) {
		return drawString(fontId, graphics, text, x, y, align);
	}

	public static final int drawString(int fontId, Graphics g, String text, int x, int y, int align) {
		return drawText(fontId, g, text, 0, text.length(), x, y, align);
	}

	public static final int drawText(int fontId, Graphics g, Object text, int start, int len, int x, int y, int align) {
		byte type;
		if ((type = fontInfo[fontId][0]) == 0) {
			return drawSystemFontText(fontId, g, text, start, len, x, y, align);
		}
		if (type == 1) {
			return drawGlyphText(fontId, g, text, start, len, x, y, align);
		}
		return midlet.dispatchDraw(fontId, g, text, start, len, x, y, align);
	}

	private static final int drawSystemFontText(int fontId, Graphics g, Object text, int start, int len, int x, int y,
			int align) {
		if (len == 0) {
			return 0;
		}
		byte[] info = fontInfo[fontId];
		g.setColor((info[2] & 0xFF) << 16 | (info[3] & 0xFF) << 8 | info[4] & 0xFF);
		Font font = fonts[fontId];
		g.setFont(font);
		if ((align & Graphics.VCENTER) != 0) {
			align = align ^ Graphics.VCENTER | Graphics.TOP;
			y -= getFontHeight(fontId) >> 1;
		}
		y += info[6];
		boolean isString = text instanceof String;
		byte spacing;
		if ((spacing = info[5]) != 0) {
			int startX = x;
			for (; len > 0; len--) {
				char ch = isString ? ((String) text).charAt(start) : ((char[]) text)[start];
				g.drawChar(ch, x, y, align);
				x += font.charWidth(ch) + spacing;
				start++;
			}
			return x - startX - spacing;
		}
		if (isString) {
			String s = (String) text;
			g.drawSubstring(s, start, len, x, y, align);
			return font.substringWidth(s, start, len);
		}
		char[] chars = (char[]) text;
		g.drawChars(chars, start, len, x, y, align);
		return font.charsWidth(chars, start, len);
	}

	public static final int charWidth(int fontId, char ch) {
		byte type;
		if ((type = fontInfo[fontId][0]) == 0) {
			return getCharWidth(fontId, ch);
		}
		if (type == 1) {
			return getGlyphAdvance(fontInfo[fontId], ch);
		}
		byte[] info;
		switch ((info = fontInfo[fontId])[1]) {
		case 0:
			return charWidth(info[2], ch);
		case 1:
			return info[5];
		}
		return customHookValue(fontId);
	}

	public static final int charOverhang(int fontId, char ch) {
		byte type;
		if ((type = fontInfo[fontId][0]) == 0) {
			return 0;
		}
		if (type == 1) {
			return getGlyphSpacing(fontInfo[fontId], ch);
		}
		byte[] info;
		switch ((info = fontInfo[fontId])[1]) {
		case 0:
			return charOverhang(info[2], ch);
		default:
			return 0;
		}
	}

	public static final int textWidth(int fontId, Object text) {
		if (text instanceof String) {
			return textWidth(fontId, text, 0, ((String) text).length());
		}
		return textWidth(fontId, text, 0, ((char[]) text).length);
	}

	public static final int textWidth(int fontId, Object text, int start, int len) {
		byte type;
		if ((type = fontInfo[fontId][0]) == 0) {
			if (len == 0) {
				return 0;
			}
			byte spacing = fontInfo[fontId][5];
			int width;
			if (text instanceof String) {
				width = fonts[fontId].substringWidth((String) text, start, len) + len * fontInfo[fontId][5];
			} else {
				width = fonts[fontId].charsWidth((char[]) text, start, len) + len * fontInfo[fontId][5];
			}
			return width + spacing * (len - 1);
		}
		if (type == 1) {
			return measureText(fontId, text, start, len);
		}
		byte[] info;
		switch ((info = fontInfo[fontId])[1]) {
		case 0:
			return textWidth(info[2], text, start, len);
		case 1:
			return getLineOffset(fontId, len);
		}
		return customHookOffset(fontId);
	}

	public static final int getLeftOffset(int fontId) {
		byte[] info;
		return getFrameHeight((info = fontInfo[fontId])[7]) - info[6];
	}

	public static final int getBaseline(int fontId) {
		byte type;
		if ((type = fontInfo[fontId][0]) == 0) {
			return fonts[fontId].getBaselinePosition() + fontInfo[fontId][6];
		}
		if (type == 1) {
			return getLineHeight(fontId);
		}
		byte[] info;
		switch ((info = fontInfo[fontId])[1]) {
		case 0:
			return getBaseline(info[2]);
		default:
			return info[4];
		}
	}

	public static final int getFontHeight(int fontId) {
		byte type;
		if ((type = fontInfo[fontId][0]) == 0) {
			return fonts[fontId].getHeight();
		}
		if (type == 1) {
			return getFullHeight(fontId);
		}
		byte[] info;
		switch ((info = fontInfo[fontId])[1]) {
		case 0:
			return getFontHeight(info[2]);
		default:
			return info[3];
		}
	}

	public static final boolean containsMissingGlyph(String s, int fontId) {
		int length = s.length();
		for (int pos = 0; pos < length; pos++) {
			char ch;
			int glyph;
			if ((ch = s.charAt(pos)) != '{' && ch != '}' && ch != '|' && ch != '_'
					&& (glyph = getGlyphIndex(fontId, ch)) == -2) {
				return true;
			}
		}
		return false;
	}

	public static final int getFontType(int fontId) {
		return fontInfo[fontId][0];
	}

	private static final int getCharWidth(int fontId, char ch) {
		return fonts[fontId].charWidth(ch);
	}

	private static final int drawGlyphText(int fontId, Graphics g, Object text, int start, int len, int x, int y,
			int align) {
		if (len == 0) {
			return 0;
		}
		byte[] info = fontInfo[fontId];
		boolean isString = text instanceof String;
		int baseY = y + info[3];
		byte mainEntry = info[7];
		byte shadowEntry = info[9];
		int hasShadow = (info[8] != 0) ? 1 : 0;
		int fullHeight = getFullHeight(fontId);
		int boxWidth = getFrameWidth(mainEntry);
		byte shadowOffset = info[6];
		if ((align & Graphics.RIGHT) > 0) {
			x -= measureText(fontId, text, start, len);
		} else if ((align & Graphics.HCENTER) > 0) {
			x -= measureText(fontId, text, start, len) >> 1;
		}
		if ((align & Graphics.BOTTOM) > 0) {
			baseY -= fullHeight;
		} else if ((align & Graphics.VCENTER) > 0) {
			baseY -= fullHeight >> 1;
		} else if ((align & Graphics.BASELINE) > 0) {
			baseY -= fullHeight - info[4];
		}
		int startX = x;
		int gap = 0;
		for (int pos = start; pos < start + len; pos++) {
			int cx = x + gap;
			char ch = isString ? ((String) text).charAt(pos) : ((char[]) text)[pos];
			int glyph = getGlyphIndex(fontId, ch);
			gap = getGlyphSpacing(info, ch);
			if (glyph == -2) {
				// missing glyph: draw a red box in its place
				g.setColor(16711680);
				fillRectangle(g, cx, baseY, boxWidth, fullHeight);
			} else if (glyph != -1) {
				drawEntryAt(g, mainEntry, cx, baseY, glyph);
				int shadowGlyph;
				if (hasShadow != 0 && (shadowGlyph = getShadowGlyphIndex(fontId, ch)) != -1) {
					drawEntryAt(g, shadowEntry, cx, baseY + shadowOffset, shadowGlyph);
				}
			}
			x = cx + getGlyphAdvance(info, ch);
			if (glyph == -1 && pos == start + len - 1) {
				x += gap;
			}
		}
		if (len == 0) {
			return 0;
		}
		return x - startX;
	}

	private static final int getGlyphIndex(int fontId, char ch) {
		if (ch >= '!' && ch <= 'œ') {
			byte table = fontInfo[fontId][11];
			return glyphTables[table][ch - '!'];
		}
		return -1;
	}

	private static final int getShadowGlyphIndex(int fontId, char ch) {
		if (ch >= '!' && ch <= 'œ') {
			byte table = fontInfo[fontId][11];
			return glyphTables[table][307 + ch - '!'];
		}
		return -1;
	}

	private static final int getGlyphAdvance(byte[] info, char ch) {
		if (ch >= '!' && ch <= 'œ') {
			if (info[10] != 0) {
				return info[12 + ch - '!'] - info[1] + getFrameWidth(info[7]);
			}
			return getFrameWidth(info[7]);
		}
		return 0;
	}

	private static final int getGlyphSpacing(byte[] info, char ch) {
		if (ch >= '!' && ch <= 'œ') {
			return info[1] - getFrameWidth(info[7]);
		}
		byte spacing;
		if ((spacing = info[2]) < 0) {
			return getFrameWidth(info[7]);
		}
		return info[2];
	}

	private static final int measureText(int fontId, Object text, int start, int len) {
		byte[] info = fontInfo[fontId];
		if (len == 0) {
			return 0;
		}
		int total = 0;
		String s = null;
		char[] cs = null;
		if (text instanceof String) {
			s = (String) text;
		} else {
			cs = (char[]) text;
		}
		for (int k = len - 1; k >= 0; k--) {
			char ch;
			if ((ch = (s != null ? s.charAt(start + k) : cs[start + k])) != '|') {
				if (ch == '}') {
					k -= 2;
				} else {
					total += getGlyphAdvance(info, ch);
					if (k < len - 1) {
						total += getGlyphSpacing(info, ch);
					}
				}
			}
		}
		return total;
	}

	private static final int getFullHeight(int fontId) {
		byte[] info;
		return getFrameHeight((info = fontInfo[fontId])[7]) + info[3] + info[4];
	}

	private static final int getLineHeight(int fontId) {
		byte[] info;
		return getFrameHeight((info = fontInfo[fontId])[7]) + info[3] + fontInfo[fontId][5];
	}

	private static final int getLineOffset(int fontId, int len) {
		byte[] info = fontInfo[fontId];
		if (len == 0) {
			return 0;
		}
		return (len - 1) * info[6] + info[5];
	}

	public static final void loadOutfits() {
		try {
			DataInputStream in = new DataInputStream(midlet.getClass().getResourceAsStream("/outfits"));
			in.skipBytes(3);
			imageTotal = in.readUnsignedShort();
			imageHeaders = new byte[imageTotal][];
			imageNeeded = new byte[imageTotal];
			images = new Image[imageTotal];
			for (int f = 0; f < imageTotal; f++) {
				byte[] hdr = new byte[6];
				readInto(in, hdr, 2, 3);
				imageHeaders[f] = hdr;
			}
			int entryCount = in.readUnsignedShort();
			frameRecords = new byte[entryCount][];
			for (int f = 0; f < entryCount; f++) {
				byte[] hdr = new byte[9];
				readInto(in, hdr, 0, 9);
				byte partCount;
				byte[] body = new byte[(partCount = in.readByte()) << 2];
				readInto(in, body, 0, partCount << 2);
				int pointCount;
				byte[] tail = new byte[(pointCount = in.readUnsignedShort()) << 1];
				readInto(in, tail, 0, pointCount << 1);
				// record layout: 9-byte header, part count, 4 bytes per part, 16-bit index count, 16-bit indices
				byte[] record = new byte[10 + (partCount << 2) + 2 + (pointCount << 1)];
				frameRecords[f] = record;
				System.arraycopy(hdr, 0, record, 0, 9);
				record[9] = partCount;
				System.arraycopy(body, 0, record, 10, partCount << 2);
				record[10 + (partCount << 2)] = (byte) (pointCount >> 8);
				record[10 + (partCount << 2) + 1] = (byte) pointCount;
				System.arraycopy(tail, 0, record, 10 + (partCount << 2) + 2, pointCount << 1);
				int parts = getPartCount(f);
				for (int part = 0; part < parts; part++) {
					int outfit = getPartIndex(f, part);
					imageHeaders[outfit][0] = hdr[0];
					imageHeaders[outfit][1] = hdr[1];
					imageHeaders[outfit][5] = hdr[8];
				}
			}
			int paletteCount;
			paletteData = new byte[paletteCount = in.readUnsignedShort()][];
			for (int p = 0; p < paletteCount; p++) {
				int length;
				byte[] palette = new byte[length = in.readUnsignedShort() * 3];
				readInto(in, palette, 0, length);
				paletteData[p] = palette;
			}
			in.close();
		} catch (Exception ignored) {
		}
	}

	public static final int prepareImages() {
		int pending = 0;
		for (int f = 0; f < imageTotal; f++) {
			imageNeeded[f] = 0;
		}
		for (int f = 0; f < 83; f++) {
			if (needsLoad(f)) {
				int parts = getPartCount(f);
				for (int part = 0; part < parts; part++) {
					int imageIndex = getPartIndex(f, part);
					imageNeeded[imageIndex] = 1;
				}
			}
		}
		for (int f = 0; f < imageTotal; f++) {
			if (imageNeeded[f] == 0) {
				images[f] = null;
			} else if (images[f] == null) {
				pending++;
			}
		}
		loadIndex = 0;
		pixelBlockUnread = true;
		return pending;
	}

	public static final boolean continueLoading() {
		for (boolean done = false; loadIndex < imageTotal && !done; done = loadNextImage()) {
		}
		if (loadIndex == imageTotal) {
			try {
				loadStream.close();
			} catch (Exception ignored) {
			}
			loadStream = null;
			return true;
		}
		return false;
	}

	private static boolean loadNextImage() {
		boolean loaded = false;
		try {
			if (loadStream == null) {
				loadStream = new DataInputStream(midlet.getClass().getResourceAsStream("/images"));
				loadStream.skipBytes(5);
			}
			int imageId = getPixelBlockId(loadIndex);
			if (loadIndex != 0 && imageId != getPixelBlockId(loadIndex - 1)) {
				pixelBlockLoaded = false;
				if (pixelBlockUnread) {
					int skip = readImageSize();
					loadStream.skipBytes(skip);
				}
				pixelBlockUnread = true;
			}
			boolean shared = isSharedFrameLoaded(imageId, loadIndex);
			if (imageNeeded[loadIndex] == 1 && images[loadIndex] == null) {
				pixelBlockUnread = false;
				images[loadIndex] = createImage(shared);
				loaded = true;
			}
		} catch (Exception ignored) {
		}
		loadIndex++;
		return loaded;
	}

	private static boolean needsLoad(int f) {
		if (hasFrame(f)
				&& ((getTableValue(6, f, 0) & loadMask) != 0
						|| loadFirstFrame <= f && f <= loadLastFrame)) {
			return true;
		}
		return false;
	}

	private static boolean isSharedFrameLoaded(int imageId, int part) {
		if (pixelBlockLoaded && part > 0 && imageId == getPixelBlockId(part - 1)) {
			if (images[part - 1] != null) {
				return true;
			}
			return isSharedFrameLoaded(imageId, part - 1);
		}
		return false;
	}

	private static int getPixelBlockId(int frame) {
		byte[] hdr;
		return ((hdr = imageHeaders[frame])[3] & 0xFF) << 8 | hdr[4] & 0xFF;
	}

	private static int getPartCount(int frame) {
		byte[] rec;
		int offset = 10 + (((rec = frameRecords[frame])[9] & 0xFF) << 2);
		return (rec[offset] & 0xFF) << 8 | rec[offset + 1] & 0xFF;
	}

	private static int getPartIndex(int frame, int part) {
		byte[] rec;
		int offset = 10 + (((rec = frameRecords[frame])[9] & 0xFF) << 2) + 2 + (part << 1);
		return (rec[offset] & 0xFF) << 8 | rec[offset + 1] & 0xFF;
	}

	private static int readImageSize() throws Exception {
		decodedImageWidth = loadStream.readUnsignedShort();
		imageHeight = loadStream.readUnsignedShort();
		return decodedImageWidth * imageHeight;
	}

	private static Image createImage(boolean shared) throws Exception {
		Object placeholder = null;
		Image image = decodeImage(shared);
		loadProgress[1]++;
		return image;
	}

	private static final Image decodeImage(boolean shared) throws Exception {
		byte[] hdr;
		int paletteIndex = ((hdr = imageHeaders[loadIndex])[0] & 0xFF) << 8 | hdr[1] & 0xFF;
		int mode = hdr[2] & 0xFF;
		if (!shared) {
			decodedImageWidth = loadStream.readUnsignedShort();
			imageHeight = loadStream.readUnsignedShort();
			imagePixels = new byte[decodedImageWidth * imageHeight];
			pixelBlockLoaded = true;
			readInto(loadStream, imagePixels, 0, decodedImageWidth * imageHeight);
		}
		byte[] palette = paletteData[paletteIndex];
		Image image = null;
		int subCount;
		if ((subCount = hdr[5] & 0xFF) <= 0) {
			int length = writePng(buffer, imagePixels, decodedImageWidth, imageHeight, palette, mode);
			image = createImageFromBytes(buffer, length);
		}
		return image;
	}

	private static final void drawPart(Graphics g, int frame, byte[] rec, int x, int y, int tick) {
		int drawX = x + rec[4];
		int drawY = y + rec[5];
		int cellW = rec[6] & 0xFF;
		int cellH = rec[7] & 0xFF;
		byte align = rec[2];
		int subCount = rec[9] & 0xFF;
		int linkIndex;
		if ((linkIndex = rec[8] & 0xFF) > 0) {
			drawStyled(linkIndex, g, drawX, drawY, cellW, cellH, tick);
			return;
		}
		byte periodByte;
		int period;
		if (((periodByte = rec[3]) & 0x80) != 0) {
			period = (periodByte & 0x7F) * 10;
		} else {
			period = periodByte & 0x7F;
		}
		int frameIndex = tick;
		byte transform = 0;
		if (subCount > 0) {
			int subOffset = 10 + (tick / period % subCount << 2);
			transform = rec[1 + subOffset];
			drawX += rec[2 + subOffset];
			drawY += rec[3 + subOffset];
			frameIndex = rec[0 + subOffset];
		}
		boolean needsClip = true;
		Image image = null;
		if (rec.length <= 10 + (subCount << 2) + 2 + 3) {
			int width = (image = getImage(frame, 0)).getWidth();
			int height = image.getHeight();
			if (cellW == 0 || cellH == 0 || width <= cellW && height <= cellH
					|| height <= cellW && width <= cellH) {
				needsClip = false;
			}
		} else {
			needsClip = false;
		}
		if (needsClip) {
			if ((align & Graphics.RIGHT) > 0) {
				drawX -= cellW;
			} else if ((align & Graphics.HCENTER) > 0) {
				drawX -= cellW >> 1;
			}
			if ((align & Graphics.BOTTOM) > 0) {
				drawY -= cellH;
			} else if ((align & Graphics.VCENTER) > 0) {
				drawY -= cellH >> 1;
			}
			drawImageFrame(g, drawX, drawY, cellW, cellH, image, frameIndex, transform);
			return;
		}
		Image frameImage = getImage(frame, frameIndex);
		if (transform == 0) {
			g.drawImage(frameImage, drawX, drawY, align);
			return;
		}
		drawImageRegion(g, frameImage, drawX, drawY, align, transform);
	}

	public static String glyphOverlayText;
	private static int[] selectedOptions;
	private static int[] listCommands;

	public static final void selectNextFont() {
		previewFontIndex++;
		if (previewFontIndex >= 7) {
			previewFontIndex = -1;
			glyphOverlayText = null;
			markDirty(true);
			return;
		}
		byte type;
		if ((type = fontInfo[previewFontIndex][0]) != 1) {
			selectNextFont();
			return;
		}
		if (getImage(fontInfo[previewFontIndex][7], 0) != null
				&& getImage(fontInfo[previewFontIndex][9], 0) != null) {
			StringBuffer glyphs = new StringBuffer();
			for (char c = '!'; c <= 'œ'; c++) {
				int glyph;
				if ((glyph = getGlyphIndex(previewFontIndex, c)) != -1 && glyph != -2) {
					glyphs.append(c);
				}
			}
			glyphOverlayText = glyphs.toString();
			return;
		}
		selectNextFont();
	}

    public static int tick;
    public static int cursor;
    public static int entryCount;
    public static volatile int state;
    private static boolean pauseBlocked;
    private static int scheduledSlot;
    private static int lastRenderTime;
    private static boolean fullRedraw;
    private static TextScroller screenScroller;
    private static int listSize;
    private static int listIndex;
    private static boolean firstActionRun;
    private static boolean screenThreadStarted;
    private static boolean screenDrawn;
    private static int scrollerSlot;
    private static int[] historyLinks;
    
    
    public static final int maxStages;
    public static int[] tileXs;
    public static int[] tileYs;
    private static int[] rowStarts;
    private static int[] rowLengths;
    public static int[] spriteIds;
    public static int[] spriteXs;
    public static int[] spriteYs;
    public static int[] spriteFlags;
    public static int[] spriteFrames;
    public static int[] spriteTimers;
    public static int score;
    
    public static final int tileSize;
    public static Image bufferImage;
    public static Graphics bufferGraphics;
    public static int selectionY;
    public static int menuCount;
    private static byte[] saveData;
    private static byte[] settingsData;
    public static int textPage;
    public static int moveDirection;
    public static boolean bossActive;
    public static int waveCount;
    public static int paletteIndex;
    public static int helpPageCount;

    /**
     * Blocks until no other thread holds the lock.
     */
    public static final void waitForLock() {
        synchronized (lock) {
        }
    }

    public static final void pauseGameLocked() {
        synchronized (lock) {
            pauseGame();
        }
    }

    public static final void requestResume() {
        resume();
    }

    public static final void paint(Graphics g, int w, int h) {
        synchronized (lock) {
            renderFrame(g, w, h);
            if (isPaused()) {
                drawPausedOverlay(g);
            }
            drawOverlayMessage(g, w, h);
            drawReport(g, w, h);
        }
    }

    private static final void drawPausedOverlay(Graphics g) {
        int barH = chooseSize(44, 53);
        g.setColor(0);
        fillRectangle(g, 0, 160 - barH, 128, barH);
        g.setColor(13421772);
        drawLineSegment(g, 1, 160 - barH + 2, 126, 160 - barH + 2);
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
            midlet.startFrameTask();
            resumeAudio();
            markDirty(true);
            currentScreen.render();
        }
    }

    public static final void setPauseBlocked(boolean v) {
        pauseBlocked = v;
    }

    public static final void pauseGame() {
        if (pauseBlocked) {
            return;
        }
        if (state == 1) {
            state = 2;
            clearPressedKeys();
            clearHeldKeys();
            pauseAudio();
            markDirty(true);
            pauseMenuTimer();
            midlet.stopFrameTask();
            currentScreen.render();
        }
    }

    public final void stopGame() {
        synchronized (lock) {
            resetMenuTimer();
            cancelFrameTask();
            if (getMode() == 54) {
                return;
            }
            stopMusic();
        }
    }

    public final void startup() {
        synchronized (lock) {
            if (state == 0) {
                state = 2;
                setInstance(this);
                checkDemoMode();
                createTimer();
                loadDbTables();

                resume();

                display.setCurrent(currentScreen);
                loadSplash();
            }
        }
    }

    public static final int getTime() {
        return appClock.elapsed;
    }

    public static final int getScreenTime() {
        return min(getTime() - screenStartTime,
                screenTimeoutTime - screenStartTime);
    }

    public static final int getScreenDuration() {
        return screenTimeoutTime - screenStartTime;
    }

    public static final int getMode() {
        return currentScreenId;
    }

    public static final Stopwatch getMenuState() {
        return appClock;
    }

    public static final String getLeftSoftKeyLabel() {
        int id;
        if ((id = keySlots[0]) == -128) {
            id = keySlots[5];
        }
        if (id == -128) {
            return null;
        } else {
            return getCommandLabel(id);
        }
    }

    public static final String getRightSoftKeyLabel() {
        int id;
        if ((id = keySlots[1]) == -128) {
            id = keySlots[3];
        }
        if (id == -128) {
            return null;
        } else {
            return getCommandLabel(id);
        }
    }

    public static final boolean useSlot(int key) {
        int id;
        if ((id = keySlots[key]) == -128) {
            return false;
        }

        activateSlot(id);
        return true;
    }

    public static final int optionCount() {
        return listCommandCount;
    }

    public static final int selectedOption() {
        return selectedOptions[currentScreenId];
    }

    public static final void setSelectedOption(int val) {
        selectedOptions[currentScreenId] = val;
        markDirty(false);
    }

    public static final String getNameAt(int i) {
        return getCommandLabel(listCommands[i]);
    }

    public static final int getListCommand(int i) {
        if (listCommandCount <= i) {
            return -128;
        }
        return listCommands[i];
    }

    public static final void markDirty(boolean bg) {
        redrawPending = true;
        fullRedrawPending = fullRedrawPending || bg;
    }

    private static final boolean needsRedraw() {
        boolean spriteOverlay = (getTableValue(0, currentScreenId, 1) & 0xFF) != 0;
        boolean pauseRepaint = isPaused();
        if (!redrawPending && !spriteOverlay && !pauseRepaint) {
            return false;
        }
        return true;
    }

    public static final boolean isFullRedraw() {
        return fullRedraw || isPaused();
    }

    public static final void startMenuTimer() {
        appClock.start();
    }

    public static final void pauseMenuTimer() {
        appClock.pause();
    }

    public static final void resetMenuTimer() {
        appClock.reset();
    }

    // historyLinks keeps, for each screen, the screen it was entered from so "back" can return there.
    private static final void switchScreen(int newId, boolean slide) {
        int old = currentScreenId;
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
        switchingScreen = true;
        clearScreenState();
        currentScreenId = newId;
        finishSwitch();
        switchingScreen = false;
        markDirty(old != newId);
    }

    private static final boolean pressSoftKey(int key) {
        if (keySlots[key] != -128) {
            useSlot(key);
            clearHeldKeys();
            return true;
        } else {
            return false;
        }
    }

    public static final boolean handleGameAction(int code) {
        if (code == 8) {
            if (pressSoftKey(5)) {
                return true;
            }
        }
        if (code == -8) {
            if (pressSoftKey(4)) {
                return true;
            }
        }
        if (activateSlot(-code)) {
            return true;
        }
        return false;
    }

    public static final void scheduleSlot(int id) {
        scheduledSlot = id;
    }

    public static final boolean runScheduledSlot() {
        if (scheduledSlot != -1) {
            return activateSlot(scheduledSlot);
        }
        return false;
    }

    public static final boolean activateSlot(int key) {
        scheduledSlot = -1;
        if (listSize > 0) {
            int oldLevel = listIndex;
            listIndex = stepIndexByKeys(listIndex, listSize, true);
            if (listIndex != oldLevel) {
                markDirty(false);
                setListSelection(listIndex);
            }
        }

        if (screenScroller != null && screenScroller.getMoreCommand() == key) {
            screenScroller.advance();
            syncAction();
            return true;
        }

        int oldUnit = currentScreenId;

        int action;

        if (!runCondition((action = lookupBinding(key)) & 255)) {
            return false;
        }
        runAction((action >> 8) & 255);
        if (oldUnit == currentScreenId) {
            return processCode(action >> 16);
        }
        return false;
    }

    private static final void runAction(int code) {
        switch (code) {
            case 1: {
                midlet.openLiveUrl();
                return;
            }
            case 2: {
                loadAndResetProgress();
                return;
            }
            case 3: {
                loadMenusAfterGameAndSave();
                return;
            }
            case 4: {
                enablePlayerControl();
                return;
            }
            case 5: {
                midlet.nextLanguage();
                return;
            }
            case 6: {
                loadMenusAfterGame();
                return;
            }
            case 7: {
                runTaskWithGc();
                return;
            }
            case 8: {
                startDrops();
                return;
            }
            case 9: {
                playMenuMusic();
                return;
            }
            case 10: {
                midlet.applyLanguageIndex();
                return;
            }
            case 11: {
                midlet.shutdown();
                return;
            }
            case 12: {
                showPauseDialog();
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
                loadBriefing();
                return;
            }
            case 17: {
                loadGameResources();
                return;
            }
            case 18: {
                midlet.recordLevelResult();
                return;
            }
            case 20: {
                applySelection();
                return;
            }
            case 21: {
                midlet.unloadLevel();
                return;
            }
            case 22: {
                runTaskNineCopy();
                return;
            }
            case 23: {
                updateGame();
                return;
            }
            case 24: {
                clearPickup();
                return;
            }
            case 25: {
                renderMap();
                return;
            }
            case 26: {
                playLevelMusic();
                return;
            }
            case 27: {
                selectDifficultyLow();
                return;
            }
            case 28: {
                selectDifficultyHigh();
                return;
            }
            case 29: {
                midlet.openLiveUrl();
                return;
            }
            case 30: {
                midlet.loadResources();
                return;
            }
            case 31: {
                playAlternateMusic();
                return;
            }
            case 32: {
                runTaskThirtyFive();
                return;
            }
            case 33: {
                clearPendingText();
                return;
            }
            case 34: {
                loadMenusAndSavedGame();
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
                handleVolumeKey();
                return;
            }
            case 38: {
                toggleSound();
                return;
            }
            case 39: {
                nextQueuedText();
                return;
            }
            case 40: {
                resetTextQueue();
                return;
            }
            case 41: {
                queueIntroTexts();
                return;
            }
            case 42: {
                midlet.openGameUrl();
                return;
            }
            case 43: {
                midlet.leaveLevel();
                return;
            }
            case 44: {
                midlet.backToMenu();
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
                loadAndSwitchLanguage();
                return;
            }
            case 49: {
                loadCurrentMask();
                return;
            }
            case 50: {
                resetLevelStats();
                return;
            }
            case 51: {
                midlet.unloadLevel();
                return;
            }
        }
    }

    private static final void startScreenThread(int code) {
        if (code == 255) {
            return;
        }
        startThread(code);
    }

    private static final void activateCurrent() {
        int slot = selectedOptions[currentScreenId];
        activateSlot(listCommands[slot]);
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
            switchScreen(historyLinks[currentScreenId], true);
        } else if (code >= 74) {
            runSequence(code);
        } else {
            switchScreen(code, false);
        }
        return true;
    }

    private static final void quitGame() {
        currentScreenId = 0;
        clearSlots();
        midlet.destroyApp(true);
        midlet.notifyDestroyed();
    }

    // Runs the first entry of the sequence whose condition holds.
    private static final void runSequence(int code) {
        int index = getTableValue(2, code - 74, 0);
        while (true) {
            int action;
            if (runCondition((action = getTableValue(3, index, 0)) & 255)) {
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
                r = isFeatureEnabled();
                break;
            }
            case 4: {
                r = isHardUnlocked();
                break;
            }
            case 5: {
                r = isHardJustUnlocked();
                break;
            }
            case 6: {
                r = isLevel16();
                break;
            }
            case 7: {
                r = isLevel17();
                break;
            }
            case 8: {
                r = isLevelFinished();
                break;
            }
            case 9: {
                r = isSelectedLevelUnlocked();
                break;
            }
            case 10: {
                r = isSoundEnabled();
                break;
            }
            case 11: {
                r = isLevel17NewlyUnlocked();
                break;
            }
            case 12: {
                r = isNewHighScore();
                break;
            }
            case 13: {
                r = isNarratorText();
                break;
            }
            case 14: {
                r = isSpeakerText();
                break;
            }
            case 15: {
                r = midlet.isSameSpeaker();
                break;
            }
            case 16: {
                r = midlet.isSameNarrator();
                break;
            }
            case 17: {
                r = hasMoreQueuedText();
                break;
            }
            case 18: {
                r = hasPendingText();
                break;
            }
            case 19: {
                r = isGameLinkEnabled();
                break;
            }
            case 20: {
                r = hasMultipleLanguages();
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
        lastRenderTime = getTime();
        if (!needsRedraw()) {
            return;
        }
        redrawPending = false;
        fullRedraw = fullRedrawPending;
        fullRedrawPending = false;
        beginFrame(g);
        switch (currentScreenId) {
            case 1: {
                showMainMenu();
                break;
            }
            case 2: {
                showPausedMenu();
                break;
            }
            case 3: {
                midlet.showSoundOption();
                break;
            }
            case 4: {
                midlet.showCopyrightPage();
                break;
            }
            case 5: {
                showGameScreen();
                break;
            }
            case 6: {
                midlet.showCreditsPage();
                break;
            }
            case 7: {
                midlet.showLiveLinkPage();
                break;
            }
            case 8: {
                midlet.showLiveLinkPageFromAbout();
                break;
            }
            case 9: {
                showGameHelpPage();
                break;
            }
            case 10: {
                showOptions();
                break;
            }
            case 11: {
                showResetPrompt();
                break;
            }
            case 12: {
                showBlankBeforeResults();
                break;
            }
            case 13: {
                showQuitGamePrompt();
                break;
            }
            case 14: {
                showResettingProgress();
                break;
            }
            case 16: {
                showAboutBanner();
                break;
            }
            case 17: {
                showVersionPage();
                break;
            }
            case 18: {
                drawLanguageMenu();
                break;
            }
            case 19: {
                showMissionBanner();
                break;
            }
            case 20: {
                showHowToPlay();
                break;
            }
            case 21: {
                showTipsPage();
                break;
            }
            case 22: {
                showFirstNarratorPage();
                break;
            }
            case 23: {
                showNextNarratorPage();
                break;
            }
            case 24: {
                showResultsBanner();
                break;
            }
            case 25: {
                showLevelList();
                break;
            }
            case 26: {
                showHelpTopic();
                break;
            }
            case 27: {
                showLevelListOverGame();
                break;
            }
            case 28: {
                showHelpTopicOverGame();
                break;
            }
            case 29: {
                showDifficultyList();
                break;
            }
            case 30: {
                showLevelDetails();
                break;
            }
            case 31: {
                midlet.showRestartMissionPrompt();
                break;
            }
            case 32: {
                midlet.showLeaveForLevelPrompt();
                break;
            }
            case 33: {
                showMissionMessage();
                break;
            }
            case 34: {
                showTotalScore();
                break;
            }
            case 35: {
                showSoundOffChoice();
                break;
            }
            case 36: {
                showSoundOnChoice();
                break;
            }
            case 37: {
                showMissionReport();
                break;
            }
            case 38: {
                showGameWon();
                break;
            }
            case 39: {
                showFirstLoading();
                break;
            }
            case 40: {
                showQuitMissionPrompt();
                break;
            }
            case 41: {
                showOptionsTitle();
                break;
            }
            case 42: {
                midlet.showSpeakerBoxOpening();
                break;
            }
            case 43: {
                midlet.showIntroBoxOpening();
                break;
            }
            case 44: {
                showSpeakerText();
                break;
            }
            case 45: {
                midlet.showDialogueBoxClosing();
                break;
            }
            case 46: {
                showSpeakerTextContinued();
                break;
            }
            case 47: {
                showDialogueWipe();
                break;
            }
            case 48: {
                midlet.showNarratorBoxOpening();
                break;
            }
            case 49: {
                showNarratorText();
                break;
            }
            case 50: {
                midlet.showNarratorBoxClosing();
                break;
            }
            case 51: {
                showNarratorTextContinued();
                break;
            }
            case 52: {
                showDemoLoadingBar();
                break;
            }
            case 53: {
                showGameLinkPage();
                break;
            }
            case 54: {
                updateFrame();
                break;
            }
            case 55: {
                showLevelEntitiesLoading();
                break;
            }
            case 56: {
                showLevelFramesLoading();
                break;
            }
            case 57: {
                showMenusLoading();
                break;
            }
            case 58: {
                showMenusLoadingAndSave();
                break;
            }
            case 59: {
                showSoundSaving();
                break;
            }
            case 60: {
                showLevelSaving();
                break;
            }
            case 61: {
                showRestartingLevel();
                break;
            }
            case 62: {
                showRestartingLevelFrames();
                break;
            }
            case 63: {
                showLoadingNamedLevel();
                break;
            }
            case 64: {
                showLoadingNamedLevelFrames();
                break;
            }
            case 65: {
                showOptionsSaving();
                break;
            }
            case 66: {
                showSoundChoiceSaving();
                break;
            }
            case 67: {
                showPauseToMenuLoading();
                break;
            }
            case 68: {
                showDemoBriefingLoading();
                break;
            }
            case 69: {
                showLanguageList();
                break;
            }
            case 70: {
                showLanguageWait();
                break;
            }
            case 71: {
                showLanguageTextsWait();
                break;
            }
            case 72: {
                showDemoLevelLoading();
                break;
            }
            case 73: {
                showGameWonLoading();
                break;
            }
        }

        resetClip();

        fullRedraw = false;
        screenDrawn = true;
    }

    public static final void accumulateTimer() {
        appClock.accumulate();
    }

    public static final void updateScreen() {
        if (lastRenderTime >= screenTimeoutTime) {
            activateSlot(57);
        }

        int action;
        runAction((action = getTableValue(0, currentScreenId, 0)) & 255);
        if (screenDrawn) {
            if (!firstActionRun) {
                firstActionRun = true;
                runAction(action >>> 24);
            }
            if (!screenThreadStarted) {
                screenThreadStarted = true;
                startScreenThread((getTableValue(0, currentScreenId, 1) >> 8) & 255);
            }
        }

        if (screenScroller != null) {
            screenScroller.update();
            syncAction();
        }
    }

    public static void syncAction() {
        if (screenScroller != null) {
            int slot = screenScroller.getMoreCommand();
            if (scrollerSlot != slot) {
                removeSlot(keySlots[0]);
                removeSlot(keySlots[5]);
                if (slot != -128) {
                    scrollerSlot = slot;
                    addSlot(slot);
                } else {
                    scrollerSlot = -128;
                    refreshSlots();
                }
                markDirty(true);
            }
        }
    }

    public static final void refreshSlots() {
        if (!switchingScreen) {
            if (!slotsOutOfDate()) {
                return;
            }
            clearSlots();
            rebuildSlots();
            markDirty(true);
        }
    }

    private static final void finishSwitch() {
        firstActionRun = false;
        screenDrawn = false;
        screenThreadStarted = false;

        runAction((getTableValue(0, currentScreenId, 0) >> 16) & 255);
        int screenType;
        if ((screenType = getTableValue(0, currentScreenId, 2) & 255) == 1) {
            screenScroller = prepareScroller();
        }

        rebuildSlots();
        if (screenType == 2) {
            listSize = getListSize();
            listIndex = getListSelection();
            if (listIndex >= listSize) {
                listIndex = listSize - 1;
                setListSelection(listIndex);
            }
        }
        startStageTimer();
    }

    private static final void clearScreenState() {
        int val = getTableValue(0, currentScreenId, 0);
        if (!firstActionRun) {
            runAction(val >>> 24);
            firstActionRun = true;
        }
        runAction((val >> 8) & 255);
        if (screenScroller != null) {
            TextScroller.clearText();
        }
        screenScroller = null;
        listSize = 0;
        listIndex = 0;
        clearSlots();
        resetKeyTimes();
    }

    // Bindings are keyed by the screen id in the low bits and the input code from bit 16 up.
    private static final int findBindingRow(int code) {
        int target = currentScreenId | (code << 16);
        int frameRows = getTableRowCount(4);
        for (int row = 0; row < frameRows; row++) {
            if (getTableValue(4, row, 0) == target) {
                return row;
            }
        }
        return -1;
    }

    private static final int lookupBinding(int code) {
        int found;
        if ((found = findBindingRow(code)) == -1) {
            return 0;
        }
        return getTableValue(4, found, 1);
    }

    public static void initMenu() {
        clearSlots();
        screenSlotMasks[1] = 294485758464L;
        screenSlotMasks[2] = 1996490240L;
        screenSlotMasks[3] = 4097L;
        screenSlotMasks[4] = 36864L;
        screenSlotMasks[5] = 131072L;
        screenSlotMasks[6] = 69632L;
        screenSlotMasks[7] = 1L;
        screenSlotMasks[8] = 4096L;
        screenSlotMasks[9] = 1L;
        screenSlotMasks[10] = 13086230016L;
        screenSlotMasks[11] = 192L;
        screenSlotMasks[12] = 0L;
        screenSlotMasks[13] = 192L;
        screenSlotMasks[14] = 0L;
        screenSlotMasks[15] = 0L;
        screenSlotMasks[16] = 0L;
        screenSlotMasks[17] = 1024L;
        screenSlotMasks[18] = 108086391056891904L;
        screenSlotMasks[19] = 0L;
        screenSlotMasks[20] = 17408L;
        screenSlotMasks[21] = 1024L;
        screenSlotMasks[22] = 8193L;
        screenSlotMasks[23] = 8193L;
        screenSlotMasks[24] = 1L;
        screenSlotMasks[25] = 1536L;
        screenSlotMasks[26] = 1024L;
        screenSlotMasks[27] = 1536L;
        screenSlotMasks[28] = 1024L;
        screenSlotMasks[29] = 13194139534848L;
        screenSlotMasks[30] = 1536L;
        screenSlotMasks[31] = 192L;
        screenSlotMasks[32] = 192L;
        screenSlotMasks[33] = 1L;
        screenSlotMasks[34] = 1L;
        screenSlotMasks[35] = 2748779069952L;
        screenSlotMasks[36] = 3298534883840L;
        screenSlotMasks[37] = 1L;
        screenSlotMasks[38] = 1L;
        screenSlotMasks[39] = 0L;
        screenSlotMasks[40] = 192L;
        screenSlotMasks[41] = 0L;
        screenSlotMasks[42] = 0L;
        screenSlotMasks[43] = 0L;
        screenSlotMasks[44] = 24577L;
        screenSlotMasks[45] = 0L;
        screenSlotMasks[46] = 24577L;
        screenSlotMasks[47] = 0L;
        screenSlotMasks[48] = 0L;
        screenSlotMasks[49] = 24577L;
        screenSlotMasks[50] = 0L;
        screenSlotMasks[51] = 24577L;
        screenSlotMasks[52] = 0L;
        screenSlotMasks[53] = 1L;
        screenSlotMasks[54] = 0L;
        screenSlotMasks[55] = 0L;
        screenSlotMasks[56] = 0L;
        screenSlotMasks[57] = 0L;
        screenSlotMasks[58] = 0L;
        screenSlotMasks[59] = 0L;
        screenSlotMasks[60] = 0L;
        screenSlotMasks[61] = 0L;
        screenSlotMasks[62] = 0L;
        screenSlotMasks[63] = 0L;
        screenSlotMasks[64] = 0L;
        screenSlotMasks[65] = 0L;
        screenSlotMasks[66] = 0L;
        screenSlotMasks[67] = 0L;
        screenSlotMasks[68] = 0L;
        screenSlotMasks[69] = 1536L;
        screenSlotMasks[70] = 0L;
        screenSlotMasks[71] = 0L;
        screenSlotMasks[72] = 0L;
        screenSlotMasks[73] = 0L;
        switchScreen(15, false);
    }

    // Each set bit in the screen's mask enables the binding with that bit's index.
    private static final void rebuildSlots() {
        int i = 0;
        long bits = screenSlotMasks[currentScreenId];
        while (bits != 0) {
            if (bits % 2 != 0) {
                int action = lookupBinding(i);
                if (runCondition(action & 255)) {
                    addSlot(i);
                }
            }
            i++;
            bits >>= 1;
        }
        int timer;
        if ((timer = selectedOptions[currentScreenId]) > 0) {
            if (timer > listCommandCount - 1) {
                selectedOptions[currentScreenId] = listCommandCount - 1;
            }
        }
        scrollerSlot = -128;
        syncAction();
    }

    public static final void addSlot(int id) {
        int index;
        if ((index = getTableValue(1, id, 0)) == 2) {
            listCommands[listCommandCount++] = id;
            return;
        }
        keySlots[index] = id;
    }

    public static final void removeSlot(int id) {
        if (id == -128) {
            return;
        }
        int index;
        if ((index = getTableValue(1, id, 0)) == 2) {
            for (int j = 0; j < listCommandCount; j++) {
                if (listCommands[j] == id) {
                    System.arraycopy(listCommands, j + 1, listCommands, j, listCommands.length - (j + 1));
                    listCommandCount--;
                    return;
                }
            }
        } else {
            keySlots[index] = -128;
        }
    }

    public static int status;
    private static int[] charWidths = new int[72];
    public static final int[] soldierSpeeds;
    public static int[] drawOrder;
    public static int moveDx;
    public static int moveDy;
    public static int comboCount;
    public static int lastCombo;

    private static final void updateSoldiers() {
        for (int i = 0; i < 30; i++) {
            int index = i + 60;
            byte type = unitTypes[index];
            if (type == -1 || entityDelay[index] != Integer.MAX_VALUE) continue;
            updateSoldierMovement(i);
        }
    }

    public static final int getTargetX(int slot) {
        byte group = unitSquad[slot];
        int target = unitAction[slot];
        if (target == 0) {
            return targetX[group];
        }
        return -1;
    }

    public static final int getTargetY(int slot) {
        byte group = unitSquad[slot];
        int target = unitAction[slot];
        if (target == 0) {
            return targetY[group];
        }
        return -1;
    }

    private static final void updateSoldierMovement(int slot) {
        byte group = unitSquad[slot];
        byte kind = squadMode[group];
        int speed = soldierSpeeds[kind];
        if (speed == 0 || activeIndex == -1) return;

        int realIndex = slot + 60;
        int curX = entityRight[realIndex];
        int curY = entityBottom[realIndex];
        int vx = 0;
        int vy = 0;
        int tx = getTargetX(slot);
        int ty = getTargetY(slot);

        if (kind > 4 && tx != -1 && ty != -1) {
            int dist = 13;
            vx = dxFromBits(entityDirection[slot]) * dist;
            vy = dyFromBits(entityDirection[slot]) * dist;
            vx = toMapUnits(vx);
            vy = toMapUnits(vy);
            if (lastMoveTime[slot] + 500 < getLevelTime()) {
                vx = (tx - curX) / (squadSize[group] << 1);
                vy = (ty - curY) / (squadSize[group] << 1);
            }
            if (realIndex == activeIndex) {
                int dx = tx - curX;
                int dy = ty - curY;
                if (Math.abs(dx) <= Math.abs(vx) + 1) vx = dx;
                if (Math.abs(dy) <= Math.abs(vy) + 1) vy = dy;
            }
        }

        moveDx = vx;
        moveDy = vy;
        if (Math.abs(moveDx) > 0 || Math.abs(moveDy) > 0) {
            boolean blocked = resolveCollisions(realIndex, curX, curY);
            int stepVx = moveDx;
            int stepVy = moveDy;
            int step = stepScale(stepVx, stepVy, speed);
            moveEntity(realIndex, divFixed(stepVx, step), divFixed(stepVy, step), true, blocked);
            if (blocked) return;
            if (lastMoveTime[slot] + 500 < getLevelTime()) {
                byte dir = (byte) dominantAxisBits(tx - curX, ty - curY);
                setDirection(slot, dir, false);
            }
        } else if (unitAnimFrame[slot] != 4 && (flags & 1) == 0) {
            unitAnimFrame[slot] = 0;
        }
    }

    /**
     * Pushes a unit away from overlapping entities and blocking tiles and
     * returns {@code true} if it was blocked.
     */
    private static final boolean resolveCollisions(int entity, int x, int y) {
        int half = entityWidth[entity] >> 1;
        int halfH = costs[entity] >> 1;
        int left = x - half;
        int top = y - halfH;
        boolean blocked = false;

        for (int i = 0; i < 90; i++) {
            byte type = unitTypes[i];
            if (type == -1 || i == entity) continue;
            int aw = entityLeft[i];
            int ah = entityTop[i];
            int aHalf = entityWidth[i] >> 1;
            int aHalfH = costs[i] >> 1;
            int rx = left - (aw + aHalf);
            int ry = top - (ah + aHalfH);
            int touchX = (entityWidth[entity] + entityWidth[i]) >> 1;
            int touchY = (costs[entity] + costs[i]) >> 1;
            if (Math.abs(rx) < touchX && Math.abs(ry) < touchY) {
                if (i < 60) {
                    blocked = true;
                } else if (i == activeIndex) {
                    damageHero(2);
                    damageEntity(entity, -1, true);
                } else if (entity == activeIndex && i >= 60) {
                    damageHero(2);
                    damageEntity(i, -1, true);
                    continue;
                }
                separateEntities(rx, ry, touchX, touchY);
            }
        }

        int tx = toCell(left);
        int ty = toCell(top);
        byte passable = getGroundTile(tx, ty);
        if (passable == 4 || passable == 22) {
            blocked = true;
            int wx = cellXToFixed(tx);
            int wy = cellYToFixed(ty);
            int dw = left - wx;
            int dh = top - wy;
            int touchX = (entityWidth[entity] + toMapUnits(13)) >> 1;
            int touchY = (costs[entity] + toMapUnits(13)) >> 1;
            separateEntities(dw, dh, touchX, touchY);
        }
        return blocked;
    }

    private static final void separateEntities(int dx, int dy, int touchX, int touchY) {
        int dist = max(sqrtFixed(mulFixed(dx, dx) + mulFixed(dy, dy)), 1);
        int ux = divFixed(dx, dist);
        int uy = divFixed(dy, dist);
        if (Math.abs(ux) >= Math.abs(uy)) {
            if (signum(ux) == signum(uy)) uy = ux;
            else uy = -ux;
        } else {
            if (signum(ux) == signum(uy)) ux = uy;
            else ux = -uy;
        }
        int pushX = Math.abs(touchX - dx);
        int pushY = Math.abs(touchY - dy);
        moveDx += mulFixed(ux, pushX) / 1;
        moveDy += mulFixed(uy, pushY) / 1;
    }

    /**
     * Moves an entity by the given delta and updates cached draw
     * values.
     */
    public static final boolean moveEntity(int entity,
                                            int dx,
                                            int dy,
                                            boolean updateTexture,
                                            boolean blocked) {
        if (dx == 0 && dy == 0) return true;
        int newX = entityLeft[entity] + dx;
        int newY = entityTop[entity] + dy;
        int left = entityRight[entity] + dx;
        int top = entityBottom[entity] + dy;

        if (left < 0 || newX > mapWidthFixed ||
                top < 0 || newY > mapHeightFixed) {
            removeEntity(entity);
            return false;
        }

        entityLeft[entity] = newX;
        entityTop[entity] = newY;
        entityRight[entity] = left;
        entityBottom[entity] = top;
        lastDx[entity] = dx;
        lastDy[entity] = dy;

        if (entity == activeIndex) {
            selectedX = left;
            selectedY = top;
            byte groupId = unitSquad[activeIndex - 60];
            if (pendingTarget2 != -1 &&
                    entityDelay[pendingTarget2] == 2147483647) {
                boolean reached = isWithinRadius(targetX[groupId] - left,
                        targetY[groupId] - top,
                        69632);
                if (reached) removeEntity(pendingTarget2);
            }
            updateTarget(true);
        }

        if (updateTexture && entity >= 60 && entity < 90) {
            int slot = entity - 60;
            if ((flags & 1) == 0) {
                unitAnimFrame[slot]++;
                if (unitAnimFrame[slot] >= 4) unitAnimFrame[slot] = 0;
            }
            if (blocked) {
                setDirection(slot, (byte) dominantAxisBits(dx, dy), false);
            }
        }

        return true;
    }

    public static final void setDirection(int slot, byte direction, boolean force) {
        if (slot + 60 == activeIndex && playerControlEnabled && !force) return;
        if (direction != entityDirection[slot])
            lastMoveTime[slot] = getLevelTime();
        if (slot + 60 == activeIndex)
            updateTarget(false);
        entityDirection[slot] = direction;
    }

    /** Updates queued order objects. */
    public static final void updateOrders() {
        for (int i = 0; i < 35; i++) {
            int slot = i + 90;
            if (unitTypes[slot] == -1) continue;
            if (updateOrder(i)) continue;
            i--;
        }
    }

    /**
     * Updates a single order object and returns {@code false} if it was
     * removed.
     */
    public static final boolean updateOrder(int orderIndex) {
        int realOrder = orderIndex + 90;
        if (orderTargetX[orderIndex] == -1) return true;

        byte type = unitTypes[realOrder];
        if (type == 62) return true;

        int left = entityLeft[realOrder];
        int top = entityTop[realOrder];
        int targetX = orderTargetX[orderIndex];
        int targetY = orderTargetY[orderIndex];
        int vx = targetX - (left + entityWidth[realOrder]);
        int vy = targetY - (top + costs[realOrder]);

        if (vx == 0 && vy == 0 &&
                type >= 62 && type <= 69) {
            removeEntity(orderIndex + 90);
            return false;
        }

        int dist = defaultSpeed;
        switch (type) {
            case 14: dist = baseSpeed; break;
            case 52: dist = baseSpeed << 1; break;
            case 62: dist = probeSpeed; break;
            case 63:
            case 66:
            case 68: dist = mediumSpeed; break;
            case 64:
                dist = fastSpeed;
                if (entityDelay[realOrder] < 1000)
                    dist = 1 +
                            fastSpeed *
                                    entityDelay[realOrder] / 1000;
                break;
            case 67: dist = fastSpeed; break;
        }
        int div = stepScale(vx, vy, dist);
        int moveX = divFixed(vx, div);
        int moveY = divFixed(vy, div);
        moveEntity(realOrder, moveX, moveY, true, false);
        return true;
    }

    public static final void renderEntities() {
        for (int i = 0; i < 125; i++) {
            int entity = drawOrder[i];
            if (entity == -1) return;
            byte type = unitTypes[entity];
            int right = entityRight[entity];
            int bottom = entityBottom[entity];
            int depth = getSpriteFrame(entity);
            drawEntity(entity, type, right, bottom, depth);
        }
    }

    public static final void refreshScreen() {
        resetEntities();
    }

    public static final int spawnObject(int type, int charWidth, int charHeight, int x, int y) {
        if (objectCount == 60) return -1;
        int entity = findFreeSlot(0);
        objectCount++;
        unitTypes[entity] = (byte) type;
        addToDrawOrder(entity);
        entityDelay[entity] = Integer.MAX_VALUE;
        if (getCurrentLevel() == 4 && (type == 40 || type == 41)) pendingUnit = entity;
        if (!setEntityBounds(entity, x, y, charWidth, charHeight)) return -1;
        unitAlive[entity] = (type > 39) ? (byte) 2 : (byte) 1;
        return entity;
    }

    public static final int spawnUnit(int type, int x, int y, byte group) {
        if (soldierCount == 30) return -1;
        int entity = findFreeSlot(60);
        int slot = entity - 60;
        int tileSize = getTableValue(9, type + -0, 1);
        unitHitPoints[slot] = (byte) tileSize;
        stateChangeTime[slot] = -1;
        unitAnimFrame[slot] = 0;
        unitSquad[slot] = group;
        entityDelay[entity] = Integer.MAX_VALUE;
        squadSize[group]++;
        setEntityAction(slot, (byte) 0, -1, true);
        soldierCount++;

        unitTypes[entity] = (byte) type;
        addToDrawOrder(entity);
        if (type == 0) {
            heroRespawning = false;
            activeIndex = entity;
            stateChangeTime[slot] = getLevelTime() + 5000;
        } else if (type == 10) {
            bossUnit = entity;
            setEntityAction(slot, (byte) 2, activeIndex, true);
        }

        int workerWidth = toMapUnits(getTableValue(9, type + -0, 0));
        workerWidth = mulFixed(workerWidth, tileDiv);
        if (!setEntityBounds(entity, x, y, workerWidth, workerWidth)) return -1;
        if (type == 0 && playerControlEnabled) {
            updateTarget(true);
        } else if (type == 10) {
            entityDirection[slot] = (byte) dominantAxisBits(selectedX - entityLeft[entity], selectedY - entityTop[entity]);
        } else {
            entityDirection[slot] = 4;
        }
        return entity;
    }

    public static final int findFreeSlot(int from) {
        for (int i = from; i < 125; i++) {
            if (unitTypes[i] == -1) {
                return i;
            }
        }
        return -1;
    }

    public static final int spawnOrder(int type, int orderWidth, int x, int y, int targetX, int targetY, int entity, int duration, int enemyFlag) {
        if (orderCount == 35) return -1;
        orderWidth = mulFixed(orderWidth, tileDiv);
        int newEntity = findFreeSlot(90);
        int slot = newEntity - 90;
        orderEntity[slot] = entity;
        durations[slot] = duration;
        enemyFlags[slot] = enemyFlag;
        orderTime[slot] = getGameTime();
        entityDelay[newEntity] = Integer.MAX_VALUE;
        orderCount++;

        unitTypes[newEntity] = (byte) type;
        addToDrawOrder(newEntity);
        if (type < 49 || type > 50) cargoCount++;
        if (!setEntityBounds(newEntity, x, y, orderWidth,
                orderWidth)) return -1;
        setOrderTarget(slot, targetX, targetY);
        return newEntity;
    }

    /**
     * Sets the target of an order object and calculates its heading.
     */
    public static final void setOrderTarget(int slot, int x, int y) {
        orderTargetX[slot] = x;
        orderTargetY[slot] = y;

        if (x != -1 && y != -1) {
            int right = x - entityRight[slot + 90];
            int bottom = y - entityBottom[slot + 90];
            int angle = angleOf(((long) right << 32) | (bottom & 4294967295L));
            orderHeading[slot] = angle + 45;
        } else {
            orderHeading[slot] = -1;
        }
    }

    /** Assigns center/corner bounds and destroys invalid entities. */
    public static final boolean setEntityBounds(int slot, int centerX, int centerY, int aoeRadius, int targetG) {
        if (centerX < 0 || centerX - aoeRadius > mapWidthFixed ||
                centerY < 0 || centerY - aoeRadius > mapHeightFixed) {
            removeEntity(slot);
            return false;
        }
        entityRight[slot] = centerX;
        entityBottom[slot] = centerY;
        entityLeft[slot] = centerX - aoeRadius;
        entityTop[slot] = centerY - targetG;
        entityWidth[slot] = aoeRadius;
        costs[slot] = targetG;

        return true;
    }

    private static final void addToDrawOrder(int entity) {
        for (int i = 0; i < 125; i++) {
            if (drawOrder[i] != -1) continue;
            drawOrder[i] = entity;
            break;
        }
    }

    /** Sorts the draw order before drawing. */
    public static final void sortDrawOrder() {
        for (int i = 0; i < 125; i++) {
            if (drawOrder[i] == -1) continue;

            int entity = drawOrder[i];
            int x = entityRight[entity];
            int y = entityBottom[entity];
            int value = mulFixed(x - (entityWidth[entity] >> 1),
                    y - (costs[entity] >> 1));

            int insert = i;
            int j = i + 1;
            while (j < 125) {
                if (drawOrder[j] == -1) break;
                int other = drawOrder[j];
                if (entityLeft[other] < x &&
                        entityTop[other] < y) {
                    if (entityLeft[entity] > entityRight[other] ||
                            entityTop[entity] > entityBottom[other] ||
                            value > mulFixed(entityRight[other] - (entityWidth[other] >> 1), entityBottom[other] - (costs[other] >> 1))) {
                        drawOrder[insert] = other;
                        insert = j;
                    }
                }
                j++;
            }
            drawOrder[insert] = entity;
        }
    }

    public static final void removeEntity(int entity) {
        if (entity < 60) {
            objectCount--;
            if (unitTypes[entity] == 14 && entity == pendingTarget)
                pendingTarget = -1;
            else if (entity == heroUnit)
                heroUnit = -1;
        } else if (entity < 90) {
            if (entity == activeIndex) activeIndex = -1;
            if (entity == bossUnit) bossUnit = -1;
            soldierCount--;
            int groupId = entity - 60;
            if (gamePhase == 1 && unitSquad[groupId] > 0 &&
                    squadMode[unitSquad[groupId]] == 9 &&
                    squadSize[unitSquad[groupId]] == 1) setGamePhase(0);
            if (unitSquad[groupId] != -1) squadSize[unitSquad[groupId]]--;
        } else {
            int type = unitTypes[entity];
            if (type < 49 || type > 50) cargoCount--;
            if (entity == buildSlot) {
                buildSlot = -1;
                clearHudMessages();
            }
            int orderIndex = entity - 90;
            if (type == 67) {
                if (orderEntity[orderIndex] != -1 && unitTypes[orderEntity[orderIndex]] != -1)
                    setEntityAction(orderEntity[orderIndex], (byte) 0, -1, false);
            } else if (type == 68) {
                if (orderEntity[orderIndex] != -1 && unitTypes[orderEntity[orderIndex]] != -1) {
                    unitAnimFrame[orderEntity[orderIndex]] = 0;
                    if (unitAction[orderEntity[orderIndex]] == 1) {
                        setEntityAction(orderEntity[orderIndex], (byte) 0, -1, false);
                    }
                }
            } else if (type >= 62 && type <= 66 && enemyFlags[orderIndex] == 0) {
                if (comboCount >= 4) {
                    lastCombo = comboCount;
                    updateMaxCombo();
                }
                comboCount = 0;
            } else if (count == 9 && type == 50) {
                int amount = (difficulty == 1) ? 75 : 50;
                awardPointsAt(amount, entity);
            }
            if (pendingTarget2 == entity) pendingTarget2 = -1;
            orderCount--;
        }

        unitTypes[entity] = -1;
        // Drop the entity from the draw order and shift the rest down.
        boolean shift = false;
        for (int i = 0; i < 124; i++) {
            if (drawOrder[i] == entity) shift = true;
            if (shift) drawOrder[i] =
                    drawOrder[i + 1];
            if (drawOrder[i] == -1) break;
        }
        drawOrder[124] = -1;
    }

    /** Checks whether the order object collides with any unit. */
    public static final boolean applyProjectileHits(int entity) {
        int left = entityLeft[entity];
        int top = entityTop[entity];
        int right = entityRight[entity];
        int bottom = entityBottom[entity];
        int startX = left - (lastDx[entity] >> 1);
        int startY = top - (lastDy[entity] >> 1);
        int endX = startX - entityWidth[entity];
        int endY = startY - costs[entity];

        for (int i = 0; i < 90; i++) {
            if (unitTypes[i] == -1 || i == entity) continue;
            if (i >= 60 && orderEntity[entity - 90] == i - 60)
                continue;

            int otherLeft = entityLeft[i];
            int otherTop = entityTop[i];
            int otherRight = entityRight[i];
            int otherBottom = entityBottom[i];

            if ((right < otherLeft || otherRight < left ||
                    bottom < otherTop || otherBottom < top) &&
                    (endX < otherLeft || otherRight < startX ||
                            endY < otherTop || otherBottom < startY))
                continue;

            if (i < 60) {
                if (projectileHitsObject(entity, i)) return true;
            } else {
                if (projectileHitsEnemy(entity, i)) return true;
            }
        }
        return false;
    }

    public static final int getSpriteFrame(int entity) {
        if (entity >= 90 || entity < 60) return 0;
        return entityDirection[entity - 60] +
                unitAnimFrame[entity - 60] * 13;
    }

    public static final boolean isHeroAwayFromTarget() {
        if (activeIndex == -1) return true;
        byte groupId = unitSquad[activeIndex - 60];
        if (entityRight[activeIndex] == targetX[groupId] &&
                entityBottom[activeIndex] == targetY[groupId]) return false;
        return true;
    }

    public static final void setEntityMode(int slot, byte mode, int enemyType, boolean isBoss) {
        if (squadMode[slot] == 5 && getLevelTime() <
                modeChangeTime[slot] + 3000 || squadMode[slot] == 10 && !isBoss) return;
        squadMode[slot] = mode;
        modeChangeTime[slot] = getLevelTime();
        if (mode == 7) {
            locateTileData(squadGoalTile[slot]);
            targetX[slot] = mapOffsetX;
            targetY[slot] = mapOffsetY;
            for (int i = 0; i < 30; i++) {
                if (unitSquad[i] != slot) continue;
                if (unitAction[i] == 0 || unitAction[i] == 11 ||
                        unitAction[i] == 5)
                    setEntityAction(i, (byte) 4, -1, false);
            }
        }

        if (mode == 10) {
            int entity = -1;
            if (enemyType != -1)
                entity = chooseUnitTarget(enemyType);
            if (entity == -1 || entity == activeIndex) {
                targetX[slot] = selectedX;
                targetY[slot] = selectedY;
            } else {
                targetX[slot] = entityLeft[entity];
                targetY[slot] = entityTop[entity];
            }
        }

        if (mode <= 4) {
            for (int i = 0; i < 30; i++) {
                if (unitSquad[i] != slot) continue;
                unitAnimFrame[i] = 0;
            }
        }
    }

    public static final void setEntityAction(int slot, byte action, int actionTarget, boolean highPriority) {
        if (slot == -1) return;
        if (unitTypes[slot + 60] == 10 && action == 0) return;
        if (!highPriority && (unitAction[slot] == 9 || unitAction[slot] == 12)) return;
        stateChangeTime[slot] = getLevelTime();
        unitAction[slot] = action;
        unitActionTarget[slot] = actionTarget;
    }

    public static final int findNearestEnemy(int x, int y, int maxDist) {
        int closest = -1;
        int closestDist = Integer.MAX_VALUE;

        for (int i = 60; i < 90; i++) {
            if (unitTypes[i] == -1 || i == activeIndex)
                continue;
            if (entityDelay[i] < Integer.MAX_VALUE) continue;

            int w = entityWidth[i];
            int cx = entityRight[i] - (w >> 1);
            int cy = entityBottom[i] - (costs[i] >> 1);
            int dx = x - cx;
            if (dx < 0) dx = -dx;
            int dy = y - cy;
            if (dy < 0) dy = -dy;
            if (dx + dy >= closestDist) continue;

            closest = i;
            closestDist = dx + dy;
        }
        if (maxDist == -1) return closest;
        if (closestDist <= maxDist) return closest;
        return -1;
    }

    public static int keyCode;
    private static long startTime;
    private static long lastTime;
    private static long elapsedTime;
    private GameScreen canvas;
    private static short[] shortValues;
    // the topic of the help topic page (text 58 + it, title 70 + it); nothing sets it, so every language shows the
    // first topic
    public static int helpTopic;
    
    
    
    
    public static final int maxObjects;
    public static final int maxUnits;
    public static final int maxOrders;
    public static int[] entityFrame;
    public static int messageEntity;
    public static String[] hudMessages;
    public static int bossIndex = -1;
    public static int markerEntity = -1;
    public static final int hudAnchor;
    public static int halfHeroSize;
    public static Image mapImage;
    public static Graphics mapGraphics;
    public static int mapTop;
    public static int mapLeft;
    public static boolean nearTop;
    
    
    
    
    private static byte[] groundLayer;
    private static byte[] objectLayer;
    private static String pendingMessage;
    private static boolean pendingTextFlag;
    private static boolean textQueueActive;
    private static int[] queuedTextIds;
    private static int[] queuedTextColors;
    private static int queueIndex;
    private static int queueLength;
    public static int currentColor;
    public static int previousColor;
    public static int waveTarget;
    public static int bonusCount;
    public static int rescuedCount;
    public static boolean alertActive;
    public static boolean waveActive;
    public static int selectedUnit;
    public static int hoverUnit;
    public static int cursorTileY;
    public static int pendingOrder;
    public static int orderTimer;
    public static final int bonusLimit;
    public static int inputDelay;
    public static int keyRepeat;
    public static int flashTimer;
    public static int shakeTimer;
    
    
    public static boolean[] unlockedLevels;
    private static byte[] recordData;

    // Shows the message for the given slot, spawning the message entity if none is on screen.
    public static final int showHudMessage(int slot) {
        if (focusSlot != -1 && slot != 0) {
            return -1;
        }
        if (messageEntity == -1) {
            clearHudMessages();
            messageEntity = spawnOrder(48, 1, hudAnchor, hudAnchor, -1, -1, -1, slot, nearTop ? 0 : 1);
            if (messageEntity != -1) {
                entityDelay[messageEntity] = 2000;
            }
        } else if (getMessageSlot() == slot) {
            entityDelay[messageEntity] = 2000;
        }
        switch (slot) {
            case 0:
                if (livesLeft <= 1 && escapedCount > getLevelLimit()) {
                    startLogBuffer(getName(121));
                    replacePlaceholder(logBuffer, 0, String.valueOf(escapedCount));
                    hudMessages[slot] = logBuffer.toString();
                } else {
                    hudMessages[slot] = resultText;
                }
                entityDelay[messageEntity] = 3000;
                break;
            case 1:
                hudMessages[slot] = getPickupName();
                break;
            case 2:
                updateCounterMessage();
                break;
            case 3:
                startLogBuffer(getName(121));
                replacePlaceholder(logBuffer, 0, String.valueOf(escapedCount));
                hudMessages[slot] = logBuffer.toString();
                break;
            default:
                hudMessages[slot] = getName(120 + slot);
                break;
        }
        return messageEntity;
    }

    public static final void updateCounterMessage() {
        startLogBuffer(getName(120));
        replacePlaceholder(logBuffer, 0, String.valueOf(enemyCount >= 4 ? enemyCount : maxCombo));
        hudMessages[2] = logBuffer.toString();
    }

    // Returns the entity index of the unit slot holding the given kind, or -1.
    public static final int findUnitEntity(int kind) {
        int entity = -1;
        for (int slot = 0; slot < 30; slot++) {
            if (unitAction[slot] == kind) {
                entity = slot + 60;
                break;
            }
        }
        return entity;
    }

    public static final void clearHudMessages() {
        for (int i = 0; i < 5; i++) {
            hudMessages[i] = null;
        }
    }

    public static final int getMessageSlot() {
        for (int i = 0; i < 5; i++) {
            if (hudMessages[i] != null) {
                return i;
            }
        }
        return -1;
    }

    public static final String getMessage() {
        return hudMessages[getMessageSlot()];
    }

    // Picks the target for a unit: the forced target, or on level 15 the nearest unit of type 9.
    public static final int chooseUnitTarget(int unit) {
        int target = activeIndex;
        int entity = unit + 60;
        if (bossIndex != -1 && (unitAction[unit] & 1) == 1) {
            target = bossIndex;
        } else if (getCurrentLevel() == 15 && unitTypes[entity] != 9) {
            int dx = selectedX - entityRight[entity];
            int dy = selectedY - entityBottom[entity];
            int best = (dx < 0 ? -dx : dx) + (dy < 0 ? -dy : dy);
            for (int slot = 0; slot < 30; slot++) {
                int other = slot + 60;
                if (unitTypes[other] != -1 && other != entity && unitTypes[other] == 9) {
                    int ox = entityRight[other] - entityRight[entity];
                    int oy = entityBottom[other] - entityBottom[entity];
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
        if (markerEntity != -1 && (effect = spawnOrder(58, 1, entityRight[markerEntity], entityBottom[markerEntity], -1, -1, -1, value, -1)) != -1) {
            entityDelay[effect] = 1600;
            removeEntity(markerEntity);
        }
    }

    // Moves the view a sixteenth of the way from the player towards the focus point.
    public static final void updateCamera() {
        int offset = halfHeroSize;
        project(selectedX - offset, selectedY - offset);
        int fromX = cameraX;
        int fromY = cameraY;
        nearTop = cameraY - mapTop <= 80;
        project(destX, destY);
        int x = fromX - (fromX - cameraX >> 4);
        int y = fromY - (fromY - cameraY >> 4);
        if (Effect.cutscenePlaying) {
            x += -1 + randomBelow(3);
            y += -1 + randomBelow(3);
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
        scrollX = x - 64;
        scrollY = y - 80;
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
        if (x >= 0 && x < mapWidth && y >= 0 && y < mapRows) {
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
        frameCounter = 0;
        project(0, toMapUnits(isqrt(14964)));
        mapLeft = cameraX + 1;
        project(0, 0);
        mapTop = cameraY + 1;
        halfHeroSize = getTableValue(9, 0, 0) >> 1;
    }

    // Stores the screen position of the first tile holding the given object.
    public static final void locateTileData(int object) {
        for (int y = 0; y < mapRows; y++) {
            for (int x = 0; x < mapWidth; x++) {
                if (getObjectTile(x, y) == object) {
                    long position = packCell(x, y);
                    mapOffsetX = (int) (position >> 32);
                    mapOffsetY = (int) position;
                    return;
                }
            }
        }
    }

    public static final void locateObjectTile(int object) {
        for (int y = 0; y < mapRows; y++) {
            for (int x = 0; x < mapWidth; x++) {
                if (getObjectTile(x, y) == object) {
                    cursorMapX = x;
                    cursorMapY = y;
                    return;
                }
            }
        }
    }

    // Draws the whole isometric map into the off-screen map image.
    public static void renderMap() {
        initMapImage();
        int width = mapWidth;
        int height = mapRows;
        for (int row = 0; row < height; row++) {
            int rowY = -mapTop * 10 + row * 90;
            int rowX = mapOriginX * 10 - mapLeft * 10 - row * 90;
            for (int col = 0; col < width; col++) {
                int x = rowX / 10;
                int y = rowY / 10;
                drawGroundTile(mapGraphics, col, row, x, y);
                byte object;
                if ((object = getObjectTile(col, row)) >= 80) {
                    drawIcon(mapGraphics, object - 80, x, y + 6);
                    if (object != 82) {
                        spawnObject(70, toMapUnits(13), toMapUnits(13), (int) (packCell(col, row) >> 32) + toMapUnits(6),
                                (int) packCell(col, row) + toMapUnits(6));
                    }
                } else if (object == 76) {
                    drawEntry(mapGraphics, 40, x, y);
                } else if (object == 75) {
                    drawEntry(mapGraphics, 68, x, y);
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
                    drawEntry(mapGraphics, 68, x, y);
                }
                rowX += 90;
                rowY += 90;
            }
        }
        mapGraphics.setClip(0, 0, 173, 173);
    }

    public static final void drawAt(int frame, int x, int y, int flags) {
        drawEntryAt(mapGraphics, frame, x - mapLeft, y - mapTop, flags);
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
        if (!isActionHeld(Canvas.DOWN) && !isKeyHeld(Canvas.KEY_NUM8)) {
            return false;
        }
        return true;
    }

    public static boolean isUpPressed(boolean held) {
        if (!isActionHeld(Canvas.UP) && !isKeyHeld(Canvas.KEY_NUM2)) {
            return false;
        }
        return true;
    }

    public static boolean isLeftPressed(boolean held) {
        if (!isActionHeld(Canvas.LEFT) && !isKeyHeld(Canvas.KEY_NUM4)) {
            return false;
        }
        return true;
    }

    public static boolean isRightPressed(boolean held) {
        if (!isActionHeld(Canvas.RIGHT) && !isKeyHeld(Canvas.KEY_NUM6)) {
            return false;
        }
        return true;
    }

    public static boolean isFirePressed() {
        if (!isActionHeld(Canvas.FIRE) && !isKeyHeld(Canvas.KEY_NUM5) && !isKeyHeld(Canvas.KEY_NUM7)) {
            return false;
        }
        return true;
    }

    public static void playMenuMusic() {
        playMusic(0);
    }

    public static void playAlternateMusic() {
        playMusic(2);
    }

    public static void playLevelMusic() {
        int background = 4;
        switch (getCurrentLevel()) {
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
        playMusic(background);
    }

    public static void exitToMenu() {
        initMenu();
    }

    public static int getMaxVolume() {
        return 4;
    }

    public static String getHelpTopicTitleAt(int index) {
        return getName(70 + index);
    }

    public static String getHelpTopicText() {
        return getName(58 + helpTopic);
    }

    public static final String getHelpTopicTitle() {
        return getName(70 + helpTopic);
    }

    public static String getHelpTopicTextOverGame() {
        return getName(58 + helpTopic);
    }

    public static final void checkDemoMode() {
        String property;
        demoMode = (property = midlet.getAppProperty("Demo-Mode")) != null && "TRUE".equals(property.trim());
    }

    public static boolean isDemoMode() {
        return demoMode;
    }

    // The demo always plays level 3.
    public static final int getCurrentLevel() {
        if (demoMode) {
            return 3;
        }
        return count;
    }

    public static void enableSound() {
        setSoundEnabled(true);
    }

    public static void disableSound() {
        setSoundEnabled(false);
    }

    public static void toggleSound() {
        setSoundEnabled(!isSoundEnabled());
        markDirty(true);
    }

    // Steps the volume left or right when the volume item is selected, wrapping between 0 and 4.
    public static void handleVolumeKey() {
        int step;
        int item;
        if ((step = dxFromBits(getDirectionMask())) != 0 && (item = getListCommand(selectedOption())) == 26) {
            int volume;
            if ((volume = getSoundVolume() + step) >= 5) {
                volume = 0;
            }
            if (volume < 0) {
                volume = 4;
            }
            setVolumeLevel(volume);
            onDeviceChanged();
            markDirty(false);
        }
    }

    public static final int saveVolume(byte[] data, int offset) {
        data[offset++] = (byte) getSoundVolume();
        return offset;
    }

    public static final int loadVolume(byte[] data, int offset) {
        setVolumeLevel(data[offset++]);
        return offset;
    }

    // Reads a little-endian 32-bit integer.
    public static final int readInt(byte[] data, int offset) {
        return data[offset++] & 0xff | data[offset++] << 8 & 0xff00 | data[offset++] << 16 & 0xff0000 | data[offset] << 24 & ~0xffffff;
    }

    public static final int storeInt(byte[] data, int offset, int value) {
        return writeIntLE(data, offset, value);
    }

    public static int countLanguages() {
        return getLanguageCount();
    }

    public static String getLanguageEntry(int index) {
        return getLanguageNames()[index];
    }

    public static void saveAndRefresh() {
        switchLanguage(languageIndex);
        checkGameLink();
    }

    public final void applyDefaultLanguage() {
        switchLanguage(getLanguageIndex());
    }

    public static boolean hasMultipleLanguages() {
        if (getLanguageCount() > 1) {
            return true;
        }
        return false;
    }

    public static void showPauseDialog() {
        if (!isPaused()) {
            scheduleSlot(60);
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
        int phase = getTime() / 3;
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
            x += drawText(font, graphics, text, start + n, 1, x, y + sinScaled(phase + (x * 600 >> 7), height >> 2), charAnchor);
        }
        return width;
    }

    public static final void startLogBuffer(String s) {
        if (logBuffer.capacity() > 100) {
            logBuffer = new StringBuffer(100);
        }
        logBuffer.setLength(0);
        if (s != null) {
            logBuffer.append(s);
        }
    }

    public static final void setPendingText(String text) {
        AppTHQdahc.pendingMessage = text;
        pendingTextFlag = true;
    }

    // Fades the text colour towards the colour of the current queued text.
    public static final void updateTextColor() {
        int target = paletteA[queuedTextColors[queueIndex]];
        if (currentColor != target) {
            int progress;
            if ((progress = min(100, getScreenTime() * 100 / 500)) < 100) {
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
                currentColor = paletteA[colorIndex];
            }
            queuedTextIds[queueLength] = textId;
            queuedTextColors[queueLength] = colorIndex;
            queueLength++;
        }
    }

    public static final boolean consumePendingEvent() {
        if (textQueueActive) {
            scheduleSlot(65);
            textQueueActive = false;
            return true;
        }
        if (pendingTextFlag) {
            scheduleSlot(62);
            pendingTextFlag = false;
            return true;
        }
        return false;
    }

    public static String getPendingText() {
        return pendingMessage;
    }

    public static String getDialogueText() {
        return getQueuedText();
    }

    public static String getBodyText() {
        return getQueuedText();
    }

    public static String getContinueText() {
        return getName(98);
    }

    public static final int currentSpeaker() {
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
        markDirty(true);
    }

    public static final String getQueuedText() {
        startLogBuffer(getName(queuedTextIds[queueIndex]));
        return logBuffer.toString();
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
        actionDelay = 0;
        lastScore = 0;
    }

    public static boolean isNewHighScore() {
        return newHighScore;
    }

    public static String getScoreText() {
        startLogBuffer(getName(224));
        replacePlaceholder(logBuffer, 0, String.valueOf(lastScore));
        return logBuffer.toString();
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

    public static final void awardPointsAt(int points, int spawnPoint) {
        awardPoints(points, entityLeft[spawnPoint], entityTop[spawnPoint]);
    }

    public static final void awardPoints(int points, int x, int y) {
        project(x, y);
        screenToMap(cameraX, 0);
        int effect;
        if ((effect = spawnOrder(52, 1, x, y, unprojectedX, unprojectedY, -1, points, -1)) != -1) {
            entityDelay[effect] = 1500;
        }
        Effect.spawnFlash(cameraX << 12, (cameraY - getFrameHeight(26)) << 12, points);
        lastScore += points;
    }

    public static final void computeFinalScore() {
        totalScore = lastScore;
        int currentLevel;
        if ((currentLevel = getCurrentLevel()) != 9) {
            if (currentLevel != 8 && currentLevel != 13) {
                lastScore += getEscapeBonus();
            } else {
                lastScore += getExtraCargoBonus();
            }
            lastScore += getAccuracyBonus();
            lastScore += getComboBonus();
        } else {
            lastScore += getSurvivalBonus();
        }
        lastScore = max(lastScore, 0);
        newHighScore = false;
        int slot = getCurrentLevel() + difficulty * 18;
        if (highScores[slot] < lastScore) {
            highScores[slot] = lastScore;
            newHighScore = true;
        }
    }

    public static final void resetLevelStats() {
        pendingTarget2 = -1;
        currentTarget = 0;
        waveCount = 0;
        waveTarget = -1;
        waveActive = false;
        pendingTarget = -1;
        alertActive = false;
        rescuedCount = 0;
        enemyCount = 0;
        maxCombo = 0;
        selectedUnit = -1;
        hoverUnit = -1;
        pendingOrder = -1;
        orderTimer = 0;
        fastMode = false;
        selectedBox = -1;
        bossHealth = (byte) getTableValue(9, 10, 1);
    }

    private static long timestamp;
    private static long duration;
    
    
    
    public static int[] squadTimers;
    
    
    public static int bossHits;
    public static boolean shieldActive;
    
    
    public static final int strikeRadius;
    public static int weaponType;
    public static int weaponLevel;
    public static boolean heroSafe;
    public static int deathTime;
    public static int strikeDelay;
    public static int strikeTargetType;
    public static int collectorIndex;
    public static int collectedCount;
    public static boolean alarmRaised;
    private static final int pickupSize;
    public static byte pickupKind;
    public static boolean notifyWeaponChange;
    
    
    
    
    public static int killScore;

    public static final void updateWeapons() {
        if (actionDelay > 0) {
            actionDelay--;
        }
        if (selectedBox != -1) {
            strikeDelay -= getLevelTime() - lastLevelTime;
            strikeDelay = max(0, strikeDelay);
            if (strikeDelay == 0) {
                locateTileData(selectedBox);
                int centerX = mapOffsetX + toMapUnits(6);
                int centerY = mapOffsetY + toMapUnits(6);
                for (int slot = 0; slot < 30; slot++) {
                    int enemy = slot + 60;
                    byte type;
                    if ((type = unitTypes[enemy]) != -1 && type != 0) {
                        int dx = centerX - (entityRight[enemy] - (entityWidth[enemy] >> 1));
                        int dy = centerY - (entityBottom[enemy] - (costs[enemy] >> 1));
                        if (strikeTargetType == -1 || strikeTargetType == type) {
                            int absX = dx;
                            if ((dx < 0 ? -absX : absX) <= strikeRadius) {
                                int absY = dy;
                                if ((dy < 0 ? -absY : absY) <= strikeRadius) {
                                    strikeEnemy(enemy);
                                }
                            }
                        }
                    }
                }
                selectedBox = -1;
                strikeTargetType = -1;
            }
        }
    }

    public static final void scheduleStrike(int type, int delay, int targetType) {
        AppTHQdahc.selectedBox = type;
        AppTHQdahc.strikeDelay = delay;
        AppTHQdahc.strikeTargetType = targetType;
        Effect.spawnCutscene();
    }

    public static final void strikeEnemy(int enemy) {
        if (entityDelay[enemy] == Integer.MAX_VALUE) {
            int effect;
            if ((effect = spawnOrder(56, 1, entityRight[enemy], entityBottom[enemy], -1, -1, -1, -1, -1)) != -1) {
                entityDelay[effect] = 1600;
            }
            if (currentTarget == 1) {
                int slot = enemy - 60;
                if (unitSquad[slot] > 0 && squadMode[unitSquad[slot]] == 9 && squadSize[unitSquad[slot]] == 1) {
                    currentTarget = 0;
                }
            }
            if (unitHitPoints[enemy - 60] > 1) {
                unitHitPoints[enemy - 60] = 1;
            }
            durations[enemy - 60] = 0;
            damageEnemy(enemy, 3, false);
            enemyCount--;
        }
    }

    public static final void fireWeapon() {
        actionDelay = actionDelayMax;
        shotCount++;
        int count = 0;
        int originX = entityRight[activeIndex] - (entityWidth[activeIndex] >> 1);
        int originY = entityBottom[activeIndex] - (costs[activeIndex] >> 1);
        int direction = getAimedAngle();
        long packed = 0L;
        int extraX = 0;
        int extraY = 0;
        switch (weaponType) {
            case 0:
                {
                    int power = 30 * weaponLevel;
                    long offset = packAngleVector(direction, shotRange);
                    long offsetCopy = offset;
                    int targetX = originX + (int) (offset >> 32);
                    long offsetCopy2 = offset;
                    fireChainShot(originX, originY, targetX, originY + (int) offset, power, true);
                    break;
                }
            case 1:
            case 4:
                {
                    int power = 30 * weaponLevel;
                    long offset = packAngleVector(direction, shotRange);
                    long offsetCopy = offset;
                    int targetX = originX + (int) (offset >> 32);
                    long offsetCopy2 = offset;
                    int targetY = originY + (int) offset;
                    spawnOrder(62 + weaponType, toMapUnits(getTableValue(11, weaponType, 2)), originX, originY, targetX, targetY, activeIndex - 60, power, 0);
                    int step = 0;
                    project(originX, originY);
                    int startX = AppTHQdahc.cameraX;
                    int startY = AppTHQdahc.cameraY;
                    project(targetX, targetY);
                    Effect.spawnSwarm(startX, startY, AppTHQdahc.cameraX, AppTHQdahc.cameraY, 100);
                    break;
                }
            case 2:
                {
                    long offset = packAngleVector(direction, shotRange);
                    long offsetCopy = offset;
                    int targetX = originX + (int) (offset >> 32);
                    long offsetCopy2 = offset;
                    int shot;
                    if ((shot = spawnOrder(62 + weaponType, toMapUnits(getTableValue(11, weaponType, 2)), originX, originY, targetX, originY + (int) offset, activeIndex - 60, 30 * weaponLevel, 0)) != -1) {
                        entityDelay[shot] = 2660;
                    }
                    break;
                }
            default:
                break;
        }
        alertNearbyEnemies(activeIndex);
    }

    public static final boolean isWeaponReady() {
        if (actionDelay == 0) {
            return true;
        }
        return false;
    }

    public static final void setWeapon(int type, int level) {
        AppTHQdahc.weaponType = type;
        AppTHQdahc.weaponLevel = level;
        if (AppTHQdahc.weaponType != -1) {
            actionDelayMax = getTableValue(11, AppTHQdahc.weaponType, 1) + 2 - 2;
        } else {
            actionDelayMax = -1;
        }
        if (notifyWeaponChange) {
            Effect.spawnPing();
        }
    }

    public static final boolean projectileHitsObject(int projectile, int target) {
        byte type = unitTypes[projectile];
        if (unitAlive[target] != 0 && type != 14 && (unitTypes[target] < 11 || unitTypes[target] > 13)) {
            if (type == 68) {
                if (bossIndex != -1 && bossIndex == target) {
                    setEntityAction(orderEntity[projectile - 90], (byte) 2, bossIndex, false);
                }
                removeEntity(projectile);
                return true;
            }
            int weapon = type - 62;
            int flags = getTableValue(11, weapon, 0);
            int power = durations[projectile - 90];
            if (unitTypes[target] == 14 && weapon < 5) {
                applyPickup();
                project(entityLeft[target], entityTop[target]);
                Effect.spawnRisingPickup(cameraX, cameraY, pickupKind);
                removeEntity(target);
                if ((flags & 4) == 4) {
                    removeEntity(projectile);
                    return true;
                }
                return false;
            }
            if (target == bossIndex) {
                if (weapon < 5) {
                    return false;
                }
                destroyObject(target);
                removeEntity(projectile);
                return true;
            }
            if (weapon == 2) {
                spawnExplosion((durations[projectile - 90] << 1) / 30, entityRight[projectile], entityBottom[projectile]);
            } else if (weapon == 0 && power >= 50) {
                destroyObject(target);
            }
            if (unitAlive[target] != 0) {
                if ((flags & 1) == 1) {
                    destroyObject(target);
                }
                if ((flags & 4) == 4) {
                    removeEntity(projectile);
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    public static final boolean projectileHitsEnemy(int projectile, int target) {
        byte type;
        if ((type = unitTypes[projectile]) == 68) {
            int shooter = orderEntity[projectile - 90];
            if (target == activeIndex) {
                setEntityAction(shooter, (byte) 2, target, false);
            }
            removeEntity(projectile);
            return true;
        }
        boolean consumed = false;
        if (entityDelay[target] == Integer.MAX_VALUE) {
            int weapon;
            if ((weapon = type - 62) < 5 && enemyFlags[projectile - 90] == 0) {
                hitCount++;
                enemyFlags[projectile - 90] = -1;
            }
            int flags = getTableValue(11, weapon, 0);
            if (weapon == 0) {
                consumed = true;
            } else if (weapon == 2) {
                spawnExplosion((durations[projectile - 90] << 1) / 30, entityRight[projectile], entityBottom[projectile]);
            } else if (weapon == 4) {
                setEntityAction(target - 60, (byte) 9, -1, true);
            } else if (weapon == 5 && unitTypes[target] >= 6) {
                return false;
            }
            if ((flags & 2) == 2) {
                damageEntity(target, projectile, true);
            }
            if ((flags & 8) == 8) {
                consumed = true;
            }
        }
        if (consumed) {
            removeEntity(projectile);
        }
        return consumed;
    }

    public static final boolean enemyShoot(int slot, int target) {
        if (target != -1) {
            int enemy = slot + 60;
            int startX = entityRight[enemy];
            int startY = entityBottom[enemy];
            long delta;
            long offset = packAngleVector(-angleOf(delta = (long) (entityLeft[target] - entityLeft[enemy]) << 32 | entityTop[target] - entityTop[enemy] & 0xffffffffL), shotRange);
            long offsetCopy = offset;
            int targetX = startX + (int) (offset >> 32);
            long offsetCopy2 = offset;
            int shot;
            if ((shot = spawnOrder(68, toMapUnits(3), entityLeft[enemy], entityTop[enemy], targetX, startY + (int) offset, slot, target, -1)) != -1) {
                setEntityAction(slot, (byte) 1, -1, false);
            }
        }
        return false;
    }

    public static final void scaleProjectile(int projectile) {
        if ((unitTypes[projectile] == 63 || unitTypes[projectile] == 66 || unitTypes[projectile] == 62) && activeIndex != -1) {
            project(entityRight[activeIndex], entityBottom[activeIndex]);
            int heroX = AppTHQdahc.cameraX;
            int heroY = AppTHQdahc.cameraY;
            project(entityRight[projectile], entityBottom[projectile]);
            int shotX = AppTHQdahc.cameraX;
            int shotY = AppTHQdahc.cameraY;
            int charge = chargeLevel(durations[projectile - 90]);
            int dx = shotX - heroX;
            int dy = shotY - heroY;
            int gap;
            int size = mulFixed(toMapUnits(max(((gap = difference(charge, isqrt(dx * dx + dy * dy))) < 0 ? -gap : gap) + 6, 7)), tileDiv);
            setEntityBounds(projectile, entityRight[projectile] + (size - entityWidth[projectile] >> 1), entityBottom[projectile] + (size - costs[projectile] >> 1), size, size);
        }
    }

    public static final int chargeLevel(int power) {
        return max(power / 5, 5);
    }

    public static final int killScore(int weapon) {
        int points = 50;
        if (weapon != -1) {
            points = getTableValue(11, weapon, 3);
        }
        return points * getTableValue(10, min(comboCount, 10), 0) / 10;
    }

    public static final void spawnExplosion(int size, int x, int y) {
        int explosion;
        if ((explosion = spawnOrder(51, 4, x, y, -1, -1, -1, size, -1)) != -1) {
            entityDelay[explosion] = 5000;
            applyExplosion(size, x, y, false);
            alertNearbyEnemies(explosion);
        }
    }

    public static final void applyExplosion(int size, int x, int y, boolean weaken) {
        int radius = toMapUnits(size * 13);
        for (int entity = 0; entity < 90; entity++) {
            if (unitTypes[entity] != -1 && entity != activeIndex
                    && isWithinRadius(x - (entityRight[entity] - (entityWidth[entity] >> 1)), y - (entityBottom[entity] - (costs[entity] >> 1)), radius)) {
                if (entity < 60) {
                    destroyObject(entity);
                } else {
                    if (weaken && unitHitPoints[entity - 60] > 1) {
                        unitHitPoints[entity - 60] = 1;
                    }
                    damageEntity(entity, -1, true);
                }
            }
        }
    }

    public static final void killHero() {
        if (!heroRespawning && !Effect.cutscenePlaying && !heroSafe) {
            livesLeft--;
            deathCount++;
            int effect;
            if ((effect = spawnOrder(71, 0, entityRight[activeIndex], entityBottom[activeIndex], -1, -1, activeIndex, 0, -1)) != -1) {
                entityDelay[effect] = 3000;
            }
            heroRespawning = true;
            deathTime = getGameTime();
            levelClock.pause();
        }
    }

    public static final void destroyObject(int entity) {
        if (unitTypes[entity] < 46 && unitAlive[entity] != 0 && unitTypes[entity] != 14) {
            int x = entityLeft[entity];
            int y = entityTop[entity];
            project(x - (x - entityRight[entity] >> 1), y - (y - entityBottom[entity] >> 1));
            if (unitTypes[entity] != 16) {
                Effect.spawnTimed(cameraX, cameraY, 30000);
            }
            if (entity == bossIndex) {
                bossHits--;
                if (bossHits == 0) {
                    destroyObject(entity);
                    spawnExplosion(2, entityRight[entity], entityBottom[entity]);
                    onBossDefeated();
                    unitAlive[entity] = 0;
                }
            } else if (unitTypes[entity] != 14) {
                unitAlive[entity] = 0;
            }
            if (getCurrentLevel() == 15 && (unitTypes[entity] == 40 || unitTypes[entity] == 41)) {
                raiseAlarm();
                Effect.spawnPulse(cameraX, cameraY);
            }
            if (unitTypes[entity] >= 40 && unitTypes[entity] <= 44) {
                spawnExplosion(3, entityRight[entity], entityBottom[entity]);
            }
            if (entity == collectorIndex) {
                cashInCollected();
                collectorIndex = -1;
            }
        }
        alertNearbyEnemies(entity);
    }

    public static final void raiseAlarm() {
        alarmRaised = true;
        for (int slot = 0; slot < 30; slot++) {
            int enemy = slot + 60;
            if (unitTypes[enemy] != -1 && unitTypes[enemy] == 8) {
                unitTypes[enemy] = 9;
                int size = getTableValue(9, 0, 0);
                setEntityBounds(enemy, entityRight[enemy], entityBottom[enemy], size, size);
            }
        }
        startTextQueue();
        queueText(177, 0);
        queueText(178, 2);
        queueText(179, 0);
    }

    public static final void damageHero(int amount) {
        int slot = activeIndex - 60;
        if (durations[slot] == -1 || durations[slot] < getLevelTime()) {
            unitHitPoints[slot] -= amount;
            unitHitPoints[slot] = (byte) max(0, unitHitPoints[slot]);
            if (unitHitPoints[slot] == 0) {
                killHero();
            }
        }
    }

    public static final void damageEntity(int entity, int source, boolean animate) {
        if (entity == activeIndex) {
            if (unitTypes[source] > 66 || unitTypes[source] < 62) {
                damageHero(4);
                return;
            }
        } else if (entityDelay[entity] == Integer.MAX_VALUE) {
            damageEnemy(entity, source == -1 ? -1 : unitTypes[source] - 62, animate);
        }
    }

    public static final void damageEnemy(int enemy, int weapon, boolean animate) {
        int slot = enemy - 60;
        if (durations[slot] > getLevelTime()) {
            return;
        }
        unitHitPoints[slot]--;
        if (unitTypes[enemy] == 10) {
            bossHealth--;
            unitHitPoints[slot] = (byte) bossHealth;
            durations[slot] = getLevelTime() + 5000;
        } else if (unitTypes[enemy] == 7) {
            durations[slot] = getLevelTime() + 3000;
        }
        if (unitHitPoints[slot] > 0) {
            project(entityRight[enemy], entityBottom[enemy]);
            int offsetX = 0;
            int offsetY = 0;
            Effect.spawnSpray(cameraX + 3, cameraY - 19, 120 + randomBelow(40), 10);
            Effect.spawnSpray(cameraX - 3, cameraY - 19, -120 + randomBelow(40), 10);
            return;
        }
        byte squad = unitSquad[slot];
        if (squadSize[squad] > 1 && (squadMode[squad] == 5 || squadMode[squad] == 4)) {
            setEntityMode(squad, (byte) 2, enemy - 60, false);
        }
        registerKill();
        alertNearbyEnemies(enemy);
        int points;
        awardScoreAt(points = killScore(weapon), enemy);
        if (enemy == bossUnit) {
            spawnExplosion(2, entityRight[enemy] - (entityWidth[enemy] >> 1), entityBottom[enemy] - (costs[enemy] >> 1));
            ScriptInterpreter.threadPos[0] = ScriptInterpreter.scriptSize - 18;
        }
        if (animate) {
            int corpse;
            if ((corpse = spawnOrder(47, getTableValue(9, unitTypes[enemy] - 0, 0), entityRight[enemy], entityBottom[enemy], -1, -1, -1, unitTypes[enemy], -1)) != -1) {
                entityDelay[corpse] = 500;
            }
            entityDelay[enemy] = 250;
            return;
        }
        removeEntity(enemy);
    }

    // Kills within two seconds of each other build up the combo.
    private static final void registerKill() {
        int time;
        if ((time = getGameTime()) > lastSpawnTick + 2000) {
            comboCount = 1;
        } else {
            comboCount++;
            if (comboCount >= 4) {
                showHudMessage(2);
            }
        }
        if (comboCount > maxCombo) {
            maxCombo = comboCount;
        }
        lastSpawnTick = time;
    }

    public static final void awardScoreAt(int points, int entity) {
        awardScore(points, entityRight[entity], entityBottom[entity]);
    }

    public static final void awardScore(int points, int x, int y) {
        if (difficulty == 1) {
            points = points * 3 >> 1;
        }
        int popup;
        if ((popup = spawnOrder(49, 1, x, y, -1, -1, -1, points, -1)) != -1) {
            entityDelay[popup] = 1000;
            return;
        }
        awardPoints(points, x, y);
    }

    public static final void alertNearbyEnemies(int source) {
        if (source != -1) {
            for (int enemy = 60; enemy < 90; enemy++) {
                if (unitTypes[enemy] != -1 && unitTypes[enemy] < 6) {
                    int slot = enemy - 60;
                    if ((squadMode[unitSquad[slot]] == 5 && getLevelTime() > modeChangeTime[slot] + 3000 || squadMode[unitSquad[slot]] == 4) && unitAction[slot] == 0
                            && squadSize[unitSquad[slot]] > 1 && isWithinRadius(entityRight[source] - entityRight[enemy], entityBottom[source] - entityBottom[enemy], 139264)) {
                        setEntityAction(slot, (byte) 4, -1, false);
                    }
                }
            }
        }
    }

    public static final void spawnHeroEffect() {
        if (activeIndex != -1) {
            project(entityLeft[activeIndex], entityTop[activeIndex]);
            Effect.spawnHealOnce(cameraX, cameraY);
            int effect;
            if ((effect = spawnOrder(53, 1, entityLeft[activeIndex], entityTop[activeIndex], -1, -1, -1, -1, -1)) != -1) {
                entityDelay[effect] = 3000;
            }
        }
    }

    public static final void alertAllEnemies() {
        for (int slot = 0; slot < 30; slot++) {
            byte type;
            if ((type = unitTypes[slot + 60]) != -1) {
                switch (type) {
                    case 0:
                        break;
                    case 2:
                        setEntityAction(slot, (byte) 4, -1, true);
                        break;
                    default:
                        setEntityAction(slot, (byte) 9, -1, true);
                        break;
                }
            }
        }
    }

    public static final void spawnBonusEffect(int x, int y) {
        Effect.spawnCutscene();
        int effect;
        if ((effect = spawnOrder(59, 1, x, y, -1, -1, -1, -1, -1)) != -1) {
            entityDelay[effect] = 3000;
        }
    }

    // Steps a probe towards the target until it is blocked, then leaves a beam
    // along the travelled path and chains on to the nearest enemy while power remains.
    public static final void fireChainShot(int fromX, int fromY, int toX, int toY, int power, boolean first) {
        int probe;
        if ((probe = spawnOrder(62, toMapUnits(getTableValue(11, weaponType, 2)), fromX, fromY, -1, -1, activeIndex - 60, power, first ? 0 : -1)) != -1) {
            int dx = toX - fromX;
            int dy = toY - fromY;
            int steps = stepScale(dx, dy, defaultSpeed);
            int stepX = divFixed(dx, steps);
            int stepY = divFixed(dy, steps);
            int travelX = stepX;
            int travelY = stepY;
            int stopped = 0;
            while (stepX != 0 || stepY != 0) {
                if (!moveEntity(probe, stepX, stepY, true, false)) {
                    stopped = 1;
                    break;
                }
                if (applyProjectileHits(probe)) {
                    stopped = 1;
                    break;
                }
                int remainingX = toX - entityRight[probe];
                int remainingY = toY - entityBottom[probe];
                int remainingSteps = stepScale(remainingX, remainingY, defaultSpeed);
                stepX = divFixed(remainingX, remainingSteps);
                stepY = divFixed(remainingY, remainingSteps);
                travelX += stepX;
                travelY += stepY;
            }
            if (stopped == 0) {
                removeEntity(probe);
            }
            int beam = spawnOrder(62, toMapUnits(getTableValue(11, weaponType, 2)), fromX, fromY, fromX + travelX, fromY + travelY, activeIndex - 60, power, -1);
            project(fromX + travelX, fromY + travelY);
            Effect.spawnStreaks(cameraX, cameraY, 10);
            if (beam != -1) {
                entityDelay[beam] = 500;
                int next;
                if (power > 30 && (next = findNearestEnemy(fromX + travelX, fromY + travelY, 208896)) != -1) {
                    fireChainShot(fromX + travelX, fromY + travelY, entityRight[next] - (entityWidth[next] >> 1), entityBottom[next] - (costs[next] >> 1), power - 30, false);
                    return;
                }
            }
            return;
        }
    }

    public static final boolean collectItem(int item) {
        if (collectorIndex != -1) {
            collectedCount++;
            int marker;
            if (collectedCount == 1 && (marker = spawnOrder(61, 1, entityRight[collectorIndex] - (entityWidth[collectorIndex] >> 1), entityBottom[collectorIndex] - (costs[collectorIndex] >> 1), -1, -1, -1, -1, -1)) != -1) {
                entityDelay[marker] = 10000;
            }
            removeEntity(item);
            return true;
        }
        return false;
    }

    public static final void cashInCollected() {
        for (int n = 0; n < collectedCount; n++) {
            registerKill();
            awardScore(killScore(2), entityRight[collectorIndex] - toMapUnits((n + 1) * 6), entityBottom[collectorIndex] - toMapUnits((n + 1) * 6));
        }
        collectedCount = 0;
    }

    public static final void clearPickup() {
        pickupKind = -1;
        pendingTarget2 = -1;
    }

    public static final void spawnPickup(int x, int y, byte kind) {
        if (kind == 1) {
            kind = (byte) (2 + randomBelow(2));
        }
        AppTHQdahc.pickupKind = kind;
        int pickup;
        if ((pickup = spawnObject(14, pickupSize, pickupSize, x, y)) != -1) {
            entityDelay[pickup] = 10000;
        }
    }

    public static final void applyPickup() {
        byte kind;
        if ((kind = AppTHQdahc.pickupKind) == 1) {
            kind = (byte) (2 + randomBelow(2));
        }
        switch (kind) {
            case 2:
                livesLeft++;
                break;
            case 3:
                durations[activeIndex - 60] = getLevelTime() + 10000;
                shieldActive = true;
                break;
            case 4:
                spawnHeroEffect();
                break;
            default:
                break;
        }
        showHudMessage(1);
        markDirty(false);
    }

	// background colours of the menus and the story-text boxes (initPalette/pickNextColor/updateFade, queueText/updateTextColor); index 0 first
	public static final int[] paletteA = { 0x1A3A6B, 0x6B1A1A, 0x1A5A2A, 0x4A2A6B, 0x6B4A1A };
	// accent colour matching each entry of paletteA (curB, reel cells)
	public static final int[] paletteB = { 0x4D7FC4, 0xC44D4D, 0x4DB060, 0x8C5CC4, 0xC4944D };

	// centres the view on the map point (x, y) at once (the hero's spawn point)
	public static final void centerCamera(int x, int y) {
		project(x, y);
		setView(cameraX, cameraY);
	}

	// height of the Paused bar: the smaller one when the "Paused" line and the soft-key line of the default font fit in it
	public static final int chooseSize(int normal, int tall) {
		int h = getDefaultFont().getHeight();
		return (h << 1) + 12 <= normal ? normal : tall;
	}

	// end of a renderState frame: drops the clip frames still pushed and gives graphics back the whole 128x160 screen
	public static final void resetClip() {
		Graphics g = graphics;
		clipDepth = 0;
		g.translate(-g.getTranslateX(), -g.getTranslateY());
		g.setClip(0, 0, 128, 160);
		screenWidth = 128;
		screenHeight = 160;
	}

	// the current clip frame as a packed rect x<<48|y<<32|w<<16|h (its origin is the graphics translation, its size screenWidth/screenHeight)
	public static final long currentClipRect() {
		Graphics g = graphics;
		return (long) (g.getTranslateX() & 0xffff) << 48 | (long) (g.getTranslateY() & 0xffff) << 32
				| (long) (screenWidth & 0xffff) << 16 | screenHeight & 0xffff;
	}

	// how many sound clips the current mask still needs loaded; clips no longer needed are dropped (mirror of countMissingTexts)
	public static final int countMissingClips() {
		int missing = 0;
		for (int i = 0; i < 10; ++i) {
			if (isClipNeeded(i)) {
				if (audioClips[i] == null) {
					++missing;
				}
			} else {
				audioClips[i] = null;
			}
		}
		return missing;
	}

	// loads a record store's data from the buffer (mirror of encodeStore/resetStore); returns the offset after it
	public static final int decodeStore(String recordName, byte[] data, int p) {
		if (recordName.equals("dahcla")) {
			return readLanguageIndex(data, p);
		} else if (recordName.equals("dahcgd")) {
			return readSaveData(data, p);
		}
		return p;
	}

	// sets the sound volume level 0..4 (first byte of "dahcgd"); applyVolume applies it to a player
	public static final void setVolumeLevel(int level) {
		soundVolumeLevel = level;
	}

	// resets the volume block of the "dahcgd" save to its default level
	public static final void resetVolume() {
		setVolumeLevel(3);
	}

	// draws one line of text placed by its anchor inside the current clip frame
	public static final void drawTextLine(int fontId, String text, int anchor) {
		if (text == null) {
			return;
		}
		int x = 0;
		if ((anchor & 1) != 0) {
			x = screenWidth >> 1;
		} else if ((anchor & 8) != 0) {
			x = screenWidth;
		}
		int y = 0;
		if ((anchor & 2) != 0) {
			y = screenHeight >> 1;
		} else if ((anchor & 32) != 0) {
			y = screenHeight;
		}
		drawString(fontId, text, x, y, anchor);
	}
	// starts a renderState frame: draw into g over the whole 128x160 screen
	public static final void beginFrame(Graphics g) {
		graphics = g;
		resetClip();
	}
	// writes the data of the named record store into data from p; returns the end offset
	public static final int encodeStore(String recordName, byte[] data, int p) {
		if (recordName.equals("dahcla")) {
			return writeLanguageIndex(data, p);
		}
		if (recordName.equals("dahcgd")) {
			return writeSaveData(data, p);
		}
		return p;
	}
	// the menu palette fade is over: repaint the whole screen in its final colours
	public static final void finishBlend() {
		markDirty(true);
	}
	// the level is closed (back to stage 1): let go of its map image, renderMap makes a new one
	public static final void freeMapImage() {
		mapImage = null;
		mapGraphics = null;
	}
	// the loaded player of a track; a track that shares another one's data plays that one's player
	public static final Object getAudioClip(int index) {
		if (audioLinks[index] != -1) {
			return audioClips[audioLinks[index]];
		}
		return audioClips[index];
	}

	// width field of a packed rect x<<48|y<<32|w<<16|h
	public static final int getRectWidth(long rect) {
		return (int) (rect >> 16 & 0xffff);
	}

	// height field of a packed rect x<<48|y<<32|w<<16|h
	public static final int getRectHeight(long rect) {
		return (int) (rect & 0xffff);
	}

	// the sound volume level 0..4 (0 while sound is off); applyVolume scales it to 0..100
	public static final int getSoundVolume() {
		return soundVolumeLevel;
	}

	// column 1 of the sound table (db table 7, one row a track): set for the looping music tracks, clear for one-shot effects
	public static final boolean isAudioLooping(int index) {
		return getTableValue(7, index, 1) != 0;
	}

	// clip frames pushed by drawClipRect/selectFrame/selectFrameAt: 8 ints per frame, the state to restore on popClip:
	// translateX, translateY, clipX, clipY, clipWidth, clipHeight, screenWidth, screenHeight
	public static final int[] clipStack = new int[8 * 16];
	public static int clipDepth;

	// ends a clip frame: restores the translation, clip and frame size that the matching push saved
	public static final void popClip() {
		int p = --clipDepth * 8;
		Graphics g = graphics;
		g.translate(clipStack[p] - g.getTranslateX(), clipStack[p + 1] - g.getTranslateY());
		g.setClip(clipStack[p + 2], clipStack[p + 3], clipStack[p + 4], clipStack[p + 5]);
		screenWidth = clipStack[p + 6];
		screenHeight = clipStack[p + 7];
	}

	// the sound resource: 3 header bytes, the entry count, then per entry the clip id (byte), the clip whose data it
	// shares (signed byte, -1 = its own data), the data length (unsigned short) and that many bytes of MIDI data
	public static final void loadAudioHeaders() {
		for (int i = 0; i < 10; ++i) {
			audioOffsets[i] = 0;
			audioLinks[i] = -1;
		}
		try {
			DataInputStream stream = new DataInputStream(midlet.getClass().getResourceAsStream("/music"));
			stream.readUnsignedByte();
			stream.readUnsignedByte();
			stream.readUnsignedByte();
			int entryCount = stream.readUnsignedShort();
			int offset = 5;
			for (int i = 0; i < entryCount; ++i) {
				int id = stream.readUnsignedByte();
				int link = stream.readByte();
				offset += 2;
				audioLinks[id] = link;
				if (link == -1) {
					audioOffsets[id] = offset;
				}
				int length = stream.readUnsignedShort();
				stream.skipBytes(length);
				offset = offset + 2 + length;
			}
			stream.close();
		} catch (Exception ignored) {
		}
		resumeAudioIndex = -1;
		activeAudioIndex = -1;
		audioReady = true;
	}

	// opens the sound resource for the loader, as openDataFile does for the texts
	public static final void openAudioStream() {
		if (loadStream == null) {
			loadStream = new DataInputStream(midlet.getClass().getResourceAsStream("/music"));
			index = 0;
			loadIndex = -1;
			advanceAudioIndex();
		}
	}

	// moves loadIndex to the next clip that has data, is needed by the current mask and is not loaded (10: none)
	private static void advanceAudioIndex() {
		++loadIndex;
		while (loadIndex < 10) {
			if (audioOffsets[loadIndex] != 0 && audioClips[loadIndex] == null && isClipNeeded(loadIndex)) {
				return;
			}
			++loadIndex;
		}
	}

	// loads one needed clip into audioClips; true (and the stream closed) once no clip is left
	public static final boolean loadNextAudio() {
		if (loadIndex < 10) {
			try {
				int gap = audioOffsets[loadIndex] - index;
				loadStream.skipBytes(gap);
				int length = loadStream.readUnsignedShort();
				audioClips[loadIndex] = midlet.createPlayer(loadIndex, loadStream, length);
				++loadProgress[1];
				index += gap + 2 + length;
			} catch (Exception ignored) {
			}
			advanceAudioIndex();
		}
		if (loadIndex >= 10) {
			closeDataStream();
			return true;
		}
		return false;
	}

	// starts track index (the same looping track already playing goes on); while suspended only a looping track is kept for resumeAudio;
	// with sound off the track is only named (activeAudioIndex), so that onDeviceChanged starts it when sound comes back
	public static final void playMusic(int index) {
		if (!audioReady) {
			return;
		}
		if (audioSuspended) {
			if (isAudioLooping(index)) {
				resumeAudioIndex = index;
			}
			return;
		}
		if (isActivePlayerReady(index)) {
			return;
		}
		stopMusic();
		if (shouldPlay(index)) {
			activePlayer = midlet.startPlayer(index);
		}
		activeAudioIndex = index;
	}

	// sound is on while the volume level is above 0 (setSoundEnabled keeps the level to restore in savedVolumeLevel)
	public static final boolean isSoundEnabled() {
		return soundVolumeLevel > 0;
	}

	// the loader waits while a track still plays (after 1 s on a loading screen runTask* stops it)
	public static final boolean isMusicPlaying() {
		return activePlayer != null && isStarted(activePlayer);
	}

	// the boss object is destroyed: like the marked enemy's death (damageEnemy), the mission script goes to its ending block
	public static final void onBossDefeated() {
		ScriptInterpreter.threadPos[0] = ScriptInterpreter.scriptSize - 18;
	}

	// keys wait until the screen switched to has been drawn once (finishSwitch clears screenDrawn, renderState sets it)
	public static final boolean isInputBlocked() {
		return !screenDrawn;
	}

	// a record store that is missing or unreadable gets its data set to the defaults (mirror of decodeStore/encodeStore)
	public static final void resetStore(String recordName) {
		if (recordName.equals("dahcla")) {
			resetLanguageIndex();
		} else if (recordName.equals("dahcgd")) {
			resetAllState();
		}
	}

	// a run of 4 or more hits just broke (lastCombo): keep the best run for the result's combo bonus
	public static final void updateMaxCombo() {
		maxCombo = max(maxCombo, lastCombo);
	}

	// fills the current clip frame (the whole screen when none is pushed) with the colour
	public static final void fillClip(int color) {
		Graphics g = graphics;
		g.setColor(color);
		fillRectangle(g, g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight());
	}

	// on shutdown, after stopMusic(): close every loaded sound player and the sound stream
	public static final void releaseMedia() {
		for (int i = 0; i < 10; ++i) {
			if (audioClips[i] != null) {
				stopPlayer(audioClips[i]);
				try {
					((Player) audioClips[i]).close();
				} catch (Exception ignored) {
				}
				audioClips[i] = null;
			}
		}
		activePlayer = null;
		activeAudioIndex = -1;
		closeDataStream();
	}

	// pushes a clip frame: packed rect x<<48|y<<32|w<<16|h in screen coordinates, moved by (dx,dy). Saves what popClip()
	// restores (clipStack/clipDepth), translates graphics to the frame origin, clips to it inside the current clip and
	// sets screenWidth/screenHeight to its size
	public static final void selectFrameAt(long rect, int dx, int dy) {
		Graphics g = graphics;
		int p = clipDepth++ * 8;
		clipStack[p] = g.getTranslateX();
		clipStack[p + 1] = g.getTranslateY();
		clipStack[p + 2] = g.getClipX();
		clipStack[p + 3] = g.getClipY();
		clipStack[p + 4] = g.getClipWidth();
		clipStack[p + 5] = g.getClipHeight();
		clipStack[p + 6] = screenWidth;
		clipStack[p + 7] = screenHeight;
		int x = (int) (rect >> 48 & 0xffff) + dx;
		int y = (int) (rect >> 32 & 0xffff) + dy;
		int w = (int) (rect >> 16 & 0xffff);
		int h = (int) (rect & 0xffff);
		g.translate(x - clipStack[p], y - clipStack[p + 1]);
		g.clipRect(0, 0, w, h);
		screenWidth = w;
		screenHeight = h;
	}

	// sound off keeps the volume level in savedVolumeLevel and sets it to 0; sound on brings that level back;
	// then the playing track is restarted or stopped for the new level
	public static final void setSoundEnabled(boolean enabled) {
		if (enabled) {
			if (soundVolumeLevel == 0) {
				soundVolumeLevel = savedVolumeLevel;
			}
		} else if (soundVolumeLevel > 0) {
			savedVolumeLevel = soundVolumeLevel;
			soundVolumeLevel = 0;
		}
		onDeviceChanged();
	}

	// stops the track that is playing and forgets it (callers keep activeAudioIndex first when they want it back)
	public static final void stopMusic() {
		if (activePlayer != null) {
			stopPlayer(activePlayer);
			midlet.removeListener(activePlayer);
			activePlayer = null;
		}
		activeAudioIndex = -1;
	}

	// startup(): keep the MIDlet, its Display and the one GameScreen that startup() then shows
	public static final void setInstance(AppTHQdahc m) {
		midlet = m;
		display = Display.getDisplay(m);
		currentScreen = new GameScreen();
	}

	// the values of the static finals and the tables that nothing else allocates
	static {
		// 66396 bytes: the largest PNG writePng writes (one stored block of 65535 bytes); /levels entries are at most 65535
		buffer = new byte[65 * 1024];
		// scroller slots 0..4 (initScrollers -> startScroller)
		textScrollers = new TextScroller[5];
		// the app clock the other clocks follow
		appClock = new Stopwatch(null);
		// the text buffer startLogBuffer refills (it makes a new one only past 100 chars)
		logBuffer = new StringBuffer(100);
		// the game clock follows the app clock, the level clock follows the game clock (updateTimers accumulates them in that order)
		gameClock = new Stopwatch(appClock);
		levelClock = new Stopwatch(gameClock);
		// soldier fire delays in ms by difficulty (easy, hard): unitTypes < 8, unitTypes >= 8
		soldierFireDelays = new int[] {1500, 1000};
		heavySoldierFireDelays = new int[] {2500, 1800};
		// soldier speed per frame by squad order 0..10 (updateSoldierMovement moves only orders > 4)
		soldierSpeeds = new int[] {0, 0, 0, 0, 0, toMapUnits(2), toMapUnits(1), toMapUnits(1), toMapUnits(1), toMapUnits(1), toMapUnits(1)};
		// the same three tables under a second set of names (never read)
		keyUpIds = soldierFireDelays;
		keyRepeatIds = heavySoldierFireDelays;
		keyDownIds = soldierSpeeds;
		// steps per frame of the moving entities (updateOrder, fireChainShot)
		baseSpeed = toMapUnits(2);
		defaultSpeed = toMapUnits(4);
		probeSpeed = toMapUnits(4);
		mediumSpeed = toMapUnits(3);
		fastSpeed = toMapUnits(5);
		// how far a shot flies (the hero's and the soldiers')
		shotRange = toMapUnits(64);
		pickupRadius = toMapUnits(10);
		pickupSize = toMapUnits(8);
		strikeRadius = toMapUnits(26);
		hudAnchor = 0;
		tileSize = 13;
		frameDelay2 = 75;
		levelCount = 18;
		maxStages = 18;
		hudMessages = new String[5];
		maxObjects = 60;
		maxUnits = 30;
		maxOrders = 35;
		bonusLimit = 0;
		// menu system: one entry per screen 0..73, the six soft-key/fire slots (-128 = empty), the list bindings of a screen (64 mask bits)
		screenSlotMasks = new long[74];
		historyLinks = new int[74];
		selectedOptions = new int[74];
		keySlots = new int[6];
		for (int i = 0; i < 6; i++) {
			keySlots[i] = -128;
		}
		listCommands = new int[64];
		// loader threads 0..2, text rows 0..19, the 7 fonts, load counters, the 19x19 map layers
		threads = new Thread[3];
		lineLengths = new short[20];
		fontInfo = new byte[7][];
		fonts = new Font[7];
		loadProgress = new int[2];
		groundLayer = new byte[361];
		objectLayer = new byte[361];
		// sin of 0..90 degrees in 16.16 fixed point (sinScaled turns any angle into these)
		for (int i = 0; i <= 90; i++) {
			sinTable[i] = (int) (Math.sin(Math.toRadians(i)) * 65536);
		}
	}

	// Signed difference a - b (scaleProjectile takes its magnitude).
	public static final int difference(int a, int b) {
		return a - b;
	}
}

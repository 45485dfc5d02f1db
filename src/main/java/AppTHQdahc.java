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
    public static int currentAudioIndex = -1;
    private static final byte[] scratch = new byte[10];
    private static boolean audioEnabled = true;
    private static boolean fallbackEnabled = true;
    private static int activeIndex2 = -1; private static Object activePlayer;
    private static boolean loading; private static boolean active;
    private static int resultMinor = 1;
    private static int minSpeed = 2;
    private static int maxSpeed = 3;
    public static final String[] messages = new String[254];
    private static final int[] glyphCodes = new int[254];
    private static String pendingText;
    public static final int[] sinTable = new int[91];
    public static int[] stats;
    public static final byte[] buffer;
    public static DataInputStream audioStream;
    public static int audioMask;
    public static int audioLoadIndex;
    public static int index;
    public static int cursorY2;
    public static int languageCount;
    private static boolean checkedA;
    private static boolean checkedB;
    private static boolean checkedC;
    private static boolean checkedD;
    private static long frameTimeStamp;
    private static boolean locked;
    private static boolean forceRefresh;
    private static byte[][] entryTable;
    private static byte[] imageBytes;
    private static byte[] iconBytes;
    private static byte[][] dataBlocks; private static byte[][] extraBlocks; private static long timerStart;
    private static long timerPause; private static long timerResume; private static long timerTotal;
    private static long lastTickTime;
    private static int bitShift;
    private static int[] hashTable;
    private Timer timer;
    public static int[] crcTable;
    public static int count;
    public static int frameCount;
    private static Image[] images2;
    public static int flags;
    public static volatile int loadingFlag;
    private static final Stopwatch menuState;
    public static boolean cursorSide;
    public static int mapWidth2;
    private static boolean initialized2;

    public static final void pauseAudio() {
        if (!loading && activeIndex2 == -1) {
            active = true;
            return;
        }
        int playingIndex = activeIndex2;
        compactMemory();
        if (playingIndex != -1) {
            currentAudioIndex = playingIndex;
        }
        active = true;
    }

    public static final void resumeAudio() {
        if (!loading) {
            active = false;
            return;
        }

        if (!active) {
            pauseAudio();
        }

        stopIfInactive();
        active = false;
        if (currentAudioIndex != -1) setBackground(currentAudioIndex);
        currentAudioIndex = -1;
    }

    public static final void onDeviceChanged() {
        if (activeIndex2 == -1) return;
        if (shouldPlay(activeIndex2)) {
            if (isAudioLooping(activeIndex2)) {
                int playingIndex = activeIndex2;
                compactMemory();
                setBackground(playingIndex);
            }
            return;
        }

        if (activePlayer != null) {
            stopPlayer(activePlayer);
            midlet.removeListener(activePlayer);
            activePlayer = null;
        }
    }

    private static boolean isSlotActive(int index) {
        if (audioLinks[index] == -1) {
            if ((getFrameTile(7, index, 0) & audioMask) != 0) {
                return true;
            } else {
                for (int i = index + 1; i < 10; ++i) {
                    if (audioLinks[i] == index && (getFrameTile(7, i, 0) & audioMask) != 0) {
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
        if (audioStream != null) {
            try {
                audioStream.close();
            } catch (Exception ignored) {
            }

            audioStream = null;
        }
    }

    private static final boolean isActivePlayerReady(int index) {
        return activeIndex2 == index && activePlayer != null && (isAudioLooping(index) || isStarted(activePlayer));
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
        if ((player = createTrackPlayer(index)) != null) {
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

    public static void setVolume(Object object) {
        Player player = (Player) object;
        Control control;
        if ((control = player.getControl("VolumeControl")) != null) {
            ((VolumeControl) control).setLevel(getSoundVolume() * 100 >> 2);
        }
    }

    public static void stopIfInactive() {
        if (currentAudioIndex != -1 && !isAudioLooping(currentAudioIndex)) {
            currentAudioIndex = -1;
        }
    }

    public static boolean isStarted(Object player) {
        return ((Player) player).getState() == 400;
    }

    public final void playerUpdate(Player sourcePlayer, String event, Object eventData) {
        if ("deviceAvailable".equals(event)) {
            onDeviceChanged();
        } else if ("deviceUnavailable".equals(event)) {
            try {
                Thread.sleep(2000L);
            } catch (Exception ignored) {
            }
            onDeviceChanged();
        }
    }

    private final Player createTrackPlayer(int index) {
        Player player = null;

        try {
            player = (Player) getAudioClip(index);
            player.addPlayerListener(this);
            setVolume(player);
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

    public static final String getExtendedName(int index) {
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
                glyphCodes[id] = offset;
                int length = stream.readUnsignedShort();
                stream.skipBytes(length);
                offset = offset + 2 + length;
            }

            stream.close();
        } catch (Exception ignored) {}
    }

    public static final int countPresentNames() {
        int missing = 0;

        for (int i = 0; i < 254; ++i) {
            if ((getFrameTile(5, i, 0) & audioMask) != 0) {
                if (messages[i] == null && glyphCodes[i] != 0) {
                    ++missing;
                }
            } else {
                messages[i] = null;
            }
        }

        return missing;
    }

    public static final void openDataFile() {
        if (audioStream == null) {
            audioStream = new DataInputStream(
                    midlet.getClass()
                            .getResourceAsStream("/" + getCurrentLanguage())
            );
            index = 0;
            audioLoadIndex = -1;
            advanceEntryIndex();
        }
    }

    public static final boolean readNextName() {
        int found = 0;

        while (audioLoadIndex < 254 && found == 0) {
            boolean skip = true;

            try {
                int gap = glyphCodes[audioLoadIndex] - index;
                audioStream.skipBytes(gap);
                int length = audioStream.readUnsignedShort();
                if (messages[audioLoadIndex] == null) {
                    messages[audioLoadIndex] = audioStream.readUTF();
                    skip = false;
                    ++stats[1];
                    found = 1;
                }

                if (skip) {
                    audioStream.skipBytes(length);
                }

                index += gap + 2 + length;
                advanceEntryIndex();
            } catch (Exception ignored) {}
        }

        if (audioLoadIndex == 254) {
            try {
                audioStream.close();
            } catch (Exception ignored) {}

            audioStream = null;
            return true;
        } else {
            return false;
        }
    }

    public static final void buildReport() {
        if (pendingText != null) {
            pendingText = null;
            markDirty(true);
        } else {
            int savedMask = audioMask;
            audioMask = -1;
            countPresentNames();
            openDataFile();

            while (!readNextName()) {}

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

            audioMask = savedMask;
            countPresentNames();
            openDataFile();

            while (!readNextName()) {}

            pendingText = report.toString();
        }
    }

    public static final void drawReport(Graphics g, int width, int height) {
        if (pendingText != null) {
            if (pendingText.length() > 0) {
                g.setColor(0xFF0000);
                fillRectangle(g, 0, 0, width, height >> 1);
                g.setColor(0xFFFFFF);
                g.drawString(pendingText, 0, 0, 0);
            } else {
                g.setColor(0x00FF00);
                fillRectangle(g, 0, 0, width, height >> 1);
            }
        }
    }

    private static void advanceEntryIndex() {
        ++audioLoadIndex;

        while (audioLoadIndex < 254) {
            if ((getFrameTile(5, audioLoadIndex, 0) & audioMask) != 0 && glyphCodes[audioLoadIndex] != 0) {
                return;
            }

            ++audioLoadIndex;
        }

    }

    // Returns 0 when the text fits its box, otherwise one of the result codes.
    private static final int evaluateEntry(String word, int safetyHeight, int safetyWidth, int fontId, boolean wrapText, boolean singleLine) {
        if (getFontType(fontId) == 1 && containsMissingGlyph(word, fontId)) {
            return minSpeed;
        }
        int height = getHeight2(fontId);
        return wrapText ? (matchesWords(word, safetyHeight, fontId) ? (measureLines(safetyHeight, safetyWidth, word, fontId, fontId) > safetyWidth ? resultMinor : 0) : maxSpeed) :
                (singleLine ? (!matchesWords(word, safetyHeight, fontId) ? maxSpeed : (height > safetyWidth ? resultMinor : 0)) :
                        (textWidth(fontId, word) <= safetyHeight && (getFontType(fontId) != 1 ? height : getLeftOffset(fontId)) <= safetyWidth ? 0 : resultMinor));
    }

    private static final boolean matchesWords(String text, int maxWidth, int fontId) {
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

    public static final int cosScaled(int degrees, int radius) {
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
        int part1 = cosScaled(degrees + 90, radius);
        int part2 = -cosScaled(degrees, radius);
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
                        ? (abs1 > abs2 ? findSineIndex(divFixed(abs2, abs1)) : 90 - findSineIndex(divFixed(abs1, abs2)))
                        : (abs1 > abs2 ? 360 - findSineIndex(divFixed(abs2, abs1)) : 270 + findSineIndex(divFixed(abs1, abs2)));
            } else {
                return part2 > 0
                        ? (abs1 > abs2 ? 180 - findSineIndex(divFixed(abs2, abs1)) : 90 + findSineIndex(divFixed(abs1, abs2)))
                        : (abs1 > abs2 ? 180 + findSineIndex(divFixed(abs2, abs1)) : 270 - findSineIndex(divFixed(abs1, abs2)));
            }
        }
    }

    public static final boolean checkAvailable(int sensorMask) {
        return refreshStatus(sensorMask, -1, -1, true, false);
    }

    public static final int getModeFlags() {
        return audioMask;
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

    private static final boolean refreshStatus(int mask, int cursor, int language, boolean wait, boolean collect) {
        if (isStreamingReady()) {
            stats[0] = 1;
            stats[1] = 0;
            return false;
        } else {
            long now = Stopwatch.now();
            if (!locked) {
                frameTimeStamp = now;
                int eventBits;
                if ((eventBits = collectEventBits(mask)) != 0) {
                    checkedD = false;
                    stats[0] = eventBits;
                    stats[1] = 0;
                } else {
                    checkedD = true;
                }
                locked = true;
            }

            if (!forceRefresh && mask == audioMask && cursor == cursorY2 && language == languageCount) {
                if (!checkedA || !checkedB || !checkedC || !checkedD) {
                    int delay = frameDelay;

                    do {
                        if (!advanceStep() || !wait) {
                            break;
                        }
                    }

                    while (Stopwatch.now() - now < delay);
                    return false;
                } else {
                    if (now - frameTimeStamp < 1000L) {
                        return false;
                    } else {
                        locked = false;
                        return true;
                    }
                }
            } else {
                forceRefresh = false;
                audioMask = mask;
                cursorY2 = cursor;
                languageCount = language;
                if (checkedD) {
                    stats[0] = 0;
                    stats[1] = 0;
                }

                int imageCount;
                checkedB = (imageCount = prepareImages()) == 0;
                int audioCount;
                checkedC = (audioCount = countAudioSlots()) == 0;
                int nameCount;
                checkedA = (nameCount = countPresentNames()) == 0;
                stats[0] += imageCount + audioCount + nameCount;
                if (collect) {
                    System.gc();
                }

                return false;
            }
        }
    }

    private static boolean advanceStep() {
        if (!checkedB) {
            checkedB = continueLoading();
            return true;
        } else if (!checkedC) {
            openAudioStream();
            checkedC = loadNextAudio();
            return true;
        } else if (!checkedA) {
            openDataFile();
            checkedA = readNextName();
            return true;
        } else if (!checkedD) {
            checkedD = midlet.dispatchPendingEvents();
            return true;
        } else {
            return false;
        }
    }

    public static final void drawEntry(Graphics g, int index, int x, int y) {
        drawEntryAt(g, index, x, y, 0);
    }

    public static final void drawEntryAt(Graphics g, int index, int x, int y, int style) {
        drawPart(g, index, entryTable[index], x, y, style);
    }

    public static final void drawEntryAligned(Graphics g, int index, int x, int y, int width, int height, int style) {
        byte anchor;
        if (((anchor = entryTable[index][2]) & 8) > 0) {
            x += width;
        } else if ((anchor & 1) > 0) {
            x += width >> 1;
        }

        if ((anchor & 32) > 0) {
            y += height;
        } else if ((anchor & 2) > 0) {
            y += height >> 1;
        }

        drawPart(g, index, entryTable[index], x, y, style);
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
	public static int overlayInset;
	/**
	 * digits typed after '*', collected as a cheat code
	 */
	private static int keyWaitMode;

	/**
	 * held game actions, one bit per action
	 */
	private static long pressedKeys;
	/**
	 * game actions released before the next frame
	 */
	private static long releasedKeys1;
	/**
	 * held key codes 0..63
	 */
	private static long userKeys2;
	/**
	 * held negative key codes
	 */
	private static long pendingKeys;
	/**
	 * key codes 0..63 released before the next frame
	 */
	private static long userKeys;
	/**
	 * negative key codes released before the next frame
	 */
	private static long pendingKeys2;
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
	private static int stackDepth;
	private static int languageIndex;
	private static String languageList;
	private static final TextScroller[] sprites;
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
	public static boolean paused;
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
		int lastIndex=-1;
		int numLanguages=0;
		while(true) {
			lastIndex = tokenList.indexOf(",", lastIndex+1);
			if(lastIndex==0) {
				continue;
			} else {
				numLanguages++;
			}
			if(lastIndex==-1) {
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

	public static int[][] arrows;
	/**
	 * number of columns per row of each table in arrows
	 */
	public static int[] tileLength;

	/**
	 * get the table value at row r, col c
	 * @param o
	 * an entry on the arrows array
	 * @param r
	 * row of the table
	 * @param c
	 * column of the table
	 * @return the table value at row r, col c
	 */
	public static final int getFrameTile(int o, int r, int c)
	{
		return arrows[o][tileLength[o] * r + c];
	}

	/**
	 * get the number of rows in the r entry of the arrows array
	 * @param r
	 * the entry
	 * @return the number of rows in the r entry of the arrows array
	 */
	public static final int getFrameRowCount(int r)
	{
		return arrows[r].length / tileLength[r];
	}



		/**
		 * reads the tables of "/db": each has its column count, the byte width
		 * of every column, a 16 bit row count and then the values
		 */
		public static final void loadFrameTables()
		{
			int t0 = 0;
			readResource("/db");	
			t0 = 3;
			arrows = new int[buffer[t0++]][];
			tileLength = new int[arrows.length];

		    for(int i = 0; i < arrows.length; i++)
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
                    arrows[i] = decodedArray;

		        tileLength[i] = t;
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
	public static final int findSineIndex(int theta)
	{
		if (sine == null)
		{
			sine = new int[] {0,1144,2289,3435,4583,5734,6888,8047,9210,10380,11556,12739,13930,15130,16340,17560,18792,
			  20036,21294,22566,23853,25157,26478,27818,29179,30560,31964,33392,34846,36327,37837,39378,40951,42560,
			  44205,45889,47615,49385,51202,53070,54991,56970,59009,61113,63287,65536};
		}

		theta = theta << 4;
		int start =0;
		int end = sine.length-1;
		int mid=(start+end)>>1;
		int check;
		while(Math.abs(check=(sine[mid]-theta))>=572) {
			if(sine[mid]>theta) {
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

	private static int sine[];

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
			resetCursor();
			releaseKeyState();
		}

		setClipRect(g, 0, 0, width, height);

		renderState(g);
		tickKeys();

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
								if (isSoftKeyPressed(0))
								{
									return true;
								}

								return isSoftKeyPressed(5);
							}

							if (code == -7)
							{
								if (isSoftKeyPressed(1))
								{
									return true;
								}

								return isSoftKeyPressed(3);
							}

							if (code == 0)
							{
								return isSoftKeyPressed(3);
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
		else return ((Canvas) currentScreen).getGameAction(keyCode);
	}

	/**
	 * collects a cheat code: '*' starts it, digits are added, '#' ends it
	 */
	private static final void handleDigitKey(int keyCode)
	{
            if(keyCode == '*')
			{
                keyWaitMode = 0;	
			}
            else if(keyCode == '#')
			{
				handleEvent(keyWaitMode);

				if (keyWaitMode == 1927 && getCurrentLanguage() != null)
				{
					buildReport();
				}
                if(keyWaitMode == 872)
				{
					selectNextFont();
				}
				keyWaitMode = -1;
			}
			else if(keyCode >= '0' && keyCode <= '9')
			{
				keyWaitMode <<= 4;
				keyWaitMode |= (keyCode - 48);
			}
	}

	/**
	 * fills the screen and draws the overlay message, if there is one
	 */
	public static final void drawOverlayMessage(Graphics g, int width, int height)
	{
		if (appLocale != null)
		{
			g.setColor(0x666666);
			fillRectangle(g, 0, 0, width, height);
			drawWrappedText(g, 0, 0, width, height, appLocale, captionWidth, captionWidth, 6);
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
			return (userKeys2 & 1L << keyCode) > 0L;
		}
		return (pendingKeys & 1L << -keyCode) > 0L;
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
		userKeys2 = 0L;
		pendingKeys = 0L;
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
		pressedKeys &= ~releasedKeys1;
		releasedKeys1 = 0L;
		userKeys2 &= ~userKeys;
		userKeys = 0L;
		pendingKeys &= ~pendingKeys2;
		pendingKeys2 = 0L;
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
				userKeys2 |= 1L << keyCode;
				userKeys &= ~(1L << keyCode);
			}
			else if (keyCode < 0 && keyCode >= -63)
			{
				pendingKeys |= 1L << -keyCode;
				pendingKeys2 &= ~(1L << -keyCode);
			}
			if (handleSoftKey(keyCode))
			{
				return;
			}
			int action;
			if ((action = mapGameAction(keyCode)) != 0)
			{
				pressedKeys |= 1L << action;
				releasedKeys1 &= ~(1L << action);
			}
			handleDigitKey(keyCode);
			if (tickKeys())
			{
				return;
			}
			if (isInputBlocked())
			{
				return;
			}
			if (action != 0 && handleKeyCode(action))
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
					userKeys2 &= ~(1L << keyCode);
				}
				else if (keyCode < 0 && keyCode >= -63)
				{
					pendingKeys &= ~(1L << -keyCode);
				}
			}
			else if (keyCode >= 0 && keyCode <= 63)
			{
				userKeys |= 1L << keyCode;
			}
			else if (keyCode < 0 && keyCode >= -63)
			{
				pendingKeys2 |= 1L << -keyCode;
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
					releasedKeys1 |= 1L << action;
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

	public static final int wrapIndexDefault(int value, int count, boolean wrap)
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

	public static final void drawLineRect(Graphics g, int x1, int y1, int x2, int y2)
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
		if (((entry = getFrameTile(0, getMode(), 2)) & 0xff) != 1)
		{
			return null;
		}
		return sprites[entry >> 8 & 0xff];
	}

	public static final TextScroller prepareScroller()
	{
		TextScroller scroller = getActiveScroller();
		int textId = getFrameTile(0, getMode(), 2) >> 16 & 0xff;
		scroller.setText(textId == 0 ? midlet.getTitle() : getName(63 + textId));
		return scroller;
	}

	public static final void storeSprite(TextScroller scroller, int slot, long startTime, int x, int y, int width)
	{
		scroller.start(startTime, x, y, width);
		sprites[slot] = scroller;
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
    private static long[] timestamps;
    private static int[] offsets;
    private static TextScroller scroller;
    private static boolean muted;
    public static byte difficulty;
    public static int level;
    public static int[] cellX;
    public static int[] cellY;
    public static int[] entityWidth;
    public static int[] costs;
    public static int[] entityType;
    public static byte[] unitAlive;
    public static int[] entityLinks;
    public static int[] lastMoveTime;
    public static int[] levelStats;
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
        boolean containsUnderscore = hasSeparator(text);

        // Precompute total text height
        int totalTextHeight = measureLines(width, height, text, headerIndex, bodyIndex);

        int yOffset = 0;
        int lineIndex = -1;

        for (int row = 0; row < 20; row++) {
            short rowLen = lineLengths[row];
            if (rowLen < 0) break;  // End of rows

            // Get cell height for this line
            lineIndex = getGlyph(lineIndex, text, yOffset, headerIndex, bodyIndex);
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
            lastLineIndex = getGlyph(lastLineIndex, text, textPos, headerIndex, bodyIndex);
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

            lastLineIndex = getGlyph(lastLineIndex, text, segStart, headerIndex, bodyIndex);
            drawSegment(g, lastLineIndex, text, segStart, segLen, maxLength,
                        baseX, baseY, flags, hasUnderscore, getRectWidth(currentClipRect()));

            // Advance Y
            baseY = baseY + getHeight2(lastLineIndex) + 0;
            segStart += segLen;
        }
    }

    public static final int getGlyph(int currentLineIndex, String text, int index,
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
                return getHelpBody();
            case 8:
                return getLiveUrlText();
            case 7:
                return buildLiveUrlText();
            case 6:
                return buildFormatB();
            case 4:
                return buildFormatA();
            case 22:
                return getQueuedText();
            case 23:
                return getHintText();
            case 30:
                return buildScoreLabel();
            case 3:
                return getTitleText();
            case 33:
                return getPendingText();
            case 34:
                return getScoreText();
            case 37:
                return getSummaryText();
            case 38:
                return getBackLabel();
            case 44:
                return getQueuedText();
            case 46:
                return getQueuedText();
            case 49:
                return getQueuedText();
            case 51:
                return getQueuedText();
            case 53:
                return buildHeaderText();
            case 28:
                return getCurrentLanguageTitle();
            case 26:
                return getCurrentLanguageName();
            case 17:
                return getVersion();
        }
    }

    public static final int getLevel() {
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

    public static final void setLevel2(int value) {
        int oldValue = getLevel();
        switch (getMode()) {
            default:
                setCurrentTimer(value);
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
            refreshPending();
        }
    }

    public static final int getCount() {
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
        tickUpdate();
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
        initTables();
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
            scheduleTask(66);
        }
    }

    public static void unloadSplash() {
        images2 = null;
    }

    public static final void loadSplash() {
        images2 = new Image[3];
        images2[0] = loadImage("/splash.png");
        for (int i = 1; i < 3; i++) {
            images2[i] = loadImage("/splash.png" + (i + 1));
        }
        initDelays();
        initPalette();
        initFlagTable();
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
        if (isLoaded() || nextIndex != AppTHQdahc.splashIndex) {
            clearSplash();
            graphics.drawImage(AppTHQdahc.images2[nextIndex], 64, 80, 3);
            if (AppTHQdahc.splashIndex != nextIndex) {
                AppTHQdahc.splashIndex = nextIndex;
                AppTHQdahc.splashShownAt = currentTime;
                if (AppTHQdahc.splashIndex > 0) {
                    AppTHQdahc.images2[AppTHQdahc.splashIndex - 1] = null;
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
            enterPlayState();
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
	private static int unitCount;
	private static int[] offsets3;
	private static int enemyCount2;
	private static int killCount2;
	private static boolean flagE;
	private static boolean flagF;
	public static int scaleX;
	public static int mapHeight;
	public static int cameraX;
	public static int cameraY;
	public static int lineHeight;
	public static int projectedRow;
	public static int tileDiv;
	public static final int[] keyUpCodes;
	public static final int[] keyRepeatCodes;
	public static final int pickupRadius;
	private static int unitCounter;
	public static int soldierCount;
	private static int buildingCount;
	public static int cargoCount;
	public static byte[] unitTypes;
	public static int[] entityLeft;
	public static int[] entityTop;
	private static int[] lastDx;
	private static int[] lastDy;
	public static int[] entityDelay;
	public static int activeIndex;
	public static byte[] entityDirection;
	public static byte[] bufferE;
	public static byte[] bufferF;
	public static byte[] bufferG;
	public static byte[] bufferH;
	public static int[] unitCooldown;
	public static int[] stateChangeTime;
	public static int[] targetX;
	public static int[] targetY;
	public static int[] offsetsX;
	public static byte[] bufferI;
	public static byte[] bufferJ;
	public static int[] modeChangeTime;
	public static int[] orderTargetX;
	public static int[] orderTargetY;
	public static int[] durations;
	public static int[] enemyFlags;
	public static int[] orderEntity;
	public static int[] orderTime;
	public static int[] orderDistance;
	public static int lastIndex;
	public static int sizeOffset;
	public static String[] labelTable;
	public static int coinCount;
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
	public static int frameTick;
	private static byte[] randomBytes;
	private static byte[] buffer2;
	public static int scrollStep;
	public static int volume;
	public static int menuCursor;
	public static StringBuffer logBuffer;
	public static int lastScore;
	public static int totalScore;
	public static final int frameDelay2;
	public static int killCount;
	public static int pendingUnit;
	public static final int moveSpeed;
	public static boolean hasAudio;
	
	public static boolean menuFlag;
	public static boolean alwaysDraw;
	public static int gamePhase;
	public static Stopwatch adler;
	public static int animFrame;
	public static boolean[] entityPlaced;
	public static boolean[] flagsB;
	public static boolean fastMode;
	public static int curA;
	public static int savedIndex;

	// Each set bit of the stage mask selects a condition that must hold or must not hold.
	private static final boolean hasUnmetCondition() {
		int bit = 0;
		for (long mask = timestamps[unitCount]; mask != 0L; mask >>= 1) {
			if (mask % 2L != 0L) {
				if (runCondition(lookupValue(bit) & 255)) {
					if (!isConditionMet(bit)) {
						return true;
					}
				}
				else if (isConditionMet(bit)) {
					return true;
				}
			}
			bit++;
		}
		return false;
	}
	private static final boolean isConditionMet(int condition) {
		int value;
		if ((value = getFrameTile(1, condition, 0)) == 2) {
			int found = 0;
			for (int j = 0; j < stackDepth; j++) {
				if (bases[j] == condition) {
					found = 1;
					break;
				}
			}
			if (found != 0) {
				return true;
			}
			return false;
		}
		if (offsets3[value] == condition) {
			return true;
		}
		return false;
	}
	private static final void startStageTimer() {
		menuState.accumulate();
		enemyCount2 = getTime();
		if (runCondition(lookupValue(57) & 255)) {
			int duration;
			if ((duration = getFrameTile(0, unitCount, 1) >>> 16) > 0) {
				killCount2 = enemyCount2 + duration;
				return;
			}
			killCount2 = 2147483647;
		}
	}
	private static final void clearConditions() {
		stackDepth = 0;
		for (int i = 0; i < offsets3.length; i++) {
			offsets3[i] = -128;
		}
	}
	public static final boolean advanceOption() {
		if (optionCount() == 0) {
			return false;
		}
		int current;
		int next = current = selectedOption();
		switch (unitCount) {
			case 1:
			case 2:
			case 10:
			case 29:
			case 35:
			case 36:
				next = wrapIndexDefault(selectedOption(), optionCount(), true);
			default:
				break;
		}
		if (next != current) {
			setCurrentTimer(next);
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
		cursorSide = false;
		paused = false;
	}
	public static final int writeSettings(byte[] data, int offset) {
		for (int n = 0; n < 18; n++) {
			data[offset++] = cursorSide ? (byte) 0 : (byte) 1;
			data[offset++] = difficulty;
		}
		return offset;
	}
	public static final int readSettings(byte[] data, int offset) {
		for (int n = 0; n < 18; n++) {
			cursorSide = data[offset++] == 0;
			difficulty = data[offset++];
		}
		return offset;
	}
	public static String getTitleText() {
		return getName(241);
	}
	public static boolean isCursorSide() {
		return cursorSide;
	}
	public static boolean hasGold() {
		return paused;
	}
	public static void selectDifficultyLow() {
		difficulty = 0;
	}
	public static void selectDifficultyHigh() {
		difficulty = 1;
	}
	public static final void clearSelectionState() {
		cursorSide = true;
		paused = true;
		entityPlaced[18] = true;
	}
	public static final void initProjection() {
		mapWidth2 = getFrameTile(13 * mapWidth);
		mapHeight = getFrameTile(13 * frameTick);
		scaleX = isqrt(13 * frameTick * 13 * frameTick >> 1);
		int tileWidth = 13;
		int tileHeight = 17;
		tileDiv = divFixed(tileWidth << 12, tileHeight << 12);
	}
	public static final int getFrameTile(int value) {
		return value * 69632 / 13;
	}
	public static final int fixedToTile(int value) {
		return value * 13 / 69632;
	}
	public static final void screenToMap(int x, int y) {
		int scaledX = getFrameTile(x - scaleX);
		int scaledY = getFrameTile(y);
		int termX1 = cosScaled(-45 + 90, scaledX);
		int termY1 = cosScaled(-45, scaledY);
		int termY2 = cosScaled(-45 + 90, scaledY);
		int termX2 = cosScaled(-45, scaledX);
		lineHeight = termX1 - termY1;
		projectedRow = termY2 + termX2;
	}
	public static final void project(int x, int y) {
		int termX1 = cosScaled(45 + 90, x);
		int termY1 = cosScaled(45, y);
		int termY2 = cosScaled(45 + 90, y);
		int termX2 = cosScaled(45, x);
		cameraX = fixedToTile(termX1 - termY1) + scaleX;
		cameraY = fixedToTile(termY2 + termX2);
	}
	// Rounds a fixed-point map coordinate to the nearest cell.
	public static final int toCellX(int value) {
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
			cellX = new int[90 + 35];
			cellY = new int[90 + 35];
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
			bufferF = new byte[30];
			bufferE = new byte[30];
			bufferG = new byte[30];
			stateChangeTime = new int[30];
			levelStats = new int[30];
			bufferH = new byte[30];
			unitCooldown = new int[30];
			lastDx = new int[90 + 35];
			lastDy = new int[90 + 35];
			targetY = new int[30];
			targetX = new int[30];
			offsetsX = new int[30];
			bufferI = new byte[30];
			bufferJ = new byte[30];
			modeChangeTime = new int[30];
			orderTargetX = new int[35];
			orderTargetY = new int[35];
			durations = new int[35];
			enemyFlags = new int[35];
			orderTime = new int[35];
			orderDistance = new int[35];
			orderEntity = new int[35];
			unitAlive = new byte[60];
			labelTable = new String[5];
		}
		resetEntities();
	}
	public static final void resetEntities() {
		for (int i = 0; i < 90 + 35; i++) {
			cellX[i] = -1;
			cellY[i] = -1;
			unitTypes[i] = -1;
			entityLeft[i] = -1;
			entityTop[i] = -1;
			entityLinks[i] = -1;
			drawOrder[i] = -1;
			entityDelay[i] = 2147483647;
		}
		for (int i = 0; i < 30; i++) {
			bufferF[i] = 0;
			entityDirection[i] = 1;
			bufferE[i] = -1;
			levelStats[i] = -1;
			offsetsX[i] = 0;
			targetX[i] = -1;
			targetY[i] = -1;
			lastMoveTime[i] = 0;
			bufferI[i] = -1;
			bufferJ[i] = 0;
			unitCooldown[i] = -1;
		}
		resetSelection();
		unitCounter = 0;
		soldierCount = 0;
		buildingCount = 0;
		cargoCount = 0;
		sizeOffset = 0;
		lastIndex = 0;
		activeIndex = -1;
		buildSlot = -1;
		coinCount = 0;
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
		spawnWorker(0, x, y, (byte) 0);
		adler.start();
	}
	public static final void scheduleLevelEnd() {
		releaseUnits();
		if (activeIndex == -1) {
			scheduleTask(61);
			return;
		}
		int slot;
		if ((slot = spawnOrder(55, 1, cellX[activeIndex], cellY[activeIndex], -1, -1, -1, -1, -1)) != -1) {
			entityDelay[slot] = 1600;
			removeEntity(activeIndex);
			return;
		}
		scheduleTask(61);
	}
	public static final void updateEntities() {
		int now = getPlayerHealth();
		if (hasAudio) {
			updateUnits();
			updateSoldiers();
		}
		updateOrders();
		int oddFrame = (animFrame & 1) == 1 ? 1 : 0;
		for (int slot = 0; slot < 90 + 35; slot++) {
			if (unitTypes[slot] != -1) {
				if (entityDelay[slot] != 2147483647) {
					entityDelay[slot] -= now - sizeOffset;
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
						isBlocked(slot);
					}
					if (unitTypes[slot] == 71) {
						int startTime = orderTime[order];
						if (durations[order] == 0 && now - startTime > 500) {
							spawnExplosion(2, cellX[activeIndex] - (entityWidth[activeIndex] >> 1), cellY[activeIndex] - (costs[activeIndex] >> 1));
							durations[order]++;
						}
						else if (durations[order] == 1 && now - startTime > 500 && activeIndex != -1) {
							int spawned;
							if ((spawned = spawnOrder(47, getFrameTile(9, 0, 0), cellX[activeIndex], cellY[activeIndex], -1, -1, -1, 0, -1)) != -1) {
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
		sizeOffset = now;
	}
	public static final boolean expireEntity(int slot) {
		byte type;
		if ((type = unitTypes[slot]) >= 0 && type <= 10) {
			project(cellX[slot], cellY[slot]);
			if (type == 7) {
				spawnExplosion(4, cellX[slot], entityTop[slot]);
			}
			else if (type != 0) {
				int camX;
				int camY;
				Effect.spawnRing((camX = cameraX) << 12, (camY = cameraY) << 12, 1000, 1024, slot);
				for (int n = 0; n < 3; n++) {
					int offsetX = -7 + randomBelow(15);
					int offsetY = -7 + randomBelow(15);
					drawAt(60, cameraX + offsetX, cameraY + offsetY, randomBelow(5));
				}
			}
		}
		else if (type == 64) {
			spawnExplosion((durations[slot - 90] << 1) / 30, cellX[slot], cellY[slot]);
		}
		else if (type == 53) {
			alertAllEnemies();
		}
		else if (type == 49) {
			drawCell(durations[slot - 90], slot);
		}
		else if (type == 71) {
			if (killCount <= 0 && !alwaysDraw) {
				loseLevel();
			}
			else if (!alwaysDraw) {
				scheduleRespawn(cellX[slot], cellY[slot]);
			}
		}
		else if (type == 54) {
			spawnWorker(0, cellX[slot], cellY[slot], (byte) 0);
			if (loadedFlag) {
				int currentLevel;
				if ((currentLevel = currentDifficulty()) != 9 && currentLevel != 16) {
					selectMenuItem(0);
				}
				loadedFlag = false;
			}
			else {
				adler.start();
			}
		}
		else if (type == 55) {
			scheduleTask(61);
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
			applyExplosion(6, cellX[slot], cellY[slot], true);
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
		if (hasAudio && activeIndex != -1 && !alwaysDraw) {
			now = getEnemyHealth();
			int fifthFrame = animFrame % 5 == 0 ? 1 : 0;
			int fourthFrame = (animFrame & 3) == 0 ? 1 : 0;
			for (int unit = 0; unit < 30; unit++) {
				int slot = unit + 60;
				if (fourthFrame != 0 && unitTypes[slot] != -1 && entityDelay[slot] == 2147483647) {
					if (focusSlot != -1 && slot == activeIndex) {
						locateTileData(focusSlot);
						if (isWithinRadius(mapOffsetX - (cellX[slot] - (entityWidth[slot] >> 1)), mapOffsetY - (cellY[slot] - (costs[slot] >> 1)), pickupRadius)) {
							scheduleLevelEnd();
						}
					}
					if (slot != activeIndex) {
						switch (bufferG[unit]) {
							case 2:
								break;
							case 4:
								if (now > stateChangeTime[unit] + 500) {
									setEntityAction(unit, (byte) 0, -1, false);
									if (bufferJ[bufferE[unit]] != 7) {
										setEntityMode(bufferE[unit], (byte) 7, unit, false);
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
								int dx = targetX[group = bufferE[unit]] - cellX[slot];
								int dy = targetY[group] - cellY[slot];
								if (bufferJ[group] == 8 && isWithinRadius(dx, dy, 101769)) {
									setEntityMode(group, (byte) 10, unit, false);
								}
								else if (isWithinRadius(dx, dy, 32137)) {
									locateTileData(bufferI[group]);
									if (targetX[group] == mapOffsetX && targetY[group] == mapOffsetY) {
										removeEntity(slot);
										coinCount++;
										if (gamePhase <= 1 && coinCount > getScore()) {
											loseLevel();
										}
										else {
											selectMenuItem(3);
										}
									}
									else if (bufferJ[group] != 9) {
										byte tileData;
										if (pendingUnit != -1 && (tileData = getObjectTile(toCellX(targetX[group]), toCellX(targetY[group]))) == 31 && collectItem(slot)) {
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
				if (offsetsX[unit] > 0) {
					if (bufferJ[unit] != 5 || modeChangeTime[unit] + 5000 >= now) {
						if (bufferJ[unit] == 2 && modeChangeTime[unit] + 500 < now) {
							int itemSlot = findNearestCell(unit);
							setEntityMode(unit, unitTypes[itemSlot] < 6 ? (byte) 7 : (byte) 8, itemSlot - 60, false);
						}
					}
					if (fifthFrame != 0 && bufferJ[unit] == 10) {
						for (int member = 0; member < 30; member++) {
							int memberSlot = member + 60;
							if (unitTypes[memberSlot] != -1 && bufferE[member] == unit) {
								int delay = keyUpCodes[difficulty];
								if (unitTypes[memberSlot] >= 8) {
									delay = keyRepeatCodes[difficulty];
								}
								if (bufferG[member] == 0) {
									bufferF[member] = 4;
									enemyShoot(member, findNearestCell(member));
								}
								else if (bufferG[member] == 2 && now > stateChangeTime[member] + delay) {
									bufferF[member] = 4;
									int target;
									if ((target = levelStats[member]) != -1) {
										target = findNearestCell(member);
									}
									if (target != -1) {
										long packed;
										int angle = angleOf(packed = (long) (cellX[target] - cellX[memberSlot]) << 32
										                          | cellY[target] - cellY[memberSlot] & 0xffffffffL);
										if (unitTypes[memberSlot] == 10) {
											// three shots spread 20 degrees apart
											int spreadAngle = angle - 20;
											for (int shot = 0; shot < 3; shot++) {
												long angleVector = packAngleVector(360 - spreadAngle, moveSpeed);
												int startX = cellX[memberSlot];
												long angleA = angleVector;
												int aimX = startX + (int) (angleVector >> 32);
												int startY = cellY[memberSlot];
												long angleB = angleVector;
												spawnOrder(67, getFrameTile(2), cellX[memberSlot], cellY[memberSlot], aimX, startY + (int) angleVector, member, -1, 0);
												spreadAngle += 20;
											}
										}
										else {
											long angleVector = packAngleVector(360 - angle, moveSpeed);
											int startX = cellX[memberSlot];
											long angleA = angleVector;
											int aimX = startX + (int) (angleVector >> 32);
											int startY = cellY[memberSlot];
											long angleB = angleVector;
											spawnOrder(67, getFrameTile(2), cellX[memberSlot], cellY[memberSlot], aimX, startY + (int) angleVector, member, -1, 0);
										}
										stateChangeTime[member] = now;
										int flash;
										if ((flash = spawnOrder(60, getFrameTile(2), cellX[memberSlot], cellY[memberSlot], -1, -1, member, -1, 0)) != -1) {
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
	private static int frameDelay3;
	private static int keyBuffer;
	private static int drawFlags;
	private static int languageTotal;
	public static final int baseSpeed;
	public static final int rangeBonus;
	public static final int defaultDamage;
	public static final int stopDistance;
	public static final int lowDamage;
	public static int heroHealth;
    public static int prevAngle;
	public static int[] highScores;
	public static int actionDelayMax;
	public static int deathCount;
	public static boolean gameOverFlag;
	public static boolean buildInProgress;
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
	public static boolean roundStarted;
	public static boolean fireEnabled;
	public static String homeText;
	public static int enemyCount;
	public static int tickCounter;
	public static int missCount;
	public static int maxCombo;
    public static Stopwatch eventSink;
    public static int fromA;
	public static int fromB;
	public static int toB;
    public static int startTick;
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
        if (!hasAudio || buildInProgress) {
            return;
        }
        updateAngle();
        updateTarget(false);
        updateIfMoving();
        if (levelType == -1) {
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
            project(AppTHQdahc.selectedX, AppTHQdahc.selectedY);
            int k = AppTHQdahc.cameraX;
            int t = AppTHQdahc.cameraY;
            project(AppTHQdahc.destX, AppTHQdahc.destY);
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
            AppTHQdahc.refreshPending();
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
        AppTHQdahc.updateIfMoving();
    }

    public static final void loadLevel() {
        prepareLevel();
        AppTHQdahc.readEntryBytes("/levels", currentDifficulty(), false);
        int i = 0;
        AppTHQdahc.mapWidth = AppTHQdahc.buffer[i++];
        AppTHQdahc.frameTick = AppTHQdahc.buffer[i++];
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
        AppTHQdahc.resetSelection();
        homeText = null;
    }

    public static final void loseLevel() {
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
        buildInProgress = false;
        gamePhase = 0;
        AppTHQdahc.resetStats();
        ScriptInterpreter.initBuffers();
        AppTHQdahc.resetSelection();
        AppTHQdahc.initEntities();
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
        AppTHQdahc.setGroundTile(i, j, tile);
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

    public static int maxLevel() {
        return findFreeSlot();
    }

    public static final String getRankLabel(int i) {
        AppTHQdahc.startLogBuffer(getName(247));
        AppTHQdahc.replacePlaceholder(logBuffer, 0, String.valueOf(i + 1));
        return logBuffer.toString();
    }

    public static String levelName(int index) {
        return getRankLabel(index);
    }

    public static void selectFirstUnlocked() {
        for (int i = 0; i < 18 && entityPlaced[i + AppTHQdahc.difficulty * 18]; ++i) {
            count = i;
        }
    }

    public static String buildScoreLabel() {
        AppTHQdahc.startLogBuffer(getName(220));
        AppTHQdahc.replacePlaceholder(logBuffer, 0, String.valueOf(AppTHQdahc.getHighScore(count)));
        if (flagsB[AppTHQdahc.count + AppTHQdahc.difficulty * 18]) {
            AppTHQdahc.replacePlaceholder(logBuffer, 1, getName(221));
        } else {
            AppTHQdahc.replacePlaceholder(logBuffer, 1, "");
        }
        return AppTHQdahc.logBuffer.toString();
    }

    public static void applySelection() {
        int n = AppTHQdahc.stepIndex(count, AppTHQdahc.findFreeSlot(), true, AppTHQdahc.isDownPressed(false) ? 1 : (AppTHQdahc.isUpPressed(false) ? -1 : 0));
        if (n != count) {
            count = n;
            AppTHQdahc.clearHeldKeys();
            AppTHQdahc.markDirty(true);
            AppTHQdahc.refreshPending();
        }
    }

    public static final void buildCaption(int i) {
        AppTHQdahc.startLogBuffer(getName(92 + i));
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
        return AppTHQdahc.getFrameTile(8, AppTHQdahc.currentDifficulty(), AppTHQdahc.difficulty == 0 ? 0 : 1);
    }

    public static final void resetStats() {
        tickCounter = 0;
        missCount = 0;
        maxCombo = 0;
        deathCount = 0;
    }

    public static String getSummaryText() {
        return buildSummary();
    }

    public static final String buildSummary() {
        int n = 0;
        if (tickCounter > 0) {
            n = missCount * 100 / tickCounter;
        }
        AppTHQdahc.startLogBuffer(getName(222));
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
        AppTHQdahc.replacePlaceholder(AppTHQdahc.logBuffer, 12, String.valueOf(totalScore));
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
        AppTHQdahc.replacePlaceholder(AppTHQdahc.logBuffer, 26, String.valueOf(lastScore));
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
        if (!roundStarted && consumePendingEvent()) {
            AppTHQdahc.sortDrawOrder();
            return;
        }
        if (activeIndex != -1 && !buildInProgress && (alwaysDraw || roundStarted) && cargoCount == 0) {
            scheduleLevelEnd();
        }
        if (alwaysDraw && cargoCount == 0) {
            scheduleTask(61);
        }
        ScriptInterpreter.update();
        AppTHQdahc.updateEntities();
        AppTHQdahc.updateMotion();
        AppTHQdahc.updateWeapons();
        Effect.tick(AppTHQdahc.getPlayerHealth());
        AppTHQdahc.updateCamera();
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

    public final void resetState2() {
        fastMode = false;
        paused = false;
        if (!demoMode) {
            AppTHQdahc.computeFinalScore();
        }
        if (AppTHQdahc.isRoundOver()) {
            if (AppTHQdahc.currentDifficulty() < 16) {
                entityPlaced[1 + AppTHQdahc.currentDifficulty() + difficulty * 18] = true;
            } else if (!cursorSide) {
                clearSelectionState();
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

    public static boolean cheatsEnabled;
    public static int screenWidth;
    public static int screenHeight;
    public static int menuIndex;
    public static int menuOffset;
    private static int bannerState;
    private static int needsRedraw;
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
    public static int armoredHealth;
    private static final int levelCount;
    public static boolean bonusUnlocked;
    public static int gameStage;
    private static byte[] particleTypes;
    public static boolean stateChanged;

    // Stores the two flag tables and the bonus flag, one byte per flag
    public static final int writeProgress(byte[] data, int offset) {
        for (int i = 0; i < 18; i++) {
            data[offset++] = (byte) (AppTHQdahc.entityPlaced[i] ? 1 : 0);
            data[offset++] = (byte) (AppTHQdahc.entityPlaced[i + 18] ? 1 : 0);
            data[offset++] = (byte) (AppTHQdahc.flagsB[i] ? 1 : 0);
            data[offset++] = (byte) (AppTHQdahc.flagsB[i + 18] ? 1 : 0);
        }
        data[offset++] = (byte) (AppTHQdahc.bonusUnlocked ? 1 : 0);
        return offset;
    }

    public static final int readProgress(byte[] data, int offset) {
        for (int i = 0; i < 18; i++) {
            AppTHQdahc.entityPlaced[i] = data[offset++] == 1;
            AppTHQdahc.entityPlaced[i + 18] = data[offset++] == 1;
            AppTHQdahc.flagsB[i] = data[offset++] == 1;
            AppTHQdahc.flagsB[i + 18] = data[offset++] == 1;
        }
        AppTHQdahc.bonusUnlocked = data[offset++] == 1;
        return offset;
    }

    public final void shutdown() {
        compactMemory();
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
            int drawState = getMode();
            switch (state) {
                case 22680:
                    if (AppTHQdahc.bossUnit != -1) {
                        AppTHQdahc.armoredHealth = 1;
                        AppTHQdahc.bufferG[AppTHQdahc.bossUnit - 60] = (byte) AppTHQdahc.armoredHealth;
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
                            AppTHQdahc.flagsB[i] = true;
                        }
                    }
                    AppTHQdahc.flagsB[16] = false;
                    return;
                case 4369:
                    if (drawState == 5) {
                        showResult();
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
                        AppTHQdahc.flagsB[AppTHQdahc.count] = true;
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
        return AppTHQdahc.adler.elapsed;
    }

    public final void unloadLevel() {
        clearLevelState();
        closeLevel();
    }

    public static final void initGame() {
        initParticles();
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
        selectFrameAt(!AppTHQdahc.useAltPalette ? 1688905702441010L : 1689266479693874L, 0, 0);
        if ((playerHealth = getPlayerHealth()) > AppTHQdahc.deathTime + 1500) {
            int j;
            int x = (116 - ((j = AppTHQdahc.killCount) * 15)) >> 1;
            for (int i = 0; i < j; i++) {
                if (i + 1 != j || playerHealth < AppTHQdahc.deathTime + 3250 || ((AppTHQdahc.animFrame & 1) == 0 && playerHealth < AppTHQdahc.deathTime + 4250)) {
                    drawEntry(AppTHQdahc.graphics, 10, x, AppTHQdahc.screenHeight >> 1);
                }
                x += 15;
            }
        }
        popClip();
    }

    public static final void drawMinimap() {
        if (AppTHQdahc.buildSlot != -1) {
            selectFrameAt(AppTHQdahc.enemyFlags[AppTHQdahc.buildSlot - 90] == 1 ? 1688905702441010L : 1689266479693874L, 0, 0);
            drawWrappedText(AppTHQdahc.graphics, 0, 0, AppTHQdahc.screenWidth, AppTHQdahc.screenHeight, getMessage(), 4, 4, 3);
            popClip();
        }
    }

    public static final void drawTerrainTiles() {
        locateObjectTile(AppTHQdahc.selectedBox);
        int cursorMapX = AppTHQdahc.cursorMapX;
        int cursorMapY = AppTHQdahc.cursorMapY;
        int idx = 0;
        int flicker = getPlayerHealth() % 500 > 450 ? 1 : 0;
        for (int y = cursorMapY - 1; y <= cursorMapY + 2; y++) {
            for (int x = cursorMapX - 1; x <= cursorMapX + 2; x++) {
                project(cellXToFixed(x), cellYToFixed(y));
                if (flicker != 0 && randomBelow(100) < 30) {
                    AppTHQdahc.particleTypes[idx] = (byte) randomBelow(5);
                }
                drawEntryAt(AppTHQdahc.graphics, 74, AppTHQdahc.cameraX, AppTHQdahc.cameraY, AppTHQdahc.particleTypes[idx]);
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
                    if (AppTHQdahc.bufferG[unit] == 2) {
                        if (AppTHQdahc.animFrame % 12 == 0) {
                            Effect.spawnSpiral((cameraX + 6) << 12, ((cameraY - 13) - 6) << 12, 2000, 1024, 9);
                            Effect.spawnSpiral((cameraX - 6) << 12, ((cameraY - 13) - 6) << 12, 2000, 1024, 9);
                        }
                    } else if (AppTHQdahc.bufferG[unit] == 1 && AppTHQdahc.animFrame % 12 == 0) {
                        Effect.spawnBurst((cameraX + 6) << 12, ((cameraY - 13) - 6) << 12, 2000, 9);
                        Effect.spawnBurst((cameraX - 6) << 12, ((cameraY - 13) - 6) << 12, 2000, 9);
                    }
                    // Blinks while the unit is still cooling down
                    if (AppTHQdahc.gameStage != 4 && AppTHQdahc.unitCooldown[unit] >= enemyHealth && ((AppTHQdahc.animFrame >> 1) & 1) != 1) {
                        return;
                    }
                    byte kind = AppTHQdahc.bufferF[unit];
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
                    project(AppTHQdahc.cellX[idx += 60], AppTHQdahc.cellY[idx]);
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
        if ((class2 = AppTHQdahc.bufferJ[AppTHQdahc.bufferE[unit3]]) == 2) {
            drawEntryAt(graphics, 51, cameraX, cameraY3, 0);
        }
        byte kind2 = AppTHQdahc.bufferF[unit3];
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




    public static int captionWidth = -1;

    private static char charTable;

    private static boolean initialized;


    


    public static int actionDelay;
    


    public static int curB;
    public static int roundScore;

    public static int[] reelOffsets;

    public static int[] rangeRings;
    private static int eventBits;
    public static int[] delays;
    private static int scrollPos;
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
                project(cellX[id], cellY[id]);
                int fromX = cameraX;
                int fromY = cameraY;
                project(orderTargetX[order], orderTargetY[order]);
                ScriptInterpreter.drawStarBurst(fromX, fromY, cameraX, cameraY, orderTime[order]);
                return;
            }
        case 1:
        case 4:
            if (activeIndex != -1) {
                project(dx, dy2);
                ScriptInterpreter.drawTrail(cameraX, cameraY - fixedToTile(costs[id] >> 1), durations[order], orderTime[order], kind == 4, fixedToTile(entityWidth[id]));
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

    public static final void clearClipState() {
        selectFrameAt(8388768L, 0, 0);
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
        graphics.drawImage(mapImage, mapLeft - scrollX, mapTop - scrollY, 20);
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
            drawTextLine(0, String.valueOf(strikeDelay / 1000), 3);
            popClip();
        }
    }

    public static final void initPalette() {
        if (rangeRings == null) {
            rangeRings = new int[3];
            reelOffsets = new int[3];
        }
        roundScore = paletteA[0];
        toB = paletteB[0];
        curA = roundScore;
        savedIndex = roundScore;
        curB = toB;
        fromB = toB;
        resetSpeeds();
    }

    public static void resetSpeeds() {
        for (int i = 0; i < 3; i++) {
            rangeRings[i] = 234;
            reelOffsets[i] = 0;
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
        } while (paletteA[pick] == savedIndex);
        roundScore = paletteA[pick];
        toB = paletteB[pick];
    }

    public static final void updateFade() {
        int blend;
        blend = getCost() * 100 / 500;
        if ((blend = min(100, blend)) < 100 && savedIndex != roundScore) {
            curA = blendColors(savedIndex, 100 - blend, roundScore, blend);
            curB = blendColors(fromB, 100 - blend, toB, blend);
            return;
        }
        if (savedIndex != roundScore) {
            finishBlend();
            savedIndex = roundScore;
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
        int wave = cosScaled(getCost() >> 1, 1);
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
                eventBits = getCost();
            } else if (eventBits + 250 < getCost()) {
                // the reels end the loading screen: the loader's next run starts anew (queues its events: the save)
                locked = false;
                scheduleTask(59);
            }
        }
        
        int threshold = stats[1];
        int width = stats[0];
        
        for (int reel = 0; reel < numReels; reel++) {
            int base = reel * 30;
            reelOffsets[reel] = reelOffsets[reel] + rangeRings[reel] * 75;
            int pos = reelOffsets[reel] / 1000;
            int reelThreshold = (reel * width) / numReels;
            
            if (!skip && reelThreshold < threshold && rangeRings[reel] != 0) {
                int wrapped = pos % 168;
                rangeRings[reel] -= rangeRings[reel] > 130 ? (rangeRings[reel] * 1) / 10 : (rangeRings[reel] * 1) / 50;
                rangeRings[reel] = max(0, rangeRings[reel]);
                if (Math.abs(wrapped) <= 3 && rangeRings[reel] < 130) {
                    rangeRings[reel] = 0;
                    reelOffsets[reel] = 0;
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
                graphics.setColor(paletteB[type - 1]);
                fillRectangle(graphics, x, y, 20, 25);
                break;
        }
    }

    public static final void initDelays() {
        delays = new int[21];
    }

    public static final void stopMoving() {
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
        
        if (scroller.paused) {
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
        if (getBase(screen) == 26) {
            return 0x20000000 | (0x5000 | getSoundVolume());
        }
        return 0;
    }

    public static final void drawListPage(boolean animate) {
        int itemCount = getCount();
        int level = getLevel();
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
        int rank = min(pageSize * getCost() / 500, pageSize);

        for (int nextIdx = 0; nextIdx < rank; nextIdx++) {
            drawRow(animate, nextIdx + scrollPos, nextIdx);
        }
        popClip();
        if (scrollPos > 0) {
            selectFrameAt(6755828938113027L, 0, 0);
            drawBottomStripes();
            popClip();
        }
        if (scrollPos < getCount() - 3) {
            selectFrameAt(6755992146870275L, 0, 0);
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
        startLogBuffer(getLabel(item));
        replacePlaceholder(logBuffer, 0, String.valueOf(getSoundVolume()));
        if (getMode() == 30 && flagsB[item + difficulty * 18]) {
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
            int height = getHeight2(0);
            int barStart = 12 + labelWidth + height / 3;
            int visibleCells = 1 + (128 - barStart) / 9;
            int animParam = getTime() / 3;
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

	private static byte[][] fontInfo;
	private static int lastCommand;
	public static int[] valueTable;
	public static int lifeCount;
	public static boolean connected;
	public static int stateValue;
	public static int[] settings;
	public static String exitLabel;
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

	public static final void setMessage(String s, boolean showImage) {
		selectFrameAt(showImage ? 3378150698909727L : 3377983195185220L, 0, 0);
		drawWrappedText(graphics, 0, 0, screenWidth, screenHeight, s, 0, 6, 17);
		popClip();
	}

	public static final void refreshButtons(boolean showCenterText, boolean partialClearing) {
		if (partialClearing) {
			updateTextColor();
		}

		// soft keys
		if (showCenterText) {
			selectFrameAt(459569889318L, 0, 0);
			setDrawColor(volume);
			popClip();
		} else {
			selectFrameAt(412325249073L, 0, 0);
			setDrawColor(10027161);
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
			drawStatusIcon();
		}
	}

	public static final void drawTitleBar(boolean full) {
		selectFrameAt(639958515723L, 0, 0);

		if (full && gameStage > 1 && getMode() != 5) {
			setDrawColor(1118549);
		}

		selectFrameAt(845064888254473L, 0, 0);
		String s = getFirstLabel();
		String s2 = getSecondLabel();

		drawTextLine(0, s, 6);
		drawTextLine(0, s2, 10);
		popClip();

		popClip();
	}

	public static final void drawHelp(String s1, boolean reels) {
		selectFrameAt(549764202514L, 0, 0);
		drawTextLine(6, s1, 3);
		popClip();

		updateReels(reels);
	}

	public static final void drawFooter(String s) {
		selectFrameAt(8388619L, 0, 0);
		setDrawColor(1118549);
		if (s != null && s.length() > 0) {
			selectFrameAt(844424938127369L, 0, 0);
			drawTextLine(0, s, 3);
			popClip();
		}
		popClip();
	}

	public static final void showStatus() {
		showIfChanged(getName(74 + currentDifficulty()), false, false);

		if (isEnabled() || savedIndex != count) {
			savedIndex = count;
		}

		final int pageCount = findFreeSlot();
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

		if (getCost() > 500) {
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
		if (isEnabled() || savedIndex != getLevel()) {
			drawLabelB(label, showImage, allDisplays, false);
			savedIndex = getLevel();
			drawListPage(allDisplays);
		}
	}

	public static final void drawLabelB(String label, boolean showImage, boolean menuMode, boolean keepButtons) {
		resetSpeeds();
		if (menuMode) {
			resetAndShowMain();
			drawFooter(label);
			if (!keepButtons) {
				selectFrameAt(412325249073L, 0, 0);
				setDrawColor(curA);
				popClip();
			}
		} else {
			setDrawColor(curA);
			drawDrops();
			if (getCost() > 500) {
				drawLabel(label, showImage, getMode() == 30);
			}

			if (connected && getMode() == 1) {
				String s = getName(250);
				selectFrameAt(8388619L, 0, 0);
				setDrawColor(1118549);
				drawTextLine(6, s, 17);
				popClip();
			}
		}

		drawTitleBar(menuMode);
	}

	public static final void showIfActive(String label, boolean showImage, boolean allDisplays) {
		if (isEnabled()) {
			drawLabelB(label, showImage, allDisplays, false);
		}
	}

	public static final void drawWarning(String label, boolean showImage, boolean allDisplays) {
		if (isEnabled()) {
			drawLabelB(label, showImage, allDisplays, false);

			if (getCost() > 500) {
				drawOverlay(true);
			}
		}
	}

	public static final void showAndRefresh(String label, boolean showImage) {
		if (isEnabled()) {
			drawLabelB(label, showImage, false, false);
		}
		drawOverlayPanels();
	}

	public static final void setLargeScribleImages(String label, boolean showImage, String title, boolean drawFlag) {
		if (isEnabled()) {
			drawLabelB(label, showImage, drawFlag, false);
		}
		setMessage(title, false);
	}

	public static final void drawRules(String help) {
		if (isEnabled()) {
			setDrawColor(curA);
		}

		drawHelp(help, true);
	}

	public static final void showMenuText(String footer) {
		if (isEnabled()) {
			setDrawColor(curA);
			drawDrops();
		}

		drawHelp(footer, false);
	}

	public static final void resetAndShowMain() {
		clearClipState();
		drawCounter();
		drawTitleBar(true);
	}

	public static final void showTitle(String s) {
		if (isEnabled()) {
			clearClipState();
			drawCounter();
			drawFooter(s);
			drawTitleBar(true);
		}

		refreshButtons(false, false);
	}

	public static final void showField() {
		if (isLoaded()) {
			clearClipState();
			drawCounter();
			drawFooter("");
			drawTitleBar(true);
		}

		refreshButtons(true, false);
	}

	public static final void showSettings() {
		if (isLoaded()) {
			drawLabelB(null, false, false, true);
			drawTitleBar(false);
		}

		refreshButtons(true, false);
	}

	public static void showOrPrompt(String string, boolean showImage) {
		if (isLoaded()) {
			resetAndShowMain();
			drawFooter("");
		}

		if (string != null) {
			setMessage(string, true);
			return;
		}
		refreshButtons(showImage, false);
	}

	public static void restartMenu() {
		resetAndShowMain();
		drawFooter("");

		if (isLoaded()) {
			drawTitleBar(true);
		}
	}

	public static void finishMenu(boolean fontedTitlebar) {
		if (fontedTitlebar) {
			resetAndShowMain();
			drawFooter("");
		} else {
			drawLabelB(null, false, false, true);
		}

		refreshButtons(true, true);
		drawTitleBar(fontedTitlebar);
	}

	public static final void drawCenteredText(String footer) {
		if (isEnabled()) {
			setDrawColor(curA);
			drawTitleBar(false);
			selectFrameAt(8388768L, 0, 0);
			drawWrappedText(graphics, 0, 0, screenWidth, screenHeight, footer, 0, 0, 3);
			popClip();
		}
	}

	public static final void checkGameLink() {
		String links = null;
		if ((links = ((MIDlet) midlet).getAppProperty("GameLinkEnabled")) != null && "TRUE".equals(links)) {
			drawingFlag = true;
			final String currentLanguage = getCurrentLanguage();
			exitLabel = ((MIDlet) midlet).getAppProperty("GameUrl-" + currentLanguage);
			if ((links = ((MIDlet) midlet).getAppProperty("GameLinkName-" + currentLanguage)) != null) {
				defaultLabel = unescapeUnicode(links);
			}
		} else {
			drawingFlag = false;
		}
	}

	public static final int defaultMaskValue() {
		return 0;
	}

	public static void openGameLink() {
		drawWarning(defaultLabel, true, false);
	}

	public static boolean isGameLinkEnabled() {
		return drawingFlag;
	}

	public final void openGameUrl() {
		try {
			((MIDlet) this).platformRequest(exitLabel);
			urlOpened = true;
		} catch (Exception e) {
			// the link simply stays unopened
		}
	}

	public final void reloadAll() {
		unloadLevel();
		resetTimers();
		toggleMode(true);
	}

	public static void initCounters() {
		stats[0] = 128;
		stats[1] = (min(getCost(), getDuration()) << 7) / getDuration();

		drawRules(getName(1));
	}

	public final void resetScreen() {
		toggleMode(false);
		moveLeft();
	}

	public static String buildHeaderText() {
		final StringBuffer help = new StringBuffer();
		if (urlOpened) {
			help.append(getName(63));
		} else {
			help.append(getName(62));
		}
		replacePlaceholder(help, 0, exitLabel);
		return help.toString();
	}

	public static void showAboutScreen() {
		drawCurrentColor();
		drawTitleBar(false);
	}

	public static void showHelpPage() {
		showMenuText(getName(1));
	}

	public static void showLevelSelect() {
		drawRules(getName(1));
	}

	public static void showHighScores() {
		final String s = getRankLabel(count);
		startLogBuffer(getName(3));
		replacePlaceholder(logBuffer, 0, s);
		showMenuText(logBuffer.toString());
	}

	public static void showEmptyPage() {
		showIfChanged(null, false, false);
	}

	public static void showStartGame() {
		showIfChanged(getName(37), true, false);
	}

	public static void showContinueGame() {
		showIfChanged(getName(42), true, false);
	}

	public static void showContinueGameNow() {
		showIfChanged(getName(42), true, true);
	}

	public static void showCredits() {
		drawCenteredText(getName(11));
	}

	public static void clearScreen() {
		drawRules(null);
	}

	public static void showGameOverOne() {
		showIfActive(getName(45), true, false);
	}

	public static void showGameOverTwo() {
		drawWarning(getName(45), true, false);
	}

	public static void showPlayerName() {
		drawWarning(getLiveName(), true, false);
	}

	public static void promptPlayerName() {
		showTitle(getLiveName());
	}

	public static void showRules() {
		drawCenteredText(getName(219));
	}

	public static void showErrorOne() {
		showIfActive(getName(4), true, false);
	}

	public static void showErrorTwo() {
		showAndRefresh(getName(4), true);
	}

	public static void showErrorWithMode() {
		showAndRefresh(getName(4), true);
		drawLabel(getName(4), true, getMode() == 30);
	}

	public static void showErrorThree() {
		showAndRefresh(getName(4), true);
	}

	public static void showQuitPrompt() {
		drawLabelB(getName(37), false, false, false);
	}

	public static void showTip() {
		drawCenteredText(getName(12));
	}

	public static void showHintPage() {
		showMenuText(getName(1));
	}

	public static void showRankings() {
		final String s = getRankLabel(count);
		startLogBuffer(getName(2));
		replacePlaceholder(logBuffer, 0, s);
		showMenuText(logBuffer.toString());
	}

	public static void resumeGame() {
		resetAndShowMain();
	}

	public final void restoreMenu() {
		restartMenu();
	}

	public final void enablePause() {
		finishMenu(true);
	}

	public final void enableResume() {
		finishMenu(true);
	}

	public static void showPauseMenu() {
		showField();
	}

	public static void showOptionsMenu() {
		showField();
	}

	public static void clearTitle() {
		showTitle("");
	}

	public static void showWelcome() {
		resetAndShowMain();
		showIfChanged(getName(0), false, true);
	}

	public final void showSoundOption() {
		drawWarning(getName(isSoundEnabled() ? 245 : 246), false, false);
	}

	public static void showExitPrompt() {
		showSettings();
	}

	public static void showExitConfirm() {
		showSettings();
	}

	public static void showRecordsPage() {
		showIfChanged(getName(245), true, false);
	}

	public static void refreshStatus() {
		showStatus();
	}

	public static void showTotalScore() {
		startLogBuffer(getName(224));
		replacePlaceholder(logBuffer, 0, String.valueOf(totalScore));
		setLargeScribleImages(getName(242), false, logBuffer.toString(), false);
	}

	public static void showSaveOne() {
		showIfChanged(getName(246), true, false);
	}

	public static void showMenuFive() {
		showMenuText(getName(5));
	}

	public static void showMenuFiveAgain() {
		showMenuText(getName(5));
	}

	public static void showErrorCompact() {
		showAndRefresh(getName(4), true);
	}

	public static void showBlankMessage() {
		drawWarning("", true, false);
	}

	public static void hideMessage() {
		if (isLoaded()) {
			drawLabelB(null, false, false, true);
		}
	}

	public final void hideBanner() {
		finishMenu(false);
	}

	public final void hideBannerAgain() {
		finishMenu(false);
	}

	public static void showMenuOne() {
		showMenuText(getName(1));
	}

	public static void showLevelScore() {
		final String s = getRankLabel(count);
		startLogBuffer(getName(3));
		replacePlaceholder(logBuffer, 0, s);
		showMenuText(logBuffer.toString());
	}

	public static void showMenuOneAgain() {
		showMenuText(getName(1));
	}

	public static void showMenuFiveB() {
		showMenuText(getName(5));
	}

	public static void showMenuFiveC() {
		showMenuText(getName(5));
	}

	public static void showMenuScore() {
		final String s = getRankLabel(count);
		startLogBuffer(getName(2));
		replacePlaceholder(logBuffer, 0, s);
		showMenuText(logBuffer.toString());
	}

	public static void showLoadPage() {
		showIfChanged(getName(243), false, false);
	}

	public static void showSavePage() {
		drawWarning(getName(242), false, false);
	}

	public static void showSavePageAgain() {
		drawWarning(getName(242), false, false);
	}

	public static void showMenuForty() {
		showIfChanged(getName(41), false, false);
	}

	public static void showMenuOneB() {
		showMenuText(getName(1));
	}

	public static void showMenuSix() {
		showMenuText(getName(6));
	}

	public static void showMenuOneC() {
		showMenuText(getName(1));
	}

	public static void showMenuSixB() {
		showMenuText(getName(6));
	}

	public static void showMenuOneD() {
		showMenuText(getName(1));
	}

	public static void showMenuOneE() {
		showMenuText(getName(1));
	}

	public final void hideHint() {
		showOrPrompt(null, false);
	}

	public final void hideHintAgain() {
		showOrPrompt(null, false);
	}

	public final void handleEvent2(int event) {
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
			stats[1]++;
		}
		return set;
	}

	/** Handles the lowest pending event; returns true once none are left. */
	public final boolean dispatchPendingEvents() {
		for (int i = 0; i < 32; i++) {
			final int b = 1 << i;
			if (consumeFlag(b)) {
				handleEvent2(b);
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
		clearDrawFlags();
		initEntries();
		clearDrawFlags();
		clearHighScores();
		resetSettings();
	}

	public static final int computeChecksumValue(byte[] bytes, int position) {
		position = saveVolume(bytes, position);
		position = writeProgress(bytes, position);
		position = writeHighScores(bytes, position);
		position = writeSettings(bytes, position);
		return position;
	}

	public static final int computeValueOf(byte[] bytes, int position) {
		position = loadVolume(bytes, position);
		position = readProgress(bytes, position);
		position = readHighScores(bytes, position);
		position = readSettings(bytes, position);
		return position;
	}

	public static void runTaskWithMask5() {
		int mask = 5 | mapTypeToFlagB();
		eventMask = 16;

		if (getCost() > 1000 && isStreamingReady()) {
			compactMemory();
		}

		if (checkAvailable(mask)) {
			eventMask = 0;
			scheduleTask(59);
		}
	}

	public static void runTaskWithMask9() {
		int mask = 9 | mapTypeToFlagA();

		if (getCost() > 1000 && isStreamingReady()) {
			compactMemory();
		}

		if (checkAvailable(mask)) {
			eventMask = 0;
			scheduleTask(59);
		}
	}

	public static void runTaskOne() {
		eventMask = 2;
		if (checkAvailable(1)) {
			eventMask = 0;
			scheduleTask(59);
		}
	}

	public static void runTaskThree() {
		if (getCost() > 1000 && isStreamingReady()) {
			compactMemory();
		}

		if (checkAvailable(3)) {
			eventMask = 0;
			scheduleTask(59);
		}
	}

	public static void runTaskWithGc() {
		if (getCost() > 1000 && isStreamingReady()) {
			compactMemory();
		}

		if (checkAvailable(16)) {
			System.gc();
			eventMask = 0;
			scheduleTask(59);
		}
	}

	public static void runTaskOneNoGc() {
		eventMask = 1;

		if (getCost() > 1000 && isStreamingReady()) {
			compactMemory();
		}

		if (checkAvailable(3)) {
			eventMask = 0;
			scheduleTask(59);
		}
	}

	public static void runTaskNineCopy() {
		int mask = 9 | mapTypeToFlagA();
		eventMask = 1;

		if (getCost() > 1000 && isStreamingReady()) {
			compactMemory();
		}

		if (checkAvailable(mask)) {
			stats[1] = stats[0];
			eventMask = 0;
			scheduleTask(59);
		}
	}

	public static void runTaskThirtyFive() {
		eventMask = 1;

		if (getCost() > 1000 && isStreamingReady()) {
			compactMemory();
		}
		if (checkAvailable(35)) {
			eventMask = 0;
			scheduleTask(59);
		}
	}

	public static void runTaskLowMask() {
		int mask = getModeFlags();
		eventMask = 32;

		if (getCost() > 1000 && isStreamingReady()) {
			compactMemory();
		}
		if (checkAvailable(mask)) {
			eventMask = 0;
			scheduleTask(59);
		}
	}

	public static void runTaskHighMask() {
		int mask = getModeFlags();
		eventMask = 64;

		if (getCost() > 1000 && isStreamingReady()) {
			compactMemory();
		}
		if (checkAvailable(mask)) {
			eventMask = 0;
			scheduleTask(59);
		}
	}

	public static void runTaskDefaultMask() {
		int mask = getModeFlags();
		if (getCost() > 1000 && isStreamingReady()) {
			compactMemory();
		}
		if (checkAvailable(mask)) {
			eventMask = 0;
			scheduleTask(59);
		}
	}

	public static final int mapTypeToFlagA() {
		switch (currentDifficulty()) {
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

	public static final int mapTypeToFlagB() {
		switch (currentDifficulty()) {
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

	public final void loadLiveUrl() {
		try {
			String urlValue = ((MIDlet) this).getAppProperty("VF-Live-URL");
			if (urlValue != null) {
				((MIDlet) this).platformRequest(urlValue);
				liveUrlOpened = true;
			}
		} catch (Exception e) {
			// the link simply stays unopened
		}
	}

	public final void restartGame() {
		restartScreen();
	}

	public final void retryRestart() {
		restartGame();
	}

	public final String buildLiveUrlText() {
		String urlValue = ((MIDlet) this).getAppProperty("VF-Live-URL");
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

	public static String buildFormatA() {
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

	public static String buildFormatB() {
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

	public final void restartAgain() {
		restartScreen();
	}

	public static void showNullScreen() {
		showTitle(null);
	}

	public final void restartThird() {
		restartScreen();
	}

	private static void restartScreen() {
		setDrawColor(curA);
		getActiveScroller().draw(graphics);
		drawTitleBar(false);
	}

	private static byte[][] outfitHeaders;
	private static byte[][] paletteData;
	private static boolean fullscreen;
	private static boolean mapLoaded;
	private static byte[][] glyphTables;
	private static Font[] fonts;

	public static final boolean hasFrame(int frame) {
		return entryTable[frame] != null;
	}

	public static final int getFrameWidth(int frame) {
		return entryTable[frame][6] & 0xFF;
	}

	public static final int getFrameHeight(int frame) {
		return entryTable[frame][7] & 0xFF;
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
			return drawTypeZeroText(fontId, g, text, start, len, x, y, align);
		}
		if (type == 1) {
			return drawGlyphText(fontId, g, text, start, len, x, y, align);
		}
		return midlet.dispatchDraw(fontId, g, text, start, len, x, y, align);
	}

	private static final int drawTypeZeroText(int fontId, Graphics g, Object text, int start, int len, int x, int y,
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
			y -= getHeight2(fontId) >> 1;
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

	public static final int getHeight2(int fontId) {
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
			return getHeight2(info[2]);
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
		int lineHeight = getFullHeight(fontId);
		int boxWidth = getFrameWidth(mainEntry);
		byte shadowOffset = info[6];
		if ((align & Graphics.RIGHT) > 0) {
			x -= measureText(fontId, text, start, len);
		} else if ((align & Graphics.HCENTER) > 0) {
			x -= measureText(fontId, text, start, len) >> 1;
		}
		if ((align & Graphics.BOTTOM) > 0) {
			baseY -= lineHeight;
		} else if ((align & Graphics.VCENTER) > 0) {
			baseY -= lineHeight >> 1;
		} else if ((align & Graphics.BASELINE) > 0) {
			baseY -= lineHeight - info[4];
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
				fillRectangle(g, cx, baseY, boxWidth, lineHeight);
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
			frameDelay3 = in.readUnsignedShort();
			outfitHeaders = new byte[frameDelay3][];
			imageBytes = new byte[frameDelay3];
			images = new Image[frameDelay3];
			for (int f = 0; f < frameDelay3; f++) {
				byte[] hdr = new byte[6];
				readInto(in, hdr, 2, 3);
				outfitHeaders[f] = hdr;
			}
			int entryCount = in.readUnsignedShort();
			entryTable = new byte[entryCount][];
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
				entryTable[f] = record;
				System.arraycopy(hdr, 0, record, 0, 9);
				record[9] = partCount;
				System.arraycopy(body, 0, record, 10, partCount << 2);
				record[10 + (partCount << 2)] = (byte) (pointCount >> 8);
				record[10 + (partCount << 2) + 1] = (byte) pointCount;
				System.arraycopy(tail, 0, record, 10 + (partCount << 2) + 2, pointCount << 1);
				int parts = getPartCount(f);
				for (int part = 0; part < parts; part++) {
					int outfit = getPartIndex(f, part);
					outfitHeaders[outfit][0] = hdr[0];
					outfitHeaders[outfit][1] = hdr[1];
					outfitHeaders[outfit][5] = hdr[8];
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
		for (int f = 0; f < frameDelay3; f++) {
			imageBytes[f] = 0;
		}
		for (int f = 0; f < 83; f++) {
			if (needsLoad(f)) {
				int parts = getPartCount(f);
				for (int part = 0; part < parts; part++) {
					int imageIndex = getPartIndex(f, part);
					imageBytes[imageIndex] = 1;
				}
			}
		}
		for (int f = 0; f < frameDelay3; f++) {
			if (imageBytes[f] == 0) {
				images[f] = null;
			} else if (images[f] == null) {
				pending++;
			}
		}
		audioLoadIndex = 0;
		fullscreen = true;
		return pending;
	}

	public static final boolean continueLoading() {
		for (boolean done = false; audioLoadIndex < frameDelay3 && !done; done = loadNextImage()) {
		}
		if (audioLoadIndex == frameDelay3) {
			try {
				audioStream.close();
			} catch (Exception ignored) {
			}
			audioStream = null;
			return true;
		}
		return false;
	}

	private static boolean loadNextImage() {
		boolean loaded = false;
		try {
			if (audioStream == null) {
				audioStream = new DataInputStream(midlet.getClass().getResourceAsStream("/images"));
				audioStream.skipBytes(5);
			}
			int imageId = getImageId(audioLoadIndex);
			if (audioLoadIndex != 0 && imageId != getImageId(audioLoadIndex - 1)) {
				mapLoaded = false;
				if (fullscreen) {
					int skip = readImageSize();
					audioStream.skipBytes(skip);
				}
				fullscreen = true;
			}
			boolean shared = isSharedFrameLoaded(imageId, audioLoadIndex);
			if (imageBytes[audioLoadIndex] == 1 && images[audioLoadIndex] == null) {
				fullscreen = false;
				images[audioLoadIndex] = createImage(shared);
				loaded = true;
			}
		} catch (Exception ignored) {
		}
		audioLoadIndex++;
		return loaded;
	}

	private static boolean needsLoad(int f) {
		if (hasFrame(f)
				&& ((getFrameTile(6, f, 0) & audioMask) != 0
						|| cursorY2 <= f && f <= languageCount)) {
			return true;
		}
		return false;
	}

	private static boolean isSharedFrameLoaded(int imageId, int part) {
		if (mapLoaded && part > 0 && imageId == getImageId(part - 1)) {
			if (images[part - 1] != null) {
				return true;
			}
			return isSharedFrameLoaded(imageId, part - 1);
		}
		return false;
	}

	private static int getImageId(int frame) {
		byte[] hdr;
		return ((hdr = outfitHeaders[frame])[3] & 0xFF) << 8 | hdr[4] & 0xFF;
	}

	private static int getPartCount(int frame) {
		byte[] rec;
		int offset = 10 + (((rec = entryTable[frame])[9] & 0xFF) << 2);
		return (rec[offset] & 0xFF) << 8 | rec[offset + 1] & 0xFF;
	}

	private static int getPartIndex(int frame, int part) {
		byte[] rec;
		int offset = 10 + (((rec = entryTable[frame])[9] & 0xFF) << 2) + 2 + (part << 1);
		return (rec[offset] & 0xFF) << 8 | rec[offset + 1] & 0xFF;
	}

	private static int readImageSize() throws Exception {
		overlayInset = audioStream.readUnsignedShort();
		imageHeight = audioStream.readUnsignedShort();
		return overlayInset * imageHeight;
	}

	private static Image createImage(boolean shared) throws Exception {
		Object placeholder = null;
		Image image = decodeImage(shared);
		stats[1]++;
		return image;
	}

	private static final Image decodeImage(boolean shared) throws Exception {
		byte[] hdr;
		int paletteIndex = ((hdr = outfitHeaders[audioLoadIndex])[0] & 0xFF) << 8 | hdr[1] & 0xFF;
		int mode = hdr[2] & 0xFF;
		if (!shared) {
			overlayInset = audioStream.readUnsignedShort();
			imageHeight = audioStream.readUnsignedShort();
			iconBytes = new byte[overlayInset * imageHeight];
			mapLoaded = true;
			readInto(audioStream, iconBytes, 0, overlayInset * imageHeight);
		}
		byte[] palette = paletteData[paletteIndex];
		Image image = null;
		int subCount;
		if ((subCount = hdr[5] & 0xFF) <= 0) {
			int length = packEntry(buffer, iconBytes, overlayInset, imageHeight, palette, mode);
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
		int spare1 = 0;
		int spare2 = 0;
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

	public static String appLocale;
	private static int[] offsets2;
	private static int[] bases;

	public static final void selectNextFont() {
		captionWidth++;
		if (captionWidth >= 7) {
			captionWidth = -1;
			appLocale = null;
			markDirty(true);
			return;
		}
		byte type;
		if ((type = fontInfo[captionWidth][0]) != 1) {
			selectNextFont();
			return;
		}
		if (getImage(fontInfo[captionWidth][7], 0) != null
				&& getImage(fontInfo[captionWidth][9], 0) != null) {
			StringBuffer glyphs = new StringBuffer();
			for (char c = '!'; c <= 'œ'; c++) {
				int glyph;
				if ((glyph = getGlyphIndex(captionWidth, c)) != -1 && glyph != -2) {
					glyphs.append(c);
				}
			}
			appLocale = glyphs.toString();
			return;
		}
		selectNextFont();
	}

    public static int tick;
    public static int cursor;
    public static int entryCount;
    public static volatile int state;
    private static boolean flagD;
    private static int towerCount;
    private static int lifeCount2;
    private static boolean flagG;
    private static TextScroller checksumState;
    private static int speedLevel;
    private static int upgradeLevel;
    private static boolean flagH;
    private static boolean flagI;
    private static boolean flagJ;
    private static int pathIndex;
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
            midlet.startFrameTask();
            resumeAudio();
            markDirty(true);
            currentScreen.render();
        }
    }

    public static final void toggleMode(boolean v) {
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
            pauseAudio();
            markDirty(true);
            pauseMenuTimer();
            midlet.stopFrameTask();
            currentScreen.render();
        }
    }

    public final void tickUpdate() {
        synchronized (lock) {
            resetMenuTimer();
            cancelFrameTask();
            if (getMode() == 54) {
                return;
            }
            compactMemory();
        }
    }

    public final void startup() {
        synchronized (lock) {
            if (state == 0) {
                state = 2;
                setInstance(this);
                checkDemoMode();
                createTimer();
                loadFrameTables();

                resume();

                display.setCurrent(currentScreen);
                loadSplash();
            }
        }
    }

    public static final int getTime() {
        return menuState.elapsed;
    }

    public static final int getCost() {
        return min(getTime() - enemyCount2,
                killCount2 - enemyCount2);
    }

    public static final int getDuration() {
        return killCount2 - enemyCount2;
    }

    public static final int getMode() {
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

    public static final int optionCount() {
        return stackDepth;
    }

    public static final int selectedOption() {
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
        if (stackDepth <= i) {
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

    public static final boolean isLoaded() {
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

    private static final boolean isSoftKeyPressed(int key) {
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
            if (isSoftKeyPressed(5)) {
                return true;
            }
        }
        if (code == -8) {
            if (isSoftKeyPressed(4)) {
                return true;
            }
        }
        if (activateSlot(-code)) {
            return true;
        }
        return false;
    }

    public static final void scheduleTask(int id) {
        towerCount = id;
    }

    public static final boolean tickKeys() {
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
                midlet.loadLiveUrl();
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
                enableAudioFlag();
                return;
            }
            case 5: {
                midlet.nextLanguage();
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
                moveByDifficulty();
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
                midlet.loadLiveUrl();
                return;
            }
            case 30: {
                midlet.loadResources();
                return;
            }
            case 31: {
                showAlternateBackground();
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
                resetLevelStats();
                return;
            }
            case 51: {
                midlet.unloadLevel();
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
        clearConditions();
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
                r = isFeatureEnabled();
                break;
            }
            case 4: {
                r = isCursorSide();
                break;
            }
            case 5: {
                r = hasGold();
                break;
            }
            case 6: {
                r = isPhase16();
                break;
            }
            case 7: {
                r = isPhase17();
                break;
            }
            case 8: {
                r = hasRoundStarted();
                break;
            }
            case 9: {
                r = isCurrentEntryDone();
                break;
            }
            case 10: {
                r = isSoundEnabled();
                break;
            }
            case 11: {
                r = hasChangedFlag();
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
        lifeCount2 = getTime();
        if (!needsRedraw()) {
            return;
        }
        flagE = false;
        flagG = flagF;
        flagF = false;
        drawMapLayer(g);
        switch (unitCount) {
            case 1: {
                showEmptyPage();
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
                midlet.hideHint();
                break;
            }
            case 32: {
                midlet.hideHintAgain();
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
                midlet.enablePause();
                break;
            }
            case 43: {
                midlet.enableResume();
                break;
            }
            case 44: {
                showPauseMenu();
                break;
            }
            case 45: {
                midlet.restoreMenu();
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
                midlet.hideBanner();
                break;
            }
            case 49: {
                showExitConfirm();
                break;
            }
            case 50: {
                midlet.hideBannerAgain();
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
                showHintPage();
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

    public static final void resetCursor() {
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

    public static void syncAction() {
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
            if (!hasUnmetCondition()) {
                return;
            }
            clearConditions();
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
            checksumState = prepareScroller();
        }

        rebuildSlots();
        if (screenType == 2) {
            speedLevel = getCount();
            upgradeLevel = getLevel();
            if (upgradeLevel >= speedLevel) {
                upgradeLevel = speedLevel - 1;
                setLevel2(upgradeLevel);
            }
        }
        startStageTimer();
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
        clearConditions();
        resetKeyTimes();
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
        clearConditions();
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
            if (timer > stackDepth - 1) {
                offsets2[unitCount] = stackDepth - 1;
            }
        }
        pathIndex = -128;
        syncAction();
    }

    public static final void addSlot(int id) {
        int index;
        if ((index = getFrameTile(1, id, 0)) == 2) {
            bases[stackDepth++] = id;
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
            for (int j = 0; j < stackDepth; j++) {
                if (bases[j] == id) {
                    System.arraycopy(bases, j + 1, bases, j, bases.length - (j + 1));
                    stackDepth--;
                    return;
                }
            }
        } else {
            offsets3[index] = -128;
        }
    }

    public static int status;
    private static int[] charWidths = new int[72];
    public static final int[] keyDownCodes;
    public static int[] drawOrder;
    public static int attackPower;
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
        byte group = bufferE[slot];
        int target = bufferG[slot];
        if (target == 0) {
            return targetX[group];
        }
        return -1;
    }

    public static final int getTargetY(int slot) {
        byte group = bufferE[slot];
        int target = bufferG[slot];
        if (target == 0) {
            return targetY[group];
        }
        return -1;
    }

    private static final void updateSoldierMovement(int slot) {
        byte group = bufferE[slot];
        byte kind = bufferJ[group];
        int speed = keyDownCodes[kind];
        if (speed == 0 || activeIndex == -1) return;

        int realIndex = slot + 60;
        int curX = cellX[realIndex];
        int curY = cellY[realIndex];
        int vx = 0;
        int vy = 0;
        int tx = getTargetX(slot);
        int ty = getTargetY(slot);

        if (kind > 4 && tx != -1 && ty != -1) {
            int dist = 13;
            vx = dxFromBits(entityDirection[slot]) * dist;
            vy = dyFromBits(entityDirection[slot]) * dist;
            vx = getFrameTile(vx);
            vy = getFrameTile(vy);
            if (lastMoveTime[slot] + 500 < getEnemyHealth()) {
                vx = (tx - curX) / (offsetsX[group] << 1);
                vy = (ty - curY) / (offsetsX[group] << 1);
            }
            if (realIndex == activeIndex) {
                int dx = tx - curX;
                int dy = ty - curY;
                if (Math.abs(dx) <= Math.abs(vx) + 1) vx = dx;
                if (Math.abs(dy) <= Math.abs(vy) + 1) vy = dy;
            }
        }

        attackPower = vx;
        moveDy = vy;
        if (Math.abs(attackPower) > 0 || Math.abs(moveDy) > 0) {
            boolean blocked = resolveCollisions(realIndex, curX, curY);
            int stepVx = attackPower;
            int stepVy = moveDy;
            int step = stepScale(stepVx, stepVy, speed);
            moveEntity(realIndex, divFixed(stepVx, step), divFixed(stepVy, step), true, blocked);
            if (blocked) return;
            if (lastMoveTime[slot] + 500 < getEnemyHealth()) {
                byte dir = (byte) dominantAxisBits(tx - curX, ty - curY);
                setDirection(slot, dir, false);
            }
        } else if (bufferF[slot] != 4 && (flags & 1) == 0) {
            bufferF[slot] = 0;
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

        int tx = toCellX(left);
        int ty = toCellX(top);
        byte passable = getTileFlag(tx, ty);
        if (passable == 4 || passable == 22) {
            blocked = true;
            int wx = cellXToFixed(tx);
            int wy = cellYToFixed(ty);
            int dw = left - wx;
            int dh = top - wy;
            int touchX = (entityWidth[entity] + getFrameTile(13)) >> 1;
            int touchY = (costs[entity] + getFrameTile(13)) >> 1;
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
        attackPower += mulFixed(ux, pushX) / 1;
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
        int left = cellX[entity] + dx;
        int top = cellY[entity] + dy;

        if (left < 0 || newX > mapWidth2 ||
                top < 0 || newY > mapHeight) {
            removeEntity(entity);
            return false;
        }

        entityLeft[entity] = newX;
        entityTop[entity] = newY;
        cellX[entity] = left;
        cellY[entity] = top;
        lastDx[entity] = dx;
        lastDy[entity] = dy;

        if (entity == activeIndex) {
            selectedX = left;
            selectedY = top;
            byte groupId = bufferE[activeIndex - 60];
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
                bufferF[slot]++;
                if (bufferF[slot] >= 4) bufferF[slot] = 0;
            }
            if (blocked) {
                setDirection(slot, (byte) dominantAxisBits(dx, dy), false);
            }
        }

        return true;
    }

    public static final void setDirection(int slot, byte direction, boolean force) {
        if (slot + 60 == activeIndex && hasAudio && !force) return;
        if (direction != entityDirection[slot])
            lastMoveTime[slot] = getEnemyHealth();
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

        int dist = defaultDamage;
        switch (type) {
            case 14: dist = baseSpeed; break;
            case 52: dist = baseSpeed << 1; break;
            case 62: dist = stopDistance; break;
            case 63:
            case 66:
            case 68: dist = lowDamage; break;
            case 64:
                dist = rangeBonus;
                if (entityDelay[realOrder] < 1000)
                    dist = 1 +
                            rangeBonus *
                                    entityDelay[realOrder] / 1000;
                break;
            case 67: dist = rangeBonus; break;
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
            int right = cellX[entity];
            int bottom = cellY[entity];
            int depth = getDrawDepth(entity);
            drawEntity(entity, type, right, bottom, depth);
        }
    }

    public static final void refreshScreen() {
        resetEntities();
    }

    public static final int spawnSoldier(int type, int charWidth, int charHeight, int x, int y) {
        if (needsRedraw == 60) return -1;
        int entity = findFreeSlot(0);
        needsRedraw++;
        unitTypes[entity] = (byte) type;
        addToDrawOrder(entity);
        entityDelay[entity] = Integer.MAX_VALUE;
        if (currentDifficulty() == 4 && (type == 40 || type == 41)) pendingUnit = entity;
        if (!setEntityBounds(entity, x, y, charWidth, charHeight)) return -1;
        unitAlive[entity] = (type > 39) ? (byte) 2 : (byte) 1;
        return entity;
    }

    public static final int spawnWorker(int type, int x, int y, byte group) {
        if (soldierCount == 30) return -1;
        int entity = findFreeSlot(60);
        int slot = entity - 60;
        int tileSize = getFrameTile(9, type + -0, 1);
        bufferH[slot] = (byte) tileSize;
        stateChangeTime[slot] = -1;
        bufferF[slot] = 0;
        bufferE[slot] = group;
        entityDelay[entity] = Integer.MAX_VALUE;
        offsetsX[group]++;
        setEntityAction(slot, (byte) 0, -1, true);
        soldierCount++;

        unitTypes[entity] = (byte) type;
        addToDrawOrder(entity);
        if (type == 0) {
            buildInProgress = false;
            activeIndex = entity;
            stateChangeTime[slot] = getEnemyHealth() + 5000;
        } else if (type == 10) {
            bossUnit = entity;
            setEntityAction(slot, (byte) 2, activeIndex, true);
        }

        int workerWidth = getFrameTile(getFrameTile(9, type + -0, 0));
        workerWidth = mulFixed(workerWidth, tileDiv);
        if (!setEntityBounds(entity, x, y, workerWidth, workerWidth)) return -1;
        if (type == 0 && hasAudio) {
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
        if (buildingCount == 35) return -1;
        orderWidth = mulFixed(orderWidth, tileDiv);
        int newEntity = findFreeSlot(90);
        int slot = newEntity - 90;
        orderEntity[slot] = entity;
        durations[slot] = duration;
        enemyFlags[slot] = enemyFlag;
        orderTime[slot] = getPlayerHealth();
        entityDelay[newEntity] = Integer.MAX_VALUE;
        buildingCount++;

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
            int right = x - cellX[slot + 90];
            int bottom = y - cellY[slot + 90];
            int angle = angleOf(((long) right << 32) | (bottom & 4294967295L));
            orderDistance[slot] = angle + 45;
        } else {
            orderDistance[slot] = -1;
        }
    }

    /** Assigns center/corner bounds and destroys invalid entities. */
    public static final boolean setEntityBounds(int slot, int centerX, int centerY, int aoeRadius, int targetG) {
        if (centerX < 0 || centerX - aoeRadius > mapWidth2 ||
                centerY < 0 || centerY - aoeRadius > mapHeight) {
            removeEntity(slot);
            return false;
        }
        cellX[slot] = centerX;
        cellY[slot] = centerY;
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
            int x = cellX[entity];
            int y = cellY[entity];
            int value = mulFixed(x - (entityWidth[entity] >> 1),
                    y - (costs[entity] >> 1));

            int insert = i;
            int j = i + 1;
            while (j < 125) {
                if (drawOrder[j] == -1) break;
                int other = drawOrder[j];
                if (entityLeft[other] < x &&
                        entityTop[other] < y) {
                    if (entityLeft[entity] > cellX[other] ||
                            entityTop[entity] > cellY[other] ||
                            value > mulFixed(cellX[other] - (entityWidth[other] >> 1), cellY[other] - (costs[other] >> 1))) {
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
            needsRedraw--;
            if (unitTypes[entity] == 14 && entity == pendingTarget)
                pendingTarget = -1;
            else if (entity == heroUnit)
                heroUnit = -1;
        } else if (entity < 90) {
            if (entity == activeIndex) activeIndex = -1;
            if (entity == bossUnit) bossUnit = -1;
            soldierCount--;
            int groupId = entity - 60;
            if (gamePhase == 1 && bufferE[groupId] > 0 &&
                    bufferJ[bufferE[groupId]] == 9 &&
                    offsetsX[bufferE[groupId]] == 1) setGamePhase(0);
            if (bufferE[groupId] != -1) offsetsX[bufferE[groupId]]--;
        } else {
            int type = unitTypes[entity];
            if (type < 49 || type > 50) cargoCount--;
            if (entity == buildSlot) {
                buildSlot = -1;
                resetSelection();
            }
            int orderIndex = entity - 90;
            if (type == 67) {
                if (orderEntity[orderIndex] != -1 && unitTypes[orderEntity[orderIndex]] != -1)
                    setEntityAction(orderEntity[orderIndex], (byte) 0, -1, false);
            } else if (type == 68) {
                if (orderEntity[orderIndex] != -1 && unitTypes[orderEntity[orderIndex]] != -1) {
                    bufferF[orderEntity[orderIndex]] = 0;
                    if (bufferG[orderEntity[orderIndex]] == 1) {
                        setEntityAction(orderEntity[orderIndex], (byte) 0, -1, false);
                    }
                }
            } else if (type >= 62 && type <= 66 && enemyFlags[orderIndex] == 0) {
                if (comboCount >= 4) {
                    lastCombo = comboCount;
                    refreshCoinMenu();
                }
                comboCount = 0;
            } else if (count == 9 && type == 50) {
                int amount = (difficulty == 1) ? 75 : 50;
                drawCell(amount, entity);
            }
            if (pendingTarget2 == entity) pendingTarget2 = -1;
            buildingCount--;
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
    public static final boolean isBlocked(int entity) {
        int left = entityLeft[entity];
        int top = entityTop[entity];
        int right = cellX[entity];
        int bottom = cellY[entity];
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
            int otherRight = cellX[i];
            int otherBottom = cellY[i];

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

    public static final int getDrawDepth(int entity) {
        if (entity >= 90 || entity < 60) return 0;
        return entityDirection[entity - 60] +
                bufferF[entity - 60] * 13;
    }

    public static final boolean isSelectionLost() {
        if (activeIndex == -1) return true;
        byte groupId = bufferE[activeIndex - 60];
        if (cellX[activeIndex] == targetX[groupId] &&
                cellY[activeIndex] == targetY[groupId]) return false;
        return true;
    }

    public static final void setEntityMode(int slot, byte mode, int enemyType, boolean isBoss) {
        if (bufferJ[slot] == 5 && getEnemyHealth() <
                modeChangeTime[slot] + 3000 || bufferJ[slot] == 10 && !isBoss) return;
        bufferJ[slot] = mode;
        modeChangeTime[slot] = getEnemyHealth();
        if (mode == 7) {
            locateTileData(bufferI[slot]);
            targetX[slot] = mapOffsetX;
            targetY[slot] = mapOffsetY;
            for (int i = 0; i < 30; i++) {
                if (bufferE[i] != slot) continue;
                if (bufferG[i] == 0 || bufferG[i] == 11 ||
                        bufferG[i] == 5)
                    setEntityAction(i, (byte) 4, -1, false);
            }
        }

        if (mode == 10) {
            int entity = -1;
            if (enemyType != -1)
                entity = findNearestCell(enemyType);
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
                if (bufferE[i] != slot) continue;
                bufferF[i] = 0;
            }
        }
    }

    public static final void setEntityAction(int slot, byte action, int actionTarget, boolean highPriority) {
        if (slot == -1) return;
        if (unitTypes[slot + 60] == 10 && action == 0) return;
        if (!highPriority && (bufferG[slot] == 9 || bufferG[slot] == 12)) return;
        stateChangeTime[slot] = getEnemyHealth();
        bufferG[slot] = action;
        levelStats[slot] = actionTarget;
    }

    public static final int findNearestEnemy(int x, int y, int maxDist) {
        int closest = -1;
        int closestDist = Integer.MAX_VALUE;

        for (int i = 60; i < 90; i++) {
            if (unitTypes[i] == -1 || i == activeIndex)
                continue;
            if (entityDelay[i] < Integer.MAX_VALUE) continue;

            int w = entityWidth[i];
            int cx = cellX[i] - (w >> 1);
            int cy = cellY[i] - (costs[i] >> 1);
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
    // GameMidlet.4's own languageIndex, apart from the language loader's: nothing sets it, so the help topic page
    // (58 + it, title 70 + it) shows the first topic in every language
    public static int helpTopic;
    
    
    
    
    public static final int maxObjects;
    public static final int maxRange;
    public static final int maxDepth;
    public static int[] entityFrame;
    public static int messageEntity;
    public static String[] hudMessages;
    public static int bossIndex = -1;
    public static int markerEntity = -1;
    public static final int hudAnchor;
    public static int halfTile;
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
    public static final int selectMenuItem(int slot) {
        if (focusSlot != -1 && slot != 0) {
            return -1;
        }
        if (messageEntity == -1) {
            resetSelection();
            messageEntity = spawnOrder(48, 1, hudAnchor, hudAnchor, -1, -1, -1, slot, nearTop ? 0 : 1);
            if (messageEntity != -1) {
                entityDelay[messageEntity] = 2000;
            }
        } else if (getMessageSlot() == slot) {
            entityDelay[messageEntity] = 2000;
        }
        switch (slot) {
            case 0:
                if (killCount <= 1 && coinCount > getScore()) {
                    startLogBuffer(getName(121));
                    replacePlaceholder(logBuffer, 0, String.valueOf(coinCount));
                    hudMessages[slot] = logBuffer.toString();
                } else {
                    hudMessages[slot] = homeText;
                }
                entityDelay[messageEntity] = 3000;
                break;
            case 1:
                hudMessages[slot] = getLevelName();
                break;
            case 2:
                updateCounterMessage();
                break;
            case 3:
                startLogBuffer(getName(121));
                replacePlaceholder(logBuffer, 0, String.valueOf(coinCount));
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
            if (bufferG[slot] == kind) {
                entity = slot + 60;
                break;
            }
        }
        return entity;
    }

    public static final void resetSelection() {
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
    public static final int findNearestCell(int unit) {
        int target = activeIndex;
        int entity = unit + 60;
        if (bossIndex != -1 && (bufferG[unit] & 1) == 1) {
            target = bossIndex;
        } else if (currentDifficulty() == 15 && unitTypes[entity] != 9) {
            int dx = selectedX - cellX[entity];
            int dy = selectedY - cellY[entity];
            int best = (dx < 0 ? -dx : dx) + (dy < 0 ? -dy : dy);
            for (int slot = 0; slot < 30; slot++) {
                int other = slot + 60;
                if (unitTypes[other] != -1 && other != entity && unitTypes[other] == 9) {
                    int ox = cellX[other] - cellX[entity];
                    int oy = cellY[other] - cellY[entity];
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
        if (markerEntity != -1 && (effect = spawnOrder(58, 1, cellX[markerEntity], cellY[markerEntity], -1, -1, -1, value, -1)) != -1) {
            entityDelay[effect] = 1600;
            removeEntity(markerEntity);
        }
    }

    // Moves the view a sixteenth of the way from the player towards the focus point.
    public static final void updateCamera() {
        int offset = halfTile;
        project(selectedX - offset, selectedY - offset);
        int fromX = cameraX;
        int fromY = cameraY;
        nearTop = cameraY - mapTop <= 80;
        project(destX, destY);
        int x = fromX - (fromX - cameraX >> 4);
        int y = fromY - (fromY - cameraY >> 4);
        if (Effect.busy) {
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

    public static final void setTileData(int x, int y, byte tile) {
        objectLayer[y * mapWidth + x] = tile;
    }

    public static final byte getObjectTile(int x, int y) {
        return objectLayer[y * mapWidth + x];
    }

    public static final byte getTileFlag(int x, int y) {
        if (x >= 0 && x < mapWidth && y >= 0 && y < frameTick) {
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
        project(0, getFrameTile(isqrt(14964)));
        mapLeft = cameraX + 1;
        project(0, 0);
        mapTop = cameraY + 1;
        halfTile = getFrameTile(9, 0, 0) >> 1;
    }

    // Stores the screen position of the first tile holding the given object.
    public static final void locateTileData(int object) {
        for (int y = 0; y < frameTick; y++) {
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
        for (int y = 0; y < frameTick; y++) {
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
        int height = frameTick;
        for (int row = 0; row < height; row++) {
            int rowY = -mapTop * 10 + row * 90;
            int rowX = scaleX * 10 - mapLeft * 10 - row * 90;
            for (int col = 0; col < width; col++) {
                int x = rowX / 10;
                int y = rowY / 10;
                drawTowerIcon(mapGraphics, col, row, x, y);
                byte object;
                if ((object = getObjectTile(col, row)) >= 80) {
                    drawIcon(mapGraphics, object - 80, x, y + 6);
                    if (object != 82) {
                        spawnSoldier(70, getFrameTile(13), getFrameTile(13), (int) (packCell(col, row) >> 32) + getFrameTile(6),
                                (int) packCell(col, row) + getFrameTile(6));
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
            int rowX = scaleX * 10 - mapLeft * 10 - row * 90;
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
        if (!isActionHeld(6) && !isKeyHeld(56)) {
            return false;
        }
        return true;
    }

    public static boolean isUpPressed(boolean held) {
        if (!isActionHeld(1) && !isKeyHeld(50)) {
            return false;
        }
        return true;
    }

    public static boolean isLeftPressed(boolean held) {
        if (!isActionHeld(2) && !isKeyHeld(52)) {
            return false;
        }
        return true;
    }

    public static boolean isRightPressed(boolean held) {
        if (!isActionHeld(5) && !isKeyHeld(54)) {
            return false;
        }
        return true;
    }

    public static boolean isFirePressed() {
        if (!isActionHeld(8) && !isKeyHeld(53) && !isKeyHeld(55)) {
            return false;
        }
        return true;
    }

    public static void moveLeft() {
        setBackground(0);
    }

    public static void showAlternateBackground() {
        setBackground(2);
    }

    public static void moveByDifficulty() {
        int background = 4;
        switch (currentDifficulty()) {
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
        initFlagTable();
    }

    public static int getMaxVolume() {
        return 4;
    }

    public static String getLanguageLabel(int index) {
        return getName(70 + index);
    }

    public static String getCurrentLanguageName() {
        return getName(58 + helpTopic);
    }

    public static final String getLiveName() {
        return getName(70 + helpTopic);
    }

    public static String getCurrentLanguageTitle() {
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
    public static final int currentDifficulty() {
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
        if ((step = dxFromBits(getDirectionMask())) != 0 && (item = getBase(selectedOption())) == 26) {
            int volume;
            if ((volume = getSoundVolume() + step) >= 5) {
                volume = 0;
            }
            if (volume < 0) {
                volume = 4;
            }
            setVolume(volume);
            onDeviceChanged();
            markDirty(false);
        }
    }

    public static final int saveVolume(byte[] data, int offset) {
        data[offset++] = (byte) getSoundVolume();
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
            scheduleTask(60);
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
        int height = getHeight2(font);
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
            x += drawText(font, graphics, text, start + n, 1, x, y + cosScaled(phase + (x * 600 >> 7), height >> 2), charAnchor);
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
            if ((progress = min(100, getCost() * 100 / 500)) < 100) {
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
            scheduleTask(65);
            textQueueActive = false;
            return true;
        }
        if (pendingTextFlag) {
            scheduleTask(62);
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

    public static final int currentTextId() {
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
            queueText(212 + i, getFrameTile(12, i, 0));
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
        return gameOverFlag;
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

    public static final void drawCell(int points, int spawnPoint) {
        awardPoints(points, entityLeft[spawnPoint], entityTop[spawnPoint]);
    }

    public static final void awardPoints(int points, int x, int y) {
        project(x, y);
        screenToMap(cameraX, 0);
        int effect;
        if ((effect = spawnOrder(52, 1, x, y, lineHeight, projectedRow, -1, points, -1)) != -1) {
            entityDelay[effect] = 1500;
        }
        Effect.spawnFlash(cameraX << 12, (cameraY - getFrameHeight(26)) << 12, points);
        lastScore += points;
    }

    public static final void computeFinalScore() {
        totalScore = lastScore;
        int currentLevel;
        if ((currentLevel = currentDifficulty()) != 9) {
            if (currentLevel != 8 && currentLevel != 13) {
                lastScore += getCoinBonus();
            } else {
                lastScore += getMissPenalty();
            }
            lastScore += getAccuracyBonus();
            lastScore += getComboBonus();
        } else {
            lastScore += getSurvivalBonus();
        }
        lastScore = max(lastScore, 0);
        gameOverFlag = false;
        int slot = currentDifficulty() + difficulty * 18;
        if (highScores[slot] < lastScore) {
            highScores[slot] = lastScore;
            gameOverFlag = true;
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
        armoredHealth = (byte) getFrameTile(9, 10, 1);
    }

    private static long timestamp;
    private static long duration;
    
    
    
    public static int[] squadTimers;
    
    
    public static int bossHits;
    public static boolean shieldActive;
    
    
    public static final int strikeRadius;
    public static int levelType;
    public static int weaponLevel;
    public static boolean heroSafe;
    public static int deathTime;
    public static int strikeDelay;
    public static int strikeTargetType;
    public static int collectorIndex;
    public static int collectedCount;
    public static boolean alarmRaised;
    private static final int pickupSize;
    public static byte baseHealth;
    public static boolean notifyWeaponChange;
    
    
    
    
    public static int killScore;

    public static final void updateWeapons() {
        if (actionDelay > 0) {
            actionDelay--;
        }
        if (selectedBox != -1) {
            strikeDelay -= getEnemyHealth() - lastIndex;
            strikeDelay = max(0, strikeDelay);
            if (strikeDelay == 0) {
                locateTileData(selectedBox);
                int centerX = mapOffsetX + getFrameTile(6);
                int centerY = mapOffsetY + getFrameTile(6);
                for (int slot = 0; slot < 30; slot++) {
                    int enemy = slot + 60;
                    byte type;
                    if ((type = unitTypes[enemy]) != -1 && type != 0) {
                        int dx = centerX - (cellX[enemy] - (entityWidth[enemy] >> 1));
                        int dy = centerY - (cellY[enemy] - (costs[enemy] >> 1));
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

    public static final void setTarget(int type, int delay, int targetType) {
        AppTHQdahc.selectedBox = type;
        AppTHQdahc.strikeDelay = delay;
        AppTHQdahc.strikeTargetType = targetType;
        Effect.spawnWarning();
    }

    public static final void strikeEnemy(int enemy) {
        if (entityDelay[enemy] == Integer.MAX_VALUE) {
            int effect;
            if ((effect = spawnOrder(56, 1, cellX[enemy], cellY[enemy], -1, -1, -1, -1, -1)) != -1) {
                entityDelay[effect] = 1600;
            }
            if (currentTarget == 1) {
                int slot = enemy - 60;
                if (bufferE[slot] > 0 && bufferJ[bufferE[slot]] == 9 && offsetsX[bufferE[slot]] == 1) {
                    currentTarget = 0;
                }
            }
            if (bufferH[enemy - 60] > 1) {
                bufferH[enemy - 60] = 1;
            }
            durations[enemy - 60] = 0;
            damageEnemy(enemy, 3, false);
            enemyCount--;
        }
    }

    public static final void fireWeapon() {
        actionDelay = actionDelayMax;
        tickCounter++;
        int count = 0;
        int originX = cellX[activeIndex] - (entityWidth[activeIndex] >> 1);
        int originY = cellY[activeIndex] - (costs[activeIndex] >> 1);
        int direction = getAimedAngle();
        long packed = 0L;
        int extraX = 0;
        int extraY = 0;
        switch (levelType) {
            case 0:
                {
                    int power = 30 * weaponLevel;
                    long offset = packAngleVector(direction, moveSpeed);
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
                    long offset = packAngleVector(direction, moveSpeed);
                    long offsetCopy = offset;
                    int targetX = originX + (int) (offset >> 32);
                    long offsetCopy2 = offset;
                    int targetY = originY + (int) offset;
                    spawnOrder(62 + levelType, getFrameTile(getFrameTile(11, levelType, 2)), originX, originY, targetX, targetY, activeIndex - 60, power, 0);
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
                    long offset = packAngleVector(direction, moveSpeed);
                    long offsetCopy = offset;
                    int targetX = originX + (int) (offset >> 32);
                    long offsetCopy2 = offset;
                    int shot;
                    if ((shot = spawnOrder(62 + levelType, getFrameTile(getFrameTile(11, levelType, 2)), originX, originY, targetX, originY + (int) offset, activeIndex - 60, 30 * weaponLevel, 0)) != -1) {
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
        AppTHQdahc.levelType = type;
        AppTHQdahc.weaponLevel = level;
        if (AppTHQdahc.levelType != -1) {
            actionDelayMax = getFrameTile(11, AppTHQdahc.levelType, 1) + 2 - 2;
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
            int flags = getFrameTile(11, weapon, 0);
            int power = durations[projectile - 90];
            if (unitTypes[target] == 14 && weapon < 5) {
                applyPickup();
                project(entityLeft[target], entityTop[target]);
                Effect.spawnSplash(cameraX, cameraY, baseHealth);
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
                spawnExplosion((durations[projectile - 90] << 1) / 30, cellX[projectile], cellY[projectile]);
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
                missCount++;
                enemyFlags[projectile - 90] = -1;
            }
            int flags = getFrameTile(11, weapon, 0);
            if (weapon == 0) {
                consumed = true;
            } else if (weapon == 2) {
                spawnExplosion((durations[projectile - 90] << 1) / 30, cellX[projectile], cellY[projectile]);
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
            int startX = cellX[enemy];
            int startY = cellY[enemy];
            long delta;
            long offset = packAngleVector(-angleOf(delta = (long) (entityLeft[target] - entityLeft[enemy]) << 32 | entityTop[target] - entityTop[enemy] & 0xffffffffL), moveSpeed);
            long offsetCopy = offset;
            int targetX = startX + (int) (offset >> 32);
            long offsetCopy2 = offset;
            int shot;
            if ((shot = spawnOrder(68, getFrameTile(3), entityLeft[enemy], entityTop[enemy], targetX, startY + (int) offset, slot, target, -1)) != -1) {
                setEntityAction(slot, (byte) 1, -1, false);
            }
        }
        return false;
    }

    public static final void scaleProjectile(int projectile) {
        if ((unitTypes[projectile] == 63 || unitTypes[projectile] == 66 || unitTypes[projectile] == 62) && activeIndex != -1) {
            project(cellX[activeIndex], cellY[activeIndex]);
            int heroX = AppTHQdahc.cameraX;
            int heroY = AppTHQdahc.cameraY;
            project(cellX[projectile], cellY[projectile]);
            int shotX = AppTHQdahc.cameraX;
            int shotY = AppTHQdahc.cameraY;
            int charge = chargeLevel(durations[projectile - 90]);
            int dx = shotX - heroX;
            int dy = shotY - heroY;
            int gap;
            int size = mulFixed(getFrameTile(max(((gap = difference(charge, isqrt(dx * dx + dy * dy))) < 0 ? -gap : gap) + 6, 7)), tileDiv);
            setEntityBounds(projectile, cellX[projectile] + (size - entityWidth[projectile] >> 1), cellY[projectile] + (size - costs[projectile] >> 1), size, size);
        }
    }

    public static final int chargeLevel(int power) {
        return max(power / 5, 5);
    }

    public static final int killScore(int weapon) {
        int points = 50;
        if (weapon != -1) {
            points = getFrameTile(11, weapon, 3);
        }
        return points * getFrameTile(10, min(comboCount, 10), 0) / 10;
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
        int radius = getFrameTile(size * 13);
        for (int entity = 0; entity < 90; entity++) {
            if (unitTypes[entity] != -1 && entity != activeIndex
                    && isWithinRadius(x - (cellX[entity] - (entityWidth[entity] >> 1)), y - (cellY[entity] - (costs[entity] >> 1)), radius)) {
                if (entity < 60) {
                    destroyObject(entity);
                } else {
                    if (weaken && bufferH[entity - 60] > 1) {
                        bufferH[entity - 60] = 1;
                    }
                    damageEntity(entity, -1, true);
                }
            }
        }
    }

    public static final void killHero() {
        if (!buildInProgress && !Effect.busy && !heroSafe) {
            killCount--;
            deathCount++;
            int effect;
            if ((effect = spawnOrder(71, 0, cellX[activeIndex], cellY[activeIndex], -1, -1, activeIndex, 0, -1)) != -1) {
                entityDelay[effect] = 3000;
            }
            buildInProgress = true;
            deathTime = getPlayerHealth();
            adler.pause();
        }
    }

    public static final void destroyObject(int entity) {
        if (unitTypes[entity] < 46 && unitAlive[entity] != 0 && unitTypes[entity] != 14) {
            int x = entityLeft[entity];
            int y = entityTop[entity];
            project(x - (x - cellX[entity] >> 1), y - (y - cellY[entity] >> 1));
            if (unitTypes[entity] != 16) {
                Effect.spawnTimed(cameraX, cameraY, 30000);
            }
            if (entity == bossIndex) {
                bossHits--;
                if (bossHits == 0) {
                    destroyObject(entity);
                    spawnExplosion(2, cellX[entity], cellY[entity]);
                    onBossDefeated();
                    unitAlive[entity] = 0;
                }
            } else if (unitTypes[entity] != 14) {
                unitAlive[entity] = 0;
            }
            if (currentDifficulty() == 15 && (unitTypes[entity] == 40 || unitTypes[entity] == 41)) {
                raiseAlarm();
                Effect.spawnPulse(cameraX, cameraY);
            }
            if (unitTypes[entity] >= 40 && unitTypes[entity] <= 44) {
                spawnExplosion(3, cellX[entity], cellY[entity]);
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
                int size = getFrameTile(9, 0, 0);
                setEntityBounds(enemy, cellX[enemy], cellY[enemy], size, size);
            }
        }
        startTextQueue();
        queueText(177, 0);
        queueText(178, 2);
        queueText(179, 0);
    }

    public static final void damageHero(int amount) {
        int slot = activeIndex - 60;
        if (durations[slot] == -1 || durations[slot] < getEnemyHealth()) {
            bufferH[slot] -= amount;
            bufferH[slot] = (byte) max(0, bufferH[slot]);
            if (bufferH[slot] == 0) {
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
        if (durations[slot] > getEnemyHealth()) {
            return;
        }
        bufferH[slot]--;
        if (unitTypes[enemy] == 10) {
            armoredHealth--;
            bufferH[slot] = (byte) armoredHealth;
            durations[slot] = getEnemyHealth() + 5000;
        } else if (unitTypes[enemy] == 7) {
            durations[slot] = getEnemyHealth() + 3000;
        }
        if (bufferH[slot] > 0) {
            project(cellX[enemy], cellY[enemy]);
            int offsetX = 0;
            int offsetY = 0;
            Effect.spawnGlow(cameraX + 3, cameraY - 19, 120 + randomBelow(40), 10);
            Effect.spawnGlow(cameraX - 3, cameraY - 19, -120 + randomBelow(40), 10);
            return;
        }
        byte squad = bufferE[slot];
        if (offsetsX[squad] > 1 && (bufferJ[squad] == 5 || bufferJ[squad] == 4)) {
            setEntityMode(squad, (byte) 2, enemy - 60, false);
        }
        registerKill();
        alertNearbyEnemies(enemy);
        int points;
        awardScoreAt(points = killScore(weapon), enemy);
        if (enemy == bossUnit) {
            spawnExplosion(2, cellX[enemy] - (entityWidth[enemy] >> 1), cellY[enemy] - (costs[enemy] >> 1));
            ScriptInterpreter.threadPos[0] = ScriptInterpreter.scriptSize - 18;
        }
        if (animate) {
            int corpse;
            if ((corpse = spawnOrder(47, getFrameTile(9, unitTypes[enemy] - 0, 0), cellX[enemy], cellY[enemy], -1, -1, -1, unitTypes[enemy], -1)) != -1) {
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
        if ((time = getPlayerHealth()) > lastSpawnTick + 2000) {
            comboCount = 1;
        } else {
            comboCount++;
            if (comboCount >= 4) {
                selectMenuItem(2);
            }
        }
        if (comboCount > maxCombo) {
            maxCombo = comboCount;
        }
        lastSpawnTick = time;
    }

    public static final void awardScoreAt(int points, int entity) {
        awardScore(points, cellX[entity], cellY[entity]);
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
                    if ((bufferJ[bufferE[slot]] == 5 && getEnemyHealth() > modeChangeTime[slot] + 3000 || bufferJ[bufferE[slot]] == 4) && bufferG[slot] == 0
                            && offsetsX[bufferE[slot]] > 1 && isWithinRadius(cellX[source] - cellX[enemy], cellY[source] - cellY[enemy], 139264)) {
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
        Effect.spawnWarning();
        int effect;
        if ((effect = spawnOrder(59, 1, x, y, -1, -1, -1, -1, -1)) != -1) {
            entityDelay[effect] = 3000;
        }
    }

    // Steps a probe towards the target until it is blocked, then leaves a beam
    // along the travelled path and chains on to the nearest enemy while power remains.
    public static final void fireChainShot(int fromX, int fromY, int toX, int toY, int power, boolean first) {
        int probe;
        if ((probe = spawnOrder(62, getFrameTile(getFrameTile(11, levelType, 2)), fromX, fromY, -1, -1, activeIndex - 60, power, first ? 0 : -1)) != -1) {
            int dx = toX - fromX;
            int dy = toY - fromY;
            int steps = stepScale(dx, dy, defaultDamage);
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
                if (isBlocked(probe)) {
                    stopped = 1;
                    break;
                }
                int remainingX = toX - cellX[probe];
                int remainingY = toY - cellY[probe];
                int remainingSteps = stepScale(remainingX, remainingY, defaultDamage);
                stepX = divFixed(remainingX, remainingSteps);
                stepY = divFixed(remainingY, remainingSteps);
                travelX += stepX;
                travelY += stepY;
            }
            if (stopped == 0) {
                removeEntity(probe);
            }
            int beam = spawnOrder(62, getFrameTile(getFrameTile(11, levelType, 2)), fromX, fromY, fromX + travelX, fromY + travelY, activeIndex - 60, power, -1);
            project(fromX + travelX, fromY + travelY);
            Effect.spawnDrip(cameraX, cameraY, 10);
            if (beam != -1) {
                entityDelay[beam] = 500;
                int next;
                if (power > 30 && (next = findNearestEnemy(fromX + travelX, fromY + travelY, 208896)) != -1) {
                    fireChainShot(fromX + travelX, fromY + travelY, cellX[next] - (entityWidth[next] >> 1), cellY[next] - (costs[next] >> 1), power - 30, false);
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
            if (collectedCount == 1 && (marker = spawnOrder(61, 1, cellX[collectorIndex] - (entityWidth[collectorIndex] >> 1), cellY[collectorIndex] - (costs[collectorIndex] >> 1), -1, -1, -1, -1, -1)) != -1) {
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
            awardScore(killScore(2), cellX[collectorIndex] - getFrameTile((n + 1) * 6), cellY[collectorIndex] - getFrameTile((n + 1) * 6));
        }
        collectedCount = 0;
    }

    public static final void clearPickup() {
        baseHealth = -1;
        pendingTarget2 = -1;
    }

    public static final void spawnPickup(int x, int y, byte kind) {
        if (kind == 1) {
            kind = (byte) (2 + randomBelow(2));
        }
        AppTHQdahc.baseHealth = kind;
        int pickup;
        if ((pickup = spawnSoldier(14, pickupSize, pickupSize, x, y)) != -1) {
            entityDelay[pickup] = 10000;
        }
    }

    public static final void applyPickup() {
        byte kind;
        if ((kind = AppTHQdahc.baseHealth) == 1) {
            kind = (byte) (2 + randomBelow(2));
        }
        switch (kind) {
            case 2:
                killCount++;
                break;
            case 3:
                durations[activeIndex - 60] = getEnemyHealth() + 10000;
                shieldActive = true;
                break;
            case 4:
                spawnHeroEffect();
                break;
            default:
                break;
        }
        selectMenuItem(1);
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
	public static final void clearGraphics() {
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

	// how many sound clips the current mask still needs loaded; clips no longer needed are dropped (mirror of countPresentNames)
	public static final int countAudioSlots() {
		int missing = 0;
		for (int i = 0; i < 10; ++i) {
			if (isSlotActive(i)) {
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
			return computeValueOf(data, p);
		}
		return p;
	}

	// sets the sound volume level 0..4 (first byte of "dahcgd"); setVolume(Object) applies it to a player
	public static final void setVolume(int level) {
		soundVolumeLevel = level;
	}

	// resets the volume block of the "dahcgd" save to its default level
	public static final void clearDrawFlags() {
		setVolume(3);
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
	public static final void drawMapLayer(Graphics g) {
		graphics = g;
		clearGraphics();
	}
	// writes the data of the named record store into data from p; returns the end offset
	public static final int encodeStore(String recordName, byte[] data, int p) {
		if (recordName.equals("dahcla")) {
			return writeLanguageIndex(data, p);
		}
		if (recordName.equals("dahcgd")) {
			return computeChecksumValue(data, p);
		}
		return p;
	}
	// the menu palette fade is over: repaint the whole screen in its final colours
	public static final void finishBlend() {
		markDirty(true);
	}
	// the level is closed (back to stage 1): let go of its map image, renderMap makes a new one
	public static final void freeResources() {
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

	// the sound volume level 0..4 (0 while sound is off); setVolume(Object) scales it to 0..100
	public static final int getSoundVolume() {
		return soundVolumeLevel;
	}

	// column 1 of the sound table (db table 7, one row a track): set for the looping music tracks, clear for one-shot effects
	public static final boolean isAudioLooping(int index) {
		return getFrameTile(7, index, 1) != 0;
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
		currentAudioIndex = -1;
		activeIndex2 = -1;
		loading = true;
	}

	// opens the sound resource for the loader, as openDataFile does for the texts
	public static final void openAudioStream() {
		if (audioStream == null) {
			audioStream = new DataInputStream(midlet.getClass().getResourceAsStream("/music"));
			index = 0;
			audioLoadIndex = -1;
			advanceAudioIndex();
		}
	}

	// moves audioLoadIndex to the next clip that has data, is needed by the current mask and is not loaded (10: none)
	private static void advanceAudioIndex() {
		++audioLoadIndex;
		while (audioLoadIndex < 10) {
			if (audioOffsets[audioLoadIndex] != 0 && audioClips[audioLoadIndex] == null && isSlotActive(audioLoadIndex)) {
				return;
			}
			++audioLoadIndex;
		}
	}

	// loads one needed clip into audioClips; true (and the stream closed) once no clip is left
	public static final boolean loadNextAudio() {
		if (audioLoadIndex < 10) {
			try {
				int gap = audioOffsets[audioLoadIndex] - index;
				audioStream.skipBytes(gap);
				int length = audioStream.readUnsignedShort();
				audioClips[audioLoadIndex] = midlet.createPlayer(audioLoadIndex, audioStream, length);
				++stats[1];
				index += gap + 2 + length;
			} catch (Exception ignored) {
			}
			advanceAudioIndex();
		}
		if (audioLoadIndex >= 10) {
			closeDataStream();
			return true;
		}
		return false;
	}

	// starts track index (the same looping track already playing goes on); while suspended only a looping track is kept for resumeAudio;
	// with sound off the track is only named (activeIndex2), so that onDeviceChanged starts it when sound comes back
	public static final void setBackground(int index) {
		if (!loading) {
			return;
		}
		if (active) {
			if (isAudioLooping(index)) {
				currentAudioIndex = index;
			}
			return;
		}
		if (isActivePlayerReady(index)) {
			return;
		}
		compactMemory();
		if (shouldPlay(index)) {
			activePlayer = midlet.startPlayer(index);
		}
		activeIndex2 = index;
	}

	// sound is on while the volume level is above 0 (setSoundEnabled keeps the level to restore in savedVolumeLevel)
	public static final boolean isSoundEnabled() {
		return soundVolumeLevel > 0;
	}

	// the loader waits while a track still plays (after 1 s on a loading screen runTask* stops it)
	public static final boolean isStreamingReady() {
		return activePlayer != null && isStarted(activePlayer);
	}

	// the boss object is destroyed: like the marked enemy's death (damageEnemy), the mission script goes to its ending block
	public static final void onBossDefeated() {
		ScriptInterpreter.threadPos[0] = ScriptInterpreter.scriptSize - 18;
	}

	// keys wait until the screen switched to has been drawn once (finishSwitch clears flagJ, renderState sets it)
	public static final boolean isInputBlocked() {
		return !flagJ;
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
	public static final void refreshCoinMenu() {
		maxCombo = max(maxCombo, lastCombo);
	}

	// fills the current clip frame (the whole screen when none is pushed) with the colour
	public static final void setDrawColor(int color) {
		Graphics g = graphics;
		g.setColor(color);
		fillRectangle(g, g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight());
	}

	// on shutdown, after compactMemory(): close every loaded sound player and the sound stream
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
		activeIndex2 = -1;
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

	// stops the track that is playing and forgets it (callers keep activeIndex2 first when they want it back)
	public static final void compactMemory() {
		if (activePlayer != null) {
			stopPlayer(activePlayer);
			midlet.removeListener(activePlayer);
			activePlayer = null;
		}
		activeIndex2 = -1;
	}

	// startup(): keep the MIDlet, its Display and the one GameScreen that startup() then shows
	public static final void setInstance(AppTHQdahc m) {
		midlet = m;
		display = Display.getDisplay(m);
		currentScreen = new GameScreen();
	}

	// the values of the static finals and the tables that nothing else allocates
	static {
		// 66396 bytes: the largest PNG packEntry writes (one stored block of 65535 bytes); /levels entries are at most 65535
		buffer = new byte[65 * 1024];
		// scroller slots 0..4 (initTables -> storeSprite)
		sprites = new TextScroller[5];
		// the app clock the other clocks follow
		menuState = new Stopwatch(null);
		// the text buffer startLogBuffer refills (it makes a new one only past 100 chars)
		logBuffer = new StringBuffer(100);
		// the game clock follows the app clock, the level clock follows the game clock (updateTimers accumulates them in that order)
		eventSink = new Stopwatch(menuState);
		adler = new Stopwatch(eventSink);
		// soldier fire delays in ms by difficulty (easy, hard): unitTypes < 8, unitTypes >= 8
		keyUpCodes = new int[] {1500, 1000};
		keyRepeatCodes = new int[] {2500, 1800};
		// soldier speed per frame by squad order 0..10 (updateSoldierMovement moves only orders > 4)
		keyDownCodes = new int[] {0, 0, 0, 0, 0, getFrameTile(2), getFrameTile(1), getFrameTile(1), getFrameTile(1), getFrameTile(1), getFrameTile(1)};
		// the same three tables under the names of AppTHQdahc.2 (never read)
		keyUpIds = keyUpCodes;
		keyRepeatIds = keyRepeatCodes;
		keyDownIds = keyDownCodes;
		// steps per frame of the moving entities (updateOrder, fireChainShot)
		baseSpeed = getFrameTile(2);
		defaultDamage = getFrameTile(4);
		stopDistance = getFrameTile(4);
		lowDamage = getFrameTile(3);
		rangeBonus = getFrameTile(5);
		// how far a shot flies (the hero's and the soldiers')
		moveSpeed = getFrameTile(64);
		pickupRadius = getFrameTile(10);
		pickupSize = getFrameTile(8);
		strikeRadius = getFrameTile(26);
		hudAnchor = 0;
		tileSize = 13;
		frameDelay2 = 75;
		levelCount = 18;
		maxStages = 18;
		hudMessages = new String[5];
		maxObjects = 60;
		maxRange = 30;
		maxDepth = 35;
		bonusLimit = 0;
		// menu system: one entry per screen 0..73, the six soft-key/fire slots (-128 = empty), the list bindings of a screen (64 mask bits)
		timestamps = new long[74];
		historyLinks = new int[74];
		offsets2 = new int[74];
		offsets3 = new int[6];
		for (int i = 0; i < 6; i++) {
			offsets3[i] = -128;
		}
		bases = new int[64];
		// loader threads 0..2, text rows 0..19, the 7 fonts, load counters, the 19x19 map layers
		threads = new Thread[3];
		lineLengths = new short[20];
		fontInfo = new byte[7][];
		fonts = new Font[7];
		stats = new int[2];
		groundLayer = new byte[361];
		objectLayer = new byte[361];
		// sin of 0..90 degrees in 16.16 fixed point (cosScaled turns any angle into these)
		for (int i = 0; i <= 90; i++) {
			sinTable[i] = (int) (Math.sin(Math.toRadians(i)) * 65536);
		}
	}

	// Signed difference a - b (scaleProjectile takes its magnitude).
	public static final int difference(int a, int b) {
		return a - b;
	}
}

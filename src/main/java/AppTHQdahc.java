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

public class AppTHQdahc extends MIDlet implements PlayerListener, Runnable {
    public static int frameDelay = 75; public static AppTHQdahc midlet;
    public static final Object lock = new Object(); public static Graphics graphics;
    public static int tickCount; public static final int[] audioOffsets = new int[10];
    public static final Object[] audioClips = new Object[10];
    public static final int[] audioLinks = new int[10]; public static int currentAudioIndex = -1;
    private static final byte[] scratch = new byte[10];
    private static boolean audioEnabled = true; private static boolean fallbackEnabled = true;
    private static int activeIndex2 = -1; private static Object activePlayer;
    private static boolean loading; private static boolean active;
    private static int resultMinor = 1; private static int minSpeed = 2;
    private static int maxSpeed = 3; public static final String[] messages = new String[254];
    private static final int[] glyphCodes = new int[254]; private static String pendingText;
    public static final int[] sinTable = new int[91]; public static int[] stats;
    public static final byte[] buffer; public static DataInputStream audioStream;
    public static int audioMask; public static int audioLoadIndex;
    public static int index; public static int cursorY2; public static int languageCount;
    private static boolean checkedA; private static boolean checkedB; private static boolean checkedC; private static boolean checkedD;
    private static long frameTimeStamp; private static boolean locked; private static boolean forceRefresh;
    private static byte[][] entryTable; private static byte[] imageBytes; private static byte[] iconBytes;
    private static byte[][] dataBlocks; private static byte[][] extraBlocks; private static long timerStart;
    private static long timerPause; private static long timerResume; private static long timerTotal;
    private static long lastTickTime; private static int bitShift; private static int[] hashTable;
    private Timer timer; public static int[] crcTable; public static int count; public static int frameCount;
    private static Image[] images2; public static int flags; public static volatile int loadingFlag;
    private static final Stopwatch menuState;
    public static boolean cursorSide; public static int mapWidth2;
    private static boolean initialized2;

    public static final void pauseAudio() {
        if (!loading && activeIndex2 == -1) {
            active = true;
            return;
        }
        int playingIndex = activeIndex2;
        stopAudio();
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
        if (currentAudioIndex != -1) playAudio(currentAudioIndex);
        currentAudioIndex = -1;
    }

    public static final void onDeviceChanged() {
        if (activeIndex2 == -1) return;
        if (shouldPlay(activeIndex2)) {
            if (isAudioLooping(activeIndex2)) {
                int playingIndex = activeIndex2;
                stopAudio();
                playAudio(playingIndex);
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
        if (!isVolumeOn()) return false;
        if (isAudioLoaded(index)) {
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
            setReportPending(true);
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
}

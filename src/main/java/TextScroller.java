import javax.microedition.lcdui.Graphics;

public final class TextScroller {
    private int mode;

    public boolean paused = false;

    public boolean bottomAnchor = false;

    public boolean wrap = false;

    public boolean clipEnd = false;

    private int lineWidth;

    private long timestamp;

    private int viewWidth;

    private int fontHeight;

    private int palette;

    private int speed;

    private static int lastTick;

    private static boolean active;

    private static String text;

    private static int textLength;

    private static short[] charWidths = new short[100];

    public static int offset;

    private static int scrollPos;

    private static int pauseTicks;

    private static int padding;

    private static int charProgress;

    private static int charIndex;

    private static int accumWidth;

    private static int lineOffset;

    private static boolean rightToLeft;

    public static int windowLength;

    private static int pixelStart;

    public TextScroller(int mode) {
        this.mode = mode;
    }

    public final void setPaused(boolean paused) {
        this.paused = paused;
        this.lastTick = AppTHQdahc.getTime();
    }

    public final void draw(Graphics graphics) {
        drawAt(graphics, 0, 0);
    }

    private void drawAt(Graphics graphics, int offsetX, int offsetY) {
        AppTHQdahc.selectFrameAt(timestamp, offsetX, offsetY);
        int flags = bottomAnchor ? 17 : 20;

        if (mode == 2 && !isFinished()) {
            if (AppTHQdahc.isLoaded()) {
                AppTHQdahc.drawText(graphics, 0, 0, text, pixelStart, charWidths, -1, offset, charIndex - offset, palette, fontHeight, flags, rightToLeft);
            }

            AppTHQdahc.drawText(graphics, 0, lineOffset, text, accumWidth, charWidths, charProgress, charIndex, 1, palette, fontHeight, flags, rightToLeft);
        } else {
            AppTHQdahc.drawText(graphics, 0, scrollPos + pauseTicks + 1, text, pixelStart, charWidths, -1, offset, windowLength, palette, fontHeight, flags, rightToLeft);
        }

        AppTHQdahc.popClip();
    }

    public final void advance() {
        if (!isFinished()) {
            for (int i = charIndex; i < offset + windowLength - 1; i++) {
                accumWidth += charWidths[i];
            }

            charIndex = offset + windowLength - 1;
            charProgress = charWidths[charIndex];
        } else {
            if (paused && pauseTicks > 0) {
                pauseTicks = 0;
            } else {
                offset += windowLength;

                if (mode == 2) {
                    charProgress = 0;

                    for (int i = charIndex; i < offset; i++) {
                        accumWidth += charWidths[i];
                    }

                    charIndex = offset;
                    lineOffset = 0;
                }

                if (mode == 1) {
                    scrollPos = -1;
                    offset--;
                }
            }

            layoutText();
        }

        lastTick = AppTHQdahc.getTime();
        AppTHQdahc.markDirty(true);
    }

    private boolean isFinished() {
        boolean result = true;

        if (mode == 2) {
            boolean atEnd = charIndex >= offset + windowLength - 1;
            boolean progressDone = charProgress >= charWidths[charIndex];
            result = atEnd && progressDone;
        }

        return result;
    }

    public static boolean isActive() {
        return active;
    }

    public static boolean hasPrevious() {
        return offset > 0 || scrollPos < -1;
    }

    public final int getSpeed() {
        return isActive() || !isFinished() ? (paused ? -128 : speed) : -128;
    }

    public final void start(long p, int fontHeight, int palette, int speed) {
        timestamp = p;
        lineWidth = AppTHQdahc.getRectWidth(p);
        viewWidth = AppTHQdahc.getRectHeight(p);
        this.fontHeight = fontHeight;
        this.palette = palette;
        offset = 0;
        pixelStart = 0;
        active = true;
        this.speed = speed;
        clearWidths();
    }

    public final void setText(String s) {
        text = s;
        textLength = s.length();
        rightToLeft = AppTHQdahc.hasSeparator(s);
        clearWidths();
        reset();
        layoutText();
    }

    public static void clearText() {
        text = null;
    }

    public final void update() {
        switch (mode) {
            case 1:
                scrollTick();
                break;
            case 2:
                advanceChar();
                break;
            default:
                scrollManual();
        }
    }

    private void layoutText() {
        int wrapWidth = scrollPos + 1;
        windowLength = 0;
        recomputePixelStart();
        int textPos = pixelStart;
        int glyph = -1;

        while (textPos < textLength && wrapWidth < viewWidth && offset + windowLength < 100) {
            glyph = AppTHQdahc.getGlyph(glyph, text, textPos, palette, fontHeight);

            if (charWidths[offset + windowLength] < 0) {
                charWidths[offset + windowLength] = (short) AppTHQdahc.measureLine(glyph, lineWidth, text, textPos);
            }

            wrapWidth = wrapWidth + AppTHQdahc.getHeight2(glyph) + 0;

            if (mode == 1 ? wrapWidth < viewWidth : wrapWidth <= viewWidth || windowLength == 0) {
                textPos += charWidths[offset + windowLength];

                if (mode != 1) {
                    windowLength++;
                }
            }

            if (mode == 1) {
                windowLength++;
            }

            int lastCharStart = textPos - charWidths[offset + windowLength - 1];
            int spacePos;

            if ((spacePos = AppTHQdahc.findTag(text, 'p', lastCharStart, textPos)) >= lastCharStart && spacePos < textPos && clipEnd) {
                break;
            }
        }

        if (textPos < textLength && offset + windowLength < 100) {
            setActive(true);
        } else if (mode == 1 && wrap && pixelStart < textLength) {
            setActive(true);
        } else {
            setActive(false);
        }
    }

    private static void recomputePixelStart() {
        pixelStart = 0;

        for (int i = 0; i < offset; i++) {
            pixelStart += charWidths[i];
        }
    }

    private void scrollManual() {
        int time;

        if ((time = AppTHQdahc.checkPressTime(lastTick, 800)) < 0) {
            return;
        }

        int direction = AppTHQdahc.getDirectionMask();
        int prevOffset = offset;

        if (direction == 1) {
            if (clipEnd) {
                rewindChars();
            } else {
                offset--;
            }
        } else if (direction == 4) {
            if (clipEnd) {
                offset += windowLength;
            } else {
                offset++;
            }
        }

        if (offset < 0) {
            offset = 0;
        } else if (offset > prevOffset && !isActive()) {
            offset = prevOffset;
        }

        if (offset != prevOffset) {
            layoutText();
            AppTHQdahc.markDirty(true);
            lastTick = time;
        }
    }

    private void rewindChars() {
        int wrapWidth = 0;
        int textPos = pixelStart;
        int glyph = AppTHQdahc.getGlyph(-1, text, textPos, palette, fontHeight);
        wrapWidth = wrapWidth + AppTHQdahc.getHeight2(glyph) + 0;
        boolean foundBreak = false;

        while (wrapWidth <= viewWidth && offset > 0) {
            int prevCharStart = textPos - charWidths[offset - 1];
            int spacePos;

            if ((spacePos = AppTHQdahc.findTag(text, 'p', prevCharStart, textPos)) >= prevCharStart && spacePos < textPos) {
                if (foundBreak) {
                    break;
                }

                foundBreak = true;
            }

            offset--;
            textPos = prevCharStart;
            glyph = AppTHQdahc.getGlyph(-1, text, textPos, palette, fontHeight);
            wrapWidth = wrapWidth + AppTHQdahc.getHeight2(glyph) + 0;
        }
    }

    private void scrollTick() {
        if (paused) {
            int currentTime = AppTHQdahc.getTime();

            if (isActive()) {
                int elapsed = AppTHQdahc.max((currentTime - lastTick) / AppTHQdahc.frameDelay, 1);
                lastTick = currentTime;

                if (pauseTicks > 0) {
                    pauseTicks -= elapsed;
                } else {
                    scrollPos -= elapsed;
                    int glyph = AppTHQdahc.getGlyph(-1, text, pixelStart, palette, fontHeight);

                    if ((glyph = AppTHQdahc.getHeight2(glyph) + 0) + scrollPos < 0) {
                        offset++;
                        scrollPos = glyph + scrollPos;
                    }
                }

                layoutText();
                AppTHQdahc.markDirty(true);
                return;
            }
        } else {
            int direction = AppTHQdahc.getDirectionMask();
            int prevScrollPos = scrollPos;
            int prevPauseTicks = pauseTicks;
            int glyph = AppTHQdahc.getGlyph(-1, text, pixelStart, palette, fontHeight);
            glyph = AppTHQdahc.getHeight2(glyph) + 0;

            if (pauseTicks > 0) {
                if (direction == 1 && hasPrevious()) {
                    pauseTicks += 2;
                } else if (direction == 4 && isActive()) {
                    pauseTicks -= 2;
                }
            } else if (direction == 1 && hasPrevious()) {
                scrollPos += 2;
            } else if (direction == 4 && isActive()) {
                scrollPos -= 2;
            }

            if (scrollPos != prevScrollPos) {
                if (scrollPos < prevScrollPos) {
                    if (isActive()) {
                        if (glyph + scrollPos < 0) {
                            offset++;
                            scrollPos = glyph + scrollPos;
                        }
                    } else {
                        scrollPos = prevScrollPos;
                    }
                } else if (scrollPos >= 0) {
                    if (offset > 0) {
                        offset--;
                        recomputePixelStart();
                        glyph = AppTHQdahc.getGlyph(-1, text, pixelStart, palette, fontHeight);
                        scrollPos = -AppTHQdahc.getHeight2(glyph) + 0 + scrollPos;
                    } else {
                        scrollPos = -1;
                    }
                }
            }

            if (scrollPos != prevScrollPos || pauseTicks != prevPauseTicks) {
                layoutText();
                AppTHQdahc.markDirty(true);
            }
        }
    }

    private void advanceChar() {
        if (!isFinished()) {
            boolean charDone;

            if ((charDone = charProgress >= charWidths[charIndex]) != false) {
                charProgress = 0;
                int glyph = AppTHQdahc.getGlyph(-1, text, accumWidth, palette, fontHeight);
                lineOffset = lineOffset + AppTHQdahc.getHeight2(glyph) + 0;
                accumWidth += charWidths[charIndex];
                charIndex++;
            } else {
                int currentTime = AppTHQdahc.getTime();
                int elapsed = (currentTime - lastTick) / 30;
                charProgress = AppTHQdahc.min(charProgress + elapsed, charWidths[charIndex]);

                if (elapsed > 0) {
                    lastTick = currentTime;
                }
            }

            if (isFinished()) {
                AppTHQdahc.syncAction();
                AppTHQdahc.markDirty(true);
            } else {
                AppTHQdahc.markDirty(false);
            }
        }
    }

    private static void setActive(boolean value) {
        if (value != active) {
            active = value;
            AppTHQdahc.syncAction();
        }
    }

    private static void clearWidths() {
        for (int i = 0; i < 100; i++) {
            charWidths[i] = -1;
        }
    }

    private void reset() {
        offset = 0;
        pixelStart = 0;
        active = true;
        scrollPos = -1;

        if (wrap) {
            pauseTicks = viewWidth + padding;
            setPaused(true);
        } else {
            pauseTicks = 0;
        }

        charProgress = 0;
        charIndex = 0;
        accumWidth = 0;
        lineOffset = 0;
        lastTick = AppTHQdahc.getTime();
    }
}

/*
 * Lays out a string into lines inside a box and shows it in one of three modes: pixel scrolling
 * (1), a typewriter reveal (2), or line or page stepping by direction input (any other). start()
 * sets the box, font and palette; setText() resets the view and lays out the first lines; update()
 * runs each frame, draw() paints and advance() skips typing or turns the page. Text, per-line
 * character counts and scroll position are static, so every instance shares one text at a time.
 * setActive() calls AppTHQdahc.syncAction() whenever text beyond the view appears or runs out.
 */
import javax.microedition.lcdui.Graphics;

public final class TextScroller {
    private int mode;

    public boolean autoScroll = false;

    public boolean centered = false;

    public boolean wrap = false;

    public boolean pagedScroll = false;

    private int lineWidth;

    private long boxRect;

    private int viewHeight;

    private int bodyFont;

    private int palette;

    private int speed;

    private static int lastTick;

    private static boolean active;

    private static String text;

    private static int textLength;

    /**
     * Characters taken by each line, indexed from the start of the text; -1 marks an unmeasured
     * line, and 100 caps how many lines are cached.
     */
    private static short[] charWidths = new short[100];

    public static int offset;

    /**
     * -1 is the resting position; more negative values move the first line up by that many pixels.
     */
    private static int scrollPos;

    private static int introOffset;

    private static int padding;

    /**
     * Typewriter state for mode 2: characters shown on typingLine, which begins at text index
     * typingLineStart and is drawn at y typingLineY.
     */
    private static int typedChars;

    private static int typingLine;

    private static int typingLineStart;

    private static int typingLineY;

    private static boolean hasSoftHyphens;

    public static int visibleLines;

    private static int firstLineStart;

    public TextScroller(int mode) {
        this.mode = mode;
    }

    public final void setAutoScroll(boolean autoScroll) {
        this.autoScroll = autoScroll;
        this.lastTick = AppTHQdahc.getTime();
    }

    public final void draw(Graphics graphics) {
        drawAt(graphics, 0, 0);
    }

    private void drawAt(Graphics graphics, int offsetX, int offsetY) {
        AppTHQdahc.selectFrameAt(boxRect, offsetX, offsetY);
        // 17 is Graphics.HCENTER | TOP and 20 is LEFT | TOP.
        int flags = centered ? 17 : 20;

        if (mode == 2 && !isFinished()) {
            // Finished lines above the typing line are repainted only on a full redraw; the typing
            // line is drawn every time, cut to typedChars characters.
            if (AppTHQdahc.isFullRedraw()) {
                AppTHQdahc.drawText(graphics, 0, 0, text, firstLineStart, charWidths, -1, offset, typingLine - offset, palette, bodyFont, flags, hasSoftHyphens);
            }

            AppTHQdahc.drawText(graphics, 0, typingLineY, text, typingLineStart, charWidths, typedChars, typingLine, 1, palette, bodyFont, flags, hasSoftHyphens);
        } else {
            // Adding 1 cancels the resting scrollPos of -1, so unscrolled text starts at y 0 below
            // any introOffset.
            AppTHQdahc.drawText(graphics, 0, scrollPos + introOffset + 1, text, firstLineStart, charWidths, -1, offset, visibleLines, palette, bodyFont, flags, hasSoftHyphens);
        }

        AppTHQdahc.popClip();
    }

    /**
     * While mode 2 is still typing, skips to the last visible line fully shown; otherwise drains a
     * pending intro or turns the page.
     */
    public final void advance() {
        if (!isFinished()) {
            for (int i = typingLine; i < offset + visibleLines - 1; i++) {
                typingLineStart += charWidths[i];
            }

            typingLine = offset + visibleLines - 1;
            typedChars = charWidths[typingLine];
        } else {
            if (autoScroll && introOffset > 0) {
                introOffset = 0;
            } else {
                offset += visibleLines;

                if (mode == 2) {
                    typedChars = 0;

                    for (int i = typingLine; i < offset; i++) {
                        typingLineStart += charWidths[i];
                    }

                    typingLine = offset;
                    typingLineY = 0;
                }

                // Mode 1 steps back one line, so the partly shown bottom line of the old page
                // becomes the new top; example: offset 0 with 5 visible lines gives offset 4.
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
            boolean atEnd = typingLine >= offset + visibleLines - 1;
            boolean progressDone = typedChars >= charWidths[typingLine];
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

    public final int getMoreCommand() {
        return isActive() || !isFinished() ? (autoScroll ? -128 : speed) : -128;
    }

    /**
     * The count cache is cleared because line breaks depend on the box width; scroll state is
     * reset only by setText().
     */
    public final void start(long p, int bodyFont, int palette, int speed) {
        boxRect = p;
        lineWidth = AppTHQdahc.getRectWidth(p);
        viewHeight = AppTHQdahc.getRectHeight(p);
        this.bodyFont = bodyFont;
        this.palette = palette;
        offset = 0;
        firstLineStart = 0;
        active = true;
        this.speed = speed;
        clearWidths();
    }

    public final void setText(String s) {
        text = s;
        textLength = s.length();
        hasSoftHyphens = AppTHQdahc.hasSoftHyphen(s);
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

    /**
     * Lays out lines from offset, measuring uncached ones, and adds line heights to a y that
     * starts at scrollPos + 1 until it reaches viewHeight. Mode 1 also counts the line crossing
     * the bottom edge; other modes count only lines that fit, but always at least one. Example:
     * viewHeight 50, 12-pixel lines, scrollPos -1: y reaches 48 after four lines and 60 after
     * five, so mode 1 gives 5 lines and the others 4.
     */
    private void layoutText() {
        int wrapWidth = scrollPos + 1;
        visibleLines = 0;
        recomputeFirstLineStart();
        int textPos = firstLineStart;
        int glyph = -1;

        while (textPos < textLength && wrapWidth < viewHeight && offset + visibleLines < 100) {
            glyph = AppTHQdahc.selectLineFont(glyph, text, textPos, palette, bodyFont);

            if (charWidths[offset + visibleLines] < 0) {
                charWidths[offset + visibleLines] = (short) AppTHQdahc.measureLine(glyph, lineWidth, text, textPos);
            }

            wrapWidth = wrapWidth + AppTHQdahc.getFontHeight(glyph) + 0;

            if (mode == 1 ? wrapWidth < viewHeight : wrapWidth <= viewHeight || visibleLines == 0) {
                textPos += charWidths[offset + visibleLines];

                if (mode != 1) {
                    visibleLines++;
                }
            }

            if (mode == 1) {
                visibleLines++;
            }

            int lastCharStart = textPos - charWidths[offset + visibleLines - 1];
            int spacePos;

            // With pagedScroll, a 'p' tag inside the last laid-out line ends the page there.
            if ((spacePos = AppTHQdahc.findTag(text, 'p', lastCharStart, textPos)) >= lastCharStart && spacePos < textPos && pagedScroll) {
                break;
            }
        }

        if (textPos < textLength && offset + visibleLines < 100) {
            setActive(true);
        } else if (mode == 1 && wrap && firstLineStart < textLength) {
            setActive(true);
        } else {
            setActive(false);
        }
    }

    /**
     * Sums the cached counts of lines before offset, so those lines must already be measured.
     */
    private static void recomputeFirstLineStart() {
        firstLineStart = 0;

        for (int i = 0; i < offset; i++) {
            firstLineStart += charWidths[i];
        }
    }

    private void scrollManual() {
        int time;

        // A negative result means no step is due yet; otherwise it is the time kept in lastTick
        // once the view moves.
        if ((time = AppTHQdahc.checkPressTime(lastTick, 800)) < 0) {
            return;
        }

        int direction = AppTHQdahc.getDirectionMask();
        int prevOffset = offset;

        if (direction == 1) {
            if (pagedScroll) {
                rewindPage();
            } else {
                offset--;
            }
        } else if (direction == 4) {
            if (pagedScroll) {
                offset += visibleLines;
            } else {
                offset++;
            }
        }

        // Clamps at the top, and undoes a forward step when nothing lies below the view.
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

    /**
     * Moves offset back one line at a time, adding each line's height, until a screenful is
     * covered or a second line holding a 'p' tag is reached, which is not taken.
     */
    private void rewindPage() {
        int wrapWidth = 0;
        int textPos = firstLineStart;
        int glyph = AppTHQdahc.selectLineFont(-1, text, textPos, palette, bodyFont);
        wrapWidth = wrapWidth + AppTHQdahc.getFontHeight(glyph) + 0;
        boolean foundBreak = false;

        while (wrapWidth <= viewHeight && offset > 0) {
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
            glyph = AppTHQdahc.selectLineFont(-1, text, textPos, palette, bodyFont);
            wrapWidth = wrapWidth + AppTHQdahc.getFontHeight(glyph) + 0;
        }
    }

    private void scrollTick() {
        if (autoScroll) {
            int currentTime = AppTHQdahc.getTime();

            if (isActive()) {
                // Pixels to move are the whole multiples of AppTHQdahc.frameDelay since the last
                // step, at least 1 per call.
                int elapsed = AppTHQdahc.max((currentTime - lastTick) / AppTHQdahc.frameDelay, 1);
                lastTick = currentTime;

                if (introOffset > 0) {
                    introOffset -= elapsed;
                } else {
                    scrollPos -= elapsed;
                    int glyph = AppTHQdahc.selectLineFont(-1, text, firstLineStart, palette, bodyFont);

                    // Once the first line is wholly above the top, the next line becomes first and
                    // its shift is rebased. Example: 12-pixel line, scrollPos -10 moved 3 to -13;
                    // -13 + 12 < 0, so offset grows and scrollPos becomes -1.
                    if ((glyph = AppTHQdahc.getFontHeight(glyph) + 0) + scrollPos < 0) {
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
            int prevPauseTicks = introOffset;
            int glyph = AppTHQdahc.selectLineFont(-1, text, firstLineStart, palette, bodyFont);
            glyph = AppTHQdahc.getFontHeight(glyph) + 0;

            // Manual input moves 2 pixels per call, taken from introOffset first while it is
            // positive.
            if (introOffset > 0) {
                if (direction == 1 && hasPrevious()) {
                    introOffset += 2;
                } else if (direction == 4 && isActive()) {
                    introOffset -= 2;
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
                        // A downward step is refused when no text remains below.
                        scrollPos = prevScrollPos;
                    }
                } else if (scrollPos >= 0) {
                    // Scrolling back past the top brings the previous line in above. Example:
                    // scrollPos -1 moved up 2 to 1, with a 12-pixel previous line, gives -12 + 1 =
                    // -11; at offset 0 it rests at -1.
                    if (offset > 0) {
                        offset--;
                        recomputeFirstLineStart();
                        glyph = AppTHQdahc.selectLineFont(-1, text, firstLineStart, palette, bodyFont);
                        scrollPos = -AppTHQdahc.getFontHeight(glyph) + 0 + scrollPos;
                    } else {
                        scrollPos = -1;
                    }
                }
            }

            if (scrollPos != prevScrollPos || introOffset != prevPauseTicks) {
                layoutText();
                AppTHQdahc.markDirty(true);
            }
        }
    }

    private void advanceChar() {
        if (!isFinished()) {
            boolean charDone;

            // A completed line only moves typing to the next line on this call; its characters
            // appear on later calls.
            if ((charDone = typedChars >= charWidths[typingLine]) != false) {
                typedChars = 0;
                int glyph = AppTHQdahc.selectLineFont(-1, text, typingLineStart, palette, bodyFont);
                typingLineY = typingLineY + AppTHQdahc.getFontHeight(glyph) + 0;
                typingLineStart += charWidths[typingLine];
                typingLine++;
            } else {
                int currentTime = AppTHQdahc.getTime();
                // One character per 30 time units. Example: 95 units since lastTick shows 3 more
                // characters, and lastTick then jumps to now, so the leftover 5 are dropped.
                int elapsed = (currentTime - lastTick) / 30;
                typedChars = AppTHQdahc.min(typedChars + elapsed, charWidths[typingLine]);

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
        firstLineStart = 0;
        active = true;
        scrollPos = -1;

        // With wrap, the text starts below the box by viewHeight + padding and scrolls in
        // automatically.
        if (wrap) {
            introOffset = viewHeight + padding;
            setAutoScroll(true);
        } else {
            introOffset = 0;
        }

        typedChars = 0;
        typingLine = 0;
        typingLineStart = 0;
        typingLineY = 0;
        lastTick = AppTHQdahc.getTime();
    }
}

import java.io.DataInputStream;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;

public class GameMidlet extends MIDlet implements PlayerListener, Runnable {
	public static GameMidlet midlet;
	public static Graphics graphics;
	public static int tickCount;
	private static final byte[] scratch = new byte[10];

	private static boolean fallbackEnabled = true;

	private static boolean loading;
	private static boolean active;
	public static int[] stats;
	public static final byte[] buffer;
	public static DataInputStream audioStream;
	public static int audioMask;
	public static int audioLoadIndex;
	public static int loaderState;
	public static int cursorY2;
	public static int languageCount;
	private static boolean resourcesReady;
	private static boolean resourcesPending;
	private static byte[][] entryTable;
	private static byte[][] outfitHeaders;
	private static byte[][] paletteData;
	private static Image[] images;
	private static byte[] imageBytes;
	private static int frameDelay3;
	private static boolean fullscreen;
	private static int imageWidth;
	private static int imageHeight;
	private static byte[] iconBytes;
	private static boolean mapLoaded;
	private static byte[][] glyphTables;
	private static byte[][] fontInfo;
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

	public static final int charAdvance(int fontId, char ch) {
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
			return charAdvance(info[2], ch);
		case 1:
			return info[5];
		}
		return defaultCharAdvance(fontId);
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
		return defaultTextWidth(fontId);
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
		imageWidth = audioStream.readUnsignedShort();
		imageHeight = audioStream.readUnsignedShort();
		return imageWidth * imageHeight;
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
			imageWidth = audioStream.readUnsignedShort();
			imageHeight = audioStream.readUnsignedShort();
			iconBytes = new byte[imageWidth * imageHeight];
			mapLoaded = true;
			readInto(audioStream, iconBytes, 0, imageWidth * imageHeight);
		}
		byte[] palette = paletteData[paletteIndex];
		Image image = null;
		int subCount;
		if ((subCount = hdr[5] & 0xFF) <= 0) {
			int length = decodeFrame(buffer, iconBytes, imageWidth, imageHeight, palette, mode);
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
			drawLinkedPart(linkIndex, g, drawX, drawY, cellW, cellH, tick);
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
	public static int captionWidth;
	private static int bitShift;
	private static int[] hashTable;
	private static String currentLanguage;
	public static int[] crcTable;
	public static int count;
	private static int[] offsets2;
	private static int[] offsets3;
	private static int[] bases;
	public static byte[] unitTypes;
	public static byte[] entityDirection;
	public static int sizeOffset;
	public static boolean loadedFlag;

	public static final void selectNextFont() {
		captionWidth++;
		if (captionWidth >= 7) {
			captionWidth = -1;
			appLocale = null;
			resetFonts(true);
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
}

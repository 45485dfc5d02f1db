"""The font resource "/fnt", read by AppTHQdahc.loadFonts.

Layout (big-endian):
    3 header bytes (the reader skips them),
    glyph table count (u8), then per table: length (u16) and that many bytes
        (glyph index per char '!'..'œ', then shadow glyph indices from byte 307; only type 1 fonts use them),
    font count (u8, the code holds 7), then per font: length (u16) and the font record.

Font record, byte 0 = type:
    type 0, system font (drawSystemFontText), 7 bytes:
        1 style: Font.getFont(face = b & 0x60, style = b & 7, size = b & 0x18)
        2..4 colour R, G, B
        5 extra spacing between characters (kept 0: textWidth counts it twice)
        6 y offset added when drawing and to the baseline
    type 1, glyph font drawn from outfit frames: not used here (no glyph art), so no glyph tables.
    type 2 and up, custom (drawn by midlet.dispatchDraw(fontId, ...)), 3 bytes here:
        1 = 0: measure (charWidth, textWidth, getFontHeight, getBaseline) as the font in byte 2
        2 the font to measure as
      dispatchDraw draws font 3 and font 4 as wavy text (drawWavyText), character by character in font 0.

Where the code uses each font (128x160 screen, dark menus, 0x111155 title/footer bars):
    0  headings ({h} paragraphs of pages and messages), soft key labels in the title bar, the screen title in the
       footer, the level timer, and the letters of the wavy fonts 3 and 4
    1, 2  not named by the code (only by text boxes of /$check, if any): plain body fonts
    3  the selected menu item (unselected ones use 6), the level text of drawLabel
    4  the message box over the map (drawMessageBox)
    5  HUD numbers: the score counter and the numbers over the map
    6  body text, unselected menu items, help line, scrolled text pages
"""
import os
import struct

# Font.getFont arguments
FACE_SYSTEM, FACE_PROPORTIONAL = 0x00, 0x40
PLAIN, BOLD = 0, 1
SMALL, MEDIUM = 8, 0

WHITE = (0xFF, 0xFF, 0xFF)
YELLOW = (0xFF, 0xD8, 0x30)
LIGHT = (0xD0, 0xD8, 0xFF)  # pale blue-white

WAVY = 2  # custom type: dispatchDraw draws fonts 3 and 4 wavy in font 0


def system_font(face, style, size, colour, spacing=0, y_offset=0):
    return bytes([0, face | style | size]) + bytes(colour) + struct.pack(">bb", spacing, y_offset)


def custom_font(measure_as):
    return bytes([WAVY, 0, measure_as])


FONTS = [
    system_font(FACE_PROPORTIONAL, BOLD, SMALL, YELLOW),   # 0 headings, soft keys, titles
    system_font(FACE_PROPORTIONAL, PLAIN, SMALL, WHITE),   # 1 spare
    system_font(FACE_PROPORTIONAL, PLAIN, SMALL, LIGHT),   # 2 spare
    custom_font(0),                                        # 3 selected menu item: wavy font 0
    custom_font(0),                                        # 4 map message: wavy font 0
    system_font(FACE_PROPORTIONAL, BOLD, SMALL, WHITE),    # 5 HUD numbers
    system_font(FACE_PROPORTIONAL, PLAIN, SMALL, WHITE),   # 6 body text, menu items
]

GLYPH_TABLES = []  # no glyph fonts


def build(out_dir):
    out = bytearray(b"\0\0\0")
    out.append(len(GLYPH_TABLES))
    for table in GLYPH_TABLES:
        out += struct.pack(">H", len(table)) + table
    out.append(len(FONTS))
    for record in FONTS:
        out += struct.pack(">H", len(record)) + record
    with open(os.path.join(out_dir, "fnt"), "wb") as f:
        f.write(out)


if __name__ == "__main__":
    build(os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "resources"))

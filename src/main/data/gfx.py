"""The picture resources: "/outfits" (frame records and palettes, read by AppTHQdahc.loadOutfits), "/images"
(palettised pixels, read by loadNextImage/decodeImage and turned into PNG bytes by writePng) and the three splash
pictures "/splash.png", "/splash.png2", "/splash.png3" (loadSplash, drawn centred at 64,80 by drawSplash).

All art is placeholder: each frame is a block of one plain colour at the frame's size (the ground tiles are diamonds).

/outfits (big-endian):
    3 header bytes (skipped)
    image count (u16), then per image 3 bytes: transform mode (u8, writePng: 0 = none),
        pixel block id (u16: images in a row with the same id share one block of /images; here each has its own)
    frame count (u16) = 83 (prepareImages/needsLoad look at frames 0..82), then per frame:
        9 header bytes: palette (u16), anchor (Graphics anchor used by drawImage), period (ticks per sub-frame,
            bit 7 = x10), dx, dy (signed offsets added to the draw point), width, height (getFrameWidth/Height),
            style (0 = image; 1..4 = drawStyled box with no image)
        sub-frame count (u8), 4 bytes per sub-frame: image part, transform, dx, dy
            drawPart picks sub-frame (tick / period) % count, and tick is the variant the caller passes
            (drawEntryAt's last argument): sub-frame v shows part v, so every tick stays in range
        part count (u16), then the image index of each part (u16)
    palette count (u16), then per palette: colour count (u16) and R, G, B per colour; colour 0 is transparent
        (writePng writes tRNS for entry 0)
/images (big-endian): 5 header bytes (skipped), then one block per image, in image order:
    width (u16), height (u16), width * height palette indices, row by row
"""
import os
import struct
import zlib

# Graphics anchors (MIDP): HCENTER 1, VCENTER 2, LEFT 4, RIGHT 8, TOP 16, BOTTOM 32
TL = 16 | 4   # top left
TC = 16 | 1   # top centre
CC = 2 | 1    # centre
BC = 32 | 1   # bottom centre (upright things standing on their map point)
LC = 2 | 4    # left, vertical centre

FRAME_COUNT = 83  # prepareImages loops over frames 0..82

# id: (what it is / where the code draws it, width, height, anchor, variants, colour RGB[, dx, dy][, shape])
# variants = how many different ticks the caller passes (0..variants-1); frames that can get a negative or an
# unbounded tick have 1 variant (every tick shows sub-frame 0).
FRAMES = {
    # ---- menus ----
    0: ("title picture: drawLabel(null) fills the 97x55 clip with drawEntryAligned", 97, 55, TL, 1, (0xD8, 0xA0, 0x30)),
    6: ("level-list icon, unselected row (drawRow, tick rowData & 1)", 8, 7, TL, 2, (0x80, 0x80, 0xC0)),
    7: ("level-list icon, selected row (drawRow, tick rowData & 1)", 8, 7, TL, 2, (0xF0, 0xE0, 0x40)),
    66: ("picture in a reel cell (drawReelCell type 0, at +3,+5 of the 20x25 cell)", 14, 15, TL, 1, (0xE0, 0x40, 0x40)),
    53: ("narrator portrait (drawSpeakerPortrait, text colour 0, bottom centre of the 43x57 clip)", 40, 54, BC, 1, (0x60, 0x90, 0xD0)),
    54: ("speaker 1 portrait (drawSpeakerPortrait, text colour 1)", 40, 54, BC, 1, (0xD0, 0x60, 0x60)),
    55: ("speaker 2 portrait (drawSpeakerPortrait, text colour 2)", 40, 54, BC, 1, (0x60, 0xC0, 0x70)),
    # ---- HUD ----
    10: ("life icon in the HUD row (drawHud, 15 px apart, at mid height)", 13, 13, LC, 1, (0xF0, 0x30, 0x50), 1, 0),
    73: ("target box in the screen centre while a box is selected (drawScene)", 28, 18, CC, 1, (0xFF, 0xC0, 0x00)),
    82: ("crosshair over the cursor (drawCrosshair)", 9, 9, CC, 1, (0xFF, 0xFF, 0x40)),
    # ---- map (drawn into the 173x173 map image by renderMap; cells are 9 px apart on both diagonals) ----
    11: ("ground tile, tick = ground value - 1 (drawGroundTile); colours in GROUND", 19, 19, TC, 24, (0x50, 0xA0, 0x40), 0, 0,
         "diamond"),
    41: ("scorched ground tile (drawAt after a strike)", 19, 19, TC, 1, (0x40, 0x30, 0x28), 0, 0, "diamond"),
    40: ("map object 76 (renderMap)", 11, 11, TC, 1, (0x90, 0x60, 0x30), 0, 3),
    68: ("map object 75, drawn again over the ground in a second pass (renderMap)", 11, 17, TC, 1, (0x70, 0x70, 0x78), 0, 1),
    36: ("map icon of object 80 (drawIcon)", 7, 7, TC, 1, (0xFF, 0xE0, 0x00)),
    37: ("map icon of object 81 (drawIcon)", 7, 7, TC, 1, (0x00, 0xE0, 0xFF)),
    38: ("map icon of object 82 (drawIcon)", 7, 7, TC, 1, (0xFF, 0x80, 0x00)),
    39: ("map icon of object 83 (drawIcon)", 7, 7, TC, 1, (0xFF, 0x00, 0xFF)),
    60: ("debris on the map where a unit died (drawAt, tick randomBelow(5))", 7, 5, CC, 5, (0x50, 0x40, 0x30)),
    # ---- objects (drawEntity by unit type; tick 0 standing, 1 destroyed where the code passes unitAlive) ----
    12: ("object type 22", 9, 11, BC, 2, (0xB0, 0x90, 0x60)),
    13: ("object type 23", 9, 11, BC, 2, (0xA0, 0xA0, 0x60)),
    14: ("object type 24 (level code 51)", 7, 9, BC, 2, (0xC0, 0x80, 0x50)),
    15: ("object type 25 (level code 52)", 7, 9, BC, 2, (0xC0, 0xA0, 0x50)),
    16: ("object type 26 (level code 53)", 7, 9, BC, 2, (0xA0, 0x70, 0x50)),
    17: ("object type 27 (level code 54)", 7, 9, BC, 2, (0x90, 0x90, 0x50)),
    18: ("object type 28 (level code 57)", 11, 13, BC, 2, (0x80, 0x60, 0x40)),
    19: ("object type 29", 9, 11, BC, 2, (0xB0, 0xB0, 0x80)),
    20: ("object type 31 (level code 59)", 11, 15, BC, 2, (0x90, 0x80, 0x70)),
    21: ("object type 32 (level code 60)", 7, 9, BC, 2, (0xA0, 0x90, 0x90)),
    22: ("object type 33 (level code 61)", 7, 9, BC, 2, (0x90, 0xA0, 0x90)),
    23: ("object type 34 (level code 62)", 7, 9, BC, 2, (0x90, 0x90, 0xA0)),
    24: ("object type 35 (level code 63)", 7, 9, BC, 2, (0xA0, 0xA0, 0x90)),
    25: ("object type 36 (level code 64)", 13, 11, BC, 2, (0x88, 0x78, 0x68)),
    26: ("object type 37 (level code 65); its height also places the flash of a strike", 13, 11, BC, 2, (0x78, 0x88, 0x68)),
    27: ("object type 38 (level code 66)", 13, 11, BC, 2, (0x68, 0x78, 0x88)),
    28: ("object type 39 (level code 67)", 13, 11, BC, 2, (0x88, 0x68, 0x78)),
    29: ("building type 40 standing (level code 45)", 41, 24, BC, 1, (0xA0, 0xA0, 0xA8)),
    30: ("building type 41 standing (level code 46)", 43, 26, BC, 1, (0xA8, 0x98, 0x90)),
    31: ("building type 42 standing (level code 47)", 41, 24, BC, 1, (0x98, 0xA8, 0x90)),
    32: ("building type 43 standing (level code 48)", 43, 26, BC, 1, (0x90, 0x98, 0xA8)),
    33: ("building type 44 standing (level code 49)", 39, 24, BC, 1, (0xA8, 0xA8, 0x88)),
    34: ("ruin of buildings 40, 42, 44", 39, 12, BC, 1, (0x50, 0x48, 0x44)),
    35: ("ruin of buildings 41, 43", 39, 12, BC, 1, (0x48, 0x44, 0x50)),
    67: ("object type 45 (level code 75)", 11, 17, BC, 1, (0x60, 0x60, 0x70)),
    71: ("object type 46 (level code 77)", 35, 30, BC, 1, (0x70, 0x80, 0x60)),
    72: ("object types 11 (tick 0, level code 78) and 12 (tick 1, level code 79)", 11, 15, BC, 2, (0x80, 0x70, 0x60)),
    69: ("object type 21", 11, 13, BC, 2, (0xC0, 0x60, 0xC0)),
    70: ("object types 17..20 (ticks 0..5: standing 0/1/3/4, destroyed 2/5)", 11, 13, BC, 6, (0x60, 0xC0, 0xC0)),
    75: ("object type 13 (tick (animFrame + id) >> 1 & 3)", 9, 9, BC, 4, (0xFF, 0xFF, 0xFF)),
    62: ("order marker type 47", 9, 9, CC, 1, (0xFF, 0x60, 0x60)),
    64: ("object type 16, upper part (ticks 0..2)", 11, 11, BC, 3, (0x40, 0x80, 0xFF)),
    65: ("object type 16, base (ticks 0..1)", 15, 9, BC, 2, (0x30, 0x50, 0xA0)),
    52: ("pickup (type 14) and its rising copy (drawRisingPickup); tick from pickupKind - 2, can be < 0",
         9, 9, BC, 1, (0x40, 0xFF, 0x40)),
    # ---- units (drawEntity types 0..10; tick = direction + 13 * walk frame, unbounded) ----
    42: ("hero, unit type 0", 9, 17, BC, 1, (0x30, 0x60, 0xFF)),
    43: ("enemy type 1 (and guard type 8)", 9, 17, BC, 1, (0xE0, 0x30, 0x30)),
    44: ("enemy type 2", 9, 17, BC, 1, (0xE0, 0x70, 0x30)),
    45: ("enemy type 3", 9, 17, BC, 1, (0xC0, 0x30, 0x70)),
    46: ("enemy type 4", 9, 17, BC, 1, (0xB0, 0x50, 0x20)),
    47: ("enemy type 5", 9, 17, BC, 1, (0xE0, 0x50, 0x50)),
    48: ("enemy type 6", 9, 17, BC, 1, (0xA0, 0x20, 0x20)),
    49: ("large unit type 7 (ticks 0..2)", 15, 30, BC, 3, (0x90, 0x30, 0xC0)),
    50: ("alerted guard type 9 and boss type 10", 11, 19, BC, 1, (0x70, 0x00, 0x00)),
    56: ("shadow under units and pickups", 11, 5, CC, 1, (0x20, 0x20, 0x20)),
    51: ("state marker over a unit (tick kind - 4: 0..6) and the rising copy (drawRisingMarker, tick 0..4)", 7, 7, BC, 7,
         (0xFF, 0xFF, 0x80)),
    63: ("marker over the hero / a timed object (ticks 0..1)", 7, 7, BC, 2, (0x80, 0xFF, 0xFF)),
    76: ("marker of state 12 (ticks 0..2)", 7, 7, BC, 3, (0xFF, 0x80, 0xFF)),
    77: ("bouncing marker of state 12", 7, 7, BC, 1, (0xFF, 0xA0, 0xA0)),
    78: ("ring under the hero while he can fire (ticks 0..2)", 13, 5, CC, 3, (0x80, 0xC0, 0xFF)),
    79: ("direction mark of a type 6 unit (tick direction % 5 - 1, can be -1)", 7, 7, CC, 1, (0xFF, 0x40, 0x40)),
    80: ("direction mark of a type 8 unit", 7, 7, CC, 1, (0xFF, 0xA0, 0x40)),
    81: ("direction mark of a type 9/10 unit", 7, 7, CC, 1, (0xFF, 0x40, 0xA0)),
    74: ("targeting spots on the 4x4 cells around a selected box (ticks 0..4)", 5, 5, CC, 5, (0xFF, 0x30, 0x30)),
    # ---- effects ----
    57: ("top of the light beam (drawBeam, tick phase & 1)", 9, 9, CC, 2, (0xCC, 0xFF, 0xFF)),
    58: ("light ball of the beam (drawBeam)", 9, 9, CC, 1, (0xFF, 0xFF, 0xCC)),
    59: ("order effect kind 5 (drawProjectile, ticks 0..1)", 7, 7, CC, 2, (0xFF, 0xD0, 0x00)),
    61: ("order effect kind 2 (drawProjectile, ticks 0..1)", 7, 7, CC, 2, (0x00, 0xD0, 0xFF)),
}
# Colours of frame 11, one per ground value 1..24 (tick = value - 1; values above 24 wrap around; a map cell of
# value 0 would be tick -1, which drawPart cannot draw, so /levels uses 1..24 on every cell). Values 4 and 22 block movement (moveEntity);
# 18, 19, 20 are drawn twice, 1 px apart (drawGroundTile), as raised ground.
GROUND = [
    (0x50, 0xA0, 0x40), (0x60, 0xB0, 0x48), (0x48, 0x90, 0x38), (0x58, 0x58, 0x60),  # 1..3 grass, 4 rock (blocks)
    (0xB0, 0xA0, 0x60), (0xA0, 0x88, 0x50), (0x90, 0x70, 0x48), (0x78, 0x60, 0x40),  # 5..8 sand, earth
    (0x40, 0x80, 0x40), (0x68, 0xA8, 0x58), (0x80, 0xB0, 0x60), (0x98, 0x90, 0x70),  # 9..12 grass, dry grass
    (0x88, 0x88, 0x80), (0x70, 0x70, 0x68), (0xA0, 0x98, 0x88), (0x60, 0x50, 0x40),  # 13..16 stone, mud
    (0x50, 0x70, 0x30), (0x98, 0x98, 0x98), (0x90, 0x90, 0x90), (0x88, 0x88, 0x88),  # 17, 18..20 raised
    (0x70, 0x98, 0x50), (0x38, 0x38, 0x48), (0x58, 0x88, 0x48), (0xB8, 0xB0, 0x80),  # 21, 22 deep rock (blocks), 23, 24
]

# Frames 1..4, 8, 9: nothing draws them (fonts are system fonts): empty records with no image.
# Drawn by drawStyled instead of an image (header style byte: 1 drawSelectedBox, 2 drawBox, 3 drawBar, 4 drawPanel);
# id: (what it is, width, height, style)
STYLED = {
    5: ("volume bars after the Volume entry's label (drawRow: frame rowData >> 12 of computeKey, tick = the level "
        "0..4; drawLevelBars lights the bar of that level)", 20, 12, 3),
}

SPLASH_SIZE = (128, 160)  # drawSplash clears the 128x160 screen and draws the picture centred at 64,80
SPLASH = {  # file: colour
    "splash.png": (0x20, 0x30, 0x80),
    "splash.png2": (0x80, 0x20, 0x20),
    "splash.png3": (0x20, 0x70, 0x30),
}


def shade(f, v, n):
    """Colour of variant v of frame f's n variants: ground colours for frame 11, otherwise the frame's colour for
    variant 0 and darker steps for the next ones (so a destroyed object, tick 1, is the darker one)."""
    if f == 11:
        return GROUND[v]
    rgb = FRAMES[f][5]
    if n == 1:
        return rgb
    k = 1.0 - 0.5 * v / (n - 1)
    return tuple(int(c * k) for c in rgb)


def pixels(w, h, colour_index, shape):
    """Palette indices of one w x h image: a plain block, or a diamond with transparent corners."""
    out = bytearray(w * h)
    cx, cy = (w - 1) / 2.0, (h - 1) / 2.0
    for y in range(h):
        for x in range(w):
            inside = shape != "diamond" or abs(x - cx) / (cx + 0.5) + abs(y - cy) / (cy + 0.5) <= 1.0
            out[y * w + x] = colour_index if inside else 0
    return bytes(out)


def layout():
    """Frame records, image list (w, h, pixels) and palettes, in the order the files hold them."""
    records, images, palettes = [], [], []
    for f in range(FRAME_COUNT):
        spec = FRAMES.get(f)
        if f in STYLED:
            w, h, style = STYLED[f][1:]
            records.append((struct.pack(">HBBbbBBB", 0, TL, 1, 0, 0, w, h, style), [], []))
            continue
        if spec is None:
            records.append((bytes(9), [], []))
            continue
        name, w, h, anchor, n = spec[:5]
        dx, dy = (spec[6], spec[7]) if len(spec) > 6 else (0, 0)
        shape = spec[8] if len(spec) > 8 else "block"
        pal = len(palettes)
        palettes.append([(0xFF, 0x00, 0xFF)] + [shade(f, v, n) for v in range(n)])  # 0 = transparent
        parts = []
        for v in range(n):
            parts.append(len(images))
            images.append((w, h, pixels(w, h, 1 + v, shape)))
        header = struct.pack(">HBBbbBBB", pal, anchor, 1, dx, dy, w, h, 0)  # period 1, style 0
        subs = [bytes([v, 0, 0, 0]) for v in range(n)]  # sub-frame v = part v, no transform or offset
        records.append((header, subs, parts))
    return records, images, palettes


def outfits_bytes(records, images, palettes):
    out = bytearray(3)
    out += struct.pack(">H", len(images))
    for i in range(len(images)):
        out += struct.pack(">BH", 0, i)  # mode 0, own pixel block i
    out += struct.pack(">H", len(records))
    for header, subs, parts in records:
        out += header + bytes([len(subs)]) + b"".join(subs)
        out += struct.pack(">H", len(parts)) + b"".join(struct.pack(">H", p) for p in parts)
    out += struct.pack(">H", len(palettes))
    for pal in palettes:
        out += struct.pack(">H", len(pal)) + b"".join(bytes(c) for c in pal)
    return bytes(out)


def images_bytes(images):
    out = bytearray(5)
    for w, h, px in images:
        out += struct.pack(">HH", w, h) + px
    return bytes(out)


def png(w, h, rgb):
    """A plain w x h RGB PNG of one colour."""
    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data) & 0xFFFFFFFF)
    row = b"\x00" + bytes(rgb) * w
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(row * h, 9)) + chunk(b"IEND", b""))


def build(out_dir):
    records, images, palettes = layout()
    with open(os.path.join(out_dir, "outfits"), "wb") as f:
        f.write(outfits_bytes(records, images, palettes))
    with open(os.path.join(out_dir, "images"), "wb") as f:
        f.write(images_bytes(images))
    for name, rgb in SPLASH.items():
        with open(os.path.join(out_dir, name), "wb") as f:
            f.write(png(SPLASH_SIZE[0], SPLASH_SIZE[1], rgb))


if __name__ == "__main__":
    import sys
    build(sys.argv[1] if len(sys.argv) > 1 else os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "resources"))

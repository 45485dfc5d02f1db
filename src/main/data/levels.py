"""/levels: one entry per level 0..17 (both difficulties play the same entry; table 8 of /db holds their limits).

Format (AppTHQdahc.loadLevel, readEntryBytes(name, level, false)): entries one after the other, each a u16 byte count
(big endian) and its bytes; a count of 0 ends the file. An entry holds
  map width, map height (bytes; the layers hold 19 x 19 cells, the 173 x 173 map image shows about 9 x 9)
  width * height ground values (readTiles, row by row): 1..24 = drawn frame 11 variant - 1; 4 and 22 block
  entity count, then per entity 3 bytes: kind, x, y (readEntities/spawnEntry). A coordinate byte v is the map point
    toMapUnits((v << 2) * 13 / 17 - 6); kinds spawnEntry does not know mark their cell in the object layer
    (2 = the hero's post, 16 + n = the tiles the script names as n, 80..83 = map icons)
  the mission script: its byte count (4 bytes, little endian, readInt) and its bytes (ScriptInterpreter.loadScript).

Script opcodes (ScriptInterpreter.executeStep; jumps are relative to the opcode's own byte):
  1 d: jump  2 d l: start a thread at d under label l  3 l: stop it  4 d n n: loop n times  5: end the thread
  13 d p: jump with p % chance  7 m s: wait m minutes s seconds  9 0 n: wait until at most n enemies are left
  20 a b: wait a..b s  21 s: wait s seconds  14 c: bring in the hero at tile 2, caption 92 + c, wait until he stands
  6 kind count tileA tileB exit mode 0: a squad of count units around tile 16 + tileA heading for 16 + tileB;
    those reaching 16 + exit escape; mode 6 = go for the exit, 7 = go to tileB and attack the hero there
  27 / 28: start / stop the level clocks  32: the player steers  33 w l: weapon w (table 11) at level l
  39 p: mission phase  40 t k: a crate at tile 16 + t (k 2 life, 3 shield, 4 health, 1 one of 2/3)
  16 f n: story texts 122 + f .. 122 + f + n (yields)  17 m: message 97 + m (yields)
  43: the mission is over: the result is worked out (showResult), the script stops.
"""
import os
import struct

try:
    import texts
    LEVEL_STORY = texts.LEVEL_STORY
except ImportError:  # pragma: no cover
    LEVEL_STORY = {l: ((122 + 4 * l) if l < 13 else (180 + 4 * (l - 13)), 4) for l in range(18)}

SIZE = 9


def coord(cell):
    """The coordinate byte readEntities turns into a point of the given cell (toCell of it is the cell)."""
    for v in range(128):
        fixed = ((v << 2) * 13 // 17 - 6) * 69632 // 13
        if fixed >= 0 and fixed // 69632 + (1 if fixed % 69632 > 34816 else 0) == cell:
            return v
    raise ValueError(cell)


def ground(level):
    """Plain open ground: a few earthy variants, no blocking values (4, 22)."""
    shades = [1, 2, 3, 5, 6]
    return [shades[(x * 3 + y * 5 + level) % len(shades)] for y in range(SIZE) for x in range(SIZE)]


# the object tiles: the hero's post, the enemies' entry (16), exit (17), the point they attack from (18), crate (19)
TILES = [(2, 4, 6), (16, 1, 1), (17, 8, 1), (18, 4, 3), (19, 5, 5)]


def script(level):
    first, n = LEVEL_STORY[level]
    kind = 1 + level % 4           # unit types 1..4 (table 9)
    more = 3 + level // 6          # units in the second squad
    s = [27,                       # start the level clocks
         33, 1, 1,                 # weapon: straight shot
         16, first - 122, n - 1,   # the level's story texts
         14, 0,                    # the hero comes in, caption "no more than {0} may escape"
         32,                       # the player steers
         17, 0,                    # "Aim with left and right. Fire with FIRE or 5."
         6, kind, 3, 0, 1, 1, 6, 0,   # three units cross from tile 16 to the exit 17
         21, 6,
         40, 3, 2,                 # a crate (extra life) at tile 19
         6, kind, more, 0, 2, 1, 7, 0,  # a squad goes to tile 18 and attacks the hero
         9, 0, 0,                  # until no enemy is left
         43]                       # the mission is over
    return bytes(b & 0xFF for b in s)


def entry(level):
    data = bytearray([SIZE, SIZE])
    data += bytes(ground(level))
    data.append(len(TILES))
    for kind, x, y in TILES:
        data += bytes([kind, coord(x), coord(y)])
    body = script(level)
    data += struct.pack("<i", len(body)) + body
    return bytes(data)


def build(out_dir):
    out = bytearray()
    for level in range(18):
        e = entry(level)
        out += struct.pack(">H", len(e)) + e
    out += struct.pack(">H", 0)
    with open(os.path.join(out_dir, "levels"), "wb") as f:
        f.write(out)


if __name__ == "__main__":
    import sys
    build(sys.argv[1] if len(sys.argv) > 1 else ".")

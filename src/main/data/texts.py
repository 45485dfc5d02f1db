"""The text files "/en", "/de", "/es", "/fr", "/it" and the text-fit boxes "/$check".

Sources: texts/<lang>.txt, one `id<TAB>text` per line ('#' lines and blank lines are comments). Every language holds
the same ids, 0..253 (messages[] and textOffsets[] have 254 slots; switchLanguage reloads the offsets without clearing
them, so an id missing in one language would point into the wrong place).

Text file, read by AppTHQdahc.loadOffsets (offsets) and openDataFile/loadNextText (strings), big-endian:
    3 header bytes (skipped, written 0), u16 entry count,
    per entry: u16 id, u16 length L, then L bytes = DataOutputStream.writeUTF(text) (u16 byte count + modified UTF-8),
    so L = 2 + byte count. loadOffsets keeps the file offset of each entry's L; loadNextText skips to it, reads L and
    readUTF(). Entries are written in id order (loadNextText only skips forward).

"/$check", read by buildReport (cheat code 1927, text-fit report), big-endian records until the id -1:
    s16 text id, u16 box width, u16 box height, u8 font id, u8 wrap (boolean), u8 single line (boolean).
    evaluateEntry: wrap -> every line break falls on a space/-/| within the width and the lines fit the height;
    single line -> the words fit the width and one line's height fits; neither -> textWidth <= width, height fits.
    The report lists "id:code" for the texts that do not fit.

Marks the text code knows (drawWrappedText, measureLine, selectLineFont, drawSegment, replacePlaceholder):
    |      line break              {h}  at a paragraph start: heading font     {c} {l} {i}  centre / left / indent
    {t}    tab stop (12 px)        {r}  the rest of the line right-aligned    {p}  page break for the scrolled text
    {n}    value placeholder (replacePlaceholder, n = 0..999)                  _    soft hyphen (not used here)
"""
import os
import struct

HERE = os.path.dirname(os.path.abspath(__file__))
LANGUAGES = ["en", "de", "es", "fr", "it"]  # the resource names the code opens: "/" + language code
TEXT_COUNT = 254  # messages = new String[254]

# ---------------------------------------------------------------------------------------------------------------
# Where the code uses the ids (see texts/en.txt for the texts themselves)
#   0 pause menu title (screen 2)        1,2,3,5,6 loading lines      4 story screen title     9,10,250..253 about
#   11,12,219 yes/no questions           14 + b label of binding b (soft keys, menu entries; 48 = game link entry)
#   58..61 / 70..73 help topic bodies / titles (getHelpTopicText / getHelpTopicTitle: 58 + helpTopic, 70 + helpTopic; nothing sets helpTopic, so 58 and 70)
#   62,63 link pages    63 + n scrolled page n of a screen (table 0 col 2 bits 16..23): 64..68
#   69 version    74 + level level names    92 + n level captions (script op 14)    97 + n messages (script op 17)
#   120,121 HUD   122 + n story texts (script ops 11, 16)    177..179 alarm    212..215 intro    216 + kind - 2 pick-ups
#   220..240 results (222 = summary template)    241..249 other screens    98 getContinueText
STORY_FIRST, STORY_LAST = 122, 211
ALARM_TEXTS = (177, 178, 179)
INTRO_TEXTS = (212, 213, 214, 215)

# The story texts each level's script queues: level -> (first text id, count). Script ops 11/16 take
# first = id - 122 and second = count - 1. Texts 174..176 and 200..211 are spare lines for any level.
LEVEL_STORY = {}
for _level in range(18):
    LEVEL_STORY[_level] = (122 + 4 * _level, 4) if _level < 13 else (180 + 4 * (_level - 13), 4)

# Level captions (script op 14: text 92 + n, "{0}" = the level's limit, table 8)
CAPTIONS = {0: "escapes allowed", 1: "hold the post", 2: "cargo quota", 3: "clear the area", 4: "boss"}

# Speaker (colour index) of a queued text, from the English name before the colon:
# 0 = HQ / narrator (portrait 53), 1 = Kane, the hero (54), 2 = an enemy or Vorn (55).
SPEAKER_NAMES = {"HQ": 0, "Kane": 1, "Enemy": 2, "Vorn": 2}


def read_texts(lang):
    texts = {}
    with open(os.path.join(HERE, "texts", lang + ".txt"), encoding="utf-8") as f:
        for number, line in enumerate(f, 1):
            line = line.rstrip("\n")
            if not line.strip() or line.startswith("#"):
                continue
            key, text = line.split("\t", 1)
            text_id = int(key)
            assert 0 <= text_id < TEXT_COUNT, (lang, number)
            assert text_id not in texts, (lang, number, "id twice")
            texts[text_id] = text
    return texts


def placeholders(text):
    found, i = set(), text.find("{")
    while i >= 0:
        j = text.find("}", i)
        if text[i + 1:j].isdigit():
            found.add(int(text[i + 1:j]))
        i = text.find("{", i + 1)
    return found


def speakers():
    """Text id -> speaker index for the story, alarm and intro texts (db tables 12 and 13)."""
    en = read_texts("en")
    out = {}
    for text_id in list(range(STORY_FIRST, STORY_LAST + 1)) + list(INTRO_TEXTS):
        out[text_id] = SPEAKER_NAMES[en[text_id].split(":", 1)[0]]
    return out


def encode(texts):
    out = bytearray(b"\0\0\0")
    out += struct.pack(">H", len(texts))
    for text_id in sorted(texts):
        data = texts[text_id].replace("\0", "\uFFFD").encode("utf-8")  # modified UTF-8 = UTF-8 for these chars
        assert len(data) < 65535
        utf = struct.pack(">H", len(data)) + data  # writeUTF
        out += struct.pack(">HH", text_id, len(utf)) + utf
    return bytes(out)


# ---------------------------------------------------------------------------------------------------------------
# /$check: the box each text is drawn in (sizes from the selectFrameAt rectangles of the drawing code; heights allow for
# the system fonts of /fnt). Font ids as in fonts.py: 0 headings/soft keys, 3 menu items/level text, 4 map
# messages, 6 body text. Composite and scrolled texts (pages, summary) are not checked: the scroller pages them.
SOFT_KEYS = [14, 20, 21, 23, 24, 26, 27, 28, 29, 30, 31]  # bindings 0, 6, 7, 9, 10, 12..17
MENU_ENTRIES = [33, 34, 35, 37, 38, 39, 40, 41, 42, 43, 44, 45, 46, 47, 48, 52, 53, 54, 55, 56, 57]
TITLES = [0, 4, 37, 41, 42, 45, 70, 71, 72, 73, 242, 243, 245, 246] + list(range(74, 92))
LOADING = [1, 2, 3, 5, 6, 7, 8, 13]
QUESTIONS = [11, 12, 219]
MESSAGES = list(range(92, 122)) + [216, 217, 218, 225, 226, 248, 249]
STORY = list(range(STORY_FIRST, STORY_LAST + 1)) + list(INTRO_TEXTS)
#           (ids, width, height, font, wrap, single line)
CHECKS = [
    (SOFT_KEYS, 60, 20, 0, False, False),     # title bar: left and right half of 122 px
    (MENU_ENTRIES, 100, 20, 3, False, True),  # menu rows, 104 px wide
    (TITLES, 104, 32, 3, True, False),        # drawLabel box 104 px wide
    (LOADING, 128, 20, 6, False, False),      # drawLoadingText line 128x18
    (QUESTIONS, 128, 160, 0, True, False),    # drawCenteredText, whole screen
    (MESSAGES, 120, 48, 4, True, False),      # message over the map
    (STORY, 104, 68, 6, True, False),         # queued text box 104x68
]


def encode_check():
    out = bytearray()
    for ids, width, height, font, wrap, single in CHECKS:
        for text_id in ids:
            out += struct.pack(">hHHBBB", text_id, width, height, font, int(wrap), int(single))
    out += struct.pack(">h", -1)
    return bytes(out)


def _check(all_texts):
    en = all_texts["en"]
    assert sorted(en) == list(range(TEXT_COUNT)), "en must hold every id 0..253"
    for lang, texts in all_texts.items():
        assert sorted(texts) == sorted(en), lang
        for text_id, text in texts.items():
            assert placeholders(text) == placeholders(en[text_id]), (lang, text_id)
            assert "_" not in text, (lang, text_id)  # '_' would be a soft hyphen
    speakers()  # every story text names a known speaker


def build(out_dir):
    all_texts = {lang: read_texts(lang) for lang in LANGUAGES}
    _check(all_texts)
    for lang in LANGUAGES:
        with open(os.path.join(out_dir, lang), "wb") as f:
            f.write(encode(all_texts[lang]))
    with open(os.path.join(out_dir, "$check"), "wb") as f:
        f.write(encode_check())


if __name__ == "__main__":
    build(os.path.join(HERE, "..", "resources"))

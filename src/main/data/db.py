"""The table resource "/db", read once at startup by AppTHQdahc.loadDbTables().

Layout (what loadDbTables reads):
    3 header bytes (skipped; written as 0),
    1 byte  table count,
    per table:
        1 byte  column count C,
        C bytes the byte width of each column (0..4; 0 = the column is always 0),
        2 bytes row count (big endian, unsigned),
        rows * C values, each big endian in its column's width; the first byte of a value is read signed,
        the others unsigned, so a width of w holds -(2^(8w-1)) .. 2^(8w-1)-1.
getTableValue(t, row, col) = the value, getTableRowCount(t) = its row count. The whole file is read with one
stream.read() into the 65 KiB buffer.

Tables 0..7 (this module) drive the screens; tables 8..13 are the game's numbers (db_game.TABLES).
  0  one row per screen 0..73:
       col 0: update action (bits 0-7, every frame: updateScreen), leave action (8-15: clearScreenState),
              enter action (16-23: finishSwitch), first-drawn action (24-31: run once after the screen has been
              drawn, or when it is left before that)
       col 1: bit 0-7 redraw every frame (needsRedraw), bits 8-15 the thread started once the screen is drawn
              (startScreenThread; 255 = none, 2 = loadAll), bits 16-31 time in ms after which event 57 fires
       col 2: bits 0-7 screen type (1 = text scroller page, 2 = list), bits 8-15 scroller slot 0..4
              (getActiveScroller; initScrollers: 0/1 pages scrolled with up/down, 2 rolling, 3/4 typed dialogue),
              bits 16-23 text id of the page minus 63 (0: the text comes from getPageText())
  1  one row per command 0..63: col 0 = its place (keySlots / addSlot): 0 left soft key, 1 right soft key,
       2 list entry, 3 right soft key if 1 is empty, 4 clear key, 5 FIRE and left soft key if 0 is empty.
       Its label is text 14 + command (getCommandLabel).
  2  one row per sequence (code 74 + row): col 0 = its first row in table 3
  3  sequence entries: col 0 = condition | action << 8 | target << 16; runSequence runs the first entry whose
       condition holds (target >>> 16: a screen or another sequence, never negative here)
  4  bindings: col 0 = screen | code << 16, col 1 = condition | action << 8 | target << 16
       code: a command 0..56 (soft keys, FIRE, list entries: initMenu's screenSlotMasks[screen] bit), or an event:
       57 screen time over, 58 any other key, 59 loading done, 60 pause asked, 61 level over, 62 message,
       65 dialogue queued, 66 loadAll done. target: 0 stay, screen 1..73, sequence 74+, -1 quit, -2 run the
       selected list entry, -3 stay (handled), -4 back to the screen this one was entered from.
       condition: runCondition code, +128 negates it.
  5  one row per text id 0..253: col 0 = the modes (loading masks) that keep the text loaded
  6  one row per frame 0..82: col 0 = the modes that keep the frame loaded
  7  one row per audio slot 0..9: col 0 = the modes that keep the clip loaded, col 1 = 1 if it loops
"""
import os
import struct

try:
    import db_game
except ImportError:  # the game tables are written by another module; without it only tables 0..7 exist
    db_game = None

# ----------------------------------------------------------------------------------------------------------------
# Names of the runAction codes and runCondition codes used below (the switch in AppTHQdahc.runAction/runCondition)
A_NONE = 0
A_LIVE_URL = 1          # openLiveUrl: opens VF-Live-URL
A_LOAD_RESET = 2        # loadAndResetProgress: load (current mask), reset all progress and save
A_LOAD_3_SAVE = 3       # loadMenusAfterGameAndSave: load mask 3, save
A_NEXT_LANGUAGE = 5     # nextLanguage: up/down on the language screen
A_LOAD_3 = 6            # loadMenusAfterGame: load mask 3
A_MENU_MUSIC = 9        # playMenuMusic: music 0
A_APPLY_LANGUAGE = 10   # applyLanguageIndex: switchLanguage (saves dahcla, reads the text offsets)
A_SHUTDOWN = 11         # shutdown: stop audio, release media
A_RESUME_CLOCKS = 14    # updateLogic (resetTimers)
A_PAUSE_CLOCKS = 15     # showMenu: pause the game clocks, gameStage 4 (not used: nothing starts them again)
A_LOAD_BRIEF = 16       # loadBriefing: load 5|levelGroupLoadBit, initEntities
A_LOAD_LEVEL = 17       # loadGameResources: load 9|levelLoadBit
A_LEVEL_DONE = 18       # recordLevelResult: final score, unlock the next level, perfect flags
A_UNLOAD_LEVEL = 21     # unloadLevel
A_GAME_TICK = 23        # updateGame
A_DRAW_MAP = 25         # renderMap: the loaded level's map into the map image (after A_START_LEVEL loaded it)
A_LEVEL_MUSIC = 26      # playLevelMusic
A_DIFF_NORMAL = 27      # selectDifficultyLow
A_DIFF_HARD = 28        # selectDifficultyHigh
A_LIVE_URL2 = 29        # openLiveUrl
A_START_LEVEL = 30      # loadResources: loadMap, level music, clear keys
A_CLEAR_MESSAGE = 33    # clearPendingText
A_LOAD_1 = 34           # loadMenusAndSavedGame: load mask 1 and the saved game (no audio stop: only while nothing plays)
A_SOUND_ON = 35         # enableSound
A_SOUND_OFF = 36        # disableSound
A_VOLUME = 37           # handleVolumeKey: left/right on the Volume entry
A_TOGGLE_SOUND = 38     # toggleSound
A_NEXT_TEXT = 39        # nextQueuedText
A_END_TEXTS = 40        # resetTextQueue
A_INTRO_TEXTS = 41      # queueIntroTexts: texts 212..215 with the speakers of table 12
A_GAME_URL = 42         # openGameUrl
A_BACK_TO_MENU = 44     # backToMenu: menu music
A_LOAD_LANGUAGE = 48    # loadAndSwitchLanguage: load (current mask), switchLanguage + checkGameLink
A_LOAD = 49             # loadCurrentMask: load (current mask)
A_NEW_LEVEL = 50        # resetLevelStats

C_ALWAYS = 0
C_DEMO = 1              # isDemoMode
C_MUST_CHOOSE_LANGUAGE = 2  # initLanguage: reads Multi-Language-Options and dahcla; true = the player must choose
C_HARD_UNLOCKED = 4     # isHardUnlocked: the saved flag unlockHard sets when the last level is won
C_SOUND_ON = 10         # isSoundEnabled
C_NARRATOR = 13         # isNarratorText
C_SPEAKER = 14          # isSpeakerText
C_SAME_SPEAKER = 15     # isSameSpeaker
C_SAME_NARRATOR = 16    # isSameNarrator
C_GAME_LINK = 19        # isGameLinkEnabled
C_LANGUAGES = 20        # hasMultipleLanguages
NOT = 128               # added to a condition: it must not hold
NEVER = NOT | C_ALWAYS  # for command 14: the scroller adds it itself while its text goes on (syncAction)

# Targets of processCode
QUIT, SELECTED, HANDLED, BACK = -1, -2, -3, -4

# Events (binding codes that are not commands)
E_TIME, E_KEY, E_LOADED, E_PAUSE, E_LEVEL_OVER, E_MESSAGE, E_DIALOGUE, E_BOOTED = 57, 58, 59, 60, 61, 62, 65, 66

# ----------------------------------------------------------------------------------------------------------------
# Table 1: commands. (place, label as texts/en.txt has it at 14 + command)
LEFT, RIGHT, ENTRY, RIGHT2, CLEAR, FIRE = 0, 1, 2, 3, 4, 5
COMMANDS = {
    0: (FIRE, "OK"),
    6: (FIRE, "Yes"),
    7: (RIGHT, "No"),
    9: (FIRE, "Select"),          # runs the selected list entry
    10: (RIGHT, "Back"),
    12: (RIGHT, "Back"),
    13: (RIGHT, "Skip"),
    14: (FIRE, "More"),           # the scrollers' own command (initScrollers speed 14): next page / whole text
    15: (LEFT, "More"),
    16: (LEFT, "More"),
    17: (RIGHT, "Pause"),
    19: (ENTRY, "Play"),
    20: (ENTRY, "Continue"),
    21: (ENTRY, "Help"),
    23: (ENTRY, "Options"),
    24: (ENTRY, "Resume"),
    25: (ENTRY, "Restart level"),
    26: (ENTRY, "Volume"),        # computeKey/handleVolumeKey: left/right change the volume
    27: (ENTRY, "Language"),
    28: (ENTRY, "Levels"),
    29: (ENTRY, "Help"),
    30: (ENTRY, "Main menu"),
    31: (ENTRY, "About"),
    32: (ENTRY, "Sound"),
    33: (ENTRY, "Reset progress"),
    34: (ENTRY, "More games"),
    38: (ENTRY, "Exit"),
    39: (ENTRY, "Sound on"),
    40: (ENTRY, "Sound off"),
    41: (ENTRY, "Continue"),
    42: (ENTRY, "Normal"),
    43: (ENTRY, "Hard"),
    55: (FIRE, "Select"),         # language screen: drawLanguageMenu draws its own labels
    56: (RIGHT, "Exit"),
}

# ----------------------------------------------------------------------------------------------------------------
# Table 0: screens. Fields: update/leave/enter/first actions, redraw, thread, time (ms), type, scroller slot, text.
NO_THREAD = 255
LOADER = 2  # runThreadTask(2) = loadAll
SCROLL, LIST = 1, 2


def screen(update=0, leave=0, enter=0, first=0, redraw=1, thread=NO_THREAD, time=0, kind=0, slot=0, text=0):
    return [update | leave << 8 | enter << 16 | first << 24,
            redraw | thread << 8 | time << 16,
            kind | slot << 8 | text << 16]


# Loading screens: the update action loads a mode and fires E_LOADED when done.
SCREENS = {
    0: screen(redraw=0),                                 # before initMenu: nothing
    1: screen(enter=A_MENU_MUSIC, kind=LIST),           # main menu (showMainMenu), list of the entries
    2: screen(kind=LIST),                                # pause menu over the game, title 0 "Paused"
    3: screen(kind=SCROLL, slot=0),                      # Sound page: "Sound: on/off" (245/246), text 241
    4: screen(kind=SCROLL, slot=1),                      # About page 1 (texts 9, 10, 250, 251)
    5: screen(update=A_GAME_TICK),                       # the game (showGameScreen: the map, HUD, soft keys)
    6: screen(kind=SCROLL, slot=1),                      # About page 2 (texts 9, 10, 253, 252)
    7: screen(kind=SCROLL, slot=1),                      # VF live link page (62/63 + VF-Live-URL)
    8: screen(kind=SCROLL, slot=1),                      # the same page, reached from the About pages
    9: screen(kind=SCROLL, slot=1),                      # help page over the game (text 65)
    10: screen(enter=A_MENU_MUSIC, kind=LIST),          # Options, title 37
    11: screen(),                                        # "Reset all progress?" (text 12)
    12: screen(time=600),                                # plain screen between the game and the results
    13: screen(),                                        # "Quit the game?" (text 11)
    14: screen(update=A_LOAD_RESET),                     # resets progress while loading (showLoadingText(null))
    15: screen(redraw=0, thread=LOADER, time=300),       # boot: starts loadAll, then the splash
    16: screen(time=1200),                               # About banner (text 45), before the About pages
    17: screen(kind=SCROLL, slot=0),                     # About: version page (text 69 with MIDlet-Version)
    18: screen(update=A_NEXT_LANGUAGE),                  # language choice (drawLanguageMenu)
    19: screen(time=1200),                               # "Mission" banner before the mission texts
    20: screen(kind=SCROLL, slot=0, text=2),             # Help pages, text 65
    21: screen(kind=SCROLL, slot=0, text=5),             # Tips page, text 68
    22: screen(kind=SCROLL, slot=0),                     # "Mission": first narrator text as a page
    23: screen(kind=SCROLL, slot=0),                     # "Mission": the next narrator pages
    24: screen(time=2500),                               # level over banner ("Results", text 242)
    25: screen(kind=LIST),                               # level list (main menu "Levels"), title 42
    26: screen(kind=SCROLL, slot=1),                     # help topic page (70+n title, text 58+n)
    27: screen(kind=LIST),                               # level list over the game (pause "Levels")
    28: screen(kind=SCROLL, slot=1),                     # the help topic page over the game (pause Help, right)
    29: screen(kind=LIST),                               # difficulty, title 243
    30: screen(kind=LIST),                               # level select (showStatus: level name, best score)
    31: screen(kind=SCROLL, slot=1, text=219 - 63),      # over the game: restart the mission? (text 219)
    32: screen(kind=SCROLL, slot=1, text=219 - 63),      # over the game: leave for the chosen level? (219)
    33: screen(kind=SCROLL, slot=0),                     # a mission message (getPendingText)
    34: screen(kind=SCROLL, slot=0),                     # score (text 224)
    35: screen(kind=LIST),                               # first start: "Sound: off" list
    36: screen(kind=LIST),                               # first start: "Sound: on" list
    37: screen(kind=SCROLL, slot=0),                     # mission report (buildSummary)
    38: screen(kind=SCROLL, slot=0),                     # game won (text 244)
    39: screen(update=A_LOAD_1),                         # first load after the language (saved game too)
    40: screen(),                                        # "Quit this mission?" (text 219)
    41: screen(time=600),                                # Options title only, on the way back from a reset
    42: screen(time=300),                                # dialogue: a new speaker's box opens
    43: screen(time=300),                                # dialogue: box opens (intro)
    44: screen(kind=SCROLL, slot=3),                     # dialogue: speaker text, typed
    45: screen(time=300),                                # dialogue: box closes
    46: screen(kind=SCROLL, slot=3),                     # dialogue: same speaker goes on
    47: screen(time=300),                                # dialogue: wipe back to the game
    48: screen(time=300),                                # dialogue: narrator box opens
    49: screen(kind=SCROLL, slot=4),                     # dialogue: narrator text, typed
    50: screen(time=300),                                # dialogue: narrator box closes
    51: screen(kind=SCROLL, slot=4),                     # dialogue: same narrator goes on
    52: screen(time=1500),                               # demo: "Loading" bar filled by the time
    53: screen(kind=SCROLL, slot=0),                     # game link opened/not (62/63 + GameUrl)
    54: screen(),                                        # splash while loadAll runs (updateFrame)
    55: screen(update=A_LOAD_BRIEF),                     # level load from the Levels list, part 1 (entities)
    56: screen(update=A_LOAD_LEVEL, leave=A_DRAW_MAP),                     # level load, part 2 (level frames)
    57: screen(update=A_LOAD_3),                         # back to the menus
    58: screen(update=A_LOAD_3_SAVE),                    # back to the menus, saving
    59: screen(update=A_LOAD_3_SAVE),                    # "Saving..." after the Sound page
    60: screen(update=A_LOAD_3_SAVE),                    # "Saving..." after the level
    61: screen(update=A_LOAD_BRIEF),                     # "Restarting {level}" part 1
    62: screen(update=A_LOAD_LEVEL, leave=A_DRAW_MAP),                     # "Restarting {level}" part 2
    63: screen(update=A_LOAD_BRIEF),                     # "Loading {level}" part 1
    64: screen(update=A_LOAD_LEVEL, leave=A_DRAW_MAP),                     # "Loading {level}" part 2
    65: screen(update=A_LOAD_3_SAVE),                    # "Saving..." after Options
    66: screen(update=A_LOAD_3_SAVE),                    # "Saving..." after the sound question
    67: screen(update=A_LOAD_3),                         # "Loading..." from the pause menu to the main menu
    68: screen(update=A_LOAD_BRIEF),                     # demo load, part 1
    69: screen(kind=LIST),                               # language list in Options, title 41
    70: screen(update=A_LOAD_LANGUAGE),                  # "Please wait..." new language
    71: screen(update=A_LOAD),                           # "Please wait..." texts of the new language
    72: screen(update=A_LOAD_LEVEL, leave=A_DRAW_MAP),                     # demo load, part 2
    73: screen(update=A_LOAD_3_SAVE),                    # "Loading..." after the game is won
}

# ----------------------------------------------------------------------------------------------------------------
# Tables 2/3: sequences. name -> list of (condition, action, target); the last entry must always hold.
SEQUENCES = [
    ("BOOTED", [(C_MUST_CHOOSE_LANGUAGE, A_NONE, 18),       # first start: choose the language
                (C_ALWAYS, A_APPLY_LANGUAGE, 39)]),          # else read its texts and load the menus
    ("SOUND_QUESTION", [(C_SOUND_ON, A_NONE, 36),           # first load done: ask about the sound
                        (C_ALWAYS, A_NONE, 35)]),
    ("DIALOGUE", [(C_SAME_SPEAKER, A_NONE, 46),             # next queued text: the same speaker goes on,
                  (C_SPEAKER, A_NONE, 42),                   # a new speaker opens his box,
                  (C_SAME_NARRATOR, A_NONE, 51),
                  (C_NARRATOR, A_NONE, 48),
                  (C_ALWAYS, A_END_TEXTS, 47)]),             # none left: back to the game
    ("PLAY", [(C_DEMO, A_NEW_LEVEL, 52),                     # demo: level 3 at once
              (C_ALWAYS, A_INTRO_TEXTS, 29)]),               # else the game intro is queued, difficulty
    ("MORE_GAMES", [(C_GAME_LINK, A_GAME_URL, 53),           # GameLinkEnabled: open GameUrl-<lang>
                    (C_ALWAYS, A_LIVE_URL2, 7)]),            # else the VF-Live-URL page
    ("LEVEL_OVER", [(C_DEMO, A_UNLOAD_LEVEL, 57),            # demo: back to the main menu
                    (C_ALWAYS, A_LEVEL_DONE, 60)]),          # else score, unlock, save
    ("MISSION_START", [(C_NARRATOR, A_NONE, 22),              # queued texts: narration as full pages first,
                       (C_ALWAYS, A_NONE, 43)]),              # else the dialogue box
    ("NARRATOR_PAGES", [(C_NARRATOR, A_NONE, 23),             # more narration: next page
                        (C_ALWAYS, A_NONE, 74 + 2)]),         # else on with DIALOGUE (sequence 2)
    ("REPORT_READ", [(7, A_NONE, 38),                        # level 17 (isLevel17): the game is won
                     (C_ALWAYS, A_NONE, 34)]),               # else the score
]
SEQ = {name: 74 + i for i, (name, _) in enumerate(SEQUENCES)}

# ----------------------------------------------------------------------------------------------------------------
# Table 4: bindings: (screen, code, condition, action, target). Key codes are minus the game action:
K_LEFT, K_RIGHT = -2, -5
B = [
    # 15 boot: loadAll runs on its thread; the splash follows
    (15, E_TIME, 0, 0, 54),
    # 54 splash until loadAll is done
    (54, E_BOOTED, 0, 0, SEQ["BOOTED"]),
    # 18 language: up/down (update action), Select, Exit
    (18, 55, 0, A_APPLY_LANGUAGE, 39),
    (18, 56, 0, 0, QUIT),
    # 39 first load -> sound question 35/36 (lists) -> 66 save -> main menu
    (39, E_LOADED, 0, 0, SEQ["SOUND_QUESTION"]),
    (35, 9, 0, 0, SELECTED),
    (35, 39, 0, A_SOUND_ON, 36),
    (35, 41, 0, 0, 66),
    (36, 9, 0, 0, SELECTED),
    (36, 40, 0, A_SOUND_OFF, 35),
    (36, 41, 0, 0, 66),
    (66, E_LOADED, 0, 0, 1),
    # 1 main menu
    (1, 9, 0, 0, SELECTED),
    (1, 12, 0, 0, 13),
    (1, 19, 0, 0, SEQ["PLAY"]),
    (1, 20, 0, 0, 30),
    (1, 21, 0, 0, 20),
    (1, 23, 0, 0, 10),
    (1, 28, 0, 0, 25),
    (1, 31, 0, 0, 16),
    (1, 34, C_GAME_LINK, 0, SEQ["MORE_GAMES"]),        # the game link entry only with GameLinkEnabled (its label is GameLinkName)
    (1, 38, 0, 0, 13),
    # 13 quit the game?
    (13, 6, 0, A_SHUTDOWN, QUIT),
    (13, 7, 0, 0, BACK),
    # help pages 20 -> 21 -> 26 with right, left goes back a page
    (20, 10, 0, 0, BACK),
    (20, 14, NEVER, 0, 0),
    (20, K_RIGHT, 0, 0, 21),
    (21, 10, 0, 0, 1),
    (21, K_RIGHT, 0, 0, 26),
    (21, K_LEFT, 0, 0, BACK),
    (26, 10, 0, 0, 1),
    (26, K_LEFT, 0, 0, BACK),
    # about: banner 16 -> pages 4 -> 6 -> 17 -> 8 (More / right), Back
    (16, E_TIME, 0, 0, 4),
    (4, 12, 0, 0, 1),
    (4, 15, 0, 0, 6),
    (4, K_RIGHT, 0, 0, 6),
    (6, 12, 0, 0, BACK),
    (6, 16, 0, 0, 17),
    (6, K_RIGHT, 0, 0, 17),
    (17, 10, 0, 0, BACK),
    (17, K_RIGHT, 0, A_LIVE_URL, 8),                     # page 8 says whether VF-Live-URL was opened
    (8, 12, 0, 0, BACK),
    # link pages
    (7, 0, 0, 0, BACK),
    (53, 0, 0, 0, BACK),
    # 10 options (volume: left/right on the entry, update action)
    (10, 9, 0, 0, SELECTED),
    (10, 10, 0, 0, 65),
    (10, 26, 0, 0, HANDLED),
    (10, K_LEFT, 0, A_VOLUME, HANDLED),                  # left/right on the Volume entry (handleVolumeKey checks it)
    (10, K_RIGHT, 0, A_VOLUME, HANDLED),
    (10, 27, C_LANGUAGES, 0, 69),
    (10, 32, 0, 0, 3),
    (10, 33, 0, 0, 11),
    (65, E_LOADED, 0, 0, 1),
    # 3 sound page: OK switches, Back saves
    (3, 0, 0, A_TOGGLE_SOUND, HANDLED),
    (3, 12, 0, 0, 59),
    (59, E_LOADED, 0, 0, 10),
    # 11 reset progress?
    (11, 6, 0, 0, 14),
    (11, 7, 0, 0, BACK),
    (14, E_LOADED, 0, 0, 41),
    (41, E_TIME, 0, 0, 10),
    # 69 language list
    (69, 9, 0, 0, 70),
    (69, 10, 0, 0, BACK),
    (70, E_LOADED, 0, 0, 71),
    (71, E_LOADED, 0, 0, 10),
    # 29 difficulty, 30 level select, 25 level list
    (29, 9, 0, 0, SELECTED),
    (29, 10, 0, 0, BACK),
    (29, 42, 0, A_DIFF_NORMAL, 30),
    (29, 43, C_HARD_UNLOCKED, A_DIFF_HARD, 30),
    (30, 9, 0, A_NEW_LEVEL, 63),
    (30, 10, 0, 0, BACK),
    (25, 9, 0, A_NEW_LEVEL, 55),
    (25, 10, 0, 0, BACK),
    # level load: 63 -> 64 -> game (55 -> 56 from the Levels list); the demo: 52 -> 68 -> 72 -> game
    (55, E_LOADED, 0, 0, 56),
    (56, E_LOADED, 0, A_START_LEVEL, 5),
    (63, E_LOADED, 0, 0, 64),
    (64, E_LOADED, 0, A_START_LEVEL, 5),
    (52, E_TIME, 0, 0, 68),
    (68, E_LOADED, 0, 0, 72),
    (72, E_LOADED, 0, A_START_LEVEL, 5),
    # 5 the game
    (5, 17, 0, 0, 2),
    (5, E_PAUSE, 0, 0, 2),
    (5, E_LEVEL_OVER, 0, 0, 24),
    (5, E_MESSAGE, 0, 0, 33),
    (5, E_DIALOGUE, 0, 0, 19),
    (33, 0, 0, A_CLEAR_MESSAGE, 5),
    # dialogue: 19 banner, 43 box opens, then DIALOGUE picks 42/44/46 (speaker) or 48/49/51 (narrator)
    (19, E_TIME, 0, 0, SEQ["MISSION_START"]),
    (43, E_TIME, 0, 0, SEQ["DIALOGUE"]),
    (42, E_TIME, 0, 0, 44),
    (48, E_TIME, 0, 0, 49),
    (47, E_TIME, 0, 0, 5),
    (45, E_TIME, 0, 0, 5),
    (50, E_TIME, 0, 0, 5),
    (44, 0, 0, A_NEXT_TEXT, SEQ["DIALOGUE"]),
    (46, 0, 0, A_NEXT_TEXT, SEQ["DIALOGUE"]),
    (49, 0, 0, A_NEXT_TEXT, SEQ["DIALOGUE"]),
    (51, 0, 0, A_NEXT_TEXT, SEQ["DIALOGUE"]),
    (44, 14, NEVER, 0, 0),
    (46, 14, NEVER, 0, 0),
    (49, 14, NEVER, 0, 0),
    (51, 14, NEVER, 0, 0),
    (44, 13, 0, A_END_TEXTS, 45),
    (46, 13, 0, A_END_TEXTS, 45),
    (49, 13, 0, A_END_TEXTS, 50),
    (51, 13, 0, A_END_TEXTS, 50),
    (22, 0, 0, A_NEXT_TEXT, SEQ["NARRATOR_PAGES"]),
    (22, 13, 0, A_END_TEXTS, 5),
    (23, 0, 0, A_NEXT_TEXT, SEQ["NARRATOR_PAGES"]),
    (23, 13, 0, A_END_TEXTS, 5),
    # 2 pause menu over the game
    (2, 9, 0, 0, SELECTED),
    (2, 10, 0, 0, 5),
    (2, 24, 0, 0, 5),
    (2, 25, 0, 0, 31),
    (2, 26, 0, 0, HANDLED),
    (2, K_LEFT, 0, A_VOLUME, HANDLED),
    (2, K_RIGHT, 0, A_VOLUME, HANDLED),
    (2, 28, 0, 0, 27),
    (2, 29, 0, 0, 9),
    (2, 30, 0, 0, 40),
    (9, 0, 0, 0, BACK),
    # 28 is 26's page over the game (showHelpTopicOverGame draws the game frame): right from the help page 9
    (9, K_RIGHT, 0, 0, 28),
    (28, 10, 0, 0, 2),
    (28, K_LEFT, 0, 0, BACK),
    (31, 6, 0, A_UNLOAD_LEVEL, 61),
    (31, 7, 0, 0, BACK),
    (27, 9, 0, 0, 32),
    (27, 10, 0, 0, BACK),
    (32, 6, 0, A_UNLOAD_LEVEL, 63),
    (32, 7, 0, 0, BACK),
    (61, E_LOADED, 0, 0, 62),
    (62, E_LOADED, 0, A_START_LEVEL, 5),
    (40, 6, 0, A_UNLOAD_LEVEL, 67),
    (40, 7, 0, 0, BACK),
    (67, E_LOADED, 0, 0, 1),
    # level over: 24 banner -> 60 save -> 12 -> 37 report -> 34 score or 38 game won -> 58 save -> level select
    (24, E_TIME, 0, 0, SEQ["LEVEL_OVER"]),
    (60, E_LOADED, 0, 0, 12),
    (12, E_TIME, 0, 0, 37),
    (37, 0, 0, 0, SEQ["REPORT_READ"]),
    (34, 0, 0, A_UNLOAD_LEVEL, 58),
    (38, 0, 0, A_UNLOAD_LEVEL, 73),
    (73, E_LOADED, 0, 0, 1),
    (57, E_LOADED, 0, 0, 1),
    (58, E_LOADED, 0, 0, 30),
]

# ----------------------------------------------------------------------------------------------------------------
# Tables 5/6/7: modes. Loading masks: 1 menus, 2 (with 1) menus after a game, 4 level briefing (with 1 and a level
# group bit 21..24), 8 the game (with 1 and a level bit 7..20), 16 alone, 32 (with 1 and 2).
ALL_MODES = -1   # every mode: loaded at the first load and never dropped
TEXT_COUNT, FRAME_COUNT, AUDIO_SLOTS = 254, 83, 10
# Music: the even slots are played (playMusic), they loop; the odd ones are never played.
AUDIO = {0: (ALL_MODES, 1), 2: (ALL_MODES, 1), 4: (ALL_MODES, 1), 6: (ALL_MODES, 1), 8: (ALL_MODES, 1)}


# ----------------------------------------------------------------------------------------------------------------
def s16(v):
    """target or code as the signed 16-bit field above bit 16"""
    return v & 0xFFFF if v >= 0 else v


def pack(cond, action, target):
    return cond | action << 8 | target << 16


def tables():
    t = {}
    t[0] = [SCREENS.get(s, screen(redraw=0)) for s in range(74)]
    t[1] = [[COMMANDS.get(c, (LEFT, ""))[0]] for c in range(64)]
    t[2], t[3] = [], []
    for name, entries in SEQUENCES:
        t[2].append([len(t[3])])
        for cond, action, target in entries:
            assert target >= 0, name
            t[3].append([pack(cond, action, target)])
    t[4] = [[screen_id | code << 16, pack(cond, action, target)] for screen_id, code, cond, action, target in B]
    t[5] = [[ALL_MODES] for _ in range(TEXT_COUNT)]
    t[6] = [[ALL_MODES] for _ in range(FRAME_COUNT)]
    t[7] = [list(AUDIO.get(i, (0, 0))) for i in range(AUDIO_SLOTS)]
    if db_game is not None:
        for k, rows in sorted(db_game.TABLES.items()):
            t[k] = rows
    return t


def to_s32(v):
    v &= 0xFFFFFFFF
    return v - (1 << 32) if v & 0x80000000 else v


def width(v):
    """bytes needed for v, the first byte being signed"""
    for w in range(5):
        if w == 0 and v == 0:
            return 0
        if w and -(1 << (8 * w - 1)) <= v < (1 << (8 * w - 1)):
            return w
    raise ValueError(v)


def column_widths(rows):
    cols = len(rows[0]) if rows else 1
    return [max([width(to_s32(r[c])) for r in rows] + [0]) for c in range(cols)]


def encode(tabs):
    count = max(tabs) + 1
    out = bytearray(b"\0\0\0") + bytes([count])
    for k in range(count):
        rows = tabs.get(k, [])
        ws = column_widths(rows)
        out += bytes([len(ws)]) + bytes(ws) + struct.pack(">H", len(rows))
        for r in rows:
            assert len(r) == len(ws), (k, r)
            for v, w in zip(r, ws):
                out += (to_s32(v) & ((1 << (8 * w)) - 1)).to_bytes(w, "big") if w else b""
    return bytes(out)


def build(out_dir):
    data = encode(tables())
    assert len(data) <= 65 * 1024
    with open(os.path.join(out_dir, "db"), "wb") as f:
        f.write(data)


if __name__ == "__main__":
    build(os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "resources"))

"""The game's own number tables of /db: tables 8..13 (tables 0..7 are the menu tables of db.py).

Read with AppTHQdahc.getTableValue(table, row, col); none of these tables is sized with getTableRowCount.
Units used below:
  px    - screen pixels of the 13-pixel map tiles; the code turns them into map units with toMapUnits()
  ticks - game ticks of frameDelay = 75 ms
  pts   - score points (awardScore multiplies by 1.5 on the hard difficulty)
db.py writes TABLES after its own tables; column_widths() gives the byte width each column needs
(loadDbTables reads the first byte of a value signed and the others unsigned, big endian).
"""

# ---------------------------------------------------------------------------------------------------------------
# Table 8: the level's limit, getLevelLimit() = getTableValue(8, getCurrentLevel(), difficulty == 0 ? 0 : 1).
# row = level 0..17 (getCurrentLevel(); the demo plays level 3); col 0 = normal, col 1 = hard difficulty.
# Phases 0/1 (script op 39 sets the phase): the number of escaped units (escapedCount) allowed; one more loses the
#   level (isMissionFailed, showHudMessage slot 0 "{0} escaped").
# Phase 2 (levels 8 and 13, the "cargo" levels): the quota; setGamePhase(2) starts enemyCount at it, the summary
#   shows getLevelLimit() - enemyCount and pays 300 per unit over the quota (getExtraCargoBonus).
# Level captions 92+i show it in "{0}" (buildCaption).
ESCAPES = [  # (normal, hard)
    (5, 3), (5, 3), (5, 3), (5, 3), (5, 3), (5, 3),        # levels 0-5
    (4, 2), (4, 2), (5, 8), (4, 2), (4, 2), (4, 2),        # levels 6-11 (8: quota)
    (3, 1), (5, 8), (3, 1), (3, 1), (3, 1), (3, 1),        # levels 12-17 (13: quota)
]
TABLE_8 = [list(r) for r in ESCAPES]

# ---------------------------------------------------------------------------------------------------------------
# Table 9: the moving units (entities 60..89), row = unit type as spawnUnit gets it from the mission scripts.
#   col 0: size in px (spawnUnit: toMapUnits(size) for the unit's bounds; corpse effect 47 of a killed unit;
#          row 0 also sizes type 9 after raiseAlarm, the hero's death effect and initMapImage's halfHeroSize)
#   col 1: hit points (unitHitPoints, a byte): damageEnemy takes 1 per hit, damageHero takes 4 per hit;
#          row 10 col 1 is also read by resetLevelStats into startingLives (the boss's health for the level).
TABLE_9 = [
    # size px, hit points
    [9, 12],   # 0  hero (activeIndex): 3 hits of 4
    [9, 1],    # 1  enemy soldier (types < 6 answer alerts and fire at the hero)
    [9, 1],    # 2  enemy soldier
    [9, 2],    # 3  enemy soldier
    [9, 2],    # 4  enemy soldier (script kind 8 is spawned as type 4)
    [10, 3],   # 5  enemy heavy soldier
    [10, 2],   # 6  enemy (weapon 5 shots pass through types >= 6)
    [13, 5],   # 7  large unit drawn with entry 49, 3 s safe after each hit
    [9, 1],    # 8  guard: becomes type 9 when the alarm is raised
    [9, 2],    # 9  alerted guard (raiseAlarm gives it the hero's size)
    [12, 10],  # 10 boss (bossUnit): three-way shots, 5 s safe after each hit
]

# ---------------------------------------------------------------------------------------------------------------
# Table 10: combo multiplier, row = min(comboCount, 10) (kills less than 2 s apart; registerKill runs before each
#   killScore, so rows 1..10 are the ones met; row 0 is there for safety).
#   col 0: multiplier in tenths: killScore = points * value / 10.
TABLE_10 = [[10], [10], [12], [15], [20], [25], [30], [35], [40], [45], [50]]

# ---------------------------------------------------------------------------------------------------------------
# Table 11: weapons, row = weapon = projectile type - 62 (setWeapon from script op, fireWeapon, projectile hits,
#   damageEnemy(enemy, weapon), killScore(weapon)).
#   col 0: flags - 1: destroys the map object it hits; 2: damages the unit it hits;
#                  4: is removed when it hits a map object; 8: is removed when it hits a unit
#   col 1: reload time in ticks (setWeapon: actionDelayMax, counted down once per tick by updateWeapons)
#   col 2: projectile size in px (fireWeapon/fireChainShot: toMapUnits(size)); the code's own shots use 2..3 px
#   col 3: points for a kill with it (killScore; an explosion kill without weapon gives the code's 50)
TABLE_11 = [
    # flags, reload, size, points
    [2 | 4 | 8, 8, 4, 100],      # 0 chain shot (type 62): jumps on while power > 30, breaks objects at power >= 50
    [2 | 4 | 8, 4, 3, 50],       # 1 straight shot (type 63)
    [1 | 2 | 4 | 8, 13, 5, 75],  # 2 rocket (type 64): explodes on any hit; also the points of a cashed-in item
    [0, 20, 6, 100],             # 3 strike: no projectile (fireWeapon fires none); strikeEnemy kills with weapon 3
    [2 | 4 | 8, 8, 4, 75],       # 4 swarm (type 66): also sets the unit hit to action 9
    [2 | 4 | 8, 0, 2, 50],       # 5 boss's three-way shot (type 67, fired with size 2): hurts the hero by 4
]

# ---------------------------------------------------------------------------------------------------------------
# Text colour / speaker index of queued story texts (queueText(textId, colour)): the index into paletteA
# (0..4, the box colour) and the portrait of drawSpeakerPortrait: 0 = narrator (entry 53), 1 = speaker one (54),
# 2 = speaker two (55), 3 and 4 = no portrait.  raiseAlarm queues 177/178/179 itself with 0/2/0.

# Table 12: the 4 texts of the level intro, row i = text 212 + i (queueIntroTexts).
#   col 0: colour / speaker index
TABLE_12 = [[0], [1], [2], [0]]

# Table 13: the story texts the mission scripts queue (script ops 11 and 16: text 122 + first + k),
#   row = text id - 122, rows for texts 122..211 (the texts below the intro texts 212..215).
#   col 0: colour / speaker index. Narrator unless listed in SPEAKERS.
STORY_FIRST, STORY_LAST = 122, 211
SPEAKERS = {177: 0, 178: 2, 179: 0}  # text id -> speaker index (the alarm lines, as raiseAlarm colours them)
TABLE_13 = [[SPEAKERS.get(t, 0)] for t in range(STORY_FIRST, STORY_LAST + 1)]

TABLES = {8: TABLE_8, 9: TABLE_9, 10: TABLE_10, 11: TABLE_11, 12: TABLE_12, 13: TABLE_13}


def column_widths(rows):
    """Smallest byte width per column that holds every value (first byte signed, as loadDbTables reads it)."""
    widths = []
    for c in range(len(rows[0])):
        w = 1
        for r in rows:
            while not -(1 << (8 * w - 1)) <= r[c] < (1 << (8 * w - 1)):
                w += 1
        widths.append(w)
    return widths


def _check():
    for n, rows in TABLES.items():
        assert rows and all(len(r) == len(rows[0]) for r in rows), n
        assert all(isinstance(v, int) for r in rows for v in r), n
        assert len(rows) < 65536
    assert len(TABLE_8) == 18 and len(TABLE_9) == 11 and len(TABLE_10) == 11 and len(TABLE_11) == 6
    assert all(0 <= r[0] <= 4 for r in TABLE_12 + TABLE_13)  # paletteA has 5 colours
    assert all(r[1] < 128 for r in TABLE_9)                   # stored in a byte


_check()

if __name__ == "__main__":
    for n, rows in sorted(TABLES.items()):
        print(n, len(rows), "rows", column_widths(rows), rows[:3])

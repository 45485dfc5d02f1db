"""The music resource "/music", read by AppTHQdahc.loadAudioHeaders / openAudioStream / loadNextAudio.

Layout (big-endian, as DataInputStream reads it):
    3 header bytes (skipped by the reader), entry count (u16),
    then per entry: clip id (u8), the clip whose data it shares (s8, -1 = its own data),
    data length (u16), that many bytes of a Standard MIDI File (played as "audio/midi").

Ten clip slots 0..9. The code plays only the even ones (playMusic callers):
    0  playMenuMusic (menus, backToMenu)
    2  playAlternateMusic, and levels 9, 13, 14 (playLevelMusic)
    4  the other levels (playLevelMusic's default)
    6  levels 2, 5, 8, 11, 17
    8  levels 0, 4, 6, 12
The odd slots are never played by the code; they hold short one-shot jingles.
Which slots are loaded on which screen (mask) and which loop is db table 7 (columns 0 and 1), not this file.
"""
import os
import struct

# A melody is "NOTE:LENGTH" tokens: NOTE like C4, F#5, Bb3 (C4 = MIDI 60) or R for a rest; LENGTH in eighth notes.
# tempo in beats (quarter notes) per minute; program = General MIDI instrument number (0-based).
TRACKS = {
    0: dict(tempo=120, program=0,  # menu theme, piano, 6 s
            melody="C4:2 E4:2 G4:2 C5:2 B4:2 G4:2 A4:2 F4:2 G4:4 C4:4"),
    1: dict(tempo=150, program=56, melody="G4:1 C5:1 E5:1 G5:3 R:2"),  # trumpet fanfare, 1.6 s
    2: dict(tempo=100, program=48,  # alternate theme, strings, minor, 7.2 s
            melody="A3:2 C4:2 E4:2 A4:4 G4:2 F4:2 E4:2 D4:2 E4:6"),
    3: dict(tempo=140, program=9, melody="E5:1 C5:1 G4:1 C4:3 R:2"),  # glockenspiel, falling, 1.7 s
    4: dict(tempo=140, program=81,  # level theme, saw lead, 6.9 s
            melody="D4:1 D4:1 F4:2 D4:1 D4:1 G4:2 D4:1 D4:1 A4:2 G4:2 F4:2 "
                   "D4:1 D4:1 F4:2 D4:1 D4:1 G4:2 A4:2 C5:2 D5:4"),
    5: dict(tempo=120, program=0, melody="C5:1 G4:1 E4:1 C4:1 G3:4"),  # piano, down, 2 s
    6: dict(tempo=160, program=29,  # level theme, overdriven guitar, 6.8 s
            melody="E3:1 E3:1 G3:1 E3:1 A3:2 G3:2 E3:1 E3:1 G3:1 E3:1 B3:2 A3:2 "
                   "E3:1 E3:1 G3:1 E3:1 A3:2 B3:2 D4:2 B3:2 E4:4 R:4"),
    7: dict(tempo=120, program=73, melody="A4:1 B4:1 C#5:1 E5:1 A5:4"),  # flute, up, 2 s
    8: dict(tempo=90, program=19,  # level theme, organ, slow, 8 s
            melody="F3:2 A3:2 C4:4 Bb3:2 D4:2 C4:4 E4:2 G4:2 F4:4"),
    9: dict(tempo=100, program=47, melody="C3:2 C3:2 G2:4 R:2"),  # timpani, 3 s
}

# Slots whose entry shares another slot's data (slot: shared slot). None now: every slot has its own track.
LINKS = {}

TICKS = 96  # ticks per quarter note (the MThd division); an eighth is TICKS // 2
NOTE_NAMES = {"C": 0, "D": 2, "E": 4, "F": 5, "G": 7, "A": 9, "B": 11}


def note_number(name):
    """C4 -> 60, F#5 -> 78, Bb3 -> 58."""
    key = NOTE_NAMES[name[0]]
    rest = name[1:]
    if rest[0] == "#":
        key, rest = key + 1, rest[1:]
    elif rest[0] == "b":
        key, rest = key - 1, rest[1:]
    return 12 * (int(rest) + 1) + key


def vlq(n):
    """A MIDI variable-length quantity: 7 bits a byte, high bit set on all but the last."""
    out = [n & 0x7F]
    n >>= 7
    while n:
        out.insert(0, 0x80 | (n & 0x7F))
        n >>= 7
    return bytes(out)


def midi_file(tempo, program, melody):
    """A format 0 Standard MIDI File with one track on channel 0."""
    events = bytearray()
    events += vlq(0) + b"\xff\x51\x03" + (60000000 // tempo).to_bytes(3, "big")  # tempo: microseconds a beat
    events += vlq(0) + bytes([0xC0, program])  # program change
    wait = 0  # ticks since the last event (rests add to it)
    for token in melody.split():
        name, eighths = token.split(":")
        ticks = int(eighths) * TICKS // 2
        if name == "R":
            wait += ticks
            continue
        key = note_number(name)
        events += vlq(wait) + bytes([0x90, key, 100])  # note on, velocity 100
        events += vlq(ticks) + bytes([0x80, key, 0])  # note off
        wait = 0
    events += vlq(wait) + b"\xff\x2f\x00"  # end of track
    header = b"MThd" + struct.pack(">IHHH", 6, 0, 1, TICKS)
    return header + b"MTrk" + struct.pack(">I", len(events)) + bytes(events)


def build(out_dir):
    slots = sorted(set(TRACKS) | set(LINKS))
    out = bytearray(3)  # header bytes, unused by the reader
    out += struct.pack(">H", len(slots))
    for slot in slots:
        if slot in LINKS:
            data, link = b"", LINKS[slot]
        else:
            data, link = midi_file(**TRACKS[slot]), -1
        out += struct.pack(">BbH", slot, link, len(data)) + data
    with open(os.path.join(out_dir, "music"), "wb") as f:
        f.write(out)


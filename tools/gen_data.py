#!/usr/bin/env python3
"""Writes the game's data files and placeholder resources under src/main/resources/bin/.

Images are blank (one flat colour), sounds are one short note or silence. The .bin files hold
only what their readers consume; every offset table is computed from the real record lengths.
Run from the project root: python3 tools/gen_data.py
"""
import os
import struct
import zlib

import menus_data

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources', 'bin')


def write(name, data):
    path = os.path.join(OUT, name)
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, 'wb') as f:
        f.write(data)


def png(w, h, rgba=(96, 96, 96, 255)):
    """A w x h image of one colour (RGBA, 8 bits), or of side-by-side blocks of colours."""
    def chunk(kind, body):
        return struct.pack('>I', len(body)) + kind + body + struct.pack('>I', zlib.crc32(kind + body) & 0xffffffff)
    colours = rgba if isinstance(rgba, list) else [rgba]
    row = b'\x00' + b''.join(bytes(colours[x * len(colours) // w]) for x in range(w))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 6, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(row * h)) + chunk(b'IEND', b''))


def midi(note=60):
    """A type-0 MIDI file playing one note."""
    track = bytes([0, 0x90, note, 96, 0x60, 0x80, note, 0, 0, 0xff, 0x2f, 0])
    return b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96) + b'MTrk' + struct.pack('>I', len(track)) + track


def wav(samples=800, rate=8000):
    """8-bit mono silence."""
    data = bytes([128]) * samples
    return (b'RIFF' + struct.pack('<I', 36 + len(data)) + b'WAVEfmt '
            + struct.pack('<IHHIIHH', 16, 1, 1, rate, rate, 1, 8) + b'data' + struct.pack('<I', len(data)) + data)


def art():
    # Splash screens (SplashScreen.loadImages, loadMoreGame).
    write('sp/gamelogo.png', png(160, 80, (40, 60, 120, 255)))
    write('sp/soundAsk.png', png(240, 40, (60, 60, 60, 255)))
    for i in range(6):
        write('sp/logo%d.png' % i, png(40, 40, (120 + i * 20, 80, 40, 255)))
    write('sp/bg.png', png(240, 320, (20, 20, 40, 255)))
    write('sp/logo51.png', png(40, 20, (200, 160, 40, 255)))
    write('sp/logo52.png', png(40, 20, (160, 200, 40, 255)))
    write('sp/moreGame.png', png(200, 120, (30, 80, 30, 255)))
    write('sp/logo_soud.wav', wav())
    # Menus (Frames): trail dots, skill cover, option mark, digit strips, soft keys.
    for i in range(4):
        write('ui%d.png' % i, png(6 - i, 6 - i, (255, 220 - i * 40, 80, 255)))
    write('ui4.png', png(36, 36, (0, 0, 0, 160)))
    write('ui5.png', png(8, 8, (255, 255, 0, 255)))
    # Digit strips as wide as Frames reads them: ten 7-pixel digits, then '/' at 70 and a glyph at
    # 75 (11 wide) in ui6; the sign at 70 and a glyph at 77 (12 wide) in ui7 and ui8.
    for i, c, w in ((6, (255, 255, 255, 255), 86), (7, (80, 255, 80, 255), 89), (8, (255, 80, 80, 255), 89)):
        write('ui%d.png' % i, png(w, 7, c))
    write('ui9.png', png(40, 20, (60, 160, 60, 255)))
    write('ui10.png', png(40, 20, (160, 60, 60, 255)))
    # Map view (MapView.paint): frame; cell tiles (plain, stronghold taken, other); the hero's mark
    # (two blink frames); right and left arrows (two frames each); the arrows' tail.
    write('ditu.png', png(220, 160, (30, 50, 90, 255)))
    write('ditu1.png', png(60, 25, [(120, 120, 120, 255), (220, 60, 60, 255), (60, 120, 200, 255)]))
    write('ditu2.png', png(14, 15, [(255, 255, 0, 255), (255, 140, 0, 255)]))
    write('ditu3.png', png(22, 10, [(255, 255, 255, 255), (200, 200, 200, 255)]))
    write('ditu4.png', png(22, 10, [(255, 255, 255, 255), (200, 200, 200, 255)]))
    write('ditu5.png', png(10, 10, (200, 200, 200, 255)))
    # Panel frame (ScreenEffects.drawPanelFrame): edge tiles every 3 pixels and four corners.
    write('edge0.png', png(9, 3, (110, 70, 30, 255)))
    write('edge1.png', png(3, 9, (110, 70, 30, 255)))
    for i in range(4):
        write('corner%d.png' % i, png(16, 16, (230, 190, 60, 255)))
    # Weather: ghost flames (four 16x22 frames within 50x60), fireflies (two 12x13 frames), clouds.
    write('ghostfire.png', png(50, 60, (120, 200, 255, 200)))
    write('firefly.png', png(24, 13, [(200, 255, 80, 255), (120, 160, 40, 255)]))
    write('firefly1.png', png(24, 13, [(255, 200, 80, 255), (160, 120, 40, 255)]))
    write('cloud.png', png(240, 12, (230, 230, 240, 96)))
    # Music tracks (MusicPlayer.trackFiles).
    for i, name in enumerate(['mid1', 'mid2', '1', '2', '3', 'last_boss', 'gameover', 'endgame']):
        write(name + '.mid', midi(60 + i))


# ---------------------------------------------------------------- binary helpers

def s8(v): return struct.pack('>b', v)
def u8(v): return struct.pack('>B', v & 0xff)
def s16(v): return struct.pack('>h', v)
def s32(v): return struct.pack('>i', v)
def shorts(vs): return b''.join(s16(v) for v in vs)


def utf(text):
    b = text.encode('utf-8')
    return struct.pack('>H', len(b)) + b


def offsets(records):
    """Byte offsets of each record from the first, plus the end."""
    out, pos = [], 0
    for r in records:
        out.append(pos)
        pos += len(r)
    return out + [pos]


# ---------------------------------------------------------------- image records (Animation)

def image_record(w, h, rgba, rects):
    """s16 rect count; (s16 x, y, w, h) each; s32 PNG length; PNG."""
    data = png(w, h, rgba)
    return s16(len(rects)) + b''.join(shorts(r) for r in rects) + s32(len(data)) + data


# ---------------------------------------------------------------- sprite definitions (LevelData)

def sprite_def(images, frames, anims):
    """images: record ids. frames: (parts, body box or None, attack box or None); a part is
    (image slot, transform, rect, dx, dy). anims: (loop, entries); an entry is
    (frame, ticks, vx, vy, ax, ay, event, reaction anim, dx, effect, target frame)."""
    bodies, attacks, tile_data, paths, tile_offsets = [], [], b'', [], [0]
    for parts, body, attack in frames:
        tile_data += s8(-1 if body is None else len(bodies)) + s8(-1 if attack is None else len(attacks))
        if body is not None:
            bodies.append(body)
        if attack is not None:
            attacks.append(attack)
        for slot, transform, rect, dx, dy in parts:
            paths.append(slot << 28 | transform << 24 | rect << 16 | (dx & 0xff) << 8 | (dy & 0xff))
        tile_offsets.append(len(paths))
    cells, values, script, name_offsets, loops = [], [], b'', [0], b''
    for loop, entries in anims:
        loops += u8(loop)
        for f, ticks, vx, vy, ax, ay, event, reaction, dx, effect, target in entries:
            cells += [f, ticks]
            values.append((reaction & 0xff) << 24 | (dx & 0xff) << 16 | (effect & 0xff) << 8 | (target & 0xff))
            script += s8(vx) + s8(vy) + s8(ax) + s8(ay) + u8(event)
        name_offsets.append(len(cells) // 2)
    out = s16(len(images)) + shorts(images)
    out += s16(0) * len(images)                      # itemLinks: none
    out += s8(0) * len(images)                       # altLinks: none
    out += s16(len(values)) + b''.join(s32(v) for v in values)
    out += s16(len(frames)) + tile_data + u8(0) * len(frames) + shorts(tile_offsets)
    out += s16(len(paths)) + b''.join(s32(v) for v in paths)
    out += s16(len(anims)) + loops + u8(0) * len(anims) + shorts(name_offsets)
    out += s16(len(cells) // 2) + shorts(cells)
    out += s16(len(bodies)) + s16(len(attacks)) + b''.join(shorts(b) for b in bodies + attacks)
    out += s16(len(script) // 5) + script
    return out


def entry(frame, ticks=2, vx=0, vy=0, ax=0, ay=0, event=0, reaction=5, dx=0, effect=0, target=0):
    return (frame, ticks, vx, vy, ax, ay, event, reaction, dx, effect, target)


def simple_object(image, w, h, anim_count, attack_anims=()):
    """One image, drawn with its foot at the origin; every animation shows it for two frames,
    and the animations in attack_anims have an attack box on their second frame."""
    body = (-w // 2, -h, w // 2, 0)
    hit = (0, -h, w, -h // 3)
    frames = [([(0, 0, 0, -w // 2, -h)], body, None), ([(0, 0, 0, -w // 2, -h)], body, hit)]
    anims = []
    for a in range(anim_count):
        anims.append((1, [entry(0), entry(1 if a in attack_anims else 0)]))
    return sprite_def([image], frames, anims)


def hero_object():
    """The hero (objects 0-2, one per role): the animations BattleHero plays, by id. Motion (vx, vy,
    ax, ay) is taken from an animation's first entry when it starts; the body is yellow, a red blade
    shows the attack box, grey is hurt, cyan a skill, orange the charge."""
    body = (-12, -40, 12, 0)

    def pose(slot, hit=None):
        parts = [(slot, 0, 0, -12, -40)] + ([(1, 0, 0, 12, -26)] if hit else [])
        return parts, body, hit
    # Attack boxes start at the body's front edge: applyContact tests every actor, the hero too.
    frames = [pose(0), pose(0, (12, -38, 40, -4)), pose(2), pose(3), pose(3, (12, -60, 100, 0)), pose(4),
              pose(4, (12, -44, 60, 0))]
    once, loop = 0, 1

    def strike(f0, f1, hits=1, dx=0):
        return [entry(f0, 2)] + [entry(f1, 3, dx=dx)] * hits + [entry(f0, 3)]
    anims = {0: (once, [entry(2, 3, vx=-2, ay=1), entry(2, 3)]),         # hurt
             1: (once, [entry(2, 4, vx=-3, vy=-4, ay=1), entry(2, 4)]),  # knocked back (also in the air)
             2: (once, [entry(2, 3)]),
             3: (loop, [entry(0, 4), entry(0, 4)]),                       # idle
             4: (loop, [entry(0, 3, vx=3), entry(0, 3)]),                 # walk
             5: (once, [entry(0, 2, vx=2)] + [entry(0, 2)] * 2),          # slide after a long walk
             6: (once, [entry(0, 1)]),                                    # jump start
             7: (loop, [entry(0, 2, vy=-13, ay=1), entry(0, 2)]),         # rise
             8: (loop, [entry(0, 2, vy=-9, ay=1), entry(0, 2)]),          # second jump in the air
             9: (loop, [entry(0, 2, ay=1), entry(0, 2)]),                 # fall
             10: (loop, [entry(0, 2, vx=4, vy=-11, ay=1), entry(0, 2)]),  # diagonal jump
             11: (loop, [entry(0, 2, vx=6, vy=-4, ay=1), entry(0, 2)]),   # dash in the air
             12: (once, [entry(0, 2), entry(0, 2)]),                      # coming down, held
             15: (once, [entry(0, 4), entry(0, 4)]),                      # hard landing
             16: (once, strike(0, 1, dx=1)), 17: (once, strike(0, 1, dx=1)), 18: (once, strike(0, 1, dx=2)),
             19: (once, [entry(3, 3)] * 3), 20: (once, strike(3, 4, 2)),  # skill of key 0
             21: (once, [entry(3, 3)] * 3), 22: (once, strike(3, 4, 2)),  # skill of key 9
             23: (once, [entry(3, 3)] * 3), 24: (once, strike(3, 4, 2)),  # skill of key 7
             25: (once, strike(0, 1)),                                    # attack in the air
             26: (once, [entry(2, 4, ay=1)] + [entry(2, 4)] * 4),         # death
             27: (loop, [entry(5, 2), entry(0, 2)]),                      # charging
             28: (once, strike(5, 6, dx=3)),                              # charged strike
             29: (once, [entry(2, 6), entry(2, 6)]),                      # down after a knock-back
             30: (once, [entry(0, 4)]),                                   # item use
             # Scenes 1 and 2 (BattleHero.modeStart/modeEnd, action 11): enter, stance, move, combo,
             # three skills.
             32: (once, [entry(0, 4)]), 33: (loop, [entry(0, 4), entry(0, 4)]), 34: (loop, [entry(0, 2)]),
             35: (once, strike(0, 1)), 36: (once, strike(0, 1)), 37: (once, strike(0, 1)),
             38: (once, [entry(3, 3)] * 3), 39: (once, strike(3, 4, 2)), 40: (once, [entry(3, 3)] * 3),
             41: (once, strike(3, 4, 2)), 45: (once, [entry(3, 3)] * 3), 46: (once, strike(3, 4, 2))}
    return sprite_def([0, 1, 3, 4, 6], frames, [anims.get(a, (loop, [entry(0, 2)])) for a in range(47)])


def effect_object():
    """Object 5 (GameData.effectAnimIndex): the effects the hero's hits and skills spawn, each played
    once: 0-3 hit sparks, 4-5 critical hits, 6 the screen effect, 9 the skill flash (centred; when it
    ends the skill strikes), 10 level-up."""
    frames = [([(0, 0, 0, -8, -16)], (-8, -16, 8, 0), None), ([(1, 0, 0, -48, -48)], None, None)]
    anims = [(0, [entry(0, 2), entry(0, 2)])] * 12
    anims[4] = anims[5] = (0, [entry(0, 3)] * 3)
    anims[9] = (0, [entry(1, 3)] * 4)
    return sprite_def([2, 5], frames, anims)


# ---------------------------------------------------------------- the game's content
# Each part of the game adds its entries by index; indexes are grouped so the parts stay apart:
#   RECORDS (sprite images): 0-9 hero and effects, 10-19 monsters, 20-29 objects and people
#   OBJECTS (sprite definitions): 0-2 hero forms, 3 damage digits, 4 item icons, 5 effects,
#     6-9 and 20-29 monsters, 10 companion, 11-19 objects and people, 30 the lantern (events)
#   TYPES: 0 hero, 1-19 monsters, 20-39 objects, 40-49 effects and shots
#   STATS (kk.bin table A): 0-2 hero roles, 3- monsters
#   SCENES: 0 first field, 1 opening, 2 ending, 3 town, 12 boss arena; rows 0-6 of every scene
#     are the shared rows of common_rows()

RECORDS = {}
OBJECTS = {}
TYPES = {}
STATS = {}
SCENES = {}


def scene(index, cols, rows, chapter=0, track=2, flags=0):
    """A scene: its map size, level flags (2, 4 backdrops; 8 sky; 1, 16, 32, 64 weather), chapter
    (GameState.levelIndex) and music track. The flags word holds the flags in its low byte, the
    chapter in the next and the track above. Parts add their object definitions and rows."""
    SCENES[index] = dict(cols=cols, height=rows, flags=flags | chapter << 8 | track << 16,
                         objects=set(), rows=common_rows(), groups=[])
    return SCENES[index]


def row(type_id, x, y, anim=0, params=None, action=0, status=0):
    """One placed object: 32 shorts: 0 type, 2 status, 3 action, 5 event (-1 none), 7 animation,
    8, 9 foot position, 10-13 trigger box, 15-29 parameters. A template (an object only spawned
    from) has an empty trigger box."""
    r = [0] * 32
    r[0], r[2], r[3], r[5], r[7], r[8], r[9] = type_id, status, action, -1, anim, x, y
    if x >= 0:
        r[10:14] = [x - 16, y - 48, x + 16, y]
    for col, v in (params or {}).items():
        r[col] = v
    return r


def template(type_id, anim=0, params=None):
    return row(type_id, -1, -1, anim, params)


def common_rows():
    """Rows 0-6 of every scene: the hero's row (1) and the templates its columns name."""
    return [template(40, 0, {16: 3}),                        # 0 shot of the follower (mode 3)
            row(0, 40, 320, 0, {15: 2, 16: 6, 17: 3, 18: 3, 19: 5}),  # 1 the hero
            template(41),                                    # 2 hit effect
            template(42),                                    # 3 item drop
            template(43),                                    # 4 money drop
            template(44),                                    # 5 follower
            template(42)]                                    # 6 boss drop


def place(scene_index, r):
    """Adds row r to a scene, with its type's sprite definition; returns the row's index."""
    sc = SCENES[scene_index]
    sc['rows'].append(r)
    return len(sc['rows']) - 1


def content():
    """The scenes and what stands in them."""
    scene(0, 60, 22, 0, 2, 0)['ladder'] = 13                 # first field, a ladder step by the ledge
    scene(1, 16, 22, 0, 2, 8)                                # opening, under the sky layers
    scene(2, 16, 22, 0, 7, 8)                                # ending, under the sky layers
    scene(3, 45, 22, 0, 3, 2)                                # town, with a backdrop (MapRenderer.levelSizes: 720 wide)
    RECORDS.update({0: (24, 40, (230, 200, 60, 255)), 1: (22, 6, (220, 40, 40, 255)), 3: (24, 40, (150, 150, 160, 255)),
                    4: (24, 40, (80, 220, 230, 255)), 5: (96, 96, (255, 255, 200, 140)), 6: (24, 40, (240, 140, 40, 255)),
                    2: (16, 16, (255, 255, 255, 255)),
                    10: (24, 32, (200, 60, 60, 255)), 20: (20, 40, (60, 160, 200, 255))})
    for i in range(3):
        OBJECTS[i] = hero_object()                           # hero forms
    OBJECTS[3] = simple_object(2, 16, 16, 40)                # damage digits
    OBJECTS[4] = simple_object(2, 16, 16, 38)                # item icons
    OBJECTS[5] = effect_object()                             # effects
    OBJECTS[10] = simple_object(20, 20, 40, 4)               # companion
    TYPES[0] = (0, 0, 0, 0, 0)                               # the hero: not among the targets its side scans (flag 1)
    for t, kind in ((40, 4), (41, 1000), (42, 7), (43, 8), (44, 502)):
        TYPES[t] = (5, kind, 0, 0, 0)
    # The hero's roles: at level L, HP 100 + 20 (L - 1), MP 50 + 10 (L - 1), attack 10 + 2 (L - 1), and
    # 100 + 50 (L - 1) exp to the next level.
    STATS[0] = [[0, 0, 2000, 10000], [0, 0, 0, 10000], [0, 0, 1000, 5000], [0, 0, 0, 5000], [0, 0, 200, 1000]] \
        + [[0, 0, 0, 1000]] * 6 + [[0, 0, 5000, 10000]]
    for i in (1, 2):
        STATS[i] = STATS[0]
    # Town: the choice NPC (kind 109, invisible until opened; anim 0 frame n is row n: 0 the shop,
    # 1 the quest list; anim 9 the cursor) and a shopkeeper drawn where it stands.
    RECORDS.update({21: (80, 18, (200, 170, 90, 255)), 22: (80, 18, (90, 170, 200, 255)),
                    23: (6, 10, (255, 255, 255, 255)), 24: (20, 40, (150, 90, 160, 255))})
    label = [([(i, 0, 0, -40, 0)], None, None) for i in range(2)] + [([(2, 0, 0, -48, 0)], None, None)]
    OBJECTS[11] = sprite_def([21, 22, 23], label, [(1, [entry(0), entry(1)])] + [(1, [entry(2)])] * 9)
    OBJECTS[12] = simple_object(24, 20, 40, 1)
    TYPES[20] = (11, 109, 0, 0, 0)
    TYPES[21] = (12, 2, 0, 0, 0)
    place(3, row(21, 200, 320))
    place(3, row(20, 200, 320))
    monsters()


# ---------------------------------------------------------------- monsters (helper "monster")
# Scenes with monsters: 0 one grunt; 4 the monster field (every small kind, the 105 boss at its end);
# 5 the wave arena (600); 12 the 606 boss, 13 the 601 boss, 14 the 603 boss (one-screen arenas at the
# map's origin, as those behaviours place themselves by screen pixels). In every scene but 0, rows
# 7-10 are the shot templates that monster frames (effect byte) and columns name.
SHOT, BLAST, DROP_SHOT, PUFF = 7, 8, 9, 10
GROUND = 336                                                 # the ground's top (map_record)
SEGMENTS = {'a': (1, 0, 0), 'b': (2, 6, 1), 'c': (2, 6, 7), 'd': (1, 0, 12), 'e': (2, 0, 7), 'f': (2, 0, 1),
            'g': (1, 0, 6)}
DIGITS = ['abcdef', 'bc', 'abged', 'abgcd', 'fgbc', 'afgcd', 'afgedc', 'abc', 'abcdefg', 'abcdfg']


def digit_object():
    """Object 3 (FloatingText): animation digit + 10 * group draws the digit in seven flat bars of
    the group's colour (record 19, rects 3g + 1 across and 3g + 2 upright)."""
    frames, anims = [], []
    for g in range(4):
        for d in range(10):
            frames.append(([(0, 0, 3 * g + SEGMENTS[c][0], SEGMENTS[c][1], SEGMENTS[c][2]) for c in DIGITS[d]],
                           None, None))
            anims.append((0, [entry(10 * g + d, 4)] * 3))
    return sprite_def([19], frames, anims)


def fighter(img, w, h, anims, rest=None, rect=0, reach=20):
    """A monster: frame 0 its body, 1 striking (attack box and a white flash in front), 2 hurt (a red
    flash). anims: index -> (loop, entries); the other indexes below 25 play rest (idle), so any hit
    reaction the hero's frames name plays."""
    body = (-w // 2, -h, w // 2, 0)
    frames = [([(0, 0, rect, -w // 2, -h)], body, None),
              ([(0, 0, rect, -w // 2, -h), (1, 0, 0, w // 2, -h * 2 // 3)], body, (0, -h, w // 2 + reach, 0)),
              ([(0, 0, rect, -w // 2, -h), (1, 0, 3, -5, -h // 2 - 7)], body, None)]
    rest = rest or (1, [entry(0, 4), entry(0, 4)])
    return sprite_def([img, 19], frames, [anims.get(a, rest) for a in range(25)])


def strike(effect=0, wind=4):
    """Wind-up, the striking frame (the hero plays reaction 0 when hit), recovery; played once."""
    return (0, [entry(0, wind), entry(1, 2, reaction=0, effect=effect), entry(0, 4)])


BLINK = (0, [entry(2, 3), entry(0, 3), entry(2, 3), entry(0, 3)])
# Hit reactions the hero's attack frames name: 1 and 2 launch (then 20 landing, 18 getting up),
# 5 a flinch; any other plays the kind's idle.
MELEE = {1: (1, [entry(2, 2, vy=-7, ay=1), entry(2, 2)]), 2: (1, [entry(2, 2, vy=-9, ay=1), entry(2, 2)]),
         4: (1, [entry(0, 4), entry(0, 4)]), 5: (0, [entry(2, 3), entry(0, 3)]),
         6: (1, [entry(0, 3, vx=2), entry(0, 3)]), 8: strike(), 18: (0, [entry(0, 4), entry(0, 4)]),
         20: (0, [entry(2, 3), entry(0, 3)]), 21: BLINK, 24: (0, [entry(0, 8), entry(0, 8)])}


def fight_scene(index, cols, track=2):
    scene(index, cols, 22, 0, track)
    shots = [place(index, template(16, a, p)) for a, p in ((0, {17: 3, 19: 1}), (1, {17: 1}),
                                                           (2, {17: 3, 18: 1, 19: 1}), (3, {17: 3}))]
    assert shots == [SHOT, BLAST, DROP_SHOT, PUFF]


def melee(type_id, x, level, stat_row, more=None):
    """Columns of kinds 100, 600 and 606: 15 patrol half-width, 16 reach, 19-20 a fixed drop (money),
    22 ambush, 23 level, 28 death shot (-1 none), 29 StatTable row."""
    p = {15: 60, 16: 30, 19: -1, 23: level, 28: -1, 29: stat_row}
    p.update(more or {})
    return row(type_id, x, GROUND, 4, p, status=1)


def monsters():
    strip = [(150, 100, 60, 255), (50, 50, 50, 255), (130, 130, 140, 255), (40, 110, 60, 255),
             (110, 110, 110, 255), (220, 180, 40, 255)]
    RECORDS.update({10: (24, 32, (200, 60, 60, 255)), 11: (20, 16, (150, 60, 200, 255)),
                    13: (40, 56, (120, 20, 20, 255)), 14: (48, 32, (40, 160, 80, 255)),
                    15: (32, 48, (60, 80, 200, 255)), 16: (36, 44, (140, 90, 40, 255)),
                    17: (144, 24, strip, [(i * 24, 0, 24, 24) for i in range(6)]),
                    18: (20, 24, (80, 220, 220, 160)),
                    19: (40, 14, [(255, 255, 255, 255), (255, 60, 60, 255), (255, 230, 60, 255), (255, 140, 30, 255)],
                         [r for g in range(4) for r in ((g * 10, 0, 10, 14), (g * 10, 0, 8, 2), (g * 10, 0, 2, 6))])})
    OBJECTS[3] = digit_object()
    OBJECTS[6] = fighter(10, 24, 32, MELEE)                                   # 100 and 600
    OBJECTS[7] = sprite_def([19], [([(0, 0, 6, -5, -14)], (-5, -14, 5, 0), (-5, -14, 5, 0)),
                                   ([(0, 0, 9, -15, -14), (0, 0, 9, -5, -28), (0, 0, 9, 5, -14)],
                                    (-20, -32, 20, 0), (-20, -32, 20, 0)),
                                   ([(0, 0, 0, -5, -14)], None, None)],
                            [(1, [entry(0, 2, vx=5), entry(0, 2)]), (0, [entry(1, 2)] * 3),
                             (1, [entry(0, 2, vy=4), entry(0, 2)]), (0, [entry(2, 2)] * 2)])  # shots
    OBJECTS[8] = fighter(13, 40, 56, MELEE, reach=24)                         # 606
    fly = (1, [entry(0, 3, vx=1), entry(0, 3)])
    OBJECTS[9] = fighter(11, 20, 16, {0: fly, 1: strike(DROP_SHOT), 2: BLINK}, fly)        # 101
    OBJECTS[20] = fighter(14, 48, 32, {0: (0, [entry(0, 8), entry(0, 8)]), 1: (1, [entry(0, 3, vx=8), entry(0, 3)]),
                                       2: strike(), 3: strike(SHOT), 4: BLINK})            # 601
    OBJECTS[21] = fighter(15, 32, 48, {0: (0, [entry(0, 8), entry(2, 4), entry(0, 8)]), 1: (0, [entry(2, 3), entry(0, 3)]),
                                       2: (1, [entry(0, 3, vx=1), entry(0, 3)]), 3: strike(),
                                       4: strike(wind=2), 5: BLINK})                       # 603
    OBJECTS[22] = fighter(16, 36, 44, {1: strike(SHOT, 6), 2: strike(BLAST, 6), 3: BLINK})  # 105
    OBJECTS[23] = fighter(17, 24, 24, {1: BLINK}, rect=0)                                   # 504, rock (4)
    OBJECTS[24] = fighter(17, 24, 24, {0: (1, [entry(0, 8), entry(2, 8), entry(0, 8), entry(1, 2, effect=PUFF)]),
                                       1: (0, [entry(2, 4), entry(0, 4)] * 3)}, rect=1)    # 505
    OBJECTS[25] = fighter(17, 24, 24, {0: (0, [entry(0, 10), entry(0, 10)]), 1: strike(SHOT)}, rect=2)  # 506
    OBJECTS[26] = fighter(17, 24, 24, {0: (1, [entry(0, 3, vx=2), entry(0, 3)]), 1: BLINK}, rect=3)      # 507
    OBJECTS[27] = fighter(17, 24, 24, {1: (0, [entry(2, 2), entry(0, 2)]), 2: BLINK}, rect=4)          # 602
    OBJECTS[28] = fighter(17, 24, 24, {1: (0, [entry(2, 4)])}, rect=5)                                 # 604
    OBJECTS[29] = fighter(18, 20, 24, {6: (1, [entry(0, 3), entry(0, 3)]), 21: BLINK,
                                       24: (0, [entry(2, 3), entry(0, 3), entry(2, 3)])})         # 999
    for t, (obj, kind) in enumerate(((6, 100), (6, 600), (8, 606), (9, 101), (20, 601), (21, 603), (22, 105),
                                     (23, 504), (24, 505), (25, 506), (26, 507), (27, 602), (28, 604),
                                     (29, 999), (23, 4)), 1):
        TYPES[t] = (obj, kind, 1, 0, 0)
    TYPES[16] = (7, 4, 0, 60, 0)                             # shots: not hittable, 3 seconds at most
    TYPES[42] = (4, 7, 0, 0, 0)                              # item drops show their bag icon (object 4)
    # StatTable rows (c0 n^3 + c1 n^2 + c2 n + c3, each / 100): 0 HP, 4 attack, 5 defence, 11 exp.
    zero = [0, 0, 0, 0]
    # Row 3, the grunts: attack 10n + 25, so a level 1 or 2 grunt's blow takes 22 or 32 of a new hero's
    # 110 HP (defence 13, with the cloth armour).
    STATS[3] = [[0, 0, 1000, 2000]] + [zero] * 3 + [[0, 0, 1000, 2500], [0, 0, 100, 0]] + [zero] * 5 \
        + [[0, 0, 1500, 2000]]
    STATS[4] = [[0, 1000, 0, 5000]] + [zero] * 3 + [[0, 0, 300, 600], [0, 0, 100, 0]] + [zero] * 5 + [[0, 0, 3000, 0]]

    place(0, melee(1, 600, 1, 3))                                            # out of sight at the start
    fight_scene(4, 100)
    place(4, row(15, 170, GROUND))                                              # 4: a rock that goes off screen
    place(4, row(4, 144, 240, 0, {15: 30, 23: 20, 24: 6, 28: PUFF}, status=1))  # 101 on the ledge
    place(4, melee(1, 320, 1, 3, {19: 0, 20: 4}))                            # 100, drops money
    place(4, melee(1, 440, 2, 3, {19: 0, 20: 4, 22: 1}))                     # 100 in ambush
    place(4, row(14, 580, GROUND - 24, 0, {15: 120, 28: PUFF}, status=1))            # 999
    for t, x, p in ((8, 700, {15: 15, 16: BLAST, 17: 10}), (9, 800, {15: 10, 16: BLAST, 17: 10}),
                    (10, 900, {15: 5, 16: PUFF, 17: 40, 18: 1}), (11, 1020, {15: 12, 16: BLAST, 17: 10, 19: 60}),
                    (12, 1140, {15: 60}), (13, 1260, {15: 50, 16: 40})):
        place(4, row(t, x, GROUND, 0, p, status=1))                             # 504-507, 602, 604
    place(4, row(7, 1450, GROUND, 0, {15: PUFF, 16: 120, 17: 2, 18: 8}, status=1))  # 105
    fight_scene(5, 15)
    for wave, xs in ((0, (150, 200)), (1, (-1, -1, -1)), (2, (-1, -1))):
        for x in xs:
            place(5, melee(2, x, 1 + wave, 3, {25: wave}) if x >= 0 else template(2, 4, {
                15: 60, 16: 30, 19: -1, 23: 1 + wave, 25: wave, 28: -1, 29: 3}))
    fight_scene(12, 15, 5)                                    # the boss track
    place(12, melee(3, 180, 3, 4, {15: 80, 16: 40, 28: PUFF}))
    fight_scene(13, 15, 5)                                    # the boss track
    place(13, row(5, 180, GROUND, 0, {16: 4, 17: 3}, status=1))
    fight_scene(14, 15, 5)                                    # the boss track
    place(14, row(6, 180, GROUND, 0, {15: 4, 16: 3}, status=1))
    # The way through: map entrances (type 35, kind 501; column 15 the scene, 16 the cleared flag), one
    # a scene, as each sets GameState.currentMap when it starts: the town's leads to the monster field,
    # its end to the wave arena, then each arena's, on its ledge, to the next, the last to the ending.
    for sc, x, y, to, flag in ((4, 1560, GROUND, 5, 11), (5, 150, 240, 12, 12),
                               (12, 150, 240, 13, 13), (13, 150, 240, 14, 14), (14, 150, 240, 2, 15)):
        place(sc, row(35, x, y, 0, {15: to, 16: flag}))


def dense(table, filler):
    """A registry as a list, its gaps filled."""
    return [table.get(i, filler) for i in range(max(table) + 1)]


def map_record(cols, rows, ladder=None, scaled=False):
    """A scene map: ground on the last row, a one-way ledge and a wall at the right end, and in
    column ladder a two-tile ladder step (code 11, which Sprite2.checkTiles flags as onLadder when
    it is ahead of an actor with open space above). The ground's top (y 336) lies below the first
    320-pixel page, so the camera, which centres on the page of the hero's feet, shows it; things
    placed at y 320 land on it. Collision codes are written as the file holds them (TileMap remaps
    them on load). A scaled scene (backdrop flag 2 or 4) draws its terrain layer as the slower,
    fixed-height backdrop in the scaled extent, so its tiles go in the item layer, drawn in place."""
    terrain, items, types = [], [], []
    for y in range(rows):
        for x in range(cols):
            if y >= rows - 1:
                t, c = 0, 12                 # ground: solid
            elif y == rows - 7 and 6 <= x < 12:
                t, c = 1, 14                 # ledge: one-way floor
            elif x == ladder and rows - 3 <= y < rows - 1:
                t, c = 3, 11                 # ladder step
            elif x == cols - 1:
                t, c = 2, 12                 # wall
            else:
                t, c = -1, 0
            terrain.append(-1 if scaled else t)
            items.append(t if scaled else -1)
            types.append(c)
    return (s16(cols) + s16(rows) + s8(16) + s8(16) + s8(0) + s8(0)
            + bytes(v & 0xff for v in terrain) + bytes(v & 0xff for v in items) + bytes(types))


def tile_set(sheets, tiles):
    """One animation set: the sheets it needs, then tile id -> (lookup, flags) -> (sheet, frame)."""
    out = s8(len(sheets)) + shorts(sheets) + s16(0) * len(sheets)
    out += u8(len(tiles)) + b''.join(u8(i) + u8(0) for i in range(len(tiles)))
    return out + u8(len(tiles)) + b''.join(u8(sh) + u8(fr) for sh, fr in tiles)


# ---------------------------------------------------------------- scripted objects (ScriptedEntity)

def strip(w, h, blocks):
    """An image of side-by-side w x h blocks, one colour each; blocks: (colour, (rect w, rect h)),
    rect k is the top-left part of block k."""
    return (w * len(blocks), h, [c for c, size in blocks], [(k * w, 0) + size for k, (c, size) in enumerate(blocks)])


def frame(rect, w, h, body=True, hit=False, slot=0):
    """One frame: image rect (w x h) drawn with its foot at the origin, with a body box and an
    attack box of its size."""
    box = (-w // 2, -h, w // 2, 0)
    return ([(slot, 0, rect, -w // 2, -h)], box if body else None, box if hit else None)


def scripted_objects():
    """Objects 13-19, types 22-37 and images 25-26 of the scripted kinds; scene 6 (the valley), the
    entrance to it at the far end of scene 0, the town's (3) elder, cut-scene and way back, and the
    cut-scenes of the opening (1) and the ending (2)."""
    # 25: 48x56 blocks: crate, door, stronghold, turret, signpost, platform. 26: 16x16 blocks: orb,
    # bird, spark, flame, bolt, burst, rubble, lintel.
    RECORDS.update({25: strip(48, 56, [((150, 100, 50, 255), (24, 24)), ((140, 30, 30, 255), (24, 48)),
                                       ((120, 60, 160, 255), (32, 56)), ((70, 70, 80, 255), (16, 24)),
                                       ((160, 120, 70, 255), (8, 32)), ((150, 150, 160, 255), (48, 8))]),
                    26: strip(16, 16, [((60, 220, 230, 255), (12, 12)), ((240, 240, 240, 255), (12, 10)),
                                       ((255, 150, 40, 255), (8, 8)), ((230, 60, 40, 255), (10, 10)),
                                       ((250, 230, 60, 255), (8, 12)), ((255, 255, 160, 255), (16, 16)),
                                       ((90, 60, 60, 255), (16, 12)), ((140, 30, 30, 255), (16, 4))])})
    # 14 crate (kind 9): 0 whole, 1 breaking.
    OBJECTS[14] = sprite_def([25, 26], [frame(0, 24, 24), frame(6, 16, 12, False, slot=1)],
                             [(1, [entry(0)]), (0, [entry(0, 3), entry(1, 3)])])
    # 15 door (kinds 107 and 501): 0 shut, with a body narrow enough for the hero to come within
    # 20 pixels of it and a screen tall, so no jump or dash clears it; 1 opening; 2 open: the
    # lintel left, no body.
    OBJECTS[15] = sprite_def([25, 26], [([(0, 0, 1, -12, -48)], (-4, -320, 4, 0), None), ([(1, 0, 7, -8, -48)], None, None)],
                             [(1, [entry(0)]), (0, [entry(0, 4), entry(1, 2)]), (1, [entry(1)])])
    # 16 stronghold (kind 503): 0 standing, 1 falling, 2 taken.
    OBJECTS[16] = sprite_def([25, 26], [frame(2, 32, 56), frame(6, 16, 12, False, slot=1)],
                             [(1, [entry(0)]), (0, [entry(0, 6), entry(1, 2)]), (1, [entry(1)])])
    # 17 orb (kind 211): 0 waiting, 1 bursting. 18 bird (kind 204): 0 sitting, 1 flying off.
    OBJECTS[17] = sprite_def([26], [frame(0, 12, 12), frame(5, 16, 16, False)],
                             [(1, [entry(0)]), (0, [entry(1, 2), entry(0, 2), entry(1, 2)])])
    OBJECTS[18] = sprite_def([26], [frame(1, 12, 10)],
                             [(1, [entry(0)]), (0, [entry(0, 6, 3, -4), entry(0, 6), entry(0, 6)])])
    # 19 shots (kinds 4, 121, 126): 0 spark (121 plays it too), 1 burst, 2 flame, 3 bolt.
    OBJECTS[19] = sprite_def([26], [frame(2, 8, 8, hit=True), frame(5, 16, 16, False), frame(3, 10, 10, hit=True),
                                    frame(4, 8, 12, hit=True)],
                             [(0, [entry(0, 30)]), (0, [entry(1, 2), entry(1, 2)]), (1, [entry(2)]), (1, [entry(3)])])
    kinds = {22: (14, 9), 23: (15, 107), 24: (13, 214), 25: (16, 503), 26: (13, 108), 27: (13, 300), 28: (17, 211),
             29: (18, 204), 30: (19, 4), 31: (19, 121), 32: (19, 126), 33: (4, 7), 34: (13, 3), 35: (15, 501),
             36: (10, 2), 37: (3, 2)}
    for t, (o, kind) in kinds.items():
        TYPES[t] = (o, kind, 0, 0, 0)
    TYPES[40] = (19, 4, 0, 0, 0)                             # the follower's shot: a spark

    # Scene 6, the valley (rain, ghosts, sky), entered from the far end of the first field: one
    # screen tall (20 rows, the ground's top at y 304), as its camera zones hold the view to the
    # first 320-pixel page; its hero row stands on the ground. Its two camera zones are the field
    # (screens 0-2) and the arena (screen 3).
    scene(6, 60, 20, 0, 3, 32 | 1 | 8)['rows'][1][9] = 304
    place(6, row(34, 20, 304, 4, {15: 0, 16: 0, 17: 3, 18: 1}))
    place(6, row(34, 20, 304, 4, {15: 3, 16: 0, 17: 1, 18: 1}))
    place(6, row(27, 80, 304, 3))                            # signpost: fire is taken there
    place(6, row(33, 120, 304, 0, {15: 1, 16: 0}))           # a potion
    place(6, row(43, 150, 304))                              # money
    place(6, row(43, 170, 304))
    place(6, row(22, 230, 304, 0, {24: 4}))                  # crate: breaks into money (row 4)
    place(6, row(33, 290, 304, 0, {15: 1, 16: 10}))          # the key (bag item 10)
    place(6, row(23, 360, 304, 0, {15: 1}, status=32))       # the key door, cleared flag 1; blocks the hero
    place(6, row(29, 420, 304))                              # a bird
    place(6, row(28, 470, 284))                              # an orb
    place(6, row(24, 540, 284, 2, {15: 2, 16: 96, 17: 3, 18: 10, 19: 1}))  # platform: right 96 px
    spark = place(6, template(30, 0, {16: 1, 17: 1}))        # aimed at the hero, bursts on a hit
    meteor = place(6, template(31))
    bolt = place(6, template(32, 3))
    place(6, row(26, 660, 166, 1, {15: 30}))                 # turret: fires 30 ticks after it appears
    place(6, row(25, 840, 304, 0, {15: 2}))                  # stronghold, cleared flag 2
    place(6, row(35, 920, 304, 0, {15: 3, 16: 3}))           # exit to the town, cleared flag 3
    for x in range(600, 640, 4):
        place(6, row(33, x, 304, 0, {15: 1, 16: 8}))         # ten 玄铁石 (bag item 8): one weapon upgrade
    # 13 props: 0 the turret firing (a shot on the first tick of each quarter), 1 the turret idle,
    # 2 the platform (kind 214), 3 a signpost (kind 300), 4 blank (camera zones).
    fire = [entry(0, 1, effect=spark), entry(0, 7), entry(0, 1, effect=meteor), entry(0, 7),
            entry(0, 1, effect=bolt), entry(0, 7), entry(0, 1, effect=spark), entry(0, 7)]
    OBJECTS[13] = sprite_def([25], [frame(3, 16, 24), frame(5, 48, 8), frame(4, 8, 32), ([], None, None)],
                             [(1, fire), (1, [entry(0)]), (1, [entry(1)]), (1, [entry(2)]), (1, [entry(3)])])

    # The first field's far end leads to the valley.
    place(0, row(35, 900, 336, 0, {15: 6, 16: 0}))           # cleared flag 0
    place(0, row(33, 400, 336, 0, {15: 1, 16: 12}))          # a prize ticket (bag item 12)

    # The town (snow, fireflies): the elder's cut-scene and the way back.
    town = SCENES[3]
    town['flags'] |= 16 | 64
    # The elder's row owns the group: when the hero steps into its box (x 80-120) the elder walks
    # in from x 420 and says the two lines of text bank 33 (column 15) between letterbox bars.
    elder = place(3, row(36, 420, 336, 0, {10: 80, 11: 288, 12: 120, 13: 336, 15: 33}))
    prompter = place(3, template(37))
    town['groups'].append((elder, [
        (elder, [(0, 0, 420, 336, 1), (8, 0, 160, 336, 1), (30, 0, 160, 336, 1 | 8)]),
        (prompter, [(0, 11, 160, 300, 2), (9, 0, 160, 300, 2), (17, 0, 160, 300, 2), (25, 10, 160, 300, 2),
                    (30, 9, 160, 300, 2), (36, 12, 160, 300, 2 | 4)])]))
    place(3, row(35, 460, 336, 0, {15: 4, 16: 4}))           # on to the monster field, cleared flag 4
    place(3, row(33, 300, 336, 0, {15: 0, 16: 0}))           # a wooden sword (equipment 0, level 1)


# ---------------------------------------------------------------- events (Progress.claim)
# A row's column 5 names an event of its scene (-1 none): an index into the scene's 'events', which
# levels() writes as the scene's bank of st.bin (GameData.scriptData; the second short of the
# scene's lgd.bin header names the bank). An event is a short list of steps (kind, a, b, c), all
# started when the actor first updates, once: 0 a timed animation (animation a, b passes, after c
# ticks; then the actor's own animation again), 1 an impact (pushed a, b pixels a tick across and
# down, for c pixels), 2 gives quest a (Counters.progress 0 to 1). Events wait while a timed
# animation or an impact runs.
QUEST_ITEM = 1   # BattleHero.updateBonusLock counts bag item 1 in ItemStore.ownedItems


def events():
    """The town's (3): the elder gives quest 15 when he appears; ten of the item it counts lie on
    the way to the exit; past them a lantern blinks, and a crate beyond it, which waits for the
    lantern, is pushed back towards it."""
    town = SCENES[3]
    elder = town['rows'][town['groups'][0][0]]               # the owner of the cut-scene
    elder[5] = 0
    OBJECTS[30] = sprite_def([26], [frame(0, 12, 12), frame(5, 16, 16)],
                             [(1, [entry(0)]), (1, [entry(1, 4), entry(0, 4)])])  # 0 lit, 1 blinking
    TYPES[38] = (30, 2, 0, 0, 0)                             # lantern
    TYPES[39] = (14, 2, 0, 0, 0)                             # crate, only shown
    for x in range(230, 350, 12):
        place(3, row(33, x, elder[9], 0, {15: 1, 16: QUEST_ITEM}))
    # The lantern and the crate appear as they come into view: rows spawn once their trigger box is
    # within 64 px of the view, so theirs lie 72 px on.
    for t, x, event in ((38, 352, 1), (39, 410, 2)):
        place(3, row(t, x, elder[9], 0, {5: event, 10: x + 72, 12: x + 104}))
    town['events'] = [[(2, 15, 0, 0)], [(0, 1, 10, 0)], [(1, -2, 0, 32)]]

    # The opening (1) and the ending (2): the hero flies on one fixed screen (BattleHero.modeStart and
    # modeEnd) over the sky layers. The companion owns a cut-scene that starts at once (its box is the
    # screen): it flies in between letterbox bars, which then close. At its end the opening goes on
    # to the scene its entrance names (the first field), the ending back to the main menu.
    for sc in (1, 2):
        SCENES[sc]['rows'][1][8:10] = [60, 160]              # the hero, mid-screen
        owner = place(sc, row(36, 260, 160, 0, {10: 0, 11: 0, 12: 240, 13: 320}))
        bars = place(sc, template(37))
        SCENES[sc]['groups'].append((owner, [
            (owner, [(0, 0, 260, 160, 1), (10, 0, 170, 160, 1), (24, 0, 170, 160, 1 | 8)]),
            (bars, [(0, 11, 120, 160, 2), (16, 10, 120, 160, 2), (24, 12, 120, 160, 2 | 4)])]))
    place(1, row(35, 210, 160, 0, {15: 0, 16: 5}))           # on to the first field, cleared flag 5


def levels():
    content()
    scripted_objects()
    events()
    scenes = dense(SCENES, None)
    for i, sc in enumerate(scenes):
        if sc is None:
            scenes[i] = sc = scene(i, 16, 22)
        for r in sc['rows']:
            sc['objects'].add(TYPES[r[0]][0])
        sc['objects'] |= {0, 1, 2, 3, 4, 5, 10}
    types = dense(TYPES, (5, 2, 0, 0, 0))
    objects = dense(OBJECTS, simple_object(2, 16, 16, 1))
    maps = [map_record(sc['cols'], sc['height'], sc.get('ladder'), sc['flags'] & 6) for sc in scenes]
    sheets = [image_record(64, 16, [(110, 80, 50, 255), (150, 120, 60, 255), (90, 90, 100, 255), (190, 150, 90, 255)],
                           [(0, 0, 16, 16), (16, 0, 16, 16), (32, 0, 16, 16), (48, 0, 16, 16)])]
    set_c = [tile_set([0], [(0, 0), (0, 1), (0, 2), (0, 3)])]
    set_d = set_c
    out = s8(0) + s32(0)
    out += s8(len(maps)) + b''.join(s32(o) for o in offsets(maps)) + b''.join(maps)
    out += u8(len(set_c)) + b''.join(s32(o) for o in offsets(set_c)) + b''.join(set_c)
    out += u8(len(set_d)) + b''.join(s32(o) for o in offsets(set_d)) + b''.join(set_d)
    out += b''.join(s32(o) for o in offsets(sheets)) + b''.join(sheets)
    write('map.bin', out)

    records = [image_record(r[0], r[1], r[2], r[3] if len(r) > 3 else [(0, 0, r[0], r[1])])
               for r in dense(RECORDS, (1, 1, (0, 0, 0, 0)))]
    out = s16(len(objects)) + s16(len(records))
    out += b''.join(s32(o) for o in offsets(objects)) + b''.join(objects)
    out += b''.join(s32(o) for o in offsets(records)) + b''.join(records)
    write('spr.bin', out)

    banks, event_banks = [], []
    for i, sc in enumerate(scenes):
        body = b''.join(shorts(r) for r in sc['rows'])
        bank = s16(0) + s16(i) + s32(sc['flags']) + s16(0) + s16(len(sc['rows']))
        bank += b''.join(s32(o * 64) for o in range(len(sc['rows']) + 1)) + body
        bank += s8(len(sc['groups']))
        for owner, parts in sc['groups']:
            bank += s16(owner) + s8(len(parts))
            for ref, keys in parts:
                bank += s16(ref) + s8(len(keys)) + b''.join(s16(t) + u8(a) + u8(0) + s16(x) + s16(y) + u8(f)
                                                            for t, a, x, y, f in keys)
        banks.append(bank)
        evs = sc.get('events', [])
        event_banks.append(s16(len(evs)) + b''.join(s16(len(e)) + b''.join(s32(v) for step in e for v in step)
                                                    for e in evs))
    write('lgd.bin', b''.join(banks))
    # st.bin: each scene's events, one bank a scene (s16 count; per event s16 steps, 4 s32 a step).
    write('st.bin', s16(len(event_banks)) + b''.join(s32(o) for o in offsets(event_banks)) + b''.join(event_banks))

    out = s8(len(scenes)) + b''.join(s32(o) for o in offsets(banks))
    # Headers A-D: the sprite definition of the emote bubbles (Sprite2.loadEffectSprite).
    out += s16(5) * 4 + s16(len(objects)) + s16(len(sheets)) + s16(len(records))
    for sc in scenes:
        out += s16(len(sc['objects'])) + shorts(sorted(sc['objects']))
    out += s8(len(types)) + b''.join(s16(o) + s16(k) + s8(f) + s8(t) + s8(e) for o, k, f, t, e in types)
    write('az.bin', out)

    write('rep.bin', s16(1) + shorts([0, 0, 0]))
    # ab.bin: text banks; 0-3 the menus' (labels, equipment, bag items, quests), 32 the map
    # entrance's prompt.
    texts = dict(enumerate(strings for name, strings in menus_data.text_banks()))
    texts[32] = ['进入地图?']
    texts[33] = ['勇士，你终于来了！', '恶魔之门就在山谷深处。']
    out = s16(max(texts) + 1) + s32(0) * (max(texts) + 2)
    for strings in dense(texts, []):
        out += s16(0) + utf('') + s16(len(strings)) + b''.join(s16(0) + utf(t) for t in strings)
    write('ab.bin', out)
    # kk.bin: the stat table (12 stats x 4 cubic factors per row), the menu layouts, then three
    # empty tables.
    stats = dense(STATS, [[0, 0, 0, 100]] * 12)
    layouts = menus_data.layouts()
    write('kk.bin', s16(len(stats)) + b''.join(s16(len(r)) + b''.join(shorts(c) for c in r) for r in stats)
          + s16(len(layouts)) + b''.join(s16(len(r)) + b''.join(shorts(c) for c in r) for r in layouts)
          + s16(0) * 3)

    for name in ('midlayer1', 'midlayer2', 'midlayer3'):
        write(name + '.png', png(240, 120, (40, 60, 90, 255)))
    # Boss HP bar and portraits (Monster.paint); combo counter pieces (FloatingText).
    write('BOSSxuetiao.png', png(160, 8, (220, 30, 30, 255)))
    for i, name in enumerate(['daoshiBOSS', 'longBOSS', 'erenBOSS', 'jiqiBOSS', 'luoshaBOSS']):
        write(name + '.png', png(40, 40, (60 + i * 40, 40, 160 - i * 30, 255)))
    for name, w, h in (('imgLianji1', 40, 14), ('imgLianji2', 60, 4), ('imgLianji3', 50, 14), ('imgSH1', 30, 12),
                       ('imgSH2', 30, 12)):
        write(name + '.png', png(w, h, (255, 200, 60, 255)))
    for i in range(10):
        write('fly/midlay%d.png' % i, png(60 + i * 8, 20 + i * 6, (70, 90 + i * 10, 120, 255)))


if __name__ == '__main__':
    art()
    levels()

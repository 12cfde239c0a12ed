#!/usr/bin/env python3
"""Writes the game's data files and placeholder resources under src/main/resources/bin/.

Images are blank (one flat colour), sounds are one short note or silence. The .bin files hold
only what their readers consume; every offset table is computed from the real record lengths.
Run from the project root: python3 tools/gen_data.py
"""
import os
import struct
import zlib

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


# ---------------------------------------------------------------- the game's content

# Sprite image records (GameData.records).
RECORDS = [
    (24, 40, (230, 200, 60, 255)),     # 0 hero
    (24, 32, (200, 60, 60, 255)),      # 1 monster
    (16, 16, (255, 255, 255, 255)),    # 2 effects and pickups
    (20, 40, (60, 160, 200, 255)),     # 3 people and doors
]

# Sprite definitions (GameData.objects).
OBJECTS = [
    simple_object(0, 24, 40, 47),      # 0 hero
    simple_object(1, 24, 32, 27, (3, 4)),  # 1 monster
    simple_object(2, 16, 16, 10),      # 2 effect
    simple_object(3, 20, 40, 10),      # 3 person
]

# Object types (az.bin): (object index, kind, type flags, timer, extra).
TYPES = [
    (0, 0, 1, 0, 0),       # 0 hero
    (1, 100, 1, 0, 0),     # 1 monster
    (2, 4, 0, 0, 0),       # 2 hit effect
    (3, 2, 0, 0, 0),       # 3 plain object
]


def row(type_id, x, y, anim=0, params=None):
    """One placed object: 32 shorts (type, status, action, event, animation, x, y, trigger box,
    parameters from column 15)."""
    r = [0] * 32
    r[0], r[5], r[7], r[8], r[9] = type_id, -1, anim, x, y
    r[10:14] = [x - 16, y - 48, x + 16, y]
    for col, v in (params or {}).items():
        r[col] = v
    return r


def scene(cols, rows, chapter=0, track=2, flags=0, objects=(), placed=()):
    """A scene: its map size, level flags (2, 4 backdrops; 8 scrolling layers), chapter
    (GameState.levelIndex), music track, the object definitions it uses and its placed rows.
    The flags word holds the flags in its low byte, the chapter in the next and the track above."""
    return dict(cols=cols, rows=rows, flags=flags | chapter << 8 | track << 16,
                objects=list(objects), rows_=list(placed))


SCENES = [
    scene(60, 22, 0, 2, 0, (0, 1, 2, 3), [row(3, 200, 320)]),     # 0 first field
    scene(16, 22, 0, 2, 0, (0, 2, 3)),                              # 1 opening scene
    scene(16, 22, 0, 7, 0, (0, 2, 3)),                              # 2 ending scene
    scene(30, 22, 0, 3, 2, (0, 2, 3), [row(3, 104, 320)]),          # 3 town, with a backdrop
]


def map_record(cols, rows):
    """A scene map: ground on the last two rows, a one-way ledge and a wall at the right end.
    Collision codes are written as the file holds them (TileMap remaps them on load)."""
    terrain, items, types = [], [], []
    for y in range(rows):
        for x in range(cols):
            if y >= rows - 2:
                t, c = 0, 12                 # ground: solid
            elif y == rows - 7 and 6 <= x < 12:
                t, c = 1, 14                 # ledge: one-way floor
            elif x == cols - 1:
                t, c = 2, 12                 # wall
            else:
                t, c = -1, 0
            terrain.append(t)
            items.append(-1)
            types.append(c)
    return (s16(cols) + s16(rows) + s8(16) + s8(16) + s8(0) + s8(0)
            + bytes(v & 0xff for v in terrain) + bytes(v & 0xff for v in items) + bytes(types))


def tile_set(sheets, tiles):
    """One animation set: the sheets it needs, then tile id -> (lookup, flags) -> (sheet, frame)."""
    out = s8(len(sheets)) + shorts(sheets) + s16(0) * len(sheets)
    out += u8(len(tiles)) + b''.join(u8(i) + u8(0) for i in range(len(tiles)))
    return out + u8(len(tiles)) + b''.join(u8(sh) + u8(fr) for sh, fr in tiles)


def levels():
    maps = [map_record(sc['cols'], sc['rows']) for sc in SCENES]
    sheets = [image_record(48, 16, [(110, 80, 50, 255), (150, 120, 60, 255), (90, 90, 100, 255)],
                           [(0, 0, 16, 16), (16, 0, 16, 16), (32, 0, 16, 16)])]
    set_c = [tile_set([0], [(0, 0), (0, 1), (0, 2)])]
    set_d = [tile_set([], [])]
    out = s8(0) + s32(0)
    out += s8(len(maps)) + b''.join(s32(o) for o in offsets(maps)) + b''.join(maps)
    out += u8(len(set_c)) + b''.join(s32(o) for o in offsets(set_c)) + b''.join(set_c)
    out += u8(len(set_d)) + b''.join(s32(o) for o in offsets(set_d)) + b''.join(set_d)
    out += b''.join(s32(o) for o in offsets(sheets)) + b''.join(sheets)
    write('map.bin', out)

    records = [image_record(w, h, c, [(0, 0, w, h)]) for w, h, c in RECORDS]
    out = s16(len(OBJECTS)) + s16(len(records))
    out += b''.join(s32(o) for o in offsets(OBJECTS)) + b''.join(OBJECTS)
    out += b''.join(s32(o) for o in offsets(records)) + b''.join(records)
    write('spr.bin', out)

    banks = []
    for sc in SCENES:
        rows_ = sc['rows_']
        body = b''.join(shorts(r) for r in rows_)
        bank = s16(0) + s16(0) + s32(sc['flags']) + s16(0) + s16(len(rows_))
        bank += b''.join(s32(o * 64) for o in range(len(rows_) + 1)) + body
        bank += s8(0)                                   # no script groups
        banks.append(bank)
    write('lgd.bin', b''.join(banks))

    out = s8(len(SCENES)) + b''.join(s32(o) for o in offsets(banks))
    out += s16(0) * 4 + s16(len(OBJECTS)) + s16(len(sheets)) + s16(len(records))
    for sc in SCENES:
        out += s16(len(sc['objects'])) + shorts(sc['objects'])
    out += s8(len(TYPES)) + b''.join(s16(o) + s16(k) + s8(f) + s8(t) + s8(e) for o, k, f, t, e in TYPES)
    write('az.bin', out)

    write('st.bin', s16(1) + s32(0) + s32(2) + s16(0))
    write('rep.bin', s16(1) + shorts([0, 0, 0]))
    write('ab.bin', s16(1) + s32(0) + s32(0) + s16(0) + utf('') + s16(0))
    # kk.bin: the stat table (12 stats x 4 cubic factors per row), then four empty tables.
    stats = [[[0, 0, 0, 100]] * 12] * 2
    write('kk.bin', s16(len(stats)) + b''.join(s16(len(r)) + b''.join(shorts(c) for c in r) for r in stats)
          + s16(0) * 4)

    for name in ('midlayer1', 'midlayer2', 'midlayer3'):
        write(name + '.png', png(240, 120, (40, 60, 90, 255)))
    for i in range(10):
        write('fly/midlay%d.png' % i, png(60 + i * 8, 20 + i * 6, (70, 90 + i * 10, 120, 255)))


if __name__ == '__main__':
    art()
    levels()

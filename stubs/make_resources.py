# Writes the placeholder resources the game opens into src/main/resources: blank images (one
# colour or outlined boxes, sized as the drawing code cuts them), the font, the text packs (each
# frame spells its own number in digit glyphs), the M3G worlds data.001/data.002, textures, model
# files and level files. Run: python3 stubs/make_resources.py (standard library only).
import os, struct, zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')


def put(name, data):
    path = os.path.join(OUT, name)
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, 'wb') as f:
        f.write(data)


def swapped(data):
    # GameScreen.loadResource swaps the first 20 byte pairs after reading: store them swapped.
    b = bytearray(data)
    for i in range(0, 40, 2):
        b[i], b[i + 1] = b[i + 1], b[i]
    return bytes(b)


# ---------- images: 8-bit RGBA PNG ----------

class Img:
    def __init__(self, w, h, fill=None):
        self.w, self.h = w, h
        self.px = bytearray(w * h * 4)
        if fill is not None:
            self.rect(0, 0, w, h, fill, True)

    def rect(self, x, y, w, h, rgb, filled=False):
        c = bytes(((rgb >> 16) & 255, (rgb >> 8) & 255, rgb & 255, 255))
        for yy in range(y, y + h):
            for xx in range(x, x + w):
                if filled or yy in (y, y + h - 1) or xx in (x, x + w - 1):
                    i = (yy * self.w + xx) * 4
                    self.px[i:i + 4] = c
        return self

    def cells(self, cw, ch, rgb, inset=0):
        # one outlined box per cw x ch cell
        for y in range(0, self.h - ch + 1, ch):
            for x in range(0, self.w - cw + 1, cw):
                self.rect(x + inset, y + inset, cw - 2 * inset, ch - 2 * inset, rgb)
        return self

    def png(self):
        def chunk(t, d):
            return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d))
        rows = b''.join(b'\0' + bytes(self.px[y * self.w * 4:(y + 1) * self.w * 4]) for y in range(self.h))
        return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', self.w, self.h, 8, 6, 0, 0, 0))
                + chunk(b'IDAT', zlib.compress(rows, 9)) + chunk(b'IEND', b''))


def outlined(w, h, fill, line):
    return Img(w, h, fill).rect(0, 0, w, h, line).png()


# HudRenderer.icon* tables reach x 76, y 74; mbkg is drawn at 0,0 over a 240x320 screen.
# Icon 22 (the tiled background) is dark and the selected bar's caps 11/12 light, so bars and
# the selected row stand out.
put('mitm.png', Img(76, 74, 0x6E6450).rect(24, 19, 16, 16, 0x1C1A16, True).rect(40, 0, 16, 19, 0xCFC2A4, True).png())
put('mbkg.png', Img(240, 320, 0x1C1A16).png())
# mbei: 16x16 cells, column = shop category 0..5, row = option 0..4 (MenuScreen, HudRenderer).
put('mbei.png', Img(96, 80, 0x28241D).cells(16, 16, 0xCFC2A4, 1).png())
put('mhdr.png', outlined(120, 40, 0x28241D, 0xCFC2A4))
# mcln: a strip of three equal chapter panels (MenuScreen case 3).
put('mcln.png', Img(192, 64, 0x28241D).cells(64, 64, 0xCFC2A4).png())
put('mlg0.png', outlined(120, 60, 0x000000, 0xFFFFFF))
for i, c in enumerate((0x486890, 0x7890A8, 0x906850)):
    put('bg0%d.png' % (i + 1), Img(240, 64, c).png())  # horizon strip, at least screen wide
# avatars/<id>_<n>.png: id 0 always uses n 0; ids 1..3 use n = randomInt(6) + 1.
put('avatars/0_0.png', outlined(64, 64, 0x28241D, 0xCFC2A4))
for a in (1, 2, 3):
    for n in range(1, 7):
        put('avatars/%d_%d.png' % (a, n), outlined(64, 64, 0x28241D, 0xCFC2A4))

# ---------- font: f.def, f.map, f.png, fnum.png ----------
# 191 glyphs: 0..9 digits, 10..35 letters, 36 '-', 180 the time colon, 190 the pair separator
# (LevelGraphics.toTimeDigits, drawNumberPair). Every glyph is an outlined 8x12 cell on a
# 16-column sheet; separators -1/-2 (255/254) fall past the count and advance by the default.
GLYPHS, GW, GH, COLS = 191, 8, 12, 16
put('f.def', bytes([GLYPHS]) + bytes((g % COLS) * GW for g in range(GLYPHS))
    + bytes((g // COLS) * GH for g in range(GLYPHS)) + bytes([GW] * GLYPHS) + bytes([GH, 4, 1]))
# .map: 2-byte header, then UTF-16LE; glyph index = number of '\n' before the character.
lines = [str(d) for d in range(10)] + [chr(65 + i) + chr(97 + i) for i in range(26)] + ['-']
put('f.map', b'\xff\xfe' + '\n'.join(lines).encode('utf-16-le'))
SEGMENTS = ('abcdef', 'bc', 'abged', 'abgcd', 'fgbc', 'afgcd', 'afgedc', 'abc', 'abcdefg', 'abcdfg')


def digit(img, d, x, y, h, rgb):
    # a seven-segment digit in a 6-wide, h-high box at x, y
    m = h // 2
    seg = {'a': (0, 0, 6, 1), 'b': (5, 0, 1, m + 1), 'c': (5, m, 1, h - m), 'd': (0, h - 1, 6, 1),
           'e': (0, m, 1, h - m), 'f': (0, 0, 1, m + 1), 'g': (0, m, 6, 1)}
    for k in SEGMENTS[d]:
        sx, sy, sw, sh = seg[k]
        img.rect(x + sx, y + sy, sw, sh, rgb, True)


sheet = Img(COLS * GW, (GLYPHS + COLS - 1) // COLS * GH).cells(GW, GH, 0xFFFFFF, 1)
for d in range(10):
    for yy in range(GH):  # clear the box of glyph d
        i = (yy * sheet.w + d * GW) * 4
        sheet.px[i:i + GW * 4] = bytes(GW * 4)
    digit(sheet, d, d * GW + 1, 1, GH - 2, 0xFFFFFF)
put('f.png', sheet.png())
# fnum: ten 8x10 digit cells per row; row 0 (y 0) and row 1 (y 10) are the two colour variants.
fnum = Img(80, 20)
for d in range(10):
    digit(fnum, d, d * 8 + 1, 1, 8, 0xE04030)
    digit(fnum, d, d * 8 + 1, 11, 8, 0x40C060)
put('fnum.png', fnum.png())


# ---------- text packs t0, t1 ----------

def digits(n):
    return [int(c) for c in str(n)]


def pack(frames):
    offs, data = [0], b''
    for f in frames:
        data += bytes(b & 255 for b in f)
        offs.append(len(data))
    return struct.pack('>H%dhH' % len(offs), len(offs), *offs, len(data)) + data


def text(k, head=()):
    # frames shown in scrolling text boxes (help, about, story, hints, intros) repeat their number
    # on 24 lines, so that they scroll and the About screen's four (96 lines) fit the 100 line
    # starts of LevelGraphics.findLineBreaks; the others are one line
    line = list(head) + digits(k)
    return (line + [-2]) * 23 + line if 36 <= k <= 46 or 101 <= k <= 228 else line


FRAMES = 230  # frames up to 229 are drawn
put('t0', pack([text(k) for k in range(FRAMES)]))
put('t1', pack([text(k, digits(1) + [-1]) for k in range(FRAMES)]))  # pack number, gap, frame


# ---------- M3G files (types 0 header, 3 Appearance, 9 Group, 12 Light, 14 Mesh, 22 World) ----------

def m3g(objects):
    def section(data):
        s = struct.pack('<BII', 0, len(data) + 13, len(data)) + data
        return s + struct.pack('<I', zlib.adler32(s))

    def obj(t, body):
        return struct.pack('<BI', t, len(body)) + body

    body = section(b''.join(obj(t, b) for t, b in objects))
    head_len = len(section(obj(0, struct.pack('<BB?II', 1, 0, False, 0, 0) + b'\0')))
    total = 12 + head_len + len(body)
    head = section(obj(0, struct.pack('<BB?II', 1, 0, False, total, total) + b'\0'))
    return b'\xabJSR184\xbb\r\n\x1a\n' + head + body


def o3d(uid):
    return struct.pack('<III', uid, 0, 0)  # user id, no animation tracks, no parameters


def node(uid):
    # no component or general transform; rendering and picking on, alpha 255, scope -1, no alignment
    return o3d(uid) + b'\0\0\1\1\xff' + struct.pack('<i', -1) + b'\0'


def appearance():
    return 3, o3d(0) + b'\0' + struct.pack('<5I', 0, 0, 0, 0, 0)


def mesh(uid, app):
    return 14, node(uid) + struct.pack('<4I', 0, 1, 0, app)  # no vertex buffer, one submesh


def world(children):
    return 22, node(0) + struct.pack('<I%dI' % len(children), len(children), *children) + struct.pack('<II', 0, 0)


# data.002: ten meshes, user ids 1..10, each with its own appearance (TextureLoader.loadModels).
objs = [appearance() for i in range(10)] + [mesh(i + 1, 2 + i) for i in range(10)]
put('data.002', swapped(m3g(objs + [world(list(range(12, 22)))])))

# data.001: every mesh id the model and level files name, plus the light id 40 of the zL files.
BODY, TOWER, FLAG, HAZ_A, HAZ_P, FLOAT, GROUND, ROCK = 20, 21, 22, 23, 24, 25, 26, 27
ITEM_T, ITEM_R, ITEM_M, PUFF, SKID, DUST, SPARK, LIGHT = 28, 29, 30, 31, 32, 33, 34, 40
MARKERS = [101, 102, 103, 104, 105, 106, 66]
ids = list(range(20, 35)) + MARKERS
light = 12, node(LIGHT) + struct.pack('<3f', 1, 0, 0) + b'\xff\xff\xff\x81' + struct.pack('<3f', 1, 45, 0)
objs = [appearance()] + [mesh(i, 2) for i in ids] + [light]
put('data.001', swapped(m3g(objs + [world(list(range(3, 3 + len(ids) + 1)))])))

# ---------- textures: "/t" + 2-digit slot + variant, for every variant Hud.scoreTable requests ----------
# (plus t061, TextureLoader's initial request; Effects crops 32x32 frames at y 96 from slot 6).
TEX = {1: 3, 2: 3, 3: 3, 4: 1, 5: 1, 6: 1, 7: 1}
for s, n in TEX.items():
    for v in range(1, n + 1):
        put('t0%d%d' % (s, v), swapped(Img(128, 128, (s * 0x243B51 + v * 0x301008) & 0xFFFFFF).png()))


# ---------- model files (NodeLoader) and mesh records (SaveStore), big-endian ----------

def rec(mid, pos=(0, 0, 0), scale=(1, 1, 1), app=0, rot=(0, 0, 1, 0)):
    return (struct.pack('>i', mid) + struct.pack('>4H', *map(ord, 'm%03d' % mid)) + struct.pack('>3f', *pos)
            + struct.pack('>4f', *rot) + struct.pack('>3f', *scale) + struct.pack('>5i', app, 0, 0, 0, 0))


def model(recs):
    return struct.pack('>3i', 1, 3, len(recs)) + b''.join(recs)  # one pair: key 3 = node count


# Appearance slots (1-based into TextureLoader.appearances): 1 ground, 2 rocks, 3 hazards and
# floating objects, 4 karts, 5 tower and flag, 6 effects, 7 weapons.
# Kart: forward is -z (Kart.updateForwardVector). A 101 front, B 102 / C 103 front corners
# (left / right), D 104 / E 105 rear corners (left / right), F 106 back, 66 the indicator above.
KART = [rec(BODY, app=4)] + [rec(m, p) for m, p in zip(MARKERS, (
    (0, 0, -2), (-1, 0, -1.2), (1, 0, -1.2), (-1, 0, 1.2), (1, 0, 1.2), (0, 0, 2), (0, 2.5, 0)))]
for k in range(1, 6):
    put('oB0%d' % k, model(KART))
for name, mid, app in (('oT01', ITEM_T, 7), ('oR01', ITEM_R, 7), ('oM01', ITEM_M, 7), ('oE01', PUFF, 6),
                       ('oE02', SKID, 6), ('oE03', DUST, 6), ('oS01', SPARK, 6), ('oW01', TOWER, 5),
                       ('oF01', FLAG, 5), ('oA01', HAZ_A, 3), ('oP01', HAZ_P, 3), ('oA02', FLOAT, 3)):
    put(name, model([rec(mid, app=app)]))

# ---------- level files ----------
ROCKS = [(-30, -20), (30, -20), (-30, 20), (30, 20)]
# zL0<id> (SaveStore): one background, one light, the arena floor and the rocks.
for lid in '123456789AB':
    put('zL0' + lid, struct.pack('>7i', 3, 1, 1, 2, 1, 3, 1 + len(ROCKS)) + struct.pack('>I', 0xFF304860)
        + struct.pack('>i4H7f', LIGHT, *map(ord, 'm040'), 0, 50, 0, -90, 1, 0, 0)
        + rec(GROUND, scale=(150, 1, 150), app=1) + b''.join(rec(ROCK, (x, 0, z), (3, 3, 3), 2) for x, z in ROCKS))


def thing(x, z, r, name):
    return struct.pack('>4f4H', x, 0, z, r, *map(ord, name))


# xL<id><variant> (LevelLoader) per Hud.levelTable row: [4] id, [5] variant, [6] type, [10] allies.
# Types: 1 collect floating objects, 2 eliminate, 3 destroy the enemy tower (team 2), 4 defend our
# tower (team 1), 5 carry the flag out (150 units). Kart 0 is the player, 1..allies its team.
LEVELS = [(1, 1, 2, 0), (5, 1, 3, 1), (6, 1, 5, 0), (3, 1, 2, 0), (7, 1, 4, 0), (8, 1, 1, 0), (4, 1, 5, 0),
          (9, 1, 2, 0), (9, 2, 2, 0), (10, 1, 5, 0), (3, 2, 2, 1), (5, 2, 4, 0), (6, 2, 1, 0), (1, 2, 3, 0),
          (9, 3, 2, 2), (2, 1, 5, 0), (7, 2, 2, 0), (11, 1, 3, 0), (4, 2, 2, 0), (5, 3, 1, 0), (11, 2, 4, 0),
          (10, 2, 3, 0), (3, 3, 2, 1), (2, 2, 5, 0), (2, 2, 5, 0), (4, 3, 2, 2), (4, 3, 2, 2), (8, 2, 4, 1),
          (7, 3, 3, 2), (1, 3, 2, 0)]
for lid, var, typ, allies in LEVELS:
    ours, theirs = list(range(allies + 1)), list(range(allies + 1, 6))
    nodes = b''
    for i in range(6):  # start pose: x, y, z, then angle and axis for postRotate, then the index
        side = ours if i in ours else theirs
        x = (side.index(i) - (len(side) - 1) / 2) * 8
        nodes += struct.pack('>7fi', x, 0, 45 if side is ours else -45, 0 if side is ours else 180, 0, 1, 0, i)
    sprites = b''.join(struct.pack('>4f?', x, 0, z, 3, True) for x, z in ROCKS)
    buttons = thing(-15, 5, 2, 'oA01') + thing(15, -5, 2, 'oP01') + thing(25, 20, 2, 'oA01')
    texts = tiles = markers = b''
    if typ == 1:
        texts = b''.join(thing(x, z, 3, 'oA02') for x, z in ((60, 0), (30, 52), (-30, 52), (-60, 0), (-30, -52), (30, -52)))
    if typ in (3, 4):
        tiles = thing(0, -80 if typ == 3 else 80, 5, 'oW01') + bytes([2 if typ == 3 else 1])
    if typ == 5:
        markers = thing(0, 0, 3, 'oF01')
    counts = (6, 4, len(texts) // 24, 3, len(tiles) // 25, len(markers) // 24)
    head = struct.pack('>i', 6) + b''.join(struct.pack('>2i', k + 1, c) for k, c in enumerate(counts))
    put('xL%s%d' % ('0123456789AB'[lid], var), head + nodes + sprites + texts + buttons + tiles + markers)

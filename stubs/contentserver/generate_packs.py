#!/usr/bin/env python3
"""Writes the pack files that contentserver.ContentServer serves in place of http://203.0.113.10 (the content
server the app names, which cannot be had), under the paths the app's download URLs ask for:

  camera/emoji/{emojis,face,glass,heart,shines,stars}.zip   sticker packs: <name>/01.png .. 04.png
  photo_editor/ShapeFrame.zip, ShapeTexture.zip             shape_frame_NN[_top|_bottom|_left|_right].png (16),
                                                            shape_texture_NN[...].png (6); 640 base, a shape hole
  photo_editor/BgType{One,Three,Four}.zip                   background images, 6 each
  photo_editor/{Art,Halo}Filters.zip                        overlay images, 12 each
  photo_editor/Typeface/<name>.ttf                          a font copied from the machine under each asked name
  photo_editor/BeautyDecors/<kind>/gif_NN.png               decor overlays
  photo_editor/Tags/tagN.9.png                              nine-patch tags, compiled by aapt (the app reads the chunk)
  camera_filter/Lut/<group>.zip and <group>/<file>          identity LUTs (512 x 512, 8 x 8 tiles of 64) and thumbnails

Plain placeholders: one solid shape each, colours that tell the packs and their items apart. Run from anywhere:
  python3 stubs/contentserver/generate_packs.py
"""
import colorsys
import os
import shutil
import struct
import subprocess
import tempfile
import zipfile
import zlib

HERE = os.path.dirname(os.path.abspath(__file__))
OUT = os.path.join(HERE, "packs")
FONT = "/usr/share/fonts/truetype/dejavu/DejaVuSerif-Italic.ttf"
# fixed time stamp in the zips, so that a rerun writes the same bytes
ZIP_TIME = (2020, 1, 1, 0, 0, 0)


def colour(i, n, s=0.6, v=0.9):
    r, g, b = colorsys.hsv_to_rgb((i % n) / float(n), s, v)
    return int(r * 255), int(g * 255), int(b * 255)


def png_chunk(kind, data):
    return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data) & 0xffffffff)


def png(width, height, pixel, palette):
    """An indexed PNG: pixel(x, y) gives an index into palette, a list of (r, g, b, a)."""
    raw = bytearray()
    for y in range(height):
        raw.append(0)
        raw += bytes(pixel(x, y) for x in range(width))
    return (b"\x89PNG\r\n\x1a\n"
            + png_chunk(b"IHDR", struct.pack(">IIBBBBB", width, height, 8, 3, 0, 0, 0))
            + png_chunk(b"PLTE", b"".join(bytes(c[:3]) for c in palette))
            + png_chunk(b"tRNS", bytes(c[3] for c in palette))
            + png_chunk(b"IDAT", zlib.compress(bytes(raw), 9))
            + png_chunk(b"IEND", b""))


def solid(width, height, rgb):
    return png(width, height, lambda x, y: 0, [rgb + (255,)])


def inside(shape, x, y, cx, cy, r):
    dx, dy = abs(x - cx), abs(y - cy)
    if shape == "circle":
        return dx * dx + dy * dy <= r * r
    if shape == "diamond":
        return dx + dy <= r
    if shape == "square":
        return dx <= r * 0.8 and dy <= r * 0.8
    # ellipse, twice as wide as high
    return (dx / float(r)) ** 2 + (2 * dy / float(r)) ** 2 <= 1


def shape_on_clear(width, height, shape, rgb):
    """One solid shape on a transparent ground."""
    cx, cy, r = width // 2, height // 2, min(width, height) // 2 - 2
    if shape == "ellipse":
        r = width // 2 - 2
    return png(width, height, lambda x, y: 1 if inside(shape, x, y, cx, cy, r) else 0,
               [(0, 0, 0, 0), rgb + (255,)])


def shape_on_colour(width, height, shape, ground, rgb):
    cx, cy, r = width // 2, height // 2, min(width, height) // 3
    return png(width, height, lambda x, y: 1 if inside(shape, x, y, cx, cy, r) else 0,
               [ground + (255,), rgb + (255,)])


def frame_with_hole(size, shape, rgb):
    """A frame piece: solid colour with a transparent shape hole in the middle."""
    cx = cy = size // 2
    r = size * 2 // 5
    return png(size, size, lambda x, y: 0 if inside(shape, x, y, cx, cy, r) else 1,
               [(0, 0, 0, 0), rgb + (255,)])


def identity_lut():
    """512 x 512 identity LUT: blue picks one of 8 x 8 tiles of 64 x 64, red runs along x, green along y."""
    raw = bytearray()
    for y in range(512):
        row = bytearray()
        for x in range(512):
            blue = (y // 64) * 8 + x // 64
            row += bytes((round((x % 64) * 255 / 63), round((y % 64) * 255 / 63), round(blue * 255 / 63)))
        if y == 0:
            raw.append(0)
            raw += row
        else:
            # filter "Up": the rows repeat, so this packs into a few KB
            raw.append(2)
            raw += bytes((a - b) & 255 for a, b in zip(row, previous))
        previous = row
    return (b"\x89PNG\r\n\x1a\n"
            + png_chunk(b"IHDR", struct.pack(">IIBBBBB", 512, 512, 8, 2, 0, 0, 0))
            + png_chunk(b"IDAT", zlib.compress(bytes(raw), 9))
            + png_chunk(b"IEND", b""))


JPEG_WRITER = r"""
import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.ImageIO;

public class JpegWriter {
    // args: in.png out.jpg, ...
    public static void main(String[] args) throws Exception {
        for (int i = 0; i < args.length; i += 2) {
            BufferedImage in = ImageIO.read(new File(args[i]));
            BufferedImage rgb = new BufferedImage(in.getWidth(), in.getHeight(), BufferedImage.TYPE_INT_RGB);
            rgb.getGraphics().drawImage(in, 0, 0, null);
            ImageIO.write(rgb, "jpg", new File(args[i + 1]));
        }
    }
}
"""


def to_jpegs(pngs):
    """{name: png bytes} -> {name: jpeg bytes}, through the JDK's ImageIO (python3 here has no JPEG writer)."""
    work = tempfile.mkdtemp()
    try:
        source = os.path.join(work, "JpegWriter.java")
        with open(source, "w") as f:
            f.write(JPEG_WRITER)
        args = []
        for i, data in enumerate(pngs.values()):
            with open(os.path.join(work, "%d.png" % i), "wb") as f:
                f.write(data)
            args += [os.path.join(work, "%d.png" % i), os.path.join(work, "%d.jpg" % i)]
        subprocess.run(["java", source] + args, check=True)
        out = {}
        for i, name in enumerate(pngs):
            with open(os.path.join(work, "%d.jpg" % i), "rb") as f:
                out[name] = f.read()
        return out
    finally:
        shutil.rmtree(work)


def write(path, data):
    path = os.path.join(OUT, path)
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, "wb") as f:
        f.write(data)


def write_zip(path, entries):
    """entries: list of (name in the zip, bytes)."""
    path = os.path.join(OUT, path)
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with zipfile.ZipFile(path, "w", zipfile.ZIP_DEFLATED) as z:
        for name, data in entries:
            z.writestr(zipfile.ZipInfo(name, ZIP_TIME), data, zipfile.ZIP_DEFLATED)


def nine_patch(width, height, rgb, work):
    """A tag: a solid rounded bar, stretchable in its middle third, text area inside; compiled by aapt."""
    w, h = width + 2, height + 2
    black = 2

    def pixel(x, y):
        if x in (0, w - 1) or y in (0, h - 1):
            # top/left: stretch area; bottom/right: content area
            if y == 0 and w // 3 <= x < 2 * w // 3:
                return black
            if x == 0 and h // 3 <= y < 2 * h // 3:
                return black
            if y == h - 1 and height // 8 + 1 <= x < w - 1 - height // 8:
                return black
            if x == w - 1 and height // 6 + 1 <= y < h - 1 - height // 6:
                return black
            return 0
        dx = min(x - 1, width - x)
        dy = min(y - 1, height - y)
        corner = height // 4
        if dx < corner and dy < corner and (corner - dx) ** 2 + (corner - dy) ** 2 > corner * corner:
            return 0
        return 1

    source = os.path.join(work, "tag.9.png")
    target = os.path.join(work, "tag.png")
    with open(source, "wb") as f:
        f.write(png(w, h, pixel, [(0, 0, 0, 0), rgb + (255,), (0, 0, 0, 255)]))
    subprocess.run(["aapt", "singleCrunch", "-i", source, "-o", target], check=True, stdout=subprocess.DEVNULL)
    with open(target, "rb") as f:
        return f.read()


def main():
    if os.path.isdir(OUT):
        shutil.rmtree(OUT)

    # sticker packs, unzipped into the sticker folder: one folder per pack, every file in it a sticker
    packs = ["emojis", "face", "glass", "heart", "shines", "stars"]
    shapes = ["circle", "diamond", "square", "ellipse"]
    for p, name in enumerate(packs):
        write_zip("camera/emoji/%s.zip" % name,
                  [("%s/" % name, b"")]
                  + [("%s/%02d.png" % (name, i + 1), shape_on_clear(128, 128, shapes[i], colour(p * 4 + i, 24)))
                     for i in range(4)])

    # shape frames and textures, unzipped into their own folder: a 640 square middle piece with a hole, and the
    # pieces that extend it to a tall (top, bottom) or a wide (left, right) picture
    for zip_name, prefix, count, hole in (("ShapeFrame.zip", "shape_frame_", 16, "circle"),
                                          ("ShapeTexture.zip", "shape_texture_", 6, "diamond")):
        entries = []
        for i in range(count):
            rgb = colour(i, count, 0.5, 0.8 if hole == "circle" else 0.6)
            base = "%s%02d" % (prefix, i + 1)
            entries.append((base + ".png", frame_with_hole(640, hole, rgb)))
            entries.append((base + "_top.png", solid(640, 320, rgb)))
            entries.append((base + "_bottom.png", solid(640, 320, rgb)))
            entries.append((base + "_left.png", solid(320, 640, rgb)))
            entries.append((base + "_right.png", solid(320, 640, rgb)))
        write_zip("photo_editor/" + zip_name, entries)

    # backgrounds, unzipped into their own folder and listed
    for b, (zip_name, stem) in enumerate((("BgTypeOne.zip", "bg_one"), ("BgTypeThree.zip", "bg_gradient"),
                                          ("BgTypeFour.zip", "bg_texture"))):
        write_zip("photo_editor/" + zip_name,
                  [("%s_%02d.png" % (stem, i + 1), solid(256, 256, colour(i, 6, 0.3 + 0.3 * b, 0.95)))
                   for i in range(6)])

    # art and halo overlays (12 each, after the "Original" entry), unzipped into their own folder and listed
    for zip_name, stem, shape in (("ArtFilters.zip", "art", "square"), ("HaloFilters.zip", "halo", "circle")):
        write_zip("photo_editor/" + zip_name,
                  [("%s_%02d.png" % (stem, i + 1),
                    shape_on_colour(320, 320, shape, colour(i, 12, 0.5, 0.7), colour(i + 6, 12, 0.7, 1.0)))
                   for i in range(12)])

    # fonts: one font of the machine under every asked name
    for name in ("agentletouch", "agnezlovely", "beneathyourbeautiful", "bpilialena", "cool", "crusogp",
                 "cutiepatootiehollow", "cutiepatootieskinny", "deltahey", "eutemia"):
        with open(FONT, "rb") as f:
            write("photo_editor/Typeface/%s.ttf" % name, f.read())

    # beauty decors: single PNGs
    decors = {
        "Contacts": ([7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 19, 20, 21, 22], "circle", 128, 128),
        "EyeLash": (range(7, 19), "ellipse", 256, 128),
        "EyeShadow": (range(7, 23), "ellipse", 256, 128),
        "EyeBrow": (range(7, 13), "ellipse", 256, 128),
        "Blush": (range(7, 15), "circle", 128, 128),
    }
    for kind, (numbers, shape, width, height) in decors.items():
        for i, n in enumerate(numbers):
            write("photo_editor/BeautyDecors/%s/gif_%02d.png" % (kind, n),
                  shape_on_clear(width, height, shape, colour(i, len(numbers), 0.7, 0.8)))

    # tags: compiled nine-patch PNGs
    work = tempfile.mkdtemp()
    try:
        tags = [7, 9, 10, 11, 12, 13, 14, 15, 16, 19, 20]
        for i, n in enumerate(tags):
            write("photo_editor/Tags/tag%d.9.png" % n, nine_patch(120, 48, colour(i, len(tags), 0.6, 0.85), work))
    finally:
        shutil.rmtree(work)

    # the filter shop: per group a zip of identity LUTs and their thumbnails (unzipped into filter/<group>), and
    # the same LUTs one by one
    groups = {
        "portrait_b": ["portrait_b0", "portrait_b1", "portrait_b2"],
        "portrait_m": ["portrait_m%02d" % i for i in range(1, 11)],
        "foodie_a": ["foodie_a0", "foodie_a1", "foodie_a2"],
        "seaside_a": ["seaside_a0", "seaside_a1"],
        "stilllife_c": ["stilllife_c%d" % i for i in range(6)],
        "architecture_m": ["architecture_m%d" % i for i in range(4)],
        "outside_v": ["outside_v%d" % i for i in range(3)],
        "season": ["season_s0", "season_s1", "season_s2", "season_w0", "season_w1", "season_w2", "season_w3",
                   "season_venus", "season_warm", "season_blue", "season_yellow"],
    }
    lut = identity_lut()
    jpeg_luts = {"season_blue", "season_yellow"}
    thumbs = {}
    for g, (group, filters) in enumerate(groups.items()):
        for i, f in enumerate(filters):
            thumbs[f] = shape_on_colour(96, 96, "circle", colour(g, 8, 0.4, 0.9), colour(i, len(filters), 0.8, 0.8))
    thumbs["lut"] = lut
    jpegs = to_jpegs(thumbs)
    for group, filters in groups.items():
        entries = []
        for f in filters:
            lut_name = "filter_lut_%s.%s" % (f, "jpg" if f in jpeg_luts else "png")
            lut_data = jpegs["lut"] if f in jpeg_luts else lut
            entries.append((lut_name, lut_data))
            entries.append(("filter_thumb_%s.jpg" % f, jpegs[f]))
            write("camera_filter/Lut/%s/%s" % (group, lut_name), lut_data)
        write_zip("camera_filter/Lut/%s.zip" % group, entries)


if __name__ == "__main__":
    main()

#!/usr/bin/env python3
"""Writes the blank placeholder art and music into src/main/resources.

Sheets (.is) use SpriteSheet's format 4: one bit per pixel, all bits 0, so every frame is a plain
colour (palette entry 0). Other images are PNG files. The MIDI files hold no notes.
Run from the project root: python3 tools/placeholders.py
"""
import os
import struct
import zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')


def rgb555(rgb):
    """Opaque 1-5-5-5 palette entry."""
    r, g, b = rgb >> 19 & 31, rgb >> 11 & 31, rgb >> 3 & 31
    return 0x8000 | r << 10 | g << 5 | b


def sheet(name, rgb, frames):
    """frames: list of (width, height)."""
    data = b'IBS\x00\x01' + struct.pack('>hb', len(frames), 4)
    data += struct.pack('>hb', 2, 1) + struct.pack('>HH', rgb555(rgb), rgb555(rgb))
    for w, h in frames:
        data += struct.pack('>hhh', w, h, (w * h + 7) // 8) + bytes((w * h + 7) // 8)
    data += b'\x00'  # no anchor points
    write(name, data)


def png(name, w, h, rgba):
    row = b'\x00' + struct.pack('>I', rgba) * w

    def chunk(kind, body):
        return struct.pack('>I', len(body)) + kind + body + struct.pack('>I', zlib.crc32(kind + body) & 0xFFFFFFFF)
    write(name, b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 6, 0, 0, 0))
          + chunk(b'IDAT', zlib.compress(row * h, 9)) + chunk(b'IEND', b''))


def midi(name):
    # one track: tempo, a silent note (velocity 0), two seconds of rest, end of track
    track = b'\x00\xff\x51\x03\x07\xa1\x20' + b'\x00\x90\x3c\x00' + b'\x83\x00\xff\x2f\x00'
    write(name, b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96) + b'MTrk' + struct.pack('>I', len(track)) + track)


def write(name, data):
    with open(os.path.join(OUT, name), 'wb') as f:
        f.write(data)


def border(name, rgb, inset):
    """Eight frames as FrameBorder reads them: edges top, right, bottom, left, then corners."""
    sheet(name, rgb, [(inset, inset)] * 8)


def main():
    if not os.path.isdir(OUT):
        os.makedirs(OUT)
    sheet('intro-logos.is', 0x303030, [(120, 40)] * 4)
    sheet('cover-background.is', 0x102040, [(240, 320)])
    sheet('cover-copyright.is', 0x505050, [(60, 10)] * 2)
    png('cover-title.si', 160, 48, 0xC06020FF)
    png('transparent-tile.png', 4, 4, 0x00000080)
    sheet('background.is', 0x10204A, [(240, 40)])
    # bottom bar: tile, left and right corners, key-mode corner
    sheet('bottom-bar.is', 0x303848, [(8, 20), (40, 20), (40, 20), (40, 20)])
    sheet('softkeys.is', 0x6080A0, [(14, 14)] * 16)
    sheet('direction-arrows.is', 0xE0E0E0, [(10, 10)] * 6)
    # scroll bar: two caps, track tile, fill tile
    sheet('scroll-bar-skin.is', 0x808080, [(6, 3), (6, 3), (6, 4), (6, 4)])
    # title bar: left cap, middle tile, right cap
    sheet('title-skin.is', 0x204080, [(4, 24), (8, 24), (4, 24)])
    for name in ('docked-menu-skin-a.is', 'docked-menu-skin-o.is', 'popup-window-skin-a.is', 'popup-window-skin-o.is'):
        border(name, 0x4060A0, 4)
    border('filled-selector-skin.is', 0xE0A020, 2)
    border('hollow-selector-skin.is', 0xE0A020, 2)
    border('input-box-skin.is', 0xA0A0A0, 3)
    border('generic-box-skin.is', 0x606060, 3)
    border('scoreboard-skin.is', 0x606060, 3)
    # calendar: border frames 0-7, then the row and column divider frames 8 and 9
    sheet('calendar-skin.is', 0x405060, [(2, 2)] * 8 + [(1, 1), (1, 1)])
    sheet('hourglass.is', 0xC0A060, [(24, 32)] * 4)
    sheet('teams-badges.is', 0xA04040, [(16, 16)] * 128)
    sheet('countries-flags.is', 0x40A040, [(16, 10)] * 64)
    sheet('view-new-game.is', 0x406080, [(48, 48)] * 3)
    # court, then five players
    sheet('view-set-defense.is', 0x806040, [(120, 80)] + [(8, 8)] * 5)
    sheet('view-set-starters.is', 0x60A060, [(10, 10)] * 4)
    sheet('view-training.is', 0x6060C0, [(10, 10)] * 5)
    sheet('view-match.is', 0xC08040, [(10, 10)] * 8)
    midi('theme-a.mid')
    midi('theme-b.mid')


if __name__ == '__main__':
    main()

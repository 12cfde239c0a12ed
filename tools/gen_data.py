#!/usr/bin/env python3
"""Writes the game's placeholder resources under src/main/resources/bin/.

Images are blank (one flat colour), sounds are one short note or silence.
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
    """A w x h image of one colour (RGBA, 8 bits)."""
    def chunk(kind, body):
        return struct.pack('>I', len(body)) + kind + body + struct.pack('>I', zlib.crc32(kind + body) & 0xffffffff)
    row = b'\x00' + bytes(rgba) * w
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


if __name__ == '__main__':
    art()

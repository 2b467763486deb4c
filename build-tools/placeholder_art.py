#!/usr/bin/env python3
"""Writes plain placeholder art: one solid shape per drawable, a small PNG whose colour comes from
its name, so that different pieces of art (and a control's states, e.g. *_on/*_off) look apart.
Usage: placeholder_art.py <res dir> <folder, e.g. drawable or mipmap> <name> [<name> ...]
Existing files are kept."""
import hashlib, os, struct, sys, zlib

def png(path, size, rgb, shape):
    rows = []
    c = (size - 1) / 2
    for y in range(size):
        row = bytearray([0])
        for x in range(size):
            inside = shape == 'square' or (x - c) ** 2 + (y - c) ** 2 <= (size / 2) ** 2
            row += bytes(rgb + (255,)) if inside else bytes((0, 0, 0, 0))
        rows.append(bytes(row))
    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data) & 0xffffffff)
    data = b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', size, size, 8, 6, 0, 0, 0)) \
        + chunk(b'IDAT', zlib.compress(b''.join(rows), 9)) + chunk(b'IEND', b'')
    with open(path, 'wb') as f:
        f.write(data)

def colour(name):
    h = hashlib.md5(name.encode()).digest()
    # mid-dark colours so that white text over them and the shape over white both read
    return tuple(40 + b % 150 for b in h[:3])

if __name__ == '__main__':
    res, folder, names = sys.argv[1], sys.argv[2], sys.argv[3:]
    os.makedirs(os.path.join(res, folder), exist_ok=True)
    for name in names:
        path = os.path.join(res, folder, name + '.png')
        if not os.path.exists(path):
            shape = 'square' if any(k in name for k in ('bg', 'background', 'splash', 'image', 'img', 'photo', 'map')) else 'circle'
            png(path, 48, colour(name), shape)

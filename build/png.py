#!/usr/bin/env python3
"""png.py OUT.png WIDTH HEIGHT RRGGBB[AA] [circle]: writes a plain one-colour placeholder image
(a filled rectangle, or a filled circle on a clear ground)."""
import struct, sys, zlib
out, w, h, col = sys.argv[1], int(sys.argv[2]), int(sys.argv[3]), sys.argv[4]
circle = len(sys.argv) > 5 and sys.argv[5] == 'circle'
rgba = bytes.fromhex(col if len(col) == 8 else col + 'ff')
rows = b''
for y in range(h):
    row = b'\0'
    for x in range(w):
        inside = not circle or (x - w / 2 + .5) ** 2 + (y - h / 2 + .5) ** 2 <= (min(w, h) / 2) ** 2
        row += rgba if inside else b'\0\0\0\0'
    rows += row
def chunk(t, d): return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
open(out, 'wb').write(b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 6, 0, 0, 0))
                      + chunk(b'IDAT', zlib.compress(rows)) + chunk(b'IEND', b''))

/*
 * Paints a straight segment into a row-major byte raster by stamping a filled square brush,
 * clamped to the map bounds, at each Bresenham point. It changes the colors array in place. It
 * reports whether any pixel changed color, plus a rectangle covering the stamps, so callers can
 * redraw only that area.
 */
package com.beltevio.enginecore.map;

/**
 * Filled-square brush along a straight map segment.
 */
public final class MapRaster {
    private MapRaster() {}

    public static final class Result {
        public final boolean updated;
        public final DirtyRect dirtyRect;

        private Result(boolean updated, DirtyRect dirtyRect) {
            this.updated = updated;
            this.dirtyRect = dirtyRect;
        }
    }

    public static Result drawLineSquareBrush(byte[] colors, int mapW, int mapH,
                                             int x0, int y0, int x1, int y1,
                                             int brushRadius, byte targetColorId) {
        if (colors == null) {
            throw new IllegalArgumentException("colors is null");
        }
        if (mapW <= 0 || mapH <= 0) {
            throw new IllegalArgumentException("Invalid dimensions");
        }
        // Indexing as py * mapW + px needs at least mapW * mapH entries.
        if (colors.length < mapW * mapH) {
            throw new IllegalArgumentException("colors length < width*height");
        }

        boolean updated = false;

        // The box starts inverted, with min past the edge and max at -1, so the first changed
        // stamp sets it; with no change it stays inverted.
        int minX = mapW;
        int minY = mapH;
        int maxX = -1;
        int maxY = -1;

        // Bresenham line.
        int nx0 = x0;
        int ny0 = y0;
        int nx1 = x1;
        int ny1 = y1;

        int dx = Math.abs(nx1 - nx0);
        int dy = Math.abs(ny1 - ny0);

        int sx = (nx0 < nx1) ? 1 : -1;
        int sy = (ny0 < ny1) ? 1 : -1;

        // Example (0,0) to (3,1): dx=3, dy=1, err=2, visiting (0,0), (1,0), (2,1), (3,1).
        int err = dx - dy;

        while (true) {
            int bx0 = nx0 - brushRadius;
            int bx1 = nx0 + brushRadius;
            int by0 = ny0 - brushRadius;
            int by1 = ny0 + brushRadius;

            // Clamping keeps indexes in range; a stamp fully off the map, or a negative radius,
            // gives bx0 > bx1 or by0 > by1 and the loops paint nothing.
            if (bx0 < 0) {
                bx0 = 0;
            }
            if (by0 < 0) {
                by0 = 0;
            }
            if (bx1 >= mapW) {
                bx1 = mapW - 1;
            }
            if (by1 >= mapH) {
                by1 = mapH - 1;
            }

            for (int py = by0; py <= by1; py++) {
                int row = py * mapW;
                for (int px = bx0; px <= bx1; px++) {
                    int idx = row + px;
                    if (colors[idx] != targetColorId) {
                        colors[idx] = targetColorId;
                        updated = true;
                    }
                }
            }

            // updated is cumulative, so from the first stamp that changed a pixel onward, each
            // later stamp's clamped box also grows the rectangle.
            if (updated) {
                if (bx0 < minX) {
                    minX = bx0;
                }
                if (by0 < minY) {
                    minY = by0;
                }
                if (bx1 > maxX) {
                    maxX = bx1;
                }
                if (by1 > maxY) {
                    maxY = by1;
                }
            }

            // Checked after stamping so the end point is painted too; identical endpoints stamp
            // once.
            if (nx0 == nx1 && ny0 == ny1) {
                break;
            }

            int e2 = 2 * err;
            if (e2 > -dy) {
                err -= dy;
                nx0 += sx;
            }
            if (e2 < dx) {
                err += dx;
                ny0 += sy;
            }
        }

        DirtyRect r = new DirtyRect(minX, minY, maxX, maxY);
        boolean hasUpdate = updated && !r.isEmpty();
        return new Result(hasUpdate, r);
    }
}

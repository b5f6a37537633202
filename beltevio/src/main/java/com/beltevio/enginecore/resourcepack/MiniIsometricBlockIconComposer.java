/*
 * Draws a cube icon from six face textures with matrix maths on 16-element column-major arrays.
 * The north texture is first darkened, and a world matrix is built from a fixed Euler mesh
 * rotation followed by a pivot yaw and scale. A look-at view matrix is also built from fixed eye,
 * target and up vectors. Each entry of the static FACES table is transformed and tested against
 * the eye, and faces turned away are skipped. The rest are projected through a fixed orthographic
 * window into pixel space, then sorted by view depth and painted as affinely warped textures. No
 * mutable state outlives a call; the only shared data is the read-only face table.
 */
package com.beltevio.enginecore.resourcepack;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.RescaleOp;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

/**
 * Renders a textured cube seen from a corner as an isometric-style icon, using an orthographic camera.
 * Only faces turned toward the camera are drawn, back to front.
 */
final class MiniIsometricBlockIconComposer {

    private MiniIsometricBlockIconComposer() {
    }

    /** Eye distance from the origin. */
    private static final double EYE_DIST = 2.2;
    /** Orthographic frustum size (square; width = height = {@code FRUSTUM_SIZE * aspect}). */
    private static final double FRUSTUM_SIZE = 1.42;
    /** Uniform scale applied to the cube. */
    private static final double BLOCK_SCALE = 0.88;

    /**
     * These Euler angles are in radians and applied in XYZ order: a 22.5° tilt about X, a half
     * turn about Y and -22.5° about Z. Together with PIVOT_RY they decide which faces turn toward
     * the eye and how steeply the top is seen.
     */
    private static final double MESH_RX = Math.PI / 8.0;
    private static final double MESH_RY = Math.PI;
    private static final double MESH_RZ = -Math.PI / 8.0;

    /** Pivot yaw in radians. */
    private static final double PIVOT_RY = Math.PI / 2.0;

    /**
     * @param east +X model (east)
     * @param west −X model
     * @param top +Y up
     * @param bottom −Y
     * @param south +Z
     * @param north −Z
     * @param shadeBottomRightFace RGB multiplier for the north quad (−Z)
     */
    static BufferedImage composeCornerIcon(BufferedImage east, BufferedImage west, BufferedImage top, BufferedImage bottom,
                                           BufferedImage south, BufferedImage north, int size, float shadeBottomRightFace) {
        // Each texture is checked up front so a null fails with the face's name before any image
        // work starts.
        Objects.requireNonNull(east, "east");
        Objects.requireNonNull(west, "west");
        Objects.requireNonNull(top, "top");
        Objects.requireNonNull(bottom, "bottom");
        Objects.requireNonNull(south, "south");
        Objects.requireNonNull(north, "north");
        // Sizes below 16 pixels are rejected. The output is always size by size.
        if (size < 16) {
            throw new IllegalArgumentException("size");
        }

        // Only the north face is darkened. A factor of 0.5 turns a red value of 200 into 100,
        // while 1 leaves the colours unchanged.
        BufferedImage nShaded = shadeFaceRgb(north, shadeBottomRightFace);

        double[] mMesh = new double[16];
        double[] mPivot = new double[16];
        double[] mWorld = new double[16];
        makeRotationFromEulerXYZ(MESH_RX, MESH_RY, MESH_RZ, mMesh);
        makePivotMatrix(PIVOT_RY, BLOCK_SCALE, mPivot);
        // multiplyMat4 computes pivot × mesh, so each corner is mesh-rotated first and then yawed
        // and scaled by 0.88.
        multiplyMat4(mPivot, mMesh, mWorld);

        // The eye sits on the XZ diagonal at height zero: 2.2/√2 ≈ 1.556, giving (1.556, 0,
        // 1.556), which is 2.2 from the origin. Any look-down angle comes from the mesh tilt, not
        // from the eye.
        double xz = EYE_DIST / Math.sqrt(2.0);
        double[] eye = {xz, 0.0, xz};
        double[] target = {0.0, 0.0, 0.0};
        double[] up = {0.0, 1.0, 0.0};

        double[] mView = new double[16];
        // For this eye the view axes are x = (0.707, 0, -0.707), y = (0, 1, 0) and z = (0.707, 0,
        // 0.707). The origin lands at view z = -2.2.
        makeLookAtView(eye, target, up, mView);

        // With aspect 1 the window spans -0.71..0.71 on both axes, so the square cube projection
        // is not stretched.
        double aspect = 1.0;
        double left = -FRUSTUM_SIZE * aspect / 2.0;
        double right = FRUSTUM_SIZE * aspect / 2.0;
        double topF = FRUSTUM_SIZE / 2.0;
        double bottomF = -FRUSTUM_SIZE / 2.0;

        // The order must match the FACES table (east, west, top, bottom, south, north), because
        // index fi pairs each texture with its geometry.
        BufferedImage[] texByFace = {east, west, top, bottom, south, nShaded};
        List<FaceDraw> draws = new ArrayList<>(6);

        for (int fi = 0; fi < 6; fi++) {
            FaceDef def = FACES[fi];
            double[] cWorld = transformPoint(mWorld, def.centerX, def.centerY, def.centerZ);
            double[] cView = transformPoint(mView, cWorld[0], cWorld[1], cWorld[2]);
            // Depth is taken at the face centre in view space. Larger values are closer to the
            // eye, which looks down -z.
            double depthCam = cView[2];

            double[] p0w = transformPoint(mWorld, def.x0, def.y0, def.z0);
            double[] p1w = transformPoint(mWorld, def.x1, def.y1, def.z1);
            double[] p2w = transformPoint(mWorld, def.x2, def.y2, def.z2);
            double[] u = {p1w[0] - p0w[0], p1w[1] - p0w[1], p1w[2] - p0w[2]};
            double[] v = {p2w[0] - p0w[0], p2w[1] - p0w[1], p2w[2] - p0w[2]};
            // The normal comes from the cross product of the edges p0→p1 and p0→p2. The corner
            // order in FACES therefore decides whether it points outward.
            double[] nWorld = normalize3(cross3(u, v));
            double[] toCam = {eye[0] - cWorld[0], eye[1] - cWorld[1], eye[2] - cWorld[2]};
            double ln = len3(toCam);
            // If the eye coincided with the face centre the direction would be undefined, so that
            // face is skipped rather than divided by zero.
            if (ln < 1e-8) {
                continue;
            }
            toCam[0] /= ln;
            toCam[1] /= ln;
            toCam[2] /= ln;
            // Faces whose outward normal points away from the eye are dropped. Edge-on faces,
            // where the dot product is exactly 0, are dropped too.
            if (dot3(nWorld, toCam) <= 0.0) {
                continue;
            }

            // Only p0, p1 and p2 fix the drawn shape, through the affine transform in
            // drawTexturedQuad.
            double[] p0 = projectToPixel(mView, mWorld, def.x0, def.y0, def.z0, left, right, bottomF, topF, size);
            double[] p1 = projectToPixel(mView, mWorld, def.x1, def.y1, def.z1, left, right, bottomF, topF, size);
            double[] p2 = projectToPixel(mView, mWorld, def.x2, def.y2, def.z2, left, right, bottomF, topF, size);
            double[] p3 = projectToPixel(mView, mWorld, def.x3, def.y3, def.z3, left, right, bottomF, topF, size);

            draws.add(new FaceDraw(depthCam, texByFace[fi], p0, p1, p2, p3));
        }

        // Sorts by ascending z, that is nearest-last, so nearer faces paint over farther ones.
        draws.sort(Comparator.<FaceDraw>comparingDouble(d -> d.depthCam));

        // A new ARGB image starts fully transparent, so pixels no face covers stay clear.
        BufferedImage out = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = out.createGraphics();
        try {
            // Nearest-neighbour sampling keeps each texel a sharp block when small textures are
            // scaled up.
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
            g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
            for (FaceDraw d : draws) {
                drawTexturedQuad(g, d.tex, d.p0, d.p1, d.p2, d.p3);
            }
        } finally {
            // The graphics context is released even if drawing throws.
            g.dispose();
        }
        return out;
    }

    /**
     * FaceDraw carries one visible face from the culling loop to the depth sort and then to
     * painting.
     */
    private static final class FaceDraw {
        final double depthCam;
        final BufferedImage tex;
        final double[] p0;
        final double[] p1;
        final double[] p2;
        final double[] p3;

        FaceDraw(double depthCam, BufferedImage tex, double[] p0, double[] p1, double[] p2, double[] p3) {
            this.depthCam = depthCam;
            this.tex = tex;
            this.p0 = p0;
            this.p1 = p1;
            this.p2 = p2;
            this.p3 = p3;
        }
    }

    /**
     * The table is built once at class load and only read afterwards.
     */
    private static final FaceDef[] FACES = buildFaces();

    private static FaceDef[] buildFaces() {
        // A half-extent of 0.5 gives a unit cube centred on the origin.
        double h = 0.5;
        // For each face, p0 is the texture origin, p0→p1 is the texture's x axis and p0→p2 its y
        // axis, and p3 = p1 + p2 - p0. The cross of those edges points outward; for east,
        // (0,1,0)×(0,0,1) gives +X. Reordering corners rotates or mirrors the texture, and can
        // flip culling.
        return new FaceDef[]{
                // +X (east)
                new FaceDef(h, -h, -h, h, h, -h, h, -h, h, h, h, h),
                // −X (west)
                new FaceDef(-h, -h, h, -h, h, h, -h, -h, -h, -h, h, -h),
                // +Y (top)
                new FaceDef(-h, h, -h, -h, h, h, h, h, -h, h, h, h),
                // −Y (bottom)
                new FaceDef(-h, -h, -h, h, -h, -h, -h, -h, h, h, -h, h),
                // +Z (south)
                new FaceDef(-h, -h, h, h, -h, h, -h, h, h, h, h, h),
                // −Z (north)
                new FaceDef(-h, -h, -h, -h, h, -h, h, -h, -h, h, h, -h)
        };
    }

    private static final class FaceDef {
        final double x0, y0, z0, x1, y1, z1, x2, y2, z2, x3, y3, z3;
        final double centerX, centerY, centerZ;

        FaceDef(double x0, double y0, double z0, double x1, double y1, double z1,
                double x2, double y2, double z2, double x3, double y3, double z3) {
            this.x0 = x0;
            this.y0 = y0;
            this.z0 = z0;
            this.x1 = x1;
            this.y1 = y1;
            this.z1 = z1;
            this.x2 = x2;
            this.y2 = y2;
            this.z2 = z2;
            this.x3 = x3;
            this.y3 = y3;
            this.z3 = z3;
            // The centre is the mean of the four corners; east's centre is (0.5, 0, 0).
            this.centerX = (x0 + x1 + x2 + x3) / 4.0;
            this.centerY = (y0 + y1 + y2 + y3) / 4.0;
            this.centerZ = (z0 + z1 + z2 + z3) / 4.0;
        }
    }

    /**
     * Multiplies RGB by factor into a new ARGB image, clamped to 0..255; the source image is left
     * unchanged. The source is copied into the ARGB image first, so the four factors also fit opaque
     * RGB, grayscale and palette images.
     */
    private static BufferedImage shadeFaceRgb(BufferedImage src, float factor) {
        BufferedImage out = new BufferedImage(src.getWidth(), src.getHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = out.createGraphics();
        // Src writes the source pixels, alpha included, rather than blending them over the empty
        // target.
        g.setComposite(AlphaComposite.Src);
        g.drawImage(src, 0, 0, null);
        g.dispose();
        // Alpha keeps factor 1, and all four offsets are zero.
        float[] scales = {factor, factor, factor, 1.0f};
        RescaleOp op = new RescaleOp(scales, new float[4], null);
        // The op works in place on the private copy.
        return op.filter(out, out);
    }

    private static void drawTexturedQuad(Graphics2D g, BufferedImage tex, double[] p0, double[] p1, double[] p2, double[] p3) {
        // The max guards against division by zero for a degenerate texture size.
        int w = Math.max(1, tex.getWidth());
        int h = Math.max(1, tex.getHeight());
        // This maps texture pixel (0,0) to p0, (w,0) to p1 and (0,h) to p2, so (w,h) lands on p1 +
        // p2 - p0. An orthographic projection of a square face is a parallelogram, so that point
        // coincides with p3.
        AffineTransform t = new AffineTransform(
                (p1[0] - p0[0]) / w,
                (p1[1] - p0[1]) / w,
                (p2[0] - p0[0]) / h,
                (p2[1] - p0[1]) / h,
                p0[0],
                p0[1]);
        // The earlier transform is restored so each quad starts from the identity set-up rather
        // than compounding the previous one.
        AffineTransform saved = g.getTransform();
        try {
            g.transform(t);
            g.drawImage(tex, 0, 0, null);
        } finally {
            g.setTransform(saved);
        }
    }

    private static double[] projectToPixel(double[] mView, double[] mWorld, double lx, double ly, double lz,
                                           double left, double right, double bottom, double top, int size) {
        double[] pw = transformPoint(mWorld, lx, ly, lz);
        double[] pv = transformPoint(mView, pw[0], pw[1], pw[2]);
        double x = pv[0];
        double y = pv[1];
        // View x in [left, right] maps to [-1, 1].
        double ndcX = 2.0 * (x - left) / (right - left) - 1.0;
        double ndcY = 2.0 * (y - bottom) / (top - bottom) - 1.0;
        // With size 32, x = left gives pixel 0, x = right gives 31 and x = 0 gives 15.5. y is
        // flipped so that view top becomes row 0.
        double px = (ndcX * 0.5 + 0.5) * (size - 1);
        double py = (1.0 - (ndcY * 0.5 + 0.5)) * (size - 1);
        return new double[] {px, py};
    }

    private static double len3(double[] v) {
        return Math.sqrt(v[0] * v[0] + v[1] * v[1] + v[2] * v[2]);
    }

    private static double dot3(double[] a, double[] b) {
        return a[0] * b[0] + a[1] * b[1] + a[2] * b[2];
    }

    private static double[] transformPoint(double[] m, double x, double y, double z) {
        // Storage is column-major: the entry at row r, column c sits at index c*4 + r, and w comes
        // from the bottom row.
        double w = m[3] * x + m[7] * y + m[11] * z + m[15];
        double wx = m[0] * x + m[4] * y + m[8] * z + m[12];
        double wy = m[1] * x + m[5] * y + m[9] * z + m[13];
        double wz = m[2] * x + m[6] * y + m[10] * z + m[14];
        // w is divided out only when it differs from 1. The affine matrices used here keep w at 1.
        if (Math.abs(w - 1.0) > 1e-9) {
            wx /= w;
            wy /= w;
            wz /= w;
        }
        return new double[] {wx, wy, wz};
    }

    private static double[] cross3(double[] a, double[] b) {
        return new double[] {
                a[1] * b[2] - a[2] * b[1],
                a[2] * b[0] - a[0] * b[2],
                a[0] * b[1] - a[1] * b[0]
        };
    }

    private static double[] normalize3(double[] v) {
        double ln = len3(v);
        // A near-zero vector has no direction, so +Z is returned instead of dividing by almost
        // zero.
        if (ln < 1e-12) {
            return new double[] {0, 0, 1};
        }
        return new double[] {v[0] / ln, v[1] / ln, v[2] / ln};
    }

    /**
     * Computes out = a × b. out must be a separate array from a and b, because entries are written
     * while the inputs are still being read.
     */
    private static void multiplyMat4(double[] a, double[] b, double[] out) {
        for (int j = 0; j < 4; j++) {
            for (int i = 0; i < 4; i++) {
                out[i + j * 4] = a[i + 0] * b[0 + j * 4]
                        + a[i + 4] * b[1 + j * 4]
                        + a[i + 8] * b[2 + j * 4]
                        + a[i + 12] * b[3 + j * 4];
            }
        }
    }

    private static void identity(double[] m) {
        for (int i = 0; i < 16; i++) {
            m[i] = 0;
        }
        m[15] = 1;
        m[10] = 1;
        m[5] = 1;
        m[0] = 1;
    }

    /** three.js {@code Matrix4.makeRotationFromEuler(euler)} with {@code order = "XYZ"} (column-major storage). */
    private static void makeRotationFromEulerXYZ(double ex, double ey, double ez, double[] te) {
        // te[c*4 + r] holds row r, column c. The fourth column stays (0, 0, 0, 1), so there is no
        // translation.
        double a = Math.cos(ex);
        double b = Math.sin(ex);
        double c = Math.cos(ey);
        double d = Math.sin(ey);
        double e = Math.cos(ez);
        double f = Math.sin(ez);
        double ae = a * e;
        double af = a * f;
        double be = b * e;
        double bf = b * f;
        te[0] = c * e;
        te[1] = af + be * d;
        te[2] = bf - ae * d;
        te[3] = 0;
        te[4] = -c * f;
        te[5] = ae - bf * d;
        te[6] = be + af * d;
        te[7] = 0;
        te[8] = d;
        te[9] = -b * c;
        te[10] = a * c;
        te[11] = 0;
        te[12] = 0;
        te[13] = 0;
        te[14] = 0;
        te[15] = 1;
    }

    /**
     * Rotation about Y by {@code ry} combined with uniform scale {@code s} (column-major).
     */
    private static void makePivotMatrix(double ry, double s, double[] out) {
        // cos(π/2) is about 6e-17 and sin(π/2) is 1. Column 0 becomes (0, 0, -1), so +X maps to -Z
        // before scaling.
        double cy = Math.cos(ry);
        double sy = Math.sin(ry);
        identity(out);
        out[0] = cy;
        out[2] = -sy;
        out[8] = sy;
        out[10] = cy;
        // Scaling the rotated upper 3×3 by s gives R·s. The translation column stays zero.
        out[0] *= s;
        out[1] *= s;
        out[2] *= s;
        out[4] *= s;
        out[5] *= s;
        out[6] *= s;
        out[8] *= s;
        out[9] *= s;
        out[10] *= s;
    }

    /** Look-at view matrix from {@code eye} toward {@code target} (column-major); identity if degenerate. */
    private static void makeLookAtView(double[] eye, double[] target, double[] upIn, double[] out) {
        // The view z axis points from the target back toward the eye, so the camera looks along
        // -z.
        double zx = eye[0] - target[0];
        double zy = eye[1] - target[1];
        double zz = eye[2] - target[2];
        double zlen = Math.sqrt(zx * zx + zy * zy + zz * zz);
        if (zlen < 1e-12) {
            identity(out);
            return;
        }
        zx /= zlen;
        zy /= zlen;
        zz /= zlen;

        double ux = upIn[0];
        double uy = upIn[1];
        double uz = upIn[2];
        // x = up × z. It shrinks to zero when up is parallel to the view direction, and that
        // degenerate case yields the identity.
        double xx = uy * zz - uz * zy;
        double xy = uz * zx - ux * zz;
        double xz = ux * zy - uy * zx;
        double xlen = Math.sqrt(xx * xx + xy * xy + xz * xz);
        if (xlen < 1e-12) {
            identity(out);
            return;
        }
        xx /= xlen;
        xy /= xlen;
        xz /= xlen;

        // y = z × x is already unit length, since z and x are orthonormal.
        double yx = zy * xz - zz * xy;
        double yy = zz * xx - zx * xz;
        double yz = zx * xy - zy * xx;

        // The camera axes fill the rows. Each translation entry is the negative dot product of
        // that axis with the eye, which places the eye at the view origin.
        out[0] = xx;
        out[4] = xy;
        out[8] = xz;
        out[12] = -(xx * eye[0] + xy * eye[1] + xz * eye[2]);
        out[1] = yx;
        out[5] = yy;
        out[9] = yz;
        out[13] = -(yx * eye[0] + yy * eye[1] + yz * eye[2]);
        out[2] = zx;
        out[6] = zy;
        out[10] = zz;
        out[14] = -(zx * eye[0] + zy * eye[1] + zz * eye[2]);
        out[3] = 0;
        out[7] = 0;
        out[11] = 0;
        out[15] = 1;
    }
}

/*
 * Turns SVG geometry into Android Path objects. Path data goes through a private cursor-based
 * tokenizer, polygon and polyline point lists go through a regex number scan, and circles and
 * rectangles map straight onto Path shape calls. The path-data parser keeps a current point, a
 * subpath start and the last cubic and quadratic control points. Each command handler appends to
 * the Path and updates that shared state for the next command. Bad numbers end the current command
 * instead of throwing, and unreadable characters are skipped. attrFloat reads one numeric
 * attribute from a raw tag string.
 */
package com.teldarel.designer;

import android.graphics.Path;
import android.graphics.RectF;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses SVG path-data strings (the {@code d} attribute) into an Android {@link Path}.
 *
 * Supports the commands {@code MmLlHhVvCcSsQqTtAaZz}. Arcs are drawn as cubic Bézier segments.
 */
public final class SvgPathParser {

    private SvgPathParser() {}

    /**
     * Null or blank input yields an empty Path rather than an exception. A fresh DParser is made
     * per call because it holds cursor and pen state.
     */
    public static Path parsePath(String d) {
        Path p = new Path();
        if (d == null || d.trim().isEmpty()) return p;
        new DParser(d).parse(p);
        return p;
    }

    /** Build a path for an SVG &lt;circle&gt;. */
    public static Path parseCircle(float cx, float cy, float r) {
        Path p = new Path();
        p.addCircle(cx, cy, r, Path.Direction.CW);
        return p;
    }

    /** Build a path for an SVG &lt;rect&gt; (no rounded corners). */
    public static Path parseRect(float x, float y, float w, float h) {
        Path p = new Path();
        // Width and height are added to the corner to get the right and bottom edges.
        p.addRect(new RectF(x, y, x + w, y + h), Path.Direction.CW);
        return p;
    }

    /** Matches a single number, optionally signed and with an exponent. */
    private static final Pattern NUM =
            Pattern.compile("[-+]?(?:\\d+\\.?\\d*|\\.\\d+)(?:[eE][-+]?\\d+)?");

    /**
     * Build a path for an SVG &lt;polygon&gt; (closed) or &lt;polyline&gt; (open) from its
     * {@code points} attribute — a flat x,y coordinate list whitespace/comma separated.
     */
    public static Path parsePoints(String points, boolean close) {
        Path p = new Path();
        if (points == null) return p;
        Matcher m = NUM.matcher(points);
        boolean first = true;
        // Holds a read x until its y arrives, so a trailing x without a partner is dropped.
        Float prevX = null;
        while (m.find()) {
            float v;
            // A token the regex matched but parseFloat rejects is skipped, and the next number
            // takes its place in the pair.
            try { v = Float.parseFloat(m.group()); } catch (NumberFormatException e) { continue; }
            if (prevX == null) { prevX = v; continue; }
            // For example, "0,0 10,0 10,10" gives moveTo(0,0), lineTo(10,0), lineTo(10,10).
            if (first) { p.moveTo(prevX, v); first = false; } else { p.lineTo(prevX, v); }
            prevX = null;
        }
        // With close set, the last point is joined back to the first, giving a polygon; otherwise
        // the result stays an open polyline.
        if (close) p.close();
        return p;
    }

    /** Read a numeric attribute (attr="v" or attr='v') from a short SVG tag string. */
    public static float attrFloat(String tag, String name, float def) {
        // The name is quoted so that regex metacharacters in it match literally. The lookbehind
        // stops "x" from matching inside "rx" and "width" inside "stroke-width". The backreference
        // requires the closing quote to match the opening one. Only the first occurrence is read.
        Matcher m = Pattern.compile("(?<![\\w-])" + Pattern.quote(name) + "\\s*=\\s*([\"'])(.*?)\\1")
                .matcher(tag);
        if (!m.find()) return def;
        // Whitespace inside the quotes is trimmed, and a non-numeric value such as width="auto"
        // returns def.
        try { return Float.parseFloat(m.group(2).trim()); } catch (NumberFormatException e) { return def; }
    }

    // ---------------------------------------------------------------------------------

    private static final class DParser {
        private final String s;
        /**
         * Cursor into s; every reader advances it, and parse() relies on it moving forward.
         */
        private int pos;
        /**
         * Current command letter, 0 until the first one is seen; its case decides relative versus
         * absolute.
         */
        private char cmd;
        /**
         * Pen position, the subpath start used by Z, and the last control points that S and T
         * reflect.
         */
        private float x, y, startX, startY, lastCubicX, lastCubicY, lastQuadX, lastQuadY;
        /**
         * Whether the previous segment was cubic or quadratic, so S and T know whether a control
         * point exists to reflect.
         */
        private boolean hasCubic, hasQuad;

        DParser(String s) { this.s = s; }

        /**
         * Each pass either reads a command letter or treats a number as an implicit repeat of the
         * current command. The handler then consumes as many argument groups as it can.
         */
        void parse(Path p) {
            while (pos < s.length()) {
                skipWs();
                if (pos >= s.length()) break;
                int before = pos;
                char c = s.charAt(pos);
                // After a letter the cursor is past it and its separators, so the handler starts
                // at its first argument.
                if ("MmLlHhVvCcSsQqTtAaZz".indexOf(c) >= 0) {
                    cmd = c;
                    pos++;
                    skipWs();
                } else if (!isNumStart(c)) {
                    pos++; // stray separator
                    continue;
                } else if (cmd == 'M') {
                    cmd = 'L';
                } else if (cmd == 'm') {
                    cmd = 'l';
                } else if (cmd == 0) {
                    pos++;
                    continue;
                }
                // Upper-casing picks the handler, and the handler checks the original case again
                // through rel().
                switch (Character.toUpperCase(cmd)) {
                    case 'M' -> doMove(p);
                    case 'L' -> doLine(p);
                    case 'H' -> doH(p);
                    case 'V' -> doV(p);
                    case 'C' -> doC(p);
                    case 'S' -> doS(p);
                    case 'Q' -> doQ(p);
                    case 'T' -> doT(p);
                    case 'A' -> doA(p);
                    case 'Z' -> doZ(p);
                    default -> { /* unknown */ }
                }
                // Skip a character nothing could consume, so malformed input cannot loop forever.
                if (pos == before) pos++;
            }
        }

        private void skipWs() {
            while (pos < s.length()) {
                char c = s.charAt(pos);
                // Commas count as whitespace, so separators between arguments may be spaces,
                // commas or both.
                if (c == ' ' || c == '\t' || c == '\n' || c == '\r' || c == ',') pos++;
                else break;
            }
        }

        /**
         * A leading sign or dot counts, so ".5" and "-3" both begin numbers.
         */
        private static boolean isNumStart(char c) {
            return (c >= '0' && c <= '9') || c == '-' || c == '+' || c == '.';
        }

        /**
         * Scans a sign, digits, one dot and one exponent by hand, so "1.5.5" reads 1.5 then .5,
         * and "3-4" reads 3 then -4. Example: "-.5e2" returns -50.
         */
        private float num() {
            skipWs();
            int start = pos;
            if (pos < s.length()) {
                char c = s.charAt(pos);
                if (c == '-' || c == '+') pos++;
            }
            boolean sawDigit = false, sawDot = false, sawExp = false;
            while (pos < s.length()) {
                char c = s.charAt(pos);
                if (c >= '0' && c <= '9') { sawDigit = true; pos++; }
                else if (c == '.' && !sawDot && !sawExp) { sawDot = true; pos++; }
                else if ((c == 'e' || c == 'E') && !sawExp && sawDigit) {
                    sawExp = true; pos++;
                    if (pos < s.length()) { char d = s.charAt(pos); if (d == '-' || d == '+') pos++; }
                } else break;
            }
            // With no digit, the cursor is rewound over any sign it passed. NaN then ends the
            // handler's loop without consuming the next command.
            if (!sawDigit) { pos = start; return Float.NaN; }
            try {
                return Float.parseFloat(s.substring(start, pos));
            } catch (NumberFormatException e) {
                return Float.NaN;
            }
        }

        /** Reads one arc flag: a single '0' or '1' character, or NaN if neither is next. */
        private float flag() {
            skipWs();
            if (pos < s.length()) {
                char c = s.charAt(pos);
                if (c == '0' || c == '1') { pos++; return c - '0'; }
            }
            return Float.NaN;
        }

        /**
         * Lowercase command letters mean coordinates are offsets from the current point.
         */
        private boolean rel() { return cmd >= 'a' && cmd <= 'z'; }

        private void doMove(Path p) {
            // Only one coordinate pair is read here. The switch of cmd to lineto at the end routes
            // any further pairs to doLine.
            float nx = num(), ny = num();
            if (Float.isNaN(nx) || Float.isNaN(ny)) return;
            // A relative moveto is offset from the current point, which is 0,0 before any command.
            if (rel()) { nx += x; ny += y; }
            p.moveTo(nx, ny);
            x = nx; y = ny; startX = nx; startY = ny;
            hasCubic = false; hasQuad = false;
            cmd = rel() ? 'l' : 'L'; // subsequent pairs are implicit line-to
        }

        /**
         * Loops over pairs until a number is missing. Each segment clears the curve flags, so a
         * following S or T uses the pen itself as its first control point.
         */
        private void doLine(Path p) {
            while (true) {
                float nx = num(), ny = num();
                if (Float.isNaN(nx) || Float.isNaN(ny)) return;
                if (rel()) { nx += x; ny += y; }
                p.lineTo(nx, ny);
                x = nx; y = ny; hasCubic = false; hasQuad = false;
            }
        }

        private void doH(Path p) {
            while (true) {
                float nx = num();
                if (Float.isNaN(nx)) return;
                if (rel()) nx += x;
                // Only x changes, and y is kept from the pen; doV mirrors this for vertical lines.
                p.lineTo(nx, y);
                x = nx; hasCubic = false; hasQuad = false;
            }
        }

        private void doV(Path p) {
            while (true) {
                float ny = num();
                if (Float.isNaN(ny)) return;
                if (rel()) ny += y;
                p.lineTo(x, ny);
                y = ny; hasCubic = false; hasQuad = false;
            }
        }

        private void doC(Path p) {
            while (true) {
                float x1 = num(), y1 = num(), x2 = num(), y2 = num(), ex = num(), ey = num();
                if (Float.isNaN(x1) || Float.isNaN(ex)) return;
                // All three points are offset by the pen position from before the segment; the
                // second control point is kept for a following S.
                if (rel()) { x1 += x; y1 += y; x2 += x; y2 += y; ex += x; ey += y; }
                p.cubicTo(x1, y1, x2, y2, ex, ey);
                lastCubicX = x2; lastCubicY = y2; hasCubic = true; hasQuad = false;
                x = ex; y = ey;
            }
        }

        private void doS(Path p) {
            while (true) {
                float x2 = num(), y2 = num(), ex = num(), ey = num();
                if (Float.isNaN(x2) || Float.isNaN(ex)) return;
                // Reflects the previous second control point about the pen: pen (10,10) with last
                // control (6,8) gives (14,12). It is computed before the relative offset because
                // it is already absolute.
                float x1 = hasCubic ? 2 * x - lastCubicX : x;
                float y1 = hasCubic ? 2 * y - lastCubicY : y;
                if (rel()) { x2 += x; y2 += y; ex += x; ey += y; }
                p.cubicTo(x1, y1, x2, y2, ex, ey);
                lastCubicX = x2; lastCubicY = y2; hasCubic = true; hasQuad = false;
                x = ex; y = ey;
            }
        }

        private void doQ(Path p) {
            while (true) {
                float x1 = num(), y1 = num(), ex = num(), ey = num();
                if (Float.isNaN(x1) || Float.isNaN(ex)) return;
                if (rel()) { x1 += x; y1 += y; ex += x; ey += y; }
                p.quadTo(x1, y1, ex, ey);
                // The control point is stored so a following T can reflect it.
                lastQuadX = x1; lastQuadY = y1; hasQuad = true; hasCubic = false;
                x = ex; y = ey;
            }
        }

        private void doT(Path p) {
            while (true) {
                float ex = num(), ey = num();
                if (Float.isNaN(ex) || Float.isNaN(ey)) return;
                // Same reflection as S: pen (4,4) with last quad control (2,0) gives (6,8); with
                // no preceding Q or T the pen is used.
                float cx = hasQuad ? 2 * x - lastQuadX : x;
                float cy = hasQuad ? 2 * y - lastQuadY : y;
                if (rel()) { ex += x; ey += y; }
                p.quadTo(cx, cy, ex, ey);
                lastQuadX = cx; lastQuadY = cy; hasQuad = true; hasCubic = false;
                x = ex; y = ey;
            }
        }

        private void doA(Path p) {
            while (true) {
                float rx = num(), ry = num(), xrot = num();
                // Reads seven values per arc; each flag is a single 0 or 1 character that may be
                // written without a separator. Only the endpoint is made relative; radii and
                // rotation never are.
                float laf = flag(), sf = flag(), ex = num(), ey = num();
                if (Float.isNaN(rx) || Float.isNaN(laf) || Float.isNaN(sf) || Float.isNaN(ey)) return;
                if (rel()) { ex += x; ey += y; }
                arcTo(p, rx, ry, xrot, laf != 0, sf != 0, ex, ey);
                x = ex; y = ey; hasCubic = false; hasQuad = false;
            }
        }

        /**
         * Moving the pen back to the subpath start makes a following relative command measure from
         * there.
         */
        private void doZ(Path p) { p.close(); x = startX; y = startY; hasCubic = false; hasQuad = false; }

        /** Endpoint-to-center arc conversion; a zero radius degrades to a straight line. */
        private void arcTo(Path p, float rx, float ry, float phiDeg,
                           boolean large, boolean sweep, float x2, float y2) {
            // The pen (x, y) is the arc's start, so it must still hold the old point; doA updates
            // it only after this call.
            if (rx == 0 || ry == 0) { p.lineTo(x2, y2); return; }
            rx = Math.abs(rx);
            ry = Math.abs(ry);
            double phi = Math.toRadians(phiDeg);
            double cosPhi = Math.cos(phi), sinPhi = Math.sin(phi);

            // Half the chord from end to start, rotated by minus phi into the ellipse's own axes.
            double dx2 = (x - x2) / 2.0;
            double dy2 = (y - y2) / 2.0;
            double x1p = cosPhi * dx2 + sinPhi * dy2;
            double y1p = -sinPhi * dx2 + cosPhi * dy2;

            // A lambda above 1 means the radii cannot span the chord, so both are scaled by
            // sqrt(lambda) to put the endpoints on the ellipse. Example: from (0,0) to (10,0) with
            // rx=ry=1, x1p is -5 and lambda is 25, so both radii become 5.
            double lambda = (x1p * x1p) / (rx * rx) + (y1p * y1p) / (ry * ry);
            if (lambda > 1) {
                double s = Math.sqrt(lambda);
                rx *= s;
                ry *= s;
            }
            // coef scales the center's offset from the chord midpoint. In the example num is 0, so
            // the center is the midpoint (5,0). Clamping at 0 absorbs small negative values from
            // rounding.
            double num = rx * rx * ry * ry - rx * rx * y1p * y1p - ry * ry * x1p * x1p;
            double den = rx * rx * y1p * y1p + ry * ry * x1p * x1p;
            double coef = Math.sqrt(Math.max(0, den == 0 ? 0 : num / den));
            // Of the two possible centers, the sign picks the one matching the requested large-arc
            // and sweep combination.
            if (large == sweep) coef = -coef;
            double cxp = rx * coef * y1p / ry;
            double cyp = ry * -coef * x1p / rx;

            // Rotates the center back by phi and shifts it by the chord midpoint into path
            // coordinates.
            double cx = cosPhi * cxp - sinPhi * cyp + (x + x2) / 2.0;
            double cy = sinPhi * cxp + cosPhi * cyp + (y + y2) / 2.0;

            // u and v run from the center to the start and end points on a unit circle. The start
            // angle comes from u, and the signed angle from u to v comes from atan2 of their cross
            // and dot products.
            double ux = (x1p - cxp) / rx, uy = (y1p - cyp) / ry;
            double vx = (-x1p - cxp) / rx, vy = (-y1p - cyp) / ry;
            double startAng = Math.atan2(uy, ux);
            double sweepAng = Math.atan2(ux * vy - uy * vx, ux * vx + uy * vy);
            // atan2 returns a value in -pi..pi, and this forces its sign to match the sweep flag.
            // In the example, startAng and sweepAng are both pi, and sweepAng becomes -pi when
            // sweep is false.
            if (!sweep && sweepAng > 0) sweepAng -= 2 * Math.PI;
            else if (sweep && sweepAng < 0) sweepAng += 2 * Math.PI;

            // The arc is split into pieces of at most a quarter turn, each drawn as a cubic whose
            // points are rotated by phi about the center, joining the existing contour.
            int segs = Math.max(1, (int) Math.ceil(Math.abs(sweepAng) / (Math.PI / 2)));
            double delta = sweepAng / segs;
            double t = 4.0 / 3.0 * Math.tan(delta / 4);
            double a = startAng;
            float[] pts = new float[6];
            for (int i = 0; i < segs; i++) {
                double cos1 = Math.cos(a), sin1 = Math.sin(a);
                double cos2 = Math.cos(a + delta), sin2 = Math.sin(a + delta);
                double[] u = {cos1 - t * sin1, cos2 + t * sin2, cos2};
                double[] v = {sin1 + t * cos1, sin2 - t * cos2, sin2};
                for (int k = 0; k < 3; k++) {
                    pts[2 * k] = (float) (cx + rx * u[k] * cosPhi - ry * v[k] * sinPhi);
                    pts[2 * k + 1] = (float) (cy + rx * u[k] * sinPhi + ry * v[k] * cosPhi);
                }
                p.cubicTo(pts[0], pts[1], pts[2], pts[3], pts[4], pts[5]);
                a += delta;
            }
        }
    }
}

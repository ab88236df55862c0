/*
 * Turns numbers and strings into java.awt.Color values: gray ramps, a red-white-green scale for
 * signed values, a fixed palette, a name table, sine gradients and brightness scaling. The methods
 * are static and independent. The only shared state is the name registry that each
 * PREDEFINED_COLOR constant fills in EnumGetter, and string parsing consults it before it tries
 * numeric parsing.
 */
package lmu.utils;

import java.awt.Color;
import java.util.Iterator;
import java.util.Vector;

public class ColorManager {

    /**
     * Each channel gets depth, so depth must be in 0..255 or the Color constructor throws
     * IllegalArgumentException.
     */
    public static Color getGray(int depth) {
        return new Color(depth, depth, depth);
    }

    public static Iterator<Color> getGrayIterator(int maxnum) {
        final int base = 100;
        // maxnum 3 gives step 50 and grays 100, 150, 200; above 150 the truncated step is 0 and
        // every gray is 100.
        final int step = (int)(150.0 / maxnum);
        Vector<Color> colors = new Vector<Color>();
        for (int i = 0; i < maxnum; i++) {
            int g = base + i * step;
            colors.add(getGray(g));
        }
        return colors.iterator();
    }

    public static Color getColor(Double MAXFC, Double fc) {
        if (fc == null)
            return Color.GRAY;

        // The clamped magnitude n in 0..1 gives (1-n, 1, 1-n) for positive fc, fading toward
        // green, and (1, 1-n, 1-n) otherwise, toward red. With MAXFC 2, fc 1 gives (0.5, 1, 0.5),
        // fc -4 gives pure red and fc 0 gives white.
        float normed = ((float)Math.min((float)Math.abs(fc), MAXFC)) / MAXFC.floatValue();
        float blue = 1.0f - normed;
        float red = 1.0f - normed;
        float green = 1.0f;
        return new Color(fc > 0 ? red : green, fc > 0 ? green : red, blue);
    }

    public static class ColorRangeGetter {

        /**
         * Held as float so that getColor matches the static getColor(Double, Double) for a fixed
         * limit.
         */
        float MAXFC;

        public ColorRangeGetter(Double MAXFC) {
            this.MAXFC = MAXFC.floatValue();
        }

        public Color getColor(Double fc) {
            if (fc == null)
                return Color.GRAY;

            float normed = Math.min((float)Math.abs(fc), MAXFC) / MAXFC;
            float blue = 1.0f - normed;
            float red = 1.0f - normed;
            float green = 1.0f;
            return new Color(fc > 0 ? red : green, fc > 0 ? green : red, blue);
        }
    }

    public static Vector<Color> getColorVector(int size) {
        final Iterator<Color> it = getColorIterator();
        return ObjectGetter.mapIndex(size, i -> it.next());
    }

    public static Iterator<Color> getColorIterator() {
        return new IteratorUtils.EndlessIterator<Color>(ObjectGetter.toVector(new Color[] { Color.BLACK,
            Color.BLUE,
            Color.RED,
            Color.GREEN,
            Color.MAGENTA,
            Color.CYAN,
            Color.ORANGE,
            Color.PINK,
            Color.GRAY,
            Color.YELLOW,
            Color.LIGHT_GRAY
        }));
    }



    public static enum PREDEFINED_COLOR {
        WHITE("white", Color.WHITE),
        LIGHTGRAY("lightgray", Color.LIGHT_GRAY),
        GRAY("gray", Color.GRAY),
        DARKGRAY("darkgray", Color.DARK_GRAY),
        BLACK("black", Color.BLACK),
        RED("red", Color.RED),
        PINK("pink", Color.PINK),
        ORANGE("orange", Color.ORANGE),
        YELLOW("yellow", Color.YELLOW),
        GREEN("green", Color.GREEN),
        MAGENTA("magenta", Color.MAGENTA),
        CYAN("cyan", Color.CYAN),
        BLUE("blue", Color.BLUE);
        String name;
        Color c;

        PREDEFINED_COLOR(String n, Color c) {
            this.name = n;
            this.c = c;
            // Registering in the constructor is what lets get(String) find each constant by its
            // lowercase name.
            EnumGetter.add(n, this);
        }

        public static Color get(String n) {
            PREDEFINED_COLOR pc = (PREDEFINED_COLOR) EnumGetter.get(n);
            if (pc == null)
                return null;
            return pc.c;
        }

        public Color getColor() {
            return c;
        }

        public String getName() {
            return name;
        }

        public static Vector<Color> getColors() {
            return ObjectGetter.map(PREDEFINED_COLOR.values(),c->c.c);
        }
    }

    public static Color getColor(String s) {
        return getColor(s, true);
    }

    /**
     * Registered names win over numbers; a decimal integer goes to Color(int), where "255" is pure
     * blue and "16711680" is pure red. With throw_exc false, every failure returns null instead of
     * throwing.
     */
    public static Color getColor(String s, boolean throw_exc) {
        if (s == null || s.length() == 0) {
            if (!throw_exc)
                return null;
            throw new RuntimeException("cannot convert a color from empty string!");
        }
        Color c = PREDEFINED_COLOR.get(s);
        if (c != null)
            return c;

        try {
            Integer rgb = Integer.parseInt(s);
            return new Color(rgb);
        } catch(NumberFormatException e) {
            if (!throw_exc)
                return null;
        }
        throw new RuntimeException("cannot convert a color from  string: " + s + "!");
    }

    public static String getColorName(Color color) {
        for (PREDEFINED_COLOR def : PREDEFINED_COLOR.values()) {
            if (def.c.equals(color))
                return def.name;
        }
        // Colors that match no constant fall back to Color.toString rather than a name.
        return color.toString();
    }


    public static Vector<Color> makeColorGradient(double frequency1,
            double frequency2,
            double frequency3,
            double phase1,
            double phase2,
            double phase3,
            Integer _center,
            Integer _width,
            Integer _len)
    {
        int red, grn, blu, len, w, c;
        Vector<Color> colorGradient = new Vector<Color>();
        Color actColor;

        // Defaults 128 and 127 keep channels in 1..255; if center plus width exceeds 255 or center
        // minus width drops below 0, the Color constructor may throw.
        c = _center == null ? 128 : _center.intValue();
        w = _width == null ? 127 : _width.intValue();
        len = _len == null ? 50 : _len.intValue();

        for (int i = 0; i < len; ++i) {
            // At i 0 with phase 0 the sine is 0, so the channel equals the center.
            red =(int)(Math.sin(frequency1*i+phase1) * w + c);
            grn =(int)(Math.sin(frequency2*i+phase2) * w + c);
            blu =(int)(Math.sin(frequency3*i+phase3) * w + c);
            actColor = new Color(red, grn, blu);
            colorGradient.add(i,actColor);
        }
        return colorGradient;
    }

    public static Color changeLuminal(Color col, double lum) {
        float rgb[] = col.getRGBColorComponents(null);
        float[] modRgb = new float[3];
        for (int i = 0; i < 3; i ++) {
            float c = rgb[i];
            // Each component is scaled by 1 + lum and clamped, so lum -1 gives black and lum 0.5
            // turns 0.4 into 0.6; alpha is dropped, so the result is opaque.
            c = (float) Math.min(Math.max(0, c + (c * lum)), 1);
            modRgb[i] = c;
        }
        return new Color(modRgb[0], modRgb[1], modRgb[2]);
    }
}

// Stand-in for JSR-184 javax.microedition.m3g.Image2D: keeps format and size, no pixel data.
package javax.microedition.m3g;

import javax.microedition.lcdui.Image;

public class Image2D extends Object3D {
    public static final int ALPHA = 96;
    public static final int LUMINANCE = 97;
    public static final int LUMINANCE_ALPHA = 98;
    public static final int RGB = 99;
    public static final int RGBA = 100;

    final int format, width, height;

    /** image must be a javax.microedition.lcdui.Image; only its size is kept. */
    public Image2D(int format, Object image) {
        if (image == null) {
            throw new NullPointerException();
        }
        if (format < ALPHA || format > RGBA || !(image instanceof Image)) {
            throw new IllegalArgumentException("bad format or image");
        }
        this.format = format;
        width = ((Image) image).getWidth();
        height = ((Image) image).getHeight();
    }

    /**
     * JSR-184 makes this constructor public and checks it, creating a mutable image; here it is
     * package-only and unchecked.
     */
    Image2D(int format, int width, int height) {
        this.format = format;
        this.width = width;
        this.height = height;
    }

    Object3D create() {
        return new Image2D(format, width, height);
    }
}

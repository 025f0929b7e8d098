// Stand-in for JSR-184 javax.microedition.m3g.Sprite3D: stores image, appearance and crop, draws nothing.
package javax.microedition.m3g;

public class Sprite3D extends Node {
    final boolean scaled;
    final Image2D image;
    final Appearance appearance;
    int cropX, cropY, cropWidth, cropHeight;

    public Sprite3D(boolean scaled, Image2D image, Appearance appearance) {
        if (image == null) {
            throw new NullPointerException();
        }
        this.scaled = scaled;
        this.image = image;
        this.appearance = appearance;
        cropWidth = image.width;
        cropHeight = image.height;
    }

    /**
     * Unlike the real Sprite3D, this stub does not check width or height against the
     * implementation's maximum sprite crop size, so no IllegalArgumentException is thrown.
     */
    public void setCrop(int x, int y, int width, int height) {
        cropX = x;
        cropY = y;
        cropWidth = width;
        cropHeight = height;
    }

    Object3D create() {
        return new Sprite3D(scaled, image, appearance);
    }

    void copyFrom(Object3D src) {
        super.copyFrom(src);
        Sprite3D s = (Sprite3D) src;
        setCrop(s.cropX, s.cropY, s.cropWidth, s.cropHeight);
    }
}

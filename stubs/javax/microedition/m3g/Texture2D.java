// Stand-in for JSR-184 javax.microedition.m3g.Texture2D: holds its Image2D, no sampling.
package javax.microedition.m3g;

public class Texture2D extends Transformable {
    Image2D image;

    /** Unlike the real API, image dimensions are not checked for powers of two. */
    public Texture2D(Image2D image) {
        setImage(image);
    }

    public void setImage(Image2D image) {
        if (image == null) {
            throw new NullPointerException();
        }
        this.image = image;
    }

    Object3D create() {
        return new Texture2D(image);
    }
}

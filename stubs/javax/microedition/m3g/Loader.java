// Stand-in for JSR-184 javax.microedition.m3g.Loader: reads a subset of the M3G file format.
package javax.microedition.m3g;

import java.io.IOException;

/**
 * Reads uncompressed M3G files (little-endian, spec field layout). Supported object types:
 * 0 header, 3 Appearance, 4 Background, 5 Camera, 9 Group, 12 Light, 14 Mesh, 22 World. Other
 * objects are skipped and any reference to them reads as null. Checksums are not verified.
 * Returns the loaded objects no parsed field refers to, in file order; objects referenced only
 * from skipped objects therefore also count as roots.
 */
public class Loader {
    private static final byte[] ID = {
        (byte) 0xAB, 'J', 'S', 'R', '1', '8', '4', (byte) 0xBB, 0x0D, 0x0A, 0x1A, 0x0A };

    private final byte[] d;
    private final int offset;
    private int pos, end;
    private final Object3D[] objects;   // by object index; 0 = null, 1 = header
    private final boolean[] referenced;
    private int count = 1;              // index the next object gets

    private Loader(byte[] data, int offset) {
        d = data;
        this.offset = pos = offset;
        end = data.length;
        // Every object takes at least 5 bytes, which bounds the number of indices.
        objects = new Object3D[(data.length - offset) / 5 + 2];
        referenced = new boolean[objects.length];
    }

    public static Object3D[] load(byte[] data, int offset) throws IOException {
        if (offset < 0 || offset > data.length) {
            throw new IndexOutOfBoundsException();
        }
        try {
            return new Loader(data, offset).read();
        } catch (IllegalArgumentException e) {
            // Values a setter rejected, or a child that already has a parent.
            throw new IOException("invalid M3G data: " + e.getMessage());
        }
    }

    private Object3D[] read() throws IOException {
        for (int i = 0; i < ID.length; i++) {
            if (u8() != (ID[i] & 0xFF)) {
                throw new IOException("not an M3G file");
            }
        }
        while (pos < end) {
            int start = pos;
            if (u8() != 0) {
                throw new IOException("compressed sections are not supported");
            }
            int total = u32();
            int length = u32();
            if (length < 0 || total != length + 13 || start + total > end) {
                throw new IOException("bad section length");
            }
            int objectsEnd = pos + length;
            while (pos < objectsEnd) {
                readObject(objectsEnd);
            }
            u32(); // Adler32 checksum, not verified
        }
        if (count == 1) {
            throw new IOException("no header object");
        }
        int roots = 0;
        for (int i = 2; i < count; i++) {
            if (objects[i] != null && !referenced[i]) {
                roots++;
            }
        }
        Object3D[] result = new Object3D[roots];
        roots = 0;
        for (int i = 2; i < count; i++) {
            if (objects[i] != null && !referenced[i]) {
                result[roots++] = objects[i];
            }
        }
        return result;
    }

    private void readObject(int limit) throws IOException {
        int type = u8();
        int length = u32();
        int objectEnd = pos + length;
        if (length < 0 || objectEnd > limit) {
            throw new IOException("bad object length");
        }
        int index = count++;
        if ((index == 1) != (type == 0)) {
            throw new IOException("header must be the first object, and only it");
        }
        Object3D o = null;
        switch (type) {
        case 0:
            readHeader(objectEnd);
            break;
        case 3:
            o = readAppearance();
            break;
        case 4:
            o = readBackground();
            break;
        case 5:
            o = readCamera();
            break;
        case 9:
            o = readGroup(new Group());
            break;
        case 12:
            o = readLight();
            break;
        case 14:
            o = readMesh();
            break;
        case 22:
            o = readWorld();
            break;
        default:
            pos = objectEnd;
        }
        if (pos != objectEnd) {
            throw new IOException("object " + index + " length mismatch");
        }
        objects[index] = o;
    }

    private void readHeader(int objectEnd) throws IOException {
        if (u8() != 1 || u8() != 0) {
            throw new IOException("unsupported version");
        }
        bool(); // hasExternalReferences: external objects are skipped like any unsupported one
        int totalFileSize = u32();
        u32(); // ApproximateContentSize
        if (totalFileSize < 0 || offset + totalFileSize > d.length || offset + totalFileSize < objectEnd) {
            throw new IOException("bad total file size");
        }
        end = offset + totalFileSize;
        while (u8() != 0) {
            // authoring field, UTF-8, null-terminated
        }
    }

    private void readObject3D(Object3D o) throws IOException {
        o.userID = u32();
        for (int n = size(); n > 0; n--) {
            ref(); // animation tracks
        }
        for (int n = size(); n > 0; n--) {
            u32(); // parameter ID
            skip(size()); // parameter value
        }
    }

    private void readTransformable(Transformable t) throws IOException {
        readObject3D(t);
        if (bool()) {
            t.setTranslation(f32(), f32(), f32());
            t.setScale(f32(), f32(), f32());
            t.setOrientation(f32(), f32(), f32(), f32());
        }
        if (bool()) {
            for (int i = 0; i < 16; i++) {
                t.general.m[i] = f32();
            }
        }
    }

    private void readNode(Node n) throws IOException {
        readTransformable(n);
        n.renderingEnabled = bool();
        bool(); // enablePicking
        u8(); // alphaFactor
        u32(); // scope
        if (bool()) { // hasAlignment
            u8(); // zTarget
            u8(); // yTarget
            ref(); // zReference
            ref(); // yReference
        }
    }

    private Group readGroup(Group g) throws IOException {
        readNode(g);
        for (int n = size(); n > 0; n--) {
            Node child = (Node) ref(Node.class);
            if (child != null) {
                g.addChild(child);
            }
        }
        return g;
    }

    private World readWorld() throws IOException {
        World w = new World();
        readGroup(w);
        Camera camera = (Camera) ref(Camera.class);
        if (camera != null) {
            w.setActiveCamera(camera);
        }
        w.setBackground((Background) ref(Background.class));
        return w;
    }

    private Mesh readMesh() throws IOException {
        Mesh mesh = new Mesh(0);
        readNode(mesh);
        ref(); // vertexBuffer
        int n = size();
        if (n < 1) {
            throw new IOException("mesh without submeshes");
        }
        mesh.appearances = new Appearance[n];
        for (int i = 0; i < n; i++) {
            ref(); // indexBuffer
            mesh.appearances[i] = (Appearance) ref(Appearance.class);
        }
        return mesh;
    }

    private Appearance readAppearance() throws IOException {
        Appearance a = new Appearance();
        readObject3D(a);
        u8(); // layer
        ref(); // compositingMode
        ref(); // fog
        ref(); // polygonMode
        ref(); // material
        for (int n = size(); n > 0; n--) {
            ref(); // textures: Texture2D objects are not loaded, so these are always null
        }
        return a;
    }

    private Camera readCamera() throws IOException {
        Camera c = new Camera();
        readNode(c);
        int projection = u8();
        if (projection == 48) { // GENERIC: the matrix is dropped
            skip(64);
        } else if (projection == 49 || projection == 50) { // PARALLEL (dropped) or PERSPECTIVE
            float fovy = f32(), aspect = f32(), near = f32(), far = f32();
            if (projection == 50) {
                c.setPerspective(fovy, aspect, near, far);
            }
        } else {
            throw new IOException("bad camera projection");
        }
        return c;
    }

    private Light readLight() throws IOException {
        Light l = new Light();
        readNode(l);
        f32(); // attenuationConstant
        f32(); // attenuationLinear
        f32(); // attenuationQuadratic
        l.setColor(u8() << 16 | u8() << 8 | u8());
        l.setMode(u8());
        l.setIntensity(f32());
        f32(); // spotAngle
        f32(); // spotExponent
        return l;
    }

    private Background readBackground() throws IOException {
        Background b = new Background();
        readObject3D(b);
        int r = u8(), g = u8(), bl = u8(), a = u8();
        b.setColor(a << 24 | r << 16 | g << 8 | bl);
        ref(); // backgroundImage
        u8(); // backgroundImageModeX
        u8(); // backgroundImageModeY
        skip(16); // crop x, y, width, height
        bool(); // depthClearEnabled
        b.setColorClearEnable(bool());
        return b;
    }

    /** An ObjectIndex: must name an earlier object; 0 and skipped objects give null. */
    private Object3D ref() throws IOException {
        int i = u32();
        if (i < 0 || i >= count - 1) {
            throw new IOException("bad object reference " + i);
        }
        referenced[i] = true;
        return objects[i];
    }

    private Object3D ref(Class type) throws IOException {
        Object3D o = ref();
        if (o != null && !type.isInstance(o)) {
            throw new IOException("reference is not a " + type.getName());
        }
        return o;
    }

    private int u8() throws IOException {
        if (pos >= end) {
            throw new IOException("unexpected end of data");
        }
        return d[pos++] & 0xFF;
    }

    private int u32() throws IOException {
        return u8() | u8() << 8 | u8() << 16 | u8() << 24;
    }

    /** A UInt32 count or length, which must fit in an int. */
    private int size() throws IOException {
        int n = u32();
        if (n < 0) {
            throw new IOException("count too large");
        }
        return n;
    }

    private float f32() throws IOException {
        return Float.intBitsToFloat(u32());
    }

    private boolean bool() throws IOException {
        int b = u8();
        if (b > 1) {
            throw new IOException("bad boolean");
        }
        return b == 1;
    }

    private void skip(int n) throws IOException {
        if (n < 0 || n > end - pos) {
            throw new IOException("unexpected end of data");
        }
        pos += n;
    }
}

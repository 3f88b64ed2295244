import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * Reads a pack of images from one resource, in order. The pack starts with two unsigned bytes,
 * frameRate and the image count; each image follows as an int length and that many bytes of PNG
 * data. The stream is closed after the last image.
 */
public final class PackReader {
    /**
     * Read from the pack header. GameHud keeps its points counter on screen for this many frames.
     */
    public static int frameRate;
    private static DataInputStream in;
    private static int remaining;

    public static void open(String path) throws IOException {
        in = new DataInputStream(PackReader.class.getResourceAsStream(path));
        frameRate = in.readUnsignedByte();
        remaining = in.readUnsignedByte();
    }

    public static Image nextImage() throws IOException {
        byte[] data = new byte[in.readInt()];
        in.readFully(data);
        if (--remaining == 0) {
            in.close();
        }
        return Image.createImage(data, 0, data.length);
    }
}

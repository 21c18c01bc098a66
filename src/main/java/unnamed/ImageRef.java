package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Loads an image and draws it
public final class ImageRef {

    public Image image;

    // loads the image from a file
    public ImageRef(String filename) {
        this(ResourceUtil.loadImage(filename));
    }

    private ImageRef(Image image) {
        this.image = image;
    }

    // draws a region of the image
    public final void drawRegion(Graphics g, int sx, int sy, int dx, int dy, int width, int height) {
        // Transform 0 draws the region unrotated, and anchor 0 puts dx, dy at its top-left corner.
        g.drawRegion(image, sx, sy, width, height, 0, dx, dy, 0);
    }

    // draws the whole image
    public final void drawImage(Graphics g, int x, int y, int anchor) {
        g.drawImage(image, x, y, anchor);
    }

    // whether the image could not be loaded
    public final boolean isEmpty() {
        return image == null;
    }

    public final void release() {
        // Once released, isEmpty reports true.
        if (image != null) {
            image = null;
        }
    }
}

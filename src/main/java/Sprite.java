import javax.microedition.lcdui.Image;

/**
 * A rectangular region of a source image together with position
 * and animation state.
 */
class Sprite {

    /** Sub-image source region within the parent image */
    int sourceX;

    int sourceY;

    int width;

    int height;

    /** Position offset */
    int offsetX;

    int offsetY;

    int frameCount;

    int frameIndex;

    int age;

    int velX;

    int velY;

    /** Backing source image */
    Image image;

    /**
     * Creates a sprite from an image slice.
     *
     * @param image
     *            source image
     * @param sx
     *            source X offset within the image
     * @param sy
     *            source Y offset within the image
     * @param w
     *            slice width in pixels
     * @param h
     *            slice height in pixels
     */
    Sprite(Image image, int sx, int sy, int w, int h) {
        // Only the image and its source rectangle are set. The offset, frame, age and velocity
        // fields start at zero.
        this.image = image;
        this.sourceX = sx;
        this.sourceY = sy;
        this.width = w;
        this.height = h;
    }
}

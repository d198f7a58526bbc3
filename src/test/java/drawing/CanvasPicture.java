package drawing;

import java.awt.image.BufferedImage;

/**
 * Test helper: paints a canvas into an image, as Swing would paint it on screen.
 */
public final class CanvasPicture {

    private CanvasPicture() {
    }

    /**
     * Paints the canvas at its current size.
     *
     * @param canvas the canvas to paint
     * @return the painted picture
     */
    public static BufferedImage of(Canvas canvas) {
        BufferedImage image = new BufferedImage(canvas.getWidth(), canvas.getHeight(),
                BufferedImage.TYPE_INT_RGB);
        canvas.paint(image.getGraphics());
        return image;
    }

    /**
     * Tells whether a pixel is the white background.
     *
     * @param image the picture
     * @param x     the pixel's x
     * @param y     the pixel's y
     * @return true for a white pixel
     */
    public static boolean isWhite(BufferedImage image, int x, int y) {
        return (image.getRGB(x, y) & 0xFFFFFF) == 0xFFFFFF;
    }
}

/*
 * Checks the obstacle rectangle at (100, 300), 120 wide and 80 high, so spanning x 100 to 220 and
 * y 300 to 380. The drawing tests paint it on a fresh Canvas and read pixels through
 * CanvasPicture; the other tests call contains and getClosestPoint directly.
 */
package shape;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import drawing.Canvas;
import drawing.CanvasPicture;

import geometry.CartesianCoordinate;

import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

import tools.Vector2D;

/**
 * The obstacle rectangle: its outline, the points it holds and its closest point.
 */
class RectangleTest {

    private final Canvas canvas = new Canvas();
    private final Rectangle rectangle = new Rectangle(canvas, new CartesianCoordinate(100, 300), 120, 80);

    @Test
    void drawOutlinesTheRectangleWhereItStands() {
        // CanvasPicture builds its image at the canvas's size, and a BufferedImage needs a
        // positive width and height, which a new Canvas does not yet have.
        canvas.setSize(400, 400);
        rectangle.draw(canvas);
        BufferedImage picture = CanvasPicture.of(canvas);
        // The middles of the top, right, bottom and left sides must be inked, and the centre (160,
        // 340) left white, since only the outline is drawn.
        assertFalse(CanvasPicture.isWhite(picture, 160, 300));
        assertFalse(CanvasPicture.isWhite(picture, 220, 340));
        assertFalse(CanvasPicture.isWhite(picture, 160, 380));
        assertFalse(CanvasPicture.isWhite(picture, 100, 340));
        assertTrue(CanvasPicture.isWhite(picture, 160, 340));
    }

    @Test
    void drawKeepsTheSetAngleFrameAfterFrame() {
        canvas.setSize(400, 400);
        // The angle is set once; two draws must give the same picture, so a draw does not turn the
        // rectangle any further.
        rectangle.setAngle(30);
        rectangle.draw(canvas);
        BufferedImage first = CanvasPicture.of(canvas);
        rectangle.draw(canvas);
        BufferedImage second = CanvasPicture.of(canvas);
        for (int y = 0; y < 400; y++) {
            for (int x = 0; x < 400; x++) {
                assertEquals(first.getRGB(x, y), second.getRGB(x, y), x + ", " + y);
            }
        }
        // Turned 30 degrees, the first side runs from the corner to about (203, 360).
        assertFalse(CanvasPicture.isWhite(first, 150, 329));
    }

    @Test
    void containsCountsBothEdges() {
        // Both corners, (100, 300) and (220, 380), count as inside; one pixel past any edge does
        // not.
        assertTrue(rectangle.contains(100, 300));
        assertTrue(rectangle.contains(220, 380));
        assertFalse(rectangle.contains(99, 340));
        assertFalse(rectangle.contains(221, 340));
        assertFalse(rectangle.contains(160, 381));
    }

    @Test
    void closestPointClampsEachAxisAndKeepsAPointInside() {
        // Each axis is clamped on its own: x 50 becomes 100 and y 340 stays, (0, 0) goes to the
        // top-left corner, and a point already inside comes back unchanged.
        assertPoint(100, 340, rectangle.getClosestPoint(50, 340));
        assertPoint(100, 300, rectangle.getClosestPoint(0, 0));
        assertPoint(220, 380, rectangle.getClosestPoint(300, 400));
        assertPoint(150, 350, rectangle.getClosestPoint(150, 350));
    }

    private static void assertPoint(double x, double y, Vector2D point) {
        assertEquals(x, point.getX(), 1e-9);
        assertEquals(y, point.getY(), 1e-9);
    }
}

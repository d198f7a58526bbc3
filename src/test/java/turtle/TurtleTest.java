package turtle;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import drawing.Canvas;
import drawing.CanvasPicture;

import geometry.CartesianCoordinate;

import java.awt.Color;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

/**
 * The turtle's moves, turns and pen, and its arrow drawn and erased on a canvas.
 */
class TurtleTest {

    private final Canvas canvas = new Canvas();

    TurtleTest() {
        canvas.setSize(200, 200);
    }

    @Test
    void movesDrawOnlyWithThePenDownAndPositiveTurnsGoClockwise() {
        Turtle turtle = new Turtle(canvas);
        turtle.moveTo(100, 100);
        turtle.putPenDown();
        turtle.turn(90);
        turtle.move(20);
        turtle.putPenUp();
        turtle.turn(-90);
        turtle.move(20);

        assertEquals(120, turtle.getPositionX());
        assertEquals(120, turtle.getPositionY());
        BufferedImage picture = CanvasPicture.of(canvas);
        // Facing right, a clockwise quarter turn faces down the screen.
        assertFalse(CanvasPicture.isWhite(picture, 100, 110));
        assertTrue(CanvasPicture.isWhite(picture, 110, 120));
        assertTrue(CanvasPicture.isWhite(picture, 50, 50));
    }

    @Test
    void drawThenUndrawLeavesTheCanvasAsItWas() {
        canvas.drawLineBetweenPoints(new CartesianCoordinate(0, 50), new CartesianCoordinate(200, 50),
                Color.BLUE);
        Turtle turtle = new Turtle(canvas);
        turtle.moveTo(60, 50);
        turtle.turn(30);
        int[] before = pixels(CanvasPicture.of(canvas));

        turtle.draw();
        assertFalse(java.util.Arrays.equals(before, pixels(CanvasPicture.of(canvas))));
        assertEquals(60, turtle.getPositionX());
        assertEquals(50, turtle.getPositionY());
        assertEquals(30, turtle.direction);

        turtle.undraw();
        // Erased lines leave the screen at the next repaint, as DalleLia asks after removing turtles.
        canvas.repaint();
        assertArrayEquals(before, pixels(CanvasPicture.of(canvas)));
        // The arrow leaves the pen up.
        turtle.move(30);
        assertArrayEquals(before, pixels(CanvasPicture.of(canvas)));
    }

    private static int[] pixels(BufferedImage picture) {
        return picture.getRGB(0, 0, picture.getWidth(), picture.getHeight(), null, 0, picture.getWidth());
    }
}

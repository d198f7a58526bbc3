package geometry;

import tools.Vector2D;

/**
 * A point on the canvas, in pixels: x grows to the right and y grows downward. It is the vector
 * from the canvas's top-left corner to the point.
 */
public class CartesianCoordinate extends Vector2D {

    /**
     * Creates a point at the given coordinates.
     *
     * @param x the x-coordinate
     * @param y the y-coordinate
     */
    public CartesianCoordinate(double x, double y) {
        super(x, y);
    }
}

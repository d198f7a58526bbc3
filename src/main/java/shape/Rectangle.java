package shape;

import drawing.Canvas;

import geometry.CartesianCoordinate;

import tools.Vector2D;

/**
 * Represents a rectangle shape extending the Shape class.
 * Provides functionality for handling width, height, drawing, and interacting with the rectangle geometry.
 */
public class Rectangle extends Shape {

    /**
     * The width and height remain 0.0 when the position-only constructor is used.
     */
    private double width;  // The width of the rectangle
    private double height; // The height of the rectangle

    /**
     * Constructs a rectangle at the given position.
     *
     * @param canvas   the canvas where the rectangle will be drawn
     * @param position the coordinates of the rectangle's position
     */
    public Rectangle(Canvas canvas, CartesianCoordinate position) {
        // No size is set, so contains only matches the corner point and draw traces zero-length
        // sides.
        super(canvas, position);
    }

    /**
     * Constructs a rectangle with the specified position, width, and height.
     *
     * @param canvas   the canvas where the rectangle will be drawn
     * @param position the coordinates of the rectangle's position
     * @param width    the width of the rectangle
     * @param height   the height of the rectangle
     */
    public Rectangle(Canvas canvas, CartesianCoordinate position, double width, double height) {
        super(canvas, position);  // Pass the required arguments to the super class
        this.width = width;       // Set the width
        this.height = height;     // Set the height
    }

    /**
     * Returns the x-coordinate of the rectangle's position.
     *
     * @return the x-coordinate
     */
    public double getX() {
        return position.getX();
    }

    /**
     * Returns the y-coordinate of the rectangle's position.
     *
     * @return the y-coordinate
     */
    public double getY() {
        return position.getY();
    }

    /**
     * Returns the width of the rectangle.
     *
     * @return the width
     */
    public double getWidth() {
        return width;
    }

    /**
     * Returns the height of the rectangle.
     *
     * @return the height
     */
    public double getHeight() {
        return height;
    }

    /**
     * Checks if a given point (x, y) is inside the rectangle.
     *
     * @param x the x-coordinate of the point
     * @param y the y-coordinate of the point
     * @return true if the point is inside the rectangle, false otherwise
     */
    public boolean contains(double x, double y) {
        // Both edges are inclusive and position is the minimum-x, minimum-y corner. For {100, 300,
        // 120, 80}, x = 220 and y = 380 still count as inside.
        return x >= getX() && x <= getX() + width &&
                y >= getY() && y <= getY() + height;
    }

    /**
     * Calculates the closest point on or within the rectangle to a given point (x, y).
     * If the point is outside the rectangle, it returns the nearest point on the boundary;
     * if it is inside, the point itself is returned.
     *
     * @param x the x-coordinate of the point
     * @param y the y-coordinate of the point
     * @return the closest point of the rectangle as a {@link Vector2D}
     */
    public Vector2D getClosestPoint(double x, double y) {
        // Each axis is clamped separately. With x = 100 and width = 120, an input of 50 gives 100,
        // 150 stays 150, and 300 gives 220.
        double closestX = Math.max(getX(), Math.min(x, getX() + width));
        double closestY = Math.max(getY(), Math.min(y, getY() + height));
        return new Vector2D(closestX, closestY);
    }

    /**
     * Draws the rectangle on the canvas using the turtle graphics system.
     *
     * @param canvas the canvas where the rectangle will be drawn
     */
    @Override
    public void draw(Canvas canvas) {
        // The heading is set to angle on every call to draw, and angle is cast to int, so
        // fractional degrees are dropped.
        turtle.moveTo(position.getX(), position.getY());

        // Point the turtle at the angle of the rectangle
        turtle.direction = (int) angle;
        // Start drawing with the pen down
        turtle.putPenDown();

        // Even steps trace the width and odd steps the height. Both are truncated to int, so a
        // width of 120.7 draws as 120.
        for (int i = 0; i < 4; i++) {
            // Move the turtle forward by width or height depending on the step
            turtle.move(i % 2 == 0 ? (int) width : (int) height);
            // Turn the turtle by 90 degrees to form the next side of the rectangle
            turtle.turn(90);
        }

        // Stop drawing and lift the pen
        turtle.putPenUp();
    }
}

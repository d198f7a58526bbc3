package shape;

import drawing.Canvas;

import geometry.CartesianCoordinate;

import turtle.DynamicTurtle;
import turtle.Turtle;

/**
 * Represents an abstract shape with basic properties such as size, angle, and position.
 */
public abstract class Shape {

    /**
     * Each shape owns its own drawing turtle, separate from any simulated turtle.
     */
    protected Turtle turtle;            // The turtle used for drawing the shape
    protected double size;              // The size of the shape
    protected double angle;             // The angle of rotation for the shape
    protected CartesianCoordinate position; // The position of the shape in Cartesian coordinates
    public static final double DEFAULT_SIZE = 0.0;  // Default size of the shape
    public static final double DEFAULT_ANGLE = 0.0; // Default angle for the shape

    /**
     * Constructor to create a shape with a specified position.
     *
     * @param canvas   the canvas where the shape will be drawn
     * @param position the Cartesian coordinate representing the shape's position
     */
    public Shape(Canvas canvas, CartesianCoordinate position) {
        // The turtle starts at (-10, -10) and is then moved straight to the shape's position, so
        // its first placement is off the canvas.
        this.turtle = new DynamicTurtle(canvas, -10.0, -10.0); // Turtle used for drawing, created off-screen
        this.turtle.moveTo(position.getX(), position.getY());
        // The position is kept as the same object that was passed in; it is not copied here.
        this.position = position;
        // A shape starts at size 0.0 and angle 0.0 until the setters are used.
        this.size = DEFAULT_SIZE;  // Set default size
        this.angle = DEFAULT_ANGLE; // Set default angle
    }

    /**
     * Obtain the shape's turtle movement parameters to draw it.
     * @param canvas The canvas that the turtle will go and draw the shape.
     */
    public abstract void draw(Canvas canvas);

    /**
     * Gets the size of the shape.
     *
     * @return the size of the shape
     */
    public double getSize() {
        return size;
    }

    /**
     * Sets the size of the shape.
     *
     * @param size the size to set for the shape
     */
    public void setSize(double size) {
        this.size = size;
    }

    /**
     * Gets the angle of the shape.
     *
     * @return the angle of the shape
     */
    public double getAngle() {
        return angle;
    }

    /**
     * Sets the angle of the shape.
     *
     * @param angle the angle to set for the shape
     */
    public void setAngle(double angle) {
        this.angle = angle;
    }

    /**
     * Gets the position of the shape.
     *
     * @return the position of the shape in Cartesian coordinates
     */
    public CartesianCoordinate getPosition() {
        return position;
    }
}

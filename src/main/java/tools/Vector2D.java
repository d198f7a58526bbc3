package tools;

/**
 * An immutable two-dimensional vector. Every operation returns a new vector.
 */
public class Vector2D {
    /** The x component */
    private final double x;

    /** The y component */
    private final double y;

    /**
     * Creates a vector with the given components.
     *
     * @param x the x component
     * @param y the y component
     */
    public Vector2D(double x, double y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Returns the x component.
     *
     * @return the x component
     */
    public double getX() {
        return x;
    }

    /**
     * Returns the y component.
     *
     * @return the y component
     */
    public double getY() {
        return y;
    }

    /**
     * Adds another vector to this one.
     *
     * @param other the vector to add
     * @return the sum as a new vector
     */
    public Vector2D add(Vector2D other) {
        return new Vector2D(x + other.x, y + other.y);
    }

    /**
     * Subtracts another vector from this one.
     *
     * @param other the vector to subtract
     * @return the difference as a new vector
     */
    public Vector2D subtract(Vector2D other) {
        return new Vector2D(x - other.x, y - other.y);
    }

    /**
     * Multiplies both components by a factor.
     *
     * @param factor the factor to multiply by
     * @return the scaled vector as a new vector
     */
    public Vector2D scale(double factor) {
        return new Vector2D(x * factor, y * factor);
    }

    /**
     * Returns the length of the vector.
     *
     * @return the Euclidean length
     */
    public double magnitude() {
        return Math.hypot(x, y);
    }
}

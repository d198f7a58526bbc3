package turtle;

import drawing.Canvas;

import java.awt.Color;
import java.util.List;

import tools.Vector2D;

/** Represents a dynamic turtle with behaviour to avoid obstacles and flock */
public class TurtleBehaviour extends DynamicTurtle {
    // Constants
    private static final int MIN_STEPS_BEFORE_ANGULAR_CHANGE = 5; // Minimum number of steps before changing angular velocity
    private static final int MAX_STEPS_BEFORE_ANGULAR_CHANGE = 25; // Maximum number of steps before changing angular velocity
    private static final int MIN_ANGULAR_VELOCITY = -180; // Minimum angular velocity in degrees per second
    private static final int MAX_ANGULAR_VELOCITY = 180; // Maximum angular velocity in degrees per second
    
    /**
     * Shared by all turtles. It only sets the neighbour count that gives full brightness.
     */
    private static int totalTurtles = 100; // Total number of turtles (for colour scaling)
    
    // Attributes
    private double obstacleAvoidanceRange; // Range within which to avoid obstacles
    private double obstacleAvoidanceFactor; // Strength of the obstacle avoidance effect
    private double separationFactor; // Strength of the separation effect
    private double cohesionFactor; // Strength of the cohesion effect
    private double alignmentFactor; // Strength of the alignment effect
    private double cohesionRange; // Range within which to consider neighbors for cohesion
    private double separationRange; // Range within which to consider neighbors for separation
    private double alignmentRange; // Range within which to consider neighbors for alignment
    /**
     * Starting at 0 makes the first update pick a random angular velocity. Until then
     * angularVelocity is 0.
     */
    private int stepsUntilAngularChange = 0;
    private double angularVelocity;

    // Colour constants
    private static final float HUE = 0.33f;
    private static final float SATURATION = 1.0f;
    private static final float MINIMUM_BRIGHTNESS = 0.0f;
    private static final float MAXIMUM_BRIGHTNESS = 1.0f;
  
    /** Creates a new turtle behaviour object on the canvas at the given position */
    public TurtleBehaviour(Canvas surface, double xPosition, double yPosition) {
        super(surface, xPosition, yPosition);

        // Default flocking parameters
        this.cohesionRange = 5.5;
        this.separationRange = 2.0;
        this.alignmentRange = 5.5;

        // Default obstacle parameters
        this.obstacleAvoidanceRange = 3.0;
        this.obstacleAvoidanceFactor = 7.5;
    }

    // Set methods for behaviour parameters
    
    /**
     * Sets the separation factor
     * @param factor The strength of the separation effect
     */
    public void setSeparationFactor(double factor) {
        this.separationFactor = factor;
    }

    /**
     * Sets the cohesion factor
     * @param factor The strength of the cohesion effect
     */
    public void setCohesionFactor(double factor) {
        this.cohesionFactor = factor;
    }

    /**
     * Sets the alignment factor
     * @param factor The strength of the alignment effect
     */
    public void setAlignmentFactor(double factor) {
        this.alignmentFactor = factor;
    }

    /**
     * Sets the cohesion range
     * @param range The range within which to consider neighbors for cohesion
     */
    public void setCohesionRange(double range) {
        this.cohesionRange = range;
    }

    /**
     * Sets the separation range
     * @param range The range within which to consider neighbors for separation
     */
    public void setSeparationRange(double range) {
        this.separationRange = range;
    }

    /**
     * Sets the alignment range
     * @param range The range within which to consider neighbors for alignment
     */
    public void setAlignmentRange(double range) {
        this.alignmentRange = range;
    }

    /**
     * Sets the obstacle avoidance range
     * @param range The range within which to avoid obstacles
     */
    public void setObstacleAvoidanceRange(double range) {
        this.obstacleAvoidanceRange = range;
    }

    /**
     * Sets the obstacle avoidance factor
     * @param factor The strength of the obstacle avoidance effect
     */
    public void setObstacleAvoidanceFactor(double factor) {
        this.obstacleAvoidanceFactor = factor;
    }

    /**
     * Combines various steering vectors to influence the turtle's behaviour
     * @return The resulting steering vector
     */
    private Vector2D calculateSteeringVector() {
        // All four forces are summed unnormalised, so their factors set their relative strength.
        Vector2D separation = this.calculateSeparation(this.getSize() * this.separationRange, this.separationFactor);
        Vector2D cohesion = this.calculateCohesion(this.getSize() * this.cohesionRange, this.cohesionFactor);
        Vector2D alignment = this.calculateAlignment(this.getSize() * this.alignmentRange, this.alignmentFactor);
        Vector2D obstacleAvoidance = this.calculateObstacleAvoidance(this.getSize() * this.obstacleAvoidanceRange, this.obstacleAvoidanceFactor);

        return separation.add(cohesion).add(alignment).add(obstacleAvoidance);
    }

    /**
     * Applies the steering forces to the turtle to adjust its direction
     * @param steeringVector The resulting steering vector
     */
    private void applySteering(Vector2D steeringVector) {
        // atan2(0, 0) returns 0, which would steer toward heading 0, so a zero vector leaves the
        // heading unchanged.
        if (steeringVector.getX() == 0 && steeringVector.getY() == 0) {
            return;
        }
        // Calculate the angle between the current direction and the steering vector
        double diff = normaliseAngle(Math.toDegrees(Math.atan2(steeringVector.getY(), steeringVector.getX())) - this.direction);
        // Turn the turtle towards the steering direction
        this.turn((int)(diff / 7.5));
    }

    /**
     * Normalises an angle to the range -180 to 180 degrees
     * @param angle The angle to normalise
     * @return The normalised angle
     */
    private double normaliseAngle(double angle) {
        // Gives a result in [-180, 180]: 270 becomes -90, and -270 becomes 90.
        angle = angle % 360;
        if (angle > 180) {
            angle -= 360;
        }
        if (angle < -180) {
            angle += 360;
        }
        return angle;
    }
    
    /**
     * Returns the next position of the turtle based on its current direction and speed
     * @param distance The distance to move the turtle (in pixels)
     * @return The next position as a Vector2D
     */
    private Vector2D getNextPosition(int distance) {
        double radianDirection = Math.toRadians(this.direction);
        int newX = this.getPositionX() + (int)(distance * Math.cos(radianDirection));
        int newY = this.getPositionY() + (int)(distance * Math.sin(radianDirection));
        return new Vector2D(newX, newY);
    }

    /**
     * Adjusts the number of steps until the next angular velocity change
     * and randomly generates a new angular velocity value
     */
    private void resetAngularVelocityCycle() {
        // The truncated product is 0 to 19, so a cycle lasts 5 to 24 updates.
        this.stepsUntilAngularChange = MIN_STEPS_BEFORE_ANGULAR_CHANGE + (int)(Math.random() * (MAX_STEPS_BEFORE_ANGULAR_CHANGE - MIN_STEPS_BEFORE_ANGULAR_CHANGE));
        // Uniform in [-180, 180) degrees per second.
        this.angularVelocity = MIN_ANGULAR_VELOCITY + (Math.random() * (MAX_ANGULAR_VELOCITY - MIN_ANGULAR_VELOCITY));
    }

    /**
     * Sets the total number of turtles to be used in the simulation
     * @param total The total number of turtles
     */
    public static void setTotalTurtles(int total) {
        totalTurtles = total;
    }

    /** 
     * Updates the turtle's colour based on the number of neighbours within the flocking range,
     * where fewer neighbours give a darker colour and more neighbours a brighter one.
     */
    private void updateColourBasedOnFlock()
    {
        // Find the maximum radius of the flocking range
        double maxRadius = Math.max(Math.max(this.cohesionRange, this.separationRange), this.alignmentRange) * this.getSize();
        // One search at the largest of the three radii covers every flocking rule. Unlike
        // flocking, no field-of-view filter is applied.
        List<DynamicTurtle> neighbors = spatialGrid.getNeighbours(this, maxRadius);
        
        // Count the number of neighbors within the flocking range
        int neighborCount = 0;
        for (DynamicTurtle neighbour : neighbors) {
            if (neighbour != this) {
                neighborCount++;
            }
        }

        // Set brightness based on the number of neighbors
        int minNeighborsForMaxBrightness = Math.max(1, totalTurtles / 12);
        // With 100 turtles, 8 neighbours give full brightness and 4 give 0.5. The max(1, ...)
        // avoids division by zero when there are fewer than 12 turtles.
        float brightness = MINIMUM_BRIGHTNESS + (MAXIMUM_BRIGHTNESS - MINIMUM_BRIGHTNESS) * Math.min((float)neighborCount / minNeighborsForMaxBrightness, 1.0f);
        this.setColor(Color.getHSBColor(HUE, SATURATION, brightness));
    }

    /**
     * Order matters: steering and the random turn both change direction before the collision
     * check, so the check tests the heading actually used.
     */
    @Override
    public void update(int deltaTime) {
        // Recalculate steering force based on flocking and obstacle rules, then apply it
        Vector2D steeringVector = this.calculateSteeringVector();
        // Dividing the angle difference by 7.5 and truncating turns gradually: 90 degrees turns
        // 12, and under 7.5 degrees turns 0.
        this.applySteering(steeringVector);

        // Update the angular velocity, and manage the angular velocity cycle
        this.turn((int)(this.angularVelocity * (deltaTime / (double)MILLISECONDS_PER_SECOND)));
        // Counts updates, not elapsed time. A turn of 90 degrees per second over 50 ms is 4.5,
        // truncated to 4 degrees.
        --this.stepsUntilAngularChange;
        if (this.stepsUntilAngularChange <= 0) {
            this.resetAngularVelocityCycle();
        }

        // Moves speed pixels per update whatever deltaTime is.
        int distance = this.getSpeed();
        Vector2D nextPosition = this.getNextPosition(distance);
        // On a predicted collision the bounce replaces this step's move.
        if (this.wouldCollideWithObstacle((int)nextPosition.getX(), (int)nextPosition.getY())) {
            this.bounceOffObstacle();
        }
        else {
            this.move(distance);
        }
        // Run after moving, so the colour reflects the new neighbourhood.
        this.updateColourBasedOnFlock();
    }
}

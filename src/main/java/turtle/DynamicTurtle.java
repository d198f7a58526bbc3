package turtle;

import drawing.Canvas;

import java.util.List;

import shape.Rectangle;

import tools.SpatialGrid;
import tools.Vector2D;

/** Represents a dynamic turtle, which can move in all directions */
public class DynamicTurtle extends Turtle
{
  // Constants
  protected static final int MILLISECONDS_PER_SECOND = 1000; // Milliseconds in a second

  /**
   * The whole field of view, centred on the turtle's heading: isTurtleInFOV compares the magnitude
   * of the relative bearing against half of it, so the 90 degrees behind are not seen.
   */
  private static final double VIEWING_ANGLE = 270.0; // Viewing angle in degrees used to decide which neighbours are seen

  // Attributes
  private int speed; // Speed of turtle
  /**
   * Stays null until setObstacles is called. Avoidance returns a zero vector on null, but
   * wouldCollideWithObstacle and bounceOffObstacle iterate it directly, so they need a list by
   * then.
   */
  protected List<Rectangle> obstacles; // List of obstacles which the turtle should avoid

  // Flocking attributes
  protected static SpatialGrid spatialGrid; // Reference to the spatial data structure, which will hold all the turtles - to accelerate nearest neighbour searches.

  /** Creates a new dynamic turtle on the canvas at the given position */
  public DynamicTurtle(Canvas surface, double xPosition, double yPosition)
  {
    // Create the turtle
    super(surface);
    // The pen is still up from the Turtle constructor, so this jump draws no line from the origin.
    // It runs before draw so the arrow appears at the start position.
    this.moveTo(xPosition, yPosition);
    this.draw();
  }
  
  /** Sets the spatial grid for all turtles to use */
  public static void setSpatialGrid(SpatialGrid newSpatialGrid)
  {
    // Shared by every turtle. It must be set before any flocking or colour calculation, which
    // dereference it without a null check.
    spatialGrid = newSpatialGrid;
  }

  /** Sets a list of obstacles which the turtle should avoid */
  public void setObstacles(List<Rectangle> obstacleList) {
    this.obstacles = obstacleList;
  }

  // GET and SET methods
  
  /** Gets the speed of the turtle */
  public int getSpeed()
  {
    return this.speed;
  }
  
  /** Sets the speed of the turtle */
  public void setSpeed(int speed)
  {
    this.speed = speed;
  }
  
  /** Gets the direction that the turtle is facing (between 0 and 360) */
  public double getExactAngle()
  {
    // Java's % keeps the sign of the dividend, and turn() can leave direction negative. Adding 360
    // and taking % again maps it into [0, 360): -90 gives 270, 450 gives 90.
    return ((this.direction % 360) + 360) % 360;
  }

  /**
   * Updates the turtle's position based on its speed and the elapsed time
   * @param deltaTime The time in milliseconds since the last update
   */
  public void update(int deltaTime) {
    // Speed is in pixels per millisecond. A speed of 2 over 16 ms moves 32 pixels.
    int distance = deltaTime * this.speed;
    // Move the turtle forward by the calculated distance
    this.move(distance);
  }

  /**
   * Gets the vector from this turtle to another
   * @param other The other turtle
   * @return The vector to the other turtle (from this turtle's position)
   */
  public Vector2D getVectorTo(DynamicTurtle other) {
    // Built from integer positions, so components are whole numbers.
    return new Vector2D(other.getPositionX() - this.getPositionX(), other.getPositionY() - this.getPositionY());
  }

  /**
   * Checks if another turtle is within the current turtle's field of view
   * @param other The other turtle
   * @return True if within the field of view, false otherwise
   */
  private boolean isTurtleInFOV(DynamicTurtle other) {
    // Get the vector from this turtle to the other one
    Vector2D vector = this.getVectorTo(other);
    // Get the angle of that vector in degrees
    double angle = Math.toDegrees(Math.atan2(vector.getY(), vector.getX()));
    // Shifting by 180 before % and back after centres the bearing on the heading. Adding 360 and
    // taking % again keeps a negative difference in range, so the result lies in [-180, 180).
    double relativeAngle = ((((angle - this.direction + 180) % 360) + 360) % 360) - 180; // Angle relative to the current turtle's heading
    // Check if within the viewing angle, half of it to either side
    return Math.abs(relativeAngle) <= VIEWING_ANGLE / 2;
  }

  /**
   * Calculates the flocking vector based on neighbours within the given range
   * @param radius The radius within which to consider neighbours
   * @param factor The strength of the flocking rule
   * @param rule The flocking rule to apply ("separation", "cohesion", or "alignment")
   * @return The resulting flocking vector
   */
  private Vector2D calculateFlockingVector(double radius, double factor, String rule) {
    // With no qualifying neighbour the zero vector is returned unchanged.
    Vector2D flockingVector = new Vector2D(0, 0);
    double totalWeight = 0;

    // May include this turtle itself, which is excluded below.
    List<DynamicTurtle> neighbours = spatialGrid.getNeighbours(this, radius);
    for (DynamicTurtle neighbour : neighbours) {
      if (neighbour != this && isTurtleInFOV(neighbour)) {
        Vector2D toNeighbour = this.getVectorTo(neighbour);
        double distance = toNeighbour.magnitude();
        // A neighbour at a quarter of the radius weighs 0.75, and one at the radius weighs 0.
        double weight = 1 - (distance / radius); // Linear decrease in weight based on distance
        
        Vector2D ruleVector = switch (rule) {
          // Points away from the neighbour, more strongly the closer it is.
          case "separation" -> toNeighbour.scale(-weight);
          case "cohesion" -> toNeighbour.scale(weight);
          case "alignment" -> {
            double angle = Math.toRadians(neighbour.direction);
            // Uses the neighbour's heading as a unit vector, so its distance affects only the
            // weight.
            yield new Vector2D(Math.cos(angle), Math.sin(angle)).scale(weight);
          }
          // An unrecognised rule name contributes nothing, but its weight is still added to the
          // total below.
          default -> new Vector2D(0, 0);
        };
        
        flockingVector = flockingVector.add(ruleVector);
        totalWeight += weight;
      }
    }

    if (totalWeight > 0) {
      // Dividing by the summed weights makes the result a weighted average scaled by factor.
      // Weights 0.75 and 0.25 sum to 1, so the summed vector is scaled by exactly factor.
      flockingVector = flockingVector.scale(factor / totalWeight);
    }

    return flockingVector;
  }

  /**
   * Calculates the separation vector to avoid close neighbours
   * @param range The range within which to consider nearby turtles
   * @param factor The strength of the separation effect
   * @return The resulting separation vector
   */
  public Vector2D calculateSeparation(double range, double factor) {
    return calculateFlockingVector(range, factor, "separation"); // Use flocking rule: separation
  }

  /**
   * Calculates the cohesion vector to move towards the average position of neighbours
   * @param cohesionRadius The radius within which to consider neighbours
   * @param cohesionFactor The strength of the cohesion effect
   * @return The resulting cohesion vector
   */
  public Vector2D calculateCohesion(double cohesionRadius, double cohesionFactor) {
    return calculateFlockingVector(cohesionRadius, cohesionFactor, "cohesion"); // Use flocking rule: cohesion
  }

  /**
   * Calculates the alignment vector to move in the same direction as neighbours
   * @param alignmentRadius The radius within which to consider neighbours
   * @param alignmentFactor The strength of the alignment effect
   * @return The resulting alignment vector
   */
  public Vector2D calculateAlignment(double alignmentRadius, double alignmentFactor) {
    return calculateFlockingVector(alignmentRadius, alignmentFactor, "alignment"); // Use flocking rule: alignment
  }

  /**
   * Calculates the vector to avoid obstacles
   * @param range The range within which to consider obstacles
   * @param obstacleAvoidanceFactor The strength of the obstacle avoidance effect
   * @return The resulting obstacle avoidance vector
   */
  public Vector2D calculateObstacleAvoidance(double range, double obstacleAvoidanceFactor) {
    // No obstacles set means no avoidance force.
    if (this.obstacles == null) {
      return new Vector2D(0, 0);
    }
    double totalWeight = 0;
    Vector2D avoidanceVector = new Vector2D(0, 0);
    Vector2D currentPosition = new Vector2D(this.getPositionX(), this.getPositionY());

    // Loop through all obstacles, find where the obstacle vector should be pointing
    for (Rectangle obstacle : this.obstacles) {
      Vector2D closestPoint = obstacle.getClosestPoint(currentPosition.getX(), currentPosition.getY());
      Vector2D obstacleVector = closestPoint.subtract(currentPosition);

      double distanceToObstacle = obstacleVector.magnitude();
      // A zero distance is skipped, so a turtle sitting on the closest point gets no push from
      // that obstacle. Obstacles at or beyond range are ignored.
      if (distanceToObstacle > 0 && distanceToObstacle < range) {
        double weight = 1 - (distanceToObstacle / range); // Linear decrease in weight based on distance
        // Negated so the push is away from the obstacle and weighted as in the flocking rules.
        avoidanceVector = avoidanceVector.add(obstacleVector.scale(-weight));
        totalWeight += weight;
      }
    }

    if (totalWeight > 0) {
      // Normalised like the flocking vector: the factor applies to the weighted average, not the
      // sum.
      avoidanceVector = avoidanceVector.scale(obstacleAvoidanceFactor / totalWeight);
    }

    return avoidanceVector;
  }

  /** 
   * Calculates the hitbox of a given obstacle
   * @param obstacle The obstacle for which to calculate the hitbox
   * @return The left, right, top and bottom edges of the obstacle
   */
  private int[] obstacleHitbox(Rectangle obstacle) {
    // Each value is truncated separately. An x of 10.7 and width of 5.6 give left 10 and right 15.
    int objLeft = (int) obstacle.getPosition().getX();
    int objRight = objLeft + (int) obstacle.getWidth();
    int objTop = (int) obstacle.getPosition().getY();
    int objBottom = objTop + (int) obstacle.getHeight();
    return new int[]{objLeft, objRight, objTop, objBottom};
  }

  /**
   * Checks if moving to the new position would result in a collision with any obstacle.
   * @param newX The new x position
   * @param newY The new y position
   * @return True if there would be a collision, false otherwise
   */
  protected boolean wouldCollideWithObstacle(int newX, int newY) {
    // The turtle is treated as a square extending getSize() pixels each way from its centre. A
    // size of 10 at x 20 spans 10 to 30.
    int left = newX - this.getSize();
    int right = newX + this.getSize();
    int top = newY - this.getSize();
    int bottom = newY + this.getSize();

    for (Rectangle obstacle : this.obstacles) {
      int[] obstacleHitbox = obstacleHitbox(obstacle);
      // Check for intersection between rectangles
      boolean intersectsX = right > obstacleHitbox[0] && left < obstacleHitbox[1];
      boolean intersectsY = bottom > obstacleHitbox[2] && top < obstacleHitbox[3];
      // Strict comparisons mean edges that only touch do not count as a collision.
      if (intersectsX && intersectsY) {
        return true;
      }
    }
    return false;
  }

  /**
   * Bounces the turtle off the closest obstacle
   */
  protected void bounceOffObstacle() {
    Vector2D currentPosition = new Vector2D(this.getPositionX(), this.getPositionY());
    Vector2D closestPoint = null;
    Rectangle closestObstacle = null;
    // Only a strictly smaller distance replaces the current pick, so the first of equally close
    // obstacles wins.
    double minDistance = Double.MAX_VALUE;

    // Find the closest obstacle
    for (Rectangle obstacle : this.obstacles) {
      Vector2D point = obstacle.getClosestPoint(currentPosition.getX(), currentPosition.getY());
      double distance = point.subtract(currentPosition).magnitude();
      if (distance < minDistance) {
        minDistance = distance;
        closestPoint = point;
        closestObstacle = obstacle;
      }
    }

    // Only reached with an empty obstacle list.
    if (closestPoint == null || closestObstacle == null) {
      return; // No obstacle found
    }

    double newAngle = this.getExactAngle();
    int size = this.getSize();
    int x = this.getPositionX();
    int y = this.getPositionY();
    // Each side distance below is the overlap depth of the turtle's square past that side of the
    // obstacle's hitbox.
    int[] obstacleHitbox = obstacleHitbox(closestObstacle);

    // Check if the turtle is bouncing off the left, right, top, or bottom side of the rectangle
    int leftDistance = (x + size) - obstacleHitbox[0];
    int rightDistance = obstacleHitbox[1] - (x - size);
    int topDistance = (y + size) - obstacleHitbox[2];
    int bottomDistance = obstacleHitbox[3] - (y - size);
    // The side with the least overlap is taken as the one hit. Ties resolve in the order left,
    // right, top, bottom.
    int minDistanceToSide = Math.min(Math.min(leftDistance, rightDistance), Math.min(topDistance, bottomDistance));

    // Reflect in the appropriate direction
    if (minDistanceToSide == leftDistance) {
      // Bounce off left side
      this.moveTo(x - leftDistance - 1, y);
      // Pushed out by the overlap plus one pixel, so the strict test in wouldCollideWithObstacle
      // no longer fires. Reflecting 180 - a flips the x component: a heading of 30 becomes 150.
      newAngle = 180 - newAngle;
    } else if (minDistanceToSide == rightDistance) {
      // Bounce off right side
      this.moveTo(x + rightDistance + 1, y);
      newAngle = 180 - newAngle;
    } else if (minDistanceToSide == topDistance) {
      // Bounce off top side
      this.moveTo(x, y - topDistance - 1);
      // 360 - a flips the y component: a heading of 30 becomes 330.
      newAngle = 360 - newAngle;
    } else if (minDistanceToSide == bottomDistance) {
      // Bounce off bottom side
      this.moveTo(x, y + bottomDistance + 1);
      newAngle = 360 - newAngle;
    }

    // Any fractional part of the reflected angle is truncated.
    this.direction = (int)newAngle;
  }

  /**
   * Wraps the turtle's position around the canvas edges
   * @param canvasWidth The width of the canvas
   * @param canvasHeight The height of the canvas
   */
  public void wrapPosition(int canvasWidth, int canvasHeight) {
    // A turtle past an edge reappears on the opposite edge. A position exactly at 0 or the width
    // stays put. X is handled before Y, so leaving through a corner wraps both axes.
    if (this.getPositionX() < 0) {
      this.moveTo(canvasWidth, this.getPositionY());
    } else if (this.getPositionX() > canvasWidth) {
      this.moveTo(0, this.getPositionY());
    }

    if (this.getPositionY() < 0) {
      this.moveTo(this.getPositionX(), canvasHeight);
    } else if (this.getPositionY() > canvasHeight) {
      this.moveTo(this.getPositionX(), 0);
    }
  }
}

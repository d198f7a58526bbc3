/*
 * Checks the rules the flock rests on. The constructor installs this test's grid as the static
 * spatial grid, and JUnit builds a new instance for each test, so each test starts with an empty
 * grid; turtles are put into it through inGrid so that the flocking rules find them. The flocking,
 * avoidance and colour checks derive their expected vectors and colours from the turtles'
 * positions and headings.
 */
package turtle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import drawing.Canvas;

import geometry.CartesianCoordinate;

import java.awt.Color;
import java.util.List;

import org.junit.jupiter.api.Test;

import shape.Rectangle;

import tools.SpatialGrid;
import tools.Vector2D;

/**
 * The rules the flock rests on: flocking vectors, obstacle avoidance, collision, bounce, wrap and
 * the colour by neighbour count.
 */
class DynamicTurtleTest {

    private final Canvas canvas = new Canvas();
    private final SpatialGrid grid = new SpatialGrid(20);

    DynamicTurtleTest() {
        DynamicTurtle.setSpatialGrid(grid);
    }

    private <T extends DynamicTurtle> T inGrid(T turtle) {
        grid.insert(turtle);
        return turtle;
    }

    private DynamicTurtle turtleAt(int x, int y) {
        return inGrid(new DynamicTurtle(canvas, x, y));
    }

    private static void assertVector(double x, double y, Vector2D vector) {
        assertEquals(x, vector.getX(), 1e-9);
        assertEquals(y, vector.getY(), 1e-9);
    }

    @Test
    void flockingRulesAverageNeighboursInRangeByCloseness() {
        DynamicTurtle self = turtleAt(100, 100);
        DynamicTurtle right = turtleAt(110, 100);
        DynamicTurtle below = turtleAt(100, 115);
        turtleAt(150, 100);
        // A turn of 90 faces down the screen, so both neighbours head along (0, 1).
        right.turn(90);
        below.turn(90);

        // Weights 0.5 and 0.25 within a range of 20; the turtle 50 away is left out.
        assertVector(20.0 / 3, 5, self.calculateCohesion(20, 1));
        // With weights 0.5 and 0.25, cohesion is the weighted average offset: (0.5 * (10, 0) +
        // 0.25 * (0, 15)) / 0.75 = (20/3, 5). Separation is its negation scaled by 0.5, and
        // alignment averages the two (0, 1) headings and scales by 2; a range of 9 finds no
        // neighbour and gives zero.
        assertVector(-10.0 / 3, -2.5, self.calculateSeparation(20, 0.5));
        assertVector(0, 2, self.calculateAlignment(20, 2));
        assertVector(0, 0, self.calculateCohesion(9, 1));
    }

    @Test
    void fieldOfViewSeesAheadAndNotBehind() {
        // Headings 0 and 200, each with a turtle 15 px ahead and one 15 px behind.
        int[][] cases = {{0, 215, 200, 185, 200}, {200, 186, 195, 214, 205}};
        // With one turtle in view, cohesion equals its offset. Facing 200, 15 px ahead is about
        // (-14.1, -5.1), which rounds to (186, 195).
        for (int[] view : cases) {
            // Both cases share this test's grid, so it is cleared before each.
            grid.clear();
            DynamicTurtle self = turtleAt(200, 200);
            self.turn(view[0]);
            turtleAt(view[1], view[2]);
            turtleAt(view[3], view[4]);
            assertVector(view[1] - 200, view[2] - 200, self.calculateCohesion(20, 1));
        }
    }

    @Test
    void obstacleAvoidancePushesAwayFromObstaclesInRange() {
        DynamicTurtle turtle = turtleAt(90, 340);
        // Zero while the turtle has no obstacles set.
        assertVector(0, 0, turtle.calculateObstacleAvoidance(30, 0.5));

        turtle.setObstacles(List.of(new Rectangle(canvas, new CartesianCoordinate(100, 300), 120, 80)));
        // The closest point of the rectangle is (100, 340), 10 px to the right, so the push points
        // left; at a range of 10 the push is zero.
        assertVector(-5, 0, turtle.calculateObstacleAvoidance(30, 0.5));
        assertVector(0, 0, turtle.calculateObstacleAvoidance(10, 0.5));
    }

    @Test
    void collisionAndBounceOffEachSide() {
        // A square spanning 100 to 200 on both axes.
        List<Rectangle> obstacles = List.of(new Rectangle(canvas, new CartesianCoordinate(100, 100), 100, 100));
        // From x, y and heading to x, y and heading after the bounce: left, right, top, bottom.
        int[][] cases = {
                {95, 150, 0, 89, 150, 180},
                {205, 150, 180, 211, 150, 0},
                {150, 95, 90, 150, 89, 270},
                {150, 205, 270, 150, 211, 90}
        };
        // Each bounce moves the turtle to 11 px outside the side it hit (89 or 211) and turns it
        // by 180 degrees; at 10 px the turtle only touches, as the last check shows.
        for (int[] bounce : cases) {
            DynamicTurtle turtle = turtleAt(bounce[0], bounce[1]);
            turtle.setObstacles(obstacles);
            turtle.turn(bounce[2]);
            assertTrue(turtle.wouldCollideWithObstacle(bounce[0], bounce[1]));

            turtle.bounceOffObstacle();

            assertEquals(bounce[3], turtle.getPositionX());
            assertEquals(bounce[4], turtle.getPositionY());
            assertEquals(bounce[5], turtle.getExactAngle());
            assertFalse(turtle.wouldCollideWithObstacle(bounce[3], bounce[4]));
        }
        // A turtle whose square only touches an edge does not collide.
        DynamicTurtle touching = turtleAt(90, 150);
        touching.setObstacles(obstacles);
        assertFalse(touching.wouldCollideWithObstacle(90, 150));
    }

    @Test
    void wrapPositionCarriesTurtlesAcrossEachEdge() {
        // From x, y to x, y after the wrap on an 800 by 600 canvas.
        int[][] cases = {
                {-1, 300, 800, 300},
                {801, 300, 0, 300},
                {400, -1, 400, 600},
                {400, 601, 400, 0},
                {0, 600, 0, 600}
        };
        // A position past an edge moves to the opposite edge itself, not by the amount it went
        // past; (0, 600) lies on the edges and stays.
        for (int[] wrap : cases) {
            DynamicTurtle turtle = turtleAt(wrap[0], wrap[1]);
            turtle.wrapPosition(800, 600);
            assertEquals(wrap[2], turtle.getPositionX());
            assertEquals(wrap[3], turtle.getPositionY());
        }
    }

    @Test
    void colourBrightensWithTheNumberOfNeighbours() {
        // A TurtleBehaviour alone in the grid, with an empty obstacle list, stays black after an
        // update.
        TurtleBehaviour turtle = inGrid(new TurtleBehaviour(canvas, 400, 300));
        turtle.setObstacles(List.of());
        turtle.update(20);
        assertEquals(Color.BLACK, turtle.getColor());

        // With 100 turtles, 8 neighbours give full brightness.
        for (int i = 1; i <= 8; i++) {
            // Each new turtle stands at (400 + 3i, 320); after four of them green is about 128,
            // half of the 255 that eight give.
            turtleAt(400 + 3 * i, 320);
            if (i == 4) {
                turtle.update(20);
                assertEquals(128, turtle.getColor().getGreen(), 1);
            }
        }
        turtle.update(20);
        assertEquals(255, turtle.getColor().getGreen());
        // The bright colour is almost pure green: red stays under 10 and blue is 0.
        assertTrue(turtle.getColor().getRed() < 10 && turtle.getColor().getBlue() == 0);
    }
}

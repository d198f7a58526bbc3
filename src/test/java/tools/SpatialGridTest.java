/*
 * Checks SpatialGrid neighbour searches around a turtle at (39, 39). Turtles at distances of about
 * 2.8, exactly 20, 22 and 44 show that a search returns every turtle within the radius, the radius
 * itself included, but not the turtle searched from, and that clear empties the grid.
 */
package tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import drawing.Canvas;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

import turtle.DynamicTurtle;

/**
 * Neighbour searches in the spatial grid.
 */
class SpatialGridTest {

    private final Canvas canvas = new Canvas();
    private final SpatialGrid grid = new SpatialGrid(20);

    private DynamicTurtle insertAt(int x, int y) {
        DynamicTurtle turtle = new DynamicTurtle(canvas, x, y);
        grid.insert(turtle);
        return turtle;
    }

    @Test
    void neighboursAreFoundAcrossCellsUpToTheRadiusItself() {
        DynamicTurtle centre = insertAt(39, 39);
        DynamicTurtle nextCell = insertAt(41, 41);
        DynamicTurtle atRadius = insertAt(39, 59);
        insertAt(39, 61);
        DynamicTurtle threeCellsAway = insertAt(83, 39);

        // The turtle 22 away at (39, 61) is left out at radius 20, while the one exactly 20 away
        // is kept.
        assertEquals(Set.of(nextCell, atRadius), Set.copyOf(grid.getNeighbours(centre, 20)));
        List<DynamicTurtle> wide = grid.getNeighbours(centre, 45);
        assertTrue(wide.contains(threeCellsAway));
        // Four: every turtle except the centre, including the one 44 away, three cells over.
        assertEquals(4, wide.size());

        grid.clear();
        assertTrue(grid.getNeighbours(centre, 45).isEmpty());
    }
}

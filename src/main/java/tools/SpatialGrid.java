package tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import turtle.DynamicTurtle;

/**
 * A spatial partitioning data structure that divides 2D space into a grid of cells
 * to efficiently organize and query DynamicTurtle objects based on their spatial relationships.
 * The grid helps reduce the number of comparisons needed when finding nearby turtles.
 */
public class SpatialGrid {
    /** Size of each square grid cell in the spatial partitioning system */
    private final int cellSize;

    /** Map storing turtles in grid cells, using cell coordinates as keys */
    private final Map<GridCell, List<DynamicTurtle>> grid;

    /**
     * Internal class representing a cell in the spatial grid
     */
    private static class GridCell {
        /** X coordinate of the cell in grid coordinates */
        final int x;

        /** Y coordinate of the cell in grid coordinates */
        final int y;

        /**
         * Creates a new GridCell with the specified coordinates
         * @param x X coordinate in grid space
         * @param y Y coordinate in grid space
         */
        GridCell(int x, int y) {
            this.x = x;
            this.y = y;
        }

        /**
         * Determines if this cell is equal to another object
         * @param o Object to compare with
         * @return true if objects are equal, false otherwise
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            GridCell cell = (GridCell) o;
            return x == cell.x && y == cell.y;
        }

        /**
         * Returns a hash code value for this cell
         * @return hash code based on x and y coordinates
         */
        @Override
        public int hashCode() {
            // The hash must agree with equals, because lookups always use new GridCell instances.
            return Objects.hash(x, y);
        }
    }

    /**
     * Creates a new spatial grid with the specified cell size
     * @param cellSize Size of each square cell in the grid
     */
    public SpatialGrid(int cellSize) {
        // cellSize must be nonzero, or the integer division in getCellForPosition throws
        // ArithmeticException.
        this.cellSize = cellSize;
        this.grid = new HashMap<>();
    }

    /**
     * Calculates which grid cell contains the given coordinates
     * @param x X coordinate in pixel space
     * @param y Y coordinate in pixel space
     * @return GridCell containing the specified coordinates
     */
    private GridCell getCellForPosition(int x, int y) {
        // Integer division truncates toward zero. With a size of 20, both -15 and 15 map to cell
        // 0, so cell 0 spans -19 to 19 on each axis.
        int cellX = x / cellSize;
        int cellY = y / cellSize;
        return new GridCell(cellX, cellY);
    }

    /**
     * Calculates the Euclidean distance between two DynamicTurtles
     * @param t1 First turtle
     * @param t2 Second turtle
     * @return Euclidean distance between the turtles
     */
    private double calculateDistance(DynamicTurtle t1, DynamicTurtle t2) {
        // Positions are read as ints, so distances are measured between whole-pixel coordinates.
        return Math.hypot(t2.getPositionX() - t1.getPositionX(),
                t2.getPositionY() - t1.getPositionY());
    }

    /**
     * Removes all entries from the spatial grid
     */
    public void clear() {
        grid.clear();
    }

    /**
     * Inserts a DynamicTurtle into the appropriate grid cell based on its position
     * @param turtle DynamicTurtle to insert into the grid
     */
    public void insert(DynamicTurtle turtle) {
        GridCell cell = getCellForPosition(turtle.getPositionX(), turtle.getPositionY());
        // A cell's list is created on its first insert, so empty cells never appear in the map.
        if (!grid.containsKey(cell)) {
            grid.put(cell, new ArrayList<>());
        }
        // Duplicates are not checked. A turtle inserted twice is stored twice and is returned
        // twice by getNeighbours.
        grid.get(cell).add(turtle);
    }

    /**
     * Finds all turtles within a specified radius of a given turtle
     * @param turtle Reference turtle for neighbor search
     * @param radius Maximum distance to search for neighbors
     * @return List of turtles within the specified radius
     */
    public List<DynamicTurtle> getNeighbours(DynamicTurtle turtle, double radius) {
        // A fresh list is returned on every call; it is empty when no neighbours are in range.
        List<DynamicTurtle> neighbours = new ArrayList<>();
        // For a radius of 6.5 and a size of 20, ceil(0.325) = 1, so a 3x3 block of cells is
        // scanned. A radius of 0 scans only the centre cell.
        int cellRadius = (int) Math.ceil(radius / cellSize);
        GridCell centerCell = getCellForPosition(turtle.getPositionX(), turtle.getPositionY());

        for (int x = -cellRadius; x <= cellRadius; x++) {
            for (int y = -cellRadius; y <= cellRadius; y++) {
                GridCell checkCell = new GridCell(centerCell.x + x, centerCell.y + y);
                List<DynamicTurtle> cellTurtles = grid.get(checkCell);

                if (cellTurtles != null) {
                    for (DynamicTurtle other : cellTurtles) {
                        // The reference turtle is excluded by identity, and a distance exactly
                        // equal to the radius still counts as a neighbour.
                        if (other != turtle && calculateDistance(turtle, other) <= radius) {
                            neighbours.add(other);
                        }
                    }
                }
            }
        }

        return neighbours;
    }
}

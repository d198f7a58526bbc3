package drawing;

import geometry.CartesianCoordinate;

import java.awt.Color;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

/**
 * A white drawing surface that keeps the lines drawn on it in order and paints them. Each point
 * is painted at the pixel it names, x to the right and y downward.
 */
public class Canvas extends JPanel {

    /** One line on the canvas */
    private record Line(CartesianCoordinate from, CartesianCoordinate to, Color color) {
    }

    /**
     * The lines in the order they were drawn. Every access holds this list's lock, because the
     * game loop changes it while Swing paints on its own thread.
     */
    private final List<Line> lines = new ArrayList<>();

    /**
     * The lines as they stood at the last repaint request, which is what is painted. A frame
     * erases its turtles and then draws them again, so a line drawn asks for a repaint only once
     * the canvas holds as many lines as this: a frame is never shown half done.
     */
    private volatile List<Line> shown = List.of();

    /**
     * Creates an empty canvas with a white background.
     */
    public Canvas() {
        setBackground(Color.WHITE);
    }

    /**
     * Adds a line between two points, and asks for a repaint once no line shown is missing.
     *
     * @param from  the start of the line
     * @param to    the end of the line
     * @param color the colour of the line
     */
    public void drawLineBetweenPoints(CartesianCoordinate from, CartesianCoordinate to, Color color) {
        boolean whole;
        synchronized (lines) {
            lines.add(new Line(from, to, color));
            whole = lines.size() >= shown.size();
        }
        if (whole) {
            repaint();
        }
    }

    /**
     * Removes the most recently added line. It leaves the screen until the next repaint request:
     * the next line drawn, or a caller's own repaint.
     */
    public void removeMostRecentLine() {
        synchronized (lines) {
            lines.remove(lines.size() - 1);
        }
    }

    /**
     * Takes the lines as they stand now for the next paint, and asks Swing for it.
     */
    @Override
    public void repaint() {
        // JPanel's constructor repaints before this class's fields are set.
        if (lines != null) {
            synchronized (lines) {
                shown = new ArrayList<>(lines);
            }
        }
        super.repaint();
    }

    /**
     * Paints the background, then every line in the order it was drawn.
     *
     * @param g the graphics context to paint on
     */
    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        for (Line line : shown) {
            g.setColor(line.color());
            g.drawLine((int) line.from().getX(), (int) line.from().getY(),
                    (int) line.to().getX(), (int) line.to().getY());
        }
    }
}

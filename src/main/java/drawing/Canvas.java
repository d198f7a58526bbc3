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
     * game loop changes it while Swing paints it on its own thread.
     */
    private final List<Line> lines = new ArrayList<>();

    /**
     * Creates an empty canvas with a white background.
     */
    public Canvas() {
        setBackground(Color.WHITE);
    }

    /**
     * Adds a line between two points and asks for a repaint.
     *
     * @param from  the start of the line
     * @param to    the end of the line
     * @param color the colour of the line
     */
    public void drawLineBetweenPoints(CartesianCoordinate from, CartesianCoordinate to, Color color) {
        synchronized (lines) {
            lines.add(new Line(from, to, color));
        }
        repaint();
    }

    /**
     * Removes the most recently added line. No repaint is asked for here: a turtle that is erased
     * is drawn again straight after, and that repaint shows the whole frame rather than a canvas
     * caught half erased. Callers that only remove lines call repaint themselves.
     */
    public void removeMostRecentLine() {
        synchronized (lines) {
            lines.remove(lines.size() - 1);
        }
    }

    /**
     * Paints the background, then every line in the order it was drawn.
     *
     * @param g the graphics context to paint on
     */
    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        List<Line> snapshot;
        synchronized (lines) {
            snapshot = new ArrayList<>(lines);
        }
        for (Line line : snapshot) {
            g.setColor(line.color());
            g.drawLine((int) line.from().getX(), (int) line.from().getY(),
                    (int) line.to().getX(), (int) line.to().getY());
        }
    }
}

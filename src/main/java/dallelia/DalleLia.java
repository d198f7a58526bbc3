package dallelia;

import drawing.Canvas;

import geometry.CartesianCoordinate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import shape.Rectangle;

import tools.SpatialGrid;
import tools.SystemProperties;
import tools.Utils;

import turtle.DynamicTurtle;
import turtle.TurtleBehaviour;

/**
 * The DalleLia class implements a simulation of flocking behavior.
 * This simulation involves multiple entities (referred to as "turtles") that exhibit flocking behavior such as cohesion, separation, and alignment.
 * The class also handles obstacle avoidance and spatial partitioning for efficient neighbor detection.
 */
public class DalleLia implements FlockingGUI.SliderCallback {

    /** Delay in milliseconds between simulation loops */
    public static final int GAME_LOOP_DELAY = 20;

    /** Size of each spatial partition cell */
    public static final int CELL_SIZE = 20;

    /** Initial number of turtles */
    public static final int INITIAL_TURTLES = 100;

    /** Initial speed of turtles */
    public static final int INITIAL_SPEED = 5;

    /** Initial cohesion factor for turtle behavior */
    public static final double INITIAL_COHESION_FACTOR = 0.15;

    /** Initial separation factor for turtle behavior */
    public static final double INITIAL_SEPARATION_FACTOR = 0.30;

    /** Initial alignment factor for turtle behavior */
    public static final double INITIAL_ALIGNMENT_FACTOR = 0.8;

    /** Initial range for cohesion behavior */
    public static final double INITIAL_COHESION_RANGE = 6.5;

    /** Initial range for separation behavior */
    public static final double INITIAL_SEPARATION_RANGE = 2.0;

    /** Initial range for alignment behavior */
    public static final double INITIAL_ALIGNMENT_RANGE = 6.5;

    /** Initial range for obstacle avoidance */
    public static final double INITIAL_OBSTACLE_AVOIDANCE_RANGE = 3.0;

    /** Initial factor for obstacle avoidance strength */
    public static final double INITIAL_OBSTACLE_AVOIDANCE_FACTOR = 0.75;

    /** Default obstacle definitions (x, y, width, height) */
    private static final int[][] OBSTACLES = {
            {100, 300, 120, 80},
            {350, 200, 80, 150},
            {550, 100, 150, 120}
    };

    /** Current number of turtles in the simulation */
    private int turtleCount = INITIAL_TURTLES;

    /** Current speed of turtles */
    private int currentSpeed = INITIAL_SPEED;

    /** Current cohesion factor */
    private double cohesionFactor = INITIAL_COHESION_FACTOR;

    /** Current range for cohesion behavior */
    private double cohesionRange = INITIAL_COHESION_RANGE;

    /** Current separation factor */
    private double separationFactor = INITIAL_SEPARATION_FACTOR;

    /** Current range for separation behavior */
    private double separationRange = INITIAL_SEPARATION_RANGE;

    /** Current alignment factor */
    private double alignmentFactor = INITIAL_ALIGNMENT_FACTOR;

    /** Current range for alignment behavior */
    private double alignmentRange = INITIAL_ALIGNMENT_RANGE;

    /** Current range for obstacle avoidance */
    private double obstacleAvoidanceRange = INITIAL_OBSTACLE_AVOIDANCE_RANGE;

    /** Current factor for obstacle avoidance strength */
    private double obstacleAvoidanceFactor = INITIAL_OBSTACLE_AVOIDANCE_FACTOR;

    /** Flag to track if simulation is running */
    private boolean running;

    /** List of all turtles in the simulation */
    private List<DynamicTurtle> turtles;

    /** List of obstacles in the simulation */
    private List<Rectangle> obstacles;

    /** Spatial grid for efficient neighbor detection */
    private SpatialGrid spatialGrid;

    /** GUI controller instance */
    private FlockingGUI gui;

    /** Timestamp for FPS calculation */
    private long lastFpsCheck = System.currentTimeMillis();

    /** Frame counter for FPS calculation */
    private int frames = 0;

    /** Current FPS display value */
    private int fpsDisplay;

    /**
     * Constructs a new DalleLia and initializes all necessary components.
     */
    public DalleLia() {
        // The GUI is created first because obstacle setup and turtle creation both draw on its
        // canvas.
        gui = new FlockingGUI(this);
        // Obstacles must exist before the turtles, since each new turtle is handed this list.
        setupObstacles();
        spatialGrid = new SpatialGrid(CELL_SIZE);
        // The grid is registered on DynamicTurtle before any turtle is created or updated; every
        // turtle shares this one grid.
        DynamicTurtle.setSpatialGrid(spatialGrid);
        setupTurtles();
    }

    /**
     * Handles changes to the number of turtles in the simulation.
     *
     * @param value The new number of turtles
     */
    @Override
    public void turtleCountChange(int value) {
        this.turtleCount = value;
        // The count is stored first because adjustTurtleCount reads it as the target size.
        adjustTurtleCount();
    }

    /**
     * Handles changes to the speed of turtles in the simulation.
     *
     * @param value The new speed for turtles
     */
    @Override
    public void speedChange(int value) {
        this.currentSpeed = value;
        // New turtles take currentSpeed in createRandomTurtle, so this loop only needs to cover
        // the turtles that already exist.
        for (DynamicTurtle turtle : turtles) {
            turtle.setSpeed(currentSpeed);
        }
    }

    /**
     * Handles changes to the cohesion range.
     *
     * @param value The new cohesion range
     */
    @Override
    public void cohesionRangeChange(double value) {
        this.cohesionRange = value;
        updateTurtleBehaviours();
    }

    /**
     * Handles changes to the cohesion factor.
     *
     * @param value The new cohesion factor
     */
    @Override
    public void cohesionChange(double value) {
        this.cohesionFactor = value;
        updateTurtleBehaviours();
    }

    /**
     * Handles changes to the separation range.
     *
     * @param value The new separation range
     */
    @Override
    public void separationRangeChange(double value) {
        this.separationRange = value;
        updateTurtleBehaviours();
    }

    /**
     * Handles changes to the separation factor.
     *
     * @param value The new separation factor
     */
    @Override
    public void separationChange(double value) {
        this.separationFactor = value;
        updateTurtleBehaviours();
    }

    /**
     * Handles changes to the alignment range.
     *
     * @param value The new alignment range
     */
    @Override
    public void alignmentRangeChange(double value) {
        this.alignmentRange = value;
        updateTurtleBehaviours();
    }

    /**
     * Handles changes to the alignment factor.
     *
     * @param value The new alignment factor
     */
    @Override
    public void alignmentChange(double value) {
        this.alignmentFactor = value;
        updateTurtleBehaviours();
    }

    /**
     * Handles changes to the obstacle avoidance range.
     *
     * @param value The new obstacle avoidance range
     */
    @Override
    public void obstacleAvoidanceRangeChange(double value) {
        this.obstacleAvoidanceRange = value;
        updateTurtleBehaviours();
    }

    /**
     * Handles changes to the obstacle avoidance strength factor.
     *
     * @param value The new obstacle avoidance strength factor
     */
    @Override
    public void obstacleAvoidanceStrengthChange(double value) {
        this.obstacleAvoidanceFactor = value;
        updateTurtleBehaviours();
    }

    /**
     * Resets all parameters to their default values.
     */
    @Override
    public void resetToDefaults() {
        turtleCount = INITIAL_TURTLES;
        currentSpeed = INITIAL_SPEED;
        cohesionFactor = INITIAL_COHESION_FACTOR;
        cohesionRange = INITIAL_COHESION_RANGE;
        separationFactor = INITIAL_SEPARATION_FACTOR;
        separationRange = INITIAL_SEPARATION_RANGE;
        alignmentFactor = INITIAL_ALIGNMENT_FACTOR;
        alignmentRange = INITIAL_ALIGNMENT_RANGE;
        obstacleAvoidanceRange = INITIAL_OBSTACLE_AVOIDANCE_RANGE;
        obstacleAvoidanceFactor = INITIAL_OBSTACLE_AVOIDANCE_FACTOR;

        // The count is adjusted before behaviours are pushed, so newly added turtles also receive
        // the default ranges.
        adjustTurtleCount();
        updateTurtleBehaviours();
    }

    /**
     * Creates a new turtle with random position and initial parameters.
     *
     * @return A new TurtleBehaviour instance
     */
    private DynamicTurtle createRandomTurtle() {
        Canvas canvas = gui.getCanvas();
        // Math.random is in [0, 1), so x ranges from 0 to width - 1 after truncation.
        int x = (int) (Math.random() * canvas.getWidth());
        int y = (int) (Math.random() * canvas.getHeight());
        TurtleBehaviour turtle = new TurtleBehaviour(canvas, x, y);
        turtle.setSpeed(currentSpeed);
        turtle.setObstacles(obstacles);
        // Takes every current behaviour value, as updateTurtleBehaviours gives the existing turtles.
        setBehaviours(turtle);
        return turtle;
    }

    /**
     * Initializes the turtles in the simulation.
     */
    private void setupTurtles() {
        // The list object is the lock for every synchronized block below, so iteration there
        // cannot interleave with additions or removals made under that same lock.
        turtles = Collections.synchronizedList(new ArrayList<>());
        for (int i = 0; i < turtleCount; i++) {
            turtles.add(createRandomTurtle());
        }
    }

    /**
     * Adjusts the number of turtles in the simulation to match the desired count.
     */
    private void adjustTurtleCount() {
        synchronized(turtles) {
            // For example, a target of 80 with 100 present gives -20, so 20 turtles are removed.
            int difference = turtleCount - turtles.size();

            if (difference > 0) {
                for (int i = 0; i < difference; i++) {
                    turtles.add(createRandomTurtle());
                }
            } else if (difference < 0) {
                for (int i = 0; i < -difference; i++) {
                    // Removal from the tail avoids shifting the list, and undraw clears the
                    // removed turtle's last image from the canvas.
                    turtles.remove(turtles.size() - 1).undraw();
                }
            }

            gui.getCanvas().repaint();

            // The shared total is kept equal to the list size after every resize, including when
            // nothing changed.
            TurtleBehaviour.setTotalTurtles(turtles.size());
        }
    }

    /**
     * Updates the behavior of all turtles with current parameters.
     */
    private void updateTurtleBehaviours() {
        synchronized(turtles) {
            for (DynamicTurtle turtle : turtles) {
                // Only TurtleBehaviour has these setters; any other DynamicTurtle is left
                // unchanged.
                if (turtle instanceof TurtleBehaviour) {
                    setBehaviours((TurtleBehaviour) turtle);
                }
            }
        }
    }

    /**
     * Gives one turtle the current behaviour parameters.
     *
     * @param b The turtle to update
     */
    private void setBehaviours(TurtleBehaviour b) {
        b.setCohesionFactor(cohesionFactor);
        b.setSeparationFactor(separationFactor);
        b.setAlignmentFactor(alignmentFactor);
        b.setCohesionRange(cohesionRange);
        b.setSeparationRange(separationRange);
        b.setAlignmentRange(alignmentRange);
        b.setObstacleAvoidanceRange(obstacleAvoidanceRange);
        b.setObstacleAvoidanceFactor(obstacleAvoidanceFactor);
    }

    /**
     * Initializes the obstacles in the simulation.
     */
    private void setupObstacles() {
        obstacles = new ArrayList<>();
        Canvas canvas = gui.getCanvas();

        for (int[] obs : OBSTACLES) {
            // Each row is read as x, y, width, height.
            CartesianCoordinate position = new CartesianCoordinate(obs[0], obs[1]);
            Rectangle rect = new Rectangle(canvas, position, obs[2], obs[3]);
            // Obstacles are drawn once here and are not redrawn by the game loop.
            rect.draw(canvas);
            obstacles.add(rect);
        }
    }

    /**
     * The main game loop that updates the simulation at fixed intervals.
     */
    private void gameLoop() {
        // This loop never returns while running stays true, so it occupies the calling thread.
        running = true;

        while (running) {
            long currentTime = System.currentTimeMillis();

            updateTurtles();

            frames++;
            // Frames are counted over windows of at least 1000 ms; with the 20 ms pause and a fast
            // update, this comes to roughly 50.
            if (currentTime - lastFpsCheck >= 1000) {
                fpsDisplay = frames;
                frames = 0;
                lastFpsCheck = currentTime;
            }

            String status = String.format("Canvas: %dx%d | Turtles: %d | FPS: %d",
                    gui.getCanvas().getWidth(),
                    gui.getCanvas().getHeight(),
                    turtles.size(),
                    fpsDisplay);
            gui.updateStatus(status);

            Utils.pause(GAME_LOOP_DELAY);
        }
    }

    /**
     * Updates the state of all turtles in the simulation.
     */
    private void updateTurtles() {
        synchronized(turtles) {
            // The grid is rebuilt from scratch each frame. During the update pass, cell membership
            // reflects positions at the start of the frame, but distances are measured from live
            // positions.
            spatialGrid.clear();
            for (DynamicTurtle turtle : turtles) {
                spatialGrid.insert(turtle);
            }

            // All turtles are erased before any of them moves and redrawn only after all have
            // moved, so one turtle's erase cannot wipe out another's new image.
            for (DynamicTurtle turtle : turtles) {
                turtle.undraw();
            }

            // Every turtle is a TurtleBehaviour, as createRandomTurtle builds only that type, so
            // its own update runs.
            for (DynamicTurtle turtle : turtles) {
                turtle.update(GAME_LOOP_DELAY);
                // Each turtle is wrapped right after its own update, so the turtles updated later
                // in this pass see it at its wrapped position.
                turtle.wrapPosition(gui.getCanvas().getWidth(), gui.getCanvas().getHeight());
            }

            for (DynamicTurtle turtle : turtles) {
                turtle.draw();
            }
        }
    }

    /**
     * The main entry point of the program.
     *
     * @param args Command line arguments (not used)
     */
    public static void main(String[] args) {
        new SystemProperties().printProperties();
        System.out.println("Running Flocking Simulator");
        // gameLoop blocks the main thread for the life of the program.
        new DalleLia().gameLoop();
    }
}

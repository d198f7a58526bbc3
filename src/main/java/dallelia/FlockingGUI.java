/*
 * Builds a Swing window whose layered pane holds an 800x600 drawing canvas, a 200-pixel-wide grey
 * slider panel to its right, a toggle button and a translucent status label. Each slider is
 * described by a SliderConfig from a FlockingSlider factory and built in titled sections by
 * addSliderSection. Its change listener scales the integer position, rewrites its label and
 * forwards the value to the matching SliderCallback method. The toggle button starts a Swing Timer
 * that widens or narrows the frame by 20 pixels per tick, so the frame edge covers or uncovers the
 * panel. The sliders map, keyed by label text, lets the reset and disable buttons move sliders,
 * which then fire the callbacks themselves.
 */
package dallelia;

import drawing.Canvas;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JSlider;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.WindowConstants;

public class FlockingGUI {

    private static final int WINDOW_WIDTH = 800;
    private static final int WINDOW_HEIGHT = 600;
    private static final int PANEL_WIDTH = 200;
    /**
     * SLIDE_DELAY is the milliseconds between timer ticks and SLIDE_STEP the pixels per tick, so
     * the 200-pixel panel opens or closes in 10 ticks, roughly 100 ms.
     */
    private static final int SLIDE_DELAY = 10;
    private static final int SLIDE_STEP = 20;

    private static final int EXPANDED_WINDOW_WIDTH = WINDOW_WIDTH + PANEL_WIDTH;
    /**
     * Slider positions are integers from 0 to 100, so range sliders report 0.0 to 10.0 and
     * strength sliders 0.00 to 1.00; for example a cohesion range position of 65 becomes 6.5.
     */
    private static final double RANGE_FACTOR = 0.1;
    private static final double STRENGTH_FACTOR = 0.01;

    /**
     * These are raw slider positions, scaled later; INITIAL_COHESION_FACTOR 15 reaches the
     * callback as 0.15.
     */
    private static final int INITIAL_TURTLES = 100;
    private static final int INITIAL_SPEED = 5;
    private static final int INITIAL_COHESION_FACTOR = 15;
    private static final int INITIAL_SEPARATION_FACTOR = 30;
    private static final int INITIAL_ALIGNMENT_FACTOR = 80;
    private static final int INITIAL_COHESION_RANGE = 65;
    private static final int INITIAL_SEPARATION_RANGE = 20;
    private static final int INITIAL_ALIGNMENT_RANGE = 65;
    private static final int INITIAL_OBSTACLE_AVOIDANCE_RANGE = 30;
    private static final int INITIAL_OBSTACLE_AVOIDANCE_FACTOR = 75;


    private JFrame frame;
    private Canvas canvas;
    private JPanel menuPanel;
    private JLayeredPane layeredPane;
    private JButton toggleButton;

    private Timer slideTimer;

    /**
     * Flipped only when a slide animation finishes, so it always describes the settled layout.
     */
    private boolean menuVisible = true;
    private JLabel statusLabel;
    /**
     * Keyed by the exact label text; the reset methods look sliders up by these strings, so a
     * renamed label in setupMenu with no matching change there makes get return null and setValue
     * throw.
     */
    private Map<String, JSlider> sliders = new HashMap<>();
    private Map<String, JLabel> sliderLabels = new HashMap<>();
    private SliderCallback callback;

    public FlockingGUI(SliderCallback callback) {
        // Must be assigned before setupGui, because the method references in setupMenu evaluate
        // this field when they are created.
        this.callback = callback;
        setupGui();
    }
    public Canvas getCanvas() {
        return canvas;
    }


    /**
     * The label is 230 pixels wide (800 - 570), so long text may be cut off.
     */
    public void updateStatus(String text) {
        statusLabel.setText(text);
    }


    private void setupGui() {
        // main window - holds layered panel
        frame = new JFrame("Turtle Program");
        // Only a starting size; pack at the end resizes the frame to the layered pane's preferred
        // size plus window insets.
        frame.setSize(WINDOW_WIDTH + PANEL_WIDTH, WINDOW_HEIGHT); // 1000 wide
        frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);

        // layered panel storing layers ( 800  for drawing area, 200  for menu)
        layeredPane = new JLayeredPane();
        // JLayeredPane has no layout manager by default, so every child is placed by its own
        // setBounds call.
        layeredPane.setPreferredSize(new Dimension(EXPANDED_WINDOW_WIDTH, WINDOW_HEIGHT));
        frame.setContentPane(layeredPane);

        // drawing canvas, where the turtles are drawn
        canvas = new Canvas();
        canvas.setBounds(0, 0, WINDOW_WIDTH, WINDOW_HEIGHT);
        layeredPane.add(canvas, JLayeredPane.DEFAULT_LAYER);

        // button to make all the sliders go away
        toggleButton = new JButton("Close");
        toggleButton.setBounds(WINDOW_WIDTH - 75, 5, 70, 30); // top right
        toggleButton.addActionListener(e -> toggleMenu());
        // The modal layer sits above the palette and default layers, so the button stays on top of
        // the canvas.
        layeredPane.add(toggleButton, JLayeredPane.MODAL_LAYER);

        //  menu panel, for all the sliders
        menuPanel = new JPanel();
        menuPanel.setLayout(new BoxLayout(menuPanel, BoxLayout.Y_AXIS));
        menuPanel.setBorder(BorderFactory.createEmptyBorder(15, 5, 5, 5));
        menuPanel.setBackground(new Color(120, 120, 120));
        // The panel sits at x = 800 beside the canvas; collapsing the frame clips it rather than
        // moving it.
        menuPanel.setBounds(WINDOW_WIDTH, 0, PANEL_WIDTH, WINDOW_HEIGHT);
        menuPanel.setVisible(true);
        layeredPane.add(menuPanel, JLayeredPane.PALETTE_LAYER);

        // sliders go in here - funciton under
        setupMenu();

        // text to show turn
        statusLabel = new JLabel("Status");
        statusLabel.setForeground(Color.BLACK);
        statusLabel.setOpaque(true);
        statusLabel.setBackground(new Color(255, 255, 255, 120));
        // Placed at the bottom-left, y = 570, 230 wide and 25 tall.
        statusLabel.setBounds(5, WINDOW_HEIGHT - 30, WINDOW_WIDTH - 570, 25);
        layeredPane.add(statusLabel, JLayeredPane.PALETTE_LAYER);

        // show
        frame.pack();
        frame.setVisible(true);
    }

    private void toggleMenu() {

        // Clicks during an animation are ignored so two timers never fight over the frame width or
        // flip menuVisible twice.
        if (slideTimer != null && slideTimer.isRunning()) {
            return;
        }

        // The target content width is 800 when collapsing and 1000 when expanding, and the step's
        // sign follows the same choice.
        final int endPaneWidth = menuVisible ? WINDOW_WIDTH : EXPANDED_WINDOW_WIDTH;
        final int step = menuVisible ? -SLIDE_STEP : SLIDE_STEP;


        // Shown before any growth so the panel is uncovered as the frame widens; when collapsing
        // it stays visible until the final tick.
        menuPanel.setVisible(true);

        slideTimer = new Timer(SLIDE_DELAY, null);

        // Frame widths include window borders, so the targets add the insets; with 8-pixel side
        // insets the collapse target is 816 and the expand target 1016.
        Insets insets = frame.getInsets();
        int horizontalInsets = insets.left + insets.right;


        final int endFrameWidth = endPaneWidth + horizontalInsets;
        final int frameHeight = WINDOW_HEIGHT + insets.top + insets.bottom;

        slideTimer.addActionListener(e -> {

            // Each tick steps from the frame's current width; a step that would reach or pass the
            // target snaps to the exact size instead.
            int newFrameW = frame.getWidth() + step;

            boolean reachedTarget = (step > 0 && newFrameW >= endFrameWidth) ||
                    (step < 0 && newFrameW <= endFrameWidth);

            if (reachedTarget) {
                // Trace for expanding from 816 toward 1016: ticks give 836, 856 and so on up to
                // 996, then 1016 >= 1016 selects this branch and sets the exact width.
                frame.setSize(endFrameWidth, frameHeight);
                layeredPane.setPreferredSize(new Dimension(endPaneWidth, WINDOW_HEIGHT));
                canvas.setBounds(0, 0, WINDOW_WIDTH, WINDOW_HEIGHT);
                menuPanel.setBounds(WINDOW_WIDTH, 0, PANEL_WIDTH, WINDOW_HEIGHT);
                slideTimer.stop();
                menuVisible = !menuVisible;
                if (!menuVisible) {
                    menuPanel.setVisible(false);
                }

                toggleButton.setText(menuVisible ? "Close" : "Menu");
            } else {

                frame.setSize(newFrameW, frameHeight);

                // The preferred size follows the frame, and the canvas and panel bounds are pinned
                // each tick so only the frame edge moves.
                layeredPane.setPreferredSize(new Dimension(newFrameW - horizontalInsets, WINDOW_HEIGHT));
                canvas.setBounds(0, 0, WINDOW_WIDTH, WINDOW_HEIGHT);
                menuPanel.setBounds(WINDOW_WIDTH, 0, PANEL_WIDTH, WINDOW_HEIGHT);
            }
            frame.revalidate();
        });
        slideTimer.start();
    }

    private JSlider createSlider(String label, String format, int min, int max, int value,
                                 int majorTick, double scale, Consumer<Double> callback) {
        // JSlider rejects an initial value outside min..max with IllegalArgumentException, so each
        // config's initial must lie within its range.
        JSlider slider = new JSlider(JSlider.HORIZONTAL, min, max, value);
        slider.setMajorTickSpacing(majorTick);

        slider.setOpaque(false);
        slider.setAlignmentX(Component.LEFT_ALIGNMENT);

        // For example "Cohesion Range" with format "%.1f", value 65 and scale 0.1 gives "Cohesion
        // Range - 6.5".
        String labelText = label + " - " + String.format(format, value * scale);
        JLabel sliderLabel = new JLabel(labelText);
        sliderLabel.setForeground(Color.WHITE);
        sliderLabel.setAlignmentX(Component.LEFT_ALIGNMENT);

        // Fires for user drags and for programmatic setValue alike, but only when the value
        // actually changes, so resetting a slider already at its default sends no callback.
        slider.addChangeListener(e -> {
            double currentValue = slider.getValue() * scale;
            sliderLabel.setText(label + " - " + String.format(format, currentValue));
            callback.accept(currentValue);
        });

        // A repeated label replaces the earlier map entry, leaving only the newest slider
        // reachable by the reset methods.
        sliders.put(label, slider);
        sliderLabels.put(label, sliderLabel);

        JPanel container = new JPanel();
        container.setLayout(new BoxLayout(container, BoxLayout.Y_AXIS));
        container.setOpaque(false);
        container.setAlignmentX(Component.LEFT_ALIGNMENT);

        container.add(sliderLabel);
        container.add(slider);

        menuPanel.add(container);
        return slider;
    }

    private void addSeparator(String text) {
        JLabel sepLabel = new JLabel(text);
        sepLabel.setForeground(new Color(60, 220, 60));
        sepLabel.setFont(new Font("Arial", Font.BOLD, 14));
        sepLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
        menuPanel.add(sepLabel);

        JSeparator sep = new JSeparator(SwingConstants.HORIZONTAL);
        sep.setForeground(Color.WHITE);
        // Capping the width at 180 by 1 keeps BoxLayout from stretching the line across the panel
        // or making it tall.
        sep.setMaximumSize(new Dimension(180, 1));
        sep.setAlignmentX(Component.LEFT_ALIGNMENT);
        menuPanel.add(sep);

        menuPanel.add(Box.createRigidArea(new Dimension(0, 5)));
    }



    // class rely on gui - so updates methods need to be in their version of the class, not here
    public interface SliderCallback {
        /**
         * Count and speed arrive as ints truncated from the scaled double; with scale 1.0 no
         * fraction is lost.
         */
        void turtleCountChange(int count);

        void speedChange(int speed);

        void cohesionChange(double strength);

        void separationChange(double strength);

        void alignmentChange(double strength);

        void cohesionRangeChange(double range);

        void separationRangeChange(double range);

        void alignmentRangeChange(double range);

        void obstacleAvoidanceRangeChange(double range);

        void obstacleAvoidanceStrengthChange(double strength);

        /**
         * Called by the reset button before the sliders are moved back, so it runs ahead of the
         * per-slider callbacks.
         */
        void resetToDefaults();
    }


    /**
     * General sliders use scale 1 with whole-number labels; range and strength sliders both span 0
     * to 100 with ticks every 10 and differ only in scale and decimal places.
     */
    private static class FlockingSlider {

        // most general
        private static SliderConfig general(String label, int min, int max, int initial, int majorTick,
                                            Consumer<Double> callback) {
            return new SliderConfig(label, "%.0f", min, max, initial, majorTick, 1.0, callback);
        }

        // general behaviour for all ranges
        private static SliderConfig range(String label, int initial, Consumer<Double> callback) {
            return new SliderConfig(label, "%.1f", 0, 100, initial, 10,
                    RANGE_FACTOR, callback);
        }

        // general behaviour for all strengths
        private static SliderConfig strength(String label, int initial, Consumer<Double> callback) {
            return new SliderConfig(label, "%.2f", 0, 100, initial, 10,
                    STRENGTH_FACTOR, callback);
        }
    }

    /**
     * Adds the heading, then one slider per config in list order, then a 10-pixel gap before the
     * next section.
     */
    private void addSliderSection(String title, List<SliderConfig> sliders) {
        addSeparator(title);
        for (SliderConfig config : sliders) {
            createSlider(config.label, config.format, config.min, config.max,
                    config.initial, config.majorTick, config.scale, config.callback);
        }
        menuPanel.add(Box.createRigidArea(new Dimension(0, 10)));
    }

    /**
     * format holds the String.format pattern for the label value.
     */
    private static class SliderConfig {
        String label, format;
        int min, max, initial, majorTick;
        double scale;
        Consumer<Double> callback;

        SliderConfig(String label, String format, int min, int max, int initial,
                     int majorTick, double scale, Consumer<Double> callback) {
            this.label = label;
            this.format = format;
            this.min = min;
            this.max = max;
            this.initial = initial;
            this.majorTick = majorTick;
            this.scale = scale;
            this.callback = callback;
        }
    }

    /**
     * Each setValue that changes a position fires that slider's listener, which updates its label
     * and calls its SliderCallback method.
     */
    private void resetSliderValuesToDefaults() {
        sliders.get("Turtle Count").setValue(INITIAL_TURTLES);
        sliders.get("Turtle Speed").setValue(INITIAL_SPEED);
        sliders.get("Cohesion Range").setValue(INITIAL_COHESION_RANGE);
        sliders.get("Cohesion Strength").setValue(INITIAL_COHESION_FACTOR);
        sliders.get("Separation Range").setValue(INITIAL_SEPARATION_RANGE);
        sliders.get("Separation Strength").setValue(INITIAL_SEPARATION_FACTOR);
        sliders.get("Alignment Range").setValue(INITIAL_ALIGNMENT_RANGE);
        sliders.get("Alignment Strength").setValue(INITIAL_ALIGNMENT_FACTOR);
        sliders.get("Avoidance Range").setValue(INITIAL_OBSTACLE_AVOIDANCE_RANGE);
        sliders.get("Avoidance Strength").setValue(INITIAL_OBSTACLE_AVOIDANCE_FACTOR);

    }

    /**
     * Count and speed are left alone; the eight behaviour sliders go to 0, sending 0.0 through
     * their callbacks, and resetToDefaults is not called.
     */
    private void resetBehaviourValuesToZero() {
        sliders.get("Cohesion Range").setValue(0);
        sliders.get("Cohesion Strength").setValue(0);
        sliders.get("Separation Range").setValue(0);
        sliders.get("Separation Strength").setValue(0);
        sliders.get("Alignment Range").setValue(0);
        sliders.get("Alignment Strength").setValue(0);
        sliders.get("Avoidance Range").setValue(0);
        sliders.get("Avoidance Strength").setValue(0);
    }

    private void setupMenu() {


        // Section order here fixes the top-to-bottom order of the panel.
        addSliderSection("General", Arrays.asList(
                FlockingSlider.general("Turtle Count", 0, 200, INITIAL_TURTLES, 50, v -> callback.turtleCountChange(v.intValue())),
                FlockingSlider.general("Turtle Speed", 0, 10, INITIAL_SPEED, 1, v -> callback.speedChange(v.intValue()))
        ));

        addSliderSection("Cohesion", Arrays.asList(
                FlockingSlider.range("Cohesion Range", INITIAL_COHESION_RANGE, callback::cohesionRangeChange),
                FlockingSlider.strength("Cohesion Strength", INITIAL_COHESION_FACTOR, callback::cohesionChange)
        ));

        addSliderSection("Separation", Arrays.asList(
                FlockingSlider.range("Separation Range", INITIAL_SEPARATION_RANGE, callback::separationRangeChange),
                FlockingSlider.strength("Separation Strength", INITIAL_SEPARATION_FACTOR, callback::separationChange)
        ));

        addSliderSection("Alignment", Arrays.asList(
                FlockingSlider.range("Alignment Range", INITIAL_ALIGNMENT_RANGE, callback::alignmentRangeChange),
                FlockingSlider.strength("Alignment Strength", INITIAL_ALIGNMENT_FACTOR, callback::alignmentChange)
        ));

        addSliderSection("Obstacle Avoidance", Arrays.asList(
                FlockingSlider.range("Avoidance Range", INITIAL_OBSTACLE_AVOIDANCE_RANGE, callback::obstacleAvoidanceRangeChange),
                FlockingSlider.strength("Avoidance Strength", INITIAL_OBSTACLE_AVOIDANCE_FACTOR, callback::obstacleAvoidanceStrengthChange)
        ));

        // The glue absorbs spare height, pushing the two buttons toward the bottom of the panel.
        menuPanel.add(Box.createVerticalGlue());
        JButton disableButton = new JButton("Disable All Behaviours");
        disableButton.setAlignmentX(Component.LEFT_ALIGNMENT);
        disableButton.setMaximumSize(new Dimension(180, 30));
        disableButton.addActionListener(e -> resetBehaviourValuesToZero());
        menuPanel.add(disableButton);

        menuPanel.add(Box.createRigidArea(new Dimension(0, 10)));

        JButton resetButton = new JButton("Reset to Defaults");
        resetButton.setAlignmentX(Component.LEFT_ALIGNMENT);
        resetButton.setMaximumSize(new Dimension(180, 30));

        resetButton.addActionListener(e -> {
            // Runs first; the slider moves after it then fire each changed slider's callback with
            // its default value.
            callback.resetToDefaults();
            resetSliderValuesToDefaults();
        });

        menuPanel.add(resetButton);
        menuPanel.add(Box.createRigidArea(new Dimension(10, 10)));


    }
}

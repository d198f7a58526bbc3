/*
 * Drives the running simulator end to end through its real window. startTheProgram captures
 * System.out while DalleLia.main starts on a daemon thread, waits for the showing "Turtle Program"
 * frame, then finds the Canvas and the status label on the Swing thread. Every test shares that
 * one window through the static fields, and resetTheMenu puts it back to 100 turtles before each
 * test. Components are found by their text and read or changed only through onSwing, and the
 * picture is checked by capturing the screen with a Robot and counting pixels. One test starts the
 * program in a child JVM to see it end when its window closes.
 */
package dallelia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import drawing.Canvas;
import drawing.CanvasPicture;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Each job of the running simulator, driven through the real window that DalleLia.main opens.
 */
class DalleLiaTest {

    /**
     * The status text must match this whole pattern: group 1 is the turtle count and group 2 the
     * FPS, and statusNumber gives -1 for any text that does not match.
     */
    private static final Pattern STATUS = Pattern.compile("Canvas: 800x600 \\| Turtles: (\\d+) \\| FPS: (\\d+)");
    /**
     * The order matters: resetBringsBackEveryDefaultAndTheCount pairs each name with its default
     * by index.
     */
    private static final String[] BEHAVIOUR_SLIDERS = {
            "Cohesion Range", "Cohesion Strength", "Separation Range", "Separation Strength",
            "Alignment Range", "Alignment Strength", "Avoidance Range", "Avoidance Strength"
    };

    /**
     * Everything main printed before its window was showing, which is where the property lines and
     * the start message are looked for.
     */
    private static String printed;
    private static JFrame frame;
    private static Canvas canvas;
    private static JLabel status;
    /**
     * Reads pixels from the real screen, so these tests need a display and an unobscured window.
     */
    private static Robot screen;

    @BeforeAll
    static void startTheProgram() throws Exception {
        // System.out is swapped only around start(), so the capture holds what main printed until
        // its window showed and nothing the tests print later.
        PrintStream console = System.out;
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        System.setOut(new PrintStream(output, true, StandardCharsets.UTF_8));
        frame = start();
        System.setOut(console);
        printed = output.toString(StandardCharsets.UTF_8);
        screen = new Robot();
        // The component tree is walked on the Swing thread; the first Canvas in depth-first order
        // is taken, and the status label is the one whose text starts with "Canvas:".
        onSwing(() -> {
            canvas = (Canvas) all(frame).stream().filter(c -> c instanceof Canvas).findFirst().orElseThrow();
            status = label("Canvas:");
            return null;
        });
    }

    /** Starts the program on its own thread, as its main runs it, and returns its window. */
    private static JFrame start() {
        // Running main on its own thread lets the test go on while the program runs; as a daemon
        // it does not keep the test JVM alive after the tests end.
        Thread program = new Thread(() -> DalleLia.main(new String[0]));
        program.setDaemon(true);
        program.start();
        // Polls every 20 ms for up to 10 seconds until the frame both exists and is showing.
        waitFor(() -> window() != null);
        return window();
    }

    private static JFrame window() {
        for (Frame f : Frame.getFrames()) {
            // A frame is taken only once it is showing, so one that is still being built is
            // skipped.
            if ("Turtle Program".equals(f.getTitle()) && f.isShowing()) {
                return (JFrame) f;
            }
        }
        return null;
    }

    @BeforeEach
    void resetTheMenu() {
        // The reset reaches the turtle count later than the sliders, so each test first waits
        // until the status line shows 100 turtles.
        click("Reset to Defaults");
        waitFor(() -> turtlesOnStatus() == 100);
    }

    @Test
    void startOpensTheWindowWithObstaclesTurtlesAndStatus() {
        // The "name: value" lines that SystemProperties prints at start.
        assertTrue(printed.contains("java.version: " + System.getProperty("java.version")));
        assertTrue(printed.contains("os.name: " + System.getProperty("os.name")));
        assertTrue(printed.contains("Running Flocking Simulator"));
        assertEquals("Turtle Program", frame.getTitle());
        // The content pane is 1000 wide while the menu is open and 800 once it is closed; the
        // canvas keeps its 800 by 600 at the top left.
        assertEquals(1000, frame.getContentPane().getWidth());
        assertEquals(new java.awt.Rectangle(0, 0, 800, 600), canvas.getBounds());
        // A positive FPS shows that frames are being counted before the picture is taken.
        waitFor(() -> statusNumber(2) > 0);
        assertEquals(100, turtlesOnStatus());

        BufferedImage picture = picture();
        // Each obstacle as x, y, width and height.
        int[][] obstacles = {{100, 300, 120, 80}, {350, 200, 80, 150}, {550, 100, 150, 120}};
        for (int[] o : obstacles) {
            int outlined = 0;
            // Counts the dark pixels on all four sides. A side of width w holds w + 1 pixel
            // positions, so the perimeter has 2 * (w + h + 2) positions with the corners counted
            // twice; for 120 by 80 that is 404, and more than 363.6 must be dark.
            for (int x = o[0]; x <= o[0] + o[2]; x++) {
                outlined += dark(picture, x, o[1]) + dark(picture, x, o[1] + o[3]);
            }
            for (int y = o[1]; y <= o[1] + o[3]; y++) {
                outlined += dark(picture, o[0], y) + dark(picture, o[0] + o[2], y);
            }
            assertTrue(outlined > 0.9 * 2 * (o[2] + o[3] + 2), "obstacle at " + o[0] + ", " + o[1]);
        }
    }

    @Test
    void theFlockMovesSmoothlyWithoutLeavingTrails() {
        BufferedImage before = picture();
        // 25 captures taken 30 ms apart, to catch the canvas at many points of its frames.
        int[] inked = new int[25];
        for (int i = 0; i < inked.length; i++) {
            pause(30);
            inked[i] = inked(picture());
        }
        // Every picture shows a whole frame: none is caught with its turtles erased.
        int least = Arrays.stream(inked).min().getAsInt();
        // A picture taken while the turtles were erased would hold far fewer inked pixels than the
        // rest, pulling the least below 80% of the most.
        assertTrue(least > 0.8 * Arrays.stream(inked).max().getAsInt(), Arrays.toString(inked));
        pause(600);
        BufferedImage after = picture();
        // More than 100 inked pixels lying over 20 px from any earlier ink show that the turtles
        // moved.
        assertTrue(farPixels(before, after) > 100);
        // Trails would pile up ink over the 600 ms, so the ink must stay under one and a half
        // times the first picture's.
        assertTrue(inked(after) < 1.5 * inked(before));
    }

    @Test
    void countSliderAddsAndRemovesTurtles() {
        int[] inked = new int[3];
        // Zero comes last, so inked[2] is the picture with no turtles, against which the other two
        // are compared.
        int[] counts = {150, 20, 0};
        for (int i = 0; i < counts.length; i++) {
            int count = counts[i];
            slide("Turtle Count", count);
            // A local copy of the count, since the lambda can capture only an effectively final
            // variable.
            waitFor(() -> turtlesOnStatus() == count);
            pause(100);
            inked[i] = inked(picture());
        }
        // With no turtles, only the obstacles and the Close button are left.
        assertTrue(inked[1] - inked[2] < (inked[0] - inked[2]) / 5);
        // Twenty turtles still add some ink over the empty picture.
        assertTrue(inked[1] > inked[2]);
    }

    @Test
    void speedSliderReachesEveryTurtleAndThoseAddedLater() {
        // The speed is set to zero before 50 turtles are added, so those added later must take the
        // zero too: no new ink may appear more than 20 px from the old.
        slide("Turtle Speed", 0);
        slide("Turtle Count", 150);
        pause(200);
        BufferedImage still = picture();
        pause(500);
        assertEquals(0, farPixels(still, picture()));

        // Raising the speed again must move every turtle, the added ones included.
        slide("Turtle Speed", 10);
        pause(500);
        assertTrue(farPixels(still, picture()) > 100);
    }

    @Test
    void behaviourSliderShowsItsValueAndReachesEveryTurtle() {
        // With every behaviour at zero, no turtle may show green: hasGreen finds none in the
        // picture.
        click("Disable All Behaviours");
        pause(200);
        assertFalse(hasGreen(picture()));

        slide("Cohesion Range", 100);
        slide("Cohesion Strength", 50);
        // The labels show a range slider's value divided by 10 with one decimal, 100 giving
        // "10.0", and a strength slider's value divided by 100 with two decimals, 50 giving
        // "0.50".
        assertEquals("Cohesion Range - 10.0", onSwing(() -> label("Cohesion Range").getText()));
        assertEquals("Cohesion Strength - 0.50", onSwing(() -> label("Cohesion Strength").getText()));
        pause(200);
        assertTrue(hasGreen(picture()));
    }

    @Test
    void disableAllZeroesTheBehavioursAndKeepsCountAndSpeed() {
        slide("Turtle Count", 120);
        slide("Turtle Speed", 7);
        click("Disable All Behaviours");
        for (String name : BEHAVIOUR_SLIDERS) {
            assertEquals(0, value(name), name);
            // The pattern accepts "0.0" for the range labels and "0.00" for the strength labels.
            assertTrue(onSwing(() -> label(name).getText()).matches(name + " - 0\\.00?"), name);
        }
        assertEquals(120, value("Turtle Count"));
        assertEquals(7, value("Turtle Speed"));
        pause(100);
        assertEquals(120, turtlesOnStatus());

        // Turtles added now take the zeroes too, so none of them finds a flock.
        slide("Turtle Count", 200);
        pause(200);
        assertFalse(hasGreen(picture()));
    }

    @Test
    void resetBringsBackEveryDefaultAndTheCount() {
        slide("Turtle Count", 30);
        slide("Turtle Speed", 2);
        click("Disable All Behaviours");
        click("Reset to Defaults");
        // The defaults of the eight behaviour sliders, in the order of BEHAVIOUR_SLIDERS.
        int[] defaults = {65, 15, 20, 30, 65, 80, 30, 75};
        for (int i = 0; i < defaults.length; i++) {
            assertEquals(defaults[i], value(BEHAVIOUR_SLIDERS[i]), BEHAVIOUR_SLIDERS[i]);
        }
        assertEquals(100, value("Turtle Count"));
        assertEquals(5, value("Turtle Speed"));
        // The reset count of 100 reaches the status line later than the slider value.
        waitFor(() -> turtlesOnStatus() == 100);
        pause(200);
        assertTrue(hasGreen(picture()));
    }

    @Test
    void closeAndMenuSlideTheMenuAwayAndBack() {
        click("Close");
        click("Close");
        // The Menu button appears only once the menu is closed; the wait polls on the Swing thread
        // until it does.
        waitFor(() -> onSwing(() -> button("Menu") != null));
        pause(300);
        // With the menu closed, the content pane shrinks to the canvas's 800 px.
        assertEquals(800, frame.getContentPane().getWidth());
        assertTrue(onSwing(() -> button("Menu") != null));

        // Clicking Menu brings the Close button back and widens the window to 1000 again.
        click("Menu");
        waitFor(() -> onSwing(() -> button("Close") != null));
        assertEquals(1000, frame.getContentPane().getWidth());
    }

    @Test
    void closingTheWindowEndsTheProgram() throws Exception {
        // A child JVM with this JVM's java and class path runs this class's main below, with its
        // error output merged into its standard output.
        Process program = new ProcessBuilder(
                new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), DalleLiaTest.class.getName())
                .redirectErrorStream(true).start();
        // Reading to the end of the stream blocks until the child closes its output, which is no
        // later than its exit.
        String output = new String(program.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(program.waitFor(30, TimeUnit.SECONDS));
        assertTrue(output.contains("Running Flocking Simulator"), output);
        // The child's main exits with 3 after 60 seconds, so exit value 0 here shows that closing
        // the window ended the program first.
        assertEquals(0, program.exitValue(), output);
    }

    /**
     * Run in a child JVM by the test above: starts the program and closes its window as a user
     * would. Returning from here would leave the program's own threads to end it.
     *
     * @param args not used
     * @throws Exception when the window cannot be closed
     */
    public static void main(String[] args) throws Exception {
        // The WINDOW_CLOSING event is dispatched on the Swing thread, as a click on the window's
        // close button would send it.
        JFrame window = start();
        SwingUtilities.invokeAndWait(() -> window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING)));
        // If the program does not end on its own, exit code 3 makes the parent test fail instead
        // of waiting forever.
        Thread.sleep(60_000);
        System.exit(3);
    }

    // Helpers: the window's components by their text, read and changed on the Swing thread.

    private static List<Component> all(Container container) {
        // Depth-first: each component comes before its own children, so "first" in the searches
        // below means first in this order.
        List<Component> found = new ArrayList<>();
        for (Component c : container.getComponents()) {
            found.add(c);
            if (c instanceof Container) {
                found.addAll(all((Container) c));
            }
        }
        return found;
    }

    /**
     * The first label whose text starts with the given prefix; orElseThrow fails the lookup when
     * none does.
     */
    private static JLabel label(String start) {
        return (JLabel) all(frame).stream()
                .filter(c -> c instanceof JLabel && ((JLabel) c).getText().startsWith(start))
                .findFirst().orElseThrow();
    }

    /**
     * Returns null rather than throwing, so the menu test can ask whether a button is there; click
     * on a missing button fails with the NullPointerException wrapped by onSwing.
     */
    private static AbstractButton button(String text) {
        return (AbstractButton) all(frame).stream()
                .filter(c -> c instanceof AbstractButton && text.equals(((AbstractButton) c).getText()))
                .findFirst().orElse(null);
    }

    /**
     * The slider is found next to its label: the first JSlider under the parent of the label
     * starting with "name - ". The " - " keeps a name from matching a longer label that merely
     * begins with it.
     */
    private static JSlider slider(String name) {
        return (JSlider) all(label(name + " - ").getParent()).stream()
                .filter(c -> c instanceof JSlider).findFirst().orElseThrow();
    }

    /**
     * onSwing waits until setValue has run on the Swing thread, so anything it does there is done
     * when slide returns.
     */
    private static void slide(String name, int value) {
        onSwing(() -> {
            slider(name).setValue(value);
            return null;
        });
    }

    private static int value(String name) {
        return onSwing(() -> slider(name).getValue());
    }

    private static void click(String text) {
        onSwing(() -> {
            button(text).doClick();
            return null;
        });
    }

    /**
     * Reads the label on the Swing thread and returns -1 when the text does not match STATUS yet.
     */
    private static int statusNumber(int group) {
        Matcher m = STATUS.matcher(onSwing(status::getText));
        return m.matches() ? Integer.parseInt(m.group(group)) : -1;
    }

    private static int turtlesOnStatus() {
        return statusNumber(1);
    }

    // Pictures of the canvas as the screen shows it, above the status strip.

    private static BufferedImage picture() {
        // Only the top 560 of the canvas's 600 rows are captured, leaving out the status strip at
        // its bottom.
        Point at = onSwing(canvas::getLocationOnScreen);
        return screen.createScreenCapture(new java.awt.Rectangle(at.x, at.y, 800, 560));
    }

    private static int dark(BufferedImage p, int x, int y) {
        // Any pixel that is not pure white counts as ink.
        return CanvasPicture.isWhite(p, x, y) ? 0 : 1;
    }

    private static int inked(BufferedImage p) {
        int n = 0;
        for (int y = 0; y < p.getHeight(); y++) {
            for (int x = 0; x < p.getWidth(); x++) {
                n += dark(p, x, y);
            }
        }
        return n;
    }

    private static boolean hasGreen(BufferedImage p) {
        for (int y = 0; y < p.getHeight(); y++) {
            for (int x = 0; x < p.getWidth(); x++) {
                // Bits 8 to 15 of the RGB value hold green and the low 8 bits blue: a pixel with
                // green over 100 and blue under 100 counts as green.
                if (((p.getRGB(x, y) >> 8) & 0xFF) > 100 && (p.getRGB(x, y) & 0xFF) < 100) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Counts the inked pixels of after that lie more than 20 px from any inked pixel of before. */
    private static int farPixels(BufferedImage before, BufferedImage after) {
        // Each inked pixel of after scans a 41 by 41 window of before, so this is the slowest
        // check in the file.
        int far = 0;
        for (int y = 0; y < after.getHeight(); y++) {
            for (int x = 0; x < after.getWidth(); x++) {
                if (dark(after, x, y) == 1 && !inkedNear(before, x, y, 20)) {
                    far++;
                }
            }
        }
        return far;
    }

    private static boolean inkedNear(BufferedImage p, int x, int y, int r) {
        // The window is clamped to the image, so points near an edge search a smaller square.
        for (int v = Math.max(0, y - r); v <= Math.min(p.getHeight() - 1, y + r); v++) {
            for (int u = Math.max(0, x - r); u <= Math.min(p.getWidth() - 1, x + r); u++) {
                if (dark(p, u, v) == 1) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Runs the action on the Swing thread and blocks until it is done; a failure inside it comes
     * back as an IllegalStateException. It must be called from another thread, since get would
     * wait on a task queued behind the caller itself.
     */
    private static <T> T onSwing(Callable<T> action) {
        FutureTask<T> task = new FutureTask<>(action);
        SwingUtilities.invokeLater(task);
        try {
            return task.get();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void waitFor(BooleanSupplier condition) {
        // A ten-second deadline, after which the assertion fails with "timed out"; the condition
        // is checked every 20 ms.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < end, "timed out");
            pause(20);
        }
    }

    /**
     * Utils.pause keeps the thread's interrupt if the sleep is cut short.
     */
    private static void pause(int milliseconds) {
        tools.Utils.pause(milliseconds);
    }
}

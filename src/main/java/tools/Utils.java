package tools;

/**
 * Small helpers shared by the simulation.
 */
public class Utils {

    /**
     * Sleeps the calling thread for the given time.
     *
     * @param milliseconds how long to sleep
     */
    public static void pause(int milliseconds) {
        try {
            Thread.sleep(milliseconds);
        } catch (InterruptedException e) {
            // The interrupt is kept so that the caller can still see it.
            Thread.currentThread().interrupt();
        }
    }
}

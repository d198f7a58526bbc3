package tools;

/**
 * Prints the Java and system properties that the program runs on.
 */
public class SystemProperties {
    /** The properties printed, in order */
    private static final String[] PROPERTIES = {
            "java.version", "java.vendor", "java.vm.name", "java.home",
            "os.name", "os.version", "os.arch", "user.dir"
    };

    /**
     * Prints each property as one "name: value" line.
     */
    public void printProperties() {
        for (String name : PROPERTIES) {
            System.out.println(name + ": " + System.getProperty(name));
        }
    }
}

/*
 * Joins the OS name, version, architecture and user name with semicolons, once, when the class
 * loads.
 */
package device;

/**
 * This JVM's system description, the same on every run.
 */
public abstract class DeviceInfo {

    public static final String sysInfo = System.getProperty("os.name") + ";" + System.getProperty("os.version") + ";"
            + System.getProperty("os.arch") + ";" + System.getProperty("user.name");
}

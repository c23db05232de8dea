/*
 * Captures what printStackTrace prints, causes included, as a String by writing through a
 * PrintWriter into a StringWriter.
 */
package util;

import java.io.PrintWriter;
import java.io.StringWriter;

public abstract class ThrowableFormatter {

    /**
     * The throwable and its stack trace as text.
     */
    public static String format(Throwable t) {
        StringWriter sw = new StringWriter();
        t.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }
}

package unnamed;

/**
 * The error sink behind Logger.ErrorLog: reports a throwable with its stack trace.
 */
public class ErrorLogger {
    public void log(Throwable t) {
        // Output goes to the standard error stream, and the throwable is not rethrown.
        t.printStackTrace();
    }
}

/*
 * Declares two callbacks, onTick taking a long value and execute, both allowed to throw.
 */
package unnamed;

public interface Task {

    void onTick(long now) throws Exception;

    void execute() throws Exception;
}

/*
 * Switches the session to landscape orientation and returns EMPTY; the call needs a runner that
 * has a session.
 */
package unnamed;

public class OrientationLandscapeCommand extends ScriptCommand {

    @Override
    public String getName() {
        return "orientation_landscape";
    }

    @Override
    public Variant execute(ScriptRunner runner) {
        runner.getSession().orientationLandscape();
        return Variant.EMPTY;
    }

}

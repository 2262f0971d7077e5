/*
 * Switches the session to automatic orientation and returns EMPTY; the call needs a runner that
 * has a session.
 */
package unnamed;

public class OrientationAutoCommand extends ScriptCommand {

    @Override
    public String getName() {
        return "orientation_auto";
    }

    @Override
    public Variant execute(ScriptRunner runner) {
        runner.getSession().orientationAuto();
        return Variant.EMPTY;
    }

}

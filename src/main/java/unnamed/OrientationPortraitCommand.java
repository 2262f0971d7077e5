/*
 * Switches the session to portrait orientation and returns EMPTY; the call needs a runner that has
 * a session.
 */
package unnamed;

public class OrientationPortraitCommand extends ScriptCommand {

    @Override
    public String getName() {
        return "orientation_portrait";
    }

    @Override
    public Variant execute(ScriptRunner runner) {
        runner.getSession().orientationPortrait();
        return Variant.EMPTY;
    }

}

/*
 * Declares an abstract ScriptCommand subtype that adds no members of its own.
 */
package unnamed;

public abstract class BaseScriptCommand extends ScriptCommand {
}

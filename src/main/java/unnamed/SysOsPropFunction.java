/*
 * Implements sys_os_prop: looks up a named property, answering seven names from the session's
 * device and passing any other name to the platform's getProperty. A null lookup result becomes
 * Variant.EMPTY.
 */
package unnamed;

public class SysOsPropFunction extends ScriptCommand {
    public String getName() {return "sys_os_prop";}

    public TypeList getArgSpec() {
        TypeList ret = new TypeList();
        ret.add(ValueType.ofText("prop_name"));
        ret.setIndexFour();
        return ret;
    }

    public Variant execute(ScriptRunner runner) {
        String name = getStringArg(runner,0);
        // The seven device names are checked in order; for example, ip returns the local address,
        // while an unlisted name, or a null one, goes on to getProperty.
        if (name!=null) {
            Widget dev = runner.getSession().getDevice();
            if (name.equals("csid")) {
                return new Variant(dev.getCsId());
            }
            if (name.equals("dsid")) {
                return new Variant(dev.getDsId());
            }
            if (name.equals("ip")) {
                return new Variant(dev.getLocalAddress());
            }
            if (name.equals("hwid")) {
                return new Variant(dev.getPlatform().getHardwareId());
            }
            if (name.equals("btid")) {
                return new Variant(dev.getPlatform().getBluetoothId());
            }
            if (name.equals("smsc")) {
                return new Variant(dev.getPlatform().getSmsc());
            }
            if (name.equals("mmsc")) {
                return new Variant(dev.getPlatform().getMmsc());
            }
        }
        String ret = runner.getSession().getPlatform().getProperty(name);
        return ret != null ? new Variant(ret) : Variant.EMPTY;
    }
}

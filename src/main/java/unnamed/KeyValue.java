/*
 * Holds one string key paired with one string value, both starting empty.
 */
package unnamed;

public class KeyValue {
  public String key = "";
  public String value = "";
}

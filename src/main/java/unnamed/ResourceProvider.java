/*
 * Supplies a Report on request through its single method.
 */
package unnamed;

public abstract interface ResourceProvider
{
  public abstract Report getReport();
}

/*
 * Gathers warnings and errors, each kept once, alongside line logs, and echoes them to Log when
 * withEcho is set. logLine writes to fullLog and, through echoLine, to echoLog when keepEcho was
 * set; echoLine and logInline skip fullLog. printAll prints errors then warnings through Log as
 * numbered blocks under a banner, while getReport builds both lists into one string.
 */
package unnamed;

import java.util.Vector;

public class Report {
  public final Vector warnings = new Vector();
  public final Vector errors = new Vector();
  /**
   * Receives each logLine line followed by a newline.
   */
  private StringBuffer fullLog = new StringBuffer();
  /**
   * Null unless the constructor's keepEcho was true, and every writer checks for that before
   * appending.
   */
  private StringBuffer echoLog;
  private boolean echo;

  /**
   * keepEcho decides whether echoLog exists; withEcho decides whether messages also go to Log.
   */
  public Report(boolean keepEcho, boolean withEcho) {
    if (keepEcho) {
      this.echoLog = new StringBuffer();
    }
    this.echo = withEcho;
  }

  public void logLine(String line) {
    this.fullLog.append(line);
    this.fullLog.append('\n');
    this.echoLine(line);
  }

  /**
   * Appends with no newline, and unlike logLine it leaves fullLog untouched.
   */
  public void logInline(String fragment) {
    if (this.echoLog != null) {
      this.echoLog.append(fragment);
    }
    if (this.echo) {
      Log.print(fragment);
    }
  }

  public void echoLine(String message) {
    if (this.echoLog != null) {
      this.echoLog.append(message);
      this.echoLog.append('\n');
    }
    if (this.echo) {
      Log.println(message);
    }
  }

  public int errorCount() {
    return this.errors.size();
  }

  public boolean hasNoMessages() {
    // ORing the sizes gives zero only when both are zero, since neither size can be negative.
    return (this.warnings.size() | this.errors.size()) == 0;
  }

  /**
   * A warning equal to one already held is dropped before any echo, so a repeat neither prints nor
   * counts twice.
   */
  public void addWarning(String warning) {
    if (this.warnings.indexOf(warning) != -1) {
      return;
    }
    if (this.echo) {
      Log.println(new StringBuffer().append("[WARNING] ").append(warning).toString());
    }
    this.warnings.addElement(warning);
  }

  /**
   * Same duplicate check as addWarning, but synchronized on the report, so two addError callers
   * cannot both add the same error.
   */
  public synchronized void addError(String error) {
    if (this.errors.indexOf(error) != -1) {
      return;
    }
    if (this.echo) {
      Log.println(new StringBuffer().append("[ERROR] ").append(error).toString());
    }
    this.errors.addElement(error);
  }

  public void printAll() {
    this.printErrors();
    this.printWarnings();
  }

  /**
   * Numbers errors from 0 and follows each with a blank line; nothing is printed when there are
   * none.
   */
  public void printErrors() {
    if (this.errors.size() > 0) {
      Log.println("");
      Log.println("=============================================================================");
      Log.println(new StringBuffer().append("[ERRORS] ").append(this.errors.size()).toString());
      Log.println("=============================================================================");
      Log.println("");
      for (int i = 0; i < this.errors.size(); ++i) {
        Log.println(new StringBuffer().append(i).append(") ").append(this.errors.elementAt(i)).toString());
        Log.println("");
      }
    }
  }

  public void printWarnings() {
    if (this.warnings.size() > 0) {
      Log.println("");
      Log.println("=============================================================================");
      Log.println(new StringBuffer().append("[WARNINGS] ").append(this.warnings.size()).toString());
      Log.println("=============================================================================");
      Log.println("");
      for (int i = 0; i < this.warnings.size(); ++i) {
        Log.println(new StringBuffer().append(i).append(") ").append(this.warnings.elementAt(i)).toString());
        Log.println("");
      }
    }
  }

  /**
   * Appends errors and then warnings, each as a newline, its index, the text and another newline;
   * with no messages an empty string comes back.
   */
  public String getReport() {
    String report = "";
    if (this.errors.size() > 0) {
      for (int i = 0; i < this.errors.size(); ++i) {
        report = new StringBuffer().append(report).append("\n").append(i + 1).append(") ").append(this.errors.elementAt(i)).append("\n").toString();
      }
    }
    if (this.warnings.size() > 0) {
      for (int i = 0; i < this.warnings.size(); ++i) {
        report = new StringBuffer().append(report).append("\n").append(i).append(") ").append(this.warnings.elementAt(i)).append("\n").toString();
      }
    }
    return report;
  }
}

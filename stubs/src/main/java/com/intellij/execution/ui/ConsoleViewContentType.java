// Stand-in for the host IDE's platform: the kind of a console's text (normal, system, error).
package com.intellij.execution.ui;

public final class ConsoleViewContentType {
  public static final ConsoleViewContentType NORMAL_OUTPUT = new ConsoleViewContentType("NORMAL_OUTPUT");
  public static final ConsoleViewContentType SYSTEM_OUTPUT = new ConsoleViewContentType("SYSTEM_OUTPUT");
  public static final ConsoleViewContentType ERROR_OUTPUT = new ConsoleViewContentType("ERROR_OUTPUT");

  private final String myName;

  private ConsoleViewContentType(String name) { myName = name; }

  @Override
  public String toString() { return myName; }
}

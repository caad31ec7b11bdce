// Stand-in for the IDE's Python plug-in: the Python console's view: here, the text the console process printed.
package com.jetbrains.python.console;

public class PythonConsoleView {
  private final StringBuffer myText = new StringBuffer();

  public void print(String text) { myText.append(text); }

  public String getText() { return myText.toString(); }
}

// Stand-in for the host IDE's remote-server framework: a log shown in a console; what is printed is also kept, and written (line by line, each with the
// log's title) to the log's output stream.
package com.intellij.remoteServer.impl.runtime.log;

import com.intellij.execution.impl.ConsoleViewImpl;
import com.intellij.execution.process.OSProcessHandler;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessListener;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.openapi.util.Key;
import com.intellij.remoteServer.runtime.log.LoggingHandler;

import java.io.PrintStream;
import javax.swing.JComponent;

public class LoggingHandlerImpl extends LoggingHandlerBase implements LoggingHandler {
  private static volatile long ourLastOutputTime;

  private final String myTitle;
  private final PrintStream myOut;
  private final ConsoleView myConsole = new ConsoleViewImpl();
  private final StringBuilder myText = new StringBuilder();
  private final StringBuilder myLine = new StringBuilder();

  public LoggingHandlerImpl(String presentableName, String title, PrintStream out) {
    super(presentableName);
    myTitle = title;
    myOut = out;
  }

  public ConsoleView getConsole() {
    return myConsole;
  }

  @Override
  public JComponent getComponent() {
    return myConsole.getComponent();
  }

  /** When a log last printed (System.currentTimeMillis()). */
  public static long getLastOutputTime() {
    return ourLastOutputTime;
  }

  @Override
  public void print(String s) {
    ourLastOutputTime = System.currentTimeMillis();
    myConsole.print(s, ConsoleViewContentType.NORMAL_OUTPUT);
    synchronized (myText) {
      myText.append(s);
      for (char c : s.toCharArray()) {
        if (c != '\n') {
          myLine.append(c);
          continue;
        }
        // Each finished line also goes to the output stream, tagged with the log's title, unlike
        // the IDE's own handler, which only prints to its console.
        myOut.println("[" + myTitle + "] " + myLine);
        myLine.setLength(0);
      }
    }
  }

  public String getText() {
    synchronized (myText) {
      return myText.toString();
    }
  }

  @Override
  public void attachToProcess(OSProcessHandler handler) {
    handler.addProcessListener(new ProcessListener() {
      @Override
      public void onTextAvailable(ProcessEvent event, Key outputType) {
        print(event.getText());
      }
    });
  }

  @Override
  public void clear() {
    myConsole.clear();
    synchronized (myText) {
      myText.setLength(0);
    }
  }

  @Override
  public void close() {
    synchronized (myText) {
      if (myLine.length() > 0) print("\n");
    }
    super.close();
  }
}

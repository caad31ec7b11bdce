// Stand-in for the IDE's Python plug-in: the process of a Python console; what it prints goes to the console's view.
package com.jetbrains.python.console;

import com.intellij.execution.process.OSProcessHandler;
import com.intellij.execution.process.ProcessAdapter;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.openapi.util.Key;

import java.nio.charset.Charset;

public class PyConsoleProcessHandler extends OSProcessHandler {
  private final PythonConsoleView myConsoleView;
  private final PydevConsoleCommunication myCommunication;

  public PyConsoleProcessHandler(Process process, PythonConsoleView consoleView, PydevConsoleCommunication communication,
                                 String commandLine, Charset charset) {
    // Charset ignored here, unlike the plug-in, which decodes output with it.
    super(process, commandLine);
    myConsoleView = consoleView;
    myCommunication = communication;
    if (consoleView != null) {
      addProcessListener(new ProcessAdapter() {
        @Override
        public void onTextAvailable(ProcessEvent event, Key outputType) { consoleView.print(event.getText()); }
      });
    }
  }

  public PythonConsoleView getConsoleView() { return myConsoleView; }

  public PydevConsoleCommunication getCommunication() { return myCommunication; }
}

// Stand-in for the host IDE's platform: runs a command line; its output's colour codes are not read here (the text passes as it is,
// to the colored text listeners too).
package com.intellij.execution.process;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.openapi.util.Key;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ColoredProcessHandler extends OSProcessHandler {
  private final List<AnsiEscapeDecoder.ColoredTextAcceptor> myColoredTextListeners = new CopyOnWriteArrayList<>();

  public ColoredProcessHandler(GeneralCommandLine commandLine) throws ExecutionException {
    super(commandLine);
  }

  public ColoredProcessHandler(Process process, String commandLine) {
    super(process, commandLine);
  }

  public void addColoredTextListener(AnsiEscapeDecoder.ColoredTextAcceptor listener) {
    myColoredTextListeners.add(listener);
  }

  @Override
  public void notifyTextAvailable(String text, Key<?> outputType) {
    super.notifyTextAvailable(text, outputType);
    // Raw text goes on here; the platform decodes colour codes first.
    for (AnsiEscapeDecoder.ColoredTextAcceptor listener : myColoredTextListeners) listener.coloredTextAvailable(text, outputType);
  }
}

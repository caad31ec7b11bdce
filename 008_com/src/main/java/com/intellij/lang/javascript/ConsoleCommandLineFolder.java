package com.intellij.lang.javascript;

import com.intellij.execution.process.ProcessAdapter;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.openapi.util.text.StringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Folds the long command line a console shows when the process starts into a short one: the tool's name and the
 * placeholder texts added (e.g. {@code npm run build}).
 */
public class ConsoleCommandLineFolder {
  private final List<String> myPlaceholderTexts = new ArrayList<>();

  public ConsoleCommandLineFolder(@NotNull String toolName) {
    myPlaceholderTexts.add(toolName);
  }

  public void addPlaceholderText(@NotNull String text) {
    myPlaceholderTexts.add(text);
  }

  public void addPlaceholderTexts(@NotNull Collection<String> texts) {
    myPlaceholderTexts.addAll(texts);
  }

  @NotNull
  public String getFoldedText() {
    // The tool name comes first, then the texts in the order added, one space apart: "npm", "run",
    // "build" gives "npm run build".
    return StringUtil.join(myPlaceholderTexts, " ");
  }

  /** The console shows the folded command line once the process starts. */
  public void foldCommandLine(@NotNull ConsoleView consoleView, @NotNull ProcessHandler processHandler) {
    // Read now, so texts added after this call do not show.
    String folded = getFoldedText();
    processHandler.addProcessListener(new ProcessAdapter() {
      @Override
      public void startNotified(@NotNull ProcessEvent event) {
        // Printed once, as system output, when the process reports that it has started.
        consoleView.print(folded + "\n", ConsoleViewContentType.SYSTEM_OUTPUT);
      }
    });
  }
}

package com.jetbrains.plugins.webDeployment.ui;

import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.jetbrains.plugins.webDeployment.config.Deployable;
import com.jetbrains.plugins.webDeployment.config.Mappable;
import com.jetbrains.plugins.webDeployment.config.PublishConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The File Transfer tool window's log: one line per message, with its time and server (in the project, while it is open).
 */
public final class FileTransferToolWindow {
  public static final String ID = "File Transfer";
  public static final Supplier<String> ID_PROVIDER = () -> ID;
  private static final Key<List<String>> LINES = Key.create("webDeployment.fileTransfer.lines");

  private FileTransferToolWindow() {
  }

  public static void printWithTimestamp(@NotNull Project project, @Nullable Mappable server, @NotNull String text,
                                        @NotNull ConsoleViewContentType contentType, @NotNull PublishConfig.TraceLevel traceLevel) {
    // A new SimpleDateFormat is made per call because it is not thread-safe. Example:
    // "[14:03:07.250] [prod] ERROR upload failed".
    String time = new SimpleDateFormat("HH:mm:ss.SSS").format(new Date());
    String line = "[" + time + "] " + (server == null ? "" : "[" + server.getName() + "] ") +
                  (contentType == ConsoleViewContentType.ERROR_OUTPUT ? "ERROR " : "") + text;
    // The class lock covers both creating the list and adding to it, so two first messages cannot
    // each install a list and lose a line.
    synchronized (FileTransferToolWindow.class) {
      List<String> lines = project.getUserData(LINES);
      if (lines == null) project.putUserData(LINES, lines = new ArrayList<>());
      lines.add(line);
    }
  }

  public static void printWithTimestamp(@NotNull Project project, @NotNull WebServerConfig server, @NotNull String text,
                                        @NotNull ConsoleViewContentType contentType, @NotNull PublishConfig.TraceLevel traceLevel) {
    // The config is wrapped as a Deployable only so that its name prefixes the line.
    printWithTimestamp(project, Deployable.create(server), text, contentType, traceLevel);
  }

  /** The lines shown so far. */
  @NotNull
  public static List<String> getLines(@NotNull Project project) {
    synchronized (FileTransferToolWindow.class) {
      List<String> lines = project.getUserData(LINES);
      // Callers get a copy made under the same lock, so they can iterate while others print.
      // Before any print the result is an empty list.
      return lines == null ? Collections.emptyList() : new ArrayList<>(lines);
    }
  }
}

package com.intellij.database.dataSource.url.ui;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProgressIndicator;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The SQL Server LocalDB instance of a data source: its named pipe, as the LocalDB tool tells it.
 */
public class LocalDbParamEditor {
  private static final Logger LOG = Logger.getInstance(LocalDbParamEditor.class);
  private static final String PIPE_PREFIX = "Instance pipe name:";

  /**
   * The pipe of the instance, from the output of {@code EXECUTABLE info INSTANCE} (null when the tool fails or tells
   * none, e.g. the instance is not running).
   */
  public static @Nullable String getPipeForInstance(@NotNull String instance, @NotNull String executable, @NotNull ProgressIndicator indicator) {
    try {
      // Errors are merged into the output, so the one reader drains both streams.
      Process process = new ProcessBuilder(executable, "info", instance).redirectErrorStream(true).start();
      String pipe = null;
      try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
        String line;
        while ((line = reader.readLine()) != null) {
          // A canceled indicator ends the reading with an exception.
          indicator.checkCanceled();
          String trimmed = line.trim();
          // The last line with the prefix wins, and its value is trimmed.
          if (trimmed.startsWith(PIPE_PREFIX)) pipe = trimmed.substring(PIPE_PREFIX.length()).trim();
        }
      }
      // Waits at most 10 seconds; the pipe read so far is returned whether or not the process has
      // exited, and its exit code is not looked at.
      process.waitFor(10, TimeUnit.SECONDS);
      return pipe;
    }
    catch (IOException e) {
      LOG.warn(e);
      return null;
    }
    catch (InterruptedException e) {
      // Restores the interrupt flag so callers can still see it.
      Thread.currentThread().interrupt();
      return null;
    }
  }
}

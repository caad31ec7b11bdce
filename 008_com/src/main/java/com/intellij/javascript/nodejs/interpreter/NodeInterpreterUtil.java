/*
 * Static helpers for checking a Node.js interpreter and adapting paths to it.
 * validateAndGetErrorMessage is the single validation step; checkForRunConfiguration and
 * getValidInterpreterOrThrow turn its message into a RuntimeConfigurationError or an
 * InvalidNodeInterpreter. The path helpers change a path only for a WslNodeInterpreter and return
 * it unchanged for every other interpreter or null.
 */
package com.intellij.javascript.nodejs.interpreter;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.RuntimeConfigurationError;
import com.intellij.execution.wsl.WSLDistribution;
import com.intellij.javascript.nodejs.interpreter.wsl.WslNodeInterpreter;
import com.intellij.openapi.util.io.FileUtil;

import java.util.Objects;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NodeInterpreterUtil {
  private NodeInterpreterUtil() {
  }

  @Contract("null -> !null")
  public static String validateAndGetErrorMessage(@Nullable NodeJsInterpreter nodeInterpreter) {
    if (nodeInterpreter == null) {
      return "Please specify Node.js interpreter";
    }
    // A null result means no error; every caller below treats a non-null string as a failure.
    return nodeInterpreter.validate(null);
  }

  public static void checkForRunConfiguration(@Nullable NodeJsInterpreter nodeInterpreter) throws RuntimeConfigurationError {
    String message = validateAndGetErrorMessage(nodeInterpreter);
    if (message != null) {
      throw new RuntimeConfigurationError(message);
    }
  }

  /**
   * @deprecated use {@link #convertLocalPathToRemote(String, NodeJsInterpreter)}
   */
  @NotNull
  @Deprecated
  public static String convertPath(@NotNull String path, @Nullable NodeJsInterpreter nodeInterpreter) {
    return convertLocalPathToRemote(path, nodeInterpreter);
  }

  @NotNull
  public static String convertLocalPathToRemote(@NotNull String path, @Nullable NodeJsInterpreter nodeInterpreter) {
    if (nodeInterpreter instanceof WslNodeInterpreter) {
      // requireNonNull throws NullPointerException if a WSL interpreter has no distribution.
      WSLDistribution distribution = Objects.requireNonNull(((WslNodeInterpreter)nodeInterpreter).getDistribution());
      String wslPath = distribution.getWslPath(path);
      // If the distribution cannot map the path, the original local path is returned unchanged.
      if (wslPath != null) {
        return wslPath;
      }
    }
    return path;
  }

  @NotNull
  public static String convertRemotePathToLocal(@NotNull String path, @Nullable NodeJsInterpreter nodeInterpreter) {
    if (nodeInterpreter instanceof WslNodeInterpreter) {
      WSLDistribution distribution = Objects.requireNonNull(((WslNodeInterpreter)nodeInterpreter).getDistribution());
      // Reverse mapping from a WSL path to a Windows path, with the same fallback to the input
      // when it yields null.
      String wslPath = distribution.getWindowsPath(path);
      if (wslPath != null) {
        return wslPath;
      }
    }
    return path;
  }

  @NotNull
  public static NodeJsInterpreter getValidInterpreterOrThrow(@Nullable NodeJsInterpreter nodeInterpreter) throws ExecutionException {
    String errorMessage = validateAndGetErrorMessage(nodeInterpreter);
    if (errorMessage != null) {
      throw new InvalidNodeInterpreter(errorMessage);
    }
    // Never null here, because a null interpreter always yields the error message above and
    // throws.
    return nodeInterpreter;
  }

  @NotNull
  public static String toRemoteName(@NotNull String path, @Nullable NodeJsInterpreter nodeInterpreter) {
    if (nodeInterpreter instanceof WslNodeInterpreter) {
      // Only the separators are normalized, so "C:\a\b" becomes "C:/a/b"; no drive or mount
      // mapping is applied.
      return FileUtil.toSystemIndependentName(path);
    }
    return path;
  }

  public static class InvalidNodeInterpreter extends ExecutionException {
    public InvalidNodeInterpreter(String message) {
      super(message);
    }
  }
}

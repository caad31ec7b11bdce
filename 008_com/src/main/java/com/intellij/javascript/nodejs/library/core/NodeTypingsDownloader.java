package com.intellij.javascript.nodejs.library.core;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.javascript.nodejs.NodeCommandLineUtil;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreter;
import com.intellij.lang.javascript.buildTools.npm.rc.NpmCommand;
import com.intellij.javascript.nodejs.npm.NpmUtil;
import com.intellij.javascript.nodejs.util.NodePackage;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.util.Ref;
import com.intellij.util.text.SemVer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Downloads the typings of Node.js (the npm package @types/node of the interpreter's major version) into a folder with the
 * project's npm: they land in its node_modules/@types/node. npm asks the registry of the setting {@code npm.registry.url} (a
 * system property) where given, else its own.
 */
public class NodeTypingsDownloader {
  /**
   * 300,000 ms, which is five minutes for a whole npm install.
   */
  private static final int TIMEOUT_MILLIS = 300_000;

  private final NodeJsInterpreter myInterpreter;
  private final NodePackage myNpmPackage;
  private final File myTypingsDir;

  public NodeTypingsDownloader(@NotNull NodeJsInterpreter interpreter, @Nullable NodePackage npmPackage, @NotNull File typingsDir) {
    myInterpreter = interpreter;
    myNpmPackage = npmPackage;
    myTypingsDir = typingsDir;
  }

  /** Starts the download on a pooled thread; the future gives the folder of the installed package, or fails. */
  @NotNull
  public Future<Object> download(@Nullable ProgressIndicator indicator) {
    CompletableFuture<Object> future = new CompletableFuture<>();
    // Throwable is caught so the future always completes; otherwise a caller blocked in get()
    // would wait forever.
    ApplicationManager.getApplication().executeOnPooledThread(() -> {
      try {
        future.complete(downloadSync());
      }
      catch (Throwable e) {
        future.completeExceptionally(e);
      }
    });
    return future;
  }

  @NotNull
  private File downloadSync() throws ExecutionException, IOException {
    // Fails before starting any process; the future then completes exceptionally with this
    // ExecutionException.
    if (myNpmPackage == null) {
      throw new ExecutionException("No npm package for " + myInterpreter.getPresentableName());
    }
    SemVer version = Ref.deref(myInterpreter.getCachedVersion());
    List<String> arguments = new ArrayList<>();
    // Only the major version is pinned: Node 18.17.1 gives "@types/node@18", and npm picks the
    // newest 18.x. With no cached version, the bare name installs npm's "latest" tag.
    arguments.add(version != null ? "@types/node@" + version.getMajor() : "@types/node");
    // --prefix puts node_modules inside the typings folder. --no-save leaves any package.json
    // there untouched, and --no-audit and --no-fund skip the extra reports.
    arguments.add("--prefix");
    arguments.add(myTypingsDir.getAbsolutePath());
    arguments.add("--no-save");
    arguments.add("--no-audit");
    arguments.add("--no-fund");
    GeneralCommandLine commandLine = NpmUtil.createNpmCommandLine(myTypingsDir, myInterpreter, myNpmPackage, NpmCommand.INSTALL, arguments);
    NodeCommandLineUtil.configureUsefulEnvironment(commandLine);
    ProcessOutput output = NodeCommandLineUtil.execute(commandLine, TIMEOUT_MILLIS);
    File installed = new File(myTypingsDir, "node_modules/@types/node");
    // Success needs both exit code 0 and the package folder on disk. Both output streams go into
    // the message.
    if (output.isTimeout() || output.getExitCode() != 0 || !installed.isDirectory()) {
      throw new IOException("Cannot install @types/node into " + myTypingsDir + (output.isTimeout() ? ": timed out" : "") + "\n" +
                            output.getStdout() + output.getStderr());
    }
    return installed;
  }
}

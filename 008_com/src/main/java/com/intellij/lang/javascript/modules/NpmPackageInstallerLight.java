package com.intellij.lang.javascript.modules;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreter;
import com.intellij.javascript.nodejs.npm.NpmUtil;
import com.intellij.lang.javascript.buildTools.npm.rc.NpmCommand;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.webcore.packaging.PackageManagementService;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Installs one package with the project's package manager in a folder (application service), telling the listener when it
 * starts and ends.
 */
public class NpmPackageInstallerLight {
  public void installPackage(@NotNull Project project,
                             @NotNull NodeJsInterpreter interpreter,
                             @NotNull String packageName,
                             @Nullable String version,
                             @NotNull File workingDir,
                             @Nullable PackageManagementService.Listener listener,
                             @Nullable String extraArgument) {
    if (listener != null) listener.operationStarted(packageName);
    List<String> arguments = new ArrayList<>();
    arguments.add(version == null ? packageName : packageName + "@" + version);
    if (extraArgument != null) arguments.add(extraArgument);
    String error = run(project, interpreter, workingDir, NpmCommand.INSTALL, arguments);
    if (listener != null) listener.operationFinished(packageName, error == null ? null : new PackageManagementService.ErrorDescription(error));
  }

  /** Runs the package manager's command in the folder and refreshes the folder; the error output when it fails, else null. */
  @Nullable
  static String run(@NotNull Project project, @NotNull NodeJsInterpreter interpreter, @NotNull File workingDir,
                    @NotNull NpmCommand command, @NotNull List<String> arguments) {
    String error;
    try {
      GeneralCommandLine commandLine = NpmUtil.createNpmCommandLine(project, workingDir, interpreter, command, arguments);
      Process process = commandLine.createProcess();
      process.getOutputStream().close();
      byte[][] errHolder = new byte[1][];
      Thread errReader = new Thread(() -> {
        try {
          errHolder[0] = process.getErrorStream().readAllBytes();
        }
        catch (IOException e) {
          errHolder[0] = new byte[0];
        }
      });
      errReader.start();
      byte[] out = process.getInputStream().readAllBytes();
      errReader.join();
      byte[] err = errHolder[0];
      int exitCode = process.waitFor();
      error = exitCode == 0 ? null : (new String(err, StandardCharsets.UTF_8) + new String(out, StandardCharsets.UTF_8)).trim();
    }
    catch (ExecutionException | IOException e) {
      error = e.getMessage();
    }
    catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      error = e.getMessage();
    }
    VirtualFile dir = LocalFileSystem.getInstance().refreshAndFindFileByIoFile(workingDir);
    if (dir != null) dir.refresh(false, true);
    return error;
  }
}

package com.intellij.docker.machine;

import com.intellij.docker.DockerSettings;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.CapturingProcessHandler;
import com.intellij.execution.process.ProcessOutput;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

/**
 * The docker-machine program of the settings: tells where a machine's engine listens (`docker-machine env NAME`).
 */
public class DockerMachine {
  /**
   * Reads bash export lines; quotes are optional and a value cannot hold one. Example: export
   * DOCKER_TLS_VERIFY="1" gives DOCKER_TLS_VERIFY → 1.
   */
  private static final Pattern EXPORT = Pattern.compile("^export\\s+(\\w+)=\"?([^\"]*)\"?\\s*$", Pattern.MULTILINE);

  private final String myExecutable;

  private DockerMachine(@NotNull String executable) {
    myExecutable = executable;
  }

  @NotNull
  public static DockerMachine currentDockerMachine() {
    return new DockerMachine(DockerSettings.getInstance().getDockerMachinePath());
  }

  @NotNull
  public DockerConnectionInfo getDockerConnectionInfo(@NotNull String machineName) throws DockerMachineException {
    ProcessOutput output;
    try {
      // --shell bash asks for export lines, the form EXPORT reads.
      output = new CapturingProcessHandler(new GeneralCommandLine(myExecutable, "env", "--shell", "bash", machineName)).runProcess();
    }
    catch (ExecutionException e) {
      throw new DockerMachineException("Cannot run " + myExecutable + ": " + e.getMessage());
    }
    if (output.getExitCode() != 0) {
      // A nonzero exit reports docker-machine's own error text.
      throw new DockerMachineException("Docker Machine '" + machineName + "': " + output.getStderr().trim());
    }
    Map<String, String> variables = new HashMap<>();
    Matcher matcher = EXPORT.matcher(output.getStdout());
    while (matcher.find()) variables.put(matcher.group(1), matcher.group(2));
    String host = variables.get("DOCKER_HOST");
    // DOCKER_HOST is required; the certificates path is optional.
    if (host == null) throw new DockerMachineException("Docker Machine '" + machineName + "' named no DOCKER_HOST");
    return new DockerConnectionInfo(host, variables.get("DOCKER_CERT_PATH"));
  }
}

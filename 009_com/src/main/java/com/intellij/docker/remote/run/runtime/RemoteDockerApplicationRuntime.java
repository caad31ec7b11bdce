/*
 * Wraps one Docker container application driven through a Docker agent, sending every agent call
 * through the owning runtime's executeAgentTask. Instances either wrap an existing application or
 * create and deploy a new deployment from a config; the image-initialization factories run an
 * initializer (such as a pull) and retry once when the first creation throws
 * WrappedNotFoundException. One logging handler per instance supplies the container's stdout,
 * stderr and stdin: attach connects it, start runs the container, and wait4AndGetOutput drains
 * both streams while waiting for the exit code. Cleanup helpers log agent errors instead of
 * rethrowing them. Downloads copy a container path as a tar archive into a temp file, then extract
 * file and directory entries locally, skipping any that would land outside the target directory.
 */
package com.intellij.docker.remote.run.runtime;

import com.intellij.docker.DockerAgentPathMapperImpl;
import com.intellij.docker.agent.DockerAgent;
import com.intellij.docker.agent.DockerAgentApplication;
import com.intellij.docker.agent.DockerAgentDeployment;
import com.intellij.docker.agent.DockerAgentDeploymentConfig;
import com.intellij.docker.agent.DockerAgentPathMapper;
import com.intellij.docker.agent.settings.DockerAgentContainerInspection;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.util.AbstractProgressIndicatorExBase;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.wm.ex.ProgressIndicatorEx;
import com.intellij.remoteServer.util.ServerRuntimeException;
import com.intellij.util.Function;
import com.intellij.util.PathUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.io.IOUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RemoteDockerApplicationRuntime {
  private static final Logger LOG = Logger.getInstance(RemoteDockerApplicationRuntime.class);

  /**
   * Owner of the agent; every agent call in this class is delegated to its executeAgentTask.
   */
  private final RemoteDockerRuntime myRuntime;
  /**
   * Shared by attach, getStdout, getStderr, getStdin, wait4terminal and wait4AndGetOutput, so they
   * all see the same container streams.
   */
  private final RemoteDockerCloudLoggingHandler myLoggingHandler;
  /**
   * Not final because the config-based factory fills it only after the deployment has been
   * created.
   */
  private DockerAgentApplication myApplication;

  private RemoteDockerApplicationRuntime(
    RemoteDockerRuntime myRuntime, @Nullable DockerAgentApplication myApplication
  ) {
    this(myRuntime);
    this.myApplication = myApplication;
  }

  private RemoteDockerApplicationRuntime(RemoteDockerRuntime runtime) {
    this.myRuntime = runtime;
    this.myLoggingHandler = new RemoteDockerCloudLoggingHandler();
  }

  /**
   * Wraps an application that already exists; nothing is created or deployed.
   */
  public static RemoteDockerApplicationRuntime create(
    RemoteDockerRuntime runtime,
    DockerAgentApplication application
  ) {
    return new RemoteDockerApplicationRuntime(runtime, application);
  }

  /**
   * Builds a fresh deployment through the agent and deploys it before returning; agent failures
   * surface as ServerRuntimeException and no instance is returned.
   */
  public static RemoteDockerApplicationRuntime create(
    RemoteDockerRuntime runtime,
    DockerAgentDeploymentConfig deploymentConfig
  ) throws ServerRuntimeException {
    RemoteDockerApplicationRuntime dockerAppRuntime = new RemoteDockerApplicationRuntime(runtime);
    dockerAppRuntime.create(deploymentConfig, runtime.getProject());
    return dockerAppRuntime;
  }

  public void start() throws ServerRuntimeException {
    executeAgentTask(() -> {
      myApplication.startContainer();
      return null;
    });
  }

  public void attach() throws ServerRuntimeException {
    executeAgentTask(() -> {
      myApplication.attach(myLoggingHandler);
      return null;
    });
  }

  /**
   * Attaches the shared logging handler before starting the container, so the handler is already
   * in place when the container begins running.
   */
  public void startAndAttach() throws ServerRuntimeException {
    attach();
    start();
  }

  /**
   * Uses its own logging handler rather than the shared one, so exec output stays separate from
   * the container's main streams.
   */
  @NotNull
  public ProcessOutput exec(@NotNull String[] command) throws IOException, ServerRuntimeException {
    RemoteDockerCloudLoggingHandler loggingHandler = new RemoteDockerCloudLoggingHandler();
    executeAgentTask(() -> {
      myApplication.exec(loggingHandler, command, "Exec");
      return null;
    });
    // The result's exit code is always 0 here; only stdout and stderr come from the exec.
    return consumeLogsToProcessOutput(loggingHandler);
  }

  private DockerAgentDeployment create(DockerAgentDeploymentConfig deploymentConfig, @Nullable Project project) throws ServerRuntimeException {
    // Without a project, paths are passed through unchanged
    DockerAgentPathMapper dockerAgentPathMapper = project == null ? new DockerAgentPathMapper() {
      @Override
      public String expandPath(String path) {
        return path;
      }

      @Override
      public String collapsePath(String path) {
        return path;
      }
    } : new DockerAgentPathMapperImpl(project);
    // The identity mapper or the project-based mapper is handed to the agent together with the
    // shared logging handler.
    DockerAgentDeployment deployment = executeAgentTask(() -> getAgent().createDeployment(deploymentConfig, myLoggingHandler, dockerAgentPathMapper));
    // The deployment doubles as the application, so start, attach and the cleanup methods act on
    // it.
    myApplication = deployment;
    executeAgentTask(() -> {
      deployment.deploy();
      return null;
    });
    return deployment;
  }

  /**
   * Runs the container to completion; the finally block removes it with its volumes even when
   * start or waiting fails, and that removal logs rather than throws agent errors.
   */
  public ProcessOutput startAndGetOutput() throws ServerRuntimeException, IOException {
    try {
      startAndAttach();
      return wait4AndGetOutput();
    }
    finally {
      removeContainerWithVolumes();
    }
  }

  /**
   * Agent failures are only logged at info level, so callers can use this in cleanup paths without
   * masking an earlier exception.
   */
  public void removeContainer() {
    try {
      executeAgentTask(() -> {
        myApplication.deleteContainer();
        return null;
      });
    } catch (ServerRuntimeException e) {
      LOG.info(e.getMessage());
    }
  }

  public void removeImage() {
    try {
      executeAgentTask(() -> {
        myApplication.deleteImage();
        return null;
      });
    } catch (ServerRuntimeException e) {
      LOG.info(e.getMessage());
    }
  }

  public void removeContainerWithVolumes() {
    try {
      executeAgentTask(() -> {
        myApplication.deleteContainerWithVolumes();
        return null;
      });
    } catch (ServerRuntimeException e) {
      LOG.info(e.getMessage());
    }
  }

  /**
   * Passes LOG::info as the callback, so whatever the agent reports while stopping goes to the
   * log.
   */
  private void stopContainerImmediate() {
    try {
      executeAgentTask(() -> {
        myApplication.stopContainerImmediate(LOG::info);
        return null;
      });
    } catch (ServerRuntimeException e) {
      LOG.info(e.getMessage());
    }
  }

  public <T> T executeAgentTask(Computable<T> task) throws ServerRuntimeException {
    return myRuntime.executeAgentTask(task);
  }

  public InputStream getStdout() {
    return myLoggingHandler.getTerminalOutput();
  }

  public InputStream getStderr() {
    return myLoggingHandler.getStderr();
  }

  public OutputStream getStdin() {
    return myLoggingHandler.getTerminalInput();
  }

  public void wait4terminal() {
    myLoggingHandler.wait4();
  }

  /**
   * Returns the container's exit code as reported by the agent task.
   */
  public int wait4Exit() throws ServerRuntimeException {
    return executeAgentTask(() -> myApplication.waitForExit());
  }

  /**
   * Both stream consumers are created before wait4Exit, so output is read while the container is
   * still running; the collected text is fetched only after the exit code arrives.
   */
  public ProcessOutput wait4AndGetOutput() throws IOException, ServerRuntimeException {
    final ProcessOutput result = new ProcessOutput();
    final ProgressIndicator indicator = ProgressManager.getInstance().getProgressIndicator();
    InputStreamConsumer stdoutConsumer = InputStreamConsumer.consume(myLoggingHandler.getTerminalOutput(), indicator);
    InputStreamConsumer stderrConsumer = InputStreamConsumer.consume(myLoggingHandler.getStderr(), indicator);

    // A null indicator or one that is not a ProgressIndicatorEx gets no cancel hook, so cancelling
    // it will not stop the container.
    if (indicator instanceof ProgressIndicatorEx) {
      ((ProgressIndicatorEx)indicator).addStateDelegate(new AbstractProgressIndicatorExBase() {
        @Override
        public void cancel() {
          // The immediate stop runs on a pooled thread, so the cancel call itself does not wait on
          // the agent.
          ApplicationManager.getApplication().executeOnPooledThread(
            () -> stopContainerImmediate()
          );
        }
      });
    }

    final int exitCode = wait4Exit();
    result.setExitCode(exitCode);
    result.appendStdout(stdoutConsumer.wait4Result());
    result.appendStderr(stderrConsumer.wait4Result());
    return result;
  }

  @NotNull
  private static ProcessOutput consumeLogsToProcessOutput(@NotNull RemoteDockerCloudLoggingHandler loggingHandler) throws IOException {
    final ProcessOutput result = new ProcessOutput();
    final ProgressIndicator indicator = ProgressManager.getInstance().getProgressIndicator();
    InputStreamConsumer stdoutConsumer = InputStreamConsumer.consume(loggingHandler.getTerminalOutput(), indicator);
    InputStreamConsumer stderrConsumer = InputStreamConsumer.consume(loggingHandler.getStderr(), indicator);
    final int exitCode = 0;
    result.setExitCode(exitCode);
    result.appendStdout(stdoutConsumer.wait4Result());
    result.appendStderr(stderrConsumer.wait4Result());
    return result;
  }

  public DockerAgentContainerInspection inspect() throws ServerRuntimeException {
    return executeAgentTask(() -> myApplication.inspect());
  }

  public RemoteDockerRuntime getDockerRuntime() {
    return myRuntime;
  }

  public DockerAgent getAgent() {
    return myRuntime.getAgent();
  }

  public DockerAgentApplication getAgentApplication() {
    return myApplication;
  }

  /**
   * Removes the container with its volumes even when the download or extraction throws.
   */
  public void downloadDirectoryAndRemove(
    final String sourceDirPath,
    final File targetDir,
    final Map<String, String> remoteToLocalPathName,
    final String machineName
  ) throws IOException, ServerRuntimeException {
    try {
      downloadDirectory(sourceDirPath, targetDir, remoteToLocalPathName, machineName);
    }
    finally {
      removeContainerWithVolumes();
    }
  }

  /**
   * Writes one entry to targetDir/localPathName; entries other than files and directories are
   * ignored.
   */
  private static void copyTarEntry(TarArchiveInputStream tarInputStream, TarArchiveEntry tarEntry, File targetDir, String localPathName) throws IOException {
    // On Windows a name like "a\\b.txt" becomes a nested path, which is only logged.
    if (SystemInfo.isWindows && localPathName.contains("\\")) {
      LOG.info("Extraction path '"+localPathName+"' contains backslashes, which will be treated as path separators");
    }
    File outputFile = new File(targetDir, localPathName);
    // A name such as "../x" resolves outside targetDir and is skipped with a warning rather than
    // written.
    if (!isInsideDirectory(targetDir, outputFile)) {
      LOG.warn("Extraction path '" + localPathName + "' points outside of '" + targetDir + "', it will be skipped");
      return;
    }
    if (tarEntry.isFile()) {
      copyStreamToFile(tarInputStream, outputFile);
    }
    else if (tarEntry.isDirectory()) {
      outputFile.mkdirs();
    }
  }

  /**
   * Compares canonical paths by whole name elements, so /a/bc is not inside /a/b, while the
   * directory itself counts as inside. A null dir stands for the current working directory.
   */
  private static boolean isInsideDirectory(@Nullable File dir, @NotNull File file) throws IOException {
    File base = (dir == null ? new File("") : dir).getCanonicalFile();
    return file.getCanonicalFile().toPath().startsWith(base.toPath());
  }

  public void downloadDirectory(
    final @NotNull String resourcePath,
    final @NotNull File targetFile,
    final @Nullable Map<String, String> remoteToLocalPathName,
    final @Nullable String machineName
  ) throws IOException, ServerRuntimeException {
    // The temp file name is built from the container id's hash code and ends in ".download.tar".
    final File tarFile = FileUtil.createTempFile(String.valueOf(myApplication.getContainerId().hashCode()), ".download.tar");
    final FileOutputStream archiveOutputStream = new FileOutputStream(tarFile);
    try {
      LOG.debug("Downloading '", resourcePath, "' resource from Docker container '", myApplication.getContainerId(), "' created at Docker machine ",
                "'", machineName, "' to '", tarFile.getAbsolutePath(), "'");
      // The archive stream comes from the agent and is copied whole to the temp file before any
      // extraction starts.
      InputStream archiveInputStream = executeAgentTask(() -> myApplication.copyArchiveFromContainer(resourcePath));

      try {
        long bytes = IOUtils.copy(archiveInputStream, archiveOutputStream);

        LOG.debug("Downloaded ", bytes, " bytes from container '", myApplication.getContainerId(), "' to '", tarFile.getAbsolutePath(), "'");
      }
      finally {
        archiveInputStream.close();
      }
    }
    finally {
      archiveOutputStream.close();
    }

    try {
      // Extraction reads the closed temp file; the finally block deletes it whether extraction
      // succeeds or fails, and a failed delete is only logged.
      extractTar(tarFile, resourcePath, targetFile, remoteToLocalPathName);
    }
    finally {
      if (!tarFile.delete()) {
        LOG.debug("Failed to delete temporary tar file '", tarFile.getPath(), "'");
      }
    }
  }

  /**
   * The map is adapted through its get method, so a remote path with no key maps to null and that
   * entry is skipped.
   */
  public static void extractTar(
    final @NotNull File tarFile,
    final @NotNull String resourcePath,
    final @NotNull File targetFile,
    final @Nullable Map<String, String> remoteToLocalPathName
  ) throws IOException {
    LOG.debug("Extracting '", tarFile.getAbsoluteFile(), "' to '", targetFile.getPath(), "'");
    // The opened file stream is closed when the stream overload closes its tar stream.
    extractTar(new BufferedInputStream(new FileInputStream(tarFile)), resourcePath, targetFile,
               remoteToLocalPathName == null ? null : remoteToLocalPathName::get);
  }

  public static void extractTar(
    final @NotNull File tarFile,
    final @NotNull String resourcePath,
    final @NotNull File targetFile,
    final @Nullable Function<String, String> remoteToLocalMapping
  ) throws IOException {
    LOG.debug("Extracting '", tarFile.getAbsoluteFile(), "' to '", targetFile.getPath(), "'");
    extractTar(new BufferedInputStream(new FileInputStream(tarFile)), resourcePath, targetFile, remoteToLocalMapping);
  }

  static void extractTar(
    final @NotNull InputStream tarStream,
    final @NotNull String resourcePath,
    final @NotNull File targetFile,
    final @Nullable Map<String, String> remoteToLocalPathName
  ) throws IOException {
    extractTar(tarStream, resourcePath, targetFile, remoteToLocalPathName == null ? null : remoteToLocalPathName::get);
  }

  /**
   * Without a mapping, an entry's first path segment is replaced by targetFile's name and written
   * under targetFile's parent. With a mapping, the full remote path is rebuilt and the mapping
   * gives a path under targetFile.
   */
  static void extractTar(
    final @NotNull InputStream tarStream,
    final @NotNull String resourcePath,
    final @NotNull File targetFile,
    final @Nullable Function<String, String> remoteToLocalMapping
  ) throws IOException {
    // For resourcePath "/app/out" this is "/app", which the mapped mode prefixes to entry names.
    String parentSourceDirPath = PathUtil.getParentPath(resourcePath);

    final TarArchiveInputStream tarInputStream = new TarArchiveInputStream(TarCompressionUtil.uncompressStream(tarStream));
    try {
      TarArchiveEntry tarEntry = tarInputStream.getNextTarEntry();
      while (tarEntry != null) {
        // Entries with an empty name, and entries that are neither files nor directories, are
        // skipped.
        if ((tarEntry.isFile() || tarEntry.isDirectory()) && StringUtil.isNotEmpty(tarEntry.getName())) {
          if (remoteToLocalMapping == null) {
            // For entry "out/a/b.txt" and targetFile "/tmp/result", this gives "result/a/b.txt",
            // written as /tmp/result/a/b.txt.
            String localPathName = replacePathPrefix(tarEntry.getName(), targetFile.getName());
            copyTarEntry(tarInputStream, tarEntry, targetFile.getParentFile(), localPathName);
          }
          else {
            // Parent "/app" and entry "out/a/b.txt" join to "/app/out/a/b.txt"; canonicalizing
            // folds "." and ".." segments.
            String remotePathName = FileUtil.toCanonicalPath(StringUtil.join(new String[]{parentSourceDirPath, tarEntry.getName()}, "/"), '/');

            String localPathName = remoteToLocalMapping.fun(remotePathName);
            if (localPathName != null) {
              copyTarEntry(tarInputStream, tarEntry, targetFile, localPathName);
            } else {
              LOG.debug("Remote file '"+remotePathName+"' skipped");
            }
          }
        }

        // Advancing moves past any unread bytes of the current entry, so skipped entries need no
        // explicit draining.
        tarEntry = tarInputStream.getNextTarEntry();
      }
    }
    finally {
      tarInputStream.close();
    }
  }

  /**
   * Replaces everything before the first '/': ("out/a.txt", "res") gives "res/a.txt", ("out",
   * "res") gives "res", and ("/x", "res") gives "res/x".
   */
  @NotNull
  static String replacePathPrefix(@NotNull String path, @NotNull String newPrefix) {
    int index = path.indexOf('/');
    if (index == -1) {
      index = path.length();
    }
    String suffix = path.substring(index);
    return newPrefix + suffix;
  }

  /**
   * Reads from the tar stream only up to the end of the current entry and overwrites an existing
   * file. If the missing parent directories cannot be created, the entry is skipped with a
   * warning.
   */
  private static void copyStreamToFile(@NotNull InputStream inputStream, @NotNull File outputFile) throws IOException {
    if (outputFile.getParentFile() != null && !outputFile.getParentFile().exists()) {
      if (!outputFile.getParentFile().mkdirs()) {
        LOG.warn("Failed to create parent directories for file '" + outputFile + "' it will be skipped");
        return;
      }
    }
    final FileOutputStream entryOutputStream = new FileOutputStream(outputFile);
    try {
      IOUtils.copy(inputStream, entryOutputStream);
    }
    finally {
      entryOutputStream.close();
    }
  }

  public String getContainerId() {
    return getAgentApplication().getContainerId();
  }

  /**
   * Callback run before the single retry when the image is reported missing.
   */
  public interface ImageInitializer {
    void init() throws IOException, ServerRuntimeException;
  }

  /**
   * The first creation attempt may throw WrappedNotFoundException; the initializer then runs and
   * creation is retried once. A second failure, or any failure of the initializer, propagates to
   * the caller.
   */
  public static RemoteDockerApplicationRuntime createWithImageInitialization(RemoteDockerRuntime dockerRuntime,
                                                                             DockerAgentDeploymentConfigImpl deploymentConfig,
                                                                             RemoteDockerApplicationRuntime.ImageInitializer imageInitializer) throws ServerRuntimeException,
                                                                                                                                                      IOException {
    RemoteDockerApplicationRuntime dockerRuntimeUnmanaged;
    try {
      dockerRuntimeUnmanaged = RemoteDockerApplicationRuntime.create(dockerRuntime, deploymentConfig);
    }
    catch (WrappedNotFoundException e) {
      LOG.debug("Image {", deploymentConfig.getImageTag(), "} has not been found", e);
      imageInitializer.init();
      dockerRuntimeUnmanaged = RemoteDockerApplicationRuntime.create(dockerRuntime, deploymentConfig);
    }
    return dockerRuntimeUnmanaged;
  }

  public static RemoteDockerApplicationRuntime createWithPullImage(RemoteDockerRuntime dockerRuntime,
                                                                   DockerAgentDeploymentConfigImpl deploymentConfig) throws IOException, ServerRuntimeException {
    // The initializer pulls the config's image tag through the runtime.
    return createWithImageInitialization(dockerRuntime, deploymentConfig, () -> dockerRuntime.pullImage(deploymentConfig.getImageTag()));
  }
}

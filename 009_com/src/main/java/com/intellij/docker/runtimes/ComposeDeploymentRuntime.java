/*
 * Runs docker-compose commands for one compose deployment on a remote Docker runtime and reports
 * their outcome to the deployment framework. The constructor validates the compose files, uses the
 * parent folder of the first file as the working directory and derives the compose project name
 * from that folder. Each later task passed to appendDeploymentTask replaces the pending deploy
 * settings but adds its files and environment variables to merged collections. The deploy,
 * undeploy and stop paths all build a command and hand it to executeCli, which runs it in the
 * working directory with the merged environment and completes a future when the process exits.
 */
package com.intellij.docker.runtimes;

import com.intellij.docker.DockerDeploymentConfiguration;
import com.intellij.docker.compose.cli.AbstractDockerComposeCmdCliBuilder;
import com.intellij.docker.compose.cli.DockerComposeCliUtil;
import com.intellij.docker.compose.cli.DockerComposeDownCliBuilder;
import com.intellij.docker.compose.cli.DockerComposeStopCliBuilder;
import com.intellij.docker.deploymentSource.DockerComposeDeploymentSourceType;
import com.intellij.docker.remote.run.runtime.RemoteDockerRuntime;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.ColoredProcessHandler;
import com.intellij.execution.process.ProcessAdapter;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.remoteServer.runtime.deployment.DeploymentLogManager;
import com.intellij.remoteServer.runtime.deployment.DeploymentRuntime;
import com.intellij.remoteServer.runtime.deployment.DeploymentTask;
import com.intellij.remoteServer.runtime.deployment.ServerRuntimeInstance;
import com.intellij.remoteServer.util.ServerRuntimeException;
import com.intellij.util.ArrayUtil;
import com.intellij.util.containers.ContainerUtil;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

public class ComposeDeploymentRuntime extends ComposeApplicationRuntime {
  private static final Logger LOG = Logger.getInstance(ComposeDeploymentRuntime.class);

  private final @NotNull Project myProject;
  private final @NotNull DockerRuntimesCache myRuntimesCache;
  private final @NotNull DeploymentLogManager myLogManager;
  private final @NotNull File myWorkingDirectory;
  private final @NotNull String myComposeProjectName;
  /**
   * Settings of the most recent task only; each call to appendDeploymentTask overwrites it, and
   * doDeploy reads it to choose services, files and the force-build flag.
   */
  private @NotNull NextDeployInfo myNextDeployInfo;
  /**
   * Keeps the compose files of every merged task in first-seen order, with a file added twice kept
   * once.
   */
  private final @NotNull LinkedHashSet<File> myMergedComposeFiles = new LinkedHashSet<>();
  /**
   * Environment shared by every command this runtime runs; a later task overwrites a variable of
   * the same name.
   */
  private final @NotNull Map<String, String> myMergedEnvironment = new LinkedHashMap<>();

  public ComposeDeploymentRuntime(@NotNull DockerRuntimesCache runtimesCache,
                                  @NotNull DeploymentTask<DockerDeploymentConfiguration> task,
                                  @NotNull DeploymentLogManager logManager) throws ServerRuntimeException {
    // The files are resolved from the task before delegating, so an empty or unreadable list fails
    // in the other constructor's validation.
    this(runtimesCache, task, logManager, getComposeFiles(task));
  }

  public ComposeDeploymentRuntime(@NotNull DockerRuntimesCache runtimesCache,
                                  @NotNull DeploymentTask<DockerDeploymentConfiguration> task,
                                  @NotNull DeploymentLogManager logManager,
                                  @NotNull List<File> composeFiles) throws ServerRuntimeException {
    // computeApplicationId validates the files and throws ServerRuntimeException for an empty list
    // or a missing or non-regular file, before any field is assigned.
    super(runtimesCache.getRuntimeContext(), computeApplicationId(composeFiles));
    myProject = task.getProject();
    myRuntimesCache = runtimesCache;
    myLogManager = logManager;
    myWorkingDirectory = computeWorkingDir(composeFiles);
    // For a folder named "My App.v2" the project name becomes "myappv2".
    myComposeProjectName = computeErasedProjectName(myWorkingDirectory.getName());

    myNextDeployInfo = new NextDeployInfo(task.getConfiguration(), composeFiles);
    myMergedComposeFiles.addAll(composeFiles);
    myMergedEnvironment.putAll(getTaskEnvironment(task));
  }

  void appendDeploymentTask(@NotNull DeploymentTask<DockerDeploymentConfiguration> newDeploymentTask) throws ServerRuntimeException {
    List<File> newComposeFiles = getComposeFiles(myProject, newDeploymentTask.getConfiguration());
    File newWorkingDir = computeWorkingDir(newComposeFiles);
    // A different folder is only logged: the working directory and project name stay those of the
    // first task, and the merge goes ahead.
    if (newWorkingDir == null || !(FileUtil.filesEqual(newWorkingDir, myWorkingDirectory))) {
      LOG.debug("Merging compose deployments from different folders: current work-dir: " + myWorkingDirectory + ", requested: " + newWorkingDir);
    }
    // After this, deploy uses only this task's services and files, while getComposeFiles returns
    // the merged set of all tasks.
    myNextDeployInfo = new NextDeployInfo(newDeploymentTask.getConfiguration(), newComposeFiles);
    myMergedComposeFiles.addAll(newComposeFiles);
    myMergedEnvironment.putAll(getTaskEnvironment(newDeploymentTask));
  }

  /**
   * Derived from the compose files working directory (folder) name.
   */
  @Override
  public @NotNull String getComposeProjectName() {
    return myComposeProjectName;
  }

  @NotNull
  public static String computeErasedProjectName(@NotNull String name) {
    // Strips every run of characters other than ASCII letters, digits, hyphen and underscore, then
    // lowercases; a name made only of such characters yields an empty string.
    return StringUtil.toLowerCase(name.replaceAll("[^a-zA-Z0-9-_]+", ""));
  }

  @Override
  public @NotNull List<File> getComposeFiles() {
    // Returns a copy in merge order, so callers cannot change the merged set.
    return new ArrayList<>(myMergedComposeFiles);
  }

  @Override
  protected @NotNull RemoteDockerRuntime getRuntimeHelper() throws ServerRuntimeException {
    RemoteDockerRuntime result = RemoteDockerRuntime.create(getServerConfiguration(), myProject);
    assert result != null;
    return result;
  }

  /**
   * Executes cli build via {@link GeneralCommandLine}.
   * {@code Future} will be finished only cli process finish it's execution.
   */
  @Override
  public @NotNull CompletableFuture<Void> executeCli(@NotNull AbstractDockerComposeCmdCliBuilder<?> cliBuilder) {
    // The future is returned in every case; a start failure completes it exceptionally instead of
    // throwing.
    CompletableFuture<Void> result = new CompletableFuture<>();
    GeneralCommandLine cli = cliBuilder.buildCommandLine()
      .withWorkDirectory(myWorkingDirectory)
      .withEnvironment(myMergedEnvironment);

    try {
      ColoredProcessHandler processHandler = new ColoredProcessHandler(cli);
      // Attaching before startNotify routes all process output to the deployment's main log.
      myLogManager.getMainLoggingHandler().attachToProcess(processHandler);
      processHandler.addProcessListener(new ProcessAdapter() {
        @Override
        public void onTextAvailable(@NotNull ProcessEvent event, @NotNull Key outputType) {
        }

        @Override
        public void processTerminated(@NotNull ProcessEvent event) {
          int exitCode = event.getExitCode();
          // Exit code zero completes normally; any other code fails the future with a message that
          // includes the code.
          if (exitCode == 0) {
            result.complete(null);
          }
          else
            result.completeExceptionally(new CompletionException("`docker-compose` process finished with exit code " + exitCode, null));
        }
      });
      // Listeners are added first so the termination event that settles the future cannot be
      // missed.
      processHandler.startNotify();
    }
    catch (ExecutionException e) {
      // Raised when the process cannot be created, for example when the executable cannot be run.
      result.completeExceptionally(e);
    }

    return result;
  }

  /**
   * Failures while building the command are reported synchronously; process failures arrive
   * through the future and are reported with the exception's message.
   */
  public void deploy(ServerRuntimeInstance.DeploymentOperationCallback callback) {
    CompletableFuture<?> promise;
    try {
      promise = doDeploy();
    }
    catch (ServerRuntimeException e) {
      callback.errorOccurred(e.getMessage());
      return;
    }

    promise.thenRun(() -> {
      // Passes this runtime to the callback as the deployed result.
      callback.succeeded(this);
    }).exceptionally(e -> {
      callback.errorOccurred(e.getMessage());
      return null;
    });
  }

  private @NotNull static List<File> getComposeFiles(@NotNull DeploymentTask<DockerDeploymentConfiguration> deploymentTask) {
    return getComposeFiles(deploymentTask.getProject(), deploymentTask.getConfiguration());
  }

  private @NotNull static List<File> getComposeFiles(@NotNull Project project,
                                                     @NotNull DockerDeploymentConfiguration configuration) {
    // The primary file comes first and secondary files follow, so the primary file decides the
    // working directory; null paths and paths the helper cannot resolve are dropped.
    List<String> files = new LinkedList<>();
    files.add(configuration.getSourceFilePath());
    files.addAll(configuration.getSecondarySourceFiles());

    return files.stream()
      .filter(Objects::nonNull)
      .map(source -> DockerDeploymentConfiguration.ProjectAwareHelper.getSourceFile(project, source))
      .filter(Objects::nonNull).collect(Collectors.toList());
  }

  private static String computeApplicationId(@NotNull List<File> composeFiles) throws ServerRuntimeException {
    // For files in a folder named "web" the id is "Docker-compose: web".
    return "Docker-compose: " + computeWorkingDir(composeFiles).getName();
  }

  private static File computeWorkingDir(@NotNull List<File> composeFiles) throws ServerRuntimeException {
    validateComposeFiles(composeFiles);
    // Assumes a non-empty list, which validation guarantees; the result is null when the first
    // file has no parent.
    return composeFiles.get(0).getParentFile();
  }

  private static void validateComposeFiles(@NotNull List<File> files) throws ServerRuntimeException {
    if (files.isEmpty()) throw new ServerRuntimeException("Compose file is not specified");

    // Only the first missing or non-regular file is reported in the exception.
    Optional<File> invalidFile = files.stream().filter(file -> !file.exists() || !file.isFile()).findFirst();
    if (invalidFile.isPresent()) throw new ServerRuntimeException("Can't read compose file at " + invalidFile.get());
  }

  private CompletableFuture<?> doDeploy() throws ServerRuntimeException {
    AbstractDockerComposeCmdCliBuilder<?> builder;
    // A restart is chosen only for a single service that the active manager already reports as
    // DEPLOYED; otherwise a detached up is run with the task's services and force-build flag.
    if (shouldRestartOnDeploy()) {
      builder = DockerComposeCliUtil.buildRestartCommand(getRuntimeHelper())
        .withServices(myNextDeployInfo.getServices());
    }
    else {
      builder = DockerComposeCliUtil.buildUpCommand(getRuntimeHelper())
        .withDetached(true)
        .withServices(myNextDeployInfo.getServices())
        .withForcedBuild(myNextDeployInfo.isForceBuild());
    }
    // Passes only the latest task's files, not the merged set.
    builder.withFiles(myNextDeployInfo.getComposeFilePaths());
    return executeCli(builder);
  }

  private boolean shouldRestartOnDeploy() {
    String[] services = myNextDeployInfo.getServices();
    // With zero or several services no status lookup is done and the up command is used.
    if (services.length != 1) return false;

    DockerRuntimesManagerService.DockerRuntimesManager manager = DockerRuntimesManagerService.getInstance().getActiveManager();
    if (manager == null) return false;

    // The lookup uses the folder-derived project name, so it matches services started under that
    // name.
    return manager.findComposeServiceStatus(myComposeProjectName, services[0]) == DockerRuntimesManagerService.ComposeServiceStatus.DEPLOYED;
  }

  public CompletableFuture<?> down() throws ServerRuntimeException {
    RemoteDockerRuntime runtimeHelper = getRuntimeHelper();
    // Removes the project's containers, including orphans not defined in the passed files.
    DockerComposeDownCliBuilder cliBuilder = DockerComposeCliUtil.buildDownCommand(runtimeHelper)
      .withFiles(getComposeFilePaths())
      .withRemoveOrphans();

    return executeCli(cliBuilder);
  }

  public CompletableFuture<?> stopAllServices() throws ServerRuntimeException {
    RemoteDockerRuntime runtimeHelper = getRuntimeHelper();
    // Stops every service name the base class knows, not only the services of the latest task.
    String[] services = getAllServiceNames();

    DockerComposeStopCliBuilder cliBuilder = DockerComposeCliUtil.buildStopCommand(runtimeHelper)
      .withFiles(getComposeFilePaths())
      .withServices(services);

    return executeCli(cliBuilder);
  }

  @Override
  public String toString() {
    // Example output: "@1b6d3586 id: Docker-compose: web, [APP][++]".
    return "@" + Integer.toHexString(hashCode()) +
           " id: " + getApplicationName() +
           ", [APP][++]";
  }

  @Override
  public boolean isUndeploySupported() {
    return true;
  }

  @Override
  public void undeploy(@NotNull DeploymentRuntime.UndeploymentTaskCallback callback) {
    CompletableFuture<?> promise;
    try {
      promise = down();
    }
    catch (ServerRuntimeException e) {
      callback.errorOccurred(e.getMessage());
      return;
    }

    // The cache is notified before the callback succeeds; a failure in down or in either step
    // skips to the error branch.
    promise
      .thenRun(() -> myRuntimesCache.composeApplicationUndeployed(this))
      .thenRun(() -> callback.succeeded())
      .exceptionally(e -> {
        callback.errorOccurred(e.getMessage());
        return null;
      });
  }

  private static @NotNull Map<String, String> getTaskEnvironment(@NotNull DeploymentTask<DockerDeploymentConfiguration> task) {
    // Entries with blank names are skipped, names and values are trimmed and the last value for a
    // repeated name wins; " PORT "=" 80 " becomes PORT=80.
    return task.getConfiguration().getEnvVars()
      .stream()
      .filter(var -> !StringUtil.isEmptyOrSpaces(var.getName()))
      .collect(Collectors.toMap(
        var -> StringUtil.trim(var.getName()),
        var -> StringUtil.trim(var.getValue()),
        (oldVal, newVal) -> newVal));
  }

  /**
   * Immutable snapshot of the services, force-build flag and compose files of one deployment task.
   */
  private static class NextDeployInfo {
    private final String @NotNull [] myServices;
    private final boolean myIsForceBuild;
    private final @NotNull List<File> myComposeFiles;

    NextDeployInfo(@NotNull DockerDeploymentConfiguration deployment, @NotNull List<File> composeFiles) {
      myIsForceBuild = DockerComposeDeploymentSourceType.getInstance().isForceBuild((deployment));
      myServices = ArrayUtil.toStringArray(deployment.getServices());
      // Copied so that later changes to the caller's list do not alter this snapshot.
      myComposeFiles = new ArrayList<>(composeFiles);
    }

    public List<Path> getComposeFilePaths() {
      return ContainerUtil.map(myComposeFiles, File::toPath);
    }

    public String[] getServices() {
      return myServices;
    }

    public boolean isForceBuild() {
      return myIsForceBuild;
    }
  }
}

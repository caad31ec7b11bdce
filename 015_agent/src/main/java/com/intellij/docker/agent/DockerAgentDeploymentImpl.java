/*
 * Deploys a Docker container from a deployment config. It first obtains an image, either by
 * finding or pulling one by tag or ID, or by building one from a Dockerfile, a context folder or
 * an archive. It can then remove an earlier container, create a new one and start it with its log
 * or an attached console. deploy() runs a SingleDeployTask inside an ApiTaskBase. The task's
 * doPrepareDeploy must fill the volatile myImageId, either by itself or through the BuildCallback,
 * before DeployTask.deploy, setupContainerConfig and the getters read it.
 */
package com.intellij.docker.agent;

import com.github.dockerjava.api.DockerClient;
import com.github.dockerjava.api.async.ResultCallback;
import com.github.dockerjava.api.command.BuildImageCmd;
import com.github.dockerjava.api.command.CreateContainerCmd;
import com.github.dockerjava.api.command.CreateContainerResponse;
import com.github.dockerjava.api.command.InspectContainerResponse;
import com.github.dockerjava.api.command.StartContainerCmd;
import com.github.dockerjava.api.model.Bind;
import com.github.dockerjava.api.model.BuildResponseItem;
import com.github.dockerjava.api.model.Container;
import com.github.dockerjava.api.model.Image;
import com.github.dockerjava.api.model.ResponseItem;
import com.intellij.docker.agent.settings.DockerEnvVar;
import com.intellij.remoteServer.agent.util.CloudAgentLoggingHandler;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DockerAgentDeploymentImpl extends DockerAgentApplicationBase implements DockerAgentDeployment {
  /**
   * Returned by getImageRepoTags while no tag is known, so that call does not allocate a new empty
   * array.
   */
  private static final String[] NO_TAGS = new String[0];

  private final DockerAgentDeploymentConfig myConfig;
  private final CloudAgentLoggingHandler myLoggingHandler;
  private final VolumeMapper myVolumeMapper;
  /**
   * Written on the build callback's thread or by pullImageIfNeeded, and read later by deploy and
   * the getters, hence volatile.
   */
  private volatile String myImageId;
  /**
   * Set only from a build stream's "Successfully tagged" line; a pulled or found image leaves it
   * untouched.
   */
  private volatile String myImageTag;

  public DockerAgentDeploymentImpl(DockerAgentContext context,
                                   final DockerAgentDeploymentConfig config,
                                   CloudAgentLoggingHandler loggingHandler,
                                   DockerAgentPathMapper pathMapper) {
    super(context);
    myConfig = config;
    myLoggingHandler = loggingHandler;
    // The mapper's expandPath is applied to binds through prepareBinds while the create command is
    // merged.
    myVolumeMapper = new VolumeMapper(pathMapper);
  }

  @Override
  public DockerAgentApplication.ContainerUpdateResult deploy() {
    // Exceptions thrown by the task body go to the error handler through ApiTaskBase.perform,
    // which returns the task's result.
    return new ApiTaskBase<DockerAgentApplication.ContainerUpdateResult>(getErrorHandler()) {
      @Override
      protected DockerAgentApplication.ContainerUpdateResult doPerform() throws IOException, ApiTaskException {
        // Enum valueOf throws IllegalArgumentException when the configured string names no
        // constant.
        final DockerAgentSourceType sourceType = DockerAgentSourceType.valueOf(myConfig.sourceType());
        return new SingleDeployTask(sourceType).deploy();
      }
    }.perform();
  }

  @Override
  protected Bind[] prepareBinds(Bind[] binds) {
    return myVolumeMapper.expandPath(binds);
  }

  private void buildImage() throws IOException, ApiTaskException {
    myLoggingHandler.println("Building image...");
    // The wrapper may copy the Dockerfile into a custom context folder; its cleanup deletes that
    // copy.
    BuildImageCmdWithCleanup buildImageCmd = BuildImageCmdWithCleanup.forConfig(getClient(), myConfig);
    try {
      buildImageCmd.withTag(myConfig.getImageTag());
      buildImageCmd.withCliOptions(myConfig.getCustomBuildOptions());
      buildImageCmd.withBuildArgs(myConfig.getBuildArgs());
    }
    catch (ApiTaskException | RuntimeException e) {
      buildImageCmd.cleanup();
      throw e;
    }

    // Blocks until the build stream closes, and throws ApiTaskException if the stream or the
    // connection reported an error.
    buildImageCmd.execBuildImage(new BuildCallback());

    // A build that ends without error but whose stream never carried an image ID is still treated
    // as failed.
    if (myImageId == null) {
      throw new ApiTaskException("Can't retrieve image ID from build stream");
    }
  }

  @Override
  public void showLog(CloudAgentLoggingHandler loggingHandler) {
    // The argument is ignored; output always goes to the handler given to the constructor.
    super.showLog(myLoggingHandler);
  }

  @Override
  public void attach(CloudAgentLoggingHandler loggingHandler) {
    // As with showLog, attached output goes to the constructor's handler, not the argument.
    super.attach(myLoggingHandler);
  }

  @Override
  public OngoingProcess exec(CloudAgentLoggingHandler loggingHandler, final String[] command, final String logName) {
    // The command runs with the constructor's handler; the argument is ignored.
    return super.exec(myLoggingHandler, command, logName);
  }

  @Override
  public String getContainerName() {
    return null;
  }

  @Override
  public String getImageId() {
    return myImageId;
  }

  @Override
  public String[] getImageRepoTags() {
    return myImageTag == null ? NO_TAGS : new String[]{myImageTag};
  }

  @Override
  public String[] getContainerNames() {
    return null;
  }

  @Override
  public String getImageParentId() {
    return null;
  }

  @Nullable
  @Override
  public String getPresentableName() {
    return null;
  }

  @NotNull
  @Override
  public String getUniqueName() {
    // Calling it on a deployment always throws.
    throw new UnsupportedOperationException();
  }

  @NotNull
  @Override
  public String getName() {
    throw new UnsupportedOperationException();
  }

  @Override
  public String getContainerStatus() {
    return null;
  }

  /**
   * Collects build stream items from the client's thread and hands completion back to the waiting
   * caller through myMutex: onNext records the ID, tag and error and logs output, and onError,
   * onComplete and close all mark the stream closed and wake waitFor.
   */
  private class BuildCallback implements ResultCallback<BuildResponseItem> {
    private final Object myMutex = new Object();
    private String myError;
    private boolean myClosed = false;

    @Override
    public void onStart(Closeable closeable) {
    }

    @Override
    public void onNext(BuildResponseItem item) {
      // Holding the same mutex as doClose and waitFor keeps the recorded error consistent with the
      // closed flag.
      synchronized (myMutex) {
        final String imageId = item.getImageId();
        if (imageId != null) {
          // A later item carrying an ID overwrites an earlier one, so the last ID reported wins.
          myImageId = imageId;
        }
        final String imageTag = getImageTag(item);
        if (imageTag != null) {
          myImageTag = imageTag;
        }

        String error = item.getError();
        String stream = item.getStream();
        String status = item.getStatus();

        if (error != null) {
          // Kept so that waitFor throws once the stream closes; the build output itself keeps
          // being logged.
          myError = error;

          String errorMessage = error;
          ResponseItem.ErrorDetail errorDetail = item.getErrorDetail();
          if (errorDetail != null) {
            // When a detail is present, its text replaces the plain error text in the log line.
            errorMessage = errorDetail.toString();
          }
          myLoggingHandler.println("Error: " + errorMessage);
        }
        if (stream != null) {
          myLoggingHandler.println(stream);
        }

        // Example: status "Downloading" with progress "[==>  ]" logs "Status: Downloading
        // Progress: [==>  ]"; progress without a status logs a line starting with " Progress:".
        StringBuilder statusLine = new StringBuilder();
        if (status != null) {
          statusLine.append("Status: ");
          statusLine.append(status);
        }
        String progress = item.getProgress();
        if (progress != null) {
          statusLine.append(" Progress: ");
          statusLine.append(progress);
        }
        if (statusLine.length() != 0) {
          myLoggingHandler.println(statusLine.toString());
        }
      }
    }

    private String getImageTag(BuildResponseItem item) {
      // Items marked as errors never yield a tag, even if their stream text contains the phrase.
      if (item.isErrorIndicated()) return null;

      // Example: the stream text "Successfully tagged myapp:latest\n" becomes "myapp:latest" once
      // the phrase is removed and the rest trimmed.
      String TAGGED_MESSAGE = "Successfully tagged";
      return Optional.ofNullable(item.getStream())
        .filter(s -> s.contains(TAGGED_MESSAGE))
        .map(s -> s.replace(TAGGED_MESSAGE, ""))
        .map(String::trim)
        .orElse(null);
    }

    @Override
    public void onError(Throwable throwable) {
      synchronized (myMutex) {
        // If the throwable has no message, myError stays null and waitFor returns without
        // throwing.
        myError = throwable.getMessage();
        doClose();
      }
    }

    @Override
    public void onComplete() {
      // doClose takes the mutex itself, so no extra locking is needed here.
      doClose();
    }

    @Override
    public void close() throws IOException {
      doClose();
    }

    private void doClose() {
      synchronized (myMutex) {
        myClosed = true;
        myMutex.notifyAll();
      }
    }

    @SuppressWarnings("WeakerAccess")
    public void waitFor() throws ApiTaskException {
      synchronized (myMutex) {
        try {
          // The loop rechecks the flag, so a spurious wakeup does not end the wait early.
          while (!myClosed) {
            myMutex.wait();
          }
        }
        catch (InterruptedException e) {
          // An interrupt ends the wait; it is only logged, and the error check below still runs.
          getLogger().debugEx(e);
        }

        if (myError != null) {
          throw new ApiTaskException(myError);
        }
      }
    }
  }

  @Override
  protected void setupContainerConfig(CreateContainerCmd target) {
    super.setupContainerConfig(target);

    // The resolved ID replaces whatever image the base class set, so the container uses exactly
    // the built or found image.
    if (myImageId != null) {
      target.withImage(myImageId);
    }
  }

  /**
   * Template for a deployment: the subclass prepares the command config and image and supplies the
   * container name, and this class removes any earlier container, creates the new one and starts
   * it.
   */
  private abstract class DeployTask {
    public ContainerUpdateResult deploy() throws IOException, ApiTaskException {
      // Must come first, because it fills myImageId and the command config that every later step
      // reads.
      String containerName = doPrepareDeploy();

      ContainerUpdateResultImpl deployResult = new ContainerUpdateResultImpl(myImageId);

      // A build-only deployment returns here with just the image ID in the result.
      if (myConfig.isBuildImageOnly()) {
        return deployResult;
      }

      String oldContainerId = findPreviousContainer();
      if (oldContainerId != null) {
        myLoggingHandler.println("Existing container found: " + oldContainerId + ", removing...");

        // Force removal also covers a running container, and it happens before creation so the new
        // container can take the same name.
        getClient().removeContainerCmd(oldContainerId)
          .withForce(Boolean.TRUE)
          .exec();

        deployResult.setRemovedContainerId(oldContainerId);
      }

      myLoggingHandler.println("Creating container...");
      CreateContainerCmd createContainerCmd = getClient().createContainerCmd(myImageId);

      if (containerName != null) {
        createContainerCmd.withName(containerName);
      }

      CreateContainerCmdConfig cmdConfig = getContainerCmdConfig();

      // Values from the deployment settings and from the parsed command config are merged into the
      // create command, with binds expanded by prepareBinds.
      CreateContainerCmdValueTransfers.createMergeForDeploy(DockerAgentDeploymentImpl.this::prepareBinds)
        .mergeWithPriority(getPriorityConfig(), cmdConfig, createContainerCmd);

      // Runs after the merge, so the image ID it sets is the final one.
      setupContainerConfig(createContainerCmd);

      if (myLoggingHandler.isTtySupported()) {
        createContainerCmd.withTty(Boolean.TRUE);
      }

      CreateContainerResponse createContainerResponse = createContainerCmd.exec();
      String containerId = createContainerResponse.getId();
      // Passed through the subclass hook to the outer object before the start step uses it.
      setContainerId(containerId);

      final String[] warnings = createContainerResponse.getWarnings();
      if (warnings != null) {
        for (String warning : warnings) {
          myLoggingHandler.println("Warning: " + warning);
        }
      }

      if (!myConfig.isCreateContainerOnly()) {
        // Attaching needs both stdin flags set; a null flag counts as false, so attachStdin=true
        // with stdinOpen=null shows the log instead.
        boolean attach = safeValueOf(cmdConfig.isAttachStdin())
                         && safeValueOf(cmdConfig.isStdinOpen());
        startContainer(containerId, containerName, attach);
      }
      return deployResult;
    }

    private void startContainer(@NotNull String containerId,
                                @Nullable String containerName,
                                boolean attach) throws IOException, ApiTaskException {
      myLoggingHandler.println("Container Id: " + containerId);

      // With no configured name, the name Docker assigned is fetched by inspecting the container
      // so it can be logged.
      if (containerName == null || containerName.isEmpty()) {
        InspectContainerResponse inspectResponse = getClient().inspectContainerCmd(containerId).exec();
        if (inspectResponse != null && inspectResponse.getName() != null) {
          containerName = inspectResponse.getName();
        }
      }
      String containerMessageSuffix = safeQuote(containerName);
      myLoggingHandler.println("Container name: " + containerMessageSuffix);

      // The attach or log stream is opened before the start command is sent.
      if (attach) {
        myLoggingHandler.println("Attaching to container " + containerMessageSuffix + "...");
        doAttach(containerId, myLoggingHandler);
      }
      else {
        doShowLog(containerId, myLoggingHandler);
      }

      myLoggingHandler.println("Starting container " + containerMessageSuffix);
      StartContainerCmd startContainerCmd = getClient().startContainerCmd(containerId);
      startContainerCmd.exec();
    }

    @Nullable
    private String findPreviousContainer() {
      // A configured name takes precedence over the run-configuration label; with neither, null is
      // returned and nothing is removed.
      Predicate<Container> condition = null;

      String containerName = myConfig.getContainerName();
      if (containerName != null && containerName.length() > 0) {
        condition = withContainerName(containerName);
      }
      else if (myConfig.getLabels() != null){
        condition = Stream.of(myConfig.getLabels())
          .filter(l -> "com.intellij.docker.source.run.configuration".equals(l.getKey()))
          .findAny()
          .map(label -> withLabel("com.intellij.docker.source.run.configuration", label.getValue()))
          .orElse(null);
      }

      if (condition == null) {
        return null;
      }

      // Stopped containers are included; if several match, findAny picks one.
      return getClient().listContainersCmd()
               .withShowAll(Boolean.TRUE)
               .exec()
               .stream()
               .filter(condition)
               .findAny()
               .map(Container::getId)
               .orElse(null);
    }

    protected abstract void setContainerId(String containerId);

    protected abstract String doPrepareDeploy() throws IOException, ApiTaskException;

    protected abstract CreateContainerCmdConfig getContainerCmdConfig();

    protected abstract DockerAgentContainerConfigImpl getPriorityConfig();

    /**
     * Example: "web" becomes "'web'", and null becomes "".
     */
    private String safeQuote(String text) {
      return text == null ? "" : "'" + text + "'";
    }
  }

  /**
   * Deploys one container, taking its command config from an optional JSON file plus custom run
   * options, and its image from a pull or a build chosen by the source type.
   */
  private class SingleDeployTask extends DeployTask {
    private CreateContainerCmdConfig myContainerCmdConfig;
    private final DockerAgentSourceType mySourceType;

    SingleDeployTask(DockerAgentSourceType sourceType) {
      mySourceType = sourceType;
    }

    @Override
    protected String doPrepareDeploy() throws IOException, ApiTaskException {
      String configJSON = myConfig.getJSON();

      CreateContainerCmdConfig cmdConfig;

      if (configJSON == null) {
        cmdConfig = new CreateContainerCmdConfig();
      }
      else {
        // The JSON value is used as a file path to read the command config from.
        cmdConfig = new CreateContainerCmdConfigJsonReader().readFromFile(new File(configJSON));
      }
      // Run CLI options are parsed on top of the JSON config, or on top of an empty one.
      applyCustomRunCliOptions(cmdConfig);

      myContainerCmdConfig = cmdConfig;

      if (mySourceType == DockerAgentSourceType.IMAGE) {
        myImageId = pullImageIfNeeded();
      }
      else {
        buildImage();
      }
      return myConfig.getContainerName();
    }

    private void applyCustomRunCliOptions(CreateContainerCmd cmd) throws ApiTaskException {
      String[] cliOptions = myConfig.getCustomRunOptions();
      if (cliOptions == null) {
        return;
      }
      // Relative paths in the options resolve against the custom context folder, or else against
      // the Dockerfile's folder.
      File context = myConfig.getCustomContextFolder();
      if (context == null && myConfig.getFile() != null) {
        context = myConfig.getFile().getParentFile();
      }

      DockerRunCliParser parser = new DockerRunCliParser();
      if (context != null) {
        parser.setContextFolder(context);
      }
      parser.parse(cmd, cliOptions);
    }

    @Override
    protected CreateContainerCmdConfig getContainerCmdConfig() {
      return myContainerCmdConfig;
    }

    @Override
    protected DockerAgentContainerConfigImpl getPriorityConfig() {
      return new DockerAgentContainerConfigImpl(myConfig);
    }

    @Override
    protected void setContainerId(String containerId) {
      DockerAgentDeploymentImpl.this.setContainerId(containerId);
    }

    /**
     * Looks for a local image by ID prefix or, for non-sha256 references, by repo tag; only a tag
     * reference that is missing locally is pulled, and the image list is checked again afterwards.
     */
    private String pullImageIfNeeded() throws ApiTaskException {
      final String imageTagOrId = myConfig.getImageTag();
      // Example: both "sha256:abc123" and "abc1" match an image whose ID is "sha256:abc123ef",
      // because both sides lose the prefix before the prefix test.
      Predicate<Image> filter = idStartsWith(imageTagOrId);
      final DockerRepoTag tag;
      if (imageTagOrId.startsWith("sha256:")) {
        tag = null;
      }
      else {
        tag = DockerRepoTag.fromString(imageTagOrId);
        filter = filter.or(img -> tag.matchesOneOfRepoTags(img.getRepoTags()));
      }

      Image localImage = findImageLocally(filter);

      if (localImage != null) {
        return localImage.getId();
      }

      if (tag == null) {
        // A sha256 reference that is not found locally is returned as given, with no pull.
        return imageTagOrId;
      }

      myLoggingHandler.println(MessageFormat.format("Unable to find image ''{0}'' locally", tag.getFullyQualifiedReference()));

      // The pull endpoint has no auth config; its repository and tag come from the parsed
      // reference.
      DockerAgentRepositoryConfig endpoint = new DockerAgentRepositoryConfig() {
        @Override
        public DockerAuthConfig getAuthConfig() {
          return null;
        }

        @NotNull
        @Override
        public String getQualifiedRepository() {
          return tag.getQualifiedRepository();
        }

        @Override
        public String getTag() {
          return tag.getTagNotNull();
        }
      };

      class PullCallback implements DockerAgentProgressCallback {
        private volatile String myErrorMessage;

        @Override
        public void step(String status, long current, long total) {
          // A total of zero means the size is unknown, so only the status is logged; otherwise,
          // for example, "Downloading 512/2048".
          if (total != 0) {
            myLoggingHandler.println(status + " " + current + "/" + total);
          }
          else {
            myLoggingHandler.println(status);
          }
        }

        @Override
        public void succeeded(String message) {
          myLoggingHandler.println(message);
        }

        @Override
        public void failed(String message) {
          myErrorMessage = message;
          myLoggingHandler.println(message);
        }

        public void rethrowError() throws ApiTaskException {
          if (myErrorMessage != null) {
            throw new ApiTaskException(myErrorMessage);
          }
        }
      }

      PullCallback callback = new PullCallback();

      OngoingProcess process = getAgent().pullImage(endpoint, callback);
      // Waits for the pull to finish; pull failures arrive through failed(), which rethrowError
      // turns into an exception.
      process.await();

      callback.rethrowError();

      // The list is searched again to get the local ID of the newly pulled image.
      localImage = findImageLocally(filter);

      if (localImage == null) {
        throw new ApiTaskException("No such image " + tag.getFullyQualifiedReference());
      }

      return localImage.getId();
    }

    private Image findImageLocally(Predicate<Image> filter) {
      List<Image> images = getClient().listImagesCmd().withShowAll(Boolean.TRUE).exec();

      if (images != null && !images.isEmpty()) {
        // The first image found to match is returned, or null when none matches.
        return images.stream().filter(filter).findAny().orElse(null);
      }
      else {
        return null;
      }
    }
  }

  private static boolean safeValueOf(@Nullable Boolean bool) {
    return bool != null && bool;
  }

  private static Predicate<Container> withContainerName(@NotNull String name) {
    // Docker reports container names with a leading slash, so "web" is matched as "/web".
    final String searchPattern = name.startsWith("/") ? name : ("/" + name);
    return container -> {
      String[] containerNames = container.getNames();
      return containerNames != null && Arrays.asList(containerNames).contains(searchPattern);
    };
  }

  private static Predicate<Container> withLabel(@NotNull String label, @NotNull String value) {
    return container -> {
      Map<String, String> allLabels = container.getLabels();
      // A container matches only when the label exists and its value equals the given one.
      return allLabels != null && value.equals(allLabels.get(label));
    };
  }

  private static Predicate<Image> idStartsWith(@NotNull String idOrTag) {
    return img -> ((img.getId() != null) && trimShaPrefix(img.getId()).startsWith(trimShaPrefix(idOrTag)));
  }

  private static String trimShaPrefix(@NotNull String imageId) {
    // Image ids may carry a "sha256:" prefix; strip it before comparing.
    return imageId.startsWith("sha256:") ? imageId.substring("sha256:".length()) : imageId;
  }

  /**
   * Pairs a build command with an optional cleanup action that deletes a Dockerfile copied into a
   * custom context; execBuildImage runs it in a finally block, and buildImage runs it when
   * configuration fails.
   */
  private static class BuildImageCmdWithCleanup {
    private final BuildImageCmd myCmd;
    private final Runnable myCleanup;

    public static BuildImageCmdWithCleanup forConfig(@NotNull DockerClient client, @NotNull DockerAgentDeploymentConfig config)
      throws IOException, ApiTaskException {

      File file = config.getFile();
      // For an archive, the file's stream is sent as the whole build context.
      if (config.isFileArchive()) {
        return new BuildImageCmdWithCleanup(client.buildImageCmd(new FileInputStream(file)));
      }

      File customContextFolder = config.getCustomContextFolder();
      // Without a Dockerfile of its own, the context folder's Dockerfile is built.
      if (customContextFolder != null && file == null) {
        return new BuildImageCmdWithCleanup(client.buildImageCmd(customContextFolder));
      }
      // A Dockerfile outside the custom context folder is copied into it under the same name, and
      // the build refuses to overwrite an existing file there.
      if (customContextFolder != null && !customContextFolder.equals(file.getParentFile())) {
        Path copiedDockerfile = customContextFolder.toPath().resolve(file.getName());
        if (copiedDockerfile.toFile().exists()) {
          throw new IOException("Dockerfile already exist in context folder " + copiedDockerfile + ", can't copy from " + file);
        }
        Files.copy(file.toPath(), copiedDockerfile);
        Runnable cleanupCopiedDockerfile = () -> {
          try {
            Files.delete(copiedDockerfile);
          }
          catch (IOException ignored) {
          }
        };
        BuildImageCmd cmd = client
          .buildImageCmd()
          .withBaseDirectory(customContextFolder)
          .withDockerfile(copiedDockerfile.toFile());
        return new BuildImageCmdWithCleanup(cmd, cleanupCopiedDockerfile);
      }


      // Used when there is no custom folder, or when the custom folder is the Dockerfile's own
      // parent.
      return new BuildImageCmdWithCleanup(client.buildImageCmd(file));
    }

    private BuildImageCmdWithCleanup(@NotNull BuildImageCmd wrappedCmd) {
      this(wrappedCmd, null);
    }

    private BuildImageCmdWithCleanup(@NotNull BuildImageCmd wrappedCmd, @Nullable Runnable cleanup) {
      myCmd = wrappedCmd;
      myCleanup = cleanup;
    }

    public void withTag(@Nullable String tag) {
      if (tag != null) {
        // Only a non-null tag is set, as the single tag of the build.
        myCmd.withTags(Collections.singleton(tag));
      }
    }

    public void withBuildArgs(@Nullable DockerEnvVar[] args) {
      if (args == null) return;

      for (DockerEnvVar next : args) {
        String nextName = next.getName();
        // Entries with a null or empty name are skipped; the rest become build arguments.
        if (nextName != null && nextName.length() != 0) {
          myCmd.withBuildArg(nextName, next.getValue());
        }
      }
    }

    public void withCliOptions(String[] cliOptions) throws ApiTaskException {
      if (cliOptions == null) return;

      DockerBuildCliParser parser = new DockerBuildCliParser();
      parser.parse(myCmd, cliOptions);
    }

    public void execBuildImage(@NotNull BuildCallback buildCallback) throws ApiTaskException, IOException {
      try {
        // exec returns the callback it was given, and waitFor then blocks until the stream closes;
        // the finally block deletes any copied Dockerfile whether the build succeeds or fails.
        buildCallback = myCmd.exec(buildCallback);
        buildCallback.waitFor();
      }
      finally {
        cleanup();
      }
    }

    private void cleanup() {
      if (myCleanup != null) {
        myCleanup.run();
      }
    }
  }
}

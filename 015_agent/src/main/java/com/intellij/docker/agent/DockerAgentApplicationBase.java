/*
 * Implements the shared Docker operations of an agent application on top of the docker-java client
 * from a DockerAgentContext: container lifecycle, inspection, exec, attach, log streaming, image
 * push and container replacement. Each public operation puts its client call in the doPerform
 * method of an ApiTaskBase or StateChangeTaskBase, built with the context's error handler or one
 * passed in, and runs it with perform(). The container ID and label fields are the state that most
 * operations read; setContainerId is the only setter of the ID, and updateContainer uses it to
 * point the object at the replacement container. Log, attach and exec output is fed through piped
 * streams into LogPipe or TerminalPipe objects that the context's log manager starts listening to
 * under a name built from the container ID.
 */
package com.intellij.docker.agent;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.github.dockerjava.api.DockerClient;
import com.github.dockerjava.api.command.AttachContainerCmd;
import com.github.dockerjava.api.command.CreateContainerCmd;
import com.github.dockerjava.api.command.CreateContainerResponse;
import com.github.dockerjava.api.command.ExecCreateCmd;
import com.github.dockerjava.api.command.ExecCreateCmdResponse;
import com.github.dockerjava.api.command.ExecStartCmd;
import com.github.dockerjava.api.command.InspectContainerResponse;
import com.github.dockerjava.api.command.LogContainerCmd;
import com.github.dockerjava.api.command.PushImageCmd;
import com.github.dockerjava.api.command.StartContainerCmd;
import com.github.dockerjava.api.command.TagImageCmd;
import com.github.dockerjava.api.command.TopContainerResponse;
import com.github.dockerjava.api.exception.NotModifiedException;
import com.github.dockerjava.api.model.Bind;
import com.github.dockerjava.api.model.Container;
import com.github.dockerjava.api.model.ExposedPort;
import com.github.dockerjava.api.model.Frame;
import com.github.dockerjava.api.model.Ports;
import com.github.dockerjava.api.model.StreamType;
import com.github.dockerjava.core.command.AttachContainerResultCallback;
import com.github.dockerjava.core.command.ExecStartResultCallback;
import com.github.dockerjava.core.command.WaitContainerResultCallback;
import com.intellij.docker.agent.settings.DockerAgentContainerConfig;
import com.intellij.docker.agent.settings.DockerAgentContainerInspection;
import com.intellij.remoteServer.agent.util.CloudAgentErrorHandler;
import com.intellij.remoteServer.agent.util.CloudAgentLogger;
import com.intellij.remoteServer.agent.util.CloudAgentLoggingHandler;
import com.intellij.remoteServer.agent.util.log.LogPipe;
import com.intellij.remoteServer.agent.util.log.LogPipeBase;
import com.intellij.remoteServer.agent.util.log.LogPipeProvider;
import com.intellij.remoteServer.agent.util.log.TerminalPipe;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base class for {@link DockerAgentApplication} implementations
 */
public abstract class DockerAgentApplicationBase implements DockerAgentApplication {
  /**
   * Shared by every instance; its debug level also decides whether DockerLogPipe traces each
   * frame.
   */
  private static final @NotNull Logger LOG = Logger.getLogger("#com.intellij.docker.DockerServerRuntimeInstance");

  /**
   * Supplies the client, error handler, logger, agent and log manager that every operation uses.
   */
  private final @NotNull DockerAgentContext myContext;

  /**
   * Set only through setContainerId; operations that address a container pass this ID (through
   * getContainerId) to the client.
   */
  private String myContainerId;
  private Map<String, String> myContainerLabels;

  public DockerAgentApplicationBase(final @NotNull DockerAgentContext context) {
    myContext = context;
  }

  protected final @NotNull DockerClient getClient() {
    return myContext.getClient();
  }

  protected final @NotNull CloudAgentErrorHandler getErrorHandler() {
    return myContext.getErrorHandler();
  }

  protected final @NotNull CloudAgentLogger getLogger() {
    return myContext.getLogger();
  }

  protected final @NotNull DockerAgent getAgent() {
    return myContext.getAgent();
  }

  @Override
  public String getContainerId() {
    return myContainerId;
  }

  /**
   * Replaces the container ID of this application.
   *
   * @param containerId new container id
   */
  protected void setContainerId(final String containerId) {
    myContainerId = containerId;
  }

  @Override
  public final Map<String, String> getContainerLabels() {
    return myContainerLabels;
  }

  protected void setContainerLabels(@Nullable final Map<String, String> containerLabels) {
    // Keeps a private copy, so later changes to the caller's map do not show through; null clears
    // the labels.
    myContainerLabels = containerLabels == null ? null : new HashMap<>(containerLabels);
  }

  @Override
  public void startContainer() {
    // Runs as a state change, so a not-modified reply from Docker (for example, the container is
    // already running) is rethrown with a readable message.
    new StateChangeTaskBase(getErrorHandler()) {
      @Override
      protected void doPerformStateChange() throws IOException, ApiTaskException {
        getClient().startContainerCmd(getContainerId()).exec();
      }
    }.perform();
  }

  @Override
  public void stopContainer() {
    stopContainerImmediate(getErrorHandler());
  }

  @Override
  public void stopContainerImmediate(final @NotNull CloudAgentErrorHandler errorHandler) {
    // Uses the given handler instead of the context's one, which lets callers such as the exec
    // cancel path choose how failures are reported.
    new StateChangeTaskBase(errorHandler) {
      @Override
      protected void doPerformStateChange() throws IOException, ApiTaskException {
        getClient().stopContainerCmd(getContainerId()).exec();
      }
    }.perform();
  }

  public void killContainer(final @NotNull CloudAgentErrorHandler errorHandler) {
    new StateChangeTaskBase(errorHandler) {
      @Override
      protected void doPerformStateChange()  {
        getClient().killContainerCmd(getContainerId()).exec();
      }
    }.perform();
  }

  @Override
  public void deleteContainer() {
    new ApiTaskBase<Object>(getErrorHandler()) {
      @Override
      protected Object doPerform() throws IOException, ApiTaskException {
        // Force removal also removes a running container; the local container ID field keeps its
        // old value afterwards.
        getClient().removeContainerCmd(getContainerId()).withForce(true).exec();
        return null;
      }
    }.perform();
  }

  public void deleteContainerWithVolumes() {
    new ApiTaskBase<Object>(getErrorHandler()) {
      @Override
      protected Object doPerform() throws IOException, ApiTaskException {
        // Also removes the anonymous volumes attached to the container.
        getClient().removeContainerCmd(getContainerId()).withForce(true).withRemoveVolumes(true).exec();
        return null;
      }
    }.perform();
  }

  public void deleteImage() {
    new ApiTaskBase<Object>(getErrorHandler()) {
      @Override
      protected Object doPerform() throws IOException, ApiTaskException {
        // Forced, so the image is removed even when it has several tags or is in use by stopped
        // containers.
        getClient().removeImageCmd(getImageId()).withForce(true).exec();
        return null;
      }
    }.perform();
  }

  public String createContainer() {
    return new ApiTaskBase<String>(getErrorHandler()) {
      @Override
      protected String doPerform() throws IOException, ApiTaskException {
        // The container is created with only the image set, so none of the settings of an existing
        // container are carried over.
        CreateContainerCmd createContainerCmd = getClient().createContainerCmd(getImageId());
        CreateContainerResponse createContainerResponse = createContainerCmd.exec();
        String containerId = createContainerResponse.getId();

        StartContainerCmd startContainerCmd = getClient().startContainerCmd(containerId);
        startContainerCmd.exec();

        // The new ID is returned to the caller but not stored with setContainerId, so this object
        // keeps addressing its previous container.
        return containerId;
      }
    }.perform();
  }

  /**
   * Hook for subclasses to rewrite volume binds before they go into a container configuration;
   * used by inspect and updateContainer, and returns the array unchanged here.
   */
  protected Bind[] prepareBinds(Bind[] binds) {
    return binds;
  }

  @Override
  public String getWebUrl() {
    throw new UnsupportedOperationException();
  }

  @Override
  public void showLog(final @NotNull CloudAgentLoggingHandler loggingHandler) {
    new ApiTaskBase<Object>(getErrorHandler()) {
      @Override
      protected Object doPerform() throws IOException, ApiTaskException {
        doShowLog(getContainerId(), loggingHandler);
        return null;
      }
    }.perform();
  }

  protected void doShowLog(final String containerId, final @NotNull CloudAgentLoggingHandler loggingHandler) throws IOException, ApiTaskException {
    // Building the pipe already opens the followed log stream, before the log manager starts
    // listening.
    final DockerLogPipe logPipe = new DockerLogPipe(myContext, containerId, loggingHandler);
    // The provider ignores the deployment name and always hands back the same single pipe
    // instance.
    myContext.getLogManager().startListeningLog(containerId, new LogPipeProvider() {
      @Override
      public List<? extends LogPipe> createLogPipes(final String deploymentName) {
        return Collections.singletonList(logPipe);
      }
    });
  }

  @Override
  public String computeInspectJson() {
    return new ApiTaskBase<String>(getErrorHandler()) {
      @Override
      protected String doPerform() throws IOException, ApiTaskException {
        Object response;
        // A container ID takes priority: the image is inspected only when no container ID is set,
        // and with neither an ApiTaskException is thrown.
        if (getContainerId() != null) {
          response = getClient().inspectContainerCmd(getContainerId()).exec();
        }
        else if (getImageId() != null) {
          response = getClient().inspectImageCmd(getImageId()).exec();
        }
        else {
          throw new ApiTaskException(new IllegalStateException("Can't inspect, neither image nor container"));
        }
        // Pretty-printed JSON of whichever response object docker-java returned, so the fields
        // follow that library's model classes.
        ObjectMapper objectMapper = new ObjectMapper();
        String responseJson = objectMapper.writerWithDefaultPrettyPrinter().writeValueAsString(response);
        assert responseJson != null;
        return responseJson;
      }
    }.perform();
  }

  @Override
  public DockerAgentContainerInspection inspect() {
    return new ApiTaskBase<DockerAgentContainerInspection>(getErrorHandler()) {
      @Override
      protected DockerAgentContainerInspection doPerform() throws IOException, ApiTaskException {
        InspectContainerResponse inspectResponse = getClient().inspectContainerCmd(getContainerId()).exec();
        // Turns the inspect response into the shape of a create command, so the result describes
        // how to recreate the container.
        CreateContainerCmdInspection inspection = new CreateContainerCmdInspection(inspectResponse);
        CreateContainerCmdConfig cmdConfig = new CreateContainerCmdConfig();

        // respect the originally given name, if specified.
        String containerName = inspectResponse.getName();
        if (containerName != null) {
          cmdConfig.withName(containerName);
        }

        // Copies values from the inspection into cmdConfig, with binds passed through prepareBinds
        // on the way.
        CreateContainerCmdValueTransfers.
          createContainerCmdValueTransfer(binds -> prepareBinds(binds)).
          transferFromTo(inspection, cmdConfig);

        // Pairs the reconstructed create settings with the container's current state from the same
        // inspect call.
        return new DockerAgentContainerInspectionImpl(cmdConfig, inspectResponse.getState());
      }
    }.perform();
  }

  @Override
  public String computeProcessesJson() {
    return new ApiTaskBase<String>(getErrorHandler()) {
      @Override
      protected String doPerform() throws IOException, ApiTaskException {
        // Equivalent of docker top; the process table is returned as pretty-printed JSON.
        TopContainerResponse response = getClient().topContainerCmd(getContainerId()).exec();
        ObjectMapper objectMapper = new ObjectMapper();
        return objectMapper.writerWithDefaultPrettyPrinter().writeValueAsString(response);
      }
    }.perform();
  }

  @Override
  public void attach(final @NotNull CloudAgentLoggingHandler loggingHandler) {
    new ApiTaskBase<Object>(getErrorHandler()) {
      @Override
      protected Object doPerform() throws IOException, ApiTaskException {
        doAttach(getContainerId(), loggingHandler);
        return null;
      }
    }.perform();
  }

  protected void doAttach(final @NotNull String containerId, final @NotNull CloudAgentLoggingHandler loggingHandler)
    throws IOException, ApiTaskException {

    // The pipe's constructor already starts the attach call, so the container streams are hooked
    // up before the log manager listens.
    doAttachPipe(containerId, new DocketAttachHijackPipe(containerId, loggingHandler));
  }

  private void doAttachPipe(final String containerId, final LogPipeBase attachPipe)
    throws IOException, ApiTaskException {

    // The " attach" suffix keeps this listener's name apart from the plain log listener that uses
    // the bare container ID.
    myContext.getLogManager().startListeningLog(containerId + " attach", new LogPipeProvider() {
      @Override
      public List<? extends LogPipeBase> createLogPipes(final String deploymentName) {
        return Collections.singletonList(attachPipe);
      }
    });
  }

  @Override
  public OngoingProcess exec(final @NotNull CloudAgentLoggingHandler loggingHandler, final @NotNull String[] command,
                             final @NotNull String logName) {
    return new ApiTaskBase<OngoingProcess>(getErrorHandler()) {
      @Override
      protected OngoingProcess doPerform() throws IOException, ApiTaskException {
        return doExec(loggingHandler, command, logName);
      }
    }.perform();
  }

  protected OngoingProcess doExec(final @NotNull CloudAgentLoggingHandler loggingHandler, final @NotNull String[] command,
                                  final @NotNull String logName) throws IOException, ApiTaskException {
    // Creating the pipe starts the exec instance straight away, wiring its stdin, stdout and
    // stderr to the pipe.
    final DockerExecPipe execPipe = new DockerExecPipe(loggingHandler, command, logName);
    // Listener name is the container ID, " exec" and each command part after a space; for ID "abc"
    // and command {"ls", "-l"} it is "abc exec ls -l".
    StringBuilder id = new StringBuilder();
    id.append(getContainerId());
    id.append(" exec");
    for (String commandPart : command) {
      id.append(" ");
      id.append(commandPart);
    }
    myContext.getLogManager().startListeningLog(id.toString(), new LogPipeProvider() {
      @Override
      public List<? extends LogPipeBase> createLogPipes(final String deploymentName) {
        return Collections.singletonList(execPipe);
      }
    });
    // The returned handle controls the whole container, not just the exec instance.
    return new OngoingProcessBase(getLogger()) {
      @Override
      public void cancel() {
        // Cancelling stops the container itself, which also ends the exec process inside it.
        stopContainerImmediate(getErrorHandler());
      }

      @Override
      public void await() {
        // Waits for the container to exit, not for the exec command to finish.
        waitForExitImmediate(getErrorHandler());
      }
    };
  }

  public OngoingProcess pushImage(final @NotNull DockerAgentRepositoryConfig repositoryConfig,
                                  final @NotNull DockerAgentProgressCallback progressCallback) {
    return new ApiTaskBase<OngoingProcess>(getErrorHandler()) {
      @Override
      protected OngoingProcess doPerform() throws IOException, ApiTaskException {
        // The qualified repository and tag from the config are used both for tagging the local
        // image and for the push.
        String repository = repositoryConfig.getQualifiedRepository();
        String tag = repositoryConfig.getTag();
        // Tags the image only when its repo tags do not already hold the qualified tag, so pushing
        // the same target twice does not re-tag.
        if (!hasImageTag()) {
          TagImageCmd tagImageCmd = getClient().tagImageCmd(getImageId(), repository, tag);
          tagImageCmd.exec();
        }
        PushImageCmd pushImageCmd = getClient().pushImageCmd(repository);
        DockerAuthConfig customAuthConfig = repositoryConfig.getAuthConfig();
        if (customAuthConfig != null) {
          // Custom credentials are set only when the config provides them; otherwise the push goes
          // without an explicit auth config.
          pushImageCmd.withAuthConfig(new AuthConfigEx(customAuthConfig));
        }
        if (tag != null) {
          pushImageCmd.withTag(tag);
        }
        // docker-java's exec returns the callback it was given, so the cast works only because
        // PushImageResultCallbackImpl is an OngoingProcess; progress is reported through that
        // callback.
        return (OngoingProcess)pushImageCmd.exec(
          new PushImageResultCallbackImpl(progressCallback, getLogger(), repositoryConfig.getQualifiedTag()));
      }

      private boolean hasImageTag() {
        return Arrays.asList(getImageRepoTags()).contains(repositoryConfig.getQualifiedTag());
      }
    }.perform();
  }

  public ContainerUpdateResult updateContainer(final @NotNull DockerAgentContainerConfig config) {
    return new ApiTaskBase<ContainerUpdateResult>(getErrorHandler()) {
      @Override
      protected ContainerUpdateResult doPerform() throws IOException, ApiTaskException {
        // Must happen before the removal below, because the old container's settings are read from
        // this response to build the new one.
        InspectContainerResponse inspectResponse = getClient().inspectContainerCmd(getContainerId()).exec();
        ContainerUpdateResultImpl result = new ContainerUpdateResultImpl(getImageId());

        String oldContainerId = getContainerId();
        // The old ID is recorded before removal so the result names the removed container even if
        // a later step fails.
        result.setRemovedContainerId(oldContainerId);
        // Force removal frees the container name so the replacement can reuse it.
        getClient().removeContainerCmd(oldContainerId).withForce(Boolean.TRUE).exec();

        CreateContainerCmdInspection inspection = new CreateContainerCmdInspection(inspectResponse);
        CreateContainerCmd createContainerCmd = getClient().createContainerCmd(getImageId());

        // respect the originally given name, if specified.
        String containerName = inspectResponse.getName();
        if (containerName != null) {
          createContainerCmd.withName(containerName);
        }

        // Merges the user's new config with the inspected settings, the config taking priority,
        // into the create command.
        CreateContainerCmdValueTransfers.
          createMergeForUpdate(binds -> prepareBinds(binds)).
          mergeWithPriority(new DockerAgentContainerConfigImpl(config), inspection, createContainerCmd);
        // Must run after the merge so it sees the final host config and port bindings.
        setupContainerConfig(createContainerCmd);

        CreateContainerResponse createContainerResponse = createContainerCmd.exec();
        String containerId = createContainerResponse.getId();
        // From here on this object addresses the new container.
        setContainerId(containerId);

        // The new container is started unless the status returned by getContainerStatus counts as
        // stopped for DockerUtil.isStoppedStatus.
        if (!DockerUtil.isStoppedStatus(getContainerStatus())) {
          getClient().startContainerCmd(containerId).exec();
        }

        // The created container ID reaches the result only through setNewAgentApplication, so if
        // the lookup finds nothing getCreatedContainerId stays null although a container was
        // created.
        DockerAgentApplication newAgentApplication = findContainer(containerId);
        if (newAgentApplication != null) {
          result.setNewAgentApplication(newAgentApplication);
        }
        return result;
      }
    }.perform();
  }

  protected void setupContainerConfig(CreateContainerCmd target) {
    // the OOM score adjustment is not carried over to the new container
    if (target.getHostConfig() != null && target.getHostConfig().getOomScoreAdj() != null) {
      target.getHostConfig().withOomScoreAdj(null);
    }
    // Runs after clearing the OOM setting; see exposeAllBoundPorts for how bound ports are added
    // to the exposed set.
    exposeAllBoundPorts(target);
  }

  public String getImageUser() {
    return new ApiTaskBase<String>(getErrorHandler()) {
      @Override
      protected String doPerform() throws IOException, ApiTaskException {
        // Reads the USER from the image config; the image is inspected on each call.
        return getClient().inspectImageCmd(getImageId()).exec().getConfig().getUser();
      }
    }.perform();
  }

  public InputStream copyArchiveFromContainer(final String sourceDirPath) {
    return new ApiTaskBase<InputStream>(getErrorHandler()) {
      @Override
      protected InputStream doPerform() throws IOException, ApiTaskException {
        // Returns the archive stream of the path as docker-java delivers it; the caller has to
        // read and close it.
        return getClient().copyArchiveFromContainerCmd(getContainerId(), sourceDirPath).exec();
      }
    }.perform();
  }

  public void copyArchiveToContainer(final String remoteDirPath, final String localDirPath) {
    new ApiTaskBase<Void>(getErrorHandler()) {
      @Override
      protected Void doPerform() throws IOException, ApiTaskException {
        // Uploads the host resource at localDirPath into remoteDirPath of the container; the
        // command's result is the Void that doPerform returns.
        return getClient().copyArchiveToContainerCmd(getContainerId())
          .withHostResource(localDirPath).withRemotePath(remoteDirPath).exec();
      }
    }.perform();
  }

  @Override
  public int waitForExit() {
    return waitForExitImmediate(getErrorHandler());
  }

  /**
   * Not wrapped in an ApiTaskBase, so client exceptions go straight to the caller; updateContainer
   * calls it from inside its own task.
   */
  protected final @Nullable DockerAgentApplication findContainer(final @NotNull String containerId) {
    List<Container> containers = getClient().listContainersCmd().withIdFilter(Collections.singletonList(containerId)).exec();
    // Only the first matching container is wrapped; an empty list gives null.
    return containers.isEmpty() ? null : new DockerAgentContainerImpl(myContext, containers.get(0));
  }

  @Override
  public int waitForExitImmediate(final @NotNull CloudAgentErrorHandler errorHandler) {
    return new ApiTaskBase<Integer>(errorHandler) {
      @Override
      protected Integer doPerform() throws IOException, ApiTaskException {
        // Blocks until the container stops and returns its exit status code.
        return getClient().waitContainerCmd(myContainerId).exec(new WaitContainerResultCallback()).awaitStatusCode();
      }
    }.perform();
  }

  /**
   * A container is opened for tcp connections only on the ports from the exposedPorts set, so a port binding
   * for a port missing from that set has no effect. If the port binding for a port is given, we enrich the
   * exposedPorts set with this port.
   *
   * @param cmd a command for container creation, modified by side-effect
   */
  protected static void exposeAllBoundPorts(CreateContainerCmd cmd) {
    // A command without exposed ports is treated as having an empty set.
    ExposedPort[] allExposed = Optional.ofNullable(cmd.getExposedPorts()).orElseGet(() -> new ExposedPort[0]);
    // Keyed by port number only, keeping insertion order; two entries with the same number but
    // different protocols collapse into the later one.
    Map<Integer, ExposedPort> exposedByPort = Stream.of(allExposed)
      .collect(
        Collectors.toMap(
          ExposedPort::getPort,
          Function.identity(),
          (oldValue, newValue) -> newValue,
          LinkedHashMap::new
        )
      );
    // Binding keys whose port number is not already exposed; with 80/tcp exposed and bindings for
    // 80 and 8080, only 8080 is picked.
    List<ExposedPort> notExposedWithBindings = Optional
      .ofNullable(cmd.getPortBindings())
      .map(Ports::getBindings)
      .orElse(Collections.emptyMap())
      .keySet()
      .stream()
      .filter(ep -> !exposedByPort.containsKey(ep.getPort()))
      .collect(Collectors.toList());
    // Leaves the command untouched when every bound port is already exposed.
    if (notExposedWithBindings.isEmpty()) return;
    List<ExposedPort> fixedExposed = new ArrayList<>();
    fixedExposed.addAll(exposedByPort.values());
    // Existing exposed ports come first, then the new ones; for the example above the result is
    // [80/tcp, 8080/tcp].
    fixedExposed.addAll(notExposedWithBindings);
    cmd.withExposedPorts(fixedExposed);
  }


  /**
   * Streams a container's log into a LogPipe: the followed log is read by a StreamCallbackBase,
   * whose frames are written into the reverse end of a pipe that the LogPipe reads through
   * createInputStream.
   */
  private static class DockerLogPipe extends LogPipe {
    private final @NotNull StreamCallbackBase<Frame> myStreamCallback;

    DockerLogPipe(final @NotNull DockerAgentContext context, final @NotNull String containerId,
                  final @NotNull CloudAgentLoggingHandler loggingHandler) throws IOException {
      super(containerId, "Log", context.getLogger(), loggingHandler);

      // Copies the debug level of the shared logger once, when the pipe is built.
      setLogDebugEnabled(LOG.isDebugEnabled());

      // Follows stdout and stderr together without timestamps, so both streams reach the same pipe
      // as plain payload bytes.
      LogContainerCmd logContainerCmd = context.getClient().logContainerCmd(containerId)
        .withFollowStream(true).withStdErr(true).withStdOut(true).withTimestamps(false);

      // Must be assigned before exec below, because frames can arrive as soon as the log command
      // runs.
      myStreamCallback = new StreamCallbackBase<Frame>(context.getLogger()) {

        @Override
        protected void onNextWrite(final @NotNull Frame item) throws IOException {
          if (isLogDebugEnabled()) {
            debug(this + ": onNextWrite: " + getDebugPacketContents(item));
          }
          // Once the pipe is closed the frame is dropped and the underlying channel is asked to
          // close, so the stream stops without writing to a closed pipe.
          if (isClosed()) {
            requestCloseChannel();
            return;
          }
          PipedOutputStream reverseOfInputStream = getReverseOfInputStream();
          reverseOfInputStream.write(item.getPayload());
          // Flushing after each frame lets the reading side see output as it arrives.
          reverseOfInputStream.flush();
        }

        @Override
        public void onComplete() {
          if (isLogDebugEnabled()) {
            debug(this + ": onComplete: has closeable " + hasChannelCloseable());
          }
          super.onComplete();
        }

        @Override
        public void onStart(final Closeable closeable) {
          if (isLogDebugEnabled()) {
            debug(this + ": onStart: closeable " + closeable);
          }
          super.onStart(closeable);
        }

        @Override
        public void close() throws IOException {
          if (isLogDebugEnabled()) {
            debug(this + ": close: requested");
          }
          // Closing the callback also closes the pipe if it is still open, so the reader is not
          // left waiting on a stream whose source is gone.
          super.close();

          DockerLogPipe pipe = DockerLogPipe.this;
          if (!pipe.isClosed()) {
            if (isLogDebugEnabled()) {
              debug(this + ": additionally closing the pipe");
            }
            pipe.close();
          }
        }

        @Override
        public boolean requestCloseChannel() {
          boolean result = super.requestCloseChannel();
          if (isLogDebugEnabled()) {
            debug(this + ": requestCloseChannel: requested: " + result);
          }

          return result;
        }

        @Override
        public String toString() {
          // Identity-hash form that keeps debug lines from different callbacks apart.
          return "StreamCallbackBase@" + Integer.toHexString(System.identityHashCode(this));
        }

        /**
         * @param packet frame whose payload is supposed to be interpreted as a text in general.
         *
         * @return string to be appended on denoting the contents of the {@code packet}. The returned string is of a form
         * <ul>
         *   <li>{@code <null>} in case of a {@code null} payload;
         *   <li>{@code [1 line]: <literal>} in case of a single fit-in-the-dump-threshold line;
         *   <li>{@code [1 line]: <start-prefix .... end-suffix>} in case of a single long line;
         *   <li>{@code [N lines]: <start-prefix .... end-suffix>} in case of multiple lines, where N stands for their number.
         * </ul>
         */
        private String getDebugPacketContents(Frame packet) {
          byte[] payload = packet.getPayload();
          // Builds a short summary for debug output. Example for one 60-character line: "[1 line]:
          // " followed by its first 25 characters, " .... " and its last 25 characters.
          if (payload == null) return "<null>";
          String contents = new String(payload, StandardCharsets.UTF_8);
          // Splits on each CR or LF; Java drops trailing empty pieces, so "ab\ncd\n" counts as 2
          // lines.
          String[] lines = contents.split("[\\r\\n]");
          final int DUMP_THRESHOLD = 25;
          if (lines.length >= 2) {
            String firstLine = lines[0];
            String lastLine = lines[lines.length - 1];
            return "[" +
                   lines.length +
                   " lines]: " +
                   firstLine.substring(0, Math.min(firstLine.length(), DUMP_THRESHOLD)) +
                   " .... " +
                   lastLine.substring(Math.max(0, lastLine.length() - DUMP_THRESHOLD));
          }

          // Lines shorter than 50 characters are shown whole; longer ones keep 25 characters from
          // each end.
          String theOnlyLine = contents.length() < 2 * DUMP_THRESHOLD
                               ? contents
                               : contents.substring(0, DUMP_THRESHOLD) +
                                 " .... " +
                                 contents.substring(contents.length() - DUMP_THRESHOLD);
          return "[1 line]: " + theOnlyLine;
        }

      };
      // Starts the followed log stream with the callback above; from here on frames flow into the
      // pipe.
      logContainerCmd.exec(myStreamCallback);
    }

    @Override
    public void close() {
      debug("about to be closed, thread will quit soon, requesting netty channel close");
      // The channel close is requested before the pipe itself closes, so the streaming thread
      // stops feeding a closed pipe.
      myStreamCallback.requestCloseChannel();
      super.close();
    }

    @Override
    protected InputStream createInputStream(String deploymentName) {
      // Ignores the deployment name; every caller gets the callback's input stream.
      return myStreamCallback.getInputStream();
    }
  }

  /**
   * Attaches to a running container's stdin, stdout and stderr and exposes them through the
   * terminal pipe's streams.
   */
  public class DocketAttachHijackPipe extends TerminalPipeBase {
    public DocketAttachHijackPipe(String containerId, final @NotNull CloudAgentLoggingHandler loggingHandler)
      throws IOException, ApiTaskException {
      super("Attached console", loggingHandler);

      AttachContainerCmd attachContainerCmd = getClient().attachContainerCmd(containerId)
        .withFollowStream(true).withStdErr(true).withStdOut(true).withStdIn(getReversedOutputStream());

      AttachContainerResultCallback attachContainerResultCallback = new AttachContainerResultCallback() {
        @Override
        public void close() throws IOException {
          // When the attach stream ends, the pipe is closed first so its readers get end of
          // stream.
          DocketAttachHijackPipe.this.close();
          super.close();
        }

        @Override
        public void onNext(Frame item) {
          try {
            // Stderr frames go to the stderr pipe; every other frame type goes to the pipe read as
            // the terminal's input.
            OutputStream stream = item.getStreamType() == StreamType.STDERR ? getReversedStderr() : getReversedInputStream();
            stream.write(item.getPayload());
          }
          catch (IOException e) {
            // A failed write is only logged at debug level and that frame is lost.
            DockerAgentApplicationBase.this.getLogger().debugEx(e);
          }
        }
      };
      attachContainerCmd.exec(attachContainerResultCallback);
    }
  }

  /**
   * Base for start, stop and kill tasks, where Docker answers with a not-modified error when the
   * container is already in the target state.
   */
  private static abstract class StateChangeTaskBase extends ApiTaskBase {
    StateChangeTaskBase(final @NotNull CloudAgentErrorHandler errorHandler) {
      super(errorHandler);
    }

    @Override
    protected Object doPerform() throws IOException, ApiTaskException {
      try {
        doPerformStateChange();
        return null;
      }
      catch (NotModifiedException e) {
        String message = e.getMessage();
        // Keeps the original exception as the cause and supplies a readable message only when
        // Docker gave none.
        throw new NotModifiedException(message == null ? "Possibly, container is in the target state already" : message, e);
      }
    }

    protected abstract void doPerformStateChange() throws IOException, ApiTaskException;
  }

  private ExecStartCmd prepareExecStartCommand(String... command) {
    // The exec instance gets a TTY and attached stdin, stdout and stderr; it is created here, but
    // nothing runs until the returned start command is executed.
    ExecCreateCmd execCreateCmd =
      getClient().execCreateCmd(getContainerId()).withAttachStdout(true).withAttachStdin(true).withAttachStderr(true).withTty(true)
        .withCmd(command);
    String execId = execCreateCmd.exec().getId();

    // Not detached, so the caller's callback receives the process output.
    return getClient().execStartCmd(execId).withDetach(false);
  }

  /**
   * Runs a command in the container through exec and exposes its streams through the terminal
   * pipe, the same way as the attach pipe.
   */
  private class DockerExecPipe extends TerminalPipeBase {
    DockerExecPipe(final @NotNull CloudAgentLoggingHandler loggingHandler, final @NotNull String[] command, final @NotNull String logName)
      throws IOException, ApiTaskException {
      super(logName, loggingHandler);
      // Stdin for the exec process is read from the pipe side that the terminal writes to.
      ExecStartCmd execStartCmd = prepareExecStartCommand(command).withStdIn(getReversedOutputStream());
      // Stdout and stderr are written straight into the reverse ends of the pipe's input and
      // stderr streams.
      ExecStartResultCallback execStartResultCallback = new ExecStartResultCallback(getReversedInputStream(), getReversedStderr()) {
        @Override
        public void close() throws IOException {
          // Closing the callback closes the pipe first, so readers see end of stream when the
          // process output ends.
          DockerExecPipe.this.close();
          super.close();
        }
      };
      execStartCmd.exec(execStartResultCallback);
    }
  }

  @Override
  public CompletableFuture<byte[]> captureExecOutput(String[] command, boolean includeErr) {
    ExecStartCmd execStartCmd = prepareExecStartCommand(command);
    // With includeErr true, stderr goes into the same buffer as stdout; otherwise it goes into a
    // separate buffer that is never returned.
    final var capturedOut = new ByteArrayOutputStream();
    final ByteArrayOutputStream capturedErr;
    if (includeErr) {
      capturedErr = capturedOut;
    } else {
      capturedErr = new ByteArrayOutputStream();
    }
    CompletableFuture<byte[]> promise = new CompletableFuture<>();
    ExecStartResultCallback execStartResultCallback = new ExecStartResultCallback(capturedOut, capturedErr) {
      @Override
      public void onError(Throwable throwable) {
        // Completes the future exceptionally before the base handling, so the isDone check in
        // close keeps the error result.
        promise.completeExceptionally(throwable);
        super.onError(throwable);
      }
      @Override
      public void close() throws IOException {
        // On normal completion the future gets everything captured up to the close.
        if (!promise.isDone())
          promise.complete(capturedOut.toByteArray());
        super.close();
      }
    };
    execStartCmd.exec(execStartResultCallback);
    return promise;
  }

  /**
   * Wakes every thread waiting on this stream after each read, so a writer blocked on a full pipe
   * buffer can continue without waiting out its poll interval.
   */
  private static class MyPipedInputStream extends PipedInputStream {
    MyPipedInputStream() throws IOException {
    }

    @Override
    public synchronized int read(byte[] b, int off, int len) throws IOException {
      try {
        return super.read(b, off, len);
      }
      finally {
        notifyAll();
      }
    }
  }

  /**
   * Flushes after every write, which wakes the reader of the connected pipe at once.
   */
  private static class MyPipedOutputStream extends PipedOutputStream {
    MyPipedOutputStream(final PipedInputStream snk) throws IOException {
      super(snk);
    }

    @Override
    public void write(int b) throws IOException {
      super.write(b);
      flush();
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
      super.write(b, off, len);
      flush();
    }

    @Override
    public void write(@NotNull byte[] b) throws IOException {
      // Routed through the three-argument write, so the array is flushed once.
      write(b, 0, b.length);
    }
  }

  /**
   * Provides the three stream pairs a TerminalPipe needs: what the terminal writes comes out of
   * the reversed output stream, and what the Docker callbacks write into the reversed input and
   * stderr streams is read as input and stderr.
   */
  private abstract class TerminalPipeBase extends TerminalPipe {
    private final PipedInputStream myInputStream;
    private final PipedOutputStream myReversedInputStream;
    private final OutputStream myOutputStream;
    /**
     * Created in its field initializer, so it exists before the constructor connects
     * myOutputStream to it.
     */
    private final PipedInputStream myReversedOutputStream = new MyPipedInputStream();
    private final PipedInputStream myStderr;
    private final PipedOutputStream myReversedStderr;


    TerminalPipeBase(final @NotNull String logPipeName, final @NotNull CloudAgentLoggingHandler loggingHandler)
      throws IOException {
      super(logPipeName, loggingHandler);

      // Bytes written to the terminal's output stream are read from myReversedOutputStream, which
      // subclasses pass to Docker as stdin.
      myOutputStream = new MyPipedOutputStream(myReversedOutputStream);

      myInputStream = new MyPipedInputStream();
      myReversedInputStream = new MyPipedOutputStream(myInputStream);

      myStderr = new MyPipedInputStream();
      myReversedStderr = new MyPipedOutputStream(myStderr);
    }

    /**
     * Writing end fed by the Docker callback; what is written here is read from getInputStream.
     */
    protected PipedOutputStream getReversedInputStream() {
      return myReversedInputStream;
    }

    /**
     * Reading end that subclasses hand to Docker as the container's stdin.
     */
    protected PipedInputStream getReversedOutputStream() {
      return myReversedOutputStream;
    }

    /**
     * Writing end for stderr frames; its data is read from getStderr.
     */
    protected PipedOutputStream getReversedStderr() {
      return myReversedStderr;
    }

    @Override
    public void close() {
      try {
        // Closing the writing ends gives end of stream to each connected reader, the container's
        // stdin included.
        myOutputStream.close();
        myReversedInputStream.close();
        myReversedStderr.close();
      }
      catch (IOException e) {
        // A close failure is logged at debug level only, and super.close still runs afterwards.
        DockerAgentApplicationBase.this.getLogger().debugEx(e);
      }
      super.close();
    }

    @Override
    protected OutputStream getOutputStream() {
      return myOutputStream;
    }

    @Override
    protected InputStream getInputStream() {
      return myInputStream;
    }

    @Override
    protected InputStream getStderr() {
      return myStderr;
    }
  }

  /**
   * Collects the outcome of updateContainer: the image used, the removed container and, when it
   * could be found, the new container.
   */
  protected static class ContainerUpdateResultImpl implements ContainerUpdateResult {
    private final @NotNull String myImageId;
    private String myNewId;
    private String myOldId;
    private DockerAgentApplication myNewAgentApplication;

    ContainerUpdateResultImpl(final @NotNull String imageId) {
      myImageId = imageId;
    }

    void setNewAgentApplication(final @NotNull DockerAgentApplication newContainer) {
      myNewAgentApplication = newContainer;
      // The created ID is taken from the new application, so it stays null unless a new
      // application was set.
      myNewId = newContainer.getContainerId();
    }

    void setRemovedContainerId(final @NotNull String oldContainerId) {
      myOldId = oldContainerId;
    }

    @Override
    public @NotNull String getImageId() {
      return myImageId;
    }

    @Override
    public @Nullable String getCreatedContainerId() {
      return myNewId;
    }

    @Override
    public @Nullable DockerAgentApplication getCreatedAgentApplication() {
      return myNewAgentApplication;
    }

    @Override
    public @Nullable String getRemovedContainerId() {
      return myOldId;
    }
  }

}

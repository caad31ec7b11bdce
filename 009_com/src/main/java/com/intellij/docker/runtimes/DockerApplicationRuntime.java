/*
 * Models one Docker image or container as a node in the remote-server runtime tree. setApplication
 * copies ids, names, tags and status from a DockerAgentApplication, and a non-null container id
 * decides whether the node is a container or an image. Operations such as start, stop, delete,
 * inspect and create go through makeAgentPromise: the work is submitted to the server task
 * executor, runs the agent call on the agent executor, and completes a CompletableFuture.
 * Status-changing operations show a transition status at once and the target status when the
 * future settles, raising a flag that checkAndClearInternalChangeStatus consumes. setParent keeps
 * the old and new parent's child lists in step.
 */
package com.intellij.docker.runtimes;

import com.intellij.docker.DockerCloudConfiguration;
import com.intellij.docker.DockerCloudType;
import com.intellij.docker.DockerDeploymentStatus;
import com.intellij.docker.agent.DockerAgent;
import com.intellij.docker.agent.DockerAgentApplication;
import com.intellij.docker.agent.DockerAgentProgressCallback;
import com.intellij.docker.agent.DockerAgentRepositoryConfig;
import com.intellij.docker.agent.DockerUtil;
import com.intellij.docker.agent.OngoingProcess;
import com.intellij.docker.agent.settings.DockerAgentContainerConfig;
import com.intellij.docker.agent.settings.DockerAgentContainerInspection;
import com.intellij.docker.registry.DockerAgentRepositoryConfigImpl;
import com.intellij.docker.registry.DockerRepositoryModel;
import com.intellij.docker.registry.RegistryRuntimeTask;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.MessageType;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.pom.Navigatable;
import com.intellij.remoteServer.ServerType;
import com.intellij.remoteServer.agent.util.CloudAgentLoggingHandler;
import com.intellij.remoteServer.impl.runtime.deployment.DeploymentImpl;
import com.intellij.remoteServer.runtime.Deployment;
import com.intellij.remoteServer.runtime.ServerTaskExecutor;
import com.intellij.remoteServer.runtime.deployment.DeploymentLogManager;
import com.intellij.remoteServer.runtime.deployment.DeploymentRuntime;
import com.intellij.remoteServer.runtime.deployment.DeploymentStatus;
import com.intellij.remoteServer.util.AgentTaskExecutor;
import com.intellij.remoteServer.util.CloudApplicationRuntime;
import com.intellij.remoteServer.util.ServerRuntimeException;
import com.intellij.util.containers.hash.HashSet;
import com.intellij.util.execution.ParametersListUtil;

import java.util.Arrays;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicBoolean;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DockerApplicationRuntime extends CloudApplicationRuntime {
  private static final Logger LOG = Logger.getInstance(DockerApplicationRuntime.class);

  private final DockerRuntimeContext myContext;
  /**
   * Set by internalChangeStatus and consumed by checkAndClearInternalChangeStatus; getAndSet makes
   * each internal change report true to one caller only.
   */
  private final AtomicBoolean myStatusChangedInternally = new AtomicBoolean();
  @Nullable private DockerParentRuntime myParent;
  private DockerAgentApplication myAgentApplication;
  private String[] myContainerNames;
  private String myImageId;

  private DockerDeploymentStatus myStatusWithCustomText; // either IMAGE* or CONTAINER*.
  /**
   * Filled only by the image branch of setApplication, so it stays null for a node that has only
   * ever held a container.
   */
  private Set<String> myImageRepoTags;
  private String myImageParentId;
  private String myContainerId;

  /**
   * The parent goes through setParent so that the parent's childAdded already sees this runtime
   * while it is being built.
   */
  public DockerApplicationRuntime(@NotNull final DockerRuntimeContext context,
                                  @NotNull final String uniqueName,
                                  @Nullable DockerParentRuntime parent) {
    super(uniqueName);
    myContext = context;
    setParent(parent);
  }

  public DockerAgent getAgent() {
    return getRuntimeContext().getAgent();
  }

  @NotNull
  final DockerRuntimeContext getRuntimeContext() {
    return myContext;
  }

  @NotNull
  @Override
  protected DockerCloudConfiguration getServerConfiguration() {
    return myContext.getServerConfiguration();
  }

  @Override
  protected ServerTaskExecutor getTaskExecutor() {
    return myContext.getServerExecutor();
  }

  @Override
  protected AgentTaskExecutor getAgentTaskExecutor() {
    return myContext.getAgentExecutor();
  }

  @Nullable
  @Override
  public DeploymentLogManager getDeploymentLogManager(@NotNull Project project) {
    final Deployment deployment = getDeploymentModel();
    return deployment == null ? null : deployment.getOrCreateLogManager(project);
  }

  @Override
  protected ServerType<?> getCloudType() {
    return DockerCloudType.getInstance();
  }

  /**
   * The operations below dereference myAgentApplication, so this must run before any of them.
   */
  void setApplication(DockerAgentApplication agentApplication) {
    myAgentApplication = agentApplication;
    myContainerId = agentApplication.getContainerId();
    myContainerNames = agentApplication.getContainerNames();
    myImageId = agentApplication.getImageId();
    myImageParentId = agentApplication.getImageParentId();

    if (myContainerId != null) {
      final String statusText = agentApplication.getContainerStatus();
      myStatusWithCustomText = DockerDeploymentStatus.newContainerStatus(statusText);
    }
    else {
      // image
      myStatusWithCustomText = DockerDeploymentStatus.newImageStatus();
      // A fresh set is made on each refresh, so tags gone from the agent disappear and repeated
      // tags collapse into one entry.
      myImageRepoTags = new HashSet<>();
      // "repo:tag1", "repo:latest", "otherrepo:latest"
      myImageRepoTags.addAll(Arrays.asList(agentApplication.getImageRepoTags()));
    }
    // The status just read from the agent replaces any pending internal change, so the flag is
    // cleared and its value dropped.
    checkAndClearInternalChangeStatus();
    setupDeploymentPresentableName();
  }

  @Override
  public String getContainerId() {
    // Returns null while no application has been set.
    return myAgentApplication != null ? myContainerId : null;   // for containers
  }

  /**
   * @return null for images; for containers, usually just 1 name.
   */
  @Nullable
  public String[] getContainerNames() {
    return myContainerNames;
  }

  /**
   * @return container's first name
   */
  public String getContainerName() {
    // Returns the alphabetically smallest name, not the array's first element: for ["web", "api"]
    // the sorted set yields "api".
    if (myContainerNames == null || myContainerNames.length == 0) return null;
    final TreeSet<String> sortedNames = new TreeSet<>(Arrays.asList(myContainerNames));
    return sortedNames.first();
  }

  /**
   * calls super method for container name customization
   */
  @Override
  public void setDeploymentModel(@NotNull final Deployment deployment) {
    // The deployment model can arrive after setApplication, so the presentable name is applied
    // again once the model is set.
    super.setDeploymentModel(deployment);
    setupDeploymentPresentableName();
  }

  /**
   * Does nothing until an application is set, and only a DeploymentImpl can be renamed; other
   * Deployment types keep their name.
   */
  protected void setupDeploymentPresentableName() {
    if (myAgentApplication == null) return;

    final Deployment deployment = getDeploymentModel();
    if (deployment instanceof DeploymentImpl) {
      ((DeploymentImpl)deployment).setPresentableName(myAgentApplication.getPresentableName());
    }
  }

  public String getImageId() {
    return myImageId;
  }

  public Set<String> getImageRepoTags() {
    return myImageRepoTags;
  }

  public String getImageParentId() {
    return myImageParentId;
  }

  @Nullable
  @Override
  public DeploymentStatus getStatus() {
    return myStatusWithCustomText == null ? null : myStatusWithCustomText.getStatus();
  }

  boolean checkAndClearInternalChangeStatus() {
    return myStatusChangedInternally.getAndSet(false);
  }

  /**
   * A non-null status replaces the stored one and raises the internal-change flag; null only
   * re-applies the stored status to the deployment model.
   */
  private void internalChangeStatus(@Nullable DockerDeploymentStatus newStatus) {
    if (newStatus != null) {
      myStatusWithCustomText = newStatus;
      myStatusChangedInternally.set(true);
    }

    myStatusWithCustomText.apply(getDeploymentModel());
  }

  @Nullable
  public String getStatusText() {
    return myStatusWithCustomText == null ? null : myStatusWithCustomText.getCustomText();
  }

  @Nullable
  @Override
  public CloudApplicationRuntime getParent() {
    return myParent == null ? null : myParent.asDockerRuntime();
  }


  @Nullable
  public Navigatable computeNavigatable(@NotNull Project project) {
    // Only a container whose parent is a compose service gets a navigation target; images and
    // standalone containers yield null.
    if (getContainerId() != null && getParent() instanceof ComposeServiceRuntime) {
      return ((ComposeServiceRuntime)getParent()).computeNavigatable(project);
    }

    // FIXME images?
    return null;
  }

  /**
   * Detaching from the old parent first keeps a runtime in at most one parent's children; passing
   * the same parent removes it and adds it again.
   */
  public void setParent(@Nullable DockerParentRuntime parent) {
    if (myParent != null) {
      myParent.childRemoved(this);
    }
    myParent = parent;
    if (myParent != null) {
      myParent.childAdded(this);
    }
  }

  /**
   * The deployment shows STARTING at once and STARTED when the agent call settles; whenComplete
   * runs on failure too, so STARTED is applied even when the start fails.
   */
  public void startContainer() {
    new StatusChangingTask() {
      protected void doAgentTask() {
        myAgentApplication.startContainer();
      }
    }.run(DockerDeploymentStatus.STARTING, DockerDeploymentStatus.STARTED);
  }

  public void stopContainer() {
    new StatusChangingTask() {
      protected void doAgentTask() {
        myAgentApplication.stopContainer();
      }
    }.run(DockerDeploymentStatus.STOPPING, DockerDeploymentStatus.STOPPED);
  }

  public void deleteContainer() {
    new StatusChangingTask() {
      protected void doAgentTask() {
        myAgentApplication.deleteContainer();
      }
    }.run(DockerDeploymentStatus.DELETING, DockerDeploymentStatus.DELETED);
  }

  public void showLog(Project project, Runnable onDone) {
    new LoggingTask(this) {
      protected void run(CloudAgentLoggingHandler loggingHandler) {
        myAgentApplication.showLog(loggingHandler);
      }
    }.perform(project, onDone);
  }

  /**
   * The method reference evaluates myAgentApplication when this is called, so a later
   * setApplication does not redirect a pending request.
   */
  public CompletableFuture<String> promiseInspectJson() {
    return makeAgentPromise(myAgentApplication::computeInspectJson);
  }

  /**
   * @return a future with computed json string as its payload
   */
  public CompletableFuture<String> promiseProcessesJson() {
    return makeAgentPromise(myAgentApplication::computeProcessesJson);
  }

  /**
   * Base for agent calls that move the deployment through a transition status to a target status
   * while carrying the agent's result in a future.
   */
  private abstract class StatusChangingAgentComputable<T> {
    public CompletableFuture<T> run(DockerDeploymentStatus transitionStatus, DockerDeploymentStatus targetStatus) {
      // Applied on the calling thread before anything is submitted, so the transition status is
      // visible before the agent work starts.
      transitionStatus.apply(getDeploymentModel());
      final CompletableFuture<T> result = makeAgentPromise(this::computeOnAgent);
      // whenComplete returns a new stage that carries the same result or failure, so callers still
      // see errors after the target status is applied.
      return result.whenComplete((agentResult, failure) -> internalChangeStatus(targetStatus));
    }

    protected abstract T computeOnAgent();
  }

  private abstract class StatusChangingTask extends StatusChangingAgentComputable<Void> {
    @Override
    public CompletableFuture<Void> run(DockerDeploymentStatus transitionStatus, DockerDeploymentStatus targetStatus) {
      final CompletableFuture<Void> mayFail = super.run(transitionStatus, targetStatus);
      // A failure becomes an error notification and a null result, so the returned future of a
      // StatusChangingTask does not complete exceptionally from the agent call.
      return mayFail.exceptionally(DockerApplicationRuntime.this::reportError);
    }

    @Override
    protected Void computeOnAgent() {
      doAgentTask();
      return null;
    }

    protected abstract void doAgentTask();
  }

  /**
   * Bridges two executors: the server executor schedules the work, the agent executor runs the
   * computable, and a ServerRuntimeException from it completes the future exceptionally.
   */
  private <T> CompletableFuture<T> makeAgentPromise(@NotNull Computable<T> agentComputable) {
    final CompletableFuture<T> result = new CompletableFuture<>();
    getTaskExecutor().submit(() -> {
      try {
        final T agentResult = getAgentTaskExecutor().execute(agentComputable);
        result.complete(agentResult);
      }
      catch (ServerRuntimeException e) {
        result.completeExceptionally(e);
      }
    });
    return result;
  }

  /**
   * Returns Void null so it fits the function type of exceptionally; the throwable is logged at
   * debug level and its message is shown as an error notification.
   */
  public Void reportError(Throwable ex) {
    LOG.debug(ex);
    getCloudNotifier().showMessage(ex.getMessage(), MessageType.ERROR);
    return null;
  }

  public CompletableFuture<DockerAgentContainerInspection> promiseInspect() {
    // Unlike the method references above, this lambda reads myAgentApplication only when the agent
    // executor runs it.
    return makeAgentPromise(() -> myAgentApplication.inspect());
  }

  public void attach(Project project, Runnable onDone) {
    new LoggingTask(this) {
      protected void run(CloudAgentLoggingHandler loggingHandler) {
        myAgentApplication.attach(loggingHandler);
      }
    }.perform(project, onDone);
  }

  /**
   * The command string is split into arguments before reaching the agent, so "ls -la /tmp" becomes
   * ["ls", "-la", "/tmp"].
   */
  public void exec(Project project, String command, String logName, Runnable onDone) {
    new LoggingTask(this) {
      protected void run(CloudAgentLoggingHandler loggingHandler) {
        myAgentApplication.exec(loggingHandler, ParametersListUtil.parseToArray(command), logName);
      }
    }.perform(project, onDone);
  }

  /**
   * Shares the DELETING and DELETED statuses with deleteContainer, so images and containers show
   * deletion the same way.
   */
  public void deleteImage() {
    new StatusChangingTask() {
      protected void doAgentTask() {
        myAgentApplication.deleteImage();
      }
    }.run(DockerDeploymentStatus.DELETING, DockerDeploymentStatus.DELETED);
  }

  /**
   * A failure is reported and the future completes with null instead of an exception, so callers
   * must treat a null payload as failure.
   */
  public CompletableFuture<String> createContainer() {
    return makeAgentPromise(() -> myAgentApplication.createContainer())
      .exceptionally(e -> {
        reportError(e);
        return null;
      });
  }

  /**
   * Removal is offered through deleteContainer and deleteImage instead, so the generic undeploy
   * path is switched off here and throws below.
   */
  @Override
  public boolean isUndeploySupported() {
    return false;
  }

  @Override
  public void undeploy(@NotNull DeploymentRuntime.UndeploymentTaskCallback callback) {
    throw new UnsupportedOperationException();
  }


  public void pushImage(Project project, DockerRepositoryModel repositoryModel) {
    final DockerAgentRepositoryConfig repositoryConfig = new DockerAgentRepositoryConfigImpl(repositoryModel);
    // Computed up front because the progress title and the success message both name the qualified
    // tag.
    final String qualifiedReference = repositoryConfig.getQualifiedTag();

    new RegistryRuntimeTask() {
      protected OngoingProcess doPerform(DockerAgentProgressCallback progressCallback) {
        return myAgentApplication.pushImage(repositoryConfig, progressCallback);
      }

    }.performAsyncWithNotification(
      project,
      getTaskExecutor(),
      getAgentTaskExecutor(),
      "Pushing " + qualifiedReference,
      qualifiedReference + " pushed successfully"
    );
  }

  /**
   * Method is entered when updating a container, this should refresh the agent application, creating a new one if container was updated.
   *
   * @param config containing new settings
   */
  public void updateContainer(DockerAgentContainerConfig config, Runnable onDone) {
    // onDone runs only after the update succeeds; on a ServerRuntimeException the error is
    // reported and onDone is skipped.
    getTaskExecutor().submit(() -> {
      try {
        final DockerAgentApplication.ContainerUpdateResult updateResult = getAgentTaskExecutor()
          .execute(() -> myAgentApplication.updateContainer(config));
        handleContainerUpdateResult(updateResult);
        onDone.run();
      }
      catch (ServerRuntimeException e) {
        reportError(e);
      }
    });
  }

  /**
   * @param updateResult can be null
   */
  protected final void handleContainerUpdateResult(@Nullable DockerAgentApplication.ContainerUpdateResult updateResult) {
    // sanity checks
    if (updateResult == null) return;
    final String oldId = updateResult.getRemovedContainerId();
    final String newId = updateResult.getCreatedContainerId();
    // StringUtil.equals treats two nulls as equal; a result for a different container is ignored
    // so it cannot replace this node's application.
    if (!StringUtil.equals(oldId, getContainerId())) return;
    // apply stuff from result
    final DockerAgentApplication newAgentApp = updateResult.getCreatedAgentApplication();
    // Switches only when the agent really made a new container: removed "abc" and created "def"
    // with a new application leads to setApplication, while equal ids keep the current
    // application.
    if (newAgentApp != null && oldId != null && newId != null && !newId.equals(oldId)) {
      setApplication(newAgentApp);
    }
  }

  @Override
  public String toString() {
    // The application name is shortened by DockerUtil.shortedId, and a missing name prints as
    // null.
    final String hash = Optional.ofNullable(getApplicationName())
      .map(DockerUtil::shortedId)
      .orElse(null);

    // Produces text such as "@1b2c3d id: <short id>, [CNT]: [web]" for a container, or "[IMG]: "
    // followed by the repo tags for an image.
    return '@' + Integer.toHexString(hashCode()) +
           " id: " + hash +
           ", " + (myContainerId == null
                   ? "[IMG]: " + getImageRepoTags()
                   : "[CNT]: " + Arrays.toString(getContainerNames()));
  }
}

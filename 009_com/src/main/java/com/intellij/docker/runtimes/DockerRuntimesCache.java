/*
 * Keeps the runtime tree for one connected Docker server, with a containers group and an images
 * group as fixed roots, plain application runtimes keyed by the agent's unique name, and compose
 * runtimes keyed by project name. refreshStructure takes the agent's current applications, reuses
 * or creates a runtime for each, and hangs it under the images group, a compose service or the
 * containers group. It then drops runtimes whose names are no longer reported. Added, deleted and
 * status-changed runtimes are gathered in a delta, which is published on the application message
 * bus only when it is not empty. createComposeRuntime and composeApplicationUndeployed register
 * and remove the compose deployments that container labels are later matched against.
 */
package com.intellij.docker.runtimes;

import com.intellij.docker.DockerDeploymentConfiguration;
import com.intellij.docker.agent.DockerAgentApplication;
import com.intellij.docker.deploymentSource.DockerFileDeploymentSourceType;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.remoteServer.runtime.deployment.DeploymentLogManager;
import com.intellij.remoteServer.runtime.deployment.DeploymentRuntime;
import com.intellij.remoteServer.runtime.deployment.DeploymentStatus;
import com.intellij.remoteServer.runtime.deployment.DeploymentTask;
import com.intellij.remoteServer.util.CloudApplicationRuntime;
import com.intellij.remoteServer.util.ServerRuntimeException;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DockerRuntimesCache {
  private static final Logger LOG = Logger.getInstance(DockerRuntimesCache.class);

  private final DockerRuntimesManagerService.DockerRuntimesManager myManager;

  private final DockerRuntimeContext myRuntimeContext;
  private final DockerGroupRuntime myContainersGroup;
  private final DockerGroupRuntime myImagesGroup;
  /**
   * Compose runtimes created from deployment tasks, keyed by compose project name;
   * findComposeApplicationRuntime looks here before the external map.
   */
  private final Map<String, ComposeDeploymentRuntime> myComposeDeployments = ContainerUtil.newConcurrentMap();
  /**
   * Compose projects known only from container labels with no matching deployment; entries are
   * created lazily in findComposeService.
   */
  private final Map<String, ComposeExternalRuntime> myExternalComposeApps = ContainerUtil.newConcurrentMap();
  /**
   * Unlike the compose maps this is a plain HashMap; entries are added and removed only inside
   * refreshStructure.
   */
  private final Map<String, DockerApplicationRuntime> myApplicationId2Runtime = new HashMap<>();

  DockerRuntimesCache(@NotNull DockerRuntimesManagerService.DockerRuntimesManager manager,
                      @NotNull DockerRuntimeContext context) {

    myManager = manager;
    myRuntimeContext = context;

    myContainersGroup = new DockerGroupRuntime.ContainersGroup(myRuntimeContext);
    myImagesGroup = new DockerGroupRuntime.ImagesGroup(myRuntimeContext);
  }

  @NotNull
  public DockerDeploymentRuntime createDeploymentRuntime(@NotNull DeploymentTask<DockerDeploymentConfiguration> task,
                                                         @NotNull DeploymentLogManager logManager) throws ServerRuntimeException {

    // Only a Dockerfile source with build-only set yields an image and goes under the images
    // group; every other source or setting goes under the containers group.
    boolean imageNotContainer = (task.getSource().getType() instanceof DockerFileDeploymentSourceType) &&
                                task.getConfiguration().isBuildOnly();
    DockerGroupRuntime parentGroup = imageNotContainer ? myImagesGroup : myContainersGroup;
    return new DockerDeploymentRuntime(myRuntimeContext, task, logManager, parentGroup);
  }

  @NotNull
  public ComposeDeploymentRuntime createComposeRuntime(@NotNull DeploymentTask<DockerDeploymentConfiguration> task,
                                                       @NotNull DeploymentLogManager logManager) throws ServerRuntimeException {

    // The runtime is built first because the project name comes from it; if that project is
    // already registered, the task joins the existing runtime and the new object is dropped, so
    // tasks sharing a project name share one runtime.
    ComposeDeploymentRuntime newRuntime = new ComposeDeploymentRuntime(this, task, logManager);
    String projectName = newRuntime.getComposeProjectName();
    ComposeDeploymentRuntime existingRuntime = myComposeDeployments.get(projectName);
    if (existingRuntime != null) {
      existingRuntime.appendDeploymentTask(task);
      return existingRuntime;
    }
    myComposeDeployments.put(projectName, newRuntime);
    return newRuntime;
  }

  @NotNull
  public List<CloudApplicationRuntime> refreshStructure(@NotNull DockerAgentApplication[] agentApps) {
    DeltaImpl delta = new DeltaImpl();

    // Starts with every known id; each id the agent still reports is removed below, which leaves
    // only the ids that disappeared.
    Set<String> deletedIds = new HashSet<>(myApplicationId2Runtime.keySet());

    List<DockerApplicationRuntime> newLeafs = new ArrayList<>(agentApps.length);
    for (DockerAgentApplication nextAgentApp : agentApps) {
      String nextId = nextAgentApp.getUniqueName();
      deletedIds.remove(nextId);
      DockerApplicationRuntime nextRuntime = myApplicationId2Runtime.get(nextId);
      DeploymentStatus nextStatusBefore;
      if (nextRuntime == null) {
        nextRuntime = newApplicationRuntime(nextId);
        myApplicationId2Runtime.put(nextId, nextRuntime);
        delta.markAdded(nextRuntime);
        // A null previous status skips the status comparison for new runtimes, though the internal
        // flag can still mark them changed.
        nextStatusBefore = null;
      } else {
        nextStatusBefore = nextRuntime.getStatus();
      }
      // The flag is read and cleared on every refresh, before mapping, whether or not the status
      // comparison runs.
      boolean changedStatus = nextRuntime.checkAndClearInternalChangeStatus();

      mapAgentApplication(nextRuntime, nextAgentApp);

      // For example, an existing runtime that was DEPLOYED before mapping and NOT_DEPLOYED after
      // it is marked changed, while an unchanged status with the flag unset leaves it out of the
      // delta; a null status after mapping counts as no change.
      if (nextStatusBefore != null && !changedStatus) {
        DeploymentStatus statusAfter = nextRuntime.getStatus();
        changedStatus = statusAfter != null && !nextStatusBefore.equals(statusAfter);
      }
      if (changedStatus) {
        delta.markChanged(nextRuntime);
      }
      newLeafs.add(nextRuntime);
    }
    // The linked set keeps the two group roots first, then the other ancestors in the order they
    // are found, with no duplicates.
    LinkedHashSet<DockerApplicationRuntime> parents = new LinkedHashSet<>();
    parents.add(myContainersGroup);
    parents.add(myImagesGroup);

    for (final DockerApplicationRuntime nextLeaf : newLeafs) {
      // Walks up from each leaf while the parent is a DockerApplicationRuntime and stops at the
      // first ancestor already in the set, because that ancestor's own chain was added when it was
      // first seen; the two group roots are preloaded, so walks end there.
      for (DeploymentRuntime parent = nextLeaf.getParent();
           parent instanceof DockerApplicationRuntime; parent = parent.getParent()) {
        boolean unknownParent = parents.add((DockerApplicationRuntime)parent);
        if (!unknownParent) break;
      }
    }

    // Parents come before leaves in the result, and runtimes that were removed are never in it
    // because they were not among agentApps.
    List<CloudApplicationRuntime> result = new ArrayList<>(newLeafs.size() + parents.size());
    result.addAll(parents);
    result.addAll(newLeafs);

    for (final String next : deletedIds) {
      DockerApplicationRuntime nextRuntime = myApplicationId2Runtime.remove(next);
      assert nextRuntime != null : "for removed id: " + next;
      // Clearing the parent detaches the runtime from the tree before it is reported as deleted.
      nextRuntime.setParent(null);
      delta.markDeleted(nextRuntime);
    }

    // A refresh with no additions, deletions or status changes publishes nothing.
    if (!delta.isEmpty()) {
      fireRuntimesRefreshed(delta);
    }

    return result;
  }


  @NotNull
  DockerRuntimeContext getRuntimeContext() {
    return myRuntimeContext;
  }

  /**
   * An application with no container id is treated as an image. A container with both compose
   * labels joins its compose service, and any other container goes under the containers group.
   */
  private void mapAgentApplication(@NotNull DockerApplicationRuntime runtime, @NotNull DockerAgentApplication agentApp) {
    runtime.setApplication(agentApp);

    String containerId = agentApp.getContainerId();
    if (containerId == null) {
      runtime.setParent(myImagesGroup);
    }
    else {
      ComposeServiceRuntime composeService = findComposeService(agentApp);
      if (composeService != null) {
        composeService.addContainer(runtime);
      }
      else {
        runtime.setParent(myContainersGroup);
      }
    }
  }

  /**
   * Removing by project name means a later createComposeRuntime for the same name builds a fresh
   * runtime, and label lookups fall back to the external map.
   */
  void composeApplicationUndeployed(@NotNull ComposeDeploymentRuntime undeployed) {
    myComposeDeployments.remove(undeployed.getComposeProjectName());
  }

  @Nullable
  private ComposeServiceRuntime findComposeService(@NotNull DockerAgentApplication agentApp) {
    Map<String, String> containerLabels = agentApp.getContainerLabels();
    if (containerLabels == null) {
      return null;
    }
    // Both labels are needed; if either is missing, null is returned and the container goes under
    // the containers group.
    String composeService = containerLabels.get("com.docker.compose.service");
    String composeProject = containerLabels.get("com.docker.compose.project");
    if ((composeProject != null) && (composeService != null)) {
      ComposeApplicationRuntime composeRuntime = findComposeApplicationRuntime(composeProject);
      if (composeRuntime == null) {
        // computeIfAbsent creates at most one external runtime per project name and reuses it on
        // later refreshes.
        composeRuntime = myExternalComposeApps.computeIfAbsent(composeProject, this::newComposeExternalApplicationRuntime);
      }
      return composeRuntime.findOrCreateService(composeService);
    }
    return null;
  }

  @Nullable
  ComposeApplicationRuntime findComposeApplicationRuntime(@NotNull String composeProject) {
    // A deployed compose runtime wins over an external one with the same project name; null only
    // when neither map has the project.
    return Optional.<ComposeApplicationRuntime>ofNullable(myComposeDeployments.get(composeProject)).orElseGet(() -> myExternalComposeApps.get(composeProject));
  }

  @NotNull
  private DockerApplicationRuntime newApplicationRuntime(String uniqueName) {
    // New runtimes start with no parent; mapAgentApplication assigns one in the same pass.
    return new DockerApplicationRuntime(myRuntimeContext, uniqueName, null);
  }

  @NotNull
  private ComposeExternalRuntime newComposeExternalApplicationRuntime(String composeProject) {
    return new ComposeExternalRuntime(myRuntimeContext, composeProject);
  }

  private void fireRuntimesRefreshed(@NotNull DeltaImpl delta) {
    if (LOG.isDebugEnabled()) {
      LOG.debug("refreshed: " + this + ": " + delta.toLogString());
    }
    // A sync publisher runs the listeners on the calling thread, before refreshStructure returns
    // its result.
    syncPublisher().runtimesRefreshed(myManager, delta);
  }

  private static DockerRuntimesManagerService.DockerRuntimesListener syncPublisher() {
    return ApplicationManager.getApplication().getMessageBus().syncPublisher(DockerRuntimesManagerService.DOCKER_RUNTIMES_MANAGER_TOPIC);
  }

  /**
   * Collects one refresh's changes. The getters return read-only views of the live lists, not
   * copies, and a runtime can appear in both the new and the status-changed lists.
   */
  private static class DeltaImpl implements DockerRuntimesManagerService.DockerRuntimesListener.Delta {
    private final List<DockerApplicationRuntime> myNew = new LinkedList<>();
    private final List<DockerApplicationRuntime> myDeleted = new LinkedList<>();
    private final List<DockerApplicationRuntime> myStatusChanged = new LinkedList<>();

    public boolean isEmpty() {
      return myDeleted.isEmpty() && myNew.isEmpty() && myStatusChanged.isEmpty();
    }

    @NotNull
    @Override
    public List<DockerApplicationRuntime> getNewRuntimes() {
      return Collections.unmodifiableList(myNew);
    }

    @NotNull
    @Override
    public List<DockerApplicationRuntime> getDeleted() {
      return Collections.unmodifiableList(myDeleted);
    }

    @NotNull
    @Override
    public List<DockerApplicationRuntime> getStatusChanged() {
      return Collections.unmodifiableList(myStatusChanged);
    }

    void markAdded(@NotNull DockerApplicationRuntime newRuntime) {
      myNew.add(newRuntime);
    }

    void markDeleted(@NotNull DockerApplicationRuntime deletedRuntime) {
      myDeleted.add(deletedRuntime);
    }

    void markChanged(@NotNull DockerApplicationRuntime startedOrStopped) {
      myStatusChanged.add(startedOrStopped);
    }

    String toLogString() {
      return "\n deleted [" + myDeleted.size() + "]: " + myDeleted +
             ", \n added [" + myNew.size() + "]: " + myNew +
             ", \n changed [" + myStatusChanged.size() + "]: " + myStatusChanged;
    }
  }

  @Override
  public String toString() {
    // The identity hash tells caches apart in the debug log line written by fireRuntimesRefreshed.
    return "DockerRuntimeCache@" + Integer.toHexString(System.identityHashCode(this));
  }
}

package com.intellij.docker.remote.run.runtime;

import com.intellij.docker.DockerCloudConfiguration;
import com.intellij.docker.agent.DockerAgent;
import com.intellij.docker.agent.DockerAgentApplication;
import com.intellij.docker.agent.DockerAgentProgressCallback;
import com.intellij.docker.agent.DockerAgentRepositoryConfig;
import com.intellij.docker.agent.DockerAuthConfig;
import com.intellij.docker.agent.DockerRepoTag;
import com.intellij.docker.agent.OngoingProcess;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Computable;
import com.intellij.remoteServer.agent.util.CloudAgentLogger;
import com.intellij.remoteServer.util.AgentTaskExecutor;
import com.intellij.remoteServer.util.ServerRuntimeException;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The Docker agent of a Docker server (one per API URL, connected once), for runs that are no deployment: containers of an SDK,
 * compose commands. Agent calls go through {@link #executeAgentTask}: an error the agent reports fails the call.
 */
public final class RemoteDockerRuntime {
  private static final Logger LOG = Logger.getInstance(RemoteDockerRuntime.class);
  private static final String AGENT_CLASS_NAME = "com.intellij.docker.agent.DockerAgentImpl";
  /**
   * Keyed by API URL and shared by every runtime of that server.
   */
  private static final Map<String, DockerAgent> ourAgents = new ConcurrentHashMap<>();
  /** The executor each agent was connected with: the agent reports its errors to it, so its calls go through it. */
  private static final Map<DockerAgent, AgentTaskExecutor> ourExecutors = new ConcurrentHashMap<>();

  private final DockerCloudConfiguration myAccount;
  private final Project myProject;
  private final DockerAgent myAgent;
  private final AgentTaskExecutor myExecutor;

  private RemoteDockerRuntime(DockerCloudConfiguration account, Project project, DockerAgent agent, AgentTaskExecutor executor) {
    myAccount = account;
    myProject = project;
    myAgent = agent;
    myExecutor = executor;
  }

  /** The runtime of the server; its agent connects on first use. */
  @NotNull
  public static RemoteDockerRuntime create(@NotNull DockerCloudConfiguration account, @Nullable Project project) throws ServerRuntimeException {
    // A fresh executor each call. It is kept only if this call's agent becomes the server's agent.
    AgentTaskExecutor executor = new AgentTaskExecutor();
    DockerAgent agent = ourAgents.get(account.getApiUrl());
    if (agent == null) {
      try {
        // Loaded by name through this class's loader, so the agent class need not be visible at
        // compile time.
        agent = (DockerAgent)Class.forName(AGENT_CLASS_NAME, true, RemoteDockerRuntime.class.getClassLoader()).getDeclaredConstructor()
          .newInstance();
      }
      catch (ReflectiveOperationException e) {
        throw new ServerRuntimeException("Docker agent not found: " + e);
      }
      DockerAgent connecting = agent;
      // The agent is given this executor so its errors fail the calls made through it.
      executor.execute(() -> {
        connecting.connect(account, new CloudAgentLogger() {
          @Override
          public void debugEx(Exception e) {
            LOG.debug(e);
          }

          @Override
          public void debug(String message) {
            LOG.debug(message);
          }
        }, executor);
        return null;
      });
      // Registered before the agent is published, so a thread that finds the agent usually finds
      // its executor too.
      ourExecutors.put(agent, executor);
      // If another thread published an agent for the URL first, that agent is used and this one's
      // executor entry is dropped.
      DockerAgent known = ourAgents.putIfAbsent(account.getApiUrl(), agent);
      if (known != null) {
        ourExecutors.remove(agent);
        agent = known;
      }
    }
    AgentTaskExecutor agentExecutor = ourExecutors.get(agent);
    // Falls back to this call's executor when the agent has none registered.
    return new RemoteDockerRuntime(account, project, agent, agentExecutor != null ? agentExecutor : executor);
  }

  @NotNull
  public DockerCloudConfiguration getAccount() {
    return myAccount;
  }

  @Nullable
  public Project getProject() {
    return myProject;
  }

  @NotNull
  public DockerAgent getAgent() {
    return myAgent;
  }

  /** The engine's answers "Status 404" (no such image or container) and "Status 500" (it could not do it) fail as their own kinds. */
  public <T> T executeAgentTask(@NotNull Computable<T> task) throws ServerRuntimeException {
    try {
      return myExecutor.execute(task);
    }
    catch (ServerRuntimeException e) {
      // valueOf turns a null message into "null", which matches neither prefix and is rethrown as
      // is.
      String message = String.valueOf(e.getMessage());
      if (message.startsWith("Status 404")) throw new WrappedNotFoundException(message);
      if (message.startsWith("Status 500")) throw new WrappedInternalServerErrorException(message);
      throw e;
    }
  }

  /** The container of that name ("/name" as the engine lists it, or "name"), or null. */
  @Nullable
  public RemoteDockerApplicationRuntime findContainerByName(@NotNull String name) throws ServerRuntimeException {
    // The engine lists names with a leading slash, so "web" is searched as "/web".
    String searched = name.startsWith("/") ? name : "/" + name;
    for (DockerAgentApplication application : executeAgentTask(myAgent::getApplications)) {
      // Only entries with a container id are containers. Images have none.
      if (application.getContainerId() != null && application.getContainerNames() != null &&
          Arrays.asList(application.getContainerNames()).contains(searched)) {
        return RemoteDockerApplicationRuntime.create(this, application);
      }
    }
    return null;
  }

  /** The image one of whose repo tags is that reference (no tag: "latest"), or null. */
  @Nullable
  public DockerAgentApplication findImageByName(@NotNull String imageTag) throws ServerRuntimeException {
    DockerRepoTag tag = DockerRepoTag.fromString(imageTag);
    for (DockerAgentApplication application : executeAgentTask(myAgent::getApplications)) {
      if (application.getContainerId() == null && tag.matchesOneOfRepoTags(application.getImageRepoTags())) return application;
    }
    return null;
  }

  /** Pulls the image and waits for the end; a failure of the pull fails the call. */
  public void pullImage(@NotNull String imageTag) throws ServerRuntimeException {
    DockerRepoTag tag = DockerRepoTag.fromString(imageTag);
    // A one-element array so the callback can hand the failure message back to this method.
    String[] failure = new String[1];
    OngoingProcess pull = executeAgentTask(() -> myAgent.pullImage(new DockerAgentRepositoryConfig() {
      @Override
      public DockerAuthConfig getAuthConfig() {
        // Null: the pull is made without credentials.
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
    }, new DockerAgentProgressCallback() {
      @Override
      public void step(String status, long current, long total) {
      }

      @Override
      public void succeeded(String message) {
      }

      @Override
      public void failed(String message) {
        failure[0] = message;
      }
    }));
    // The failure is read only after the pull has ended, so it is complete.
    pull.await();
    if (failure[0] != null) throw new ServerRuntimeException(failure[0]);
  }
}

package com.intellij.docker.agent;

import com.github.dockerjava.api.DockerClient;
import com.github.dockerjava.api.command.PullImageCmd;
import com.github.dockerjava.api.model.Container;
import com.github.dockerjava.api.model.Image;
import com.github.dockerjava.core.DefaultDockerClientConfig;
import com.github.dockerjava.core.DockerClientConfig;
import com.github.dockerjava.core.DockerClientImpl;
import com.github.dockerjava.httpclient5.ApacheDockerHttpClient;
import com.intellij.remoteServer.agent.util.CloudAgentErrorHandler;
import com.intellij.remoteServer.agent.util.CloudAgentLogger;
import com.intellij.remoteServer.agent.util.CloudAgentLoggingHandler;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The Docker agent on docker-java: 009 loads it by name. It connects to the engine at the configuration's API URL ("http://" is
 * taken as "tcp://"; TLS with the certificates' folder when one is set), lists containers and images as applications, deploys,
 * pulls and signs in to registries.
 */
public class DockerAgentImpl implements DockerAgent {
  private DockerAgentContext myContext;

  @Override
  public void setLogSettings(DockerAgentLogSettings settings) {
    // Only raises the named categories to DEBUG; no other logger's level is changed.
    for (String category : settings.getDebugCategories()) Logger.getLogger(category).setLevel(Level.DEBUG);
  }

  @Override
  public void connect(DockerAgentConfig config, CloudAgentLogger logger, CloudAgentErrorHandler errorHandler) {
    new ApiTaskBase<Object>(errorHandler) {
      @Override
      protected Object doPerform() {
        String apiUrl = config.getApiUrl();
        if (apiUrl.startsWith("http://")) apiUrl = "tcp://" + apiUrl.substring("http://".length());
        else if (apiUrl.startsWith("https://")) apiUrl = "tcp://" + apiUrl.substring("https://".length());
        String certificates = config.getCertificatesPath();
        DefaultDockerClientConfig.Builder builder = DefaultDockerClientConfig.createDefaultConfigBuilder().withDockerHost(apiUrl);
        // TLS verification is on exactly when a non-empty certificates' folder is given.
        builder.withDockerTlsVerify(certificates != null && !certificates.isEmpty());
        if (certificates != null && !certificates.isEmpty()) builder.withDockerCertPath(certificates);
        DockerClientConfig clientConfig = builder.build();
        ApacheDockerHttpClient httpClient = new ApacheDockerHttpClient.Builder()
          .dockerHost(clientConfig.getDockerHost()).sslConfig(clientConfig.getSSLConfig()).build();
        DockerClient client = DockerClientImpl.getInstance(clientConfig, httpClient);
        // The ping comes before the context is stored, so a connection that does not answer leaves
        // no new context behind.
        client.pingCmd().exec();
        myContext = new DockerAgentContext(DockerAgentImpl.this, client, errorHandler, logger);
        return null;
      }
    }.perform();
  }

  @Override
  public void disconnect() {
    if (myContext == null) return;
    // Followed logs are stopped before the client is closed. A failing close is only logged at
    // debug level, and the context is dropped either way, so a second disconnect does nothing.
    myContext.getLogManager().stopListeningAllLogs();
    try {
      myContext.getClient().close();
    }
    catch (IOException e) {
      myContext.getLogger().debugEx(e);
    }
    myContext = null;
  }

  @Override
  public DockerAgentApplication[] getApplications() {
    // Needs a context from a successful connect; it is read without a check.
    return new ApiTaskBase<DockerAgentApplication[]>(myContext.getErrorHandler()) {
      @Override
      protected DockerAgentApplication[] doPerform() {
        List<DockerAgentApplication> result = new ArrayList<>();
        // Stopped containers are included through withShowAll. Containers are listed before
        // images.
        for (Container container : myContext.getClient().listContainersCmd().withShowAll(true).exec()) {
          result.add(new DockerAgentContainerImpl(myContext, container));
        }
        for (Image image : myContext.getClient().listImagesCmd().exec()) result.add(new DockerAgentImageImpl(myContext, image));
        return result.toArray(DockerAgentApplication.EMPTY_ARRAY);
      }
    }.perform();
  }

  @Override
  public DockerAgentDeployment createDeployment(DockerAgentDeploymentConfig config, CloudAgentLoggingHandler loggingHandler,
                                                DockerAgentPathMapper pathMapper) {
    return new DockerAgentDeploymentImpl(myContext, config, loggingHandler, pathMapper);
  }

  @Override
  public OngoingProcess pullImage(DockerAgentRepositoryConfig repositoryConfig, DockerAgentProgressCallback progressCallback) {
    return new ApiTaskBase<OngoingProcess>(myContext.getErrorHandler()) {
      @Override
      protected OngoingProcess doPerform() {
        PullImageCmd pull = myContext.getClient().pullImageCmd(repositoryConfig.getQualifiedRepository());
        // Tag and credentials are sent only when set.
        if (repositoryConfig.getTag() != null) pull.withTag(repositoryConfig.getTag());
        if (repositoryConfig.getAuthConfig() != null) pull.withAuthConfig(new AuthConfigEx(repositoryConfig.getAuthConfig()));
        return pull.exec(new PullImageResultCallbackImpl(progressCallback, myContext.getLogger(), repositoryConfig.getQualifiedTag()));
      }
    }.perform();
  }

  @Override
  public void imageRegistryAuth(DockerAuthConfig authConfig) {
    new ApiTaskBase<Object>(myContext.getErrorHandler()) {
      @Override
      protected Object doPerform() {
        return myContext.getClient().authCmd().withAuthConfig(new AuthConfigEx(authConfig)).exec();
      }
    }.perform();
  }

  @Override
  public void removeVolume(String volumeName) {
    new ApiTaskBase<Object>(myContext.getErrorHandler()) {
      @Override
      protected Object doPerform() {
        myContext.getClient().removeVolumeCmd(volumeName).exec();
        return null;
      }
    }.perform();
  }
}

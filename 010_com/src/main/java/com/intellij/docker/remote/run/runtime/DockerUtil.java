package com.intellij.docker.remote.run.runtime;

import com.intellij.docker.DockerCloudConfiguration;
import com.intellij.docker.DockerCloudType;
import com.intellij.docker.agent.DockerAgentApplication;
import com.intellij.docker.remote.DockerComposeCredentialsHolder;
import com.intellij.docker.remote.DockerComposeCredentialsCase;
import com.intellij.docker.remote.DockerCredentialsHolder;
import com.intellij.docker.remote.DockerCredentialsType;
import com.intellij.openapi.util.Ref;
import com.intellij.remote.CredentialsType;
import com.intellij.remote.RemoteSdkAdditionalData;
import com.intellij.remote.RemoteSdkException;
import com.intellij.remote.ext.CredentialsCase;
import com.intellij.remoteServer.configuration.RemoteServer;
import com.intellij.remoteServer.configuration.RemoteServersManager;
import com.intellij.remoteServer.util.ServerRuntimeException;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The Docker server of an SDK and how its failures reach the SDK's callers. */
public final class DockerUtil {
  private static final String UNIX_SOCKET_PREFIX = "unix://";
  private static final String NONE_TAG = "<none>:<none>";

  private DockerUtil() {
  }

  /** Whether the engine is reached through a Unix socket (it runs on this machine). */
  public static boolean isUnixSocket(@NotNull DockerCloudConfiguration configuration) {
    String apiUrl = configuration.getApiUrl();
    return apiUrl != null && apiUrl.startsWith(UNIX_SOCKET_PREFIX);
  }

  /** The host a port published by a container of the SDK's server is reached at: the engine's host, "localhost" for a socket. */
  @NotNull
  public static String getDockerHost(@NotNull RemoteSdkAdditionalData<?> data) throws RemoteSdkException {
    Ref<String> accountName = Ref.create();
    data.switchOnConnectionType(new CredentialsCase<DockerCredentialsHolder>() {
      @Override
      public CredentialsType<DockerCredentialsHolder> getType() {
        return DockerCredentialsType.getInstance();
      }

      @Override
      public void process(DockerCredentialsHolder credentials) {
        accountName.set(credentials.getAccountName());
      }
    }, new DockerComposeCredentialsCase() {
      @Override
      public void process(DockerComposeCredentialsHolder credentials) {
        accountName.set(credentials.getAccountName());
      }
    });
    RemoteServer<DockerCloudConfiguration> server =
      accountName.isNull() ? null : RemoteServersManager.getInstance().findByName(accountName.get(), DockerCloudType.getInstance());
    if (server == null) throw new RemoteSdkException("Docker server of the interpreter not found: " + accountName.get());
    DockerCloudConfiguration configuration = server.getConfiguration();
    if (isUnixSocket(configuration)) return "localhost";
    String host = URI.create(configuration.getApiUrl()).getHost();
    return host == null ? "localhost" : host;
  }

  /** The images of the server that have a name, each as its repo tags. */
  @NotNull
  public static List<String[]> getNotTemplateImages(@NotNull DockerCloudConfiguration configuration) throws ServerRuntimeException {
    RemoteDockerRuntime runtime = RemoteDockerRuntime.create(configuration, null);
    List<String[]> images = new ArrayList<>();
    for (DockerAgentApplication application : runtime.executeAgentTask(() -> runtime.getAgent().getApplications())) {
      String[] tags = application.getImageRepoTags();
      if (application.getContainerId() != null || tags == null) continue;
      String[] named = Arrays.stream(tags).filter(tag -> !NONE_TAG.equals(tag)).toArray(String[]::new);
      if (named.length > 0) images.add(named);
    }
    return images;
  }

  @NotNull
  public static RemoteSdkException propagateNotFoundException(@NotNull WrappedNotFoundException e, @Nullable String image) {
    return new RemoteSdkException("Image '" + image + "' not found: " + e.getMessage(), e);
  }

  @NotNull
  public static RemoteSdkException propagateInternalServerErrorException(@NotNull WrappedInternalServerErrorException e) {
    return new RemoteSdkException("Docker engine failed: " + e.getMessage(), e);
  }

  @NotNull
  public static RemoteSdkException propagateRemoteSdkException(@NotNull Exception e) {
    return e instanceof RemoteSdkException ? (RemoteSdkException)e : new RemoteSdkException(e.getMessage(), e);
  }

  /** Throws the cause when it is of that class; else gives the exception back for the caller to throw. */
  @NotNull
  public static <T extends Throwable> RuntimeException propagateRuntimeExceptionCause(@NotNull RuntimeException e, @NotNull Class<T> causeClass)
    throws T {
    if (causeClass.isInstance(e.getCause())) throw causeClass.cast(e.getCause());
    return e;
  }
}

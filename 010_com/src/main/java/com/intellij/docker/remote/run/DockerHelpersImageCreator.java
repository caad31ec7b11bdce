package com.intellij.docker.remote.run;

import com.intellij.docker.agent.DockerAgentDeploymentConfig;
import com.intellij.docker.agent.settings.DockerVolumesFrom;
import com.intellij.docker.compose.service.commands.SharedVolume;
import com.intellij.docker.remote.run.runtime.DockerAgentDeploymentConfigImpl;
import com.intellij.docker.remote.run.runtime.RemoteDockerApplicationRuntime;
import com.intellij.docker.remote.run.runtime.RemoteDockerRuntime;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.remoteServer.util.ServerRuntimeException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;

/**
 * Gives containers the helper scripts of the IDE: an image of them (tagged by their version, a digest of their files, and labelled
 * with it) holds them in a volume at the volume path, and a container of that image (never started) lends the volume to the
 * containers that run (volumes from it); compose services get it as a shared volume. The image and its container are made once per
 * version and server.
 */
public abstract class DockerHelpersImageCreator {
  private static final Logger LOG = Logger.getInstance(DockerHelpersImageCreator.class);

  private final String myRepository;
  private final String myVersionLabel;
  private final String myVolumePath;
  private final String myHelpersDirectoryEnv;
  private final String myServiceName;
  private String myVersion;

  protected DockerHelpersImageCreator(@NotNull String repository,
                                      @NotNull String versionLabel,
                                      @NotNull String volumePath,
                                      @NotNull String helpersDirectoryEnv,
                                      @NotNull String serviceName) {
    myRepository = repository;
    myVersionLabel = versionLabel;
    myVolumePath = volumePath;
    myHelpersDirectoryEnv = helpersDirectoryEnv;
    myServiceName = serviceName;
  }

  /** The folders whose contents are the helpers (later ones' files replace earlier ones' of the same name). */
  @NotNull
  protected abstract List<File> getHelpersRoots();

  /** Adds the variables the helpers run with to the image's environment. */
  protected void fillEnv(@NotNull Map<String, String> env) {
  }

  @NotNull
  public DockerVolumesFrom[] getHelpersContainerVolumesFrom(@NotNull RemoteDockerRuntime runtime) throws IOException, ServerRuntimeException {
    String containerId = getOrCreateHelpersContainer(runtime).getContainerId();
    return new DockerVolumesFrom[]{new DockerVolumesFrom() {
      @Override
      public String getContainerId() {
        return containerId;
      }

      @Override
      public boolean isReadOnly() {
        return true;
      }
    }};
  }

  @NotNull
  public SharedVolume getHelpersContainerSharedVolume(@NotNull RemoteDockerRuntime runtime) throws IOException, ServerRuntimeException {
    String containerName = getContainerName();
    getOrCreateHelpersContainer(runtime);
    return new SharedVolume(getImageTag(), containerName, myVolumePath, containerName, myServiceName);
  }

  @NotNull
  private synchronized RemoteDockerApplicationRuntime getOrCreateHelpersContainer(@NotNull RemoteDockerRuntime runtime)
    throws IOException, ServerRuntimeException {
    RemoteDockerApplicationRuntime container = runtime.findContainerByName(getContainerName());
    if (container != null) return container;
    if (runtime.findImageByName(getImageTag()) == null) buildImage(runtime);
    LOG.debug("Creating helpers container " + getContainerName());
    return RemoteDockerApplicationRuntime.create(runtime, new DockerAgentDeploymentConfigImpl(getImageTag())
      .withContainerName(getContainerName())
      .withCommand("/bin/true"));
  }

  private void buildImage(@NotNull RemoteDockerRuntime runtime) throws IOException, ServerRuntimeException {
    File context = FileUtil.createTempDirectory("helpers", "image", false);
    try {
      Path helpers = context.toPath().resolve("helpers");
      for (File root : getHelpersRoots()) copyFolder(root.toPath(), helpers);
      Map<String, String> env = new LinkedHashMap<>();
      env.put(myHelpersDirectoryEnv, myVolumePath);
      fillEnv(env);
      StringBuilder dockerfile = new StringBuilder("FROM scratch\nCOPY helpers " + myVolumePath + "\n");
      env.forEach((name, value) -> dockerfile.append("ENV ").append(name).append("=").append(value).append("\n"));
      dockerfile.append("LABEL ").append(myVersionLabel).append("=").append(getVersion()).append("\n");
      dockerfile.append("VOLUME ").append(myVolumePath).append("\n");
      File file = new File(context, "Dockerfile");
      Files.writeString(file.toPath(), dockerfile);
      LOG.debug("Building helpers image " + getImageTag());
      RemoteDockerApplicationRuntime.create(runtime, new DockerAgentDeploymentConfig.Adapter() {
        @Override
        public File getFile() {
          return file;
        }

        @Override
        public String getImageTag() {
          return myRepository + ":" + myVersion;
        }

        @Override
        public boolean isBuildImageOnly() {
          return true;
        }
      });
    }
    finally {
      FileUtil.delete(context);
    }
    if (runtime.findImageByName(getImageTag()) == null) throw new ServerRuntimeException("The helpers image " + getImageTag() + " was not built");
  }

  private static void copyFolder(@NotNull Path from, @NotNull Path to) throws IOException {
    List<Path> files;
    try (Stream<Path> walk = Files.walk(from)) {
      files = walk.filter(Files::isRegularFile).toList();
    }
    for (Path file : files) {
      Path target = to.resolve(from.relativize(file).toString());
      Files.createDirectories(target.getParent());
      Files.copy(file, target, StandardCopyOption.REPLACE_EXISTING);
    }
  }

  @NotNull
  private String getImageTag() throws IOException {
    return myRepository + ":" + getVersion();
  }

  @NotNull
  private String getContainerName() throws IOException {
    return myRepository + "_" + getVersion();
  }

  /** A digest of the helpers' files (their paths and contents), the first 12 hex digits. */
  @NotNull
  private synchronized String getVersion() throws IOException {
    if (myVersion == null) {
      try {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        for (File root : getHelpersRoots()) {
          List<Path> files;
          try (Stream<Path> walk = Files.walk(root.toPath())) {
            files = walk.filter(Files::isRegularFile).sorted().toList();
          }
          for (Path file : files) {
            digest.update(root.toPath().relativize(file).toString().getBytes(StandardCharsets.UTF_8));
            digest.update(Files.readAllBytes(file));
          }
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : digest.digest()) hex.append(String.format("%02x", b));
        myVersion = hex.substring(0, 12);
      }
      catch (NoSuchAlgorithmException e) {
        throw new IOException(e);
      }
    }
    return myVersion;
  }
}

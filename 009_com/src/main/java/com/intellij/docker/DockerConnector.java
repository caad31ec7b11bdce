/*
 * Connects to a Docker server on a background task by first gathering the Docker client library
 * files, then handing them to a new DockerServerRuntimeInstance that completes the connection. The
 * files come from folders bundled with the plugin, or are downloaded through the client library
 * manager if that fails. Where the bundled folders are looked for depends on whether this class
 * was loaded from a directory or from a jar. Any folder that can't be listed makes the whole
 * bundled lookup return null, and that null is what triggers the download.
 */
package com.intellij.docker;

import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.remoteServer.runtime.ServerConnector;
import com.intellij.remoteServer.runtime.ServerTaskExecutor;
import com.intellij.remoteServer.runtime.clientLibrary.ClientLibraryDescription;
import com.intellij.remoteServer.runtime.clientLibrary.ClientLibraryManager;
import com.intellij.util.PathUtil;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DockerConnector extends ServerConnector<DockerDeploymentConfiguration> {

  private static final Logger LOG = Logger.getInstance(DockerConnector.class);

  /**
   * Describes the downloadable client library through an XML resource found on this class's
   * classpath; connect passes it to download only when no bundled copy could be listed.
   */
  public static final ClientLibraryDescription Docker = new ClientLibraryDescription(
    "docker-2.6.1",
    DockerConnector.class.getResource("/resources/DockerClientLib.xml")
  );

  private static final String RUNTIME_FOLDER = "rt";
  private static final String FROM_SOURCES_LIBS_DOCKER_JAVA = "lib-docker-java";
  private static final String FROM_SOURCES_LIBS_DEFAULT = "lib";
  private final DockerCloudConfiguration myConfiguration;
  private final ServerTaskExecutor myTasksExecutor;

  public DockerConnector(DockerCloudConfiguration configuration, ServerTaskExecutor tasksExecutor) {
    myConfiguration = configuration;
    myTasksExecutor = tasksExecutor;
  }

  @Override
  public void connect(@NotNull final ConnectionCallback<DockerDeploymentConfiguration> callback) {
    // Folder listing and any download run on the task executor rather than on the caller's thread.
    myTasksExecutor.submit(() -> {
      // prefer the bundled client library, download it only when it isn't available
      List<File> clientLibrary = loadBundledClientLibrary();
      if (clientLibrary == null) {
        try {
          clientLibrary = ClientLibraryManager.getInstance().download(Docker);
        }
        catch (IOException e) {
          // A download failure is reported through the callback and the task returns, so no
          // runtime instance is created.
          LOG.info(e);
          callback.errorOccurred("Failed to download client libraries: " + e.getMessage());
          return;
        }
      }
      new DockerServerRuntimeInstance(myConfiguration, myTasksExecutor, clientLibrary).connect(callback);
    }, callback);
  }

  /**
   * Loads bundled docker client library.
   *
   * @return list of loaded files or null if unable to load.
   */
  @Nullable
  public static List<File> loadBundledClientLibrary() {
    File clientJar = new File(PathUtil.getJarPathForClass(DockerConnector.class));
    // A directory here means the classes come from an output folder rather than a packaged jar, so
    // the libraries are read from three folders under the home path's plugins/Docker tree instead.
    if (clientJar.isDirectory()) {
      // running from sources
      String ultimateSourcesFolder = PathManager.getHomePath();
      Path docker = Paths.get(ultimateSourcesFolder, "plugins", "Docker");
      Path implRt = docker.resolve("Docker-agent-impl-rt");
      Path apiRt = docker.resolve("Docker-agent-api-rt");
      return listBundledClientLibrary(
        implRt.resolve(FROM_SOURCES_LIBS_DOCKER_JAVA),
        implRt.resolve(FROM_SOURCES_LIBS_DEFAULT),
        apiRt.resolve(FROM_SOURCES_LIBS_DEFAULT)
      );
    }
    else {
      // In a packaged install the libraries sit in the rt folder beside the jar that holds this
      // class.
      File runtimeFolder = new File(clientJar.getParentFile(), RUNTIME_FOLDER);
      return listBundledClientLibrary(runtimeFolder);
    }
  }

  /**
   * Loads bundled docker client library into list of files.
   *
   * @return <code>null</code> if one of the folders can't be listed.
   */
  @Nullable
  private static List<File> listBundledClientLibrary(@NotNull Path... clientFolderPaths) {
    return listBundledClientLibrary(Stream.of(clientFolderPaths).map(Path::toFile).toArray(File[]::new));
  }

  /**
   * Loads bundled docker client library into list of files.
   *
   * @return <code>null</code> if one of the folders can't be listed.
   */
  @Nullable
  private static List<File> listBundledClientLibrary(@NotNull File... clientFolders) {
    List<File> result = new ArrayList<>();
    for (File nextFolder : clientFolders) {
      // listFiles gives null when the folder is missing, isn't a directory or can't be read;
      // entries are not recursed into, so a subfolder is added as a single File.
      File[] clientFiles = nextFolder.listFiles();
      if (clientFiles == null) {
        LOG.info("Unable to load bundled client library files from " + nextFolder);
        // One unreadable folder discards everything already gathered: with three source folders
        // where the second is missing, null comes back even though the first listed fine.
        return null;
      }
      result.addAll(Arrays.asList(clientFiles));
      LOG.debug("Bundled client library loaded from " + nextFolder);
    }
    return result;
  }
}

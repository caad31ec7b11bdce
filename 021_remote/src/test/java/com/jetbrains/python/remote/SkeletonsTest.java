package com.jetbrains.python.remote;

import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.util.PathMappingSettings;
import com.jetbrains.plugins.webDeployment.servers.SshServer;
import com.jetbrains.python.sdk.InvalidSdkException;
import com.jetbrains.python.sdk.PythonSdkType;
import com.jetbrains.python.sdk.skeletons.PySkeletonRefresher;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The skeleton generator of an SSH interpreter runs the helpers' generator there (its helpers uploaded first), its skeletons
 * are copied back by the helpers download, and the interpreter's library sources come over as one zip.
 */
class SkeletonsTest {
  @TempDir
  static Path ourTemp;
  private static SshServer ourServer;

  @BeforeAll
  static void start() throws Exception {
    ourServer = new SshServer(Files.createDirectories(ourTemp.resolve("sshd")));
  }

  @AfterAll
  static void stop() throws Exception {
    ourServer.close();
  }

  @Test
  void skeletonGeneratedRemotelyIsCopiedBackAndSourcesDownloaded() throws Exception {
    Project project = RemoteFixture.openProject(Files.createDirectories(ourTemp.resolve("project")), ourTemp.resolve("config"));
    PyRemoteSdkAdditionalData data = RemoteFixture.sshData(ourServer, ourTemp.resolve("helpers"));
    Sdk sdk = RemoteFixture.manager().createRemoteSdk(project, data, null, List.of());
    Path skeletons = ourTemp.resolve("skeletons");
    PyRemoteSkeletonGenerator generator =
      (PyRemoteSkeletonGenerator)RemoteFixture.manager().createRemoteSkeletonGenerator(project, null, sdk, skeletons.toString());
    generator.prepare();

    PySkeletonRefresher.PyBinaryItem abc = generator.listBinaries(sdk, "").modules.get("_abc");
    assertTrue(generator.exists(abc.getPath()));
    assertTrue(generator.generateSkeleton("_abc", abc.getPath()));
    String remoteSkeletons = PythonSdkType.getSkeletonsPath(data.getHelpersPath(), sdk.getHomePath());
    assertTrue(Files.isRegularFile(Path.of(remoteSkeletons, "_abc.py")));
    RemoteFixture.manager().copyFromRemote(sdk, project, data.getRemoteSdkCredentials(false),
                                           List.of(new PathMappingSettings.PathMapping(skeletons.toString(), remoteSkeletons)));
    assertTrue(Files.readString(skeletons.resolve("_abc.py")).contains("# module _abc"));

    PyRemoteSourceItem os = generator.listSources(sdk, "").stream().filter(item -> item.getModule().equals("os")).findFirst().orElseThrow();
    Path sources = ourTemp.resolve("sources");
    ProgressManager.getInstance().runProcessWithProgressSynchronously(() -> {
      try {
        generator.downloadSourcesToLocalFolder(sources.toString(), List.of(os));
      }
      catch (InvalidSdkException e) {
        throw new IllegalStateException(e);
      }
    }, "Downloading sources", false, project);
    assertEquals(Files.size(Path.of(os.getPath())), Files.size(sources.resolve("os.py")));
  }
}

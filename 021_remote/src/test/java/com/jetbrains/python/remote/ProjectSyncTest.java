package com.jetbrains.python.remote;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.remote.AuthType;
import com.intellij.remote.CredentialsType;
import com.intellij.remote.WebDeploymentCredentialsHolder;
import com.jetbrains.plugins.webDeployment.DeploymentFixture;
import com.jetbrains.plugins.webDeployment.config.AccessType;
import com.jetbrains.plugins.webDeployment.config.GroupedServersConfigManager;
import com.jetbrains.plugins.webDeployment.config.PublishConfig;
import com.jetbrains.plugins.webDeployment.config.WebDeploymentCredentialHelper;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.servers.SshServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;

/**
 * A web deployment interpreter's project synchronization, set up by its synchronizer (a remote folder, the Python mapping,
 * the deployment of the project's folder), then up and down through the deployment servers (past the licence check) over SFTP.
 */
class ProjectSyncTest {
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

  private static Sdk webDeploymentSdk(Project project) {
    WebServerConfig server = DeploymentFixture.server("sftp " + project.getName(), AccessType.SFTP, "/");
    server.getFileTransferConfig().setHost("127.0.0.1");
    server.getFileTransferConfig().setPort(ourServer.port);
    server.getFileTransferConfig().setUserName(ourServer.user);
    server.getFileTransferConfig().setAuthType(AuthType.KEY_PAIR);
    server.getFileTransferConfig().setPrivateKeyFile(ourServer.clientKey.toString());
    GroupedServersConfigManager.getInstance(project).addServer(server);
    PyRemoteSdkAdditionalData data = new PyRemoteSdkAdditionalData("/usr/bin/python3", false);
    data.setCredentials(CredentialsType.WEB_DEPLOYMENT.getCredentialsKey(),
                        new WebDeploymentCredentialsHolder(server.getId(), server.getName(), WebDeploymentCredentialHelper.getRemoteCredentials(server)));
    return new PyRemoteInterpreterFactory().createUnfinished(data, List.of());
  }

  @Test
  void setUpThenUploadAndDownloadKeepingTheLocalDatabase() throws Exception {
    Path local = Files.createDirectories(ourTemp.resolve("project"));
    Files.writeString(local.resolve("app.py"), "print('v1')\n");
    Files.writeString(local.resolve("db.sqlite3"), "local data");
    Project project = RemoteFixture.openProject(local, ourTemp.resolve("config"));
    Module module = ModuleManager.getInstance(project).getModules()[0];
    Sdk sdk = webDeploymentSdk(project);
    PyProjectSynchronizer synchronizer = RemoteFixture.manager().getSynchronizer(sdk);
    assertInstanceOf(PyWebDeploymentProjectSynchronizer.class, synchronizer);
    Path remote = ourTemp.resolve("remote/project");

    assertNull(synchronizer.checkSynchronizationAvailable(new PySyncCheckCreateIfPossible(module, remote.toString())));
    assertEquals(PublishConfig.AutoUploadState.ALWAYS, PublishConfig.getInstance(project).getAutoUploadState());

    List<Boolean> done = new ArrayList<>();
    synchronizer.syncProject(module, PySyncDirection.LOCAL_TO_REMOTE, done::add);
    assertEquals("print('v1')\n", Files.readString(remote.resolve("app.py")));

    Files.writeString(remote.resolve("app.py"), "print('v2')\n");
    Files.writeString(remote.resolve("db.sqlite3"), "remote data");
    synchronizer.syncProject(module, PySyncDirection.REMOTE_TO_LOCAL, done::add, remote.resolve("app.py").toString(), remote.resolve("db.sqlite3").toString());
    assertEquals("print('v2')\n", Files.readString(local.resolve("app.py")));
    assertEquals("local data", Files.readString(local.resolve("db.sqlite3")));
    assertEquals(List.of(true, true), done);
  }

  @Test
  void withoutDeploymentNothingIsSentAndTheCallerHearsSo() throws Exception {
    Path local = Files.createDirectories(ourTemp.resolve("other"));
    Project project = RemoteFixture.openProject(local, ourTemp.resolve("config"));
    Module module = ModuleManager.getInstance(project).getModules()[0];
    List<Boolean> done = new ArrayList<>();
    RemoteFixture.manager().getSynchronizer(webDeploymentSdk(project)).syncProject(module, PySyncDirection.LOCAL_TO_REMOTE, done::add);
    assertEquals(List.of(false), done);
  }
}

package com.jetbrains.python.remote;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.remote.CredentialsType;
import com.intellij.remote.WebDeploymentCredentialsHolder;
import com.jetbrains.plugins.webDeployment.DeploymentFixture;
import com.jetbrains.plugins.webDeployment.config.AccessType;
import com.jetbrains.plugins.webDeployment.config.GroupedServersConfigManager;
import com.jetbrains.plugins.webDeployment.config.PublishConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.servers.SshServer;
import com.jetbrains.python.remote.sdk.add.PyAddSshSdkPanel;
import com.jetbrains.python.sdk.add.PyAddSdkDialogFlowAction;
import com.jetbrains.python.sdk.add.PyAddSdkProvider;
import com.jetbrains.python.sdk.add.PyAddSdkStateListener;
import com.jetbrains.python.sdk.add.PyAddSdkView;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import javax.swing.JComboBox;
import javax.swing.text.JTextComponent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The "add SSH interpreter" wizard of the registered provider, state by state, on the test's SSH server: the server's
 * address, connecting, signing in with a key, the last page, and the SDK it makes with a new deployment server; then a failed
 * connection, and an existing server.
 */
class SshWizardTest {
  @TempDir
  static Path ourTemp;
  private static SshServer ourServer;
  private static Project ourProject;
  private static boolean ourHadHelpers;
  private static final Path HELPERS = Path.of(System.getProperty("user.home"), ".pycharm_helpers");

  @BeforeAll
  static void start() throws Exception {
    ourServer = new SshServer(Files.createDirectories(ourTemp.resolve("sshd")));
    ourProject = RemoteFixture.openProject(Files.createDirectories(ourTemp.resolve("project")), ourTemp.resolve("config"));
    ourHadHelpers = Files.exists(HELPERS);
  }

  @AfterAll
  static void stop() throws Exception {
    ourServer.close();
    if (!ourHadHelpers) com.intellij.openapi.util.io.FileUtil.delete(HELPERS.toFile());
  }

  private static PyAddSdkView view() {
    Module module = ModuleManager.getInstance(ourProject).getModules()[0];
    for (PyAddSdkProvider provider : PyAddSdkProvider.EP_NAME.getExtensionList()) {
      PyAddSdkView view = provider.createView(ourProject, module, null, List.of());
      if (view instanceof PyAddSshSdkPanel) return view;
    }
    throw new AssertionError("no SSH provider registered");
  }

  /** Counts the states the wizard moved to by itself. */
  private static Semaphore changes(PyAddSdkView view) {
    Semaphore changes = new Semaphore(0);
    view.addStateListener(new PyAddSdkStateListener() {
      @Override public void onComponentChanged() { changes.release(); }
      @Override public void onActionsStateChanged() { }
    });
    return changes;
  }

  private static void await(Semaphore changes) throws InterruptedException {
    assertTrue(changes.tryAcquire(30, TimeUnit.SECONDS), "the wizard did not move on");
  }

  private static void type(PyAddSdkView view, String label, String text) {
    ((JTextComponent)RemoteFixture.field(view.getComponent(), label)).setText(text);
  }

  @Test
  void newServerWithKeyPairMakesSdkAndDeploymentServer() throws Exception {
    PyAddSdkView view = view();
    Semaphore changes = changes(view);
    assertEquals(Map.of(PyAddSdkDialogFlowAction.NEXT, false), view.getActions());
    type(view, "Host:", "127.0.0.1");
    type(view, "Port:", String.valueOf(ourServer.port));
    type(view, "Username:", ourServer.user);
    assertEquals(Map.of(PyAddSdkDialogFlowAction.NEXT, true), view.getActions());

    view.next();  // connecting with OpenSSH's own keys, which the server does not take
    assertEquals(Map.of(PyAddSdkDialogFlowAction.PREVIOUS, true, PyAddSdkDialogFlowAction.NEXT, false), view.getActions());
    await(changes);
    RemoteFixture.button(view.getComponent(), "Key pair (OpenSSH or PuTTY)").doClick();
    assertEquals(false, view.getActions().get(PyAddSdkDialogFlowAction.NEXT));
    type(view, "Private key file:", ourServer.clientKey.toString());
    assertEquals(true, view.getActions().get(PyAddSdkDialogFlowAction.NEXT));

    view.next();
    await(changes);
    assertEquals(true, view.getActions().get(PyAddSdkDialogFlowAction.FINISH));
    type(view, "Sync folders, remote path:", ourTemp.resolve("remote").toString());
    view.complete();

    Sdk sdk = view.getOrCreateSdk();
    assertNotNull(sdk);
    PyRemoteSdkAdditionalData data = (PyRemoteSdkAdditionalData)sdk.getSdkAdditionalData();
    assertSame(CredentialsType.WEB_DEPLOYMENT, data.getRemoteConnectionType());
    WebServerConfig server = GroupedServersConfigManager.getInstance(ourProject)
      .findServer(((WebDeploymentCredentialsHolder)data.getRemoteSdkDataKey()).getWebServerConfigId());
    assertEquals(ourServer.user + "@127.0.0.1:" + ourServer.port, server.getName());
    assertSame(AccessType.SFTP, server.getFileTransferConfig().getAccessType());
    assertEquals(ourTemp.resolve("remote").toString(), PublishConfig.getInstance(ourProject).getPathMappings(server.getId()).get(0).getDeployPath());
    assertEquals(HELPERS.toString(), data.getHelpersPath());
    assertTrue(sdk.getVersionString().startsWith("Python 3"));
  }

  @Test
  void failedConnectionShowsWhyAndGoesBack() throws Exception {
    PyAddSdkView view = view();
    Semaphore changes = changes(view);
    Object initial = view.getComponent();
    type(view, "Host:", "127.0.0.1");
    type(view, "Port:", "1");
    type(view, "Username:", ourServer.user);
    view.next();
    await(changes);
    assertEquals(Map.of(PyAddSdkDialogFlowAction.PREVIOUS, true, PyAddSdkDialogFlowAction.NEXT, false), view.getActions());
    assertNotNull(RemoteFixture.findText(view.getComponent(), "Connection to " + ourServer.user + "@127.0.0.1:1 failed"));
    view.previous();
    assertSame(initial, view.getComponent());
  }

  @Test
  void existingSftpServerConnectsAndMakesSdkOnIt() throws Exception {
    WebServerConfig server = DeploymentFixture.server("existing", AccessType.SFTP, "/");
    server.getFileTransferConfig().setHost("127.0.0.1");
    server.getFileTransferConfig().setPort(ourServer.port);
    server.getFileTransferConfig().setUserName(ourServer.user);
    server.getFileTransferConfig().setAuthType(com.intellij.remote.AuthType.KEY_PAIR);
    server.getFileTransferConfig().setPrivateKeyFile(ourServer.clientKey.toString());
    GroupedServersConfigManager.getInstance(ourProject).addServer(server);
    PyAddSdkView view = view();
    Semaphore changes = changes(view);
    RemoteFixture.button(view.getComponent(), "Existing server configuration").doClick();
    JComboBox<?> combo = (JComboBox<?>)RemoteFixture.field(view.getComponent(), "Deployment configuration:");
    for (int i = 0; i < combo.getItemCount(); i++) if ("existing".equals(((WebServerConfig)combo.getItemAt(i)).getName())) combo.setSelectedIndex(i);
    assertEquals(true, view.getActions().get(PyAddSdkDialogFlowAction.NEXT));
    view.next();
    await(changes);
    view.complete();
    PyRemoteSdkAdditionalData data = (PyRemoteSdkAdditionalData)view.getOrCreateSdk().getSdkAdditionalData();
    assertEquals(server.getId(), ((WebDeploymentCredentialsHolder)data.getRemoteSdkDataKey()).getWebServerConfigId());
    assertEquals("/usr/bin/python3", data.getInterpreterPath());
  }
}

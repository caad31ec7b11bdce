package com.jetbrains.python.remote;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.ProjectJdkTable;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.intellij.remote.CredentialsType;
import com.intellij.util.PathMappingSettings;
import com.jetbrains.plugins.remotesdk.RemoteSdkUsagesProvider;
import com.jetbrains.plugins.webDeployment.servers.SshServer;
import com.jetbrains.python.Result;
import com.jetbrains.python.remote.sdk.add.PyAddVagrantSdkPanel;
import com.jetbrains.python.sdk.add.PyAddSdkProvider;
import com.jetbrains.python.sdk.add.PyAddSdkView;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import javax.swing.JTextField;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * A Vagrant interpreter added through the registered provider on the host's stand-in of the vagrant command (the "machine"
 * is the test's SSH server, as the Vagrantfile's ssh settings say), its project synchronization by the synced folders, and the
 * usages provider listing it.
 */
class VagrantTest {
  @TempDir
  static Path ourTemp;
  private static SshServer ourServer;
  private static boolean ourHadHelpers;
  private static final Path HELPERS = Path.of(System.getProperty("user.home"), ".pycharm_helpers");

  @BeforeAll
  static void start() throws Exception {
    ourServer = new SshServer(Files.createDirectories(ourTemp.resolve("sshd")));
    ourHadHelpers = Files.exists(HELPERS);
  }

  @AfterAll
  static void stop() throws Exception {
    ourServer.close();
    if (!ourHadHelpers) com.intellij.openapi.util.io.FileUtil.delete(HELPERS.toFile());
  }

  @Test
  void vagrantInterpreterIsAddedSyncsByItsFoldersAndIsListed() throws Exception {
    Path vagrant = Files.createDirectories(ourTemp.resolve("box"));
    Files.writeString(vagrant.resolve("Vagrantfile"), "Vagrant.configure(\"2\") do |config|\n" +
                                                      "  config.vm.synced_folder \"src\", \"/srv/src\"\n" +
                                                      "  config.ssh.host = \"127.0.0.1\"\n  config.ssh.port = " + ourServer.port + "\n" +
                                                      "  config.ssh.username = \"" + ourServer.user + "\"\n" +
                                                      "  config.ssh.private_key_path = \"" + ourServer.clientKey + "\"\nend\n");
    Project project = RemoteFixture.openProject(Files.createDirectories(vagrant.resolve("src/app")), ourTemp.resolve("config"));
    Module module = ModuleManager.getInstance(project).getModules()[0];
    PyAddSdkView view = PyAddSdkProvider.EP_NAME.getExtensionList().stream().map(provider -> provider.createView(project, module, null, List.of()))
      .filter(PyAddVagrantSdkPanel.class::isInstance).findFirst().orElseThrow();
    ((JTextField)RemoteFixture.field(view.getComponent(), "Vagrant instance folder:")).setText(vagrant.toString());
    ((TextFieldWithBrowseButton)RemoteFixture.field(view.getComponent(), "Python interpreter path:")).setText("/usr/bin/python3");

    Sdk sdk = view.getOrCreateSdk();
    PyRemoteSdkAdditionalData data = (PyRemoteSdkAdditionalData)sdk.getSdkAdditionalData();
    assertSame(CredentialsType.VAGRANT, data.getRemoteConnectionType());
    assertTrue(sdk.getVersionString().startsWith("Python 3"));
    assertEquals(HELPERS.toString(), data.getHelpersPath());

    PyProjectSynchronizer synchronizer = RemoteFixture.manager().getSynchronizer(sdk);
    assertInstanceOf(PyVagrantProjectSynchronizer.class, synchronizer);
    assertNull(synchronizer.checkSynchronizationAvailable(new PySyncCheckOnly(vagrant.resolve("src/app").toFile())));
    assertTrue(synchronizer.checkSynchronizationAvailable(new PySyncCheckOnly(ourTemp.resolve("elsewhere").toFile())).startsWith("Vagrant can't sync"));
    List<PathMappingSettings.PathMapping> mappings =
      ((Result.Success<List<PathMappingSettings.PathMapping>, String>)synchronizer.getAutoMappings()).getValue();
    assertEquals("/srv/src/app", new PathMappingSettings(mappings).convertToRemote(vagrant.resolve("src/app").toString()));

    ProjectJdkTable.getInstance().addJdk(sdk);
    RemoteSdkUsagesProvider usages = RemoteSdkUsagesProvider.EP_NAME.findExtensionOrFail(PyRemoteSdkUsagesProvider.class);
    assertTrue(usages.getRemoteSdks(null).contains(data));
    assertTrue(usages.getRemoteSdks(project).isEmpty());
  }
}

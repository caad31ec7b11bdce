package com.jetbrains.python.docker;

import backend.start.AddInterpreterDialog;
import com.intellij.docker.remote.DockerComposeCredentialsHolder;
import com.intellij.docker.remote.DockerCredentialsHolder;
import com.intellij.openapi.projectRoots.ProjectJdkTable;
import com.intellij.openapi.projectRoots.Sdk;
import com.jetbrains.python.remote.PyRemoteSdkAdditionalData;
import com.jetbrains.python.sdk.add.PyAddSdkProvider;
import com.jetbrains.python.sdk.add.PyAddSdkView;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.Component;
import java.awt.Container;
import java.nio.file.Path;
import java.util.List;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.text.JTextComponent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The "Add Python Interpreter" pages of the two kinds (as the dialog gets them from the registered providers) make SDKs whose
 * version their interpreter tells from a container of the image and from a run of the compose service; the SDK table keeps their
 * credentials.
 */
class AddDockerInterpreterTest {
  @TempDir
  static Path ourDir;
  private static PyDockerFixture ourFixture;

  @BeforeAll
  static void start() throws Exception {
    ourFixture = new PyDockerFixture(ourDir);
  }

  @AfterAll
  static void stop() throws Exception {
    ourFixture.close();
  }

  private static PyAddSdkView page(String name) {
    for (PyAddSdkProvider provider : PyAddSdkProvider.EP_NAME.getExtensionList()) {
      PyAddSdkView view = provider.createView(ourFixture.project, null, null, List.of());
      if (name.equals(view.getPanelName())) return view;
    }
    throw new AssertionError("no page " + name);
  }

  @SuppressWarnings("unchecked")
  private static void set(PyAddSdkView view, String label, String value) {
    Component field = field(view.getComponent(), label);
    assertNotNull(field, label);
    if (field instanceof JComboBox) ((JComboBox<Object>)field).setSelectedItem(value);
    else ((JTextComponent)field).setText(value);
  }

  private static Component field(Component root, String label) {
    if (root instanceof JLabel && label.equals(((JLabel)root).getText())) return ((JLabel)root).getLabelFor();
    if (root instanceof Container) {
      for (Component child : ((Container)root).getComponents()) {
        Component found = field(child, label);
        if (found != null) return found;
      }
    }
    return null;
  }

  @Test
  void dockerPageMakesAnInterpreterOfTheImage() throws Exception {
    PyAddSdkView view = page("Docker");
    JComboBox<?> images = (JComboBox<?>)field(view.getComponent(), "Image name:");
    assertEquals("python-sdk:latest", images.getItemAt(0), "the server's images are offered");
    set(view, "Image name:", "python-sdk:latest");
    set(view, "Python interpreter path:", PyDockerFixture.PYTHON);
    assertEquals(List.of(), view.validateAll());
    Sdk sdk = view.getOrCreateSdk();

    assertTrue(sdk.getVersionString().startsWith("Python 3"), sdk.getVersionString());
    assertEquals("docker://Docker/python-sdk:latest" + PyDockerFixture.PYTHON, sdk.getHomePath());
    ProjectJdkTable.getInstance().addJdk(sdk);
    ProjectJdkTable.getInstance().save();
    PyRemoteSdkAdditionalData data = (PyRemoteSdkAdditionalData)sdk.getSdkAdditionalData();
    assertEquals("/opt/.pycharm_helpers", data.getHelpersPath());
    org.jdom.Element saved = new org.jdom.Element("additional");
    data.save(saved);
    DockerCredentialsHolder credentials = (DockerCredentialsHolder)PyRemoteSdkAdditionalData.loadRemote(sdk, saved).getRemoteSdkDataKey();
    assertEquals("Docker", credentials.getAccountName());
    assertEquals("python-sdk:latest", credentials.getImageName());
  }

  @Test
  void composePageMakesAnInterpreterOfTheService() throws Exception {
    Path compose = ourFixture.write("docker-compose.yml", "version: \"2.4\"\nservices:\n  web:\n    image: python-sdk\n");
    PyAddSdkView view = page("Docker Compose");
    set(view, "Service:", "web");
    set(view, "Python interpreter path:", PyDockerFixture.PYTHON);
    assertEquals(List.of(), view.validateAll());
    Sdk sdk = view.getOrCreateSdk();

    assertTrue(sdk.getVersionString().startsWith("Python 3"), sdk.getVersionString());
    org.jdom.Element saved = new org.jdom.Element("additional");
    ((PyRemoteSdkAdditionalData)sdk.getSdkAdditionalData()).save(saved);
    DockerComposeCredentialsHolder credentials =
      (DockerComposeCredentialsHolder)PyRemoteSdkAdditionalData.loadRemote(sdk, saved).getRemoteSdkDataKey();
    assertEquals(List.of(compose.toString()), credentials.getComposeFilePaths());
    assertEquals("web", credentials.getComposeServiceName());
  }

  @Test
  void finishOfTheShowVerbRunsThePagesCheckAndAddsNothing() {
    int sdks = ProjectJdkTable.getInstance().getAllJdks().size();
    String printed = PyDockerFixture.printed(
      () -> assertFalse(AddInterpreterDialog.walk(ourFixture.project, "Docker", List.of("--set", "Image name:=", "--finish"))));
    assertTrue(printed.endsWith("Enter the image name\n"), printed);
    assertEquals(sdks, ProjectJdkTable.getInstance().getAllJdks().size());
  }

  @Test
  void pagesTellWhatIsMissing() {
    PyAddSdkView docker = page("Docker");
    set(docker, "Image name:", "");
    assertEquals("Enter the image name", docker.validateAll().get(0).message);
    PyAddSdkView compose = page("Docker Compose");
    set(compose, "Configuration files:", "missing.yml");
    assertTrue(compose.validateAll().get(0).message.startsWith("No compose file "), compose.validateAll().toString());
  }
}

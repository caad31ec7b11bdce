package com.jetbrains.python.docker;

import backend.start.RunVerb;
import com.intellij.docker.agent.settings.DockerEnvVarImpl;
import com.intellij.docker.compose.run.configuration.DockerComposeSettings;
import com.intellij.docker.remote.DockerContainerSettings;
import com.intellij.execution.impl.RunManagerImpl;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.projectRoots.Sdk;
import com.jetbrains.python.docker.compose.run.PyRunConfigurationDockerComposeSettingsEditorExtension;
import com.jetbrains.python.docker.run.PyRunConfigurationDockerSettingsEditorExtension;
import com.jetbrains.python.run.AbstractPythonRunConfiguration;
import com.jetbrains.python.run.PyRunConfigurationEditorExtension;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.Component;
import java.awt.Container;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import javax.swing.JTextField;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The container settings and the Docker Compose settings of Python run configurations are kept with the configuration (by
 * the registered extensions), reach the run's container or compose command, and show in the editors the registered editor
 * extensions add for configurations of such interpreters.
 */
class RunConfigurationSettingsTest {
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

  private static AbstractPythonRunConfiguration<?> read(Path file) throws Exception {
    return (AbstractPythonRunConfiguration<?>)RunManagerImpl.getInstanceImpl(ourFixture.project).readStored(file.toFile()).getConfiguration();
  }

  /** Stores the configuration (as the run manager writes it) in the file. */
  private static void store(AbstractPythonRunConfiguration<?> configuration, Path file) throws Exception {
    Element element = new Element("configuration").setAttribute("name", configuration.getName())
      .setAttribute("type", configuration.getType().getId()).setAttribute("factoryName", configuration.getFactory().getName());
    configuration.writeExternal(element);
    Files.writeString(file, new XMLOutputter().outputString(new Element("component").setAttribute("name", "ProjectRunConfigurationManager")
                                                              .addContent(element)));
  }

  private static JTextField textField(Component root) {
    if (root instanceof JTextField) return (JTextField)root;
    if (root instanceof Container) {
      for (Component child : ((Container)root).getComponents()) {
        JTextField found = textField(child);
        if (found != null) return found;
      }
    }
    return null;
  }

  private static PyRunConfigurationEditorExtension editorExtension(Class<?> aClass) {
    return PyRunConfigurationEditorExtension.EP_NAME.getExtensionList().stream().filter(aClass::isInstance).findFirst().orElseThrow();
  }

  @Test
  void containerSettingsAreStoredReachTheContainerAndShowInTheEditor() throws Exception {
    Sdk sdk = ourFixture.dockerSdk();
    ourFixture.write("env.py", "import os\nprint('greeting', os.environ['GREETING'])\n");
    Path file = ourFixture.runConfiguration("env", "env.py", sdk, "");
    AbstractPythonRunConfiguration<?> configuration = read(file);
    DockerContainerSettings settings = DockerContainerSettings.defaultSettings(ourFixture.project);
    settings.setEnvVars(List.of(new DockerEnvVarImpl("GREETING", "from the container settings")));
    configuration.putCopyableUserData(DockerContainerSettings.KEY, settings);
    store(configuration, file);

    String printed = PyDockerFixture.printed(() -> assertTrue(RunVerb.run(ourFixture.project, file, -1, null)));
    assertTrue(printed.contains("greeting from the container settings"), printed);

    AbstractPythonRunConfiguration<?> stored = read(file);
    PyRunConfigurationEditorExtension editorExtension = editorExtension(PyRunConfigurationDockerSettingsEditorExtension.class);
    assertTrue(editorExtension.accepts(stored));
    assertFalse(editorExtension(PyRunConfigurationDockerComposeSettingsEditorExtension.class).accepts(stored));
    SettingsEditor<AbstractPythonRunConfiguration> editor = editorExtension.createEditor(stored);
    editor.resetFrom(stored);
    assertEquals("-v " + ourFixture.projectDir + ":/opt/project -e \"GREETING=from the container settings\"", textField(editor.getComponent()).getText());
  }

  @Test
  void composeSettingsChooseTheComposeCommand() throws Exception {
    Path compose = ourFixture.write("docker-compose.yml", "version: \"2.4\"\nservices:\n  app:\n    image: python-sdk\n");
    ourFixture.write("extra.yml", "version: \"2.4\"\nservices:\n  app:\n    environment:\n      GREETING: from extra.yml\n");
    Sdk sdk = ourFixture.composeSdk(compose, "app");
    ourFixture.write("env.py", "import os\nprint('greeting', os.environ['GREETING'])\n");
    Path file = ourFixture.runConfiguration("compose env", "env.py", sdk, "");
    AbstractPythonRunConfiguration<?> configuration = read(file);
    DockerComposeSettings settings = new DockerComposeSettings();
    settings.setCommandAndOptions("-f " + ourFixture.projectDir.resolve("extra.yml") + " run");
    configuration.putCopyableUserData(DockerComposeSettings.KEY, settings);
    store(configuration, file);

    String printed = PyDockerFixture.printed(() -> assertTrue(RunVerb.run(ourFixture.project, file, -1, null)));
    assertTrue(printed.contains("greeting from extra.yml"), printed);

    AbstractPythonRunConfiguration<?> stored = read(file);
    PyRunConfigurationEditorExtension editorExtension = editorExtension(PyRunConfigurationDockerComposeSettingsEditorExtension.class);
    assertTrue(editorExtension.accepts(stored));
    SettingsEditor<AbstractPythonRunConfiguration> editor = editorExtension.createEditor(stored);
    editor.resetFrom(stored);
    assertEquals(settings.getCommandAndOptions(), textField(editor.getComponent()).getText());
  }
}

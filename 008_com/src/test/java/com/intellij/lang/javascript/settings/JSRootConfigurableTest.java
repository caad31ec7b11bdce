package com.intellij.lang.javascript.settings;

import backend.start.Start;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterManager;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterRef;
import com.intellij.lang.javascript.dialects.JSLanguageLevel;
import com.intellij.lang.javascript.flow.FlowJSSettingsManager;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.options.ConfigurableEP;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.project.Project;
import com.intellij.ui.TextFieldWithHistory;

import java.awt.Component;
import java.awt.Container;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The JavaScript settings page the descriptor registers ("show Settings.JavaScript"), with the Flow package a user installs into
 * the project (npm's flow-bin, installed here into the project folder).
 */
class JSRootConfigurableTest {
  private static final ExtensionPointName<ConfigurableEP> PROJECT_CONFIGURABLE = ExtensionPointName.create("com.intellij.projectConfigurable");

  @TempDir
  static Path dir;
  static Project project;

  @BeforeAll
  static void boot() throws Exception {
    Process npm = new ProcessBuilder("npm", "install", "--no-audit", "--no-fund", "--no-save", "flow-bin").directory(dir.toFile())
      .redirectErrorStream(true).redirectOutput(dir.resolve("npm.log").toFile()).start();
    assertTrue(npm.waitFor(300, TimeUnit.SECONDS) && npm.exitValue() == 0, "npm install flow-bin");
    project = Start.boot(dir);
    // the project's Node.js: node on the PATH (another test's choice may linger in the application's settings)
    NodeJsInterpreterManager.getInstance(project).setInterpreterRef(NodeJsInterpreterRef.create("node"));
  }

  private static Configurable page() {
    for (ConfigurableEP ep : PROJECT_CONFIGURABLE.getExtensionList()) {
      if ("Settings.JavaScript".equals(ep.id)) return ep.createConfigurable(project);
    }
    throw new AssertionError("no page Settings.JavaScript");
  }

  private static <T extends Component> T find(Component c, Class<T> aClass) {
    if (aClass.isInstance(c)) return aClass.cast(c);
    if (c instanceof Container) {
      for (Component child : ((Container)c).getComponents()) {
        T found = find(child, aClass);
        if (found != null) return found;
      }
    }
    return null;
  }

  /** Sets the page's language version and Flow executable as a user does and applies it; the error of the apply, or null. */
  private static String apply(JSLanguageLevel level, String flow) throws Exception {
    String[] error = new String[1];
    SwingUtilities.invokeAndWait(() -> {
      Configurable page = page();
      Component component = page.createComponent();
      page.reset();
      find(component, JComboBox.class).setSelectedItem(level);
      find(component, TextFieldWithHistory.class).setText(flow);
      try {
        assertTrue(page.isModified());
        page.apply();
      }
      catch (ConfigurationException e) {
        error[0] = e.getMessage();
      }
    });
    return error[0];
  }

  // Flow chosen as the language version with the project's flow-bin package: the page checks that Flow runs, then keeps
  // the level and the Flow settings.
  @Test
  void flowWithItsPackageIsApplied() throws Exception {
    String flowBin = dir.resolve("node_modules/flow-bin").toString();
    assertNull(apply(JSLanguageLevel.FLOW, flowBin));
    assertEquals(JSLanguageLevel.FLOW, JSRootConfiguration.getInstance(project).getLanguageLevel());
    assertEquals(flowBin, FlowJSSettingsManager.getInstance(project).getRawSettings().getFlowExecutablePath());
  }

  // A Flow executable that does not run stops the apply before anything is kept.
  @Test
  void aFlowThatDoesNotRunIsRefused() throws Exception {
    String error = apply(JSLanguageLevel.FLOW, dir.resolve("missing/flow").toString());
    assertNotNull(error);
    assertTrue(error.startsWith("The Flow service cannot start"), error);
    assertNotEquals(dir.resolve("missing/flow").toString(), FlowJSSettingsManager.getInstance(project).getRawSettings().getFlowExecutablePath());
  }
}

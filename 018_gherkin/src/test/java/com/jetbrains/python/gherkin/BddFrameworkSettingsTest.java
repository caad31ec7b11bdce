package com.jetbrains.python.gherkin;

import com.intellij.configurationStore.ComponentStoreImpl;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.options.ConfigurableEP;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.psi.PsiFile;
import com.jetbrains.python.gherkin.api.PyGherkinApi;
import org.jetbrains.plugins.cucumber.CucumberJvmExtensionPoint;
import org.jetbrains.plugins.cucumber.OptionalStepDefinitionExtensionPoint;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import java.awt.Component;
import java.awt.Container;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

/** Choosing the BDD framework of the module on the BDD settings page, kept by the host's settings store. */
class BddFrameworkSettingsTest {
  /**
   * Depth-first search for the first combo box in the tree; null when there is none.
   */
  private static JComboBox<?> combo(Component c) {
    if (c instanceof JComboBox) return (JComboBox<?>)c;
    if (c instanceof Container) for (Component child : ((Container)c).getComponents()) if (combo(child) != null) return combo(child);
    return null;
  }

  private static String preferred(Project project) {
    // Reads the preference of the project's first module only.
    PyGherkinApi api = new PyGherkinApi(ModuleManager.getInstance(project).getModules()[0]);
    return api.getPreferedFramework() == null ? null : api.getPreferedFramework().getFrameworkName();
  }

  @Test
  void theChosenFrameworkIsStoredInTheModuleFileAndReadBack(@TempDir Path dir) throws Exception {
    Path shop = ShopProject.copy(dir);
    Project project = ShopProject.open(shop);
    // Finds the settings page by its id; orElseThrow fails the test if the page is not registered.
    Configurable page = ExtensionPointName.<ConfigurableEP>create("com.intellij.projectConfigurable").getExtensionList().stream()
      .filter(ep -> "settings.bdd".equals(ep.id)).findFirst().orElseThrow().createConfigurable(project);
    // Swing components are built and changed on the event dispatch thread. invokeAndWait blocks
    // until that is done, so the checks after it see the applied choice.
    SwingUtilities.invokeAndWait(() -> {
      JComponent component = page.createComponent();
      page.reset();
      JComboBox<?> frameworks = combo(component);
      assertEquals("behave", frameworks.getSelectedItem(), "the one installed framework is preferred");
      frameworks.setSelectedItem("lettuce");
      assertTrue(page.isModified());
      try {
        page.apply();
      }
      catch (Exception e) {
        // apply throws a checked exception, which a Runnable cannot; invokeAndWait passes the
        // wrapped failure on, and the test fails.
        throw new IllegalStateException(e);
      }
    });
    // Writes the stored settings to disk before the module file is read below.
    ComponentStoreImpl.save();
    assertTrue(Files.readString(shop.resolve(".idea/shop.iml")).contains("<option name=\"preferedFrameworkName\" value=\"lettuce\" />"));
    // A fresh open has only the module file to go by, so this proves the choice was stored.
    assertEquals("lettuce", preferred(ShopProject.open(shop)), "a project opened again reads the stored choice");
  }

  @Test
  void creatingAStepPrefersTheOnlyFrameworkWithStepsWhenNoneIsInstalledAlone(@TempDir Path dir) throws Exception {
    ShopProject.write(dir, "features/steps/l.py", "from lettuce import step\n\n\n@step('I sing')\ndef sing(step_instance):\n    pass\n");
    Path feature = ShopProject.write(dir, "features/l.feature", "Feature: L\n  Scenario: S\n    Given I sing\n");
    Project project = ShopProject.open(dir);
    PsiFile file = ShopProject.psi(project, feature);
    // An interpreter path that does not exist, so no framework counts as installed. It is cleared
    // in finally so later tests see no change.
    System.setProperty("python.interpreter", "/nonexistent/python3");
    try {
      assertNull(preferred(project), "no interpreter: no framework is installed");
      // Every extension is offered step creation. The cast requires all of them to implement the
      // optional point.
      for (CucumberJvmExtensionPoint extension : CucumberJvmExtensionPoint.EP_NAME.getExtensionList()) {
        ((OptionalStepDefinitionExtensionPoint)extension).participateInStepDefinitionCreation(file);
      }
      assertEquals("lettuce", preferred(project));
    }
    finally {
      System.clearProperty("python.interpreter");
    }
  }
}

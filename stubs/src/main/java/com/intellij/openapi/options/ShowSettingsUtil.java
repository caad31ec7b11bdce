// Stand-in for the host IDE's platform: shows a settings page in its dialog. No window is shown here: the page's component is
// created and reset, the caller's runnable runs on it as it would once the dialog is up, and the page is kept as the one shown
// last (the dialog stays open: nothing is applied).
package com.intellij.openapi.options;

import com.intellij.openapi.project.Project;

public class ShowSettingsUtil {
  private static final ShowSettingsUtil ourInstance = new ShowSettingsUtil();
  private volatile Configurable myLastShown;

  public static ShowSettingsUtil getInstance() { return ourInstance; }

  public boolean editConfigurable(Project project, Configurable configurable) { return editConfigurable(project, configurable, null); }

  public boolean editConfigurable(Project project, Configurable configurable, Runnable advancedInitialization) {
    configurable.createComponent();
    configurable.reset();
    if (advancedInitialization != null) advancedInitialization.run();
    myLastShown = configurable;
    // Always false, as for a cancelled dialog; the platform answers true once the user presses OK.
    return false;
  }

  public boolean editConfigurable(java.awt.Component parent, Configurable configurable) { return editConfigurable((Project)null, configurable); }

  /** Shows the settings page of that name: a registered page of the project, else nothing. */
  public void showSettingsDialog(Project project, String nameToSelect) {
    for (com.intellij.openapi.options.ConfigurableEP ep : com.intellij.openapi.extensions.ExtensionPointName.<com.intellij.openapi.options.ConfigurableEP>create("com.intellij.projectConfigurable").getExtensionList()) {
      if (nameToSelect.equals(ep.displayName)) {
        editConfigurable(project, ep.createConfigurable(project));
        return;
      }
    }
  }

  /** Shows the settings page of that class (created here). */
  public void showSettingsDialog(Project project, Class<? extends Configurable> configurableClass) {
    try {
      editConfigurable(project, configurableClass.getDeclaredConstructor().newInstance());
    }
    catch (ReflectiveOperationException e) {
      throw new IllegalStateException("Cannot create the settings page " + configurableClass.getName(), e);
    }
  }

  /** The page shown last, or null. */
  public Configurable getLastShown() { return myLastShown; }
}

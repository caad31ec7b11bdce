// Stand-in for the host IDE's platform: a project's settings page made of one page per module; with one module (as in this host)
// it is that module's page.
package com.intellij.application.options;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.options.UnnamedConfigurable;
import com.intellij.openapi.project.Project;

import javax.swing.JComponent;
import javax.swing.JPanel;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class ModuleAwareProjectConfigurable<T extends UnnamedConfigurable> implements Configurable {
  private final Project myProject;
  private final String myDisplayName;
  private final String myHelpTopic;
  private final Map<Module, T> myModuleConfigurables = new LinkedHashMap<>();

  protected ModuleAwareProjectConfigurable(Project project, String displayName, String helpTopic) {
    myProject = project;
    myDisplayName = displayName;
    myHelpTopic = helpTopic;
  }

  protected abstract T createModuleConfigurable(Module module);

  @Override public String getDisplayName() { return myDisplayName; }
  @Override public String getHelpTopic() { return myHelpTopic; }

  @Override
  public JComponent createComponent() {
    for (Module module : ModuleManager.getInstance(myProject).getModules()) myModuleConfigurables.put(module, createModuleConfigurable(module));
    if (myModuleConfigurables.size() == 1) return myModuleConfigurables.values().iterator().next().createComponent();
    // Several modules share one plain panel here; the platform shows a list of modules beside each
    // one's page.
    JPanel panel = new JPanel();
    for (T configurable : myModuleConfigurables.values()) panel.add(configurable.createComponent());
    return panel;
  }

  @Override
  public boolean isModified() {
    for (T configurable : myModuleConfigurables.values()) if (configurable.isModified()) return true;
    return false;
  }

  @Override
  public void apply() throws ConfigurationException {
    for (T configurable : myModuleConfigurables.values()) configurable.apply();
  }

  @Override
  public void reset() {
    for (T configurable : myModuleConfigurables.values()) configurable.reset();
  }

  @Override
  public void disposeUIResources() {
    for (T configurable : myModuleConfigurables.values()) configurable.disposeUIResources();
    myModuleConfigurables.clear();
  }
}

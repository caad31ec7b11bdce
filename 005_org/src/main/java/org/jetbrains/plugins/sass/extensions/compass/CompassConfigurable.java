package org.jetbrains.plugins.sass.extensions.compass;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.options.Configurable;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

/**
 * The Compass settings of a module: whether Compass support is on. In the new module wizard the module is new, so the setting starts
 * off.
 */
public class CompassConfigurable implements Configurable {
  private final Module myModule;
  private final CompassSassExtension myExtension;
  private final boolean myNewModuleWizard;
  private JCheckBox myEnabled;

  public CompassConfigurable(@NotNull Module module, @NotNull CompassSassExtension extension, boolean isNewModuleWizard) {
    myModule = module;
    myExtension = extension;
    myNewModuleWizard = isNewModuleWizard;
  }

  @Override
  public String getDisplayName() {
    return "Compass";
  }

  @Override
  public JComponent createComponent() {
    // The box is made once, on first request, and filled from the current setting.
    if (myEnabled == null) {
      myEnabled = new JCheckBox("Enable Compass support");
      reset();
    }
    return myEnabled;
  }

  @Override
  public boolean isModified() {
    // Until the component exists, nothing counts as modified.
    return myEnabled != null && myEnabled.isSelected() != myExtension.isEnabled(myModule);
  }

  @Override
  public void apply() {
    if (myEnabled != null) myExtension.setEnabled(myModule, myEnabled.isSelected());
  }

  @Override
  public void reset() {
    // In the new module wizard the box starts unchecked whatever isEnabled says. With a config.rb
    // present, isModified is then true from the start.
    if (myEnabled != null) myEnabled.setSelected(!myNewModuleWizard && myExtension.isEnabled(myModule));
  }
}

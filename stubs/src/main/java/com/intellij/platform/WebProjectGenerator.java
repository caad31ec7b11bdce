// Stand-in for the host IDE's platform: a generator of a new project's content, with the settings page (peer) it asks the user on.
package com.intellij.platform;

import com.intellij.ide.util.projectWizard.SettingsStep;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.openapi.vfs.VirtualFile;

import javax.swing.JComponent;

public abstract class WebProjectGenerator<T> {
  /** The generators the new project wizard offers (directoryProjectGenerator). */
  public static final com.intellij.openapi.extensions.ExtensionPointName<WebProjectGenerator<?>> EP_NAME =
    com.intellij.openapi.extensions.ExtensionPointName.create("com.intellij.directoryProjectGenerator");

  public abstract String getName();

  public String getDescription() { return null; }

  public abstract GeneratorPeer<T> createPeer();

  public abstract void generateProject(Project project, VirtualFile baseDir, T settings, Module module);

  /** The settings page of a generator: its component, the settings the user chose and their check. */
  public interface GeneratorPeer<T> {
    JComponent getComponent();

    void buildUI(SettingsStep settingsStep);

    T getSettings();

    ValidationInfo validate();

    boolean isBackgroundJobRunning();

    void addSettingsStateListener(SettingsStateListener listener);
  }

  public interface SettingsStateListener {
    void stateChanged(boolean validSettings);
  }
}

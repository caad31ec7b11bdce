// Stand-in for the host IDE's platform: the editor of settings of type T: its component, and the round trip between component and settings.
package com.intellij.openapi.options;

import javax.swing.JComponent;

public abstract class SettingsEditor<T> {
  private JComponent myComponent;

  protected abstract void resetEditorFrom(T settings);

  protected abstract void applyEditorTo(T settings) throws ConfigurationException;

  protected abstract JComponent createEditor();

  public final JComponent getComponent() {
    if (myComponent == null) myComponent = createEditor();
    return myComponent;
  }

  public final void resetFrom(T settings) {
    getComponent();
    resetEditorFrom(settings);
  }

  public final void applyTo(T settings) throws ConfigurationException {
    getComponent();
    applyEditorTo(settings);
  }

  /** Runs the changes of several fields as one update. */
  public void bulkUpdate(Runnable runnable) {
    runnable.run();
  }
}

// Stand-in for the host IDE's platform: a settings component without a name: the round trip between the component and the
// settings it edits, and the release of its component.
package com.intellij.openapi.options;

import javax.swing.JComponent;

public interface UnnamedConfigurable {
  JComponent createComponent();

  boolean isModified();

  void apply() throws ConfigurationException;

  default void reset() { }

  default void disposeUIResources() { }
}

// Stand-in for the host IDE's platform: a page of the settings: its name, its component, and the round trip between the
// component and the settings it edits (reset loads them, isModified compares, apply stores).
package com.intellij.openapi.options;

import javax.swing.JComponent;

public interface Configurable {
  String getDisplayName();

  JComponent createComponent();

  boolean isModified();

  void apply();

  void reset();
}

// Stand-in for the host IDE's platform: a page of the settings: its name, its component, and the round trip between the
// component and the settings it edits (reset loads them, isModified compares, apply stores); a composite page has child pages.
package com.intellij.openapi.options;

import javax.swing.JComponent;

public interface Configurable extends UnnamedConfigurable {
  String getDisplayName();

  @Override
  JComponent createComponent();

  @Override
  boolean isModified();

  @Override
  void apply() throws ConfigurationException;

  @Override
  void reset();

  default String getHelpTopic() { return null; }

  /** A page with child pages. */
  interface Composite {
    Configurable[] getConfigurables();
  }

  /** A page shown without the default margin. */
  interface NoMargin { }

  /** A page shown without a scroll pane. */
  interface NoScroll { }
}

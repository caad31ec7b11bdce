// Stand-in for the host IDE's platform: a small hint shown over an editor (headless here: kept, not painted).
package com.intellij.ui;

import javax.swing.JComponent;

public class LightweightHint {
  private final JComponent myComponent;
  private boolean myVisible;

  public LightweightHint(JComponent component) { myComponent = component; }

  public JComponent getComponent() { return myComponent; }

  public boolean isVisible() { return myVisible; }

  /** Marks the hint shown. */
  public void show() { myVisible = true; }

  public void hide() { myVisible = false; }
}

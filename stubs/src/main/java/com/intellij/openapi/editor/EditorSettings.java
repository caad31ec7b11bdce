// Stand-in for the host IDE's platform: an editor's settings (soft wraps).
package com.intellij.openapi.editor;

public class EditorSettings {
  static final EditorSettings DEFAULT = new EditorSettings();

  private volatile boolean myUseSoftWraps;

  public boolean isUseSoftWraps() { return myUseSoftWraps; }

  public void setUseSoftWraps(boolean value) { myUseSoftWraps = value; }
}

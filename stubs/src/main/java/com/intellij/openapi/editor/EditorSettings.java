// Stand-in for the host IDE's platform: an editor's settings (soft wraps, in-place rename).
package com.intellij.openapi.editor;

public class EditorSettings {
  /**
   * One instance shared by every editor; the platform keeps settings per editor.
   */
  static final EditorSettings DEFAULT = new EditorSettings();

  private volatile boolean myUseSoftWraps;

  public boolean isUseSoftWraps() { return myUseSoftWraps; }

  public void setUseSoftWraps(boolean value) { myUseSoftWraps = value; }

  private volatile boolean myVariableInplaceRenameEnabled = true;

  /** Whether Rename edits a name in place in the editor (on by default). */
  public boolean isVariableInplaceRenameEnabled() { return myVariableInplaceRenameEnabled; }

  public void setVariableInplaceRenameEnabled(boolean value) { myVariableInplaceRenameEnabled = value; }
}

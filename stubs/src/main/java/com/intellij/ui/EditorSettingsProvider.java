// Stand-in for the host IDE's platform: what an editor text field does to each editor it creates.
package com.intellij.ui;

import com.intellij.openapi.editor.ex.EditorEx;

public interface EditorSettingsProvider {
  void customizeSettings(EditorEx editor);
}

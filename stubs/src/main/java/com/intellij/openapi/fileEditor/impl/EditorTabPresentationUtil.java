// Stand-in for the host IDE's platform: how an editor tab looks, with only the members the parts call.
package com.intellij.openapi.fileEditor.impl;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.awt.Color;

public final class EditorTabPresentationUtil {
  private EditorTabPresentationUtil() {
  }

  /** The colour of the first registered EditorTabColorProvider that has one for the file; null when none has. */
  public static Color getEditorTabBackgroundColor(Project project, VirtualFile file, EditorWindow window) {
    for (EditorTabColorProvider provider : EditorTabColorProvider.EP_NAME.getExtensionList()) {
      Color color = provider.getEditorTabColor(project, file);
      if (color != null) return color;
    }
    return null;
  }
}

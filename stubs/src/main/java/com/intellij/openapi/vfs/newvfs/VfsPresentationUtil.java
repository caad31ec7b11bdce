// Stand-in for the host IDE's platform: how a file is named in the UI.
package com.intellij.openapi.vfs.newvfs;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public final class VfsPresentationUtil {
  private VfsPresentationUtil() {
  }

  /** The file's presentable name (no editor tab title providers here). */
  public static String getPresentableNameForUI(Project project, VirtualFile file) {
    return file.getPresentableName();
  }
}

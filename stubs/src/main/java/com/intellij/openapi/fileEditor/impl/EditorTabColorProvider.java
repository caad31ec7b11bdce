// Stand-in for the host IDE's platform: the extension giving an editor tab its colour, with only the members the parts call.
package com.intellij.openapi.fileEditor.impl;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.awt.Color;

public interface EditorTabColorProvider {
  ExtensionPointName<EditorTabColorProvider> EP_NAME = ExtensionPointName.create("com.intellij.editorTabColorProvider");

  /** The tab's colour, or null to leave it to the next provider. */
  Color getEditorTabColor(Project project, VirtualFile file);
}

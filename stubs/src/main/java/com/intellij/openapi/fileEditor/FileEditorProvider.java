// Stand-in for the host IDE's platform: what a part registers (fileEditorProvider) to open the files it accepts in its editor.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public interface FileEditorProvider {
  ExtensionPointName<FileEditorProvider> KEY = ExtensionPointName.create("com.intellij.fileEditorProvider");

  boolean accept(Project project, VirtualFile file);
  FileEditor createEditor(Project project, VirtualFile file);
  String getEditorTypeId();
  FileEditorPolicy getPolicy();
}

// Stand-in for the host IDE's platform: an editor of a file in an editor tab.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.util.UserDataHolder;
import com.intellij.openapi.vfs.VirtualFile;

import javax.swing.JComponent;

public interface FileEditor extends UserDataHolder, com.intellij.openapi.Disposable {
  @Override default void dispose() { }

  JComponent getComponent();
  String getName();
  VirtualFile getFile();
}

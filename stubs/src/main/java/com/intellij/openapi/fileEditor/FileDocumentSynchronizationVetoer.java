// Stand-in for the host IDE's platform: what a part registers (fileDocumentSynchronizationVetoer) to keep a document from being
// reloaded from its file.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.vfs.VirtualFile;

public abstract class FileDocumentSynchronizationVetoer {
  public static final ExtensionPointName<FileDocumentSynchronizationVetoer> EP_NAME =
    ExtensionPointName.create("com.intellij.fileDocumentSynchronizationVetoer");

  public boolean mayReloadFileContent(VirtualFile file, Document document) { return true; }
}

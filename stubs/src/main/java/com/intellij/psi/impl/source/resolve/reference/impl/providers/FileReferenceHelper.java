// Stand-in for the host IDE's platform: what a part registers (psi.fileReferenceHelper) to say where file references in the files
// it knows start from.
package com.intellij.psi.impl.source.resolve.reference.impl.providers;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFileSystemItem;

import java.util.Collection;

public abstract class FileReferenceHelper {
  public static final ExtensionPointName<FileReferenceHelper> EP_NAME = ExtensionPointName.create("com.intellij.psi.fileReferenceHelper");

  /** The folders (and files) a reference in the file is resolved against. */
  public abstract Collection<PsiFileSystemItem> getContexts(Project project, VirtualFile file);

  public abstract boolean isMine(Project project, VirtualFile file);

  /** The contexts of the file: those of the first registered helper that knows the file, else its folder. */
  public static Collection<PsiFileSystemItem> contextsOf(Project project, VirtualFile file) {
    for (FileReferenceHelper helper : EP_NAME.getExtensionList()) {
      if (helper.isMine(project, file)) return helper.getContexts(project, file);
    }
    return NullFileReferenceHelper.INSTANCE.getContexts(project, file);
  }
}

// Stand-in for the host IDE's platform: a console link that goes to a place in a file.
package com.intellij.execution.filters;

import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.pom.Navigatable;

public class OpenFileHyperlinkInfo implements Filter.FileHyperlinkInfo {
  private final Navigatable myNavigatable;

  public OpenFileHyperlinkInfo(Navigatable navigatable) {
    myNavigatable = navigatable;
  }

  public OpenFileHyperlinkInfo(Project project, com.intellij.openapi.vfs.VirtualFile file, int line) {
    this(new OpenFileDescriptor(project, file, line, 0));
  }

  @Override
  public OpenFileDescriptor getDescriptor() { return myNavigatable instanceof OpenFileDescriptor ? (OpenFileDescriptor)myNavigatable : null; }

  @Override
  public void navigate(Project project) { myNavigatable.navigate(true); }
}

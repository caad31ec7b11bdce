// Stand-in for the host IDE's platform: tells the paths a file includes (imports, references), for the file include index.
package com.intellij.psi.impl.include;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.indexing.FileContent;

public abstract class FileIncludeProvider {
  public static final ExtensionPointName<FileIncludeProvider> EP_NAME = ExtensionPointName.create("com.intellij.include.provider");

  public abstract String getId();

  public abstract boolean acceptFile(VirtualFile file);

  public abstract FileIncludeInfo[] getIncludeInfos(FileContent content);
}

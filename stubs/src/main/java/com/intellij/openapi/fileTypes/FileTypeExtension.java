// Stand-in for the host IDE's platform: extensions registered per file type (filetype="NAME" implementationClass="...").
package com.intellij.openapi.fileTypes;

import com.intellij.openapi.extensions.ExtensionPointName;

public class FileTypeExtension<T> {
  private final ExtensionPointName<FileTypeExtensionPoint<T>> myEp;

  public FileTypeExtension(String epName) { myEp = ExtensionPointName.create(epName); }

  /** The first extension registered for the file type (by its name), or null. */
  public T forFileType(FileType fileType) {
    for (FileTypeExtensionPoint<T> ep : myEp.getExtensionList()) {
      if (fileType.getName().equals(ep.filetype)) return ep.getInstance();
    }
    return null;
  }
}

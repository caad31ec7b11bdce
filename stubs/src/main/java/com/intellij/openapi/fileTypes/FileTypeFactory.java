// Stand-in for the host IDE's platform: the older way for a part to register file types (extension point fileTypeFactory).
package com.intellij.openapi.fileTypes;

import com.intellij.openapi.extensions.ExtensionPointName;

public abstract class FileTypeFactory {
  public static final ExtensionPointName<FileTypeFactory> FILE_TYPE_FACTORY_EP = ExtensionPointName.create("com.intellij.fileTypeFactory");

  public abstract void createFileTypes(FileTypeConsumer consumer);
}

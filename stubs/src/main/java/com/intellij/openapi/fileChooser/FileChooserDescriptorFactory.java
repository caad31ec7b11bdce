// Stand-in for the host IDE's platform: the usual file chooser descriptors.
package com.intellij.openapi.fileChooser;

public final class FileChooserDescriptorFactory {
  private FileChooserDescriptorFactory() { }

  public static FileChooserDescriptor createSingleFileDescriptor() { return new FileChooserDescriptor(true, false, true, true, false, false); }

  public static FileChooserDescriptor createSingleFileNoJarsDescriptor() { return new FileChooserDescriptor(true, false, false, false, false, false); }

  public static FileChooserDescriptor createSingleLocalFileDescriptor() { return new FileChooserDescriptor(true, false, false, false, false, false); }

  public static FileChooserDescriptor createSingleFolderDescriptor() { return new FileChooserDescriptor(false, true, false, false, false, false); }

  public static FileChooserDescriptor createSingleFileOrFolderDescriptor() { return new FileChooserDescriptor(true, true, false, false, false, false); }
}

// Stand-in for the IDE's Cucumber plug-in: the kind of step definition files of a framework: their file type and a name.
package org.jetbrains.plugins.cucumber;

import com.intellij.openapi.fileTypes.FileType;

public class BDDFrameworkType {
  private final FileType myFileType;
  private final String myAdditionalInfo;

  public BDDFrameworkType(FileType fileType, String additionalInfo) {
    myFileType = fileType;
    myAdditionalInfo = additionalInfo;
  }

  public FileType getFileType() { return myFileType; }
  public String getAdditionalInfo() { return myAdditionalInfo; }

  @Override public String toString() { return myFileType.getName() + (myAdditionalInfo == null ? "" : " (" + myAdditionalInfo + ")"); }
}

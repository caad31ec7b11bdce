// Stand-in for the host IDE's platform: an SDK of the SDK table: name, type, home path, version and additional data.
package com.intellij.openapi.projectRoots.impl;

import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.projectRoots.SdkAdditionalData;
import com.intellij.openapi.projectRoots.SdkModificator;

public class ProjectJdkImpl implements Sdk {
  private String myName;
  private final String myTypeName;
  private String myHomePath;
  private String myVersionString;
  private SdkAdditionalData myAdditionalData;

  public ProjectJdkImpl(String name, String typeName) {
    myName = name;
    myTypeName = typeName;
  }

  @Override public String getName() { return myName; }
  public String getTypeName() { return myTypeName; }
  @Override public String getHomePath() { return myHomePath; }
  public void setHomePath(String homePath) { myHomePath = homePath; }
  @Override public String getVersionString() { return myVersionString; }
  public void setVersionString(String versionString) { myVersionString = versionString; }
  @Override public SdkAdditionalData getSdkAdditionalData() { return myAdditionalData; }
  public void setSdkAdditionalData(SdkAdditionalData data) { myAdditionalData = data; }

  @Override
  public SdkModificator getSdkModificator() {
    return new SdkModificator() {
      private String myNewName = myName;
      private String myNewHomePath = myHomePath;
      private String myNewVersion = myVersionString;
      private SdkAdditionalData myNewData = myAdditionalData;

      @Override public String getName() { return myNewName; }
      @Override public void setName(String name) { myNewName = name; }
      @Override public String getHomePath() { return myNewHomePath; }
      @Override public void setHomePath(String homePath) { myNewHomePath = homePath; }
      @Override public String getVersionString() { return myNewVersion; }
      @Override public void setVersionString(String versionString) { myNewVersion = versionString; }
      @Override public SdkAdditionalData getSdkAdditionalData() { return myNewData; }
      @Override public void setSdkAdditionalData(SdkAdditionalData data) { myNewData = data; }

      @Override
      public void commitChanges() {
        // Takes over the values with no write-action check, unlike IntelliJ, which requires a
        // write action to commit.
        myName = myNewName;
        myHomePath = myNewHomePath;
        myVersionString = myNewVersion;
        myAdditionalData = myNewData;
      }
    };
  }

  @Override
  public String toString() { return myName; }
}

// Stand-in for the host IDE's platform: changes of an SDK, made on a copy and taken over by commitChanges().
package com.intellij.openapi.projectRoots;

public interface SdkModificator {
  String getName();

  void setName(String name);

  String getHomePath();

  void setHomePath(String homePath);

  String getVersionString();

  void setVersionString(String versionString);

  SdkAdditionalData getSdkAdditionalData();

  void setSdkAdditionalData(SdkAdditionalData data);

  void commitChanges();
}

// Stand-in for the host IDE's remote-access framework: makes, names and reads back SDKs on remote machines (the SDK table reads a
// remote SDK's additional element through the factory registered for its language).
package com.intellij.remote;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.projectRoots.SdkAdditionalData;
import org.jdom.Element;

import java.util.Collection;

public interface RemoteSdkFactory<T extends RemoteSdkAdditionalData<?>> {
  Sdk createRemoteSdk(Project project, T data, String sdkName, Collection<Sdk> existingSdks) throws RemoteSdkException;

  String generateSdkHomePath(T data);

  /** An SDK that could not be set up yet (the machine was not reached), kept so the user can finish it later. */
  Sdk createUnfinished(T data, Collection<Sdk> existingSdks);

  SdkAdditionalData loadRemoteSdkData(Sdk sdk, Element additional);
}

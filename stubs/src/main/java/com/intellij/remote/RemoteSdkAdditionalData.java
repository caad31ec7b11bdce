// Stand-in for the host IDE's remote-access framework: what an SDK on a remote machine keeps: its connection, interpreter and
// helpers paths, path mappings; written into the SDK table's settings.
package com.intellij.remote;

import com.intellij.openapi.projectRoots.SdkAdditionalData;
import com.intellij.openapi.util.Key;
import com.intellij.remote.ext.CredentialsCase;
import com.intellij.util.PathMappingSettings;
import org.jdom.Element;

public interface RemoteSdkAdditionalData<T extends RemoteSdkCredentials> extends SdkAdditionalData, RemoteSdkCredentialsProducer<T> {
  String getInterpreterPath();

  String getHelpersPath();

  void setHelpersPath(String helpersPath);

  boolean isRunAsRootViaSudo();

  /** Tells this SDK's settings apart from other SDKs' (the interpreter and its connection). */
  String getSdkId();

  PathMappingSettings getPathMappings();

  RemoteConnectionCredentialsWrapper connectionCredentials();

  CredentialsType<?> getRemoteConnectionType();

  <C> void setCredentials(Key<C> key, C credentials);

  void switchOnConnectionType(CredentialsCase<?>... cases);

  /** Writes the data into the SDK's additional element. */
  void save(Element rootElement);
}

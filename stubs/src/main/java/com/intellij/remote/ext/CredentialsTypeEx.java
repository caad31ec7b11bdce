// Stand-in for the host IDE's remote-access framework: a connection kind a plug-in adds (a CredentialsType registered as
// com.intellij.remote.credentialsType).
package com.intellij.remote.ext;

import com.intellij.openapi.extensions.ExtensionPointName;

public interface CredentialsTypeEx {
  ExtensionPointName<CredentialsTypeEx> EP_NAME = ExtensionPointName.create("com.intellij.remote.credentialsType");

  /** The connection's address the credentials (of this kind) name, the start of the ids of the SDKs reached with them. */
  String getCredentialsId(Object credentials);

  /** Where interpreters reached this way find the IDE's helpers (not uploaded to them), or null. */
  default String getDefaultHelpersPath() { return null; }
}

// Stand-in for the host IDE's remote-server framework: names a server type's client library (its description lists the library's files).
package com.intellij.remoteServer.runtime.clientLibrary;

import java.net.URL;

public class ClientLibraryDescription {
  private final String myId;
  private final URL myDescriptionUrl;

  public ClientLibraryDescription(String id, URL descriptionUrl) {
    myId = id;
    myDescriptionUrl = descriptionUrl;
  }

  public String getId() {
    return myId;
  }

  public URL getDescriptionUrl() {
    return myDescriptionUrl;
  }
}

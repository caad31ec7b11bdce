// Stand-in for the host: the service that names where downloadable libraries (and the database drivers' artifact list) are
// fetched from. The address is a setting: the system property "host.libraries.service.url"; none set, nothing is fetched.
package com.intellij.facet.frameworks;

public class LibrariesDownloadConnectionService {
  private static final LibrariesDownloadConnectionService INSTANCE = new LibrariesDownloadConnectionService();

  public static LibrariesDownloadConnectionService getInstance() {
    return INSTANCE;
  }

  /** The repository's address without a trailing slash, or null when none is set. */
  public String getServiceUrl() {
    String url = System.getProperty("host.libraries.service.url");
    if (url == null || url.trim().isEmpty()) return null;
    url = url.trim();
    return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
  }
}

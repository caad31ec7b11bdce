// Stand-in for the host IDE's platform: the certificates secure connections trust (here the Java runtime's).
package com.intellij.util.net.ssl;

import java.security.NoSuchAlgorithmException;
import javax.net.ssl.SSLContext;

public final class CertificateManager {
  private static final CertificateManager INSTANCE = new CertificateManager();

  private CertificateManager() { }

  public static CertificateManager getInstance() { return INSTANCE; }

  public SSLContext getSslContext() {
    try {
      return SSLContext.getDefault();
    }
    catch (NoSuchAlgorithmException e) {
      throw new IllegalStateException(e);
    }
  }
}

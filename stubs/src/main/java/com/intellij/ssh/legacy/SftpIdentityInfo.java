// Stand-in for the host IDE's SSH module: a private key (with its public key and passphrase) to sign in with.
package com.intellij.ssh.legacy;

import java.io.File;

public class SftpIdentityInfo {
  private final File myPrivateKey;
  private final File myPublicKey;
  private final byte[] myPassPhrase;

  public SftpIdentityInfo(File privateKey, File publicKey, byte[] passPhrase) {
    myPrivateKey = privateKey;
    myPublicKey = publicKey;
    myPassPhrase = passPhrase;
  }

  public File getPrivateKey() { return myPrivateKey; }
  public File getPublicKey() { return myPublicKey; }
  public byte[] getPassPhrase() { return myPassPhrase; }
}

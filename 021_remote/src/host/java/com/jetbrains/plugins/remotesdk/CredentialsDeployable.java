// Stand-in for the host IDE's remote-SDK plug-in (beside stubs/: it uses web deployment's types): a server made of SSH
// credentials, for transfers to and from a remote interpreter's machine over SFTP (its root is the machine's /).
package com.jetbrains.plugins.remotesdk;

import com.intellij.remote.RemoteCredentials;
import com.intellij.remote.RemoteCredentialsHolder;
import com.jetbrains.plugins.webDeployment.config.AccessType;
import com.jetbrains.plugins.webDeployment.config.AdvancedOptionsConfig;
import com.jetbrains.plugins.webDeployment.config.Deployable;
import com.jetbrains.plugins.webDeployment.config.FileTransferConfig;
import com.jetbrains.plugins.webDeployment.config.WebDeploymentCredentialHelper;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;

/**
 * Each setCredentials call makes a new holder, so a clone never shares its holder with the
 * original.
 */
public class CredentialsDeployable implements Deployable {
  private String myId;
  private String myName;
  private boolean myProjectLevel;
  private RemoteCredentialsHolder myCredentials = new RemoteCredentialsHolder();

  public CredentialsDeployable() { }

  public CredentialsDeployable(RemoteCredentials credentials) { setCredentials(credentials); }

  public void setCredentials(RemoteCredentials credentials) {
    myCredentials = new RemoteCredentialsHolder();
    myCredentials.copyFrom(credentials);
  }

  public RemoteCredentials getCredentials() { return myCredentials; }

  public void setId(String id) { myId = id; }
  public void setName(String name) { myName = name; }
  public void setIsProjectLevel(boolean projectLevel) { myProjectLevel = projectLevel; }

  @Override public String getId() { return myId; }
  /**
   * With no name set, the name comes from the credentials, and it also forms the fallback id.
   */
  @Override public String getName() { return myName != null ? myName : RemoteCredentialsHolder.getCredentialsString(myCredentials); }
  @Override public boolean needsTransfer() { return true; }
  @Override public String validateFastInternal() { return computeWebServerConfig().getFileTransferConfig().validateFast(); }

  @Override
  public AdvancedOptionsConfig.AccurateTimestamps getAccurateTimestamps() {
    return computeWebServerConfig().getFileTransferConfig().getAdvancedOptions().getAccurateTimestamps();
  }

  /** An SFTP server of the credentials (its password and passphrase kept with the server's secrets under this id). */
  @Override
  public WebServerConfig computeWebServerConfig() {
    // Without an id, a server named "box" gets the id "credentials:box", so servers made from the
    // same credentials share one id.
    WebServerConfig server = new WebServerConfig(myId == null ? "credentials:" + getName() : myId);
    server.setName(getName());
    server.setIsProjectLevel(myProjectLevel);
    FileTransferConfig config = server.getFileTransferConfig();
    config.copyFrom(myCredentials);
    // The secrets are cleared from the transfer settings here and saved below under the server's
    // id. The server must already have its id before the save.
    config.setPassword(null);
    config.setPassphrase(null);
    config.setAccessType(AccessType.SFTP);
    // The root is the machine's "/", so remote paths are used as absolute paths.
    config.setRootFolder("/");
    WebDeploymentCredentialHelper.saveCredentials(server, true, myCredentials);
    return server;
  }

  @Override
  public String getPresentablePath(WebServerConfig.RemotePath path) { return getName() + path.path; }

  @Override
  public CredentialsDeployable clone() {
    try {
      CredentialsDeployable clone = (CredentialsDeployable)super.clone();
      // Gives the clone a holder of its own, so changing one copy's credentials leaves the other
      // unchanged.
      clone.setCredentials(myCredentials);
      return clone;
    }
    catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }
}

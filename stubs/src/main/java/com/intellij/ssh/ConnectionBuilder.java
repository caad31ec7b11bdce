// Stand-in for the host IDE's SSH module: connects to an SSH server with credentials (password, key pair, or OpenSSH's own keys
// in ~/.ssh), over JSch; the server's host key is taken as it is.
package com.intellij.ssh;

import com.intellij.remote.AuthType;
import com.intellij.remote.RemoteCredentials;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

import java.io.File;
import java.util.Properties;

public class ConnectionBuilder {
  private final RemoteCredentials myCredentials;
  private int myConnectionTimeoutSeconds = 30;

  public ConnectionBuilder(RemoteCredentials credentials) { myCredentials = credentials; }

  public RemoteCredentials getCredentials() { return myCredentials; }

  /** Seconds to wait for the server; 0 waits as long as it takes. */
  public ConnectionBuilder withConnectionTimeout(int seconds) {
    myConnectionTimeoutSeconds = seconds;
    return this;
  }

  /** Connects and signs in. */
  public SshSession connect() throws SshTransportException {
    try {
      return new SshSession(openSession());
    }
    catch (JSchException e) {
      throw new SshTransportException("Cannot connect to " + where() + ": " + e.getMessage(), e);
    }
  }

  /** Whether signing in works; a server that cannot be reached is an error, not a false. */
  public boolean checkCanAuthenticate() throws SshTransportException {
    try {
      openSession().disconnect();
      return true;
    }
    catch (JSchException e) {
      if (isAuthFailure(e)) return false;
      throw new SshTransportException("Cannot connect to " + where() + ": " + e.getMessage(), e);
    }
  }

  /** Connects and opens an SFTP channel (closing it closes the connection). */
  public SftpChannel openSftpChannel(int timeoutSeconds) throws SshTransportException {
    try {
      Session session = openSession();
      ChannelSftp channel = (ChannelSftp)session.openChannel("sftp");
      channel.connect(timeoutSeconds * 1000);
      return new SftpChannel(channel);
    }
    catch (JSchException e) {
      throw new SshTransportException("Cannot open SFTP to " + where() + ": " + e.getMessage(), e);
    }
  }

  Session openSession() throws JSchException {
    JSch jsch = new JSch();
    String password = null;
    AuthType authType = myCredentials.getAuthType() == null ? AuthType.PASSWORD : myCredentials.getAuthType();
    switch (authType) {
      case KEY_PAIR -> jsch.addIdentity(myCredentials.getPrivateKeyFile(), myCredentials.getPassphrase());
      case OPEN_SSH -> {
        for (String name : new String[]{"id_rsa", "id_ecdsa", "id_dsa"}) {
          File key = new File(System.getProperty("user.home"), ".ssh/" + name);
          if (key.isFile()) jsch.addIdentity(key.getPath());
        }
      }
      default -> password = myCredentials.getPassword();
    }
    Session session = jsch.getSession(myCredentials.getUserName(), myCredentials.getHost(), myCredentials.getPort() <= 0 ? 22 : myCredentials.getPort());
    if (password != null) session.setPassword(password);
    Properties config = new Properties();
    config.put("StrictHostKeyChecking", "no");
    config.put("PreferredAuthentications", password != null ? "password,keyboard-interactive" : "publickey");
    session.setConfig(config);
    session.connect(myConnectionTimeoutSeconds * 1000);
    return session;
  }

  private String where() { return myCredentials.getUserName() + "@" + myCredentials.getHost() + ":" + myCredentials.getPort(); }

  private static boolean isAuthFailure(JSchException e) {
    String message = e.getMessage();
    return message != null && (message.startsWith("Auth fail") || message.startsWith("Auth cancel") || message.contains("USERAUTH fail"));
  }
}

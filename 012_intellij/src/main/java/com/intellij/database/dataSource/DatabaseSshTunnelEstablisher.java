package com.intellij.database.dataSource;

import com.intellij.credentialStore.OneTimeString;
import com.intellij.database.access.DatabaseCredentials;
import com.intellij.database.dataSource.url.JdbcUrlParserUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.remote.AuthType;
import com.intellij.remote.RemoteCredentialsHolder;
import com.intellij.ssh.ConnectionBuilder;
import com.intellij.ssh.SshSession;
import com.intellij.ssh.SshTransportException;
import com.jcraft.jsch.JSchException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The SSH tunnel of a data source: a connection to its SSH host that forwards a local port to the database's host and
 * port (as its URL names them).
 */
public final class DatabaseSshTunnelEstablisher {
  private DatabaseSshTunnelEstablisher() {
  }

  /**
   * Opens the tunnel of the data source: the session and the local port; null when the data source has no SSH tunnel set
   * (or its URL names no host).
   */
  public static @Nullable Pair<SshSession, Integer> createTunnelSync(@NotNull Project project,
                                                                    @NotNull LocalDataSource dataSource,
                                                                    @NotNull DatabaseCredentials credentials) throws SshTransportException {
    DataSourceSshTunnelConfiguration ssh = dataSource.getSshConfiguration();
    // A disabled setting, or one without an SSH host, means no tunnel.
    if (ssh == null || !ssh.isEnabled() || StringUtil.isEmpty(ssh.getHost())) return null;
    DatabaseDriver driver = dataSource.getDatabaseDriver();
    String url = dataSource.getUrl();
    // The database host and port as the driver's URL templates read them. No driver or no URL also
    // means no tunnel.
    Pair<String, String> hostPort = driver == null || url == null ? null : JdbcUrlParserUtil.extractHostPort(driver.getJDBCUrlParsers(), url, null);
    if (hostPort == null) return null;
    RemoteCredentialsHolder remote = new RemoteCredentialsHolder();
    remote.setHost(ssh.getHost());
    remote.setPort(ssh.getPort());
    remote.setUserName(ssh.getUser());
    // A key file means key-pair authentication with its passphrase; otherwise a password is used.
    if (StringUtil.isNotEmpty(ssh.getKeyFile())) {
      remote.setAuthType(AuthType.KEY_PAIR);
      remote.setPrivateKeyFile(ssh.getKeyFile());
      remote.setPassphrase(toString(credentials.getSshPassphrase(dataSource)));
    }
    else {
      remote.setAuthType(AuthType.PASSWORD);
      remote.setPassword(toString(credentials.getSshPassword(dataSource)));
    }
    SshSession session = new ConnectionBuilder(remote).connect();
    try {
      // An empty port falls back to the DBMS default. A port that is not a number fails below and
      // closes the session.
      int port = StringUtil.isEmpty(hostPort.second) ? defaultPort(dataSource) : Integer.parseInt(hostPort.second);
      // Local port 0 lets the system pick a free port; the one picked is returned.
      int localPort = session.getSession().setPortForwardingL(DatabaseConnectionManager.SSH_HOST, 0, hostPort.first, port);
      return Pair.create(session, localPort);
    }
    catch (JSchException | NumberFormatException e) {
      // Closed so a failed forward leaves no session open. The error is rethrown as an SSH
      // transport failure.
      session.close();
      throw new SshTransportException("Cannot forward a port to " + hostPort.first + ": " + e.getMessage(), e);
    }
  }

  private static int defaultPort(@NotNull LocalDataSource dataSource) {
    // 0 for any DBMS other than these three.
    return dataSource.getDbms().isPostgres() ? 5432 : dataSource.getDbms().isMysql() ? 3306 : dataSource.getDbms().isMicrosoft() ? 1433 : 0;
  }

  private static @Nullable String toString(@Nullable OneTimeString secret) {
    return secret == null ? null : secret.toString();
  }
}

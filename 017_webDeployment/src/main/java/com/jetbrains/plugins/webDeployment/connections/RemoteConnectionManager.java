package com.jetbrains.plugins.webDeployment.connections;

import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.remote.AuthType;
import com.intellij.remote.RemoteCredentialsHolder;
import com.jetbrains.plugins.webDeployment.WDBundle;
import com.jetbrains.plugins.webDeployment.config.AccessType;
import com.jetbrains.plugins.webDeployment.config.AdvancedOptionsConfig;
import com.jetbrains.plugins.webDeployment.config.Deployable;
import com.jetbrains.plugins.webDeployment.config.FileTransferConfig;
import com.jetbrains.plugins.webDeployment.config.WebDeploymentCredentialHelper;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;

import java.awt.Component;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.FileSystemOptions;
import org.apache.commons.vfs2.auth.StaticUserAuthenticator;
import org.apache.commons.vfs2.impl.DefaultFileSystemConfigBuilder;
import org.apache.commons.vfs2.impl.StandardFileSystemManager;
import org.apache.commons.vfs2.provider.ftp.FtpFileSystemConfigBuilder;
import org.apache.commons.vfs2.provider.ftps.FtpsDataChannelProtectionLevel;
import org.apache.commons.vfs2.provider.ftps.FtpsFileSystemConfigBuilder;
import org.apache.commons.vfs2.provider.ftps.FtpsMode;
import org.apache.commons.vfs2.provider.sftp.IdentityInfo;
import org.apache.commons.vfs2.provider.sftp.SftpFileSystemConfigBuilder;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Opens connections to servers: FTP, FTPS (explicit) and SFTP through the library's providers, with the server's options and
 * stored credentials; a mounted or local folder through the local file system. The server's root folder is checked on opening.
 */
public final class RemoteConnectionManager {
  private static final RemoteConnectionManager ourInstance = new RemoteConnectionManager();
  /**
   * Used for the connect, session and data timeouts.
   */
  private static final Duration TIMEOUT = Duration.ofSeconds(30);

  @NotNull
  public static RemoteConnectionManager getInstance() {
    return ourInstance;
  }

  /**
   * @param parentComponent where a sign-in dialog would be shown (none is shown here)
   */
  @NotNull
  public RemoteConnection openConnection(@NotNull Object owner, @NotNull String title, @NotNull Deployable deployable,
                                         @NotNull FileTransferConfig.Origin origin, @Nullable Component parentComponent,
                                         @Nullable ProgressIndicator indicator) throws FileSystemException {
    if (indicator != null) indicator.setText(title);
    WebServerConfig server = deployable.computeWebServerConfig();
    FileTransferConfig config = server.getFileTransferConfig();
    String error = config.validateFast();
    // An invalid config fails before any file system manager is created.
    if (error != null) throw new FileSystemException(WDBundle.message("server.is.not.configured", server.getName(), error));
    // Each connection gets its own manager, which it closes on release.
    StandardFileSystemManager manager = new StandardFileSystemManager();
    manager.init();
    FileSystemOptions options = new FileSystemOptions();
    String baseUri = null;
    AccessType type = config.getAccessType();
    if (type.isRemote()) {
      RemoteCredentialsHolder credentials = WebDeploymentCredentialHelper.getRemoteCredentials(server);
      AdvancedOptionsConfig advanced = config.getAdvancedOptions();
      // The enum name gives the scheme, e.g. SFTP gives "sftp".
      String scheme = type.name().toLowerCase();
      baseUri = scheme + "://" + (config.getHost().contains(":") ? "[" + config.getHost() + "]" : config.getHost()) + ":" + config.getPort();
      if (type == AccessType.SFTP) {
        SftpFileSystemConfigBuilder sftp = SftpFileSystemConfigBuilder.getInstance();
        sftp.setStrictHostKeyChecking(options, "no");
        sftp.setUserDirIsRoot(options, false);
        sftp.setSessionTimeout(options, TIMEOUT);
        sftp.setConnectTimeout(options, TIMEOUT);
        if (config.getAuthType() == AuthType.KEY_PAIR) {
          // Null when no passphrase is stored; otherwise its UTF-8 bytes.
          byte[] passphrase = credentials.getPassphrase() == null ? null : credentials.getPassphrase().getBytes(StandardCharsets.UTF_8);
          sftp.setIdentityProvider(options, new IdentityInfo(new File(config.getPrivateKeyFile()), passphrase));
          sftp.setPreferredAuthentications(options, "publickey");
        }
        else if (config.getAuthType() == AuthType.PASSWORD) {
          // Other auth types leave the preferred authentications at the library's default.
          sftp.setPreferredAuthentications(options, "password,keyboard-interactive");
        }
      }
      else {
        // Uses the FTPS builder for FTPS, so the options are set through the builder of the
        // provider the scheme selects.
        FtpFileSystemConfigBuilder ftp = type == AccessType.FTPS ? FtpsFileSystemConfigBuilder.getInstance() : FtpFileSystemConfigBuilder.getInstance();
        ftp.setPassiveMode(options, advanced.isPassiveMode());
        ftp.setUserDirIsRoot(options, false);
        ftp.setControlEncoding(options, advanced.getControlEncoding());
        ftp.setConnectTimeout(options, TIMEOUT);
        ftp.setDataTimeout(options, TIMEOUT);
        if (type == AccessType.FTPS) {
          FtpsFileSystemConfigBuilder.getInstance().setFtpsMode(options, FtpsMode.EXPLICIT);
          // Private selects the protected data channel (P); every other level selects the clear
          // one (C).
          FtpsFileSystemConfigBuilder.getInstance().setDataChannelProtectionLevel(
            options, advanced.getDataChannelProtectionLevel() == AdvancedOptionsConfig.DataProtectionLevel.Private
                     ? FtpsDataChannelProtectionLevel.P : FtpsDataChannelProtectionLevel.C);
        }
      }
      // The same user and password authenticator is set for all remote types; the domain is null.
      DefaultFileSystemConfigBuilder.getInstance().setUserAuthenticator(
        options, new StaticUserAuthenticator(null, credentials.getUserName(), credentials.getPassword()));
    }
    RemoteConnection connection = new RemoteConnection(owner, deployable, manager, baseUri, options);
    try {
      // A remote server with no root folder is checked at "/". A folder server uses its root
      // folder as given.
      FileObject root = connection.resolveFile(type.isRemote() ? rootOf(config) : config.getRootFolder());
      if (!root.exists()) throw new FileSystemException(WDBundle.message("root.folder.0.does.not.exist", root.getName().getPath()));
    }
    catch (FileSystemException | RuntimeException e) {
      // A failed check releases the connection, so its manager is not left open.
      connection.release();
      throw e;
    }
    return connection;
  }

  private static String rootOf(FileTransferConfig config) {
    // Empty means the file system root.
    return config.getRootFolder().isEmpty() ? "/" : config.getRootFolder();
  }
}

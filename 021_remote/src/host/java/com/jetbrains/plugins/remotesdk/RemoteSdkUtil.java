// Stand-in for the host IDE's remote-SDK plug-in (beside stubs/: it uses web deployment's types): checks and set-up of remote
// interpreters: connection tests, the helpers folder, write access, the servers made of their credentials, remote browsing.
package com.jetbrains.plugins.remotesdk;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.remote.CredentialsType;
import com.intellij.remote.RemoteCredentials;
import com.intellij.remote.RemoteCredentialsHolder;
import com.intellij.remote.RemoteSdkCredentials;
import com.intellij.remote.RemoteSdkException;
import com.intellij.remote.ext.CredentialsLanguageContribution;
import com.intellij.ssh.RemoteCredentialsUtil;
import com.intellij.ssh.SftpChannel;
import com.intellij.ssh.SshTransportException;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.SftpException;
import com.jetbrains.plugins.webDeployment.config.AccessType;
import com.jetbrains.plugins.webDeployment.config.Deployable;
import com.jetbrains.plugins.webDeployment.config.FileTransferConfig;
import com.jetbrains.plugins.webDeployment.config.WebDeploymentCredentialHelper;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.ui.ServerBrowserDialog;

import java.awt.Component;
import java.io.ByteArrayInputStream;
import java.util.List;
import javax.swing.JTextField;

public final class RemoteSdkUtil {
  /** The helpers folder made below the remote user's home when none is set. */
  public static final String HELPERS_FOLDER = ".pycharm_helpers";

  private RemoteSdkUtil() { }

  /** Hears that the credentials got their helpers folder. */
  public interface RemoteSdkUpdatedCallback {
    void updated(RemoteSdkCredentials credentials);
  }

  /** Whether a language's plug-in (its contribution class) can use the connection kind: the host's own kinds always. */
  /** Leaves out the variables a remote machine's environment cannot take: names that are not NAME (letters, digits, "_"). */
  public static void remoteIncorrectVariables(java.util.Map<String, String> envs) {
    // Changes the map in place, so the map must support removal. "PATH" and "_X1" stay; "1X" and
    // "A-B" go.
    envs.keySet().removeIf(name -> !name.matches("[A-Za-z_][A-Za-z0-9_]*"));
  }

  public static boolean isCredentialsTypeSupportedForLanguage(CredentialsType<?> type, Class<?> languageContributionClass) {
    // The host's own kinds always qualify. A contributed kind qualifies only when a contribution
    // of that kind is an instance of the language's class.
    if (CredentialsType.TYPES.contains(type)) return true;
    for (CredentialsLanguageContribution<?> contribution : CredentialsLanguageContribution.EP_NAME.getExtensionList()) {
      if (contribution.getType().equals(type) && languageContributionClass.isInstance(contribution)) return true;
    }
    return false;
  }

  public static void showCannotLoadCredentialsErrorDialog(Project project, String sdkName, CredentialsType<?> type) {
    Messages.showErrorDialog("Cannot load the credentials (" + type.getName() + ") of " + sdkName, "Cannot Load Credentials");
  }

  /** Whether the user can write into the remote folder (made when missing). */
  public static boolean ensureCanWriteFile(Object connectionOwner, RemoteSdkCredentials data, String dir) {
    try (SftpChannel channel = RemoteCredentialsUtil.connectionBuilder(data).openSftpChannel(30)) {
      // The folder is made first, because the probe cannot be put into a missing folder.
      makeFolders(channel.getChannel(), dir);
      String probe = dir + "/.write_test";
      // Writing an empty file and then removing it checks both writing and deleting. A failure in
      // either gives false.
      channel.getChannel().put(new ByteArrayInputStream(new byte[0]), probe);
      channel.getChannel().rm(probe);
      return true;
    }
    catch (SshTransportException | SftpException e) {
      return false;
    }
  }

  /**
   * Connects with the credentials; without a helpers folder they get one below the remote user's home, which is made; the
   * callback hears of it.
   */
  public static void testConnectionAndCreateHelpersPath(Project project, RemoteSdkCredentials credentials, String title,
                                                        RemoteSdkUpdatedCallback callback) throws RemoteSdkException {
    try (SftpChannel channel = RemoteCredentialsUtil.connectionBuilder(credentials, project).openSftpChannel(30)) {
      String helpersPath = credentials.getHelpersPath();
      // A null or empty path becomes the home folder plus the helpers folder. For example, home
      // "/home/u" gives "/home/u/.pycharm_helpers".
      if (helpersPath == null || helpersPath.isEmpty()) {
        helpersPath = channel.getChannel().getHome() + "/" + HELPERS_FOLDER;
        // The new path is set on the credentials before the folders are made, so it stays set even
        // if making them fails.
        credentials.setHelpersPath(helpersPath);
      }
      makeFolders(channel.getChannel(), helpersPath);
      // The callback is called only after the folders exist.
      callback.updated(credentials);
    }
    catch (SftpException e) {
      throw new RemoteSdkException(title + ": " + e.getMessage(), e);
    }
  }

  /** Whether the machine of the credentials can be reached and signed in to (a failure is told the user). */
  public static boolean testConnection(Component component, RemoteCredentials credentials, boolean showSuccess) {
    try {
      // The session is closed right after it opens, so only reaching the machine and signing in
      // are tested.
      RemoteCredentialsUtil.connectionBuilder(credentials).connect().close();
      if (showSuccess) Messages.showInfoMessage("Successfully connected", "Test Connection");
      return true;
    }
    catch (SshTransportException e) {
      Messages.showErrorDialog(e.getMessage(), "Test Connection");
      return false;
    }
  }

  /** Lets the user choose a remote path into the field. */
  public static ServerBrowserDialog showBrowseRemoteDialog(String title, JTextField field, boolean foldersOnly, Deployable deployable) {
    String initial = field.getText().trim();
    ServerBrowserDialog dialog = new ServerBrowserDialog(null, deployable, title, foldersOnly, FileTransferConfig.Origin.Default,
                                                         initial.isEmpty() ? null : initial);
    dialog.show();
    return dialog;
  }

  /** A server of the credentials (for transfers to and from their machine). */
  public static Deployable createDeployable(RemoteCredentials credentials) { return new CredentialsDeployable(credentials); }

  /** Makes the server an SFTP server of the credentials (its password and passphrase kept with its secrets). */
  public static void createFromRemoteCredentials(WebServerConfig server, RemoteCredentials credentials) {
    FileTransferConfig config = server.getFileTransferConfig();
    config.copyFrom(credentials);
    config.setPassword(null);
    config.setPassphrase(null);
    config.setAccessType(AccessType.SFTP);
    config.setRootFolder("/");
    // The secrets are saved from a separate holder, so the saving step gets its own copy of the
    // credentials.
    RemoteCredentialsHolder secrets = new RemoteCredentialsHolder();
    secrets.copyFrom(credentials);
    WebDeploymentCredentialHelper.saveCredentials(server, true, secrets);
  }

  private static void makeFolders(ChannelSftp channel, String path) throws SftpException {
    StringBuilder current = new StringBuilder();
    // Empty parts are skipped, so leading and doubled slashes are ignored and every prefix is
    // built from "/". For example, "/home/u/h" checks "/home", then "/home/u", then "/home/u/h".
    for (String part : List.of(path.split("/"))) {
      if (part.isEmpty()) continue;
      current.append('/').append(part);
      try {
        // A failed stat is taken to mean the folder is missing. A failing mkdir then propagates to
        // the caller.
        channel.stat(current.toString());
      }
      catch (SftpException e) {
        channel.mkdir(current.toString());
      }
    }
  }
}

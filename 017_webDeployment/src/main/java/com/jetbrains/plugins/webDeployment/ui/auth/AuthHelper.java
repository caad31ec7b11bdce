package com.jetbrains.plugins.webDeployment.ui.auth;

import com.intellij.openapi.project.Project;
import com.intellij.remote.AuthType;
import com.intellij.remote.RemoteCredentialsHolder;
import com.jetbrains.plugins.webDeployment.config.AccessType;
import com.jetbrains.plugins.webDeployment.config.Deployable;
import com.jetbrains.plugins.webDeployment.config.WebDeploymentCredentialHelper;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.config.WebServersConfigManagerBaseImpl;

import org.jetbrains.annotations.NotNull;

/**
 * Whether a server's sign-in is known before connecting: SFTP needs a user and a password or a key (or the agent); FTP and FTPS
 * with a user need a password (no user: anonymous); a folder needs nothing. A server that refused its sign-in is not tried
 * again. The user cannot be asked here.
 */
public final class AuthHelper {
  private AuthHelper() {
  }

  public static boolean ensureAuthSpecified(@NotNull Deployable server, @NotNull Project project) {
    WebServerConfig config = server.computeWebServerConfig();
    AccessType type = config.getAccessType();
    // Local access needs no sign-in.
    if (!type.isRemote()) return true;
    // A refused sign-in is remembered by server id. The result stays false until that mark is
    // cleared.
    if (WebServersConfigManagerBaseImpl.App.getInstance().isAuthFailed(config.getId())) return false;
    RemoteCredentialsHolder credentials = WebDeploymentCredentialHelper.getRemoteCredentials(config);
    if (type == AccessType.SFTP) {
      if (credentials.getUserName() == null || credentials.getUserName().isEmpty()) return false;
      // Only password auth needs a stored password. Other auth types pass once a user is set.
      if (credentials.getAuthType() == AuthType.PASSWORD) return credentials.getPassword() != null;
      return true;
    }
    // FTP and FTPS: no user means anonymous, which passes. With a user, any non-null password
    // passes, including an empty one.
    return credentials.getUserName() == null || credentials.getUserName().isEmpty() || credentials.getPassword() != null;
  }
}

package com.jetbrains.plugins.webDeployment;

import com.intellij.notification.NotificationType;
import com.intellij.openapi.util.text.StringUtil;
import com.jetbrains.plugins.webDeployment.config.Deployable;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.config.WebServersConfigManagerBaseImpl;
import com.jetbrains.plugins.webDeployment.connections.RemoteConnection;
import com.jetbrains.plugins.webDeployment.ui.DeploymentNotifier;
import com.jetbrains.plugins.webDeployment.ui.FileTransferToolWindow;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Helpers of transfers: finding a server's file, the message of a failure, telling the user a sign-in failed.
 */
public final class PublishUtils {
  private PublishUtils() {
  }

  /** The file of the path on the connection's server (it may not exist). */
  @NotNull
  public static FileObject findFile(@NotNull RemoteConnection connection, @NotNull WebServerConfig.RemotePath path, @NotNull Deployable server)
    throws FileSystemException {
    return connection.resolveFile(path.path);
  }

  /** The failure's message, with (when asked) the messages of its causes, each once. */
  @NotNull
  public static String getMessage(@NotNull Throwable e, boolean withCauses) {
    StringBuilder result = new StringBuilder();
    // Without causes the loop runs once; with causes it follows getCause until null.
    for (Throwable t = e; t != null; t = withCauses ? t.getCause() : null) {
      String message = t.getMessage();
      // A message already found in the text is skipped: "x" wrapping "x" gives "x", and "Timeout
      // on host" wrapping "Timeout" gives "Timeout on host".
      if (StringUtil.isEmptyOrSpaces(message) || result.indexOf(message) >= 0) continue;
      if (result.length() > 0) result.append(": ");
      result.append(message.trim());
    }
    // When no message has text, the exception's simple class name is used.
    return result.length() == 0 ? e.getClass().getSimpleName() : result.toString();
  }

  /** True when the failure is a refused sign-in. */
  public static boolean isAuthFailure(@NotNull FileSystemException e) {
    // Searched over the whole cause chain in lower case: "Authentication failed" or "Login
    // incorrect" both count.
    String message = getMessage(e, true).toLowerCase();
    return message.contains("auth") || message.contains("login") || message.contains("log in");
  }

  /** After a refused sign-in: the stored sign-in is not tried again and the user is told to check it (no sign-in dialog can be shown here). */
  public static void showLoginDialogAfterAuthFail(@NotNull FileSystemException e, @NotNull Deployable server) {
    if (!isAuthFailure(e)) return;
    // The server is marked before the balloon, so the stored sign-in is already skipped when the
    // user sees it.
    WebServersConfigManagerBaseImpl.App.getInstance().markAuthFailed(server.getId());
    DeploymentNotifier.notifyWithBalloon(null, WDBundle.message("authentication.failed.for.0", server.getName()), NotificationType.ERROR,
                                         null, null, FileTransferToolWindow.ID_PROVIDER);
  }
}

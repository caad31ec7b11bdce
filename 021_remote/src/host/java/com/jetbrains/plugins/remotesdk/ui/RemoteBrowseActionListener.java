// Stand-in for the host IDE's remote-SDK plug-in (beside stubs/: it uses web deployment's types): the "..." of a remote path
// field: browses the remote machine once its credentials are had.
package com.jetbrains.plugins.remotesdk.ui;

import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.intellij.remote.RemoteCredentials;
import com.intellij.util.AsyncProducer;
import com.jetbrains.plugins.remotesdk.RemoteSdkUtil;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.ui.ServerBrowserDialog;

public final class RemoteBrowseActionListener {
  private RemoteBrowseActionListener() { }

  /**
   * Each press asks the producer for credentials, and the dialog opens only once they arrive.
   * Closing the dialog without a path leaves the field as it was.
   */
  public static void addShowBrowseRemoteDialogAction(TextFieldWithBrowseButton field, String title, AsyncProducer<RemoteCredentials> credentialsProducer) {
    field.addActionListener(e -> credentialsProducer.produce(credentials -> {
      ServerBrowserDialog dialog = RemoteSdkUtil.showBrowseRemoteDialog(title, field.getTextField(), false, RemoteSdkUtil.createDeployable(credentials));
      WebServerConfig.RemotePath path = dialog.getPath();
      if (path != null) field.setText(path.path);
    }));
  }
}

package com.jetbrains.plugins.webDeployment.ui;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.jetbrains.plugins.webDeployment.config.Deployable;
import com.jetbrains.plugins.webDeployment.config.FileTransferConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;

/**
 * A dialog that lets the user choose a path on a server (a folder, when foldersOnly).
 */
public class ServerBrowserDialog extends DialogWrapper {
  private final ServerBrowserForm myForm;

  public ServerBrowserDialog(@Nullable Project project, @NotNull Deployable server, @NotNull String title, boolean foldersOnly,
                             @NotNull FileTransferConfig.Origin origin, @Nullable String initialPath) {
    super(project);
    setTitle(title);
    // The form must exist before init(), because init() calls createCenterPanel, which returns the
    // form's pane. There is no parent component, and showRoot is true.
    myForm = new ServerBrowserForm(server, foldersOnly, origin, initialPath, null, true);
    init();
  }

  @NotNull
  @Override
  protected JComponent createCenterPanel() { return myForm.getContentPane(); }

  @NotNull
  public ServerBrowserForm getForm() { return myForm; }

  /** The path chosen (once the dialog was closed with OK), else null. */
  @Nullable
  public WebServerConfig.RemotePath getPath() { return isOK() ? myForm.getSelection() : null; }
}

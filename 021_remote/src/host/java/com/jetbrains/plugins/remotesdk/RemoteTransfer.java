// Stand-in for the host IDE's remote-SDK plug-in (beside stubs/: it uses web deployment's types): transfers between this machine
// and a remote interpreter's, over web deployment's connections made of the interpreter's SSH credentials.
package com.jetbrains.plugins.remotesdk;

import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.util.ProgressIndicatorBase;
import com.intellij.openapi.project.Project;
import com.intellij.remote.RemoteSdkCredentials;
import com.jetbrains.plugins.webDeployment.ExecutionContext;
import com.jetbrains.plugins.webDeployment.TransferOperation;
import com.jetbrains.plugins.webDeployment.config.Deployable;
import com.jetbrains.plugins.webDeployment.config.FileTransferConfig;
import com.jetbrains.plugins.webDeployment.config.PublishConfig;
import com.jetbrains.plugins.webDeployment.connections.RemoteConnection;
import com.jetbrains.plugins.webDeployment.connections.RemoteConnectionManager;
import org.apache.commons.vfs2.FileSystemException;

import java.awt.Component;
import java.util.List;

public abstract class RemoteTransfer {
  private final Project myProject;
  private final Component myParent;
  private final RemoteSdkCredentials myCredentials;
  private final HelpersTransferConfig myHelpersTransferConfig = new HelpersTransferConfig();

  protected RemoteTransfer(Project project, Component parent, RemoteSdkCredentials credentials) {
    myProject = project;
    myParent = parent;
    myCredentials = credentials;
  }

  public Project getProject() { return myProject; }

  public RemoteSdkCredentials getCredentials() { return myCredentials; }

  public HelpersTransferConfig getHelpersTransferConfig() { return myHelpersTransferConfig; }

  /** Opens a connection to the deployable's server (the title tells the progress what is done). */
  protected RemoteConnection openConnection(String title, Deployable deployable, ProgressIndicator indicator) throws FileSystemException {
    // This transfer is passed as the connection's owner.
    return RemoteConnectionManager.getInstance().openConnection(this, title, deployable, FileTransferConfig.Origin.Default, myParent, indicator);
  }

  protected RemoteSdkExecutionContext getRemoteSdkExecutionContext(ProgressIndicator indicator, RemoteConnection connection, Deployable deployable) {
    // A missing indicator is replaced by a fresh one, because the batch checks for cancellation
    // and sets progress text on it.
    return new RemoteSdkExecutionContext(myProject, deployable, connection, indicator != null ? indicator : new ProgressIndicatorBase());
  }

  /** Runs the operations one by one (the connection is released after); the first failure stops them. */
  protected void executeOperationsBatch(ProgressIndicator indicator, RemoteSdkExecutionContext context, List<TransferOperation> operations)
    throws FileSystemException {
    try {
      for (TransferOperation operation : operations) {
        // Cancellation is checked before each operation. The finally block below still releases
        // the connection when it throws.
        context.getProgressIndicator().checkCanceled();
        context.getProgressIndicator().setText(operation.getProgressText(context));
        operation.execute(context);
      }
    }
    finally {
      // The connection is released on success, failure and cancellation alike, so it must not be
      // used after the batch.
      context.getConnection().release();
    }
  }

  /** How the transfers of this remote interpreter reach its machine. */
  public final class HelpersTransferConfig {
    private boolean myHelpersVersionChecked;

    /** Makes the deployable sign in with this transfer's credentials. */
    public void createFileTransferConfig(CredentialsDeployable deployable) { deployable.setCredentials(myCredentials); }

    public boolean isHelpersVersionChecked() { return myHelpersVersionChecked; }

    public void setHelpersVersionChecked(boolean checked) { myHelpersVersionChecked = checked; }
  }

  /** The context of a remote interpreter's transfer: the default transfer options, no revisions kept. */
  public static class RemoteSdkExecutionContext extends ExecutionContext {
    /**
     * Starts true: an operation counts as changing the remote side unless it is set otherwise.
     */
    private boolean myServerSideModification = true;

    public RemoteSdkExecutionContext(Project project, Deployable server, RemoteConnection connection, ProgressIndicator indicator) {
      // Uses a new PublishConfig rather than the project's saved options, so the transfer runs
      // with default options.
      super(project, server, new PublishConfig(project), connection, indicator, null);
    }

    /** Whether the operations change the remote side (uploads do, downloads do not). */
    public boolean isServerSideModification() { return myServerSideModification; }

    public void setServerSideModification(boolean serverSideModification) { myServerSideModification = serverSideModification; }
  }
}

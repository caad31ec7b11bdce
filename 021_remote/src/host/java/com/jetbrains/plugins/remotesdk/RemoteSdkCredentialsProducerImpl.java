// Stand-in for the host IDE's remote-SDK plug-in (beside stubs/: it uses web deployment's types): gives a remote interpreter's
// credentials from its connection: SSH credentials as kept, a web deployment server's sign-in, a Vagrant machine's ssh-config
// (the machine is brought up first); the transformer adds the interpreter's paths.
package com.jetbrains.plugins.remotesdk;

import com.google.common.base.Function;
import com.intellij.execution.ExecutionException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.remote.RemoteConnectionCredentialsWrapper;
import com.intellij.remote.RemoteCredentials;
import com.intellij.remote.RemoteCredentialsHolder;
import com.intellij.remote.RemoteSdkCredentials;
import com.intellij.remote.RemoteSdkCredentialsProducer;
import com.intellij.remote.RemoteSdkException;
import com.intellij.remote.VagrantBasedCredentialsHolder;
import com.intellij.remote.VagrantSupport;
import com.intellij.remote.WebDeploymentCredentialsHolder;
import com.intellij.remote.ext.CredentialsCase;
import com.intellij.util.Consumer;
import com.jetbrains.plugins.webDeployment.config.AccessType;
import com.jetbrains.plugins.webDeployment.config.GroupedServersConfigManager;
import com.jetbrains.plugins.webDeployment.config.WebDeploymentCredentialHelper;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;

/**
 * Which credentials are returned depends on the connection kind. The transformer turns them into
 * the SDK's credentials only when a kind has supplied some.
 */
public class RemoteSdkCredentialsProducerImpl<T extends RemoteSdkCredentials> implements RemoteSdkCredentialsProducer<T> {
  private final Function<RemoteCredentials, T> myCredentialsTransformer;
  private final RemoteConnectionCredentialsWrapper myConnectionWrapper;
  private final boolean myRunVagrant;

  /** @param runVagrant a Vagrant machine is brought up before its credentials are read */
  public RemoteSdkCredentialsProducerImpl(Function<RemoteCredentials, T> credentialsTransformer, RemoteConnectionCredentialsWrapper connectionWrapper,
                                          boolean runVagrant) {
    myCredentialsTransformer = credentialsTransformer;
    myConnectionWrapper = connectionWrapper;
    myRunVagrant = runVagrant;
  }

  @Override
  public T getRemoteSdkCredentials(boolean allowSynchronousInteraction) throws InterruptedException, ExecutionException {
    return getRemoteSdkCredentials(null, allowSynchronousInteraction);
  }

  @Override
  public T getRemoteSdkCredentials(Project project, boolean allowSynchronousInteraction) throws InterruptedException, ExecutionException {
    Ref<RemoteCredentials> credentials = Ref.create();
    Ref<ExecutionException> error = Ref.create();
    // The visitor's callbacks cannot assign locals or throw checked exceptions. Results and
    // failures are therefore held in Refs and handled after the switch.
    myConnectionWrapper.switchType(new CredentialsCase.Ssh() {
      @Override
      public void process(RemoteCredentialsHolder ssh) { credentials.set(ssh); }
    }, new CredentialsCase.WebDeployment() {
      @Override
      public void process(WebDeploymentCredentialsHolder webDeployment) {
        RemoteCredentials server = getCredentialsBySftpServerId(project, webDeployment.getWebServerConfigId());
        // An SFTP server with that id wins; otherwise the holder's own SSH credentials are used.
        credentials.set(server != null ? server : webDeployment.getSshCredentials());
      }
    }, new CredentialsCase.Vagrant() {
      @Override
      public void process(VagrantBasedCredentialsHolder vagrant) {
        VagrantSupport support = VagrantSupport.getInstance();
        if (support == null) {
          error.set(new RemoteSdkException("No Vagrant support"));
          return;
        }
        try {
          if (myRunVagrant) support.runVagrant(vagrant.getVagrantFolder(), vagrant.getMachineName());
          RemoteCredentials machine = support.getCredentials(vagrant.getVagrantFolder(), vagrant.getMachineName());
          // When the machine gives no ssh-config, both an error and null credentials are left. The
          // error is thrown first, so its message is the one the caller sees.
          if (machine == null) error.set(new RemoteSdkException("Cannot read the ssh-config of the Vagrant machine in " + vagrant.getVagrantFolder()));
          credentials.set(machine);
        }
        catch (ExecutionException e) {
          error.set(e);
        }
      }
    });
    // The stored error is checked before the missing-credentials case, so a specific Vagrant or
    // execution failure is not hidden by the general message.
    if (!error.isNull()) throw error.get();
    if (credentials.isNull()) throw new RemoteSdkException("No credentials of " + myConnectionWrapper.getRemoteConnectionType().getName());
    return myCredentialsTransformer.apply(credentials.get());
  }

  @Override
  public void produceRemoteSdkCredentials(Consumer<T> consumer) {
    try {
      // No project is passed, so a web deployment server is looked up among the servers that
      // belong to no project.
      consumer.consume(getRemoteSdkCredentials(false));
    }
    catch (InterruptedException e) {
      // On interrupt the flag is restored and the consumer is never called.
      Thread.currentThread().interrupt();
    }
    catch (ExecutionException e) {
      // Consumer cannot throw checked exceptions, so the failure is rethrown unchecked with its
      // cause kept.
      throw new IllegalStateException(e.getMessage(), e);
    }
  }

  @Override
  public Object getRemoteSdkDataKey() { return myConnectionWrapper.getConnectionKey(); }

  /** The sign-in of the SFTP server of the id (the IDE's servers without a project), or null when there is no such server. */
  public static RemoteCredentials getCredentialsBySftpServerId(Project project, String serverId) {
    GroupedServersConfigManager manager = GroupedServersConfigManager.getInstance(project);
    // With no manager or a null id, the method returns null without any lookup. A server that uses
    // any access type other than SFTP also gives null.
    WebServerConfig server = manager == null || serverId == null ? null : manager.findServer(serverId);
    if (server == null || server.getFileTransferConfig().getAccessType() != AccessType.SFTP) return null;
    return WebDeploymentCredentialHelper.getRemoteCredentials(server);
  }
}

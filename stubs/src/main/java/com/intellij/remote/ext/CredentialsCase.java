// Stand-in for the host IDE's remote-access framework: what to do with the credentials of one connection kind.
package com.intellij.remote.ext;

import com.intellij.remote.CredentialsType;
import com.intellij.remote.RemoteCredentialsHolder;
import com.intellij.remote.VagrantBasedCredentialsHolder;
import com.intellij.remote.WebDeploymentCredentialsHolder;

public interface CredentialsCase<T> {
  CredentialsType<T> getType();

  void process(T credentials);

  abstract class Ssh implements CredentialsCase<RemoteCredentialsHolder> {
    @Override
    public CredentialsType<RemoteCredentialsHolder> getType() { return CredentialsType.SSH_HOST; }
  }

  abstract class WebDeployment implements CredentialsCase<WebDeploymentCredentialsHolder> {
    @Override
    public CredentialsType<WebDeploymentCredentialsHolder> getType() { return CredentialsType.WEB_DEPLOYMENT; }
  }

  abstract class Vagrant implements CredentialsCase<VagrantBasedCredentialsHolder> {
    @Override
    public CredentialsType<VagrantBasedCredentialsHolder> getType() { return CredentialsType.VAGRANT; }
  }
}

// Stand-in for the host IDE's remote-access framework: gives the sign-in and paths of a remote interpreter when asked (signing in
// may need the user).
package com.intellij.remote;

import com.intellij.execution.ExecutionException;
import com.intellij.openapi.project.Project;
import com.intellij.util.Consumer;

public interface RemoteSdkCredentialsProducer<T extends RemoteSdkCredentials> {
  T getRemoteSdkCredentials(boolean allowSynchronousInteraction) throws InterruptedException, ExecutionException;

  T getRemoteSdkCredentials(Project project, boolean allowSynchronousInteraction) throws InterruptedException, ExecutionException;

  void produceRemoteSdkCredentials(Consumer<T> remoteSdkCredentialsConsumer);

  /** What tells this interpreter's connection apart (the kept credentials). */
  Object getRemoteSdkDataKey();
}

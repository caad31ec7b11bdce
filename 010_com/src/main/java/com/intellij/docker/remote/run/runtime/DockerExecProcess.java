package com.intellij.docker.remote.run.runtime;

import com.google.common.net.HostAndPort;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.remote.RemoteProcess;
import com.intellij.remoteServer.util.ServerRuntimeException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.CountDownLatch;

import org.jetbrains.annotations.NotNull;

/**
 * The process of a container: its output, errors and input are the container's terminal, it ends when the container exits.
 * Ports of a container are published, not tunnelled: a container port is reached on the engine's host at the same port.
 */
public class DockerExecProcess extends RemoteProcess {
  private static final Logger LOG = Logger.getInstance(DockerExecProcess.class);

  private final RemoteDockerApplicationRuntime myApplicationRuntime;
  private final CountDownLatch myExited = new CountDownLatch(1);
  private volatile int myExitCode;

  private DockerExecProcess(@NotNull RemoteDockerApplicationRuntime applicationRuntime) {
    myApplicationRuntime = applicationRuntime;
  }

  @NotNull
  public RemoteDockerApplicationRuntime getApplicationRuntime() {
    return myApplicationRuntime;
  }

  @Override
  public OutputStream getOutputStream() {
    return myApplicationRuntime.getStdin();
  }

  @Override
  public InputStream getInputStream() {
    return myApplicationRuntime.getStdout();
  }

  @Override
  public InputStream getErrorStream() {
    return myApplicationRuntime.getStderr();
  }

  @Override
  public int waitFor() throws InterruptedException {
    myExited.await();
    return myExitCode;
  }

  @Override
  public int exitValue() {
    if (myExited.getCount() > 0) throw new IllegalThreadStateException("The container is running");
    return myExitCode;
  }

  @Override
  public boolean isAlive() {
    return myExited.getCount() > 0;
  }

  /** Stops the container. */
  @Override
  public void destroy() {
    try {
      myApplicationRuntime.executeAgentTask(() -> {
        myApplicationRuntime.getAgentApplication().stopContainer();
        return null;
      });
    }
    catch (ServerRuntimeException e) {
      LOG.info(e.getMessage());
    }
  }

  @Override
  public HostAndPort getLocalTunnel(int remotePort) {
    return HostAndPort.fromParts("localhost", remotePort);
  }

  @Override
  public boolean isDisconnected() {
    return false;
  }

  @Override
  public void addRemoteTunnel(int remotePort, String host, int localPort) {
  }

  @Override
  public void addLocalTunnel(int localPort, int remotePort) {
  }

  /** Waits for the container's end in the background, then (removing) deletes it with its volumes. */
  private void watch(boolean remove) {
    ApplicationManager.getApplication().executeOnPooledThread(() -> {
      try {
        myExitCode = myApplicationRuntime.wait4Exit();
      }
      catch (ServerRuntimeException e) {
        LOG.info(e.getMessage());
        myExitCode = -1;
      }
      finally {
        if (remove) myApplicationRuntime.removeContainerWithVolumes();
        myExited.countDown();
      }
    });
  }

  public static final class Factory {
    private Factory() {
    }

    /** Creates the container of the config, attaches to it and starts it; the container is deleted when it ends. */
    @NotNull
    public static DockerExecProcess startProcessWithRemove(@NotNull RemoteDockerRuntime runtime,
                                                           @NotNull DockerAgentDeploymentConfigImpl config)
      throws ServerRuntimeException, IOException {
      RemoteDockerApplicationRuntime applicationRuntime = RemoteDockerApplicationRuntime.createWithPullImage(runtime, config);
      try {
        applicationRuntime.startAndAttach();
      }
      catch (ServerRuntimeException e) {
        applicationRuntime.removeContainerWithVolumes();
        throw e;
      }
      DockerExecProcess process = new DockerExecProcess(applicationRuntime);
      process.watch(true);
      return process;
    }
  }
}

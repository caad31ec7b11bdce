// Stand-in for the host IDE's SSH module: a command running on an SSH server, as a process of this side (its streams are the
// channel's); its connection can forward ports both ways.
package com.intellij.ssh.process;

import com.google.common.net.HostAndPort;
import com.intellij.remote.RemoteProcess;
import com.intellij.remote.RemoteSdkException;
import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SshExecProcess extends RemoteProcess {
  private final Session mySession;
  private final ChannelExec myChannel;
  private final InputStream myInputStream;
  private final InputStream myErrorStream;
  private final OutputStream myOutputStream;
  private final Map<Integer, HostAndPort> myLocalTunnels = new ConcurrentHashMap<>();

  /** Takes the channel before it connects (its streams are taken here). */
  public SshExecProcess(Session session, ChannelExec channel) throws IOException {
    mySession = session;
    myChannel = channel;
    myInputStream = channel.getInputStream();
    myErrorStream = channel.getErrStream();
    myOutputStream = channel.getOutputStream();
  }

  public Session getSession() { return mySession; }

  @Override public OutputStream getOutputStream() { return myOutputStream; }
  @Override public InputStream getInputStream() { return myInputStream; }
  @Override public InputStream getErrorStream() { return myErrorStream; }

  @Override
  public int waitFor() throws InterruptedException {
    while (!myChannel.isClosed()) Thread.sleep(20);
    mySession.disconnect();
    return myChannel.getExitStatus();
  }

  @Override
  public int exitValue() {
    if (!myChannel.isClosed()) throw new IllegalThreadStateException("still running");
    return myChannel.getExitStatus();
  }

  @Override
  public boolean isAlive() { return !myChannel.isClosed(); }

  @Override
  public void destroy() {
    myChannel.disconnect();
    mySession.disconnect();
  }

  @Override
  public boolean isDisconnected() { return !mySession.isConnected(); }

  @Override
  public void addRemoteTunnel(int remotePort, String host, int localPort) throws RemoteSdkException {
    try {
      mySession.setPortForwardingR(remotePort, host, localPort);
    }
    catch (JSchException e) {
      throw new RemoteSdkException("Cannot forward the remote port " + remotePort, e);
    }
  }

  @Override
  public void addLocalTunnel(int localPort, int remotePort) throws RemoteSdkException {
    try {
      int port = mySession.setPortForwardingL("127.0.0.1", localPort, "127.0.0.1", remotePort);
      myLocalTunnels.put(remotePort, HostAndPort.fromParts("127.0.0.1", port));
    }
    catch (JSchException e) {
      throw new RemoteSdkException("Cannot forward the local port " + localPort, e);
    }
  }

  @Override
  public HostAndPort getLocalTunnel(int remotePort) { return myLocalTunnels.get(remotePort); }
}

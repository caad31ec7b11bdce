// Stand-in for the host IDE's SSH module: an open SFTP channel of a session; the files it sees.
package com.intellij.ssh;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.SftpATTRS;
import com.jcraft.jsch.SftpException;

public class SftpChannel implements AutoCloseable {
  private final ChannelSftp myChannel;

  public SftpChannel(ChannelSftp channel) { myChannel = channel; }

  public ChannelSftp getChannel() { return myChannel; }

  public SftpRemoteFile file(String path) { return new SftpRemoteFile(path); }

  @Override
  public void close() {
    myChannel.disconnect();
    try {
      myChannel.getSession().disconnect();
    }
    catch (com.jcraft.jsch.JSchException ignored) {
    }
  }

  /** A path on the remote machine. */
  public final class SftpRemoteFile {
    private final String myPath;

    SftpRemoteFile(String path) { myPath = path; }

    public String getPath() { return myPath; }

    public boolean exists() { return stat() != null; }

    public boolean isDir() {
      SftpATTRS attrs = stat();
      return attrs != null && attrs.isDir();
    }

    private SftpATTRS stat() {
      try {
        return myChannel.stat(myPath);
      }
      catch (SftpException e) {
        return null;
      }
    }
  }
}

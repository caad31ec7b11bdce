package com.jetbrains.plugins.webDeployment.servers;

import com.jcraft.jsch.JSch;
import com.jcraft.jsch.KeyPair;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Debian's OpenSSH server on 127.0.0.1 with a free port, a temp folder for its keys and settings, signing in the current user
 * with a key made for the test only (its SFTP is the server's own).
 */
public final class SshServer implements AutoCloseable {
  public final int port;
  public final Path clientKey;
  public final String user = System.getProperty("user.name");
  private final Process myProcess;

  public SshServer(Path folder) throws Exception {
    // sshd needs its privilege separation folder before it starts.
    Files.createDirectories(Path.of("/run/sshd"));
    Path hostKey = folder.resolve("host_key");
    KeyPair.genKeyPair(new JSch(), KeyPair.RSA, 2048).writePrivateKey(hostKey.toString());
    // sshd refuses a private host key that others can read.
    Files.setPosixFilePermissions(hostKey, java.nio.file.attribute.PosixFilePermissions.fromString("rw-------"));
    clientKey = folder.resolve("client_key");
    KeyPair client = KeyPair.genKeyPair(new JSch(), KeyPair.RSA, 2048);
    client.writePrivateKey(clientKey.toString());
    client.writePublicKey(folder.resolve("authorized_keys").toString(), "test");
    port = freePort();
    Path config = Files.writeString(folder.resolve("sshd_config"), String.join("\n",
      "ListenAddress 127.0.0.1", "Port " + port, "HostKey " + hostKey, "AuthorizedKeysFile " + folder.resolve("authorized_keys"),
      "PidFile " + folder.resolve("sshd.pid"), "StrictModes no", "UsePAM no", "PermitRootLogin yes", "PasswordAuthentication no",
      "Subsystem sftp internal-sftp",
      // the SSH library of the SFTP provider signs with ssh-rsa keys, which the server no longer offers by default
      "HostKeyAlgorithms +ssh-rsa", "PubkeyAcceptedAlgorithms +ssh-rsa", "") );
    // -D keeps sshd attached, so destroy stops it, and -e sends its log to stderr, which goes to
    // sshd.log.
    myProcess = new ProcessBuilder(List.of("/usr/sbin/sshd", "-D", "-e", "-f", config.toString()))
      .redirectErrorStream(true).redirectOutput(folder.resolve("sshd.log").toFile()).start();
    waitForPort(port, myProcess, folder.resolve("sshd.log"));
  }

  /**
   * The port is released when the socket closes, so another process may take it before the server
   * binds.
   */
  static int freePort() throws IOException {
    try (ServerSocket socket = new ServerSocket(0)) {
      return socket.getLocalPort();
    }
  }

  /**
   * Polls at most 100 times, 100 ms apart (about 10 seconds). It fails at once, with the log, if
   * the process has already exited.
   */
  static void waitForPort(int port, Process process, Path log) throws Exception {
    for (int i = 0; i < 100; i++) {
      if (!process.isAlive()) throw new IllegalStateException("server stopped: " + Files.readString(log));
      // A successful connect means the server is listening, and the socket is closed straight
      // away.
      try (Socket ignored = new Socket("127.0.0.1", port)) {
        return;
      }
      catch (IOException e) {
        Thread.sleep(100);
      }
    }
    throw new IllegalStateException("server not listening on " + port);
  }

  @Override
  public void close() throws Exception {
    myProcess.destroy();
    myProcess.waitFor(10, TimeUnit.SECONDS);
  }
}

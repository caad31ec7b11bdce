package com.jetbrains.plugins.webDeployment.servers;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.nio.file.attribute.UserPrincipalLookupService;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Debian's vsftpd on 127.0.0.1 with a free port (passive ports next to it), serving a temp root to anonymous users, who may
 * write in its "pub" folder (the system's ftp user owns it).
 */
public final class FtpServer implements AutoCloseable {
  public final int port;
  public final Path pub;
  private final Process myProcess;

  public FtpServer(Path folder) throws Exception {
    Path root = Files.createDirectories(folder.resolve("root"));
    // The root stays rwxr-xr-x, so anonymous users can write only in pub.
    Files.setPosixFilePermissions(root, PosixFilePermissions.fromString("rwxr-xr-x"));
    pub = Files.createDirectories(root.resolve("pub"));
    UserPrincipalLookupService users = pub.getFileSystem().getUserPrincipalLookupService();
    // Anonymous sessions run as the system's ftp user, so pub must be owned by it to accept
    // uploads.
    Files.setOwner(pub, users.lookupPrincipalByName("ftp"));
    port = SshServer.freePort();
    // The minimum and maximum are the same, so there is a single passive port and one data
    // connection at a time.
    int passive = SshServer.freePort();
    // With background=NO, vsftpd stays in the foreground, so the started process is the server
    // itself and destroy stops it.
    Path config = Files.writeString(folder.resolve("vsftpd.conf"), String.join("\n",
      "listen=YES", "listen_ipv6=NO", "listen_address=127.0.0.1", "listen_port=" + port, "background=NO",
      "anonymous_enable=YES", "local_enable=NO", "no_anon_password=YES", "anon_root=" + root, "write_enable=YES",
      "anon_upload_enable=YES", "anon_mkdir_write_enable=YES", "anon_other_write_enable=YES", "anon_umask=022",
      "pasv_enable=YES", "pasv_address=127.0.0.1", "pasv_min_port=" + passive, "pasv_max_port=" + passive,
      "secure_chroot_dir=/var/run/vsftpd/empty", "seccomp_sandbox=NO", "xferlog_enable=NO", "") );
    // vsftpd will not start unless its secure_chroot_dir exists.
    Files.createDirectories(Path.of("/var/run/vsftpd/empty"));
    myProcess = new ProcessBuilder(List.of("/usr/sbin/vsftpd", config.toString()))
      .redirectErrorStream(true).redirectOutput(folder.resolve("vsftpd.log").toFile()).start();
    SshServer.waitForPort(port, myProcess, folder.resolve("vsftpd.log"));
  }

  @Override
  public void close() throws Exception {
    myProcess.destroy();
    // The wait is bounded at 10 seconds, and a server that has not exited by then is left without
    // an error.
    myProcess.waitFor(10, TimeUnit.SECONDS);
  }
}

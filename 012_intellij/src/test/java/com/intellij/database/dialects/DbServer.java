package com.intellij.database.dialects;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

/**
 * A PostgreSQL or MariaDB server of Debian's packages, started for a test on 127.0.0.1 with a free port, a temporary
 * data folder and made-up credentials; closing it stops the server and removes the folder.
 */
public final class DbServer implements AutoCloseable {
  public static final String USER = "ddl_tester";
  public static final String PASSWORD = "ddl-secret";

  private final Path myDir;
  private final Process myProcess;
  public final String url;

  /**
   * Made only by mariadb() and postgres(), after the server has accepted a connection.
   */
  private DbServer(Path dir, Process process, String url) {
    myDir = dir;
    myProcess = process;
    this.url = url;
  }

  public Connection connect() throws SQLException {
    return DriverManager.getConnection(url, USER, PASSWORD);
  }

  /**
   * Runs the statements of the script (separated by ";" at line ends) one by one.
   */
  public static void run(Connection connection, String script) throws SQLException {
    try (Statement statement = connection.createStatement()) {
      // Splits only on ";" directly followed by a newline. E.g. "a;\n;\nb" gives "a", "", "b"; the
      // blank piece is skipped.
      for (String sql : script.split(";\n")) if (!sql.isBlank()) statement.execute(sql);
    }
  }

  /**
   * The first column of the query's rows.
   */
  public static List<String> query(Connection connection, String sql) throws SQLException {
    List<String> rows = new ArrayList<>();
    try (Statement statement = connection.createStatement(); ResultSet rs = statement.executeQuery(sql)) {
      while (rs.next()) rows.add(rs.getString(1));
    }
    return rows;
  }

  public static DbServer mariadb() throws Exception {
    Path dir = Files.createTempDirectory("mariadb");
    int port = freePort();
    exec(dir, List.of("mariadb-install-db", "--no-defaults", "--datadir=" + dir.resolve("data"), "--user=" + whoami(),
                      "--auth-root-authentication-method=normal", "--skip-test-db"));
    Process server = new ProcessBuilder("mariadbd", "--no-defaults", "--datadir=" + dir.resolve("data"), "--user=" + whoami(),
                                        "--port=" + port, "--bind-address=127.0.0.1", "--socket=" + dir.resolve("sock"),
                                        "--pid-file=" + dir.resolve("pid"), "--skip-log-bin")
      .redirectErrorStream(true).redirectOutput(dir.resolve("server.log").toFile()).start();
    String root = "jdbc:mariadb://127.0.0.1:" + port + "/";
    try (Connection connection = waitFor(() -> DriverManager.getConnection(root, "root", ""));
         Statement statement = connection.createStatement()) {
      statement.execute("create user " + USER + "@'%' identified by '" + PASSWORD + "'");
      statement.execute("grant all on *.* to " + USER + "@'%'");
    }
    // The URL names no database.
    return new DbServer(dir, server, root);
  }

  public static DbServer postgres() throws Exception {
    Path dir = Files.createTempDirectory("postgres");
    int port = freePort();
    // Debian's fixed folder for the PostgreSQL 15 binaries.
    Path bin = Path.of("/usr/lib/postgresql/15/bin");
    List<String> asOwner = new ArrayList<>();
    if ("root".equals(whoami())) {
      // the server refuses to run as root: the data folder goes to the postgres account
      exec(dir, List.of("chown", "postgres", dir.toString()));
      // Every later server command gets this prefix so it runs as the postgres account.
      asOwner.addAll(List.of("runuser", "-u", "postgres", "--"));
    }
    Path pwFile = dir.resolve("pw");
    // initdb reads the password from this file, so it stays off the command line. The postgres
    // account must be able to read it.
    Files.writeString(pwFile, PASSWORD);
    if (!asOwner.isEmpty()) exec(dir, List.of("chown", "postgres", pwFile.toString()));
    List<String> initdb = new ArrayList<>(asOwner);
    initdb.addAll(List.of(bin.resolve("initdb").toString(), "-D", dir.resolve("data").toString(), "-U", USER, "--pwfile=" + pwFile,
                          "-A", "scram-sha-256", "-E", "UTF8"));
    exec(dir, initdb);
    List<String> postgres = new ArrayList<>(asOwner);
    postgres.addAll(List.of(bin.resolve("postgres").toString(), "-D", dir.resolve("data").toString(), "-p", Integer.toString(port),
                            "-h", "127.0.0.1", "-k", dir.toString()));
    Process server = new ProcessBuilder(postgres).redirectErrorStream(true).redirectOutput(dir.resolve("server.log").toFile()).start();
    String url = "jdbc:postgresql://127.0.0.1:" + port + "/postgres";
    // Returns once the server accepts the test user; that first connection is closed right away.
    waitFor(() -> DriverManager.getConnection(url, USER, PASSWORD)).close();
    return new DbServer(dir, server, url);
  }

  private interface Connect {
    Connection get() throws SQLException;
  }

  /**
   * Up to 100 tries, 200 ms apart (about 20 s), then the last SQLException is thrown. Other
   * exceptions end the wait at once.
   */
  private static Connection waitFor(Connect connect) throws Exception {
    SQLException last = null;
    for (int i = 0; i < 100; i++) {
      try {
        return connect.get();
      }
      catch (SQLException e) {
        last = e;
        Thread.sleep(200);
      }
    }
    throw last;
  }

  private static void exec(Path dir, List<String> command) throws Exception {
    Process process = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true).start();
    // Output is read before waitFor, so the process cannot stall on a full output pipe.
    String output = new String(process.getInputStream().readAllBytes());
    if (process.waitFor() != 0) throw new IOException(command + " failed: " + output);
  }

  private static String whoami() {
    return System.getProperty("user.name");
  }

  private static int freePort() throws IOException {
    try (ServerSocket socket = new ServerSocket(0)) {
      return socket.getLocalPort();
    }
  }

  @Override
  public void close() throws Exception {
    myProcess.destroy();
    // Asks the server to stop, and kills it if it has not ended after 30 s.
    if (!myProcess.waitFor(30, TimeUnit.SECONDS)) myProcess.destroyForcibly().waitFor();
    try (Stream<Path> files = Files.walk(myDir)) {
      // Reverse order puts children before their folders, so each folder is empty when it is
      // deleted. Delete failures are ignored.
      files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
    }
  }
}

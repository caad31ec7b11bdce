package com.intellij.database.dataSource;

import backend.start.Start;
import com.intellij.database.dataSource.validation.DatabaseDriverValidator;
import com.intellij.openapi.progress.util.ProgressIndicatorBase;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.util.ui.classpath.SimpleClasspathElement;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Drivers' artifacts: the list comes from the artifact repository (its address a setting, here a server on 127.0.0.1), the
 * files go into the config folder's jdbc-drivers and the driver uses them.
 */
class DatabaseArtifactManagerTest {
  private static HttpServer server;
  private static Path config;
  private static final byte[] JAR = "driver jar".getBytes(StandardCharsets.UTF_8);

  @BeforeAll
  static void serveRepository() throws Exception {
    config = Files.createTempDirectory("config");
    System.setProperty("host.config.path", config.toString());
    // Port 0 lets the system choose a free port; backlog 0 means the default.
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    String base = "http://127.0.0.1:" + server.getAddress().getPort();
    // Five artifacts, matching the size the wait loop below waits for.
    String list = "<artifacts>" +
                  artifact("PostgreSQL", "42.2.9", base) + artifact("PostgreSQL", "42.2.10", base) +
                  artifact("MySQL Connector/J", "5.1.46", base) + artifact("MySQL Connector/J", "5.1.48", base) +
                  artifact("MySQL Connector/J 8", "8.0.15", base) + "</artifacts>";
    // Every path under /files/ gets the same bytes, so whichever version is downloaded equals JAR.
    server.createContext("/jdbc-drivers/", exchange -> reply(exchange, list.getBytes(StandardCharsets.UTF_8)));
    server.createContext("/files/", exchange -> reply(exchange, JAR));
    server.start();
    // Set before boot, because the manager fetches its list from this base when it starts.
    System.setProperty("host.libraries.service.url", base);
    Start.boot(Files.createTempDirectory("project"));
    // the list is fetched in the background when the manager starts
    for (int i = 0; i < 100 && DatabaseArtifactManager.getArtifacts().getArtifacts().size() < 5; i++) Thread.sleep(100);
  }

  @AfterAll
  static void stop() {
    server.stop(0);
    // Cleared so later tests do not reach for the stopped server.
    System.clearProperty("host.libraries.service.url");
  }

  private static String artifact(String name, String version, String base) {
    // The file is named after the version, e.g. 42.2.10 gives <base>/files/42.2.10.jar.
    return "<artifact name=\"" + name + "\" version=\"" + version + "\"><item url=\"" + base + "/files/" + version + ".jar\"/></artifact>";
  }

  private static void reply(HttpExchange exchange, byte[] body) throws IOException {
    // The exact length is declared up front, then exactly that many bytes are written.
    exchange.sendResponseHeaders(200, body.length);
    exchange.getResponseBody().write(body);
    exchange.close();
  }

  @Test
  void latestArtifactDownloadedAndUsedByDriver() throws Exception {
    DatabaseDriver driver = DatabaseDriverManager.getInstance().getDriver("postgresql");
    LocalDataSource dataSource = driver.createDataSource(null);
    // what "Download Driver Files" of the data source page runs
    DatabaseDriverValidator.createDownloaderTask(dataSource, null).run(new ProgressIndicatorBase());

    // 42.2.10 is chosen over 42.2.9, so versions compare by number, even though "42.2.10" <
    // "42.2.9" as strings.
    Path jar = config.resolve("jdbc-drivers/PostgreSQL/42.2.10/42.2.10.jar");
    assertArrayEquals(JAR, Files.readAllBytes(jar));
    List<String> files = driver.getClasspathElements().stream().flatMap(e -> e.getClassesRootUrls().stream())
      .map(VfsUtilCore::urlToPath).collect(Collectors.toList());
    assertEquals(List.of(jar.toString()), files);
    assertTrue(config.resolve("jdbc-drivers/jdbc-drivers.xml").toFile().isFile());
  }

  @Test
  void mysqlVersionsByDriver() {
    // Looked up by the "8" artifact's name, yet the composite carries the shared name, covering
    // both families.
    DatabaseArtifactManager.CompositeArtifact mysql = DatabaseArtifactManager.getArtifacts().getCompositeArtifact("MySQL Connector/J 8");
    assertEquals("MySQL Connector/J", mysql.getName());
    DatabaseArtifactManager.ArtifactWithDriver forMysql = mysql.coupleWith(DatabaseDriverManager.getInstance().getDriver("mysql"));
    DatabaseArtifactManager.ArtifactWithDriver forMaria = mysql.coupleWith(DatabaseDriverManager.getInstance().getDriver("mariadb"));
    // the "mysql" driver stays on 5.x, newest first; other drivers get 8.x first
    assertEquals("5.1.48", forMysql.latestVersion());
    assertEquals("8.0.15", forMaria.latestVersion());
    // Each version is shown as its text, or as text=displayText where the two differ.
    assertEquals("latest.mysql.5=Latest, 5.1.48, 5.1.46",
                 forMysql.getVersions().stream().map(v -> v.text.equals(v.displayText()) ? v.text : v.text + "=" + v.displayText())
                   .collect(Collectors.joining(", ")));
    assertEquals("5.1.48", forMysql.getVersions().get(0).getExactVersion());
    assertEquals("MySQL Connector/J 8", forMaria.getVersions().get(0).getExactName());
  }
}

package com.intellij.lang.javascript.frameworks.react;

import backend.start.Start;
import com.intellij.execution.RunManager;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.lang.javascript.boilerplate.NpmPackageProjectGenerator;
import com.intellij.lang.javascript.buildTools.npm.rc.NpmRunConfiguration;
import com.intellij.lang.javascript.dialects.JSLanguageLevel;
import com.intellij.lang.javascript.settings.JSRootConfiguration;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.platform.WebProjectGenerator;
import com.intellij.ui.TextFieldWithHistory;
import com.intellij.util.ui.UIUtil;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The new project wizard's "React App" (the registered ReactCreateAppProjectGenerator): npx runs create-react-app, fetched by the
 * real npm from a registry on 127.0.0.1 (a made-up package, test resources react/create-react-app), in the new project's folder.
 */
class ReactCreateAppProjectGeneratorTest {
  @TempDir
  Path dir;

  // The app is generated with the scripts version asked on the page; the project is JSX, its build folder
  // left out, and it gets the npm configuration of the app's start script.
  @Test
  void reactAppIsGeneratedThroughNpx() throws Exception {
    System.setProperty("host.config.path", dir.resolve("config").toString());
    String version = "1.0." + System.currentTimeMillis();
    Path pkg = Files.createDirectories(dir.resolve("made/package"));
    Files.writeString(pkg.resolve("package.json"), "{\"name\":\"create-react-app\",\"version\":\"" + version + "\"," +
                                                   "\"bin\":{\"create-react-app\":\"index.js\"}}");
    Files.copy(Path.of(getClass().getResource("/react/create-react-app/index.js").toURI()), pkg.resolve("index.js"));
    assertEquals(0, new ProcessBuilder("tar", "-czf", "app.tgz", "package").directory(dir.resolve("made").toFile()).start().waitFor());
    byte[] tarball = Files.readAllBytes(dir.resolve("made/app.tgz"));
    HttpServer registry = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    String url = "http://127.0.0.1:" + registry.getAddress().getPort();
    String shasum = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(tarball));
    String packument = "{\"name\":\"create-react-app\",\"dist-tags\":{\"latest\":\"" + version + "\"},\"versions\":{\"" + version +
                       "\":{\"name\":\"create-react-app\",\"version\":\"" + version + "\",\"bin\":{\"create-react-app\":\"index.js\"}," +
                       "\"dist\":{\"tarball\":\"" + url + "/app.tgz\",\"shasum\":\"" + shasum + "\"}}}}";
    registry.createContext("/", exchange -> {
      String path = exchange.getRequestURI().getRawPath();
      byte[] body = path.equals("/app.tgz") ? tarball : path.equals("/create-react-app") ? packument.getBytes() : null;
      exchange.sendResponseHeaders(body != null ? 200 : 404, body != null ? body.length : -1);
      if (body != null) exchange.getResponseBody().write(body);
      exchange.close();
    });
    registry.start();
    System.setProperty("npm.registry.url", url);
    try {
      Path folder = Files.createDirectories(dir.resolve("my-app"));
      // npx asks before it installs a package, on a terminal; the console here has none: the user's npm settings answer yes
      Files.writeString(folder.resolve(".npmrc"), "yes=true\n");
      Project project = Start.boot(folder);
      NpmPackageProjectGenerator generator = (NpmPackageProjectGenerator)WebProjectGenerator.EP_NAME.getExtensionList().stream()
        .filter(each -> each.getName().equals("React App")).findFirst().orElseThrow();
      WebProjectGenerator.GeneratorPeer<NpmPackageProjectGenerator.Settings> peer = generator.createPeer();
      assertNull(peer.validate());
      UIUtil.uiTraverser(peer.getComponent()).filter(TextFieldWithHistory.class).first().setText("2.1.8");
      NpmPackageProjectGenerator.Settings settings = peer.getSettings();
      assertEquals("npx create-react-app", settings.myPackage.getSystemIndependentPath());
      // the wizard generates on the event dispatch thread
      SwingUtilities.invokeAndWait(() -> generator.generateProject(project, LocalFileSystem.getInstance().findFileByPath(folder.toString()),
                                                                   settings, ModuleManager.getInstance(project).getModules()[0]));

      RunnerAndConfigurationSettings start = null;
      for (long end = System.currentTimeMillis() + 180_000; start == null && System.currentTimeMillis() < end; Thread.sleep(200)) {
        start = RunManager.getInstance(project).getSelectedConfiguration();
      }
      assertNotNull(start, "no run configuration made");
      assertEquals(List.of("start"), ((NpmRunConfiguration)start.getConfiguration()).getRunSettings().getScriptNames());
      String packageJson = Files.readString(folder.resolve("package.json"));
      assertTrue(packageJson.contains("\"name\": \"my-app\"") && packageJson.contains("\"react-scripts\": \"2.1.8\""), packageJson);
      assertEquals(JSLanguageLevel.JSX, JSRootConfiguration.getInstance(project).getLanguageLevel());
    }
    finally {
      registry.stop(0);
      System.clearProperty("npm.registry.url");
    }
  }
}

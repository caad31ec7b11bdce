package com.intellij.javascript.nodejs;

import backend.start.Start;
import com.intellij.configurationStore.ApplicationStore;
import com.intellij.execution.filters.FileHyperlinkRawData;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreter;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterManager;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterRef;
import com.intellij.javascript.nodejs.interpreter.local.NodeJsLocalInterpreter;
import com.intellij.javascript.nodejs.interpreter.local.NodeJsLocalInterpreterManager;
import com.intellij.javascript.nodejs.interpreter.local.NodeJsLocalInterpreterUtil;
import com.intellij.javascript.nodejs.npm.AvailablePackageVersions;
import com.intellij.javascript.nodejs.packageJson.NodePackageBasicInfo;
import com.intellij.javascript.nodejs.packageJson.NpmRegistryService;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.util.text.SemVer;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.jdom.Element;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Node.js interpreters found on PATH and in a version manager's folder, chosen and kept by the settings store; the npm
 * registry's versions and search, from a registry served on 127.0.0.1.
 */
class NodeInterpretersAndRegistryTest {
  @TempDir
  static Path dir;
  static Project project;
  static HttpServer registry;
  static final Map<String, String> registryPaths = new ConcurrentHashMap<>();

  @BeforeAll
  static void boot() throws IOException {
    // Settings go to the temp folder; the test reads config/other.xml back.
    System.setProperty("host.config.path", dir.resolve("config").toString());
    // nvm's folder under the user's home (no NVM_DIR): ~/.nvm/versions/node/v18.2.0/bin/node
    Path home = dir.resolve("home");
    Path nvmNode = home.resolve(".nvm/versions/node/v18.2.0/bin/node");
    Files.createDirectories(nvmNode.getParent());
    Files.writeString(nvmNode, "#!/bin/sh\necho v18.2.0\n");
    assertTrue(nvmNode.toFile().setExecutable(true));
    // Set before boot so the interpreter search looks under the temp home.
    System.setProperty("user.home", home.toString());
    Files.createDirectories(dir.resolve("project"));
    project = Start.boot(dir.resolve("project"));

    // Port 0 takes any free port; bound to loopback only.
    registry = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    registry.createContext("/", exchange -> {
      // The key is the raw path plus "?" and the raw query, so tests register requests exactly as
      // sent; any other request gets 404 with a JSON error body.
      String body = registryPaths.get(exchange.getRequestURI().getRawPath() +
                                      (exchange.getRequestURI().getRawQuery() != null ? "?" + exchange.getRequestURI().getRawQuery() : ""));
      byte[] bytes = (body != null ? body : "{\"error\":\"not found\"}").getBytes(StandardCharsets.UTF_8);
      exchange.sendResponseHeaders(body != null ? 200 : 404, bytes.length);
      exchange.getResponseBody().write(bytes);
      exchange.close();
    });
    registry.start();
    // Set after start, so the port is the one actually bound.
    System.setProperty("npm.registry.url", "http://127.0.0.1:" + registry.getAddress().getPort());
  }

  @AfterAll
  static void stop() {
    // Clears the property so later test classes use the default registry.
    registry.stop(0);
    System.clearProperty("npm.registry.url");
  }

  @Test
  void interpretersAreFoundOnPathAndInNvmChosenAndKept() throws Exception {
    NodeJsLocalInterpreterManager manager = NodeJsLocalInterpreterManager.getInstance();
    List<String> paths = new ArrayList<>();
    for (NodeJsLocalInterpreter interpreter : manager.getInterpreters()) paths.add(interpreter.getInterpreterSystemIndependentPath());
    File onPath = NodeJsLocalInterpreterUtil.findInterpreterInPath();
    assertNotNull(onPath, "node is on PATH");
    // Requires a real node on PATH.
    assertTrue(paths.contains(onPath.getAbsolutePath()), paths.toString());
    String nvm = dir.resolve("home/.nvm/versions/node/v18.2.0/bin/node").toString();
    assertTrue(paths.contains(nvm), paths.toString());

    // the project's interpreter: node from PATH unless chosen; choosing the nvm one keeps it
    NodeJsInterpreterManager projectManager = NodeJsInterpreterManager.getInstance(project);
    // Read before any ref is set: with none chosen, the project uses node from PATH.
    NodeJsInterpreter fromPath = projectManager.getInterpreter();
    assertEquals(onPath.getAbsolutePath(), ((NodeJsLocalInterpreter)fromPath).getInterpreterSystemIndependentPath());
    projectManager.setInterpreterRef(NodeJsInterpreterRef.create(nvm));
    assertEquals(nvm, projectManager.getInterpreterRef().getReferenceName());

    // the version node gives (run with --version), cached
    CompletableFuture<SemVer> version = new CompletableFuture<>();
    // Runs node with --version in the background; the callback completes the future.
    fromPath.fetchVersion(version::complete);
    SemVer fetched = version.get(30, TimeUnit.SECONDS);
    assertNotNull(fetched);
    assertEquals(fetched, Ref.deref(fromPath.getCachedVersion()));

    // removing the nvm one keeps it excluded; the settings store writes the list into other.xml
    List<NodeJsLocalInterpreter> kept = new ArrayList<>();
    // Removing means setting the list without it.
    for (NodeJsLocalInterpreter interpreter : manager.getInterpreters()) if (!interpreter.getInterpreterSystemIndependentPath().equals(nvm)) kept.add(interpreter);
    manager.setInterpreters(kept);
    // Forces the write to config/other.xml now.
    ApplicationStore.INSTANCE.save();
    String stored = Files.readString(dir.resolve("config/other.xml"));
    assertTrue(stored.contains("name=\"NodeJsLocalInterpreters\""), stored);
    // The removed interpreter stays listed as excluded, so the search does not add it back.
    assertTrue(stored.contains("path=\"" + nvm + "\" excluded=\"true\""), stored);
    assertTrue(stored.contains("version=\"" + fetched.getRawVersion() + "\""), stored);
    for (NodeJsLocalInterpreter interpreter : manager.getInterpreters()) assertNotEquals(nvm, interpreter.getInterpreterSystemIndependentPath());
  }

  @Test
  void storedInterpretersAreReadBackWithTheirVersions() {
    // A manager of its own, so loadState leaves the application's list alone.
    NodeJsLocalInterpreterManager manager = new NodeJsLocalInterpreterManager();
    Element state = new Element("local-interpreters");
    // A path where no file exists: the entry loads anyway and fails only on validate.
    String missing = dir.resolve("gone/v9.1.0/bin/node").toString();
    state.addContent(new Element("local-interpreter").setAttribute("path", missing)
                       .addContent(new Element("version-cache").setAttribute("version", "9.1.0").setAttribute("last-modified", "0")));
    manager.loadState(state);
    NodeJsLocalInterpreter interpreter = manager.findByReferenceName(missing);
    assertNotNull(interpreter);
    assertEquals(SemVer.parseFromText("9.1.0"), Ref.deref(manager.getCachedVersion(interpreter)));
    assertEquals("Node.js interpreter not found: " + missing, interpreter.validate(null));
    // relative names and blank ones name no interpreter; "node" is the one on PATH
    assertNull(manager.findByReferenceName("bin/node"));
    assertNull(manager.findByReferenceName(" "));
    assertNotNull(manager.findByReferenceName("node"));
  }

  @Test
  void interpreterRefsResolveThroughTheProject() {
    // A null name gives the project reference.
    assertTrue(NodeJsInterpreterRef.create((String)null).isProjectRef());
    // "node" is looked up on PATH, so it is not a constant reference.
    assertFalse(NodeJsInterpreterRef.create("node").isConstantRef());
    assertTrue(NodeJsInterpreterRef.create("C:\\node\\node.exe").isConstantRef());
    // Backslashes become forward slashes in the reference name.
    assertEquals("C:/node/node.exe", NodeJsInterpreterRef.create("C:\\node\\node.exe").getReferenceName());
    assertNull(NodeJsInterpreterRef.create((NodeJsInterpreter)null).resolve(project));
    NodeJsInterpreterManager manager = NodeJsInterpreterManager.getInstance(project);
    // The project's interpreter cannot be the project reference itself.
    assertThrows(IllegalStateException.class, () -> manager.setInterpreterRef(NodeJsInterpreterRef.createProjectRef()));
    // Reset so other tests on the shared project see node from PATH again.
    manager.setInterpreterRef(null);
  }

  @Test
  void registryGivesVersionsDistTagsAndSearchResults() throws Exception {
    // "not-a-version" does not parse, so it is left out of the list checked below.
    registryPaths.put("/left-pad", "{\"name\":\"left-pad\",\"dist-tags\":{\"latest\":\"1.3.0\",\"next\":\"2.0.0-beta.1\"}," +
                                   "\"versions\":{\"1.1.3\":{},\"1.3.0\":{},\"2.0.0-beta.1\":{},\"not-a-version\":{}}}");
    // Asked for 10 results, the service requests size=11; the key must match that query exactly,
    // including "?&".
    registryPaths.put("/-/v1/search?&text=%22pad%22&from=0&size=11",
                      "{\"objects\":[{\"package\":{\"name\":\"left-pad\",\"description\":\"String left pad\"}}," +
                      "{\"package\":{\"name\":\"right-pad\"}}],\"total\":2}");
    NpmRegistryService service = NpmRegistryService.getInstance();
    AvailablePackageVersions versions = service.getCachedOrFetchPackageVersions(null, "left-pad");
    List<String> raw = new ArrayList<>();
    for (SemVer version : versions.getVersions()) raw.add(version.getRawVersion());
    // Newest first: 2.0.0-beta.1 ranks above 1.3.0.
    assertEquals(List.of("2.0.0-beta.1", "1.3.0", "1.1.3"), raw);
    assertEquals("1.3.0", versions.findVersionByDistTag("latest").getRawVersion());
    assertEquals("next", versions.findDistTagByVersion(SemVer.parseFromText("2.0.0-beta.1")));
    // The second lookup returns the cached object and makes no request.
    assertSame(versions, service.getCachedPackageVersions("left-pad"));

    List<NodePackageBasicInfo> found = new ArrayList<>();
    service.findPackages(null, NpmRegistryService.fullTextSearch("pad"), 10, info -> true, found::add);
    // A package without a description gets null.
    assertEquals(List.of(new NodePackageBasicInfo("left-pad", "String left pad"), new NodePackageBasicInfo("right-pad", null)), found);
    // a package the registry does not know has no versions
    assertTrue(service.getCachedOrFetchPackageVersions(null, "no-such-package").getVersions().isEmpty());
  }

  @Test
  void nodeConsoleLinksStackTraceLines() {
    List<FileHyperlinkRawData> links = NodeConsoleAdditionalFilter.FINDER.find("/app/server.js:12:7");
    // A bare path:line:column is a link.
    assertEquals("/app/server.js:12:7", links.get(0).toString());
    links = NodeConsoleAdditionalFilter.FINDER.find("Error thrown @(/app/lib.js:3:1) here");
    assertEquals("/app/lib.js", links.get(0).getFilePath());
    assertEquals(2, links.get(0).getDocumentLine());
    assertTrue(NodeConsoleAdditionalFilter.FINDER.find("no link here").isEmpty());
  }
}

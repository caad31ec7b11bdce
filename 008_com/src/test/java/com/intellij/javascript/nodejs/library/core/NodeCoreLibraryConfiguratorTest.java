package com.intellij.javascript.nodejs.library.core;

import backend.start.Start;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreter;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterManager;
import com.intellij.lang.javascript.library.JSLibraryManager;
import com.intellij.lang.javascript.library.JSLibraryMappings;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.text.SemVer;
import com.intellij.webcore.libraries.ScriptingLibraryModel;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The Node.js core library of a project with a node interpreter: the core modules' sources from the interpreter, @types/node of
 * its major version through npm from a registry on 127.0.0.1, old core libraries removed, the library used in the project.
 */
class NodeCoreLibraryConfiguratorTest {
  @TempDir
  Path dir;

  @Test
  void coreLibraryIsSetUpForTheProjectsInterpreter() throws Exception {
    // The core sources are expected under this config folder.
    System.setProperty("host.config.path", dir.resolve("config").toString());
    Files.createDirectories(dir.resolve("project"));
    Project project = Start.boot(dir.resolve("project"));
    NodeJsInterpreter interpreter = NodeJsInterpreterManager.getInstance(project).getInterpreter();
    CompletableFuture<SemVer> fetched = new CompletableFuture<>();
    interpreter.fetchVersion(fetched::complete);
    // Requires a real node on PATH; its major version selects the typings.
    SemVer version = fetched.get(30, TimeUnit.SECONDS);

    // the registry knows @types/node of the interpreter's major version and a later one
    Path pkg = Files.createDirectories(dir.resolve("made/package"));
    // For example, node 18.x gives "18.0.0".
    String typingsVersion = version.getMajor() + ".0.0";
    Files.writeString(pkg.resolve("package.json"), "{\"name\":\"@types/node\",\"version\":\"" + typingsVersion + "\"}");
    Files.writeString(pkg.resolve("index.d.ts"), "declare module \"fs\" { export function readFileSync(path: string): string; }\n");
    // npm tarballs hold a top folder named "package".
    assertEquals(0, new ProcessBuilder("tar", "-czf", "node.tgz", "package").directory(dir.resolve("made").toFile()).start().waitFor());
    byte[] tarball = Files.readAllBytes(dir.resolve("made/node.tgz"));
    HttpServer registry = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    String url = "http://127.0.0.1:" + registry.getAddress().getPort();
    // The shasum field is the SHA-1 of the tarball in hex, checked after download.
    String shasum = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(tarball));
    // latest points at 99.0.0, whose tarball answers 404, so the install succeeds only if it picks
    // the interpreter's major version over latest.
    String packument = "{\"name\":\"@types/node\",\"dist-tags\":{\"latest\":\"99.0.0\"},\"versions\":{" +
                       "\"" + typingsVersion + "\":{\"name\":\"@types/node\",\"version\":\"" + typingsVersion + "\",\"dist\":{\"tarball\":\"" +
                       url + "/node.tgz\",\"shasum\":\"" + shasum + "\"}},\"99.0.0\":{\"name\":\"@types/node\",\"version\":\"99.0.0\"," +
                       "\"dist\":{\"tarball\":\"" + url + "/missing.tgz\"}}}}";
    registry.createContext("/", exchange -> {
      String path = exchange.getRequestURI().getRawPath();
      // The scoped name comes URL-encoded; matched ignoring case so both %2f and %2F are served.
      byte[] body = path.equals("/node.tgz") ? tarball : path.equalsIgnoreCase("/@types%2fnode") ? packument.getBytes() : null;
      // -1 sends no body.
      exchange.sendResponseHeaders(body != null ? 200 : 404, body != null ? body.length : -1);
      if (body != null) exchange.getResponseBody().write(body);
      exchange.close();
    });
    registry.start();
    System.setProperty("npm.registry.url", url);
    try {
      // a core library of an earlier configuration among the project's libraries
      JSLibraryManager libraryManager = JSLibraryManager.getInstance(project);
      // Named as the configurator names its core libraries, so it should be removed as an old one.
      libraryManager.createLibrary("Node.js v8.9.4 Core Modules", new VirtualFile[0], new VirtualFile[0], new String[0],
                                   ScriptingLibraryModel.LibraryLevel.PROJECT, false);
      NodeCoreLibraryConfigurator configurator = NodeCoreLibraryConfigurator.getInstance(project);
      CompletableFuture<Void> done = new CompletableFuture<>();
      // Started on the event dispatch thread; the callback signals that the setup is done.
      SwingUtilities.invokeAndWait(() -> configurator.configureAndAssociateWithProject(interpreter, version, () -> done.complete(null)));
      done.get(300, TimeUnit.SECONDS);

      assertEquals(version.getRawVersion(), configurator.getConfiguredCoreLibraryVersionStr());
      File sources = NodeCoreLibraryConfigurator.getCoreModulesSrcDir(version.getRawVersion());
      assertTrue(sources.getPath().startsWith(dir.resolve("config/javascript/nodejs").toString()), sources.getPath());
      assertTrue(Files.readString(sources.toPath().resolve("fs.js")).contains("readFileSync"));
      assertTrue(new File(sources, "fs/promises.js").isFile());
      // Internal modules are not copied.
      assertFalse(new File(sources, "internal").exists());
      Path typings = NodeCoreLibraryConfigurator.getTypingsDir(version.getRawVersion()).toPath().resolve("node_modules/@types/node");
      assertTrue(Files.readString(typings.resolve("package.json")).contains("\"version\":\"" + typingsVersion + "\""));
      assertTrue(Files.isRegularFile(typings.resolve("index.d.ts")));
      assertNull(libraryManager.getLibraryByName("Node.js v8.9.4 Core Modules"));
      assertTrue(JSLibraryMappings.getInstance(project).getAssociatedLibraries(null).contains("Node.js Core"));

      SwingUtilities.invokeAndWait(configurator::disable);
      assertNull(configurator.getConfiguredCoreLibraryVersion());
    }
    finally {
      // In finally, so the registry and property are cleared even when an assertion fails.
      registry.stop(0);
      System.clearProperty("npm.registry.url");
    }
  }
}

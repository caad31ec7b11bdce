package com.intellij.lang.javascript.buildTools;

import backend.start.RunVerb;
import backend.start.Start;
import com.intellij.javascript.nodejs.CompletionModuleInfo;
import com.intellij.javascript.nodejs.NodeModuleSearchUtil;
import com.intellij.javascript.nodejs.PackageJsonData;
import com.intellij.javascript.nodejs.library.NodeModulesLibraryDirectory;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterManager;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterRef;
import com.intellij.javascript.nodejs.packageJson.InstalledPackageVersion;
import com.intellij.javascript.nodejs.packageJson.NodeInstalledPackageFinder;
import com.intellij.lang.javascript.buildTools.grunt.GruntService;
import com.intellij.lang.javascript.buildTools.gulp.GulpService;
import com.intellij.ide.actions.runAnything.activity.RunAnythingProvider;
import com.intellij.lang.javascript.buildTools.base.JsbtTaskRunAction;
import com.intellij.lang.javascript.buildTools.npm.NpmScriptsService;
import com.intellij.lang.javascript.buildTools.runAnywhere.NpmRunAnythingProvider;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.impl.SimpleDataContext;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

/**
 * npm, Grunt and gulp through the start's run verb with this machine's node and npm: stored run configurations and those
 * the producers make; package.json read, its scripts listed, installed packages found. Grunt and gulp are installed from
 * the npm registry into the temp project.
 */
class BuildToolsTest {
  @TempDir
  static Path dir;
  static Project shop;

  @BeforeAll
  static void boot() throws IOException {
    System.setProperty("host.config.path", dir.resolve("config").toString());
    Path source = Path.of("src/test/resources/npm/shop");
    try (Stream<Path> paths = Files.walk(source)) {
      for (Path path : (Iterable<Path>)paths::iterator) {
        Path target = dir.resolve("shop").resolve(source.relativize(path).toString());
        if (Files.isDirectory(path)) Files.createDirectories(target);
        else Files.copy(path, target);
      }
    }
    shop = boot(dir.resolve("shop"));
  }

  /** Opens the project, its interpreter the node on PATH (whatever other tests chose). */
  private static Project boot(Path folder) {
    Project project = Start.boot(folder);
    NodeJsInterpreterManager.getInstance(project).setInterpreterRef(NodeJsInterpreterRef.create("node"));
    return project;
  }

  private static String printed(Runnable job) {
    PrintStream old = System.out;
    ByteArrayOutputStream text = new ByteArrayOutputStream();
    System.setOut(new PrintStream(text, true, StandardCharsets.UTF_8));
    try {
      job.run();
    }
    finally {
      System.setOut(old);
    }
    return text.toString(StandardCharsets.UTF_8);
  }

  private static VirtualFile file(Path path) {
    return LocalFileSystem.getInstance().findFileByPath(path.toString());
  }

  @Test
  void npmScriptRunsFromItsStoredConfigurationAndFromPackageJson() throws IOException {
    String stored = printed(() -> assertTrue(RunVerb.run(shop, dir.resolve("shop/.run/npm build.run.xml"), -1, null)));
    assertTrue(stored.contains("building shop --production"), stored);
    assertTrue(stored.contains("exit code 0"), stored);

    // the producer makes a configuration of the script at the offset
    Path packageJson = dir.resolve("shop/package.json");
    int greet = Files.readString(packageJson).indexOf("\"greet\"") + 2;
    String made = printed(() -> assertTrue(RunVerb.run(shop, packageJson, greet, null)));
    assertTrue(made.contains("NpmRunConfigurationProducer") && made.contains("<script value=\"greet\" />"), made);
    assertTrue(made.contains("hello undefined"), made);
  }

  @Test
  void runAnythingOffersTheScriptsOfTheToolWindowsPackageJson() throws Exception {
    NpmRunAnythingProvider provider = (NpmRunAnythingProvider)RunAnythingProvider.EP_NAME.findExtension(NpmRunAnythingProvider.class);
    VirtualFile packageJson = file(dir.resolve("shop/package.json"));
    NpmScriptsService.getInstance().getFileManager(shop).addBuildfile(packageJson);
    NpmScriptsService.getInstance().getFileManager(shop).fetchStructure(packageJson);
    DataContext context = SimpleDataContext.getSimpleContext(CommonDataKeys.PROJECT.getName(), shop, null);
    List<String> commands = new ArrayList<>();
    for (JsbtTaskRunAction action : provider.getValues(context, "npm run")) commands.add(provider.getCommand(action));
    assertEquals(List.of("npm run build", "npm run greet"), commands);
    assertEquals("npm run greet", provider.getCommand(provider.findMatchingValue(context, "npm run greet")));
    assertNull(provider.findMatchingValue(context, "npm run gr"));
    assertTrue(provider.getValues(context, "gulp").isEmpty());
  }

  @Test
  void packageJsonIsReadScriptsListedAndInstalledPackagesFound() throws Exception {
    Path shopDir = dir.resolve("shop");
    PackageJsonData data = PackageJsonData.getOrCreate(file(shopDir.resolve("package.json")));
    assertEquals("shop", data.getName());
    assertEquals("1.2.0", data.getVersion().getRawVersion());
    assertTrue(data.isDependencyOfAnyType("eslint"));
    assertFalse(data.isDependencyOfAnyTypeExcludeDev("eslint"));
    assertEquals(List.of("build", "greet"),
                 NpmScriptsService.getInstance().fetchBuildfileStructure(shop, file(shopDir.resolve("package.json"))).getTaskNames());

    // installed: the package's folder with its version; one whose package.json names another package has none
    Files.createDirectories(shopDir.resolve("node_modules/left-pad"));
    Files.writeString(shopDir.resolve("node_modules/left-pad/package.json"), "{\"name\": \"left-pad\", \"version\": \"1.3.0\"}");
    Files.createDirectories(shopDir.resolve("node_modules/renamed"));
    Files.writeString(shopDir.resolve("node_modules/renamed/package.json"), "{\"name\": \"other\", \"version\": \"2.0.0\"}");
    NodeInstalledPackageFinder finder = new NodeInstalledPackageFinder(shop, file(shopDir.resolve("package.json")));
    InstalledPackageVersion leftPad = finder.findInstalledPackage("left-pad");
    assertEquals("1.3.0", leftPad.getVersion().getRawVersion());
    assertNull(finder.findInstalledPackage("renamed").getVersion());
    assertNull(finder.findInstalledPackage("right-pad"));

    // the library of node_modules: the folders of the dependencies that are there (not the other folders)
    NodeModulesLibraryDirectory library = new NodeModulesLibraryDirectory(shop, file(shopDir.resolve("node_modules")), "shop/node_modules");
    assertEquals(List.of(file(shopDir.resolve("node_modules/left-pad"))), new ArrayList<>(library.getLibrary().getSourceRoots()));

    // the content roots' copies of a module, with those nested in a package's node_modules: each under the module's name
    Files.createDirectories(shopDir.resolve("node_modules/renamed/node_modules/left-pad"));
    Files.writeString(shopDir.resolve("node_modules/renamed/node_modules/left-pad/package.json"), "{\"name\": \"left-pad\"}");
    LocalFileSystem.getInstance().refresh(false);
    List<CompletionModuleInfo> copies = new ArrayList<>();
    NodeModuleSearchUtil.findModulesByNameInContentRoots(copies, "left-pad", shop, true, null);
    assertEquals(List.of("left-pad:" + shopDir.resolve("node_modules/left-pad"),
                         "left-pad:" + shopDir.resolve("node_modules/renamed/node_modules/left-pad")),
                 copies.stream().map(m -> m.getName() + ":" + m.getAbsolutePath()).sorted().toList());
  }

  @Test
  void gruntAndGulpTasksAreListedAndRun() throws Exception {
    Path tasks = dir.resolve("tasks");
    Files.createDirectories(tasks.resolve(".run"));
    Files.writeString(tasks.resolve("package.json"), "{\"name\": \"tasks\", \"version\": \"1.0.0\", \"private\": true}");
    Files.writeString(tasks.resolve("Gruntfile.js"), "module.exports = function (grunt) {\n" +
                                                      "  grunt.registerTask('hello', 'Says hello', function () { grunt.log.writeln('hello from grunt'); });\n" +
                                                      "};\n");
    Files.writeString(tasks.resolve("gulpfile.js"), "exports.pack = function pack(done) { console.log('packing with gulp'); done(); };\n");
    Process install = new ProcessBuilder("npm", "install", "--no-audit", "--no-fund", "--loglevel=error", "grunt", "grunt-cli", "gulp")
      .directory(tasks.toFile()).redirectErrorStream(true).start();
    String installed = new String(install.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    assertTrue(install.waitFor(300, TimeUnit.SECONDS) && install.exitValue() == 0, installed);
    Project project = boot(tasks);

    assertTrue(GruntService.getInstance().fetchBuildfileStructure(project, file(tasks.resolve("Gruntfile.js"))).getTaskNames().contains("hello"));
    assertTrue(GulpService.getInstance().fetchBuildfileStructure(project, file(tasks.resolve("gulpfile.js"))).getTaskNames().contains("pack"));

    Files.writeString(tasks.resolve(".run/hello.run.xml"),
                      "<component name=\"ProjectRunConfigurationManager\">\n" +
                      "  <configuration name=\"hello\" type=\"js.build_tools.grunt\" factoryName=\"Grunt.js\">\n" +
                      "    <node-interpreter>project</node-interpreter>\n    <gruntfile>$PROJECT_DIR$/Gruntfile.js</gruntfile>\n" +
                      "    <tasks><task>hello</task></tasks>\n  </configuration>\n</component>\n");
    Files.writeString(tasks.resolve(".run/pack.run.xml"),
                      "<component name=\"ProjectRunConfigurationManager\">\n" +
                      "  <configuration name=\"pack\" type=\"js.build_tools.gulp\" factoryName=\"Gulp.js\">\n" +
                      "    <node-interpreter>project</node-interpreter>\n    <gulpfile>$PROJECT_DIR$/gulpfile.js</gulpfile>\n" +
                      "    <tasks><task>pack</task></tasks>\n  </configuration>\n</component>\n");
    String grunt = printed(() -> assertTrue(RunVerb.run(project, tasks.resolve(".run/hello.run.xml"), -1, null)));
    assertTrue(grunt.contains("hello from grunt") && grunt.contains("exit code 0"), grunt);
    String gulp = printed(() -> assertTrue(RunVerb.run(project, tasks.resolve(".run/pack.run.xml"), -1, null)));
    assertTrue(gulp.contains("packing with gulp") && gulp.contains("exit code 0"), gulp);
  }
}

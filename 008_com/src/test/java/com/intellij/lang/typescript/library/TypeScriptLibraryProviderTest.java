package com.intellij.lang.typescript.library;

import backend.start.Start;
import com.intellij.ide.util.PropertiesComponent;
import com.intellij.lang.javascript.JSTestFileTypes;
import com.intellij.lang.javascript.JavaScriptSupportLoader;
import com.intellij.lang.javascript.TypeScriptFileType;
import com.intellij.lang.javascript.library.download.TypeScriptDefinitionFilesRootsProvider;
import com.intellij.lang.typescript.tsconfig.TypeScriptConfigService;
import com.intellij.lang.typescript.tsconfig.graph.TypeScriptImportGraph;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.AdditionalLibraryRootsProvider;
import com.intellij.openapi.roots.SyntheticLibrary;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.download.DownloadableFileDescription;
import com.intellij.util.download.DownloadableFileSetDescription;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

/**
 * TypeScript's library files through the project service the descriptor registers, behind the licence check: the setup
 * registers the file types JSFileTypeFactory names (its constructor, the check, stays refusing), then boots the host on a
 * folder whose stored TypeScript service directory (an npm typescript package's lib folder) holds the library files.
 */
class TypeScriptLibraryProviderTest {
  @TempDir
  static Path dir;
  static Project project;

  @BeforeAll
  static void boot() throws IOException {
    JSTestFileTypes.register(JavaScriptSupportLoader.JAVASCRIPT, TypeScriptFileType.INSTANCE);
    write(".idea/misc.xml", "<project version=\"4\"><component name=\"TypeScriptCompiler\"><option name=\"useService\" value=\"true\" />" +
                            "<option name=\"versionType\" value=\"SERVICE_DIRECTORY\" /></component></project>");
    write("node_modules/typescript/lib/lib.d.ts", "interface Array<T> { length: number; }\n");
    write("node_modules/typescript/lib/lib.es6.d.ts", "/// <reference lib=\"es2015.core\" />\n/// <reference lib=\"es2015.collection\" />\n");
    write("node_modules/typescript/lib/lib.es2015.core.d.ts", "/// <reference lib=\"es5\" />\ninterface Array<T> { find(p: any): T; }\n");
    write("node_modules/typescript/lib/lib.es2015.collection.d.ts", "interface Map<K, V> { size: number; }\n");
    write("node_modules/typescript/lib/lib.dom.d.ts", "interface Document { title: string; }\n");
    write("tsconfig.json", "{\"compilerOptions\": {\"target\": \"es6\"}, \"include\": [\"src/**/*\"]}\n");
    write("src/main.ts", "const found = [1].find(x => x);\n");
    write("dom/tsconfig.json", "{\"compilerOptions\": {\"lib\": [\"DOM\"]}}\n");
    write("dom/page.ts", "document.title;\n");
    write("bare/tsconfig.json", "{\"compilerOptions\": {\"noLib\": true}}\n");
    write("bare/plain.ts", "export {};\n");
    // the service directory the watcher stored when the service last started
    PropertiesComponent.getInstance().setValue(TypeScriptServiceDirectoryWatcher.TS_EXTERNAL_DIRECTORY_PATH,
                                               dir.resolve("node_modules/typescript/lib").toString());
    // the downloaded "@types" packages live under the system folder
    System.setProperty("idea.system.path", dir.resolve("system").toString());
    write("system/javascript/typings/node_modules/@types/node/index.d.ts", "declare module \"fs\" { }\n");
    write("system/javascript/typings/node_modules/@types/node/package.json", "{\"dependencies\": {\"@types/events\": \"*\"}}\n");
    write("system/javascript/typings/node_modules/@types/events/index.d.ts", "declare class EventEmitter { }\n");
    project = Start.boot(dir);
  }

  @AfterAll
  static void restore() {
    System.clearProperty("idea.system.path");
  }

  private static void write(String name, String text) throws IOException {
    Path path = dir.resolve(name);
    Files.createDirectories(path.getParent());
    Files.writeString(path, text);
  }

  private static VirtualFile vFile(String name) {
    return LocalFileSystem.getInstance().findFileByPath(dir.resolve(name).toString());
  }

  private static VirtualFile lib(String name) {
    return vFile("node_modules/typescript/lib/lib." + name + "d.ts");
  }

  // The job: the files a .ts file sees as TypeScript's library come from its tsconfig.json (the target's file and those it
  // references, else the "lib" option's, none with noLib), from the project's TypeScript service directory; the config
  // service lets the file see them.
  @Test
  void aFileSeesTheLibraryFilesOfItsConfig() {
    TypeScriptLibraryProvider provider = TypeScriptLibraryProvider.getService(project);
    assertInstanceOf(TypeScriptLibraryProviderImpl.class, provider);
    assertEquals(Set.of(lib("es6."), lib("es2015.core."), lib("es2015.collection.")), provider.getPredefinedLibraries(vFile("src/main.ts")));
    assertEquals(Set.of(lib("dom.")), provider.getPredefinedLibraries(vFile("dom/page.ts")));
    assertEquals(Set.of(), provider.getPredefinedLibraries(vFile("bare/plain.ts")));

    assertTrue(TypeScriptLibraryProvider.checkLibraryFile(project, lib("dom.")));
    assertFalse(TypeScriptLibraryProvider.checkLibraryFile(project, vFile("src/main.ts")));
    assertTrue(provider.isLibraryFileName("lib.es2015.core.d.ts"));
    assertEquals(lib("es2015.core."), provider.findLibraryByShortName("es2015.core"));

    assertTrue(TypeScriptConfigService.Provider.get(project).getFilterId(vFile("src/main.ts"))
                 .contains(TypeScriptImportGraph.getFileId(lib("es2015.core."))), "a library file is visible from main.ts");
  }

  // The job of the definition files: an installed "@types" package becomes the project's global library (with the packages it
  // depends on), which the registered roots provider gives the project as one library of declaration files.
  @Test
  void anInstalledTypesPackageIsALibraryOfTheProject() throws Exception {
    TypeScriptDefinitionFilesRootsProvider provider = AdditionalLibraryRootsProvider.EP_NAME.getExtensionList().stream()
      .filter(TypeScriptDefinitionFilesRootsProvider.class::isInstance).map(TypeScriptDefinitionFilesRootsProvider.class::cast)
      .findFirst().orElseThrow();
    assertEquals(List.of(), List.copyOf(provider.getAdditionalProjectLibraries(project)), "nothing installed for the project yet");

    DownloadableFileSetDescription node = new DownloadableFileSetDescription() {
      @Override public String getName() { return "node"; }
      @Override public String getVersionString() { return "1.0"; }
      @Override public List<? extends DownloadableFileDescription> getFiles() { return List.of(); }
    };
    VirtualFile types = vFile("system/javascript/typings/node_modules/@types");
    SwingUtilities.invokeAndWait(
      () -> TypeScriptDefinitionFilesRootsProvider.LibraryCreator.collectRelatedPackagesAndCreateLibrary(project, node, types, null));

    List<SyntheticLibrary> libraries = List.copyOf(provider.getAdditionalProjectLibraries(project));
    assertEquals(1, libraries.size());
    assertEquals(Set.of(types.findChild("node"), types.findChild("events")), Set.copyOf(libraries.get(0).getSourceRoots()));
    assertTrue(libraries.get(0).getExcludeFileCondition().value(types.findChild("node").findChild("package.json")));
    assertFalse(libraries.get(0).getExcludeFileCondition().value(types.findChild("node").findChild("index.d.ts")));
  }
}

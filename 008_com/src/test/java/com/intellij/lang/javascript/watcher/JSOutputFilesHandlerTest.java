package com.intellij.lang.javascript.watcher;

import backend.start.Start;
import com.intellij.lang.javascript.JSTestFileTypes;
import com.intellij.lang.javascript.JavaScriptSupportLoader;
import com.intellij.lang.javascript.TypeScriptFileType;
import com.intellij.lang.javascript.library.JSLibraryManager;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.plugins.watcher.config.OutputFilesHandler;
import com.intellij.plugins.watcher.model.TaskOptions;
import com.intellij.webcore.libraries.ScriptingLibraryModel;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The output files of a file watcher's task behind the licence check: the setup registers the file types JSFileTypeFactory
 * names (its constructor, the check, stays refusing), then boots the host on a folder as the start does; the registered output
 * files handlers are told of the files a compiler wrote beside its source, as the File Watchers plug-in tells them.
 */
class JSOutputFilesHandlerTest {
  @TempDir
  static Path dir;
  static Project project;

  @BeforeAll
  static void boot() throws IOException {
    JSTestFileTypes.register(JavaScriptSupportLoader.JAVASCRIPT, TypeScriptFileType.INSTANCE);
    for (String name : List.of("app.ts", "app.js", "app.js.map", "util.ts", "util.js")) Files.writeString(dir.resolve(name), "var a;\n");
    project = Start.boot(dir);
  }

  private static VirtualFile file(String name) {
    return LocalFileSystem.getInstance().findFileByPath(dir.resolve(name).toString());
  }

  /** Tells every registered handler what the task wrote for the file, then waits for the library to take the files. */
  private static Set<VirtualFile> refresh(String source, String... outputs) throws InterruptedException {
    DataContext context = dataId -> CommonDataKeys.PROJECT.is(dataId) ? project : null;
    List<VirtualFile> files = new java.util.ArrayList<>();
    for (String output : outputs) files.add(file(output));
    for (OutputFilesHandler handler : OutputFilesHandler.EP_NAME.getExtensionList()) {
      handler.handleRefresh(context, file(source), new TaskOptions(), files);
    }
    for (int i = 0; i < 100; i++) {
      ScriptingLibraryModel library = JSLibraryManager.getInstance(project).getLibraryByName("Generated files");
      if (library != null && library.getSourceFiles().contains(file(outputs[0]))) return library.getSourceFiles();
      Thread.sleep(50);
    }
    fail("the generated files library did not take " + outputs[0]);
    return null;
  }

  // The job: the JavaScript a watcher compiled from a TypeScript file goes into the "Generated files" library; its source map
  // and the source itself do not; a later compile adds its output next to the first.
  @Test
  void compiledJavaScriptGoesIntoTheGeneratedFilesLibrary() throws InterruptedException {
    assertEquals(Set.of(file("app.js")), refresh("app.ts", "app.js", "app.js.map", "app.ts"));
    assertEquals(Set.of(file("app.js"), file("util.js")), refresh("util.ts", "util.js"));
  }
}

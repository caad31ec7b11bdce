package com.intellij.lang.typescript.compiler;

import backend.start.Start;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterManager;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterRef;
import com.intellij.lang.javascript.JSTestFileTypes;
import com.intellij.lang.javascript.JavaScriptSupportLoader;
import com.intellij.lang.javascript.TypeScriptFileType;
import com.intellij.lang.javascript.service.JSFileHighlightingInfo;
import com.intellij.lang.javascript.service.JSHighlightingInfoBuilder;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Recompiling on changes (the registered TypeScriptCompileStartupActivity, run as the project opens): a TypeScript file saved
 * through the file system is compiled by the project's TypeScript service (npm's typescript installed into the project, the
 * service and recompiling turned on in .idea/misc.xml), behind the licence check: the setup registers the file types
 * JSFileTypeFactory names, then boots the host on a folder as the start does.
 */
class TypeScriptCompileOnChangesTest {
  @TempDir
  static Path dir;
  static Project project;

  @AfterAll
  static void stop() {
    if (project != null) TypeScriptCompilerService.getAll(project).forEach(service -> service.terminateStartedProcess(false));
  }

  // A saved .ts file of a running service gets its .js output beside it without a compile asked for.
  @Test
  void aSavedFileIsCompiled() throws Exception {
    JSTestFileTypes.register(JavaScriptSupportLoader.JAVASCRIPT, TypeScriptFileType.INSTANCE);
    Process npm = new ProcessBuilder("npm", "install", "--no-audit", "--no-fund", "--no-save", "typescript@5").directory(dir.toFile())
      .redirectErrorStream(true).redirectOutput(dir.resolve("npm.log").toFile()).start();
    assertTrue(npm.waitFor(300, TimeUnit.SECONDS));
    Files.writeString(dir.resolve("package.json"), "{\"name\": \"app\"}\n");
    Files.createDirectories(dir.resolve(".idea"));
    Files.writeString(dir.resolve(".idea/misc.xml"), "<project version=\"4\"><component name=\"TypeScriptCompiler\">" +
                                                     "<option name=\"useService\" value=\"true\" />" +
                                                     "<option name=\"recompileOnChanges\" value=\"true\" /></component></project>");
    Files.writeString(dir.resolve("tsconfig.json"), "{\"compilerOptions\": {\"target\": \"es2017\"}}\n");
    Files.writeString(dir.resolve("main.ts"), "let count: number = 1;\n");
    project = Start.boot(dir);
    NodeJsInterpreterManager.getInstance(project).setInterpreterRef(NodeJsInterpreterRef.create("node"));
    VirtualFile file = LocalFileSystem.getInstance().refreshAndFindFileByPath(dir.resolve("main.ts").toString());
    // the service runs once the file is highlighted (as an opened file is)
    PsiFile psiFile = ReadAction.compute(() -> PsiManager.getInstance(project).findFile(file));
    TypeScriptCompilerService service = TypeScriptCompilerService.getServiceForFile(project, file);
    ReadAction.compute(() -> service.highlight(psiFile, new JSFileHighlightingInfo(file,
      JSHighlightingInfoBuilder.createUpdateContext(project, service.getAcceptableFilesFilter())))).get(120, TimeUnit.SECONDS);
    assertFalse(Files.exists(dir.resolve("main.js")));
    file.setBinaryContent("let count: number = 2;\n".getBytes(StandardCharsets.UTF_8));
    Path output = dir.resolve("main.js");
    for (int i = 0; i < 600 && !Files.exists(output); i++) Thread.sleep(100);
    assertTrue(Files.readString(output).contains("let count = 2;"));
  }
}

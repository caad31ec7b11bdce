package com.intellij.lang.javascript.service;

import backend.start.Start;
import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterManager;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterRef;
import com.intellij.lang.LanguageAnnotators;
import com.intellij.lang.annotation.Annotation;
import com.intellij.lang.annotation.AnnotationHolderImpl;
import com.intellij.lang.annotation.Annotator;
import com.intellij.lang.javascript.JSTestFileTypes;
import com.intellij.lang.javascript.JavaScriptSupportLoader;
import com.intellij.lang.javascript.TypeScriptFileType;
import com.intellij.lang.javascript.dialects.JSLanguageLevel;
import com.intellij.lang.javascript.flow.FlowJSServerManager;
import com.intellij.lang.javascript.flow.FlowJSSettings;
import com.intellij.lang.javascript.flow.FlowJSSettingsManager;
import com.intellij.lang.javascript.settings.JSRootConfiguration;
import com.intellij.lang.typescript.compiler.TypeScriptCompilerService;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiRecursiveElementWalkingVisitor;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The language services' errors as "open" shows them: the annotators registered for the file's language run on each element, the
 * language service annotator among them. Behind the licence check: the setup registers the file types JSFileTypeFactory names
 * (its constructor, the check, stays refusing), then boots the host on a folder as the start does.
 */
class JSLanguageServiceAnnotatorTest {
  @TempDir
  Path dir;

  @BeforeAll
  static void fileTypes() {
    JSTestFileTypes.register(JavaScriptSupportLoader.JAVASCRIPT, TypeScriptFileType.INSTANCE);
  }

  private void npmInstall(String pkg) throws Exception {
    Process npm = new ProcessBuilder("npm", "install", "--no-audit", "--no-fund", "--no-save", pkg).directory(dir.toFile())
      .redirectErrorStream(true).redirectOutput(dir.resolve("npm.log").toFile()).start();
    assertTrue(npm.waitFor(300, TimeUnit.SECONDS));
  }

  private static List<Annotation> annotate(Project project, VirtualFile file) {
    PsiFile psiFile = PsiManager.getInstance(project).findFile(file);
    List<Annotator> annotators = LanguageAnnotators.INSTANCE.allForLanguage(psiFile.getLanguage());
    AnnotationHolderImpl holder = new AnnotationHolderImpl();
    psiFile.accept(new PsiRecursiveElementWalkingVisitor() {
      @Override
      public void visitElement(PsiElement element) {
        for (Annotator annotator : annotators) annotator.annotate(element, holder);
        super.visitElement(element);
      }
    });
    return holder;
  }

  private static Annotation find(List<Annotation> annotations, String message) {
    return annotations.stream().filter(a -> message.equals(a.getMessage())).findFirst().orElse(null);
  }

  // The TypeScript service (turned on in the project's compiler settings) marks a type error, with its fixes
  @Test
  void typeScriptServiceErrorIsMarked() throws Exception {
    npmInstall("typescript@5");
    Files.createDirectories(dir.resolve(".idea"));
    Files.writeString(dir.resolve(".idea/misc.xml"), "<project version=\"4\"><component name=\"TypeScriptCompiler\">" +
                                                     "<option name=\"useService\" value=\"true\" /></component></project>");
    Files.writeString(dir.resolve("tsconfig.json"), "{\"compilerOptions\": {\"strict\": true}}\n");
    Files.writeString(dir.resolve("main.ts"), "let count: number = 'one';\n");
    Project project = Start.boot(dir);
    NodeJsInterpreterManager.getInstance(project).setInterpreterRef(NodeJsInterpreterRef.create("node"));
    Disposable timeout = Disposer.newDisposable();
    JSLanguageServiceUtil.setTimeout(TimeUnit.SECONDS.toMillis(120), timeout);  // the service's first start may be slow here
    try {
      VirtualFile file = LocalFileSystem.getInstance().refreshAndFindFileByPath(dir.resolve("main.ts").toString());
      Annotation error = find(annotate(project, file), "Type 'string' is not assignable to type 'number'.");
      assertNotNull(error);
      assertEquals("ERROR (4,9) 'Type 'string' is not assignable to type 'number'.'", error.toString());
      List<String> fixes = new ArrayList<>();
      for (IntentionAction fix : error.getQuickFixes()) fixes.add(fix.getText());
      assertTrue(fixes.contains("Suppress with @ts-ignore"), fixes.toString());
    }
    finally {
      Disposer.dispose(timeout);
      TypeScriptCompilerService.getAll(project).forEach(service -> service.terminateStartedProcess(false));
    }
  }

  // The service stays off where the project's compiler settings do not turn it on: no mark of it, no process started
  @Test
  void typeScriptServiceTurnedOffMarksNothing() throws Exception {
    Files.writeString(dir.resolve("tsconfig.json"), "{}\n");
    Files.writeString(dir.resolve("main.ts"), "let count: number = 'one';\n");
    Project project = Start.boot(dir);
    VirtualFile file = LocalFileSystem.getInstance().refreshAndFindFileByPath(dir.resolve("main.ts").toString());
    assertNull(find(annotate(project, file), "Type 'string' is not assignable to type 'number'."));
    assertTrue(TypeScriptCompilerService.getAll(project).stream().noneMatch(TypeScriptCompilerService::isServiceCreated));
  }

  // Flow's error in a "@flow" file open in an editor, marked once Flow published it (the host analyses the file again
  // when the service restarts the highlighting)
  @Test
  void flowErrorIsMarked() throws Exception {
    npmInstall("flow-bin");
    Files.writeString(dir.resolve(".flowconfig"), "");
    Files.writeString(dir.resolve("a.js"), "// @flow\nconst x: number = 'a';\nx;\n");
    Project project = Start.boot(dir);
    NodeJsInterpreterManager.getInstance(project).setInterpreterRef(NodeJsInterpreterRef.create("node"));
    JSRootConfiguration.getInstance(project).storeLanguageLevelAndUpdateCaches(JSLanguageLevel.FLOW);
    FlowJSSettingsManager.getInstance(project).setRawSettings(
      new FlowJSSettings.Builder().setFlowExecutablePath(dir.resolve("node_modules/flow-bin").toString()).build());
    VirtualFile file = LocalFileSystem.getInstance().refreshAndFindFileByPath(dir.resolve("a.js").toString());
    FileEditorManager.getInstance(project).openFile(file, true);
    try {
      List<Annotation> marks = List.of();
      for (long end = System.currentTimeMillis() + 240_000; System.currentTimeMillis() < end; Thread.sleep(500)) {
        marks = annotate(project, file).stream().filter(a -> a.getMessage() != null && a.getMessage().startsWith("Cannot assign")).toList();
        if (!marks.isEmpty()) break;
      }
      assertEquals(1, marks.size(), marks.toString());
      assertTrue(marks.get(0).toString().startsWith("ERROR (27,30) "), marks.get(0).toString());
    }
    finally {
      FlowJSServerManager.getInstance(project).getAllServers().forEach(Disposer::dispose);
    }
  }
}

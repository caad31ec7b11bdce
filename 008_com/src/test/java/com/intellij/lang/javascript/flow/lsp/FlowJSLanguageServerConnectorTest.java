package com.intellij.lang.javascript.flow.lsp;

import backend.start.Start;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterManager;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterRef;
import com.intellij.lang.javascript.JSTestFileTypes;
import com.intellij.lang.javascript.JavaScriptSupportLoader;
import com.intellij.lang.javascript.dialects.JSLanguageLevel;
import com.intellij.lang.javascript.flow.FlowJSSettings;
import com.intellij.lang.javascript.flow.FlowJSSettingsManager;
import com.intellij.lang.javascript.integration.JSAnnotationError;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.service.JSFileHighlightingInfo;
import com.intellij.lang.javascript.service.JSHighlightingInfoBuilder;
import com.intellij.lang.javascript.service.JSLanguageService;
import com.intellij.lang.javascript.service.JSLanguageServiceProvider;
import com.intellij.lang.javascript.settings.JSRootConfiguration;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.util.PsiTreeUtil;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Flow's errors from "flow lsp" (npm's flow-bin) in a "@flow" file open in an editor, through the Flow service the language
 * service providers offer for the file: its first task tells the started server about the open file, the diagnostics Flow
 * publishes become the file's highlights; then a type (hover) and a definition from the same server.
 */
class FlowJSLanguageServerConnectorTest {
  @TempDir
  Path dir;

  @Test
  void flowsDiagnosticsOfAnOpenedFile() throws Exception {
    JSTestFileTypes.register(JavaScriptSupportLoader.JAVASCRIPT);
    Process npm = new ProcessBuilder("npm", "install", "--no-audit", "--no-fund", "--no-save", "flow-bin").directory(dir.toFile())
      .redirectErrorStream(true).redirectOutput(dir.resolve("npm.log").toFile()).start();
    assertTrue(npm.waitFor(300, TimeUnit.SECONDS));
    Files.writeString(dir.resolve(".flowconfig"), "");
    Files.writeString(dir.resolve("a.js"), "// @flow\nconst x: number = 'a';\nx;\n");
    Project project = Start.boot(dir);
    NodeJsInterpreterManager.getInstance(project).setInterpreterRef(NodeJsInterpreterRef.create("node"));
    JSRootConfiguration.getInstance(project).storeLanguageLevelAndUpdateCaches(JSLanguageLevel.FLOW);
    FlowJSSettingsManager.getInstance(project).setRawSettings(
      new FlowJSSettings.Builder().setFlowExecutablePath(dir.resolve("node_modules/flow-bin").toString()).build());
    VirtualFile file = LocalFileSystem.getInstance().refreshAndFindFileByPath(dir.resolve("a.js").toString());
    FileEditorManager.getInstance(project).openFile(file, true);

    JSLanguageService service = JSLanguageServiceProvider.getProviders(project).stream().filter(provider -> provider.isCandidate(file))
      .map(provider -> provider.getService(file)).filter(Objects::nonNull).findFirst().orElseThrow();
    FlowJSLspService flow = assertInstanceOf(FlowJSLspService.class, service);
    try {
      PsiFile psiFile = ReadAction.compute(() -> PsiManager.getInstance(project).findFile(file));
      assertTrue(ReadAction.compute(() -> service.canHighlight(psiFile)));
      List<JSAnnotationError> errors = List.of();
      for (long end = System.currentTimeMillis() + 240_000; errors.isEmpty() && System.currentTimeMillis() < end; Thread.sleep(200)) {
        Future<List<JSAnnotationError>> highlights = ReadAction.compute(() -> service.highlight(psiFile, new JSFileHighlightingInfo(
          file, JSHighlightingInfoBuilder.createUpdateContext(project, service.getAcceptableFilesFilter()))));
        if (highlights != null) errors = highlights.get();
      }
      assertEquals(1, errors.size(), errors.toString());
      assertTrue(errors.get(0).getDescription().startsWith("Cannot assign `'a'` to `x`"), errors.get(0).getDescription());
      assertEquals("error", errors.get(0).getCategory());
      assertEquals(List.of(1, 18), List.of(errors.get(0).getLine(), errors.get(0).getColumn()));
      assertEquals(errors, flow.getAllErrors());

      Document document = ReadAction.compute(() -> PsiDocumentManager.getInstance(project).getDocument(psiFile));
      PsiElement use = ReadAction.compute(() -> psiFile.findElementAt(document.getText().lastIndexOf("x;")));
      String type = flow.getTypeOfElement(ReadAction.compute(() -> PsiTreeUtil.getParentOfType(use, JSElement.class)));
      assertTrue(type != null && type.endsWith("number"), type);
      PsiElement definition = flow.getDefinitionOfElement(document, use);
      assertEquals(document.getText().indexOf("x:"), definition == null ? -1 : definition.getTextOffset());
    }
    finally {
      Disposer.dispose(flow);
    }
  }
}

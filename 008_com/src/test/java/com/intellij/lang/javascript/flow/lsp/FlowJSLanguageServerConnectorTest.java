package com.intellij.lang.javascript.flow.lsp;

import backend.start.Start;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterManager;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterRef;
import com.intellij.lang.javascript.flow.FlowJSSettings;
import com.intellij.lang.javascript.flow.FlowJSSettingsManager;
import com.intellij.lang.javascript.flow.flowconfig.FlowJSConfig;
import com.intellij.lang.javascript.integration.JSAnnotationError;
import com.intellij.lang.javascript.service.JSLanguageServiceExecutor;
import com.intellij.lang.javascript.service.JSLanguageServiceExecutorImpl;
import com.intellij.lang.javascript.service.JSLanguageServiceQueue;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Flow's errors from "flow lsp" (npm's flow-bin) for a file opened in the highlighting cache: the executor starts the server
 * through the connector, the file is opened from the service's queue, and the diagnostics Flow publishes become its problems.
 */
class FlowJSLanguageServerConnectorTest {
  @TempDir
  Path dir;

  @Test
  void flowsDiagnosticsOfAnOpenedFile() throws Exception {
    Process npm = new ProcessBuilder("npm", "install", "--no-audit", "--no-fund", "--no-save", "flow-bin").directory(dir.toFile())
      .redirectErrorStream(true).redirectOutput(dir.resolve("npm.log").toFile()).start();
    assertTrue(npm.waitFor(300, TimeUnit.SECONDS));
    Files.writeString(dir.resolve(".flowconfig"), "");
    Files.writeString(dir.resolve("a.js"), "// @flow\nconst x: number = 'a';\n");
    Project project = Start.boot(dir);
    NodeJsInterpreterManager.getInstance(project).setInterpreterRef(NodeJsInterpreterRef.create("node"));
    FlowJSSettingsManager.getInstance(project).setRawSettings(
      new FlowJSSettings.Builder().setFlowExecutablePath(dir.resolve("node_modules/flow-bin").toString()).build());
    VirtualFile root = LocalFileSystem.getInstance().refreshAndFindFileByPath(dir.toString());
    VirtualFile file = root.findChild("a.js");

    FlowJSLanguageServerConnector connector = new FlowJSLanguageServerConnector(project, new FlowJSConfig(root));
    JSLanguageServiceExecutorImpl executor = new JSLanguageServiceExecutorImpl(project, connector, null, new JSLanguageServiceQueue.ServiceInfoReporter() {
      @NotNull
      @Override
      public String getServiceName() {
        return "Flow";
      }

      @Override
      public void logError(@NotNull String error) {
      }

      @Override
      public void setProcess(@Nullable String text) {
      }

      @Override
      public void logCurrentErrors(@NotNull VirtualFile virtualFile, @NotNull List<JSAnnotationError> results) {
      }
    });
    Disposer.register(executor, connector);
    try {
      executor.submit("Initializing opened files", () -> {
        connector.myHighlightingCache.openEditor(file, connector.getServer());
        return null;
      }).get(180, TimeUnit.SECONDS);
      assertEquals(JSLanguageServiceExecutor.State.STARTED, executor.getState());
      PsiFile psiFile = PsiManager.getInstance(project).findFile(file);
      List<JSAnnotationError> errors = List.of();
      for (long end = System.currentTimeMillis() + 180_000; errors.isEmpty() && System.currentTimeMillis() < end; Thread.sleep(200)) {
        errors = connector.myHighlightingCache.getHighlights(psiFile);
      }
      assertEquals(1, errors.size(), errors.toString());
      assertTrue(errors.get(0).getDescription().startsWith("Cannot assign `'a'` to `x`"), errors.get(0).getDescription());
      assertEquals("error", errors.get(0).getCategory());
      assertEquals(List.of(1, 18), List.of(errors.get(0).getLine(), errors.get(0).getColumn()));
    }
    finally {
      Disposer.dispose(executor);
    }
  }
}

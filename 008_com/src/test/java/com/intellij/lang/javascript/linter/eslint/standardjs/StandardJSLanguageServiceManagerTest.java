package com.intellij.lang.javascript.linter.eslint.standardjs;

import backend.start.Start;
import com.intellij.execution.ExecutionException;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterManager;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterRef;
import com.intellij.javascript.nodejs.util.NodePackage;
import com.intellij.lang.javascript.integration.JSAnnotationError;
import com.intellij.lang.javascript.service.JSLanguageServiceUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

/**
 * StandardJS's service of a project: a node process (the service layer's queue and executor) linting a file's text with the
 * eslint that npm's 'standard' installs; a service whose process cannot start fails with the process's own error.
 */
class StandardJSLanguageServiceManagerTest {
  @TempDir
  Path dir;

  @Test
  void standardsProblemsOfAFile() throws Exception {
    Process npm = new ProcessBuilder("npm", "install", "--no-audit", "--no-fund", "--no-save", "standard").directory(dir.toFile())
      .redirectErrorStream(true).redirectOutput(dir.resolve("npm.log").toFile()).start();
    assertTrue(npm.waitFor(300, TimeUnit.SECONDS));
    Files.writeString(dir.resolve("package.json"), "{\"name\": \"app\"}\n");
    Project project = Start.boot(dir);
    NodeJsInterpreterManager.getInstance(project).setInterpreterRef(NodeJsInterpreterRef.create("node"));
    LocalFileSystem.getInstance().refreshAndFindFileByPath(dir.resolve("node_modules/eslint").toString());

    StandardJSLanguageServiceManager manager = StandardJSLanguageServiceManager.getInstance(project);
    StandardJSService service = manager.getService(new NodePackage(dir.resolve("node_modules/standard").toString()));
    assertNotNull(service);
    try {
      String file = dir.resolve("a.js").toString();
      List<JSAnnotationError> errors = JSLanguageServiceUtil.awaitLanguageService(service.lint(file, "var x = 1;\n"), service);
      assertEquals(List.of("Unexpected var, use let or const instead. (no-var)", "'x' is assigned a value but never used. (no-unused-vars)",
                           "Extra semicolon. (semi)"),
                   errors.stream().map(JSAnnotationError::getDescription).collect(Collectors.toList()));
      assertEquals(List.of(0, 9), List.of(errors.get(2).getLine(), errors.get(2).getColumn()));
      assertEquals(List.of(), JSLanguageServiceUtil.awaitLanguageService(service.lint(file, "export const x = 1\n"), service));
    }
    finally {
      manager.terminateServices();
    }

    StandardJSService broken = new StandardJSService(project, new NodePackage(dir.resolve("no-eslint").toString()),
                                                     LocalFileSystem.getInstance().findFileByPath(dir.toString()));
    try {
      ExecutionException e = assertThrows(ExecutionException.class,
                                          () -> JSLanguageServiceUtil.awaitLanguageService(broken.lint(dir.resolve("a.js").toString(), ""), broken));
      assertTrue(e.getMessage().contains("Cannot find module"), e.getMessage());
    }
    finally {
      broken.dispose();
    }
  }

  // A process that dies each time is started again only until the alive checks give up (three dead ones), also on later uses.
  @Test
  void aServiceWhoseProcessDiesGivesUpAfterItsAliveChecks() throws Exception {
    Project project = Start.boot(dir);
    NodeJsInterpreterManager.getInstance(project).setInterpreterRef(NodeJsInterpreterRef.create("node"));
    StandardJSService broken = new StandardJSService(project, new NodePackage(dir.resolve("no-eslint").toString()),
                                                     LocalFileSystem.getInstance().findFileByPath(dir.toString()));
    try {
      int started = 0;
      for (; started < 10 && broken.lint(dir.resolve("a.js").toString(), "") != null; started++) {
        for (long end = System.currentTimeMillis() + 30_000; broken.getLSProcess().isValid() && System.currentTimeMillis() < end; ) {
          Thread.sleep(50);
        }
      }
      assertEquals(3, started);
      assertNull(broken.lint(dir.resolve("a.js").toString(), ""));
    }
    finally {
      broken.dispose();
    }
  }
}

package com.intellij.lang.javascript.inject;

import backend.start.Start;
import com.intellij.lang.ecmascript6.ES6FileType;
import com.intellij.lang.javascript.JSTestFileTypes;
import com.intellij.lang.javascript.JavaScriptSupportLoader;
import com.intellij.lang.javascript.TypeScriptFileType;
import com.intellij.lang.LanguageAnnotators;
import com.intellij.lang.annotation.Annotation;
import com.intellij.lang.annotation.AnnotationHolderImpl;
import com.intellij.lang.annotation.Annotator;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiRecursiveElementWalkingVisitor;
import com.intellij.psi.impl.source.tree.injected.InjectionRegistrarImpl;
import com.intellij.psi.util.PsiTreeUtil;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Regular expressions in JavaScript checked through the registered language host (JSRegexpHost) behind the licence check: the
 * setup registers the file types JSFileTypeFactory names (its constructor, the check, stays refusing), then boots the host on a
 * folder as the start does; the registered annotators run on the injected expressions as the start's open runs them.
 */
class JSRegexpHostTest {
  @TempDir
  static Path dir;
  static Project project;

  @BeforeAll
  static void boot() throws IOException {
    JSTestFileTypes.register(JavaScriptSupportLoader.JAVASCRIPT, TypeScriptFileType.INSTANCE, ES6FileType.INSTANCE);
    String text = "const date = /(?<year>\\d{4})-(?<=x)y/;\nconst python = new RegExp('(?P<name>a)');\nconst bad = /(?<1st>b)/;\n";
    Files.writeString(dir.resolve("old.js"), text);
    Files.writeString(dir.resolve("new.mjs"), text);
    Files.writeString(dir.resolve("typed.ts"), text);
    project = Start.boot(dir);
  }

  /** What the registered annotators of each injected language mark in the file's injections: "message on text". */
  private static List<String> marks(String name) {
    PsiFile file = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByPath(dir.resolve(name).toString()));
    List<String> result = new ArrayList<>();
    file.accept(new PsiRecursiveElementWalkingVisitor() {
      @Override
      public void visitElement(PsiElement e) {
        for (InjectionRegistrarImpl.Injection injection : InjectionRegistrarImpl.inject(e)) {
          for (Annotator annotator : LanguageAnnotators.INSTANCE.allForLanguage(injection.language)) {
            AnnotationHolderImpl holder = new AnnotationHolderImpl();
            PsiTreeUtil.processElements(injection.file, element -> {
              annotator.annotate(element, holder);
              return true;
            });
            for (Annotation a : holder) result.add(a.getMessage() + " on " + a.getTextRange().substring(injection.file.getText()));
          }
        }
        super.visitElement(e);
      }
    });
    return result;
  }

  // The job: named groups and look-behind are marked under ES5 (the default level of .js files), taken in ES6 modules.
  @Test
  void namedGroupsAndLookbehindFollowTheLanguageLevel() {
    List<String> es5 = marks("old.js");
    assertTrue(es5.stream().anyMatch(m -> m.contains("named group syntax is not supported") && m.contains("(?<year>\\d{4})")), es5::toString);
    assertTrue(es5.stream().anyMatch(m -> m.contains("Look-behind groups are not supported") && m.contains("(?<=x)")), es5::toString);
    List<String> es6 = marks("new.mjs");
    assertTrue(es6.stream().noneMatch(m -> m.contains("(?<year>") || m.contains("(?<=x)")), es6::toString);
  }

  // The rules: ES6 and TypeScript take only "(?<name>...)" (not Python's "(?P<name>...)") and a name must be an identifier.
  @Test
  void es6AndTypeScriptTakeOnlyIdentifierNamedGroups() {
    for (String name : List.of("new.mjs", "typed.ts")) {
      List<String> marks = marks(name);
      assertTrue(marks.stream().anyMatch(m -> m.contains("named group syntax is not supported") && m.contains("(?P<name>a)")), marks::toString);
      assertTrue(marks.stream().anyMatch(m -> m.contains("Invalid group name '1st'")), marks::toString);
      assertEquals(2, marks.size(), marks::toString);
    }
  }
}

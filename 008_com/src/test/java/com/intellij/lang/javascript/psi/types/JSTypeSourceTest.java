package com.intellij.lang.javascript.psi.types;

import backend.start.Start;
import com.intellij.lang.javascript.ActionScriptFileType;
import com.intellij.lang.javascript.JSTestFileTypes;
import com.intellij.lang.javascript.JavaScriptSupportLoader;
import com.intellij.lang.javascript.TypeScriptFileType;
import com.intellij.lang.javascript.TypeScriptJSXFileType;
import com.intellij.lang.javascript.psi.resolve.JSEvaluationResultContext;
import com.intellij.lang.javascript.psi.resolve.context.JSApplyContextElement;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.Deque;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Type sources as type evaluation makes them for the elements of each dialect, behind the licence check: the setup
 * registers the file types JSFileTypeFactory names (its constructor, the check, keeps refusing), then the host opens
 * the project.
 */
class JSTypeSourceTest {
  /**
   * JUnit makes one folder for the whole class. It is static so that boot() can write the files
   * into it before any test runs.
   */
  @TempDir
  static Path dir;
  static Project project;

  @BeforeAll
  static void boot() throws IOException {
    // The dialects are registered first and the host boots last. Each file below is written before
    // boot, so the project opens on all four.
    JSTestFileTypes.register(JavaScriptSupportLoader.JAVASCRIPT, TypeScriptFileType.INSTANCE, TypeScriptJSXFileType.INSTANCE,
                             ActionScriptFileType.INSTANCE);
    // firstStatement takes the file's first child, so each text must open with its statement and
    // have no leading comment or blank line.
    Files.writeString(dir.resolve("plain.js"), "var total = 1;\n");
    Files.writeString(dir.resolve("typed.ts"), "let total: number = 1;\n");
    Files.writeString(dir.resolve("view.tsx"), "const v = <b/>;\n");
    Files.writeString(dir.resolve("Main.as"), "package { public class Main {} }\n");
    project = Start.boot(dir);
  }

  /**
   * Finds the file boot() wrote. The assertion names the file when the host has no PSI for it.
   */
  private static PsiElement firstStatement(String name) {
    PsiFile file = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByPath(dir.resolve(name).toString()));
    assertNotNull(file, name);
    return file.getFirstChild();
  }

  @Test
  void sourceLanguageFollowsTheDialectOfTheElement() {
    PsiElement ts = firstStatement("typed.ts");
    // The second argument is the strict flag. The scope becomes the element's containing file.
    JSTypeSource source = JSTypeSourceFactory.createTypeSource(ts, true);
    assertEquals(JSTypeSource.SourceLanguage.TS, source.getLanguage());
    assertTrue(source.isStrict());
    assertSame(ts, source.getSourceElement());
    assertSame(ts.getContainingFile(), source.getScope());

    // A TSX element counts as TypeScript, not as a dialect of its own.
    assertEquals(JSTypeSource.SourceLanguage.TS, JSTypeSourceFactory.getSourceLanguage(firstStatement("view.tsx")));
    assertEquals(JSTypeSource.SourceLanguage.AS, JSTypeSourceFactory.getSourceLanguage(firstStatement("Main.as")));
    assertEquals(JSTypeSource.SourceLanguage.JS, JSTypeSourceFactory.getSourceLanguage(firstStatement("plain.js")));
    // With no element, the language falls back to JS and there is no scope.
    JSTypeSource nowhere = JSTypeSourceFactory.createTypeSource(null, false);
    assertEquals(JSTypeSource.SourceLanguage.JS, nowhere.getLanguage());
    assertNull(nowhere.getScope());
  }

  @Test
  void copiesChangeOnlyWhatTheyAreAskedTo() {
    JSTypeSource ts = JSTypeSourceFactory.createTypeSource(firstStatement("typed.ts"), false);
    // A copy with a flag changes only strictness; the language and the element stay.
    JSTypeSource strict = JSTypeSourceFactory.copyTypeSource(ts, true);
    assertTrue(strict.isStrict());
    assertEquals(JSTypeSource.SourceLanguage.TS, strict.getLanguage());
    assertSame(ts.getSourceElement(), strict.getSourceElement());

    // Another element, even of a JavaScript file, keeps the scope and the language of the original source.
    PsiElement js = firstStatement("plain.js");
    JSTypeSource moved = JSTypeSourceFactory.copyTypeSource(ts, js);
    assertSame(js, moved.getSourceElement());
    assertSame(ts.getScope(), moved.getScope());
    assertEquals(JSTypeSource.SourceLanguage.TS, moved.getLanguage());
    assertFalse(moved.isStrict());

    JSTypeSource asJs = JSTypeSourceFactory.copyTypeSource(ts, JSTypeSource.SourceLanguage.JS);
    assertTrue(asJs.isJavaScript());
    assertFalse(asJs.isTypeScript());
  }

  @Test
  void evaluationResultContextIsASnapshot() {
    // Copying null or EMPTY gives back EMPTY itself, so callers may compare by identity.
    assertSame(JSEvaluationResultContext.EMPTY, JSEvaluationResultContext.JSEvaluationResultContextImpl.copyFrom(null));
    assertSame(JSEvaluationResultContext.EMPTY, JSEvaluationResultContext.JSEvaluationResultContextImpl.copyFrom(JSEvaluationResultContext.EMPTY));

    JSApplyContextElement call = new JSApplyContextElement() { };
    Deque<JSApplyContextElement> stack = new ArrayDeque<>();
    stack.push(call);
    // This context reads a live deque, so changing the deque after copyFrom shows whether the copy
    // kept its own elements.
    JSEvaluationResultContext context = new JSEvaluationResultContext() {
      @Override public JSApplyContextElement peekJSElementToApply() { return stack.peek(); }
      @Override public boolean isJSElementsToApplyEmpty() { return stack.isEmpty(); }
      @Override public boolean isTypeGuessed() { return true; }
      @Override public java.util.Collection<JSApplyContextElement> getJSElementsToApply() { return stack; }
      @Override public boolean isEquivalentTo(JSEvaluationResultContext other) { return false; }
    };
    JSEvaluationResultContext copy = JSEvaluationResultContext.JSEvaluationResultContextImpl.copyFrom(context);
    // The deque is now empty, yet the copy still sees the element it was made from.
    stack.pop();
    assertSame(call, copy.peekJSElementToApply());
    assertTrue(copy.isTypeGuessed());
    // The copy's elements cannot be changed through the collection it hands out.
    assertThrows(UnsupportedOperationException.class, () -> copy.getJSElementsToApply().clear());

    // The anonymous context above is equivalent to nothing, so equivalence is checked between two
    // copies.
    JSEvaluationResultContext again = JSEvaluationResultContext.JSEvaluationResultContextImpl.copyFrom(copy);
    assertTrue(again.isEquivalentTo(copy));
    assertFalse(again.isEquivalentTo(JSEvaluationResultContext.EMPTY));
  }
}

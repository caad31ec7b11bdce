package com.intellij.lang.ecmascript6.completion;

import backend.start.Start;
import com.intellij.codeInsight.completion.CompletionServiceImpl;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.lang.ecmascript6.JSXHarmonyFileType;
import com.intellij.lang.javascript.JSTestFileTypes;
import com.intellij.lang.javascript.TypeScriptFileType;
import com.intellij.lang.javascript.settings.JSApplicationSettings;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Completion of the methods a class member may override or implement (ES6ClassMemberCompletionProvider through the registered
 * JSCompletionContributor), listed and chosen as the start's complete verb does. Behind the licence check: the setup registers the
 * file types JSFileTypeFactory names, then boots the host.
 */
class ES6ClassMemberCompletionTest {
  private static final String CLASSES = "class A {\n  foo(x: number, ...rest: string[]): string { return ''; }\n  protected bar(): void {}\n" +
                                        "  private baz() {}\n  static s() {}\n  done() {}\n}\ninterface I { run(n: number): boolean; }\n";
  @TempDir
  static Path dir;
  static Project project;

  @BeforeAll
  static void boot() throws IOException {
    JSTestFileTypes.register(JSXHarmonyFileType.INSTANCE, TypeScriptFileType.INSTANCE);
    String[][] files = {{"list.ts", "ba"}, {"override.ts", "fo"}, {"implement.ts", "ru"}};
    for (String[] file : files) Files.writeString(dir.resolve(file[0]), CLASSES + "class B extends A implements I {\n  done() {}\n  " + file[1] + "\n}\n");
    Files.writeString(dir.resolve("plain.jsx"), "class P { draw(shape, color) {} }\nclass Q extends P {\n  dr\n}\n");
    project = Start.boot(dir);
  }

  private static PsiFile file(String name) {
    return PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByPath(dir.resolve(name).toString()));
  }

  private static int offset(PsiFile file, String marker) {
    return file.getText().lastIndexOf(marker) + marker.length();
  }

  private static List<String> complete(String name, String marker) {
    PsiFile file = file(name);
    return CompletionServiceImpl.complete(file, offset(file, marker)).stream().map(LookupElement::getLookupString).collect(Collectors.toList());
  }

  /** Chooses the item as the complete verb does and gives the text of the file's document after, from its last class on. */
  private static String choose(String name, String marker, String item) {
    PsiFile file = file(name);
    int at = offset(file, marker);
    LookupElement element = CompletionServiceImpl.complete(file, at).stream().filter(e -> e.getLookupString().equals(item)).findFirst().orElseThrow();
    CompletionServiceImpl.choose(file, at, element);
    String text = PsiDocumentManager.getInstance(project).getDocument(file).getText();
    return text.substring(text.lastIndexOf("class "));
  }

  // Inherited methods offered where a class member's name is typed: super classes' and implemented interfaces'
  // ones, not private, static or already declared ones.
  @Test
  void inheritedMethodsOffered() {
    assertEquals(List.of("bar"), complete("list.ts", "  ba").stream().filter(s -> s.startsWith("ba")).collect(Collectors.toList()));
    List<String> all = complete("list.ts", "  ");
    assertTrue(all.containsAll(List.of("foo", "bar", "run")), all.toString());
    assertFalse(all.contains("s") || all.contains("baz") || all.contains("done"), all.toString());
  }

  // Choosing an item generates the member: an override calls the super method (returning its value where it returns one); an
  // interface's method gets an empty body (no super method to call); an ECMAScript 6 class's override passes its parameters on.
  @Test
  void choosingGeneratesTheMember() {
    String overridden = choose("override.ts", "  fo", "foo");
    assertTrue(overridden.contains("foo(x: number, ...rest: string[]): string {"), overridden);
    assertTrue(overridden.contains("return super.foo(x, ...rest);"), overridden);
    assertFalse(overridden.contains("fofoo") || overridden.contains("  fo\n"), overridden);
    String implemented = choose("implement.ts", "  ru", "run");
    assertTrue(implemented.contains("run(n: number) {"), implemented);
    assertFalse(implemented.contains("super.run"), implemented);
    String plain = choose("plain.jsx", "  dr", "draw");
    assertTrue(plain.contains("draw(shape, color) {") && plain.contains("super.draw(shape, color);"), plain);
    assertFalse(plain.contains("return super"), plain);
  }

  // With the overrides completion switched off only the bare name is offered: nothing is generated.
  @Test
  void overridesCompletionOff() {
    JSApplicationSettings.getInstance().setUseOverridesCompletion(false);
    try {
      PsiFile file = file("list.ts");
      LookupElement bar = CompletionServiceImpl.complete(file, offset(file, "  ba")).stream()
        .filter(e -> e.getLookupString().equals("bar")).findFirst().orElseThrow();
      assertEquals("bar", bar.toString());
    }
    finally {
      JSApplicationSettings.getInstance().setUseOverridesCompletion(true);
    }
  }
}

package org.bralarex.highlighter;

import backend.start.FixVerb;
import backend.start.Start;
import com.intellij.lang.LanguageAnnotators;
import com.intellij.lang.annotation.Annotation;
import com.intellij.lang.annotation.AnnotationHolderImpl;
import com.intellij.lang.annotation.Annotator;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

/**
 * The marks on a .coffee file as "open" makes them: the annotator registered for JavaScript (CoffeeScript's base) runs the
 * visitors CoffeeScript's registered analysis handlers factory makes, on each element in tree order.
 */
class CoffeeScriptAnnotatingTest {
  @TempDir
  static Path ourDir;
  private static Project ourProject;

  @BeforeAll
  static void boot() throws IOException {
    Files.writeString(ourDir.resolve("a.coffee"),
                      "class Shape\n" +
                      "  constructor: (@name) ->\n" +
                      "x = 1 if a and not b\n" +
                      "y = b is 2 || x\n" +
                      "z = x?\n" +
                      "  .foo\n");
    Files.writeString(ourDir.resolve("c1.coffee"), "class Cup\n  sip: -> @gulp()\n  @pour: -> @spill()\nz = bar\n");
    Files.writeString(ourDir.resolve("shop.coffee"), "class Shop\n  buy: (n) ->\n    @price(n) * 2\n  price: (n) -> n\n");
    ourProject = Start.boot(ourDir);
  }

  private static void walk(PsiElement element, Annotator annotator, AnnotationHolderImpl holder) {
    annotator.annotate(element, holder);
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) walk(child, annotator, holder);
  }

  // Word operators become keywords ("||" stays an operator), an @-parameter of a method is a property of "this" (and, as every
  // declared name and a reference to it, coloured by what it is), and a "." on the line after an existence check is an error.
  @Test
  void keywordsAtParametersAndADotAfterAnExistenceCheckAreMarked() {
    PsiFile file = PsiManager.getInstance(ourProject).findFile(LocalFileSystem.getInstance().findFileByPath(ourDir.resolve("a.coffee").toString()));
    List<String> marks = new ArrayList<>();
    for (Annotator annotator : LanguageAnnotators.INSTANCE.allForLanguage(file.getLanguage())) {
      AnnotationHolderImpl holder = new AnnotationHolderImpl();
      walk(file, annotator, holder);
      for (Annotation a : holder) marks.add(a + " on " + a.getTextRange().substring(file.getText()));
    }
    assertEquals(List.of("INFORMATION (49,52) COFFEESCRIPT.KEYWORD on and",
                         "INFORMATION (53,56) COFFEESCRIPT.KEYWORD on not",
                         "INFORMATION (65,67) COFFEESCRIPT.KEYWORD on is",
                         "INFORMATION (14,25) JS.INSTANCE_MEMBER_FUNCTION on constructor",
                         "INFORMATION (29,33) JS.PARAMETER on name",
                         "INFORMATION (29,33) COFFEESCRIPT.GLOBAL_VARIABLE on name",
                         "INFORMATION (38,39) JS.GLOBAL_VARIABLE on x",
                         "INFORMATION (59,60) JS.GLOBAL_VARIABLE on y",
                         "INFORMATION (73,74) JS.GLOBAL_VARIABLE on x",
                         "INFORMATION (75,76) JS.GLOBAL_VARIABLE on z",
                         "INFORMATION (79,80) JS.GLOBAL_VARIABLE on x",
                         "ERROR (84,85) 'unexpected .' on ."), marks);
  }

  // JavaScript's Create method (and Create variable) writes JavaScript, so "fix" offers it in a .coffee file
  // neither for a method's "@" nor for a class method's (nor for a plain name).
  @Test
  void createMethodIsNotOfferedInCoffeeScript() {
    assertFalse(FixVerb.run(ourProject, ourDir.resolve("c1.coffee"), 23, "Create method 'gulp'"));
    assertFalse(FixVerb.run(ourProject, ourDir.resolve("c1.coffee"), 43, "Create method 'spill'"));
    assertFalse(FixVerb.run(ourProject, ourDir.resolve("c1.coffee"), 53, "Create variable 'bar'"));
  }

  // Introduce Local Variable writes a JavaScript declaration ("var x = ..."), so "fix" offers it in a .coffee
  // file neither at a method body's expression nor at an unresolved call.
  @Test
  void introduceLocalVariableIsNotOfferedInCoffeeScript() {
    assertFalse(FixVerb.run(ourProject, ourDir.resolve("shop.coffee"), 30, "Introduce Local Variable"));
    assertFalse(FixVerb.run(ourProject, ourDir.resolve("c1.coffee"), 23, "Introduce Local Variable"));
  }
}

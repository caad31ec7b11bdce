package org.bralarex.codeinsight.inspections;

import backend.start.Start;
import com.intellij.codeInspection.InspectionEngine;
import com.intellij.codeInspection.LocalInspectionEP;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.util.containers.ContainerUtil;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The unused-locals inspection as registered for CoffeeScript (and JavaScript's unresolved check, registered for CoffeeScript's
 * base) and run by "open" (the host's inspection engine).
 */
class CoffeeScriptUnusedLocalSymbolsInspectionTest {
  @TempDir
  static Path ourDir;
  private static Project ourProject;

  @BeforeAll
  static void boot() throws IOException {
    Files.writeString(ourDir.resolve("a.coffee"),
                      "area = (w, h, scale) ->\n" +
                      "  tmp = 1\n" +
                      "  # noinspection CoffeeScriptUnusedLocalSymbols\n" +
                      "  kept = 2\n" +
                      "  w * h\n" +
                      "make = (@name) ->\n" +
                      "  class Inner\n");
    Files.writeString(ourDir.resolve("b.coffee"), "a = 1\nb = a + 1\n");
    Files.writeString(ourDir.resolve("c.coffee"), "report = ->\n  # noinspection CoffeeScriptUnusedLocalSymbols\n  quiet = 1\n  loud = 2\n  3\n");
    Files.writeString(ourDir.resolve("class.coffee"), "class Basket\nnew Basket\n");
    Files.writeString(ourDir.resolve("fields.coffee"), "class Basket\n  constructor: (@owner) ->\n    @items = []\n  add: -> @items\n" +
                                                       "  who: -> @owner\n  odd: -> @nothing\n");
    Files.writeString(ourDir.resolve("instance.coffee"), "class Basket\n  add: (x) -> x\nb = new Basket\nb.add 2\nb.nothing\n");
    Files.writeString(ourDir.resolve("new.coffee"), "class Basket\n  add: (x) -> x\n(new Basket 1).add 2\nnew Basket().add 3\nnew Basket().nothing 4\n");
    Files.writeString(ourDir.resolve("field.coffee"), "class Shelf\n  put: (x) -> x\nclass Shop\n  constructor: -> @shelf = new Shelf\n" +
                                                      "  stock: -> @shelf.put 1\ns = new Shop\ns.shelf.put 2\ns.shelf.nothing 3\n");
    Files.writeString(ourDir.resolve("static.coffee"), "class Shelf\n  put: (x) -> x\n  @make: -> new Shelf\nShelf.make()\nu = new Shelf\nu.make()\n");
    Files.writeString(ourDir.resolve("lamp.coffee"), "class Lamp\n  glow: -> 1\n  @bulb: -> @spare()\n  @wire: => @spare()\n  @dim: -> @glow()\n" +
                                                     "  @spare: -> new Lamp\n  shine: -> @glow()\n");
    Files.writeString(ourDir.resolve("kiln.coffee"), "class Oven\n  @root: -> 'base'\n  warm: -> 1\nclass Kiln extends Oven\n" +
                                                     "  heat: -> @warm()\n  @fire: -> @root()\n  cool: -> @nope()\nKiln.root()\n");
    Files.writeString(ourDir.resolve("kettle.coffee"), "class Kettle\n  pour: -> 1\n  @boil: -> 2\n  @heat: ->\n    go = => @boil()\n" +
                                                       "    spill = => @pour()\n    go() + spill()\n");
    ourProject = Start.boot(ourDir);
  }

  private static List<String> problems(String name, String shortName) {
    PsiFile file = PsiManager.getInstance(ourProject).findFile(LocalFileSystem.getInstance().findFileByPath(ourDir.resolve(name).toString()));
    List<String> problems = new ArrayList<>();
    for (LocalInspectionEP ep : InspectionEngine.inspectionsFor(file.getLanguage())) {
      if (!InspectionEngine.getShortName(ep).equals(shortName)) continue;
      for (ProblemDescriptor problem : InspectionEngine.inspect(file, ep)) problems.add(problem.getDescriptionTemplate());
    }
    return problems;
  }

  // A function's unread parameter and local are marked; not a suppressed one, an @-parameter (it sets a property) nor the class
  // that ends a function (it is returned); file-level names are global.
  @Test
  void unreadParametersAndLocalsOfAFunctionAreMarked() {
    assertEquals(List.of("Unused parameter scale", "Unused local variable tmp"), problems("a.coffee", "CoffeeScriptUnusedLocalSymbols"));
  }

  // A suppression comment on the first line of a function's body (the body's block begins with it) holds for the statement under it.
  @Test
  void aSuppressionOnTheFirstLineOfABodyIsHonoured() {
    assertEquals(List.of("Unused local variable loud"), problems("c.coffee", "CoffeeScriptUnusedLocalSymbols"));
  }

  // JavaScript's unresolved check, run on CoffeeScript too: a file-level name resolves to its first assignment, which declares it.
  @Test
  void aFileLevelNameResolvesToItsFirstAssignment() {
    assertEquals(List.of(), problems("b.coffee", "JSUnresolvedVariable"));
  }

  // A class is declared by its name.
  @Test
  void aClassNameResolvesToTheClass() {
    assertEquals(List.of(), problems("class.coffee", "JSUnresolvedVariable"));
  }

  // In a class's method "@" is the class (not the method's function).
  @Test
  void thisInAMethodIsTheClass() {
    PsiFile file = PsiManager.getInstance(ourProject).findFile(LocalFileSystem.getInstance().findFileByPath(ourDir.resolve("fields.coffee").toString()));
    assertEquals("Basket", ((PsiNamedElement)file.findReferenceAt(file.getText().indexOf("@items")).resolve()).getName());
  }

  // @-names resolve to the fields the class's methods assign and to their @-parameters; others are still reported.
  @Test
  void fieldsOfAClassAreItsMethodsAssignmentsAndAtParameters() {
    assertEquals(List.of("Unresolved variable nothing"), problems("fields.coffee", "JSUnresolvedVariable"));
  }

  // A variable has its initializer's type: the methods of the class it holds an instance of resolve; others are still reported.
  @Test
  void aMethodResolvesOnAnInstance() {
    assertEquals(List.of("Unresolved variable nothing"), problems("instance.coffee", "JSUnresolvedVariable"));
    assertEquals(List.of(), problems("instance.coffee", "JSUnresolvedFunction"));
  }

  // A new of the class as a qualifier: its methods resolve; others are still reported.
  @Test
  void aMethodResolvesOnANew() {
    assertEquals(List.of("Unresolved function or method nothing()"), problems("new.coffee", "JSUnresolvedFunction"));
  }

  // A field has the type of what its class assigns to it: its methods resolve on "@" and on an instance; its usages are found.
  @Test
  void aFieldHasTheTypeAssignedToIt() {
    assertEquals(List.of("Unresolved function or method nothing()"), problems("field.coffee", "JSUnresolvedFunction"));
    PsiFile file = PsiManager.getInstance(ourProject).findFile(LocalFileSystem.getInstance().findFileByPath(ourDir.resolve("field.coffee").toString()));
    PsiElement field = file.findReferenceAt(file.getText().indexOf("@shelf") + 1).resolve();
    assertEquals(List.of("@shelf", "@shelf", "s.shelf", "s.shelf"), ContainerUtil.map(ReferencesSearch.search(field).findAll(), r -> r.getElement().getText()));
  }

  // "@name:" in a class's body is a member of the class itself: it resolves on the class and is reported on an instance.
  @Test
  void anAtPropertyIsAMemberOfTheClass() {
    PsiFile file = PsiManager.getInstance(ourProject).findFile(LocalFileSystem.getInstance().findFileByPath(ourDir.resolve("static.coffee").toString()));
    assertEquals("make", ((PsiNamedElement)file.findReferenceAt(file.getText().indexOf("make()")).resolve()).getName());
    assertEquals(List.of("Unresolved function or method make()"), problems("static.coffee", "JSUnresolvedFunction"));
  }

  // In a class's method ("@name: ->", "@name: =>") "@" is the class itself: its @-members resolve, an instance's member is reported.
  @Test
  void thisInAClassMethodIsTheClassItself() {
    assertEquals(List.of("Unresolved function or method glow()"), problems("lamp.coffee", "JSUnresolvedFunction"));
  }

  // A class that extends another has its instance and class members: on "@" in either kind of method and on the class's name.
  @Test
  void aSubclassHasTheMembersOfTheClassItExtends() {
    assertEquals(List.of("Unresolved function or method nope()"), problems("kiln.coffee", "JSUnresolvedFunction"));
  }

  // A bound function ("=>") keeps the "@" of the function around it: in a class method, the class itself.
  @Test
  void aBoundFunctionKeepsTheThisAroundIt() {
    assertEquals(List.of("Unresolved function or method pour()"), problems("kettle.coffee", "JSUnresolvedFunction"));
  }
}

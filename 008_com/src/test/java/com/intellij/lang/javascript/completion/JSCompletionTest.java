package com.intellij.lang.javascript.completion;

import backend.start.Start;
import com.intellij.codeInsight.completion.CompletionServiceImpl;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.lang.ecmascript6.ES6FileType;
import com.intellij.lang.javascript.JSTestFileTypes;
import com.intellij.lang.javascript.JavaScriptSupportLoader;
import com.intellij.lang.javascript.TypeScriptFileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import com.intellij.lang.ecmascript6.psi.impl.ES6CreateImportUtil;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.psi.util.PsiTreeUtil;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Completion of JavaScript and TypeScript as the start's complete verb runs it (the contributors registered for the file's
 * language), behind the licence check: the setup registers the file types JSFileTypeFactory names (its constructor, the check,
 * stays refusing), then boots the host on a folder as the start does.
 */
class JSCompletionTest {
  @TempDir
  static Path dir;
  static Project project;

  @BeforeAll
  static void boot() throws IOException {
    // TypeScript is registered too, so the .ts files get their own dialect.
    JSTestFileTypes.register(JavaScriptSupportLoader.JAVASCRIPT, TypeScriptFileType.INSTANCE, ES6FileType.INSTANCE);
    write("kw.js", "function f() {\n  re\n}\nre\ninter\n");
    write("kw.ts", "inter\nclass A {\n  pr\n}\n");
    write("kw.mjs", "cla\n");
    write("ext.ts", "class A ex\n");
    write("case.js", "switch (x) {\n  case 1:\n    ca\n}\n");
    write("member.mjs", "class Counter {\n  count() {}\n  static reset() {}\n  tick() {\n    cou\n    res\n  }\n}\n");
    write("sig.ts", "function draw(x: number, y: number) {}\nfunction move(x: number, y: number) {\n  draw(x)\n}\n");
    write("cases.ts", "function paint(c: 'red' | 'green' | 'blue') {\n  switch (c) {\n    case 'red':\n      break;\n    ca\n  }\n}\n");
    // The two spaces leave an empty name slot where completion after "const " suggests names.
    write("names.js", "class UserAccountService {}\nconst  = new UserAccountService();\nfunction f(count) { let y = 1; }\n");
    write("lib.mjs", "export function helperOne(a) { return a; }\n");
    write("use.mjs", "import {other} from './other';\nhelperOne(1);\n");
    write("basket.mjs", "class Basket {\n  constructor() { this.items = []; }\n  add(item) { this.items.push(item); }\n}\n" +
                        "const basket = new Basket();\nbasket.\n");
    write("refs.mjs", "const helperTwo = 1;\nfunction go() { let helperThree = 2; helper }\nconst point = {xCoord: 1, yCoord: 2};\npoint.xC;\n");
    project = Start.boot(dir);
  }

  private static void write(String name, String text) throws IOException {
    Files.writeString(dir.resolve(name), text);
  }

  private static PsiFile file(String name) {
    return PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByPath(dir.resolve(name).toString()));
  }

  /** The lookup strings completion offers after the first occurrence of the marker in the file (the caret at its end). */
  private static List<String> complete(String name, String marker, int occurrence) {
    PsiFile file = file(name);
    String text = file.getText();
    int at = -1;
    // occurrence counts from 0. For refs.mjs and "helper", 0 is in helperTwo, 1 in helperThree and
    // 2 the bare helper. A missing marker leaves at at -1.
    for (int i = 0; i <= occurrence; i++) at = text.indexOf(marker, at + 1);
    // The caret goes right after the marker.
    List<LookupElement> items = CompletionServiceImpl.complete(file, at + marker.length());
    return items.stream().map(LookupElement::getLookupString).collect(Collectors.toList());
  }

  @Test
  void keywordsFollowThePlaceAndTheDialect() {
    assertTrue(complete("kw.js", "  re", 0).contains("return"));
    // The same prefix at top level, outside the function.
    assertFalse(complete("kw.js", "\nre", 0).contains("return"), "no return outside a function");
    assertFalse(complete("kw.js", "inter", 0).contains("interface"), "no interface in plain JavaScript");
    assertTrue(complete("kw.ts", "inter", 0).contains("interface"));
    // An exact list: only these keywords start with "pr" in a class body.
    assertEquals(List.of("private", "protected"), complete("kw.ts", "pr", 0));
    assertTrue(complete("kw.mjs", "cla", 0).contains("class"));
    assertTrue(complete("ext.ts", " ex", 0).contains("extends"), "extends after a class name");
    assertTrue(complete("case.js", "    ca", 0).contains("case"));
  }

  // TypeScript's smart completion (TypeScriptSmartCompletionContributor, registered for TypeScript): in a call made inside a
  // function that takes the same parameters as the called one, the caller's parameters are offered first, handed on as a list.
  @Test
  void aCallInAFunctionOfTheSameSignatureIsOfferedItsParameters() {
    // Occurrence 1 skips "draw(x" in the declaration and lands on the call inside move.
    assertEquals(List.of("x, y", "x"), complete("sig.ts", "draw(x", 1));
  }

  // ES6MemberAccessCompletionContributor: in a method, the class's members are offered qualified: instance ones by this, static
  // ones by the class.
  @Test
  void membersOfTheClassAroundAreOfferedQualified() {
    assertTrue(complete("member.mjs", "    cou", 0).contains("this.count"));
    List<String> res = complete("member.mjs", "    res", 0);
    assertTrue(res.contains("Counter.reset") && !res.contains("this.reset"), res.toString());
  }

  // JSSwitchCasesCompletionContributor: a case clause being typed is offered the values of the switched type no case covers.
  @Test
  void switchCasesOfferTheValuesNoCaseCovers() {
    // Occurrence 1 skips "    case 'red':" and lands on the clause being typed.
    List<String> items = complete("cases.ts", "    ca", 1);
    assertTrue(items.containsAll(List.of("case \"green\":", "case \"blue\":")), items.toString());
    assertFalse(items.contains("case \"red\":"), "red has its case");
  }

  @Test
  void namesOfADeclaredVariableComeFromItsInitializer() {
    // Names built from the initializer's class name, from whole to shortest suffix.
    assertEquals(List.of("userAccountService", "accountService", "service"), complete("names.js", "const ", 0));
  }

  // Reference completion: the names in scope (local first), the members of the qualifier's type and, for a plain name,
  // the names other modules export (to be imported).
  @Test
  void referencesCompleteNamesInScopeMembersAndExportedNames() {
    List<String> names = complete("refs.mjs", "helper", 2);
    assertEquals(List.of("helperThree", "helperTwo", "helperOne"), names, "local first, then the file's, then lib.mjs's export");
    assertEquals(List.of("xCoord"), complete("refs.mjs", "point.xC", 0));
  }

  // A field a class's constructor assigns ("this.items = ...") is a member of its instances: this.items resolves to the
  // assignment, and completion after an instance offers it with the methods.
  @Test
  void fieldsAssignedInTheConstructorAreMembers() {
    PsiFile basket = file("basket.mjs");
    // The offset of "items.push" falls on items in the push call.
    assertEquals("this.items", basket.findReferenceAt(basket.getText().indexOf("items.push")).resolve().getText());
    assertEquals(List.of("add", "items"), complete("basket.mjs", "basket.", 0));
  }

  // The ES6 import action (what the import fixes and the completion of an exported name run): the chosen export's import goes
  // after the module's imports.
  @Test
  void theImportActionAddsTheImportOfTheChosenExport() throws Exception {
    PsiFile use = file("use.mjs");
    JSFunction helper = PsiTreeUtil.findChildOfType(file("lib.mjs"), JSFunction.class);
    JSReferenceExpression reference = PsiTreeUtil.findChildOfType(use, JSReferenceExpression.class);
    // Runs the insertion on the Swing event thread and waits, so the text is checked after it.
    SwingUtilities.invokeAndWait(() -> ES6CreateImportUtil.insertImport(reference, helper, "helperOne"));
    // The new import uses double quotes and no extension, and sits after the existing import.
    assertEquals("import {other} from './other';\nimport {helperOne} from \"./lib\";\nhelperOne(1);\n", use.getText());
  }
}

package com.intellij.lang.javascript.inspections;

import backend.start.FixVerb;
import backend.start.Start;
import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.codeInsight.intention.IntentionActionBean;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.lang.ecmascript6.ES6FileType;
import com.intellij.lang.javascript.FlowJSFileType;
import com.intellij.lang.javascript.JSTestFileTypes;
import com.intellij.lang.javascript.JavaScriptSupportLoader;
import com.intellij.lang.javascript.TypeScriptFileType;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.TextEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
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

import static com.intellij.lang.javascript.inspections.JSInspectionTests.*;
import static org.junit.jupiter.api.Assertions.*;

/**
 * Inspections, quick fixes and intentions behind the licence check: the setup registers the file types JSFileTypeFactory names (its constructor, the check,
 * stays refusing), then boots the host on a folder as the start does; the inspections run as open runs them, their quick fixes and
 * the intentions as the fix verb finds and applies them (the registries of local inspections and intentions).
 */
class JSInspectionsAndIntentionsTest {
  @TempDir
  static Path dir;
  static Project project;

  @BeforeAll
  static void boot() throws IOException {
    JSTestFileTypes.register(JavaScriptSupportLoader.JAVASCRIPT, TypeScriptFileType.INSTANCE, ES6FileType.INSTANCE, FlowJSFileType.INSTANCE);
    write("switch.mjs", "switch (a) {\n  case 1: let x = 1; { let y = 2; } break;\n  case 2: x = 3; y = 4; break;\n}\n" +
                        "switch (b) { case 1: go(); }\nswitch (c) { default: stop(); }\nswitch (d) { case 1: one(); break; case 2: two(); }\n");
    write("single.mjs", "switch (kind) { case 'a': run(); }\n");
    write("fallthrough.mjs", "switch (kind) { default: prepare(); case 'a': run(); break; }\n");
    write("async.mjs", "async function load() { return 1; }\nasync function main() {\n  load();\n  await load();\n  const p = load();\n}\nfunction plain() { load(); }\n");
    write("guards.ts", "function f(s: string, n: number | undefined) {\n  if (typeof s === 'number') {}\n  if (typeof s === 'string') {}\n" +
                       "  if (typeof n !== 'boolean') {}\n  if (typeof n === 'undefined') {}\n  if (typeof s == 'strin') {}\n}\n");
    write("strings.mjs", "const greeting = 'Hello, ' + name + '!';\nconst sum = a + b;\nconst plain = \"plain\";\n");
    write("names.mjs", "function moveTo(x, y) {}\nmoveTo(top, left);\nmoveTo(left, top);\nlet width = boxHeight;\nlet height = boxHeight;\n");
    write("code.mjs", "let total = 1000000, rate = 0.25;\nfunction move(a, b) {}\nmove(from, to);\nconst n = 1_000;\n");
    write("docs.mjs", "/** The total. */\nlet total = 1, rate = 2;\n");
    write("calls.mjs", "function f(a, b) {}\nf(1);\nf(1, 2);\nf(1, 2, 3);\nfunction g(a, ...rest) {}\ng();\ng(1, 2, 3);\n");
    write("forin.mjs", "const items = [1, 2, 3];\nfor (const i in items) {\n  if (items.hasOwnProperty(i)) {\n    log(items[i]);\n  }\n}\n" +
                       "for (const k in items) { log(k); }\n");
    Files.createDirectories(dir.resolve("lib"));
    write("lib/util.mjs", "export function sum(a, b) { return a + b; }\n");
    write("lib/index.mjs", "export {sum} from './util.mjs';\n");
    write("app.mjs", "import {sum} from './lib/util.mjs';\nsum(1, 2);\n");
    write("create.js", "var total = 1;\ngreet(total, 'Ann');\n");
    write("robot.js", "function main() {\n  var a = 1;\n  buildRobot(3);\n  var b = 2;\n  return a + b;\n}\n");
    write("robot.ts", "function main() {\n  buildRobot(3);\n}\n");
    write("rt.js", "function main() {\n\tvar a = 1;\n\tbuildRobot(3);\n\treturn a;\n}\n");
    write("nest.js", "function setup(n) {\n    if (n > 0) {\n        makeWidget(n);\n    }\n}\n");
    write("nt.js", "function setup(n) {\n\tif (n > 0) {\n\t\tmakeWidget(n);\n\t}\n}\n");
    write("align.js", "function draw(ctx, w) {\n    if (w > 10) {\n        ctx.fillRect(0, 0,\n                     w, w);\n" +
                      "        outline(ctx, w);\n    }\n}\n");
    write("wrap.js", "function draw(ctx, n) {\n\tif (n > 0) {\n\t\tfor (var i = 0;\n\t\t         i < n; i++) {}\n\t\tvar a = [0,\n" +
                     "\t\t         n];\n\t\tctx.arc({x: 0,\n\t\t         y: n});\n\t\toutline(a);\n\t}\n}\n");
    write("f.js.flow", "// @flow\ntype User = { name: string, age: number, ok: boolean, tag: mixed, raw: any };\n" +
                       "function nameOf(u: User): string { return u.name; }\nfunction show(u: Usr): void {}\n");
    project = Start.boot(dir);
  }

  private static void write(String name, String text) throws IOException {
    Files.writeString(dir.resolve(name), text);
  }

  private static PsiFile open(String name) {
    VirtualFile file = LocalFileSystem.getInstance().findFileByPath(dir.resolve(name).toString());
    return PsiManager.getInstance(project).findFile(file);
  }

  /** The registered intention of the class, if it is available at the offset (as the fix verb lists them). */
  private static IntentionAction intentionAt(PsiFile file, int offset, Class<?> aClass) {
    Editor editor = null;
    for (FileEditor fileEditor : FileEditorManager.getInstance(project).openFile(file.getVirtualFile(), false)) {
      if (fileEditor instanceof TextEditor) editor = ((TextEditor)fileEditor).getEditor();
    }
    editor.getCaretModel().moveToOffset(offset);
    for (IntentionActionBean bean : IntentionActionBean.EP_NAME.getExtensionList()) {
      if (!bean.className.equals(aClass.getName())) continue;
      IntentionAction intention = bean.getInstance();
      if (intention.isAvailable(project, editor, file)) {
        Editor at = editor;
        return new IntentionAction() {
          @Override public String getText() { return intention.getText(); }
          @Override public String getFamilyName() { return intention.getFamilyName(); }
          @Override public boolean isAvailable(Project p, Editor e, PsiFile f) { return true; }
          @Override public void invoke(Project p, Editor e, PsiFile f) {
            WriteCommandAction.runWriteCommandAction(project, () -> intention.invoke(project, at, file));
          }
        };
      }
    }
    return null;
  }

  // Each registered inspection marks what it looks for and not its look-alike.
  @Test
  void inspectionsMarkWhatTheyLookFor() {
    PsiFile file = open("switch.mjs");
    // x is declared in case 1 and used in case 2; y is declared in a block of its own, so it is another scope
    List<String> crossClause = problems(file, "JSSwitchVariableDeclarationIssue").stream()
      .map(p -> p.getPsiElement().getText() + ": " + p.getDescriptionTemplate()).collect(Collectors.toList());
    assertEquals(List.of("x: Variable 'x' is declared in 'case 1' but used in 'case 2'. This may cause a reference error"), crossClause);
    // one case, only default: redundant; two cases are not
    List<String> redundant = problems(file, "JSRedundantSwitchStatement").stream()
      .map(ProblemDescriptor::getDescriptionTemplate).collect(Collectors.toList());
    assertEquals(List.of("'switch' statement has only one 'case' clause", "'switch' statement has only a 'default' clause"), redundant);
  }

  @Test
  void stringConcatenationBecomesATemplate() {
    PsiFile file = open("strings.mjs");
    // the concatenation with a string, not the sum
    List<ProblemDescriptor> found = problems(file, "JSStringConcatenationToES6Template");
    assertEquals(List.of("'Hello, ' + name + '!'"), found.stream().map(p -> p.getPsiElement().getText()).collect(Collectors.toList()));
    LocalQuickFix fix = found.get(0).getFixes()[0];
    assertEquals("Replace with template string", fix.getName());
    WriteCommandAction.runWriteCommandAction(project, () -> fix.applyFix(project, found.get(0)));
    assertTrue(file.getText().startsWith("const greeting = `Hello, ${name}!`;\n"), file.getText());
    // a quoted string becomes a template through the intention; a template is not offered it again
    IntentionAction toTemplate = intentionAt(file, file.getText().indexOf("\"plain\"") + 1,
                                             com.intellij.lang.javascript.intentions.JSQuotedStringToTemplateStringIntention.class);
    toTemplate.invoke(project, null, file);
    assertTrue(file.getText().endsWith("const plain = `plain`;\n"), file.getText());
    assertNull(intentionAt(file, file.getText().indexOf("`plain`") + 1,
                           com.intellij.lang.javascript.intentions.JSQuotedStringToTemplateStringIntention.class));
  }

  @Test
  void suspiciousNameCombinationsAreMarked() {
    PsiFile file = open("names.mjs");
    // a vertical name passed as x and assigned to width; the matching ones are not marked
    List<String> found = problems(file, "JSSuspiciousNameCombination").stream()
      .map(p -> p.getPsiElement().getText() + ": " + p.getDescriptionTemplate()).collect(Collectors.toList());
    assertEquals(List.of("top: 'top' should probably not be passed as parameter 'x'",
                         "left: 'left' should probably not be passed as parameter 'y'",
                         "width = boxHeight: 'boxHeight' should probably not be assigned to 'width'"), found);
  }

  @Test
  void typeofGuardsThatCannotHoldAreMarked() {
    PsiFile file = open("guards.ts");
    List<String> found = problems(file, "SuspiciousTypeOfGuard").stream()
      .map(p -> p.getPsiElement().getText() + ": " + p.getDescriptionTemplate()).collect(Collectors.toList());
    assertEquals(List.of("typeof s === 'number': Condition is always false: 's' of type 'string' is never 'number'",
                         "typeof n !== 'boolean': Condition is always true: 'n' of type 'number' is never 'boolean'",
                         "'strin': typeof never gives 'strin'"), found);
  }

  @Test
  void missingAwaitIsMarkedInAsyncFunctionsOnly() {
    PsiFile file = open("async.mjs");
    // the calls whose promise is dropped or kept untyped; not the awaited one, nor the one outside async code
    List<ProblemDescriptor> missing = problems(file, "ES6MissingAwait");
    assertEquals(List.of("load() at 62", "load() at 98"), missing.stream().map(p -> p.getPsiElement().getText() + " at " + p.getPsiElement().getTextRange().getStartOffset())
      .collect(Collectors.toList()));
    LocalQuickFix insert = missing.get(0).getFixes()[0];
    assertEquals("Insert 'await'", insert.getName());
    WriteCommandAction.runWriteCommandAction(project, () -> insert.applyFix(project, missing.get(0)));
    assertTrue(file.getText().contains("{\n  await load();\n  await load();"), file.getText());
  }

  // A quick fix changes the file as named.
  @Test
  void quickFixRewritesTheSwitch() {
    PsiFile file = open("single.mjs");
    ProblemDescriptor single = problems(file, "JSRedundantSwitchStatement").get(0);
    LocalQuickFix fix = single.getFixes()[0];
    assertEquals("Replace 'switch' with 'if'", fix.getName());
    WriteCommandAction.runWriteCommandAction(project, () -> fix.applyFix(project, single));
    assertEquals("if (kind === 'a') {run();}\n", file.getText());
    // a leading default that falls through into the case: an if/else would drop run() from the default path
    assertTrue(problems(open("fallthrough.mjs"), "JSRedundantSwitchStatement").isEmpty());
  }

  @Test
  void forInOverAnArrayBecomesForOf() {
    PsiFile file = open("forin.mjs");
    // the loop whose key only indexes the array (and asks hasOwnProperty), not the one that uses the key itself
    List<ProblemDescriptor> found = problems(file, "ES6ConvertToForOf");
    assertEquals(List.of("for (const i in items)"), found.stream().map(p -> p.getPsiElement().getText().substring(0, 22))
      .collect(Collectors.toList()));
    LocalQuickFix fix = found.get(0).getFixes()[0];
    assertEquals("Replace with 'for..of'", fix.getName());
    WriteCommandAction.runWriteCommandAction(project, () -> fix.applyFix(project, found.get(0)));
    assertTrue(file.getText().startsWith("const items = [1, 2, 3];\nfor (const item of items) {\n  log(item);\n}\n"), file.getText());
  }

  @Test
  void anImportIsPointedAtAnotherModuleThatExportsItsNames() {
    PsiFile file = open("app.mjs");
    // offered on the module's name, not on the names imported
    assertNull(intentionAt(file, file.getText().indexOf("sum"), com.intellij.lang.javascript.intentions.ES6ChangeImportIntention.class));
    IntentionAction change = intentionAt(file, file.getText().indexOf("'./lib"), com.intellij.lang.javascript.intentions.ES6ChangeImportIntention.class);
    // more than one module name reaches sum (the generic title): the first is taken where no popup can be shown
    assertEquals("Change module in import", change.getText());
    change.invoke(project, null, file);
    assertEquals("import {sum} from './lib/util';\nsum(1, 2);\n", file.getText());
  }

  // Each intention is offered where it applies and rewrites the code.
  @Test
  void intentionsRewriteWhereTheyApply() {
    PsiFile file = open("code.mjs");
    String text = file.getText();
    assertNull(intentionAt(file, text.indexOf("0.25"), com.intellij.lang.javascript.intentions.JSSeparateDigitsIntention.class));
    IntentionAction separate = intentionAt(file, text.indexOf("1000000"), com.intellij.lang.javascript.intentions.JSSeparateDigitsIntention.class);
    separate.invoke(project, null, file);
    assertTrue(file.getText().startsWith("let total = 1_000_000, rate"), file.getText());

    IntentionAction remove = intentionAt(file, file.getText().indexOf("1_000;"), com.intellij.lang.javascript.intentions.JSRemoveDigitSeparatorsIntention.class);
    remove.invoke(project, null, file);
    assertTrue(file.getText().contains("const n = 1000;"), file.getText());

    IntentionAction swap = intentionAt(file, file.getText().indexOf(", to"), com.intellij.lang.javascript.intentions.JSSwapMethodCallArgumentsIntention.class);
    assertEquals("Swap 'from' and 'to'", swap.getText());
    swap.invoke(project, null, file);
    assertTrue(file.getText().contains("move(to, from);"), file.getText());

    IntentionAction split = intentionAt(file, file.getText().indexOf("total"), com.intellij.lang.javascript.intentions.JSSplitDeclarationIntention.class);
    split.invoke(project, null, file);
    assertTrue(file.getText().contains("let total = 1_000_000;"), file.getText());
    assertTrue(file.getText().contains("let rate = 0.25;"), file.getText());
    // the statement's doc comment goes with the first declaration, also when split from within the comment
    PsiFile docs = open("docs.mjs");
    intentionAt(docs, docs.getText().indexOf("The total"), com.intellij.lang.javascript.intentions.JSSplitDeclarationIntention.class)
      .invoke(project, null, docs);
    assertTrue(docs.getText().startsWith("/** The total. */\nlet total = 1;") && docs.getText().contains("let rate = 2;"), docs.getText());
  }

  // The signature checker's argument count rule, through the registered inspection that runs it.
  @Test
  void callsWithTheWrongNumberOfArgumentsAreMarked() {
    List<String> found = problems(open("calls.mjs"), "JSCheckFunctionSignatures").stream()
      .map(p -> p.getPsiElement().getText() + ": " + p.getDescriptionTemplate()).collect(Collectors.toList());
    // too few and too many for f; a rest parameter takes any number but not fewer than the required ones
    assertEquals(List.of("(1): Invalid number of arguments, expected 2", "(1, 2, 3): Invalid number of arguments, expected 2",
                         "(): Invalid number of arguments, expected 1"), found);
  }

  // An unresolved call is marked with the fixes JSFixFactory makes; Create function writes the function before the call.
  @Test
  void anUnresolvedCallIsFixedByCreatingTheFunction() {
    PsiFile file = open("create.js");
    List<ProblemDescriptor> found = problems(file, "JSUnresolvedFunction");
    assertEquals(List.of("greet: Unresolved function or method greet()"),
                 found.stream().map(p -> p.getPsiElement().getText() + ": " + p.getDescriptionTemplate()).collect(Collectors.toList()));
    LocalQuickFix create = java.util.Arrays.stream(found.get(0).getFixes()).filter(f -> f.getName().equals("Create function 'greet'"))
      .findFirst().orElseThrow();
    WriteCommandAction.runWriteCommandAction(project, () -> create.applyFix(project, found.get(0)));
    // the parameters are named after the arguments; the function goes before the statement of the call (formatted: an empty body
    // is "{}")
    assertEquals("var total = 1;\nfunction greet(total, ann) {}\ngreet(total, 'Ann');\n", file.getText());
  }

  // What Create function writes is formatted (the template's reformat): in a block the function and the call
  // keep the block's indent (the file's own, two spaces); a typed parameter takes the argument's type as written
  // in code (3: number), the body indented.
  @Test
  void aCreatedFunctionIsFormattedAndTypedAsCode() {
    assertTrue(FixVerb.run(project, dir.resolve("robot.js"), 33, "Create function 'buildRobot'"));
    assertEquals("function main() {\n  var a = 1;\n  function buildRobot(number) {}\n  buildRobot(3);\n  var b = 2;\n  return a + b;\n}\n",
                 open("robot.js").getText());
    assertTrue(FixVerb.run(project, dir.resolve("robot.ts"), 22, "Create function 'buildRobot'"));
    assertEquals("function main() {\n  function buildRobot(number: number): void {\n    throw new Error(\"Method not implemented.\");\n" +
                 "  }\n  buildRobot(3);\n}\n", open("robot.ts").getText());
  }

  // In a file indented by tabs the function and the call keep the file's tabs.
  @Test
  void aCreatedFunctionKeepsTheFilesTabs() {
    assertTrue(FixVerb.run(project, dir.resolve("rt.js"), 32, "Create function 'buildRobot'"));
    assertEquals("function main() {\n\tvar a = 1;\n\tfunction buildRobot(number) {}\n\tbuildRobot(3);\n\treturn a;\n}\n",
                 open("rt.js").getText());
  }

  // From a call in a nested block (four spaces, tabs) the function is at the step of the statements around it and the
  // block's first line keeps its indent.
  @Test
  void aCreatedFunctionFromANestedBlockKeepsTheIndents() {
    assertTrue(FixVerb.run(project, dir.resolve("nest.js"), 46, "Create function 'makeWidget'"));
    assertEquals("function setup(n) {\n    function makeWidget(n) {}\n    if (n > 0) {\n        makeWidget(n);\n    }\n}\n",
                 open("nest.js").getText());
    assertTrue(FixVerb.run(project, dir.resolve("nt.js"), 37, "Create function 'makeWidget'"));
    assertEquals("function setup(n) {\n\tfunction makeWidget(n) {}\n\tif (n > 0) {\n\t\tmakeWidget(n);\n\t}\n}\n",
                 open("nt.js").getText());
  }

  // A wrapped line in the block is no base for the indent step: the function at four spaces, the block's first line kept.
  @Test
  void aCreatedFunctionBesideAWrappedLineKeepsTheIndents() {
    assertTrue(FixVerb.run(project, dir.resolve("align.js"), 106, "Create function 'outline'"));
    assertEquals("function draw(ctx, w) {\n    function outline(ctx, w) {}\n    if (w > 10) {\n        ctx.fillRect(0, 0,\n" +
                 "                     w, w);\n        outline(ctx, w);\n    }\n}\n", open("align.js").getText());
  }

  // Nor is a wrapped line of a `for` header, an array literal or an object literal (the function at one tab).
  @Test
  void aCreatedFunctionBesideWrappedHeadersAndLiteralsKeepsTheIndents() {
    assertTrue(FixVerb.run(project, dir.resolve("wrap.js"), 149, "Create function 'outline'"));
    assertEquals("function draw(ctx, n) {\n\tfunction outline(a) {}\n\tif (n > 0) {\n\t\tfor (var i = 0;\n\t\t         i < n; i++) {}\n" +
                 "\t\tvar a = [0,\n\t\t         n];\n\t\tctx.arc({x: 0,\n\t\t         y: n});\n\t\toutline(a);\n\t}\n}\n",
                 open("wrap.js").getText());
  }

  // Flow's primitive types resolve (the Flow dialect's handlers); a misspelt type is still reported.
  @Test
  void flowPrimitiveTypesResolve() {
    assertEquals(List.of("Usr: Unresolved type Usr"), problems(open("f.js.flow"), "JSUnresolvedVariable").stream()
      .map(p -> p.getPsiElement().getText() + ": " + p.getDescriptionTemplate()).collect(Collectors.toList()));
  }
}

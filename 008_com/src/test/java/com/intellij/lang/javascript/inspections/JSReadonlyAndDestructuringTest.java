package com.intellij.lang.javascript.inspections;

import backend.start.Start;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.lang.ecmascript6.ES6FileType;
import com.intellij.lang.javascript.JSTestFileTypes;
import com.intellij.lang.javascript.JavaScriptSupportLoader;
import com.intellij.lang.javascript.TypeScriptFileType;
import com.intellij.lang.javascript.intentions.destructuring.JSSubsequentIndexingToDestructuringIntention;
import com.intellij.lang.javascript.intentions.destructuring.JSSubsequentPropertyAccessToDestructuringIntention;
import com.intellij.lang.javascript.library.JSLibraryManager;
import com.intellij.lang.typescript.intentions.TypeScriptReferencesLibraryFix;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.lang.javascript.psi.JSAssignmentExpression;
import com.intellij.webcore.libraries.ScriptingLibraryModel;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static com.intellij.lang.javascript.inspections.JSInspectionTests.*;
import static org.junit.jupiter.api.Assertions.*;

/**
 * The readonly field check with its fix, the destructuring and iterate intentions, the library fix for referenced files, the ES6 export fix, behind the licence check: the setup registers
 * the file types JSFileTypeFactory names (its constructor, the check, stays refusing), then boots the host on a folder as the
 * start does; inspections and intentions are taken from their registries as open and fix take them.
 */
class JSReadonlyAndDestructuringTest {
  @TempDir
  static Path dir;
  @TempDir
  static Path outside;
  static Project project;

  @BeforeAll
  static void boot() throws IOException {
    JSTestFileTypes.register(JavaScriptSupportLoader.JAVASCRIPT, TypeScriptFileType.INSTANCE, ES6FileType.INSTANCE);
    Files.writeString(dir.resolve("fields.ts"),
                      "class Box {\n  private size: number;\n  private count: number;\n  private unread: number;\n" +
                      "  constructor(private label: string, private tag: string) {\n" +
                      "    this.size = 1;\n    this.count = 0;\n    this.unread = 2;\n    this.label = 'x';\n  }\n" +
                      "  grow() {\n    this.count++;\n    return this.size + this.count + this.label + this.tag;\n  }\n}\n");
    Files.writeString(dir.resolve("pairs.mjs"), "const a = arr[0], b = arr[1];\nconst c = arr[i];\nfoo(a, b, c);\n");
    Files.writeString(dir.resolve("sizes.mjs"), "function area(box) {\n  let w = box.width;\n  let height = box.height;\n" +
                                                "  return w * height;\n}\n");
    Files.writeString(dir.resolve("holes.mjs"), "const a = arr[0], c = arr[2];\nconst d = twice[0], e = twice[0];\n" +
                                                "let x, y;\nx = p[0];\ny = p[1];\n");
    Files.writeString(dir.resolve("defaults.mjs"), "function g(o) {\n  const a = o.a !== undefined ? o.a : 1;\n  const b = o.b;\n}\n");
    Files.writeString(outside.resolve("lib.d.ts"), "declare function shared(): void;\n");
    Files.writeString(dir.resolve("inner.d.ts"), "declare function own(): void;\n");
    Files.writeString(dir.resolve("refs.ts"), "/// <reference path=\"../" + outside.getFileName() + "/lib.d.ts\" />\n" +
                                              "/// <reference path=\"inner.d.ts\" />\nshared();\n");
    Files.writeString(dir.resolve("inside.ts"), "/// <reference path=\"inner.d.ts\" />\nown();\n");
    Files.writeString(dir.resolve("exports.mjs"), "function area(r) { return r * r; }\nmodule.exports.area = area;\n" +
                                                  "module.exports.size = function (x) { return x; };\nexports.limit = 10;\n" +
                                                  "module.exports = Shape;\nif (a) { module.exports.inner = 1; }\nother.x = 2;\n");
    Files.writeString(dir.resolve("shape.ts"), "interface Shape {\n  area(): number;\n}\nclass Square implements Shape {\n}\n");
    Files.writeString(dir.resolve("iter.mjs"), "const names = ['a', 'b'];\nnames;\nfoo;\n");
    project = Start.boot(dir);
  }

  private static PsiFile open(String name) {
    VirtualFile file = LocalFileSystem.getInstance().findFileByPath(dir.resolve(name).toString());
    return PsiManager.getInstance(project).findFile(file);
  }

  @Test
  void aFieldWrittenOnlyInTheConstructorIsMadeReadonly() {
    PsiFile file = open("fields.ts");
    List<ProblemDescriptor> found = problems(file, "TypeScriptFieldCanBeMadeReadonly");
    // not count (written in grow too), unread (never read); tag is set by its parameter
    assertEquals(List.of("private size: number;", "private label: string", "private tag: string"),
                 found.stream().map(p -> p.getPsiElement().getText()).collect(Collectors.toList()));
    LocalQuickFix fix = found.get(0).getFixes()[0];
    assertEquals("Make readonly", fix.getName());
    WriteCommandAction.runWriteCommandAction(project, () -> fix.applyFix(project, found.get(0)));
    assertTrue(file.getText().startsWith("class Box {\n  private readonly size: number;\n  private count"), file.getText());
  }

  @Test
  void subsequentReadsBecomeOneDestructuring() {
    PsiFile pairs = open("pairs.mjs");
    // an index that is no literal number is no place of an array pattern
    assertFalse(applyIntention(project, pairs, pairs.getText().indexOf("arr[i]"), JSSubsequentIndexingToDestructuringIntention.class));
    assertTrue(applyIntention(project, pairs, pairs.getText().indexOf("arr[0]"), JSSubsequentIndexingToDestructuringIntention.class));
    assertEquals("const [a, b] = arr;\nconst c = arr[i];\nfoo(a, b, c);\n", pairs.getText());

    PsiFile sizes = open("sizes.mjs");
    assertTrue(applyIntention(project, sizes, sizes.getText().indexOf("box.width"), JSSubsequentPropertyAccessToDestructuringIntention.class));
    assertEquals("function area(box) {\n  let {width: w,height} = box;\n  return w * height;\n}\n", sizes.getText());
  }

  @Test
  void anArrayStatementIsIteratedByTheTemplate() {
    PsiFile file = open("iter.mjs");
    // foo's type is not known to be iterable
    assertFalse(applyIntention(project, file, file.getText().indexOf("foo"), com.intellij.lang.javascript.intentions.JSIterateIntention.class));
    assertTrue(applyIntention(project, file, file.getText().indexOf("names;"), com.intellij.lang.javascript.intentions.JSIterateIntention.class));
    // (the template is reformatted: an empty body is "{}")
    assertEquals("const names = ['a', 'b'];\nfor (const item of names) {};\nfoo;\n", file.getText());
  }

  @Test
  void destructuringKeepsPositionsAndDefaultsAndRefusesARepeatedIndex() {
    PsiFile holes = open("holes.mjs");
    // two reads of one index cannot share an array pattern
    assertFalse(applyIntention(project, holes, holes.getText().indexOf("twice[0]"), JSSubsequentIndexingToDestructuringIntention.class));
    // a missing index leaves a hole
    assertTrue(applyIntention(project, holes, holes.getText().indexOf("arr[0]"), JSSubsequentIndexingToDestructuringIntention.class));
    assertTrue(holes.getText().startsWith("const [a, , c] = arr;\n"), holes.getText());
    // plain assignments become one destructuring assignment, their statements (and lines) go
    assertTrue(applyIntention(project, holes, holes.getText().indexOf("p[0]"), JSSubsequentIndexingToDestructuringIntention.class));
    assertTrue(holes.getText().endsWith("let x, y;\n[x, y] = p;\n"), holes.getText());

    PsiFile defaults = open("defaults.mjs");
    // a read guarded against undefined gives the default value
    assertTrue(applyIntention(project, defaults, defaults.getText().indexOf("o.b"), JSSubsequentPropertyAccessToDestructuringIntention.class));
    assertEquals("function g(o) {\n  const {a = 1,b} = o;\n}\n", defaults.getText());
  }

  @Test
  void aReferencedFileOutsideTheProjectBecomesALibrary() {
    PsiFile inside = open("inside.ts");
    // a reference into the project is no reason for a library
    assertFalse(new TypeScriptReferencesLibraryFix(inside.getFirstChild()).isAvailable(project, null, inside));
    PsiFile refs = open("refs.ts");
    TypeScriptReferencesLibraryFix fix = new TypeScriptReferencesLibraryFix(refs.getFirstChild());
    assertTrue(fix.isAvailable(project, null, refs));
    WriteCommandAction.runWriteCommandAction(project, () -> fix.invoke(project, null, refs));
    JSLibraryManager libraries = JSLibraryManager.getInstance(project);
    ScriptingLibraryModel library = libraries.getLibraryByName(TypeScriptReferencesLibraryFix.LIBRARY_NAME);
    assertEquals(List.of(outside.resolve("lib.d.ts").toString()),
                 library.getSourceFiles().stream().map(VirtualFile::getPath).collect(Collectors.toList()));
    assertTrue(libraries.getLibraryMappings().isAssociatedWithProject(TypeScriptReferencesLibraryFix.LIBRARY_NAME));
  }

  @Test
  void moduleExportsBecomeES6Exports() {
    PsiFile file = open("exports.mjs");
    List<JSAssignmentExpression> assignments = new ArrayList<>(PsiTreeUtil.findChildrenOfType(file, JSAssignmentExpression.class));
    // which member of the exports each assigns (null: none), and where an export can stand
    assertEquals(Arrays.asList(List.of("area"), List.of("size"), List.of("limit"), List.of(), List.of("inner"), null),
                 assignments.stream().map(ES6ConvertModuleExportToExportInspection::checkAssignmentToBeExport).collect(Collectors.toList()));
    assertFalse(ES6ConvertModuleExportToExportInspection.checkContext(assignments.get(4)));
    for (int i = 3; i >= 0; i--) {
      JSAssignmentExpression assignment = assignments.get(i);
      List<String> names = ES6ConvertModuleExportToExportInspection.checkAssignmentToBeExport(assignment);
      ES6ConvertModuleExportToExportQuickFix fix = new ES6ConvertModuleExportToExportQuickFix(assignment, names.isEmpty() ? null : names.get(0));
      WriteCommandAction.runWriteCommandAction(project, () -> fix.invoke(project, null, file));
    }
    assertEquals("function area(r) { return r * r; } export {area} export function size(x) { return x; } export const limit = 10; " +
                 "export default Shape; if (a) { module.exports.inner = 1; } other.x = 2; ", file.getText().replaceAll("\\s+", " "));
  }

  @Test
  void anInterfaceMemberIsImplementedWithItsSignatureInTheImplementingClass() {
    PsiFile file = open("shape.ts");
    assertTrue(applyIntention(project, file, file.getText().indexOf("area"),
                              com.intellij.lang.typescript.intentions.TypeScriptImplementInDerivedTypesIntention.class));
    assertTrue(file.getText().matches("(?s).*class Square implements Shape \\{\\s*area\\(\\): number \\{.*"), file.getText());
  }
}

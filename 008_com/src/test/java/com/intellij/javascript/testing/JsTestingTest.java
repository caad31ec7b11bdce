package com.intellij.javascript.testing;

import backend.start.Start;
import com.intellij.codeInsight.daemon.LineMarkerInfo;
import com.intellij.codeInsight.daemon.LineMarkerProvider;
import com.intellij.javascript.testFramework.JsTestElementPath;
import com.intellij.javascript.testFramework.jasmine.JasmineFileStructure;
import com.intellij.javascript.testFramework.jasmine.JasmineFileStructureBuilder;
import com.intellij.javascript.testing.navigation.JsTestFinder;
import com.intellij.json.psi.JsonProperty;
import com.intellij.lang.javascript.JSTestFileTypes;
import com.intellij.lang.javascript.JavaScriptSupportLoader;
import com.intellij.lang.javascript.JavascriptLanguage;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiRecursiveElementWalkingVisitor;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.testIntegration.TestFinder;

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
 * JavaScript tests behind the licence check (the setup registers the JavaScript file type, as JavaScriptPartTest does): a spec
 * file's suites and tests, Go to Test, the gutter marker of a Jest snapshot, a JSON property referenced from JavaScript.
 */
class JsTestingTest {
  @TempDir
  static Path dir;
  static Project project;

  /**
   * Holds a describe.only, an xit named by a variable, and a test outside any suite.
   */
  static final String SPEC = "describe('Calculator', function () {\n" +
                             "  it('adds', function () {\n    expect(add(1, 2)).toMatchSnapshot();\n  });\n" +
                             "  describe.only('division', function () {\n    test('by zero', function () {});\n  });\n" +
                             "  xit(name, function () {});\n" +
                             "});\nit('stands alone', function () {});\n";

  @BeforeAll
  static void boot() throws IOException {
    // Registered before boot so the spec files parse as JavaScript.
    JSTestFileTypes.register(JavaScriptSupportLoader.JAVASCRIPT);
    write("src/calc.js", "function add(a, b) { return a + b; }\nvar config = {};\nconfig.timeout = 5;\n");
    write("src/calc.test.js", SPEC);
    // The snapshot key is the suite and test name plus a counter; the gutter marker points at it.
    write("src/__snapshots__/calc.test.js.snap", "exports[`Calculator adds 1`] = `3`;\n");
    write("test/calc.js", "// the test folder's twin of src/calc.js\n");
    write("settings.json", "{\"timeout\": 10, \"retries\": 2}\n");
    project = Start.boot(dir);
  }

  private static void write(String name, String text) throws IOException {
    Path path = dir.resolve(name);
    Files.createDirectories(path.getParent());
    Files.writeString(path, text);
  }

  private static PsiFile open(String name) {
    return PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByPath(dir.resolve(name).toString()));
  }

  @Test
  void specFileStructureNamesSuitesAndTests() {
    JSFile spec = (JSFile)open("src/calc.test.js");
    JasmineFileStructure structure = JasmineFileStructureBuilder.getInstance().fetchCachedTestFileStructure(spec);
    // The top-level 'stands alone' is listed beside the suite.
    assertEquals("[Calculator, stands alone]", structure.getChildren().toString());
    // xit has a variable, not a literal, as its name, so it is not listed.
    assertEquals("[adds, division]", structure.getChildren().get(0).getChildren().toString());
    assertEquals("[by zero]", structure.getChildren().get(0).getChildren().get(1).getChildren().toString());

    JsTestElementPath path = structure.findTestElementPath(TextRange.from(SPEC.indexOf("toMatchSnapshot"), 1));
    assertEquals(List.of("Calculator"), path.getSuiteNames());
    assertEquals("adds", path.getTestName());
    // Six back from the quote is the space before "test(": inside 'division' but outside the test,
    // so the path names no test.
    JsTestElementPath suite = structure.findTestElementPath(TextRange.from(SPEC.indexOf("'by zero'") - 6, 1));
    assertEquals(List.of("Calculator", "division"), suite.getAllNames());
    assertNull(suite.getTestName());
    // The last character is the final newline, outside every suite and test.
    assertNull(structure.findTestElementPath(TextRange.from(SPEC.length() - 1, 1)));
  }

  @Test
  void snapshotMarkerLeadsToTheSnapshot() {
    PsiFile spec = open("src/calc.test.js");
    List<String> markers = new ArrayList<>();
    spec.accept(new PsiRecursiveElementWalkingVisitor() {
      @Override
      public void visitElement(PsiElement element) {
        // Every JavaScript marker provider is asked at every element; only the snapshot call
        // should get a marker.
        for (LineMarkerProvider provider : LineMarkerProvider.EP.allForLanguage(JavascriptLanguage.INSTANCE)) {
          LineMarkerInfo<?> info = provider.getLineMarkerInfo(element);
          if (info != null) markers.add(element.getText() + ": " + info.getLineMarkerTooltip());
        }
        super.visitElement(element);
      }
    });
    assertEquals(List.of("toMatchSnapshot: Go to 'Calculator adds' snapshot"), markers);
  }

  @Test
  void goToTestFindsTestsAndSources() {
    TestFinder finder = TestFinder.EP_NAME.findExtension(JsTestFinder.class);
    PsiFile source = open("src/calc.js");
    PsiFile test = open("src/calc.test.js");
    // the spec beside it, and its twin in the test folder beside src
    assertEquals(List.of(test, open("test/calc.js")), new ArrayList<>(finder.findTestsForClass(source)));
    assertTrue(finder.isTest(test));
    List<String> sources = new ArrayList<>();
    for (PsiElement element : finder.findClassesForTest(test)) sources.add(((PsiFile)element).getVirtualFile().getPath());
    assertEquals(List.of(dir.resolve("src/calc.js").toString()), sources);
  }

  @Test
  void jsonPropertyIsReferencedByTheJavaScriptPropertyOfItsName() {
    PsiFile json = open("settings.json");
    PsiFile js = open("src/calc.js");
    JSReferenceExpression timeout = null;
    for (JSReferenceExpression reference : PsiTreeUtil.findChildrenOfType(js, JSReferenceExpression.class)) {
      if ("timeout".equals(reference.getReferenceName())) timeout = reference;
    }
    assertNotNull(timeout);
    List<String> referring = new ArrayList<>();
    for (JsonProperty property : PsiTreeUtil.findChildrenOfType(json, JsonProperty.class)) {
      for (PsiReference reference : property.getReferences()) {
        // "retries" is not referenced from JavaScript, so only "timeout" qualifies.
        if (reference.isReferenceTo(timeout)) referring.add(property.getName());
      }
    }
    assertEquals(List.of("timeout"), referring);
  }
}

package com.intellij.javascript.testFramework.jasmine;

import com.intellij.javascript.testFramework.AbstractTestFileStructureBuilder;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.psi.PsiElement;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reads a test file's suites and specs: calls of {@code describe}, {@code fdescribe}, {@code xdescribe}, {@code suite},
 * {@code context} (suites) and {@code it}, {@code fit}, {@code xit}, {@code test}, {@code specify} (specs), also as
 * {@code describe.only(...)} or {@code test.skip(...)}, named by their first argument, a string; specs nest in the suites
 * whose function holds them.
 */
public class JasmineFileStructureBuilder extends AbstractTestFileStructureBuilder<JasmineFileStructure> {
  private static final JasmineFileStructureBuilder INSTANCE = new JasmineFileStructureBuilder();
  private static final Set<String> SUITE_NAMES = Set.of("describe", "fdescribe", "xdescribe", "suite", "context");
  private static final Set<String> SPEC_NAMES = Set.of("it", "fit", "xit", "test", "specify");
  private static final Set<String> MODIFIERS = Set.of("only", "skip", "todo", "concurrent");

  @NotNull
  public static JasmineFileStructureBuilder getInstance() {
    return INSTANCE;
  }

  @NotNull
  @Override
  public JasmineFileStructure buildTestFileStructure(@NotNull JSFile jsFile) {
    JasmineFileStructure structure = new JasmineFileStructure(jsFile);
    collect(jsFile, structure, null);
    return structure;
  }

  private static void collect(@NotNull PsiElement element, @NotNull JasmineFileStructure structure, @Nullable JasmineFileStructure.Element suite) {
    // Walks every child. A call that is not a suite or spec is searched through, so suites inside
    // other calls, such as a wrapping function call, are still found.
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      JasmineFileStructure.Element found = child instanceof JSCallExpression ? create((JSCallExpression)child) : null;
      if (found == null) {
        collect(child, structure, suite);
        continue;
      }
      // A match goes to the nearest enclosing suite, even when it lies deep inside that suite's
      // function; it is top-level only when no suite encloses it.
      if (suite != null) suite.addChild(found);
      else structure.addChild(found);
      // Only a suite's call is searched for children; suites or specs written inside a spec are
      // not collected.
      if (found.isSuite()) {
        collect(child, structure, found);
      }
    }
  }

  @Nullable
  private static JasmineFileStructure.Element create(@NotNull JSCallExpression call) {
    String callee = getCalleeName(call.getMethodExpression());
    if (callee == null) {
      return null;
    }
    boolean suite = SUITE_NAMES.contains(callee);
    if (!suite && !SPEC_NAMES.contains(callee)) {
      return null;
    }
    JSExpression[] arguments = call.getArguments();
    // When the first argument is missing or is not a literal with a string value, the call is not
    // taken as a suite or spec. It is then searched like any other call, so suites inside it are
    // still found.
    String name = arguments.length > 0 && arguments[0] instanceof JSLiteralExpression ? ((JSLiteralExpression)arguments[0]).getStringValue() : null;
    return name != null ? new JasmineFileStructure.Element(name, call, suite) : null;
  }

  /** {@code describe} for {@code describe(...)} and for {@code describe.only(...)}; null for other callees. */
  @Nullable
  private static String getCalleeName(@Nullable JSExpression callee) {
    if (!(callee instanceof JSReferenceExpression)) return null;
    JSReferenceExpression reference = (JSReferenceExpression)callee;
    JSExpression qualifier = reference.getQualifier();
    // A bare name, as in describe(...).
    if (qualifier == null) return reference.getReferenceName();
    // Only one modifier on a bare name counts: describe.only(...) is accepted, but
    // a.describe.only(...), describe.only.each(...) and describe.each(...) are not.
    if (qualifier instanceof JSReferenceExpression && ((JSReferenceExpression)qualifier).getQualifier() == null &&
        MODIFIERS.contains(reference.getReferenceName())) {
      return ((JSReferenceExpression)qualifier).getReferenceName();
    }
    return null;
  }
}

package com.intellij.javascript.testFramework.jasmine;

import com.intellij.javascript.testFramework.AbstractTestFileStructure;
import com.intellij.javascript.testFramework.AbstractTestStructureElement;
import com.intellij.javascript.testFramework.JsTestElementPath;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The suites ({@code describe}) and specs ({@code it}, {@code test}) of a test file written in Jasmine's style. */
public class JasmineFileStructure extends AbstractTestFileStructure {
  private final List<Element> myChildren = new ArrayList<>();

  public JasmineFileStructure(@NotNull JSFile jsFile) {
    super(jsFile);
  }

  @NotNull
  @Override
  public List<Element> getChildren() {
    return Collections.unmodifiableList(myChildren);
  }

  void addChild(@NotNull Element element) {
    myChildren.add(element);
  }

  /** The innermost suite or spec whose call holds the range: the names of its suites (a suite's own among them) and a spec's own. */
  @Nullable
  public JsTestElementPath findTestElementPath(@NotNull TextRange range) {
    List<String> suiteNames = new ArrayList<>();
    List<Element> level = myChildren;
    Element found = null;
    // Descends one level at a time, taking at each level the first element whose call contains the
    // range. Elements without a call are passed over.
    while (true) {
      Element inner = null;
      for (Element element : level) {
        PsiElement call = element.getEnclosingPsiElement();
        if (call != null && call.getTextRange().contains(range)) {
          inner = element;
          break;
        }
      }
      if (inner == null) break;
      // The previous match becomes an enclosing suite only once a deeper match is found, so the
      // innermost element's own name is not added here.
      if (found != null) suiteNames.add(found.getName());
      found = inner;
      level = inner.getChildren();
    }
    if (found == null) {
      return null;
    }
    // A suite's own name goes among the suite names, and its path has no test name; a spec's name
    // becomes the test name.
    if (found.isSuite()) {
      suiteNames.add(found.getName());
      return new JsTestElementPath(suiteNames, null, found.getEnclosingPsiElement());
    }
    return new JsTestElementPath(suiteNames, found.getName(), found.getEnclosingPsiElement());
  }

  /** A suite or spec. */
  public static class Element extends AbstractTestStructureElement<Element> {
    private final boolean mySuite;

    Element(@NotNull String name, @NotNull PsiElement call, boolean suite) {
      super(name, call);
      mySuite = suite;
    }

    public boolean isSuite() {
      return mySuite;
    }

    /**
     * Overridden so the builder in this package can add children; the base method's protected
     * access reaches only the base class's package.
     */
    @Override
    protected void addChild(@NotNull Element child) {
      super.addChild(child);
    }
  }
}

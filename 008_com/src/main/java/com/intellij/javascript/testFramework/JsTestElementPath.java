package com.intellij.javascript.testFramework;

import com.intellij.psi.PsiElement;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A suite or test of a test file: the names of its enclosing suites, the test's own name (none for a suite), its element. */
public class JsTestElementPath {
  private final List<String> mySuiteNames;
  private final String myTestName;
  private final PsiElement myTestElement;

  public JsTestElementPath(@NotNull List<String> suiteNames, @Nullable String testName, @NotNull PsiElement testElement) {
    // Copied, so later changes to the caller's list do not show here; the copy is unmodifiable and
    // rejects null names.
    mySuiteNames = List.copyOf(suiteNames);
    myTestName = testName;
    myTestElement = testElement;
  }

  @NotNull
  public List<String> getSuiteNames() {
    return mySuiteNames;
  }

  @Nullable
  public String getTestName() {
    return myTestName;
  }

  @NotNull
  public PsiElement getTestElement() {
    return myTestElement;
  }

  /** The suite names followed by the test's name. */
  @NotNull
  public List<String> getAllNames() {
    List<String> names = new ArrayList<>(mySuiteNames);
    // A suite's path has no test name, so only its suite names are listed.
    if (myTestName != null) names.add(myTestName);
    return names;
  }

  @Override
  public String toString() {
    // For suites "a" and "b" and test "c": "a > b > c".
    return String.join(" > ", getAllNames());
  }
}

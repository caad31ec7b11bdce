package com.intellij.lang.javascript.refactoring.extractMethod;

import com.intellij.lang.javascript.psi.JSBlockStatement;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSObjectLiteralExpression;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.openapi.util.Pass;
import com.intellij.psi.PsiElement;
import com.intellij.util.Consumer;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.List;

/** Introduces a function; here the scopes it may go into (from the innermost out) and the choice among them. */
public class JSExtractFunctionHandler {

  /** A place a function may be introduced into: a function's body, a class, an object literal or the file. */
  public static class IntroductionScope {
    private final PsiElement myParent;

    public IntroductionScope(PsiElement parent) {
      myParent = parent;
    }

    /** The element whose child the introduced function becomes. */
    public PsiElement getParent() {
      return myParent;
    }

    public boolean isClassContext() {
      return myParent instanceof JSClass;
    }

    @Override
    public String toString() {
      if (myParent instanceof JSClass) return "class " + ((JSClass)myParent).getName();
      // A block counts only as a function's body; a function with no name is shown as "anonymous
      // function".
      if (myParent instanceof JSBlockStatement && myParent.getParent() instanceof JSFunction) {
        String name = ((JSFunction)myParent.getParent()).getName();
        return name != null ? "function " + name : "anonymous function";
      }
      if (myParent instanceof JSObjectLiteralExpression) return "object literal";
      // Anything else, the file included.
      return "global";
    }
  }

  /** The scopes around the element, from the innermost out: functions' bodies, classes, object literals, then the file. */
  public List<IntroductionScope> findBases(PsiElement element) {
    List<IntroductionScope> scopes = new ArrayList<>();
    // The walk starts at the parent, so the element is never its own scope; a null element gives
    // an empty list.
    for (PsiElement e = element == null ? null : element.getParent(); e != null; e = e.getParent()) {
      if (e instanceof JSBlockStatement && e.getParent() instanceof JSFunction || e instanceof JSClass || e instanceof JSObjectLiteralExpression) {
        scopes.add(new IntroductionScope(e));
      }
      else if (e instanceof JSFile) {
        scopes.add(new IntroductionScope(e));
        // The file is always the last scope; nothing above it is added.
        break;
      }
    }
    return scopes;
  }

  /** The scope to introduce into: the only one, else the one chosen through the UI (the innermost suggested), handed to the callback. */
  public void chooseIntroductionScope(JSSignatureContext context,
                                      Consumer<IntroductionScope> callback,
                                      JSScopeSelectionUI scopeSelectionUI,
                                      String name) {
    List<IntroductionScope> scopes = context.getIntroductionScopes();
    // With no scope, the callback is never called.
    if (scopes.isEmpty()) return;
    if (scopes.size() == 1) {
      callback.consume(scopes.get(0));
      return;
    }
    // The first, innermost scope is the one suggested.
    scopeSelectionUI.select(scopes.get(0), ContainerUtil.map(scopes, JSScopeSelectionUI.ScopePresentation::new), new Pass<IntroductionScope>() {
      @Override
      public void pass(IntroductionScope scope) {
        callback.consume(scope);
      }
    });
  }
}

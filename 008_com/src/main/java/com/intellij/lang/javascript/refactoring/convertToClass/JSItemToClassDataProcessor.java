package com.intellij.lang.javascript.refactoring.convertToClass;

import com.intellij.lang.javascript.psi.JSArgumentList;
import com.intellij.lang.javascript.psi.JSAssignmentExpression;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.lang.javascript.psi.JSObjectLiteralExpression;
import com.intellij.lang.javascript.psi.JSProperty;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.usageView.UsageInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the usages of a constructor function give the class made of it: the members they define (on the prototype or on the
 * function itself) and the inheritance they write.
 */
class JSItemToClassDataProcessor {
  @NotNull private final JSFunction myFunction;
  @NotNull private final ConstructorFunction myConstructorFunction;
  @NotNull private InheritanceBuilder myInheritanceBuilder;

  /**
   * @param anchor where the class is written (null: in place of the function)
   * @param name   the class's name (null: the function's)
   */
  JSItemToClassDataProcessor(@NotNull JSFunction function, @Nullable PsiElement anchor, @Nullable String name) {
    myFunction = function;
    myConstructorFunction = new ConstructorFunction(name != null ? name : function.getName());
    // The builder starts with no usages, so getInheritanceBuilder never returns null before
    // prepareAndFindConflicts replaces it.
    myInheritanceBuilder = new InheritanceBuilder(function, List.of());
  }

  /**
   * Reads the usages (in the order given) and returns the member definitions that repeat an earlier one of the same name and side
   * (prototype or static), each with its member's name. The references that throw the function's instances define nothing.
   */
  @NotNull
  public List<Pair<String, UsageInfo>> prepareAndFindConflicts(@NotNull List<UsageInfo> usages, @NotNull List<JSReferenceExpression> usedAsError) {
    // Rebuilt from these usages on every call, replacing the one made in the constructor.
    myInheritanceBuilder = new InheritanceBuilder(myFunction, usages);
    List<Pair<String, UsageInfo>> conflicts = new ArrayList<>();
    // A static member is keyed with a "static " prefix, so "m" and "static m" never conflict, but
    // a second prototype "m" does.
    Set<String> defined = new HashSet<>();
    for (UsageInfo usage : usages) {
      PsiElement element = usage.getElement();
      // Usages whose element is not a reference define nothing and are skipped.
      if (!(element instanceof PsiReference)) continue;
      PsiReference top = ClassInheritanceNode.getTopReference((PsiReference)element);
      if (!(top instanceof JSReferenceExpression)) continue;
      // The element is the reference to the function itself; top is the outermost reference
      // holding it.
      for (Pair<String, Boolean> member : definedMembers((JSReferenceExpression)element, (JSReferenceExpression)top)) {
        // A set's add returns false for a repeat, so the first definition of a name is never a
        // conflict; each later one is reported with its own usage.
        if (!defined.add((member.getSecond() ? "static " : "") + member.getFirst())) conflicts.add(Pair.create(member.getFirst(), usage));
      }
    }
    return conflicts;
  }

  @NotNull
  public InheritanceBuilder getInheritanceBuilder() {
    return myInheritanceBuilder;
  }

  @NotNull
  public ConstructorFunction getConstructorFunction() {
    return myConstructorFunction;
  }

  /** The members (name, whether static) that the usage defines: "F.prototype.m = ", "F.m = ", "F.prototype = {...}", Object.define*. */
  @NotNull
  private static List<Pair<String, Boolean>> definedMembers(@NotNull JSReferenceExpression usage, @NotNull JSReferenceExpression top) {
    List<Pair<String, Boolean>> result = new ArrayList<>();
    JSAssignmentExpression assignment = ClassInheritanceNode.findParentAssignment(top);
    // True when the usage qualifies ".prototype", as in F.prototype.
    boolean onPrototype = usage.getParent() instanceof JSReferenceExpression &&
                          "prototype".equals(((JSReferenceExpression)usage.getParent()).getReferenceName());
    if (assignment != null) {
      // With no qualifier after the function's name, no member is named.
      if (top == usage) return result;
      // Only an object literal's named properties count; any other right operand defines nothing.
      if (onPrototype && top == usage.getParent()) {
        // F.prototype = {a: ..., b: ...}
        if (assignment.getROperand() instanceof JSObjectLiteralExpression) {
          for (JSProperty property : ((JSObjectLiteralExpression)assignment.getROperand()).getProperties()) {
            if (property.getName() != null) result.add(Pair.create(property.getName(), false));
          }
        }
        return result;
      }
      // In F.prototype.m the member is the grandparent; in F.m it is the parent, and that member
      // is static.
      PsiElement member = onPrototype ? usage.getParent().getParent() : usage.getParent();
      if (member instanceof JSReferenceExpression && ((JSReferenceExpression)member).getReferenceName() != null) {
        result.add(Pair.create(((JSReferenceExpression)member).getReferenceName(), !onPrototype));
      }
      return result;
    }
    PsiElement parent = top.getParent();
    // Only the function or F.prototype passed directly as an argument counts.
    if (parent instanceof JSArgumentList && parent.getParent() instanceof JSCallExpression && (top == usage || onPrototype && top == usage.getParent())) {
      JSCallExpression call = (JSCallExpression)parent.getParent();
      JSExpression[] arguments = call.getArguments();
      // The name comes from the second argument, so the target must be the first.
      if (arguments.length < 2 || arguments[0] != top) return result;
      // Only a string literal name counts; a computed name defines nothing.
      if (ClassInheritanceNode.checkForObjectMethod(call.getMethodExpression(), Set.of("defineProperty")) &&
          arguments[1] instanceof JSLiteralExpression && ((JSLiteralExpression)arguments[1]).getValue() instanceof String) {
        result.add(Pair.create((String)((JSLiteralExpression)arguments[1]).getValue(), !onPrototype));
      }
      else if (ClassInheritanceNode.checkForObjectMethod(call.getMethodExpression(), Set.of("defineProperties")) &&
               arguments[1] instanceof JSObjectLiteralExpression) {
        for (JSProperty property : ((JSObjectLiteralExpression)arguments[1]).getProperties()) {
          if (property.getName() != null) result.add(Pair.create(property.getName(), !onPrototype));
        }
      }
    }
    return result;
  }

  /** The class the constructor function becomes. */
  static class ConstructorFunction {
    @Nullable private final String myFunctionName;

    ConstructorFunction(@Nullable String functionName) {
      myFunctionName = functionName;
    }

    /** The name of the class (the function's or the one chosen). */
    @Nullable
    public String getFunctionName() {
      return myFunctionName;
    }
  }
}

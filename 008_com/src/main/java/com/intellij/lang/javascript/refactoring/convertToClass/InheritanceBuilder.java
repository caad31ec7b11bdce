package com.intellij.lang.javascript.refactoring.convertToClass;

import com.intellij.lang.javascript.psi.JSArgumentList;
import com.intellij.lang.javascript.psi.JSAssignmentExpression;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSDefinitionExpression;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSNamedElementBase;
import com.intellij.lang.javascript.psi.JSNewExpression;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.usageView.UsageInfo;
import com.intellij.util.ArrayUtil;
import com.intellij.util.containers.ContainerUtil;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The inheritance a constructor function's usages write: its ancestor ("F.prototype = Object.create(A.prototype)",
 * "F.prototype = new A()", "util.inherits(F, A)") and its descendants (the same with F in A's place).
 */
class InheritanceBuilder {
  /**
   * Insertion order follows the usages. Keys are the naming places, so the same ancestor named
   * twice gives two entries.
   */
  private final Map<JSExpression, JSNamedElementBase> myAllAncestors = new LinkedHashMap<>();
  private final Set<JSFunction> myDescendants = new LinkedHashSet<>();
  @Nullable private JSFunction myAncestor;

  InheritanceBuilder(@NotNull JSFunction function, @NotNull List<UsageInfo> usages) {
    for (UsageInfo usage : usages) {
      PsiElement element = usage.getElement();
      if (!(element instanceof PsiReference)) continue;
      // The cases below take the top reference to be "F.prototype" (whose qualifier is the usage)
      // or the usage F itself.
      PsiReference top = ClassInheritanceNode.getTopReference((PsiReference)element);
      if (!(top instanceof JSReferenceExpression)) continue;
      JSReferenceExpression topReference = (JSReferenceExpression)top;
      PsiElement parent = topReference.getParent();
      // F.prototype here is the target of an assignment, not a read.
      if (parent instanceof JSDefinitionExpression && isPrototypeOf(topReference, element) &&
          parent.getParent() instanceof JSAssignmentExpression) {
        // F.prototype = Object.create(A.prototype) or new A()
        addAncestor(ancestorOfValue(((JSAssignmentExpression)parent.getParent()).getROperand()));
      }
      else if (parent instanceof JSArgumentList && parent.getParent() instanceof JSCallExpression) {
        JSCallExpression call = (JSCallExpression)parent.getParent();
        JSExpression[] arguments = call.getArguments();
        // Only calls with exactly two arguments count; other counts are ignored.
        if (ClassInheritanceNode.isNodeJSInheritsCall(call) && arguments.length == 2) {
          // util.inherits(F, A) or util.inherits(D, F)
          if (arguments[0] == topReference) addAncestor(arguments[1]);
          else if (arguments[1] == topReference) addDescendant(arguments[0]);
        }
        else if (isPrototypeOf(topReference, element) && ancestorOfValue(call) == element) {
          // D.prototype = Object.create(F.prototype)
          addDescendant(assignedPrototypeOwner(call));
        }
      }
      else if (parent instanceof JSNewExpression && ((JSNewExpression)parent).getMethodExpression() == topReference) {
        // D.prototype = new F()
        addDescendant(assignedPrototypeOwner((JSExpression)parent));
      }
    }
    // F never counts as its own descendant.
    myDescendants.remove(function);
  }

  /** The ancestor's function (of the first ancestor written), or null. */
  @Nullable
  public JSFunction getAncestor() {
    return myAncestor;
  }

  /** The functions whose ancestor the function is. */
  @NotNull
  public Set<JSFunction> getDescendants() {
    return myDescendants;
  }

  /** Each place that names an ancestor, with the declaration named there (more than one: the ancestor is ambiguous). */
  @NotNull
  public Map<JSExpression, JSNamedElementBase> getAllAncestors() {
    return myAllAncestors;
  }

  private void addAncestor(@Nullable JSExpression ancestor) {
    if (!(ancestor instanceof JSReferenceExpression)) return;
    PsiElement declaration = ((JSReferenceExpression)ancestor).resolve();
    if (declaration instanceof JSNamedElementBase) myAllAncestors.put(ancestor, (JSNamedElementBase)declaration);
    // The first resolved function wins, and later ancestors appear only in the map. If the first
    // resolves to no function, a later one may still set it.
    if (myAncestor == null) myAncestor = toFunction(declaration);
  }

  private void addDescendant(@Nullable JSExpression descendant) {
    // Unresolved descendants, and descendants that are not functions, are dropped.
    JSFunction function = descendant instanceof JSReferenceExpression ? toFunction(((JSReferenceExpression)descendant).resolve()) : null;
    ContainerUtil.addIfNotNull(myDescendants, function);
  }

  /** "A" of the value "Object.create(A.prototype)" or "new A()", else null. */
  @Nullable
  private static JSExpression ancestorOfValue(@Nullable JSExpression value) {
    if (value instanceof JSNewExpression) return ((JSNewExpression)value).getMethodExpression();
    // Only a call whose method checkForObjectMethod accepts for "create" counts.
    if (value instanceof JSCallExpression &&
        ClassInheritanceNode.checkForObjectMethod(((JSCallExpression)value).getMethodExpression(), ContainerUtil.set("create"))) {
      // The first argument is used; with no arguments this is null and nothing matches.
      JSExpression prototype = ArrayUtil.getFirstElement(((JSCallExpression)value).getArguments());
      if (prototype instanceof JSReferenceExpression && "prototype".equals(((JSReferenceExpression)prototype).getReferenceName())) {
        return ((JSReferenceExpression)prototype).getQualifier();
      }
    }
    return null;
  }

  /** "D" of "D.prototype = value", else null. */
  @Nullable
  private static JSExpression assignedPrototypeOwner(@NotNull JSExpression value) {
    // The value must be the direct right-hand side of the assignment; any other parent yields
    // null.
    if (!(value.getParent() instanceof JSAssignmentExpression)) return null;
    JSDefinitionExpression definition = ((JSAssignmentExpression)value.getParent()).getDefinitionExpression();
    JSExpression target = definition == null ? null : definition.getExpression();
    if (target instanceof JSReferenceExpression && "prototype".equals(((JSReferenceExpression)target).getReferenceName())) {
      return ((JSReferenceExpression)target).getQualifier();
    }
    return null;
  }

  /** Whether the reference is "F.prototype" on the usage F. */
  private static boolean isPrototypeOf(@NotNull JSReferenceExpression reference, @NotNull PsiElement usage) {
    return "prototype".equals(reference.getReferenceName()) && reference.getQualifier() == usage;
  }

  @Nullable
  private static JSFunction toFunction(@Nullable PsiElement declaration) {
    if (declaration instanceof JSFunction) return (JSFunction)declaration;
    // "var F = function() {}" counts as the function F.
    if (declaration instanceof JSVariable && ((JSVariable)declaration).getInitializer() instanceof JSFunction) {
      return (JSFunction)((JSVariable)declaration).getInitializer();
    }
    return null;
  }
}

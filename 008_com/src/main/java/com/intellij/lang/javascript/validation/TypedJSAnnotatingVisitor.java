package com.intellij.lang.javascript.validation;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.lang.annotation.AnnotationHolder;
import com.intellij.lang.javascript.JSBundle;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSFunctionExpression;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.lang.javascript.psi.JSParameterListElement;
import com.intellij.lang.javascript.psi.ecmal4.JSReferenceList;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeListOwner;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiPolyVariantReference;
import com.intellij.psi.PsiReference;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The annotating visitor of the typed dialects: to the plain checks it adds the checks of declarations a dialect with types
 * has rules for, each a hook the dialect's visitor fills in: functions (getters against their setters, setters, rest
 * parameters, constructors through the constructor checker), classes (their extends/implements references, then the members
 * they must implement and the members they override) and the references of string literals (and of what a dialect passes,
 * such as comments), each unresolved one an error with the dialect's fixes.
 */
public abstract class TypedJSAnnotatingVisitor extends JSAnnotatingVisitor {
  protected TypedJSAnnotatingVisitor(@NotNull PsiElement psiElement, @NotNull AnnotationHolder holder) {
    super(psiElement, holder);
  }

  /** The checker of the dialect's constructors. */
  @NotNull
  protected JSConstructorChecker createConstructorChecker() {
    // Returns a new checker for each constructor visited. It reports through this visitor's
    // problem reporter, so its problems sit with the others found here.
    return new JSConstructorChecker(myProblemReporter);
  }

  @Override
  public void visitJSFunctionDeclaration(JSFunction node) {
    super.visitJSFunctionDeclaration(node);
    // The plain checks run first, then the typed ones on the same function.
    checkFunctionDeclaration(node);
  }

  @Override
  public void visitJSFunctionExpression(JSFunctionExpression node) {
    super.visitJSFunctionExpression(node);
    checkFunctionDeclaration(node);
  }

  /** The checks of a function: its rest parameter's type, a constructor's rules, a getter and a setter against each other. */
  protected void checkFunctionDeclaration(@NotNull JSFunction node) {
    // Every rest parameter is checked on its own, not only the last one.
    for (JSParameterListElement parameter : node.getParameters()) {
      if (parameter.isRest()) validateRestParameterType(parameter);
    }
    // The branches exclude each other in this order: a constructor is never checked as a getter or
    // setter.
    if (node.isConstructor()) {
      createConstructorChecker().checkConstructor(node);
    }
    else if (node.isGetProperty()) {
      // A getter is validated even with no setter of its name (setter null). Its type is its
      // declared return type, which may be null.
      validateGetter(node, findAccessorPair(node, false), node.getReturnType());
    }
    else if (node.isSetProperty()) {
      // The setter's return type is checked with or without a getter. The checks against the
      // getter run only when one is found.
      checkSetterReturnType(node);
      JSFunction getter = findAccessorPair(node, true);
      if (getter != null) {
        JSParameterListElement[] parameters = node.getParameters();
        // A setter written without parameters passes null for both the parameter and its type.
        JSParameterListElement parameter = parameters.length > 0 ? parameters[0] : null;
        validateSetter(node, getter, parameter, parameter != null ? parameter.getJSType() : null, getter.getReturnType());
      }
    }
  }

  /** The getter (or the setter) of the same name beside the accessor, or null. */
  @Nullable
  private static JSFunction findAccessorPair(@NotNull JSFunction accessor, boolean getter) {
    String name = accessor.getName();
    PsiElement parent = accessor.getParent();
    // A nameless accessor, or one without a parent, has no pair.
    if (name == null || parent == null) return null;
    // Only siblings under the same parent are searched, so an accessor in a parent class is not
    // found. The first match wins.
    for (PsiElement child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child == accessor || !(child instanceof JSFunction)) continue;
      JSFunction function = (JSFunction)child;
      // Static and instance accessors of one name are separate properties, so they pair only when
      // both are static or both are not.
      if (name.equals(function.getName()) && (getter ? function.isGetProperty() : function.isSetProperty()) &&
          isStatic(function) == isStatic(accessor)) {
        return function;
      }
    }
    return null;
  }

  private static boolean isStatic(@NotNull JSAttributeListOwner owner) {
    JSAttributeList list = owner.getAttributeList();
    // No attribute list means no modifiers, so not static.
    return list != null && list.hasModifier(JSAttributeList.ModifierType.STATIC);
  }

  /** A setter with a declared return type. */
  protected abstract void checkSetterReturnType(@NotNull JSFunction function);

  protected abstract void validateSetter(@NotNull JSFunction setter, @NotNull JSFunction getter, JSParameterListElement param,
                                         JSType setterType, JSType retType);

  protected abstract void validateGetter(@NotNull JSFunction getter, @Nullable JSFunction setter, JSType type);

  /** The type of a rest parameter (it must be an array). */
  protected abstract void validateRestParameterType(JSParameterListElement parameter);

  /** A getter and a setter of one property must have the same access: the first's access modifier is marked otherwise. */
  protected void checkAccessorAccessTypeMatch(@NotNull JSFunction accessor, @NotNull JSFunction pair, @NotNull String messageKey) {
    JSAttributeList list = accessor.getAttributeList();
    JSAttributeList pairList = pair.getAttributeList();
    // A missing attribute list counts as public. So an accessor with no list matches one marked
    // public.
    JSAttributeList.AccessType access = list != null ? list.getAccessType() : JSAttributeList.AccessType.PUBLIC;
    JSAttributeList.AccessType pairAccess = pairList != null ? pairList.getAccessType() : JSAttributeList.AccessType.PUBLIC;
    if (access == pairAccess) return;
    // The error goes on the name where there is one, else on the whole function.
    PsiElement place = accessor.getNameIdentifier();
    myProblemReporter.registerGenericError(place != null ? place : accessor, JSBundle.message(messageKey));
  }

  @Override
  public void visitJSClass(JSClass node) {
    super.visitJSClass(node);
    // The compound assignment still calls each check after a failure, so every bad reference of
    // both lists is reported, not just the first.
    boolean referencesValid = true;
    JSReferenceList extendsList = node.getExtendsList();
    if (extendsList != null) {
      for (JSExpression expression : extendsList.getExpressions()) {
        // A non-reference expression, or one that resolves to something other than a class, is
        // passed as null. The dialect decides what that means.
        PsiElement resolved = expression instanceof JSReferenceExpression ? ((JSReferenceExpression)expression).resolve() : null;
        referencesValid &= checkExtendsRef(node, resolved instanceof JSClass ? (JSClass)resolved : null, expression);
      }
    }
    JSReferenceList implementsList = node.getImplementsList();
    if (implementsList != null) {
      for (JSExpression expression : implementsList.getExpressions()) {
        referencesValid &= checkImplementsRef(node, expression);
      }
    }
    // the members are checked against the parents only where the parents' references are valid
    if (!referencesValid) return;
    // An anonymous client with no overrides, so its default reporting applies.
    checkImplementedMethods(node, new ErrorReportingClient() {});
    // Implemented members are checked before overridden ones.
    checkOverriddenMethods(node);
  }

  /** Whether the class's extends reference (to the referenced class, null where it names none) is valid. */
  protected abstract boolean checkExtendsRef(JSClass jsClass, JSClass referencedClass, JSExpression expr);

  protected abstract boolean checkImplementsRef(JSClass jsClass, JSExpression expr);

  /** The members of the class's parents it does not implement. */
  protected abstract void checkImplementedMethods(@NotNull JSClass jsClass, ErrorReportingClient reportingClient);

  /** The class's members whose types do not fit the members of its parents they override. */
  protected abstract void checkOverriddenMethods(@NotNull JSClass aClass);

  /** How a type or signature problem at the element is shown. */
  protected abstract ProblemHighlightType getHighlightTypeForTypeOrSignatureProblem(@NotNull PsiElement node);

  @Override
  public void visitJSLiteralExpression(JSLiteralExpression node) {
    super.visitJSLiteralExpression(node);
    // Every literal is checked, not only strings; the dialect's checkReferences decides what
    // counts.
    checkReferences(node);
  }

  /** Checks the element's references; false where they are not checked here. */
  protected boolean checkReferences(@NotNull PsiElement element) {
    // Always true here: references are checked and marked as errors. Overrides may answer false.
    checkReferences(element, ProblemHighlightType.ERROR);
    return true;
  }

  /**
   * Marks each reference of the element that is not soft and resolves to nothing, with the dialect's fixes for it; the element's
   * references at one place are taken as one, as the host takes them (findReferenceAt): one of them that resolves, or all soft,
   * answers for the place, which is marked once.
   */
  protected void checkReferences(@NotNull PsiElement element, @NotNull ProblemHighlightType type) {
    // Ranges already handled. References sharing a range are marked at most once.
    java.util.Set<com.intellij.openapi.util.TextRange> checked = new java.util.HashSet<>();
    for (PsiReference each : element.getReferences()) {
      // The reference found at the start offset stands for the place and may not be each itself.
      // Where none is found, nothing is marked.
      PsiReference reference = element.findReferenceAt(each.getRangeInElement().getStartOffset());
      // The range is added before the soft test, so a soft reference also marks its range as seen.
      if (reference == null || !checked.add(reference.getRangeInElement()) || reference.isSoft()) continue;
      // A poly-variant reference counts as resolved when multiResolve gives any result at all; the
      // results' validity is not checked.
      boolean resolved = reference instanceof PsiPolyVariantReference
                         ? ((PsiPolyVariantReference)reference).multiResolve(false).length > 0
                         : reference.resolve() != null;
      if (resolved) continue;
      String message = JSBundle.message("javascript.unresolved.file.or.dir.reference", reference.getCanonicalText());
      LocalQuickFix[] fixes = getQuickFixesForReferenceProblem(reference, message);
      // The range is relative to the element, so only the reference's text is marked. A null fix
      // array becomes an empty one.
      myProblemReporter.registerProblem(element, reference.getRangeInElement(), message, type,
                                        fixes != null ? fixes : LocalQuickFix.EMPTY_ARRAY);
    }
  }

  /** The fixes offered for an unresolved reference (null: none). */
  @Nullable
  protected LocalQuickFix[] getQuickFixesForReferenceProblem(@NotNull PsiReference ref, @Nullable String message) {
    // No fixes by default.
    return null;
  }
}

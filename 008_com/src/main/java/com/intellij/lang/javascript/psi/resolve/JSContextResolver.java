package com.intellij.lang.javascript.psi.resolve;

import com.intellij.lang.javascript.psi.JSAssignmentExpression;
import com.intellij.lang.javascript.psi.JSDefinitionExpression;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSObjectLiteralExpression;
import com.intellij.lang.javascript.psi.JSProperty;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSThisExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.types.JSContext;
import com.intellij.lang.javascript.psi.types.JSNamedTypeFactory;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What "this" stands for where it is written.
 */
public final class JSContextResolver {
  private JSContextResolver() { }

  /**
   * The element that gives "this" its value: the class of a member (a method, or the function of a CoffeeScript class's
   * property), else the nearest function that is not an arrow
   * function (arrow functions keep the "this" of their context), else the file.
   */
  @Nullable
  public static PsiElement findContextElement(@NotNull JSThisExpression thisExpression) {
    // The walk starts at the parent, and the first class, non-arrow function or file met wins. For
    // a function nested in a method, the nested function is returned and the class is never
    // reached.
    for (PsiElement element = thisExpression.getParent(); element != null; element = element.getParent()) {
      if (element instanceof JSClass) return element;
      if (element instanceof JSFunction && !((JSFunction)element).isArrowFunction()) {
        // A function written as a property's value sits one level below the property, so the
        // property is stepped over to test whether a class holds it.
        PsiElement parent = element.getParent() instanceof JSProperty ? element.getParent().getParent() : element.getParent();
        return parent instanceof JSClass ? parent : element;
      }
      if (element instanceof PsiFile) return element;
    }
    // Reached only when no file lies above the expression.
    return null;
  }

  /**
   * The type of "this" inside a function outside classes: the instances of X for a function assigned to
   * X.prototype.name, the object literal that holds the function as a property's value; null when nothing tells.
   */
  @Nullable
  public static JSType resolveContext(@NotNull JSThisExpression thisExpression) {
    PsiElement context = findContextElement(thisExpression);
    // Only a plain function can tell more; a class or a file gives null here.
    if (!(context instanceof JSFunction)) return null;
    PsiElement parent = context.getParent();
    if (parent instanceof JSAssignmentExpression) {
      JSDefinitionExpression definition = ((JSAssignmentExpression)parent).getDefinitionExpression();
      JSExpression assigned = definition != null ? definition.getExpression() : null;
      if (assigned instanceof JSReferenceExpression) {
        JSExpression prototype = ((JSReferenceExpression)assigned).getQualifier();
        // Needs the exact shape X.prototype.name: "X.prototype.m = function(){}" gives X, while
        // "X.m = function(){}" gives nothing.
        if (prototype instanceof JSReferenceExpression && "prototype".equals(((JSReferenceExpression)prototype).getReferenceName())) {
          JSExpression owner = ((JSReferenceExpression)prototype).getQualifier();
          if (owner instanceof JSReferenceExpression) {
            JSTypeSource source = JSTypeSourceFactory.createTypeSource(thisExpression, false);
            // The type is named by the owner's text as written, so for "a.B.prototype.m" it is the
            // instances of "a.B".
            return JSNamedTypeFactory.createType(owner.getText(), source, JSContext.INSTANCE);
          }
        }
      }
    }
    // A function that is the value of an object literal's property sees that literal as "this".
    if (parent instanceof JSProperty && parent.getParent() instanceof JSObjectLiteralExpression) {
      return JSResolveUtil.getExpressionJSType((JSObjectLiteralExpression)parent.getParent());
    }
    return null;
  }
}

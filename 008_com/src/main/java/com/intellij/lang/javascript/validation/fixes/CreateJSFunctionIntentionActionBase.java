package com.intellij.lang.javascript.validation.fixes;

import com.intellij.codeInsight.template.Template;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.JSBundle;
import com.intellij.lang.javascript.dialects.JSLanguageFeature;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base of the fixes that create a function or method for an unresolved name: the declaration is written as name, parameters,
 * return type (in typed dialects) and body, each part by the subclass.
 */
public abstract class CreateJSFunctionIntentionActionBase extends BaseCreateFix {
  private final String myName;
  private final String myIntentionNameKey;
  /** Whether what is created is a function-valued property (of an object literal) rather than a function. */
  protected boolean myIsProperty;

  protected CreateJSFunctionIntentionActionBase(String name, String intentionNameKey) {
    myName = name;
    myIntentionNameKey = intentionNameKey;
  }

  @NotNull
  @Override
  public String getName() {
    return JSBundle.message(myIntentionNameKey, myName);
  }

  @NotNull
  @Override
  public String getFamilyName() {
    return JSBundle.message("javascript.create.function.intention.family");
  }

  @Override
  protected void buildTemplate(Template template, JSReferenceExpression referenceExpression, boolean isStaticContext,
                               @NotNull PsiElement anchorParent) {
    // An access modifier is written only when the anchor lies inside a class.
    PsiElement clazz = findClass(anchorParent);
    if (clazz instanceof JSClass) addAccessModifier(template, referenceExpression, isStaticContext, (JSClass)clazz);
    // The reference text is preferred, and the given name is used only when there is no reference.
    String name = referenceExpression != null ? referenceExpression.getText() : myName;
    writeFunctionAndName(template, name, anchorParent, clazz, referenceExpression);
    template.addTextSegment("(");
    // Parameters are derived only from a reference. Without one the list stays "()".
    if (referenceExpression != null) addParameters(template, referenceExpression, anchorParent);
    template.addTextSegment(")");
    // A return type is written only for a reference in a dialect with types. It follows the ")" as
    // ": type".
    if (referenceExpression != null && DialectDetector.hasFeature(anchorParent, JSLanguageFeature.TYPES)) {
      template.addTextSegment(":");
      addReturnType(template, referenceExpression, anchorParent);
    }
    template.addTextSegment(" {");
    // The subclass writes the body. Without a reference the body is an empty line holding the end
    // variable, so the caret ends inside the braces.
    if (referenceExpression != null) {
      addBody(template, referenceExpression, anchorParent);
    }
    else {
      template.addTextSegment("\n");
      template.addEndVariable();
      template.addTextSegment("\n");
    }
    template.addTextSegment("}");
  }

  /**
   * Writes everything before "(": the keyword or property form, and the name.
   */
  protected abstract void writeFunctionAndName(Template template, String createdMethodName, @NotNull PsiElement anchorParent,
                                               @Nullable PsiElement clazz, JSReferenceExpression incompleteReference);

  /**
   * Writes what goes between "(" and ")".
   */
  protected abstract void addParameters(Template template, JSReferenceExpression methodExpression, @NotNull PsiElement anchorParent);

  /**
   * Writes what follows ":". It is called only in dialects with types.
   */
  protected abstract void addReturnType(Template template, JSReferenceExpression methodExpression, @NotNull PsiElement anchorParent);

  /**
   * Writes what goes between "{" and "}", including line breaks.
   */
  protected abstract void addBody(Template template, JSReferenceExpression refExpr, @NotNull PsiElement anchorParent);
}

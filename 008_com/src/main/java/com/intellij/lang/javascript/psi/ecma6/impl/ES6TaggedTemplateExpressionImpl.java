/*
 * Models a tagged template such as tag`a${x}b` as a call. The tag expression is the callee and the
 * template literal supplies the arguments. The argument types follow the JS runtime rule: first a
 * TemplateStringsArray for the literal parts, then one type for each ${} substitution. Children
 * are found by element type rather than by position.
 */
package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.JSStubElementTypes;
import com.intellij.lang.javascript.psi.JSCallLikeExpressionCommon;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.ecma6.ES6TaggedTemplateExpression;
import com.intellij.lang.javascript.psi.ecma6.JSStringTemplateExpression;
import com.intellij.lang.javascript.psi.impl.JSExpressionImpl;
import com.intellij.lang.javascript.psi.types.JSLazyExpressionType;
import com.intellij.lang.javascript.psi.types.JSNamedTypeFactory;
import com.intellij.lang.javascript.psi.types.JSTypeContext;
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.containers.ContainerUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ES6TaggedTemplateExpressionImpl extends JSExpressionImpl implements ES6TaggedTemplateExpression, JSCallLikeExpressionCommon {
  public ES6TaggedTemplateExpressionImpl(IElementType elementType) {
    super(elementType);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof JSElementVisitor) {
      ((JSElementVisitor)visitor).visitES6TaggedTemplateExpression(this);
    }
    else {
      super.accept(visitor);
    }
  }

  @Override
  public JSExpression getTag() {
    // Takes a child whose type is in the expression set and casts it to JSExpression; the result
    // is null when no such child exists.
    return (JSExpression)findPsiChildByType(JSElementTypes.EXPRESSIONS);
  }

  @Override
  public JSStringTemplateExpression getTemplateExpression() {
    // Null while the template is missing, for example in incomplete code; callers below check for
    // this case.
    return (JSStringTemplateExpression)findPsiChildByType(JSStubElementTypes.STRING_TEMPLATE_EXPRESSION);
  }

  @Override
  @NotNull
  public List<JSType> getArgumentTypes(boolean contextual) {
    // For tag`a${x}b${y}` the list is [TemplateStringsArray, type of x, type of y]; with no
    // substitutions, or no template, it holds only the first entry.
    List<JSType> result = ContainerUtil.newSmartList();
    result.add(createTemplateStringsArrayType(this));
    JSExpression[] arguments = getTaggedArguments(this);
    if (arguments.length > 0) {
      // Each argument type comes from JSLazyExpressionType, and the contextual flag is passed
      // through unchanged.
      result.addAll(JSLazyExpressionType.mapAsArguments(arguments, contextual));
    }
    return result;
  }

  @NotNull
  public static JSExpression[] getTaggedArguments(@NotNull final ES6TaggedTemplateExpression ref) {
    JSStringTemplateExpression templateLiteral = ref.getTemplateExpression();
    // A missing template gives an empty array rather than null, so callers can always iterate over
    // the result.
    return templateLiteral != null ? templateLiteral.getArguments() : JSExpression.EMPTY_ARRAY;
  }

  @Override
  @Nullable
  public JSExpression getMethodExpression() {
    // Exposing the tag as the method expression lets call-like code resolve the callee the same
    // way it does for ordinary calls.
    return getTag();
  }

  @NotNull
  public static JSType createTemplateStringsArrayType(@NotNull PsiElement context) {
    // The type is referred to by name and resolved in the type context, with its source anchored
    // at the given element.
    return JSNamedTypeFactory.createType("TemplateStringsArray", JSTypeSourceFactory.createTypeSource(context, true),
                                         JSTypeContext.INSTANCE);
  }
}

package com.intellij.javascript;

import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSArgumentList;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFunctionItem;
import com.intellij.lang.javascript.psi.JSNewExpression;
import com.intellij.lang.javascript.psi.JSParameterItem;
import com.intellij.lang.javascript.psi.JSParameterListElement;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.types.JSTypeSubstitutor;
import com.intellij.lang.parameterInfo.CreateParameterInfoContext;
import com.intellij.lang.parameterInfo.ParameterInfoHandler;
import com.intellij.lang.parameterInfo.ParameterInfoUIContext;
import com.intellij.lang.parameterInfo.UpdateParameterInfoContext;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Parameter info of JavaScript calls (codeInsight.parameterInfo): the functions the call at the caret may call, each shown as its
 * parameters with the one the caret is at highlighted; how one parameter of a signature reads ("...rest", "name?: type").
 */
public class JSParameterInfoHandler implements ParameterInfoHandler<JSArgumentList, JSFunctionWithSubstitutor> {
  /** The parameter as a signature shows it: its name (with "..." when rest, "?" when optional) and its type, with the type arguments applied. */
  @NotNull
  public static String getSignatureForParameter(@NotNull JSParameterItem parameter, @Nullable JSTypeSubstitutor typeSubstitutor) {
    StringBuilder text = new StringBuilder();
    if (parameter.isRest()) text.append("...");
    text.append(parameter.getName());
    // A rest parameter never gets "?": it shows "...args", not "...args?".
    if (parameter.isOptional() && !parameter.isRest()) text.append('?');
    JSType type = JSTypeUtils.applyGenericArguments(parameter.getSimpleType(), typeSubstitutor);
    // With no type the parameter shows its name alone: "x" rather than "x: number".
    if (type != null) text.append(": ").append(type.getTypeText());
    return text.toString();
  }

  /** The argument list around the offset (between its parentheses) whose call has signatures to show. */
  @Nullable
  @Override
  public JSArgumentList findElementForParameterInfo(@NotNull CreateParameterInfoContext context) {
    if (skipTypeScript() && DialectDetector.isTypeScript(context.getFile())) return null;
    // findElementAt may give null, and findArgumentList accepts that.
    JSArgumentList argumentList = findArgumentList(context.getFile().findElementAt(context.getOffset()), context.getOffset());
    if (argumentList == null) return null;
    Stream<JSFunctionWithSubstitutor> signatures = fillSignaturesForArgumentList(context, argumentList);
    if (signatures == null) return null;
    Object[] items = signatures.toArray();
    // No signatures means no hint at all.
    if (items.length == 0) return null;
    context.setItemsToShow(items);
    return argumentList;
  }

  @Nullable
  private static JSArgumentList findArgumentList(@Nullable PsiElement leaf, int offset) {
    // Goes outward from the leaf, which itself counts when it is a list, so the innermost list
    // around the offset wins.
    for (JSArgumentList list = PsiTreeUtil.getParentOfType(leaf, JSArgumentList.class, false); list != null;
         list = PsiTreeUtil.getParentOfType(list, JSArgumentList.class)) {
      // The offset must be after "(" and before the end. In "f(a)", starting at 1, offsets 2 and 3
      // qualify. An unclosed list still being typed ("f(a") also counts at its end.
      if (offset > list.getTextRange().getStartOffset() &&
          (offset < list.getTextRange().getEndOffset() || !list.getText().endsWith(")"))) {
        return list;
      }
    }
    return null;
  }

  /**
   * The functions the call of the argument list resolves to (a class's constructor for "new C(...)"), with no substitution; null when
   * the callee resolves to no function.
   */
  @Nullable
  protected Stream<JSFunctionWithSubstitutor> fillSignaturesForArgumentList(CreateParameterInfoContext context, @NotNull JSArgumentList argList) {
    PsiElement call = argList.getParent();
    if (!(call instanceof JSCallExpression)) return null;
    JSExpression callee = ((JSCallExpression)call).getMethodExpression();
    if (!(callee instanceof JSReferenceExpression)) return null;
    // Keeps the resolve order and drops a function that several results give.
    Set<JSFunctionItem> functions = new LinkedHashSet<>();
    for (ResolveResult result : ((JSReferenceExpression)callee).multiResolve(false)) {
      PsiElement element = result.getElement();
      // "new C(...)" shows C's constructor. A class without one is dropped by the check below.
      if (element instanceof JSClass && call instanceof JSNewExpression) element = ((JSClass)element).getConstructor();
      if (element instanceof JSFunctionItem) functions.add((JSFunctionItem)element);
    }
    if (functions.isEmpty()) return null;
    List<JSFunctionWithSubstitutor> result = new ArrayList<>();
    // No generic arguments are applied here. Overriders may return substituted signatures.
    for (JSFunctionItem function : functions) result.add(new JSFunctionWithSubstitutor(function, JSTypeSubstitutor.EMPTY));
    return result.stream();
  }

  /** Whether TypeScript files are left to TypeScript's own handler. */
  protected boolean skipTypeScript() {
    return true;
  }

  @Override
  public void showParameterInfo(@NotNull JSArgumentList element, @NotNull CreateParameterInfoContext context) {
    // The hint is anchored at the list's start, its "(".
    context.showHint(element, element.getTextRange().getStartOffset(), this);
  }

  /** The current parameter: the number of commas of the argument list before the offset. */
  @Override
  public void updateParameterInfo(@NotNull JSArgumentList argumentList, @NotNull UpdateParameterInfoContext context) {
    // Counts only direct-child commas before the offset, so commas of nested calls do not count.
    // In "f(a, g(b, c)|)" the index is 1.
    int index = 0;
    for (PsiElement child = argumentList.getFirstChild(); child != null && child.getTextRange().getStartOffset() < context.getOffset();
         child = child.getNextSibling()) {
      if (child.getNode().getElementType() == JSTokenTypes.COMMA) index++;
    }
    context.setCurrentParameter(index);
  }

  /** The signature's parameters joined by ", " ("no parameters" for none), the current one highlighted (the rest one for all beyond it). */
  @Override
  public void updateUI(@NotNull JSFunctionWithSubstitutor p, @NotNull ParameterInfoUIContext context) {
    JSParameterListElement[] parameters = p.getFunctionItem().getParameters();
    StringBuilder text = new StringBuilder();
    // Both stay -1 when no parameter is current, for example when the caret is past a last
    // parameter that is not rest.
    int start = -1, end = -1;
    int current = context.getCurrentParameterIndex();
    for (int i = 0; i < parameters.length; i++) {
      if (i > 0) text.append(", ");
      // Past the end, the rest parameter stays highlighted. With (a, ...r) and current 3, r is
      // highlighted.
      boolean highlighted = i == current || i == parameters.length - 1 && current > i && parameters[i].isRest();
      if (highlighted) start = text.length();
      text.append(getSignatureForParameter(parameters[i], p.getTypeSubstitutor()));
      if (highlighted) end = text.length();
    }
    if (parameters.length == 0) text.append(com.intellij.lang.javascript.JSBundle.message("javascript.parameter.info.no.parameters"));
    context.setupUIComponentPresentation(text.toString(), start, end, false, false, false, context.getDefaultParameterColor());
  }
}

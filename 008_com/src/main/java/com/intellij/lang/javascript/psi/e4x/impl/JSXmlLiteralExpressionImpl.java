/*
 * Models an XML literal inside JavaScript as an XML tag that also acts as a JS literal expression.
 * JS visitors see it as a literal, while other visitors get the usual tag behaviour. As a literal
 * it offers no string value, property name, significant value or indexing data, and its kind is
 * always XML. No namespace descriptor is supplied, and an empty prefix maps to one fixed
 * namespace.
 */
package com.intellij.lang.javascript.psi.e4x.impl;

import com.intellij.lang.Language;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSLiteralExpressionKind;
import com.intellij.lang.javascript.psi.JSXmlLiteralExpression;
import com.intellij.lang.javascript.psi.impl.JSChangeUtil;
import com.intellij.lang.javascript.psi.stubs.JSElementIndexingData;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.impl.source.xml.XmlTagImpl;
import com.intellij.psi.tree.IElementType;
import com.intellij.xml.XmlNSDescriptor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSXmlLiteralExpressionImpl extends XmlTagImpl implements JSXmlLiteralExpression {
  public JSXmlLiteralExpressionImpl(IElementType type) {
    super(type);
  }

  @Override
  public XmlNSDescriptor getNSDescriptor(String namespace, boolean strict) {
    // Returns null for every namespace, in strict mode or not, so no descriptor-based XML checks
    // apply to these tags.
    return null;
  }

  @Nullable
  @Override
  public String getStringValue() {
    return null;
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // Sending JS visitors to visitJSLiteralExpression lets code that walks JS literals reach XML
    // literals too; all other visitors fall back to XmlTagImpl.
    if (visitor instanceof JSElementVisitor) {
      ((JSElementVisitor) visitor).visitJSLiteralExpression(this);
    } else {
      super.accept(visitor);
    }
  }

  @Nullable
  @Override
  public String getValueAsPropertyName() {
    return null;
  }

  @Override
  public JSExpression replace(JSExpression expression) {
    // Replacement goes through the JS expression utility rather than XML tag replacement, because
    // this node sits in JS expression position.
    return JSChangeUtil.replaceExpression(this, expression);
  }

  @Nullable
  @Override
  public JSElementIndexingData getIndexingData() {
    return null;
  }

  @Nullable
  @Override
  public String getSignificantValue() {
    return null;
  }

  @NotNull
  @Override
  public Language getLanguage() {
    // The language is worked out for each element from its dialect, so the same class serves every
    // JS dialect that allows XML literals.
    return DialectDetector.calculateJSLanguage(this);
  }

  @NotNull
  @Override
  public String getNamespaceByPrefix(String s) {
    // StringUtil.isEmpty treats null and "" alike, so both resolve to the fixed namespace; any
    // other prefix uses the normal tag lookup.
    return StringUtil.isEmpty(s) ? "http://www.w3.org/1999/html" : super.getNamespaceByPrefix(s);
  }

  @NotNull
  @Override
  public JSLiteralExpressionKind getExpressionKind(boolean computeExactNumericKind) {
    return JSLiteralExpressionKind.XML;
  }
}

/*
 * Represents and creates attributes of XML literals written inside JavaScript. A new attribute is
 * made by parsing a snippet such as <a name=value/> in the context element's language and taking
 * the named attribute from the literal tag that results. Values wrapped in braces are kept as they
 * are, as embedded expressions; any other value is quoted first. The language comes from the
 * element's dialect rather than a fixed one.
 */
package com.intellij.lang.javascript.psi.e4x.impl;

import com.intellij.lang.Language;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSExpressionStatement;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.XmlElementFactoryImpl;
import com.intellij.psi.impl.source.xml.XmlAttributeImpl;
import com.intellij.psi.xml.XmlAttribute;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSXmlAttributeImpl extends XmlAttributeImpl {
  @NotNull
  @Override
  public Language getLanguage() {
    return DialectDetector.calculateJSLanguage(this);
  }

  @NotNull
  @Override
  protected XmlAttribute createAttribute(@NotNull String valueText, String name) {
    // The override receives the value first, so the arguments are swapped into the static method's
    // (name, value) order.
    return createAttribute(this, name, valueText);
  }

  public static boolean isExpressionValue(@Nullable String value) {
    // Needs both braces, so "{x}" counts while "{x" and null do not; a lone "{" also passes
    // because it both starts and ends with a brace.
    return value != null && value.startsWith("{") && value.endsWith("}");
  }

  public static JSXmlAttributeImpl createAttribute(PsiElement context, String qname, String value) {
    if (!isExpressionValue(value)) {
      value = XmlElementFactoryImpl.quoteValue(value);
    }
    // For qname id and value {v} the snippet is <a id={v}/>; a plain value v is quoted by the
    // factory before it reaches this point.
    final String text = "<a " + qname + "=" + value + "/>";
    final PsiFile file = PsiFileFactory.getInstance(context.getProject()).
      createFileFromText("foo.js", context.getLanguage(), text);
    final PsiElement child = file.getFirstChild();
    // These asserts run only when assertions are enabled; otherwise an unexpected parse fails at
    // the cast on the following line.
    assert child instanceof JSExpressionStatement : "Failed to parse as tag " + text;
    final JSExpression expression = ((JSExpressionStatement)child).getExpression();
    assert expression instanceof JSXmlLiteralExpressionImpl : "Failed to parse as tag " + text;
    final JSXmlLiteralExpressionImpl tag = (JSXmlLiteralExpressionImpl)expression;
    final XmlAttribute attribute = tag.getAttribute(qname);
    // If the tag has no attribute with this name, getAttribute yields null and so does this
    // method; the cast expects the JS parser to build attributes as this class.
    return (JSXmlAttributeImpl)attribute;
  }
}

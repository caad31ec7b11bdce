/*
 * Injects JavaScript into two kinds of XML host. The first is an href value on an a tag, or an
 * action value on a form tag, that starts with javascript:. The second is the text of a JSP
 * attribute element whose name starts with "on". getLanguagesToInject filters hosts and delegates
 * to two static helpers. The attribute helper skips the quotes and prefix and cuts out embedded
 * outer-language elements before registering the remaining ranges.
 */
package com.intellij.lang.javascript;

import com.intellij.lang.Language;
import com.intellij.lang.injection.MultiHostInjector;
import com.intellij.lang.injection.MultiHostRegistrar;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiLanguageInjectionHost;
import com.intellij.psi.html.HtmlTag;
import com.intellij.psi.templateLanguages.OuterLanguageElement;
import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlAttributeValue;
import com.intellij.psi.xml.XmlTag;
import com.intellij.psi.xml.XmlText;
import com.intellij.psi.xml.XmlToken;
import com.intellij.psi.xml.XmlTokenType;
import com.intellij.util.SmartList;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class JSInXmlLanguagesInjector implements MultiHostInjector {
  @NonNls private static final String JAVASCRIPT_PREFIX = "javascript:";

  @Override
  @NotNull
  public List<Class<? extends PsiElement>> elementsToInjectIn() {
    return Arrays.asList(XmlText.class, XmlAttributeValue.class);
  }

  @NonNls
  public static final String JSP_URI = "http://java.sun.com/JSP/Page";

  @Override
  public void getLanguagesToInject(@NotNull MultiHostRegistrar registrar, @NotNull PsiElement host) {
    if (host instanceof XmlAttributeValue) {
      PsiElement attribute = host.getParent();
      PsiElement tag = attribute.getParent();
      if (!(attribute instanceof XmlAttribute) || !(tag instanceof XmlTag)) {
        return;
      }
      if (host.getTextLength() == 0) return;

      String attrName = ((XmlAttribute)attribute).getName();
      String tagName = ((XmlTag)tag).getName();
      // HTML tag and attribute names are compared in lowercase, so HREF on A also matches; XML
      // names stay case-sensitive.
      if (tag instanceof HtmlTag) {
        attrName = attrName.toLowerCase();
        tagName = tagName.toLowerCase();
      }

      if (("href".equals(attrName) && "a".equals(tagName)) || ("action".equals(attrName) && "form".equals(tagName))) {
        String value = ((XmlAttributeValue)host).getValue();

        // The prefix check ignores case, and passing true makes the helper skip the prefix length
        // when building the injected range.
        if (StringUtil.startsWithIgnoreCase(value, JAVASCRIPT_PREFIX)) {
          injectJSIntoAttributeValue(registrar, (XmlAttributeValue)host, true);
        }
      }
    }
    else if (host instanceof XmlText) {
      PsiElement parent = host.getParent();

      if (parent instanceof XmlTag) {
        XmlTag tag = (XmlTag)parent;
        String localName = tag.getLocalName();

        if ("attribute".equals(localName) && JSP_URI.equals(tag.getNamespace())) {
          String name = tag.getAttributeValue("name");

          if (name != null && name.startsWith("on")) {
            Language language = JavascriptLanguage.INSTANCE;
            injectToXmlText(registrar, host, language, null, null);
          }
        }
      }
    }
  }

  /**
   * The host must be a PsiLanguageInjectionHost or the cast fails. The range covers all of its
   * text, with prefix and suffix (null for none) placed around it in the injected file.
   */
  public static void injectToXmlText(final MultiHostRegistrar registrar, final PsiElement host, final Language language, final String prefix, final String suffix) {
    TextRange range = new TextRange(0, host.getTextLength());
    registrar
      .startInjecting(language)
      .addPlace(prefix, suffix, (PsiLanguageInjectionHost)host, range)
      .doneInjecting();
  }

  public static void injectJSIntoAttributeValue(MultiHostRegistrar registrar, XmlAttributeValue host, boolean startsWithPrefix) {
    final PsiElement[] myChildren = host.getChildren();
    // Expects the value token to be the second-to-last child, between the quotes. For the children
    // open quote, value, close quote this gives index 1, and valueTokenNumber 1 is the width of
    // the opening quote. With fewer than two children, both become 0, as for an unquoted value.
    int valueIndex = myChildren.length - 2;
    int valueTokenNumber = 1;

    if (valueIndex < 0) {
      valueIndex = valueTokenNumber = 0;
    }


    final PsiElement valueChild = myChildren[valueIndex];
    if (!(valueChild instanceof XmlToken) ||
        ((XmlToken)valueChild).getTokenType() != XmlTokenType.XML_ATTRIBUTE_VALUE_TOKEN) {
      return;
    }

    List<TextRange> ownTextRanges = new SmartList<>();
    // Example: for the quoted text "javascript:a()", of length 16, the range starts at 1 + 11 = 12
    // and ends at 16 - 1 = 15, covering a().
    TextRange range =
      new TextRange(valueTokenNumber + (startsWithPrefix ? JAVASCRIPT_PREFIX.length() : 0), host.getTextLength() - valueTokenNumber);
    if (range.getLength() < 0) return;
    ownTextRanges.add(range);

    // Checks the children between the opening quote and the value index, cutting each
    // outer-language element out of the last range. For example, range [12, 30) with an element at
    // [18, 22) becomes [12, 18) and [22, 30), and empty pieces are dropped.
    if (valueIndex != valueTokenNumber) {
      // shred out embeds
      int hostOffset = host.getTextRange().getStartOffset();
      for(int i = valueTokenNumber; i < valueIndex; ++i) {
        PsiElement currentElement = myChildren[i];
        if (currentElement instanceof OuterLanguageElement) {
          // Element ranges are file offsets, so they are shifted by the host start to become
          // host-relative like the ranges in ownTextRanges.
          TextRange currentElementRange = currentElement.getTextRange().shiftRight(-hostOffset);
                TextRange lastRange = ownTextRanges.remove(ownTextRanges.size() - 1);
                TextRange leftRange = new TextRange(lastRange.getStartOffset(), currentElementRange.getStartOffset());
                if (leftRange.getLength() > 0) {
            ownTextRanges.add(leftRange);
                }
                TextRange rightRange = new TextRange(currentElementRange.getEndOffset(), lastRange.getEndOffset());
                if (rightRange.getLength() > 0) {
            ownTextRanges.add(rightRange);
                }
            }
    }
        }

        Language language = JavascriptLanguage.INSTANCE;
        // All pieces are places of one injection, so the JavaScript parts around the cut-out
        // elements are parsed together as one fragment.
        registrar.startInjecting(language);
        for(TextRange textRange:ownTextRanges) {
            registrar.addPlace(null,null, (PsiLanguageInjectionHost)host, textRange);
        }
        registrar.doneInjecting();
  }

}

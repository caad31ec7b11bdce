// Stand-in for the host IDE's platform: HTML's quote enforcing: the converter turns the quotes of a tag's attribute values into
// the style's ones (a value holding that quote stays as it is), editing the document at the offsets the helper maps.
package com.intellij.lang.html;

import com.intellij.openapi.editor.Document;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.impl.source.codeStyle.PostFormatProcessorHelper;
import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlAttributeValue;
import com.intellij.psi.xml.XmlTag;

public final class HtmlQuotesFormatPreprocessor {
  private HtmlQuotesFormatPreprocessor() { }

  public static class HtmlQuotesConverter extends PsiElementVisitor {
    private final char myQuote;
    private final Document myDocument;
    private final PostFormatProcessorHelper myHelper;

    public HtmlQuotesConverter(CodeStyleSettings.QuoteStyle style, PsiElement context, PostFormatProcessorHelper helper) {
      myQuote = style == CodeStyleSettings.QuoteStyle.Single ? '\'' : '"';
      myDocument = context.getContainingFile().getViewProvider().getDocument();
      myHelper = helper;
    }

    @Override
    public void visitElement(PsiElement element) {
      if (!(element instanceof XmlTag) || myDocument == null) return;
      for (XmlAttribute attribute : ((XmlTag)element).getAttributes()) {
        XmlAttributeValue value = attribute.getValueElement();
        if (value == null) continue;
        String text = value.getText();
        if (text.length() < 2 || text.charAt(0) == myQuote || text.charAt(0) != text.charAt(text.length() - 1) ||
            text.charAt(0) != '"' && text.charAt(0) != '\'' || text.indexOf(myQuote) >= 0) {
          continue;
        }
        int start = myHelper.mapOffset(value.getTextRange().getStartOffset());
        int end = myHelper.mapOffset(value.getTextRange().getEndOffset());
        myDocument.replaceString(start, end, myQuote + text.substring(1, text.length() - 1) + myQuote);
      }
    }
  }
}

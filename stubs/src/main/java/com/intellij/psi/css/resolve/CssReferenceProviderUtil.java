// Stand-in for the host IDE's CSS plug-in: file references of strings and urls.
package com.intellij.psi.css.resolve;

import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.css.CssString;
import com.intellij.psi.css.CssUri;
import com.intellij.psi.css.impl.CssElementTypes;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReferenceSet;

public final class CssReferenceProviderUtil {
  private CssReferenceProviderUtil() { }

  /** The path a string or url holds and its range in the element (quotes and url( ) left out); null for other elements. */
  public static Pair<String, TextRange> getFileReferenceData(PsiElement element) {
    PsiElement holder = element;
    if (element instanceof CssUri) {
      PsiElement string = null;
      for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
        if (child instanceof CssString || child.getNode().getElementType() == CssElementTypes.CSS_URL) { string = child; break; }
      }
      if (string == null) return null;
      holder = string;
    }
    else if (!(element instanceof CssString)) {
      return null;
    }
    String text = holder.getText();
    int start = 0, end = text.length();
    PsiElement token = holder;
    if (holder instanceof CssString) {
      for (PsiElement child = holder.getFirstChild(); child != null; child = child.getNextSibling()) {
        if (child.getNode().getElementType() == CssElementTypes.CSS_STRING_TOKEN) { token = child; break; }
      }
      int tokenStart = token.getTextRange().getStartOffset() - holder.getTextRange().getStartOffset();
      String tokenText = token.getText();
      start = tokenStart;
      end = tokenStart + tokenText.length();
      if (!tokenText.isEmpty() && (tokenText.charAt(0) == '"' || tokenText.charAt(0) == '\'')) {
        start++;
        if (tokenText.length() > 1 && tokenText.charAt(tokenText.length() - 1) == tokenText.charAt(0)) end--;
      }
    }
    int shift = holder.getTextRange().getStartOffset() - element.getTextRange().getStartOffset();
    TextRange range = new TextRange(shift + start, shift + Math.max(start, end));
    return Pair.create(range.substring(element.getText()), range);
  }

  /** The path references of a string or url; none when it holds no path. */
  public static PsiReference[] getFileReferences(PsiElement element, boolean soft, boolean endingSlashNotAllowed, String... fileExtensions) {
    Pair<String, TextRange> data = getFileReferenceData(element);
    if (data == null || data.first.isEmpty()) return PsiReference.EMPTY_ARRAY;
    // Soft and the file extensions are ignored here, unlike the CSS plug-in, which honors both.
    return new FileReferenceSet(data.first, element, data.second.getStartOffset(), null, true, endingSlashNotAllowed, null).getAllReferences();
  }
}

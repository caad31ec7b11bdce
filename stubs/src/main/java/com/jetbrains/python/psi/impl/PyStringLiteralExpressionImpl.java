// Stand-in for the IDE's Python plug-in: a string literal (adjacent literals joined); its value decodes Python's escapes. Its
// references are those the registered reference contributors give it.
package com.jetbrains.python.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiReference;
import com.intellij.psi.impl.source.resolve.reference.ReferenceProvidersRegistry;
import com.jetbrains.python.PyTokenTypes;
import com.jetbrains.python.psi.PyStringLiteralExpression;

public class PyStringLiteralExpressionImpl extends PyExpressionImpl implements PyStringLiteralExpression {
  public PyStringLiteralExpressionImpl(ASTNode node) { super(node); }

  @Override
  public String getStringValue() {
    StringBuilder value = new StringBuilder();
    for (ASTNode child = getNode().getFirstChildNode(); child != null; child = child.getTreeNext()) {
      if (PyTokenTypes.STRING_NODES.contains(child.getElementType())) value.append(decode(child.getText()));
    }
    return value.toString();
  }

  @Override
  public TextRange getStringValueTextRange() {
    int start = -1, end = -1;
    for (ASTNode child = getNode().getFirstChildNode(); child != null; child = child.getTreeNext()) {
      if (!PyTokenTypes.STRING_NODES.contains(child.getElementType())) continue;
      String token = child.getText();
      int prefix = 0;
      while (prefix < token.length() && "rRbBuUfF".indexOf(token.charAt(prefix)) >= 0) prefix++;
      int quotes = token.length() - prefix >= 6 && (token.startsWith("\"\"\"", prefix) || token.startsWith("'''", prefix)) ? 3 : 1;
      int offset = child.getStartOffset() - getNode().getStartOffset();
      if (start < 0) start = offset + Math.min(prefix + quotes, token.length());
      end = Math.max(start, offset + token.length() - (token.length() - prefix >= 2 * quotes ? quotes : 0));
    }
    return start < 0 ? new TextRange(0, getTextLength()) : new TextRange(start, end);
  }

  @Override
  public PsiReference[] getReferences() { return ReferenceProvidersRegistry.getReferencesFromProviders(this); }

  /** The value of one literal token: prefix and quotes dropped, escapes decoded unless raw. */
  static String decode(String token) {
    int prefix = 0;
    while (prefix < token.length() && "rRbBuUfF".indexOf(token.charAt(prefix)) >= 0) prefix++;
    boolean raw = token.substring(0, prefix).toLowerCase().contains("r");
    String rest = token.substring(prefix);
    int quotes = rest.length() >= 6 && (rest.startsWith("\"\"\"") || rest.startsWith("'''")) ? 3 : 1;
    String quote = rest.substring(0, Math.min(quotes, rest.length()));
    int end = rest.length() >= 2 * quotes && rest.endsWith(quote) ? rest.length() - quotes : rest.length();
    String body = rest.substring(Math.min(quotes, end), end);
    return raw ? body : unescape(body);
  }

  private static String unescape(String s) {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if (c != '\\' || i + 1 >= s.length()) {
        sb.append(c);
        continue;
      }
      char e = s.charAt(++i);
      switch (e) {
        case '\n': break;
        case '\\': sb.append('\\'); break;
        case '\'': sb.append('\''); break;
        case '"': sb.append('"'); break;
        case 'n': sb.append('\n'); break;
        case 't': sb.append('\t'); break;
        case 'r': sb.append('\r'); break;
        case 'a': sb.append('\u0007'); break;
        case 'b': sb.append('\b'); break;
        case 'f': sb.append('\f'); break;
        case 'v': sb.append('\u000b'); break;
        case 'x':
        case 'u':
        case 'U': {
          int digits = e == 'x' ? 2 : e == 'u' ? 4 : 8;
          if (i + digits < s.length() && s.substring(i + 1, Math.min(s.length(), i + 1 + digits)).matches("[0-9a-fA-F]{" + digits + "}")) {
            sb.appendCodePoint(Integer.parseInt(s.substring(i + 1, i + 1 + digits), 16));
            i += digits;
          }
          else sb.append('\\').append(e);
          break;
        }
        default:
          if (e >= '0' && e <= '7') {
            int j = i;
            while (j < s.length() && j < i + 3 && s.charAt(j) >= '0' && s.charAt(j) <= '7') j++;
            sb.append((char)Integer.parseInt(s.substring(i, j), 8));
            i = j - 1;
          }
          else sb.append('\\').append(e);
      }
    }
    return sb.toString();
  }
}

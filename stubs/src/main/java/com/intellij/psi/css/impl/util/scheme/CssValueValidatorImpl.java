// Stand-in for the host IDE's CSS plug-in: the CSS value validator: checks an element of a value against a leaf of a value
// grammar (a keyword or literal by its text ignoring case, an identifier, a number or a string term by its kind; a length by its
// unit (or 0) or a function that computes one; a percentage; a colour as a hex colour, a colour name or a colour function; any
// function or url; one of several leaves).
package com.intellij.psi.css.impl.util.scheme;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.css.CssFunction;
import com.intellij.psi.css.CssString;
import com.intellij.psi.css.CssTerm;
import com.intellij.psi.css.CssUri;
import com.intellij.psi.css.descriptor.value.CssLeafValue;
import com.intellij.psi.css.descriptor.value.CssValueDescriptor;
import com.intellij.psi.css.descriptor.value.CssValueValidator;
import com.intellij.psi.css.impl.CssElementTypes;

import java.util.Set;
import java.util.regex.Pattern;

public class CssValueValidatorImpl implements CssValueValidator {
  private static final Pattern LENGTH = Pattern.compile("[+-]?(\\d+\\.?\\d*|\\.\\d+)(px|em|rem|ex|ch|vw|vh|vmin|vmax|cm|mm|q|in|pt|pc|fr)|[+-]?0",
                                                        Pattern.CASE_INSENSITIVE);
  private static final Pattern HEX_COLOR = Pattern.compile("#([0-9a-f]{3,4}|[0-9a-f]{6}|[0-9a-f]{8})", Pattern.CASE_INSENSITIVE);
  private static final Set<String> LENGTH_FUNCTIONS = Set.of("calc", "min", "max", "clamp");
  private static final Set<String> COLOR_FUNCTIONS = Set.of("rgb", "rgba", "hsl", "hsla", "hwb", "lab", "lch", "color");

  @Override
  public boolean isValid(PsiElement element, CssValueDescriptor descriptor) {
    if (element == null || !(descriptor instanceof CssLeafValue)) return false;
    CssLeafValue leaf = (CssLeafValue)descriptor;
    ASTNode node = element.getNode();
    ASTNode first = node == null ? null : node.getFirstChildNode();
    switch (leaf.getKind()) {
      case KEYWORD:
        return element.getText().equalsIgnoreCase(leaf.getKeyword());
      case IDENTIFIER:
        return element instanceof CssTerm && first != null && first == node.getLastChildNode()
               && first.getElementType() == CssElementTypes.CSS_IDENT;
      case NUMBER:
        return element instanceof CssTerm && first != null && first.getElementType() == CssElementTypes.CSS_NUMBER_TERM;
      case STRING:
        return element instanceof CssTerm && element.getFirstChild() instanceof CssString;
      case LENGTH:
        return first != null && first.getElementType() == CssElementTypes.CSS_NUMBER_TERM && LENGTH.matcher(first.getText()).matches()
               || LENGTH_FUNCTIONS.contains(functionName(element));
      case PERCENTAGE:
        return first != null && first.getElementType() == CssElementTypes.CSS_NUMBER_TERM && first.getText().endsWith("%");
      case COLOR:
        return first != null && first.getElementType() == CssElementTypes.CSS_HASH && HEX_COLOR.matcher(first.getText()).matches()
               || first != null && first.getElementType() == CssElementTypes.CSS_IDENT
                  && CssElementDescriptorFactory2.getInstance().getColorNames().contains(first.getText().toLowerCase())
               || COLOR_FUNCTIONS.contains(functionName(element));
      case FUNCTION:
        return element instanceof CssTerm && (element.getFirstChild() instanceof CssFunction || element.getFirstChild() instanceof CssUri);
      case ONE_OF:
        for (CssLeafValue alternative : leaf.getAlternatives()) if (isValid(element, alternative)) return true;
        return false;
      default:
        return false;
    }
  }

  /** The name (lower case) of the function the term holds, or "" when it holds none. */
  private static String functionName(PsiElement element) {
    PsiElement child = element instanceof CssTerm ? element.getFirstChild() : null;
    return child instanceof CssFunction && ((CssFunction)child).getName() != null ? ((CssFunction)child).getName().toLowerCase() : "";
  }
}

/*
 * Decides whether a JavaScript expression built from concatenations can become a template literal,
 * and produces that literal's text. The constructor wraps the expression in a root Unit, whose
 * children are created lazily from binary, parenthesized and conditional subexpressions, each
 * recording flags about itself. process must run before isValid or convert: it walks the tree in
 * post-order and ORs each child's flags into its parent, so the root summarises the whole
 * expression. convert then walks in pre-order, copying string pieces literally and wrapping other
 * subtrees in ${...}.
 */
package com.intellij.lang.javascript.intentions;

import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSBinaryExpression;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSConditionalExpression;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSIndexedPropertyAccessExpression;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.lang.javascript.psi.JSParenthesizedExpression;
import com.intellij.lang.javascript.psi.JSPostfixExpression;
import com.intellij.lang.javascript.psi.JSPrefixExpression;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.ecma6.JSStringTemplateExpression;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.JBTreeTraverser;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class ES6ConvertToTemplateStringHelper {
  /**
   * Expression kinds accepted as interpolated values; any other leaf that is not a literal marks
   * the tree as wrong.
   */
  private static final Set<Class<? extends JSExpression>> ACCEPTED_EXPRESSIONS =
    ContainerUtil.set(JSCallExpression.class, JSReferenceExpression.class, JSPostfixExpression.class, JSPrefixExpression.class,
                      JSIndexedPropertyAccessExpression.class);

  private final @NotNull Unit myMain;

  public ES6ConvertToTemplateStringHelper(@NotNull JSExpression expression) {
    myMain = new Unit(expression);
  }

  public void process() {
    ContainerUtil.process(traverser().postOrderDfsTraversal(), unit -> {
      for (Unit child : unit.getChildren()) {
        unit.myAttributes.mergeChild(child.myAttributes);
      }
      return true;
    });
  }

  private @NotNull JBTreeTraverser<Unit> traverser() {
    return JBTreeTraverser.from(Unit::getChildren).withRoot(myMain);
  }

  /**
   * Convertible only when no non-plus operator sits above a quoted string, no unsupported
   * expression appears, and at least one quoted string is combined with a reference or a
   * non-string literal. Example: "a" + x qualifies, but "a" + "b" does not, because it has no
   * reference or other literal.
   */
  public boolean isValid() {
    return !myMain.myAttributes.myNotPlusSign && !myMain.myAttributes.myWrong &&
           myMain.myAttributes.myStringLiteral && (myMain.myAttributes.myReference || myMain.myAttributes.myNonStringLiteral);
  }

  public String convert() {
    final StringBuilder sb = new StringBuilder("`");
    ContainerUtil.process(traverser().preOrderDfsTraversal(), unit -> {
      // A subtree becomes one ${...} placeholder when it is directly parenthesized without
      // strings, uses a non-plus operator, is a conditional, or holds no literal at all. Setting
      // mySkipChildren makes getChildren return empty, so its parts are not visited. Example: "a"
      // + (x + 1) gives `a${x + 1}`.
      if (unit.myAttributes.myInsideParenthesis && !unit.myAttributes.myStringLiteral ||
          unit.myAttributes.myNotPlusSign ||
          unit.myAttributes.myBinaryContents ||
          (!unit.myAttributes.myStringLiteral && !unit.myAttributes.myNonStringLiteral)) {
        unit.mySkipChildren = true;

        PsiElement element = unit.myElement instanceof JSParenthesizedExpression 
                             ? ((JSParenthesizedExpression)unit.myElement).getInnerExpression()
                             : unit.myElement;
        // Blank text produces no placeholder rather than an empty ${}.
        final String text = element != null ? element.getText() : "";
        if (StringUtil.isEmptyOrSpaces(text)) {
          return true;
        }
        sb.append("${").append(text).append("}");
      }
      else if (unit.getChildren().isEmpty()) {
        PsiElement element = unit.myElement;

        if (element instanceof JSStringTemplateExpression) {
          sb.append(StringUtil.unquoteString(element.getText(), '`'));
        } else if (element instanceof JSLiteralExpression && ((JSLiteralExpression)element).isQuotedLiteral()) {
          sb.append(JSStringConcatenationToES6TemplateHelper.unquoteUnescapeEscape((JSLiteralExpression)element));
        } else {
          sb.append(element.getText());
        }
      }

      return true;
    });

    sb.append("`");
    return sb.toString();
  }

  private static class Attributes {
    private boolean myStringLiteral;
    private boolean myReference;
    private boolean myNonStringLiteral;
    private boolean myWrong;
    private boolean myNotPlusSign;
    private boolean myBinaryContents;
    private boolean myInsideParenthesis;

    /**
     * Flags combine by OR from child to parent. The non-plus flag moves up only from children
     * containing a quoted string, so in "a" + (x - 1) the subtraction becomes a placeholder
     * without invalidating the whole expression.
     */
    public void mergeChild(@NotNull Attributes child) {
      myWrong |= child.myWrong;
      myStringLiteral |= child.myStringLiteral;
      myReference |= child.myReference;
      myNonStringLiteral |= child.myNonStringLiteral;
      myBinaryContents |= myBinaryContents;

      if (child.myStringLiteral) {
        myNotPlusSign |= child.myNotPlusSign;
      }
    }
  }

  private static class Unit {
    private final PsiElement myElement;
    private final Attributes myAttributes;
    private List<Unit> myChildren;
    private boolean mySkipChildren;

    /**
     * Records whether the element sits directly inside parentheses, which convert uses to keep
     * such non-string groups as a single placeholder.
     */
    Unit(PsiElement element) {
      myElement = element;
      myAttributes = new Attributes();
      myAttributes.myInsideParenthesis = myElement.getParent() instanceof JSParenthesizedExpression;
    }

    /**
     * Children are computed once and cached; once convert sets mySkipChildren, the unit reports
     * none.
     */
    public List<Unit> getChildren() {
      if (mySkipChildren) {
        return Collections.emptyList();
      }

      if (myChildren == null) {
        myChildren = findChildren();
      }
      return myChildren;
    }

    /**
     * Classifies this unit while listing its children, so a unit's own flags exist only after its
     * children are first requested. Binary expressions yield their non-null operands and
     * parentheses their inner expression. A conditional yields only its branches, since convert
     * turns the whole conditional into one placeholder. Every other element is a leaf whose kind
     * sets one flag.
     */
    private @NotNull List<Unit> findChildren() {
      List<? extends JSExpression> list = Collections.emptyList();

      if (myElement instanceof JSBinaryExpression) {
        JSBinaryExpression binary = (JSBinaryExpression)myElement;
        if (binary.getOperationSign() != JSTokenTypes.PLUS) {
          myAttributes.myNotPlusSign = true;
        }

        list = ContainerUtil.filter(ContainerUtil.list(binary.getLOperand(), binary.getROperand()), expression -> expression != null);
      }
      else if (myElement instanceof JSParenthesizedExpression) {
        JSExpression expression = ((JSParenthesizedExpression)myElement).getInnerExpression();
        if (expression != null) {
          list = ContainerUtil.list(expression);
        }
      }
      else if (myElement instanceof JSConditionalExpression) {
        myAttributes.myBinaryContents = true;
        JSConditionalExpression expression = (JSConditionalExpression)myElement;
        list = ContainerUtil.filter(ContainerUtil.list(expression.getThen(), expression.getElse()), expression1 -> expression1 != null);
      }
      else if (!(myElement instanceof JSLiteralExpression)) {
        boolean found = false;
        Class<? extends PsiElement> elementClass = myElement.getClass();

        // Matching uses isAssignableFrom on the element's runtime class, so implementation classes
        // of the listed interfaces count.
        for (Class<? extends JSExpression> aClass : ACCEPTED_EXPRESSIONS) {
          if (aClass.isAssignableFrom(elementClass)) {
            found = true;
            myAttributes.myReference = true;
            break;
          }
        }

        if (!found) {
          myAttributes.myWrong = true;
        }
      }
      else if (((JSLiteralExpression)myElement).isQuotedLiteral()) {
        myAttributes.myStringLiteral = true;
      }
      else {
        myAttributes.myNonStringLiteral = true;
      }

      return ContainerUtil.map(list, expression -> new Unit(expression));
    }
  }
}

/*
 * Works out which JavaScript expression a caret or selection denotes for an introduce refactoring,
 * and later rewrites each occurrence of it. findExpressionsInRange returns pairs of an expression
 * and a range: a null range means the whole expression, and a non-null one is an absolute slice of
 * a literal or binary expression. It rejects expressions that cannot be extracted, such as
 * definitions, type references and write targets. Replacer takes the chosen expression's text and
 * the range relative to it when it is built, then uses both to produce the introduced text and to
 * splice a replacement into occurrences.
 */
package com.intellij.lang.javascript.refactoring.introduce;

import com.intellij.codeInsight.highlighting.ReadWriteAccessDetector;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.DialectOptionHolder;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.findUsages.JSReadWriteAccessDetector;
import com.intellij.lang.javascript.psi.JSArgumentList;
import com.intellij.lang.javascript.psi.JSArrayLiteralExpression;
import com.intellij.lang.javascript.psi.JSBinaryExpression;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSDefinitionExpression;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.lang.javascript.psi.JSNewExpression;
import com.intellij.lang.javascript.psi.JSParenthesizedExpression;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSReturnStatement;
import com.intellij.lang.javascript.psi.JSSpreadExpression;
import com.intellij.lang.javascript.psi.JSStatement;
import com.intellij.lang.javascript.psi.JSXmlLiteralExpression;
import com.intellij.lang.javascript.psi.ecma6.ES6ReferenceList;
import com.intellij.lang.javascript.psi.ecma6.JSStringTemplateExpression;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptCompileTimeType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptModule;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.ecmal4.JSGenericSignature;
import com.intellij.lang.javascript.psi.ecmal4.JSImportStatement;
import com.intellij.lang.javascript.psi.ecmal4.JSPackage;
import com.intellij.lang.javascript.psi.ecmal4.JSReferenceListMember;
import com.intellij.lang.javascript.psi.impl.JSChangeUtil;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.typescript.psi.TypeScriptEntityName;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.search.PsiElementProcessor;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSIntroducedExpressionUtil {

  /**
   * Only static helpers; the private constructor keeps the class from being instantiated.
   */
  private JSIntroducedExpressionUtil() {
  }

  /**
   * Returns expression to introduce or null if selection contains unintroducible expression 
   */
  @Nullable
  public static List<Pair<JSExpression, TextRange>> findExpressionsInRange(@NotNull PsiFile file, int startOffset, int endOffset) {
    // A reversed range gives an empty list, while null is kept for a selection that holds an
    // unintroducible expression.
    if (startOffset > endOffset) return ContainerUtil.emptyList();
    PsiElement startElement = file.findElementAt(startOffset);
    if (startOffset == endOffset) {
      List<Pair<JSExpression, TextRange>> result = new ArrayList<Pair<JSExpression, TextRange>>();
      // With no selection, the leaf ending at the caret is used, so a caret right after an
      // identifier picks that identifier; adjustElement then moves off punctuation.
      startElement = file.findElementAt(startOffset - 1);
      startElement = adjustElement(startOffset, startElement);
      // Walks up to the enclosing statement and collects every valid expression, innermost first.
      // Argument lists are passed through, so an argument leads on to its call; any other
      // non-expression ancestor ends the walk once something has been collected.
      while (startElement != null && !(startElement instanceof JSStatement)) {
        if (startElement instanceof JSExpression) {
          if (!isInvalidExpression(startElement) && !isMethodExpression(startElement)) {
            result.add(new Pair<JSExpression, TextRange>((JSExpression)startElement, null)); // Collect all expressions from start position
          }
        }
        else if (!(startElement instanceof JSArgumentList) && !result.isEmpty()) return result;
        startElement = startElement.getParent();
        if (startElement == null) break;
      }
      return result;
    }
    // A selection that begins in whitespace starts at the end of that whitespace instead.
    if (startElement instanceof PsiWhiteSpace) {
      startOffset = startElement.getTextRange().getEndOffset();
      startElement = PsiTreeUtil.nextLeaf(startElement);
    }
    PsiElement endElement = file.findElementAt(endOffset - 1);
    // Trailing whitespace and semicolons are trimmed, so selecting "foo();" yields the range of
    // "foo()".
    while (endElement instanceof PsiWhiteSpace ||
           (endElement != null && endElement.getNode().getElementType() == JSTokenTypes.SEMICOLON)) {
      endOffset = endElement.getTextRange().getStartOffset();
      endElement = PsiTreeUtil.prevLeaf(endElement);
    }

    TextRange range = new TextRange(startOffset, endOffset);
    JSExpression expression = PsiTreeUtil.findElementOfClassAtRange(file, startOffset, endOffset, JSExpression.class);
    // An expression found at the range that ends before the selection does not cover it, so the
    // partial-selection path below handles it.
    if (expression != null && expression.getTextRange().getEndOffset() < range.getEndOffset()) {
      expression = null;
    }

    if (expression != null && isInvalidExpression(expression)) return null;
    // Only expressions that are merely read may be extracted; an assignment target, for example,
    // makes the whole selection unintroducible.
    if (expression != null &&
        JSReadWriteAccessDetector.ourInstance.getExpressionAccess(expression) != ReadWriteAccessDetector.Access.Read) return null; // "expression" usage is not allowed

    if (expression != null) return ContainerUtil.list(new Pair<JSExpression, TextRange>(expression, null));

    if (startElement == null || endElement == null) return null;
    // Partial selection: takes the expressions around both ends and their common ancestor, which
    // must itself be an expression.
    JSExpression startExpressionParent = PsiTreeUtil.getParentOfType(startElement, JSExpression.class);
    JSExpression endExpressionParent = PsiTreeUtil.getParentOfType(endElement, JSExpression.class);
    if (startExpressionParent == null || endExpressionParent == null) return null;
    PsiElement parent = PsiTreeUtil.findCommonParent(startExpressionParent, endExpressionParent);
    if (!(parent instanceof JSExpression)) return null;
    // Inside a literal, any slice is allowed and is returned with the absolute range; for an XML
    // literal the slice must lie within its value.
    if (parent instanceof JSLiteralExpression) {
      if (parent instanceof JSXmlLiteralExpression &&
          !((JSXmlLiteralExpression)parent).getValue().getTextRange().contains(range)) return null;
      return ContainerUtil.list(Pair.create((JSLiteralExpression)parent, range));
    }
    // Both end expressions must be wholly selected, so a selection that starts or ends in the
    // middle of an identifier is rejected.
    if (!(range.contains(startExpressionParent.getTextRange()) && range.contains(endExpressionParent.getTextRange()))) return null;
    // Climbs to a binary expression that covers the range. In "a + b + c", selecting "b + c" gives
    // the outer binary (a + b) + c, which is returned with the range of "b + c". The climb stops
    // at a parenthesized expression that is only partly selected.
    while (!(parent instanceof JSBinaryExpression) || !parent.getTextRange().contains(range)) {
      if (elementNotAllowedInBinaryExpression(range, parent)) break;
      PsiElement nextParent = parent.getParent();
      if (!(nextParent instanceof JSExpression)) break;
      parent = nextParent;
    }
    if (parent instanceof JSBinaryExpression) {
      // ensure we don't leave any intersections
      parent = ensureNoIntersection(range, parent, startExpressionParent);

      if (parent != null) {
        parent = ensureNoIntersection(range, parent, endExpressionParent);
      }
      if (parent != null) return ContainerUtil.list(Pair.create((JSExpression)parent, range));
    }
    return null;
  }

  /**
   * Walks from the given expression up to parent, which must be one of its ancestors; returns null
   * if any node on that path is a parenthesized expression not wholly inside the range, and
   * returns parent otherwise.
   */
  private static PsiElement ensureNoIntersection(TextRange range, PsiElement parent, JSExpression endExpressionParent) {
    PsiElement e = endExpressionParent;
    while (e != parent) {
      if (elementNotAllowedInBinaryExpression(range, e)) {
        parent = null;
        break;
      }
      e = e.getParent();
    }
    return parent;
  }

  /**
   * Moves a caret leaf onto a nearby expression leaf. After whitespace, "(", "[" or "," it steps
   * forward; on ";" or ")" it steps back; on a return keyword it goes to the returned expression;
   * at a template substitution's braces it steps inside.
   */
  public static PsiElement adjustElement(final int startOffset, PsiElement element) {
    if (element instanceof PsiWhiteSpace && startOffset == element.getTextRange().getEndOffset()) {
      element = PsiTreeUtil.nextLeaf(element);
    }
    else if (element != null && element.getNode() != null) {
      final IElementType nodeType = element.getNode().getElementType();
      if (nodeType == JSTokenTypes.LPAR || nodeType == JSTokenTypes.LBRACKET || nodeType == JSTokenTypes.COMMA) {
        element = PsiTreeUtil.nextLeaf(element);
      }
    }

    if (element != null && element.getNode() != null) {
      if (element.getNode().getElementType() == JSTokenTypes.SEMICOLON || element.getNode().getElementType() == JSTokenTypes.RPAR) {
        element = PsiTreeUtil.prevLeaf(element);
      }
    }

    // For a return keyword, jumps to the first child of the returned expression so the caret walk
    // starts inside it.
    if (element != null && element.getNode() != null && element.getNode().getElementType() == JSTokenTypes.RETURN_KEYWORD) {
      JSReturnStatement ret = PsiTreeUtil.getParentOfType(element, JSReturnStatement.class);
      if (ret != null) {
        final JSExpression returnedExpression = ret.getExpression();
        if (returnedExpression != null) {
          element = returnedExpression.getFirstChild();
        }
      }
    }

    // An opening brace belonging to a string template substitution moves forward onto the
    // substituted expression.
    if (element != null && element.getNode() != null && (element.getNode().getElementType() == JSTokenTypes.LBRACE) &&
      (element.getParent() instanceof JSStringTemplateExpression)) {
      element = PsiTreeUtil.nextLeaf(element);
    }
    // A closing brace of a template substitution moves back onto the expression's last leaf.
    if (element != null && element.getNode() != null && (element.getNode().getElementType() == JSTokenTypes.RBRACE) &&
      (element.getParent() instanceof JSStringTemplateExpression)) {
      element = PsiTreeUtil.prevLeaf(element);
    }
    return element;
  }

  /**
   * A parenthesized expression may only take part if it lies wholly inside the range; cutting
   * through it would change grouping.
   */
  private static boolean elementNotAllowedInBinaryExpression(TextRange range, PsiElement parent) {
    return parent instanceof JSParenthesizedExpression && !range.contains(parent.getTextRange());
  }

  /**
   * True only for a reference that is the callee of a call, like foo in foo(); the caret walk then
   * offers the call instead.
   */
  private static boolean isMethodExpression(PsiElement element) {
    if (!(element instanceof JSReferenceExpression)) return false;
    if (!(element.getParent() instanceof JSCallExpression)) return false;
    return true;
  }

  /**
   * Collects the reasons an expression cannot be extracted: bad references, definitions, literals
   * directly under a TypeScript module, reference-list members, type positions, spreads, and array
   * literals directly under new.
   */
  private static boolean isInvalidExpression(PsiElement element) {
    if (element instanceof JSReferenceExpression) {
      JSReferenceExpression reference = (JSReferenceExpression)element;
      if (isInvalidRefExpr(reference)) return true;
    }
    if (element instanceof JSDefinitionExpression) return true;
    if (element instanceof JSLiteralExpression && element.getParent() instanceof TypeScriptModule) return true;
    if (isReferenceListMember(element)) return true;
    // types can't be extracted
    if (isInTypeContext(element)) return true;
    if (element instanceof JSSpreadExpression) return true;
    if (element instanceof JSArrayLiteralExpression && element.getParent() instanceof JSNewExpression) return true; // new [...]
    return false;
  }

  /**
   * Members of a reference list count as unextractable, except those in an ES6 reference list.
   */
  private static boolean isReferenceListMember(PsiElement element) {
    if (element instanceof JSExpression &&
        element.getParent() instanceof JSReferenceListMember &&
        !(element.getParent().getParent() instanceof ES6ReferenceList)) return true;
    return false;
  }

  /**
   * Judges the topmost reference of a qualified chain, so a.b.C in a type position is rejected as
   * a whole.
   */
  private static boolean isInTypeContext(PsiElement element) {
    return element instanceof JSReferenceExpression &&
           JSResolveUtil.isExprInStrictTypeContext((JSReferenceExpression)JSResolveUtil.getTopReferenceExpression(element));
  }

  /**
   * Rejects TypeScript entity names, references in generic signatures, definitions or imports, and
   * self references. Unqualified references that resolve to TypeScript compile-time types or ECMA4
   * classes are also rejected, as are ECMA4 references that resolve to packages.
   */
  private static boolean isInvalidRefExpr(JSReferenceExpression element) {
    PsiElement parent;
    if (element instanceof TypeScriptEntityName) return true;
    if ((parent = element.getParent()) instanceof JSGenericSignature) return true;
    if (parent instanceof JSDefinitionExpression) return true;
    if (parent instanceof JSImportStatement) return true;
    if (JSResolveUtil.isSelfReference(element)) {
      return true;
    }
    DialectOptionHolder dialectOptionHolder = DialectDetector.dialectOfElement(element);
    if (element.getQualifier() == null) {
      if (dialectOptionHolder != null &&
          dialectOptionHolder.isTypeScript &&
          element.resolve() instanceof TypeScriptCompileTimeType) {
        return true; // cannot reference to the model directly in TypeScript
      }
      if (dialectOptionHolder != null &&
          dialectOptionHolder.isECMA4 &&
          element.resolve() instanceof JSClass) {
        return true; // cannot reference to the model directly in Ecma4
      }
    }
    if (dialectOptionHolder != null && dialectOptionHolder.isECMA4) {
      if (element.resolve() instanceof JSPackage) return true;
    }
    return false;
  }

  public static Replacer createReplacer(@NotNull final Pair<? extends JSExpression, TextRange> expressionDescriptor) {
    return new Replacer(expressionDescriptor);
  }

  /**
   * True when replacing an occurrence must rebuild its text rather than swap the node.
   */
  public static boolean willReplacePartOfExpression(Pair<JSExpression, TextRange> expressionDescriptor) {
    return willReplacePartOfExpression(isIntroducingPartOfExpression(expressionDescriptor), expressionDescriptor.first);
  }

  /**
   * Nested or partly selected XML literals are always rebuilt; other partial selections are
   * rebuilt only for string templates, quoted literals and binary expressions.
   */
  private static boolean willReplacePartOfExpression(final boolean partialRangeSelected, @NotNull JSExpression occurrence) {
    if (occurrence instanceof JSXmlLiteralExpression &&
        (occurrence.getParent() instanceof JSXmlLiteralExpression || partialRangeSelected)) return true;
    if (!partialRangeSelected) return false;
    return occurrence instanceof JSStringTemplateExpression ||
           occurrence instanceof JSLiteralExpression && ((JSLiteralExpression)occurrence).isQuotedLiteral() ||
           occurrence instanceof JSBinaryExpression;
  }

  private static boolean isIntroducingPartOfExpression(@NotNull Pair<? extends JSExpression, TextRange> descriptor) {
    return descriptor.second != null;
  }

  public static class Replacer {
    private final JSExpression myExpression;
    private final String myExpressionText;
    private final TextRange myRelativeRange;
    private final boolean myIsIntroducingPartOfExpression;

    /**
     * Nested or partly selected XML literals take their text from the outermost XML literal, so
     * the relative range indexes that text. An expression at 100..120 with a range of 105..110
     * gives a relative range of 5..10.
     */
    public Replacer(@NotNull final Pair<? extends JSExpression, TextRange> expressionDescriptor) {
      myExpression = expressionDescriptor.first;
      myIsIntroducingPartOfExpression = JSIntroducedExpressionUtil.isIntroducingPartOfExpression(expressionDescriptor);
      JSExpression expression = expressionDescriptor.first;
      TextRange range = expressionDescriptor.second;
      if (range == null) {
        range = expression.getTextRange();
      }
      if (expression instanceof JSXmlLiteralExpression &&
          (expression.getParent() instanceof JSXmlLiteralExpression || isIntroducingPartOfExpression()) ) {
        expression = findTopXmlLiteralExpression(expression);
      }

      myExpressionText = expression.getText();
      myRelativeRange = range.shiftLeft(expression.getTextRange().getStartOffset());
    }

    public JSExpression replaceExpression(@NotNull JSExpression replacementExpression) {
      return replaceOccurrence(myExpression, replacementExpression);
    }

    @Nullable
    public JSExpression replaceOccurrence(@NotNull JSExpression toReplace, @NotNull JSExpression replacementExpression) {
      // A partial replacement returns the matching node inside the rebuilt expression, not the
      // rebuilt expression itself; if no rebuild happens, the whole node is swapped.
      if (willReplacePartOfExpression(isIntroducingPartOfExpression(), toReplace)) {
        JSExpression replaced = tryReplacePartOfExpression(toReplace, replacementExpression);
        if (replaced != null) {
          final int offset = myRelativeRange.getStartOffset();
          return findReferenceToIntroduced(replaced, replacementExpression, offset);
        }
      }

      return toReplace.replace(replacementExpression);
    }

    /**
     * Cuts the selected slice out of the stored text. XML slices are wrapped in a fragment. A
     * partial quoted literal gets its quotes back, using the literal's first character, so
     * selecting hello in 'hello world' gives 'hello'; a literal selected whole keeps its full
     * text.
     */
    public String getIntroducedExpressionText() {
      String text = myExpressionText;
      text = myRelativeRange.substring(text);
      PsiElement expression = myExpression;
      if (expression instanceof JSXmlLiteralExpression) {
        return "<>" + text + "</>";
      }
      if (expression instanceof JSLiteralExpression) {
        if (((JSLiteralExpression)expression).isQuotedLiteral() && isIntroducingPartOfExpression()) {
          String quote = myExpressionText.substring(0, 1);

          return quote + text + quote;
        }
        else {
          return myExpressionText;
        }
      }
      else {
        return text;
      }
    }

    /**
     * Climbs while the parent is an XML literal and returns the outermost one.
     */
    private static JSExpression findTopXmlLiteralExpression(JSExpression expression) {
      while(true) {
        final PsiElement myParent = expression.getParent();
        if (!(myParent instanceof JSXmlLiteralExpression)) break;
        expression = (JSExpression)myParent;
      }
      return expression;
    }

    private boolean isIntroducingPartOfExpression() {
      return myIsIntroducingPartOfExpression;
    }

    @Nullable
    private JSExpression tryReplacePartOfExpression(@NotNull JSExpression toReplace, @NotNull JSExpression replacementExpression) {
      // XML occurrences are rebuilt from the outermost literal; a replacement that is not XML is
      // wrapped in braces so it is embedded as an expression.
      if (toReplace instanceof JSXmlLiteralExpression &&
          (toReplace.getParent() instanceof JSXmlLiteralExpression || isIntroducingPartOfExpression()) ) {
        toReplace = findTopXmlLiteralExpression(toReplace);
        String prefix = replacementExpression instanceof JSXmlLiteralExpression ? "" : "{";
        String suffix = replacementExpression instanceof JSXmlLiteralExpression ? "" : "}";
        return toReplace.replace(buildTextForReplacement(replacementExpression, prefix,suffix));
      }

      if (isIntroducingPartOfExpression()) {
        if (toReplace instanceof JSStringTemplateExpression) {
          final String prefix = "${";

          // Splices a "${...}" substitution in place of the selected slice. For `hello world` with
          // hello selected (relative 1..6) and replacement x, the text becomes `${x} world`.
          String replacementText = myExpressionText.substring(0, myRelativeRange.getStartOffset()) +
                                   prefix +
                                   replacementExpression.getText() +
                                   "}" +
                                   myExpressionText.substring(myRelativeRange.getEndOffset());
          final JSExpression replacement = JSChangeUtil.createExpressionPsiWithContext(replacementText, replacementExpression, JSExpression.class);
          return toReplace.replace(replacement);
        }

        // Splits the string into a concatenation. In 'hello world' with world selected (7..12) the
        // result is 'hello ' + x; the text after the slice is only the closing quote, so nothing
        // is appended.
        if (toReplace instanceof JSLiteralExpression && ((JSLiteralExpression)toReplace).isQuotedLiteral()) {
          String quote = toReplace.getText().substring(0, 1);
          return toReplace.replace(buildTextForReplacement(replacementExpression, quote + " + ", " + " + quote));
        }

        // For binary expressions the surrounding text is kept with no glue: selecting "b + c"
        // (4..9) in "a + b + c" gives "a + x".
        if (toReplace instanceof JSBinaryExpression) {
          return toReplace.replace(buildTextForReplacement(replacementExpression, "", ""));
        }
      }

      return null;
    }

    @Nullable
    private JSExpression buildTextForReplacement(JSExpression ref, String quote, String quote2) {
      String text = "";
      // A start offset of 0 or 1 leaves at most an opening quote before the slice, so no prefix is
      // written.
      if (myRelativeRange.getStartOffset() > 1) {
        text += myExpressionText.substring(0, myRelativeRange.getStartOffset()) +
                quote;
      }
      text += ref.getText();
      // Likewise, when at most one character (a closing quote) follows the slice, no suffix is
      // written.
      if (myRelativeRange.getEndOffset() < myExpressionText.length() - 1) {
        text += quote2 + myExpressionText.substring(myRelativeRange.getEndOffset());
      }
      return JSChangeUtil.createExpressionPsiWithContext(text, ref, JSExpression.class);
    }

    @Nullable
    private static JSExpression findReferenceToIntroduced(@NotNull JSExpression topExpression, @NotNull final JSExpression toSearch, final int startOffset) {
      final Ref<JSExpression> result = new Ref<JSExpression>();
      PsiTreeUtil.processElements(topExpression, new PsiElementProcessor<PsiElement>() {
        @Override
        public boolean execute(@NotNull PsiElement element) {
          if (element instanceof JSExpression && element.getTextRange().getStartOffset() >= startOffset && StringUtil.equals(element.getText(), toSearch.getText())) {
            result.set((JSExpression)element);
            return false;
          }
          return true;
        }
      });
      return result.get();
    }
  }
}

/*
 * Decides whether JavaScript string literals should get injected JavaScript, CSS or HTML, and
 * registers those injections over the literal text. getTopElement climbs from a host through '+'
 * concatenations and parentheses, and getConcatenationParts collects the quoted literals beneath
 * that top element. getQuotedLiteralPlaces splits each literal into PlaceInfo fragments: ranges
 * within the host plus optional prefix and suffix text. getConcatenationText rebuilds the joined
 * text for the willInject heuristics. The inject methods pass places to a MultiHostRegistrar
 * between startInjecting and doneInjecting. All members are static and no mutable state is shared.
 */
package com.intellij.lang.javascript;

import com.intellij.javascript.JavaScriptReferenceContributor;
import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.lang.injection.MultiHostRegistrar;
import com.intellij.lang.javascript.index.JSSymbolUtil;
import com.intellij.lang.javascript.psi.JSArgumentList;
import com.intellij.lang.javascript.psi.JSBinaryExpression;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.lang.javascript.psi.JSParenthesizedExpression;
import com.intellij.lang.javascript.psi.JSQualifiedName;
import com.intellij.lang.javascript.psi.JSRecursiveWalkingElementVisitor;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.ecma6.JSStringTemplateExpression;
import com.intellij.lang.javascript.psi.util.JSUtils;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiLanguageInjectionHost;
import com.intellij.psi.PsiRecursiveElementWalkingVisitor;
import com.intellij.psi.templateLanguages.OuterLanguageElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ArrayUtil;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSInjectionController {
  /**
   * Prefix or suffix text put in the injected document where a template literal holds content
   * outside its string ranges, so fragments separated by an interpolation are not glued directly
   * together.
   */
  private static final String EXTERNAL_FRAGMENT = "EXTERNAL_FRAGMENT";

  private JSInjectionController() { }

  /**
   * Returns true only when the host is the first argument of a call to setTimeout or setInterval
   * that is unqualified or qualified by exactly window. For example, setTimeout("f()", 10) and
   * window.setInterval("g()", 5) give true, while foo.setTimeout("f()") or setTimeout(10, "f()")
   * give false.
   */
  public static boolean willInjectJs(@NotNull final PsiElement host) {
    final PsiElement hostParent = host.getParent();
    final JSReferenceExpression methodName = JSUtils.getMethodNameIfInsideCall(hostParent);
    final JSQualifiedName accurateReference = methodName != null? JSSymbolUtil.getAccurateReferenceName(methodName) : null;
    // A null parent means the name has no qualifier. A parent whose own parent is null and whose
    // name is window means exactly window.setX, so deeper chains like a.window.setTimeout are
    // excluded.
    if (accurateReference != null
        && ("setInterval".equals(accurateReference.getName()) || "setTimeout".equals(accurateReference.getName()))
        &&
        (
            accurateReference.getParent() == null ||
            (accurateReference.getParent().getParent() == null && "window".equals(accurateReference.getParent().getName()))
        )
        && hostParent instanceof JSArgumentList
       ) {
      final JSExpression[] args = ((JSArgumentList)hostParent).getArguments();
      // Identity comparison ensures only the code argument qualifies, not a later delay or extra
      // argument.
      if (args.length > 0 && args[0] == host) return true;
    }
    return false;
  }

  /**
   * Only literal expressions in a CSS context qualify, and their unquoted text must also pass
   * checkValidAndNontrivialCss.
   */
  public static boolean willInjectCss(@NotNull PsiElement languageInjectionHost) {
    final JSLiteralExpression jsLiteralExpression = languageInjectionHost instanceof JSLiteralExpression ? (JSLiteralExpression)languageInjectionHost : null;

    if (jsLiteralExpression == null) return false;
    if (JavaScriptReferenceContributor.isLiteralInCssContext(jsLiteralExpression, false)) {
      return checkValidAndNontrivialCss(getQuotedLiteralText(jsLiteralExpression));
    }
    return false;
  }
  static public final List<Class<? extends PsiElement>> ELEMENTS_TO_INJECT_IN = ContainerUtil.list(JSLiteralExpression.class);

  /**
   * Heuristic that rejects text unlikely to be real CSS: any '?', '%', "##" or "[]", a lone '#' or
   * '.', a '#' directly after '=', an attribute value starting with a digit, and whatever
   * isSimpleCss reports.
   */
  private static boolean checkValidAndNontrivialCss(String text) {
      if (StringUtil.containsChar(text , '?')) return false;
      if (StringUtil.containsChar(text , '%')) return false;

      if (text.contains("##")) return false;

      if (text.length() == 1 && (text.charAt(0) == '#' || text.charAt(0) == '.')) return false;
      // The loop skips each '#' at index 0 or not directly preceded by '=', and stops at the first
      // '#' right after '='. For "a[href=#x]" it stops at index 7 and rejects; for "#id .c" it
      // moves past index 0, indexOf returns -1 and the check passes.
      if (StringUtil.containsChar(text , '#')) {
        int diesIndex = text.indexOf('#');

        while(diesIndex == 0 ||
              diesIndex > 0 &&
              (text.charAt(diesIndex - 1) == '\'' || text.charAt(diesIndex - 1) != '='))
        {
          diesIndex = text.indexOf('#', diesIndex + 1);
        }
        if (diesIndex >= 0) return false;
      }
      if (text.contains("[]")) {
        return false;
      }
      final int eqPos = text.indexOf('=');
      // a value starting with a digit after '=' is rejected
      if (eqPos != -1) {
        // Whitespace after '=' is skipped first, so "a[x= 5]" is rejected just like "a[x=5]".
        int valuePos = eqPos + 1;
        while(valuePos < text.length() && Character.isWhitespace(text.charAt(valuePos))) {
          valuePos++;
        }
        if ( valuePos < text.length() && Character.isDigit(text.charAt(valuePos))) {
          return false;
        }
      }
      if (JavaScriptReferenceContributor.isSimpleCss(text)) {
        // filter simple strings
        return false;
      }

    return true;
  }

  /**
   * ActionScript is excluded outright. Only the first '<' in the joined literal text is examined,
   * and it must start a tag, closing tag, comment or doctype ("<!d" or "<!D") with a '>' somewhere
   * after it. So "<div>" qualifies, "a < b" does not, and "1 < 2 <b>" does not either because its
   * first '<' is followed by a space.
   */
  public static boolean willInjectHtml(@NotNull final PsiElement topElement) {
    if (DialectDetector.isActionScript(topElement)) {
      return false;
    }
    // Cheap check on the element's full text before collecting and joining the parts.
    if (!topElement.textContains('<')) {
      return false;
    }
    final String text = getConcatenationText(getConcatenationParts(topElement));

    final int length = text.length();
    final int tagStart = text.indexOf('<');
    if (tagStart >= 0 &&
        (
          tagStart < length - 1 && Character.isLetter(text.charAt(tagStart + 1))
          ||
          tagStart < length - 2 && text.charAt(tagStart + 1) == '/' && Character.isLetter(text.charAt(tagStart + 2))
          ||
          tagStart < length - 3 && text.charAt(tagStart + 1) == '!' && text.charAt(tagStart + 2) == '-' && text.charAt(tagStart + 3) == '-'
          ||
          tagStart < length - 2 && text.charAt(tagStart + 1) == '!' &&
          (text.charAt(tagStart + 2) == 'd' || text.charAt(tagStart + 2) == 'D')
        ) && text.indexOf('>', tagStart) > 0) {
      // Even HTML-looking text is refused when the tree contains template-language elements.
      return !hasOuterLanguage(topElement);
    } else {
      return false;
    }
  }

  /**
   * Walks the whole subtree and stops at the first OuterLanguageElement. The Ref carries the flag
   * out of the anonymous visitor, because a local variable it captures cannot be reassigned.
   */
  protected static boolean hasOuterLanguage(PsiElement host) {
    final Ref<Boolean> result = Ref.create(false);
    host.accept(new PsiRecursiveElementWalkingVisitor() {
      @Override
      public void visitElement(PsiElement element) {
        if (element instanceof OuterLanguageElement) {
          result.set(true);
          stopWalking();
          return;
        }
        super.visitElement(element);
      }
    });
    return result.get();
  }

  /**
   * Climbs only while the parent is a '+' binary expression or parentheses. From either literal in
   * ("<a>" + x) + "</a>", it returns the outermost '+' expression. Any other operator or a call
   * argument stops the climb.
   */
  @NotNull
  public static PsiElement getTopElement(@NotNull final PsiLanguageInjectionHost host) {
    PsiElement current = host;
    while ((current.getParent() instanceof JSBinaryExpression && (((JSBinaryExpression)current.getParent()).getOperationSign() == JSTokenTypes.PLUS)) ||
           (current.getParent() instanceof JSParenthesizedExpression)) {
      current = current.getParent();
    }
    return current;
  }

  /**
   * Returns quoted literal expressions, that are parts of the expression
   * @param topElement usually top-level expression returned by {@link JSInjectionController#getTopElement(PsiLanguageInjectionHost)}
   */
  @NotNull
  public static List<JSLiteralExpression> getConcatenationParts(@NotNull final PsiElement topElement) {
    // A lone literal is returned as is, even if it is not quoted.
    if (topElement instanceof JSLiteralExpression) {
      return Collections.singletonList((JSLiteralExpression)topElement);
    }
    final List<JSLiteralExpression> results = ContainerUtil.newArrayList();

    // The visitor descends only through '+' and parentheses, so literals inside calls or other
    // operators are not collected. Non-quoted literals such as numbers are skipped. If the top
    // element is neither a literal, a '+' expression nor parentheses, the list stays empty.
    topElement.accept(new JSRecursiveWalkingElementVisitor() {
      @Override
      public void visitElement(final PsiElement element) {
        if ((element instanceof JSBinaryExpression && ((JSBinaryExpression)element).getOperationSign() == JSTokenTypes.PLUS) ||
            (element instanceof JSParenthesizedExpression)) {
          super.visitElement(element);
        }
      }

      @Override
      public void visitJSLiteralExpression(final JSLiteralExpression node) {
        if (node.isQuotedLiteral()) {
          results.add(node);
        }
      }
    });

    return results;
  }

  /**
   * Returns all quoted literal raw texts joined together
   */
  @NotNull
  public static String getConcatenationText(@NotNull List<? extends JSLiteralExpression> parts) {
    // Non-literal operands contribute nothing, so "<b>" + name + "</b>" gives "<b></b>". Template
    // fragments carry their EXTERNAL_FRAGMENT markers.
    return StringUtil.join(parts, JSInjectionController::getQuotedLiteralText, "");
  }

  @NotNull
  public static String getConcatenationText(@NotNull PsiElement topElement) {
    return getConcatenationText(getConcatenationParts(topElement));
  }

  /**
   * Input usually got from {@link JSInjectionController#getConcatenationParts(PsiElement)}
   */
  @NotNull
  private static List<PlaceInfo> getConcatenationPlaces(@NotNull List<JSLiteralExpression> parts) {
    // Places are appended in part order, which keeps source order so that injectForPlaces gives
    // the caller's prefix to the first fragment and its suffix to the last.
    final List<PlaceInfo> result = ContainerUtil.newArrayList();

    for (JSLiteralExpression literalExpression : parts) {
      result.addAll(getQuotedLiteralPlaces(literalExpression));
    }

    return result;
  }

  /**
   * Injects language in quoted literal
   * @param prefix optional prefix to appear as prefix of the first fragment
   * @param suffix optional suffix to appear as suffix of the last fragment
   * @return places info
   */
  @NotNull
  public static List<PlaceInfo> injectInQuotedLiteral(@NotNull final MultiHostRegistrar registrar,
                                                      @NotNull final Language language,
                                                      @NotNull final JSLiteralExpression literalExpression,
                                                      @Nullable final String prefix,
                                                      @Nullable final String suffix) {
    return injectInQuotedLiteral(registrar, language, null, literalExpression, prefix, suffix);
  }

  /**
   *  @see #injectInQuotedLiteral(MultiHostRegistrar, Language, JSLiteralExpression, String, String)
   */
  @NotNull
  public static List<PlaceInfo> injectInQuotedLiteral(@NotNull final MultiHostRegistrar registrar,
                                                      @NotNull final Language language,
                                                      @Nullable String extension,
                                                      @NotNull final JSLiteralExpression literalExpression,
                                                      @Nullable final String prefix,
                                                      @Nullable final String suffix) {
      List<PlaceInfo> places = getQuotedLiteralPlaces(literalExpression);
      // A template made only of arguments yields no places; then nothing is registered, and the
      // empty list is still returned.
      if (!places.isEmpty()) {
        registrar.startInjecting(language, extension);
        injectForPlaces(registrar, places, prefix, suffix);
        registrar.doneInjecting();
      }
    return places;
  }

  /**
   * Injects language in concatenated literal
   * @param parts parts to inject in
   * @param contextElement element that must contain the host of at least one place
   * @param prefix optional prefix to appear as prefix of the first fragment
   * @param suffix optional suffix to appear as suffix of the last fragment
   * @return places info
   */
  @NotNull
  public static List<PlaceInfo> concatenationAwareInject(
           @NotNull final MultiHostRegistrar registrar,
           @NotNull final Language language,
           @NotNull final List<JSLiteralExpression> parts,
           @NotNull final PsiElement contextElement,
           @Nullable final String prefix,
           @Nullable final String suffix) {
    List<PlaceInfo> places = getConcatenationPlaces(parts);
    if (places.isEmpty()) return Collections.emptyList();

    // Returns empty without registering anything unless some place's host is contextElement itself
    // or lies inside it (non-strict ancestor check).
    if (!ContainerUtil.exists(places, it -> PsiTreeUtil.isAncestor(contextElement, it.getHost(), false))) return Collections.emptyList();

    registrar.startInjecting(language);
    injectForPlaces(registrar, places, prefix, suffix);
    registrar.doneInjecting();

    return places;
  }

  /**
   * Injects language for prepared places
   * @param places list of {@link PlaceInfo} obtained by {@link JSInjectionController#getQuotedLiteralPlaces(JSLiteralExpression)} or {@link JSInjectionController#getConcatenationPlaces(List)}
   * @param prefix optional prefix to appear as prefix of the first fragment
   * @param suffix optional suffix to appear as suffix of the last fragment
   */
  private static void injectForPlaces(@NotNull final MultiHostRegistrar registrar,
                                      @NotNull final List<PlaceInfo> places,
                                      @Nullable final String prefix,
                                      @Nullable final String suffix) {
    boolean first = true;


    // An iterator is used so that hasNext can tell when the current place is the last one. A
    // single place receives both the caller's prefix and suffix.
    for (Iterator<PlaceInfo> iterator = places.iterator(); iterator.hasNext(); ) {
      PlaceInfo placeInfo = iterator.next();
      String currentPrefix = placeInfo.getPrefix();
      String currentSuffix = placeInfo.getSuffix();
      if (first && prefix != null) {
        // The caller's prefix goes before the fragment's own prefix. For example, with prefix
        // "<x>" and a first place whose prefix is EXTERNAL_FRAGMENT, the result is
        // "<x>EXTERNAL_FRAGMENT".
        if (currentPrefix == null) currentPrefix = prefix; else currentPrefix = prefix + currentPrefix;
      }
      first = false;
      if (!iterator.hasNext() && suffix != null) {
        // The caller's suffix goes after the fragment's own suffix, the mirror of the prefix
        // handling.
        if (currentSuffix == null) currentSuffix = suffix; else currentSuffix += suffix;
      }
      registrar.addPlace(currentPrefix, currentSuffix, placeInfo.getHost(), placeInfo.getRange());
    }
  }

  /**
   * @param literalExpression quoted literal
   * @return single string composed from fragments together with their prefixes and suffixes
   */
  @NotNull
  public static String getQuotedLiteralText(@NotNull JSLiteralExpression literalExpression) {
    // Place ranges are offsets into the literal's own text, so they index getText directly. For
    // 'abc' the range 1..4 gives abc. For a template `a${x}b` with string ranges 1..2 and 6..7,
    // the result is "a" + EXTERNAL_FRAGMENT + "b".
    String expressionText = literalExpression.getText();
    final StringBuilder result = new StringBuilder();
    for (PlaceInfo info : getQuotedLiteralPlaces(literalExpression)) {
      if (info.getPrefix() != null) {
        result.append(info.getPrefix());
      }
      result.append(expressionText, info.getRange().getStartOffset(), info.getRange().getEndOffset());
      if (info.getSuffix() != null) {
        result.append(info.getSuffix());
      }
    }
    return result.toString();
  }

  /**
   * @param literalExpression quoted javascript literal
   * @return list of fragments info
   */
  @NotNull
  public static List<PlaceInfo> getQuotedLiteralPlaces(@NotNull JSLiteralExpression literalExpression) {
    // Templates with string ranges give one place per range. The first range gets a prefix marker
    // if it starts past the character after the backquote, meaning the template opens with an
    // argument. Every range but the last gets a suffix marker, and the last range gets one only if
    // it ends before the closing character. For `${x}b` (length 7) with range 5..6, the prefix is
    // the marker and the suffix is null.
    if (literalExpression instanceof JSStringTemplateExpression) {
      JSStringTemplateExpression template = (JSStringTemplateExpression)literalExpression;
      final TextRange[] ranges = template.getStringRanges();
      if (ranges.length > 0) {
        final List<PlaceInfo> result = new ArrayList<>(ranges.length);
        ASTNode quotedLiteralNode = literalExpression.getNode();
        ASTNode backquote = quotedLiteralNode.findChildByType(JSTokenTypes.BACKQUOTE);
        // Without a backquote token the offset is -1, so the first-range test becomes whether the
        // range starts after offset 0.
        int backquoteOffset = backquote != null? (backquote.getStartOffset() - quotedLiteralNode.getStartOffset()) : -1;

        for (int i = 0; i < ranges.length; ++i) {
          TextRange range = ranges[i];
          String prefix = i == 0 && range.getStartOffset() > backquoteOffset + 1? EXTERNAL_FRAGMENT : null;
          String suffix = i < ranges.length - 1? EXTERNAL_FRAGMENT : (range.getEndOffset() < literalExpression.getTextLength() - 1? EXTERNAL_FRAGMENT : null);
          result.add(new PlaceInfo(prefix, range, suffix, (PsiLanguageInjectionHost)literalExpression));
        }
        return result;
      } else if (!ArrayUtil.isEmpty(template.getArguments())) {
        // template consists of arguments only, no string fragments to inject in
        return ContainerUtil.emptyList();
      }
    }

    // For ordinary quoted literals the quotes at both ends are excluded. A one-character text
    // gives range 1..1 instead of the inverted 1..0.
    int to = Math.max(literalExpression.getTextLength() - 1, 1); // keep the range valid for very short literals
    return Collections.singletonList(new PlaceInfo(null, TextRange.create(1, to), null, (PsiLanguageInjectionHost)literalExpression));
  }

  /**
   * Represents javascript literal fragment
   */
  public static class PlaceInfo {
    private final String myPrefix;
    private final TextRange myRange;
    private final String mySuffix;
    private final PsiLanguageInjectionHost myHost;

    public PlaceInfo(@Nullable String prefix, @NotNull TextRange range, @Nullable String suffix, @NotNull PsiLanguageInjectionHost host) {
      myPrefix = prefix;
      myRange = range;
      mySuffix = suffix;
      myHost = host;
    }

    @Nullable
    public String getPrefix() {
      return myPrefix;
    }

    @Nullable
    public String getSuffix() {
      return mySuffix;
    }

    @NotNull
    public TextRange getRange() {
      return myRange;
    }

    @NotNull
    public PsiLanguageInjectionHost getHost() {
      return myHost;
    }
  }
}

package com.intellij.lang.javascript;

import com.intellij.lang.Language;
import com.intellij.lang.LanguageParserDefinitions;
import com.intellij.lang.html.HTMLLanguage;
import com.intellij.lang.injection.MultiHostInjector;
import com.intellij.lang.injection.MultiHostRegistrar;
import com.intellij.lang.javascript.frameworks.jquery.JQueryCssLanguage;
import com.intellij.lang.javascript.psi.JSArgumentList;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSInheritedLanguagesHelper;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.lang.javascript.psi.JSNewExpression;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.jsdoc.JSDocComment;
import com.intellij.lang.javascript.psi.util.JSUtils;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiLanguageInjectionHost;
import com.intellij.psi.impl.source.tree.injected.InjectedLanguageUtil;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.util.ParameterizedCachedValue;
import com.intellij.psi.util.PsiModificationTracker;
import com.intellij.psi.xml.XmlAttributeValue;
import com.intellij.psi.xml.XmlText;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.intellij.lang.regexp.ecmascript.EcmaScriptRegexpLanguage;
import org.intellij.lang.regexp.ecmascript.EcmaScriptUnicodeRegexpLanguage;
import org.jetbrains.annotations.NotNull;

public class JSLanguageInjector implements MultiHostInjector, JSTargetedInjector {
  /**
   * Language injected into string literals that JSInjectionController.willInjectCss accepts.
   */
  private static final Language jsCssLanguage = JQueryCssLanguage.INSTANCE;
  /**
   * Evaluated once at class load; when no parser is registered for the ECMAScript regexp language,
   * injectRegularExpression never injects anything.
   */
  private static final boolean regexpEnabled =
    LanguageParserDefinitions.INSTANCE.findSingle(EcmaScriptRegexpLanguage.INSTANCE) != null;
  private static final Pattern EXAMPLE_FILE_PATTERN = Pattern.compile("name=['\"](\\S+)['\"]");
  /**
   * Key under which willInjectInConcatenation caches its answer on the top element, parameterized
   * by language.
   */
  private static final Key<ParameterizedCachedValue<Boolean, Language>> CONCATENATION_RESULT_CACHE_KEY =
    Key.create("JSLanguageInjector.Concatenation.Injection.Result");

  @FunctionalInterface
  private interface JSConcatenationInjector {
    /**
     * Decides, for the outermost element of a string concatenation, whether the language should be
     * injected into it.
     */
    boolean shouldInject(@NotNull PsiElement topElement);
  }

  @Override
  public void getLanguagesToInject(@NotNull final MultiHostRegistrar registrar, @NotNull final PsiElement host) {
    // Hosts in contexts without JavaScript injection support get no injection at all.
    if (!JSInheritedLanguagesHelper.supportsJavaScriptInjections(host)) {
      return;
    }

    if (host instanceof JSLiteralExpression && host instanceof PsiLanguageInjectionHost) {
      final JSLiteralExpression literalExpression = (JSLiteralExpression)host;

      // A literal claimed by the regexp injection gets no other language.
      if (!injectRegularExpression(registrar, literalExpression)) {
        if (literalExpression.isQuotedLiteral()) handleStringLiteral(registrar, literalExpression);
      }
    }
    else if (host instanceof JSDocComment) {
      final String text = host.getText();
      // exampleEnd starts at 0 so the first search begins at the start of the comment; each later
      // search continues from the previous </example>.
      int exampleStart, exampleEnd = 0;
      for (;;) {
        exampleStart = text.indexOf("<example", exampleEnd);
        exampleEnd = text.indexOf("</example>", exampleStart);
        for (int i = exampleStart, j; i < exampleEnd && i > 0; i = j) {
          final int fileStart = text.indexOf("<file", i);
          j = fileStart > 0 ? text.indexOf("< /file>", fileStart) : -1;
          if (fileStart > 0 && j > 0) {
            final int headerEnd = text.indexOf('\n', fileStart);
            int offset = fileStart - text.lastIndexOf('\n', fileStart);
            if (headerEnd > 0 && headerEnd < j) {
              final String header = text.substring(fileStart, headerEnd);
              final Matcher matcher = EXAMPLE_FILE_PATTERN.matcher(header);
              if (matcher.find()) {
                final String fileName = matcher.group(1);
                // A name such as one ending in .html selects the language of its registered file
                // type; names mapping to a type without a language inject nothing.
                final FileType fileType = FileTypeManager.getInstance().getFileTypeByFileName(fileName);
                if (fileType instanceof LanguageFileType) {
                  registrar.startInjecting(((LanguageFileType)fileType).getLanguage());
                  final String prefix = "";
                  final String suffix = "\n";
                  // Each iteration covers one line: k is the newline before it, and the place
                  // starts offset characters after k.
                  for (int k = headerEnd; k < j; k = text.indexOf('\n', k + 1)) {
                    int startOffset = k + offset;
                    // Lines shorter than the indentation, whose start would fall past their own
                    // newline, are skipped.
                    if (startOffset <= text.indexOf('\n', k + 1)) {
                      // The place ends at the line's newline or at the closing marker, whichever
                      // comes first; Math.max keeps the range from running backward, and the "\n"
                      // suffix puts the line break back between places.
                      int endOffset = Math.min(text.indexOf('\n', startOffset), j);
                      final TextRange range = new TextRange(startOffset, Math.max(startOffset, endOffset));
                      registrar.addPlace(prefix, suffix, (PsiLanguageInjectionHost)host, range);
                    }
                  }
                  registrar.doneInjecting();
                }
              }
            }
          }
        }
        // Stops once no further <example> or </example> is found.
        if (exampleStart < 0 || exampleEnd < 0) break;
      }
    }
  }

  /**
   * Returns true when the literal is claimed for a regexp language, which keeps the caller from
   * string-literal injection; each rejected case returns false.
   */
  private static boolean injectRegularExpression(@NotNull MultiHostRegistrar registrar, @NotNull JSLiteralExpression expression) {
    if (!regexpEnabled) return false;
    if (expression.isRegExpLiteral()) {
      injectInRegexLiteral(registrar, expression);
      return true;
    }
    if (!expression.isQuotedLiteral()) return false;
    final PsiElement parent = expression.getParent();
    if (!(parent instanceof JSArgumentList)) return false;
    final JSExpression[] arguments = ((JSArgumentList)parent).getArguments();
    // Only new RegExp(pattern) or new RegExp(pattern, flags) with an unqualified RegExp reference
    // qualifies, so x.RegExp(...) or RegExp(...) without new is rejected.
    if (arguments.length == 0 || arguments.length > 2) return false;
    final JSReferenceExpression call = JSUtils.getMethodNameIfInsideCall(parent);
    if (call == null || call.getQualifier() != null || !(call.getParent() instanceof JSNewExpression)) return false;
    if (!"RegExp".equals(call.getReferenceName())) return false;

    boolean isEcmaScript6 = false;
    if (arguments.length == 2) {
      // With two arguments the literal must be the pattern, and the flags must be a quoted literal
      // with a known string value so the u flag can be read.
      if (arguments[0] != expression) return false;
      JSExpression arg2 = arguments[1];
      if (!(arg2 instanceof JSLiteralExpression) || !((JSLiteralExpression)arg2).isQuotedLiteral()) return false;
      final String thirdArgument = ((JSLiteralExpression)arg2).getStringValue();
      if (thirdArgument == null) return false;
      isEcmaScript6 = hasUnicodeFlag(thirdArgument, 0);
    }

    // Literals under an outer language are left alone, and returning false lets
    // handleStringLiteral try the other languages.
    if (!JSInjectionController.hasOuterLanguage(expression)) {
      Language language = isEcmaScript6 ? EcmaScriptUnicodeRegexpLanguage.INSTANCE : EcmaScriptRegexpLanguage.INSTANCE;
      JSInjectionController.injectInQuotedLiteral(registrar, language, expression, null, null);
      return true;
    }
    return false;
  }

  /**
   * Tries JavaScript, then HTML over the whole concatenation, then jQuery CSS; the first that
   * applies wins and the rest are skipped.
   */
  private static void handleStringLiteral(@NotNull MultiHostRegistrar registrar, @NotNull JSLiteralExpression literalExpression) {
    if (JSInjectionController.willInjectJs(literalExpression)) {
      JSInjectionController.injectInQuotedLiteral(registrar, JavascriptLanguage.INSTANCE, literalExpression, null, null);
      return;
    }
    PsiElement topElement = JSInjectionController.getTopElement((PsiLanguageInjectionHost)literalExpression);
    if (willInjectInConcatenation(topElement, HTMLLanguage.INSTANCE, JSInjectionController::willInjectHtml)) {
      final List<JSLiteralExpression> parts = JSInjectionController.getConcatenationParts(topElement);
      // The HTML document is assembled from all concatenation parts; when it spans more than one
      // place, the injected file is flagged with FRANKENSTEIN_INJECTION.
      int placesCount = JSInjectionController.concatenationAwareInject(registrar, HTMLLanguage.INSTANCE, parts, literalExpression,
                                                                       null, null).size();
      InjectedLanguageUtil.putInjectedFileUserData(literalExpression, HTMLLanguage.INSTANCE,
                                                   InjectedLanguageUtil.FRANKENSTEIN_INJECTION, placesCount > 1);
      return;
    }
    if (JSInjectionController.willInjectCss(literalExpression) && !JSInjectionController.hasOuterLanguage(literalExpression)) {
      // The "{}" suffix is appended after the literal text in the injected document, so a bare
      // selector is followed by an empty block.
      JSInjectionController.injectInQuotedLiteral(registrar, jsCssLanguage, literalExpression, null, "{}");
    }
  }

  private static boolean hasUnicodeFlag(String str, int start) {
    int index = str.indexOf('u', start);
    if (index < 0) return false;
    if (index == 0) return true;
    char c = str.charAt(index - 1);
    if (c != '\\') return true;
    index = str.indexOf('u', index+1);
    while (index > 0) {
      c = str.charAt(index - 1);
      if (c != '\\') return true;
      index = str.indexOf('u', index+1);
    }
    return str.indexOf("\\u0075", start) >= 0;
  }

  private static boolean willInjectInConcatenation(@NotNull final PsiElement topElement,
                                                   @NotNull Language language,
                                                   @NotNull JSConcatenationInjector injector) {
    // Compares with Boolean.TRUE because the cached value is a Boolean object; the provider runs
    // again only after the PSI modification count changes.
    return Boolean.TRUE == CachedValuesManager.getManager(topElement.getProject()).getParameterizedCachedValue(
      topElement, CONCATENATION_RESULT_CACHE_KEY,
      injectionLanguage -> {
        boolean shouldInject = injector.shouldInject(topElement);
        return new CachedValueProvider.Result<>(shouldInject, PsiModificationTracker.MODIFICATION_COUNT);
      }, false,
      language
    );
  }

  /**
   * Injects between the opening slash and the last slash, so /ab/gu gets range 1..3 ("ab") and
   * hasUnicodeFlag scans only from the last slash, reading "gu"; text whose last slash sits at 0
   * or 1 is skipped.
   */
  public static void injectInRegexLiteral(@NotNull MultiHostRegistrar registrar, @NotNull PsiElement host) {
    final String text = host.getText();
    final int end = text.lastIndexOf('/');
    if (end <= 1) return;
    final TextRange range = new TextRange(1, end);
    registrar.startInjecting(hasUnicodeFlag(text, end) ? EcmaScriptUnicodeRegexpLanguage.INSTANCE : EcmaScriptRegexpLanguage.INSTANCE)
      .addPlace(null, null, (PsiLanguageInjectionHost)host, range).doneInjecting();
  }

  /** @deprecated use {@link JSInXmlLanguagesInjector} */
  @Deprecated
  public static void injectJSIntoAttributeValue(final MultiHostRegistrar registrar, final XmlAttributeValue host, boolean startsWithPrefix) {
    JSInXmlLanguagesInjector.injectJSIntoAttributeValue(registrar, host, startsWithPrefix);
  }

  @NotNull
  public List<Class<? extends PsiElement>> elementsToInjectIn() {
    final List<Class<? extends PsiElement>> classes = Arrays
      .asList(XmlText.class, XmlAttributeValue.class, JSLiteralExpression.class, JSDocComment.class);
    return classes;
  }
}

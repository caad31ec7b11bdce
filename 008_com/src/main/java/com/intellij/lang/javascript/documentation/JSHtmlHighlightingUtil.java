/*
 * Renders element names, function signatures and types as syntax-highlighted HTML for
 * documentation. The public entry points build a short fake source line such as "var name: type"
 * or "function name...", and parse it as a throwaway file. They add annotations for the
 * identifier's resolved highlighting and for semantic keywords, then turn the requested offset
 * range into HTML using the global color scheme. Types are first written as numbered placeholders,
 * and TextPlaceholder.restoreText later swaps each one in the HTML for a linked type string. When
 * indexing is running or rendering fails, the callers fall back to plain text with type links.
 */
package com.intellij.lang.javascript.documentation;

import com.google.common.io.CharStreams;
import com.intellij.codeInsight.daemon.impl.AnnotationHolderImpl;
import com.intellij.lang.Language;
import com.intellij.lang.annotation.Annotation;
import com.intellij.lang.annotation.AnnotationSession;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.DialectOptionHolder;
import com.intellij.lang.javascript.JSAnalysisHandlersFactory;
import com.intellij.lang.javascript.JSLanguageDialect;
import com.intellij.lang.javascript.JavaScriptSupportLoader;
import com.intellij.lang.javascript.highlighting.JSHighlighter;
import com.intellij.lang.javascript.highlighting.JSSemanticHighlightingUtil;
import com.intellij.lang.javascript.psi.JSFunctionItem;
import com.intellij.lang.javascript.psi.JSPresentableTypeTextStringBuilder;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.types.JSTypeImpl;
import com.intellij.lang.javascript.validation.JSAnnotatingVisitor;
import com.intellij.lang.javascript.validation.JSKeywordHighlighterVisitor;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.colors.EditorColorsManager;
import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.editor.markup.TextAttributes;
import com.intellij.openapi.editor.richcopy.HtmlSyntaxInfoUtil;
import com.intellij.openapi.editor.richcopy.SyntaxInfoBuilder;
import com.intellij.openapi.editor.richcopy.view.HtmlSyntaxInfoReader;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.project.DumbService;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.util.containers.ContainerUtil;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSHtmlHighlightingUtil {
  /**
   * Renders only the characters between startOffset and endOffset of text, coloring them by the
   * file's lexer plus the optional annotation ranges from iterator.
   */
  @Nullable
  public static String tryGetHtmlHighlighting(@NotNull final PsiFile fakeFile,
                                              @NotNull final String text,
                                              @Nullable final SyntaxInfoBuilder.RangeIterator iterator,
                                              int startOffset,
                                              int endOffset) throws Exception {
    final EditorColorsScheme scheme = EditorColorsManager.getInstance().getGlobalScheme();
    HtmlSyntaxInfoReader reader = HtmlSyntaxInfoUtil.createHighlighterHtmlReader(fakeFile, text, iterator, scheme, startOffset, endOffset);
    // bold is dropped from the generated html
    return CharStreams.toString(reader).replace("font-weight:bold;", "");
  }

  @Nullable
  private static CharSequence tryGetHtmlHighlighting(@NotNull PsiElement elementOrContext,
                                                     @NotNull String fakeText,
                                                     @NotNull Language language,
                                                     @Nullable TextRange identifierRange,
                                                     int startOffset,
                                                     int endOffset) {
    // Resolving the identifier's highlighting needs indexes, so during indexing this returns null
    // and callers use their plain-text fallback.
    if (DumbService.isDumb(elementOrContext.getProject())) return null;
    try {
      // The snippet is parsed as a standalone file in the given language, so only its own
      // declarations resolve; the identifier's color comes from elementOrContext, not from the
      // snippet.
      PsiFile fakeFile = PsiFileFactory.getInstance(elementOrContext.getProject())
        .createFileFromText("dummy", language, fakeText, false, false);

      AnnotationHolderImpl holder = new AnnotationHolderImpl(new AnnotationSession(fakeFile));
      // The real element is resolved and its attribute key is pinned onto identifierRange of the
      // snippet, so e.g. a field name is colored as a field even though the snippet declares it as
      // a var.
      if (identifierRange != null) {
        JSHighlighter highlighter = JSAnnotatingVisitor.getHighlighter(language);
        JSSemanticHighlightingUtil.TextAttributeKeyInfo info =
          JSSemanticHighlightingUtil.buildHighlightForResolveResult(elementOrContext, elementOrContext, highlighter);
        if (info != null) {
          Annotation annotation = holder.createInfoAnnotation(identifierRange, null);
          annotation.setTextAttributes(info.getType());
        }
      }

      highlightSemanticKeywords(fakeFile, holder, language);
      SyntaxInfoBuilder.RangeIterator iterator = createAnnotationsRangeIterator(holder, startOffset, endOffset);
      return tryGetHtmlHighlighting(fakeFile, fakeText, iterator, startOffset, endOffset);
    }
    catch (ProcessCanceledException e) {
      throw e;
    }
    catch (Exception e) {
      Logger.getInstance(JSExampleDocBuilderInfo.class).error("Cannot process html highlighting for: " + fakeText, e);
    }

    return null;
  }

  @Nullable
  public static CharSequence tryGetHtmlHighlighting(@NotNull final PsiElement element,
                                                    @NotNull String fakeText,
                                                    @Nullable TextRange identifierRange,
                                                    int startOffset,
                                                    int endOffset) {
    return tryGetHtmlHighlighting(element, fakeText, getLanguageForHighlighting(element), identifierRange, startOffset, endOffset);
  }

  /**
   * Returns null when there are no annotations, so the reader falls back to lexer colors alone.
   */
  @Nullable
  private static SyntaxInfoBuilder.RangeIterator createAnnotationsRangeIterator(@NotNull final AnnotationHolderImpl holder,
                                                                                int startOffset,
                                                                                int endOffset) {
    if (holder.isEmpty()) {
      return null;
    }
    // only annotations fully inside the requested range, ordered by start
    final List<Annotation> annotations = StreamEx.of(holder)
      .sorted(Comparator.comparing(el -> el.getStartOffset()))
      .filter(el -> el.getStartOffset() >= startOffset && el.getEndOffset() <= endOffset)
      .toList();

    return new SyntaxInfoBuilder.RangeIterator() {
      // Starts before the first element, so a caller must call advance before reading a range.
      // With two annotations, atEnd is false at -1 and 0 and true at 1, so both are visited; with
      // none left after filtering, atEnd is true at once.
      int index = -1;

      @Override
      public boolean atEnd() {
        return index >= annotations.size() - 1;
      }

      @Override
      public void advance() {
        index++;
      }

      @Override
      public int getRangeStart() {
        Annotation annotation = get();
        return annotation == null ? 0 : annotation.getStartOffset();
      }

      @Override
      public int getRangeEnd() {
        Annotation annotation = get();
        return annotation == null ? 0 : annotation.getEndOffset();
      }

      @Override
      public TextAttributes getTextAttributes() {
        Annotation annotation = get();
        return annotation == null ? null : annotation.getTextAttributes().getDefaultAttributes();
      }


      private Annotation get() {
        return annotations.size() > index ? annotations.get(index) : null;
      }

      @Override
      public void dispose() {
        annotations.clear();
      }
    };
  }

  /**
   * Prefix for numbered type placeholders, so the first JSTypeImpl in a type becomes "$$Type$$1",
   * the next "$$Type$$2", and so on.
   */
  public static final String TYPE_PLACEHOLDER = "$$Type$$";
  /**
   * A valid identifier that stands in for a qualified name in the fake function text and is
   * replaced after highlighting.
   */
  public static final String NAME_PLACEHOLDER = "$$Name$$";
  public static final String TYPE_SEPARATOR = ": ";

  private static void highlightSemanticKeywords(@NotNull PsiFile fakeFile,
                                                @NotNull AnnotationHolderImpl holder,
                                                @NotNull Language language) {
    if (language instanceof JSLanguageDialect) {
      DialectOptionHolder optionHolder = ((JSLanguageDialect)language).getOptionHolder();
      JSKeywordHighlighterVisitor
        visitor = JSAnalysisHandlersFactory.forLanguage(language).createKeywordHighlighterVisitor(holder, optionHolder);

      fakeFile.accept(visitor);
    }
  }

  /**
   * Returns a pair of text for the fake source and a way to put the real linked type strings back
   * into the HTML made from it.
   */
  @NotNull
  public static TextPlaceholder getTypeTextPlaceholder(@Nullable final JSType type,
                                                       final boolean hasFiredEvents,
                                                       @NotNull final String placeHolderPrefix) {
    // A null type is written as "any" and needs nothing restored.
    if (type == null) {
      return new TextPlaceholder() {
        @Override
        @NotNull
        public String getHolderText() {
          return "any";
        }

        @Override
        public CharSequence restoreText(@NotNull CharSequence text) {
          return text;
        }
      };
    }

    final Map<String, JSTypeImpl> replacements = ContainerUtil.newHashMap();
    final AtomicInteger counter = new AtomicInteger();
    // each JSTypeImpl is written as a numbered placeholder and restored later as a linked type string
    final JSPresentableTypeTextStringBuilder builder = new JSPresentableTypeTextStringBuilder() {
      @Override
      public boolean startProcessType(@NotNull final JSType type) {
        if (!checkLimit()) {
          return false;
        }
        else if (type instanceof JSTypeImpl) {
          String replacement = placeHolderPrefix + counter.incrementAndGet();
          replacements.put(replacement, (JSTypeImpl)type);
          append(replacement);
          return false;
        }

        return super.startProcessType(type);
      }
    };
    type.buildTypeText(JSType.TypeTextFormat.PRESENTABLE, builder);

    return new TextPlaceholder() {
      @NotNull
      @Override
      public String getHolderText() {
        return builder.getResult();
      }

      @Override
      public CharSequence restoreText(@NotNull CharSequence text) {
        // Each key was appended exactly once, so replacing its first occurrence suffices; map
        // order decides the order of replacement.
        for (Map.Entry<String, JSTypeImpl> entry : replacements.entrySet()) {
          final String key = entry.getKey();
          final JSTypeImpl value = entry.getValue();
          text = replaceSubSequence(text, key, getSimpleTypeStringWithLinks(value, hasFiredEvents));
        }

        return text;
      }
    };
  }

  public interface TextPlaceholder {

    @NotNull
    CharSequence getHolderText();

    CharSequence restoreText(@NotNull CharSequence text);
  }

  @NotNull
  public static TextPlaceholder createSimpleHolder(@NotNull final String originalText, @NotNull final String holder) {
    return new TextPlaceholder() {
      @NotNull
      @Override
      public CharSequence getHolderText() {
        return holder;
      }

      @Override
      public CharSequence restoreText(@NotNull CharSequence text) {
        return replaceSubSequence(text, holder, originalText);
      }
    };
  }

  /**
   * Replaces only the first occurrence of oldText; if oldText is absent the input is returned
   * unchanged.
   */
  @NotNull
  private static CharSequence replaceSubSequence(@NotNull CharSequence text,
                                                 @NotNull String oldText,
                                                 @NotNull String newText) {
    CharSequence result = text;
    final int index = StringUtil.indexOf(text, oldText);
    if (index >= 0) {
      result = StringUtil.replaceSubSequence(text, index, index + oldText.length(), newText);
    }
    return result;
  }

  @NotNull
  public static CharSequence getElementHtmlHighlighting(@NotNull PsiElement element, @NotNull String name, @Nullable final JSType type) {
    // Names that are not Java identifiers would not parse as a var declaration, so they take the
    // plain-text path.
    if (!DumbService.isDumb(element.getProject()) && element != null && StringUtil.isJavaIdentifier(name)) {
      final TextPlaceholder placeholder = getTypeTextPlaceholder(type, false, TYPE_PLACEHOLDER);

      // For name "foo" with a type, fakeText is "var foo: $$Type$$1"; the identifier range is [4,
      // 7) and the HTML covers offset 4 to the end, so "var " is not rendered.
      String prefix = "var ";
      String fakeText = prefix + name + (type == null ? "" : TYPE_SEPARATOR + placeholder.getHolderText());
      int startOffset = prefix.length();
      int endOffset = fakeText.length();
      TextRange range = TextRange.create(prefix.length(), prefix.length() + name.length());
      CharSequence highlightedText = tryGetHtmlHighlighting(element, fakeText, range, startOffset, endOffset);
      if (highlightedText != null) {
        return placeholder.restoreText(highlightedText);
      }
    }

    // Fallback such as "foo: any" for a null type; the separator is added even though the
    // highlighted path omits it when there is no type.
    return name + TYPE_SEPARATOR + getSimpleTypeStringWithLinks(type, false);
  }

  @NotNull
  public static CharSequence getFunctionHtmlHighlighting(@NotNull final JSFunctionItem functionItem,
                                                         @NotNull String qName,
                                                         @NotNull CharSequence argumentsAndReturn,
                                                         @NotNull List<TextPlaceholder> holders) {
    // "function " is 9 characters and NAME_PLACEHOLDER is 8, so the name range is [9, 17), and
    // only the text after the keyword becomes HTML.
    String prefix = "function ";
    String fakeText = prefix + NAME_PLACEHOLDER + argumentsAndReturn;
    int startOffset = prefix.length();
    int endOffset = fakeText.length();

    TextRange range = TextRange.create(prefix.length(), prefix.length() + NAME_PLACEHOLDER.length());
    CharSequence result = tryGetHtmlHighlighting(functionItem, fakeText, range, startOffset, endOffset);
    // qName goes in only after highlighting, so the parser always sees a simple identifier; the
    // name keeps the color resolved from functionItem.
    if (result != null) result = replaceSubSequence(result, NAME_PLACEHOLDER, qName);
    else result = qName + argumentsAndReturn;

    // Runs on the fallback path as well, because the unhighlighted text still holds the
    // placeholders.
    for (TextPlaceholder holder : holders) {
      result = holder.restoreText(result);
    }

    return result;
  }

  @NotNull
  public static CharSequence getTypeHtmlHighlighting(@Nullable final JSType type,
                                                     @Nullable final PsiElement context,
                                                     final boolean hasFiredEvents) {
    // Without a context there is no project or language to parse with, so only the linked plain
    // type text is produced.
    if (context == null) {
      return getSimpleTypeStringWithLinks(type, hasFiredEvents);
    }
    else {
      final TextPlaceholder placeholder = getTypeTextPlaceholder(type, false, TYPE_PLACEHOLDER);
      // The prefix "var $$Name$$: " is 14 characters, so the HTML starts at offset 14 and covers
      // only the type part.
      String prefix = "var " + NAME_PLACEHOLDER + TYPE_SEPARATOR;
      String fakeText = prefix + placeholder.getHolderText();
      int startOffset = prefix.length();
      int endOffset = fakeText.length();

      // A null identifier range means no resolve-based annotation; only lexer and keyword colors
      // apply.
      CharSequence result = tryGetHtmlHighlighting(context, fakeText, null, startOffset, endOffset);
      if (result != null) return placeholder.restoreText(result);
    }

    return getSimpleTypeStringWithLinks(type, hasFiredEvents);
  }

  @NotNull
  private static String getSimpleTypeStringWithLinks(@Nullable JSType type, boolean hasFiredEvents) {
    if (type == null) return "any";
    JSLinkTypeTextStringBuilder builder = new JSLinkTypeTextStringBuilder(hasFiredEvents);
    type.buildTypeText(JSType.TypeTextFormat.PRESENTABLE, builder);
    return builder.getResult();
  }

  @NotNull
  private static Language getLanguageForHighlighting(@NotNull PsiElement context) {
    // plain JavaScript is highlighted as Flow so that type annotations parse
    if (DialectDetector.isJavaScript(context)) {
      return JavaScriptSupportLoader.FLOW_JS;
    }
    // Otherwise the element's own language is used for parsing and choosing the highlighter.
    return context.getLanguage();
  }
}

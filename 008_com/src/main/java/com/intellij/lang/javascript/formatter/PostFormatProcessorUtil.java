package com.intellij.lang.javascript.formatter;

import com.intellij.lang.javascript.JavascriptLanguage;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import java.util.function.BiFunction;

import org.jetbrains.annotations.NotNull;

/**
 * Runs a JavaScript post-format processing on the JavaScript roots of what was formatted (a JavaScript file or element; other
 * languages are left as they are), handing each its range and taking back the range it covers afterwards.
 */
public final class PostFormatProcessorUtil {
  private PostFormatProcessorUtil() { }

  @NotNull
  public static PsiElement processElement(@NotNull PsiElement source, @NotNull BiFunction<PsiElement, TextRange, TextRange> processor) {
    // Invalid elements and elements of other languages pass through untouched. The range the
    // processor returns is not used here.
    if (source.isValid() && source.getLanguage().isKindOf(JavascriptLanguage.INSTANCE)) {
      processor.apply(source, source.getTextRange());
    }
    return source;
  }

  @NotNull
  public static TextRange processText(@NotNull PsiFile source, @NotNull TextRange rangeToReformat,
                                      @NotNull BiFunction<PsiElement, TextRange, TextRange> processor) {
    // Only a valid file whose language is JavaScript or one of its dialects reaches the processor.
    if (source.isValid() && source.getLanguage().isKindOf(JavascriptLanguage.INSTANCE)) {
      return processor.apply(source, rangeToReformat);
    }
    // When nothing ran, the caller gets back its own range, so the range is never null.
    return rangeToReformat;
  }
}

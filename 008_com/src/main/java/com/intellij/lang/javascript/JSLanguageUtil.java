/*
 * Resolves which JavaScript language or dialect applies to a PSI element, once for
 * formatting-related callers (getLanguageDialect) and once for parsing (getLanguageForParser).
 * getLanguageDialect falls back from the file's own language to DialectDetector, then to the
 * language at a text offset. getLanguage refines that offset language by looking into JavaScript
 * files injected at that point. The set of file types compilable to JavaScript is computed once on
 * first use and then shared by every caller.
 */
package com.intellij.lang.javascript;

import com.intellij.lang.Language;
import com.intellij.lang.injection.InjectedLanguageManager;
import com.intellij.lang.javascript.ecmascript6.TypeScriptUtil;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeRegistry;
import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.openapi.util.NotNullLazyValue;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiLanguageInjectionHost;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.indexing.IndexingDataKeys;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSLanguageUtil {

  /**
   * Dialects that getLanguageDialect maps back to plain JavascriptLanguage, so they share its
   * formatter settings.
   */
  public static final List<Language> LANGUAGES_WITH_JAVA_SCRIPT_FORMATTER_SETTINGS =
    Arrays.asList(JavaScriptSupportLoader.ECMA_SCRIPT_6, JavaScriptSupportLoader.GWT_DIALECT);

  @NotNull
  public static Language getLanguageDialect(PsiElement element) {
    return getLanguageDialect(element, element.getTextOffset());
  }

  @NotNull
  public static Language getLanguageDialect(PsiElement element, int textOffset) {
    final PsiFile psiFile = element instanceof PsiFile ? (PsiFile)element : element.getContainingFile();
    final Language psiLang = psiFile.getLanguage();

    // ECMA_SCRIPT_L4 files keep their own language without any further detection.
    if (psiLang == JavaScriptSupportLoader.ECMA_SCRIPT_L4) return psiLang;

    // A language of the JavaScript kind that is not a dialect is returned as it is.
    if (!(psiLang instanceof JSLanguageDialect) && psiLang.isKindOf(JavascriptLanguage.INSTANCE)) {
      return psiLang;
    }
    Language language = DialectDetector.languageOfElement(psiFile);
    if (!(language instanceof JSLanguageDialect)) {
      language = getLanguage(psiFile, textOffset);
    }

    // Any non-dialect result, and each dialect in the list above, ends as JavascriptLanguage, so
    // the method never returns null.
    if (!(language instanceof JSLanguageDialect) ||
        LANGUAGES_WITH_JAVA_SCRIPT_FORMATTER_SETTINGS.contains(language)) {
      language = JavascriptLanguage.INSTANCE;
    }

    return language;
  }

  @Nullable
  public static Language getLanguage(final PsiFile psiFile, final int textOffset) {
    PsiElement childElement = psiFile.findElementAt(textOffset);
    // At the very end of the file no element sits at textOffset, so the element at the last
    // character is used instead.
    if (childElement == null && textOffset == psiFile.getTextLength()) childElement = psiFile.findElementAt(textOffset - 1);
    return getLanguage(childElement);
  }

  @Nullable
  public static Language getLanguage(@Nullable final PsiElement childElement) {
    // Uses the language of the leaf's parent, and null when no element was found.
    Language language = childElement != null? childElement.getParent().getLanguage() : null;

    if (language != null) {
      // The search includes the element itself, since strict is false.
      final PsiLanguageInjectionHost injectionHost = PsiTreeUtil.getParentOfType(
        childElement,
        PsiLanguageInjectionHost.class,
        false
      );
      if (injectionHost != null) {
        final Ref<Language> detectedInjectedLanguage = new Ref<>();
        final InjectedLanguageManager injectedLanguageManager = InjectedLanguageManager.getInstance(injectionHost.getProject());

        // Visits the JavaScript files injected into the host; when several are visited, the last
        // one's language wins.
        injectedLanguageManager.enumerateEx(
          injectionHost,
          childElement.getContainingFile(),
          false,
          new JSResolveUtil.JSInjectedFilesVisitor() {
            @Override
            protected void process(final JSFile file) {
              detectedInjectedLanguage.set(file.getLanguage());
            }
          }
        );

        if (!detectedInjectedLanguage.isNull()) {
          language = detectedInjectedLanguage.get();
        }
      }
    }
    return language;
  }

  @NotNull
  public static Language getLanguageForParser(@NotNull PsiElement psi) {
    // Elements already in a JS dialect keep it; otherwise detection tries the element first and
    // then its file.
    Language language = psi.getLanguage();
    if (!(language instanceof JSLanguageDialect)) {
      Language detectedLang = DialectDetector.languageDialectOfElement(psi);
      if (detectedLang == null) {
        PsiFile containingFile = psi.getContainingFile();
        // The virtual file comes from the PSI file, then from the indexing data key, then from the
        // view provider, each tried only when the previous one gave null.
        VirtualFile containingFileVirtual = containingFile.getVirtualFile();
        if (containingFileVirtual == null) {
          containingFileVirtual = IndexingDataKeys.VIRTUAL_FILE.get(containingFile);
        }
        if (containingFileVirtual == null) containingFileVirtual = containingFile.getViewProvider().getVirtualFile();
        detectedLang = DialectDetector.getLanguageDialect(containingFileVirtual, psi.getProject());
      }
      if (detectedLang != null) return detectedLang;
    }
    return language;
  }

  private static final NotNullLazyValue<Collection<FileType>> FILE_TYPES_COMPILABLE_TO_JAVASCRIPT = new NotNullLazyValue<Collection<FileType>>() {
    @Override
    @NotNull
    protected Collection<FileType> compute() {
      final Set<FileType> set = new HashSet<>();
      for (FileType type : FileTypeRegistry.getInstance().getRegisteredFileTypes()) {
        // ActionScript is excluded even though its file type is a language file type.
        if (type != ActionScriptFileType.INSTANCE && type instanceof LanguageFileType) {
          final Language language = ((LanguageFileType)type).getLanguage();
          if (language.isKindOf(JavascriptLanguage.INSTANCE)) {
            set.add(type);
          }
        }
      }
      // An empty scan is logged as an error, but the TypeScript and JavaScript file types from the
      // detectors are still added.
      if (set.isEmpty()) {
        Logger.getInstance(JavaScriptFileType.class).error("No file types compilable to JavaScript");
      }
      set.addAll(TypeScriptUtil.TYPESCRIPT_FILE_TYPES);
      set.addAll(DialectDetector.JAVASCRIPT_FILE_TYPES);

      // Wrapped read-only because the one computed collection is shared by every caller of
      // getFileTypesCompilableToJavaScript.
      return Collections.unmodifiableCollection(set);
    }
  };

  @NotNull
  public static Collection<FileType> getFileTypesCompilableToJavaScript() {
    return FILE_TYPES_COMPILABLE_TO_JAVASCRIPT.getValue();
  }
}

/*
 * Works out which JavaScript-family language or dialect applies to a PSI element, a PSI file or a
 * virtual file. Element queries go through languageOfElement, which for XML elements reads a
 * per-file cached dialect computed by dialectOfFileNoCache. That method checks the file's own
 * language, then MXML/FXG and swf/swc files, and finally the virtual-file path. The virtual-file
 * path accepts only the four JavaScript file types and combines the directory-level or
 * project-level configured language level with the file type's default dialect. The is* predicates
 * read flags of the resolved dialect's option holder and treat a missing dialect as false, except
 * isJavaScript, which treats it as true.
 */
package com.intellij.lang.javascript;

import com.intellij.injected.editor.VirtualFileWindow;
import com.intellij.lang.Language;
import com.intellij.lang.LanguageUtil;
import com.intellij.lang.ecmascript6.ES6FileType;
import com.intellij.lang.ecmascript6.JSXHarmonyFileType;
import com.intellij.lang.html.HTMLLanguage;
import com.intellij.lang.javascript.dialects.JSLanguageFeature;
import com.intellij.lang.javascript.dialects.JSLanguageLevel;
import com.intellij.lang.javascript.dialects.JSLanguageLevelPusher;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSEmbeddedContent;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.ecmal4.XmlBackedJSClass;
import com.intellij.lang.javascript.psi.impl.JSBlockStatementImpl;
import com.intellij.lang.javascript.psi.impl.JSEmbeddedContentImpl;
import com.intellij.lang.javascript.psi.impl.JSStubElementImpl;
import com.intellij.lang.javascript.settings.JSRootConfiguration;
import com.intellij.lang.javascript.types.JavaScriptDialectFileType;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiInvalidElementAccessException;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.util.ParameterizedCachedValue;
import com.intellij.psi.util.ParameterizedCachedValueProvider;
import com.intellij.psi.xml.XmlElement;
import com.intellij.testFramework.LightVirtualFile;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.indexing.IndexingDataKeys;
import com.intellij.util.indexing.SubstitutedFileType;

import java.util.Collection;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DialectDetector {
  /**
   * File types that getLanguageDialectForJSFile accepts; for any other file type that method
   * returns null.
   */
  public static final FileType[] JAVASCRIPT_FILE_TYPES_ARRAY =
    {JavaScriptSupportLoader.JAVASCRIPT, ES6FileType.INSTANCE, JSXHarmonyFileType.INSTANCE, FlowJSFileType.INSTANCE};

  /**
   * Read-only view of the array, used only for the contains check in getLanguageDialectForJSFile.
   */
  @SuppressWarnings("SSBasedInspection")
  public static final Collection<FileType> JAVASCRIPT_FILE_TYPES = Collections.unmodifiableList(ContainerUtil.newArrayList(JAVASCRIPT_FILE_TYPES_ARRAY));


  private DialectDetector() {}

  @Nullable
  public static DialectOptionHolder dialectOfElement(@Nullable PsiElement e) {
    // A null element has no dialect, and neither does any element whose language is not a
    // JSLanguageDialect, such as plain HTML.
    if (e == null) return null;
    Language language = languageOfElement(e);
    return language instanceof JSLanguageDialect ? ((JSLanguageDialect)language).getOptionHolder() : null;
  }

  public static boolean hasFeature(@Nullable PsiElement e, @NotNull JSLanguageFeature feature) {
    // False when the element is null or resolves to no dialect; otherwise the dialect's option
    // holder decides.
    return e != null && hasFeature(dialectOfElement(e), feature);
  }

  public static boolean hasFeature(@Nullable DialectOptionHolder dialect, @NotNull JSLanguageFeature feature) {
    return dialect != null && dialect.hasFeature(feature);
  }

  /**
   * @deprecated use {@link #dialectOfElement(PsiElement)}
   */
  @Deprecated
  @Nullable
  public static DialectOptionHolder dialectOfFile(@Nullable PsiFile file) {
    return dialectOfElement(file);
  }

  /**
   * Key under which each PsiFile stores its cached dialect, read through getJSDialectOfFileOrNull.
   */
  private static final Key<ParameterizedCachedValue<JSLanguageDialect, PsiFile>> KEY_DIALECT_HOLDER =
    Key.create("JavaScript.Dialect.Holder");

  /**
   * The file itself is the dependency, so the cached dialect is dropped and recomputed when that
   * file changes.
   */
  private static final ParameterizedCachedValueProvider<JSLanguageDialect, PsiFile> PROVIDER = file -> CachedValueProvider.Result
    .create(dialectOfFileNoCache(file), file);

  @Nullable
  private static JSLanguageDialect dialectOfFileNoCache(@NotNull PsiFile file) {
    final Language language = file.getLanguage();
    if (language instanceof JSLanguageDialect) return (JSLanguageDialect)language;
    // HTML files stop here, so they never pick up a dialect from their extension or from the
    // configured level.
    if (language == HTMLLanguage.INSTANCE) return null;
    if (JavaScriptSupportLoader.isMxmlOrFxgFile(file)) return JavaScriptSupportLoader.ECMA_SCRIPT_L4;

    // The original file's virtual file is used so copies resolve like their source; during
    // indexing, a file with no virtual file takes it from IndexingDataKeys.
    VirtualFile vFile = file.getOriginalFile().getVirtualFile();
    vFile = vFile != null ? vFile : IndexingDataKeys.VIRTUAL_FILE.get(file);
    // swf and swc libraries, compared case-insensitively, get the ECMA_SCRIPT_L4 dialect whatever
    // their file type.
    if (vFile != null && ("swf".equalsIgnoreCase(vFile.getExtension()) || "swc".equalsIgnoreCase(vFile.getExtension()))) return JavaScriptSupportLoader.ECMA_SCRIPT_L4;
    if (vFile != null) {
      JSLanguageDialect dialect = getLanguageDialect(vFile, file.getProject());
      if (dialect != null) return dialect;
    }
    return null;
  }

  @NotNull
  public static Language languageOfElement(@NotNull PsiElement element) {
    // A leaf token takes the language of its JS context element rather than its own, so tokens
    // follow the dialect of the enclosing JS construct.
    if (element instanceof LeafPsiElement) {
      PsiElement parent = element.getContext();
      if (parent instanceof JSElement) {
        Language language = parent.getLanguage();
        assert language != null;
        return language;
      }
    }
    // XML elements use the cached file dialect when the file has one; otherwise they fall through
    // to their own language.
    if (element instanceof XmlElement) {
      PsiFile file = element.getContainingFile();
      if (file != null) {
        JSLanguageDialect dialect = getJSDialectOfFileOrNull(file);
        if (dialect != null) {
          assert dialect != null;
          return dialect;
        }
      }
    }

    Language language = element.getLanguage();
    assert language != null;
    return language;
  }

  @NotNull
  public static Language calculateJSLanguage(@NotNull PsiElement element) {
    // XML-backed classes are always ECMA_SCRIPT_L4, checked before any file or parent lookup.
    if (element instanceof XmlBackedJSClass) {
      JSLanguageDialect ecma4 = JavaScriptSupportLoader.ECMA_SCRIPT_L4;
      assert ecma4 != null;
      return ecma4;
    }

    // A file resolves through the cached file dialect and defaults to JavascriptLanguage when it
    // has none.
    if (element instanceof PsiFile) {
      final Language jsDialectOfFile = getJSDialectOfFile((PsiFile)element);
      assert jsDialectOfFile != null;
      return jsDialectOfFile;
    }

    PsiElement parent = element.getContext();
    // Embedded content whose context is not a JS element takes the language of its JSFile;
    // otherwise the language comes from the embedded element type through JSEmbeddedContentImpl.
    if (element instanceof JSEmbeddedContent && !(parent instanceof JSElement)) {
      final PsiFile file = element.getContainingFile();
      Language l = file instanceof JSFile
                   ? file.getLanguage()
                   : JSEmbeddedContentImpl.getLanguageForParser(
                     ((JSEmbeddedContent)element).getElementType(), file, element.getProject()
                   );

      assert l != null;
      return l;
    }

    // Walks up the context chain and stops at the nearest stub element, block statement, embedded
    // content or file, whichever comes first.
    while (parent != null) {
      if (parent instanceof JSStubElementImpl || parent instanceof JSBlockStatementImpl || parent instanceof JSEmbeddedContent) {
        final Language language = parent.getLanguage();
        assert language != null;
        return language;
      }
      if (parent instanceof PsiFile) {
        final Language jsDialectOfFile = getJSDialectOfFile((PsiFile)parent);
        assert jsDialectOfFile != null;
        return jsDialectOfFile;
      }
      parent = parent.getContext();
    }

    // The chain ended without a file: an invalid element raises an exception, while a valid
    // detached element defaults to JavascriptLanguage.
    if (!element.isValid()) throw new PsiInvalidElementAccessException(element);
    assert JavascriptLanguage.INSTANCE != null;
    return JavascriptLanguage.INSTANCE;
  }

  @NotNull
  private static Language getJSDialectOfFile(@NotNull PsiFile file) {
    final JSLanguageDialect jsDialectOfFileOrNull = getJSDialectOfFileOrNull(file);
    final Language language = jsDialectOfFileOrNull != null ? jsDialectOfFileOrNull : JavascriptLanguage.INSTANCE;
    assert language != null;
    return language;
  }

  @Nullable
  private static JSLanguageDialect getJSDialectOfFileOrNull(@NotNull PsiFile file) {
    // Computes the dialect through PROVIDER on first use and reuses it until the file changes.
    return CachedValuesManager.getManager(file.getProject()).getParameterizedCachedValue(file, KEY_DIALECT_HOLDER, PROVIDER, false, file);
  }

  @Nullable
  public static JSLanguageDialect languageDialectOfElement(@NotNull PsiElement e) {
    Language language = languageOfElement(e);
    return language instanceof JSLanguageDialect ? (JSLanguageDialect)language : null;
  }

  public static boolean isTypeScript(@NotNull PsiElement e) {
    DialectOptionHolder dialect = dialectOfElement(e);
    return dialect != null && dialect.isTypeScript;
  }

  public static boolean isActionScript(@NotNull PsiElement e) {
    final DialectOptionHolder dialectOptionHolder = dialectOfElement(e);
    // Identity check against the ECMA_4 holder; a null holder gives false.
    return dialectOptionHolder == DialectOptionHolder.ECMA_4;
  }

  public static boolean isJavaScript(@NotNull PsiElement e) {
    final DialectOptionHolder dialectOptionHolder = dialectOfElement(e);
    // A null dialect counts as JavaScript, so elements of non-dialect languages such as HTML
    // return true.
    return dialectOptionHolder == null || dialectOptionHolder.isJavaScript();
  }

  public static boolean isTemplateJavaScript(@NotNull PsiElement element) {
    String languageId = languageOfElement(element).getID();
    // Matches language IDs by exact string, so only these two IDs qualify.
    return "VueJS".equals(languageId) || "AngularJS".equals(languageId);
  }

  public static boolean isJavaScriptFamily(@NotNull PsiElement element) {
    // True for every element not resolved to the ECMA_4 holder, including elements whose language
    // is not JavaScript at all.
    return !isActionScript(element);
  }

  public static boolean isCoffeeScript(@NotNull PsiElement e) {
    DialectOptionHolder dialect = dialectOfElement(e);
    return dialect != null && dialect.isCoffeeScript;
  }

  public static boolean isES6(@NotNull PsiElement e) {
    DialectOptionHolder dialect = dialectOfElement(e);
    return dialect != null && dialect.isECMA6;
  }

  public static boolean isFlow(@NotNull PsiElement e) {
    DialectOptionHolder dialect = dialectOfElement(e);
    return dialect != null && dialect.isFlow;
  }

  public static boolean isJSX(@NotNull PsiElement e) {
    DialectOptionHolder dialect = dialectOfElement(e);
    return dialect != null && dialect.isJSX;
  }


  @NotNull
  public static Language getJSLanguage(@NotNull final VirtualFile virtualFile) {
    final FileType fileType = virtualFile.getFileType();
    Language l = fileType instanceof LanguageFileType ? ((LanguageFileType)fileType).getLanguage() : null;

    // The GWT dialect's file extension takes priority over the file type; otherwise a dialect file
    // type's language is used, and anything else falls back to JavascriptLanguage.
    Language result = JavaScriptSupportLoader.GWT_DIALECT.getFileExtension().equals(virtualFile.getExtension())
                      ? JavaScriptSupportLoader.GWT_DIALECT
                      : (l instanceof JSLanguageDialect) ? l : JavascriptLanguage.INSTANCE;
    assert result != null;
    return result;
  }

  @Nullable
  public static JSLanguageDialect getLanguageDialect(@NotNull VirtualFile virtualFile, @NotNull Project project) {
    JSLanguageDialect jsDialect = getLanguageDialectForJSFile(virtualFile, project);
    if (jsDialect != null) return jsDialect;

    Language l = getJSLanguage(virtualFile);
    if (l instanceof JSLanguageDialect) return (JSLanguageDialect)l;

    // Reached only when the file type's language is not a dialect; LanguageUtil may still map the
    // file to one for this project.
    l = LanguageUtil.getLanguageForPsi(project, virtualFile);
    return l instanceof JSLanguageDialect ? (JSLanguageDialect)l : null;
  }

  @Nullable
  public static JSLanguageDialect getLanguageDialectForJSFile(@NotNull VirtualFile virtualFile, @NotNull Project project) {
    // The file type may be substituted per project; unwrapping gives the concrete type tested
    // against JAVASCRIPT_FILE_TYPES.
    FileType fileType = SubstitutedFileType.substituteFileType(virtualFile, virtualFile.getFileType(), project);
    if (fileType instanceof SubstitutedFileType) {
      fileType = ((SubstitutedFileType)fileType).getFileType();
    }

    if (!JAVASCRIPT_FILE_TYPES.contains(fileType)) {
      return null;
    }

    final JSLanguageLevel configuredLanguage = getConfiguredJSLevel(virtualFile, project);
    // Only dialect file types bring a default dialect of their own; a plain JavaScript type passes
    // null, so the configured level alone decides.
    final JSLanguageDialect fileSpecialLanguage = fileType instanceof JavaScriptDialectFileType ?
                                                  ((JavaScriptDialectFileType)fileType).getDefaultLanguage() : null;
    return getCombinedLanguageDialect(configuredLanguage, fileSpecialLanguage);
  }

  @NotNull
  public static JSLanguageDialect getCombinedLanguageDialect(@NotNull JSLanguageLevel configuredLanguage, @Nullable JSLanguageDialect fileSpecialLanguage) {
    if (fileSpecialLanguage != null) {
      return configuredLanguage.getDialect().isAtLeast(fileSpecialLanguage) ? configuredLanguage.getDialect() : fileSpecialLanguage;
    }
    return configuredLanguage.getDialect();
  }

  /**
   * Language level configured for the file's directory, falling back to the project setting.
   */
  @NotNull
  public static JSLanguageLevel getConfiguredJSLevel(@Nullable PsiFile file, @NotNull Project project) {
    // A null file gives a null virtual file, which makes getConfiguredJSLevel use the project
    // setting.
    VirtualFile vf = file != null ? file.getViewProvider().getVirtualFile() : null;
    JSLanguageLevel result = getConfiguredJSLevel(vf, project);
    assert result != null;
    return result;
  }

  @NotNull
  public static JSLanguageDialect getConfiguredJSVersion(@NotNull PsiFile file) {
    JSLanguageDialect result = getConfiguredJSVersion(file.getViewProvider().getVirtualFile(), file.getProject());
    assert result != null;
    return result;
  }

  @NotNull
  public static JSLanguageLevel getConfiguredJSLevel(@Nullable VirtualFile vFile, @NotNull Project project) {
    // Light and injected files are unwrapped to the real file, because only real files sit in a
    // directory that carries a pushed level.
    if (vFile instanceof LightVirtualFile) {
      VirtualFile orig = ((LightVirtualFile)vFile).getOriginalFile();
      if (orig != null) vFile = orig;
    }
    if (vFile instanceof VirtualFileWindow) vFile = ((VirtualFileWindow)vFile).getDelegate();

    JSLanguageLevel level = null;
    if (vFile != null) {
      VirtualFile parent = vFile.getParent();
      // The level is read from the file's parent directory, where JSLanguageLevelPusher stores it.
      level = JSLanguageLevelPusher.KEY.get(parent);
    }
    if (level == null) {
      JSRootConfiguration c = JSRootConfiguration.getInstance(project);
      // Without a directory level, the project configuration decides, and JSLanguageLevel.DEFAULT
      // is used when there is no configuration.
      level = c != null ? c.getLanguageLevel() : JSLanguageLevel.DEFAULT;
    }

    assert level != null;
    return level;
  }

  @NotNull
  public static JSLanguageDialect getConfiguredJSVersion(@Nullable VirtualFile vFile, @NotNull Project project) {
    // Maps the configured level to its dialect.
    JSLanguageLevel languageLevel = getConfiguredJSLevel(vFile, project);
    JSLanguageDialect result = languageLevel.getDialect();
    assert result != null;
    return result;
  }
}

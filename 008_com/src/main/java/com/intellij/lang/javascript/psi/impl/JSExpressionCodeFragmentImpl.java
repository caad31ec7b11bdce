package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.Language;
import com.intellij.lang.javascript.JSLanguageDialect;
import com.intellij.lang.javascript.JavascriptLanguage;
import com.intellij.lang.javascript.parsing.JavaScriptParserBase;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSExpressionCodeFragment;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiCodeFragment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiManager;
import com.intellij.psi.SingleRootFileViewProvider;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.testFramework.LightVirtualFile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An expression fragment: the text parsed as a file of the dialect its name's extension marks (plain JavaScript where no dialect
 * has that extension), or as the code its forced context names, resolved in the context it is given.
 */
public class JSExpressionCodeFragmentImpl extends JSFileImpl implements JSExpressionCodeFragment, PsiCodeFragment {
  private final boolean myPhysical;
  @Nullable private final JavaScriptParserBase.ForceContext myForceContext;
  private final List<JSElement> myImportedElements = new ArrayList<>();
  private PsiElement myContext;
  private GlobalSearchScope myResolveScope;

  public JSExpressionCodeFragmentImpl(@NotNull Project project, @NotNull String name, CharSequence text, boolean physical,
                                      @Nullable JavaScriptParserBase.ForceContext forceContext) {
    this(new SingleRootFileViewProvider(PsiManager.getInstance(project), new LightVirtualFile(name, languageOf(name), text), physical,
                                        languageOf(name)), languageOf(name), physical, forceContext);
  }

  private JSExpressionCodeFragmentImpl(SingleRootFileViewProvider viewProvider, Language language, boolean physical,
                                       JavaScriptParserBase.ForceContext forceContext) {
    super(viewProvider, language);
    myPhysical = physical;
    myForceContext = forceContext;
  }

  /** What the text is parsed as (an expression, a type, ...), null for the code of a file. */
  @Nullable
  public JavaScriptParserBase.ForceContext getForceContext() {
    return myForceContext;
  }

  private static Language languageOf(String name) {
    String extension = name.substring(name.lastIndexOf('.') + 1);
    for (Language language : Language.getRegisteredLanguages()) {
      if (language instanceof JSLanguageDialect && extension.equals(((JSLanguageDialect)language).getFileExtension())) return language;
    }
    return JavascriptLanguage.INSTANCE;
  }

  /** The variants offered at the top of the fragment besides what resolves in its context: none here. */
  @Override
  public List<?> getTopLevelVariants(PsiElement context) {
    return Collections.emptyList();
  }

  @Override
  public void importElement(JSElement element) {
    myImportedElements.add(element);
  }

  public void forceResolveScope(@Nullable GlobalSearchScope scope) {
    myResolveScope = scope;
  }

  @NotNull
  @Override
  public GlobalSearchScope getResolveScope() {
    return myResolveScope != null ? myResolveScope : super.getResolveScope();
  }

  public void setContext(@Nullable PsiElement context) {
    myContext = context;
  }

  @Override
  public PsiElement getContext() {
    return myContext != null ? myContext : super.getContext();
  }

  @Override
  public boolean isPhysical() {
    return myPhysical;
  }
}

package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.Language;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.JSLanguageDialect;
import com.intellij.lang.javascript.JavascriptLanguage;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSEmbeddedContent;
import com.intellij.lang.javascript.psi.JSSourceElement;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.psi.impl.source.tree.LazyParseablePsiElement;
import com.intellij.psi.tree.IElementType;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * JavaScript embedded in another language's file, parsed when first asked for.
 */
public class JSEmbeddedContentImpl extends LazyParseablePsiElement implements JSEmbeddedContent {
  public JSEmbeddedContentImpl(@NotNull IElementType type, CharSequence buffer) {
    super(type, buffer);
  }

  /** The language the content of the type is parsed in, in the file: the type's dialect, or the file's language level's. */
  @NotNull
  public static Language getLanguageForParser(@NotNull IElementType type, @Nullable PsiFile file, @Nullable Project project) {
    Language language = type.getLanguage();
    // A dialect carried by the element type wins over anything known about the file.
    if (language instanceof JSLanguageDialect) return language;
    VirtualFile virtualFile = file == null ? null : file.getViewProvider().getVirtualFile();
    // File-based detection needs both a virtual file and a project.
    if (virtualFile != null && project != null) {
      JSLanguageDialect dialect = DialectDetector.getLanguageDialect(virtualFile, project);
      if (dialect != null) return dialect;
    }
    // Falls back to plain JavaScript when no dialect is found.
    return JavascriptLanguage.INSTANCE;
  }

  @NotNull
  @Override
  public Language getLanguage() {
    return DialectDetector.calculateJSLanguage(this);
  }

  @Override
  public JSSourceElement[] getStatementsInRange() {
    List<JSSourceElement> result = new ArrayList<>();
    // Only direct children that are source elements are collected; nested ones are not.
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof JSSourceElement) result.add((JSSourceElement)child);
    }
    return result.toArray(new JSSourceElement[0]);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof JSElementVisitor) {
      ((JSElementVisitor)visitor).visitJSEmbeddedContent(this);
    }
    else {
      visitor.visitElement(this);
    }
  }

  @Override
  public String toString() {
    // Returns a fixed name, unlike the class-name rule of other elements.
    return "JSEmbeddedContent";
  }
}

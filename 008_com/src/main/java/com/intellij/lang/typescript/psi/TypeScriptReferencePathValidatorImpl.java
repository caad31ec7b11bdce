package com.intellij.lang.typescript.psi;

import com.intellij.lang.annotation.AnnotationHolder;
import com.intellij.lang.javascript.JSBundle;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.impl.JSFileImpl;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiComment;
import com.intellij.psi.search.GlobalSearchScope;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Matcher;

import org.jetbrains.annotations.NotNull;

/** The single reference path validator that the fix factory hands out. */
public final class TypeScriptReferencePathValidatorImpl implements TypeScriptReferencePathValidator {
  /**
   * The class has no fields, so this one instance serves all callers.
   */
  public static final TypeScriptReferencePathValidatorImpl INSTANCE = new TypeScriptReferencePathValidatorImpl();

  /** Each path is relative to the file's folder; paths naming no file are left out. */
  @NotNull
  @Override
  public Collection<VirtualFile> getOutOfProjectReferences(@NotNull JSFile file) {
    Set<VirtualFile> result = new LinkedHashSet<>();
    VirtualFile virtualFile = file.getVirtualFile();
    // A file without a virtual file or a parent folder has no paths to resolve, so the result is
    // empty.
    VirtualFile folder = virtualFile == null ? null : virtualFile.getParent();
    if (folder == null) return result;
    GlobalSearchScope projectScope = GlobalSearchScope.projectScope(file.getProject());
    for (String path : file.getReferencedPaths()) {
      VirtualFile referenced = folder.findFileByRelativePath(path);
      // Missing files and folders are skipped, and the ordered set keeps the comments' order while
      // dropping a file named twice.
      if (referenced != null && !referenced.isDirectory() && !projectScope.accept(referenced)) result.add(referenced);
    }
    return result;
  }

  @Override
  public void checkReferences(@NotNull PsiComment comment, @NotNull AnnotationHolder holder, boolean reportErrors) {
    Matcher matcher = JSFileImpl.REFERENCE_PATH.matcher(comment.getText());
    // Only the first match in the comment is checked.
    if (!matcher.find()) return;
    String path = matcher.group(1);
    // Group 1's range is relative to the comment text. A comment at 100 with the path at 20..30
    // gives 120..130 in the file.
    TextRange range = new TextRange(matcher.start(1), matcher.end(1)).shiftRight(comment.getTextRange().getStartOffset());
    VirtualFile virtualFile = comment.getContainingFile().getVirtualFile();
    VirtualFile folder = virtualFile == null ? null : virtualFile.getParent();
    if (folder == null) return;
    VirtualFile referenced = folder.findFileByRelativePath(path);
    // A folder counts as not found, like a missing file, and is reported only when reportErrors is
    // set.
    if (referenced == null || referenced.isDirectory()) {
      if (reportErrors) holder.createErrorAnnotation(range, JSBundle.message("typescript.validation.reference.path.not.found", path));
    }
    else if (!GlobalSearchScope.projectScope(comment.getProject()).accept(referenced)) {
      // The out-of-project warning is given whether or not errors are reported.
      holder.createWarningAnnotation(range, JSBundle.message("typescript.validation.reference.path.out.of.project", path));
    }
  }
}

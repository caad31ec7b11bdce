package com.intellij.lang.javascript.modules;

import com.intellij.lang.ecmascript6.resolve.ES6PsiUtil;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The place an import is made for: the element, its file, the module the import goes into, and whether a type is wanted. */
public class JSImportPlaceInfo {
  @NotNull private final PsiElement myPlace;

  public JSImportPlaceInfo(@NotNull PsiElement place) {
    myPlace = place;
  }

  @NotNull
  public PsiElement getPlace() {
    return myPlace;
  }

  /** The place's (original) file. */
  @Nullable
  public VirtualFile getFile() {
    PsiFile file = myPlace.getContainingFile();
    // For a copy of a file, this is the file it was made from. It is null when that file has no
    // virtual file.
    return file != null ? file.getOriginalFile().getVirtualFile() : null;
  }

  /** The module the import goes into: the external module around the place, else its file. */
  @Nullable
  public PsiElement getContainer() {
    PsiElement module = ES6PsiUtil.findExternalModule(myPlace);
    return module != null ? module : myPlace.getContainingFile();
  }

  /** The element around the place (a call or new expression for a callee). */
  @Nullable
  public PsiElement getParentElement() {
    // A place that is not a reference is taken to be a part of one, so its parent stands for the
    // reference.
    PsiElement ref = myPlace instanceof JSReferenceExpression ? myPlace : myPlace.getParent();
    return ref != null ? ref.getParent() : null;
  }

  /** Whether only a type may stand at the place. */
  public boolean isStrictTypeContext() {
    PsiElement ref = myPlace instanceof JSReferenceExpression ? myPlace : myPlace.getParent();
    // false when neither the place nor its parent is a reference expression.
    return ref instanceof JSReferenceExpression && JSResolveUtil.isExprInStrictTypeContext((JSReferenceExpression)ref);
  }
}

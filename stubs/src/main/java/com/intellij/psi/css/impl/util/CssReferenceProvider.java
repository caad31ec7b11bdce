// Stand-in for the host IDE's CSS plug-in: what the CSS reference providers ask of an element.
package com.intellij.psi.css.impl.util;

import com.intellij.psi.PsiElement;
import com.intellij.psi.css.CssImport;
import com.intellij.psi.css.CssString;
import com.intellij.psi.css.CssUri;
import com.intellij.psi.util.PsiTreeUtil;

public class CssReferenceProvider {
  /** Extensions of the image files that image references (url(), data-uri()) point to. */
  public static final String[] IMAGE_FILE_TYPES = {"png", "jpg", "jpeg", "gif", "svg", "webp", "bmp", "ico", "cur"};

  public static boolean isStringOrUrl(PsiElement element) { return element instanceof CssString || element instanceof CssUri; }

  public static boolean isInImport(PsiElement element) { return PsiTreeUtil.getParentOfType(element, CssImport.class) != null; }
}

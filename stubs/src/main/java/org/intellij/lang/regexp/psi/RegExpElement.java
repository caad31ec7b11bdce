// Stand-in for the IDE's RegExp plug-in: an element of a regular expression's tree.
package org.intellij.lang.regexp.psi;

import com.intellij.psi.PsiElement;

public interface RegExpElement extends PsiElement {
}

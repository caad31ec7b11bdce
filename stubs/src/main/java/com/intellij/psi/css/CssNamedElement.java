// Stand-in for the host IDE's CSS plug-in: a named element of a style sheet (a variable, mixin, function, placeholder ...) that
// can be searched for and gone to.
package com.intellij.psi.css;

import com.intellij.navigation.NavigationItem;
import com.intellij.psi.PsiNamedElement;

public interface CssNamedElement extends CssElement, PsiNamedElement, NavigationItem {
}

// Stand-in for the host's Ruby plug-in: an element of a Ruby file's program structure tree, with only the members the parts call.
package org.jetbrains.plugins.ruby.ruby.lang.psi;

import com.intellij.psi.PsiElement;

public interface RPsiElement extends PsiElement {
}

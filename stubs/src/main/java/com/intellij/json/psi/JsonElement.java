// Stand-in for the host IDE's JSON plug-in: an element of a JSON file.
package com.intellij.json.psi;

import com.intellij.psi.PsiElement;

public interface JsonElement extends PsiElement {
}

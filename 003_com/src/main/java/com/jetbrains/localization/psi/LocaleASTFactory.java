package com.jetbrains.localization.psi;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.jetbrains.localization.LocaleTokenTypes;
import com.jetbrains.localization.psi.impl.LocaleLocation;
import com.jetbrains.localization.psi.impl.LocalePsiElement;

import org.jetbrains.annotations.NotNull;

/**
 * Makes the element of each node the parser builds: a LocaleLocation for a location, a plain
 * LocalePsiElement for every other node.
 */
public class LocaleASTFactory {
    @NotNull
    public PsiElement create(@NotNull ASTNode node) {
        // Only locations get their own class, which supplies the reference to the file and line.
        if (node.getElementType() == LocaleTokenTypes.LOCATION) return new LocaleLocation(node);
        return new LocalePsiElement(node);
    }
}

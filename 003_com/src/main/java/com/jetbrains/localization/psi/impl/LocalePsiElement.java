package com.jetbrains.localization.psi.impl;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;

import org.jetbrains.annotations.NotNull;

/**
 * An element of a PO file: a section, one of its lines or a string literal expression.
 */
public class LocalePsiElement extends ASTWrapperPsiElement {
    public LocalePsiElement(@NotNull ASTNode node) {
        // Kinds are told apart by the node's element type, not by class.
        super(node);
    }
}

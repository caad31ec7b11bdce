package com.intellij.sql.psi;

import com.intellij.psi.PsiElement;

public interface SqlStatement extends PsiElement {
}

package com.jetbrains.localization.psi.impl;

import com.intellij.extapi.psi.PsiFileBase;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.psi.FileViewProvider;
import com.jetbrains.localization.LocaleFileType;
import com.jetbrains.localization.LocaleLanguage;

import org.jetbrains.annotations.NotNull;

/**
 * A PO or POT file: its children are the sections, with comments and white space between them.
 */
public class LocaleFile extends PsiFileBase {
    public LocaleFile(@NotNull FileViewProvider viewProvider) {
        super(viewProvider, LocaleLanguage.INSTANCE);
    }

    @NotNull
    @Override
    public FileType getFileType() {
        // PO and POT files alike report the one locale type.
        return LocaleFileType.INSTANCE;
    }

    @Override
    public String toString() {
        return "Locale file";
    }
}

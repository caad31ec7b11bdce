package com.jetbrains.localization.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiReference;
import com.jetbrains.localization.ref.LocationReference;

import org.jetbrains.annotations.NotNull;

/**
 * One "path:line" entry of a '#:' line; it refers to that line of that source file.
 */
public class LocaleLocation extends LocalePsiElement {
    public LocaleLocation(@NotNull ASTNode node) {
        super(node);
    }

    /** The path as written, without the ":line" suffix. */
    @NotNull
    public String getFile() {
        String text = getText();
        int colon = lineColon(text);
        return colon < 0 ? text : text.substring(0, colon);
    }

    /** The line number as written (the first line is 1), or 0 when the entry names no line. */
    public int getLineNumber() {
        String text = getText();
        int colon = lineColon(text);
        // lineColon allows at most nine digits, so parseInt cannot overflow: "menu.po:12" gives
        // 12.
        return colon < 0 ? 0 : Integer.parseInt(text.substring(colon + 1));
    }

    /** The colon before a trailing line number, or -1. */
    private static int lineColon(String text) {
        // The last colon, so a path with colons, as "C:/a.c:3", keeps its own.
        int colon = text.lastIndexOf(':');
        // A trailing colon, or more than nine characters after it, means no line.
        if (colon < 0 || colon == text.length() - 1 || text.length() - colon > 10) return -1;
        for (int i = colon + 1; i < text.length(); i++) {
            // "ui/menu.po:x" gives -1, so the whole text is the path.
            if (!Character.isDigit(text.charAt(i))) return -1;
        }
        return colon;
    }

    @Override
    public PsiReference getReference() {
        // A new reference on each call.
        return new LocationReference(this);
    }
}

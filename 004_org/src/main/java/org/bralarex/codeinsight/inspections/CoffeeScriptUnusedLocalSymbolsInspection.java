/*
 * Adapts the JavaScript unused-local-symbols inspection to CoffeeScript by listing it under a
 * CoffeeScript group and adding CoffeeScript-specific suppression. It also exempts three cases
 * from reports: class definitions that end a function body or are returned, parameters that begin
 * with a `this` token, and variables whose grandparent is a for statement.
 */
package org.bralarex.codeinsight.inspections;

import com.intellij.lang.javascript.inspections.JSUnusedLocalSymbolsInspection;
import com.intellij.lang.javascript.psi.JSExpressionStatement;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSNamedElement;
import com.intellij.lang.javascript.psi.JSParameter;
import com.intellij.lang.javascript.psi.JSParameterListElement;
import com.intellij.lang.javascript.psi.JSReturnStatement;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.psi.PsiElement;

import org.bralarex.CoffeeScriptUtil;
import org.bralarex.CsBundle;
import org.bralarex.lang.lexer.CoffeeScriptTokenTypes;
import org.bralarex.lang.psi.CoffeeScriptForStatement;
import org.bralarex.lang.psi.impl.CoffeeScriptClassImpl;
import org.jetbrains.annotations.NotNull;

public class CoffeeScriptUnusedLocalSymbolsInspection extends JSUnusedLocalSymbolsInspection {
    @NotNull
    public String getDisplayName() {
        return CsBundle.message("inspection.unused_locals.name");
    }

    @NotNull
    public String getGroupDisplayName() {
        return CoffeeScriptInspectionGroupNames.GENERAL_NAME;
    }

    @NotNull
    public String[] getGroupPath() {
        return new String[]{"CoffeeScript", getGroupDisplayName()};
    }

    @Override
    public boolean isSuppressedFor(@NotNull PsiElement element) {
        // An element is suppressed if either the inherited JavaScript check or the CoffeeScript
        // suppression check says so.
        return super.isSuppressedFor(element) || CoffeeScriptUtil.isInspectionSuppressedFor(element, getID());
    }

    @Override
    protected boolean isLocallyDefined(JSNamedElement node) {
        if (node instanceof CoffeeScriptClassImpl) {
            // A class can be wrapped in an expression statement, so the wrapper is used when
            // present; the position checks below then compare against the block that holds it.
            PsiElement statement = node.getParent() instanceof JSExpressionStatement ? node.getParent() : node;
            PsiElement parent = statement.getParent();
            PsiElement grandParent = parent != null ? parent.getParent() : null;
            // Since && binds tighter than ||, a class that is the last child of a function body,
            // or sits directly in a return, is the function's value rather than an unused local. A
            // null parent gives a null grandparent, so both operands are false.
            if (grandParent instanceof JSFunction && parent.getLastChild() == statement ||
                parent instanceof JSReturnStatement) {
                return false;
            }
        }
        return super.isLocallyDefined(node);
    }

    protected boolean shouldVisitParameter(@NotNull JSParameterListElement node) {
        if (node instanceof JSParameter) {
            PsiElement firstChild = node.getFirstChild();
            // A parameter whose first token is `this` assigns to a property instead of declaring a
            // local, so it is never reported.
            if (firstChild != null && firstChild.getNode().getElementType() == CoffeeScriptTokenTypes.THIS) {
                return false;
            }
        }
        return true;
    }

    protected boolean shouldVisitVariable(@NotNull JSVariable node) {
        PsiElement parent = node.getParent();
        PsiElement grandparent = parent != null ? parent.getParent() : null;
        // The variable's parent is its declaration and the grandparent is checked for a loop, so a
        // loop variable such as `x` in `for x in xs` is never reported.
        return !(grandparent instanceof CoffeeScriptForStatement);
    }
}

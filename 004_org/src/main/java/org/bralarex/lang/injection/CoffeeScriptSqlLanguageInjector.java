/*
 * Makes SQL the injected language inside CoffeeScript heredoc string literals. The IDE hands each
 * JSLiteralExpression (the only class listed by elementsToInjectIn) to getLanguagesToInject. That
 * method drops hosts that are not valid injection hosts, literals that do not begin with a
 * HEREDOC_START token, and those CoffeeScriptInjectionUtil.willInjectSql rejects. Registration is
 * then delegated to injectInDocString.
 */
package org.bralarex.lang.injection;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.lang.injection.MultiHostInjector;
import com.intellij.lang.injection.MultiHostRegistrar;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiLanguageInjectionHost;
import com.intellij.util.containers.ContainerUtil;

import java.util.List;

import org.bralarex.lang.lexer.CoffeeScriptTokenTypes;
import org.jetbrains.annotations.NotNull;

public class CoffeeScriptSqlLanguageInjector implements MultiHostInjector {
    public void getLanguagesToInject(@NotNull MultiHostRegistrar registrar, @NotNull PsiElement host) {
        if (!(host instanceof PsiLanguageInjectionHost)) return;
        final PsiLanguageInjectionHost injectionHost = (PsiLanguageInjectionHost)host;
        if (!injectionHost.isValidHost()) return;

        if (host instanceof JSLiteralExpression) {
            final ASTNode node = host.getNode().getFirstChildNode();
            // Only literals whose first AST child is the heredoc opener qualify, so ordinary
            // single-line strings never receive SQL.
            if (node != null && node.getElementType() == CoffeeScriptTokenTypes.HEREDOC_START) {

                if (CoffeeScriptInjectionUtil.willInjectSql(host)) {
                    final Language language =
                        Language.findLanguageByID("SQL");
                    // findLanguageByID returns null when no language with ID "SQL" is registered
                    // in the IDE; injection is then skipped.
                    if (language != null) {
                        CoffeeScriptInjectionUtil.injectInDocString(registrar, host, language);
                    }
                }
            }
        }
    }

    @NotNull
    public List<Class<? extends PsiElement>> elementsToInjectIn() {
        return ContainerUtil.newSmartList(JSLiteralExpression.class);
    }
}

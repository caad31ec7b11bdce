/*
 * Resolves a CSS function call in a Sass/SCSS stylesheet to its declarations. The static
 * resolveByName queries the functions index over a scope that includes the Sass standard library.
 * It keeps declarations visible from the call site and splits them into those in files the context
 * imports, marked valid, and those matched by name alone. Imported matches win, and when there are
 * several and the code is complete, an override filter may narrow them to one. With no index match
 * at all, registered Sass extensions are consulted. No completion variants are offered.
 */
package org.jetbrains.plugins.scss.references;

import com.google.common.collect.Lists;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementResolveResult;
import com.intellij.psi.PsiPolyVariantReferenceBase;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.css.CssFunction;
import com.intellij.psi.css.impl.util.CssUtil;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.ArrayUtil;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collection;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.sass.extensions.SassExtension;
import org.jetbrains.plugins.sass.extensions.SassExtensionFunctionInfo;
import org.jetbrains.plugins.scss.SASSSCSSLangUtil;
import org.jetbrains.plugins.scss.psi.SassScssFunctionDeclaration;
import org.jetbrains.plugins.scss.psi.SassScssStylesheetFile;
import org.jetbrains.plugins.scss.psi.stubs.ScssFunctionsIndex;

public class SassScssFunctionReference extends PsiPolyVariantReferenceBase<CssFunction>
{
	public SassScssFunctionReference(final CssFunction element)
	{
		super(element);
	}

	@NotNull
	@Override
	public ResolveResult[] multiResolve(final boolean incompleteCode)
	{
		// Calls outside a Sass/SCSS stylesheet resolve to nothing, even if an indexed function has
		// the same name.
		if(!(myElement.getContainingFile() instanceof SassScssStylesheetFile))
		{
			return ResolveResult.EMPTY_ARRAY;
		}

		final String functionName = myElement.getName();
		return resolveByName(functionName, myElement, incompleteCode);
	}

    public static ResolveResult[] resolveByName(@NotNull final String functionName, @NotNull final PsiElement context, final boolean incompleteCode)
    {
        // The set of imported files computed here decides which index matches are marked valid
        // below.
        final Collection<VirtualFile> importedFiles = CssUtil.getImportedFiles(context.getContainingFile(), context, false);
        final Collection<ResolveResult> resultResolvedWithImports = Lists.newLinkedList();
        final Collection<ResolveResult> resultResolvedByNameOnly = Lists.newLinkedList();
        final GlobalSearchScope scope = SASSSCSSLangUtil.searchScopeWithSassStdlib(context);
        ScssFunctionsIndex.process(functionName, context.getProject(), scope, (SassScssFunctionDeclaration declaration) -> {
            if(SASSSCSSLangUtil.isVisibleDeclaration(declaration, context))
            {
                // The result is valid only when the declaration's file is among the imported
                // files, so a name-only match still resolves but is flagged invalid.
                final boolean validResult = importedFiles.contains(declaration.getContainingFile().getVirtualFile());
                final PsiElementResolveResult resolveResult = new PsiElementResolveResult(declaration, validResult);
                if(validResult)
                {
                    resultResolvedWithImports.add(resolveResult);
                }
                else
                {
                    resultResolvedByNameOnly.add(resolveResult);
                }
            }
            // Returning true keeps index processing going, so every declaration with this name is
            // examined.
            return true;
        });

        // For example, two imported matches and one name-only match yield the two imported ones.
        // With no imported matches, the name-only list is used instead.
        Collection<ResolveResult> result = resultResolvedWithImports;
        if(result.isEmpty())
        {
            result = resultResolvedByNameOnly;
        }
        else if (!incompleteCode && result.size() > 1)
        {
            // A non-null single result replaces the whole list. Otherwise all imported matches are
            // returned.
            final ResolveResult singleResult = SASSSCSSLangUtil.filterOverridedResults(result, context);
            if (singleResult != null)
            {
                return new ResolveResult[] {singleResult};
            }
        }

        // Reached only when neither list has any match, so extension functions never shadow
        // stylesheet declarations.
        if(result.isEmpty())
        {
            final Module module = ModuleUtilCore.findModuleForPsiElement(context);
            final Collection<SassExtensionFunctionInfo> functions = SassExtension.findExtensionFunctionInfos(functionName, context, module);
            // A set drops a declaration reported by more than one extension info.
            final Set<PsiElement> psiFunctions = ContainerUtil.set();
            for(SassExtensionFunctionInfo function : functions)
            {
                final PsiElement declaration = function.getFunctionDeclaration();
                if(declaration != null)
                {
                    psiFunctions.add(declaration);
                }
            }
            if(!psiFunctions.isEmpty())
            {
                return PsiElementResolveResult.createResults(psiFunctions);
            }
            if(!functions.isEmpty())
            {
                // When extensions know the function but none supplies a declaration, the call
                // resolves to its own context element rather than staying unresolved.
                return new ResolveResult[]{new PsiElementResolveResult(context)};
            }
        }
        return result.toArray(ResolveResult.EMPTY_ARRAY);
    }

    @NotNull
	@Override
	public Object[] getVariants()
	{
		// An empty array means this reference contributes no completion candidates.
		return ArrayUtil.EMPTY_OBJECT_ARRAY;
	}
}

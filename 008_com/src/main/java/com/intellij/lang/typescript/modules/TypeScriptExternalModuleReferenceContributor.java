/*
 * Gives non-relative module names in TypeScript module strings a single
 * TypeScriptModuleTextReference whose completion lists every regular external module declared in
 * the project. Specifiers starting with ./ or ../ get no reference from here. Whether the
 * reference is soft is decided once per call by TypeScriptModuleReferenceContributor.
 */
package com.intellij.lang.typescript.modules;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.javascript.JSModuleBaseReference;
import com.intellij.lang.javascript.completion.JSLookupPriority;
import com.intellij.lang.javascript.completion.JSLookupUtilImpl;
import com.intellij.lang.javascript.ecmascript6.TypeScriptUtil;
import com.intellij.lang.javascript.frameworks.modules.JSBaseModuleReferenceContributor;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptModule;
import com.intellij.lang.typescript.psi.impl.TypeScriptModuleTextReference;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.io.FileUtilRt;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiReferenceProvider;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collection;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TypeScriptExternalModuleReferenceContributor extends JSBaseModuleReferenceContributor
{
	@Override
	public int getDefaultWeight()
	{
		return JSModuleBaseReference.ModuleTypes.TS_MODULE.weight();
	}

	@Override
	public boolean isApplicable(@NotNull PsiElement host)
	{
		return true;
	}

	@NotNull
	@Override
	protected PsiReference[] getReferences(@NotNull String unquotedRefText,
			@NotNull PsiElement host,
			int offsetInHost,
			@Nullable PsiReferenceProvider provider,
			boolean jsModulesAvailable)
	{
		// Backslashes become slashes, so a specifier such as "..\lib" becomes "../lib" and is
		// treated as relative.
		String requiredModuleName = FileUtilRt.toSystemIndependentName(unquotedRefText);
		final Project project = host.getProject();
		if(StringUtil.startsWith(requiredModuleName, "./") || StringUtil.startsWith(requiredModuleName, "../"))
		{
			return PsiReference.EMPTY_ARRAY;
		}

		// Computed once and captured by the anonymous reference below.
		boolean isSoft = TypeScriptModuleReferenceContributor.isSoftTypeScriptRef(host, jsModulesAvailable);

		// One reference spanning the unquoted text, starting at offsetInHost within the host.
		return new PsiReference[]{
				new TypeScriptModuleTextReference(host, unquotedRefText, offsetInHost)
				{

					@Override
					public boolean isSoft()
					{
						return isSoft;
					}

					@NotNull
					@Override
					public Object[] getVariants()
					{
						// Variants are recomputed on each call from the modules visible from the
						// reference element.
						Collection<TypeScriptModule> modules = TypeScriptUtil.getAllRegularExternalModules(project, myElement);
						Set<String> moduleNames = ContainerUtil.newHashSet();
						Set<LookupElement> result = ContainerUtil.newHashSet();
						for(TypeScriptModule module : modules)
						{
							String name = module.getExternalModuleText();
							// Modules without external module text cannot be offered by name.
							if(StringUtil.isEmpty(name))
							{
								continue;
							}
							// The stored text is quoted, for example "\"fs\"" becomes fs.
							// moduleNames keeps the first module found for each name, so duplicate
							// declarations yield one item.
							name = StringUtil.unquoteString(name);
							if(!moduleNames.add(name))
							{
								continue;
							}
							LookupElement item = JSLookupUtilImpl.createPrioritizedLookupItem(module,
									name,
									JSLookupPriority.MAX_PRIORITY,
									false,
									false);
							// A null lookup item is skipped instead of being added to the result.
							if(item != null)
							{
								result.add(item);
							}
						}
						return result.toArray();
					}
				}
		};
	}
}

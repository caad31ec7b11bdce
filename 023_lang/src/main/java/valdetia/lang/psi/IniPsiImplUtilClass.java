/*
 * Supplies the static method bodies shared by the INI section and property PSI classes. Section
 * naming, tree presentation and property renaming all read the key or section-name text directly
 * from the tree. setName relies on SimpleElementFactory to parse a fresh property and then moves
 * its key node into the existing element.
 */
package valdetia.lang.psi;

import com.intellij.icons.AllIcons;
import com.intellij.lang.ASTNode;
import com.intellij.navigation.ItemPresentation;
import com.intellij.psi.PsiElement;

import icons.ValdetiaIcons;

import javax.swing.Icon;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class IniPsiImplUtilClass
{


	@Nullable
	public static String getNameText(IniSection section)
	{
		// An invalid element may no longer have children, so it reports no name instead of reading
		// them.
		if(!section.isValid())
		{
			return null;
		}

		final IniSectionName ieSectionName = section.getIniSectionName();
		// A section with no name child, for example "[]" if the grammar allows it, yields null.
		return ieSectionName == null ? null : ieSectionName.getText();
	}


	@SuppressWarnings("unused")
	public static boolean isNamed(IniSection section)
	{
		return getNameText(section) != null;
	}


	@NotNull
	public static ItemPresentation getPresentation(IniProperty property)
	{
		return new ItemPresentation()
		{
			@Nullable
			public String getPresentableText()
			{
				// Checking validity first keeps a stale presentation from touching a removed tree.
				if(!property.isValid())
				{
					return null;
				}
				else
				{
					return property.getIniKey().getText();
				}
			}

			@Nullable
			public String getLocationString()
			{
				if(!property.isValid())
				{
					return null;
				}
				else
				{
					return property.getContainingFile().getName();
				}
			}

			@Override
			@NotNull
			public Icon getIcon(boolean unused)
			{
				return AllIcons.Nodes.Property;
			}
		};
	}


	@NotNull
	public static ItemPresentation getPresentation(IniSection section)
	{

		return new ItemPresentation()
		{
			@Nullable
			public String getPresentableText()
			{
				// Delegates to getNameText, which already returns null for invalid or unnamed
				// sections.
				return section.getNameText();
			}

			@Nullable
			public String getLocationString()
			{
				if(!section.isValid())
				{
					return null;
				}
				else
				{
					return section.getContainingFile().getName();
				}
			}

			@Override
			@NotNull
			public Icon getIcon(boolean unused)
			{
				return ValdetiaIcons.Ini_list_of_directives;
			}
		};

	}

	@NotNull
	public static String getName(@NotNull IniProperty property)
	{
		// The whole key text, as the stub, the index and the presentation use.
		return property.getIniKey().getText();
	}


	@NotNull
	public static PsiElement setName(@NotNull IniProperty element, @NotNull String newName)
	{
		// Parses "newName=1" into a throwaway file to get a correctly built key node for the new
		// name.
		IniProperty property = SimpleElementFactory
				.createNamedElement(element.getProject(), newName);
		// The first child of a parsed property is taken as its key.
		ASTNode newKeyNode = property.getFirstChild().getNode();
		// Swaps the key node, the same node read by getName, leaving the value
		// untouched.
		element.getNode().replaceChild(element.getFirstChild().getNode(),
				newKeyNode);
		return element;

	}


	public static PsiElement getNameElement(IniProperty property)
	{
		return property.getIniKey().getIniKeyName();
	}


	@NonNls
	public static String toString(IniProperty property)
	{
		// Fixed text shown in PSI debug output.
		return "IniPropertyImpl";
	}
}

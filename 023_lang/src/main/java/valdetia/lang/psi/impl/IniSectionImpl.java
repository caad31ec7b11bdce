package valdetia.lang.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.navigation.ItemPresentation;
import com.intellij.psi.PsiElementVisitor;

import valdetia.lang.psi.IniProperty;
import valdetia.lang.psi.IniPsiImplUtilClass;
import valdetia.lang.psi.IniSection;
import valdetia.lang.psi.IniSectionName;
import valdetia.lang.psi.Visitor;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class IniSectionImpl extends IniPsiElementImpl implements IniSection
{
	public IniSectionImpl(@NotNull ASTNode node)
	{
		super(node);
	}

	@Nullable
	@Override
	public IniSectionName getIniSectionName()
	{
		// Null for the section holding the properties before the first section name.
		return findChildByClass(IniSectionName.class);
	}

	@NotNull
	@Override
	public List<IniProperty> getIniPropertyList()
	{
		// The section's direct properties in text order. The list is fixed-size, so add and remove
		// throw.
		return Arrays.asList(findChildrenByClass(IniProperty.class));
	}

	@Nullable
	@Override
	public String getNameText()
	{
		return IniPsiImplUtilClass.getNameText(this);
	}

	@NotNull
	@Override
	public ItemPresentation getPresentation()
	{
		return IniPsiImplUtilClass.getPresentation(this);
	}

	@Override
	public void accept(@NotNull PsiElementVisitor visitor)
	{
		if(visitor instanceof Visitor)
		{
			((Visitor) visitor).visitIniSection(this);
		}
		else
		{
			super.accept(visitor);
		}
	}
}

package valdetia.lang.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;

import valdetia.lang.psi.IniSectionName;
import valdetia.lang.psi.Visitor;

import org.jetbrains.annotations.NotNull;

public class IniSectionNameImpl extends IniPsiElementImpl implements IniSectionName
{
	public IniSectionNameImpl(@NotNull ASTNode node)
	{
		super(node);
	}

	@Override
	public void accept(@NotNull PsiElementVisitor visitor)
	{
		if(visitor instanceof Visitor)
		{
			((Visitor) visitor).visitIniSectionName(this);
		}
		else
		{
			// Visitors other than Visitor fall back through IniPsiElementImpl to visitElement.
			super.accept(visitor);
		}
	}
}

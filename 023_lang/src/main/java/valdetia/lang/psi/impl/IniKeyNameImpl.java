package valdetia.lang.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;

import valdetia.lang.psi.IniKeyName;
import valdetia.lang.psi.Visitor;

import org.jetbrains.annotations.NotNull;

public class IniKeyNameImpl extends IniPsiElementImpl implements IniKeyName
{
	public IniKeyNameImpl(@NotNull ASTNode node)
	{
		super(node);
	}

	@Override
	public void accept(@NotNull PsiElementVisitor visitor)
	{
		if(visitor instanceof Visitor)
		{
			((Visitor) visitor).visitIniKeyName(this);
		}
		else
		{
			// Other visitors fall back to visitElement through IniPsiElementImpl.
			super.accept(visitor);
		}
	}
}

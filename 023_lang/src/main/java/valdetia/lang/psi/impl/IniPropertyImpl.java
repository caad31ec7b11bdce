package valdetia.lang.psi.impl;

import com.intellij.extapi.psi.StubBasedPsiElementBase;
import com.intellij.lang.ASTNode;
import com.intellij.navigation.ItemPresentation;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.stubs.IStubElementType;

import valdetia.lang.psi.IniKey;
import valdetia.lang.psi.IniProperty;
import valdetia.lang.psi.IniPsiImplUtilClass;
import valdetia.lang.psi.IniValue;
import valdetia.lang.psi.Visitor;
import valdetia.lang.psi.stubs.IniPropertyStub;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Stub-based, unlike the other elements, so a property can be built from an IniPropertyStub
 * without the file's tree. It is therefore no IniPsiElementImpl.
 */
public class IniPropertyImpl extends StubBasedPsiElementBase<IniPropertyStub> implements IniProperty
{
	public IniPropertyImpl(@NotNull ASTNode node)
	{
		super(node);
	}

	public IniPropertyImpl(@NotNull IniPropertyStub stub, @NotNull IStubElementType type)
	{
		super(stub, type);
	}

	@NotNull
	@Override
	public IniKey getIniKey()
	{
		return findNotNullChildByClass(IniKey.class);
	}

	@Nullable
	@Override
	public IniValue getIniValue()
	{
		return findChildByClass(IniValue.class);
	}

	@Nullable
	@Override
	public ItemPresentation getPresentation()
	{
		return IniPsiImplUtilClass.getPresentation(this);
	}

	@NotNull
	@Override
	public String getName()
	{
		// The whole key text, indexes included, as "name[0][1]".
		return IniPsiImplUtilClass.getName(this);
	}

	@NotNull
	@Override
	public PsiElement setName(@NotNull String newName)
	{
		return IniPsiImplUtilClass.setName(this, newName);
	}

	@Override
	public PsiElement getNameElement()
	{
		return IniPsiImplUtilClass.getNameElement(this);
	}

	@Override
	public void accept(@NotNull PsiElementVisitor visitor)
	{
		if(visitor instanceof Visitor)
		{
			((Visitor) visitor).visitIniProperty(this);
		}
		else
		{
			// Other visitors go to StubBasedPsiElementBase, not to IniPsiElementImpl.
			super.accept(visitor);
		}
	}

	@Override
	public String toString()
	{
		return IniPsiImplUtilClass.toString(this);
	}
}

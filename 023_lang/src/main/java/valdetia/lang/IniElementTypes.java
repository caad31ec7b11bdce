package valdetia.lang;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;

import valdetia.IniLanguage;
import valdetia.lang.psi.impl.IniKeyImpl;
import valdetia.lang.psi.impl.IniKeyNameImpl;
import valdetia.lang.psi.impl.IniPropertyImpl;
import valdetia.lang.psi.impl.IniPsiElementImpl;
import valdetia.lang.psi.impl.IniSectionImpl;
import valdetia.lang.psi.impl.IniSectionNameImpl;
import valdetia.lang.psi.impl.IniValueImpl;
import valdetia.lang.psi.stubs.IniStubElementTypes;

/**
 * Node types of the INI tree.
 */
public interface IniElementTypes
{
	/**
	 * The Factory tells node types apart by identity, so each type must stay a single shared
	 * instance.
	 */
	IElementType INI_ARRAY_INDEX = new IElementType("INI_ARRAY_INDEX", IniLanguage.INSTANCE);
	IElementType INI_ARRAY_INDEX_LIST = new IElementType("INI_ARRAY_INDEX_LIST", IniLanguage.INSTANCE);
	IElementType INI_KEY = new IElementType("INI_KEY", IniLanguage.INSTANCE);
	IElementType INI_KEY_NAME = new IElementType("INI_KEY_NAME", IniLanguage.INSTANCE);
	// Properties have stubs, so their type is the stub element type.
	IElementType INI_PROPERTY = IniStubElementTypes.PROPERTY;
	IElementType INI_SECTION = new IElementType("INI_SECTION", IniLanguage.INSTANCE);
	IElementType INI_SECTION_NAME = new IElementType("INI_SECTION_NAME", IniLanguage.INSTANCE);
	IElementType INI_VALUE = new IElementType("INI_VALUE", IniLanguage.INSTANCE);

	class Factory
	{
		public static PsiElement createElement(ASTNode node)
		{
			IElementType type = node.getElementType();
			// Identity comparison also works for INI_PROPERTY, which is the stub element type
			// itself.
			if(type == INI_KEY)
			{
				return new IniKeyImpl(node);
			}
			else if(type == INI_KEY_NAME)
			{
				return new IniKeyNameImpl(node);
			}
			else if(type == INI_PROPERTY)
			{
				return new IniPropertyImpl(node);
			}
			else if(type == INI_SECTION)
			{
				return new IniSectionImpl(node);
			}
			else if(type == INI_SECTION_NAME)
			{
				return new IniSectionNameImpl(node);
			}
			else if(type == INI_VALUE)
			{
				return new IniValueImpl(node);
			}
			else if(type == INI_ARRAY_INDEX || type == INI_ARRAY_INDEX_LIST)
			{
				// Array index nodes have no class of their own and get the generic implementation.
				return new IniPsiElementImpl(node);
			}
			// Any other node type, including ones added here later without a branch, falls back to
			// a plain wrapper.
			return new ASTWrapperPsiElement(node);
		}
	}
}

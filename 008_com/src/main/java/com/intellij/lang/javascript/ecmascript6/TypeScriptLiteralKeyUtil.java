/*
 * Derives key types for TypeScript string literals and finds the member of an owner type whose
 * computed property name equals a given literal type. A string literal type is refined either from
 * its tagged parent (an enum field or a string literal type node) or from the contextual type at
 * the literal's location. A computed name such as `[NS.Keys.A]` is resolved by qualified name
 * through imports, export assignments, modules, classes and enum or static readonly fields. That
 * resolution is cached on the computed-name element and invalidated together with type
 * dependencies. evalForAllProperties walks the members of an owner type and feeds each to a
 * callback, and getTypeFromComputedNameProperty uses it to match computed keys.
 */
package com.intellij.lang.javascript.ecmascript6;

import com.intellij.lang.ecmascript6.psi.ES6ComputedName;
import com.intellij.lang.ecmascript6.psi.ES6ImportSpecifier;
import com.intellij.lang.ecmascript6.psi.ES6ImportedBinding;
import com.intellij.lang.ecmascript6.psi.ES6Property;
import com.intellij.lang.ecmascript6.psi.JSClassExpression;
import com.intellij.lang.ecmascript6.psi.JSExportAssignment;
import com.intellij.lang.ecmascript6.resolve.ES6ImportHandler;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.dialects.JSDialectSpecificHandlersFactory;
import com.intellij.lang.javascript.psi.JSBinaryExpression;
import com.intellij.lang.javascript.psi.JSCaseClause;
import com.intellij.lang.javascript.psi.JSConditionalExpression;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSExpectedTypeKind;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSField;
import com.intellij.lang.javascript.psi.JSFieldVariable;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.JSIndexedPropertyAccessExpression;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.lang.javascript.psi.JSObjectLiteralExpression;
import com.intellij.lang.javascript.psi.JSParenthesizedExpression;
import com.intellij.lang.javascript.psi.JSProperty;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSSwitchStatement;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeOwner;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.JSVarStatement;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.ecma6.EnumConstantValue;
import com.intellij.lang.javascript.psi.ecma6.JSComputedPropertyNameOwner;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptCastExpression;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptEnum;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptEnumField;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptModule;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptObjectType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptStringLiteralType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeMember;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils;
import com.intellij.lang.javascript.psi.resolve.JSGenericTypesEvaluator;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.types.JSCompositeTypeImpl;
import com.intellij.lang.javascript.psi.types.JSExoticStringLiteralType;
import com.intellij.lang.javascript.psi.types.JSGenericParameterImpl;
import com.intellij.lang.javascript.psi.types.JSGenericTypeImpl;
import com.intellij.lang.javascript.psi.types.JSLiteralType;
import com.intellij.lang.javascript.psi.types.JSNamedTypeFactory;
import com.intellij.lang.javascript.psi.types.JSNumberLiteralTypeImpl;
import com.intellij.lang.javascript.psi.types.JSResolvableType;
import com.intellij.lang.javascript.psi.types.JSResolvedTypeInfo;
import com.intellij.lang.javascript.psi.types.JSSimpleRecordTypeImpl;
import com.intellij.lang.javascript.psi.types.JSStringLiteralTypeImpl;
import com.intellij.lang.javascript.psi.types.JSTaggedLiteralKeyTypeImpl;
import com.intellij.lang.javascript.psi.types.JSTypeKeyTypeImpl;
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory;
import com.intellij.lang.javascript.psi.types.JSWrapperType;
import com.intellij.lang.javascript.psi.types.TypeScriptGenericThisTypeImpl;
import com.intellij.lang.javascript.psi.types.guard.TypeScriptTypeRelations;
import com.intellij.lang.javascript.psi.util.JSClassUtils;
import com.intellij.lang.javascript.psi.util.JSStubBasedPsiTreeUtil;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.util.ParameterizedCachedValue;
import com.intellij.psi.util.ParameterizedCachedValueProvider;
import com.intellij.util.Processor;
import com.intellij.util.TripleFunction;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TypeScriptLiteralKeyUtil
{
	/**
	 * Key under which the element resolved for a computed name is cached on that computed-name
	 * element.
	 */
	private static final Key<ParameterizedCachedValue<PsiElement, Pair<PsiElement, String>>> CACHE_KEY = Key.create
			("TypeScriptLiteralKeyUtil.getTypeForComputedPropExpression");

	/**
	 * The pair carries the computed-name element (first), used as the resolution scope, and its
	 * qualified reference text (second); results are dropped whenever the type invalidation
	 * dependency changes.
	 */
	private static final ParameterizedCachedValueProvider<PsiElement, Pair<PsiElement, String>> PROVIDER = new
			ParameterizedCachedValueProvider<PsiElement, Pair<PsiElement, String>>()
			{
				@Override
				public CachedValueProvider.Result<PsiElement> compute(Pair<PsiElement, String> psiElementStringPair)
				{
					return CachedValueProvider.Result.create(resolveElementInScopeByQualifiedName(psiElementStringPair.second, psiElementStringPair.first),
							JSTypeUtils.getTypeInvalidationDependency());
				}
			};

	/**
	 * Links a literal to its declaring tag: inside an enum field, the literal becomes a tagged key
	 * type whose referenced type is that field's enum literal type; inside a string literal type
	 * node, creation is delegated to JSTaggedLiteralKeyTypeImpl.tryCreate; any other parent yields
	 * null.
	 */
	@Nullable
	public static JSType modifyStringLiteralTypeForTaggedLiteralType(@NotNull JSExpression rawqualifier, @NotNull
			JSStringLiteralTypeImpl type, @Nullable PsiElement parent)
	{
		if(parent instanceof TypeScriptEnumField)
		{
			final TypeScriptEnum owner = ((TypeScriptEnumField) parent).getOwner();
			// Without an owning enum there is no qualified name for the enum literal type, so no
			// tagged type is built.
			if(owner == null)
			{
				return null;
			}
			return new JSTaggedLiteralKeyTypeImpl(type.getLiteral(), JSNamedTypeFactory.createEnumLiteralType(owner.getQualifiedName
					(), (JSFieldVariable) parent, JSTypeSourceFactory.createTypeSource(parent, true)), JSTypeSourceFactory.createTypeSource(rawqualifier, true));
		}

		if(!(parent instanceof TypeScriptStringLiteralType))
		{
			return null;
		}
		return JSTaggedLiteralKeyTypeImpl.tryCreate(rawqualifier.getParent(), (TypeScriptType) parent, type.getLiteral());
	}

	/**
	 * Expands the contextual type and collects two kinds of matches: type key entries whose
	 * literal equals this literal, and the referenced types of tagged literal keys. Key source
	 * elements take priority; otherwise the tagged references form a new tagged key type; with
	 * neither, null is returned.
	 */
	@Nullable
	public static JSType modifyStringLiteralTypeByContextualType(@NotNull JSExpression rawqualifier, @NotNull JSStringLiteralTypeImpl
			type)
	{
		JSType contextualType = findContextualTypeForLiteralLocation(rawqualifier);
		if(contextualType == null)
		{
			return null;
		}
		// A generic parameter carries no keys itself, so its constraint is expanded instead,
		// letting a `T extends ...` context still contribute keys.
		if(contextualType instanceof JSGenericParameterImpl)
		{
			contextualType = ((JSGenericParameterImpl) contextualType).getConstraintType();
		}
		// The linked set keeps first-seen order and drops duplicate source elements; the contains
		// check below does the same for referenced types.
		Set<PsiElement> sourceElements = ContainerUtil.newLinkedHashSet();
		final List<JSType> typesWithAliases = ContainerUtil.newArrayList();
		final String literal = type.getLiteral();
		// The processor always returns true, so every expanded component is visited and none stops
		// the walk.
		JSTypeUtils.processExpandedType(new Processor<JSType>()
		{
			@Override
			public boolean process(JSType jsType)
			{
				if(jsType instanceof JSTypeKeyTypeImpl)
				{
					if(literal.equals(((JSTypeKeyTypeImpl) jsType).getLiteral()))
					{
						sourceElements.addAll(((JSTypeKeyTypeImpl) jsType).getKeySourceElements());
					}
				}
				else if(jsType instanceof JSTaggedLiteralKeyTypeImpl)
				{
					final JSType referencedType = ((JSTaggedLiteralKeyTypeImpl) jsType).getReferencedType();
					if(!typesWithAliases.contains(referencedType))
					{
						typesWithAliases.add(referencedType);
					}
				}
				return true;
			}
		}, contextualType, false, true, true);
		// Source elements win over tagged aliases, so a literal that matches a type key entry is
		// never turned into a tagged key type.
		if(sourceElements.size() > 0)
		{
			return new JSTypeKeyTypeImpl(type.getLiteral(), sourceElements, type.getSource());
		}
		if(typesWithAliases.size() > 0)
		{
			// A single referenced type is used as is; several are merged into one composite type
			// whose source is the literal.
			return new JSTaggedLiteralKeyTypeImpl(type.getLiteral(), typesWithAliases.size() == 1 ? typesWithAliases.get(0) : new
					JSCompositeTypeImpl(JSTypeSourceFactory.createTypeSource(rawqualifier, true), typesWithAliases), type.getSource());
		}
		return null;
	}

	/**
	 * Climbs through parents whose value can be the literal itself (parentheses, `||`, the right
	 * side of `&&` or comma, a cast operand, a conditional branch) and asks for the expected
	 * contextual type at the outermost one. Equality comparisons take the other operand's type,
	 * and a case label takes the switch expression's type.
	 */
	@Nullable
	private static JSType findContextualTypeForLiteralLocation(@NotNull JSExpression rawqualifier)
	{
		final PsiElement parent = rawqualifier.getParent();
		if(parent instanceof JSParenthesizedExpression)
		{
			return findContextualTypeForLiteralLocation((JSParenthesizedExpression) parent);
		}
		else if(parent instanceof JSBinaryExpression)
		{
			IElementType operationSign = ((JSBinaryExpression) parent).getOperationSign();
			// For `&&` and the comma operator only the right operand can become the result. In `x
			// || "a"` the literal inherits the outer context, but in `"a" && y` the left literal
			// falls through to its own expected type.
			final boolean onlyRightArgAccepted = operationSign == JSTokenTypes.ANDAND || operationSign == JSTokenTypes.COMMA;
			if(operationSign == JSTokenTypes.OROR || onlyRightArgAccepted)
			{
				final JSExpression lOperand = ((JSBinaryExpression) parent).getLOperand();
				final JSExpression rOperand = ((JSBinaryExpression) parent).getROperand();
				if((lOperand == rawqualifier && !onlyRightArgAccepted) || rOperand == rawqualifier)
				{
					return findContextualTypeForLiteralLocation((JSBinaryExpression) parent);
				}
			}
			else if(operationSign == JSTokenTypes.EQEQ ||
					operationSign == JSTokenTypes.EQEQEQ ||
					operationSign == JSTokenTypes.NE ||
					operationSign == JSTokenTypes.NEQEQ)
			{
				final JSExpression lOperand = ((JSBinaryExpression) parent).getLOperand();
				final JSExpression rOperand = ((JSBinaryExpression) parent).getROperand();
				// For `kind === "circle"` the literal is the right operand, so the type of `kind`
				// becomes the context; an operand without a type falls through to the
				// expected-type lookup.
				if(lOperand == rawqualifier && rOperand != null)
				{
					final JSType type = JSResolveUtil.getExpressionJSType(rOperand);
					if(type != null)
					{
						return type;
					}
				}
				else if(rOperand == rawqualifier && lOperand != null)
				{
					final JSType type = JSResolveUtil.getExpressionJSType(lOperand);
					if(type != null)
					{
						return type;
					}
				}
			}
			// Reached for other operators, for `&&`/comma left operands, and for comparisons where
			// the other operand has no type.
			return JSDialectSpecificHandlersFactory.findExpectedType(rawqualifier, JSExpectedTypeKind.CONTEXTUAL);
		}
		else if(parent instanceof TypeScriptCastExpression && ((TypeScriptCastExpression) parent).getExpression() == rawqualifier)
		{
			// Only the cast's operand inherits the cast's context; the check above excludes
			// anything else under the cast.
			return findContextualTypeForLiteralLocation((TypeScriptCastExpression) parent);
		}
		else if(parent instanceof JSConditionalExpression && (
				((JSConditionalExpression) parent).getThen() == rawqualifier || ((JSConditionalExpression) parent).getElse() ==
						rawqualifier))
		{
			return findContextualTypeForLiteralLocation((JSConditionalExpression) parent);
		}
		else if(parent instanceof JSCaseClause)
		{
			// A case label is compared against the switch expression, so that expression's type is
			// the context; a missing statement or expression gives null.
			final JSSwitchStatement switchStatement = ((JSCaseClause) parent).getSwitchStatement();
			if(switchStatement == null)
			{
				return null;
			}
			final JSExpression expression = switchStatement.getSwitchExpression();
			if(expression == null)
			{
				return null;
			}
			return JSResolveUtil.getExpressionJSType(expression);
		}
		return JSDialectSpecificHandlersFactory.findExpectedType(rawqualifier, JSExpectedTypeKind.CONTEXTUAL);
	}

	/**
	 * Returns the declared type of the first member whose computed key matches parameterType,
	 * since enumeration stops at the first non-null callback result.
	 */
	@Nullable
	public static JSType getTypeFromComputedNameProperty(@NotNull JSType ownerType, @NotNull final JSType parameterType)
	{
		return evalForAllProperties(ownerType, new TripleFunction<PsiElement, PsiElement, Integer, JSType>()
		{
			@Override
			public JSType fun(PsiElement member, PsiElement sourceElement, Integer depth)
			{
				return getTypeForComputedNameMember(parameterType, member, sourceElement);
			}
		}, false);
	}

	/**
	 * Normalizes the owner type by substituting wrappers, dropping generic arguments, expanding,
	 * and substituting a generic this type. It then dispatches on the result: a class declaration
	 * or class expression goes through its hierarchy, while an object literal or object type
	 * literal has its members visited at depth 0. With enumerateAllMatches true every member is
	 * visited and null is returned, so callers must collect results inside the callback.
	 */
	@Nullable
	public static <T> T evalForAllProperties(@NotNull JSType ownerType, @NotNull TripleFunction<PsiElement, PsiElement, Integer, T>
			func, boolean enumerateAllMatches)
	{
		if(ownerType instanceof JSWrapperType)
		{
			ownerType = ownerType.substitute();
		}
		// Generic arguments are stripped only for the lookup; ownerType itself is kept so
		// callbacks receive its original source element.
		JSType finalType = ownerType instanceof JSGenericTypeImpl ? ((JSGenericTypeImpl) ownerType).getType() : ownerType;

		finalType = TypeScriptTypeRelations.expandAndOptimizeTypeRecursive(finalType);

		if(finalType instanceof TypeScriptGenericThisTypeImpl)
		{
			finalType = finalType.substitute();
		}

		if(finalType instanceof JSResolvableType)
		{
			final JSResolvedTypeInfo resolvedTypeInfo = ((JSResolvableType) finalType).resolveType();
			final JSClass jsClass = resolvedTypeInfo.getDeclarationOfType(JSClass.class);
			if(jsClass != null)
			{
				final T t = addForClass(ownerType, func, enumerateAllMatches, jsClass);
				if(t != null)
				{
					return t;
				}
			}
		}
		else if(finalType instanceof JSSimpleRecordTypeImpl)
		{
			final PsiElement sourceElement = finalType.getSource().getSourceElement();
			if(sourceElement instanceof JSObjectLiteralExpression)
			{
				for(JSProperty member : ((JSObjectLiteralExpression) sourceElement).getProperties())
				{
					// The callback gets the owner type's source element, not the record's own
					// declaration, so it can see, for example, an indexed access expression that
					// produced the owner.
					T type = func.fun(member, ownerType.getSource().getSourceElement(), 0);
					if(!enumerateAllMatches && type != null)
					{
						return type;
					}
				}
			}
			else if(sourceElement instanceof TypeScriptObjectType)
			{
				for(TypeScriptTypeMember member : ((TypeScriptObjectType) sourceElement).getTypeMembers())
				{
					T type = func.fun(member, ownerType.getSource().getSourceElement(), 0);
					if(!enumerateAllMatches && type != null)
					{
						return type;
					}
				}
			}
			else if(sourceElement instanceof JSClassExpression)
			{
				final T t = addForClass(ownerType, func, enumerateAllMatches, (JSClass) sourceElement);
				if(t != null)
				{
					return t;
				}
			}
		}
		return null;
	}

	/**
	 * Visits jsClass and the classes in its hierarchy, passing every member to the callback with a
	 * depth that counts visited classes. The first non-null result stops the walk; a JSType result
	 * first gets the generic arguments of the visited class applied, so a base-class member
	 * reflects the subclass's type arguments.
	 */
	@Nullable
	private static <T> T addForClass(@NotNull final JSType ownerType, @NotNull final TripleFunction<PsiElement, PsiElement, Integer,
			T> func, final boolean enumerateAllMatches, @NotNull final JSClass jsClass)
	{
		final Ref<T> ref = Ref.create(null);
		// Starts at -1 because the counter is incremented on entry, giving the first visited class
		// depth 0.
		final Ref<Integer> depth = Ref.create(-1);
		JSClassUtils.processClassesInHierarchy(jsClass, true, (c, s, fi) ->
		{
			depth.set(depth.get() + 1);
			for(PsiElement member : c.getMembers())
			{
				T type = func.fun(member, ownerType.getSource().getSourceElement(), depth.get());
				if(!enumerateAllMatches && type != null)
				{
					if(type instanceof JSType)
					{
						type = (T) JSTypeUtils.applyGenericArguments((JSType) type, s);
					}
					ref.set(type);
					// Returning false stops the hierarchy walk once a match is kept.
					return false;
				}
			}
			return true;
		});
		T t = ref.get();
		if(t != null)
		{
			return t;
		}
		return null;
	}

	/**
	 * Follows an import specifier or imported binding to its single target and unwraps an export
	 * assignment. A literal or class expression assigned there is returned directly, and a
	 * reference is replaced by what it resolves to. Zero or several targets at either import step
	 * give null.
	 */
	@Nullable
	@Contract(value = "null -> null")
	private static PsiElement bypassImports(@Nullable PsiElement element)
	{
		if(element instanceof ES6ImportSpecifier)
		{
			final ResolveResult[] results = ((ES6ImportSpecifier) element).resolveOverAliases();
			if(results.length != 1)
			{
				return null;
			}
			element = results[0].getElement();
		}
		if(element instanceof ES6ImportedBinding)
		{
			final Collection<PsiElement> elements1 = ((ES6ImportedBinding) element).findReferencedElements();
			if(elements1.size() != 1)
			{
				return null;
			}
			element = elements1.iterator().next();
		}
		if(element instanceof JSExportAssignment)
		{
			JSElement assignedElement = ((JSExportAssignment) element).getStubSafeElement();
			if(assignedElement instanceof JSLiteralExpression)
			{
				return assignedElement;
			}
			if(assignedElement instanceof JSReferenceExpression)
			{
				// The resolved target is returned without another pass through imports; if it is
				// null, null is returned.
				element = ((JSReferenceExpression) assignedElement).resolve();
			}

			if(assignedElement instanceof JSClassExpression)
			{
				return assignedElement;
			}
		}
		return element;
	}

	/**
	 * Resolves a simple name from the context's scope with merged results; anything other than
	 * exactly one result (missing or ambiguous) gives null.
	 */
	@Nullable
	private static PsiElement resolveTopLevelElement(@NotNull String name, @NotNull PsiElement context)
	{
		List<PsiElement> elements = JSStubBasedPsiTreeUtil.resolveLocallyWithMergedResults(name, context);
		if(elements.size() != 1)
		{
			return null;
		}
		PsiElement element = elements.get(0);
		return bypassImports(element);
	}

	/**
	 * Matches parts[index] against the children of a file or module, and the first match wins. A
	 * variable or exported variable with that name is returned even if more parts follow. An
	 * exported module recurses with the next part, and a class is searched only when exactly one
	 * part remains after it. For ["NS","E","A"], module NS recurses to index 1, then class E with
	 * field A returns A.
	 */
	private static PsiElement processModuleChain(@NotNull List<String> parts, int index, @NotNull PsiElement element)
	{
		Stream<? extends PsiElement> stream = JSStubBasedPsiTreeUtil.getFilteredFileOrModuleChildrenStream(element, null, null);
		for(PsiElement child : StreamEx.of(stream))
		{
			String partI = parts.get(index);
			if(child instanceof JSVariable)
			{
				if(!partI.equals(((JSVariable) child).getName()))
				{
					continue;
				}
				return bypassImports(child);
			}
			else if(child instanceof JSVarStatement && ES6ImportHandler.isExported(child))
			{
				for(JSVariable var : ((JSVarStatement) child).getStubSafeVariables())
				{
					if(partI.equals(var.getName()))
					{
						return bypassImports(var);
					}
				}
			}
			else if(child instanceof TypeScriptModule && ES6ImportHandler.isExported(child))
			{
				// A module with another name, or one named by the last part (no member left to pick), is skipped.
				if(!partI.equals(((TypeScriptModule) child).getName()) || index + 1 >= parts.size())
				{
					continue;
				}

				element = processModuleChain(parts, index + 1, child);
				if(element != null)
				{
					// A null result from one module lets the search continue with later siblings,
					// such as another declaration of a module with the same name.
					return element;
				}
			}
			else if(index + 1 == parts.size() - 1 && child instanceof JSClass && partI.equals(((JSClass) child).getName()))
			{
				for(JSField member : ((JSClass) child).getFields())
				{
					if(parts.get(index + 1).equals(member.getName()) && isEnumFieldOrStaticReadonly(member))
					{
						return member;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Only enum fields, and fields that are both static and readonly, are accepted as computed-key
	 * targets; a static field that is not readonly does not qualify.
	 */
	private static boolean isEnumFieldOrStaticReadonly(JSField member)
	{
		return member instanceof TypeScriptEnumField || JSPsiImplUtils.hasModifier(member, JSAttributeList.ModifierType.READONLY) &&
				JSPsiImplUtils.hasModifier(member, JSAttributeList.ModifierType.STATIC);
	}

	/**
	 * Splits at the first dot and resolves the head in scope. For "Keys.A", a module or file head
	 * searches its children for "A". A class head with exactly one remaining part looks for a
	 * qualifying field. Any other head, or a class without a qualifying field, is returned itself,
	 * with the remaining parts ignored.
	 */
	private static PsiElement resolveElementInScopeByQualifiedName(@NotNull String name, @NotNull PsiElement scopeContext)
	{
		int indexOfDot = name.indexOf('.');
		if(indexOfDot == -1)
		{
			return resolveTopLevelElement(name, scopeContext);
		}

		String substring = name.substring(0, indexOfDot);
		PsiElement element = resolveTopLevelElement(substring, scopeContext);
		if(element == null)
		{
			return null;
		}

		final List<String> parts = StringUtil.split(name.substring(indexOfDot + 1), ".");

		if(element instanceof TypeScriptModule || element instanceof JSFile)
		{
			element = processModuleChain(parts, 0, element);
		}
		else if(parts.size() == 1 && element instanceof JSClass)
		{
			for(JSField member : ((JSClass) element).getFields())
			{
				// Null entries in the field list are skipped so the name comparison cannot fail.
				if(member == null)
				{
					continue;
				}
				if(parts.get(0).equals(member.getName()) && isEnumFieldOrStaticReadonly(member))
				{
					return member;
				}
			}
		}
		return element;
	}

	/**
	 * Resolves the computed name's reference text to a declaration. A literal yields the literal's
	 * type, an enum field with a literal constant yields that constant's literal type, and
	 * anything else yields the element's own type. A name that is null returns null before any
	 * lookup.
	 */
	@Nullable
	public static JSType getTypeForComputedPropExpression(@NotNull ES6ComputedName computedPropertyName)
	{
		final String name = computedPropertyName.getExpressionAsReferenceName();
		if(name == null)
		{
			return null;
		}
		// The lookup is cached per computed-name element, so repeated queries for the same key
		// skip scope resolution until types are invalidated.
		PsiElement element = CachedValuesManager.getManager(computedPropertyName.getProject()).getParameterizedCachedValue
				(computedPropertyName, CACHE_KEY, PROVIDER, false, Pair.create(computedPropertyName, name));
		if(element instanceof JSLiteralExpression)
		{
			return JSResolveUtil.getExpressionJSType((JSExpression) element);
		}
		else
		{
			final JSType value = getTypeFromEnumField(element);
			if(value != null)
			{
				return value;
			}
		}

		// Covers other declarations, such as a variable or a static readonly field, and the case
		// where resolution gave null.
		return JSTypeUtils.getTypeOfElement(element);
	}

	/**
	 * Turns an enum field's literal constant into a literal type. For `enum E { A = "a", B = 2 }`,
	 * A gives string literal "a", while B gives number 2.0 that keeps the text "2". Non-literal
	 * constants and non-enum elements give null.
	 */
	@Nullable
	private static JSType getTypeFromEnumField(@Nullable PsiElement element)
	{
		if(element instanceof TypeScriptEnumField)
		{
			final EnumConstantValue value = ((TypeScriptEnumField) element).getConstantValue();
			if(value.isLiteral())
			{
				final String stringValue = value.getStringValue();
				if(stringValue != null)
				{
					return new JSStringLiteralTypeImpl(stringValue, false, JSTypeSourceFactory.createTypeSource(element, true));
				}
				else
				{
					final Double numericValue = value.getNumericValue();
					if(numericValue != null)
					{
						return new JSNumberLiteralTypeImpl(numericValue, false, JSTypeSourceFactory.createTypeSource(element, true),
								value.getAsString());
					}
				}
			}

		}
		return null;
	}

	@Nullable
	@Contract("_, null, _ -> null")
	public static JSType getTypeForComputedNameMember(@Nullable JSType parameterType, @Nullable PsiElement member, @Nullable
			PsiElement sourceElement)
	{
		ES6ComputedName computedPropertyName;
		JSType expressionJSType;
		// Only ES6 properties and fields that actually have a computed name can match; the
		// assignment inside the condition captures that name.
		if((member instanceof ES6Property || member instanceof JSField) && (computedPropertyName = ((JSComputedPropertyNameOwner) member)
				.getComputedPropertyName()) != null)
		{

			expressionJSType = TypeScriptLiteralKeyUtil.getTypeForComputedPropExpression(computedPropertyName);
			if(expressionJSType instanceof JSLiteralType)
			{
				if(expressionJSType instanceof JSExoticStringLiteralType)
				{
					// Exotic string literal types are reduced to plain literal types before the
					// equivalence checks.
					expressionJSType = ((JSExoticStringLiteralType) expressionJSType).asSimpleLiteralType();
				}
				if(parameterType instanceof JSResolvableType)
				{
					final JSResolvedTypeInfo info = ((JSResolvableType) parameterType).resolveType();
					// An enum literal parameter such as `E.A` is replaced by its constant's
					// literal type, so it compares equal to a key written as `"a"`.
					if(info.isEnumLiteral())
					{
						JSType fromEnumField = getTypeFromEnumField(info.getDeclarationOfType(TypeScriptEnumField.class));
						if(fromEnumField != null)
						{
							parameterType = fromEnumField;
						}
					}
				}
				// Both the key type and its non-widening copy are compared. A key typed from
				// `const K = "id"` then matches a parameter literal "id" whatever its widening
				// flag.
				if(expressionJSType.isEquivalentTo(parameterType, null) || ((JSLiteralType) expressionJSType)
						.copyWithAllowWidening(false).isEquivalentTo(parameterType, null))
				{
					JSType type = ((JSTypeOwner) member).getJSType();
					if(type == null)
					{
						// A member with no declared or inferred type gives null, even though its
						// key matched.
						return null;
					}
					// For `obj[key]`, generic arguments known from the type of `obj` are applied
					// to the member type; without a qualifier, the raw member type is returned.
					if(sourceElement instanceof JSIndexedPropertyAccessExpression)
					{
						JSExpression qualifier = ((JSIndexedPropertyAccessExpression) sourceElement).getQualifier();
						type = qualifier == null ? type :
								JSGenericTypesEvaluator.getEvaluator(qualifier).evaluateGenericsFromQualifier(type,
										qualifier, (JSIndexedPropertyAccessExpression) sourceElement);
					}
					return type;
				}
			}
		}
		return null;
	}
}

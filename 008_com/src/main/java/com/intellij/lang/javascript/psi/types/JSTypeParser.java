package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.JSStringUtil;
import com.intellij.lang.javascript.documentation.JSDocumentationUtils;
import com.intellij.lang.javascript.psi.JSParameterTypeDecorator;
import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;

import java.text.StringCharacterIterator;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.regex.Matcher;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSTypeParser {
  public static final char SERIALIZED_TYPE_MARK = '\u001D';
  public static final String TYPEOF_IDENTIFIER = "#typeof";
  public static final String DESTRUCTURING_IDENTIFIER = "#destr";
  public static final String COMPONENT_OF_ITERABLE_IDENTIFIER = "#compof";
  public static final String TYPE_LITERAL_KEY_PREFIX = "#literalkey";
  public static final String TAGGED_LITERAL_KEY_PREFIX = "#taggedliteralkey";
  public static final char SINGLE_TYPE_SPECIAL_CHAR = '\u0001';
  public static final String SOME_INVALID_TYPE_PART = "" + SINGLE_TYPE_SPECIAL_CHAR + SINGLE_TYPE_SPECIAL_CHAR;
  public static final String MODULE_PREFIX = "module:";
  public static final String EVENT_PREFIX = "event:";
  private static final String REST_PARAM_PREFIX = "...";

  @NotNull
  private final String myTypeString;
  private final JSTypeVisitor myVisitor;
  private final boolean myIsFromJSDoc;
  private int myCurrentOffset;
  @NotNull
  private final JSTypeSource mySource;
  private boolean myParsingFunction;

  public JSTypeParser(@NotNull final String typeString, @NotNull final JSTypeSource source) {
    this(typeString, source, false);
  }

  public JSTypeParser(@NotNull final String typeString, @NotNull final JSTypeSource source, boolean isFromJSDoc) {
    this(typeString, source, null, isFromJSDoc);
  }

  public JSTypeParser(@NotNull final String typeString, final JSTypeVisitor visitor) {
    this(typeString, JSTypeSource.EMPTY, visitor, true);
  }

  private JSTypeParser(@NotNull final String typeString,
                       @NotNull final JSTypeSource typeSource,
                       @Nullable final JSTypeVisitor visitor,
                       final boolean isFromJSDoc) {
    myTypeString = typeString;
    myIsFromJSDoc = isFromJSDoc;
    mySource = typeSource;
    myVisitor = visitor;
    myCurrentOffset = 0;
  }

  @Nullable
  public JSType parse() {
    return parse(false);
  }

  @Nullable
  public JSType parse(boolean allowCommentAfterType) {
    return handleParseResult(parseComposite(true), allowCommentAfterType);
  }

  @Nullable
  public JSParameterTypeDecorator parseParameterType() {
    return parseParameterType(false);
  }

  @Nullable
  public JSParameterTypeDecorator parseParameterType(boolean allowCommentAfterType) {
    return handleParseResult(parseInnerParameterType(true), allowCommentAfterType);
  }

  @Nullable
  public JSType parseNamepath() {
    return handleParseResult(parseSingleType(true), false);
  }

  private <T> T handleParseResult(T result, boolean allowCommentAfterType) {
    if (allowCommentAfterType || myCurrentOffset == myTypeString.length()) return result;
    return null;
  }

  public int getTypeStringLength() {
    return myCurrentOffset;
  }

  @Nullable
  private JSParameterTypeDecorator parseInnerParameterType(final boolean allowComma) {
    advanceSpaces();

    boolean rest = false;
    JSType type;

    if (startsWith(REST_PARAM_PREFIX)) {
      rest = true;
      advanceBy(REST_PARAM_PREFIX.length());
      advanceSpaces();
      char afterDotsChar;

      if (!hasSymbol() || (afterDotsChar = getSymbol()) == ',' || afterDotsChar == ')' || afterDotsChar == '}') {
        type = JSAnyType.get(mySource);
      }
      else {
        boolean parseBrackets = myParsingFunction && checkCurrentSymbol(Chars.LBRACKET);

        if (parseBrackets) advance();
        type = parseComposite(false);
        if (parseBrackets) {
          if (!checkCurrentSymbol(Chars.RBRACKET)) return null;
          advance();
        }
      }
    }
    else {
      type = parseComposite(allowComma);
    }

    advanceSpaces();
    boolean optional = false;
    if (hasSymbol()) {
      final char symbol = getSymbol();
      switch (symbol) {
        case Chars.QUESTION:
        case Chars.EQ:
          optional = true;
          advance();
          advanceSpaces();

          while (hasSymbol() && (getSymbol() == '"' || StringUtil.isJavaIdentifierPart(getSymbol()))) {
            advance();
          }
          break;
        case Chars.COMMA:
          final int beforeCommaOffset = myCurrentOffset;
          advance();
          advanceSpaces();
          if (startsWith("optional")) {
            advanceBy("optional".length());
            optional = true;
          }
          else {
            myCurrentOffset = beforeCommaOffset;
          }
          break;
      }
    }

    advanceSpaces();
    return type == null && !optional && !rest ? null : new JSParameterTypeDecoratorImpl(type, optional, rest, mySource.isStrict());
  }

  private JSType parseComposite(boolean allowComma) {
    return parseComposite(allowComma, "|/", true);
  }

  @Nullable
  private JSType parseComposite(final boolean allowComma, @NotNull final String delimiters, final boolean isUnion) {
    advanceSpaces();
    if (!hasSymbol()) return null;

    JSType type = parseTypeFromComposite(isUnion);
    advanceSpaces();

    List<JSType> addedUnionOptions = null;
    while (hasSymbol() && (delimiters.indexOf(getSymbol()) != -1 || allowComma && (',' == getSymbol()))) {
      final int commaOffset = ',' == getSymbol() ? myCurrentOffset : -1;

      advance();
      if (addedUnionOptions == null) addedUnionOptions = new ArrayList<JSType>();
      final JSType unionOption = parseTypeFromComposite(isUnion);
      if (unionOption == null) continue;
      advanceSpaces();

      if (commaOffset >= 0
          && unionOption instanceof JSTypeImpl
          && "optional".equals(unionOption.getTypeText(JSType.TypeTextFormat.SIMPLE))) {
        // more likely we have "type, optional" here
        myCurrentOffset = commaOffset;
        break;
      }

      addedUnionOptions.add(unionOption);
    }

    if (addedUnionOptions != null && !addedUnionOptions.isEmpty()) {
      if (type != null) {
        addedUnionOptions.add(0, type);
      }
      type =
        isUnion ? new JSCompositeTypeImpl(mySource, addedUnionOptions) : new JSIntersectionTypeImpl(mySource, addedUnionOptions);
    }
    return type;
  }

  private JSType parseTypeFromComposite(final boolean isUnion) {
    // each union member may itself be an intersection
    if (isUnion) return parseComposite(false, "&", false);
    return parseType();
  }

  @Nullable
  private JSType parseType() {
    advanceSpaces();

    if (!hasSymbol()) return null;

    if (!myIsFromJSDoc && getSymbol() == SERIALIZED_TYPE_MARK) {
      final StringCharacterIterator inputStream = new StringCharacterIterator(myTypeString, myCurrentOffset);
      try {
        final JSType read = JSTypeSerializer.NULLABLE_TYPE_SERIALIZER.read(mySource, inputStream);
        myCurrentOffset = inputStream.getIndex();
        return read;
      }
      catch (ProcessCanceledException e) {
        throw e;
      }
      catch (Exception e) {
        Logger.getInstance(JSTypeUtils.class).error("Can't deserialize " + myTypeString, e);
        return null;
      }
    }

    JSType type;
    final char c = getSymbol();
    if (c == Chars.LBRACE) {
      type = parseRecordType();
      if (type == null) return null;
    }
    else if (c == Chars.LPAREN) {
      advance();
      type = parseComposite(true);
      advanceSpaces();
      if (!hasSymbol() || getSymbol() != Chars.RPAREN) return null;
      advance();
    }
    else if (c == Chars.LBRACKET) {
      advance();
      type = parseComposite(true);
      advanceSpaces();
      if (!hasSymbol() || getSymbol() != Chars.RBRACKET) return null;
      advance();
      type = new JSArrayTypeImpl(type, mySource);
    }
    else if (c == 'f' && startsWith("function")) {
      final int funcStartOffset = myCurrentOffset;

      advanceBy("function".length());
      advanceSpaces();
      if (hasSymbol() && (getSymbol() == ':' || getSymbol() == Chars.LPAREN)) {
        type = parseFunctionAfterKeyword();
      }
      else {
        myCurrentOffset = funcStartOffset;
        type = parseSingleType(false);
      }
    }
    else if (isQuote(c)) {
      type = parseStringLiteralType();
    }
    else {
      type = parseSingleType(false);
    }

    boolean decorationsAdded;
    do {
      advanceSpaces();
      decorationsAdded = true;

      if (startsWith("[]")) {
        type = new JSArrayTypeImpl(type, mySource);
        advanceBy("[]".length());
      }
      else if (checkCurrentSymbol(Chars.EXCLAMATION)) {
        type = addTypeDecoration(type, JSDecoratedType.TypeDecoration.JSDOC_NOTNULL);
        advance();
      }
      else if (checkCurrentSymbol(Chars.LT)) {
        advance();

        while (hasSymbol() && getSymbol() != Chars.GT) {
          final int typeStart = myCurrentOffset;
          type = addGenericArgument(type, parseComposite(false));

          advanceSpaces();
          if (checkCurrentSymbol(Chars.COMMA)) {
            advance();
            advanceSpaces();
          }

          if (typeStart == myCurrentOffset) return null;
        }

        if (!hasSymbol() || getSymbol() != Chars.GT) return null;
        advance();
      }
      else if (checkCurrentSymbol(Chars.DOT)) {
        advance();
      }
      else {
        decorationsAdded = false;
      }
    }
    while (decorationsAdded);

    return type;
  }

  private JSRecordType parseRecordType() {
    final ArrayList<JSRecordType.TypeMember> typeMembers = new ArrayList<JSRecordType.TypeMember>();

    advance();
    advanceSpaces();
    while (hasSymbol() && getSymbol() != Chars.RBRACE) {
      int labelStart = myCurrentOffset;

      // call signature
      if (checkCurrentSymbol(Chars.LPAREN)) {
        final JSFunctionTypeImpl callSignature = parseFunctionAfterKeyword();
        if (callSignature != null) {
          typeMembers.add(new JSRecordTypeImpl.CallSignatureImpl(false, callSignature));
        }
      }
      else {
        boolean optional = false;
        final char startSymbol = getSymbol();
        final boolean isSymbol = startSymbol == '[' && startsWith("[Symbol.");
        final boolean isQuoted = isQuote(startSymbol);
        if (!isSymbol && !isQuoted && startSymbol == Chars.LBRACKET) {
          optional = true;

          advance();
          advanceSpaces();
        }

        labelStart = myCurrentOffset;

        if (isSymbol || isQuoted) advance();

        while (hasSymbol() && (StringUtil.isJavaIdentifierPart(getSymbol()) || '.' == getSymbol() || isQuoted && getSymbol() != startSymbol)) {
          advance();
        }
        if (isSymbol && checkCurrentSymbol(Chars.RBRACKET)) {
          advance();
        }

        if (isQuoted && checkCurrentSymbol(startSymbol)) advance();

        String recordLabel = myTypeString.substring(labelStart, myCurrentOffset);
        if (isQuoted) recordLabel = JSStringUtil.unquoteAndUnescapeString(recordLabel);
        advanceSpaces();

        if (optional && checkCurrentSymbol(Chars.RBRACKET)) {
          advance();
          advanceSpaces();
        }

        if (!optional && !isQuoted && "new".equals(recordLabel) && checkCurrentSymbol(Chars.LPAREN)) {
          final JSFunctionTypeImpl callSignature = parseFunctionAfterKeyword();
          if (callSignature != null) {
            typeMembers.add(new JSRecordTypeImpl.CallSignatureImpl(true, callSignature));
          }
        }
        else {
          JSParameterTypeDecorator recordPropertyType = null;
          if (checkCurrentSymbol(Chars.QUESTION)) {
            optional = true;
            advance();
            advanceSpaces();
          }
          if (checkCurrentSymbol(Chars.COLON)) {
            advance();
            advanceSpaces();
            recordPropertyType = parseInnerParameterType(false);
            advanceSpaces();
          }
          optional |= recordPropertyType != null && recordPropertyType.isOptional();

          JSType type = recordPropertyType != null ? recordPropertyType.getSimpleType() : null;
          typeMembers.add(new JSRecordTypeImpl.PropertySignatureImpl(recordLabel, type, optional));
          if (myVisitor != null) {
            myVisitor.visitRecordProperty(labelStart, recordLabel, (type != null ? type.getTypeText() : null));
          }
        }
      }

      if (hasSymbol() && getSymbol() == Chars.COMMA) {
        advance();
        advanceSpaces();
      }

      // avoid infinite loops
      if (labelStart == myCurrentOffset) break;
    }

    if (hasSymbol() && getSymbol() == Chars.RBRACE) {
      advance();
      return new JSRecordTypeImpl(mySource, typeMembers);
    }
    return null;
  }

  @Nullable
  private JSStringLiteralTypeImpl parseStringLiteralType() {
    final String literalValue = parseStringLiteral();
    return literalValue == null ? null : new JSStringLiteralTypeImpl(literalValue, false, mySource);
  }

  @Nullable
  private String parseStringLiteral() {
    char quote = getSymbol();
    advance();
    final int literalStart = myCurrentOffset;
    boolean screened = false;

    while (hasSymbol()) {
      char c = getSymbol();

      if (c == '\\') screened = !screened;
      else if (!screened && c == quote) {
        advance();
        return myTypeString.substring(literalStart, myCurrentOffset - 1);
      }
      else screened = false;

      advance();
    }
    return null;
  }

  @Nullable
  private JSType addTypeDecoration(@Nullable final JSType type, final JSDecoratedType.TypeDecoration decoration) {
    if (type == null) return null;
    JSDecoratedTypeImpl decoratedType;
    if (type instanceof JSDecoratedTypeImpl) {
      final EnumSet<JSDecoratedType.TypeDecoration> decorations =
        EnumSet.copyOf(((JSDecoratedTypeImpl) type).getDecorations());
      decorations.add(decoration);
      decoratedType = new JSDecoratedTypeImpl(mySource, ((JSDecoratedTypeImpl) type).getType(), decorations);
    }
    else {
      decoratedType = new JSDecoratedTypeImpl(mySource, type, EnumSet.of(decoration));
    }
    return decoratedType;
  }

  @Nullable
  private JSType addGenericArgument(final JSType type, final JSType genericArgument) {
    if (type == null || genericArgument == null) return null;

    JSGenericTypeImpl genericType;
    if (type instanceof JSGenericTypeImpl) {
      final List<JSType> arguments = ((JSGenericTypeImpl) type).getArguments();
      final ArrayList<JSType> newArgs = ContainerUtil.newArrayList(arguments);
      newArgs.add(genericArgument);
      genericType = new JSGenericTypeImpl(type.getSource(), ((JSGenericTypeImpl) type).getType(), newArgs);
    }
    else {
      genericType = new JSGenericTypeImpl(mySource, type, genericArgument);
    }
    return genericType;
  }

  @Nullable
  private JSFunctionTypeImpl parseFunctionAfterKeyword() {
    final List<JSParameterTypeDecorator> decorators = new SmartList<JSParameterTypeDecorator>();
    JSType newType = null;
    JSType thisType = null;

    myParsingFunction = true;
    if (checkCurrentSymbol(Chars.LPAREN)) {
      advance();
      advanceSpaces();

      while (hasSymbol() && getSymbol() != Chars.RPAREN) {
        final int paramStart = myCurrentOffset;
        while (hasSymbol() && StringUtil.isJavaIdentifierPart(getSymbol())) advance();
        final int identifierEnd = myCurrentOffset;
        advanceSpaces();
        String recordLabel = null;

        if (checkCurrentSymbol(Chars.COLON)) {
          advance();
          recordLabel = myTypeString.substring(paramStart, identifierEnd);
        } else {
          myCurrentOffset = paramStart;
        }

        final JSParameterTypeDecorator paramTypeDecorator = parseInnerParameterType(false);

        final JSType paramType = paramTypeDecorator != null ? paramTypeDecorator.getSimpleType() : null;
        if ("this".equals(recordLabel)) {
          thisType = paramType;
        }
        else if ("new".equals(recordLabel)) {
          newType = paramType;
        }
        else {
          final boolean optional = paramTypeDecorator != null && paramTypeDecorator.isOptional();
          final boolean rest = paramTypeDecorator != null && paramTypeDecorator.isRest();
          final JSParameterTypeDecoratorImpl decorator = new JSParameterTypeDecoratorImpl(paramType, optional, rest, true);
          decorators.add(decorator);
        }

        advanceSpaces();
        if (checkCurrentSymbol(Chars.COMMA)) {
          advance();
          advanceSpaces();
        }

        // avoid infinite loops
        if (myCurrentOffset == paramStart) return null;
      }

      if (!hasSymbol() || getSymbol() != Chars.RPAREN) return null;
      advance();
    }

    advanceSpaces();
    JSType returnType = null;

    if (checkCurrentSymbol(Chars.COLON)) {
      advance();
      returnType = parseType();
    }

    return new JSFunctionTypeImpl(mySource, decorators, returnType, thisType, newType);
  }

  @Nullable
  private JSType parseSingleType(final boolean isNamepathOnly) {
    advanceSpaces();
    final char c = hasSymbol() ? getSymbol() : 0;

    JSType type;
    boolean isImport = false;
    if (c == Chars.QUESTION) {
      advance();
      advanceSpaces();

      final int afterQuestOffset = myCurrentOffset;
      type = parseType();
      type = type == null && afterQuestOffset == myCurrentOffset
             ? JSUnknownType.JS_INSTANCE
             : addTypeDecoration(type, JSDecoratedType.TypeDecoration.JSDOC_NULLABLE);
    }
    else if (c == Chars.EXCLAMATION) {
      advance();

      type = parseType();
      type = addTypeDecoration(type, JSDecoratedType.TypeDecoration.JSDOC_NOTNULL);
    }
    else if (c == '*') {
      advance();
      type = JSAnyType.get(mySource);
    }
    else {
      int identifierStartOffset = myCurrentOffset;
      JSContext jsContext = JSContext.INSTANCE;
      if (c == 't' && startsWith("typeof ")) {
        advanceBy("typeof".length());
        advanceSpaces();
        boolean processed = false;
        if (hasSymbol() && getSymbol() == 'i' && startsWith("import(")) {
          advanceBy("import(".length());
          while (hasSymbol() && getSymbol() != Chars.RPAREN) {
            advance();
          }
          if (!checkCurrentSymbol(Chars.RPAREN)) return null;
          advance();
          processed = true;
          isImport = true;
        }
        if (!processed) {
          if (hasSymbol() && StringUtil.isJavaIdentifierPart(getSymbol())) {
            jsContext = JSContext.STATIC;
            identifierStartOffset = myCurrentOffset;
          }
          else {
            myCurrentOffset = identifierStartOffset;
          }
        }
      }
      else if (c == 'i' && startsWith("import(")) {
        advanceBy("import(".length());
        while (hasSymbol() && getSymbol() != Chars.RPAREN) {
          advance();
        }
        if (!checkCurrentSymbol(Chars.RPAREN)) return null;
        advance();
        isImport = true;
      }

      final Matcher matcher =
        (isNamepathOnly ? JSDocumentationUtils.NAMEPATH_PATTERN : JSDocumentationUtils.NAMEPATH_IN_TYPE_PATTERN)
          .matcher(myTypeString.substring(identifierStartOffset));

      if (!matcher.lookingAt() && !isImport) return null;

      int identifierEndOffset = isImport ? myCurrentOffset : identifierStartOffset + matcher.end();
      if (identifierEndOffset < myTypeString.length() && myTypeString.charAt(identifierEndOffset) == '<'
          && identifierEndOffset > 0 && myTypeString.charAt(identifierEndOffset-1) == '.'
          ) {
        identifierEndOffset--;
      }

      myCurrentOffset = identifierEndOffset;
      if (identifierEndOffset <= identifierStartOffset) return null;

      final String name = myTypeString.substring(identifierStartOffset, identifierEndOffset);
      if (name.charAt(name.length() - 1) == '.') jsContext = JSContext.STATIC;

      boolean isTypeScript = mySource.getLanguage() == JSTypeSource.SourceLanguage.TS;

      type = isTypeScript && "any".equals(name) ? JSAnyType.get(mySource) :
             isTypeScript && "unknown".equals(name) ? JSUnknownType.TS_INSTANCE :
             JSNamedTypeFactory.createType(name, mySource, JSTypeContext.fromJSContext(jsContext), myIsFromJSDoc, false);
      if (myVisitor != null) {
        myVisitor.visitSingleType(identifierStartOffset, name);
      }
    }
    return type;
  }

  private static boolean isQuote(char c) {
    return c == '"' || c == '\'';
  }

  private char getSymbol() {
    return myTypeString.charAt(myCurrentOffset);
  }

  private boolean checkCurrentSymbol(final char ch) {
    return hasSymbol() && getSymbol() == ch;
  }

  private void advance() {
    myCurrentOffset++;
  }

  private void advanceBy(final int count) {
    myCurrentOffset += count;
  }

  private boolean hasSymbol() {
    return myCurrentOffset < myTypeString.length();
  }

  private boolean startsWith(final String prefix) {
    return myTypeString.startsWith(prefix, myCurrentOffset);
  }


  private void advanceSpaces() {
    while (myCurrentOffset < myTypeString.length() && StringUtil.isWhiteSpace(getSymbol())) {
      advance();
    }
  }

  private static class Chars {
    private static final char LPAREN = '(';
    private static final char RPAREN = ')';
    private static final char LBRACE = '{';
    private static final char RBRACE = '}';
    private static final char LBRACKET = '[';
    private static final char RBRACKET = ']';
    private static final char COMMA = ',';
    private static final char QUESTION = '?';
    private static final char EQ = '=';
    private static final char LT = '<';
    private static final char GT = '>';
    private static final char DOT = '.';
    private static final char EXCLAMATION = '!';
    private static final char COLON = ':';
  }
}

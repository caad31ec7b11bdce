/*
 * Overload priority constants where only ASSIGNABLE_EXACT and ASSIGNABLE override isAssignable to
 * true; every other constant keeps the false default declared at the end.
 */
package com.intellij.lang.javascript.ecmascript6.types

enum class OverloadPriority {
  ASSIGNABLE_EXACT {
    override val isAssignable: Boolean
      get() = true
  },
  ASSIGNABLE {
    override val isAssignable: Boolean
      get() = true
  },
  NOT_ASSIGNABLE_SAME_PARAMETERS_LENGTH,
  NOT_ASSIGNABLE_PARAMETERS,
  ASSIGNABLE_WITHOUT_PARAMETER_CHECK,
  INCORRECT_GENERICS_LENGTH,
  INCORRECT_PARAMETERS_LENGTH,
  UNKNOWN;

  open val isAssignable: Boolean
    get() = false
}

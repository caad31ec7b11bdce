/*
 * Helpers for finding the scenario decorator that takes a string literal argument.
 */
@file:JvmName("PyTestBDDReferenceContributorKt")

package com.jetbrains.python.pytestBdd

import com.jetbrains.python.psi.PyDecorator
import com.jetbrains.python.psi.StringLiteralExpression

internal const val scenarioDecoratorName = "scenario"

/**
 * Returns null unless the literal's grandparent is a decorator.
 */
internal fun StringLiteralExpression.findDecoratorByItsArgument(): PyDecorator? = this.parent?.parent as? PyDecorator

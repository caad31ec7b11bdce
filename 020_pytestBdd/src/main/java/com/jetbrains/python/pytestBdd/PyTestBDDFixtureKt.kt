/*
 * Treats a decorator as a step definition when named given, when or then.
 */
package com.jetbrains.python.pytestBdd

import com.jetbrains.python.psi.PyDecorator

internal fun PyDecorator.isStepDefinition(): Boolean = name in bddStepDecoratorNames

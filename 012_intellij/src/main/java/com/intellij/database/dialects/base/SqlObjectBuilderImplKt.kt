/*
 * Holds a shared logger registered under the SqlObjectBuilderImpl class.
 */
@file:JvmName("SqlObjectBuilderImplKt")

package com.intellij.database.dialects.base

import com.intellij.openapi.diagnostic.Logger

val log = Logger.getInstance(SqlObjectBuilderImpl::class.java)

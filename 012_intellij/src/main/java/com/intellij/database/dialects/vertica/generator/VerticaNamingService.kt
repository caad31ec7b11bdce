/*
 * Shares a single Vertica naming service object, and its provider returns that same object
 * regardless of the model or database passed in.
 */
package com.intellij.database.dialects.vertica.generator

import com.intellij.database.Dbms
import com.intellij.database.dialects.base.generator.AbstractNamingService
import com.intellij.database.model.basic.BasicDatabase
import com.intellij.database.model.basic.BasicModel
import com.intellij.database.script.generator.NamingService
import java.util.regex.Pattern

/**
 * Identifier pattern: an ASCII letter or underscore first, then letters, digits, underscores or
 * dollars; "a1$" matches, "1a" does not.
 */
object VerticaNamingService : AbstractNamingService(Dbms.VERTICA, Pattern.compile("[A-Za-z_][\\p{IsAlphabetic}\\d_$]*")) {

  class Provider : NamingService.Provider {
    override fun getNamingService(model: BasicModel?, database: BasicDatabase?): NamingService = VerticaNamingService
  }
}

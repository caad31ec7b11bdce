package com.intellij.database.script.generator

import com.intellij.database.model.basic.BasicDatabase
import com.intellij.database.model.basic.BasicModel

/**
 * Writes identifiers into scripts, quoting those the database would not read back as they are.
 */
interface NamingService {
  /**
   * [plain] tells that the name was written without quotes in the database (so its letters may be folded).
   */
  fun nameToScript(name: String, plain: Boolean): String

  /**
   * Registered per DBMS on {@code com.intellij.database.namingService}.
   */
  interface Provider {
    /**
     * Both arguments may be null, so a provider must still return a service when it has no model
     * or database.
     */
    fun getNamingService(model: BasicModel?, database: BasicDatabase?): NamingService
  }
}

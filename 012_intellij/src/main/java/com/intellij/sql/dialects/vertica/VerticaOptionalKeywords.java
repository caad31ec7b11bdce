package com.intellij.sql.dialects.vertica;

import com.intellij.sql.psi.SqlCommonKeywords;
import com.intellij.sql.psi.SqlTokenType;

import static com.intellij.sql.dialects.vertica.VerticaElementFactory.token;

/**
 * The key words of Vertica that are no reserved words (a name may be one of them): the common ones
 * and those of its projections, storage, COPY and function definitions.
 */
public interface VerticaOptionalKeywords extends SqlCommonKeywords {
  /**
   * Each token is looked up by its upper-case name. Not being reserved, these words may still be
   * used as names.
   */
  SqlTokenType VERT_ACCESSRANK = token("ACCESSRANK");
  SqlTokenType VERT_AUTO = token("AUTO");
  SqlTokenType VERT_BLOCK_DICT = token("BLOCK_DICT");
  /**
   * A statement starting with COPY is read as Vertica's COPY.
   */
  SqlTokenType VERT_COPY = token("COPY");
  SqlTokenType VERT_DELIMITER = token("DELIMITER");
  SqlTokenType VERT_DIRECT = token("DIRECT");
  SqlTokenType VERT_ENCODING = token("ENCODING");
  SqlTokenType VERT_ENCLOSED = token("ENCLOSED");
  SqlTokenType VERT_EXCEPTIONS = token("EXCEPTIONS");
  SqlTokenType VERT_FLEX = token("FLEX");
  SqlTokenType VERT_GZIP = token("GZIP");
  SqlTokenType VERT_HASH = token("HASH");
  SqlTokenType VERT_LIBRARY = token("LIBRARY");
  SqlTokenType VERT_NODES = token("NODES");
  /**
   * After USING, PARAMETERS opens the named parameters of a call.
   */
  SqlTokenType VERT_PARAMETERS = token("PARAMETERS");
  SqlTokenType VERT_PARTITION = token("PARTITION");
  SqlTokenType VERT_REJECTED = token("REJECTED");
  SqlTokenType VERT_REJECTMAX = token("REJECTMAX");
  SqlTokenType VERT_RLE = token("RLE");
  SqlTokenType VERT_STDIN = token("STDIN");
  SqlTokenType VERT_TRANSFORM = token("TRANSFORM");
}

/*
 * Folds the listed accented or variant upper-case characters into plain ASCII letters, with one
 * character expanding to two letters, and maps several quote-like characters to an apostrophe,
 * using successive regex replacements on the whole string.
 */
package com.g1.component.igeocode.countryidentifier;

import com.g1.cdq.util.StringUtil;

public class Normalizer
{
   // replace accented upper case letters and quote variants with plain ASCII
   public static String normalize(String s)
   {
      assert(StringUtil.isUpperCase(s));

      s=s.replaceAll("[\u00C2\u00C0\u00C4\u00C1\u00C3\u00C5?]","A");

      s=s.replaceAll("\u00C6","AE");

      s=s.replaceAll("\u00C7","C");

      s=s.replaceAll("\u00D0","D");

      s=s.replaceAll("[\u00C8\u00C9\u00CA\u00CB]","E");

      s=s.replaceAll("[?]","G");

      s=s.replaceAll("[\u00CE\u00CC\u00CF\u00CD??]","I");

      s=s.replaceAll("\u00D1","N");

      s=s.replaceAll("[\u00D4\u00D2\u00D6\u00D3\u00D5\u00D8]","O");

      s=s.replaceAll("[\u00DB\u00D9\u00DC\u00DA]","U");

      s=s.replaceAll("[?]","S");

      s=s.replaceAll("[\u008E]","Z");

      // The apostrophe produced here is kept by NameUtil.standardize, so quote variants still
      // survive as one common character.
      s=s.replaceAll("[\u0091`\u00B4\u0092]","'");

      return(s);
   }
}

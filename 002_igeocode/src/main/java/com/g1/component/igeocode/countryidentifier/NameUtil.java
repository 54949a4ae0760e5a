/*
 * Builds up to four spelling variants of an upper-case name for lookup, and reduces strings to
 * letters, digits, apostrophes and single spaces. standardizeNames passes each derived variant
 * through Normalizer and then standardize, so the variants are comparable with the table's
 * standardized names.
 */
package com.g1.component.igeocode.countryidentifier;

public class NameUtil
{
   // given a name, produce an array of possible standardized names
   public static String[] standardizeNames(String name)
   {
      // Four fixed slots: raw name, standardized form, comma-swapped form and parenthesis-swapped
      // form. A slot whose case does not apply stays null, so callers must skip nulls.
      String result[]=new String[4];

      int length=name.length();

      result[0]=name;

      String normalizedName=NameUtil.standardize(Normalizer.normalize(name));

      if (name.equals(normalizedName)==false)
      {
         result[1]=normalizedName;
      }

      // "LAST, FIRST"

      int indexOfComma=name.indexOf(',');

      // Only a comma that is neither first nor last triggers the swap, e.g. "KOREA, REPUBLIC"
      // becomes "REPUBLIC KOREA" once standardized and trimmed.
      if (indexOfComma>0  &&  indexOfComma<(length-1))
      {
         String s=name.substring(indexOfComma+1)+" "+name.substring(0,indexOfComma);
         result[2]=NameUtil.standardize(Normalizer.normalize(s));
      }

      // "ALIAS (LAST, FIRST)"

      int indexOfOpenParen=name.indexOf('('); // open paren

      if (indexOfOpenParen>0)
      {
         int indexOfCloseParen=name.lastIndexOf(')');

         if (indexOfCloseParen>indexOfOpenParen)
         {
            // Moves the text inside the parentheses to the front and keeps the tail from the close
            // paren on; standardize then drops that parenthesis, so "X (Y)" becomes "Y X".
            String s=name.substring(indexOfOpenParen+1,indexOfCloseParen)+" "+name.substring(0,indexOfOpenParen)+" "+name.substring(indexOfCloseParen);
            result[3]=NameUtil.standardize(Normalizer.normalize(s));
         }
      }

      return(result);
   }

   // remove all non-letters, non-numbers, single space for spaces, hyphen, and period, and leading/trailing spaces; apostrophe kept
   public static String standardize(String s)
   {
      String result=null;

      if (s!=null)
      {
         StringBuilder sb=new StringBuilder(s);

         boolean previousWhitespace=false;

         int i=0;

         // The index advances only when a character is kept, because a deletion shifts the rest
         // left. A run of separators collapses to one space, e.g. "A - B": the space becomes ' ',
         // and the '-' and the second space are deleted, giving "A B".
         while (i<sb.length())
         {
            char c=sb.charAt(i);

            if (Character.isLetterOrDigit(c) || c=='\'')
            {
               previousWhitespace=false;
               i++;
            }
            else if (Character.isWhitespace(c) || c=='-' || c=='.')
            {
               if (previousWhitespace)
               {
                  sb.deleteCharAt(i);
               }
               else
               {
                  sb.setCharAt(i,' ');
                  previousWhitespace=true;
                  i++;
               }
            }
            else
            {
               sb.deleteCharAt(i);
            }
         }

         result=sb.toString().trim();
      }

      return(result);
   }
}

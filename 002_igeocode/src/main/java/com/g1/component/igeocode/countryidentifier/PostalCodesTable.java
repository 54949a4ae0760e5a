/*
 * Maps a postal-code shape to the set of three-character UPU codes that use it, loaded once from a
 * fixed-column file. createInstance builds the single shared table on its first call and returns
 * it after that. getUPUs turns the input into a letter/digit pattern with getPostalCodePattern
 * before the lookup, so only file keys written in that pattern form, such as "NNNNN", can ever
 * match.
 */
package com.g1.component.igeocode.countryidentifier;

import com.g1.cdq.util.StringUtil;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

/** A class that implements a table of postal codes.
 */
public class PostalCodesTable
{
   /**
    * The key is in columns 0–19 and the UPU list runs from column 21 to the end of the line; lines
    * shorter than 22 characters are skipped.
    */
   private static final int START_OF_POSTAL_CODE=0;
   private static final int END_OF_POSTAL_CODE=19;
   private static final int START_OF_UPUS=21;

   private static PostalCodesTable instance;

   private final Map<String, Set<String>> map;

   protected static synchronized PostalCodesTable createInstance(File tableFile) throws IOException
   {
      if (instance==null)
      {
         instance=new PostalCodesTable(tableFile);
      }
      return(instance);
   }

   private PostalCodesTable()
   {
      map=new HashMap<String, Set<String>>();
   }

   private PostalCodesTable(File tableFile) throws IOException
   {
      this();

      LineNumberReader file=null;

      try
      {
         file=new LineNumberReader(new FileReader(tableFile));

         while (file.ready())
         {
            String line=file.readLine();

            if (line!=null)
            {
               if ((line.length()-1)>=START_OF_UPUS)
               {
                  String postalCode=line.substring(START_OF_POSTAL_CODE,END_OF_POSTAL_CODE+1).trim().toUpperCase();
                  String upus=line.substring(START_OF_UPUS).trim().toUpperCase();

                  if (StringUtil.isBlank(postalCode))
                  {
                     throw new IOException("Postal code is blank for country codes= "+upus);
                  }

                  // Repeated keys merge: the UPUs from every line with the same key collect in one
                  // set, and a key with a blank UPU list still gets an empty set.
                  Set<String> set=map.get(postalCode);
                  if (set==null)
                  {
                     set=new HashSet<String>();
                     map.put(postalCode,set);
                  }

                  if (!StringUtil.isBlank(upus))
                  {
                     StringTokenizer st=new StringTokenizer(upus," \t");

                     while (st.hasMoreTokens())
                     {
                        String upu=st.nextToken();

                        // Every whitespace-separated token must be exactly three characters long,
                        // or the whole load fails.
                        if (upu.length()!=3)
                        {
                           throw new IOException("Country code has length="+upu.length()+" for country codes="+upu);
                        }

                        set.add(upu);
                     }
                  }
               }
            }
         }
      }
      finally
      {
         if (file!=null)
         {
            file.close();
         }
      }
   }

   /**
    * Returns null for blank input or an unknown pattern; a miss never produces an empty set.
    */
   public Set<String> getUPUs(String postalCode)
   {
      Set<String> result=null;

      if (StringUtil.isBlank(postalCode)==false)
      {
         String key=getPostalCodePattern(postalCode);

         if (StringUtil.isBlank(key)==false)
         {
            Set<String> set=map.get(key);

            if (set!=null)
            {
               // Returns the stored set itself, so callers must not change it; CountryIdentifier
               // copies a set before calling retainAll.
               result=set;
            }
         }
      }

      return(result);
   }

   /** Convert postal code to pattern.
    *
    * @param inputPostalCode
    * @return pattern.
    */
   public static String getPostalCodePattern(String inputPostalCode)
   {
      // Trims first, so surrounding spaces do not change the pattern; blank input returns null.
      String postalCode=inputPostalCode.trim();

      String result=null;

      if (StringUtil.isBlank(postalCode)==false)
      {
         int len=postalCode.length();

         StringBuilder postalCodePattern=new StringBuilder(len);

         for (int i=0; i<len; i++)
         {
            char c=postalCode.charAt(i);

            // Letters become A, digits N, and anything else, such as inner spaces or hyphens, a
            // space; e.g. "K1A 0B1" becomes "ANA NAN".
            char t=' ';
            if (Character.isLetter(c))
            {
               t='A';
            }
            else if (Character.isDigit(c))
            {
               t='N';
            }

            postalCodePattern.append(t);
         }

         result=postalCodePattern.toString();
      }

      return(result);
   }
}

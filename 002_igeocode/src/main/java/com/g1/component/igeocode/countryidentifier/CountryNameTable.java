/*
 * Loads a name-to-UPU file once and answers three looser and looser name lookups: exact text,
 * phonetic key, and nearest edit-distance or longest contained-name match. createInstance builds
 * the single shared table on its first call, and later calls return it unchanged. Each row puts
 * the raw upper-cased name in exactMap, puts names whose standardized form has at least six
 * characters in doubleMetaphoneMap, and adds the standardized form of every name to list. The
 * lookup methods expect non-blank upper-case input, which only assertions check.
 */
package com.g1.component.igeocode.countryidentifier;

import com.g1.cdq.util.StringUtil;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.codec.language.DoubleMetaphone;
import org.apache.commons.lang.StringUtils;

/** A class that implements a table of country names.
 *
 */
public final class CountryNameTable
{
   /**
    * UPU is in columns 0–2 and the name starts at column 4; lines shorter than five characters are
    * skipped.
    */
   private static final int START_OF_UPU=0;
   private static final int END_OF_UPU=2;
   private static final int START_OF_RESULT=4;

   /**
    * Serves as the minimum standardized length for phonetic indexing and also as the
    * contained-name length at which a substring match alone qualifies in getUPUClosestMatch.
    */
   public static final int MINIMUM_SUBSTRING_LENGTH=6;
   /**
    * A threshold on the input length divided by the edit distance, not on the distance itself;
    * e.g. a 12-letter input at distance 3 gives a ratio of 4.
    */
   public static final int MINIMUM_LEVENSHTEIN_DISTANCE_RATIO=3;
   /**
    * Raised so long names are encoded in full rather than cut off at the library's short default
    * code length.
    */
   public static final int DOUBLE_METAPHONE_MAXIMUM_CODE_LENGTH=50;

   private static CountryNameTable instance;

   private final DoubleMetaphone doubleMetaphone;

   private final Map<String, String> exactMap;
   /**
    * Maps a phonetic key to every (UPU, raw name) pair that shares it; it is a set because names
    * of different countries can produce the same key.
    */
   private final Map<String, Set<UPUName>> doubleMetaphoneMap;
   /**
    * One standardized entry per raw name, scanned linearly by getUPUClosestMatch.
    */
   private final List<UPUName> list;

   protected static synchronized CountryNameTable createInstance(File tableFile) throws IOException
   {
      if (instance==null)
      {
         instance=new CountryNameTable(tableFile);
      }
      return(instance);
   }

   private CountryNameTable(File tableFile) throws IOException
   {
      doubleMetaphone=new DoubleMetaphone();
      exactMap=new HashMap<String, String>();
      doubleMetaphoneMap=new HashMap<String, Set<UPUName>>();
      list=new ArrayList<UPUName>();

      doubleMetaphone.setMaxCodeLen(DOUBLE_METAPHONE_MAXIMUM_CODE_LENGTH);

      LineNumberReader file=null;

      try
      {
         file=new LineNumberReader(new FileReader(tableFile));

         while (file.ready())
         {
            String line=file.readLine();

            if (line!=null)
            {
               if ((line.length()-1)>=START_OF_RESULT)
               {
                  String upu=line.substring(START_OF_UPU,END_OF_UPU+1).trim().toUpperCase();
                  String name=line.substring(START_OF_RESULT).trim().toUpperCase();

                  if (StringUtil.isBlank(upu))
                  {
                     throw new IOException("UPU code is blank for country name="+name);
                  }

                  if (!StringUtil.isBlank(name))
                  {
                     // A repeated raw name anywhere in the file aborts the load, so each raw name
                     // maps to exactly one UPU.
                     if (exactMap.containsKey(name))
                     {
                        throw new IOException("Duplicate country name="+name);
                     }
                     else
                     {
                        exactMap.put(name,upu);
                     }

                     // Phonetic and closest-match data use the accent-folded,
                     // punctuation-collapsed form, while exactMap keeps the raw text.
                     String normalizedName=NameUtil.standardize(Normalizer.normalize(name));

                     if (normalizedName.length()>=MINIMUM_SUBSTRING_LENGTH)
                     {
                        // Encoding failures are swallowed, so such a name is left out of phonetic
                        // lookup but is still added to list below.
                        try
                        {
                           String doubleMetaphoneKey=doubleMetaphone.encode(normalizedName);

                           Set<UPUName> doubleMetaphoneSet=doubleMetaphoneMap.get(doubleMetaphoneKey);

                           if (doubleMetaphoneSet==null)
                           {
                              doubleMetaphoneSet=new HashSet<UPUName>();
                              doubleMetaphoneMap.put(doubleMetaphoneKey,doubleMetaphoneSet);
                           }

                           // Stores the raw name rather than normalizedName, so the later distance
                           // check in getUPUDoubleMetaphone compares against the unstandardized
                           // text.
                           doubleMetaphoneSet.add(new UPUName(upu,name));
                        }
                        catch (Exception e)
                        {
                           // catch double metaphone exception
                        }
                     }

                     UPUName upuName=new UPUName(upu,normalizedName);

                     list.add(upuName);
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
    *
    * @param country  Input string must be upper case and unchanged.
    * @return first UPU exact match to input value
    */
   public String getUPUExact(String country)
   {
      assert(StringUtil.isBlank(country)==false);
      assert(StringUtil.isUpperCase(country));

      // A plain map hit on the text as given; returns null when it is absent.
      return(exactMap.get(country));
   }

   /**
    *
    * @param country   Must be not blank and uppercase.
    * @return  UPU double metaphone match to input value or null
    */
   public String getUPUDoubleMetaphone(String country)
   {
      assert(StringUtil.isBlank(country)==false);
      assert(StringUtil.isUpperCase(country));

      String result=null;

      // Encodes the input exactly as given, without the Normalizer and standardize steps applied
      // to names at load time.
      String key=doubleMetaphone.encode(country);
      Set<UPUName> set=doubleMetaphoneMap.get(key);

      if (set!=null)
      {
         // A single candidate wins outright, with no distance check.
         if (set.size()==1)
         {
            result=set.iterator().next().getUPU();
         }
         else
         {
            String upuDoubleMetaphone=null;

            int distance=Integer.MAX_VALUE;

            // Keeps the closest candidate by edit distance; a tie with a different UPU clears the
            // pick, so an ambiguous key yields null unless a strictly closer name follows later.
            for (UPUName candidateUPUName : set)
            {
               int candidateDistance=StringUtils.getLevenshteinDistance(country,candidateUPUName.getName());

               if (candidateDistance==distance && candidateUPUName.getUPU().equals(upuDoubleMetaphone)==false)
               {
                  upuDoubleMetaphone=null;
               }
               else if (candidateDistance<distance)
               {
                  upuDoubleMetaphone=candidateUPUName.getUPU();
                  distance=candidateDistance;
               }
            }

            // an exact match (distance 0) counts as distance 1
            int ratio=country.length()/Math.max(distance,1);

            // The ratio must be above 3: a 10-letter input passes at distance 2 (10/2=5) but fails
            // at distance 3 (10/3=3).
            if (ratio>MINIMUM_LEVENSHTEIN_DISTANCE_RATIO)
            {
               result=upuDoubleMetaphone;
            }
         }
      }

      return(result);
   }

   /**
    *
    * @param country   Must be not blank and uppercase.
    * @return  UPU with closest word or closest substring to input value
    */
   public String getUPUClosestMatch(String country)
   {
      assert(StringUtil.isBlank(country)==false);
      assert(StringUtil.isUpperCase(country));

      String result=null;

      // find closest levenshtein match

      String upuLevenshtein=null;

      int distance=Integer.MAX_VALUE;

      String upuSubstring=null;

      int length=0;

      // A single pass tracks two separate winners, the nearest name by edit distance and the
      // longest name contained in the input, and both use the same clear-on-tie rule for different
      // UPUs.
      for (UPUName candidateUPUName : list)
      {
         int candidateDistance=StringUtils.getLevenshteinDistance(country,candidateUPUName.getName());

         if (candidateDistance==distance && candidateUPUName.getUPU().equals(upuLevenshtein)==false)
         {
            upuLevenshtein=null;
         }
         else if (candidateDistance<distance)
         {
            upuLevenshtein=candidateUPUName.getUPU();
            distance=candidateDistance;
         }

         // Containment is tested in one direction only: the stored name must appear inside the
         // input, not the other way round.
         if (country.indexOf(candidateUPUName.getName())!=-1)
         {
            int candidateLength=candidateUPUName.getName().length();

            if (candidateLength==length && candidateUPUName.getUPU().equals(upuSubstring)==false)
            {
               upuSubstring=null;
            }
            else if (candidateLength>length)
            {
               upuSubstring=candidateUPUName.getUPU();
               length=candidateLength;
            }
         }
      }

      if (upuLevenshtein!=null || upuSubstring!=null)
      {
         // an exact match (distance 0) counts as distance 1
         int ratio=country.length()/Math.max(distance,1);

         // Accepts when the ratio is at least 3 (here inclusive, unlike getUPUDoubleMetaphone) or
         // a contained name has at least 6 characters. The substring pick wins when its length
         // exceeds twice the ratio: e.g. input length 20 at distance 5 gives ratio 4, so a
         // contained 9-character name (9>8) beats the edit-distance pick. If a tie cleared the
         // chosen pick, the result is null.
         if (ratio>=MINIMUM_LEVENSHTEIN_DISTANCE_RATIO || length>=MINIMUM_SUBSTRING_LENGTH)
         {
            if (length>(ratio*2))
            {
               result=upuSubstring;
            }
            else
            {
               if (ratio>=MINIMUM_LEVENSHTEIN_DISTANCE_RATIO)
               {
                  result=upuLevenshtein;
               }
               else
               {
                  result=upuSubstring;
               }
            }
         }
      }

      return(result);
   }
}

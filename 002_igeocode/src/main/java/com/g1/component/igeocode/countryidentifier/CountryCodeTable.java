/*
 * Loads a fixed-column text file once into five lookup maps, one per Code kind, so one
 * CountryCodes record can be found by any of its codes. createInstance must be called before
 * lookups; it builds the single shared table on its first call and returns that same table
 * afterwards, ignoring any later file argument. Each long-enough line is cut into five columns and
 * upper-cased, and the same record object is stored under every non-blank column value.
 */
package com.g1.component.igeocode.countryidentifier;

import com.g1.cdq.util.StringUtil;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.HashMap;
import java.util.Map;

/** A class that implements a table of country codes.
 *
 */
public final class CountryCodeTable
{
   /**
    * Inclusive column bounds: UPU is 0–2, ISO 4–5, number 7–9 and FIPS 11–12, and the name runs
    * from 14 to the end of the line; columns 3, 6, 10 and 13 act as separators and are never read.
    */
   private static final int START_OF_UPU=0;
   private static final int END_OF_UPU=2;
   private static final int START_OF_ISO=4;
   private static final int END_OF_ISO=5;
   private static final int START_OF_NUMBER=7;
   private static final int END_OF_NUMBER=9;
   private static final int START_OF_FIPS=11;
   private static final int END_OF_FIPS=12;
   private static final int START_OF_NAME=14;

   private static CountryCodeTable instance;

   /**
    * Indexed by Code.getIndex(); the array length comes from Code.values(), so each enum constant
    * whose index is in range gets its own map.
    */
   private Map<String, CountryCodes>[] maps;

   protected static synchronized CountryCodeTable createInstance(File tableFile) throws IOException
   {
      if (instance==null)
      {
         instance=new CountryCodeTable(tableFile);
      }
      return(instance);
   }

   private CountryCodeTable()
   {
      maps=new Map[Code.values().length];

      for (Code code : Code.values())
      {
         maps[code.getIndex()]=new HashMap<String, CountryCodes>();
      }
   }

   private CountryCodeTable(File tableFile) throws IOException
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
               // Lines whose last index is below 14 are skipped without error; any longer line is
               // long enough for every fixed substring below to stay in range.
               if ((line.length()-1)>=START_OF_NAME)
               {
                  String upu=line.substring(START_OF_UPU,END_OF_UPU+1).trim().toUpperCase();
                  String iso=line.substring(START_OF_ISO,END_OF_ISO+1).trim().toUpperCase();
                  String number=line.substring(START_OF_NUMBER,END_OF_NUMBER+1).trim().toUpperCase();
                  String fips=line.substring(START_OF_FIPS,END_OF_FIPS+1).trim().toUpperCase();
                  String name=line.substring(START_OF_NAME).trim().toUpperCase();

                  CountryCodes countryCode=new CountryCodes(upu,iso,number,fips,name);

                  // A blank UPU aborts the whole load with an IOException, because UPU is the one
                  // column every row must have; other columns may be blank and are simply not
                  // indexed.
                  if (StringUtil.isBlank(upu))
                  {
                     throw new IOException("UPU code is blank for country="+countryCode);
                  }

                  // Duplicate keys are not rejected: a later line replaces the earlier record
                  // under that key in that map.
                  maps[Code.UPU.getIndex()].put(upu,countryCode);

                  if (StringUtil.isBlank(iso)==false)
                  {
                     maps[Code.ISO.getIndex()].put(iso,countryCode);
                  }

                  if (StringUtil.isBlank(number)==false)
                  {
                     maps[Code.NUMBER.getIndex()].put(number,countryCode);
                  }

                  if (StringUtil.isBlank(fips)==false)
                  {
                     maps[Code.FIPS.getIndex()].put(fips,countryCode);
                  }

                  if (StringUtil.isBlank(name)==false)
                  {
                     maps[Code.NAME.getIndex()].put(name,countryCode);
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
    * Returns null for a blank key or a miss; the key is upper-cased to match the upper-cased
    * stored keys, e.g. ISO "ab" finds a record stored under "AB".
    */
   public CountryCodes getCountryCode(Code code, String key)
   {
      CountryCodes result=null;

      if (StringUtil.isBlank(key)==false)
      {
         CountryCodes countryCode=maps[code.getIndex()].get(key.toUpperCase());

         if (countryCode!=null)
         {
            result=countryCode;
         }
      }

      return(result);
   }
}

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

/** A class that implements a table of state and province names.
 */
public class StateProvinceNamesTable
{
   /**
    * The UPU occupies columns 0 to 2 and the state or province name, or its abbreviation, starts
    * at column 4.
    */
   private static final int START_OF_UPU=0;
   private static final int END_OF_UPU=2;
   private static final int START_OF_NAME=4;

   /**
    * Shared by every caller once built; nothing here reloads or replaces it.
    */
   private static StateProvinceNamesTable instance;

   private final Map<String, Set<String>> map;

   /**
    * Only the first call's file is loaded.
    */
   protected static synchronized StateProvinceNamesTable createInstance(File tableFile) throws IOException
   {
      // Class-level synchronization keeps two concurrent first calls from each building a table.
      if (instance==null)
      {
         instance=new StateProvinceNamesTable(tableFile);
      }
      return(instance);
   }

   private StateProvinceNamesTable()
   {
      map=new HashMap<String, Set<String>>();
   }

   private StateProvinceNamesTable(File tableFile) throws IOException
   {
      this();

      LineNumberReader file=null;

      try
      {
         file=new LineNumberReader(new FileReader(tableFile));

         while (file.ready())
         {
            // readLine can still return null at end of file, which the check below skips.
            String line=file.readLine();

            if (line!=null)
            {
               // Lines of 4 characters or fewer carry no name and are skipped.
               if ((line.length()-1)>=START_OF_NAME)
               {
                  // Columns 0 to 2 inclusive, hence END_OF_UPU+1; column 3 is ignored. "USA NY"
                  // gives "USA" and "NY".
                  String upu=line.substring(START_OF_UPU,END_OF_UPU+1).trim().toUpperCase();
                  // Names are trimmed and upper-cased here, which is why getUPUs needs an
                  // upper-case key.
                  String name=line.substring(START_OF_NAME).trim().toUpperCase();

                  // A code shorter than 3 after trimming stops the whole load with an IOException.
                  if (upu.length()!=3)
                  {
                     throw new IOException("Country code has length="+upu.length()+" for state or province="+name);
                  }

                  // A name used in several countries collects all their UPUs.
                  if (StringUtil.isBlank(name)==false)
                  {
                     Set<String> set=map.get(name);
                     if (set==null)
                     {
                        set=new HashSet<String>();
                        map.put(name,set);
                     }
                     set.add(upu);
                  }
               }
            }
         }
      }
      finally
      {
         // Runs even when a short code throws part way through the file.
         if (file!=null)
         {
            file.close();
         }
      }
   }

   /**
    * Returns the shared internal set, so callers must copy it before changing it.
    *
    * @param stateProvince   Must be upper case.
    * @return the UPUs of the countries that have this state or province, or null.
    */
   public Set<String> getUPUs(String stateProvince)
   {
      Set<String> result=null;

      if (StringUtil.isBlank(stateProvince)==false)
      {
         // Only trimmed, not upper-cased: "ny" finds nothing where "NY" does.
         result=map.get(stateProvince.trim());
      }

      return(result);
   }
}

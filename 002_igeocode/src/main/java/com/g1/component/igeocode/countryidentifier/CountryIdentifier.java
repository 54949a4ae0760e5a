package com.g1.component.igeocode.countryidentifier;

import com.g1.cdq.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

/**
 * This class is used to get country information from the defined table.
 *
 *
 */
public class CountryIdentifier
{
   /**
    * If the system property is unset, the path resolves against the working directory.
    */
   private File modulesDir=new File(System.getProperty("g1.server.modules.dir"),"igeocode-global");
   private File dataDir=new File(modulesDir,"countryidentifier");

   public static final String COUNTRY_CODES_FILENAME="country_codes.txt";
   public static final String COUNTRY_NAMES_FILENAME="country_names.txt";
   public static final String POSTAL_CODES_FILENAME="postal_codes.txt";
   public static final String STATE_PROVINCE_NAMES_FILENAME="state_province_names.txt";

   public static final String COUNTRY_ISO="Country.ISO";
   public static final String COUNTRY_UPU="Country.UPU";
   public static final String COUNTRY_NAME="Country.Name";
   public static final String STATE_PROVINCE="StateProvince";
   public static final String POSTAL_CODE="PostalCode";
   public static final String COUNTRY="Country";

   private CountryNameTable countryNameTable;
   private CountryCodeTable countryCodeTable;
   private PostalCodesTable postalCodesTable;
   private StateProvinceNamesTable stateProvinceNamesTable;

   /**
    * Parses the table files in the data directory and builds the in-memory tables.
    */
   public void initialize()
   {
      // Fails fast, because the tables are singletons and a missing directory would leave every
      // lookup field null.
      if (dataDir.exists()==false)
      {
         throw new RuntimeException("Unable to find data directory: "+dataDir.getAbsolutePath());
      }

      try
      {
         // Each table is a process-wide singleton, so later calls reuse the tables from the first
         // successful load.
         countryCodeTable=CountryCodeTable.createInstance(new File(dataDir,COUNTRY_CODES_FILENAME));
         countryNameTable=CountryNameTable.createInstance(new File(dataDir,COUNTRY_NAMES_FILENAME));
         postalCodesTable=PostalCodesTable.createInstance(new File(dataDir,POSTAL_CODES_FILENAME));
         stateProvinceNamesTable=StateProvinceNamesTable.createInstance(new File(dataDir,STATE_PROVINCE_NAMES_FILENAME));
      }
      catch (IOException e)
      {
         // IO failures become unchecked so callers of initialize need no throws clause.
         throw new RuntimeException(e);
      }
   }

   /**
    * This method recognizes a country by its name (language independent), its postal code, and its state/province.
    *
    * @param stateProvince
    * @param postalCode
    * @param country
    * @return CountryCodes object containing ISO code, UPU code, etc.
    */
   public CountryCodes getCountryCode(String stateProvince, String postalCode, String country)
   {
      CountryCodes result=null;

      if (StringUtil.isBlank(country)==false)
      {
         // Table keys are upper case, and the name-table lookups assert upper-case input.
         country=country.toUpperCase();

         // Variants are tried in order: raw, normalized, comma-swapped, parenthesis-swapped;
         // unused slots are null and skipped.
         String[] countryArray=NameUtil.standardizeNames(country);

         for (String standardizedCountry : countryArray)
         {
            if (StringUtil.isBlank(standardizedCountry)==false)
            {
               // do a simple direct match for iso, name, etc.
               for (Code code : Code.values())
               {
                  // Tries UPU, ISO, NUMBER, FIPS and NAME in enum order, so a string that is valid
                  // in several schemes resolves by the earliest.
                  if ((result=countryCodeTable.getCountryCode(code,standardizedCountry))!=null)
                  {
                     return(result);
                  }
               }

               // exact match on name
               String upu=countryNameTable.getUPUExact(standardizedCountry);
               // A name maps to a UPU that is absent from the code table only when the two files
               // disagree; that case falls through.
               if (upu!=null)
               {
                  result=countryCodeTable.getCountryCode(Code.UPU,upu);
                  if (result!=null)
                  {
                     return(result);
                  }
               }

               // close match on name
               String upuMetaphone=countryNameTable.getUPUDoubleMetaphone(standardizedCountry);
               if (upuMetaphone!=null)
               {
                  result=countryCodeTable.getCountryCode(Code.UPU,upuMetaphone);
                  if (result!=null)
                  {
                     return(result);
                  }
               }

               // try to find a substring or similar string
               String upuClosestMatch=countryNameTable.getUPUClosestMatch(standardizedCountry);
               if (upuClosestMatch!=null)
               {
                  result=countryCodeTable.getCountryCode(Code.UPU,upuClosestMatch);
                  if (result!=null)
                  {
                     return(result);
                  }
               }
            }
         }
      }

      // Use stateProvince and postalCode to resolve country if country not found
      if (StringUtil.isBlank(postalCode)==false && StringUtil.isBlank(stateProvince)==false)
      {
         Set<String> postalCodeSet=postalCodesTable.getUPUs(postalCode.toUpperCase());

         if (postalCodeSet!=null)
         {
            Set<String> stateProvinceSet=stateProvinceNamesTable.getUPUs(stateProvince.toUpperCase());

            if (stateProvinceSet!=null)
            {
               // find all countries that have this state/province and postal code
               Set<String> intersection=new HashSet<String>(stateProvinceSet.size());
               intersection.addAll(stateProvinceSet);
               intersection.retainAll(postalCodeSet);

               // An ambiguous result with several countries, or none, gives null instead of a
               // guess.
               if (intersection.size()==1)
               {
                  String upu=intersection.iterator().next();
                  result=countryCodeTable.getCountryCode(Code.UPU,upu);
                  if (result!=null)
                  {
                     return(result);
                  }
               }
            }
         }
      }

      return(result);
   }
}

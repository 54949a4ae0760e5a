/*
 * Holds one country's five codes in an array indexed by Code, with get and set by Code and a
 * toString that lists all five, which the table uses in its load errors.
 */
package com.g1.component.igeocode.countryidentifier;

public class CountryCodes
{
   /**
    * Sized by Code.LENGTH; every slot stays null until set, which is the state the no-argument
    * constructor leaves.
    */
   private String[] codes=new String[Code.LENGTH];

   public CountryCodes()
   {

   }

   public CountryCodes(String upu, String iso, String number, String fips, String name)
   {
      set(Code.UPU,upu);
      set(Code.ISO,iso);
      set(Code.NUMBER,number);
      set(Code.FIPS,fips);
      set(Code.NAME,name);
   }

   public String get(Code code)
   {
      return(codes[code.getIndex()]);
   }

   public void set(Code code, String value)
   {
      codes[code.getIndex()]=value;
   }

   @Override
   public String toString()
   {
      final StringBuilder sb=new StringBuilder();
      sb.append("CountryCode");
      sb.append("{upu=").append(get(Code.UPU));
      sb.append(", iso=").append(get(Code.ISO));
      sb.append(", number=").append(get(Code.NUMBER));
      sb.append(", fips=").append(get(Code.FIPS));
      sb.append(", name=").append(get(Code.NAME));
      sb.append('}');
      return(sb.toString());
   }
}

package com.g1.component.igeocode.countryidentifier;

/**
 * A country name and the UPU code of its country.
 */
public class UPUName
{
   /**
    * Both values are kept as given, neither trimmed nor upper-cased.
    */
   private final String upu;
   private final String name;

   public UPUName(String upu, String name)
   {
      this.upu=upu;
      this.name=name;
   }

   public String getUPU()
   {
      return(upu);
   }

   public String getName()
   {
      return(name);
   }
}

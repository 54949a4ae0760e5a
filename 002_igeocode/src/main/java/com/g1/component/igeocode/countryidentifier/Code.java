/*
 * Five code kinds, each bound to a fixed array slot, 0 to 4, that callers use for indexing.
 */
package com.g1.component.igeocode.countryidentifier;

public enum Code
{
   UPU(0),
   ISO(1),
   NUMBER(2),
   FIPS(3),
   NAME(4);
   
   public static final int LENGTH=5;

   private int index;

   Code(int index)
   {
      this.index=index;
   }

   public int getIndex()
   {
      return(index);
   }
}

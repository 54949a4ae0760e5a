/*
 * Checked exception that carries only a message string.
 */
package com.g1.component.igeocode.countryidentifier;

public class CountryIdentifierException extends Exception
{
   public CountryIdentifierException(String message)
   {
      super(message);
   }
}

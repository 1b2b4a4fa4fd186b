package com.torsalor.data;

// Global holds the constants shared by the classes that implement it.
public interface Global
{
   // Month names indexed by Time.month, January at 0.
   String[] MONTHS = {"January", "February", "March", "April", "May", "June", "July",
         "August", "September", "October", "November", "December"};
}

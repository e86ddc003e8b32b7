/*
 * Stand-in for the licensing library's handle struct (com.sfnt.rms), which no registry serves.
 */
package com.sfnt.rms.structs;

public class Handle32 {
}

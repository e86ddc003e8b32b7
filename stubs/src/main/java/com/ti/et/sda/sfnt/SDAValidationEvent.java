/*
 * Stand-in for the maker's SDAValidationEvent in sda_core.jar, which no registry serves: the event
 * an activation listener is given after a licence validation.
 */
package com.ti.et.sda.sfnt;

public class SDAValidationEvent {
}

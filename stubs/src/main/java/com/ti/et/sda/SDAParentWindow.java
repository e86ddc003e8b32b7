/*
 * Stand-in for the maker's SDAParentWindow in sda_core.jar, which no registry serves: the type
 * an activation listener hands its window through.
 */
package com.ti.et.sda;

public interface SDAParentWindow {
}

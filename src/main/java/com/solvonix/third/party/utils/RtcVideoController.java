/*
 * Declares an empty class with no fields or methods.
 */
package com.solvonix.third.party.utils;

public class RtcVideoController {
}

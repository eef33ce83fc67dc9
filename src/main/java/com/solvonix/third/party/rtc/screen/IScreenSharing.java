/*
 * Interface with no methods, so implementing it adds no obligations.
 */
package com.solvonix.third.party.rtc.screen;

public interface IScreenSharing {
}

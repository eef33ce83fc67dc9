/*
 * Four conversion stages: None, Converting, Done and Failed.
 */
package com.solvonix.third.party.bo;

public enum FileConvertStep {
    None, Converting, Done, Failed
}

/* Stand-in for the whiteboard SDK's com.herewhite.sdk.converter.ConvertType. */
package com.herewhite.sdk.converter;

public enum ConvertType {
    Static, Dynamic
}

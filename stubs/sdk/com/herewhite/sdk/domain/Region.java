/* Stand-in for the whiteboard SDK's com.herewhite.sdk.domain.Region (data centre region). */
package com.herewhite.sdk.domain;

public enum Region {
    cn
}

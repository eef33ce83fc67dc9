package com.dalvilia.metaparty.rtm.model;

/**
 * Common base for the RTM message models; every subclass inherits the cmd field.
 */
public abstract class AbsRtmMessage {
    public int cmd;
}

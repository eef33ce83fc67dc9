/* Stand-in for Agora RTM 1.x io.agora.rtm.RtmChannelAttribute (only named by listeners; the stand-in keeps no attributes). */
package io.agora.rtm;

public class RtmChannelAttribute {
}

/* Stand-in for Agora RTM 1.x io.agora.rtm.RtmRequestId: filled with the id of an upload or download when it starts. */
package io.agora.rtm;

public class RtmRequestId {
    long requestId;

    public long getRequestId() {
        return requestId;
    }
}

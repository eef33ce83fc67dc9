/* Stand-in for Agora RTM 1.x io.agora.rtm.LocalInvitation: a call invitation on the caller's side (see RtmCallManager). */
package io.agora.rtm;

public class LocalInvitation {
    private final String calleeId;
    private String content = "";
    private String response = "";
    RtmCallManager caller;
    RemoteInvitation remote;
    boolean sent;
    boolean ended;
    boolean accepted;

    LocalInvitation(String calleeId) {
        this.calleeId = calleeId;
    }

    public String getCalleeId() {
        return calleeId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /** The callee's answer, set when it accepts or refuses. */
    public String getResponse() {
        return response;
    }

    void setResponse(String response) {
        this.response = response;
    }
}

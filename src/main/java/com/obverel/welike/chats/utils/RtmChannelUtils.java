/*
 * Process-wide singleton that keeps one joined RtmChannel per group id in a concurrent map.
 * createChannel builds a channel with a MyRtmChannelListener for that id, stores it and joins.
 * getRtmChannel creates one on demand, and delectRtmChannel removes it, leaves and optionally
 * releases it. Join and leave results go to one shared callback that does nothing with them.
 */
package com.obverel.welike.chats.utils;

import com.obverel.welike.MyApplication;
import com.obverel.welike.chats.common.MyRtmChannelListener;

import io.agora.rtm.ErrorInfo;
import io.agora.rtm.ResultCallback;
import io.agora.rtm.RtmChannel;

import java.util.concurrent.ConcurrentHashMap;

public class RtmChannelUtils {
    private static class ChannelHolder{
       /**
        * Holder idiom: the instance is built when getInstance first loads this class, and class
        * initialisation makes that happen once.
        */
       private static final RtmChannelUtils rtmChannelUtils = new RtmChannelUtils();
    }
    public static RtmChannelUtils getInstance(){
        return ChannelHolder.rtmChannelUtils;
    }
    //使用群id作为key 根据群id获取对应的rtmchannel
    private ConcurrentHashMap<String,RtmChannel> groupChannel = new ConcurrentHashMap<>();
    private ResultCallback resultCallback = new ResultCallback() {
        @Override
        public void onSuccess(Object o) {

        }

        @Override
        public void onFailure(ErrorInfo errorInfo) {

        }
    };
    /*
    根据群id去创建不同的RtmChannel
    * */
    public void createChannel(String channelId){

        // An id already in the map returns early, so a repeat call neither builds another listener
        // nor rejoins.
        if (groupChannel.containsKey(channelId)){
            return;
        }
        RtmChannel rtmChannel = MyApplication.getInstance()
                .rtmClient().
                createChannel(channelId, new MyRtmChannelListener(channelId));
        // Stored before joining, so the entry stays in the map even if the join fails.
        groupChannel.put(channelId,rtmChannel);
        rtmChannel.join(resultCallback);
    }
    /*
    * 获取群rtm channel 信息
    * */
    public RtmChannel getRtmChannel(String channelId){
        if (!groupChannel.containsKey(channelId)){
            createChannel(channelId);
        }
        return groupChannel.get(channelId);
    }

    /*
    * 退出群聊，删除对应的rtmchannle对象
    * */
    public void delectRtmChannel(String channelId, boolean isDelect){

        if (groupChannel.containsKey(channelId)){
            RtmChannel rtmChannel = groupChannel.remove(channelId);
            // The channel always leaves. release runs only when isDelect is true; with false the
            // channel just drops out of the map.
            rtmChannel.leave(resultCallback);
            if (isDelect){
                rtmChannel.release();
            }
        }
    }
}

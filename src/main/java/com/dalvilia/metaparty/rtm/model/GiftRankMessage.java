package com.dalvilia.metaparty.rtm.model;

import java.util.List;

/**
 * total is its own field, so nothing keeps it equal to list.size().
 */
public class GiftRankMessage extends AbsRtmMessage{
    public GiftRank data;

    public static class GiftRank {
        public List<GiftRankItem> list;
        public int total;
    }

    public static class GiftRankItem {
        public String userName;
        public String userId;
        public String avatar;
    }
}

/*
 * Holds invitation statistics on top of the common BasicRes fields. Each of the three integers
 * stays 0 when the response leaves it out, since JSON mapping leaves missing primitive fields at
 * their default.
 */
package com.obverel.welike.api.response;

public class InvitedMyRes extends BasicRes {

    private int regedNum;//邀请注册人数
    private int awardGoldTotal;//获得金币数量（本次回复注册赠送的金币）
    private int lotteryNum;//抽奖次数

    public int getRegedNum() {
        return regedNum;
    }

    public void setRegedNum(int regedNum) {
        this.regedNum = regedNum;
    }

    public int getAwardGoldTotal() {
        return awardGoldTotal;
    }

    public void setAwardGoldTotal(int awardGoldTotal) {
        this.awardGoldTotal = awardGoldTotal;
    }

    public int getLotteryNum() {
        return lotteryNum;
    }

    public void setLotteryNum(int lotteryNum) {
        this.lotteryNum = lotteryNum;
    }

}

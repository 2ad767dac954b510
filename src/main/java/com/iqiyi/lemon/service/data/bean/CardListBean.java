/*
 * Holds an array of card lists. Each has a card ID, a total and an array of items, each a qipuId
 * with a name.
 */
package com.iqiyi.lemon.service.data.bean;

public class CardListBean extends BaseBean {
    public String code;
    public CardListDataBean[] data;

    public static class CardItemBean extends BaseBean {
        public long qipuId;
        public String name;
    }

    public static class CardListDataBean extends BaseBean {
        public String cardID;
        public CardItemBean[] data;
        public int total;
    }
}

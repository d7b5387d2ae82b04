/*
 * Gson fills each list from a JSON array of the matching nested type, matching by field name.
 */
package com.zendarel.pptruan.model;

import java.util.List;

/**
 * getUserMsg's data: the user's records and details.
 */
public class Usermsgbean {
    public List<usermsg> user_msg;
    public List<userdetail> user_detail;

    /**
     * Field names must match the reply's keys exactly for Gson to fill them.
     */
    public static class usermsg {
        public String video_id;
        public String addtime;
    }

    public static class userdetail {
        public String nickname;
        public String avatar;
    }
}

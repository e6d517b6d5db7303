/*
 * A fastjson-mapped holder for the recommended-article answer: the nested Author and Post carry
 * the byline and the content links, and the counts carry its reads and votes.
 */
package com.nortator.academe.member.homepage;

import android.support.annotation.Keep;

/**
 * Today's recommended article (recommendedUrl): its author, the post and its votes.
 */
@Keep
public class HomePageInformation {
    public Author author;
    public Post post;
    public int upvote_count;
    public int read_count;
    public int downvote_count;
    /**
     * Integer rather than int, so a missing value stays null instead of reading as 0.
     */
    public Integer voted;
    public Integer vote_type;

    @Keep
    public static class Author {
        public String nickname;
        public String title;
        public String institution;
        public String avatar;
    }

    @Keep
    public static class Post {
        public String id;
        public String title;
        public String desc;
        public String thumbnail_url;
        public String link;
        public String redirect_link;
        public String recommend_reason;
    }
}

/*
 * A data holder for today's punch-in and task counters. @Keep stops shrinking from removing or
 * renaming the class and its fields.
 */
package com.nortator.academe.member.homepage;

import android.support.annotation.Keep;

@Keep
public class PunchStatus
{
	public int today_punch_in;//登入
	public int today_punch_in_credits;//今天获得登入的积分
	public int today_read_headline;//头条
	public int today_share_punchin_card;//分享
	public int today_news_recommend;//推荐新闻
	public int today_share_post;
}

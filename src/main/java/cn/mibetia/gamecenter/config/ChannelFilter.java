/*
 * Decides whether a game package name belongs to a sub-channel by scanning a fixed list of name
 * fragments with one static check.
 */
package cn.mibetia.gamecenter.config;

/**
 * 渠道过滤器
 * <p>在CHANNEL_SUFFIXES 中维护子渠道的匹配符
 */
public class ChannelFilter {
	private static final boolean DEBUG = false;

	private static final String[] KNOWN_PACKAGES = {
			"com.example.alpha.ad",
			"com.example.alpha.ad.partner",
			"com.example.beta.cw",

			"com.example.gamma.changwan",
			"com.example.delta.cw",
			"com.example.epsilon.ewan",
			"com.example.zeta.cw2",
			"com.example.eta.ewan2",
			"com.example.theta.ewan",
			"com.example.eta.ewan2",
	};

	private static final String[] CHANNEL_SUFFIXES = {
			".ewan",
			".yiwan",
			".changwan",
			".cw",
	};

	/**
	 * 是否是指定子渠道
	 * 判定条件：游戏包名中包含了子渠道的匹配符
	 *
	 * @param packageName 游戏包名
	 * @return 是否是指定子渠道
	 */
	public static boolean matchesChannel(String packageName) {
		boolean matched = false;
		for (String suffix : CHANNEL_SUFFIXES) {
			// Matching is by substring, not by ending, so "com.example.beta.cw" matches ".cw" and
			// so does "a.cwx.b". The loop stops at the first hit, and a null name throws
			// NullPointerException here.
			if (packageName.contains(suffix)) {
				matched = true;
				break;
			}
		}
		return matched;
	}

}

package cn.mibetia.gamecenter.config;

/**
 * 子渠道枚举类型
 */
public enum ChannelType {
	/** 子渠道 */
	Bookrack(4), Hot(5), Recommend(6), Subject(7);

	/** 子渠道id */
	private int id;

	/**
	 * 私有构造函数
	 *
	 * @param id 子渠道id
	 */
	private ChannelType(int id) {
		this.id = id;
	}

	/**
	 * 获取子渠道id
	 *
	 * @return int 子渠道id
	 */
	private int getId() {
		return id;
	}

	/**
	 * 根据子渠道类型获取子渠道id
	 *
	 * @param type 子渠道类型
	 * @return int 子渠道id，未匹配时为Bookrack的id
	 */
	public static int idOf(ChannelType type) {
		// A null type matches nothing and falls back to Bookrack's id, 4.
		for (ChannelType aType : values()) {
			if (aType.equals(type)) {
				return aType.getId();
			}
		}
		return Bookrack.getId();
	}
}

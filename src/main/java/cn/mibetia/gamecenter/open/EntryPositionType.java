/*
 * Lists game-center entry positions with fixed numeric ids. getId returns the given position's id,
 * or Common's 1 for null.
 */
package cn.mibetia.gamecenter.open;

/**
 * 游戏中心入口的位置类别
 */
public enum EntryPositionType {
	Common(1), NavigationBar(2), Bookrack(4), Subject(7);

	private int id;

	EntryPositionType(int vid) {
		id = vid;
	}

	private int getIdValue() {
		return id;
	}


	public static int getId(EntryPositionType type) {
		for (EntryPositionType pt : EntryPositionType.class.getEnumConstants()) {
			if (pt.equals(type)) {
				return pt.getIdValue();
			}
		}
		return EntryPositionType.Common.getIdValue();
	}
}

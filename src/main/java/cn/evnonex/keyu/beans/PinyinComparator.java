package cn.evnonex.keyu.beans;

import java.util.Comparator;

public class PinyinComparator implements Comparator<SortModel> {
	private String topSortLetter;

	public PinyinComparator(String topSortLetter) {
		this.topSortLetter = topSortLetter;
	}

	/**
	 * Entries with "@" sort after all others, and entries equal to topSortLetter sort before them.
	 * Only the sign of ±2 matters. Equal letters compare equal; all other entries use plain String
	 * order.
	 */
	@Override
	public int compare(SortModel o1, SortModel o2) {
		if (o1.getSortLetters().equals(o2.getSortLetters())) {
			return 0;
		} else if (o1.getSortLetters().equals("@")
				|| o2.getSortLetters().equals(topSortLetter)) {
			return 2;
		} else if (o1.getSortLetters().equals(topSortLetter)
				|| o2.getSortLetters().equals("@")) {
			return -2;
		} else {
			return o1.getSortLetters().compareTo(o2.getSortLetters());//compareTo在`String`类中比较两个字符串的字典顺序
		}
	}

}

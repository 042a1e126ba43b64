/*
 * Keeps a fixed-size sliding window of doubles: add fills free slots in order, then shifts the
 * contents left and puts the newest value last. The other methods compare the first and last held
 * values to detect a rise or a drop.
 */
package com.auto.bean;

/**
 * 封装好的数组类，为了更加方便地得到一个数组某一区间的数据
 *  
 */
public class RankArr {
	int length = 2;
	double[] arr = null;
	int index = 0;

	public RankArr() {
		arr = new double[length];
	}

	public RankArr(int length) {
		arr = new double[length];
		this.length = length;
	}

	/**
	 * 向该数组添加一个元素，由当前已占数量决定，即如果数组还有空位(当前数据个数小区间长度)，则添加到末尾，否则向前移动
	 * 
	 * @param val
	 *            需要添加的元素值
	 */
	public void add(double val) {
		// Once full, index stays equal to length; with length 3 holding 1, 2, 3, adding 4 leaves
		// 2, 3, 4.
		if (index >= length) {
			for (int i = 0; i < length - 1; i++) {
				arr[i] = arr[i + 1];
			}
			arr[length - 1] = val;
		} else {
			arr[index] = val;
			index++;
		}
	}

	/**
	 * 得到数组的初始值
	 * 
	 * @return 数组初始值
	 */
	public double getBeginVal() {
		return arr != null ? arr[0] : -1;
	}

	/**
	 * 得到数组的最终值
	 * 
	 * @return 最终值
	 */
	public double getEndnVal() {
		if (arr != null) {
			if (index == length) {
				return arr[index - 1];
			} else {
				return arr[index];
			}
		} else
			return -1;
	}

	/**
	 * 得到该数组最初值和最终值的差值绝对值
	 * 
	 * @return 最初值和最终值的差值绝对值
	 */
	public double getDif() {
		if (arr != null) {
			if (index == length) {
				return Math.abs(arr[index - 1] - arr[0]);
			} else {
				return Math.abs(arr[index] - arr[0]);
			}
		} else
			return -1;

	}

	/**
	 * 判断最终值与初始值的差值是否大于prog,即判断数组是否存在加速
	 * 
	 * @param prog
	 *            判断的差值
	 * @return 是否存在加速
	 */
	public boolean isAccel(double prog) {
		// Needs at least one add first, because with index 0 reading arr[-1] throws
		// ArrayIndexOutOfBoundsException.
		return arr[index - 1] - arr[0] >= prog;
	}

	/**
	 * 把数组除了最后一个元素外的所有值改为最后一个值
	 */
	public void setArr() {
		// Copies the newest value over every earlier slot, so 2, 3, 4 becomes 4, 4, 4.
		for (int i = 0; i < index - 1; i++) {
			arr[i] = arr[index - 1];
		}
	}

	/**
	 * 判断数组中的初始值与最终值的差值是否大于prog,即判断数组是否存在减速
	 * 
	 * @param prog
	 *            判断的差值
	 * @return 是否存在减速
	 */
	public boolean isDeccel(double prog) {
		return arr[0] - arr[index - 1] >= prog;
	}

	/**
	 * 返回数组内容的字符串
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		String str = "数组:";
		for (int i = 0; i < length; i++) {
			str += i + ":" + arr[i] + ", ";
		}
		return str;
	}

}

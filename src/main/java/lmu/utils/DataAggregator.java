package lmu.utils;

/**
 * Folds the values added to it into one value of its TYPE.
 */
public class DataAggregator {
	public enum TYPE {
		MAX, MIN, MEAN
	}

	TYPE type;
	double value;
	int n = 0;

	public DataAggregator(TYPE type) {
		this.type = type;
	}

	public void add(double d) {
		if (n++ == 0)
			value = d;
		else if (type == TYPE.MAX)
			value = Math.max(value, d);
		else if (type == TYPE.MIN)
			value = Math.min(value, d);
		else
			value += d;
	}

	public double get() {
		return type == TYPE.MEAN ? value / n : value;
	}
}

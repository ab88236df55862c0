package lmu.utils;

/**
 * Folds the values added to it into one value of its TYPE.
 */
public class DataAggregator {
	public enum TYPE {
		MAX
	}

	TYPE type;
	double value;
	int n = 0;

	public DataAggregator(TYPE type) {
		this.type = type;
	}

	public void add(double d) {
		value = n++ == 0 ? d : Math.max(value, d);
	}

	public double get() {
		return value;
	}
}

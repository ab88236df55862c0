package lmu.utils.index;

/**
 * Stores records under an int index and reads them back.
 */
public interface Indexer<A> {
	void write(A data, int idx);

	A read(int idx);

	int size();
}

// Small stand-in for the outside augmentedTree library, written from its callers.
package augmentedTree;

public interface Interval {
	int getStart();
	int getStop();
}

package app.value;

import app.holder.ValueHolder;

/**
 * Supplies value on demand.
 */
public interface ValueSupplier<V> 	extends
																	ValueProvider<V>, ValueHolder<V> {
	/**
	 * The single accessor here; the value is produced when it is called.
	 */
	V get();

}

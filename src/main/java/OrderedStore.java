/*
 * Maps string keys to values in a Hashtable and also appends each put key to a Vector in call
 * order; remove drops the entry and the first matching key.
 */
import java.util.Hashtable;
import java.util.Vector;

public final class OrderedStore
{
	private Hashtable entries = new Hashtable();
	private Vector keys = new Vector();

	public final void put(String key, Object value) {
		this.entries.put(key, value);
		this.keys.addElement(key);
	}

	public final Object get(String key) {
		return this.entries.get(key);
	}

	public final void remove(String key) {
		this.entries.remove(key);
		this.keys.removeElement(key);
		System.out.println("delete " + key);
	}
}

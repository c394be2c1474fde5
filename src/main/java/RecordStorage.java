/*
 * Wraps one RMS record store opened by name and stores strings as bytes in the platform default
 * encoding. Failures are printed and swallowed, and open must be called before any other method.
 */
import javax.microedition.rms.RecordStore;

public final class RecordStorage {
	private RecordStore store;
	private String storeName = "";

	public final void open(String storeName) {
		this.storeName = storeName;

		try {
			this.store = RecordStore.openRecordStore(this.storeName, true);
		} catch (Exception e) {
			System.out.println("open " + this.storeName + " error");
		}

	}

	public final void close() {
		try {
			this.store.closeRecordStore();
		} catch (Exception e) {
			System.out.println("close " + this.storeName + " error");
		}

	}

	public final boolean hasRecords() {
		try {
			return this.store.getNumRecords() > 0;
		} catch (Exception e) {
			e.printStackTrace();
			this.close();
			return false;
		}
	}

	public final void writeRecord(int recordId, String text) {
		try {
			byte[] bytes = text.getBytes();
			// Record IDs start at 1. An ID up to the current count overwrites that record, and any
			// larger one appends with an ID the store assigns, so writeRecord(5) on a two-record
			// store adds a record rather than creating ID 5.
			if (recordId <= store.getNumRecords()) {
				store.setRecord(recordId, bytes, 0, bytes.length);
			} else {
				store.addRecord(bytes, 0, bytes.length);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public final String readRecord(int recordId) {
        try {
            return new String(store.getRecord(recordId));
        } catch(Exception ex) {
            ex.printStackTrace();
            return null;
        }
	}
}

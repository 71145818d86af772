package cache;

import com.belrorix.voxox.internal.datatypes.PhoneNumber;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Phone numbers already looked up, keyed by the number text; emptied when the app goes to the
 * background.
 */
public class PhoneNumberCache {

    /**
     * Concurrent map, so lookups and the background clear may run on different threads.
     */
    private final ConcurrentHashMap<String, PhoneNumber> entries = new ConcurrentHashMap<>();

    public PhoneNumber get(String number) {
        // A null number is answered with null rather than passed to the map.
        return number == null ? null : entries.get(number);
    }

    public void put(String number, PhoneNumber phoneNumber) {
        entries.put(number, phoneNumber);
    }

    public void clear() {
        entries.clear();
    }
}

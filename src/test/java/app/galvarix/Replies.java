/*
 * Records, as a JSCallback handed to a module, every answer in values, every map answer also in
 * all, and one keptAlive flag per answer. Because all skips answers that are not maps, an index
 * into all matches the same index in keptAlive only while every answer is a map.
 */
package app.galvarix;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.weex.bridge.JSCallback;

/**
 * Records what a module answers a page's callback, and whether it kept the callback alive. Answers
 * may come from other threads.
 */
public class Replies implements JSCallback {
    /** The answers that are maps. */
    public final List<Map<String, Object>> all = new CopyOnWriteArrayList<>();
    /** Every answer as given, maps and plain values alike. */
    public final List<Object> values = new CopyOnWriteArrayList<>();
    /**
     * One flag per answer, true when the answer came through invokeAndKeepAlive.
     */
    public final List<Boolean> keptAlive = new CopyOnWriteArrayList<>();

    @SuppressWarnings("unchecked")
    private void add(Object data, boolean alive) {
        if (data instanceof Map) {
            all.add((Map<String, Object>) data);
        }
        values.add(data);
        keptAlive.add(alive);
    }

    @Override
    public void invoke(Object data) {
        add(data, false);
    }

    @Override
    public void invokeAndKeepAlive(Object data) {
        add(data, true);
    }

    public Map<String, Object> last() {
        // This throws IndexOutOfBoundsException when no map answer has arrived yet.
        return all.get(all.size() - 1);
    }

    public Object lastValue() {
        // This throws IndexOutOfBoundsException when no answer of any kind has arrived yet.
        return values.get(values.size() - 1);
    }
}

package app.galvarix;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.weex.bridge.JSCallback;

/** Records what a module answers a page's callback, and whether it kept the callback alive. */
public class Replies implements JSCallback {
    public final List<Map<String, Object>> all = new ArrayList<>();
    public final List<Boolean> keptAlive = new ArrayList<>();

    @SuppressWarnings("unchecked")
    private void add(Object data, boolean alive) {
        all.add((Map<String, Object>) data);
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
        return all.get(all.size() - 1);
    }
}

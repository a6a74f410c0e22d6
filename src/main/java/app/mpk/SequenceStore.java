/*
 * Process-wide registry of open pages, grouped by mini program id and kept in static maps that are
 * guarded by the class lock. It also keeps the last usage sequence stored for each id. Callers add
 * a page with register and take it out with unregister. closeSequence and setFavorite then act on
 * every page still listed under an id.
 */
package app.mpk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.belvabex.zq.ui.WXAbstractActivity;

/**
 * Keeps the open pages of each mini program, so the mini program can be closed as a whole and its
 * pages told when it becomes a favourite, and the usage sequence of each mini program.
 */
public final class SequenceStore {
    /**
     * A list is created on the first register for an id and is never removed, even after it
     * becomes empty.
     */
    private static final Map<String, List<WXAbstractActivity>> pages = new HashMap<>();
    /**
     * Written only by save: one entry per mpid, and a later save replaces the earlier sequence.
     */
    private static final Map<String, String> sequences = new HashMap<>();

    private SequenceStore() {
    }

    public static synchronized void register(String mpid, WXAbstractActivity activity) {
        List<WXAbstractActivity> list = pages.get(mpid);
        if (list == null) {
            list = new ArrayList<>();
            pages.put(mpid, list);
        }
        // There is no duplicate check. A page registered twice is listed twice, and one unregister
        // removes only one of those entries.
        list.add(activity);
    }

    public static synchronized void unregister(String mpid, WXAbstractActivity activity) {
        List<WXAbstractActivity> list = pages.get(mpid);
        if (list != null) {
            list.remove(activity);
        }
    }

    /**
     * Finishes every open page of the mini program.
     */
    public static synchronized void closeSequence(String mpid) {
        List<WXAbstractActivity> list = pages.get(mpid);
        if (list != null) {
            // A copy is iterated so that the list can change while pages finish without breaking
            // the loop.
            for (WXAbstractActivity activity : new ArrayList<>(list)) {
                activity.finish();
            }
        }
    }

    /**
     * Tells every open page of the mini program whether it is a favourite now (1) or not (0).
     */
    public static synchronized void setFavorite(String mpid, int isOwner) {
        List<WXAbstractActivity> list = pages.get(mpid);
        if (list != null) {
            for (WXAbstractActivity activity : list) {
                // Unlike closeSequence, this walks the live list; every change to it goes through
                // this class's synchronized methods.
                activity.setIsOwner(isOwner);
            }
        }
    }

    /**
     * Keeps the usage sequence the backend gave for the mini program.
     */
    public static synchronized void save(String mpid, String sequence) {
        sequences.put(mpid, sequence);
    }
}

/*
 * Ordered, name-keyed store of Selectable dialogs behind DialogManager's popup chain. A
 * LinkedHashMap keeps constructor order, and the positional lookups walk its values linearly, so
 * indexOf, getDialogAt, getNextDialog and isLast agree on that order. After clear the map is null
 * and each method falls back to null, -2, true, 0 or an empty list.
 */
package com.torvivik.home.dialog.state;

import android.text.TextUtils;

import com.torvivik.home.selection.Selectable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class DialogRegistry {

    private LinkedHashMap<String, Selectable> dialogs = new LinkedHashMap<>();

    public DialogRegistry(Selectable... selectables) {
        for (Selectable selectable : selectables) {
            // A duplicate name replaces the earlier value but keeps its first position.
            dialogs.put(selectable.getName(), selectable);
        }
    }

    public Selectable getDialogAt(int index) {
        if (null == dialogs || index < 0 || index > dialogs.size() - 1) {
            return null;
        }

        int count = 0;
        Collection<Selectable> collection = dialogs.values();
        for (Selectable dialog : collection) {
            if (count == index) {
                return dialog;
            }
            count++;
        }
        return null;
    }

    public Selectable getDialog(String name) {
        return (null != dialogs) ? dialogs.get(name) : null;
    }

    public int indexOf(String name) {
        if (null != dialogs) {
            int index = 0;
            Collection<Selectable> collection = dialogs.values();
            for (Selectable dialog : collection) {
                if (TextUtils.equals(dialog.getName(), name)) {
                    return index;
                }
                index++;
            }
        }
        // With -2, getNextDialog on an unknown name asks for index -1 and gets null; -1 here would
        // have returned the first entry.
        return -2;
    }

    public Selectable getNextDialog(String name) {
        return getDialogAt(indexOf(name) + 1);
    }

    public boolean isLast(String name) {
        boolean result = true;
        if (null != dialogs) {
            Collection<Selectable> collection = dialogs.values();
            Selectable dialog = null;
            Iterator<Selectable> iterator = collection.iterator();
            while (iterator.hasNext()) {
                dialog = iterator.next();
            }
            // An empty map leaves dialog null and counts as last.
            result = (null == dialog) || TextUtils.equals(dialog.getName(), name);
        }
        return result;
    }

    public int size() {
        return (null != dialogs) ? dialogs.size() : 0;
    }

    public ArrayList<Selectable> getAll() {
        // Returns a new list, so changing it leaves the map alone.
        return (null != dialogs) ? (new ArrayList<>(dialogs.values())) : (new ArrayList<>());
    }

    public void clear() {
        if (null != dialogs) {
            dialogs.clear();
        }
        dialogs = null;
    }
}

/*
 * Orders note id maps by the string value of their "combinId" entry, compared lexicographically.
 * NotesUpdater sorts a batch with it to find the lowest and highest ids.
 */
package com.brinotro.xdd.yuan.util;

import java.util.Comparator;
import java.util.Map;

final class CombinIdComparator implements Comparator
{
    final NotesUpdater owner;

    CombinIdComparator(NotesUpdater owner)
    {
        this.owner = owner;
    }

    @Override
    public final int compare(Object lhs, Object rhs)
    {
        Map<String, String> u1 = (Map<String, String>)lhs;
        Map<String, String> u2 = (Map<String, String>)rhs;
        String s1 = u1.get("combinId");
        String s2 = u2.get("combinId");
        return s1.compareTo(s2);
    }
}

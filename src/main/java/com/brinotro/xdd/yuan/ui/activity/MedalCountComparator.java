/*
 * Orders medals by count, highest first, then by lastMedalingTime, newest first. The raw
 * Comparator casts both arguments to Medal.
 */
package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.entity.Medal;

import java.util.Comparator;

final class MedalCountComparator implements Comparator {
    final MedalGridActivity activity;

    MedalCountComparator(MedalGridActivity activity) {
        this.activity = activity;
    }

    @Override
    public final int compare(Object object1, Object object2) {

        int ret = 0;
        Medal medal1 = (Medal) object1;
        Medal medal2 = (Medal) object2;
        // The difference is positive when medal2 has more, which puts medal2 first. For example,
        // counts 3 and 5 give 5 - 3 = 2, so the medal with 5 sorts ahead.
        if (medal2.count != medal1.count) {
            ret = medal2.count - medal1.count;
        }
        else {
            // When either time is null, equal counts compare as equal.
            if (medal1.lastMedalingTime == null
                    || medal2.lastMedalingTime == null) {
                ret = 0;
            }
            else {
                long time2 = medal2.lastMedalingTime.getTimeInMillis();
                long time1 = medal1.lastMedalingTime.getTimeInMillis();
                // When medal2 is older, the result is -1 and the newer medal1 stays first.
                if (time2 < time1) {
                    ret = -1;
                }
                else if (time2 > time1) {
                    ret = 1;
                }
                else {
                    ret = 0;
                }
            }
        }

        return ret;
    }
    
}

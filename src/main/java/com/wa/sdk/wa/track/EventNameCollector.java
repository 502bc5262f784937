/*
 * Uses reflection to fill TrackManager's reservedEventNames with the values of every static field
 * of WAEventType, leaving out the "ghw_self_" value. The whole pass holds the set's lock, so other
 * code that locks the set waits until the scan is done. A field that cannot be read is logged and
 * skipped, and the scan moves on to the next one.
 */
package com.wa.sdk.wa.track;

import com.wa.sdk.common.utils.BeanRefUtil;
import com.wa.sdk.track.WAEventType;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;

class EventNameCollector implements Runnable {

    final TrackManager trackManager;

    EventNameCollector(TrackManager trackManager) {
        this.trackManager = trackManager;
    }

    @Override
    public void run() {
        synchronized (trackManager.reservedEventNames) {
            Map<String, Field> eventNames = BeanRefUtil.getFields(WAEventType.class);
            for (Map.Entry<String, Field> entry : eventNames.entrySet()) {
                try {
                    Field f = entry.getValue();
                    f.setAccessible(true);
                    if (Modifier.isStatic(f.getModifiers())) {
                        // A static field holding null is added as the string "null", because
                        // String.valueOf turns null into "null".
                        String name = String.valueOf(f.get(null));
                        if (!"ghw_self_".equals(name)) {
                            trackManager.reservedEventNames.add(name);
                        }
                    }
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}

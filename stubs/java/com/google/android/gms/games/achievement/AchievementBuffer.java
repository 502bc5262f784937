// Stand-in for Google Play services (com.google.android.gms.games.achievement.AchievementBuffer): loaded achievements.
package com.google.android.gms.games.achievement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Has no get or release, unlike the Play services data buffer.
 */
public final class AchievementBuffer implements Iterable<Achievement> {
    private final List<Achievement> items;

    public AchievementBuffer(List<Achievement> items) {
        this.items = new ArrayList<>(items);
    }

    public int getCount() {
        return items.size();
    }

    @Override
    public Iterator<Achievement> iterator() {
        return items.iterator();
    }
}

// Stand-in for the Google Play services of the device (not rebuilt here): the signed-in Google account with its profile
// and Play Games player, OAuth tokens issued for it, and the game's achievements, kept in memory. The com.google.android.gms
// stand-ins read and change this state; tests define achievements and may sign the device account out or in.
package stubs;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayerLevel;
import com.google.android.gms.games.PlayerLevelInfo;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.plus.model.people.Person;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class GooglePlayServices {

    private static final int STATUS_NOT_SIGNED_IN = 4;
    private static final int STATUS_DEVELOPER_ERROR = 10;
    private static final int STATUS_ACHIEVEMENT_UNLOCK_FAILURE = 3000;
    private static final int STATUS_ACHIEVEMENT_UNKNOWN = 3001;
    private static final int STATUS_ACHIEVEMENT_NOT_INCREMENTAL = 3002;
    private static final int STATUS_ACHIEVEMENT_UNLOCKED = 3003;

    private static String accountName = "player.one@gmail.com";
    private static String personId = "104857600000000000001";
    private static String displayName = "Player One";
    private static final Map<String, Entry> achievements = new LinkedHashMap<>();
    private static final Achievements ACHIEVEMENTS = new AchievementsImpl();

    private GooglePlayServices() {
    }

    /** Signs the device in with this Google account (a null account name signs it out). */
    public static synchronized void signIn(String account, String id, String name) {
        accountName = account;
        personId = id;
        displayName = name;
    }

    public static synchronized boolean isSignedIn() {
        return accountName != null;
    }

    public static synchronized String accountName() {
        return accountName;
    }

    /** Adds an achievement of the game: standard when totalSteps is 0, else incremental. */
    public static synchronized void defineAchievement(String id, String name, int totalSteps, boolean hidden) {
        achievements.put(id, new Entry(id, name, totalSteps, hidden ? Achievement.STATE_HIDDEN : Achievement.STATE_REVEALED));
    }

    /** Achievement.STATE_* of the achievement, or -1 when the game has no such achievement. */
    public static synchronized int stateOf(String id) {
        Entry e = achievements.get(id);
        return e == null ? -1 : e.state;
    }

    public static synchronized int stepsOf(String id) {
        Entry e = achievements.get(id);
        return e == null ? -1 : e.steps;
    }

    /**
     * Unlike the real token call, no server is asked: any scope starting with oauth2: for the
     * signed-in account gets a fresh random token, and the account check is only a name
     * comparison.
     */
    public static String issueToken(String account, String scope) throws GoogleAuthException {
        synchronized (GooglePlayServices.class) {
            if (accountName == null || !accountName.equals(account)) {
                throw new GoogleAuthException("BadUsername: no such account on the device: " + account);
            }
        }
        if (scope == null || !scope.startsWith("oauth2:")) {
            throw new GoogleAuthException("Unknown scope: " + scope);
        }
        return "ya29" + UUID.randomUUID().toString().replace("-", "");
    }

    public static synchronized Person currentPerson() {
        if (accountName == null) {
            return null;
        }
        final String id = personId;
        final String name = displayName;
        return new Person() {
            public String getId() {
                return id;
            }

            public Name getName() {
                return new Name() {
                    public String getFormatted() {
                        return name;
                    }
                };
            }

            public String getDisplayName() {
                return name;
            }

            public String getNickname() {
                return null;
            }

            public Image getImage() {
                return new Image() {
                    public String getUrl() {
                        return "https://lh3.googleusercontent.com/" + id + "/photo.jpg";
                    }
                };
            }
        };
    }

    /**
     * Player XP and levels are computed here, not fetched: each unlocked achievement adds its
     * fixed 100 XP and every 1000 XP is one level, so 3 unlocked achievements give 300 XP at level
     * 1, with level 2 starting at 1000 XP.
     */
    public static synchronized Player currentPlayer() {
        if (accountName == null) {
            return null;
        }
        long xp = 0;
        for (Entry e : achievements.values()) {
            if (e.state == Achievement.STATE_UNLOCKED) {
                xp += e.xp;
            }
        }
        int level = (int) (xp / 1000) + 1;
        return new PlayerImpl("g" + personId, displayName,
                new PlayerLevelInfo(xp, 0, new PlayerLevel(level, (level - 1) * 1000L, level * 1000L),
                        new PlayerLevel(level + 1, level * 1000L, (level + 1) * 1000L)));
    }

    public static Achievements achievements() {
        return ACHIEVEMENTS;
    }

    private static final class Entry {
        final String id;
        final String name;
        final int totalSteps;
        int state;
        int steps;
        long updated;
        final long xp = 100;

        Entry(String id, String name, int totalSteps, int state) {
            this.id = id;
            this.name = name;
            this.totalSteps = totalSteps;
            this.state = state;
        }
    }

    private static final class UpdateResult implements Achievements.UpdateAchievementResult {
        final Status status;
        final String id;

        UpdateResult(int code, String message, String id) {
            status = new Status(code, message);
            this.id = id;
        }

        public Status getStatus() {
            return status;
        }

        public String getAchievementId() {
            return id;
        }
    }

    private static final class AchievementsImpl implements Achievements {
        private static final int UNLOCK = 0, INCREMENT = 1, SET_STEPS = 2, REVEAL = 3;

        public Intent getAchievementsIntent(GoogleApiClient client) {
            return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS").setPackage("com.google.android.gms");
        }

        public PendingResult<UpdateAchievementResult> unlockImmediate(GoogleApiClient client, String id) {
            return new PendingResult<UpdateAchievementResult>(update(client, id, UNLOCK, 0));
        }

        public PendingResult<UpdateAchievementResult> incrementImmediate(GoogleApiClient client, String id, int numSteps) {
            return new PendingResult<UpdateAchievementResult>(update(client, id, INCREMENT, numSteps));
        }

        public PendingResult<UpdateAchievementResult> setStepsImmediate(GoogleApiClient client, String id, int numSteps) {
            return new PendingResult<UpdateAchievementResult>(update(client, id, SET_STEPS, numSteps));
        }

        public PendingResult<UpdateAchievementResult> revealImmediate(GoogleApiClient client, String id) {
            return new PendingResult<UpdateAchievementResult>(update(client, id, REVEAL, 0));
        }

        /**
         * forceReload is ignored, since nothing is cached here; each call copies the current state
         * of every defined achievement.
         */
        public PendingResult<LoadAchievementsResult> load(GoogleApiClient client, boolean forceReload) {
            final Status status;
            final List<Achievement> list = new ArrayList<>();
            synchronized (GooglePlayServices.class) {
                if (!client.isConnected()) {
                    status = new Status(STATUS_NOT_SIGNED_IN, "Not signed in");
                } else {
                    status = new Status(0, "Achievements loaded");
                    Player player = currentPlayer();
                    for (Entry e : achievements.values()) {
                        list.add(snapshot(e, player));
                    }
                }
            }
            return new PendingResult<LoadAchievementsResult>(new LoadAchievementsResult() {
                public Status getStatus() {
                    return status;
                }

                public AchievementBuffer getAchievements() {
                    return new AchievementBuffer(list);
                }
            });
        }

        private static UpdateResult update(GoogleApiClient client, String id, int op, int numSteps) {
            synchronized (GooglePlayServices.class) {
                if (!client.isConnected()) {
                    return new UpdateResult(STATUS_NOT_SIGNED_IN, "Not signed in", id);
                }
                Entry e = achievements.get(id);
                if (e == null) {
                    return new UpdateResult(STATUS_ACHIEVEMENT_UNKNOWN, "Achievement not found: " + id, id);
                }
                e.updated = System.currentTimeMillis();
                if (op == REVEAL) {
                    if (e.state == Achievement.STATE_HIDDEN) {
                        e.state = Achievement.STATE_REVEALED;
                    }
                    return new UpdateResult(0, "Achievement revealed", id);
                }
                if (op == UNLOCK) {
                    if (e.totalSteps > 0) {
                        return new UpdateResult(STATUS_ACHIEVEMENT_UNLOCK_FAILURE, "An incremental achievement cannot be unlocked directly", id);
                    }
                    e.state = Achievement.STATE_UNLOCKED;
                    return new UpdateResult(0, "Achievement unlocked", id);
                }
                if (e.totalSteps == 0) {
                    return new UpdateResult(STATUS_ACHIEVEMENT_NOT_INCREMENTAL, "Achievement is not incremental", id);
                }
                if (numSteps < 0 || (op == INCREMENT && numSteps == 0)) {
                    return new UpdateResult(STATUS_DEVELOPER_ERROR, "Invalid number of steps: " + numSteps, id);
                }
                int steps = op == INCREMENT ? e.steps + numSteps : Math.max(e.steps, numSteps);
                e.steps = Math.min(steps, e.totalSteps);
                if (e.state == Achievement.STATE_HIDDEN) {
                    e.state = Achievement.STATE_REVEALED;
                }
                if (e.steps == e.totalSteps) {
                    e.state = Achievement.STATE_UNLOCKED;
                    return new UpdateResult(STATUS_ACHIEVEMENT_UNLOCKED, "The incremental achievement was unlocked", id);
                }
                return new UpdateResult(0, "Achievement steps updated", id);
            }
        }

        private static Achievement snapshot(final Entry e, final Player player) {
            final int state = e.state;
            final int steps = e.steps;
            final long updated = e.updated;
            return new Achievement() {
                public String getAchievementId() {
                    return e.id;
                }

                public String getName() {
                    return e.name;
                }

                // The description is the achievement's name, unlike the real service, which
                // returns the description set for the game; the image URIs below are always null.
                public String getDescription() {
                    return e.name;
                }

                public int getType() {
                    return e.totalSteps > 0 ? TYPE_INCREMENTAL : TYPE_STANDARD;
                }

                public int getState() {
                    return state;
                }

                public int getCurrentSteps() {
                    return steps;
                }

                public int getTotalSteps() {
                    return e.totalSteps;
                }

                public String getFormattedCurrentSteps() {
                    return String.valueOf(steps);
                }

                public String getFormattedTotalSteps() {
                    return String.valueOf(e.totalSteps);
                }

                public long getLastUpdatedTimestamp() {
                    return updated;
                }

                public Player getPlayer() {
                    return player;
                }

                public Uri getRevealedImageUri() {
                    return null;
                }

                public Uri getUnlockedImageUri() {
                    return null;
                }

                public long getXpValue() {
                    return e.xp;
                }
            };
        }
    }

    private static final class PlayerImpl implements Player {
        private final String id;
        private final String name;
        private final PlayerLevelInfo levelInfo;
        private final long retrieved = System.currentTimeMillis();

        PlayerImpl(String id, String name, PlayerLevelInfo levelInfo) {
            this.id = id;
            this.name = name;
            this.levelInfo = levelInfo;
        }

        public String getPlayerId() {
            return id;
        }

        public String getDisplayName() {
            return name;
        }

        /**
         * The title is built from the level number rather than being a title earned on the real
         * service.
         */
        public String getTitle() {
            return "Level " + levelInfo.getCurrentLevel().getLevelNumber();
        }

        public PlayerLevelInfo getLevelInfo() {
            return levelInfo;
        }

        public Uri getBannerImageLandscapeUri() {
            return null;
        }

        public String getBannerImageLandscapeUrl() {
            return null;
        }

        public Uri getBannerImagePortraitUri() {
            return null;
        }

        public String getBannerImagePortraitUrl() {
            return null;
        }

        public Uri getHiResImageUri() {
            return null;
        }

        public String getHiResImageUrl() {
            return null;
        }

        public Uri getIconImageUri() {
            return null;
        }

        public String getIconImageUrl() {
            return null;
        }

        public long getLastPlayedWithTimestamp() {
            return -1;
        }

        public long getRetrievedTimestamp() {
            return retrieved;
        }

        public boolean hasHiResImage() {
            return false;
        }

        public boolean hasIconImage() {
            return false;
        }
    }
}

/*
 * Holds the event names the track module uses: each constant is a fixed string starting with
 * "ghw_", and SELF_PREFIX marks names that are not reserved.
 */
package com.wa.sdk.track;

/**
 * The reserved event names: sent as they are, while other names get the prefix SELF_PREFIX.
 */
public final class WAEventType {

    /**
     * Its value also starts with "ghw_", so a prefixed name such as "ghw_self_my_event" never
     * equals a reserved constant, because each of those starts with "ghw_" and then something
     * other than "self_".
     */
    public static final String SELF_PREFIX = "ghw_self_";

    public static final String LOGIN = "ghw_login";
    public static final String USER_CREATE = "ghw_user_create";
    public static final String USER_IMPORT = "ghw_user_import";
    public static final String USER_INFO_UPDATE = "ghw_user_info_update";
    public static final String GOLD_UPDATE = "ghw_gold_update";
    public static final String TASK_UPDATE = "ghw_task_update";
    public static final String INITIATED_PURCHASE = "ghw_initiated_purchase";
    public static final String INITIATED_PAYMENT = "ghw_initiated_payment";
    public static final String PAYMENT = "ghw_payment";
    public static final String LEVEL_ACHIEVED = "ghw_level_achieved";
    public static final String HEARTBEAT = "ghw_heartbeat";
    public static final String STARTUP = "ghw_startup";
    public static final String COMPLETE_REGISTRATION = "ghw_complete_registration";
    public static final String ADD_TO_CART = "ghw_add_to_cart";
    public static final String ADD_TO_WISHLIST = "ghw_add_to_wishlist";
    public static final String SEARCH = "ghw_search";
    public static final String SPENT_CREDITS = "ghw_spent_credits";
    public static final String ACHIEVEMENT_UNLOCKED = "ghw_achievement_unlocked";
    public static final String CONTENT_VIEW = "ghw_content_view";
    public static final String SHARE = "ghw_share";
    public static final String INVITE = "ghw_invite";
    public static final String RE_ENGAGE = "ghw_re_engage";
    public static final String UPDATE = "ghw_update";
    public static final String OPENED_FROM_PUSH_NOTIFICATION = "ghw_opened_from_push_notification";

    /**
     * The private constructor means the class is never instantiated; it serves only as a home for
     * the static constants.
     */
    private WAEventType() {
    }
}

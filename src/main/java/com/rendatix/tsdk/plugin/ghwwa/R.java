package com.rendatix.tsdk.plugin.ghwwa;

public final class R {
	public static final class dimen {
		public static final int activity_horizontal_margin = 0x7f070011;
		public static final int activity_vertical_margin = 0x7f070044;
	}
	public static final class id {
		public static final int webView = 0x7f0b0050;
	}
	public static final class layout {
		public static final int activity_help = 0x7f030019;
	}
	public static final class string {
		public static final int app_name = 0x7f050019;
		public static final int google_base64EncodedPublicKey = 0x7f05001a;
		public static final int google_game_app_id = 0x7f05001b;
		public static final int tsdk_upgrade_cancel = 0x7f050014;
		public static final int tsdk_upgrade_message = 0x7f050015;
		public static final int tsdk_upgrade_message_force = 0x7f050016;
		public static final int tsdk_upgrade_ok = 0x7f050017;
		public static final int tsdk_upgrade_title = 0x7f050018;
	}
}

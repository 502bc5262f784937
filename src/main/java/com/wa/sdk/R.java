package com.wa.sdk;

public final class R {
	public static final class string {
		public static int app_name = 2130903040;
	}
	public static final class dimen {
		public static int activity_horizontal_margin = 2130837504;
		public static int activity_vertical_margin = 2130837505;
	}
	public static final class attr {

	}
}

package com.torberel.news360app.tools;

public final class R {

	private R() {
	}

	public static final class string {
		public static final int date_day;
		public static final int date_day_short;
		public static final int date_days;
		public static final int date_future_template;
		public static final int date_hour;
		public static final int date_hour_short;
		public static final int date_hours;
		public static final int date_min;
		public static final int date_min_short;
		public static final int date_mins;
		public static final int date_month;
		public static final int date_months;
		public static final int date_now;
		public static final int date_past_template;
		public static final int date_week;
		public static final int date_week_short;
		public static final int date_weeks;
		public static final int date_year;
		public static final int date_years;

		private string() {
		}

		static {
			date_day = 2131886313;
			date_day_short = 2131886314;
			date_days = 2131886315;
			date_future_template = 2131886316;
			date_hour = 2131886317;
			date_hour_short = 2131886318;
			date_hours = 2131886319;
			date_min = 2131886320;
			date_min_short = 2131886321;
			date_mins = 2131886322;
			date_month = 2131886323;
			date_months = 2131886324;
			date_now = 2131886325;
			date_past_template = 2131886326;
			date_week = 2131886327;
			date_week_short = 2131886328;
			date_weeks = 2131886329;
			date_year = 2131886330;
			date_years = 2131886331;
		}
	}

	public static final class integer {
		public static final int font_style_bold = 2131427379;
		public static final int font_style_bold_italic = 2131427380;
		public static final int font_style_italic = 2131427381;
		public static final int font_style_light = 2131427382;
		public static final int font_style_regular = 2131427383;
		public static final int font_style_semibold = 2131427384;
		public static final int font_style_semibold_italic = 2131427385;

		private integer() {
		}
	}

	public static final class bool {
		public static final int headline_short_relative_date;
		
		private bool() {
		}
		
		static {
			headline_short_relative_date = 2131034123;
		}
	}
}

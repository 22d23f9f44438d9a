package com.torberel.news360app.settings;

public final class R
{
    private R()
    {

    }

    public static final class string
    {
        private string()
        {

        }


        public static final int date_day = 2131886313;
        public static final int date_day_short = 2131886314;
        public static final int date_days = 2131886315;
        public static final int date_future_template = 2131886316;
        public static final int date_hour = 2131886317;
        public static final int date_hour_short = 2131886318;
        public static final int date_hours = 2131886319;
        public static final int date_min = 2131886320;
        public static final int date_min_short = 2131886321;
        public static final int date_mins = 2131886322;
        public static final int date_month = 2131886323;
        public static final int date_months = 2131886324;
        public static final int date_now = 2131886325;
        public static final int date_past_template = 2131886326;
        public static final int date_week = 2131886327;
        public static final int date_week_short = 2131886328;
        public static final int date_weeks = 2131886329;
        public static final int date_year = 2131886330;
        public static final int date_years = 2131886331;
    }

    public static final class integer
    {
        private integer()
        {

        }

        public static final int font_style_bold = 2131427379;
        public static final int font_style_bold_italic = 2131427380;
        public static final int font_style_italic = 2131427381;
        public static final int font_style_light = 2131427382;
        public static final int font_style_regular = 2131427383;
        public static final int font_style_semibold = 2131427384;
        public static final int font_style_semibold_italic = 2131427385;
    }

    public static final class bool
    {
        private bool()
        {

        }


        public static final int headline_short_relative_date = 2131034123;
    }
}

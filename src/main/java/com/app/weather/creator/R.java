package com.app.weather.creator;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class array {
        public static final int dist_speed_ids=0x7f050001;
        public static final int dist_speed_metrics=0x7f050000;
        public static final int temp_metrics=0x7f050002;
        public static final int temp_metrics_ids=0x7f050003;
    }
    public static final class attr {
    }
    public static final class dimen {
        public static final int padding_large=0x7f060002;
        public static final int padding_medium=0x7f060001;
        public static final int padding_small=0x7f060000;
    }
    public static final class drawable {
        public static final int app_icon=0x7f020000;
        public static final int app_icon2=0x7f020001;
        public static final int arrow_left=0x7f020002;
        public static final int arrow_right=0x7f020003;
        public static final int arrow_up=0x7f020004;
        public static final int back_gradient_selector=0x7f020005;
        public static final int back_gradient_selector10=0x7f020006;
        public static final int back_gradient_selector11=0x7f020007;
        public static final int back_gradient_selector12=0x7f020008;
        public static final int back_gradient_selector2=0x7f020009;
        public static final int back_gradient_selector3=0x7f02000a;
        public static final int back_gradient_selector4=0x7f02000b;
        public static final int back_gradient_selector9=0x7f02000c;
        public static final int button_main_selector=0x7f02000d;
        public static final int current_temp=0x7f02000e;
        public static final int five_days=0x7f02000f;
        public static final int flag_red=0x7f020010;
        public static final int ic_action_search=0x7f020011;
        public static final int ic_maps_indicator_current_position=0x7f020012;
        public static final int ic_maps_indicator_current_position_anim1=0x7f020013;
        public static final int ic_maps_indicator_current_position_anim2=0x7f020014;
        public static final int ic_maps_indicator_current_position_anim3=0x7f020015;
        public static final int ic_menu_add=0x7f020016;
        public static final int ic_menu_save=0x7f020017;
        public static final int list_item_selector=0x7f020018;
        public static final int list_item_selector2=0x7f020019;
        public static final int maps=0x7f02001a;
        public static final int myplace=0x7f02001b;
        public static final int oa0unfau=0x7f02001c;
        public static final int sign_crossroads=0x7f02001d;
        public static final int weather_few_clouds_3=0x7f02001e;
    }
    public static final class id {
        public static final int LinearLayout01=0x7f09004e;
        public static final int ListView01=0x7f090053;
        public static final int TextView01=0x7f090013;
        public static final int TextView02=0x7f090016;
        public static final int TextView03=0x7f09003b;
        public static final int TextView05=0x7f09005c;
        public static final int TextView16=0x7f090057;
        public static final int View01=0x7f090058;
        public static final int View14=0x7f090004;
        public static final int View15=0x7f09001a;
        public static final int bottomtext2=0x7f090062;
        public static final int button1=0x7f090059;
        public static final int buttonNextDay=0x7f090026;
        public static final int buttonPreviousDay=0x7f090022;
        public static final int button_Cancel=0x7f09005e;
        public static final int button_Close=0x7f09001b;
        public static final int button_Save=0x7f09005f;
        public static final int editText_MapDescription=0x7f09005d;
        public static final int editText_MapName=0x7f09005b;
        public static final int icon=0x7f090060;
        public static final int imageButton_5Days=0x7f09003e;
        public static final int imageButton_Preferences=0x7f09003f;
        public static final int imageButton_SelectLocationOnMap=0x7f09003d;
        public static final int imageView_Weather=0x7f090008;
        public static final int imageView_WeatherDay1=0x7f090043;
        public static final int imageView_WeatherDay2=0x7f090047;
        public static final int imageView_WeatherDay3=0x7f09004b;
        public static final int imageView_WindDirection=0x7f09000d;
        public static final int iw_weather=0x7f090030;
        public static final int iw_weather_wind=0x7f090032;
        public static final int linLayWindData=0x7f09000a;
        public static final int linearLayout1=0x7f090001;
        public static final int linearLayout2=0x7f090005;
        public static final int linearLayout3=0x7f090021;
        public static final int linearLayout_Cloudcover=0x7f090018;
        public static final int linearLayout_CurrentWeather=0x7f090027;
        public static final int linearLayout_CurrentWeatherAndTemp=0x7f090039;
        public static final int linearLayout_Date=0x7f09002a;
        public static final int linearLayout_Forecast=0x7f090041;
        public static final int linearLayout_GMapDays=0x7f090020;
        public static final int linearLayout_Humidity=0x7f09000f;
        public static final int linearLayout_InnerWD=0x7f090035;
        public static final int linearLayout_Menu=0x7f09003c;
        public static final int linearLayout_MenuElements=0x7f090050;
        public static final int linearLayout_Pressure=0x7f090012;
        public static final int linearLayout_SkyWind=0x7f09002e;
        public static final int linearLayout_SkyWindCurrentTemp=0x7f09002d;
        public static final int linearLayout_Temps=0x7f090036;
        public static final int linearLayout_Tips=0x7f09001f;
        public static final int linearLayout_Visibility=0x7f090015;
        public static final int linearLayout_Weather=0x7f09002f;
        public static final int linearLayout_WeatherData=0x7f09002c;
        public static final int linearLayout_Wind=0x7f090031;
        public static final int mapview=0x7f09001d;
        public static final int menu_about=0x7f090068;
        public static final int menu_forecast=0x7f090065;
        public static final int menu_maps=0x7f090064;
        public static final int menu_refresh=0x7f090067;
        public static final int menu_settings=0x7f090066;
        public static final int relativeLayout=0x7f09001c;
        public static final int relativeLayout_Date=0x7f090028;
        public static final int scrollView1=0x7f090000;
        public static final int textView1=0x7f09000b;
        public static final int textView2=0x7f090010;
        public static final int textView3=0x7f090055;
        public static final int textView4=0x7f090056;
        public static final int textView6=0x7f090054;
        public static final int textViewDate=0x7f090024;
        public static final int textViewDayNumer=0x7f090025;
        public static final int textViewDayOfWeek=0x7f090023;
        public static final int textView_Address=0x7f090003;
        public static final int textView_City=0x7f09004f;
        public static final int textView_Cloudcover=0x7f090019;
        public static final int textView_CurrentTemp=0x7f090033;
        public static final int textView_Date=0x7f090040;
        public static final int textView_Day1TempMax=0x7f090045;
        public static final int textView_Day1TempMin=0x7f090044;
        public static final int textView_Day2TempMax=0x7f090049;
        public static final int textView_Day2TempMin=0x7f090048;
        public static final int textView_Day3TempMax=0x7f09004d;
        public static final int textView_Day3TempMin=0x7f09004c;
        public static final int textView_GPSLoc=0x7f090002;
        public static final int textView_Humidity=0x7f090011;
        public static final int textView_Location=0x7f090052;
        public static final int textView_Precipitation=0x7f090051;
        public static final int textView_Pressure=0x7f090014;
        public static final int textView_Temp=0x7f090009;
        public static final int textView_Time=0x7f090006;
        public static final int textView_Title=0x7f090063;
        public static final int textView_Visibility=0x7f090017;
        public static final int textView_WeatherDay1=0x7f090042;
        public static final int textView_WeatherDay2=0x7f090046;
        public static final int textView_WeatherDay3=0x7f09004a;
        public static final int textView_WeatherDescription=0x7f09003a;
        public static final int textView_WeatherInfo=0x7f090007;
        public static final int textView_WindDir=0x7f09000e;
        public static final int textView_WindSpeed=0x7f09000c;
        public static final int textView_date=0x7f09002b;
        public static final int textView_dayOfWeek=0x7f090029;
        public static final int textView_tmax=0x7f090038;
        public static final int textView_tmin=0x7f090037;
        public static final int toptext=0x7f090061;
        public static final int view1=0x7f090034;
        public static final int view2=0x7f09005a;
        public static final int zoomcontrols=0x7f09001e;
    }
    public static final class layout {
        public static final int activity_current_weather=0x7f030000;
        public static final int activity_gmap=0x7f030001;
        public static final int activity_main=0x7f030002;
        public static final int city_weather_menu=0x7f030003;
        public static final int dayweather_row=0x7f030004;
        public static final int five_days_weather=0x7f030005;
        public static final int help_about=0x7f030006;
        public static final int save_weather_map=0x7f030007;
        public static final int weather_map_row=0x7f030008;
        public static final int weather_maps=0x7f030009;
    }
    public static final class menu {
        public static final int activity_main=0x7f080000;
    }
    public static final class string {
        public static final int app_name=0x7f070000;
        public static final int menu_about=0x7f070005;
        public static final int menu_forecast=0x7f070003;
        public static final int menu_maps=0x7f070002;
        public static final int menu_refresh=0x7f070004;
        public static final int menu_settings=0x7f070001;
        public static final int title_activity_main=0x7f070006;
    }
    public static final class xml {
        public static final int preferences=0x7f040000;
    }
}

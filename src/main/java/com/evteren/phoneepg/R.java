package com.evteren.phoneepg;

public final class R {
    public static final class anim {
        public static final int custom_cycle=0x7f040000;
        public static final int rotate=0x7f040001;
        public static final int shake=0x7f040002;
    }
    public static final class attr {
    }
    public static final class color {
        public static final int FontColor=0x7f050005;
        public static final int Silver=0x7f050004;
        public static final int black=0x7f050001;
        public static final int black_transparent=0x7f050002;
        public static final int blue=0x7f050000;
        public static final int color_pb_bg=0x7f050003;
    }
    public static final class dimen {
        public static final int bg_padding_right_12=0x7f060006;
        public static final int bg_padding_top_14=0x7f060005;
        public static final int details_30=0x7f06000c;
        public static final int details_58=0x7f06000d;
        public static final int details_left_38=0x7f06000e;
        public static final int image_size_96=0x7f06000f;
        public static final int menu_padding_15left=0x7f060003;
        public static final int minHeigh_240=0x7f06000b;
        public static final int operate_padding_right_37=0x7f060004;
        public static final int padding_Left=0x7f060008;
        public static final int padding_Right=0x7f060007;
        public static final int padding_bottom=0x7f060009;
        public static final int padding_top=0x7f06000a;
        public static final int font_36sp_size=0x7f060001;
        public static final int font_48sp_size=0x7f060000;
        public static final int font_72sp_size=0x7f060002;
    }
    public static final class drawable {
        public static final int epg_icon_720=0x7f020000;
        public static final int ic_launcher=0x7f020001;
        public static final int image_page_title_more=0x7f020002;
        public static final int pb_progress=0x7f020003;
        public static final int pb_style=0x7f020004;
        public static final int textcolor_selector=0x7f020005;
        public static final int tv_default_1=0x7f020006;
        public static final int tv_default_2=0x7f020007;
        public static final int tvapp_back=0x7f020008;
        public static final int tvapp_bg=0x7f020009;
        public static final int tvapp_bg_01=0x7f02000a;
        public static final int tvapp_bg_02=0x7f02000b;
        public static final int tvapp_bg_03=0x7f02000c;
        public static final int tvapp_bg_sanjiaoxing=0x7f02000d;
        public static final int tvapp_bg_sanjiaoxing_2=0x7f02000e;
        public static final int tvapp_icon_delete_nor=0x7f02000f;
        public static final int tvapp_icon_delete_sel=0x7f020010;
        public static final int tvapp_icon_progress=0x7f020011;
        public static final int tvapp_icon_time=0x7f020012;
        public static final int tvapp_icon_time_1_dis=0x7f020013;
        public static final int tvapp_icon_time_1_nor=0x7f020014;
        public static final int tvapp_icon_time_1_sel=0x7f020015;
        public static final int tvapp_icon_view_dis=0x7f020016;
        public static final int tvapp_icon_view_nor=0x7f020017;
        public static final int tvapp_icon_view_sel=0x7f020018;
        public static final int tvapp_line=0x7f020019;
        public static final int tvapp_title=0x7f02001a;
        public static final int yu_yue_list_fail=0x7f02001b;
    }
    public static final class id {
        public static final int bar_on_cha=0x7f09001a;
        public static final int channel_click=0x7f09000f;
        public static final int channel_image=0x7f09000c;
        public static final int channel_logo=0x7f090010;
        public static final int channel_name=0x7f090011;
        public static final int finsh_time=0x7f090016;
        public static final int gridview_select=0x7f090005;
        public static final int image_button_back=0x7f090007;
        public static final int image_button_operate=0x7f090006;
        public static final int image_program_pic=0x7f090000;
        public static final int loading_tv=0x7f090019;
        public static final int pip_pb=0x7f090015;
        public static final int program_click=0x7f090012;
        public static final int program_name=0x7f090013;
        public static final int sanjiao=0x7f090004;
        public static final int start_time=0x7f090014;
        public static final int tab_list=0x7f09001b;
        public static final int text_channel_local_id=0x7f09000d;
        public static final int text_channel_name=0x7f09000e;
        public static final int text_program_actor=0x7f090003;
        public static final int text_program_name=0x7f090001;
        public static final int text_program_start_time=0x7f090002;
        public static final int text_program_time=0x7f09000b;
        public static final int title_point=0x7f090008;
        public static final int title_right=0x7f090009;
        public static final int vp=0x7f09000a;
        public static final int type_name=0x7f090017;
        public static final int type_select=0x7f090018;
    }
    public static final class layout {
        public static final int activity_menu=0x7f030000;
        public static final int activity_program=0x7f030001;
        public static final int activity_program_details=0x7f030002;
        public static final int activity_yuyue=0x7f030003;
        public static final int include_navigation=0x7f030004;
        public static final int include_operate=0x7f030005;
        public static final int include_title=0x7f030006;
        public static final int include_viewpager=0x7f030007;
        public static final int layout_list_program_item=0x7f030008;
        public static final int layout_list_yuyue_item=0x7f030009;
        public static final int layout_tablist_item=0x7f03000a;
        public static final int layout_type_item=0x7f03000b;
        public static final int list_view=0x7f03000c;
    }
    public static final class string {
        public static final int NOnetwork=0x7f070003;
        public static final int actor_loading=0x7f07000d;
        public static final int actor_no=0x7f07000c;
        public static final int app_name=0x7f070000;
        public static final int change_fail=0x7f070011;
        public static final int change_ing=0x7f07000e;
        public static final int change_suc=0x7f070012;
        public static final int find_apk=0x7f07001a;
        public static final int language=0x7f070019;
        public static final int no_data=0x7f070004;
        public static final int not_update=0x7f07001c;
        public static final int q_yu_yue_fail=0x7f070013;
        public static final int q_yu_yue_suc=0x7f070014;
        public static final int server_no_data=0x7f070001;
        public static final int server_request_outime=0x7f070002;
        public static final int support_not=0x7f070010;
        public static final int tv_no_channel=0x7f07000f;
        public static final int update=0x7f07001b;
        public static final int week1=0x7f070005;
        public static final int week2=0x7f070006;
        public static final int week3=0x7f070007;
        public static final int week4=0x7f070008;
        public static final int week5=0x7f070009;
        public static final int week6=0x7f07000a;
        public static final int week7=0x7f07000b;
        public static final int yu_yue_already=0x7f070015;
        public static final int yu_yue_fail=0x7f070016;
        public static final int yu_yue_list_fail=0x7f070018;
        public static final int yu_yue_suc=0x7f070017;
    }
    public static final class style {
        public static final int AllNoneAnimation=0x7f080001;
        public static final int AllNoneTheme=0x7f080000;
    }
}

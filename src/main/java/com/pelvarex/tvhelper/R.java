package com.pelvarex.tvhelper;

public final class R {
	public static final class layout {
		public static final int actionbar_custom_view_done_discard = 0x7f030000;
		public static final int actionbar_discard_button = 0x7f030001;
		public static final int actionbar_done_button = 0x7f030002;
		public static final int activity_capture = 0x7f030003;
		public static final int activity_main = 0x7f030004;
		public static final int capture = 0x7f030005;
		public static final int multiselectorgrid = 0x7f030006;
	}
	public static final class attr {
		public static final int metaButtonBarButtonStyle = 0x7f010001;
		public static final int metaButtonBarStyle = 0x7f010000;
	}
	public static final class drawable {
		public static final int back = 0x7f020000;
		public static final int big = 0x7f020001;
		public static final int grid_background = 0x7f020002;
		public static final int ic_action_arrow = 0x7f020003;
		public static final int ic_action_discard_dark = 0x7f020004;
		public static final int ic_action_discard_light = 0x7f020005;
		public static final int ic_action_done_dark = 0x7f020006;
		public static final int ic_action_done_light = 0x7f020007;
		public static final int ic_action_next_item = 0x7f020008;
		public static final int ic_action_previous_item = 0x7f020009;
		public static final int ic_action_remove = 0x7f02000a;
		public static final int ic_launcher = 0x7f02000b;
		public static final int icon = 0x7f02000c;
		public static final int image_bg = 0x7f02000d;
		public static final int loading_icon = 0x7f02000e;
		public static final int logo = 0x7f02000f;
		public static final int logo_focused = 0x7f020010;
		public static final int logo_normal = 0x7f020011;
		public static final int logo_pressed = 0x7f020012;
		public static final int mm_title_back_btn = 0x7f020013;
		public static final int mm_title_back_focused = 0x7f020014;
		public static final int mm_title_back_normal = 0x7f020015;
		public static final int mm_title_back_pressed = 0x7f020016;
		public static final int mmtitle_bg_alpha = 0x7f020017;
		public static final int more = 0x7f020018;
		public static final int pear_big = 0x7f020019;
		public static final int poster_focused = 0x7f02001a;
		public static final int poster_normal = 0x7f02001b;
		public static final int poster_pressed = 0x7f02001c;
		public static final int qr_focused = 0x7f02001d;
		public static final int qr_normal = 0x7f02001e;
		public static final int qr_pressed = 0x7f02001f;
		public static final int qrcode_scan_line = 0x7f020020;
		public static final int scanner_imgbtn_logo = 0x7f020021;
		public static final int scanner_imgbtn_poster = 0x7f020022;
		public static final int scanner_imgbtn_qr = 0x7f020023;
		public static final int scanner_imgbtn_video = 0x7f020024;
		public static final int scanqr1 = 0x7f020025;
		public static final int scanqr2 = 0x7f020026;
		public static final int scanqr3 = 0x7f020027;
		public static final int scanqr4 = 0x7f020028;
		public static final int screen = 0x7f020029;
		public static final int test_img = 0x7f02002a;
		public static final int video_focused = 0x7f02002b;
		public static final int video_normal = 0x7f02002c;
		public static final int video_pressed = 0x7f02002d;
	}
	public static final class dimen {
		public static final int activity_horizontal_margin = 0x7f080000;
		public static final int activity_vertical_margin = 0x7f080001;
		public static final int buttonTextSize = 0x7f080002;
		public static final int logSize = 0x7f080003;
	}
	public static final class string {
		public static final int activity_name = 0x7f0b0000;
		public static final int app_name = 0x7f0b0001;
		public static final int auth_cancel = 0x7f0b0002;
		public static final int auth_deny = 0x7f0b0003;
		public static final int auth_failure = 0x7f0b0004;
		public static final int auth_success = 0x7f0b0005;
		public static final int buttonText = 0x7f0b0006;
		public static final int discard = 0x7f0b0007;
		public static final int done = 0x7f0b0008;
		public static final int dummy_button = 0x7f0b0009;
		public static final int dummy_content = 0x7f0b000a;
		public static final int error_database = 0x7f0b000b;
		public static final int free_version_label = 0x7f0b000c;
		public static final int launcher_name = 0x7f0b000d;
		public static final int multi_app_name = 0x7f0b000e;
		public static final int requesting_thumbnails = 0x7f0b000f;
		public static final int return_button_text = 0x7f0b0010;
		public static final int scan_logo_text = 0x7f0b0011;
		public static final int scan_poster_text = 0x7f0b0012;
		public static final int scan_qr_text = 0x7f0b0013;
		public static final int scan_video_text = 0x7f0b0014;
	}
	public static final class style {
		public static final int ButtonBar = 0x7f0c0000;
		public static final int ButtonBarButton = 0x7f0c0001;
		public static final int FullscreenTheme = 0x7f0c0002;
		public static final int MyTheme = 0x7f0c0003;
	}
	public static final class xml {
		public static final int config = 0x7f050000;
	}
	public static final class raw {
		public static final int beep = 0x7f060000;
	}
	public static final class styleable {
		public static final int[] ButtonBarContainerTheme = {
			0x7f010000, 0x7f010001
		};
		public static final int ButtonBarContainerTheme_metaButtonBarButtonStyle = 1;
		public static final int ButtonBarContainerTheme_metaButtonBarStyle = 0;
	}
	public static final class id {
		public static final int actionbar_discard = 0x7f090011;
		public static final int actionbar_discard_textview = 0x7f090012;
		public static final int actionbar_done = 0x7f090013;
		public static final int actionbar_done_textview = 0x7f090014;
		public static final int auto_focus = 0x7f090000;
		public static final int bottom_bar = 0x7f090016;
		public static final int btn_back = 0x7f09001a;
		public static final int capture_preview = 0x7f090001;
		public static final int debug_message = 0x7f090002;
		public static final int decode = 0x7f090003;
		public static final int decode_failed = 0x7f090004;
		public static final int decode_failed_time = 0x7f090005;
		public static final int decode_successed = 0x7f090006;
		public static final int encode_failed = 0x7f090007;
		public static final int encode_succeeded = 0x7f090008;
		public static final int gridview = 0x7f090025;
		public static final int launch_product_query = 0x7f090009;
		public static final int logTextView = 0x7f090024;
		public static final int preview_view = 0x7f090021;
		public static final int qq_login = 0x7f09001e;
		public static final int quit = 0x7f09000a;
		public static final int restart_preview = 0x7f09000b;
		public static final int return_scan_result = 0x7f09000c;
		public static final int scanner_finderView = 0x7f090018;
		public static final int scanner_posterBtn = 0x7f09001c;
		public static final int scanner_preview = 0x7f090017;
		public static final int scanner_qrBtn = 0x7f09001b;
		public static final int scanner_videoBtn = 0x7f09001d;
		public static final int search = 0x7f09000d;
		public static final int search_book_contents_failed = 0x7f09000e;
		public static final int search_book_contents_succeeded = 0x7f09000f;
		public static final int search_successed = 0x7f090010;
		public static final int stateTextView = 0x7f090019;
		public static final int textView = 0x7f090023;
		public static final int top_bar = 0x7f090015;
		public static final int viewfinder_view = 0x7f090022;
		public static final int weibo_login = 0x7f090020;
		public static final int weixin_login = 0x7f09001f;
	}
	public static final class color {
		public static final int bg_color = 0x7f070000;
		public static final int black_overlay = 0x7f070001;
		public static final int contents_text = 0x7f070002;
		public static final int encode_view = 0x7f070003;
		public static final int grgray = 0x7f070004;
		public static final int header = 0x7f070005;
		public static final int help_button_view = 0x7f070006;
		public static final int help_view = 0x7f070007;
		public static final int possible_result_points = 0x7f070008;
		public static final int result_image_border = 0x7f070009;
		public static final int result_minor_text = 0x7f07000a;
		public static final int result_points = 0x7f07000b;
		public static final int result_text = 0x7f07000c;
		public static final int result_view = 0x7f07000d;
		public static final int sbc_header_text = 0x7f07000e;
		public static final int sbc_header_view = 0x7f07000f;
		public static final int sbc_layout_view = 0x7f070010;
		public static final int sbc_list_item = 0x7f070011;
		public static final int sbc_page_number_text = 0x7f070012;
		public static final int sbc_snippet_text = 0x7f070013;
		public static final int share_text = 0x7f070014;
		public static final int share_view = 0x7f070015;
		public static final int status_text = 0x7f070016;
		public static final int status_view = 0x7f070017;
		public static final int transparent = 0x7f070018;
		public static final int viewfinder_frame = 0x7f070019;
		public static final int viewfinder_laser = 0x7f07001a;
		public static final int viewfinder_mask = 0x7f07001b;
	}
	public static final class integer {
		public static final int logLines = 0x7f0a0000;
	}
	public static final class anim {
		public static final int image_pop_in = 0x7f040000;
	}
}

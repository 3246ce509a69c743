package at.valtetia.dialog;

public final class R {
    public static final class attr {
        public static final int dialogcap=0x7f010053;
        public static final int dialogfont=0x7f010052;
    }
    public static final class bool {
        public static final int reatedialog_reset_on_new_version=0x7f0c0009;
    }
    public static final class color {
        public static final int dialog_btn=0x7f0e003a;
        public static final int dialog_btn_background=0x7f0e003b;
        public static final int dialog_color_line=0x7f0e003c;
        public static final int dialog_dark_line=0x7f0e003d;
        public static final int dialog_text=0x7f0e003e;
        public static final int dialog_text_pressed=0x7f0e003f;
        public static final int dialog_title=0x7f0e0040;
        public static final int dialog_transparent=0x7f0e0041;
        public static final int interactive_dialog_btn=0x7f0e009e;
    }
    public static final class drawable {
        public static final int activated_background_dialog_btn=0x7f02003e;
        public static final int dialog_bg_light=0x7f020083;
        public static final int ic_menu_like=0x7f0200a2;
        public static final int ic_valtetia=0x7f0200a5;
        public static final int pressed_background_dialog=0x7f0200e8;
        public static final int selectable_background_dialog=0x7f0200f0;
        public static final int shape_dialog_btn=0x7f0200f5;
    }
    public static final class dimen {
        public static final int dialog_bottom_padding=0x7f0a006b;
        public static final int dialog_btn=0x7f0a006c;
        public static final int dialog_btn_bottom_margin=0x7f0a006d;
        public static final int dialog_btn_height=0x7f0a006e;
        public static final int dialog_btn_padding=0x7f0a006f;
        public static final int dialog_btn_padding_right=0x7f0a0070;
        public static final int dialog_btn_padding_width=0x7f0a0071;
        public static final int dialog_btn_width=0x7f0a0072;
        public static final int dialog_icon_margin=0x7f0a0073;
        public static final int dialog_middle_padding=0x7f0a0074;
        public static final int dialog_min_width=0x7f0a0075;
        public static final int dialog_side_margin=0x7f0a0076;
        public static final int dialog_text=0x7f0a0077;
        public static final int dialog_title=0x7f0a0078;
        public static final int dialog_top_padding=0x7f0a0079;
    }
    public static final class id {
        public static final int dialog_btn_layout=0x7f0f00bf;
        public static final int dialog_btn_one=0x7f0f00c0;
        public static final int dialog_btn_three=0x7f0f00c2;
        public static final int dialog_btn_two=0x7f0f00c1;
        public static final int dialog_edit=0x7f0f00c4;
        public static final int dialog_icon=0x7f0f00bc;
        public static final int dialog_layout=0x7f0f00ba;
        public static final int dialog_list_listview=0x7f0f00ca;
        public static final int dialog_message=0x7f0f00b8;
        public static final int dialog_panel_alertdialog_layout=0x7f0f00b9;
        public static final int dialog_panel_layout=0x7f0f00be;
        public static final int dialog_rating_bar=0x7f0f00c5;
        public static final int dialog_panel_listdialog_layout=0x7f0f00c9;
        public static final int dialog_process_advert=0x7f0f00cb;
        public static final int dialog_titel_layout=0x7f0f00bb;
        public static final int dialog_title=0x7f0f00bd;
        public static final int progress=0x7f0f00c3;
    }
    public static final class integer {
        public static final int ratedialog_days_before_reminding=0x7f0d000d;
        public static final int ratedialog_days_until_prompt=0x7f0d000e;
        public static final int ratedialog_launches_until_prompt=0x7f0d000f;
    }
    public static final class layout {
        public static final int dialog_about=0x7f03002f;
        public static final int dialog_alert=0x7f030030;
        public static final int dialog_base=0x7f030031;
        public static final int dialog_base_progress=0x7f030032;
        public static final int dialog_edit=0x7f030033;
        public static final int dialog_list=0x7f030036;
        public static final int dialog_message=0x7f030037;
        public static final int dialog_process=0x7f030038;
        public static final int dialog_rate=0x7f030039;
    }
    public static final class string {
        public static final int dialog_about_msg=0x7f0800e5;
        public static final int dialog_about_title=0x7f0800e6;
        public static final int rate=0x7f080074;
        public static final int rate_cancel=0x7f080075;
        public static final int rate_later=0x7f080076;
        public static final int rate_message=0x7f080077;
        public static final int rate_title=0x7f080078;
        public static final int url_market_amazon=0x7f0800fb;
        public static final int url_market_blackebrry=0x7f0800fc;
        public static final int url_market_google_play=0x7f0800fd;
    }
    public static final class style {
        public static final int BaseDialogStyle=0x7f0b00ad;
        public static final int DialogAnimationStyle=0x7f0b00b5;
        public static final int DialogButtonStyle=0x7f0b00b6;
        public static final int DialogDigitalText=0x7f0b00b7;
        public static final int DialogEdit=0x7f0b00b8;
        public static final int DialogList=0x7f0b00b9;
        public static final int DialogRatingBar=0x7f0b00ba;
        public static final int DialogText=0x7f0b00bb;
        public static final int DialogTitle=0x7f0b00bc;
        public static final int ProcessDialogText=0x7f0b00dc;
        public static final int ProgressBarAppTheme=0x7f0b00dd;
    }
    public static final class styleable {
        /** Attributes that can be used with a DialogTextViewExtention. */
        public static final int[] DialogTextViewExtention={
            0x7f010052, 0x7f010053
        };
        /**
          <p>This symbol is the offset where the {@link at.valtetia.dialog.R.attr#dialogcap}
          attribute's value can be found in the {@link #DialogTextViewExtention} array.
        */
        public static final int DialogTextViewExtention_dialogcap=1;
        /**
          <p>This symbol is the offset where the {@link at.valtetia.dialog.R.attr#dialogfont}
          attribute's value can be found in the {@link #DialogTextViewExtention} array.
        */
        public static final int DialogTextViewExtention_dialogfont=0;
    };
}

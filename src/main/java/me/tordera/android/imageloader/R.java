package me.tordera.android.imageloader;

public final class R {
    public static final class anim {
        /**  Activity界面切换效果--向左移动并渐变消失-切入 
         */
        public static final int base_slide_to_left_in=0x7f040000;
        /**  Activity界面切换效果--向左移动并渐变消失-切出 
         */
        public static final int base_slide_to_left_out=0x7f040001;
        /**  Activity界面切换效果--向右移动并渐变消失-切入 
         */
        public static final int base_slide_to_right_in=0x7f040002;
        /**  Activity界面切换效果--向右移动并渐变消失-切出 
         */
        public static final int base_slide_to_right_out=0x7f040003;
    }
    public static final class array {
        public static final int processors=0x7f090000;
        public static final int scaleTypes=0x7f090001;
        public static final int urls=0x7f090002;
    }
    public static final class attr {
    }
    public static final class color {
        public static final int black=0x7f050001;
        public static final int selector_text_title=0x7f050003;
        public static final int transparent=0x7f050002;
        public static final int white=0x7f050000;
    }
    public static final class dimen {
        public static final int padding_default=0x7f060001;
        public static final int padding_specialLarge=0x7f060002;
        public static final int textSize_large=0x7f060000;
    }
    public static final class drawable {
        public static final int divider=0x7f02000f;
        public static final int ic_launcher=0x7f020000;
        public static final int image_drawable_test_1=0x7f020001;
        public static final int image_drawable_test_2=0x7f020002;
        public static final int image_drawable_test_3=0x7f020003;
        public static final int image_drawable_test_4=0x7f020004;
        public static final int image_drawable_test_5=0x7f020005;
        public static final int image_drawable_test_6=0x7f020006;
        public static final int image_load_fail=0x7f020007;
        public static final int image_loading=0x7f020008;
        public static final int image_type_height=0x7f020009;
        public static final int image_type_width=0x7f02000a;
        public static final int selector_image_type_background=0x7f02000b;
        public static final int shape_drawer_shaow_down_left=0x7f02000c;
        public static final int shape_drawer_shaow_down_right=0x7f02000d;
        public static final int shape_shadow_down=0x7f02000e;
    }
    public static final class id {
        public static final int drawer_display=0x7f070001;
        public static final int drawer_download=0x7f070005;
        public static final int drawer_load=0x7f07000a;
        public static final int edit_download_periodOfValidity=0x7f070009;
        public static final int edit_load_maxHeight=0x7f070012;
        public static final int edit_load_maxWidth=0x7f070011;
        public static final int edit_load_periodOfValidity=0x7f07000e;
        public static final int fragment_display=0x7f070002;
        public static final int image_download=0x7f070006;
        public static final int image_galleryItem=0x7f070023;
        public static final int image_gridItem=0x7f070024;
        public static final int image_imageFragment_image=0x7f070021;
        public static final int image_listItem=0x7f070025;
        public static final int image_load=0x7f07000b;
        public static final int image_load_imageTypeHeight=0x7f070014;
        public static final int image_load_imageTypeWidth=0x7f070013;
        public static final int image_normal_11=0x7f070015;
        public static final int image_normal_12=0x7f070017;
        public static final int image_normal_13=0x7f070019;
        public static final int image_normal_21=0x7f07001b;
        public static final int image_normal_22=0x7f07001d;
        public static final int image_normal_31=0x7f07001f;
        public static final int list_display_uri=0x7f070004;
        public static final int list_display_views=0x7f070003;
        public static final int menu_github=0x7f070027;
        public static final int menu_share=0x7f070028;
        public static final int menu_wallpaper=0x7f070029;
        public static final int progressBar_download=0x7f070007;
        public static final int progressBar_load=0x7f07000c;
        public static final int progress_imageFragment_progress=0x7f070022;
        public static final int progress_normal_11=0x7f070016;
        public static final int progress_normal_12=0x7f070018;
        public static final int progress_normal_13=0x7f07001a;
        public static final int progress_normal_21=0x7f07001c;
        public static final int progress_normal_22=0x7f07001e;
        public static final int progress_normal_31=0x7f070020;
        public static final int spinner_load_processor=0x7f07000f;
        public static final int spinner_load_scaleType=0x7f070010;
        public static final int text_textItem_text=0x7f070026;
        public static final int toggle_download_diskCache=0x7f070008;
        public static final int toggle_load_diskCache=0x7f07000d;
        public static final int viewPlayer=0x7f070000;
    }
    public static final class layout {
        public static final int activity_display=0x7f030000;
        public static final int activity_download=0x7f030001;
        public static final int activity_list=0x7f030002;
        public static final int activity_load=0x7f030003;
        public static final int activity_normal=0x7f030004;
        public static final int fragment_image=0x7f030005;
        public static final int gallery_item_image=0x7f030006;
        public static final int grid_item_image=0x7f030007;
        public static final int include_line_gray=0x7f030008;
        public static final int include_shadow_down=0x7f030009;
        public static final int list_item_image=0x7f03000a;
        public static final int list_item_text=0x7f03000b;
    }
    public static final class menu {
        public static final int menu_github=0x7f0b0000;
        public static final int menu_share=0x7f0b0001;
        public static final int menu_wallpaper=0x7f0b0002;
    }
    public static final class string {
        public static final int activity_titel_display=0x7f080003;
        public static final int activity_titel_download=0x7f080001;
        public static final int activity_titel_load=0x7f080002;
        public static final int app_name=0x7f080000;
        public static final int url_github=0x7f080004;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f0a0000;

        /**  应用的主要TEme 
         */
        public static final int AppTheme=0x7f0a0001;
        /**  Base 节点样式 
         */
        public static final int item=0x7f0a0002;

        /**  本组件高度和宽度为拉伸和拉伸 
         */
        public static final int match_match=0x7f0a0003;

        public static final int match_match_vertical=0x7f0a0007;

        public static final int match_weight=0x7f0a0010;

        public static final int match_weight_vertical=0x7f0a0012;

        /**  本组件高度和宽度为拉伸和自适应 
         */
        public static final int match_wrap=0x7f0a0004;

        public static final int match_wrap_vertical=0x7f0a0008;

        public static final int weight_match=0x7f0a000c;

        public static final int weight_match_vertical=0x7f0a000e;

        public static final int weight_wrap=0x7f0a000b;

        public static final int weight_wrap_vertical=0x7f0a000d;

        /**  本组件高度和宽度为自适应和拉伸 
         */
        public static final int wrap_match=0x7f0a0006;

        public static final int wrap_match_vertical=0x7f0a000a;

        public static final int wrap_weight=0x7f0a000f;

        public static final int wrap_weight_vertical=0x7f0a0011;

        /**  本组件高度和宽度为自适应和自适应 
         */
        public static final int wrap_wrap=0x7f0a0005;

        /**  本组件高度和宽度为自适应和自适应 
         */
        public static final int wrap_wrap_vertical=0x7f0a0009;

    }
}

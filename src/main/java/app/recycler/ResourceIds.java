/*
 * Holds integer Android resource ids as static constants, grouped into layout ids and view ids
 * that the adapters pass to the view framework. Three layout ids and one view id are blank finals
 * assigned in static initializers, so other classes read them at runtime instead of inlining them
 * as compile-time constants. The remaining fields have literal initializers.
 */
package app.recycler;

/**
 * Resource id constants used by the adapters.
 */
public final class ResourceIds {
    /**
     * Layout resource ids; LoadMoreAdapter's footer factories inflate the three footer_item ids
     * with LayoutInflater, without attaching the result to the parent.
     */
    public static final class Layout {
        /**
         * Declared without an initializer, so the static block below must assign it exactly once
         * before class initialization completes; Java rejects a blank final left unassigned.
         */
        public static final int footer_item_end_normal;
        public static final int footer_item_load_more;
        public static final int footer_item_reload;
        /**
         * From here on each field has a literal initializer and is a compile-time constant, which
         * Java copies into any class that reads it.
         */
        public static final int abc_action_bar_title_item=2131296256;
        public static final int abc_action_bar_up_container=2131296257;
        public static final int abc_action_bar_view_list_nav_layout=2131296258;
        public static final int abc_action_menu_item_layout=2131296259;
        public static final int abc_action_menu_layout=2131296260;
        public static final int abc_action_mode_bar=2131296261;
        public static final int abc_action_mode_close_item_material=2131296262;
        public static final int abc_activity_chooser_view=2131296263;
        public static final int abc_activity_chooser_view_list_item=2131296264;
        public static final int abc_alert_dialog_button_bar_material=2131296265;
        public static final int abc_alert_dialog_material=2131296266;
        public static final int abc_dialog_title_material=2131296268;
        public static final int abc_expanded_menu_layout=2131296269;
        public static final int abc_list_menu_item_checkbox=2131296270;
        public static final int abc_list_menu_item_icon=2131296271;
        public static final int abc_list_menu_item_layout=2131296272;
        public static final int abc_list_menu_item_radio=2131296273;
        public static final int abc_popup_menu_item_layout=2131296275;
        public static final int abc_screen_content_include=2131296276;
        public static final int abc_screen_simple=2131296277;
        public static final int abc_screen_simple_overlay_action_mode=2131296278;
        public static final int abc_screen_toolbar=2131296279;
        public static final int abc_search_dropdown_item_icons_2line=2131296280;
        public static final int abc_search_view=2131296281;
        public static final int abc_select_dialog_material=2131296282;
        public static final int layout=2131296309;
        public static final int notification_media_action=2131296313;
        public static final int notification_media_cancel_action=2131296314;
        public static final int notification_template_big_media=2131296315;
        public static final int notification_template_big_media_narrow=2131296317;
        public static final int notification_template_media=2131296322;
        public static final int notification_template_part_chronometer=2131296324;
        public static final int notification_template_part_time=2131296325;
        public static final int progressbar_small=2131296326;
        public static final int select_dialog_item_material=2131296345;
        public static final int select_dialog_multichoice_material=2131296346;
        public static final int select_dialog_singlechoice_material=2131296347;
        public static final int support_simple_spinner_dropdown_item=2131296350;

        static {
            // Assigned here rather than at declaration, so these values are not constant
            // expressions and callers pick up a changed value without being recompiled.
            footer_item_end_normal = 2131296306;
            footer_item_load_more = 2131296307;
            footer_item_reload = 2131296308;
        }
    }

    /**
     * View id resources; FooterListAdapter uses item_view_id as the key for View.setTag and
     * View.getTag, which require an application resource id as the key.
     */
    public static final class Id {
        public static final int action0=2131165184;
        public static final int action_bar=2131165185;
        public static final int action_bar_activity_content=2131165186;
        public static final int action_bar_container=2131165187;
        public static final int action_bar_root=2131165188;
        public static final int action_bar_spinner=2131165189;
        public static final int action_bar_subtitle=2131165190;
        public static final int action_bar_title=2131165191;
        public static final int action_context_bar=2131165193;
        public static final int action_divider=2131165194;
        public static final int action_menu_divider=2131165196;
        public static final int action_menu_presenter=2131165197;
        public static final int action_mode_bar=2131165198;
        public static final int action_mode_bar_stub=2131165199;
        public static final int action_mode_close_button=2131165200;
        public static final int activity_chooser_view_content=2131165203;
        public static final int alertTitle=2131165205;
        public static final int always=2131165206;
        public static final int beginning=2131165209;
        public static final int buttonPanel=2131165215;
        public static final int cancel_action=2131165216;
        public static final int checkbox=2131165219;
        public static final int chronometer=2131165221;
        public static final int collapseActionView=2131165225;
        public static final int container_load_more=2131165226;
        public static final int contentPanel=2131165228;
        public static final int custom=2131165229;
        public static final int customPanel=2131165230;
        public static final int decor_content_parent=2131165233;
        public static final int default_activity_button=2131165234;
        public static final int disableHome=2131165235;
        public static final int edit_query=2131165243;
        public static final int end=2131165250;
        public static final int end_padder=2131165252;
        public static final int expand_activities_button=2131165253;
        public static final int expanded_menu=2131165254;
        public static final int home=2131165261;
        public static final int homeAsUp=2131165262;
        public static final int icon=2131165263;
        public static final int ifRoom=2131165265;
        public static final int image=2131165266;
        public static final int info=2131165270;
        public static final int item_touch_helper_previous_elevation=2131165271;
        /**
         * Key under which each item row stores its adapter position; only bindItemViewHolder sets
         * it, so item rows carry it and the footer row does not.
         */
        public static final int item_view_id;
        public static final int line1=2131165279;
        public static final int line3=2131165280;
        public static final int listMode=2131165283;
        public static final int list_item=2131165284;
        public static final int media_actions=2131165285;
        public static final int middle=2131165287;
        public static final int multiply=2131165288;
        public static final int never=2131165290;
        public static final int none=2131165291;
        public static final int normal=2131165292;
        public static final int parentPanel=2131165296;
        public static final int progressBar3=2131165297;
        public static final int progressBar_loadmore=2131165298;
        public static final int progress_circular=2131165299;
        public static final int progress_horizontal=2131165300;
        public static final int radio=2131165303;
        public static final int screen=2131165309;
        public static final int scrollIndicatorDown=2131165310;
        public static final int scrollIndicatorUp=2131165311;
        public static final int scrollView=2131165313;
        public static final int search_badge=2131165314;
        public static final int search_bar=2131165315;
        public static final int search_button=2131165316;
        public static final int search_close_btn=2131165317;
        public static final int search_edit_frame=2131165318;
        public static final int search_go_btn=2131165319;
        public static final int search_mag_icon=2131165320;
        public static final int search_plate=2131165321;
        public static final int search_src_text=2131165322;
        public static final int search_voice_btn=2131165323;
        public static final int select_dialog_listview=2131165324;
        public static final int shortcut=2131165326;
        public static final int showCustom=2131165327;
        public static final int showHome=2131165328;
        public static final int showTitle=2131165329;
        public static final int spacer=2131165330;
        public static final int split_action_bar=2131165331;
        public static final int src_atop=2131165332;
        public static final int src_in=2131165333;
        public static final int src_over=2131165334;
        public static final int status_bar_latest_event_content=2131165336;
        public static final int submit_area=2131165338;
        public static final int tabMode=2131165339;
        public static final int text=2131165340;
        public static final int text2=2131165342;
        public static final int textSpacerNoButtons=2131165343;
        public static final int text_end_tag=2131165346;
        public static final int text_reload=2131165347;
        public static final int time=2131165350;
        public static final int title=2131165351;
        public static final int title_template=2131165353;
        public static final int topPanel=2131165356;
        public static final int tv_load_more=2131165381;
        public static final int up=2131165434;
        public static final int useLogo=2131165435;
        public static final int withText=2131165436;
        public static final int wrap_content=2131165437;

        static {
            // Assigned in the static initializer like the footer layouts, so the tag key is read
            // from this field at runtime; it must remain a resource id for setTag to accept it.
            item_view_id = 2131165272;
        }
    }
}

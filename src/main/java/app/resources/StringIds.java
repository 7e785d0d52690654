/*
 * Holds int identifiers for text resources, one public constant per name; all values are distinct
 * and rise in the alphabetical order of their names.
 */
package app.resources;

public final class StringIds {
    /**
     * The abc_ entries run with no gap from 2131689515 to 2131689545, so thirty-one names take
     * thirty-one consecutive values.
     */
    public static final int abc_action_bar_home_description = 2131689515;
    public static final int abc_action_bar_home_description_format = 2131689516;
    public static final int abc_action_bar_home_subtitle_description_format = 2131689517;
    public static final int abc_action_bar_up_description = 2131689518;
    public static final int abc_action_menu_overflow_description = 2131689519;
    public static final int abc_action_mode_done = 2131689520;
    public static final int abc_activity_chooser_view_see_all = 2131689521;
    public static final int abc_activitychooserview_choose_application = 2131689522;
    public static final int abc_capital_off = 2131689523;
    public static final int abc_capital_on = 2131689524;
    public static final int abc_font_family_body_1_material = 2131689525;
    public static final int abc_font_family_body_2_material = 2131689526;
    public static final int abc_font_family_button_material = 2131689527;
    public static final int abc_font_family_caption_material = 2131689528;
    public static final int abc_font_family_display_1_material = 2131689529;
    public static final int abc_font_family_display_2_material = 2131689530;
    public static final int abc_font_family_display_3_material = 2131689531;
    public static final int abc_font_family_display_4_material = 2131689532;
    public static final int abc_font_family_headline_material = 2131689533;
    public static final int abc_font_family_menu_material = 2131689534;
    public static final int abc_font_family_subhead_material = 2131689535;
    public static final int abc_font_family_title_material = 2131689536;
    public static final int abc_search_hint = 2131689537;
    public static final int abc_searchview_description_clear = 2131689538;
    public static final int abc_searchview_description_query = 2131689539;
    public static final int abc_searchview_description_search = 2131689540;
    public static final int abc_searchview_description_submit = 2131689541;
    public static final int abc_searchview_description_voice = 2131689542;
    public static final int abc_shareactionprovider_share_with = 2131689543;
    public static final int abc_shareactionprovider_share_with_application = 2131689544;
    public static final int abc_toolbar_collapse_description = 2131689545;
    /**
     * After the abc_ run the values jump (2131689545 to 2131689666), so ids are not dense across
     * groups and one id cannot be computed from another.
     */
    public static final int app_name = 2131689666;
    public static final int download_failure_prompt = 2131690005;
    /**
     * Declared blank final and set in the static block below, so unlike the inline-initialized
     * fields it is not a compile-time constant: javac does not inline it into other classes, and
     * it cannot serve as a switch case label.
     */
    public static final int download_succeeded_prompt;
    public static final int downloading_prompt;
    public static final int search_menu_title = 2131691058;
    public static final int start_download_prompt;
    public static final int status_bar_notification_info_overflow = 2131691148;

    static {
        // Runs once when the class is initialized; each blank final must be assigned exactly once
        // here, or compilation fails.
        download_succeeded_prompt = 2131690011;
        downloading_prompt = 2131690013;
        start_download_prompt = 2131691146;
    }
}

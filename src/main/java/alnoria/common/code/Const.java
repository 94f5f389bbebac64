/*
 * Holds two public ad switches and a lookup that turns the ids the code passes in into the app's
 * own string, drawable, view and layout ids. Both switches are plain static fields, so every class
 * reads and writes the same value.
 */
package alnoria.common.code;

import en.ht.alnoria.R;

public class Const {
	/**
	 * Starts true and is public and mutable, so any class can change it while the app runs.
	 */
	public static boolean SHOW_AD = true;
	// Set only by a purchase or by the stored paid flag.
	public static boolean PAID_FOR_AD = false;

	/**
	 * Maps the resource names that the code passes in to the app's own resources; any other id
	 * comes back unchanged.
	 */
	public static int GetResource(int id) {
		// Each case maps one passed id to one app resource, often of another kind. For example,
		// R.color.abc_search_url_text gives R.string.tab_history, R.attr.actionModeCutDrawable
		// gives R.drawable.fav_on, and R.bool.abc_action_bar_embed_tabs gives R.layout.detail.
		// Java requires the case labels to be distinct constants, so no passed id can match two
		// cases.
		switch (id) {
			case R.color.abc_primary_text_material_dark: return R.string.tab_dict1;
			case R.color.abc_primary_text_material_light: return R.string.tab_dict2;
			case R.color.abc_search_url_text: return R.string.tab_history;
			case R.color.abc_search_url_text_normal: return R.string.tab_favorites;
			case R.color.abc_search_url_text_pressed: return R.string.tab_web;
			case R.color.abc_tint_spinner: return R.string.rate_title;
			case R.color.abc_tint_switch_track: return R.string.rate_message;
			case R.color.accent_material_dark: return R.string.rate_yes;
			case R.color.abc_tint_btn_checkable: return R.string.rate_no;
			case R.color.abc_color_highlight_material: return R.string.share_title;
			case R.attr.actionModeSplitBackground: return R.drawable.dict1;
			case R.attr.actionModeStyle: return R.drawable.dict2;
			case R.attr.actionModePasteDrawable: return R.drawable.history;
			case R.attr.actionModeCutDrawable: return R.drawable.fav_on;
			case R.attr.actionModeFindDrawable: return R.drawable.fav_off;
			case R.attr.autoSizeMaxTextSize: return R.drawable.web;
			case R.drawable.abc_btn_colored_material: return R.id.webview;
			case R.drawable.abc_ic_go_search_api_material: return R.id.adview;
			case R.drawable.abc_btn_default_mtrl_shape: return R.id.sound;
			case R.drawable.abc_btn_borderless_material: return R.id.back;
			case R.drawable.abc_btn_check_material_anim: return R.id.favorite;
			case R.drawable.abc_btn_check_to_on_mtrl_015: return R.id.share;
			case R.bool.abc_action_bar_embed_tabs: return R.layout.detail;
		}
		return id;
	}
}

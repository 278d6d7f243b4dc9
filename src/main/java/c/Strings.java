/*
 * Holds a fixed set of named int constants in a final, non-instantiable class; other code reads
 * them by name, and nothing here keeps state or changes at runtime.
 */
package c;

public final class Strings {
  /**
   * These static final ints have constant initializers, so they are compile-time constants that
   * Java inlines into callers; changing a value requires recompiling every class that reads it.
   * From here to abc_toolbar_collapse_description the values rise by one in declared order,
   * 2131886258 through 2131886284, with no gaps.
   */
  public static final int abc_action_bar_home_description = 2131886258;

  public static final int abc_action_bar_up_description = 2131886259;

  public static final int abc_action_menu_overflow_description = 2131886260;

  public static final int abc_action_mode_done = 2131886261;

  public static final int abc_activity_chooser_view_see_all = 2131886262;

  public static final int abc_activitychooserview_choose_application = 2131886263;

  public static final int abc_capital_off = 2131886264;

  public static final int abc_capital_on = 2131886265;

  public static final int abc_menu_alt_shortcut_label = 2131886266;

  public static final int abc_menu_ctrl_shortcut_label = 2131886267;

  public static final int abc_menu_delete_shortcut_label = 2131886268;

  public static final int abc_menu_enter_shortcut_label = 2131886269;

  public static final int abc_menu_function_shortcut_label = 2131886270;

  public static final int abc_menu_meta_shortcut_label = 2131886271;

  public static final int abc_menu_shift_shortcut_label = 2131886272;

  public static final int abc_menu_space_shortcut_label = 2131886273;

  public static final int abc_menu_sym_shortcut_label = 2131886274;

  public static final int abc_prepend_shortcut_label = 2131886275;

  public static final int abc_search_hint = 2131886276;

  public static final int abc_searchview_description_clear = 2131886277;

  public static final int abc_searchview_description_query = 2131886278;

  public static final int abc_searchview_description_search = 2131886279;

  public static final int abc_searchview_description_submit = 2131886280;

  public static final int abc_searchview_description_voice = 2131886281;

  public static final int abc_shareactionprovider_share_with = 2131886282;

  public static final int abc_shareactionprovider_share_with_application = 2131886283;

  public static final int abc_toolbar_collapse_description = 2131886284;

  /**
   * This value does not continue the run above, so no ordering holds across the whole class.
   */
  public static final int search_menu_title = 2131887150;

  /**
   * The private constructor blocks instantiation, leaving the class as a namespace for its
   * constants.
   */
  private Strings() {
  }
}

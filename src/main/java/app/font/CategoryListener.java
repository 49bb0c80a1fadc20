package app.font;

/**
 * Set on CategoryPagerAdapter by the screen that hosts its font pages.
 */
public interface CategoryListener {
}

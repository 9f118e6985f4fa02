package uiComponent.viewpagerindicator;

/**
 * A pager adapter that also names an icon for each page.
 */
public interface IconPagerAdapter {

    int getIconResId(int index);
}
